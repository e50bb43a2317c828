/*
 * Static helpers for images, files, HTTP bodies and text drawing. tint and scale build new RGB
 * images with alpha from pixel arrays read with getRGB. readFile, ensureDirectory and recreateFile
 * work on paths opened as FileConnection through Connector, and readResponse reads a whole HTTP
 * body into a byte array. drawWrapped and drawWrappedText break text into lines that fit a pixel
 * width, the second also at a delimiter character counted by countChar.
 */
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.io.file.FileConnection;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ImageUtils {

    /**
     * Scratch values for the pixel being tinted; they are static, and every tint call overwrites
     * them.
     */
    private static int alpha;

    private static int red;

    private static int green;

    private static int blue;

    private static int tintRed;

    private static int tintGreen;

    private static int tintBlue;

    private static int mixedRed;

    private static int mixedGreen;

    private static int mixedBlue;

    private static int mixedColor;

    // Multiplies the pixels of texture lying under dark pixels of mask by the given color
    public static Image tint(Image mask, Image texture, int color) {
        int width = 0;
        int height = 0;
        if (mask != null && texture != null) {
            width = mask.getWidth();
            height = mask.getHeight();
        }
        // Returns null when either image is missing or the two differ in size.
        if (mask == null || texture == null || texture.getWidth() != width || texture.getHeight() != height) {
            System.out.println("灰度图与黑白模板图尺寸不同!");
            return null;
        }
        int[] maskData = new int[width * height];
        int[] pixelData = new int[width * height];
        mask.getRGB(maskData, 0, width, 0, 0, width, height);
        texture.getRGB(pixelData, 0, width, 0, 0, width, height);
        int length = width * height;
        System.out.println("0xffffff = 16777215");
        for (int i = 0; i < length; i++) {
            // A mask pixel counts as dark when it is exactly opaque black or, compared as a signed
            // int, below -15000000; under light mask pixels the texture stays unchanged.
            if (maskData[i] == -16777216 || maskData[i] < -15000000) {
                int pixel = pixelData[i];
                // The arithmetic shift sign-extends alpha, and shifting it back by 24 restores the
                // original top byte.
                alpha = pixel >> 24;
                red = (pixel >> 16) & 255;
                green = (pixel >> 8) & 255;
                blue = pixel & 255;
                tintRed = (color >> 16) & 255;
                tintGreen = (color >> 8) & 255;
                tintBlue = color & 255;
                // Each channel is multiplied by the tint channel and divided by 256: red 200 with
                // tint 128 gives 200 * 128 >> 8 = 100, and even tint 255 gives 199 rather than
                // 200.
                mixedRed = (red * tintRed) >> 8;
                mixedGreen = (green * tintGreen) >> 8;
                mixedBlue = (blue * tintBlue) >> 8;
                pixelData[i] = mixedColor = (alpha << 24) | (mixedRed << 16) | (mixedGreen << 8) | mixedBlue;
            }
        }
        // Passing true keeps the texture's alpha in the new image.
        return Image.createRGBImage(pixelData, width, height, true);
    }

    /**
     * Nearest-neighbour resampling: a 100-pixel-wide source scaled to 50 fills target column 10
     * from source column 10 * 100 / 50 = 20.
     */
    public static Image scale(Image image, int width, int height) {
        int srcWidth = image.getWidth();
        int srcHeight = image.getHeight();
        int[] rgbData = new int[width * height];
        int[] srcData = new int[srcWidth * srcHeight];
        image.getRGB(srcData, 0, srcWidth, 0, 0, srcWidth, srcHeight);
        for (int dstY = 0; dstY < height; dstY++) {
            for (int dstX = 0; dstX < width; dstX++) {
                // The row is divided by height before the multiplication by srcWidth, so a whole
                // source row is chosen before the offset is formed.
                rgbData[dstX + dstY * width] = srcData[dstX * srcWidth / width + dstY * srcHeight / height * srcWidth];
            }
        }
        // opaque white becomes transparent
        for (int i2 = 0; i2 < rgbData.length; i2++) {
            // Only exact 0xFFFFFFFF matches; near-white pixels keep their alpha.
            if (rgbData[i2] == -1) {
                rgbData[i2] = rgbData[i2] & 16777215;
            }
        }
        return Image.createRGBImage(rgbData, width, height, true);
    }

    public static byte[] readFile(String fileName) throws IOException {
        // The file is read one byte at a time into memory.
        FileConnection fileConnection = (FileConnection) Connector.open(fileName, Connector.READ_WRITE);
        InputStream inputStream = null;
        try {
            inputStream = fileConnection.openInputStream();
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            int data;
            while ((data = inputStream.read()) != -1) {
                byteArrayOutputStream.write(data);
            }
            byte[] result = byteArrayOutputStream.toByteArray();
            byteArrayOutputStream.close();
            return result;
        } finally {
            // Both closes sit in finally, so the connection and stream are closed even when
            // reading throws.
            if (fileConnection != null) {
                fileConnection.close();
            }
            if (inputStream != null) {
                inputStream.close();
            }
        }
    }

    public static boolean ensureDirectory(String path) throws IOException {
        // Creates the directory only when it does not exist; the method returns true or throws
        // IOException.
        FileConnection fileConnection = (FileConnection) Connector.open(path);
        try {
            if (!fileConnection.exists()) {
                fileConnection.mkdir();
            }
        } finally {
            if (fileConnection != null) {
                fileConnection.close();
            }
        }
        return true;
    }

    public static boolean recreateFile(String path) throws IOException {
        // Deletes any existing file and creates an empty one in its place; the method returns true
        // or throws.
        FileConnection fileConnection = (FileConnection) Connector.open(path);
        try {
            if (fileConnection.exists()) {
                fileConnection.delete();
            }
            fileConnection.create();
        } finally {
            if (fileConnection != null) {
                fileConnection.close();
            }
        }
        return true;
    }

    /**
     * Lines break between any two characters once they pass maxWidth pixels, spaced font height +
     * 2 apart. Null text draws nothing.
     */
    public static void drawWrapped(Graphics graphics, String text, int x, int y, int maxWidth) {
        StringBuffer stringBuffer = new StringBuffer(30);
        int line = 0;
        Font currentFont = graphics.getFont();
        int fontHeight = currentFont.getHeight() + 2;
        if (text == null) {
            return;
        }
        // Text that fits is drawn as one line at y.
        if (currentFont.stringWidth(text) <= maxWidth) {
            graphics.drawString(text, x, 0 + y, 0);
            return;
        }
        // Characters move one at a time into the buffer while the buffer plus the next character
        // still fits; when it would not, the buffer is drawn as a line and cleared.
        while (text.length() > 0) {
            if (currentFont.stringWidth(new StringBuffer(String.valueOf(stringBuffer.toString())).append(text.charAt(0)).toString()) <= maxWidth) {
                stringBuffer.append(text.charAt(0));
                text = text.substring(1);
            } else {
                graphics.drawString(stringBuffer.toString(), x, y + (fontHeight * line), 0);
                line++;
                stringBuffer.delete(0, stringBuffer.length());
                // Once the remainder fits, it is drawn as the last line and the method returns.
                if (currentFont.stringWidth(text) <= maxWidth) {
                    graphics.drawString(text, x, y + (fontHeight * line), 0);
                    return;
                }
            }
        }
    }

    // Draws text wrapped to maxWidth, also breaking at the delimiter; returns the height used
    public static int drawWrappedText(Graphics graphics, String text, int x, int y, int maxWidth, Font font, String delimiter) {
        StringBuffer stringBuffer = new StringBuffer(30);
        int line = 0;
        // Line pitch is font height plus 2: a 12-pixel font gives 14 pixels per line.
        int fontHeight = font.getHeight() + 2;
        graphics.setFont(font);
        // When the whole text fits it is only split at delimiters: "a;b;c" with ";" draws three
        // lines and returns 3 * 14 = 42 for a 12-pixel font.
        if (font.stringWidth(text) <= maxWidth) {
            if (text.indexOf(delimiter) == -1) {
                graphics.drawString(text, x, y + 0, 0);
                line++;
            } else {
                int count = countChar(text, delimiter);
                for (int i = 0; i <= count; i++) {
                    if (i != count) {
                        graphics.drawString(text.substring(0, text.indexOf(delimiter, 0)), x, y + (fontHeight * line), 0);
                        text = text.substring(text.indexOf(delimiter, 0) + 1);
                    } else {
                        graphics.drawString(text, x, y + (fontHeight * line), 0);
                    }
                    line++;
                }
            }
            return line * fontHeight;
        }
        char delimiterChar = delimiter.charAt(0);
        while (text.length() > 0) {
            // A delimiter character ends the current line however short it is and is not drawn
            // itself.
            if (text.charAt(0) == delimiterChar) {
                graphics.drawString(stringBuffer.toString(), x, y + (fontHeight * line), 0);
                line++;
                stringBuffer.delete(0, stringBuffer.length());
                text = text.substring(1);
            } else if (font.stringWidth(new StringBuffer(String.valueOf(stringBuffer.toString())).append(text.charAt(0)).toString()) <= maxWidth) {
                stringBuffer.append(text.charAt(0));
                text = text.substring(1);
                continue;
            } else {
                // On overflow the buffer is drawn without consuming the character, which is tried
                // again against the empty buffer.
                graphics.drawString(stringBuffer.toString(), x, y + (fontHeight * line), 0);
                line++;
                stringBuffer.delete(0, stringBuffer.length());
            }
            // After a line break, a remainder that fits is drawn at once, split at delimiters; the
            // loop then only moves its characters into the buffer without drawing them again, and
            // line already counts them.
            if (font.stringWidth(text) <= maxWidth) {
                if (text.indexOf(delimiter) == -1) {
                    graphics.drawString(text, x, y + (fontHeight * line), 0);
                    line++;
                } else {
                    int count = countChar(text, delimiter);
                    for (int i = 0; i <= count; i++) {
                        if (i != count) {
                            graphics.drawString(text.substring(0, text.indexOf(delimiter, 0)), x, y + (fontHeight * line), 0);
                            text = text.substring(text.indexOf(delimiter, 0) + 1);
                        } else {
                            graphics.drawString(text, x, y + (fontHeight * line), 0);
                        }
                        line++;
                    }
                }
            }
        }
        // The height returned is the number of lines drawn times the line pitch.
        return line * fontHeight;
    }

    /**
     * Counts the occurrences of delimiter's first character in text. Returns 0 if either is null
     * or delimiter is longer.
     */
    private static int countChar(String text, String delimiter) {
        int count = 0;
        if (text != null && delimiter != null && text.length() >= delimiter.length()) {
            char delimiterChar = delimiter.charAt(0);
            int length = text.length();
            for (int i = 0; i < length; i++) {
                if (text.charAt(i) == delimiterChar) {
                    count++;
                }
            }
        }
        return count;
    }

    public static byte[] readResponse(HttpConnection httpConnection) throws IOException {
        InputStream inputStream = httpConnection.openInputStream();
        try {
            // getLength gives -1 when the length is unknown; that and a declared length of 0 both
            // take the chunked branch.
            int length = (int) httpConnection.getLength();
            byte[] data;
            if (length <= 0) {
                ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream(1024);
                byte[] buffer = new byte[1024];
                int read;
                // The body is read in 1024-byte chunks until end of stream.
                while ((read = inputStream.read(buffer)) != -1) {
                    byteArrayOutputStream.write(buffer, 0, read);
                }
                data = byteArrayOutputStream.toByteArray();
            } else {
                data = new byte[length];
                int offset = 0;
                // Each read runs in the update step and adds its count to offset; a -1 at end of
                // stream stops the loop with offset one below its last value, which the check
                // below reports.
                for (int read = 0; offset != length && read != -1; read = inputStream.read(data, offset, length - offset), offset += read) {
                }
                // The stream ended before the declared length arrived.
                if (offset != length) {
                    throw new IOException("response truncated");
                }
            }
            return data;
        } finally {
            if (inputStream != null) {
                inputStream.close();
            }
        }
    }
}
