/*
 * Static helpers for card secure messaging built on Cryptographic and CrbUtil.
 * generateApduWithCMac appends a MAC to a plain command APDU. encryptionData takes that output and
 * encrypts its data field while keeping the MAC and any Le byte, so the MAC covers the plain data.
 * The only shared state is the static logger.
 */
package com.mellebex.gp.util;

import com.mellebex.gp.abs.ScpException;
import com.mellebex.tools.security.CrbAlgorithmException;
import com.mellebex.tools.security.Cryptographic;
import com.mellebex.util.CrbUtil;
import com.mellebex.util.StringFormat;

import javax.crypto.Cipher;

import org.apache.log4j.Logger;

/**
 * GP常用方法类
 */
public final class GpUtil {
	/**
	 * encryptionData logs keys and data to it at debug level.
	 */
	public static final Logger log = Logger.getLogger(GpUtil.class);

	/**
	 * 生成KCV
	 * 
	 * @param key
	 *            加密密钥
	 * @param len
	 *            截取KCV的长度
	 * @param isDesKey
	 *            true:以key加密全零数据 false:以全零密钥加密填充后的key
	 * @return byte[]
	 * @throws Exception
	 */
	public static final byte[] keyCheckValue(byte[] key, int len, boolean isDesKey) throws Exception {
		// len must not exceed the ciphertext length, or the final arraycopy throws.
		byte[] result = new byte[len];
		byte[] encData = null;
		if (isDesKey) {
			byte[] initData = new byte[8];
			encData = Cryptographic.tripleDes(key, initData, Cipher.ENCRYPT_MODE, "ECB", "NoPadding", null);
		} else {
			byte[] encKey = new byte[16];
			// Here the padded key is the data and a new 16-byte array is the key.
			encData = Cryptographic.tripleDes(encKey, CrbUtil.padding(key, (byte) 0x80, (byte) 0x00, true),
					Cipher.ENCRYPT_MODE, "ECB", "NoPadding", null);
		}
		System.arraycopy(encData, 0, result, 0, len);
		return result;
	}

	/**
	 * 加密密钥
	 * 
	 * @param key
	 *            加密密钥
	 * @param keyData
	 *            密钥
	 * @param keyType
	 *            算法类型
	 * @return byte[]
	 * @throws Exception
	 */
	public static byte[] putKeyEnc(byte[] key, byte[] keyData, int keyType) throws Exception {
		final byte[] iv = new byte[8];
		switch (keyType) {
		case 0x80: // 3DES ECB
			return Cryptographic.encryptBy3DesEcbNopading(key, keyData);
		case 0x82: // 3DES CBC
			return Cryptographic.encryptBy3DesCbcNopading(key, keyData, iv);
		case 0x83: // DES ECB
			return Cryptographic.des(key, keyData, Cipher.ENCRYPT_MODE, "ECB", "NoPadding", null);
		case 0x84: // DES CBC
			return Cryptographic.encryptByDesCBCNopading(key, keyData, iv);
		// 目前明文传存
		case 0xA0:
		case 0xA1:
		case 0xA2:
		case 0xA3:
		case 0xA4:
		case 0xA5:
		case 0xA6:
		case 0xA7:
		case 0xA8:
			return keyData;
		default:
			// Unknown codes yield null, so callers must check.
			return null;
		}
	}

	/**
	 * 计算APDU指令的签名
	 * 
	 * @param apdu
	 *            原始apdu
	 * @param smacSessionKey
	 *            mac密钥
	 * @param icv
	 *            初始向量
	 * @param getMac
	 *            用来获取生成的mac的字节数组
	 * @param isScp01
	 *            true:全3DES计算mac false:单DES加末轮3DES计算mac
	 * @return byte[] 返回APDU+CMAC
	 * @throws Exception
	 */
	public static byte[] generateApduWithCMac(byte[] apdu, byte[] smacSessionKey, byte[] icv, byte[] getMac,
			boolean isScp01) throws Exception {
		int le = -1; // 计算mac时以-1代表不需要获取le字段
		// Sets bit 0x04 of CLA in the caller's array too, so 80 becomes 84.
		apdu[0] |= 4; // 修改cla字段为安全报文
		final int lc = apdu.length > 4 ? apdu[4] & 0xff : 0;
		byte[] temp = null;
		if (apdu.length == 4) { // 没有lc和le字段
			temp = new byte[5];
			System.arraycopy(apdu, 0, temp, 0, 4);
			temp[4] = 0x08;
		} else if (apdu.length == 5) { // 只有le字段
			temp = new byte[5];
			System.arraycopy(apdu, 0, temp, 0, 4);
			temp[4] = 0x08;
			// Five bytes means header plus Le, so byte 4 is Le, not Lc.
			le = lc;
		} else { // 有lc字段 可能有le字段
			// Le exists only when the array is header, Lc, data and exactly one more byte.
			if (apdu.length - lc == 6) {
				le = apdu[apdu.length - 1] & 0xff;
			}
			// 除le字段外的所有apdu字段
			temp = new byte[5 + lc];
			System.arraycopy(apdu, 0, temp, 0, 4);
			// Lc is raised by 8 so the MAC covers the header as it is sent. Example: 80 E2 00 00
			// 03 AA BB CC gives lc 3 and no Le (8 - 3 = 5), so temp is 84 E2 00 00 0B AA BB CC.
			temp[4] = (byte) (lc + 8);
			System.arraycopy(apdu, 5, temp, 5, lc);
		}

		byte[] padData = CrbUtil.padding(temp, (byte) 0x80, (byte) 0x00, true);
		if (isScp01)
			padData = Cryptographic.fullTripleDes(smacSessionKey, padData, icv);
		else
			padData = Cryptographic.singleDesPlusFinal3Des(smacSessionKey, padData, icv);
		// getMac needs room for at least 8 bytes.
		System.arraycopy(padData, 0, getMac, 0, 8);
		// Result is temp, then the MAC, then Le if one was found, which makes 16 bytes in the
		// example above.
		byte[] result = new byte[temp.length + 8 + (le == -1 ? 0 : 1)];
		System.arraycopy(temp, 0, result, 0, temp.length);
		System.arraycopy(padData, 0, result, temp.length, 8);
		if (le != -1) {
			result[result.length - 1] = (byte) le;
		}
		return result;
	}

	/**
	 * 加密apdu指令的数据域
	 * 
	 * @param sencSessionKey
	 *            数据加密子密钥
	 * @param apduWithCmac
	 *            带CMAC的apdu
	 * @param isScp01
	 *            是否展开（在加密前的明文头部插入一个字节，表示数据域原有的长度）
	 * @return byte[] apdu 由4个字节的应用头、数据长度（1个字节）、加密的数据和8个字节的安全信息（MAC）组成
	 * @throws Exception
	 */
	public static byte[] encryptionData(byte[] sencSessionKey, byte[] apduWithCmac, boolean isScp01) throws Exception {
		if (GpUtil.log.isDebugEnabled()) {
			GpUtil.log.debug("encryptionData: ");
			GpUtil.log.debug(StringFormat.append("sencSessionKey", sencSessionKey));
			GpUtil.log.debug(StringFormat.append("apduWithCmac", apduWithCmac));
			GpUtil.log.debug(StringFormat.append("isScp01", isScp01));
		}
		// Input is generateApduWithCMac output, whose Lc includes the 8 MAC bytes.
		int dataLen = (apduWithCmac[4] & 0xff) - 8;
		byte[] temp = new byte[dataLen + (isScp01 ? 1 : 0)];
		// SCP01需要在加密数据域头部插入一个字节，代表数据域的长度
		if (isScp01) {
			if (dataLen == 0) {
				temp[0] = 0;
			} else {
				temp[0] = (byte) dataLen;
				System.arraycopy(apduWithCmac, 5, temp, 1, dataLen);
			}
		} else
			System.arraycopy(apduWithCmac, 5, temp, 0, dataLen);
		temp = CrbUtil.padding(temp, (byte) 0x80, (byte) 0x00, true); // 加密前填充
		if (GpUtil.log.isDebugEnabled()) {
			GpUtil.log.debug(new StringBuilder("padding data: ").append(CrbUtil.ba2HexString(temp)).append("\n")
					.toString());
		}
		temp = Cryptographic.encryptBy3DesCbcNopading(sencSessionKey, temp, new byte[8]); // 对数据域加密
		dataLen = temp.length;
		int le = -1;
		// Le exists when the array is 6 bytes longer than Lc.
		if (apduWithCmac.length - (apduWithCmac[4] & 0xff) == 6) {
			le = apduWithCmac[apduWithCmac.length - 1] & 0xff;
		}
		// 13 = 4 header bytes + Lc + 8 MAC bytes, plus one more for Le.
		byte[] result = new byte[13 + dataLen + (le == -1 ? 0 : 1)];
		// 生成加密后APDU
		System.arraycopy(apduWithCmac, 0, result, 0, 4);
		result[4] = (byte) (dataLen + 8);
		System.arraycopy(temp, 0, result, 5, dataLen);
		// Copies the trailing MAC, plus Le when present, from the end of the input.
		System.arraycopy(apduWithCmac, apduWithCmac.length - (le == -1 ? 8 : 9), result, 5 + dataLen, (le == -1 ? 8 : 9));
		return result;
	}

	/**
	 * @return baTotalLen
	 */
	public static int getBaTotalLen(byte[]... ba) {
		// Null entries count as zero, so getBaTotalLen(null, new byte[3]) is 3.
		int totalLen = 0;
		for (int i = 0, j = ba.length; i < j; i++) {
			totalLen += (ba[i] != null) ? ba[i].length : 0;
		}
		return totalLen;
	}

	/**
	 * Pads the AID, MACs it with single DES plus final 3DES under a zero ICV and keeps the first 6
	 * bytes; algorithm errors are rethrown as ScpException.
	 */
	public static byte[] genPseudoRandom(byte[] cmacKey, byte[] aid) throws ScpException {
		final byte[] cardChallenge = new byte[6];
		try {
			byte[] temp = CrbUtil.padding(aid, (byte) 0x80, (byte) 0x00, true);
			byte[] icv = new byte[8];
			byte[] mac = Cryptographic.singleDesPlusFinal3Des(cmacKey, temp, icv);
			System.arraycopy(mac, 0, cardChallenge, 0, 6);
		} catch (CrbAlgorithmException e) {
			throw new ScpException("genPseudoRandom(SCP02)", e);
		}
		return cardChallenge;
	}
}
