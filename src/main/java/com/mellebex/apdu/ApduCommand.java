package com.mellebex.apdu;

import java.io.Serializable;

/**
 * Builds short command APDUs (ISO/IEC 7816-4): the four header bytes, then Lc and the data when
 * there is data, then Le when one is given. Lc is one byte, so at most 255 data bytes.
 */
public class ApduCommand implements Serializable {
	private static final long serialVersionUID = 1L;

	public static byte[] generateAPDU(byte cla, byte ins, byte p1, byte p2) {
		return new byte[] { cla, ins, p1, p2 };
	}

	public static byte[] generateAPDU(byte cla, byte ins, byte p1, byte p2, byte le) {
		return new byte[] { cla, ins, p1, p2, le };
	}

	/**
	 * Null or empty data gives the bare header.
	 */
	public static byte[] generateAPDU(byte cla, byte ins, byte p1, byte p2, byte[] data) throws GenerateAPDUException {
		return build(cla, ins, p1, p2, data, 0, data == null ? 0 : data.length, false, (byte) 0x00);
	}

	public static byte[] generateAPDU(byte cla, byte ins, byte p1, byte p2, byte[] data, byte le) throws GenerateAPDUException {
		return build(cla, ins, p1, p2, data, 0, data == null ? 0 : data.length, true, le);
	}

	/**
	 * Takes data[offset, offset + length) as the data field.
	 */
	public static byte[] generateAPDU(byte cla, byte ins, byte p1, byte p2, byte[] data, int offset, int length) throws GenerateAPDUException {
		return build(cla, ins, p1, p2, data, offset, length, false, (byte) 0x00);
	}

	public static byte[] generateAPDU(byte cla, byte ins, byte p1, byte p2, byte[] data, int offset, int length, byte le) throws GenerateAPDUException {
		return build(cla, ins, p1, p2, data, offset, length, true, le);
	}

	private static byte[] build(byte cla, byte ins, byte p1, byte p2, byte[] data, int offset, int length, boolean hasLe, byte le) throws GenerateAPDUException {
		if (length > 0xFF) {
			throw new GenerateAPDUException("Lc out of range(0~255): " + length);
		}
		byte[] apdu = new byte[4 + (length > 0 ? 1 + length : 0) + (hasLe ? 1 : 0)];
		apdu[0] = cla;
		apdu[1] = ins;
		apdu[2] = p1;
		apdu[3] = p2;
		if (length > 0) {
			apdu[4] = (byte) length;
			System.arraycopy(data, offset, apdu, 5, length);
		}
		if (hasLe) {
			apdu[apdu.length - 1] = le;
		}
		return apdu;
	}
}
