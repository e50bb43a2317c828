/*
 * Shows a titled form holding the quit message and one cancel-type quit command; commandAction
 * ignores which command fired, so any command exits the application.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

public final class InfoForm extends Form implements CommandListener {
	private final Command quitCommand = new Command(Strings.quitLabel, Command.CANCEL, 1);
	
    public InfoForm() {
		super(Strings.noteTitle);
		addCommand(quitCommand);
		append(Strings.quitMessage);
		setCommandListener(this);
    }

    public final void commandAction(Command command, Displayable displayable) {
		AvatarMIDlet.exitApp();
    }
}
