/*
 * Derives SCP01 session keys from the card and host challenges. The two challenges are interleaved
 * into one 16-byte block, which is encrypted under the static ENC key and again under the static
 * MAC key. generateSessionKey parses the hex strings from the INITIALIZE UPDATE response and the
 * ScpInfo, runs that derivation twice, and packs the results into a SessionKey along with the
 * challenges, card cryptogram, key version and security settings. The static DEK is stored as
 * given, not derived.
 */
package com.mellebex.gp.scp;

import com.mellebex.gp.abs.AbsSessionKey;
import com.mellebex.gp.abs.IScp;
import com.mellebex.gp.abs.ScpException;
import com.mellebex.gp.bean.InitializeUpdateResponse;
import com.mellebex.gp.bean.ScpInfo;
import com.mellebex.gp.bean.SessionKey;
import com.mellebex.tools.security.Cryptographic;
import com.mellebex.util.CrbUtil;

public class GenerateSCP01SessionKey extends AbsSessionKey {
	private static final long serialVersionUID = 1L;
	
	public GenerateSCP01SessionKey(ScpInfo scpInfo) {
		super(scpInfo);
	}

	/**
	 * 生成Session钥匙的导出数据
	 * @param cardChallenge
	 * @param hostChallenge
	 * @return 返回16字节
	 * @throws ScpException
	 */
	private static byte[] getDerivationData(byte[] cardChallenge,byte[] hostChallenge) throws ScpException {
		byte[] temp = new byte[16];
		// Layout for card challenge C and host challenge H is C[4..7], H[0..3], C[0..3], H[4..7].
		// Both challenges must be at least 8 bytes or arraycopy throws, which surfaces as
		// ScpException from generateSessionKey.
		System.arraycopy(cardChallenge, 4, temp, 0, 4);
		System.arraycopy(hostChallenge, 0, temp, 4, 4);
		System.arraycopy(cardChallenge, 0, temp, 8, 4);
		System.arraycopy(hostChallenge, 4, temp, 12, 4);
		return temp;
	}

	/**
	 * 生成ENC SessionKey
	 * 
	 * @param cardChallenge
	 * @param hostChallenge
	 * @param encKey
	 * @return
	 * @throws Exception
	 */
	private static byte[] generateSENCSessionKey(byte[]cardChallenge,byte[] hostChallenge,
			byte[] encKey) throws Exception {
		byte[] derivationData = getDerivationData(cardChallenge, hostChallenge);
		// The 16-byte block is passed to the cipher unpadded, so its length is fixed by
		// getDerivationData rather than by the inputs.
		return Cryptographic.encryptBy3DesEcbNopading(encKey, derivationData);
	}

	/**
	 * 生成MAC SessionKey
	 * 
	 * @param cardChallenge
	 * @param hostChallenge
	 * @param macKey
	 * @return
	 * @throws Exception
	 */
	private static byte[] generateSMACSessionKey(byte[] cardChallenge,byte[] hostChallenge,
			byte[] macKey) throws Exception {
		byte[] derivationData = getDerivationData(cardChallenge, hostChallenge);
		return Cryptographic.encryptBy3DesEcbNopading(macKey, derivationData);
	}

	@Override
	public SessionKey generateSessionKey(InitializeUpdateResponse resp)
			throws ScpException {
		SessionKey sk = null;
		try {
			byte[] sencSessionKey = generateSENCSessionKey(CrbUtil.hexString2Ba(resp
					.getCardChallenge()), CrbUtil.hexString2Ba(scpInfo
					.getHostChallenge()), CrbUtil.hexString2Ba(scpInfo
					.getEncKey()));
			// The derivation data is the same as for the ENC key and only the static key differs,
			// so S-ENC and S-MAC are equal if the static ENC and MAC keys are equal.
			byte[] smacSessionKey = generateSMACSessionKey(CrbUtil.hexString2Ba(resp
					.getCardChallenge()), CrbUtil.hexString2Ba(scpInfo
					.getHostChallenge()), CrbUtil.hexString2Ba(scpInfo
					.getMacKey()));
			sk = new SessionKey();
			sk.setSencSessionKey(sencSessionKey);
			sk.setSmacSessionKey(smacSessionKey);
			// Unlike ENC and MAC, the DEK is only converted from hex, with no challenge-based
			// derivation.
			sk.setSdekSessionKey(CrbUtil.hexString2Ba(scpInfo.getDekKey()));
			sk.setCardChallenge(CrbUtil.hexString2Ba(resp.getCardChallenge()));
			sk.setHostChallenge(CrbUtil.hexString2Ba(scpInfo.getHostChallenge()));
			sk.setCardCryptogram(CrbUtil.hexString2Ba(resp.getCardCryptogram()));
			sk.setScpIdentifier(IScp.SCP01);
			sk.setKeyVersionNum(resp.getKeyVersionNum());
			sk.setImplementationOption(scpInfo.getImplementationOption());
			sk.setSecurityLevel(scpInfo.getSecurityLevel());
			sk.setKeyDiversificationData(CrbUtil.hexString2Ba(resp.getKeyDiversificationData()));
			return sk;
		} catch (Exception ex) {
			// Bad hex, short challenges and cipher errors all become one ScpException with the
			// SCP01 context label.
			throw new ScpException("generateSessionKey(SCP01)", ex);
		}

	}
}
