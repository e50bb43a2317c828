/*
 * These tests check GirlBoyAvatar's editing rules directly, without driving the screens: how
 * changeOption writes the per-gender selection table, which calls it refuses, how part paths match
 * keys, and what buildRequestUrl and buildMailBody put together from the selection and from static
 * fields of other classes. They also check ImageUtils.tint and ImageUtils.scale. Each test starts
 * the emulated phone on the in-memory store and takes the avatar for byte 0. Because the
 * FreshStart runner reloads the app's classes for every test, the statics assigned here (zoom,
 * rotationY, lastInput, selectedEmail) do not carry into the next test.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(FreshStart.class)
public class EditorRulesTest {
    private GirlBoyAvatar avatar;

    @Before
    public void buildTheAvatarOfAFreshStore() throws Exception {
        // The "memory" store keeps nothing between starts; EditorTest uses "file" where a
        // selection must survive a restart.
        Phone.start("memory");
        avatar = GirlBoyAvatar.getInstance((byte) 0);
    }

    @Test
    public void perGenderSlotsKeepTheirOwnRowAndSharedSlotsBoth() {
        avatar.changeOption(3, 2);
        avatar.changeOption(4, 1);
        avatar.changeOption(16, 1);
        avatar.changeOption(5, 3);
        avatar.changeOption(11, 1);
        // selection is a static table with one row per gender. Slots 3, 4 and 16 were written only
        // in row 0, so row 1 keeps its starting value: -1 for slots 3 and 16 and 0 for slot 4.
        // Slots 5 and 11 were written into both rows.
        int[][] selection = GirlBoyAvatar.selection;
        assertArrayEquals(new int[] { 2, -1 }, new int[] { selection[0][3], selection[1][3] });
        assertArrayEquals(new int[] { 1, 0 }, new int[] { selection[0][4], selection[1][4] });
        assertArrayEquals(new int[] { 1, -1 }, new int[] { selection[0][16], selection[1][16] });
        assertArrayEquals(new int[] { 3, 3 }, new int[] { selection[0][5], selection[1][5] });
        assertArrayEquals(new int[] { 1, 1 }, new int[] { selection[0][11], selection[1][11] });
    }

    @Test
    public void changeOptionRefusesWhatIsAlreadyOnOrOutOfRange() {
        // Each of these returns false on a fresh store.
        assertFalse(avatar.changeOption(0, 0));
        assertFalse(avatar.changeOption(1, 0));
        assertFalse(avatar.changeOption(3, 0));
        // 14 is past slot 3's range; EditorTest's carousel wraps from 0 to 13 on this page.
        assertFalse(avatar.changeOption(3, 14));
        assertFalse(avatar.changeOption(5, 0));
        assertTrue(avatar.changeOption(8, 1));
        // An identical second call counts as no change. Only after clearSlot does the same value
        // return true again.
        assertFalse(avatar.changeOption(8, 1));
        avatar.clearSlot(8);
        assertTrue(avatar.changeOption(8, 1));
        assertTrue(avatar.changeOption(20, 2));
        assertFalse(avatar.changeOption(20, 2));
        // Slot 20 refuses 10 just as slot 3 refuses 14.
        assertFalse(avatar.changeOption(20, 10));
        // Slot 2 is the exception: the same value returns true every time it is chosen.
        assertTrue(avatar.changeOption(2, 0));
        assertTrue(avatar.changeOption(2, 0));
    }

    @Test
    public void aModelThatCannotBeLoadedLeavesItsSlotEmpty() throws Exception {
        // getMeshPaths returns the avatar's own table, so writing a path with no resource behind
        // it changes what changeOption loads next. The call still returns true and throws nothing,
        // but slot 3's group stays null.
        avatar.getMeshPaths()[3][1] = "/girl/hair/none.m3g";
        assertTrue(avatar.changeOption(3, 1));
        assertNull(((javax.microedition.m3g.Group[]) Phone.field(avatar, "partGroups"))[3]);
    }

    @Test
    public void partKeysNameTheFirstKeyFoundInEachPath() throws Exception {
        // On a fresh avatar, slot 12 has four paths and no key matches any of them, so every byte
        // is -1.
        assertArrayEquals(new byte[] { -1, -1, -1, -1 }, avatar.matchPartKeys(12));
        // Slot 15 gives an empty array, not null.
        assertEquals(0, avatar.matchPartKeys(15).length);
        // partKeys is reached through getDeclaredField and setAccessible because it is not public.
        java.lang.reflect.Field keys = GirlBoyAvatar.class.getDeclaredField("partKeys");
        keys.setAccessible(true);
        keys.set(avatar, new String[] { "Glove2", "glove/", "Glove" });
        // Each byte is the index of the first key in partKeys order that the path contains. Path 0
        // holds "glove/" but not "Glove2", so it gets 1. Path 1 holds "Glove2", so it gets 0.
        // Paths 2 and 3 hold neither of the first two keys, so they get 2.
        assertArrayEquals(new byte[] { 1, 0, 1, 1 }, avatar.matchPartKeys(12));
    }

    @Test
    public void requestUrlCarriesTheSelectionTheCameraAndTheLayers() {
        EmailInputForm.selectedEmail = "ann@example.org";
        UiTheme.videoType = 1;
        AvatarCanvas.zoom = 5;
        AvatarCanvas.rotationY = 90;
        avatar.changeOption(1, 3);
        avatar.changeOption(2, 2);
        avatar.changeOption(4, 2);
        avatar.changeOption(11, 0);
        avatar.changeOption(21, 1);
        // The URL draws on the selection and on other classes' statics. Video type 1 gives
        // type=3gp. rotationY 90 gives angle_y_to=270 (360 - 90). Option 3 of slot 1 gives Ani4,
        // option 2 of slot 2 gives audio 4D-3, and an empty slot 20 gives BackDef.
        String url = avatar.buildRequestUrl();
        // The prefix fixes the parameter order: the address as given, the video settings, the
        // camera, the animation, then a skin/_tex/_color triple for each worn part. Hair takes
        // hair colour 2 (0xfb6245), and face and body share the skin colour.
        assertTrue(url, url.startsWith("/rs2/rc_SendMailMobile.aspx?&to_address=ann@example.org&type=3gp"
                + "&duration=13000&fps=10&width=300&height=400&frames=10&fov=10&world=camera0514&animation=Ani4"
                + "&face=FFace1&face_tex=FFace1&face_color=0xffe4de&facial_tex=FExpression1"
                + "&animation_obj=Ani4-1&angle_y_to=270&skin=FHair1&FHair1_tex=FHair1&FHair1_color=0xfb6245"
                + "&skin=FBody1&FBody1_tex=FBody1&FBody1_color=0xffe4de"));
        assertTrue(url, url.endsWith("&skin=Hat1&layer2d=Frame3&background=BackDef&audio=4D-3"));
        // With zoom back at 0, fov becomes 35 and world loses its suffix.
        AvatarCanvas.zoom = 0;
        avatar.changeOption(1, 1);
        avatar.changeOption(8, 2);
        avatar.changeOption(20, 4);
        avatar.changeOption(22, 1);
        TextInputBox.lastInput = "hi";
        url = avatar.buildRequestUrl();
        assertTrue(url, url.contains("&fov=35&world=camera&animation=Ani2&"));
        assertTrue(url, url.contains("&animation_obj=Ani2-1&"));
        // Suit option 2 replaces the body: FSet3-2 is followed directly by FFoot1, and FBody1 is
        // gone from the URL.
        assertTrue(url, url.contains("&skin=FSet3-2&FSet3-2_tex=FSet3-2&FSet3-2_color=0xffe4de&skin=FFoot1"));
        assertFalse(url, url.contains("FBody1"));
        // Background option 4 gives Back5. With slot 22 chosen, the text, font and bubble
        // parameters follow the audio.
        assertTrue(url, url.endsWith("&background=Back5&audio=4D-3&text=test%20text&fontsize=15"
                + "&fontcolor=0x88000000&left=45&top=300&text_background=pao_02"));
    }

    @Test
    public void mailBodySplitsTheBubbleTextIntoLinesAndEscapesIt() {
        Font font = UiTheme.smallFont;
        String text = "\"Fish & chips\" <tonight> at the harbour, don't be late, and bring the dog along too!";
        // Choosing slot 22 is what adds the text_layer block; clearing it at the end removes that
        // block again.
        avatar.changeOption(22, 0);
        TextInputBox.lastInput = "x";
        EmailInputForm.subject = "Tea & <cake>";
        EditTextBox.lastText = "Say \"hi\"";
        String body = avatar.buildMailBody(text, font);
        Matcher lines = Pattern.compile("<line text=\"([^\"]*)\"></line>").matcher(body);
        StringBuffer joined = new StringBuffer();
        int count = 0;
        while (lines.find()) {
            // &amp; is decoded last so that a sequence such as "&amp;lt;" comes back as "&lt;" and
            // is not decoded twice.
            String line = lines.group(1).replace("&quot;", "\"").replace("&lt;", "<").replace("&gt;", ">").replace("&amp;", "&");
            if (count == 0) {
                // The split is greedy: the first line is the longest prefix no wider than 210
                // pixels in the given font, because adding the next character takes it past 210.
                assertTrue(font.stringWidth(line) <= 210 && font.stringWidth(line + text.charAt(line.length())) > 210);
            }
            joined.append(line);
            count++;
        }
        assertEquals(text, joined.toString());
        // For this text, the number of lines equals the whole width divided by 210, plus one.
        assertEquals(font.stringWidth(text) / 210 + 1, count);
        assertTrue(body, body.startsWith("<text_layer><line text=\"&quot;Fish &amp; chips&quot; &lt;tonight&gt;"));
        // The apostrophe is written raw; only the quote, ampersand and angle brackets are escaped.
        assertTrue(body, body.contains("'") && !body.contains("&apos;"));
        // The subject and content come from EmailInputForm.subject and EditTextBox.lastText and
        // are escaped in the same way as the lines.
        assertTrue(body, body.endsWith("</text_layer><send_mail><subject text=\"Tea &amp; &lt;cake&gt;\"></subject>"
                + "<content text=\"Say &quot;hi&quot;\"></content></send_mail>"));
        avatar.clearSlot(22);
        assertFalse(avatar.buildMailBody(text, font).contains("<text_layer>"));
    }

    @Test
    public void tintMultipliesUnderDarkMaskPixelsAndScaleSamplesTheNearest() {
        int[] mask = { 0xFF000000, 0xFF101010, 0x80FFFFFF, 0xFFFFFFFF, 0x00000000 };
        int[] texture = { 0xFF808080, 0xFF808080, 0xFF808080, 0xFF808080, 0x40808080 };
        Image tinted = ImageUtils.tint(Image.createRGBImage(mask, 5, 1, true),
                Image.createRGBImage(texture, 5, 1, true), 0xFF8000);
        int[] pixels = new int[5];
        tinted.getRGB(pixels, 0, 5, 0, 0, 5, 1);
        // The first three mask pixels (black, dark grey and half-transparent white) tint the grey
        // texel per channel as texel * tint >> 8, so 0x80 * 0xFF >> 8 gives 0x7F and 0x80 * 0x80
        // >> 8 gives 0x40. Each tinted texel keeps its own alpha. Under the opaque white and the
        // fully transparent mask pixels, the texel is kept as it is, alpha 0x40 included.
        assertArrayEquals(new int[] { 0xFF7F4000, 0xFF7F4000, 0xFF7F4000, 0xFF808080, 0x40808080 }, pixels);
        // When the texture and mask differ in size (4x1 against 5x1), tint returns null.
        assertNull(ImageUtils.tint(Image.createRGBImage(mask, 5, 1, true), Image.createImage(4, 1), 0));
        int[] source = { 0xFF112233, 0xFF445566, 0xFFFFFFFF, 0xFF778899, 0xFF000001, 0xFF000002, 0xFF000003, 0xFF000004 };
        Image scaled = ImageUtils.scale(Image.createRGBImage(source, 4, 2, true), 2, 1);
        pixels = new int[2];
        scaled.getRGB(pixels, 0, 2, 0, 0, 2, 1);
        // Nearest sampling from 4x2 to 2x1: output x 0 takes source (0,0), and output x 1 takes
        // source (2,0), since 1 * 4 / 2 = 2. That source pixel is opaque white, and it comes out
        // with zero alpha.
        assertArrayEquals(new int[] { 0xFF112233, 0x00FFFFFF }, pixels);
    }
}
