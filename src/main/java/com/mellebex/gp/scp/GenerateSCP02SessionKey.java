/*
 * Derives SCP02 session keys from the card's sequence counter. Each static key encrypts a 16-byte
 * block holding a 2-byte constant and the 2-byte counter. generateSessionKey builds S-ENC from the
 * ENC key, C-MAC and R-MAC from the MAC key, and S-DEK from the DEK key when one is set. It then
 * gathers them with the challenges, counter and settings into a SessionKey. For implementation
 * option 55, the card challenge in the response is replaced by a value computed from the S-MAC key
 * and SD AID before it is stored, so that step must come after S-MAC derivation.
 */
package com.mellebex.gp.scp;

import com.mellebex.gp.abs.AbsSessionKey;
import com.mellebex.gp.abs.IScp;
import com.mellebex.gp.abs.ScpException;
import com.mellebex.gp.bean.InitializeUpdateResponse;
import com.mellebex.gp.bean.ScpInfo;
import com.mellebex.gp.bean.SessionKey;
import com.mellebex.gp.util.GpUtil;
import com.mellebex.tools.security.Cryptographic;
import com.mellebex.util.CrbUtil;

public class GenerateSCP02SessionKey extends AbsSessionKey {
	public static final long serialVersionUID = 1;
	/**
	 * Selectors for generateDerivationdata, each mapped to two constant bytes there; for example,
	 * S_ENC becomes 01 82 and S_DEK 01 81.
	 */
	public static final byte C_MAC=(byte)0x01;
	public static final byte R_MAC=(byte)0x02;
	public static final byte S_ENC=(byte)0x03;
	public static final byte S_DEK=(byte)0x04;

	/**
	 * 生产SessionKey所用到的导出数据
	 * @param constant
	 * @param counter
	 * @return
	 * @throws ScpException
	 */
	public static byte[] generateDerivationdata(short constant,int counter) throws ScpException {		
		byte[] constantStr = new byte[2];
		switch (constant) {
		case C_MAC:
			constantStr[0] = 0x01;
			constantStr[1] = 0x01;
			break;
		case R_MAC:
			constantStr[0] = 0x01;
			constantStr[1] = 0x02;
			break;
		case S_ENC:
			constantStr[0] = 0x01;
			constantStr[1] = (byte) 0x82;
			break;
		case S_DEK:
			constantStr[0] = 0x01;
			constantStr[1] = (byte) 0x81;
			break;
		default:
			// Any constant other than the four selector values is rejected before any key material
			// is touched.
			throw new ScpException("constant data is error!");
		}

		// Bytes 4..15 stay zero. For example, S_ENC gives 01 82, then the two counter bytes from
		// long2Ba(counter, 2), then twelve zero bytes.
		byte[] temp = new byte[16];
		byte[] cntr = CrbUtil.long2Ba(counter, 2);
		System.arraycopy(constantStr, 0, temp, 0, 2);
		System.arraycopy(cntr, 0, temp, 2, 2);
		System.out.println(CrbUtil.ba2HexString(temp));
		return temp;
	}
	
	/**
	 * 生成SessionKey
	 * @param key
	 * @param constant
	 * @param counter
	 * @return
	 * @throws Exception
	 */
	private byte[] sessionKey(byte[] key,short constant,int counter) throws Exception{
		byte[] temp = generateDerivationdata(constant,counter);
		// The ICV is a fresh array of eight zero bytes, so the same key, constant and counter give
		// the same session key every time.
		return Cryptographic.encryptBy3DesCbcNopading(key, temp, new byte[8]);
	}
	
	public GenerateSCP02SessionKey(ScpInfo scpInfo) {
		super(scpInfo);
	}

	@Override
	public SessionKey generateSessionKey(InitializeUpdateResponse resp) throws ScpException {
		SessionKey sessionKey = null;
		try {
			byte[] sencSessionKey = sessionKey(CrbUtil.hexString2Ba(scpInfo.getEncKey()),S_ENC,resp.getSequenceCounter());
			byte[] smacSessionKey = sessionKey(CrbUtil.hexString2Ba(scpInfo.getMacKey()),C_MAC,resp.getSequenceCounter());
			byte[] sdekSessionKey = null;
			// S-DEK is derived only when a non-empty DEK hex string is set; otherwise the
			// SessionKey carries null for it.
			if(scpInfo.getDekKey()!=null&&scpInfo.getDekKey().length()!=0){
				sdekSessionKey = sessionKey(CrbUtil.hexString2Ba(scpInfo.getDekKey()),S_DEK,resp.getSequenceCounter());
			}
			// R-MAC comes from the same static MAC key as C-MAC; only the constant byte differs
			// (02 versus 01).
			byte[] rmacSessionKey = sessionKey(CrbUtil.hexString2Ba(scpInfo.getMacKey()),R_MAC,resp.getSequenceCounter());
			if(scpInfo.getImplementationOption()==IScp.IMPLEMENTATION_OPTION_55){
				resp.setCardChallenge(CrbUtil.ba2HexString(GpUtil.genPseudoRandom(smacSessionKey,CrbUtil.hexString2Ba(scpInfo.getSdAid()))));				
			}
			sessionKey = new SessionKey();
			sessionKey.setSencSessionKey(sencSessionKey);
			sessionKey.setSmacSessionKey(smacSessionKey);
			sessionKey.setSdekSessionKey(sdekSessionKey);
			sessionKey.setRmacSessionKey(rmacSessionKey);
			sessionKey.setCardChallenge(CrbUtil.hexString2Ba(resp.getCardChallenge()));
			sessionKey.setHostChallenge(CrbUtil.hexString2Ba(scpInfo.getHostChallenge()));
			
			sessionKey.setCounter(resp.getSequenceCounter());
			// A missing card cryptogram is kept as null rather than passed to hex parsing.
			sessionKey.setCardCryptogram(resp.getCardCryptogram()!=null?CrbUtil.hexString2Ba(resp.getCardCryptogram()):null);
			sessionKey.setKeyVersionNum(resp.getKeyVersionNum());
			sessionKey.setImplementationOption(scpInfo.getImplementationOption());
			sessionKey.setSecurityLevel(scpInfo.getSecurityLevel());
			sessionKey.setScpIdentifier(IScp.SCP02);
			sessionKey.setKeyDiversificationData(CrbUtil.hexString2Ba(resp.getKeyDiversificationData()));
			return sessionKey;
		} catch (Exception ex) {
			throw new ScpException("generateSessionKey:SCP02", ex);
		}
	}
}
