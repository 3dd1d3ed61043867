/*
 * One user-data-header information element: an id octet, a length octet and that many value bytes,
 * read from or written to that layout.
 */
package com.mellebex.thirdgpp.ts0340;

public class InfoElement {
	
	byte id;
	byte[] value;
	
	public InfoElement(byte id, byte[] value) {
		this.id = id;
		this.value = value;
	}
	
	public InfoElement(byte[] ba, int baOff) {
		this.id = ba[baOff];
		// The length octet is read unsigned, so 0x80 means 128 bytes.
		int len = ba[baOff + 1] & 0xff;
		this.value = new byte[len];
		System.arraycopy(ba, baOff + 2, this.value, 0, value.length);
	}
	
	public int size() {
		return 2 + (value == null ? 0 : value.length);
	}
	
	public int getLen() {
		return value == null ? 0 : value.length;
	}
	
	public byte[] toBytes() {
		byte []bytes = new byte[size()];
		bytes[0] = id;
		// A value longer than 255 bytes wraps in this cast, e.g. 256 writes 0.
		bytes[1] = (byte)getLen();
		if (value != null) {
			System.arraycopy(value, 0, bytes, 2, value.length);
		}
		return bytes;
	}

	public byte getId() {
		return id;
	}

	public void setId(byte id) {
		this.id = id;
	}

	public byte[] getValue() {
		return value;
	}

	public void setValue(byte[] value) {
		this.value = value;
	}
}
