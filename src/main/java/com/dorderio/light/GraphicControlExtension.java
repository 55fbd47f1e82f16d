/*
 * Writes one of two fixed 16-byte sequences to a DataOutput, chosen by whether a delay has been
 * set; -1 means unset.
 */
package com.dorderio.light;

import java.io.DataOutput;
import java.io.IOException;

class GraphicControlExtension {
	int delay = -1;

	GraphicControlExtension() {
	}

	GraphicControlExtension(int delay) {
		setDelay(delay);
	}

	void setDelay(int delay) {
		// Out-of-range delays become 0 rather than being clamped, so 70000 stores 0.
		if (delay < 0 || delay > 0xffff) {
			delay = 0x0000;
		}
		this.delay = delay;
	}

	void writeTo(DataOutput output) throws IOException {
		if (delay > -1) {
			output.writeLong(2449689153111348035L);
			output.writeLong(4706337692427748097L);
			// writeLong is big-endian, so the delay's low byte is written before its high byte.
			output.writeLong(0x21fe096769L
					| ((long) (delay & 0xff) << 56) 
					| ((long) ((delay >> 8) & 0xff) << 48));
			output.writeLong(7364628050185631232L);
		} else {
			output.writeLong(2449408885625599082L);
			output.writeLong(3544949965230972928L);
		}
	}
}
