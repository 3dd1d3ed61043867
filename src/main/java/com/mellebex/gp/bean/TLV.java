/*
 * Splits a hex string into a list of entries, using one of three layouts chosen by the format
 * constant: length-value, one-byte tag then one-byte length, or one-byte tag with a BER-style
 * length. Offsets are counted in hex characters, so each byte length read from the data is
 * doubled. The stored length is that doubled character count, not a byte count.
 */
package com.mellebex.gp.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class TLV implements Serializable{
	
	private static final long serialVersionUID = 1L;
	public static final byte FORMAT_TLV = 1;
	public static final byte FORMAT_LV = 2;
	public static final byte FORAMT_BERTLV = 3;
	private int tag;
	private int length;
	private String value;
	
	public int getTag() {
		return tag;
	}
	public void setTag(int tag) {
		this.tag = tag;
	}
	public int getLength() {
		return length;
	}
	public void setLength(int length) {
		this.length = length;
	}
	public String getValue() {
		return value;
	}
	public void setValue(String value) {
		this.value = value;
	}
	/**
	 * An empty string yields an empty list. Data that ends partway through an entry makes
	 * substring throw StringIndexOutOfBoundsException, and non-hex digits throw
	 * NumberFormatException.
	 */
	public static List<TLV> decode(String data, byte format){
		int index = 0;
		int totalLen = data.length();
		List<TLV> list =  new ArrayList<TLV>();
		TLV tlv = null;
		while(index < totalLen){
			tlv = new TLV();
			switch(format){
			case TLV.FORMAT_LV:
				// A length byte of 05 becomes 10 characters, so the value spans characters 2 to 11
				// and index advances by 12. The tag stays 0 in this layout.
				tlv.setLength(Integer.parseInt(data.substring(index, index+2), 16) << 1);
				tlv.setValue(data.substring(index + 2, index + 2 + tlv.getLength()));
				list.add(tlv);
				index += 2 + tlv.getLength();
				break;
			case TLV.FORMAT_TLV:
				tlv.setTag(Integer.parseInt(data.substring(index, index + 2),16));
				tlv.setLength(Integer.parseInt(data.substring(index + 2, index + 4),16) << 1);
				tlv.setValue(data.substring(index + 4, index + 4 + tlv.getLength()));
				list.add(tlv);
				index += 4 + tlv.getLength();
				break;
			case TLV.FORAMT_BERTLV:
				tlv.setTag(Integer.parseInt(data.substring(index, index + 2),16));
				int lengthField = Integer.parseInt(data.substring(index + 2, index + 4),16);
				int offset = 2;
				int offsetValue = 2;
				// When the high bit is set, the low nibble counts the following length bytes. For
				// C0 81 90, offset is 4 and offsetValue becomes 2+4=6, so the length 0x90 gives
				// 288 characters starting at 6. In the short form C0 05, the same length byte is
				// read again at characters 2 to 3, and the value starts at 4.
				if ((0x80 & lengthField) == 0x80) {
					offset = 4;
					offsetValue = (0xf & lengthField) << 1;
				}
				offsetValue += offset;
				tlv.setLength(Integer.parseInt(data.substring(index + offset, index + offsetValue),16) << 1);
				tlv.setValue(data.substring(index + offsetValue, index + offsetValue + tlv.getLength()));
				list.add(tlv);
				index += offsetValue + tlv.getLength();
				break;
			}
		}
		return list;
	}
	
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("TLV:\n");
		builder.append("tag: ").append(tag).append("\n");
		builder.append("length: ").append(length).append("\n");
		builder.append("value: ").append(value).append("\n");
		return builder.toString();
	}
}
