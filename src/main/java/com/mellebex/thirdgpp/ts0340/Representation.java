/*
 * Converts between digit strings and semi-octet bytes, the first digit of each pair in the low
 * nibble and the second in the high nibble.
 */
package com.mellebex.thirdgpp.ts0340;

public class Representation {

	// semi-octet digit alphabet (GSM 04.08 BCD number)
	private static String bcdnumber4gsm0408 = "0123456789*#abcf";

	public static byte[] wrapSemiOctet(String str) {
		int len = str.length() / 2;
		byte[] bytes = null;
		if (str.length() % 2 == 0)
			bytes = new byte[len];
		else {
			bytes = new byte[++len];
			bytes[len - 1] = (byte) 0xf0;
		}
		// The loop advances i twice per byte; for "123" it yields 0x21 then 0xF3, with 0xF filling
		// the unused high nibble.
		for (int i = 0; i < str.length(); i++) {
			char c = str.charAt(i);
			int idx = bcdnumber4gsm0408.indexOf(c);
			if (idx == -1)
				throw new RuntimeException("invalid string " + str);
			bytes[i / 2] = (byte) idx;
			i++;
			if (i < str.length()) {
				c = str.charAt(i);
				idx = bcdnumber4gsm0408.indexOf(c);
				if (idx == -1)
					throw new RuntimeException("invalid string " + str);
				bytes[i / 2] = (byte) ((idx << 4) | bytes[i / 2]);
			} else {
				bytes[i / 2] = (byte) (0xf0 | bytes[i / 2]);
			}
		}
		return bytes;
	}

	public static byte[] wrapSemiOctet(int number) {
		String str = Integer.toString(number);
		// A leading 0 makes the digit count even, so 5 becomes "05" and packs to 0x50; a negative
		// number throws because '-' is not in the alphabet.
		if (str.length() % 2 != 0)
			str = "0" + str;
		return Representation.wrapSemiOctet(str);
	}

	public static String unwrapSemiOctet(byte[] ba) {
		String result = "";
		for (int i = 0; i < ba.length; i++) {
			result += bcdnumber4gsm0408.charAt(ba[i] & 0x0f);
			result += bcdnumber4gsm0408.charAt((ba[i] & 0xf0) >>> 4);
		}
		// Trailing filler nibbles decode as 'f' and are dropped, so 0xF3 returns "3".
		while (result.endsWith("f"))
			result = result.substring(0, result.length() - 1);
		return result;
	}

	public static String unwrapSemiOctet(byte b) {
		byte[] ba = new byte[] { b };
		return unwrapSemiOctet(ba);
	}
}
