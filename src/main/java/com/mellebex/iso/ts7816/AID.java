/*
 * Keeps a private copy of a 5- to 16-byte identifier, split into a 5-byte RID and the remaining
 * PIX. Both constructors reject other lengths with RuntimeException. The byte getters return fresh
 * copies, so changing a returned array does not change the AID.
 */
package com.mellebex.iso.ts7816;

import com.mellebex.util.CrbUtil;

/**
 * AID（Application Identifier）
 * 指定了一个唯一的应用名称空间,用来唯一标识一个IC卡应用
 */
public class AID {
	byte[] baAid;

	public AID(byte[] ba) {
		if (ba.length < 5 || ba.length > 16)
			throw new RuntimeException("An application identifier (AID) consists of up to sixteen bytes, and no less than five bytes!");
		baAid = new byte[ba.length];
		System.arraycopy(ba, 0, baAid, 0, baAid.length);
	}
	public AID(byte[] ba, int baOff, int baLen) {
		if (baLen < 5 || baLen > 16)
			throw new RuntimeException("An application identifier (AID) consists of up to sixteen bytes, and no less than five bytes!");
		baAid = new byte[baLen];
		System.arraycopy(ba, baOff, baAid, 0, baLen);
	}

	public byte[] getRID() {
		byte[] rid = new byte[5];
		System.arraycopy(baAid, 0, rid, 0, 5);
		return rid;
	}
	public byte[] getPIX() {
		// A 5-byte AID yields an empty PIX.
		byte[] pix = new byte[baAid.length - 5];
		System.arraycopy(baAid, 5, pix, 0, pix.length);
		return pix;
	}
	public int getLength() {
		return baAid.length;
	}
	public byte[] getBytes() {
		byte[] ba = new byte[baAid.length];
		System.arraycopy(baAid, 0, ba, 0, baAid.length);
		return ba;
	}

	/**
	 * The length rules apply after hex decoding, via the constructor.
	 */
	public static AID parse(String strAid) {
		return new AID(CrbUtil.hexString2Ba(strAid));
	}
	public String toString() {
		return CrbUtil.ba2HexString(baAid);
	}
}
