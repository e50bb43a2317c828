import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

/**
 * Shown at launch: cancel exits and OK shows the main screen; the constructor prepares a
 * MainCanvas with the menu in logo state 0.
 */
public final class StartupAlert extends Alert implements CommandListener {
	private final Command backCommand = new Command(Strings.quitLabel, 3, 1);
	private final Command exitCommand = new Command(Strings.okLabel, 4, 1);


	public StartupAlert() {
		super(Strings.noteTitle);
		// -2 is Alert.FOREVER, so the alert stays until a command is chosen.
		setTimeout(-2);
		addCommand(backCommand);
		addCommand(exitCommand);
		setString(Strings.disclaimerText);
		setCommandListener(this);
		AvatarMIDlet.screen = null;
		AvatarMIDlet.screen = new MainCanvas(new MenuCanvas((byte) 0));
	}


	public final void commandAction(Command command, Displayable displayable) {
		if (command == backCommand) {
			AvatarMIDlet.exitApp();
		}
		else if (command == exitCommand) {
			AvatarMIDlet.showMainScreen();
		}
	}
}
