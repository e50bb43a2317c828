/**
 * The app's texts. AvatarMIDlet fills them at start; every screen reads them from here.
 * pageLabel and noticeText have no text and stay null.
 */
public final class Strings {
    /**
     * Every field is public, static and not final, so any class can reassign it at any time. Until
     * the first assignment each field holds null, and a screen that indexes an array field before
     * then gets a NullPointerException.
     */
    public static String noteTitle;
    public static String disclaimerText;
    public static String okLabel;
    public static String quitLabel;
    public static String backLabel;
    public static String setupTitle;
    public static String quitMessage;
    public static String[] tutorialTexts;
    public static String needPointsText;
    public static String doneLabel;
    public static String mainMenuLabel;
    public static String creatingImageText;
    public static String pleaseWaitText;
    public static String gifFailedText;
    public static String tryLaterText;
    public static String addPointsLabel;
    public static String memoryCardText;
    public static String femaleOnlyText;
    public static String maleOnlyText;
    public static String errorTitle;
    public static String[] pageNames;
    /**
     * This is an array of arrays, so each inner array can have its own length. Indexing an inner
     * array that was never filled throws a NullPointerException.
     */
    public static String[][] helpPages;
    public static String[] aboutLines;
    public static String setupLabel;
    public static String exitPromptLine1;
    public static String exitPromptLine2;
    public static String[] optionNames;
    /**
     * As with helpPages, each row is a separate array, so the rows need not share a length.
     */
    public static String[][] optionValues;
    public static String outputLabel;
    public static String savedAtText;
    public static String savePath;
    public static String sentLabel;
    public static String emailHelpText;
    public static String[] emailFieldLabels;
    public static String illegalAddressText;
    public static String emailListLabel;
    public static String inputHint;
    public static String wordsLabel;
    public static String recordPath;
    public static String sendingText;
    public static String mailSentText;
    public static String mailFailText;
    public static String checkNetText;
    public static String slowNetText;
    public static String waitingText;
    public static String[] loadingDots;
    public static String pageLabel;
    public static String noticeText;
}
