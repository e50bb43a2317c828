/*
 * Text box for up to 21 characters whose contents are kept between openings in the static
 * lastInput; either command stores the text and returns to the main screen.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

public final class TextInputBox extends TextBox implements CommandListener {

    /**
     * Starts empty, and a null result is stored as an empty string, so it is never null after a
     * command.
     */
    public static String lastInput = "";

    private Command okCommand = new Command(Strings.okLabel, Command.OK, 0);

    private Command backCommand = new Command(Strings.backLabel, Command.BACK, 0);

    /**
     * The title is always Strings.wordsLabel and the limit is 21 characters. The box is prefilled
     * with the previous input.
     */
    public TextInputBox(String title, int x, int y) {
        // The title argument is not used.
        super(Strings.wordsLabel, null, 21, TextField.ANY);
        super.addCommand(this.okCommand);
        super.addCommand(this.backCommand);
        super.setCommandListener(this);
        if (lastInput != null) {
            super.setString(lastInput);
        }
    }

    /**
     * Back stores the text too, so leaving with Back keeps the edits.
     */
    public final void commandAction(Command command, Displayable displayable) {
        lastInput = null;
        lastInput = super.getString();
        if (lastInput == null) {
            lastInput = "";
        }
        AvatarMIDlet.showMainScreen();
    }
}
