/*
 * Base for secure-channel implementations: it keeps the session key and picks how an outgoing APDU
 * is protected from the key's security level. Subclasses supply the level-01 and level-03
 * transforms, the card cryptogram check and the EXTERNAL AUTHENTICATE command.
 */
package com.mellebex.gp.abs;

import com.mellebex.gp.bean.SessionKey;

import java.io.Serializable;

public abstract class AbsSCP implements IScp, Serializable {
	private static final long serialVersionUID = 1L;
	protected SessionKey sessionKey;
	/**
	 * Eight-byte buffer shared with subclasses; it starts all zero.
	 */
	protected byte[] previousCmac = new byte[8];
	
	public AbsSCP(SessionKey sessionKey) {
		this.sessionKey = sessionKey;
	}

	public SessionKey getSessionKey() {
		return this.sessionKey;
	}

	/**
	 * Final so the mapping cannot change: 0x00 and 0x10 pass the APDU through, 0x01 and 0x11 apply
	 * securityLevel01, 0x03 and 0x13 run securityLevel01 first and feed its output to
	 * securityLevel03; any other level throws. The session key must be non-null.
	 */
	public final byte[] generateSecurityMessageAPDU(byte[] apdu) throws ScpException {
		switch (sessionKey.getSecurityLevel()) {
			case 0x00:
			case 0x10:
				return apdu;
			case 0x01:
			case 0x11:
				return securityLevel01(apdu);
			case 0x03:
			case 0x13:
				return securityLevel03(securityLevel01(apdu));
			default:
				throw new ScpException("暂不支持此安全等级: " + sessionKey.getSecurityLevel());
		}
	}
	
	public abstract boolean isValidCardAuthenticationCryptogram() throws ScpException;
	

	public abstract String generateExternalAuthenticateAPDU() throws ScpException;
	protected abstract byte[] securityLevel01(byte[] apdu) throws ScpException;
	protected abstract byte[] securityLevel03(byte[] apdu) throws ScpException;
	
}
