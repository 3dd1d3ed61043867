/*
 * Checks Cryptographic's block ciphers, MACs, key diversification, digests and RSA signing.
 * Results are compared either with fixed expected values or with the TestCrypto helpers enc,
 * tdesMac, retailMac and pad80 on the same keys and data. Short keys and empty data are expected
 * to raise CrbAlgorithmException.
 */
package com.mellebex.tools.security;

import static com.mellebex.TestCrypto.enc;
import static com.mellebex.TestCrypto.h;
import static com.mellebex.TestCrypto.pad80;
import static com.mellebex.TestCrypto.retailMac;
import static com.mellebex.TestCrypto.tdesMac;
import static com.mellebex.TestCrypto.x;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.math.BigInteger;
import java.security.KeyPairGenerator;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.util.Arrays;

import javax.crypto.Cipher;

import org.junit.Test;

/**
 * Published vectors (FIPS 81 DES, FIPS 197 AES, FIPS 180 SHA) and, for the MACs, ISO/IEC 9797-1
 * computed here with javax.crypto.
 */
public class CryptographicTest {

	static final byte[] K16 = h("0123456789ABCDEFFEDCBA9876543210");
	static final byte[] DATA = h("4E6F77206973207468652074696D6520666F7220616C6C20");

	@Test
	public void desTripleDesAndAesVectors() throws Exception {
		byte[] key = h("0123456789ABCDEF");
		// FIPS 81: "Now is t" under 0123456789ABCDEF
		assertEquals("3FA40E8A984D4815", x(Cryptographic.des(key, h("4E6F772069732074"), Cipher.ENCRYPT_MODE, "ECB", null, null)));
		// one 8-byte key makes triple DES single DES
		assertEquals("3FA40E8A984D4815", x(Cryptographic.encryptBy3DesEcbNopading(key, h("4E6F772069732074"))));
		// A 16-byte key with a zero ICV, compared with enc on the same inputs.
		assertEquals(x(enc(K16, DATA, new byte[8])), x(Cryptographic.encryptBy3DesCbcNopading(K16, DATA, new byte[8])));
		// 24 bytes give three distinct 8-byte keys.
		byte[] k24 = h("0123456789ABCDEFFEDCBA987654321089ABCDEF01234567");
		byte[] cipher = Cryptographic.tripleDes(k24, DATA, Cipher.ENCRYPT_MODE, "ECB", null, null);
		assertEquals(x(enc(k24, DATA, null)), x(cipher));
		// Decrypting the ECB result must give DATA back.
		assertEquals(x(DATA), x(Cryptographic.tripleDes(k24, cipher, Cipher.DECRYPT_MODE, "ECB", null, null)));
		// FIPS 197 appendix C.1
		byte[] aesKey = h("00CF3BA3E3CC6CC2887CA4115725F521");
		assertEquals("69C4E0D86A7B0430D8CDB78070B4C55A",
				x(Cryptographic.encryptByAesEcbNopading(h("00112233445566778899AABBCCDDEEFF"), aesKey)));
		// For a single block under a zero IV, CBC equals ECB, since the first block is XORed with
		// zeros.
		assertEquals("69C4E0D86A7B0430D8CDB78070B4C55A",
				x(Cryptographic.encryptByAesCbcNopading(h("00112233445566778899AABBCCDDEEFF"), aesKey, new byte[16])));
		// A 6-byte key and an empty key must both fail.
		byte[][] badKeys = { h("0123456789AB"), new byte[0] };
		for (byte[] bad : badKeys) {
			try {
				Cryptographic.tripleDes(bad, DATA, Cipher.ENCRYPT_MODE, "ECB", null, null);
				fail("key of " + bad.length + " bytes");
			} catch (CrbAlgorithmException expected) {
			}
		}
		try {
			// AES keys are 16, 24 or 32 bytes, so 15 must fail.
			Cryptographic.encryptByAesEcbNopading(DATA, new byte[15]);
			fail("AES key of 15 bytes");
		} catch (CrbAlgorithmException expected) {
		}
	}

	@Test
	public void macsAndDiversification() throws Exception {
		byte[] icv = h("0102030405060708");
		assertEquals(x(tdesMac(K16, DATA, icv)), x(Cryptographic.fullTripleDes(K16, DATA, icv)));
		// A null ICV must give the same MAC as a zero ICV.
		assertEquals(x(tdesMac(K16, DATA, new byte[8])), x(Cryptographic.fullTripleDes(K16, DATA, null)));
		// singleDesPlusFinal3Des must match retailMac under the same ICV.
		assertEquals(x(retailMac(K16, DATA, icv)), x(Cryptographic.singleDesPlusFinal3Des(K16, DATA, icv)));
		// X9.19: zero padding only when needed; PBOC: 80 00 padding always
		byte[] odd = Arrays.copyOf(DATA, 13);
		// 13 bytes are zero-filled to 16 before the MAC.
		assertEquals(x(retailMac(K16, Arrays.copyOf(odd, 16), new byte[8])), x(Cryptographic.macForAnsix919(K16, odd)));
		// 24 bytes are already a multiple of 8, so nothing is added.
		assertEquals(x(retailMac(K16, DATA, new byte[8])), x(Cryptographic.macForAnsix919(K16, DATA)));
		// The expected MAC applies pad80 even though DATA's 24 bytes fill three blocks.
		assertEquals(x(retailMac(K16, pad80(DATA), new byte[8])), x(Cryptographic.macForPboc3Des(K16, DATA)));
		// PBOC key diversification: factor and its complement, each under triple DES
		byte[] factor = h("1122334455");
		// The 5-byte factor is filled to 8 bytes with 20 20 20.
		byte[] padded = h("1122334455202020");
		byte[] not = new byte[8];
		for (int i = 0; i < 8; i++) {
			// Each byte is inverted, so 11 becomes EE.
			not[i] = (byte) ~padded[i];
		}
		// The 16-byte result is the two ECB encryptions, plain half first.
		assertEquals(x(enc(K16, padded, null)) + x(enc(K16, not, null)), x(Cryptographic.pboc(K16, factor)));
	}

	@Test
	public void shaVectors() throws Exception {
		assertEquals("A9993E364706816ABA3E25717850C26C9CD0D89D", x(Cryptographic.messageDigestBySHA1("abc".getBytes("ASCII"))));
		assertEquals("BA7816BF8F01CFEA414140DE5DAE2223B00361A396177A9CB410FF61F20015AD",
				x(Cryptographic.messageDigestBy256("abc".getBytes("ASCII"))));
		try {
			// Empty input must fail rather than give a digest.
			Cryptographic.messageDigestBySHA1(new byte[0]);
			fail("empty data");
		} catch (CrbAlgorithmException expected) {
		}
	}

	@Test
	public void rsaSignThenVerify() throws Exception {
		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
		// 1024 bits give a 128-byte modulus, the length passed for padding below.
		generator.initialize(1024);
		java.security.KeyPair pair = generator.generateKeyPair();
		String n = ((RSAPublicKey) pair.getPublic()).getModulus().toString(16);
		String e = ((RSAPublicKey) pair.getPublic()).getPublicExponent().toString(16);
		String d = ((RSAPrivateKey) pair.getPrivate()).getPrivateExponent().toString(16);
		byte[] message = "load file data block".getBytes("ASCII");
		// The keys are handed over as the hex strings from BigInteger.toString(16).
		byte[] signature = Cryptographic.signatue(message, d, n);
		assertTrue(Cryptographic.verify(message, signature, n, e));
		// Changing one letter must make verification fail.
		assertFalse(Cryptographic.verify("load file data blocK".getBytes("ASCII"), signature, n, e));
		// the signature opened with the public key is the EMSA-PKCS1-v1_5 encoding
		byte[] opened = new BigInteger(1, signature).modPow(new BigInteger(e, 16), new BigInteger(n, 16)).toByteArray();
		byte[] em = Cryptographic.rsa_pkcs1_v1_5_Padding(message, 128);
		assertEquals(x(Arrays.copyOfRange(em, 1, 128)), x(opened));
	}
}
