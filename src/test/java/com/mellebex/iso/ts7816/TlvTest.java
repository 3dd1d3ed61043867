/*
 * Parses and builds BER-TLV, constructed and SIMPLE-TLV objects and AIDs. The tests check tag and
 * length encodings, round trips, the inputs each class rejects, and how a ConstructedTLV finds,
 * deletes and appends its direct children.
 */
package com.mellebex.iso.ts7816;

import static com.mellebex.TestCrypto.h;
import static com.mellebex.TestCrypto.repeat;
import static com.mellebex.TestCrypto.x;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.util.List;

import org.junit.Test;

/**
 * BER-TLV and SIMPLE-TLV data objects and AIDs after ISO/IEC 7816-4 (5.2 and 8.2.1.2).
 */
public class TlvTest {

	@Test
	public void berTlvParseAndBuild() {
		assertEquals("4F07A0000000031010", new BERTLV("4F", "A0000000031010").toString());
		// Parsing starts at offset 1, past the leading 00; size 6 is the 2-byte tag, 1 length byte
		// and 3 value bytes.
		BERTLV tlv = new BERTLV(h("00" + "5F2003414243"), 1);
		assertEquals("5F20", x(tlv.getTagField()));
		assertEquals("414243", x(tlv.getValueField()));
		assertEquals(6, tlv.size());
		// three-byte tag: b8 of the second byte says another follows
		assertEquals("5F8101", x(new BERTLV("5F810101FF").getTagField()));
		// lengths over 127 take 81 or 82 and the count of length bytes
		assertEquals("DF2081C8", new BERTLV("DF20", repeat("00", 200)).toString().substring(0, 8));
		assertEquals("5A82012C", new BERTLV("5A", repeat("00", 300)).toString().substring(0, 8));
		BERTLV parsed = new BERTLV("5A82012C" + repeat("11", 300));
		assertEquals(300, parsed.getLength());
		assertEquals("82012C", x(parsed.getLenField()));
		// addBytes grows the value, and the length goes from 300 to 301.
		parsed.addBytes(h("22"));
		assertEquals(301, parsed.getLength());
		assertEquals(tlv.toString(), BERTLV.verifyFormat(h("005F2003414243"), 1, 6).toString());
	}

	@Test
	public void invalidEncodingsThrow() {
		String[] invalid = {
				"5F1E0100", // second tag byte 00 to 1E
				"5F800100", // second tag byte 80
				"4F8000", // length byte 80
				"4F850000000001" }; // length bytes 85 to FF
		for (String ber : invalid) {
			try {
				new BERTLV(ber);
				fail(ber);
			} catch (TLVException expected) {
			}
		}
		for (String tag : new String[] { "", "7F" }) {
			try {
				new BERTLV(h(tag), h("00"));
				fail("tag " + tag);
			} catch (TLVException expected) {
			}
		}
		try {
			// 4F0101 is 3 bytes, so an expected size of 4 must fail.
			BERTLV.verifyFormat(h("4F0101"), 0, 4);
			fail("size differs");
		} catch (Exception expected) {
		}
		try {
			// The outer value holds 3 bytes but the inner 4F claims 5.
			new ConstructedTLV("7003" + "4F0501");
			fail("inner TLV runs past the value");
		} catch (RuntimeException expected) {
		}
	}

	@Test
	public void constructedTlvFindDeleteAppend() {
		// Length 0D is 13: 4 + 6 + 3 for the three children.
		ConstructedTLV tlv = new ConstructedTLV("70" + "0D" + "5A021234" + "5F2003414243" + "5A0199");
		List<ITLV> found = tlv.find((byte) 0x5A);
		assertEquals(2, found.size());
		assertEquals("5A0199", found.get(1).toString());
		assertEquals(1, tlv.find(h("5F20")).size());
		// only direct children are searched
		assertEquals(0, new ConstructedTLV("7005" + "7103" + "5A0199").find((byte) 0x5A).size());
		// A null tag matches every direct child.
		assertEquals(3, tlv.find((byte[]) null).size());

		// Deleting by an equal TLV removes only that child (13 to 9); deleting by tag then removes
		// the remaining 5A (9 to 6), and appending 9F700101 makes it 10.
		tlv.delete(new BERTLV("5A021234"));
		assertEquals("70095F20034142435A0199", tlv.toString());
		tlv.delete((byte) 0x5A);
		assertEquals("70065F2003414243", tlv.toString());
		tlv.append(new BERTLV("9F70", "01"));
		assertEquals("700A5F20034142439F700101", tlv.toString());
		// addBytes parses raw bytes as one more child, 10 + 3 = 13, and bytes that do not form a
		// whole TLV throw.
		tlv.addBytes(h("5A0100"));
		assertEquals(13, tlv.getLength());
		try {
			tlv.addBytes(h("5A02"));
			fail("not a TLV");
		} catch (RuntimeException expected) {
		}
	}

	@Test
	public void simpleTlvLengths() {
		SimpleTLV tlv = new SimpleTLV("03", "0102");
		assertEquals("03020102", tlv.toString());
		SimpleTLV longer = new SimpleTLV((byte) 0x03, new byte[300]);
		// 255 bytes or more: FF then two length bytes
		assertEquals("03FF012C", longer.toString().substring(0, 8));
		// 304 is 1 tag byte, 3 length bytes and 300 value bytes.
		assertEquals(304, longer.size());
		assertEquals(300, new SimpleTLV(h(longer.toString()), 0).getLength());
		// addByte extends the value, so the length goes from 02 to 03.
		tlv.addByte((byte) 0x03);
		assertEquals("0303010203", tlv.toString());
		for (String t : new String[] { "00", "FF" }) {
			try {
				new SimpleTLV(t, "01");
				fail("tag " + t);
			} catch (TLVException expected) {
			}
		}
	}

	@Test
	public void aidLengthRules() {
		// The first 5 bytes are the RID and the rest the PIX.
		AID aid = AID.parse("A000000003101001");
		assertEquals("A000000003", x(aid.getRID()));
		assertEquals("101001", x(aid.getPIX()));
		assertEquals(8, aid.getLength());
		assertEquals("A000000003", new AID(h("00A00000000300"), 1, 5).toString());
		// AIDs of 4 and 17 bytes are rejected.
		for (String wrong : new String[] { "A0000000", repeat("A0", 17) }) {
			try {
				AID.parse(wrong);
				fail(wrong);
			} catch (RuntimeException expected) {
			}
		}
	}
}
