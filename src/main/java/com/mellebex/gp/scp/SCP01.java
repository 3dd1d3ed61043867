/*
 * Implements SCP01 secure messaging over a SessionKey produced by GenerateSCP01SessionKey. It
 * builds the host cryptogram into an EXTERNAL AUTHENTICATE command, checks the card cryptogram
 * against a recomputed value, adds a C-MAC for security level 01 and encrypts for level 03. The
 * inherited previousCmac is passed as chaining input to every MAC call. Each GpUtil call here
 * passes true as its final flag.
 */
package com.mellebex.gp.scp;

import com.mellebex.gp.abs.AbsSCP;
import com.mellebex.gp.abs.ScpException;
import com.mellebex.gp.apdu.GpApduCommand211;
import com.mellebex.gp.bean.SessionKey;
import com.mellebex.gp.util.GpUtil;
import com.mellebex.tools.security.Cryptographic;
import com.mellebex.util.CrbUtil;

import java.util.Arrays;

public class SCP01 extends AbsSCP {
	private static final long serialVersionUID = 1L;

	public SCP01(SessionKey sessionKey) {
		super(sessionKey);
	}

	@Override
	public String generateExternalAuthenticateAPDU() throws ScpException {
		try {
			// The host cryptogram input is the card challenge and then the host challenge; the 80
			// byte at offset 16, followed by zeros, fills out three 8-byte blocks.
			byte[] data = new byte[24];
			System.arraycopy(sessionKey.getCardChallenge(), 0, data, 0, 8);
			System.arraycopy(sessionKey.getHostChallenge(), 0, data, 8, 8);
			data[16] = (byte) 0x80;
			data = Cryptographic.fullTripleDes(sessionKey.getSencSessionKey(),
					data, null);
			byte[] apdu=GpApduCommand211.externalAuthenticate(sessionKey.getSecurityLevel(), data);
			// This MAC uses an ICV of eight zero bytes, not the chained ICV that securityLevel01
			// uses.
			apdu=GpUtil.generateApduWithCMac(apdu, sessionKey
					.getSmacSessionKey(), new byte[8],previousCmac,true);
			return CrbUtil.ba2HexString(apdu);
		} catch (Exception e) {
			throw new ScpException("generateExternalAuthenticateAPDU(SCP01)",
					e);
		}
	}

	@Override
	public boolean isValidCardAuthenticationCryptogram() throws ScpException {
		try {
			byte[] data = new byte[24];
			// The card cryptogram input reverses the host cryptogram order: host challenge first,
			// then card challenge, with the same 80 padding.
			System.arraycopy(sessionKey.getHostChallenge(), 0, data, 0, 8);
			System.arraycopy(sessionKey.getCardChallenge(), 0, data, 8, 8);
			data[16] = (byte) 0x80;
			data = Cryptographic.fullTripleDes(sessionKey.getSencSessionKey(),
					data, new byte[8]);
			// The whole cipher output is compared, so the stored card cryptogram must match it in
			// both length and content.
			return Arrays.equals(data, sessionKey
					.getCardCryptogram());
		} catch (Exception e) {
			throw new ScpException(
					"isCardAuthenticationCryptogram(SCP01)", e);
		}
	}

	@Override
	protected byte[] securityLevel01(byte[]apdu) throws ScpException {
		try {
			byte[] icv = previousCmac;
			// Option 05 uses the chained ICV unchanged and option 15 encrypts it first; any other
			// option throws.
			switch (sessionKey.getImplementationOption()) {
			case IMPLEMENTATION_OPTION_05:
				break;
			case IMPLEMENTATION_OPTION_15:
				// the ICV is encrypted with the C-MAC session key before use
				icv = Cryptographic.encryptBy3DesCbcNopading(sessionKey.getSmacSessionKey(), icv, new byte[8]);
				break;
				default:
					throw new ScpException("Invalid Implementation option(SCP01).");
			}
			return GpUtil.generateApduWithCMac(apdu, sessionKey
					.getSmacSessionKey(), icv, previousCmac,true);
		} catch (Exception e) {
			throw new ScpException("securityLevel01(SCP01)", e);
		}
	}

	
	@Override
	protected byte[] securityLevel03(byte[] apduWithCmac) throws ScpException
	{
		try {
			return GpUtil.encryptionData(sessionKey.getSencSessionKey(), apduWithCmac,true);
		} catch (Exception e) {
			throw new ScpException("securityLevel03(SCP01)", e);
		}
	}
}
