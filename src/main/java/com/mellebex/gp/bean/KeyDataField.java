/*
 * Encodes one key entry as a byte array: a key type byte, then the key value as returned by
 * CrbUtil.convertToBerTlvFormat, then an optional length-prefixed check value. The needKCV flag
 * sets both the buffer size and whether the check value is written. toString shows the arrays as
 * hex through CrbUtil.
 */
package com.mellebex.gp.bean;

import com.mellebex.util.CrbUtil;

import java.io.Serializable;

public class KeyDataField implements Serializable{
	
	private static final long serialVersionUID = 1L;
	private int keyType;
	private byte[] keyValue;
	private byte[] keyCheckValue;
	private boolean needKCV;
	
	public int getKeyType() {
		return keyType;
	}
	public void setKeyType(int keyType) {
		this.keyType = keyType;
	}
	public byte[] getKeyValue() {
		return keyValue;
	}
	public void setKeyValue(byte[] keyValue) {
		this.keyValue = keyValue;
	}
	public byte[] getKeyCheckValue() {
		return keyCheckValue;
	}
	public void setKeyCheckValue(byte[] keyCheckValue) {
		this.keyCheckValue = keyCheckValue;
	}
	public boolean isNeedKCV() {
		return needKCV;
	}
	public void setNeedKCV(boolean needKCV) {
		this.needKCV = needKCV;
	}
	public byte[] encode() {
		int len = 0;
		int keyCheckValueLen = 0;
		// One byte is for the key type, plus one for the check value length when needKCV is set.
		// That second byte is reserved even when keyCheckValue is null or empty, and it then stays
		// 0 at the end of the result.
		len = isNeedKCV() ? 2 : 1;
		byte[] value = CrbUtil.convertToBerTlvFormat(keyValue);
		len += value.length;
		if (isNeedKCV() && keyCheckValue != null) {
			keyCheckValueLen =keyCheckValue.length;
			len += keyCheckValueLen;
		}
		// Take a 17-byte converted value and a 3-byte check value: len is 22. Byte 0 is the type,
		// bytes 1 to 17 are the value, byte 18 is the count 3, and bytes 19 to 21 are the check
		// value.
		byte[] temp = new byte[len];
		// The cast keeps only the low 8 bits of keyType.
		temp[0] = (byte)keyType;
		System.arraycopy(value, 0, temp, 1, value.length);
		if (isNeedKCV() && keyCheckValueLen != 0) {
			temp[value.length + 1] = (byte)keyCheckValueLen;
			System.arraycopy(this.keyCheckValue, 0, temp, value.length + 2, this.keyCheckValue.length);
		}
		return temp;
	}
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("KeyDataField [");
		builder.append("keyType=").append(keyType).append(", ");
		builder.append("keyValue=").append(keyValue != null ? CrbUtil.ba2HexString(keyValue) : null).append(", ");
		builder.append("keyCheckValue=").append(keyCheckValue != null ? CrbUtil.ba2HexString(keyCheckValue) : null).append(", ");
		builder.append("needKCV=").append(needKCV).append("]");
		return builder.toString();
	}
}
