/*
 * Sets up and runs a MIDP avatar-maker MIDlet, keeping its single instance and main canvas in
 * static fields. The constructor restores saved settings from SaveStorage into UiTheme and
 * GirlBoyAvatar, fills the Strings text tables, and picks the first panel shown inside a
 * MainCanvas. startApp puts that canvas on screen and starts its loop. exitApp writes the settings
 * back, may open a web page, releases avatar resources and ends the MIDlet; the static show
 * methods switch what the display shows.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

/**
 * The static members let other screens reach the canvas, the display and the exit routine without
 * holding a reference to the MIDlet.
 */
public class AvatarMIDlet extends MIDlet {

    /**
     * Created once in the constructor; startApp and showMainScreen both show this same canvas, so
     * returning to it keeps its current panel.
     */
    public static MainCanvas screen;
    /**
     * Set at the start of the constructor, because every static helper needs it to reach the
     * Display and the platform calls.
     */
    private static AvatarMIDlet instance;
    /**
     * Read only by exitApp, where true makes it request the store page before ending.
     */
    public static boolean openStoreOnExit;

    /**
     * Loads state and builds the screen here rather than in startApp, so the settings are in place
     * before any panel is created.
     */
    public AvatarMIDlet() {
        instance = this;

        // The settings are read only when the store opens; otherwise the UiTheme and GirlBoyAvatar
        // fields keep their default values.
        if (SaveStorage.openStore()) {
            UiTheme.firstStart = SaveStorage.loadFlagRecord2();
            UiTheme.female = SaveStorage.loadFlagRecord11();
            UiTheme.soundOn = SaveStorage.loadFlagRecord10();
            UiTheme.photoSize = SaveStorage.loadRecord12();
            GirlBoyAvatar.rawData = SaveStorage.loadRecord4();
            UiTheme.pictureNumber = SaveStorage.loadRecord13();
            // The stored value is cast to byte, so only its low eight bits are kept.
            UiTheme.sensitivity = (byte) SaveStorage.loadRecord15();
            SaveStorage.closeStore();
        }

        // frame and maxLength are fixed on every start after the restore step and are not written
        // back in exitApp.
        UiTheme.frame = 5;
        UiTheme.maxLength = 999;

        // These assignments run on every start, so the Strings fields always hold this text before
        // any screen reads it.
        Strings.noteTitle = "Note";
        Strings.disclaimerText = "\n You are about to use a third party application that is not owned or developed by Nokia. Nokia shall have no liability for any aspect of the application whatsoever, including without limitation its performance, intellectual property rights or support. Please see the related Applications Guide for full details. (You can download the Applications Guide from the Nokia Official Internet Site  www.nokia.com )\n\n By clicking ‘OK’ below you acknowledge that you have read and understand, and that you agree to be bound by the terms above and the related  Applications Guide\n\n ";
        Strings.okLabel = "Ok";
        Strings.quitLabel = "Quit";
        Strings.backLabel = "Back";
        Strings.setupTitle = "Setup";
        Strings.quitMessage = "\n Due to system security reasons controlled by your phone, you must press “Quit” below and restart the program. Next time when you come to the previous screen, please press “Yes” so your avatar can be saved successfully.\n ";

        final String[][] pointsMessages = new String[][] {
            {
                "MMS send failed.Resend?", " "
            }, {
                "Insufficient points.", "Add points?"
            }
        };

        final String[] categoryNames = new String[] {
            "gender", "motion", "voice", "hair", "facial", "suit", "top", "bottom", "hat", "glove", "shoes",
            "glass", "beard", "earring", "neck", "wing", "tail", "back", "frame", "texts"
        };

        Strings.tutorialTexts = new String[] {
            "Dear trial user, this application feature will serve as a guide to show you how to use your mobile phone to create 3D avatar MMS messages. If pre-pay to charge for credit, you can receive 4 membership points, for buying additional accessories and upgrading user levels. Please select Start", "This is a preview of the 3D avatar. You can zoom in and out, and ajust the camera angles. Please press Continue...", "On the left panel, there are over 20 categories to choose from. Please try changing the 3D avatar model's animation. ", "Congratulations! Avatar creation complete! Please write your personal message now, and send the MMS as a greeting card.", "3D Avatar Messenger allows you to create fun and powerful MMS messages. You can create your own 3D greeting cards, business cards, personal icons, caller IDs. Please pre-pay to use the standard version, with hundreds of avatar asseccories and animations."
        };

        final String[] sendOptions = new String[] {
            "Select recepients", "Send to others", "Send again", "", "Send again", "继续作图"
        };

        Strings.needPointsText = "Need points ";
        Strings.doneLabel = "Done";
        Strings.mainMenuLabel = "Main Menu";
        Strings.creatingImageText = "creating image";
        Strings.pleaseWaitText = "Please wait  ";
        Strings.gifFailedText = "GIF file creation failed";
        Strings.tryLaterText = "Please try later";
        Strings.addPointsLabel = "Add points";
        Strings.memoryCardText = "Please check your memory card";
        Strings.femaleOnlyText = "female only";
        Strings.maleOnlyText = "male only";
        Strings.errorTitle = "ERROR!";
        // Three page names match the three entries in helpPages, one name for each page.
        Strings.pageNames = new String[] {
            "Page 1", "Page 2", "Page 3"
        };
        // Each page holds two strings, a title followed by its body text.
        Strings.helpPages = new String[][] {
            {
                //PAGE 1
                "3D Avatar Messenger", "/Thank you for using 3D Avatar/Messenger. This application allows/you to easily create3D avatars and/send them through e-mail/greeting messages or simply save/them inyour mobile phone. Only/portrait mode is supported./Before using this application, you must ensure the following/elements are available in your/mobile phone./1.Internet connectivity./2.At least 500KB of free memory/space./"
            }, {
                //PAGE 2
                "Creating Avatar", "/In the main menu, press [START]/to begin 3D avatar creation./Please follow the instructions/below to monitor the creation/process./Camera Control:/1. Swipe your finger left and right on the avatar to rotate it./2. Swipe your finger up and down to zoom in and out./Avatar Modeling:/1. Click on the icons in left menu/bar for all features and accessories you can use./ 2. Once you choose a specific/feature or accessory, a sub-menu/will appear under the avatar for/further selection."
            }, {
                //PAGE 3
                "Sending Message", "/When you finish creating an/avatar, press the “Done”/button and/choose your message/patterns in the next screen/1. Wallpaper: Create a wallpaper/image and save it locally in your/mobile phone./2. Animated Icon: Create an/animated icon and save it locally/in your mobile phone./3. Animation E-Mail: Send a/high-quality animated image via/E-mail to a friend./4. Video for Nokia: Send a mobile/video clip to friend who/specifically uses a Nokia phone./5. Video for iPhone: Send a mobile video clip to a friend who/specifically uses an iPhone./"
            }
        };
        Strings.aboutLines = new String[] {
            "3D Avatar Messager", //Name
            "v 1.0.0", //Version
            "(c)2010 Sample Software",
            "Sample Software Co",
            "Customer support : 000-00000000",
            "service@sample-software.example"
        };
        Strings.setupLabel = "Setup";
        Strings.exitPromptLine1 = "Are you sure you want to exit and";
        Strings.exitPromptLine2 = "visit the Nokia games channel?";

        final String[] membershipLevels = new String[] {
            "Standard", "Silver", "Gold", "Ruby", "Diamond", "Crown member"
        };

        final String[] mmsSendLabels = new String[] {
            "MMS send", "Cost of points added"
        };

        final String[] levelStatusEnglish = new String[] {
            "(MMS not sent for current level",
            "(...sent at current level",
            "(还差",
            "(已达成"
        };

        final String[] levelStatusZh = new String[] {
            "(本级尚未有充值金额",
            "(本级已充值",
            "(还差",
            "(已达成"
        };

        final String[] upgradeDownloads = new String[] {
            "Download Gold Model upgrade",
            "Download Ruby Model upgrade",
            "Download Diamond Model upgrade",
            "Download Crown Model upgrade"
        };

        final String[] upgradeMessages = new String[] {
            "「You are now upgraded to Silver Meber,」",
            "「You are now upgraded to Gold Meber」",
            "「You are now upgraded to Ruby Meber,」",
            "「You are now upgraded to Diamond Meber,」",
            "「You are now upgraded to Crown Meber,」"
        };

        // The four option names line up in order with the four rows of optionValues.
        Strings.optionNames = new String[] {
            "Gender", "Photo Size", "Sound Effects", "Pointer Sesitivity"
        };
        // Each row lists the choices for the matching option. Gender and sound have two entries,
        // photo size has two and sensitivity has three, so an index into a row must stay below
        // that row's length.
        Strings.optionValues = new String[][] {
            {
                "FEMALE", "MALE"
            }, {
                "360*360", "290*290"
            }, {
                "ON", "OFF"
            }, {
                "LOW", "NORMAL", "HIGH"
            }
        };
        Strings.outputLabel = "Output";
        Strings.savedAtText = "Your image has been saved at";
        // Both savePath and recordPath point under the same folder on drive E, so saved images and
        // the recording share one location.
        Strings.savePath = "E:/Images/Avatar";
        Strings.sentLabel = "sent";
        Strings.emailHelpText = "This feature will send your avatar as a high-quality animated image/through our e-mail server to your/e-mail recipient./Internet connection on your mobile phone is required";
        Strings.emailFieldLabels = new String[] {
            "E-Mail Address", "My address", "Subject", "Message Body"
        };
        Strings.illegalAddressText = "ILLEGAL ADDRESS!";
        Strings.emailListLabel = "Email Address List:";
        Strings.inputHint = "input here";
        Strings.wordsLabel = "words";
        Strings.recordPath = "file:///E:/Images/Avatar/record.amr";
        Strings.sendingText = "E-mail is being sent";
        Strings.mailSentText = "mail sent";
        Strings.mailFailText = "mail fail";
        Strings.checkNetText = "please check net";
        Strings.slowNetText = "network speed slow";
        Strings.waitingText = "Please wait...";
        Strings.loadingDots = new String[] {
            ".", "..", "..."
        };

        // The first screen depends on the restored firstStart flag, so changing the load order above
        // changes which screen opens.
        if (UiTheme.firstStart) {
            // A true firstStart opens the ProgressPanel instead of the menu.
            screen = new MainCanvas(new ProgressPanel());
        } else {
            // With firstStart false, the menu opens with a byte argument of zero.
            screen = new MainCanvas(new MenuCanvas((byte) 0));
        }
    }

    /**
     * Nothing is released here; exitApp does the cleanup itself before it calls this method.
     */
    protected void destroyApp(final boolean unconditional) {
    }

    protected void pauseApp() {
    }

    /**
     * MIDP calls startApp at launch and again after each resume, so the canvas is made current and
     * startLoop runs each time.
     */
    protected void startApp() {
        Display.getDisplay(instance).setCurrent(screen);
        // The returned sizes are not stored; the calls only query the canvas after it has been
        // made current.
        screen.getWidth();
        screen.getHeight();
        screen.startLoop();
    }

    /**
     * Saves five settings: firstStart, female, soundOn, photoSize and sensitivity. rawData and
     * pictureNumber are restored in the constructor but are not written here.
     */
    public static void exitApp() {
        try {
            if (SaveStorage.openStore()) {
                // The save calls mirror the record slots used by the loads in the constructor, so
                // each value goes back to the slot it came from.
                SaveStorage.saveFlagRecord2(UiTheme.firstStart);
                SaveStorage.saveFlagRecord11(UiTheme.female);
                SaveStorage.saveFlagRecord10(UiTheme.soundOn);
                SaveStorage.saveRecord12(UiTheme.photoSize);
                SaveStorage.saveRecord15(UiTheme.sensitivity);
                SaveStorage.closeStore();
            }

            // The store request is made only when openStoreOnExit was set, after the settings are
            // saved and before the MIDlet reports that it is destroyed.
            if (openStoreOnExit) {
                // The boolean returned by platformRequest is not checked, and the MIDlet ends
                // right after the request.
                instance.platformRequest("http://store.ovi.mobi");
            }

            // Avatar resources are released before the MIDlet reports that it is destroyed.
            AvatarCanvas.dispose();
            instance.destroyApp(false);
            instance.notifyDestroyed();

        } catch (final Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Replaces the canvas with a new InfoForm each time it is called. showMainScreen brings the
     * canvas back.
     */
    public static void showIntroScreen() {
        Display.getDisplay(instance).setCurrent(new InfoForm());
    }

    /**
     * Shows any given Displayable, which then replaces the main canvas until showMainScreen is
     * called.
     */
    public static void showDisplayable(final Displayable displayable) {
        Display.getDisplay(instance).setCurrent(displayable);
    }

    /**
     * Shows the canvas made in the constructor again, not a new one.
     */
    public static void showMainScreen() {
        Display.getDisplay(instance).setCurrent(screen);
    }
}
