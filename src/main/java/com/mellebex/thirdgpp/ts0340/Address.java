/*
 * Holds an SMS address as a type-of-address octet plus semi-octet packed digits, parsed from and
 * written back to the length, type, value layout.
 */
package com.mellebex.thirdgpp.ts0340;

public class Address {

	byte type;
	byte[] value;

	public Address() {
	}

	public Address(byte[] ba, int off) {
		// The first octet counts digits, not bytes, so 11 digits need 11 / 2 + 1 = 6 value bytes.
		int len = ba[off] & 0xff;
		if (len % 2 == 0) {
			len /= 2;
			value = new byte[len];
		} else {
			len = len / 2 + 1;
			value = new byte[len];
		}

		// At most 10 value bytes, i.e. 20 digits, keep the field within 12 octets together with
		// the length and type octets.
		if (value.length > 10)
			throw new RuntimeException(
					"The maximum length of the full address field (Address Length, Type of Address and Address Value) is 12 octets.");

		type = ba[off + 1];
		System.arraycopy(ba, off + 2, value, 0, len);
	}

	/**
	 * to bytes
	 */
	public byte[] toBytes() {
		if (value == null) {
			// With no value the length octet is 0 and no digit bytes follow.
			return new byte[] { 0x00, type };
		} else {
			byte[] result = new byte[2 + this.value.length];
			result[0] = (byte) getLen();
			result[1] = type;
			System.arraycopy(value, 0, result, 2, value.length);
			return result;
		}
	}

	/**
	 * number of semi-octet digits in the address value
	 */
	public int getLen() {
		if (value == null)
			return 0;
		return Representation.unwrapSemiOctet(value).length();
	}

	public byte getType() {
		return type;
	}

	public void setType(byte type) {
		this.type = type;
	}

	public byte[] getValue() {
		return value;
	}

	public void setValue(byte[] value) {
		if (value != null && value.length > 10)
			throw new RuntimeException(
					"The maximum length of the full address field (Address Length, Type of Address and Address Value) is 12 octets.");
		this.value = value;
	}
	
	public void setValue(String value) {
		this.value = Representation.wrapSemiOctet(value);
	}

	public String getValueString() {
		if (value == null)
			return null;
		return Representation.unwrapSemiOctet(value);
	}
}
