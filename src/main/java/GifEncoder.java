/*
 * Writes a GIF89a animation to an output stream. start writes the signature; each addFrame call
 * quantizes one image to a 256-entry palette and appends its control block, image descriptor,
 * palette and LZW data; finish writes the trailer and clears the stream. Calls must come in that
 * order, and addFrame and finish return false until start has succeeded. The first frame fixes the
 * canvas size and writes the global palette and optional loop extension, while later frames carry
 * their own local palette. Each frame advances the shared AvatarCanvas.progress counter five
 * times.
 */
import java.io.IOException;
import java.io.OutputStream;

import javax.microedition.lcdui.Image;

public final class GifEncoder {
    private int width;
    private int height;
    /**
     * -1 means no transparent color; any other value is an RGB color matched against the frame's
     * palette.
     */
    private int transparent = -1;
    private int transIndex;
    /**
     * -1 leaves out the loop extension; 0 or more is written as its loop count.
     */
    private int repeat = -1;
    private int delay = 0;
    private boolean started = false;
    private OutputStream out;
    private Image image;
    private byte[] pixels;
    private byte[] indexedPixels;
    private int colorDepth;
    private byte[] colorTab;
    /**
     * Marks palette entries that some pixel of the current frame maps to, so the transparent index
     * is only chosen among colors the frame really uses.
     */
    private boolean[] usedEntry = new boolean[256];
    /**
     * Size field of the palette flags: 7 declares 2^(7+1) = 256 entries, 768 bytes.
     */
    private int paletteDepth = 7;
    /**
     * -1 keeps the disposal chosen from transparency; 0 to 7 overrides it.
     */
    private int disposalMethod = -1;
    private boolean hasPendingFrame = false;
    private boolean firstFrame = true;
    private boolean sizeSet = false;
    private int quality = 10;

    /** The delay after each frame in milliseconds, written in hundredths of a second. */
    public final void setDelay(int i) {
        // Integer division drops the remainder: 250 ms becomes 25, 9 ms becomes 0.
        this.delay = i / 10;
    }

    public final void setRepeat(int i) {
        this.repeat = i;
    }

    public final boolean addFrame(Image image) {
        if (image == null || !this.started) {
            return false;
        }
        boolean success = true;
        try {
            // Only the first frame fixes the canvas size; zero-sized dimensions fall back to 320
            // by 240.
            if (!this.sizeSet) {
                int width = image.getWidth();
                int height = image.getHeight();
                if (!this.started || this.firstFrame) {
                    this.width = width;
                    this.height = height;
                    if (this.width < 1) {
                        this.width = 320;
                    }
                    if (this.height < 1) {
                        this.height = 240;
                    }
                    this.sizeSet = true;
                }
            }
            this.image = image;
            int imageWidth = this.image.getWidth();
            int imageHeight = this.image.getHeight();
            // A frame of another size is drawn at the top-left corner of a new canvas-sized image,
            // so it is cropped or padded rather than scaled.
            if (imageWidth != this.width || imageHeight != this.height) {
                Image scaled = Image.createImage(this.width, this.height);
                scaled.getGraphics().drawImage(this.image, 0, 0, 20);
                this.image = scaled;
            }
            imageWidth = this.image.getWidth();
            imageHeight = this.image.getHeight();
            int[] rgb = new int[imageWidth * imageHeight];
            this.image.getRGB(rgb, 0, imageWidth, 0, 0, imageWidth, imageHeight);
            this.pixels = new byte[rgb.length * 3];
            // Each pixel becomes three bytes in blue, green, red order; alpha is dropped.
            for (int p = 0; p < rgb.length; p++) {
                int argb = rgb[p];
                int offset = p * 3;
                this.pixels[offset++] = (byte) argb;
                this.pixels[offset++] = (byte) (argb >> 8);
                this.pixels[offset] = (byte) (argb >> 16);
            }
            int length = this.pixels.length;
            int pixelCount = length / 3;
            this.indexedPixels = new byte[pixelCount];
            // The quantizer steps run in a fixed order, learn, unbias and build the index, before
            // the colormap and indexOf lookups are used.
            ColorQuantizer colorQuantizer = new ColorQuantizer(this.pixels, length, this.quality);
            colorQuantizer.learn();
            colorQuantizer.unbiasNetwork();
            colorQuantizer.buildIndex();
            this.colorTab = colorQuantizer.getColormap();
            // swap the first and third component of each palette entry and reset the usage flags
            for (int c = 0; c < this.colorTab.length; c += 3) {
                byte temp = this.colorTab[c];
                this.colorTab[c] = this.colorTab[c + 2];
                this.colorTab[c + 2] = temp;
                this.usedEntry[c / 3] = false;
            }
            int offset = 0;
            // Maps every pixel to a palette index through the quantizer, passing its bytes in the
            // same blue, green, red order it was trained on.
            for (int p = 0; p < pixelCount; p++) {
                int index = colorQuantizer.indexOf(this.pixels[offset++] & 255, this.pixels[offset++] & 255, this.pixels[offset++] & 255);
                this.usedEntry[index] = true;
                this.indexedPixels[p] = (byte) index;
            }
            // The three-byte samples are released here; only the indexed pixels are needed from
            // now on.
            this.pixels = null;
            this.colorDepth = 8;
            this.paletteDepth = 7;
            if (this.transparent != -1) {
                int color = this.transparent;
                int closest = -1;
                if (this.colorTab != null) {
                    // find the used palette entry nearest to the transparent color
                    int r = color >> 16 & 255;
                    int g = color >> 8 & 255;
                    int b = color & 255;
                    int minIndex = 0;
                    // This start exceeds the largest possible distance, 3 * 255 * 255 = 195075, so
                    // the first used entry always replaces it; with no used entry, index 0 is
                    // kept.
                    int minDistance = 16777216;
                    // c moves three places per entry, two increments in the body and one in the
                    // header; index is taken after the second increment, so c = 2 gives entry 0
                    // and c = 5 gives entry 1.
                    for (int c = 0; c < this.colorTab.length; c++) {
                        int dr = r - (this.colorTab[c++] & 255);
                        int dg = g - (this.colorTab[c++] & 255);
                        int db = b - (this.colorTab[c] & 255);
                        int distance = (dr * dr) + (dg * dg) + (db * db);
                        int index = c / 3;
                        if (this.usedEntry[index] && distance < minDistance) {
                            minDistance = distance;
                            minIndex = index;
                        }
                    }
                    closest = minIndex;
                }
                this.transIndex = closest;
            }
            AvatarCanvas.progress++;
            if (firstFrame) {
                // logical screen descriptor
                this.writeShort(this.width);
                this.writeShort(this.height);
                // 240 | 7 is 0xF7: a global table is present, with 8-bit color resolution and 256
                // entries; the next two bytes are background index 0 and aspect ratio 0.
                this.out.write(240 | this.paletteDepth);
                this.out.write(0);
                this.out.write(0);
                writePalette();
                if (this.repeat >= 0) {
                    // looping application extension
                    this.out.write(33);
                    this.out.write(255);
                    this.out.write(11);
                    this.writeString("NETSCAPE2.0");
                    this.out.write(3);
                    this.out.write(1);
                    this.writeShort(this.repeat);
                    this.out.write(0);
                }
            }
            AvatarCanvas.progress++;
            // graphic control extension
            // 33 (0x21) introduces an extension, 249 (0xF9) marks a graphic control block, and 4
            // is its byte count.
            this.out.write(33);
            this.out.write(249);
            this.out.write(4);
            AvatarCanvas.progress++;
            int transparentFlag;
            int disposal;
            // Without transparency the disposal is 0 and the flag clear; with it the disposal is
            // 2, so the packed byte is 2 << 2 | 1 = 9.
            if (this.transparent == -1) {
                transparentFlag = 0;
                disposal = 0;
            } else {
                transparentFlag = 1;
                disposal = 2;
            }
            // A set disposalMethod overrides that choice, masked to three bits.
            if (this.disposalMethod >= 0) {
                disposal = this.disposalMethod & 7;
            }
            this.out.write(disposal << 2 | transparentFlag);
            this.writeShort(this.delay);
            // The transparent index is written even when the flag is clear.
            this.out.write(this.transIndex);
            this.out.write(0);
            AvatarCanvas.progress++;
            // image descriptor
            // 44 (0x2C) starts the image descriptor. Every frame covers the whole canvas from 0,0.
            this.out.write(44);
            this.writeShort(0);
            this.writeShort(0);
            this.writeShort(this.width);
            this.writeShort(this.height);
            // The first frame uses the global palette; later frames set the local table flag with
            // 128 | 7 and write their own palette right after, since each frame is quantized anew.
            if (this.firstFrame) {
                this.out.write(0);
            } else {
                this.out.write(128 | this.paletteDepth);
            }
            AvatarCanvas.progress++;
            if (!firstFrame) {
                writePalette();
            }
            (new LzwEncoder(this.width, this.height, this.indexedPixels, this.colorDepth)).encode(this.out);
            this.firstFrame = false;
        } catch (IOException e) {
            success = false;
        }
        return success;
    }

    public final boolean finish() {
        if (!this.started) {
            return false;
        }
        boolean success = true;
        // started is cleared before writing, so a failed trailer still ends the encoding.
        this.started = false;
        try {
            // GIF trailer
            this.out.write(59);
            this.out.flush();
        } catch (IOException e) {
            success = false;
        }
        // Resetting firstFrame makes the next encoding write the screen descriptor and global
        // palette again.
        this.transIndex = 0;
        this.out = null;
        this.image = null;
        this.pixels = null;
        this.indexedPixels = null;
        this.colorTab = null;
        this.hasPendingFrame = false;
        this.firstFrame = true;
        return success;
    }

    public final boolean start(OutputStream outputStream) {
        if (outputStream == null) {
            return false;
        }
        boolean success = true;
        this.hasPendingFrame = false;
        this.out = outputStream;
        try {
            writeString("GIF89a");
        } catch (IOException e) {
            success = false;
        }
        // started is only set once the signature was written, and addFrame and finish check it.
        this.started = success;
        return success;
    }

    private void writePalette() throws IOException {
        // Pads with zero bytes up to 768, the 256 three-byte entries the size field declares.
        this.out.write(this.colorTab, 0, this.colorTab.length);
        for (int i = 0; i < 768 - this.colorTab.length; i++) {
            this.out.write(0);
        }
    }

    /**
     * Little-endian, as GIF requires: 320 is written as 64, then 1.
     */
    private void writeShort(int i) throws IOException {
        this.out.write(i & 255);
        this.out.write((i >> 8) & 255);
    }

    private void writeString(String string) throws IOException {
        // Each char is cut to its low byte, so only ASCII text comes out unchanged.
        for (int i = 0; i < string.length(); i++) {
            this.out.write((byte) string.charAt(i));
        }
    }
}
