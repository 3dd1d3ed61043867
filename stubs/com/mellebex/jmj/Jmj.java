/*
 * STAND-IN, not the real client: the hardware security module is a device that cannot be had
 * here. This class computes on this machine with Cryptographic, on the key as given (the key
 * index is not used) and with a zero IV for CBC, so that the packagers' module path gives the
 * bytes of their software path for the same keys.
 */
package com.mellebex.jmj;

import com.mellebex.tools.security.CrbAlgorithmException;
import com.mellebex.tools.security.Cryptographic;
import com.mellebex.util.CrbUtil;

import javax.crypto.Cipher;

public class Jmj {

	/**
	 * DES or triple DES, ECB or CBC, no padding, on hex data with a hex key. Returns the status
	 * "00" and the result in hex.
	 */
	public static String[] coding(int keyIndex, boolean encrypt, boolean singleDes, boolean ecb,
			String keyHex, String dataHex) {
		try {
			byte[] key = CrbUtil.hexString2Ba(keyHex);
			byte[] data = CrbUtil.hexString2Ba(dataHex);
			int cipherMode = encrypt ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE;
			String mode = ecb ? "ECB" : "CBC";
			byte[] iv = ecb ? null : new byte[8];
			byte[] result = singleDes
					? Cryptographic.des(key, data, cipherMode, mode, "NoPadding", iv)
					: Cryptographic.tripleDes(key, data, cipherMode, mode, "NoPadding", iv);
			return new String[] { "00", CrbUtil.ba2HexString(result) };
		} catch (CrbAlgorithmException e) {
			throw new IllegalStateException("coding", e);
		}
	}

	/**
	 * The same with no key index. What the first flag selects on the module is not known from its
	 * callers; this stand-in does not use it.
	 */
	public static String[] coding(boolean flag, boolean encrypt, boolean singleDes, boolean ecb,
			String keyHex, String dataHex) {
		return coding(0, encrypt, singleDes, ecb, keyHex, dataHex);
	}
}
