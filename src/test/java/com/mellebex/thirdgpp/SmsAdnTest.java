/*
 * Checks 3GPP encodings byte for byte: an SMS-DELIVER TPDU, service centre time stamps with their
 * zones, semi-octet addresses, user data headers split into concatenated segments, and ADN records
 * with their alpha identifier codings. Most encodings are also decoded back to the input.
 */
package com.mellebex.thirdgpp;

import static com.mellebex.TestCrypto.h;
import static com.mellebex.TestCrypto.hex;
import static com.mellebex.TestCrypto.repeat;
import static com.mellebex.TestCrypto.x;
import static org.junit.Assert.assertEquals;

import com.mellebex.thirdgpp.ts0340.Address;
import com.mellebex.thirdgpp.ts0340.InfoElement;
import com.mellebex.thirdgpp.ts0340.Packager;
import com.mellebex.thirdgpp.ts0340.Representation;
import com.mellebex.thirdgpp.ts0340.SCTimeStamp;
import com.mellebex.thirdgpp.ts0340.SmsDeliver;
import com.mellebex.thirdgpp.ts1111.ADN;

import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import org.junit.Test;

/**
 * SMS TPDUs after 3GPP TS 23.040 and ADN records after TS 11.11 (10.5.1 and annex B).
 */
public class SmsAdnTest {

	static SCTimeStamp timeStamp(String zone) {
		SCTimeStamp scts = new SCTimeStamp();
		Calendar calendar = scts.getCalendar();
		calendar.setTimeZone(TimeZone.getTimeZone(zone));
		calendar.set(2026, Calendar.DECEMBER, 17, 10, 20, 30);
		return scts;
	}

	@Test
	public void smsDeliverToBytes() {
		SmsDeliver sms = new SmsDeliver();
		sms.setMms(true);
		sms.setUdhi(true);
		sms.getOa().setType((byte) 0x91);
		sms.getOa().setValue("8613800138000");
		sms.setPid((byte) 0x7F);
		sms.setDcs((byte) 0xF6);
		// GMT+08:00 is 32 quarter hours, written as 23 at the end of 62217101020323, with each
		// field's digits swapped like the rest.
		sms.setScts(timeStamp("GMT+08:00"));
		// UDL 05 counts the 3 header bytes 027000 along with the 2 data bytes.
		sms.setUd(h("027000" + "0011"));
		// first octet: UDHI, MMS clear (more messages), MTI 00; OA: 13 digits, 91, semi-octets
		assertEquals("40" + "0D91" + "683108108300F0" + "7F" + "F6" + "62217101020323" + "05" + "0270000011",
				x(sms.toBytes()));
	}

	@Test
	public void timeStampZonesBothWays() {
		// 23.040 9.2.3.11: quarters of an hour, bit 3 of the first semi-octet the sign
		assertEquals("6221710102030A", x(timeStamp("GMT-05:00").toBytes()));
		// -05:00 is 20 quarters: the tens digit 2 goes in the low nibble with sign bit 8 added,
		// giving 0A; +10:00 is 40 quarters, giving 04.
		assertEquals("62217101020304", x(timeStamp("GMT+10:00").toBytes()));
		// 29 decodes as minus 12 quarters, that is -03:00.
		for (String scts : new String[] { "6221710102030A", "62217101020329", "62217101020304" }) {
			Calendar calendar = new SCTimeStamp(h(scts), 0).getCalendar();
			assertEquals(2026, calendar.get(Calendar.YEAR));
			assertEquals(30, calendar.get(Calendar.SECOND));
			assertEquals(scts, x(new SCTimeStamp(h(scts), 0).toBytes()));
		}
		assertEquals(-5 * 3600000, new SCTimeStamp(h("6221710102030A"), 0).getCalendar().get(Calendar.ZONE_OFFSET));
	}

	@Test
	public void addressAndSemiOctets() {
		// An odd digit count is filled with F in the high nibble of the last byte.
		assertEquals("21F3", x(Representation.wrapSemiOctet("123")));
		assertEquals("123", Representation.unwrapSemiOctet(h("21F3")));
		assertEquals("50", x(Representation.wrapSemiOctet(5)));
		// Length 0B counts 11 digits, not bytes; type 91 and six bytes follow.
		Address address = new Address(h("0B91" + "3108108300F0"), 0);
		assertEquals("13800138000", address.getValueString());
		assertEquals((byte) 0x91, address.getType());
		assertEquals("0B913108108300F0", x(address.toBytes()));
	}

	@Test
	public void userDataHeaderAndConcatenation() {
		List<InfoElement> ies = Arrays.asList(new InfoElement((byte) 0x70, null));
		// One element 70 with no data gives the header 027000; a null list gives no header.
		assertEquals(Arrays.asList("027000" + "0102"), hex(Packager.packageUD(ies, h("0102"), (byte) 1, false)));
		assertEquals(Arrays.asList("0102"), hex(Packager.packageUD((List<InfoElement>) null, h("0102"), (byte) 1, false)));

		// 300 bytes, no elements: 134 after the 6-byte header, then 134 and 32
		String ud = repeat("01", 134) + repeat("02", 134) + repeat("03", 32);
		// Each segment holds 140 bytes: a 6-byte header (05 00 03, reference 07, total 03,
		// sequence number), then 134 data bytes.
		assertEquals(Arrays.asList("050003070301" + repeat("01", 134), "050003070302" + repeat("02", 134),
				"050003070303" + repeat("03", 32)), hex(Packager.packageUD(new byte[0], h(ud), (byte) 7, false)));

		// copy: every segment repeats the first header with its elements
		ud = repeat("01", 132) + repeat("02", 132) + repeat("03", 10);
		// The element 7000 makes the header 7 bytes long, leaving 132 data bytes per segment.
		assertEquals(Arrays.asList("070003070301" + "7000" + repeat("01", 132),
				"070003070302" + "7000" + repeat("02", 132), "070003070303" + "7000" + repeat("03", 10)),
				hex(Packager.packageUD(h("7000"), h(ud), (byte) 7, true)));
	}

	@Test
	public void adnRecord() {
		// alpha "Tom", BCD length 07 (TON/NPI and six number bytes), 81, 13800138000, CCP, EXT1
		ADN adn = new ADN("546F6DFFFFFFFF" + "07" + "81" + "3108108300F0FFFFFFFF" + "FF" + "FF");
		assertEquals("Tom", adn.getAlpha());
		assertEquals("13800138000", adn.getDn());
		assertEquals((byte) 0x81, adn.getF_ton_npi());
		assertEquals(7, adn.getLength());
		assertEquals("13800138000", ADN.getDn("3108108300F0"));
	}

	@Test
	public void alphaIdentifierCodings() {
		String text = "\u4E2D\u6587A";
		assertEquals("80" + "4E2D" + "6587" + "0041", x(ADN.s2ba80(text)));
		assertEquals(text, ADN.alpha2s(h("80" + "4E2D" + "6587" + "0041" + "FFFF")));
		// 81: base pointer bits 15-8 in one byte (0x0400 >> 7 = 08); 82: the whole base pointer
		String cyrillic = "\u041F\u0440A";
		// With base 0400, U+041F is offset 1F and becomes 9F with bit 8 set, U+0440 becomes C0,
		// and A stays 41.
		assertEquals("81" + "03" + "08" + "9FC041", x(ADN.s2ba81(cyrillic, 0x0400)));
		assertEquals(cyrillic, ADN.alpha2s(h("81" + "03" + "08" + "9FC041" + "FF")));
		// With base 0410 the offsets are 0F and 30, which give 8F and B0 with bit 8 set.
		assertEquals("82" + "03" + "0410" + "8FB041", x(ADN.s2ba82(cyrillic, 0x0410)));
		assertEquals(cyrillic, ADN.alpha2s(ADN.s2ba82(cyrillic, 0x0410)));
		assertEquals("Tom", ADN.alpha2s(ADN.s2baDefault("Tom")));
	}
}
