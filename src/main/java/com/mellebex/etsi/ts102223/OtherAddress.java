package com.mellebex.etsi.ts102223;

import com.mellebex.iso.ts7816.BERTLV;

/**
 * Other address data object, tag '3E' (ETSI TS 102 223).
 */
public class OtherAddress extends BERTLV {
	private static final long serialVersionUID = 1L;

	public OtherAddress(byte[] value) {
		super((byte) 0x3E, value);
	}
}
