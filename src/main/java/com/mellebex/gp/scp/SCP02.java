/*
 * Implements SCP02 secure messaging over a SessionKey from GenerateSCP02SessionKey. It follows
 * SCP01's steps but puts the 2-byte sequence counter and only 6 card-challenge bytes into the
 * cryptograms. It builds the EXTERNAL AUTHENTICATE command, verifies the card cryptogram, adds a
 * C-MAC for level 01 only under options 15 and 55, and encrypts for level 03. Every GpUtil call
 * here passes false where SCP01 passes true.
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

import org.apache.log4j.Logger;

public class SCP02 extends AbsSCP {
	private static final long serialVersionUID = 1L;

	public static final Logger log = Logger.getLogger(SCP02.class);

	public SCP02(SessionKey sessionKey) {
		super(sessionKey);
	}

	@Override
	public String generateExternalAuthenticateAPDU() throws ScpException {
		try {
			byte[] temp = new byte[24];
			// The host cryptogram input is counter high byte, counter low byte, the first 6 card
			// challenge bytes, the 8-byte host challenge, then 80 and zero padding. For example,
			// counter 0x0012 gives leading bytes 00 12.
			temp[0] = (byte) (sessionKey.getCounter() >>> 8);
			temp[1] = (byte) sessionKey.getCounter();
			System.arraycopy(sessionKey.getCardChallenge(), 0, temp, 2,
					6);
			System.arraycopy(sessionKey.getHostChallenge(), 0, temp, 8, 8);
			temp[16] = (byte) 0x80;
			temp = Cryptographic.fullTripleDes(sessionKey.getSencSessionKey(),
					temp, null);
			byte[] apdu=GpApduCommand211.externalAuthenticate(sessionKey.getSecurityLevel(), temp);
			apdu=GpUtil.generateApduWithCMac(apdu,
					sessionKey.getSmacSessionKey(), new byte[8], previousCmac, false);
			return CrbUtil.ba2HexString(apdu);
		} catch (Exception e) {
			throw new ScpException("generateExternalAuthenticateAPDU(SCP02)",
					e);
		}
	}

	@Override
	public boolean isValidCardAuthenticationCryptogram() throws ScpException {
		try {
			byte[] temp = new byte[24];
			System.arraycopy(sessionKey.getHostChallenge(), 0, temp, 0, 8);
			// The card cryptogram input swaps the order: host challenge, then the 2 counter bytes,
			// then the first 6 card challenge bytes.
			System.arraycopy(CrbUtil.long2Ba(sessionKey.getCounter(), 2), 0, temp, 8, 2);
			System.arraycopy(sessionKey.getCardChallenge(), 0, temp, 10, 6);
			temp[16] = (byte) 0x80;
			temp = Cryptographic.fullTripleDes(sessionKey.getSencSessionKey(),
					temp, null);
			return Arrays.equals(temp, sessionKey
					.getCardCryptogram());
		} catch (Exception e) {
			throw new ScpException(
					"isCardAuthenticationCryptogram(SCP02)", e);
		}
	}

	@Override
	protected byte[] securityLevel01(byte[] apdu) throws ScpException {
		try {
			byte[] cmac = null, icv = previousCmac;
			// Only options 15 and 55 are accepted, and both encrypt the chained ICV before MACing;
			// any other option, including 05, throws.
			switch (sessionKey.getImplementationOption()) {
			case IMPLEMENTATION_OPTION_15:
			case IMPLEMENTATION_OPTION_55:
				// the ICV is encrypted with the C-MAC session key before use
				icv = Cryptographic.encryptByDesCBCNopading(sessionKey.getSmacSessionKey(), icv, new byte[8]);
				cmac = GpUtil.generateApduWithCMac(apdu, sessionKey
						.getSmacSessionKey(), icv, previousCmac, false);
				break;
			default:
				throw new ScpException("Invalid Implementation option(SCP02).");
			}
			return cmac;
		} catch (Exception e) {
			throw new ScpException("securityLevel01(SCP02)", e);
		}
	}

	@Override
	protected byte[] securityLevel03(byte[] apduWithCmac) throws ScpException {
		try {
			// Encrypts with the S-ENC session key; the false flag pairs with the other SCP02
			// GpUtil calls.
			return GpUtil.encryptionData(sessionKey.getSencSessionKey(), apduWithCmac,false);
		} catch (Exception e) {
			throw new ScpException("securityLevel03(SCP02)", e);
		}
	}

}
