/*
 * Parses a fixed-layout record and converts its text label and number field to Java strings. The
 * record's last 14 bytes hold a length byte, a type byte and a 10-byte semi-octet number field,
 * and all bytes before them form the label. The alpha2s decoder and the s2ba80, s2ba81 and s2ba82
 * encoders share a tag-byte scheme (no tag, 0x80, 0x81 or 0x82), so bytes built by an encoder can
 * be read back by alpha2s. The hex-string constructor converts through CrbUtil and then delegates
 * to the byte-array one.
 */
package com.mellebex.thirdgpp.ts1111;

import com.mellebex.util.CrbUtil;

public class ADN {
	protected byte[] record;//seek:14
	protected byte[] alphaIdentifier;//seek(0,long)
	protected int length;//seek(long,1)
	protected byte f_ton_npi;//seek(long+1,1)
	protected byte[] dnField = new byte[10];//seek(long+2,10)

	/**
	 * Splits the record by counting from its end. For a 30-byte record the label is bytes 0-15,
	 * length is byte 16, f_ton_npi is byte 17 and dnField is bytes 18-27, while bytes 28 and 29
	 * are left unread. A record shorter than 14 bytes fails on the negative array size.
	 */
	public ADN(byte[] ba) {
		this.record = ba;
		int _alphaLen = ba.length - 14;
		this.alphaIdentifier = new byte[_alphaLen];
		System.arraycopy(ba, 0, this.alphaIdentifier, 0, _alphaLen);
		this.length = (ba[_alphaLen] & 0xFF);
		this.f_ton_npi = ba[(_alphaLen + 1)];
		System.arraycopy(ba, _alphaLen + 2, this.dnField, 0, 10);
	}

	public ADN(String s) {
		this(CrbUtil.hexString2Ba(s));
	}

	public byte[] getAlphaIdentifier() {
		return this.alphaIdentifier;
	}

	public byte[] getDnField() {
		return this.dnField;
	}

	public byte getF_ton_npi() {
		return this.f_ton_npi;
	}

	public int getLength() {
		return this.length;
	}

	public byte[] getRecord() {
		return this.record;
	}

	public String getAlpha() {
		return alpha2s(this.alphaIdentifier);
	}

	/**
	 * Turns each stored byte into two digits, low nibble first, for length bytes but never past
	 * the ten in dnField, then drops every F; bytes 21 43 F5 give "12345".
	 */
	public String getDn() {
		StringBuffer _sb = new StringBuffer();
		for (int i = 0; i < this.length; i++) {
			if (i < this.dnField.length) {
				_sb.append(Integer.toHexString(this.dnField[i] & 0xF));
				_sb.append(Integer.toHexString(this.dnField[i] >>> 4 & 0xF));
			}
		}
		return _sb.toString().toUpperCase().replace("F", "");
	}

	/**
	 * Unlike the instance form, reads every byte of the given array, with no length limit.
	 */
	public static String getDn(byte[] dnField) {
		StringBuffer _sb = new StringBuffer();
		for (int i = 0; i < dnField.length; i++) {
			_sb.append(Integer.toHexString(dnField[i] & 0xF));
			_sb.append(Integer.toHexString(dnField[i] >>> 4 & 0xF));
		}
		return _sb.toString().toUpperCase().replace("F", "");
	}

	public static String getDn(String s) {
		byte[] dnField = CrbUtil.hexString2Ba(s);
		return getDn(dnField);
	}

	/**
	 * Picks the decoding from the first byte. Below 0x80, each byte is one char until an FF. With
	 * 0x80, each pair after the tag is one big-endian two-byte char. With 0x81 or 0x82, a count
	 * byte is followed by a base, and bytes of 0x80 or more add their low 7 bits to that base. Any
	 * other first byte, or an empty array, gives an empty string.
	 */
	public static String alpha2s(byte[] ba) {

		if (ba == null) {
			return null;
		}
		StringBuffer sb = new StringBuffer();

		int _fbv = ba.length > 0 ? ba[0] & 0xff : 0;

		if (_fbv < 0x80) {
			for (int i = 0; i < ba.length; i++) {
				int _v = ba[i] & 0xff;
				if (_v == 0xff) {
					break;
				}
				sb.append((char) _v);
			}
		} else if (_fbv == 0x80) {
			for (int i = 1; i < ba.length; i += 2) {
				int _v = ba[i] & 0xff;
				// FF FF, or a last odd FF, is unused; a character may have FF as its high byte
				if (_v == 0xff && (i + 1 == ba.length || (ba[i + 1] & 0xff) == 0xff)) {
					break;
				}
				sb.append((char) (((ba[i] & 0xff) << 8) + (ba[i + 1] & 0xff)));
			}
		} else if (_fbv == 0x81) {
			// The base is the third byte times 128, so 81 02 08 41 85 decodes with base 0x400 to
			// 'A' and char 0x405.
			int _l = ba[1] & 0xff;
			int _bp = (ba[2] & 0xff) << 7;
			for (int i = 3; (i - 3 < _l) && (i < ba.length); i++) {
				int _v = ba[i] & 0xff;
				if (_v < 0x80) {
					sb.append((char) _v);
				} else {
					sb.append((char) (_bp + (ba[i] & 0x7f)));
				}
			}
		} else if (_fbv == 0x82) {
			int _l = ba[1] & 0xff;
			int _bp = ((ba[2] & 0xff) << 8) + (ba[3] & 0xff);
			for (int i = 4; (i - 4 < _l) && (i < ba.length); i++) {
				int _v = ba[i] & 0xff;
				if (_v < 0x80) {
					sb.append((char) _v);
				} else {
					sb.append((char) (_bp + (ba[i] & 0x7f)));
				}
			}
		}

		return sb.toString();
	}

	/**
	 * Keeps only the low 7 bits of each char, one byte per char, with no tag.
	 */
	public static byte[] s2baDefault(String s) {
		byte[] _ba = new byte[s.length()];
		for (int i = 0; i < s.length(); i++) {
			_ba[i] = ((byte) (s.charAt(i) & 0x7f));
		}
		return _ba;
	}

	public static byte[] s2ba80(String s) {
		if (s.length() > 0xFF) {
			throw new RuntimeException("the length must be less than '0xFF'.");
		}
		byte[] _ba = new byte[s.length() * 2 + 1];
		_ba[0] = Byte.MIN_VALUE;
		for (int i = 0; i < s.length(); i++) {
			int _code = s.codePointAt(i);
			_ba[(i * 2 + 1)] = ((byte) (_code >> 8));
			_ba[(i * 2 + 2)] = ((byte) (_code & 0xFF));
		}
		return _ba;
	}

	/**
	 * Only basePoint's bits above the lowest 7 are stored. Decoding therefore matches only when
	 * basePoint is a multiple of 128 and each char of 128 or more lies within basePoint to
	 * basePoint+127; with basePoint 0x400, char 0x405 becomes 0x85.
	 */
	public static byte[] s2ba81(String s, int basePoint) {
		StringBuffer _sb = new StringBuffer();
		_sb.append("81");
		if (s.length() > 0xFF) {
			throw new RuntimeException("the length must be less than '0xFF'.");
		}
		_sb.append(CrbUtil.b2HexString((byte) s.length()));
		_sb.append(CrbUtil.b2HexString((byte) (basePoint >>> 7)));
		for (int i = 0; i < s.length(); i++) {
			int _code = s.codePointAt(i);
			if (_code < 128) {
				_sb.append(CrbUtil.b2HexString((byte) _code));
			} else {
				int _v = _code - basePoint;
				_sb.append(CrbUtil.b2HexString((byte) (_v | 0x80)));
			}
		}
		return CrbUtil.hexString2Ba(_sb.toString());
	}

	/**
	 * Stores basePoint as two full bytes, so unlike s2ba81 it need not be a multiple of 128; chars
	 * of 128 or more must still fit in the 128 values starting at basePoint.
	 */
	public static byte[] s2ba82(String s, int basePoint) {
		if (s.length() > 0xFF) {
			throw new RuntimeException("the length must be less than '0xFF'.");
		}
		StringBuffer _sb = new StringBuffer();
		_sb.append("82");
		_sb.append(CrbUtil.b2HexString((byte) s.length()));
		_sb.append(CrbUtil.b2HexString((byte) (basePoint >>> 8)));
		_sb.append(CrbUtil.b2HexString((byte) (basePoint & 0xFF)));
		for (int i = 0; i < s.length(); i++) {
			int _code = s.codePointAt(i);
			if (_code < 128) {
				_sb.append(CrbUtil.b2HexString((byte) _code));
			} else {
				int _v = _code - basePoint;
				_sb.append(CrbUtil.b2HexString((byte) (_v | 0x80)));
			}
		}
		return CrbUtil.hexString2Ba(_sb.toString());
	}
}
