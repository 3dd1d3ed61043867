/*
 * Checks the static conversions of CrbUtil and the labelled output of StringFormat. Each check
 * runs a small input whose expected result is written out in hex or text. Edge cases include
 * odd-length hex, null or empty input, bad digits and padding that adds a whole block.
 */
package com.mellebex.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import java.util.Date;

import org.junit.Test;

/**
 * Hex, base64 (RFC 4648), BCD, padding, BER-TLV lengths, LV and text conversions.
 */
public class CrbUtilTest {

	/**
	 * Shortens the hex assertions below.
	 */
	static String hex(byte[] ba) {
		return CrbUtil.ba2HexString(ba);
	}

	@Test
	public void hexBothWays() {
		// Lower-case digits are accepted, and output is upper case.
		assertArrayEquals(new byte[] { 0x01, (byte) 0xFF }, CrbUtil.hexString2Ba("01ff"));
		// odd length: the first digit alone
		assertArrayEquals(new byte[] { 0x0A, (byte) 0xBC }, CrbUtil.hexString2Ba("ABC"));
		// An empty string gives null, not an empty array.
		assertNull(CrbUtil.hexString2Ba(""));
		assertEquals("01FF80", hex(new byte[] { 0x01, (byte) 0xFF, (byte) 0x80 }));
		// Offset 1 and length 2 pick FF 80.
		assertEquals("FF80", CrbUtil.ba2HexString(new byte[] { 0x01, (byte) 0xFF, (byte) 0x80 }, 1, 2));
		try {
			CrbUtil.hexString2Ba("0G");
			fail("not hex");
		} catch (IllegalArgumentException expected) {
		}
		// Only the low 2 bytes are kept: 0x12345 gives 2345.
		assertEquals("2345", CrbUtil.long2HexString(0x12345, 2));
		// 0x1234 is left-filled with 00 to 3 bytes.
		assertEquals("001234", hex(CrbUtil.long2Ba(0x1234, 3)));
		assertEquals(255L, CrbUtil.ba2Long(new byte[] { (byte) 0xFF }));
		// Bytes 1 and 2 are read big-endian: 01 02 is 258.
		assertEquals(258, CrbUtil.ba2int(new byte[] { 0x00, 0x01, 0x02 }, 1, 2));
		// Each hex digit becomes its own byte: 1 gives 01 and a gives 0A.
		assertEquals("010A", CrbUtil.hexStringEx("1a"));
		// Digits are swapped in pairs, 12 to 21 and 34 to 43, and the odd last digit 5 stays.
		assertEquals("21435", CrbUtil.bcdEncode("12345"));
	}

	@Test
	public void base64BothWays() throws Exception {
		// Three bytes make four base64 characters with no padding.
		assertEquals("AgEO", CrbUtil.hexString2Base64("02010E"));
		assertEquals("02010E", CrbUtil.base64ToHexString("AgEO"));
		// RFC 4648 section 10
		assertEquals("Zm9vYmE=", CrbUtil.ba2Base64("fooba".getBytes("ASCII")));
		assertEquals("foobar", new String(CrbUtil.base64ToBa("Zm9vYmFy"), "ASCII"));
	}

	@Test
	public void paddingForms() {
		// 80 marks the end, then 00 fills up to 8 bytes.
		assertEquals("0102800000000000", hex(CrbUtil.padding(new byte[] { 1, 2 }, (byte) 0x80, (byte) 0x00, false)));
		byte[] eight = new byte[8];
		// With the flag false, an exact 8 bytes get no padding at all.
		assertEquals(8, CrbUtil.padding(eight, (byte) 0x80, (byte) 0x00, false).length);
		// With the flag true, a whole block starting with 80 is added.
		assertEquals("0000000000000000" + "8000000000000000", hex(CrbUtil.padding(eight, (byte) 0x80, (byte) 0x00, true)));
		// Pads on the right with FF up to the given length.
		assertEquals("0102FFFF", hex(CrbUtil.padding(new byte[] { 1, 2 }, 4, (byte) 0xFF)));
		// A shorter length cuts the data to 1 byte.
		assertEquals("01", hex(CrbUtil.padding(new byte[] { 1, 2 }, 1, (byte) 0xFF)));
		// Null data gives fill bytes only.
		assertEquals("FFFF", hex(CrbUtil.padding((byte[]) null, 2, (byte) 0xFF)));
		// true pads on the left, false on the right.
		assertEquals("007", CrbUtil.padding("7", '0', 3, true));
		assertEquals("700", CrbUtil.padding("7", '0', 3, false));
		// The length counts bytes: 1A is one, so two FF bytes are added, before it when the flag
		// is true.
		assertEquals("FFFF1A", CrbUtil.paddingHexStr("1A", (byte) 0xFF, 3, true));
		assertEquals("1AFFFF", CrbUtil.paddingHexStr("1A", (byte) 0xFF, 3, false));
		// an odd length counts its first digit as a byte, as hexString2Ba reads it
		assertEquals("FF0ABC", CrbUtil.paddingHexStr("ABC", (byte) 0xFF, 3, true));
	}

	@Test
	public void berTlvLengthsAndLv() {
		// Up to 127 bytes, the length is one byte.
		assertEquals("03010203", hex(CrbUtil.convertToBerTlvFormat(new byte[] { 1, 2, 3 })));
		// Lengths from 128 to 255 take 81 and one byte: 200 is C8.
		assertEquals("81C8", hex(CrbUtil.convertToBerTlvFormat(new byte[200])).substring(0, 4));
		// Above 255, the length is 82 and two bytes: 300 is 01 2C.
		assertEquals("82012C", hex(CrbUtil.convertToBerTlvFormat(new byte[300])).substring(0, 6));
		// Strips the one-byte tag EF and the 3-byte length, leaving the 300 value bytes.
		assertEquals(300, CrbUtil.filterBerTlv(CrbUtil.hexString2Ba("EF" + hex(CrbUtil.convertToBerTlvFormat(new byte[300])))).length);
		// Bytes after the stated length, here FF, are dropped.
		assertEquals("0102", hex(CrbUtil.filterBerTlv(CrbUtil.hexString2Ba("EF020102FF"))));
		// true reads the value as hex, so ABCD is 2 bytes and the 1-byte length is 02.
		assertEquals("02ABCD", CrbUtil.encodeLV(1, "ABCD", true));
		// false encodes the text as ASCII, ab to 6162, with the 2-byte length 0002.
		assertEquals("00026162", CrbUtil.encodeLV(2, "ab", false));
		// null gives a zero length and no value.
		assertEquals("00", CrbUtil.encodeLV(1, null, true));
		// Returns the value and whatever follows it.
		String[] lv = CrbUtil.decodeLV(1, "02ABCD99");
		assertEquals("ABCD", lv[0]);
		assertEquals("99", lv[1]);
	}

	@Test
	public void textAndNumbers() throws Exception {
		// 23.040 address: TON/NPI 81, semi-octets swapped, F filler
		assertEquals("813108108300F0", CrbUtil.str2TonNpi("13800138000"));
		// Each character becomes the 4 hex digits of its UTF-16 code unit, A as 0041.
		assertEquals("4E2D0041", CrbUtil.toUnicodeString("\u4E2DA"));
		assertEquals("\u4E2DA", CrbUtil.unicode2String("4E2D0041"));
		assertEquals("4142", CrbUtil.string2Ascii("AB"));
		assertEquals("AB", CrbUtil.ascii2String("4142"));
		// 16 random bytes give 32 hex digits.
		assertEquals(32, CrbUtil.getRandomHexString(16).length());
		// Parsing with one pattern and formatting with another must agree on the same instant.
		long millis = CrbUtil.dateStr2Long("2026:12:17 10:20:30", "yyyy:MM:dd HH:mm:ss");
		assertEquals("20261217102030", CrbUtil.long2Date(millis, "yyyyMMddHHmmss"));
		assertEquals("2026-12-17", CrbUtil.date2String(new Date(millis), "yyyy-MM-dd"));
	}

	@Test
	public void stringFormat() {
		// A byte array is shown in hex and a char array as text, after the label and a colon.
		assertEquals("data: 0102", StringFormat.append("data", (Object) new byte[] { 1, 2 }));
		assertEquals("text: ab", StringFormat.append("text", (Object) new char[] { 'a', 'b' }));
		assertEquals("flag: true", StringFormat.format("flag", true));
		assertEquals("n: 7", StringFormat.append("n", 7L));
	}
}
