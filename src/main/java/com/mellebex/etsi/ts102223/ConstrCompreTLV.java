package com.mellebex.etsi.ts102223;

import com.mellebex.iso.ts7816.ConstructedTLV;

/**
 * A constructed TLV with a one-byte tag whose value is a sequence of COMPREHENSION-TLV data
 * objects (ETSI TS 102 223).
 */
public class ConstrCompreTLV extends ConstructedTLV {
	private static final long serialVersionUID = 1L;

	public ConstrCompreTLV(byte tag, byte[] value) {
		super(new byte[] { tag }, value);
	}
}
