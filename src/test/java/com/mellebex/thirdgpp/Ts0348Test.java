/*
 * Checks the SMS and CAT-TP packagers against command packets assembled independently here, and
 * the PoR decoder against response packets assembled the same way. kiByte and spi give the header
 * bytes and header wraps them in a CommandHeader. command and porPacket lay out whole packets,
 * with cc computing the checksum through des and zeroPad. Each packaging test compares the hex of
 * both sides. The decoding tests feed porPacket output, with or without user data headers, to
 * GpSmsResponsePackage and read the fields back from the AirResponseBean.
 */
package com.mellebex.thirdgpp;

import static com.mellebex.TestCrypto.cat;
import static com.mellebex.TestCrypto.enc;
import static com.mellebex.TestCrypto.h;
import static com.mellebex.TestCrypto.lastBlock;
import static com.mellebex.TestCrypto.repeat;
import static com.mellebex.TestCrypto.x;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.mellebex.thirdgpp.ts0348.CatTpPackager;
import com.mellebex.thirdgpp.ts0348.CommandHeader;
import com.mellebex.thirdgpp.ts0348.ResponseHeader;
import com.mellebex.thirdgpp.ts0348.SmsPackager;
import com.mellebex.thirdgpp.ts0348.resp.AirResponseBean;
import com.mellebex.thirdgpp.ts0348.resp.GpSmsResponsePackage;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/**
 * 3GPP TS 03.48 command and response packets for SMS and CAT-TP. The secured packets are built
 * here byte by byte, their CC and ciphertext computed with javax.crypto.
 */
public class Ts0348Test {

	static final byte[] KEY_C = h("11223344556677888877665544332211");
	static final byte[] KEY_D = h("0123456789ABCDEFFEDCBA9876543210");
	static final String TAR = "B00010";
	static final String CNTR = "0000000001";

	/** KIc and KID: algorithm 01 (DES), mode in b3-b4, key 1. */
	static String kiByte(int mode) {
		// Key 1 sits in b5-b8 and algorithm 01 in b1-b2, so mode 0 gives 11, mode 1 gives 15, mode
		// 2 gives 19 and mode 3 gives 1D.
		return x(new byte[] { (byte) (0x11 | mode << 2) });
	}

	/** SPI: CC (b1-b2 = 10), ciphering b3, counter usage 01; PoR required with CC. */
	static String spi(boolean cipher) {
		// 0E differs from 0A only in b3; the second byte 09 sets b1 (PoR required) and b4 (PoR
		// with CC).
		return (cipher ? "0E" : "0A") + "09";
	}

	static CommandHeader header(boolean cipher, int kicMode, int kidMode) {
		// 13 bytes: SPI, KIc, KID, TAR, CNTR and a PCNTR of 00; the packagers fill PCNTR
		// themselves, as the tests reading getPcntr show.
		return new CommandHeader(h(spi(cipher) + kiByte(kicMode) + kiByte(kidMode) + TAR + CNTR + "00"), 0, 13);
	}

	static byte[] des(int mode, byte[] key, byte[] data) {
		// 0 DES CBC, 1 and 2 triple DES CBC, 3 DES ECB; zero ICV
		byte[] k = mode == 0 || mode == 3 ? Arrays.copyOf(key, 8) : key;
		// A null ICV is what selects ECB for mode 3.
		return enc(k, data, mode == 3 ? null : new byte[8]);
	}

	static byte[] zeroPad(byte[] ba) {
		// Zero bytes fill up to the next multiple of 8: 14 bytes become 16, while 16 or 0 bytes
		// come back as they are.
		return ba.length % 8 == 0 ? ba : Arrays.copyOf(ba, (ba.length / 8 + 1) * 8);
	}

	static byte[] cc(int kidMode, byte[] data) {
		// The CC is the last 8-byte block of a CBC encryption under a zero ICV: single DES for KID
		// mode 0, triple DES with the 16-byte key for any other mode.
		return lastBlock(des(kidMode == 0 ? 0 : 1, KEY_D, zeroPad(data)));
	}

	/**
	 * CPL (SMS, lead 0000) or tag 01 and length (CAT-TP, lead 0100), then CHL SPI KIc KID TAR CNTR
	 * PCNTR CC data; the CC over all but itself, ciphered from CNTR.
	 */
	static byte[] command(String lead, boolean cipher, int kicMode, int kidMode, byte[] data) {
		// The ciphered part is CNTR (5), PCNTR (1) and CC (8), 14 bytes, plus the data, and it
		// must be a multiple of 8. 14 data bytes give 28, so PCNTR is 4; 10 bytes give 24 and
		// PCNTR 0.
		int pcntr = cipher ? (8 - (14 + data.length) % 8) % 8 : 0;
		byte[] padded = Arrays.copyOf(data, data.length + pcntr);
		// head is 16 bytes: two lead bytes, CHL 15 (21), SPI, KIc, KID, TAR, CNTR and PCNTR.
		byte[] head = cat(h(lead + "15" + spi(cipher) + kiByte(kicMode) + kiByte(kidMode) + TAR + CNTR),
				new byte[] { (byte) pcntr });
		// The length byte counts CHL, the 21 header bytes after it and the padded data; 14 data
		// bytes with ciphering give 1 + 21 + 18 = 40.
		head[1] = (byte) (1 + 21 + padded.length);
		// The CC is computed over the header without itself and the padded data, then placed
		// between the two.
		byte[] cmd = cat(head, cc(kidMode, cat(head, padded)), padded);
		if (cipher) {
			// Offset 10 is where CNTR starts, after lead, CHL, SPI, KIc, KID and TAR, so those
			// stay in clear.
			System.arraycopy(des(kicMode, KEY_C, Arrays.copyOfRange(cmd, 10, cmd.length)), 0, cmd, 10, cmd.length - 10);
		}
		return cmd;
	}

	static byte[] smsCommand(boolean cipher, int kicMode, int kidMode, byte[] data) {
		return command("0000", cipher, kicMode, kidMode, data);
	}

	static byte[] catTpCommand(boolean cipher, int kicMode, int kidMode, byte[] data) {
		return command("0100", cipher, kicMode, kidMode, data);
	}

	static final byte[] DATA = h("A0A40000023F00A0A40000027F20");

	@Test
	public void smsCommandWithCcAndCipheringForEachMode() throws Exception {
		// Without ciphering PCNTR stays 0, and only the KID mode changes the CC.
		for (int kidMode = 0; kidMode <= 1; kidMode++) {
			assertEquals(x(smsCommand(false, 0, kidMode, DATA)),
					x(SmsPackager.packageCommand(header(false, 0, kidMode), KEY_C, KEY_D, DATA, 8)));
		}
		for (int kicMode = 0; kicMode <= 3; kicMode++) {
			CommandHeader header = header(true, kicMode, 0);
			assertEquals("KIc mode " + kicMode, x(smsCommand(true, kicMode, 0, DATA)),
					x(SmsPackager.packageCommand(header, KEY_C, KEY_D, DATA, 8)));
			// packageCommand writes the PCNTR it computed back into the header it was given.
			assertEquals(4, header.getPcntr());
		}
		// the same header for 10 bytes, which need no padding: PCNTR 0
		CommandHeader header = header(true, 1, 0);
		// This call leaves PCNTR 4 in the header; the next call must still give PCNTR 0 for 10
		// bytes.
		SmsPackager.packageCommand(header, KEY_C, KEY_D, DATA, 8);
		assertEquals(x(smsCommand(true, 1, 0, new byte[10])),
				x(SmsPackager.packageCommand(header, KEY_C, KEY_D, new byte[10], 8)));
	}

	@Test
	public void smsUserDataSplitsWithTheConcatenationHeader() throws Exception {
		// 224 bytes: 16 header bytes, an 8-byte CC and 200 data bytes.
		byte[] cmd = smsCommand(false, 0, 1, new byte[200]);
		List<byte[]> ud = SmsPackager.packageUD(header(false, 0, 1), KEY_C, KEY_D, new byte[200], 8, (byte) 0x2A);
		// UDHL, concatenation 00 03 ref total seq, command packet 70 00
		assertEquals(2, ud.size());
		// 6 concatenation header bytes, 70 00 and 132 command bytes fill the first message to 140
		// bytes; the second carries the remaining 92.
		assertEquals("0700032A0201" + "7000" + x(Arrays.copyOf(cmd, 132)), x(ud.get(0)));
		assertEquals("0500032A0202" + x(Arrays.copyOfRange(cmd, 132, cmd.length)), x(ud.get(1)));
		// A 38-byte command fits one message, so only 70 00 follows a UDHL of 02 and the reference
		// byte 0 does not appear.
		assertEquals("027000" + x(smsCommand(false, 0, 1, DATA)),
				x(SmsPackager.packageUD(header(false, 0, 1), KEY_C, KEY_D, DATA, 8, (byte) 0).get(0)));
	}

	@Test
	public void securityModulePathGivesTheSameBytes() throws Exception {
		for (int mode = 0; mode <= 3; mode++) {
			// KIc mode 3 is paired with KID mode 1, and the other modes with the same KID mode.
			int kidMode = mode == 3 ? 1 : mode;
			assertEquals(x(SmsPackager.packageCommand(header(true, mode, kidMode), KEY_C, KEY_D, DATA, 8)),
					x(SmsPackager.packageCommandJmj(header(true, mode, kidMode), KEY_C, KEY_D, DATA, 8, 1)));
		}
		// With ciphering, 200 bytes take PCNTR 2 and a 226-byte command, so the split gives two
		// messages; the second is compared.
		assertEquals(x(SmsPackager.packageUD(header(true, 1, 0), KEY_C, KEY_D, new byte[200], 8, (byte) 1).get(1)),
				x(SmsPackager.packageUDJmj(header(true, 1, 0), KEY_C, KEY_D, new byte[200], 8, (byte) 1, 1).get(1)));
		// CAT-TP, KIc mode 0 aside: the module path runs it through two codings
		for (int mode = 1; mode <= 3; mode++) {
			// The KID mode runs one behind the KIc mode here, covering KID modes 0, 1 and 2.
			assertEquals(x(catTpCommand(true, mode, mode - 1, DATA)),
					x(CatTpPackager.packageCommandJmj(header(true, mode, mode - 1), KEY_C, KEY_D, DATA, 8, 1)));
		}
	}

	@Test
	public void catTpCommandMacsAtValueOffset14AndCiphersFrom8() throws Exception {
		assertEquals(x(catTpCommand(false, 0, 1, DATA)),
				x(CatTpPackager.packageCommand(header(false, 0, 1), KEY_C, KEY_D, DATA, 8)));
		for (int kicMode = 0; kicMode <= 3; kicMode++) {
			assertEquals("KIc mode " + kicMode, x(catTpCommand(true, kicMode, 0, DATA)),
					x(CatTpPackager.packageCommand(header(true, kicMode, 0), KEY_C, KEY_D, DATA, 8)));
		}
		// the same header for 10 bytes, which need no padding: PCNTR 0
		CommandHeader header = header(true, 1, 0);
		// As in the SMS test, the PCNTR this call leaves must not carry into the 10-byte packet.
		CatTpPackager.packageCommand(header, KEY_C, KEY_D, DATA, 8);
		assertEquals(x(catTpCommand(true, 1, 0, new byte[10])),
				x(CatTpPackager.packageCommand(header, KEY_C, KEY_D, new byte[10], 8)));
	}

	@Test
	public void commandHeaderFields() {
		CommandHeader header = new CommandHeader();
		header.setSecureType(2);
		header.setCiphering(true);
		header.setCounterUsage(2);
		header.setPoRReplay(1);
		header.setPoRSecureType(2);
		header.setPoRCiphering(true);
		header.setPoRSmsType(true);
		header.setKicAlgorithm(1);
		header.setKicMode(1);
		header.setKicKey(3);
		header.setKidAlgorithm(1);
		header.setKidMode(2);
		header.setKidKey(0x0A);
		header.setTar(h(TAR));
		header.setCntr(h(CNTR));
		header.setRc_cc_ds(h("CCCCCCCC"));
		// SPI 16 39 combines CC, ciphering and counter usage 2 with PoR replay 1, PoR by CC, PoR
		// ciphering and the PoR SMS type. KIc 35 and KID A9 put the key in b5-b8, the mode in
		// b3-b4 and algorithm 1 in b1-b2.
		assertEquals("1639" + "35" + "A9" + TAR + CNTR + "00" + "CCCCCCCC", x(header.toByteArray()));
		// CHL 17 counts SPI (2), KIc, KID, TAR (3), CNTR (5), PCNTR and the 4 CC bytes.
		assertEquals(17, header.getChl());

		// Parsing starts at offset 1, so the leading extra byte is skipped.
		CommandHeader back = new CommandHeader(h("00" + x(header.toByteArray())), 1, 17);
		assertEquals(2, back.getSecureType());
		assertTrue(back.getCiphering());
		assertEquals(2, back.getCounterUsage());
		assertEquals(1, back.getPoRReplay());
		assertEquals(2, back.getPoRSecureType());
		assertTrue(back.getPoRCiphering());
		assertTrue(back.getPoRSmsType());
		assertEquals(1, back.getKicMode());
		assertEquals(3, back.getKicKey());
		assertEquals(2, back.getKidMode());
		assertEquals(0x0A, back.getKidKey());
		assertEquals("CCCCCCCC", x(back.getRc_cc_ds()));
		back.setCiphering(false);
		back.setPoRSmsType(false);
		// Clearing ciphering drops 04 from 16, and clearing the PoR SMS type drops 20 from 39.
		assertEquals("1219", x(back.getSpi()));

		// a short array fills the fields it reaches
		CommandHeader part = new CommandHeader(h("1639" + "35A9" + TAR), 0, 13);
		assertEquals(TAR, x(part.getTar()));
		// Only 7 of the 13 bytes are present, so CNTR reads back as zeros.
		assertEquals("0000000000", x(part.getCntr()));
	}

	@Test
	public void responseHeaderFields() {
		// 18 bytes: TAR, CNTR, PCNTR, the status code and an 8-byte CC.
		ResponseHeader header = new ResponseHeader(h(TAR + CNTR + "03" + "0A" + "0102030405060708"), 0, 18);
		assertEquals(TAR, x(header.getTar()));
		assertEquals(CNTR, x(header.getCntr()));
		assertEquals(3, header.getPcntr());
		assertEquals(0x0A, header.getStatusCode());
		assertEquals(18, header.getRhl());
		assertEquals(TAR + CNTR + "030A0102030405060708", x(header.toByteArray()));
		ResponseHeader part = new ResponseHeader(h(TAR + CNTR + "03"), 0, 9);
		assertEquals(3, part.getPcntr());
		// With only 9 bytes, the status code reads back as 00 and no CC is written.
		assertEquals(TAR + CNTR + "0300", x(part.toByteArray()));
	}

	/** RPL RHL TAR CNTR PCNTR status CC, then executed-command count, status word and data. */
	static String porPacket(boolean cipher, int kicMode, int kidMode, boolean catTp, String extra) {
		byte[] more = h(extra);
		// The ciphered part is CNTR, PCNTR, status and CC, 15 bytes, plus the data; 5 data bytes
		// give 20, so PCNTR is 4.
		int pcntr = cipher ? (8 - (15 + more.length) % 8) % 8 : 0;
		byte[] padded = Arrays.copyOf(more, more.length + pcntr);
		// SMS responses lead with a two-byte RPL, and CAT-TP responses with tag 02 and a length
		// byte.
		byte[] head = catTp ? h("0200") : h("0000");
		byte[] rhl = h("12" + TAR + CNTR);
		byte[] status = { (byte) pcntr, 0x00 };
		// The length counts RHL itself, its 18 header bytes and the padded data; 5 data bytes
		// without ciphering give 24.
		head[1] = (byte) (19 + padded.length);
		byte[] clear = cat(head, rhl, status);
		// The CC covers the lead bytes as well as the header and data, all in clear.
		byte[] cc = cc(kidMode, cat(clear, padded));
		byte[] secured = cat(h(CNTR), status, cc, padded);
		if (cipher) {
			secured = des(kicMode, KEY_C, secured);
		}
		// RHL and TAR stay in clear; from CNTR on, the packet is ciphered when asked.
		return x(cat(head, h("12" + TAR), secured));
	}

	static AirResponseBean decode(boolean cipher, int kicMode, int kidMode, int downway, String... messages) throws Exception {
		// For a ciphered command, the second SPI byte is 39 instead of 29, which adds PoR
		// ciphering (10).
		String spi = cipher ? "0E39" : "0A29";
		return new GpSmsResponsePackage(spi, kiByte(kicMode), kiByte(kidMode), Arrays.asList(messages),
				x(KEY_C), x(KEY_D), downway).decoderSMSForPorPkg();
	}

	@Test
	public void decodesAnSmsPorInOneMessage() throws Exception {
		String extra = "01" + "9000" + "6F07";
		// The 02 71 00 user data header marks a response packet without concatenation; extra holds
		// one executed command, status word 9000 and data 6F07.
		AirResponseBean bean = decode(false, 0, 0, GpSmsResponsePackage.SMS_DOWNWAY, "027100" + porPacket(false, 0, 0, false, extra));
		assertEquals(TAR, bean.getTar());
		assertEquals(CNTR, bean.getCntr());
		assertEquals("00", bean.getRsw());
		assertEquals(1, bean.getApduSize());
		assertEquals("9000", bean.getWordStatus());
		assertEquals("6F07", bean.getData());

		for (int kicMode = 0; kicMode <= 3; kicMode++) {
			bean = decode(true, kicMode, 1, GpSmsResponsePackage.SMS_DOWNWAY, "027100" + porPacket(true, kicMode, 1, false, extra));
			assertEquals("KIc mode " + kicMode, "6F07", bean.getData());
			assertEquals("9000", bean.getWordStatus());
		}
	}

	@Test
	public void aWrongCcThrows() throws Exception {
		String packet = "027100" + porPacket(false, 0, 1, false, "019000");
		// Character 40 falls in the CC, which spans characters 32 to 47 after the 6 header
		// characters, RPL, RHL, TAR, CNTR and status; one digit is changed.
		String wrong = packet.substring(0, 40) + (packet.charAt(40) == '0' ? '1' : '0') + packet.substring(41);
		try {
			decode(false, 0, 1, GpSmsResponsePackage.SMS_DOWNWAY, wrong);
			fail("wrong CC");
		} catch (Exception expected) {
		}
		// The unchanged packet decodes, so the failure comes from the CC alone.
		assertEquals("9000", decode(false, 0, 1, GpSmsResponsePackage.SMS_DOWNWAY, packet).getWordStatus());
	}

	@Test
	public void decodesAPorInSeveralMessagesGivenOutOfOrder() throws Exception {
		// 153 bytes: 15 + 153 = 168 is a multiple of 8, so PCNTR is 0 and the packet is 174 bytes.
		String data = "02" + "9000" + repeat("5A", 150);
		String packet = porPacket(true, 1, 0, false, data);
		// The first 100 packet bytes go into message 1 and the other 74 into message 2, both with
		// reference 0A.
		String first = "0700030A0201" + "7100" + packet.substring(0, 200);
		String second = "0500030A0202" + packet.substring(200);
		// Because sequence 2 is given before 1, the decoder must order the messages by sequence
		// number to get the data back.
		AirResponseBean bean = decode(true, 1, 0, GpSmsResponsePackage.SMS_DOWNWAY, second, first);
		assertEquals(2, bean.getApduSize());
		// The expected data skips the count 02 and the status word 9000.
		assertEquals(data.substring(6), bean.getData());
	}

	@Test
	public void decodesACatTpPor() throws Exception {
		// CAT-TP responses come without a user data header.
		AirResponseBean bean = decode(true, 3, 1, GpSmsResponsePackage.CAT_TP_DOWNWAY, porPacket(true, 3, 1, true, "0190006F07"));
		assertEquals("02", bean.getRpi());
		assertEquals(TAR, bean.getTar());
		assertEquals("9000", bean.getWordStatus());
		assertEquals("6F07", bean.getData());
		assertFalse(bean.getMac().isEmpty());
	}
}
