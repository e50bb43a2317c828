/*
 * Compresses a buffer of 8-bit pixel indices with variable-width LZW in the GIF image-data layout.
 * The output is a code-size byte, then sub-blocks of at most 254 data bytes each preceded by its
 * length, then a zero byte. encode drives the work: nextPixel feeds bytes, and an open-addressed
 * hash table maps prefix-plus-pixel pairs to codes. writeCode packs codes low bit first into
 * bitBuffer, and writeByte and flushBuffer cut the packed bytes into blocks.
 */
import java.io.IOException;
import java.io.OutputStream;

final class LzwEncoder {
	private int imageWidth;
	private int imageHeight;
	private byte[] pixels;
	private int initCodeSize;
	private int remainingPixels;
	private int pixelIndex;
	private int codeSize;
	private int maxBits = 12;
	private int maxCode;
	/**
	 * Codes never exceed 12 bits, so the table holds at most 4096 entries.
	 */
	private int maxTableSize = 1 << this.maxBits;
	/**
	 * hashKeys holds the packed pixel-and-prefix key of each slot, or -1 when the slot is empty;
	 * hashCodes holds the code assigned to that key.
	 */
	private int[] hashKeys = new int[5003];
	private int[] hashCodes = new int[5003];
	private int hashSize = 5003;
	private int nextCode = 0;
	private boolean clearPending = false;
	private int initBits;
	private int clearCode;
	private int endCode;
	private int bitBuffer = 0;
	private int bitCount = 0;
	/**
	 * bitMasks[n] keeps the low n bits of bitBuffer.
	 */
	private int[] bitMasks = { 0, 1, 3, 7, 15, 31, 63, 127, 255, 511, 1023, 2047, 4095, 8191, 16383, 32767, 65535 };
	private int bufferLength;
	private byte[] buffer = new byte[256];

	LzwEncoder(int width, int height, byte[] pixels, int colorDepth) {
		this.imageWidth = width;
		this.imageHeight = height;
		this.pixels = pixels;
		// Depths below 2 are raised to 2, so a 1-bit image still starts with 3-bit codes.
		this.initCodeSize = Math.max(2, colorDepth);
	}

	private void writeByte(byte value, OutputStream out) throws IOException {
		this.buffer[this.bufferLength] = value;
		this.bufferLength += 1;
		// Flushes once 254 bytes are buffered, so no block holds more than 254 data bytes.
		if (this.bufferLength >= 254)
			flushBuffer(out);
	}

	private void clearHash(int size) {
		for (int i = 0; i < size; i++)
			this.hashKeys[i] = -1;
	}

	final void encode(OutputStream out) throws IOException {
		out.write(this.initCodeSize);
		this.remainingPixels = (this.imageWidth * this.imageHeight);
		this.pixelIndex = 0;
		// For an 8-bit depth this gives initBits 9, clearCode 256, endCode 257, first free code
		// 258 and maxCode 511.
		int i = this.initCodeSize + 1;
		this.initBits = i;
		this.clearPending = false;
		this.codeSize = this.initBits;
		this.maxCode = (1 << this.codeSize) - 1;
		this.clearCode = 1 << (i - 1);
		this.endCode = this.clearCode + 1;
		this.nextCode = this.clearCode + 2;
		this.bufferLength = 0;
		int cp2 = nextPixel();
		int shiftBits = 0;
		// Counts the doublings of 5003 needed to reach 65536 (10006, 20012, 40024, 80048), which
		// is 4, so the pixel is shifted left by 4 in the hash.
		for (int size = this.hashSize; size < 65536; size <<= 1)
			shiftBits++;
		int ndPointerIndex = 8 - shiftBits;
		int hsize = this.hashSize;
		clearHash(hsize);
		writeCode(this.clearCode, out);
		int cp1;
		outer: while ((cp1 = nextPixel()) != -1) {
			// Example: pixel 3 after prefix code 5 gives fcode (3 << 12) + 5 = 12293 and first
			// slot (3 << 4) ^ 5 = 53.
			int fcode = (cp1 << this.maxBits) + cp2;
			i = cp1 << ndPointerIndex ^ cp2;

			// A hit means prefix plus pixel is already known, so its code becomes the new prefix
			// and nothing is written.
			if (this.hashKeys[i] == fcode) {
				cp2 = this.hashCodes[i];
				continue;
			}

			// secondary probe on hash collision
			if (this.hashKeys[i] >= 0) {
				// Each probe steps back hsize - i slots (1 when i is 0) and wraps below zero. It
				// stops at a match or at an empty slot, where a new entry goes.
				int disp = hsize - i;
				if (i == 0) {
					disp = 1;
				}
				do {
					if ((i -= disp) < 0) {
						i += hsize;
					}
					if (this.hashKeys[i] == fcode) {
						cp2 = this.hashCodes[i];
						continue outer;
					}
				} while (this.hashKeys[i] >= 0);
			}

			writeCode(cp2, out);
			cp2 = cp1;
			// While codes remain, the new string takes nextCode in the empty slot the probe found.
			// Once 4096 codes are used, the table is cleared and a clear code is written instead.
			if (this.nextCode < this.maxTableSize) {
				this.hashCodes[i] = this.nextCode;
				this.nextCode += 1;
				this.hashKeys[i] = fcode;
			} else {
				clearHash(this.hashSize);
				this.nextCode = (this.clearCode + 2);
				this.clearPending = true;
				writeCode(this.clearCode, out);
			}
		}

		// writeCode flushes the last bits and the block when it sees the end code, and the zero
		// byte closes the block sequence.
		writeCode(cp2, out);
		writeCode(endCode, out);
		out.write(0);
	}

	private void flushBuffer(OutputStream out) throws IOException {
		if (this.bufferLength > 0) {
			out.write(this.bufferLength);
			out.write(this.buffer, 0, this.bufferLength);
			this.bufferLength = 0;
		}
	}

	/**
	 * Returns pixels as unsigned 0-255 in buffer order, then -1 after width*height of them.
	 */
	private int nextPixel() {
		if (this.remainingPixels == 0)
			return -1;
		this.remainingPixels -= 1;
		byte b = this.pixels[this.pixelIndex];
		this.pixelIndex += 1;
		return b & 0xFF;
	}

	private void writeCode(int code, OutputStream out) throws IOException {
		// Keeps only the bits not yet written, then places the new code above them.
		this.bitBuffer &= this.bitMasks[this.bitCount];
		if (this.bitCount > 0) {
			this.bitBuffer |= code << this.bitCount;
		} else {
			this.bitBuffer = code;
		}
		this.bitCount += this.codeSize;
		for (; this.bitCount >= 8; this.bitCount -= 8) {
			writeByte((byte) this.bitBuffer, out);
			this.bitBuffer >>= 8;
		}
		// The width grows after a code is written, once nextCode exceeds what it can hold. At 12
		// bits maxCode becomes 4096, which nextCode never passes, so growth stops. A clear resets
		// the width to initBits.
		if ((this.nextCode > this.maxCode) || (this.clearPending)) {
			if (this.clearPending) {
				this.maxCode = ((1 << (this.codeSize = this.initBits)) - 1);
				this.clearPending = false;
			} else {
				this.codeSize += 1;
				if (this.codeSize == this.maxBits)
					this.maxCode = this.maxTableSize;
				else
					this.maxCode = ((1 << this.codeSize) - 1);
			}
		}
		if (code == this.endCode) {
			for (; this.bitCount > 0; this.bitCount -= 8) {
				writeByte((byte) this.bitBuffer, out);
				this.bitBuffer >>= 8;
			}
			flushBuffer(out);
		}
	}
}
