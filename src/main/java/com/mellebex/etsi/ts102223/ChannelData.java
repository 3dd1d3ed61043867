package com.mellebex.etsi.ts102223;

import com.mellebex.iso.ts7816.BERTLV;

/**
 * Channel data data object, tag '36' (ETSI TS 102 223).
 */
public class ChannelData extends BERTLV {
	private static final long serialVersionUID = 1L;

	public ChannelData(byte[] value) {
		super((byte) 0x36, value);
	}
}
