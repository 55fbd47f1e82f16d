/*
 * Reduces a byte-indexed image to a 2^depth palette: it counts each source index, splits the used
 * indices by weighted median cut, averages every box into a palette entry, maps each RGB cell to
 * its nearest entry, and builds a new indexed image from the pixels DiffusionDitherer leaves in
 * the frame.
 */
package com.dorderio.light;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.awt.image.IndexColorModel;
import java.awt.image.PixelGrabber;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

final class IndexedColorConverter {
	/**
	 * Reduces an indexed image to 2^depth colours by weighted median cut, then dithers it.
	 */
	static Image convert(Image image, int depth) throws InterruptedException {
		// The image must yield byte pixels and an IndexColorModel, or the casts below throw
		// ClassCastException.
		PixelGrabber grabber = ImageUtils.grab(image, false);
		GifFrame frame = new GifFrame(grabber.getWidth(), grabber.getHeight(), (byte[]) grabber.getPixels(),
				(IndexColorModel) grabber.getColorModel());
		byte[][] source = { frame.colorTableRed, frame.colorTableGreen, frame.colorTableBlue };
		int size = 1 << depth;
		// The last slot is kept for the source's transparent index.
		int transparent = frame.transparentColorIndex < 0 ? -1 : size - 1;
		int[] counts = new int[256];
		for (byte pixel : frame.pixels) {
			counts[pixel & 0xFF]++;
		}
		// The source's transparent index never enters a box, so no opaque entry averages it in.
		List<Integer> used = new ArrayList<>();
		for (int index = 0; index < 256; index++) {
			if (counts[index] > 0 && index != frame.transparentColorIndex) {
				used.add(index);
			}
		}
		List<List<Integer>> boxes = new ArrayList<>();
		if (!used.isEmpty()) {
			boxes.add(used);
		}
		// A kept transparent slot leaves one fewer colour box, so depth 2 with transparency allows
		// three.
		while (boxes.size() < (transparent < 0 ? size : size - 1)) {
			// Splits the box with the widest channel range at the median of its pixel counts.
			List<Integer> widest = null;
			byte[] channel = null;
			int widestRange = 0;
			for (List<Integer> box : boxes) {
				for (byte[] values : source) {
					int min = 255, max = 0;
					for (int index : box) {
						min = Math.min(min, values[index] & 0xFF);
						max = Math.max(max, values[index] & 0xFF);
					}
					if (max - min > widestRange) {
						widestRange = max - min;
						widest = box;
						channel = values;
					}
				}
			}
			// When every box has zero range in all channels, no split is possible and the palette
			// stays smaller.
			if (widest == null) {
				break;
			}
			final byte[] sortBy = channel;
			widest.sort(Comparator.comparingInt(index -> sortBy[index] & 0xFF));
			long total = 0;
			for (int index : widest) {
				total += counts[index];
			}
			long below = counts[widest.get(0)];
			int cut = 1;
			// Adds counts until half the weight lies below the cut, leaving each side non-empty:
			// counts 1,1,1,5 of total 8 cut after the third index.
			while (cut < widest.size() - 1 && below * 2 < total) {
				below += counts[widest.get(cut++)];
			}
			boxes.remove(widest);
			boxes.add(new ArrayList<>(widest.subList(0, cut)));
			boxes.add(new ArrayList<>(widest.subList(cut, widest.size())));
		}
		// Each palette entry is the mean of its box, weighted by pixel counts.
		byte[][] palette = new byte[3][size];
		for (int entry = 0; entry < boxes.size(); entry++) {
			for (int c = 0; c < 3; c++) {
				long sum = 0, total = 0;
				for (int index : boxes.get(entry)) {
					sum += (long) counts[index] * (source[c][index] & 0xFF);
					total += counts[index];
				}
				// Rounds to nearest: counts 3 at level 100 and 1 at level 200 give (500 + 2) / 4 =
				// 125; each total is positive, as every boxed index was counted.
				palette[c][entry] = (byte) ((sum + total / 2) / total);
			}
		}
		// Cell k of a channel, 1 to 16, stands for 16(k-1) to 16(k-1)+15; its centre picks the entry.
		byte[] colorMap = new byte[17 * 17 * 17];
		for (int cell = 0; cell < colorMap.length; cell++) {
			int[] centre = { cell / (17 * 17) * 16 - 8, cell / 17 % 17 * 16 - 8, cell % 17 * 16 - 8 };
			long nearest = Long.MAX_VALUE;
			for (int entry = 0; entry < boxes.size(); entry++) {
				long distance = 0;
				for (int c = 0; c < 3; c++) {
					int d = centre[c] - (palette[c][entry] & 0xFF);
					distance += d * d;
				}
				// Strict comparison gives ties to the lower entry; entries stop at boxes.size(),
				// so the kept transparent slot is never picked.
				if (distance < nearest) {
					nearest = distance;
					colorMap[cell] = (byte) entry;
				}
			}
		}
		new DiffusionDitherer(palette[0], palette[1], palette[2], colorMap, transparent, frame).dither();
		BufferedImage result = new BufferedImage(frame.width, frame.height, BufferedImage.TYPE_BYTE_INDEXED,
				new IndexColorModel(8, size, palette[0], palette[1], palette[2], transparent));
		// The raster takes frame.pixels as the ditherer left them.
		result.getRaster().setDataElements(0, 0, frame.width, frame.height, frame.pixels);
		return result;
	}
}
