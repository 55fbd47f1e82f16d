package com.dorderio.light;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.awt.image.PixelGrabber;

final class RgbColorConverter {
	/**
	 * Maps the RGB pixels onto Java2D's standard 8-bit palette, then reduces that by the indexed path.
	 */
	static Image convert(Image image, int depth) throws InterruptedException {
		PixelGrabber grabber = ImageUtils.grab(image, true);
		// Without a model, this type uses the standard 256-entry colour cube and grey palette.
		BufferedImage indexed = new BufferedImage(grabber.getWidth(), grabber.getHeight(),
				BufferedImage.TYPE_BYTE_INDEXED);
		// setRGB stores each pixel as its nearest palette index.
		indexed.setRGB(0, 0, grabber.getWidth(), grabber.getHeight(), (int[]) grabber.getPixels(), 0,
				grabber.getWidth());
		return IndexedColorConverter.convert(indexed, depth);
	}
}
