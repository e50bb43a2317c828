/*
 * Loads a MIDP Image either from a resource name or from a name starting with "file", choosing the
 * route by UiTheme.showHint. When the result is null or a SecurityException occurs, it sets
 * UiTheme.locked, shows the intro screen through AvatarMIDlet and returns null. Any other
 * exception is printed and null is returned.
 */
import javax.microedition.lcdui.Image;


public final class ImageLoader {
    public ImageLoader() {
    }

    static public Image loadImage(String filename) {
        Image image = null;
        try {
            if( UiTheme.showHint ) {
                if( filename.startsWith("file") ) {
                    // With showHint set, the first 17 characters are dropped and the remainder is
                    // loaded as a resource path.
                    filename = filename.substring(17);
                    System.out.println("path = " + filename);
                }
                image = Image.createImage(filename);
            } else {
                // Otherwise the bytes come from ImageUtils.readFile and are decoded in full.
                if( filename.startsWith("file") ) {
                    byte[] rb = ImageUtils.readFile(filename);
                    image = Image.createImage(rb, 0, rb.length);
                }
                else {
                    image = Image.createImage(filename);
                }
            }
            if(image == null) {
                UiTheme.locked = true;
                AvatarMIDlet.showIntroScreen();
                return null;
            }
            System.out.println("图片加载成功 : " + filename);
        }
        catch(final SecurityException e) {
        	UiTheme.locked = true;
        	AvatarMIDlet.showIntroScreen();
        	e.printStackTrace(); 
            return null;
        }
        catch (Exception e) {
        System.out.println("图片加载失败 : " + filename);
            e.printStackTrace();
            
            
        }
        return image;
    }
}
