package com.mellebex.etsi.ts102223;

import com.mellebex.iso.ts7816.BERTLV;

/**
 * UICC/terminal interface transport level data object, tag '3C' (ETSI TS 102 223).
 */
public class TransportLevel extends BERTLV {
	private static final long serialVersionUID = 1L;

	/**
	 * An empty value.
	 */
	public TransportLevel() {
		this((byte[]) null);
	}

	public TransportLevel(byte[] value) {
		super((byte) 0x3C, value);
	}
}
