/*
 * Text box that edits a given text of up to 250 characters and, on either command, stores the
 * result in the static lastText and returns to the main screen.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

public final class EditTextBox extends TextBox implements CommandListener {

    public static String lastText;

    private Command okCommand = new Command(Strings.okLabel, Command.OK, 0);

    private Command backCommand = new Command(Strings.backLabel, Command.BACK, 0);

    /**
     * Holds up to 250 characters of any text. The given text is prefilled.
     */
    public EditTextBox(String title, String text, int x, int y) {
        // TextBox rejects an initial text longer than 250 characters with an
        // IllegalArgumentException.
        super(title, text, 250, TextField.ANY);
        if (text != null) {
            super.setString(text);
        }
        super.addCommand(this.okCommand);
        super.addCommand(this.backCommand);
        super.setCommandListener(this);
    }

    public final void commandAction(Command command, Displayable displayable) {
        // Back stores the edited text too, so callers read lastText after the main screen returns.
        lastText = super.getString();
        AvatarMIDlet.showMainScreen();
    }
}
