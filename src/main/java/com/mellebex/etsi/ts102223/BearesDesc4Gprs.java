package com.mellebex.etsi.ts102223;

import com.mellebex.iso.ts7816.BERTLV;

/**
 * Bearer description data object, tag '35' (ETSI TS 102 223).
 */
public class BearesDesc4Gprs extends BERTLV {
	private static final long serialVersionUID = 1L;

	/**
	 * An empty value.
	 */
	public BearesDesc4Gprs() {
		this((byte[]) null);
	}

	public BearesDesc4Gprs(byte[] value) {
		super((byte) 0x35, value);
	}
}
