package com.mellebex.etsi.ts102223;

import com.mellebex.iso.ts7816.BERTLV;

/**
 * Network access name data object, tag '47' (ETSI TS 102 223).
 */
public class NetAccessName extends BERTLV {
	private static final long serialVersionUID = 1L;

	public NetAccessName(byte[] value) {
		super((byte) 0x47, value);
	}
}
