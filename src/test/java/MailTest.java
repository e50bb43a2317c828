/*
 * Drives the avatar editor's mail export through Phone: it opens the mail form from each export
 * entry, fills the address, subject and text fields, and posts to a local HTTP server that proxy
 * puts in the way of the app's HTTP. Each test starts the app anew under FreshStart. A test that
 * starts a server keeps it in server so that stopTheServer shuts it after the test, pass or fail.
 * send clears the static popupType before tapping Ok, so each call reads the popup that its own
 * reply brings. The last two tests call the address store and the address form directly.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;

import com.sun.net.httpserver.HttpServer;

@RunWith(FreshStart.class)
public class MailTest {
    /**
     * Set only by the tests that post. A test that stops the server itself sets this back to null,
     * so the After step does not stop it again.
     */
    private HttpServer server;

    @After
    public void stopTheServer() {
        if (server != null) {
            // A delay of 0 stops the server without waiting for open exchanges to finish.
            server.stop(0);
        }
    }

    /** Points the emulator's HTTP at a server on this machine, as the start script does. */
    static void proxy(int port) {
        // These are system properties of the whole JVM, so they stay set for later tests until
        // another call overwrites them.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port));
    }

    /** From the editor through Done to the mail form of the export entry at this y. */
    static void toMailForm(int y) throws Exception {
        Phone.tap(90, 620);
        Phone.tap(180, y);
        // screenState is static on AvatarCanvas, so the class itself is passed as the owner.
        assertEquals((byte) 7, Phone.field(AvatarCanvas.class, "screenState"));
    }

    /** Types into the form or box that the field at this y opens and chooses Ok. */
    static void fill(int y, String text) throws Exception {
        Phone.tap(180, y);
        // The tap only asks for the input screen, so this waits until that screen has replaced
        // MainCanvas. Item 0 of a Form is taken as its text field.
        Phone.waitFor("the input", () -> !(Phone.current() instanceof MainCanvas));
        if (Phone.current() instanceof Form) {
            ((TextField) ((Form) Phone.current()).get(0)).setString(text);
        } else {
            ((javax.microedition.lcdui.TextBox) Phone.current()).setString(text);
        }
        // After an invalid address the screen left showing is an Alert, not the editor, as the
        // first test checks.
        Phone.command("Ok");
    }

    /** Ok on the mail form, then the popup that the reply brings (popup 0 marks none yet). */
    static byte send() throws Exception {
        Field popup = AvatarCanvas.class.getDeclaredField("popupType");
        popup.setAccessible(true);
        // Zeroed so that the wait below cannot be met by the popup of an earlier send.
        popup.setByte(null, (byte) 0);
        Phone.tap(90, 620);
        // Both are needed: the posting flag must be false and the popup must be neither 0 nor 6,
        // so a popup of 6 alone does not end the wait.
        Phone.waitFor("the reply", () -> !(Boolean) Phone.field(MainCanvas.getScreen(), "posting")
                && popup.getByte(null) != 0 && popup.getByte(null) != 6);
        return popup.getByte(null);
    }

    @Test
    public void mailFormOpensWithItsTypeValidatesTheAddressAndKeepsItsFields() throws Exception {
        Phone.toEditor("memory");
        // Three export entries 100 pixels apart. Entry i must put type mms, 3gp or m4v into the
        // request URL.
        int[] entries = { 295, 395, 495 };
        for (int i = 0; i < entries.length; i++) {
            toMailForm(entries[i]);
            assertTrue(AvatarCanvas.avatar.buildRequestUrl().contains("&type=" + new String[] { "mms", "3gp", "m4v" }[i]));
            // The first back leaves the mail form for screenState 5. The second leaves that
            // screen, so the next toMailForm starts from the editor.
            Phone.tap(270, 620);
            assertEquals((byte) 5, Phone.field(AvatarCanvas.class, "screenState"));
            Phone.tap(270, 620);
        }
        toMailForm(295);
        // "ann@" has no dot, so the form shows an Alert and leaves selectedEmail null.
        fill(125, "ann@");
        assertEquals("ILLEGAL ADDRESS!", ((Alert) Phone.current()).getString());
        assertNull(EmailInputForm.selectedEmail);
        // Puts the main screen back by hand instead of dismissing the Alert.
        Phone.display().setCurrent(AvatarMIDlet.screen);
        fill(125, "ann@example.org");
        // Both addresses are valid and both are saved; the later one becomes the selection.
        fill(125, "bob@example.org");
        assertEquals("bob@example.org", EmailInputForm.selectedEmail);
        Phone.tap(180, 125);
        Phone.waitFor("the address form", () -> Phone.current() instanceof EmailInputForm);
        // Item 1 of the address form is the history list. It holds the two saved addresses with
        // ann at index 0, and choosing that index selects it again.
        ChoiceGroup history = (ChoiceGroup) ((Form) Phone.current()).get(1);
        assertEquals(2, history.size());
        history.setSelectedIndex(0, true);
        Phone.command("Ok");
        assertEquals("ann@example.org", EmailInputForm.selectedEmail);
        // The fields at y 205 and y 285 are the subject and the message. They are read back
        // through static fields of EmailInputForm and EditTextBox.
        fill(205, "Tea");
        fill(285, "Come over");
        assertEquals("Tea", EmailInputForm.subject);
        assertEquals("Come over", EditTextBox.lastText);
        // A new EditTextBox limits its text to 250 characters, whatever arguments it is built with
        // here.
        assertEquals(250, new EditTextBox("t", null, 0, 0).getMaxSize());
        Phone.tap(270, 620);
        assertEquals((byte) 5, Phone.field(AvatarCanvas.class, "screenState"));
    }

    @Test
    public void okPostsTheAvatarAndTheMailToTheServiceAndSaysSent() throws Exception {
        // Port 0 lets the system pick a free port. The test expects exactly one file in this
        // outbox after one post.
        File outbox = Files.createTempDirectory("outbox").toFile();
        server = mail.MailService.start(0, outbox);
        proxy(server.getAddress().getPort());
        Phone.toEditor("memory");
        // Page 22 with option 0 and the bubble text "Hello" are expected to reach the mail as its
        // Bubble lines and a text_background line.
        Phone.choosePage(22);
        Phone.apply(0);
        TextInputBox.lastInput = "Hello";
        toMailForm(395);
        // Ok with no address yet must not post, so no popup is shown.
        Phone.tap(90, 620);
        assertFalse((Boolean) Phone.field(MainCanvas.getScreen(), "popupVisible"));
        fill(125, "ann@example.org");
        // The characters &, < and > must reach the stored mail unchanged.
        fill(205, "Tea & cake");
        fill(285, "Come <now>");
        assertEquals(7, send());
        File[] mails = outbox.listFiles();
        assertEquals(1, mails.length);
        String mail = new String(Files.readAllBytes(mails[0].toPath()), "UTF-8");
        assertTrue(mail, mail.startsWith("To: ann@example.org\nSubject: Tea & cake\n\nCome <now>\n\nBubble:\nHello\n"));
        // Choosing the entry at y 395 gives type=3gp, and this avatar gives a duration of 8000.
        assertTrue(mail, mail.contains("\nto_address=ann@example.org\ntype=3gp\nduration=8000\n"));
        assertTrue(mail, mail.contains("\ntext_background=pao_01\n"));
    }

    @Test
    public void theReplyDecidesThePopup() throws Exception {
        // A one-element array lets the handler lambda see the reply that each step sets. null
        // makes the handler hold the request until the latch is counted down.
        String[] reply = { "" };
        CountDownLatch answer = new CountDownLatch(1);
        server = HttpServer.create(new java.net.InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            if (reply[0] == null) {
                try {
                    answer.await();
                } catch (InterruptedException e) {
                }
            }
            byte[] body = reply[0] == null ? new byte[0] : reply[0].getBytes("UTF-8");
            // The body "500" also answers with status 500; any other text answers with 200.
            exchange.sendResponseHeaders(reply[0] != null && reply[0].equals("500") ? 500 : 200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        proxy(server.getAddress().getPort());
        Phone.toEditor("memory");
        toMailForm(295);
        fill(125, "ann@example.org");
        // The expected popups are 7 for "OK 12" and "sent", 8 for "sent!" and "ok", and 9 for
        // status 500.
        String[] replies = { "OK 12", "sent", "sent!", "ok", "500" };
        byte[] popups = { 7, 7, 8, 8, 9 };
        for (int i = 0; i < replies.length; i++) {
            reply[0] = replies[i];
            assertEquals(replies[i], popups[i], send());
            // Back closes the popup before the next send.
            Phone.tap(270, 620);
        }
        // With a null reply the handler blocks, so the post stays open.
        reply[0] = null;
        Phone.tap(90, 620);
        Phone.waitFor("the post", () -> (Boolean) Phone.field(MainCanvas.getScreen(), "posting"));
        Field started = TimedPanel.class.getDeclaredField("startTime");
        started.setAccessible(true);
        // Moves the panel's startTime 61 s into the past, so that its elapsed time passes the
        // slow-network limit without a minute's wait. posting then ends with popup 10.
        started.setLong(MainCanvas.getScreen(), started.getLong(MainCanvas.getScreen()) - 61000);
        Phone.waitFor("the slow network", () -> !(Boolean) Phone.field(MainCanvas.getScreen(), "posting"));
        assertEquals((byte) 10, Phone.field(AvatarCanvas.class, "popupType"));
        // Releases the blocked handler; the late reply must then replace popup 10.
        answer.countDown();
        Phone.waitFor("the late reply", () -> !Phone.field(AvatarCanvas.class, "popupType").equals((byte) 10));
        server.stop(0);
        // Cleared so that the After step does not stop the server a second time.
        server = null;
        Phone.tap(270, 620);
        // With no server the post fails, and that brings popup 9, as status 500 did.
        assertEquals(9, send());
    }

    @Test
    public void addressHistoryIsARingOfTenRecords() throws Exception {
        Phone.start("memory");
        assertTrue(RecordStoreHelper.openStore());
        // Twelve saves go into a ring of ten. a10 and a11 take the two oldest slots, so loadEmails
        // returns them first and a9 last.
        for (int i = 0; i < 12; i++) {
            RecordStoreHelper.saveEmail("a" + i + "@example.org");
        }
        String[] emails = RecordStoreHelper.loadEmails();
        assertEquals(10, emails.length);
        assertEquals("a10@example.org", emails[0]);
        assertEquals("a11@example.org", emails[1]);
        assertEquals("a9@example.org", emails[9]);
        RecordStoreHelper.closeStore();
        // Reopens the store without creating it, to read the raw bytes of records 11 and 12 after
        // twelve saves.
        javax.microedition.rms.RecordStore store = javax.microedition.rms.RecordStore.openRecordStore("emailRecord", false);
        assertArrayEquals(new byte[] { 3 }, store.getRecord(11));
        assertArrayEquals(new byte[] { 10 }, store.getRecord(12));
    }

    @Test
    public void anAddressNeedsThreeCharactersAnAtAndADot() throws Exception {
        Phone.start("memory");
        // Only the length, an @ and a dot are checked. "a@." passes with three characters, while
        // "@." is too short and the other two lack a dot or an @.
        String[] addresses = { "a@.", "ann@example.org", "@.", "ann@example", "ann.example.org" };
        boolean[] valid = { true, true, false, false, false };
        for (int i = 0; i < addresses.length; i++) {
            EmailInputForm.selectedEmail = null;
            AvatarMIDlet.showDisplayable(new EmailInputForm("t", 0, null));
            Phone.waitFor("the form", () -> Phone.current() instanceof EmailInputForm);
            ((TextField) ((Form) Phone.current()).get(0)).setString(addresses[i]);
            ((ChoiceGroup) ((Form) Phone.current()).get(1)).deleteAll();
            Phone.command("Ok");
            assertEquals(addresses[i], valid[i] ? addresses[i] : null, EmailInputForm.selectedEmail);
            // An invalid address is the only case that leaves an Alert showing.
            assertEquals(addresses[i], !valid[i], Phone.current() instanceof Alert);
        }
    }
}
