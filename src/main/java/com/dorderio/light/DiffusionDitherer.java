/*
 * Remaps a frame's pixels from indices into the frame's own color table to indices into a target
 * palette, and spreads each pixel's quantization error onto its neighbours. Rows are rewritten in
 * place one at a time, and the scan direction alternates from row to row. Each channel has a
 * current-row and a next-row error buffer, and the two are swapped after each row. colorMap gives
 * the palette entry for each coarse RGB cell. The constructor allocates and seeds the buffers from
 * frame.width before dither runs.
 */
package com.dorderio.light;

import java.util.Random;

class DiffusionDitherer {
	int[] redErrors;
	int[] redNextErrors;
	int[] greenErrors;
	int[] greenNextErrors;
	int[] blueErrors;
	int[] blueNextErrors;
	byte[] paletteRed;
	byte[] paletteGreen;
	byte[] paletteBlue;
	boolean leftToRight;
	int transparentIndex;
	int width;
	GifFrame frame;
	byte[] colorMap;

	public DiffusionDitherer(byte[] paletteRed, byte[] paletteGreen, byte[] paletteBlue, byte[] colorMap, int transparentIndex, GifFrame frame) {
		this.paletteRed = paletteRed;
		this.paletteGreen = paletteGreen;
		this.paletteBlue = paletteBlue;
		this.transparentIndex = transparentIndex;
		this.frame = frame;
		this.width = frame.width;
	    this.colorMap = colorMap;
		initErrorBuffers();
	}

	void initErrorBuffers() {
		// Two extra slots let pos+1 address the pixel itself while pos and pos+2 address its
		// neighbours, with no bounds checks at either edge.
		redErrors = new int[width + 2];
		redNextErrors = new int[width + 2];
		greenErrors = new int[width + 2];
		greenNextErrors = new int[width + 2];
		blueErrors = new int[width + 2];
		blueNextErrors = new int[width + 2];

		final Random random = new Random();
		for (int idx = 0; idx < (width + 2); idx++) {
			// rint of a value in [0,3) gives 0 to 3, so the seeds lie in -2..1; only the first row
			// sees them.
			redErrors[idx] = (int) Math.rint(random.nextDouble() * 3) - 2;
			greenErrors[idx] = (int) Math.rint(random.nextDouble() * 3) - 2;
			blueErrors[idx] = (int) Math.rint(random.nextDouble() * 3) - 2;
		}
		leftToRight = true;
	}

	public void dither() {
		byte[] srcRow = new byte[width];
		byte[] destRow = new byte[width];
		for (int y = 0; y < frame.height; y++) {
			// frame.pixels is row-major with width bytes per row, and each row is overwritten with
			// palette indices.
			System.arraycopy(frame.pixels, y * width, srcRow, 0, width);
			ditherRow(srcRow, destRow);
			System.arraycopy(destRow, 0, frame.pixels, y * width, width);
		}
	}

	private void ditherRow(byte[] srcRow, byte[] destRow) {
		int redIndex;
		int greenIndex;
		int blueIndex;
		int i = redNextErrors.length;
		while (--i >= 0) {
			redNextErrors[i] = greenNextErrors[i] = blueNextErrors[i] = 0;
		}
		int pos, leftBound, rightBound;
		// Every second row runs right to left; leftBound -1 stops the scan after pos 0.
		if (leftToRight) {
			pos = 0;
			leftBound = 0;
			rightBound = width;
		} else {
			pos = width - 1;
			leftBound = -1;
			rightBound = width - 1;
		}
		do {
			int index = srcRow[pos] & 0xFF;
			// Transparent pixels get transparentIndex and neither take nor pass on error.
			if (index == frame.transparentColorIndex) {
				destRow[pos] = (byte) transparentIndex;
				if (leftToRight) {
					if (++pos >= rightBound) break;
					continue;
				} else {
					if (--pos <= leftBound) break;
					continue;
				}
			}

			int redValue = (frame.colorTableRed[index] & 0xFF) + redErrors[pos + 1];
			int greenValue = (frame.colorTableGreen[index] & 0xFF) + greenErrors[pos + 1];
			int blueValue = (frame.colorTableBlue[index] & 0xFF) + blueErrors[pos + 1];
			int maxError = 0x20;
			if (redValue < 0) redIndex = 0;
			else if (redValue > 255) redIndex = 255;
			else
				redIndex = redValue;
			if (greenValue < 0) greenIndex = 0;
			else if (greenValue > 255) greenIndex = 255;
			else
				greenIndex = greenValue;
			if (blueValue < 0) blueIndex = 0;
			else if (blueValue > 255) blueIndex = 255;
			else
				blueIndex = blueValue;
		    // Each clamped channel keeps its top four bits plus one (1..16) in a cube with stride
		    // 17; for example r=255, g=0, b=128 gives 16*289+1*17+9=4650.
		    int colorIndex = colorMap[((redIndex >> 4) + 1) * (17 * 17) + ((greenIndex >> 4) + 1) * 17 + ((blueIndex >> 4) + 1)] & 0xFF;
			
			int closestRed = paletteRed[colorIndex] & 0xFF;
			int closestGreen = paletteGreen[colorIndex] & 0xFF;
			int closestBlue = paletteBlue[colorIndex] & 0xFF;

			int diff;
			// error buffers are offset by one: the pixel ahead in scan direction and the one behind it
			int ahead;
			int behind;
			destRow[pos] = (byte) colorIndex;
			if (leftToRight) {
				ahead = pos + 2;
				behind = pos;
			} else {
				ahead = pos;
				behind = pos + 2;
			}
			// Each channel's error is clipped to plus or minus 32 before it is spread.
			diff = (redValue - closestRed);
			if (diff > maxError) diff = maxError;
			else if (diff < -maxError) diff = -maxError;
			
			// Red and blue send 7/16 ahead, 1/8 behind on the next row, 1/4 below and 1/16 ahead
			// on the next row, so diff 32 gives 14, 4, 8 and 2. Shifts round negatives down, so a
			// diff of -1 adds -1 to each slot.
			redErrors[ahead] += diff * 7 >> 4;
			redNextErrors[behind] += diff >> 3;
			redNextErrors[pos + 1] += diff >> 2;
			redNextErrors[ahead] += diff >> 4;
			
			diff = (greenValue - closestGreen);
			if (diff > maxError) diff = maxError;
			else if (diff < -maxError) diff = -maxError;
			
			// Green spreads 3/8, 3/32, 3/16 and 3/64 of its error instead.
			greenErrors[ahead] += diff * 3 >> 3;
			greenNextErrors[behind] += diff * 3 >> 5;
			greenNextErrors[pos + 1] += diff * 3 >> 4;
			greenNextErrors[ahead] += diff * 3 >> 6;

			diff = (blueValue - closestBlue);
			if (diff > maxError) diff = maxError;
			else if (diff < -maxError) diff = -maxError;
			
			blueErrors[ahead] += diff * 7 >> 4;
			blueNextErrors[behind] += diff >> 3;
			blueNextErrors[pos + 1] += diff >> 2;
			blueNextErrors[ahead] += diff >> 4;
			
			if (leftToRight) {
				if (++pos >= rightBound) break;
			} else
			if (--pos <= leftBound) break;
		} while (true);

		// The swap makes the accumulated next-row errors current; the old buffer is zeroed at the
		// start of the next row.
		int[] tempErrors = redErrors;
		redErrors = redNextErrors;
		redNextErrors = tempErrors;

		tempErrors = greenErrors;
		greenErrors = greenNextErrors;
		greenNextErrors = tempErrors;

		tempErrors = blueErrors;
		blueErrors = blueNextErrors;
		blueNextErrors = tempErrors;

		leftToRight = !leftToRight;
	}
}
