import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Random;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.metadata.IIOMetadataNode;
import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(FreshStart.class)
public class GifTest {

    @Before
    public void startTheHost() throws Exception {
        Phone.start("memory");
    }

    /** 8x8 blocks, each of one of the given number of random colours. */
    static int[] blocks(int size, int colours, long seed) {
        Random random = new Random(seed);
        int[] palette = new int[colours];
        for (int i = 0; i < colours; i++) {
            palette[i] = 0xFF000000 | random.nextInt(0x1000000);
        }
        int[] rgb = new int[size * size];
        for (int i = 0; i < rgb.length; i++) {
            rgb[i] = palette[new Random((i % size / 8) * 1000 + i / size / 8 + seed).nextInt(colours)];
        }
        return rgb;
    }

    static byte[] encode(boolean repeat, int[]... frames) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        GifEncoder encoder = new GifEncoder();
        encoder.start(out);
        encoder.setDelay(400);
        if (repeat) {
            encoder.setRepeat(0);
        }
        for (int i = 0; i < frames.length; i++) {
            int size = (int) Math.sqrt(frames[i].length);
            assertTrue(encoder.addFrame(Image.createRGBImage(frames[i], size, size, false)));
        }
        assertTrue(encoder.finish());
        return out.toByteArray();
    }

    static ImageReader read(byte[] gif) throws Exception {
        ImageReader reader = ImageIO.getImageReadersByFormatName("gif").next();
        reader.setInput(ImageIO.createImageInputStream(new ByteArrayInputStream(gif)));
        return reader;
    }

    @Test
    public void decodedFramesKeepTheirColoursWithinTheQuantizersError() throws Exception {
        int[][] frames = { blocks(360, 12, 1), blocks(360, 100, 2) };
        ImageReader gif = read(encode(true, frames));
        assertEquals(2, gif.getNumImages(true));
        for (int f = 0; f < frames.length; f++) {
            BufferedImage decoded = gif.read(f);
            for (int i = 0; i < frames[f].length; i++) {
                int given = frames[f][i];
                int kept = decoded.getRGB(i % 360, i / 360);
                for (int shift = 0; shift < 24; shift += 8) {
                    assertEquals("frame " + f + " pixel " + i, given >> shift & 255, kept >> shift & 255, 16);
                }
            }
        }
    }

    @Test
    public void theLoopExtensionComesOnlyAfterSetRepeat() throws Exception {
        int[] frame = blocks(16, 4, 3);
        assertFalse(new String(encode(false, frame, frame), "ISO-8859-1").contains("NETSCAPE2.0"));
        String looping = new String(encode(true, frame, frame), "ISO-8859-1");
        assertTrue(looping.contains("NETSCAPE2.0\u0003\u0001\u0000\u0000\u0000"));
    }

    @Test
    public void framesAfterTheFirstCarryALocalPalette() throws Exception {
        ImageReader gif = read(encode(false, blocks(16, 4, 4), blocks(16, 4, 5), blocks(16, 4, 6)));
        IIOMetadataNode stream = (IIOMetadataNode) gif.getStreamMetadata().getAsTree("javax_imageio_gif_stream_1.0");
        assertEquals(1, stream.getElementsByTagName("GlobalColorTable").getLength());
        for (int f = 0; f < 3; f++) {
            IIOMetadataNode frame = (IIOMetadataNode) gif.getImageMetadata(f).getAsTree("javax_imageio_gif_image_1.0");
            assertEquals(f == 0 ? 0 : 1, frame.getElementsByTagName("LocalColorTable").getLength());
        }
    }
}
