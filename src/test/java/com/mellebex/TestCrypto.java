package com.mellebex;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Expected values for the tests, computed straight with javax.crypto, apart from the library.
 */
public final class TestCrypto {

	public static byte[] h(String hex) {
		byte[] ba = new byte[hex.length() / 2];
		for (int i = 0; i < ba.length; i++) {
			ba[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
		}
		return ba;
	}

	public static String x(byte[] ba) {
		StringBuilder sb = new StringBuilder();
		for (byte b : ba) {
			sb.append(String.format("%02X", b & 0xFF));
		}
		return sb.toString();
	}

	public static List<String> hex(List<byte[]> list) {
		List<String> strs = new ArrayList<String>();
		for (byte[] ba : list) {
			strs.add(x(ba));
		}
		return strs;
	}

	public static String repeat(String hex, int times) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < times; i++) {
			sb.append(hex);
		}
		return sb.toString();
	}

	public static byte[] cat(byte[]... parts) {
		int len = 0;
		for (byte[] p : parts) {
			len += p.length;
		}
		byte[] ba = new byte[len];
		int off = 0;
		for (byte[] p : parts) {
			System.arraycopy(p, 0, ba, off, p.length);
			off += p.length;
		}
		return ba;
	}

	/** ISO/IEC 9797-1 padding method 2: 80, then 00 up to a multiple of 8, always added. */
	public static byte[] pad80(byte[] data) {
		byte[] ba = Arrays.copyOf(data, (data.length / 8 + 1) * 8);
		ba[data.length] = (byte) 0x80;
		return ba;
	}

	/** DES (8-byte key) or two/three-key triple DES, ECB when iv is null, else CBC; no padding. */
	public static byte[] crypt(int mode, byte[] key, byte[] data, byte[] iv) {
		try {
			String alg = key.length == 8 ? "DES" : "DESede";
			byte[] k = key.length == 16 ? cat(key, Arrays.copyOf(key, 8)) : key;
			Cipher c = Cipher.getInstance(alg + (iv == null ? "/ECB" : "/CBC") + "/NoPadding");
			if (iv == null) {
				c.init(mode, new SecretKeySpec(k, alg));
			} else {
				c.init(mode, new SecretKeySpec(k, alg), new IvParameterSpec(iv));
			}
			return c.doFinal(data);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	public static byte[] enc(byte[] key, byte[] data, byte[] iv) {
		return crypt(Cipher.ENCRYPT_MODE, key, data, iv);
	}

	public static byte[] lastBlock(byte[] ba) {
		return Arrays.copyOfRange(ba, ba.length - 8, ba.length);
	}

	/** ISO/IEC 9797-1 MAC algorithm 1 with triple DES over padded data. */
	public static byte[] tdesMac(byte[] key, byte[] padded, byte[] icv) {
		return lastBlock(enc(key, padded, icv));
	}

	/** ISO/IEC 9797-1 MAC algorithm 3 (retail MAC): single DES chain, triple DES on the last block. */
	public static byte[] retailMac(byte[] key, byte[] padded, byte[] icv) {
		byte[] chain = icv;
		int last = padded.length - 8;
		if (last > 0) {
			chain = lastBlock(enc(Arrays.copyOf(key, 8), Arrays.copyOf(padded, last), icv));
		}
		return enc(key, Arrays.copyOfRange(padded, last, padded.length), chain);
	}
}
