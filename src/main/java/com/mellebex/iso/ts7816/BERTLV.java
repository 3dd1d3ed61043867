/*
 * Holds one BER-TLV as a tag array t and a value array v. The length field is never stored; it is
 * rebuilt from v.length whenever toBytes, size or getLenField is called. Parsing reads the tag,
 * then getValue decodes the length and copies the value. The public constructors end, directly or
 * by delegation, by calling checkValid, a no-op hook that subclasses override to validate v.
 * Constructors copy their input arrays, and the getters return copies.
 */
package com.mellebex.iso.ts7816;

import com.mellebex.util.CrbUtil;

/**
 * 此类定义了TLV对象中里的方法
 * BER-TLV有以下几个特征：
 * 1、标签字段（T）包含一个或多个字节，且具有特关的编码；
 * 2、长度字段（L）包含一个或多个字节，且具有特殊的编码；
 * 3、值字段（V）包含编码的数据元，可以包含若干个BER－ＴＬＶ
 */
public class BERTLV implements ITLV {
	private static final long serialVersionUID = 1L;
	/**
	 * Empty defaults for the protected constructor used by subclasses.
	 */
	protected byte[] t = new byte[0];
	protected byte[] v = new byte[0];

	protected BERTLV() {
	}
	/**
	 * 根据ba[baOff,baOff+BER-TLV.size]中的数据初始化本对象
	 * @param ba
	 * @param baOff
	 * @throws TLVException
	 */
	public BERTLV(byte[] ba, int baOff) throws TLVException {
		int tagLen = 1;
		// Low five bits all set mean more tag bytes follow, and each following byte with bit 0x80
		// set adds one more. For 5F 20: 0x5F & 0x1F = 0x1F and 0x20 lacks 0x80, so tagLen is 2.
		if ((ba[baOff] & 0x1F) == 0x1F) {
			for (int i = 1; (ba[baOff + i] & 0x80) != 0; i++)
				tagLen++;
			tagLen++;
		}
		int _n = ba[baOff + 1] & 0xFF;
		if (tagLen > 1 && (_n < 0x1F || _n == 0x80))
			throw new TLVException("The values '00' to '1E' and '80' are invalid for the tag's second byte.");
		t = new byte[tagLen];
		System.arraycopy(ba, baOff, t, 0, t.length);
		v = getValue(ba, baOff + tagLen);
		checkValid();
	}
	public BERTLV(byte[] ba) throws TLVException {
		this(ba, 0);
	}
	public BERTLV(byte[] t, byte[] v) throws TLVException {
		if (t.length == 0)
			throw new TLVException("The number's the tag's bytes can't be 0.");
		// A one-byte tag must not have its low five bits all set, since that marks a multi-byte
		// tag.
		if ((t.length == 1) && ((t[0] & 0x1F) == 0x1F))
			throw new TLVException("When the number of this tag field's bytes is 1,then its bits b5-b1 can't be all set to 1");
		if (t.length > 1) {
			int _n = t[1] & 0xFF;
			if (_n < 0x1F || _n == 0x80)
				throw new TLVException("The values '00' to '1E' and '80' are invalid for the tag's second byte.");
		}
		this.t = new byte[t.length];
		System.arraycopy(t, 0, this.t, 0, t.length);
		this.v = new byte[v == null ? 0 : v.length];
		if (v != null)
			System.arraycopy(v, 0, this.v, 0, this.v.length);
		checkValid();
	}
	public BERTLV(byte t, byte[] v) throws TLVException {
		// Turns the single byte into a one-element array through a hex string.
		this(CrbUtil.hexString2Ba(CrbUtil.b2HexString(t)), v);
	}
	public BERTLV(String str) throws TLVException {
		this(CrbUtil.hexString2Ba(str));
	}
	public BERTLV(String t, String v) throws TLVException {
		this(CrbUtil.hexString2Ba(t), CrbUtil.hexString2Ba(v));
	}

	/**
	 * 获取标签字段
	 * @return 返回标签字段
	 */
	public byte[] getTagField() {
		byte[] ba = new byte[t.length];
		System.arraycopy(t, 0, ba, 0, ba.length);
		return ba;
	}
	/**
	 * 获取长度字段
	 * @return 返回长度字段
	 */
	public byte[] getLenField() {
		byte[] ba = null;
		int l = v.length;
		// Below 128 the short form is one byte. Otherwise it is 0x80 plus the count of big-endian
		// length bytes, followed by those bytes. Example: 300 is 12C, padded to 012C, giving 82 01
		// 2C.
		if (l < 128) {
			ba = new byte[1];
			ba[0] = (byte) l;
		} else {
			String hexStr = Integer.toHexString(l);
			if (hexStr.length() % 2 != 0) hexStr= new StringBuilder("0").append(hexStr).toString();
			int count = hexStr.length() / 2;
			ba = new byte[count + 1];
			ba[0] = (byte) (0x80 + count);
			byte[] valueLenBa = CrbUtil.hexString2Ba(hexStr);
			System.arraycopy(valueLenBa, 0, ba, 1, count);
		}
		return ba;
	}
	/**
	 * 获取值字段
	 * @return 返回值字段
	 */
	public byte[] getValueField() {
		byte[] ba = new byte[v.length];
		System.arraycopy(v, 0, ba, 0, ba.length);
		return ba;
	}
	/**
	 * 末尾增加字段
	 * @param ba
	 * @throws TLVException
	 */
	public void addBytes(byte[] ba) throws TLVException {
		// Appends raw bytes with no format check; ConstructedTLV overrides this to check them.
		int l = v.length;
		final byte[] _ba = new byte[l + ba.length];
		System.arraycopy(v, 0, _ba, 0, v.length);
		System.arraycopy(ba, 0, _ba, l, ba.length);
		v = _ba;
	}

	/**
	 * 末尾增加字段
	 * @param ba
	 * @param baOff
	 * @param baLen
	 */
	public void addBytes(byte[] ba, int baOff, int baLen) {
		final byte[] _ba = new byte[baLen];
		System.arraycopy(ba, baOff, _ba, 0, baLen);
		addBytes(_ba);
	}

	/**
	 * 取得该TLV对象的BER数据格式
	 * @return 返回该TLV对象的BER数据格式
	 */
	public byte[] toBytes() {
		final byte[] lf = getLenField();
		byte[] ba = new byte[t.length + lf.length + v.length];
		System.arraycopy(t, 0, ba, 0, t.length);
		System.arraycopy(lf, 0, ba, t.length, lf.length);
		System.arraycopy(v, 0, ba, t.length + lf.length, v.length);
		return ba;
	}

	/**
	 * 取得该TLV对象的值字段的长度
	 * @return 返回该TLV对象的值字段的长度
	 */
	public int getLength() {
		return v.length;
	}

	/**
	 * 取得该TLV对象的大小（item(Tag)+Item(Len)+Item(Value) 长度之和）
	 * @return 返回该TLV对象的大小
	 */
	public int size(){
		// The length field is rebuilt on each call, so size follows changes to v.
		final byte[] lf = getLenField();
		return t.length + lf.length + v.length;
	}
	
	/**
	 * @param ba 字节数组
	 * @param baOff 字节数组偏移量
	 * @return 以BER编码格式的值字段
	 * @throws TLVException
	 */
	protected byte[] getValue(byte[] ba, int baOff) throws TLVException {
		byte[] _ba;
		int _n = ba[baOff] & 0xFF;
		//isoiec7816 标准，0x80为非法值
		if (_n == 0x80 || _n > 0x84)
			throw new TLVException("In ISO/IEC 7816, the values '80' and '85' to 'FF' are invalid for the first byte of length fields.");
		// In the long form the low bits give the count of length bytes, which is 1 to 4 after the
		// check above, read big-endian. Thus 81 90 gives 144 and 82 01 2C gives 300.
		if (_n >= 0x80) {
			int _count = _n & 0x7F;
			_n = 0;
			for (int i = 0; i < _count; i++)
				_n += (ba[baOff + 1 + i] & 0xFF) << (_count - i - 1) * 8;
			_ba = new byte[_n];
			System.arraycopy(ba, baOff + 1 + _count, _ba, 0, _n);
			return _ba;
		}
		_ba = new byte[_n];
		System.arraycopy(ba, baOff + 1, _ba, 0, _n);
		return _ba;
	}

	/**
	 * @return 打印输出TLV对象的BER数据格式
	 */
	public String toString() {
		return CrbUtil.ba2HexString(toBytes());
	}

	/**
	 * 检查是TLV是否合法
	 */
	protected void checkValid() {
	}

	/**
	 * 验证byte[offset ,offset+TlvLen-1]是否是符合BER-TLV，同时验证与TlvLen是否相等
	 * @param ba
	 * @param baOff
	 * @param tlvLen
	 * @return
	 * @throws TLVException 无法构建BerTLV，或TlvLen与size不相等
	 */
	public static BERTLV verifyFormat(byte[] ba, int baOff, int tlvLen) throws TLVException {
		byte[] _ba = new byte[tlvLen];
		// Parses only the first TLV of the copied range and compares its re-encoded size with
		// tlvLen. Trailing bytes or a non-minimal length form therefore throw: 81 05 before a
		// 5-byte value re-encodes as 05, making size one byte short.
		System.arraycopy(ba, baOff, _ba, 0, tlvLen);
		BERTLV _tlv = new BERTLV(_ba, 0);
		int _l = _tlv.size();
		if (tlvLen != _l)
			throw new TLVException(new StringBuilder("The length is not equal![required:").append(tlvLen).append(";in fact:").append(_l).append("]").toString());
		return _tlv;
	}

	/**
	 * @param args
	 */
	public static void main(String[] args) {
		byte[] ba = null;
		// Demonstrates the long-form length encoding: 65545 is 10009, padded to 010009, so it
		// prints bytes 83 01 00 09.
		int l=65545;
		if (l < 128){
			ba = new byte[1];
			ba[0] = (byte) l;
		} else {
			String hexStr = Integer.toHexString(l);
			if (hexStr.length() % 2 != 0) hexStr= new StringBuilder("0").append(hexStr).toString();
			int count = hexStr.length() / 2;
			ba = new byte[count + 1];
			ba[0] = (byte) (0x80 + count);
			byte[] valueLenBa = CrbUtil.hexString2Ba(hexStr);
			System.arraycopy(valueLenBa, 0, ba, 1, count);
		}
		System.out.println(CrbUtil.ba2HexString(ba));
	}
}
