package com.dorderio.light;

import java.awt.image.RenderedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import javax.imageio.ImageIO;

/**
 * Arguments: INPUT DEPTH OUTPUT [DELAY]. Writes INPUT reduced to 2^DEPTH colours as a GIF carrying the
 * extension block.
 */
final class Example {
	public static void main(String[] args) throws Exception {
		RenderedImage image = (RenderedImage) ColorDepthConverter.convert(ImageIO.read(new File(args[0])),
				Integer.parseInt(args[1]));
		ByteArrayOutputStream gif = new ByteArrayOutputStream();
		ImageIO.write(image, "gif", gif);
		byte[] bytes = gif.toByteArray();
		// Extension blocks follow the 13-byte header and the global colour table, when its flag is set.
		int at = 13 + ((bytes[10] & 0x80) == 0 ? 0 : 3 << ((bytes[10] & 7) + 1));
		// With the flag set and size bits 7, the table holds 256 entries: at = 13 + 768 = 781.
		try (DataOutputStream output = new DataOutputStream(new FileOutputStream(args[2]))) {
			output.write(bytes, 0, at);
			GraphicControlExtension extension = args.length > 3
					? new GraphicControlExtension(Integer.parseInt(args[3])) : new GraphicControlExtension();
			extension.writeTo(output);
			// The encoder's remaining bytes follow the inserted block unchanged.
			output.write(bytes, at, bytes.length - at);
		}
	}
}
