package com.dorderio.light;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import org.junit.Test;

/**
 * Checks the bytes writeTo emits: a 32-byte block starting 0x21 whose bytes 16 and 17 hold the
 * delay low byte first, and 16 bytes when no delay is given.
 */
public class GraphicControlExtensionTest {
	static byte[] write(GraphicControlExtension extension) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		extension.writeTo(new DataOutputStream(bytes));
		return bytes.toByteArray();
	}

	@Test
	public void writesDelayLowByteFirstOrNoDelayBlock() throws IOException {
		byte[] block = write(new GraphicControlExtension(0x1234));
		assertEquals(32, block.length);
		assertEquals(0x21, block[0]);
		assertEquals(0x34, block[16]);
		assertEquals(0x12, block[17]);
		// 0x10000 has zero low 16 bits, and both delay bytes are expected to be zero.
		block = write(new GraphicControlExtension(0x10000));
		assertEquals(0, block[16]);
		assertEquals(0, block[17]);
		assertEquals(16, write(new GraphicControlExtension()).length);
	}
}
