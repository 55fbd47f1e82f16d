/*
 * Checks ColorDepthConverter on an indexed image with a transparent entry, on flat RGB areas, and
 * on rejected arguments, going by size, palette size, alpha and averaged colour.
 */
package com.dorderio.light;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.awt.image.IndexColorModel;
import org.junit.Test;

public class ColorDepthConverterTest {
	@Test
	public void indexedImageKeepsSizeAndTransparency() throws InterruptedException {
		byte[] levels = { 0, 40, 80, 120, (byte) 160, (byte) 200, (byte) 240, (byte) 255 };
		BufferedImage image = new BufferedImage(16, 8, BufferedImage.TYPE_BYTE_INDEXED,
				new IndexColorModel(8, 8, levels, new byte[8], levels, 0));
		// Index x / 2 gives each pair of columns one source colour, so columns 0 and 1 use
		// transparent index 0.
		for (int x = 0; x < 16; x++) {
			for (int y = 0; y < 8; y++) {
				image.getRaster().setSample(x, y, 0, x / 2);
			}
		}
		BufferedImage result = (BufferedImage) ColorDepthConverter.convert(image, 2);
		assertEquals(16, result.getWidth());
		assertEquals(8, result.getHeight());
		assertEquals(4, ((IndexColorModel) result.getColorModel()).getMapSize());
		for (int x = 0; x < 16; x++) {
			// Alpha zero is expected exactly in those two columns of row 3, so transparency
			// survives the reduction and no opaque pixel becomes transparent.
			assertEquals(x < 2, result.getRGB(x, 3) >>> 24 == 0);
		}
	}

	@Test
	public void rgbAreasKeepTheirColours() throws InterruptedException {
		Color[] colours = { Color.RED, Color.BLUE, Color.WHITE, new Color(0, 153, 51) };
		BufferedImage image = new BufferedImage(20, 20, BufferedImage.TYPE_INT_RGB);
		for (int i = 0; i < 400; i++) {
			// i % 20 / 10 picks the left or right half and i / 200 * 2 the top or bottom half,
			// giving quadrants red, blue, white and green in area order 0 to 3.
			image.setRGB(i % 20, i / 20, colours[i % 20 / 10 + i / 200 * 2].getRGB());
		}
		BufferedImage result = (BufferedImage) ColorDepthConverter.convert(image, 3);
		assertEquals(20, result.getWidth());
		assertTrue(((IndexColorModel) result.getColorModel()).getMapSize() <= 8);
		for (int area = 0; area < 4; area++) {
			int[] sum = new int[3];
			for (int i = 0; i < 100; i++) {
				Color c = new Color(result.getRGB(area % 2 * 10 + i % 10, area / 2 * 10 + i / 10));
				sum[0] += c.getRed();
				sum[1] += c.getGreen();
				sum[2] += c.getBlue();
			}
			// Dithering may scatter single pixels, so only each quadrant's mean is compared,
			// within 8 of the source level.
			assertEquals(colours[area].getRed(), sum[0] / 100, 8);
			assertEquals(colours[area].getGreen(), sum[1] / 100, 8);
			assertEquals(colours[area].getBlue(), sum[2] / 100, 8);
		}
	}

	@Test
	public void rejectsBadDepthAndNullImage() throws InterruptedException {
		BufferedImage image = new BufferedImage(2, 2, BufferedImage.TYPE_INT_RGB);
		for (int depth : new int[] { 1, 9 }) {
			try {
				ColorDepthConverter.convert(image, depth);
				fail();
			} catch (IllegalArgumentException expected) {
			}
		}
		try {
			ColorDepthConverter.convert(null, 3);
			fail();
		} catch (NullPointerException expected) {
		}
	}
}
