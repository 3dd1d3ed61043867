package com.mellebex.gp.apdu;

import com.mellebex.apdu.ApduCommand;
import com.mellebex.apdu.GenerateAPDUException;
import com.mellebex.gp.bean.KeyDataField;
import com.mellebex.gp.util.GpUtil;
import com.mellebex.util.CrbUtil;
import com.mellebex.util.StringFormat;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * GlobalPlatform 2.2.1 build the APDU command method class
 */
public class GpApduCommand221 extends GpApduCommand {
	private static final long serialVersionUID = 1L;
	/** log4j logger */
	private static final Logger	log = Logger.getLogger(GpApduCommand221.class);
	//--------InstallForLoad-------------------
	/**
	 * Install For Load<br>
	 * <b>Warning: </b>This method does not set the value of P2.
	 * @param loadFileAid load File Aid
	 * @param securityDomainAid security Domain Aid
	 * @param loadFileDataBlockHash load File Data Block Hash
	 * @param loadParameters load Parameters
	 * @param loadToken load Token
	 * @param p2
	 * @param apduBlockSize
	 * @param hasLe true or false
	 * @return apdu command list
	 * @throws GenerateAPDUException if an exception occurs when generating an APDU command
	 */
	public final static List<byte[]> installForLoad(byte[] loadFileAid,
			byte[] securityDomainAid, 
			byte[] loadFileDataBlockHash,
			byte[] loadParameters, 
			byte[] loadToken, 
			byte p2,
			int apduBlockSize, 
			boolean hasLe) throws GenerateAPDUException {
		// Builds the INSTALL [for load] data field and splits it into command blocks. Every
		// failure, including the argument checks below, reaches the caller as
		// GenerateAPDUException with the original exception as its cause.
		try {
			if (log.isDebugEnabled()) {
				log.debug("installForLoad parameters:");
				log.debug(StringFormat.append("loadFileAid", loadFileAid));
				log.debug(StringFormat.append("securityDomainAid", securityDomainAid));
				log.debug(StringFormat.append("loadFileDataBlockHash", loadFileDataBlockHash));
				log.debug(StringFormat.append("loadParameters", loadParameters));
				log.debug(StringFormat.append("loadToken", loadToken));
				log.debug(StringFormat.append("p2", p2));
				log.debug(StringFormat.append("apduBlockSize", apduBlockSize));
			}
			if (loadFileAid == null || loadFileAid.length == 0) {
				throw new NullPointerException("loadFileAid.");
			}
			// Each block's data length must fit in the one-byte Lc, so the block size is limited
			// to 1..255.
			if (apduBlockSize <= 0 || apduBlockSize > 255) {
				throw new IllegalArgumentException("apduBlockSize out of range 0x00~0xFF.");
			}
			
			// One byte is reserved for each of the parameters and token fields while they are
			// absent. The reserved byte stays 00 and acts as that field's empty length byte. A
			// field that is supplied carries its own length, so its reserve is dropped.
			int len = 2;
			if (loadParameters != null) {
				loadParameters = CrbUtil.convertToBerTlvFormat(loadParameters);
				len--;
			}
			if (loadToken != null) {
				// A token is written as a length byte followed by its bytes. A non-null empty
				// token still gives a single 00 byte.
				byte[] ba = new byte[loadToken.length + 1];
				ba[0] = (byte)loadToken.length;
				System.arraycopy(loadToken, 0, ba, 1, loadToken.length);
				loadToken = ba;
				len--;
			}
			
			// The 3 covers the length bytes of the load file AID, the security domain AID and the
			// hash. These bytes are written whether or not those fields are present.
			int totalLen = 3 + len + GpUtil.getBaTotalLen(loadFileAid, securityDomainAid, loadFileDataBlockHash, loadParameters, loadToken);			
			byte[] temp = new byte[totalLen];
			int index = 0;
			// Field order is load file AID, security domain AID, hash, parameters, token. With a
			// 5-byte load file AID and nothing else, the data is 05, the AID, then four 00 bytes:
			// 10 bytes in all.
			temp[index++] = (byte)loadFileAid.length;
			System.arraycopy(loadFileAid, 0, temp, index, loadFileAid.length);
			index += loadFileAid.length;
			if (securityDomainAid != null && securityDomainAid.length != 0) {
				temp[index++] = (byte)securityDomainAid.length;
				System.arraycopy(securityDomainAid, 0, temp, index, securityDomainAid.length);
				index += securityDomainAid.length;
			} else {
				// A new Java array is zero-filled, so skipping the byte leaves a 00 length for the
				// absent field.
				index++;
			}
			if (loadFileDataBlockHash != null && loadFileDataBlockHash.length != 0) {
				temp[index++] = (byte)loadFileDataBlockHash.length;
				System.arraycopy(loadFileDataBlockHash, 0, temp, index, loadFileDataBlockHash.length);
				index += loadFileDataBlockHash.length;
			} else {
				index++;
			}
			if (loadParameters != null && loadParameters.length != 0) {
				// The converted parameters are copied as they are, with no length byte added here.
				System.arraycopy(loadParameters, 0, temp, index, loadParameters.length);
				index += loadParameters.length;
			} else {
				index++;
			}
			if (loadToken != null && loadToken.length != 0) {
				System.arraycopy(loadToken, 0, temp, index, loadToken.length);
			}
			// P1 0x02 is the GlobalPlatform INSTALL [for load] option. p2 is passed through
			// unchanged.
			return installApdu((byte)0x02, p2, temp, apduBlockSize, hasLe);
		} catch (Exception e) {
			throw new GenerateAPDUException("InstallForLoad(2.2.1)", e);
		} 
	}
	
	/**
	 * install For Load<br>
	 * <b>Warning: </b>This method does not set the value of P2.
	 * @param loadFileAid load File Aid
	 * @param securityDomainAid security Domain Aid
	 * @param loadFileDataBlockHash load File Data Block Hash
	 * @param loadParameters load Parameters
	 * @param loadToken load Token
	 * @param p2
	 * @param apduBlockSize
	 * @param hasLe true or false
	 * @return apdu command
	 * @throws GenerateAPDUException if an exception occurs when generating an APDU command
	 */
	public final static List<String> installForLoad(String loadFileAid,
			String securityDomainAid, 
			String loadFileDataBlockHash,
			String loadParameters, 
			String loadToken, 
			byte p2,
			int apduBlockSize, 
			boolean hasLe) throws GenerateAPDUException{
		// The hex strings are decoded and the command is built as bytes. Each resulting block is
		// then re-encoded as hex, keeping the same order.
		List<byte[]> list = installForLoad(CrbUtil.hexString2Ba(loadFileAid),
				CrbUtil.hexString2Ba(securityDomainAid),
				CrbUtil.hexString2Ba(loadFileDataBlockHash),
				CrbUtil.hexString2Ba(loadParameters),
				CrbUtil.hexString2Ba(loadToken), 
				p2, 
				apduBlockSize, 
				hasLe);
		List<String> apduList = new ArrayList<String>(list.size());
		for (byte[] apdu : list) {
			apduList.add(CrbUtil.ba2HexString(apdu));
		}
		return apduList;
	}
	//--------InstallForInstall-------------------
	/**
	 * install For Install<br>
	 * <b>Warning: </b>This method does not set the value of P2.
	 * @param executableLoadFileAid executable Load File Aid
	 * @param executableModuleAid executable Module Aid
	 * @param applicationAid application Aid
	 * @param privileges 
	 * @param installParameters install Parameters
	 * @param installToken install Token
	 * @param makeSelectable
	 * @param p2
	 * @param apduBlockSize
	 * @param hasLe true or false
	 * @return apdu command list
	 * @throws GenerateAPDUException if an exception occurs when generating an APDU command
	 */
	public final static List<byte[]> installForInstall(byte[] executableLoadFileAid,
			byte[] executableModuleAid,
			byte[] applicationAid,
			byte[] privileges,
			byte[] installParameters,
			byte[] installToken,
			boolean makeSelectable,
			byte p2,
			int apduBlockSize, 
			boolean hasLe) throws GenerateAPDUException {
		// Builds the INSTALL [for install] data field and splits it into command blocks. All
		// failures are wrapped in GenerateAPDUException.
		try {
			if (log.isDebugEnabled()) {
				log.debug("installForInstall parameters:");
				log.debug(StringFormat.append("executableLoadFileAid", executableLoadFileAid));
				log.debug(StringFormat.append("executableModuleAid", executableModuleAid));
				log.debug(StringFormat.append("applicationAid", applicationAid));
				log.debug(StringFormat.append("privileges", privileges));
				log.debug(StringFormat.append("installParameters", installParameters));
				log.debug(StringFormat.append("installToken", installToken));
				log.debug(StringFormat.append("makeSelectable", makeSelectable));
				log.debug(StringFormat.append("p2", p2));
				log.debug(StringFormat.append("apduBlockSize", apduBlockSize));
			}
			// All three AIDs must be non-empty, privileges must be 1 or 3 bytes, and install
			// parameters must be at least 2 bytes. Anything else raises an
			// IllegalArgumentException with no message.
			if (executableLoadFileAid == null || executableLoadFileAid.length == 0
					|| executableModuleAid == null || executableModuleAid.length == 0
					|| applicationAid == null || applicationAid.length == 0
					|| privileges == null || (privileges.length != 1 && privileges.length != 3)
					|| installParameters == null || installParameters.length < 2) {
				throw new IllegalArgumentException();
			}
			if (apduBlockSize <= 0 || apduBlockSize > 255) {
				throw new IllegalArgumentException("apduBlockSize out of range 0x00~0xFF.");
			}
			
			// Reserves the token length byte for the case where no token is given. It is dropped
			// once a token brings its own length.
			int len = 1;
			installParameters = CrbUtil.convertToBerTlvFormat(installParameters);
			if (installToken != null) {
				byte[] ba = new byte[installToken.length + 1];
				ba[0] = (byte)installToken.length;
				System.arraycopy(installToken, 0, ba, 1, installToken.length);
				installToken = ba;
				len = 0;
			}
			
			// The 4 covers the length bytes of the three AIDs and the privileges.
			int totalLen = 4 + len + GpUtil.getBaTotalLen(executableLoadFileAid, executableModuleAid, applicationAid, 
					privileges, installParameters, installToken);
			int index = 0;
			byte[] temp = new byte[totalLen];
			temp[index++] = (byte)executableLoadFileAid.length;
			System.arraycopy(executableLoadFileAid, 0, temp, index, executableLoadFileAid.length);
			index += executableLoadFileAid.length;
			temp[index++] = (byte)executableModuleAid.length;
			System.arraycopy(executableModuleAid, 0, temp, index, executableModuleAid.length);
			index += executableModuleAid.length;
			temp[index++] = (byte)applicationAid.length;
			System.arraycopy(applicationAid, 0, temp, index, applicationAid.length);
			index += applicationAid.length;
			temp[index++] = (byte)privileges.length;
			System.arraycopy(privileges, 0, temp, index, privileges.length);
			index += privileges.length;
			// The converted install parameters are copied without a separate length byte.
			System.arraycopy(installParameters, 0, temp, index, installParameters.length);
			index += installParameters.length;
			if (installToken != null && installToken.length != 0) {
				System.arraycopy(installToken, 0, temp, index, installToken.length);
			}
			// P1 0x04 is install alone; 0x0C combines install with make selectable.
			return installApdu(makeSelectable ? (byte)0x0C: (byte)0x04, p2, temp, apduBlockSize, hasLe);
		} catch (Exception e) {
			throw new GenerateAPDUException("installForinstall(2.2.1)", e);
		} 
	}
	
	/**
	 * install For Install<br>
	 * <b>Warning: </b>This method does not set the value of P2.
	 * @param executableLoadFileAid executable Load File Aid
	 * @param executableModuleAid executable Module Aid
	 * @param applicationAid
	 * @param privileges
	 * @param installParameters
	 * @param installToken
	 * @param makeSelectable
	 * @param p2
	 * @param apduBlockSize
	 * @param hasLe true or false
	 * @return apdu command
	 * @throws GenerateAPDUException if an exception occurs when generating an APDU command
	 */
	public final static List<String> installForInstall(String executableLoadFileAid,
			String executableModuleAid,
			String applicationAid,
			String privileges,
			String installParameters,
			String installToken,
			boolean makeSelectable,
			byte p2,
			int apduBlockSize, 
			boolean hasLe) throws GenerateAPDUException{
		List<byte[]> list = installForInstall(CrbUtil.hexString2Ba(executableLoadFileAid),
				CrbUtil.hexString2Ba(executableModuleAid),
				CrbUtil.hexString2Ba(applicationAid), 
				CrbUtil.hexString2Ba(privileges), 
				CrbUtil.hexString2Ba(installParameters),
				CrbUtil.hexString2Ba(installToken), 
				makeSelectable,
				p2, 
				apduBlockSize, 
				hasLe);
		List<String> apduList = new ArrayList<String>(list.size());
		for (byte[] apdu : list) {
			apduList.add(CrbUtil.ba2HexString(apdu));
		}
		return apduList;
	}
	//--------InstallForMakeSelectable-------------------
	/**
	 * Install For Make Selectable
	 * @param applicationAid
	 * @param privileges
	 * @param makeSelectableParameters
	 * @param makeSelectableToken
	 * @param hasLe
	 * @return apdu command
	 * @throws GenerateAPDUException if an exception occurs when generating an APDU command
	 */
	public static final byte[] installForMakeSelectable(byte[] applicationAid, 
			byte[] privileges, 
			byte[] makeSelectableParameters, 
			byte[] makeSelectableToken, 
			boolean hasLe) throws GenerateAPDUException {
		// Builds a single INSTALL [for make selectable] command. No block size is taken, so no
		// splitting is done here.
		try {
			if (log.isDebugEnabled()) {
				log.debug("installForMakeSelectable parameters:");
				log.debug(StringFormat.append("applicationAid", applicationAid));
				log.debug(StringFormat.append("privileges", privileges));
				log.debug(StringFormat.append("makeSelectableParameters", makeSelectableParameters));
				log.debug(StringFormat.append("makeSelectableToken", makeSelectableToken));
			}
			if (applicationAid == null || applicationAid.length == 0 || privileges == null || privileges.length == 0) {
				throw new NullPointerException("applicationAid | privileges.");
			}
			
			// Reserves the token length byte while no token is given.
			int len = 1;
			if (makeSelectableToken != null) {
				byte[] ba = new byte[makeSelectableToken.length + 1];
				ba[0] = (byte)makeSelectableToken.length;
				System.arraycopy(makeSelectableToken, 0, ba, 1, makeSelectableToken.length);
				makeSelectableToken = ba;
				len = 0;
			}
			
			// The first two bytes stay 00, serving as the empty load file AID and module AID
			// fields.
			int index = 2;
			// The 5 covers the two leading 00 bytes plus the length bytes of the application AID,
			// privileges and parameters. With an 8-byte AID, 1 privilege byte, and no parameters
			// or token, the data is 00 00 08, the AID, 01, the privilege byte, 00 00: 15 bytes.
			int totalLen = 5 + len + GpUtil.getBaTotalLen(applicationAid, privileges, makeSelectableParameters, makeSelectableToken);
			byte[] temp = new byte[totalLen];
			temp[index++] = (byte)applicationAid.length;
			System.arraycopy(applicationAid, 0, temp, index, applicationAid.length);
			index += applicationAid.length;
			
			temp[index++] = (byte)privileges.length;
			System.arraycopy(privileges, 0, temp, index, privileges.length);
			index += privileges.length;
			
			// A non-null empty parameters array gets a 00 length byte, the same result as null.
			if (makeSelectableParameters != null) {
				temp[index++] = (byte)makeSelectableParameters.length;
				System.arraycopy(makeSelectableParameters, 0, temp, index, makeSelectableParameters.length);
				index += makeSelectableParameters.length;
			} else {
				index++;				
			}
			if (makeSelectableToken != null) {
				System.arraycopy(makeSelectableToken, 0, temp, index, makeSelectableToken.length);
			}
			// P1 0x08 is make selectable; P2 is always 00.
			return installApdu((byte)0x08, (byte)0x00, temp, hasLe);
		} catch (Exception e) {
			throw new GenerateAPDUException("installForMakeSelectable(2.2.1)", e);
		} 
	}
	
	/**
	 * Install For Make Selectable<br>
	 * @param applicationAid
	 * @param privileges
	 * @param makeSelectableParameters
	 * @param makeSelectableToken
	 * @param hasLe
	 * @return apdu command
	 * @throws GenerateAPDUException if an exception occurs when generating an APDU command
	 */
	public final static String installForMakeSelectable(String applicationAid, 
			String privileges, 
			String makeSelectableParameters, 
			String makeSelectableToken, 
			boolean hasLe) throws GenerateAPDUException {
		return CrbUtil.ba2HexString(installForMakeSelectable(CrbUtil.hexString2Ba(applicationAid), 
				CrbUtil.hexString2Ba(privileges), 
				CrbUtil.hexString2Ba(makeSelectableParameters), 
				CrbUtil.hexString2Ba(makeSelectableToken), 
				hasLe));
	}
	//--------installForExtradition-------------------
	/**
	 * Install For Extradition
	 * @param securityDomainAid
	 * @param aid
	 * @param extraditionParameters
	 * @param extraditionToken
	 * @param hasLe
	 * @return apdu command
	 * @throws GenerateAPDUException if an exception occurs when generating an APDU command
	 */
	public static final byte[] installForExtradition(byte[] securityDomainAid,
			byte[] aid,
			byte[] extraditionParameters, 
			byte[] extraditionToken, 
			boolean hasLe) throws GenerateAPDUException {
		// Builds a single INSTALL [for extradition] command. Both AIDs must be non-empty.
		try {
			if (log.isDebugEnabled()) {
				log.debug("installForExtradition parameters:");
				log.debug(StringFormat.append("securityDomainAid", securityDomainAid));
				log.debug(StringFormat.append("aid", aid));
				log.debug(StringFormat.append("extraditionParameters", extraditionParameters));
				log.debug(StringFormat.append("extraditionToken", extraditionToken));
			}
			if (securityDomainAid == null || securityDomainAid.length == 0 || aid == null || aid.length == 0) {
				throw new NullPointerException("securityDomainAid | aid.");
			}
			
			// Reserves the token byte while no token is given.
			int len = 1;
			if (extraditionToken != null) {
				// This token is converted and copied as it is. Unlike the make-selectable token,
				// no length byte is prepended here.
				extraditionToken = CrbUtil.convertToBerTlvFormat(extraditionToken);
				len = 0;
			}
			
			int index = 0;
			// The 5 covers the security domain AID length, the 00 after it, the AID length, the 00
			// after it, and the parameters length.
			int totalLen = 5 + len + GpUtil.getBaTotalLen(securityDomainAid, aid, extraditionParameters, extraditionToken);
			byte[] temp = new byte[totalLen];
			temp[index++] = (byte)securityDomainAid.length;
			System.arraycopy(securityDomainAid, 0, temp, index, securityDomainAid.length);
			// skip the empty length byte that follows the AID
			index += securityDomainAid.length + 1;
			temp[index++] = (byte)aid.length;
			System.arraycopy(aid, 0, temp, index, aid.length);
			// The byte after the AID is likewise left as a 00 length.
			index += aid.length + 1;
			if (extraditionParameters != null) {
				temp[index++] = (byte)extraditionParameters.length;
				System.arraycopy(extraditionParameters, 0, temp, index, extraditionParameters.length);
				index += extraditionParameters.length;
			} else {
				index++;				
			}
			if (extraditionToken != null) {
				System.arraycopy(extraditionToken, 0, temp, index, extraditionToken.length);
			}
			// P1 0x10 is extradition; P2 is always 00.
			return installApdu((byte)0x10, (byte)0x00, temp, hasLe);
		} catch (Exception e) {
			throw new GenerateAPDUException("installForExtradition(2.2.1)", e);
		} 
	}
	
	/**
	 * Install For Extradition
	 * @param securityDomainAid
	 * @param aid
	 * @param extraditionParameters
	 * @param extraditionToken
	 * @param hasLe
	 * @return apdu command
	 * @throws GenerateAPDUException if an exception occurs when generating an APDU command
	 */
	public final static String installForExtradition(String securityDomainAid, 
			String aid, 
			String extraditionParameters, 
			String extraditionToken, 
			boolean hasLe) throws GenerateAPDUException{
		return CrbUtil.ba2HexString(installForExtradition(CrbUtil.hexString2Ba(securityDomainAid), 
				CrbUtil.hexString2Ba(aid), 
				CrbUtil.hexString2Ba(extraditionParameters), 
				CrbUtil.hexString2Ba(extraditionToken), 
				hasLe));
	}
	//--------installForRegistryUpdate-------------------
	/**
	 * install For Registry Update
	 * @param securityDomainAid
	 * @param applicationAid
	 * @param privileges
	 * @param registryUpdateParameters
	 * @param registryUpdateToken
	 * @param hasLe
	 * @return	apdu command
	 * @throws GenerateAPDUException if an exception occurs when generating an APDU command
	 */
	public final static byte[] installForRegistryUpdate(
			byte[] securityDomainAid, 
			byte[] applicationAid, 
			byte[] privileges, 
			byte[] registryUpdateParameters, 
			byte[] registryUpdateToken, 
			boolean hasLe) throws GenerateAPDUException{
		// Builds a single INSTALL [for registry update] command. No argument is checked, so any
		// field may be null and is then written as a 00 length byte.
		try {
			if (log.isDebugEnabled()) {
				log.debug("installForRegistryUpdate parameters:");
				log.debug(StringFormat.append("securityDomainAid", securityDomainAid));
				log.debug(StringFormat.append("applicationAid", applicationAid));
				log.debug(StringFormat.append("registryUpdateParameters", registryUpdateParameters));
				log.debug(StringFormat.append("registryUpdateToken", registryUpdateToken));
				log.debug(StringFormat.append("privileges", privileges));
			}
			int len = 1;
			if (registryUpdateToken != null) {
				registryUpdateToken = CrbUtil.convertToBerTlvFormat(registryUpdateToken);
				len = 0;
			}
			// The 5 covers the security domain AID length, the 00 after it, and the length bytes
			// of the application AID, privileges and parameters.
			int totalLen = 5 + len + GpUtil.getBaTotalLen(securityDomainAid, applicationAid, privileges, registryUpdateParameters, registryUpdateToken);
			
			int index = 0;
			byte[] temp = new byte[totalLen];
			if (securityDomainAid != null) {
				temp[index++] = (byte)securityDomainAid.length;
				System.arraycopy(securityDomainAid, 0, temp, index, securityDomainAid.length);
				index += securityDomainAid.length + 1;
			} else {
				// An absent security domain AID still takes its own length byte and the 00 that
				// follows it, so the data starts 00 00.
				index += 2;				
			}
			if (applicationAid != null) {
				temp[index++] = (byte)applicationAid.length;
				System.arraycopy(applicationAid, 0, temp, index, applicationAid.length);
				index += applicationAid.length;
			}else {
				index ++;				
			}
			if (privileges != null) {
				temp[index++] = (byte)privileges.length;
				System.arraycopy(privileges, 0, temp, index, privileges.length);
				index += privileges.length;
			} else {
				index++;				
			}
			if (registryUpdateParameters != null) {
				temp[index++] = (byte)registryUpdateParameters.length;
				System.arraycopy(registryUpdateParameters, 0, temp, index, registryUpdateParameters.length);
				index += registryUpdateParameters.length;
			} else {
				index++;
			}
			if (registryUpdateToken != null) {
				System.arraycopy(registryUpdateToken, 0, temp, index, registryUpdateToken.length);
			} 
			// P1 0x40 is registry update.
			return installApdu((byte)0x40, (byte)0x0, temp, hasLe);
		} catch (Exception e) {
			throw new GenerateAPDUException("installForRegistryUpdate(2.2.1)", e);
		}
	}
	
	//--------installForPersonalization-------------------
	/**
	 * install For Personalization
	 * @param applicationAid
	 * @param hasLe
	 * @return personalization apdu
	 * @throws GenerateAPDUException if an exception occurs when generating an APDU command
	 */
	public final static byte[] installForPersonalization(byte[] applicationAid, boolean hasLe) throws GenerateAPDUException {
		// Builds a single INSTALL [for personalization] command from a non-empty application AID.
		try {
			if (log.isDebugEnabled()) {
				log.debug("installForPersonalization parameters:");
				log.debug(StringFormat.append("applicationAid", applicationAid));
			}
			if (applicationAid == null || applicationAid.length == 0) {
				throw new NullPointerException("applicationAid.");
			}
			
			// The data is six bytes longer than the AID: two leading 00 fields, the AID length
			// byte, and three trailing 00 fields. An 8-byte AID gives 00 00 08, the AID, 00 00 00:
			// 14 bytes.
			int totalLen = 6 + GpUtil.getBaTotalLen(applicationAid);
			byte[] temp = new byte[totalLen];
			temp[2] = (byte)applicationAid.length;
			System.arraycopy(applicationAid, 0, temp, 3, applicationAid.length);
			// P1 0x20 is personalization.
			return installApdu((byte)0x20, (byte)0x0, temp, hasLe);
		} catch (Exception e) {
			throw new GenerateAPDUException("installForPersonalization(2.2.1)", e);
		} 
	}
	
	/**
	 * install For Personalization
	 * @param applicationAid
	 * @param hasLe
	 * @return personalization apdu
	 * @throws GenerateAPDUException if an exception occurs when generating an APDU command
	 */
	public final static String installForPersonalization(String applicationAid, boolean hasLe) throws GenerateAPDUException {
		return CrbUtil.ba2HexString(installForPersonalization(CrbUtil.hexString2Ba(applicationAid), hasLe));
	}
	//--------INSTALL FOR PERSONALIZATION END ! 
	
	
	//--------Put Key Format 1---------
	/**
	 * Put Key 命令的数据域为命令格式1，生成 Put Key APDU命令
	 * @param keyVersionNum 密钥版本号 (0x01~0x7F)
	 * @param keyIdentifier 密钥标识 (0x00~0x7F)
	 * @param keyDataFieldList 数据域字段集合,即一个密钥对应的数据域值集合
	 * @param addNewKey 新增密钥(P1 --> 00) true or false
	 * @param isRsaKey 密钥是否为RSA true or false
	 * @param apduBlockSize APDU命令报文分块长度
	 * @return APDU命令集合
	 * @throws GenerateAPDUException if an exception occurs when generating an APDU command
	 */
	public final static List<byte[]> putKeyFormat1(byte keyVersionNum,
	        byte keyIdentifier,
	        List<KeyDataField> keyDataFieldList,
	        boolean addNewKey,
	        boolean isRsaKey,
	        int apduBlockSize
	        ) throws GenerateAPDUException {
		// Builds PUT KEY commands whose data is the key version followed by each field's encoding.
		// The data is split into blocks of at most apduBlockSize bytes.
		try {
			if (log.isDebugEnabled()) {
				log.debug("putKeyFormat1 parameters:");
				log.debug(StringFormat.append("keyVersionNum", keyVersionNum));
				log.debug(StringFormat.append("keyIdentifier", keyIdentifier));
				log.debug(StringFormat.append("addNewKey", addNewKey));
				log.debug(StringFormat.append("isRsaKey", isRsaKey));
				log.debug(StringFormat.append("apduBlockSize", apduBlockSize));
				if (null != keyDataFieldList) {
					for (KeyDataField field : keyDataFieldList) {
						log.debug(StringFormat.append("keyDataFieldList: ", field));
					}
				}
			}
			// byte is signed, so values 0x80 to 0xFF read as negative and fail the lower bound.
			if (keyVersionNum < 0x01 || keyVersionNum > 0x7F) {
				throw new IllegalArgumentException("key version out of range(0x01~0x7F)!");
			}
			if (keyIdentifier < 0x00 || keyIdentifier > 0x7F) {
				throw new IllegalArgumentException("key identifier out of range(0x00~0x7F)!");
			}
			if (keyDataFieldList == null || keyDataFieldList.isEmpty()) {
				throw new NullPointerException("keyDataField is null !");
			}
			if (apduBlockSize <= 0 || apduBlockSize > 255) {
				throw new IllegalArgumentException("apduBlockSize out of range 0x00~0xFF");
			}			
			//P1 --> '00':New key | 0x01~0x7F Replace key set
			int p1Value = addNewKey ? 0x00 : keyVersionNum;
			//P2 --> 0x01: RSA
			//P2 --> 单个密钥: key identifier & 0x7F
			//P2 --> 多个密钥: key identifier | 0x80
			int p2Value = keyIdentifier;
			int keySize = keyDataFieldList.size();
			// An RSA key always uses P2 0x01. Otherwise bit 7 is cleared for one key and set for
			// several. For example, identifier 0x01 with three fields gives P2 0x81.
			p2Value = isRsaKey ? 0x01 : keySize == 1 ? p2Value & 0x7F : p2Value | 0x80;
			// 组装 Put Key 命令数据域
			byte[] temp = new byte[1024];
			// The key version and all encoded fields must fit in this 1024-byte buffer. A longer
			// total makes arraycopy throw, which surfaces as GenerateAPDUException.
			temp[0] = keyVersionNum;
			int index = 1;
			byte[] keyFieldData = null;
			for (KeyDataField field : keyDataFieldList) {
				keyFieldData = field.encode();
				System.arraycopy(keyFieldData, 0, temp, index, keyFieldData.length);
				index += keyFieldData.length;
			}
			
			int len = 0;			
			List<byte[]> list = new ArrayList<byte[]>(2);
			// Bit 0x80 of P1 is set on every block except the last. For example, 300 data bytes
			// with block size 255 give a 255-byte block with the bit set, then a 45-byte block
			// with it cleared. P1 never exceeds 0x7F on entry, so clearing the bit restores the
			// original value.
			for (int offset = 0; offset < index;) {
				len = index - offset;
				if (len > apduBlockSize){
					len = apduBlockSize;
					p1Value |= 0x80;
				} else {
					p1Value &= 0x7F; 
				}
				// CLA 0x80 with INS 0xD8 is the PUT KEY command.
				list.add(ApduCommand.generateAPDU(CLA_GP, INS_PUT_KEY, (byte)p1Value, (byte)p2Value, temp, offset, len));
				offset += len;			
			}
			return list;
		} catch (Exception e) {
			throw new GenerateAPDUException("putKeyFormat1(2.2.1)", e);
		}
	}
	
	/**
	 * 删除一个安全域
	 * @param sdAid 安全域AID
	 * @param delAllAssObj 是否同时删除关联对象
	 * @return delete apdu command
	 * @throws GenerateAPDUException if an exception occurs when generating an APDU command
	 */
	public final static String deleteSd(String sdAid, boolean delAllAssObj) throws GenerateAPDUException {
		return CrbUtil.ba2HexString(deleteSd(CrbUtil.hexString2Ba(sdAid), delAllAssObj));
	}
	
	/**
	 * 删除一个安全域。<br>
	 * delAllAssObj为true时同时删除关联对象 (P2 = 0x40)
	 * @param sdAid 安全域AID
	 * @param delAllAssObj 是否同时删除关联对象
	 * @return delete apdu command
	 * @throws GenerateAPDUException if an exception occurs when generating an APDU command
	 */
	public final static byte[] deleteSd(byte[] sdAid, boolean delAllAssObj) throws GenerateAPDUException {
		// Builds one DELETE command for the given AID, which must be non-empty.
		try {
			if (log.isDebugEnabled()) {
				log.debug("deleteSd parameters:");
				log.debug(StringFormat.append("sdAid", sdAid));
				log.debug(StringFormat.append("delAllAssObj", delAllAssObj));
			}
			if (sdAid == null || sdAid.length == 0) {
				throw new NullPointerException("sdAid.");
			}
			byte[] temp = new byte[sdAid.length + 2];
			// The AID is sent as a TLV with tag 0x4F.
			temp[0] = 0x4F;
			temp[1] = (byte)sdAid.length;
			System.arraycopy(sdAid, 0, temp, 2, sdAid.length);
			// P1 is 00. P2 0x40 also deletes the associated objects.
			return deleteApdu((byte)0x00, delAllAssObj ? (byte)0x40 : 0, temp);
		} catch (Exception e) {
			throw new GenerateAPDUException("deleteSd(2.2.1 C)", e);
		}
	}	
	
	/**
	 * @param args
	 */
	public static void main(String[] args)  {
		
		System.out.println(CrbUtil.ba2HexString(CrbUtil.convertToBerTlvFormat(
				CrbUtil.hexString2Ba("EF4EA044800181810101863CA01C800504DF420C08810120820204008301008401788501018603000000A11C8005FFFFFFFFFF8101FF8202FFFF8301FF8401FF8501FF8603FFFFFFA5038201C0CF0180C934A1022000A20110A301FEA40100A51000000000000000000000000000000000A6020140A70100A80939363E3F34FFFFFFFFA90101"))));
	}
}
