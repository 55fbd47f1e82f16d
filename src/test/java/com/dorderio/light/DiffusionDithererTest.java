package com.dorderio.light;

import static org.junit.Assert.assertTrue;

import java.awt.image.IndexColorModel;
import org.junit.Test;

/**
 * Dithers a flat 16×16 mid-grey frame onto a black-and-white palette and expects a mix rather than
 * a single colour.
 */
public class DiffusionDithererTest {
	@Test
	public void flatGreyBetweenBlackAndWhiteIsMixed() {
		byte[] grey = { (byte) 128 };
		GifFrame frame = new GifFrame(16, 16, new byte[256], new IndexColorModel(8, 1, grey, grey, grey));
		byte[] blackWhite = { 0, (byte) 255 };
		byte[] colorMap = new byte[17 * 17 * 17];
		for (int cell = 0; cell < colorMap.length; cell++) {
			// The map chooses white only by the red cell index, for cells 9 to 16, whose centres
			// start at 136.
			colorMap[cell] = (byte) (cell / (17 * 17) > 8 ? 1 : 0);
		}
		new DiffusionDitherer(blackWhite, blackWhite, blackWhite, colorMap, -1, frame).dither();
		int white = 0;
		for (byte pixel : frame.pixels) {
			white += pixel;
		}
		assertTrue("white pixels: " + white, white > 64 && white < 192);
	}
}
