/*
 * Holds one SIMPLE-TLV: a one-byte tag that must not be 00 or FF, and a value array. The length
 * field is not stored. getLenField, size and toBytes rebuild it from the value length, as one byte
 * up to 254 and otherwise as FF followed by a two-byte big-endian length. Constructors copy their
 * input and end with the no-op checkValid hook for subclasses, and getValue and getValueField
 * return copies.
 */
package com.mellebex.iso.ts7816;

import com.mellebex.util.CrbUtil;

/**
 * 在 SIMPLE-TLV 编码的 TLV 中：
 * 1、标签字段（T） 包含单个字节；
 * 2、长度字段（L）包含单个或三个字节；
 * 3、值字段（V）包含数据元，由单个或若干个 SIMPLE-TLV ，PRIMITIVE-TLV ,或编码的 CONSTRUCTED-TLV序列组成，但不能包含 BER-TLV
 */
public class SimpleTLV implements ITLV {
	private static final long serialVersionUID = 1L;
	protected byte _t;
	protected byte[] _v;

	protected SimpleTLV() {
	}
	/**
	 * 根据ba[baOff,baOff+SIMPLE-TLV.size]中的数据初始化本对象
	 * @param ba
	 * @param baOff
	 * @throws TLVException
	 */
	public SimpleTLV(byte[] ba, int baOff) throws TLVException {
		if (ba[baOff] == 0x00 || ba[baOff] == (byte) 0xFF)
			throw new TLVException("\"00\" or \"FF\" is invalid for SIMPLE-TLV's tag field!");
		_t = ba[baOff];
		// A length byte of FF means the next two bytes hold the length big-endian, so FF 01 2C
		// gives 300.
		if (ba[baOff+1] == (byte)0xFF)
			_v = new byte[(ba[baOff+2] & 0xFF)*256+(ba[baOff+3] & 0xFF)];
		else
			_v = new byte[ba[baOff+1] & 0xFF];
		if (_v.length>65535)
			throw new TLVException("length must is between 0 and 65535!");
		// The value starts after 4 bytes in the long form and after 2 in the short form.
		System.arraycopy(ba, ba[baOff+1]==(byte)0xFF?baOff+4:baOff+2, _v, 0, _v.length);
		checkValid();
	}
	/**
	 * @param t
	 * @param v
	 * @throws TLVException
	 */
	public SimpleTLV(byte t, byte[] v) throws TLVException {
		if (t == 0x00 || t == (byte) 0xFF)
			throw new TLVException("\"00\" or \"FF\" is invalid for SIMPLE-TLV's tag field!");
		_t = t;
		_v = new byte[v == null ? 0 : v.length];
		if (v != null)
			System.arraycopy(v, 0, _v, 0, _v.length);
		checkValid();
	}
	public SimpleTLV(String str) throws TLVException {
		this(CrbUtil.hexString2Ba(str), 0);
	}
	public SimpleTLV(String t, String v) throws TLVException {
		// Only the first byte of the decoded tag is used, and a null value becomes empty.
		this(CrbUtil.hexString2Ba(t)[0], CrbUtil.hexString2Ba(v == null ? "" : v));
	}
	
	/**
	 * 取得SIMPLE-TLV的structural-tag
	 * 
	 * @return 返回SIMPLE-TLV的structural-tag
	 */
	public byte getTag() {
		return _t;
	}

	/**
	 * 取得SIMPLE-TLV的值字段的长度
	 * 
	 * @return
	 */
	public int getLength() {
		return _v.length;
	}

	/**
	 * 取得SIMPLE-TLV的值字段
	 * 
	 * @return
	 */
	public byte[] getValue() {
		return getValueField();
	}

	/**
	 * 取得SIMPLE-TLV的字节长度
	 * 
	 * @return
	 */
	public int size(){
		// Counts the tag byte, the value, and a length field of 3 bytes above 254 or 1 otherwise;
		// a 300-byte value gives 1 + 300 + 3 = 304.
		return 1 + _v.length + (_v.length > 0xFE ? 3 : 1);

	}

	/**
	 * 以BER的编码方法取得SIMPLE-TLV对象的数据
	 * 
	 * @return 以BER的编码方法取得SIMPLE-TLV对象的数据
	 */
	public byte[] toBytes() {
		final int _size = size();
		byte[] ba = new byte[_size];
		ba[0] = _t;
		int l = _v.length;
		if (l > 0xFE) {
			ba[1] = (byte) 0xFF;
			// Writes the high byte and then the low byte of the length, matching what the parsing
			// constructor reads.
			ba[2] = (byte) ((l >> 8) & 0xFF);
			ba[3] = (byte) (l & 0xFF);
			System.arraycopy(_v, 0, ba, 4, l);
		} else {
			ba[1] = (byte) (l & 0xFF);
			System.arraycopy(_v, 0, ba, 2, l);
		}
		return ba;
	}
	
	/**
	 * Appends one byte through the offset form of addBytes.
	 */
	public void addByte(byte b) {
		byte[] ba = { b };
		addBytes(ba, 0, 1);
	}
	/**
	 * @see com.mellebex.iso.ts7816.ITLV#addBytes(byte[], int, int)
	 */
	public void addBytes(byte[] ba, int baOff, int baLen) {
		// Grows the value by copying it into a new array of the combined length.
		int l = _v.length;
		final byte[] _ba = new byte[l + baLen];
		System.arraycopy(_v, 0, _ba, 0, _v.length);
		System.arraycopy(ba, baOff, _ba, _v.length, baLen);
		_v = _ba;
	}
	/**
	 * 整个TLV结构字符串
	 * @return 整个TLV结构字符串
	 */
	public String toString() {
		return CrbUtil.ba2HexString(toBytes());
	}

	/**
	 * 检查是SimpleTLV是否合法
	 */
	protected void checkValid() {
	}
	/**
	 * @see com.mellebex.iso.ts7816.ITLV#getTagField()
	 */
	public byte[] getTagField() {
		final byte[] ba = { _t };
		return ba;
	}
	/**
	 * @see com.mellebex.iso.ts7816.ITLV#getLenField()
	 */
	public byte[] getLenField() {
		final int l = _v.length;
		byte[] lf;
		if (l > 0xFE) {
			lf = new byte[3];
			lf[0] = (byte) 0xFF;
			lf[1] = (byte) ((l >> 8) & 0xFF);
			lf[2] = (byte) (l & 0xFF);
		} else {
			lf = new byte[1];
			lf[0] = (byte) (l & 0xFF);
		}
		return lf;
	}
	/**
	 * @see com.mellebex.iso.ts7816.ITLV#getValueField()
	 */
	public byte[] getValueField() {
		final byte[] ba = new byte[_v.length];
		System.arraycopy(_v, 0, ba, 0, ba.length);
		return ba;
	}
	/**
	 * @see com.mellebex.iso.ts7816.ITLV#addBytes(byte[])
	 */
	public void addBytes(byte[] ba) {
		addBytes(ba, 0, ba.length);
	}
}
