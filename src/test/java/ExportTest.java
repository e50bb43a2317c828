/*
 * These tests export from the editor to an inserted card directory and read the result back with
 * the JDK's ImageIO GIF reader. They check frame counts, sizes, frame delays, the loop extension
 * and pixels taken from the background and the preview. Record 13 of the store acts as the file
 * counter: pic0.gif and then pic1.gif are written, and the counter rises after each export,
 * including one that fails. The tests also check that a failed save shows its own popup type and
 * leaves the editor usable.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.metadata.IIOMetadataNode;
import javax.microedition.lcdui.Image;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(FreshStart.class)
public class ExportTest {

    /** Done, then the export menu's entry at this y, then the popup that ends the save. */
    static void export(int y) throws Exception {
        Phone.tap(90, 620);
        Phone.tap(180, y);
        // The save has ended when the popup is visible, the editor's screenState is back at 0, and
        // popupType is 3 or 4. The tests below show that 4 follows a written file and 3 follows a
        // failed one.
        Phone.waitFor("the saved popup", () -> (Boolean) Phone.field(MainCanvas.getScreen(), "popupVisible")
                && Phone.field(AvatarCanvas.class, "screenState").equals((byte) 0)
                && ((Byte) Phone.field(AvatarCanvas.class, "popupType") == 3 || (Byte) Phone.field(AvatarCanvas.class, "popupType") == 4));
    }

    static ImageReader read(File gif) throws Exception {
        ImageReader reader = ImageIO.getImageReadersByFormatName("gif").next();
        reader.setInput(ImageIO.createImageInputStream(gif));
        return reader;
    }

    static int storedCounter() {
        // The store is opened just for this read and closed again afterwards.
        SaveStorage.openStore();
        int counter = SaveStorage.loadRecord13();
        SaveStorage.closeStore();
        return counter;
    }

    @Test
    public void wallpaperIsOneFrameOfTheBackgroundWithThePreviewAndTheCounterGoesUp() throws Exception {
        File card = Phone.insertCard();
        AvatarCanvas editor = Phone.toEditor("memory");
        // The entry at y 95 writes a single frame of 360x640.
        export(95);
        assertEquals((byte) 4, Phone.field(AvatarCanvas.class, "popupType"));
        assertEquals(1, storedCounter());
        ImageReader gif = read(new File(card, "Avatar/pic0.gif"));
        assertEquals(1, gif.getNumImages(true));
        BufferedImage frame = gif.read(0);
        assertEquals(360, frame.getWidth());
        assertEquals(640, frame.getHeight());
        Image background = Image.createImage("/UI/new/Bg0.png");
        int[] pixel = new int[1];
        background.getRGB(pixel, 0, 1, 0, 0, 1, 1);
        // The frame's background comes from Bg0.png, compared at frame point (10,10) with the
        // image's (0,0).
        assertEquals(pixel[0] & 0xFFFFFF, frame.getRGB(10, 10) & 0xFFFFFF);
        ((Image) Phone.field(editor, "offscreenImage")).getRGB(pixel, 0, 1, 5, 5, 1, 1);
        // The preview sits at (36, 148) in the frame. Both the point 5 pixels in and the point 284
        // pixels in carry the offscreen preview's (5,5) colour.
        assertEquals(pixel[0] & 0xFFFFFF, frame.getRGB(36 + 5, 148 + 5) & 0xFFFFFF);
        assertEquals(pixel[0] & 0xFFFFFF, frame.getRGB(36 + 284, 148 + 284) & 0xFFFFFF);
        // This tap at (90, 620) comes before the second export's own taps.
        Phone.tap(90, 620);
        export(95);
        // The next file name uses the counter, which is now 1.
        assertTrue(new File(card, "Avatar/pic1.gif").exists());
        assertEquals(2, storedCounter());
    }

    @Test
    public void aFailedSaveShowsTheGifFailurePopupAndTheEditorStaysUsable() throws Exception {
        // The card directory is created and then deleted, so the save has nowhere to write.
        Phone.delete(Phone.insertCard());
        Phone.toEditor("memory");
        export(95);
        assertEquals((byte) 3, Phone.field(AvatarCanvas.class, "popupType"));
        // The counter still moves to 1 even though nothing was written.
        assertEquals(1, storedCounter());
        Phone.tap(270, 620);
        Phone.switchedTo(MenuCanvas.class);
        Phone.tap(180, 320);
        Phone.switchedTo(AvatarCanvas.class);
        // After a round trip through the menu, the failure popup is gone and a hat can still be
        // applied.
        assertFalse((Boolean) Phone.field(MainCanvas.getScreen(), "popupVisible"));
        Phone.choosePage(11);
        Phone.apply(1);
        assertNotNull(EditorTest.part(11));
    }

    @Test
    public void animatedIconIsFifteenLoopingFramesSizedByPhotoSize() throws Exception {
        File card = Phone.insertCard();
        Phone.toEditor("memory");
        export(195);
        assertEquals((byte) 4, Phone.field(AvatarCanvas.class, "popupType"));
        ImageReader gif = read(new File(card, "Avatar/pic0.gif"));
        // The entry at y 195 writes 15 square frames of 360x360.
        assertEquals(15, gif.getNumImages(true));
        for (int i = 0; i < 15; i++) {
            assertEquals(360, gif.getWidth(i));
            assertEquals(360, gif.getHeight(i));
            IIOMetadataNode tree = (IIOMetadataNode) gif.getImageMetadata(i).getAsTree("javax_imageio_gif_image_1.0");
            // GIF delays are in hundredths of a second, so "40" means 400 ms per frame.
            assertEquals("40", ((IIOMetadataNode) tree.getElementsByTagName("GraphicControlExtension").item(0)).getAttribute("delayTime"));
        }
        IIOMetadataNode first = (IIOMetadataNode) gif.getImageMetadata(0).getAsTree("javax_imageio_gif_image_1.0");
        // The NETSCAPE application extension on the first frame makes the animation loop.
        assertEquals("NETSCAPE", ((IIOMetadataNode) first.getElementsByTagName("ApplicationExtension").item(0)).getAttribute("applicationID"));
        Phone.tap(270, 620);
        Phone.switchedTo(MenuCanvas.class);
        Phone.tap(90, 620);
        // In between, the menu visit taps the entry at (180, 250).
        Phone.tap(180, 250);
        Phone.tap(270, 620);
        Phone.tap(180, 320);
        Phone.switchedTo(AvatarCanvas.class);
        export(195);
        gif = read(new File(card, "Avatar/pic1.gif"));
        assertEquals(15, gif.getNumImages(true));
        // After that visit, the second export's last frame is 290 pixels wide.
        assertEquals(290, gif.getWidth(14));
    }
}
