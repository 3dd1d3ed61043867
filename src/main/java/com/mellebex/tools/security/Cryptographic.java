/*
 * Wraps the JCA DES, triple-DES, AES, SHA and RSA services in static helpers that take and return
 * raw byte arrays. The convenience encryptors call tripleDes, des or aes with fixed mode strings.
 * pboc, fullTripleDes and singleDesPlusFinal3Des chain those block calls, and macForPboc3Des and
 * macForAnsix919 build MACs from them. Most methods wrap any failure, including their own argument
 * checks, in CrbAlgorithmException; rsa_pkcs1_v1_5_Padding, macForAnsix919 and xor can throw
 * unchecked exceptions directly.
 */
package com.mellebex.tools.security;

import com.mellebex.util.CrbUtil;

import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.RSAPrivateKeySpec;
import java.security.spec.RSAPublicKeySpec;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.DESedeKeySpec;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class Cryptographic {
	private static final Logger logger = LoggerFactory
			.getLogger(Cryptographic.class);

	public static byte[] encryptBy3DesEcbNopading(byte[] key, byte[] data)
			throws CrbAlgorithmException {
		return tripleDes(key, data, Cipher.ENCRYPT_MODE, "ECB", "NoPadding",
				null);
	}

	public static byte[] encryptBy3DesCbcNopading(byte[] key, byte[] data,
			byte[] iv) throws CrbAlgorithmException {
		return tripleDes(key, data, Cipher.ENCRYPT_MODE, "CBC", "NoPadding", iv);
	}

	/**
	 * 3DES(Triple DES)
	 * 
	 * @param key
	 *            8, 16 or 24 bytes
	 * @param data
	 * @param cipherMode
	 * @param mode
	 *            "ECB","CBC"
	 * @param padding
	 *            "NoPadding","PKCS5Padding","ISO10126PAdding"
	 * @param iv
	 * @return
	 * @throws CrbAlgorithmException
	 */
	public static byte[] tripleDes(byte[] key, byte[] data, int cipherMode,
			String mode, String padding, byte[] iv)
			throws CrbAlgorithmException {
		try {

			if (logger.isDebugEnabled()) {
				logger.debug("source:");
				logger.debug("data:" + CrbUtil.ba2HexString(data));
			}

			// Because this throw sits inside the try, callers see it wrapped in
			// CrbAlgorithmException, not as IllegalArgumentException.
			if ((key.length % 8 != 0) || (key.length == 0)) {
				throw new IllegalArgumentException(
						"Key and factor's length must be multiple of 8 and not equal 0! ");
			}
			// The key is stretched to 24 bytes. An 8-byte K becomes K K K, which acts as single
			// DES, and a 16-byte K1 K2 becomes K1 K2 K1. Any other multiple of 8 copies its first
			// 24 bytes, so a 32-byte key drops its last 8.
			byte[] _key = new byte[24];
			if (key.length == 8) {
				System.arraycopy(key, 0, _key, 0, 8);
				System.arraycopy(key, 0, _key, 8, 8);
				System.arraycopy(key, 0, _key, 16, 8);
			} else if (key.length == 16) {
				System.arraycopy(key, 0, _key, 0, 16);
				System.arraycopy(key, 0, _key, 16, 8);
			} else {
				System.arraycopy(key, 0, _key, 0, 24);
			}
			DESedeKeySpec _dskSpec = new DESedeKeySpec(_key);
			SecretKeyFactory _keyFactory = SecretKeyFactory
					.getInstance("DESede");
			SecretKey _sk = _keyFactory.generateSecret(_dskSpec);

			Cipher _cipher = null;
			String _transformation = "DESede";
			// Only the exact string "CBC" selects CBC, which then needs an 8-byte iv; any other
			// mode, null included, falls to ECB and ignores iv. A null padding means NoPadding.
			if ((mode != null) && (mode.equals("CBC"))) {
				if (padding == null) {
					_transformation = "DESede/CBC/NoPadding";
				} else {
					_transformation = "DESede/CBC/" + padding;
				}
				_cipher = Cipher.getInstance(_transformation);
				_cipher.init(cipherMode, _sk, new IvParameterSpec(iv));
			} else {
				if (padding == null) {
					_transformation = "DESede/ECB/NoPadding";
				} else {
					_transformation = "DESede/ECB/" + padding;
				}
				_cipher = Cipher.getInstance(_transformation);
				_cipher.init(cipherMode, _sk);
			}
			return _cipher.doFinal(data);
		} catch (Exception e) {
			throw new CrbAlgorithmException("tripleDes", e);
		}

	}

	public static byte[] encryptByDesCBCNopading(byte[] key, byte[] data,
			byte[] iv) throws CrbAlgorithmException {
		return des(key, data, Cipher.ENCRYPT_MODE, "CBC", "NoPadding", iv);
	}

	public static byte[] des(byte[] key, byte[] data, int cipherMode,
			String mode, String padding, byte[] iv)
			throws CrbAlgorithmException {
		try {
			// DESKeySpec takes the first 8 bytes of key; mode and padding are chosen the same way
			// as in tripleDes.
			DESKeySpec _dks = new DESKeySpec(key);
			SecretKeyFactory _skFactory = SecretKeyFactory.getInstance("DES");
			SecretKey _sk = _skFactory.generateSecret(_dks);

			Cipher _cipher = null;
			String _transformation = "DES";
			if ((mode != null) && (mode.equals("CBC"))) {
				if (padding == null) {
					_transformation = "DES/CBC/NoPadding";
				} else {
					_transformation = "DES/CBC/" + padding;
				}
				_cipher = Cipher.getInstance(_transformation);
				_cipher.init(cipherMode, _sk, new IvParameterSpec(iv));
			} else {
				if (padding == null) {
					_transformation = "DES/ECB/NoPadding";
				} else {
					_transformation = "DES/ECB/" + padding;
				}
				_cipher = Cipher.getInstance(_transformation);
				_cipher.init(cipherMode, _sk);
			}
			return _cipher.doFinal(data);
		} catch (Exception e) {
			throw new CrbAlgorithmException("des", e);
		}
	}

	/**
	 * <p>
	 * Description:<br>
	 * 按PBOC方式对分散因子进行加密
	 * </p>
	 * 
	 * @param key
	 * @param factor
	 * @param padding
	 * @return
	 * @throws CrbAlgorithmException
	 */
	public static byte[] pboc(byte[] key, byte[] factor, byte padding)
			throws CrbAlgorithmException {

		try {

			// Builds a 16-byte result. The left half is the first 8 bytes of the 3DES-ECB
			// encryption of the padded factor. The right half is the same, taken after the padded
			// factor's first 8 bytes are bit-inverted.
			byte[] _rt = new byte[16];
			byte[] _factor = CrbUtil.padding(factor, padding, padding,
					false);
			byte[] _ba = encryptBy3DesEcbNopading(key, _factor);
			System.arraycopy(_ba, 0, _rt, 0, 8);

			for (int i = 0; i < 8; i++) {
				// XOR with 0xFFFFFFFF, cut to a byte, flips all 8 bits, e.g. 0x12 becomes 0xED;
				// this changes the padded array in place before the second encryption.
				_factor[i] = ((byte) (_factor[i] ^ 0xFFFFFFFF));
			}

			_ba = encryptBy3DesEcbNopading(key, _factor);
			System.arraycopy(_ba, 0, _rt, 8, 8);
			return _rt;
		} catch (Exception e) {
			throw new CrbAlgorithmException("pboc", e);
		}

	}

	/**
	 * <p>
	 * Description:<br>
	 * 按PBOC方式对分散因子进行加密，填充字节为0x20
	 * </p>
	 * 
	 * @param key
	 * @param factor
	 * @return
	 * @throws CrbAlgorithmException
	 */
	public static byte[] pboc(byte[] key, byte[] factor)
			throws CrbAlgorithmException {

		return pboc(key, factor, (byte) 0x20);

	}

	public static byte[] messageDigestBySHA1(byte[] data)
			throws CrbAlgorithmException {
		try {
			// Null or empty input is refused, and the NullPointerException is wrapped like any
			// digest failure.
			if ((data == null) || (data.length == 0)) {
				throw new NullPointerException("data.");
			}
			MessageDigest md = MessageDigest.getInstance("SHA-1");
			md.update(data);
			return md.digest();
		} catch (Exception e) {
			throw new CrbAlgorithmException("messageDigestBySHA1", e);
		}
	}

	public static byte[] messageDigestBy256(byte[] data)
			throws CrbAlgorithmException {
		try {
			// Same null-or-empty rule as the SHA-1 digest above.
			if ((data == null) || (data.length == 0)) {
				throw new NullPointerException("data.");
			}
			MessageDigest md = MessageDigest.getInstance("SHA-256");
			md.update(data);
			return md.digest();
		} catch (Exception e) {
			throw new CrbAlgorithmException("messageDigestBySHA1", e);
		}
	}

	/**
	 * 对数据逐块做3DES CBC链式运算，返回最后一个分组
	 * 
	 * @param key
	 * @param data
	 * @param icv
	 * @return
	 * @throws CrbAlgorithmException
	 */
	public static byte[] fullTripleDes(byte[] key, byte[] data, byte[] icv)
			throws CrbAlgorithmException {
		try {
			// A null or empty icv becomes eight zero bytes.
			if ((icv == null) || (icv.length == 0)) {
				icv = new byte[8];
			}
			byte[] result = icv;
			byte[] temp = new byte[8];
			// Only whole 8-byte blocks are used, each encrypted with the previous output as its
			// iv. For example, 20 bytes of data run two blocks and ignore the last 4, and with
			// under 8 bytes the icv itself is returned.
			int j = data.length >>> 3;
			for (int i = 0; i < j; i++) {
				System.arraycopy(data, i << 3, temp, 0, 8);
				result = encryptBy3DesCbcNopading(key, temp, result);
			}

			return result;
		} catch (Exception e) {
			throw new CrbAlgorithmException("fullTripleDes", e);
		}
	}

	public static byte[] singleDesPlusFinal3Des(byte[] key, byte[] data,
			byte[] icv) throws CrbAlgorithmException {
		try {
			if ((icv == null) || (icv.length == 0)) {
				icv = new byte[8];
			}
			// The first 8 key bytes form the single-DES key for every block but the last.
			byte[] leftHalfKey = new byte[8];
			System.arraycopy(key, 0, leftHalfKey, 0, 8);
			byte[] result = icv;
			byte[] temp = new byte[8];
			// All blocks but the last are chained with single DES, and the last 8 bytes of data
			// then get 3DES with the chained value as iv. For 24 bytes, blocks 0-7 and 8-15 use
			// DES and 16-23 use 3DES. If the length is not a multiple of 8, the last block
			// overlaps the bytes before it; data under 8 bytes fails on the copy and is wrapped.
			int j = (data.length >>> 3) - 1;
			for (int i = 0; i < j; i++) {
				System.arraycopy(data, i << 3, temp, 0, 8);
				result = encryptByDesCBCNopading(leftHalfKey, temp, result);
			}
			// final triple des
			System.arraycopy(data, data.length - 8, temp, 0, 8);
			result = encryptBy3DesCbcNopading(key, temp, result);
			return result;
		} catch (Exception e) {
			throw new CrbAlgorithmException("singleDesPlusFinal3Des", e);
		}
	}

	public static byte[] rsa_pkcs1_v1_5_Padding(byte[] m, int emLen)
			throws CrbAlgorithmException {
		// Builds 00 01 FF...FF 00 T, where T is this 15-byte prefix followed by the 20-byte SHA-1
		// of m, so tLen is 35.
		byte digestAlgorithmId[] = { 48, 33, 48, 9, 6, 5, 43, 14, 3, 2, 26, 5,
				0, 4, 20 }; // SHA-1
		byte h[] = messageDigestBySHA1(m);
		int tLen = h.length + digestAlgorithmId.length;
		byte t[] = new byte[tLen];
		System.arraycopy(digestAlgorithmId, 0, t, 0, digestAlgorithmId.length);
		System.arraycopy(h, 0, t, digestAlgorithmId.length, h.length);
		// emLen must leave room for at least 8 FF bytes plus the three marker bytes, so 46 is the
		// minimum; emLen 128 gives psLen 90.
		if (emLen < (tLen + 11)) {
			throw new IllegalArgumentException("emLen.");
		}
		int psLen = emLen - tLen - 3;
		byte ps[] = new byte[psLen];
		for (int i = 0; i < ps.length; i++) {
			ps[i] = -1;
		}
		// em[2+psLen] is never written, so it keeps Java's default 0 and serves as the separator
		// before T.
		byte em[] = new byte[3 + tLen + psLen];
		em[0] = 0;
		em[1] = 1;
		System.arraycopy(ps, 0, em, 2, psLen);
		System.arraycopy(t, 0, em, psLen + 3, tLen);
		return em;

	}

	public static byte[] signatue(byte[] message, String privateExponent,
			String modulus) throws CrbAlgorithmException {

		try {
			// Modulus and exponent arrive as hex strings and are parsed by BigInteger in radix 16.
			// Signing uses SHA1withRSA, so digest and padding come from the provider, not from
			// rsa_pkcs1_v1_5_Padding.
			KeyFactory keyFactory = KeyFactory.getInstance("RSA");
			PrivateKey privateKey = keyFactory
					.generatePrivate(new RSAPrivateKeySpec(new BigInteger(
							modulus, 16), new BigInteger(privateExponent, 16)));

			Signature signatue = Signature.getInstance("SHA1withRSA");
			signatue.initSign(privateKey);
			signatue.update(message);
			return signatue.sign();
		} catch (Exception e) {
			throw new CrbAlgorithmException("signatue", e);
		}
	}

	public static boolean verify(byte[] message, byte[] signature,
			String modulus, String publicExponent)
			throws CrbAlgorithmException {
		try {
			KeyFactory keyFactory = KeyFactory.getInstance("RSA");
			PublicKey publicKey = keyFactory
					.generatePublic(new RSAPublicKeySpec(new BigInteger(modulus,
							16), new BigInteger(publicExponent, 16)));
			// Returns false for a signature that does not match; malformed keys or signatures
			// surface as CrbAlgorithmException instead.
			Signature sign = Signature.getInstance("SHA1withRSA");
			sign.initVerify(publicKey);
			sign.update(message);
			return sign.verify(signature);
		} catch (Exception e) {
			throw new CrbAlgorithmException("verify", e);
		}
	}

	public static byte[] macForAnsix919(byte[] key, byte[] data)
			throws CrbAlgorithmException {
		// The key must be at least 16 bytes: the first 8 are the left key and the next 8 the right
		// key. A shorter key throws outside any try, so that exception is not wrapped.
		byte[] kl = new byte[8];
		byte[] kr = new byte[8];
		System.arraycopy(key, 0, kl, 0, 8);
		System.arraycopy(key, 8, kr, 0, 8);
		int pd = data.length % 8;
		byte[] temp = null;
		// Zero bytes fill the data out to a multiple of 8 only when needed, and aligned data gets
		// no extra block. Empty data skips the loop, so the final steps run on eight zero bytes.
		if (pd != 0) {
			temp = new byte[data.length + 8 - pd];
			System.arraycopy(data, 0, temp, 0, data.length);
		} else
			temp = data;

		byte[] t = new byte[8];
		byte[] t1 = new byte[8];
		// Each block is XORed into the running value and DES-encrypted with the left key; the
		// first block has nothing to XOR with.
		for (int i = 0; i < temp.length; i += 8) {
			System.arraycopy(temp, i, t, 0, 8);
			if (i == 0) {
				t1 = des(kl, t, Cipher.ENCRYPT_MODE, "ECB", null, null);
			} else {
				t1 = xor(t1, t);
				t1 = des(kl, t1, Cipher.ENCRYPT_MODE, "ECB", null, null);
			}
		}
		// Decrypting with the right key and re-encrypting with the left key makes the last step a
		// two-key 3DES encryption of the chained value.
		t1 = des(kr, t1, Cipher.DECRYPT_MODE, "ECB", null, null);
		t1 = des(kl, t1, Cipher.ENCRYPT_MODE, "ECB", null, null);
		return t1;
	}

	/**
	 * Writes the result into v1 and returns that same array; v2 must be at least as long as v1.
	 */
	public static byte[] xor(byte[] v1, byte[] v2) {
		for (int i = 0; i < v1.length; i++) {
			v1[i] = (byte) (v1[i] ^ v2[i]);
		}
		return v1;
	}

	public static byte[] macForPboc3Des(byte[] key, byte[] data)
			throws CrbAlgorithmException {
		// Defaults the icv to eight zero bytes.
		return macForPboc3Des(key, data, new byte[8]);
	}

	public static byte[] macForPboc3Des(byte[] key, byte[] data, byte[] icv)
			throws CrbAlgorithmException {
		if (key == null) {
			throw new NullPointerException("key.");
		}
		if (data == null) {
			throw new NullPointerException("data.");
		}
		// Pads through CrbUtil.padding with 0x80 and 0x00 before chaining. singleDesPlusFinal3Des
		// treats the last 8 bytes as the final 3DES block, using the key's first 8 bytes for the
		// DES blocks and the whole key for the last.
		data = CrbUtil.padding(data, (byte) 0x80, (byte) 0x00, true);
		return singleDesPlusFinal3Des(key, data, icv);
	}

	/**
	 * The argument order is data then key, the reverse of the DES helpers.
	 */
	public static byte[] encryptByAesEcbNopading(byte[] data, byte[] key)
			throws CrbAlgorithmException {
		return aes(data, key, Cipher.ENCRYPT_MODE, "ECB", null, null);
	}

	public static byte[] encryptByAesCbcNopading(byte[] data, byte[] key,
			byte[] iv) throws CrbAlgorithmException {
		return aes(data, key, Cipher.ENCRYPT_MODE, "CBC", null, iv);
	}

	/**
	 * 
	 * @param data
	 * @param key
	 * @param cipherMode
	 * @param mode
	 *            "ECB","CBC"
	 * @param padding
	 *            "NoPadding","PKCS5Padding","ISO10126PAdding"
	 * @param iv
	 * @return
	 * @throws CrbAlgorithmException
	 */
	public static byte[] aes(byte[] data, byte[] key, int cipherMode,
			String mode, String padding, byte[] iv)
			throws CrbAlgorithmException {
		try {
			if (data == null) {
				throw new NullPointerException("data.");
			}
			// Only 16, 24 or 32-byte keys pass, and like the other checks inside the try, a
			// failure surfaces as CrbAlgorithmException. Mode and padding are chosen as in
			// tripleDes, with iv needed only for CBC.
			if ((key.length != 16) && (key.length != 24) && (key.length != 32)) {
				throw new IllegalArgumentException(
						"Key and factor's length must be 16 or 24 or 32 bytes! ");
			}
			SecretKeySpec sk = new SecretKeySpec(key, "AES");
			Cipher cipher = null;
			String _transformation = "AES";
			if ((mode != null) && (mode.equals("CBC"))) {
				if (padding == null) {
					_transformation = "AES/CBC/NoPadding";
				} else {
					_transformation = "AES/CBC/" + padding;
				}
				cipher = Cipher.getInstance(_transformation);
				cipher.init(cipherMode, sk, new IvParameterSpec(iv));
			} else {
				if (padding == null) {
					_transformation = "AES/ECB/NoPadding";
				} else {
					_transformation = "AES/ECB/" + padding;
				}
				cipher = Cipher.getInstance(_transformation);
				cipher.init(cipherMode, sk);
			}
			return cipher.doFinal(data);
		} catch (Exception e) {
			throw new CrbAlgorithmException("encryptByAES().", e);
		}
	}

	/**
	 * Encrypts one all-zero 16-byte block with a fixed 16-byte key in AES-ECB and prints the hex
	 * result, as a manual check of the aes path.
	 */
	public static void main(String[] args) throws CrbAlgorithmException {
		byte[] key = CrbUtil.hexString2Ba("2b7e151628aed2a6abf7158809cf4f3c");
		byte[] data = CrbUtil.hexString2Ba("00000000000000000000000000000000");
		byte[] rlt = encryptByAesEcbNopading(data, key);
		System.out.println(CrbUtil.ba2HexString(rlt));
	}
}
