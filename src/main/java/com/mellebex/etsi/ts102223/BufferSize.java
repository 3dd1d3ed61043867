package com.mellebex.etsi.ts102223;

import com.mellebex.iso.ts7816.BERTLV;

/**
 * Buffer size data object, tag '39' (ETSI TS 102 223): the size in two bytes.
 */
public class BufferSize extends BERTLV {
	private static final long serialVersionUID = 1L;

	public BufferSize(int size) {
		super((byte) 0x39, new byte[] { (byte) (size >> 8), (byte) size });
	}
}
