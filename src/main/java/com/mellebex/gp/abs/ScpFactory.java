/*
 * Creates secure-channel objects either from card handshake data or from session keys computed
 * elsewhere. Both methods wrap any exception, including decoding and hex-parsing failures, in
 * ScpException with the cause attached, so callers handle one checked type.
 */
package com.mellebex.gp.abs;

import com.mellebex.gp.bean.InitializeUpdateResponse;
import com.mellebex.gp.bean.ScpInfo;
import com.mellebex.gp.bean.SessionKey;
import com.mellebex.gp.parser.GpDecoder;
import com.mellebex.gp.scp.GenerateSCP01SessionKey;
import com.mellebex.gp.scp.GenerateSCP02SessionKey;
import com.mellebex.gp.scp.SCP01;
import com.mellebex.gp.scp.SCP02;
import com.mellebex.util.CrbUtil;

import org.apache.log4j.Logger;

public class ScpFactory {
	public final static Logger log = Logger.getLogger(ScpFactory.class);

	private ScpFactory() {}

	public static AbsSCP createSCP(ScpInfo scpInfo) throws ScpException {
		try {
			if (log.isDebugEnabled())
				log.debug(scpInfo);
			
			// With implementation option 0x55 the response is not decoded but rebuilt from the
			// counter, key version and protocol number held in ScpInfo; every other option parses
			// the raw INITIALIZE UPDATE response.
			InitializeUpdateResponse resBean = null;
			if (scpInfo.getImplementationOption() != IScp.IMPLEMENTATION_OPTION_55) {
				resBean = GpDecoder.decodeInitializeUpdateRespMessage(scpInfo.getInitializeUpdateRespMessage());
			} else {
				resBean = new InitializeUpdateResponse();
				resBean.setSequenceCounter(scpInfo.getCounter());
				resBean.setKeyVersionNum(scpInfo.getKeyVersionNum());
				resBean.setSecureChannelProtocolIdentifier(scpInfo.getScpVerNum());
			}

			// Protocol identifier 0x02 picks the SCP02 key derivation and any other value the
			// SCP01 one; the derived keys then go to an SCP01 object only when the identifier is
			// 0x01, otherwise to SCP02.
			AbsSessionKey sessionKey = (resBean.getSecureChannelProtocolIdentifier() == IScp.SCP02)
							? new GenerateSCP02SessionKey(scpInfo)
							: new GenerateSCP01SessionKey(scpInfo);
			return (resBean.getSecureChannelProtocolIdentifier() == IScp.SCP01)
							? new SCP01(sessionKey.generateSessionKey(resBean))
							: new SCP02(sessionKey.generateSessionKey(resBean));
		} catch (Exception ex) {
			throw new ScpException("Create Object Error", ex);
		}
	}
	
	/**
	 * Skips derivation: takes ready session keys and the host challenge as hex strings plus a
	 * parsed INITIALIZE UPDATE response, and always returns an SCP02 channel with implementation
	 * option 0x15 and the given security level.
	 */
	public static AbsSCP createSCP(
						String encSessionKey, 
						String macSessionKey, 
						String dekSessionKey, 
						String hostChallenge, 
						InitializeUpdateResponse iuResp, 
						byte sl) throws ScpException {
		try {
			SessionKey sessionKey = new SessionKey();
			sessionKey.setSencSessionKey(CrbUtil.hexString2Ba(encSessionKey));
			sessionKey.setSmacSessionKey(CrbUtil.hexString2Ba(macSessionKey));
			// The DEK key is optional; a null string leaves it null rather than being parsed.
			sessionKey.setSdekSessionKey((dekSessionKey == null) ? null : CrbUtil.hexString2Ba(dekSessionKey));
			sessionKey.setRmacSessionKey(CrbUtil.hexString2Ba(encSessionKey));
			
			sessionKey.setCardChallenge(CrbUtil.hexString2Ba(iuResp.getCardChallenge()));
			sessionKey.setHostChallenge(CrbUtil.hexString2Ba(hostChallenge));
			sessionKey.setCounter(iuResp.getSequenceCounter());
			sessionKey.setCardCryptogram(CrbUtil.hexString2Ba(iuResp.getCardCryptogram()));
			sessionKey.setKeyVersionNum(iuResp.getKeyVersionNum());
			sessionKey.setImplementationOption(IScp.IMPLEMENTATION_OPTION_15);
			sessionKey.setSecurityLevel(sl);
			sessionKey.setScpIdentifier(IScp.SCP02);
			sessionKey.setKeyDiversificationData(CrbUtil.hexString2Ba(iuResp.getKeyDiversificationData()));
			
			return new SCP02(sessionKey);
		} catch (Exception ex) {
			throw new ScpException("Create Object Error", ex);
		}
	}
}
