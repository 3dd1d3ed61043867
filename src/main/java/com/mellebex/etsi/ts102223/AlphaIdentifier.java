package com.mellebex.etsi.ts102223;

import com.mellebex.iso.ts7816.BERTLV;

/**
 * Alpha identifier data object, tag '05' (ETSI TS 102 223).
 */
public class AlphaIdentifier extends BERTLV {
	private static final long serialVersionUID = 1L;

	public AlphaIdentifier(byte[] value) {
		super((byte) 0x05, value);
	}
}
