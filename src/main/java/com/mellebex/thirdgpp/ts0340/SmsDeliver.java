/*
 * SMS-DELIVER message model holding the first octet, originating address, protocol id, coding
 * scheme, time stamp and user data. toBytes serialises them in that order with a user data length
 * octet before the data, and the boolean accessors read and set single bits of the first octet.
 */
package com.mellebex.thirdgpp.ts0340;

public class SmsDeliver {

	byte mtp;
	Address oa;
	byte pid;
	byte dcs;
	SCTimeStamp scts;
	byte[] ud;

	public SmsDeliver() {
		oa = new Address();
		scts = new SCTimeStamp();
	}

	/**
	 * to bytes
	 */
	public byte[] toBytes() {
		byte[] oaBytes = oa.toBytes();
		if (ud == null)
			ud = new byte[0];
		// An 11-digit address (8 bytes) with 20 data bytes gives 1 + 8 + 1 + 1 + 7 + 1 + 20 = 39
		// bytes.
		byte[] result = new byte[1 + oaBytes.length + 1 + 1 + 7 + 1 + ud.length];
		result[0] = mtp;
		System.arraycopy(oaBytes, 0, result, 1, oaBytes.length);
		result[oaBytes.length + 1] = pid;
		result[oaBytes.length + 2] = dcs;
		System.arraycopy(scts.toBytes(), 0, result, oaBytes.length + 3, 7);
		// The length octet is the byte count of ud cast to a byte; a null ud was replaced above by
		// an empty array stored in the field.
		result[oaBytes.length + 10] = (byte) ud.length;
		System.arraycopy(ud, 0, result, oaBytes.length + 11, ud.length);
		return result;
	}

	public int getMti() {
		return mtp & 0x03;
	}

	public boolean isMms() {
		// This bit is inverted: clear means true, so a fresh object with a zero first octet
		// reports true.
		if ((mtp & 0x04) == 0)
			return true;
		return false;
	}

	public void setMms(boolean mms) {
		mtp = (byte) ((mtp & 0xfb) | (mms ? 0x00 : 0x04));
	}

	public boolean isRp() {
		if ((mtp & 0x80) != 0)
			return true;
		return false;
	}

	public void setRp(boolean rp) {
		mtp = (byte) ((mtp & 0x7f) | (rp ? 0x80 : 0x00));
	}

	public boolean isUdhi() {
		if ((mtp & 0x40) != 0)
			return true;
		return false;
	}

	public void setUdhi(boolean udhi) {
		mtp = (byte) ((mtp & 0xbf) | (udhi ? 0x40 : 0x00));
	}

	public boolean isSri() {
		if ((mtp & 0x20) != 0)
			return true;
		return false;
	}

	public void setSri(boolean sri) {
		mtp = (byte) ((mtp & 0xdf) | (sri ? 0x20 : 0x00));
	}

	public Address getOa() {
		return oa;
	}

	public byte getPid() {
		return pid;
	}

	public void setPid(byte pid) {
		this.pid = pid;
	}

	public byte getDcs() {
		return dcs;
	}

	public void setDcs(byte dcs) {
		this.dcs = dcs;
	}

	public SCTimeStamp getScts() {
		return scts;
	}

	public void setScts(SCTimeStamp scts) {
		this.scts = scts;
	}

	public int getUdl() {
		if (ud == null)
			return 0;
		return ud.length;
	}

	public byte[] getUd() {
		return ud;
	}

	public void setUd(byte[] ud) {
		this.ud = ud;
	}
}
