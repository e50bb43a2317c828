/*
 * Holds program-wide settings in static fields and draws the soft-key buttons at the bottom of the
 * screen. The three button images load when the class initializes. One half-width and one height,
 * taken from the left image, are used to cut regions from all three. drawButton picks the image,
 * the half and the corner for a key.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class UiTheme
{ 
  static {
	System.getProperty("com.nokia.mid.imei"); 
  }

  /**
   * Static settings shared by the whole program; this class sets only their starting values.
   */
  public static int pictureNumber;
  public static int videoType;
  public static int frame;
  public static boolean showHint = true;
  public static boolean checkGender = true;
  public static int maxLength = 999;
  public static boolean soundOn = true;
  public static boolean locked;
  public static boolean loaded = false;
  public static boolean dirty = false;
  public static int photoSize = 360;
  public static boolean firstStart = true;
  public static boolean female = true;
  public static byte sensitivity = 1;
  private static Image buttonLeftImage = ImageLoader.loadImage("/UI_new/buttonLeft.png");
  private static Image buttonRightImage = ImageLoader.loadImage("/UI_new/buttonRight.png");
  private static Image singleButtonImage = ImageLoader.loadImage("/UI/singleButton.png");
  /**
   * Each image holds the normal button in its left half and the pressed one in its right half,
   * both buttonHalfWidth wide.
   */
  private static int buttonHalfWidth = buttonLeftImage.getWidth() >> 1;
  private static int buttonHeight = buttonLeftImage.getHeight();
  /**
   * System fonts: bold large, plain medium and plain small.
   */
  public static final Font boldFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE);
  public static final Font normalFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);

  public static final Font smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
   
  public static final String[] videoExtensions = { "mms", "3gp", "m4v" };

  /**
   * Key 7 draws in the bottom-left corner anchored at (0, 640) with BOTTOM|LEFT (36), and any
   * other key draws at (360, 640) with BOTTOM|RIGHT (40). pressed takes the right half of the
   * image, and single swaps in the one-piece image. The label is centred at x 90 or 270, a quarter
   * and three quarters of the 0-360 span, with TOP|HCENTER (17) at y 590.
   */
  public static void drawButton(Graphics g, String label, int key,
    boolean pressed, boolean single)
  {
    g.setFont(boldFont);
    g.setColor(0);
    if (key == 7) {
      if (pressed) {
        if (single)
          g.drawRegion(singleButtonImage, buttonHalfWidth, 0, buttonHalfWidth, buttonHeight, 0, 0, 640, 36);
        else
          g.drawRegion(buttonLeftImage, buttonHalfWidth, 0, buttonHalfWidth, buttonHeight, 0, 0, 640, 36);
      }
      else if (single)
        g.drawRegion(singleButtonImage, 0, 0, buttonHalfWidth, buttonHeight, 0, 0, 640, 36);
      else {
        g.drawRegion(buttonLeftImage, 0, 0, buttonHalfWidth, buttonHeight, 0, 0, 640, 36);
      }
      if (label != null)
        g.drawString(label, 90, 590, 17);
    }
    else {
      if (pressed) {
        if (single)
          g.drawRegion(singleButtonImage, buttonHalfWidth, 0, buttonHalfWidth, buttonHeight, 0, 360, 640, 40);
        else
          g.drawRegion(buttonRightImage, buttonHalfWidth, 0, buttonHalfWidth, buttonHeight, 0, 360, 640, 40);
      }
      else if (single)
        g.drawRegion(singleButtonImage, 0, 0, buttonHalfWidth, buttonHeight, 0, 360, 640, 40);
      else {
        g.drawRegion(buttonRightImage, 0, 0, buttonHalfWidth, buttonHeight, 0, 360, 640, 40);
      }
      if (label != null)
        g.drawString(label, 270, 590, 17);
    }
  }
}
