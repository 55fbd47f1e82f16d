package com.dorderio.light;

import java.awt.Image;
import java.awt.image.IndexColorModel;
import java.awt.image.PixelGrabber;

final class ImageUtils {
	/**
	 * True when the image's pixels come as byte indices of one IndexColorModel.
	 */
	static boolean isIndexed(Image image) throws InterruptedException {
		PixelGrabber grabber = grab(image, false);
		// A grab that meets more than one model falls back to default RGB int pixels, so both
		// checks are needed.
		return grabber.getColorModel() instanceof IndexColorModel && grabber.getPixels() instanceof byte[];
	}

	/**
	 * Grabs all pixels, waiting for an image that is still loading; its size comes from the grab.
	 */
	static PixelGrabber grab(Image image, boolean forceRGB) throws InterruptedException {
		// Width and height of -1 take the whole image.
		PixelGrabber grabber = new PixelGrabber(image, 0, 0, -1, -1, forceRGB);
		if (!grabber.grabPixels()) {
			throw new IllegalArgumentException("image pixels could not be grabbed");
		}
		return grabber;
	}
}
