/*
 * Shows a note with the disclaimer text that stays up until a command is chosen: OK moves on to
 * the main screen and quit exits. Building it also creates the main canvas, starting a new
 * MenuCanvas on its logo screen.
 */
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

public final class StartupAlert extends Alert implements CommandListener {
	private final Command quitCommand = new Command(Strings.quitLabel, Command.CANCEL, 1);
	private final Command okCommand = new Command(Strings.okLabel, Command.OK, 1);


	public StartupAlert() {
		super(Strings.noteTitle);
		// The alert stays until a command is chosen.
		setTimeout(Alert.FOREVER);
		addCommand(quitCommand);
		addCommand(okCommand);
		setString(Strings.disclaimerText);
		setCommandListener(this);
		AvatarMIDlet.screen = null;
		AvatarMIDlet.screen = new MainCanvas(new MenuCanvas((byte) 0));
	}


	public final void commandAction(Command command, Displayable displayable) {
		// Commands are told apart by identity with the two fields.
		if (command == quitCommand) {
			AvatarMIDlet.exitApp();
		}
		else if (command == okCommand) {
			AvatarMIDlet.showMainScreen();
		}
	}
}
