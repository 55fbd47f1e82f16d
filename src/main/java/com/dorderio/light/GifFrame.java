package com.dorderio.light;

import java.awt.image.IndexColorModel;

/**
 * One frame's palette indices, row after row, and its colour table, as DiffusionDitherer reads them.
 */
final class GifFrame {
	int width;
	int height;
	byte[] pixels;
	/**
	 * Negative when the model has no transparent entry, as getTransparentPixel then returns -1.
	 */
	int transparentColorIndex;
	// Sized for any byte index, so a pixel beyond a short table reads black.
	byte[] colorTableRed = new byte[256];
	byte[] colorTableGreen = new byte[256];
	byte[] colorTableBlue = new byte[256];

	/**
	 * The pixel array is held as given, not copied.
	 */
	GifFrame(int width, int height, byte[] pixels, IndexColorModel model) {
		this.width = width;
		this.height = height;
		this.pixels = pixels;
		transparentColorIndex = model.getTransparentPixel();
		model.getReds(colorTableRed);
		model.getGreens(colorTableGreen);
		model.getBlues(colorTableBlue);
	}
}
