/*
 * Checks that the image is non-null and the bit depth is in range, then dispatches on whether the
 * image is indexed: indexed images go to IndexedColorConverter, all others to RgbColorConverter.
 */
package com.dorderio.light;

import java.awt.Image;

final class ColorDepthConverter {
    static Image convert(Image image, int depth) throws InterruptedException {
        if (image != null) {
            // Depths outside 2..8 fail before any conversion work starts.
            if (depth >= 2 && depth <= 8) {
                if (ImageUtils.isIndexed(image)) {
                    return IndexedColorConverter.convert(image, depth);
                } else {
                    return RgbColorConverter.convert(image, depth);
                }
            } else {
                throw new IllegalArgumentException("color bit depth must be between 2 and 8.");
            }
        } else {
            throw new NullPointerException("source image is null");
        }
    }
}
