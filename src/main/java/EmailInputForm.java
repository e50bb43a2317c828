/*
 * Collects one line of text in one of three modes and then returns to the main screen through
 * returnToGame. Mode 0 takes an email address and shows the addresses kept by RecordStoreHelper as
 * an exclusive list. On OK it accepts the typed text if it passes a simple format check, otherwise
 * the selected list entry, and a valid typed address is also saved to the store. Mode 1 keeps an
 * address in savedName and mode 2 keeps free text in subject, and a new form in either mode
 * refills its field from those values. Results stay in the static fields selectedEmail, subject
 * and savedName for other code to read.
 */
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemCommandListener;
import javax.microedition.lcdui.TextField;

public final class EmailInputForm extends Form
        implements CommandListener, ItemCommandListener {
    /**
     * Built in modes 0, 1 and 2; the only item that modes 1 and 2 read.
     */
    private TextField textInput;
    /**
     * Stays null in modes 1 and 2, and in mode 0 when the store cannot be opened or read, so mode
     * 0 code checks it before use.
     */
    private ChoiceGroup addressList;
    private Command okCommand;
    private Command cancelCommand;
    /**
     * Stays null if the image fails to load, and list entries then show no image.
     */
    private Image icon;
    /**
     * Set once in the constructor and read again by commandAction to pick what to do with the
     * input. Any other value gives a form with only the two commands, and those commands then do
     * nothing.
     */
    private int mode;
    /**
     * Static, so these values outlive the form: a later form in mode 1 or 2 starts from what was
     * last entered.
     */
    public static String selectedEmail;
    public static String subject;
    private static String savedName;

    /**
     * Builds the items for the mode, then adds OK and Back and makes this form its own command
     * listener, so both commands reach commandAction(Command, Displayable).
     */
    public EmailInputForm(String title, int mode, String extra) {
        super(title);
        this.mode = mode;
        this.okCommand = new Command(Strings.okLabel, Command.OK, 1);
        this.cancelCommand = new Command(Strings.backLabel, Command.BACK, 1);
        switch (mode) {
            case 2:
                // Mode 2 accepts any text, while modes 0 and 1 take an email address. Input is
                // capped at 50 characters.
                this.textInput = new TextField(Strings.inputHint, null, 50, TextField.ANY);
                append(this.textInput);
                if (subject != null)
                {
                    this.textInput.setString(subject);
                    break;
                }
                break;
            case 1:
                this.textInput = new TextField(Strings.inputHint, null, 50, TextField.EMAILADDR);
                append(this.textInput);
                if (savedName != null)
                {
                    this.textInput.setString(savedName);
                    break;
                }
                break;
            case 0:
                this.textInput = new TextField(Strings.inputHint, null, 50, TextField.EMAILADDR);
                append(this.textInput);
                // A failed icon load does not stop the form: the exception class name is appended
                // as a text item, and the list is still built in finally.
                try {
                    this.icon = Image.createImage("/icon.png");
                } catch (Exception e) {
                    append(e.getClass().getName());
                    e.printStackTrace();
                } finally {
                    String[] emails = null;
                    // The store is opened only for this read and closed at once. If opening fails
                    // or loadEmails returns null, no list is added.
                    if (RecordStoreHelper.openStore()) {
                        emails = RecordStoreHelper.loadEmails();
                        RecordStoreHelper.closeStore();
                    }
                    if (emails != null) {
                        // An exclusive choice, so at most one history entry is selected.
                        this.addressList = new ChoiceGroup(Strings.emailListLabel, Choice.EXCLUSIVE);
                        append(this.addressList);
                        for (int i = 0; i < emails.length; i++)
                            this.addressList.append(emails[i], this.icon);
                    }
                }
        }
        addCommand(this.okCommand);
        addCommand(this.cancelCommand);
        setCommandListener(this);
    }

    /**
     * Modes 1 and 2 store the text on either command, so Back keeps the edit too.
     */
    public final void commandAction(Command command, Displayable displayable) {
        switch (this.mode) {
            case 1:
                savedName = null;
                savedName = this.textInput.getString();
                returnToGame();
                return;
            case 2:
                subject = null;
                subject = this.textInput.getString();
                returnToGame();
                return;
            case 0:
                if (command == this.okCommand) {
                    // Read before validation so a selected history entry can stand in for typed
                    // text that fails the check. Without a history list nothing is selected.
                    int i = this.addressList == null ? -1 : this.addressList.getSelectedIndex();
                    System.out.println("index = " + i + "   " + "textInput.getString() = " + this.textInput.getString());
                    String str;
                    // An empty field gives an empty string, which fails the check below.
                    if ((str = this.textInput.getString()) != null) {
                        String email = str;
                        boolean check ;
                        if ((email != null) && (email.length() >= 3) && (email.indexOf("@") >= 0) && (email.indexOf(".") >= 0)) {
                            System.out.println("合法地址");
                            // A valid address is saved before returning, so it appears in the list
                            // the next time a mode 0 form is built.
                            if (RecordStoreHelper.openStore()) {
                                RecordStoreHelper.saveEmail(str);
                                RecordStoreHelper.closeStore();
                            }
                            check = true;
                        } else {
                            System.out.println("非法");
                            String title = Strings.errorTitle;
                            String message = Strings.illegalAddressText;
                            // The error alert lasts three seconds, and the fallback below still
                            // runs after it is shown.
                            Alert alert = new Alert(title, message, null, AlertType.ERROR);
                            alert.setTimeout(3000);
                            AvatarMIDlet.showDisplayable(alert);
                            check = false;
                        }
                        if (check) {
                            selectedEmail = str;
                            returnToGame();
                            return;
                        }
                    }
                    // Reached only after a failed check, when the selected history entry is used
                    // instead. With no selection the method returns and the form stays open.
                    if (i >= 0) {
                        selectedEmail = this.addressList.getString(i);
                        returnToGame();
                        return;
                    }
                } else if (command == this.cancelCommand) {
                    // Back in mode 0 leaves selectedEmail unchanged.
                    returnToGame();
                }
        }
    }

    /**
     * Acts only when called with a null command. It removes the selected entry from the list,
     * deletes the form item at index 1 and appends the list again at the end. The stored records
     * are not changed.
     */
    public final void commandAction(Command command, Item item)
    {
        if (command == null) {
            int i;
            if ((i = this.addressList.getSelectedIndex()) >= 0)
                this.addressList.delete(i);
            delete(1);
            append(this.addressList);
        }
    }

    /**
     * Every path that leaves the form ends here: a log line is printed and the main screen is
     * shown.
     */
    private static void returnToGame() {
        System.out.println("返回游戏");
        AvatarMIDlet.showMainScreen();
    }
}
