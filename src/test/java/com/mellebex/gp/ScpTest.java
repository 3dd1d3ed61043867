/*
 * Opens SCP01 and SCP02 channels through ScpFactory from card responses built in the test. It then
 * checks the card cryptogram, the EXTERNAL AUTHENTICATE APDU and each wrapped command against
 * values recomputed step by step from the static keys. A channel keeps state between calls: each
 * C-MAC feeds the ICV of the next command, so expected values must be computed in the order the
 * commands are sent. The static helpers supply the session keys, the response and the C-MAC input
 * that these recomputations use.
 */
package com.mellebex.gp;

import static com.mellebex.TestCrypto.cat;
import static com.mellebex.TestCrypto.enc;
import static com.mellebex.TestCrypto.h;
import static com.mellebex.TestCrypto.pad80;
import static com.mellebex.TestCrypto.retailMac;
import static com.mellebex.TestCrypto.tdesMac;
import static com.mellebex.TestCrypto.x;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.mellebex.gp.abs.AbsSCP;
import com.mellebex.gp.abs.ScpException;
import com.mellebex.gp.abs.ScpFactory;
import com.mellebex.gp.bean.ScpInfo;
import com.mellebex.gp.parser.GpDecoder;

import java.util.Arrays;

import org.junit.Test;

/**
 * SCP01 and SCP02 (GlobalPlatform 2.1.1 appendices D and E): session keys, cryptograms and C-MACs
 * are computed here with javax.crypto from the static keys.
 */
public class ScpTest {

	/**
	 * Three 16-byte static keys; HOST is the 8-byte host challenge and ZERO the eight zero bytes
	 * that start the MAC chain.
	 */
	static final byte[] ENC = h("404142434445464748494A4B4C4D4E4F");
	static final byte[] MAC = h("505152535455565758595A5B5C5D5E5F");
	static final byte[] DEK = h("606162636465666768696A6B6C6D6E6F");
	static final String HOST = "0102030405060708";
	static final byte[] ZERO = new byte[8];

	static ScpInfo info(String response, int level, int option) {
		return new ScpInfo(x(ENC), x(MAC), x(DEK), HOST, response, (byte) level, (byte) option);
	}

	/**
	 * Derivation data is 16 bytes: the constant, the counter and twelve zero bytes, e.g. 0182 000A
	 * followed by zeros for the session ENC key.
	 */
	static byte[] scp02SessionKey(byte[] key, String constant, String counter) {
		return enc(key, h(constant + counter + "000000000000000000000000"), ZERO);
	}

	/** INITIALIZE UPDATE response of an SCP02 card with counter 000A and key version 20. */
	static String scp02Response(String cardChallenge) {
		byte[] senc = scp02SessionKey(ENC, "0182", "000A");
		byte[] cryptogram = tdesMac(senc, pad80(h(HOST + "000A" + cardChallenge)), ZERO);
		// 28 bytes: 10 of key diversification data, key version 20, SCP 02, counter 000A, the
		// 6-byte card challenge and the 8-byte cryptogram in hex characters 40 to 55.
		return "00112233445566778899" + "2002" + "000A" + cardChallenge + x(cryptogram);
	}

	/** C-MAC of a command: CLA b3 set, Lc + 8, padded. */
	static byte[] cmacInput(String apdu) {
		byte[] ba = h(apdu);
		// CLA 80 becomes 84, and the fifth byte gains 8 even when it is Le: 80CA006600 becomes
		// 84CA006608.
		ba[0] |= 0x04;
		if (ba.length > 4) {
			ba[4] += 8;
		}
		return pad80(ba.length == 4 ? cat(ba, new byte[] { 8 }) : ba);
	}

	@Test
	public void scp02OpensFromTheInitializeUpdateResponse() throws Exception {
		AbsSCP scp = ScpFactory.createSCP(info(scp02Response("D1D2D3D4D5D6"), 0x01, 0x15));
		assertTrue(scp.isValidCardAuthenticationCryptogram());

		byte[] senc = scp02SessionKey(ENC, "0182", "000A");
		byte[] smac = scp02SessionKey(MAC, "0101", "000A");
		// The host cryptogram puts the counter and card challenge before the host challenge, the
		// reverse of the card cryptogram's order.
		byte[] hostCryptogram = tdesMac(senc, pad80(h("000A" + "D1D2D3D4D5D6" + HOST)), ZERO);
		byte[] mac = retailMac(smac, cmacInput("8482010008" + x(hostCryptogram)), ZERO);
		assertEquals("8482010010" + x(hostCryptogram) + x(mac), scp.generateExternalAuthenticateAPDU());

		// level 01, option 15: the ICV is the previous C-MAC encrypted with single DES
		byte[] icv = enc(Arrays.copyOf(smac, 8), mac, null);
		byte[] mac2 = retailMac(smac, cmacInput("80F24000024F00"), icv);
		assertEquals("84F240000A4F00" + x(mac2), x(scp.generateSecurityMessageAPDU(h("80F24000024F00"))));
		byte[] icv3 = enc(Arrays.copyOf(smac, 8), mac2, null);
		// The Le byte of 80CA006600 is taken as Lc 00, so the output has Lc 08, the C-MAC as its
		// only data and a trailing 00.
		byte[] mac3 = retailMac(smac, cmacInput("80CA006600"), icv3);
		assertEquals("84CA006608" + x(mac3) + "00", x(scp.generateSecurityMessageAPDU(h("80CA006600"))));
		// data and Le: the C-MAC leaves Le out, and Le follows the C-MAC
		byte[] mac4 = retailMac(smac, cmacInput("80F24000024F00"), enc(Arrays.copyOf(smac, 8), mac3, null));
		assertEquals("84F240000A4F00" + x(mac4) + "FF", x(scp.generateSecurityMessageAPDU(h("80F24000024F00FF"))));
	}

	@Test
	public void scp02CardCryptogramWithOneWrongByteFails() throws Exception {
		String response = scp02Response("D1D2D3D4D5D6");
		// Keeps the first 27 bytes and replaces the last cryptogram byte with 01 or 00, whichever
		// differs from the original.
		String wrong = response.substring(0, 54) + (response.endsWith("00") ? "01" : "00");
		assertFalse(ScpFactory.createSCP(info(wrong, 0x01, 0x15)).isValidCardAuthenticationCryptogram());
	}

	@Test
	public void scp02Level03EncryptsTheDataAfterTheCmac() throws Exception {
		AbsSCP scp = ScpFactory.createSCP(info(scp02Response("D1D2D3D4D5D6"), 0x03, 0x15));
		byte[] senc = scp02SessionKey(ENC, "0182", "000A");
		byte[] smac = scp02SessionKey(MAC, "0101", "000A");
		// No EXTERNAL AUTHENTICATE is sent here, so the first ICV is the zero block put through
		// the same single-DES step.
		byte[] icv = enc(Arrays.copyOf(smac, 8), ZERO, null);
		String apdu = "80E2800003C40100";
		byte[] mac = retailMac(smac, cmacInput(apdu), icv);
		// The clear data is padded and encrypted without its Lc, so 3 bytes become 8 and Lc 10
		// adds the 8 C-MAC bytes; the C-MAC covers the clear command.
		byte[] data = enc(senc, pad80(h("C40100")), ZERO);
		assertEquals("84E2800010" + x(data) + x(mac), x(scp.generateSecurityMessageAPDU(h(apdu))));
		// Le follows the ciphered data and the C-MAC
		byte[] mac2 = retailMac(smac, cmacInput("80F24000024F00"), enc(Arrays.copyOf(smac, 8), mac, null));
		assertEquals("84F2400010" + x(enc(senc, pad80(h("4F00")), ZERO)) + x(mac2) + "FF",
				x(scp.generateSecurityMessageAPDU(h("80F24000024F00FF"))));
	}

	@Test
	public void scp02Option55TakesTheCardChallengeFromTheSdAid() throws Exception {
		String sdAid = "A000000151000000";
		// Option 55 parses no response: the SD AID takes its place, and counter 000A, key version
		// 20 and SCP 02 come as separate arguments.
		AbsSCP scp = ScpFactory.createSCP(new ScpInfo(x(ENC), x(MAC), x(DEK), HOST, sdAid,
				(byte) 0x01, (byte) 0x55, 0x000A, (byte) 0x20, (byte) 0x02));
		byte[] smac = scp02SessionKey(MAC, "0101", "000A");
		// The card challenge is the first 6 bytes of a retail MAC over the padded SD AID under the
		// session MAC key.
		byte[] cardChallenge = Arrays.copyOf(retailMac(smac, pad80(h(sdAid)), ZERO), 6);
		assertArrayEquals(cardChallenge, scp.getSessionKey().getCardChallenge());

		byte[] senc = scp02SessionKey(ENC, "0182", "000A");
		byte[] hostCryptogram = tdesMac(senc, pad80(h("000A" + x(cardChallenge) + HOST)), ZERO);
		String ea = scp.generateExternalAuthenticateAPDU();
		assertEquals("8482010010" + x(hostCryptogram), ea.substring(0, 26));
		// The C-MAC follows 13 bytes (26 hex characters) of header and host cryptogram; it is read
		// back rather than recomputed, then chained into the next ICV.
		byte[] mac = h(ea.substring(26));
		byte[] icv = enc(Arrays.copyOf(smac, 8), mac, null);
		assertEquals("84F240000A4F00" + x(retailMac(smac, cmacInput("80F24000024F00"), icv)),
				x(scp.generateSecurityMessageAPDU(h("80F24000024F00"))));
	}

	@Test
	public void scp02FromSessionKeysGiven() throws Exception {
		String response = scp02Response("D1D2D3D4D5D6");
		byte[] senc = scp02SessionKey(ENC, "0182", "000A");
		byte[] smac = scp02SessionKey(MAC, "0101", "000A");
		// Session keys given directly, with no DEK, must verify the same card cryptogram and give
		// the same EXTERNAL AUTHENTICATE as keys derived from the static ones.
		AbsSCP scp = ScpFactory.createSCP(x(senc), x(smac), null, HOST,
				GpDecoder.decodeInitializeUpdateRespMessage(response), (byte) 0x01);
		assertTrue(scp.isValidCardAuthenticationCryptogram());
		assertEquals(ScpFactory.createSCP(info(response, 0x01, 0x15)).generateExternalAuthenticateAPDU(),
				scp.generateExternalAuthenticateAPDU());
	}

	@Test
	public void scp01OpensAndChainsTheCmac() throws Exception {
		String cardChallenge = "C1C2C3C4C5C6C7C8";
		// The halves interleave: card challenge bytes 4 to 7, host bytes 0 to 3, card bytes 0 to
		// 3, host bytes 4 to 7.
		byte[] derivation = h("C5C6C7C8" + "01020304" + "C1C2C3C4" + "05060708");
		byte[] senc = enc(ENC, derivation, null);
		byte[] smac = enc(MAC, derivation, null);
		byte[] cryptogram = tdesMac(senc, pad80(h(HOST + cardChallenge)), ZERO);
		// There is no counter in SCP01: key version 20 and SCP 01 are followed by the 8-byte card
		// challenge, then the cryptogram.
		String response = "00112233445566778899" + "2001" + cardChallenge + x(cryptogram);

		AbsSCP scp = ScpFactory.createSCP(info(response, 0x01, 0x05));
		assertTrue(scp.isValidCardAuthenticationCryptogram());
		byte[] hostCryptogram = tdesMac(senc, pad80(h(cardChallenge + HOST)), ZERO);
		// SCP01 C-MACs use the full triple-DES MAC, where SCP02 used the retail MAC.
		byte[] mac = tdesMac(smac, cmacInput("8482010008" + x(hostCryptogram)), ZERO);
		assertEquals("8482010010" + x(hostCryptogram) + x(mac), scp.generateExternalAuthenticateAPDU());
		// option 05: the previous C-MAC is the ICV as it is
		byte[] mac2 = tdesMac(smac, cmacInput("80F24000024F00"), mac);
		assertEquals("84F240000A4F00" + x(mac2), x(scp.generateSecurityMessageAPDU(h("80F24000024F00"))));

		// option 15: the previous C-MAC encrypted with triple DES
		scp = ScpFactory.createSCP(info(response, 0x03, 0x15));
		// With no earlier C-MAC the zero block is encrypted under the whole 16-byte session MAC
		// key, not its first 8 bytes as in SCP02.
		byte[] icv = enc(smac, ZERO, null);
		String apdu = "80E2800003C40100";
		byte[] mac3 = tdesMac(smac, cmacInput(apdu), icv);
		// level 03: Lc of the clear data, the data, then padding, encrypted
		byte[] data = enc(senc, pad80(h("03C40100")), ZERO);
		assertEquals("84E2800010" + x(data) + x(mac3), x(scp.generateSecurityMessageAPDU(h(apdu))));
	}

	@Test
	public void unsupportedLevelOptionOrResponseGiveScpException() throws Exception {
		String response = scp02Response("D1D2D3D4D5D6");
		// Creating both channels succeeds; level 02, and option 05 with an SCP02 response, are
		// only rejected once a command is wrapped.
		AbsSCP[] channels = {
				ScpFactory.createSCP(info(response, 0x02, 0x15)),
				ScpFactory.createSCP(info(response, 0x01, 0x05)) };
		for (AbsSCP scp : channels) {
			try {
				scp.generateSecurityMessageAPDU(h("80F24000024F00"));
				fail("level 02 or SCP02 option 05");
			} catch (ScpException expected) {
			}
		}
		// level 00 leaves the command as it is
		assertEquals("80F24000024F00",
				x(ScpFactory.createSCP(info(response, 0x00, 0x15)).generateSecurityMessageAPDU(h("80F24000024F00"))));
		try {
			// A 2-byte response cannot be decoded and fails in createSCP itself.
			ScpFactory.createSCP(info("0102", 0x01, 0x15));
			fail("a response that cannot be decoded");
		} catch (ScpException expected) {
		}
	}
}
