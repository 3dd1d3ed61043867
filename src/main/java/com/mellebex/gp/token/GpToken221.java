package com.mellebex.gp.token;

import com.mellebex.gp.abs.GpException;
import com.mellebex.gp.util.GpUtil;
import com.mellebex.util.CrbUtil;
import com.mellebex.util.StringFormat;

import java.io.Serializable;

import org.apache.log4j.Logger;

/**
 * Gp卡刷卡TokenData数据相关类
 */
public class GpToken221 implements Serializable {

	private static final long serialVersionUID = 1L;

	private static final Logger log = Logger.getLogger(GpToken221.class);

	/**
	 * Install [for loaded]:
	 * 
	 *<pre>
	 * Build an Install [for load] TLV conforming to GP 2.1.1
	 * 
	 * Standard Card Security Features:
	 *   1 Load File AID     4F/xx
	 *   2 SD AID            C4/xx											[加载权限的,其他地方这个值为null]
	 *   3 Load File DBHash  C3/xx
	 * optional:
	 *   4 LoadParameter     EF/xx C8 02 xxxx								[非必要,其他地方这个值为null,后续所有带有非必要的参数都可以为null]
	 *   5 Token             9E/xx										[非必要,iccid卡统计用,有则组TLV赋值,无则跳过,后续所有带有非必要的参数都可以为null]
	 * 
	 * 0x02 0x00 0x?? 0x??<1> 0x??<2> 0x??<3> 0x??<4> 0x??<5> 0x??<6> [0x??<7> 0x??<8>...] LoadParameter Toke(optional)
	 * 
	 * 9E/xx/Token(before install body)
	 * E6/LPLN{Install(LOAD)}
	 * </pre>
	 * @param p1                9E后Mac不匹配进行备份APDU发送的P1值
	 * @param p2                9E后Mac不匹配进行备份APDU发送的P2值
	 * @param executableLoadFileAid
	 * @param securityDomainAid
	 * @param loadFileDataBlockHash
	 * @param loadParameters
	 * @param iccid     可以是一码通的19位或20位,也可以是GP的8或10字节
	 * @return
	 */
	public static final byte[] installForLoadTokenData(
			byte       p1,
			byte       p2,
			byte[]     executableLoadFileAid,
			byte[]     securityDomainAid,
			byte[]     loadFileDataBlockHash,
			byte[]     loadParameters,
			byte[]     iccid
			) throws GpException {
		try {
			if(log.isDebugEnabled()) {				
				log.debug("installForLoadTokenData parameters:");
				log.debug(StringFormat.append("p1", p1));
				log.debug(StringFormat.append("p2", p2));
				log.debug(StringFormat.append("executableLoadFileAid", executableLoadFileAid));
				log.debug(StringFormat.append("securityDomainAid", securityDomainAid));
				log.debug(StringFormat.append("loadFileDataBlockHash", loadFileDataBlockHash));
				log.debug(StringFormat.append("loadParameters", loadParameters));
				log.debug(StringFormat.append("iccid", iccid));
			}
			if(executableLoadFileAid == null || executableLoadFileAid.length == 0) {
				// This is thrown inside the try, so callers get it wrapped in a GpException, not
				// as a bare NullPointerException. The same holds for every check in this class.
				throw new NullPointerException("executeableLoadFileAid.");
			}
			// securityDomainAid          // null->优化器/应用安装,非null->加载安装
			if(loadFileDataBlockHash == null ) {
				// Only null is rejected. An empty hash passes and is written as a zero length
				// byte.
				throw new IllegalArgumentException("loadFileDataBlockHash.");
			}
			
			// 无loadParameters时仍需留出一个0长度字节
			int len = 1;
			if(loadParameters != null) {
				// The conversion has to run before totalLen is computed, because the converted
				// array, not the caller's, is the one counted and copied below.
				loadParameters = CrbUtil.convertToBerTlvFormat(loadParameters);
				len--;
			}
			
			// The 6 matches P1, P2, Lc and the three length bytes written below, and len adds the
			// trailing zero byte. A field added below without being counted here leaves temp
			// short, and arraycopy throws, which surfaces as GpException.
			int totalLen = GpUtil.getBaTotalLen(//包含了长度信息不包含长度TAG(因此TLV的为+2,+1,+0)
					executableLoadFileAid,
					securityDomainAid,
					loadFileDataBlockHash,
					loadParameters,
					iccid
					) + 6 + len;
			int index  = 0;
			byte[] temp = new byte[totalLen];																					//定义了byte[]数组的长度
			/*
			 * iccid
			 */
			int iccidLen = 0;
			// The iccid is copied raw, with no length byte, and is not counted in Lc. Every
			// builder here then writes P1, P2, Lc and the body.
			if(iccid != null && iccid.length != 0) {
				iccidLen =  iccid.length;
				System.arraycopy(iccid, 0, temp, index, iccidLen);
				index += iccidLen;
			}
			/*
			 * P1/P2/Len
			 */			
			temp[index++] = p1;
			temp[index++] = p2;
			// Lc counts every byte after P1, P2 and itself, leaving out the leading iccid.
			// Example: a 10-byte iccid with totalLen 40 gives 40 - 3 - 10 = 27. The cast keeps
			// only the low 8 bits, so a body over 255 bytes wraps.
			temp[index++] = (byte)(totalLen - 3 - iccidLen);

			/*
			 * Standard Card Security Features
			 */
		    temp[index++] = (byte)executableLoadFileAid.length;
		    System.arraycopy(executableLoadFileAid, 0, temp, index, executableLoadFileAid.length);
		    index += executableLoadFileAid.length;
		    if(securityDomainAid != null) {				// null->优化器/应用安装,非null->加载安装
		    	temp[index++] = (byte)securityDomainAid.length;
			    System.arraycopy(securityDomainAid, 0, temp, index, securityDomainAid.length);
			    index += securityDomainAid.length;
		    }else {
		    	// A null SD AID still takes one byte. Java zero-fills new arrays, so that byte
		    	// reads as a zero-length field.
		    	index ++;
		    }
		    temp[index] = (byte)loadFileDataBlockHash.length;
		    index ++;
		    System.arraycopy(loadFileDataBlockHash, 0, temp, index, loadFileDataBlockHash.length);
		    index += loadFileDataBlockHash.length;
		    
		    /*
		     * optional
		     */		
		    if(loadParameters != null) {
			    // No length byte is written before the converted parameters. When they are absent,
			    // the byte reserved by len stays zero. index is not advanced because nothing
			    // follows.
			    System.arraycopy(loadParameters, 0, temp, index, loadParameters.length);
		    }

		    return temp;
		}catch(Exception e) {
			throw new GpException("installForLoadTokenData", e);
		}
	}
	
	/**
	 * Fixed P1 0x02 and P2 0x00. The combined builder calls the full form with other P2 values.
	 */
	public static final byte[] installForLoadTokenData(
			byte[]     executableLoadFileAid,
			byte[]     securityDomainAid,
			byte[]     loadFileDataBlockHash,
			byte[]     loadParameters,
			byte[]     iccid
			) throws GpException {
		return installForLoadTokenData(
				(byte)0x02,
				(byte)0x00,
				executableLoadFileAid,
				securityDomainAid,
				loadFileDataBlockHash,
				loadParameters,
				iccid
				);
	}
	
	/**
	 * Install [for install]:
	 * <pre>
	 * Build an Install [for install] TLV conforming to GP 2.1.1
	 * Standard Card Security Features:
	 *   1 Load File AID     4F/xx
	 *   2 Module AID        4F/xx
	 *   3 Application AID   4F/xx
	 *   4 Privileges        C7/xx
	 * 0x04 0x00 0x?? 0x??<5> 0x??<1> 0x??<2> 0x??<3> 0x??<4> EF/xx (optional)
	 * 
	 * 9E/xx/Token(before install body)
	 * E6/LPLN{Install(INSTALL)}
	 * </pre>
	 * @param executableLoadFileAid     ELF
	 * @param executableModuleAid       Module
	 * @param instanceAid               Instance
	 * @param privileges                Privilege
	 * @param installParameters         install param
	 * @param iccid     可以是一码通的19位或20位,也可以是GP的8或10字节
	 * @return
	 */
	public static final byte[] installForInstallTokenData(
			byte     p1,
			byte     p2,
			byte[]   executableLoadFileAid,
			byte[]   executableModuleAid,
			byte[]   instanceAid,
			byte[]   privileges,
			byte[]   installParameters,
			byte[]   iccid
			) throws GpException {
		try {
			if(log.isDebugEnabled()) {				
				log.debug("installForInstallTokenData parameters:");
				log.debug(StringFormat.append("p1", p1));
				log.debug(StringFormat.append("p2", p2));
				log.debug(StringFormat.append("executableLoadFileAid", executableLoadFileAid));
				log.debug(StringFormat.append("executableModuleAid", executableModuleAid));
				log.debug(StringFormat.append("instanceAid", instanceAid));
				log.debug(StringFormat.append("privileges", privileges));
				log.debug(StringFormat.append("installParameters", installParameters));
				log.debug(StringFormat.append("iccid", iccid));
			}
			if(executableLoadFileAid == null || executableLoadFileAid.length == 0) {
				throw new NullPointerException("executeableLoadFileAid.");
			}
			if(executableModuleAid == null || executableModuleAid.length == 0) {
				throw new NullPointerException("ExecutableModuleAid.");
			}
			if(instanceAid == null || instanceAid.length == 0) {
				throw new NullPointerException("instanceAid.");
			}
			if(privileges == null || privileges.length == 0) {
				throw new NullPointerException("privileges.");
			}
			
			// 无installParameters时仍需留出一个0长度字节
			int len = 1;
			if(installParameters != null) {
				// The conversion must come before totalLen, because the converted array is what
				// gets counted and copied.
				installParameters = CrbUtil.convertToBerTlvFormat(installParameters);
				len--;
			}
			
			// The 7 matches P1, P2, Lc and the four length bytes written below, and len adds the
			// trailing zero byte when there are no install parameters.
			int totalLen = GpUtil.getBaTotalLen(                           // 包含了长度信息
					executableLoadFileAid,
					executableModuleAid,
					instanceAid,
					privileges,
					installParameters,
					iccid
					) + 7 + len;
			int index  = 0;
			byte[] temp = new byte[totalLen];
			/*
			 * iccid
			 */
			int iccidLen = 0;
			if(iccid != null && iccid.length != 0) {
				iccidLen =  iccid.length;
				System.arraycopy(iccid, 0, temp, index, iccidLen);
				index += iccidLen;
			}
			/*
			 * token
			 */
			temp[index++] = p1;
			temp[index++] = p2;
			temp[index++] = (byte)(totalLen - 3 - iccidLen);
			/*
			 * Standard Card Security Features
			 */
		    temp[index++]         = (byte)executableLoadFileAid.length;  // Length of Load File AID
		    System.arraycopy(executableLoadFileAid, 0, temp, index, executableLoadFileAid.length);
		    index += executableLoadFileAid.length;
		    temp[index++]         = (byte)executableModuleAid.length;    // Length of Module AID
		    System.arraycopy(executableModuleAid, 0, temp, index, executableModuleAid.length);
		    index += executableModuleAid.length;
		    temp[index++]         = (byte)instanceAid.length;            // Lengeh of Instance AID
		    System.arraycopy(instanceAid, 0, temp, index, instanceAid.length);
		    index += instanceAid.length;
		    temp[index++]         = (byte)privileges.length;             // Length of Privileges
		    System.arraycopy(privileges, 0, temp, index, privileges.length);
		    index += privileges.length;
		    /*
		     * optional
		     */
		    if(installParameters != null) {
			    // No length byte is written before the converted parameters, and the byte reserved
			    // by len stays zero when they are absent.
			    System.arraycopy(installParameters, 0, temp, index, installParameters.length);		    
		    }
		    return temp;
		}catch(Exception e) {
			throw new GpException("installForInstallTokenData", e);
		}
	}
	
	/**
	 * Fixed P1 0x04 and P2 0x00. The combined builder calls the full form with P1 0x0C and P2
	 * 0x03.
	 */
	public static final byte[] installForInstallTokenData(
			byte[]   executableLoadFileAid,
			byte[]   executableModuleAid,
			byte[]   instanceAid,
			byte[]   privileges,
			byte[]   installParameters,
			byte[]   iccid
			) throws GpException {
		return installForInstallTokenData(
				(byte)0x04,
				(byte)0x00,
				executableLoadFileAid,
				executableModuleAid,
				instanceAid,
				privileges,
				installParameters,
				iccid
				);
	}

	/**
	 * Install [for make selectable]:
	 * <pre>
	 * Build an Install [for make selectable] TLV conforming to GP 2.1.1
	 * Standard Card Security Features:
	 *   1 Application AID   4F/xx
	 *   2 Privileges        C7/xx
	 * 0x08 0x00 0x?? 0x00 0x00 0x??<1> 0x??<2> EF/xx
	 * 
	 * 9E/xx/Token(before install body)
	 * E6/LPLN{Install(MAKE SELECTABLE)}
	 * </pre>
	 * @param instanceAid
	 * @param privileges
	 * @param makeSelectableParameters
	 * @param iccid     可以是一码通的19位或20位,也可以是GP的8或10字节
	 * @return
	 */
	public static final byte[] installForMakeSelectableTokenData(
			byte[]   instanceAid,
			byte[]   privileges,
			byte[]   makeSelectableParameters,
			byte[]   iccid
			) throws GpException {
		try {
			if(log.isDebugEnabled()) {				
				log.debug("installForMakeSelectableTokenData parameters:");
				log.debug(StringFormat.append("instanceAid", instanceAid));
				log.debug(StringFormat.append("privileges", privileges));
				log.debug(StringFormat.append("makeSelectableParameters", makeSelectableParameters));
				log.debug(StringFormat.append("iccid", iccid));
			}
			if(instanceAid == null || instanceAid.length == 0) {
				throw new NullPointerException("instanceAid.");
			}
			if(privileges == null || privileges.length == 0) {
				throw new NullPointerException("privileges.");
			}
			// The 8 matches P1, P2, Lc, the two zero bytes, the two length bytes and the
			// parameters' length byte.
			int totalLen = GpUtil.getBaTotalLen(
					instanceAid,
					privileges,
					makeSelectableParameters,
					iccid
					) + 8;
			
			int index  = 0;
			byte[] temp = new byte[totalLen];
			/*
			 * iccid
			 */
			int iccidLen = 0;
			if(iccid != null && iccid.length != 0) {
				iccidLen =  iccid.length;
				System.arraycopy(iccid, 0, temp, index, iccidLen);
				index += iccidLen;
			}
			/*
			 * token
			 */
			temp[index++] = 0x08;
			temp[index++] = 0x00;
			temp[index++] = (byte)(totalLen - 3 - iccidLen);
			
			// These two zero bytes stand for the empty load file AID and module AID fields shown
			// in the header layout.
			temp[index++] = 0x00;
			temp[index++] = 0x00;
			/*
			 * Standard Card Security Features
			 */
			temp[index++]         = (byte)instanceAid.length;            // Lengeh of Instance AID
		    System.arraycopy(instanceAid, 0, temp, index, instanceAid.length);
		    index += instanceAid.length;
		    temp[index++]         = (byte)privileges.length;             // Length of Privileges
		    System.arraycopy(privileges, 0, temp, index, privileges.length);
		    index += privileges.length;
		    if(makeSelectableParameters != null) {
			    // When the parameters are null, the last byte of temp, reserved by the fixed 8,
			    // stays zero as an empty length field.
			    temp[index++]         = (byte)makeSelectableParameters.length;
			    System.arraycopy(makeSelectableParameters, 0, temp, index, makeSelectableParameters.length);
		    }
			return temp;
		}catch(Exception e) {
			throw new GpException("installForMakeSelectableTokenData", e);
		}
	}
	/**
	 * Install [for extradition]:
	 * <pre>
	 * Build an Install [for extradition] TLV conforming to GP 2.1.1
	 * Standard Card Security Features:
	 *   1 Security Domain AID 4F/xx
	 *   2 Application AID     4F/xx
	 * 0x10 0x00 0x?? 0x??<1> 0x??<2> EF/xx
	 * 
	 * 9E/xx/Token(before install body)
	 * E6/LPLN{Install(extradition)}
	 * </pre>
	 * 
	 * @param securityDomainAid
	 * @param aid
	 * @param extraditionParameters
	 * @param iccid     可以是一码通的19位或20位,也可以是GP的8或10字节
	 * @return
	 */
	public static final byte[] installForExtraditionTokenData(
			byte[]  securityDomainAid,
			byte[]  aid,
			byte[]  extraditionParameters,
			byte[]  iccid
			) throws GpException {
		try {
			if(log.isDebugEnabled()) {
				log.debug("installForExtraditionTokenData parameters:");
				log.debug(StringFormat.append("securityDomainAid", securityDomainAid));
				log.debug(StringFormat.append("aid", aid));
				log.debug(StringFormat.append("extraditionParameters", extraditionParameters));
				log.debug(StringFormat.append("iccid", iccid));
			}
			if(securityDomainAid == null || securityDomainAid.length == 0) {
				throw new NullPointerException("securityAid");
			}
			if(aid == null || aid.length == 0) {
				throw new NullPointerException("aid.");
			}
			
			// The 8 matches P1, P2, Lc, the two length bytes, the two zero gap bytes and the
			// parameters' length byte.
			int totalLen = GpUtil.getBaTotalLen(
					securityDomainAid,
					aid,
					extraditionParameters,
					iccid
					) + 8;
			int index  = 0;
			byte[] temp = new byte[totalLen];
			/*
			 * iccid
			 */
			int iccidLen = 0;
			if(iccid != null && iccid.length != 0) {
				iccidLen =  iccid.length;
				System.arraycopy(iccid, 0, temp, index, iccidLen);
				index += iccidLen;
			}
			/*
			 * token
			 */
			temp[index++] = (byte)0x10;
			temp[index++] = (byte)0x00;
			temp[index++] = (byte)(totalLen - 3 - iccidLen);
			/*
			 * Standard Card Security Features
			 */
			
		    temp[index++] = (byte)securityDomainAid.length;
		    System.arraycopy(securityDomainAid, 0, temp, index, securityDomainAid.length);
		    // The extra 1 leaves a zero byte after the security domain AID, and the same happens
		    // after the application AID. Both bytes are counted in the fixed 8.
		    index += securityDomainAid.length + 1;		    
		    temp[index++] = (byte)aid.length;
		    System.arraycopy(aid, 0, temp, index, aid.length);
		    index += aid.length + 1;
		    /*
		     * optional
		     */
		    if(extraditionParameters != null) {
			    temp[index++] = (byte)extraditionParameters.length;
			    System.arraycopy(extraditionParameters, 0, temp, index, extraditionParameters.length);
		    }
		    
		    return temp;
		}catch(Exception e) {
			throw new GpException("installForExtraditionTokenData", e);
		}
	}
	/**
	 * Install [for registry update]:
	 * <pre>
	 * Build an Install [for registry update] TLV conforming to GP 2.1.1
	 * Standard Card Security Features:
	 *   1 Security Domain AID 4F/xx
	 *   2 Application AID     4F/xx
	 *   3 Privileges          C7/xx
	 * 0x40 0x00 0x?? 0x??<1> 0x??<2> 0x??<3> EF/xx
	 * </pre>
	 * 
	 * @param securityDomainAid
	 * @param applicationAid
	 * @param privileges
	 * @param registryUpdateParameters Install[for registry udpate]的参数
	 * @param iccid     可以是一码通的19位或20位,也可以是GP的8或10字节
	 */
	public static final byte[] installForRegistryUpdateTokenData(
			byte[]  securityDomainAid, 
			byte[]  applicationAid,
			byte[]  privileges,
			byte[]  registryUpdateParameters,
			byte[]  iccid
			) throws GpException {		
		try {
			if(log.isDebugEnabled()) {
				log.debug("installForRegistryUpdateTokenData parameters:");
				log.debug(StringFormat.append("securityDomainAid", securityDomainAid));
				log.debug(StringFormat.append("applicationAid", applicationAid));
				log.debug(StringFormat.append("privileges", privileges));
				log.debug(StringFormat.append("registryUpdateParameters", registryUpdateParameters));
				log.debug(StringFormat.append("iccid", iccid));
			}
			// The SD AID and privileges may be null. Only the application AID is required.
			if(applicationAid == null || applicationAid.length == 0) {
				throw new NullPointerException("registryUpdateToken.");
			}
			// The 8 matches P1, P2, Lc, the SD length byte and its gap (or two zeros), the
			// application AID length, the privileges length and the parameters' length byte.
			int totalLen = GpUtil.getBaTotalLen(
					securityDomainAid, 
					applicationAid,
					privileges,
					registryUpdateParameters,
					iccid
					) + 8;
			int index  = 0;
			byte[] temp = new byte[totalLen];
			/*
			 * iccid
			 */
			int iccidLen = 0;
			if(iccid != null && iccid.length != 0) {
				iccidLen =  iccid.length;
				System.arraycopy(iccid, 0, temp, index, iccidLen);
				index += iccidLen;
			}
			/*
			 * token
			 */
			temp[index++] = (byte)0x40;
			temp[index++] = (byte)0x00;
			temp[index++] = (byte)(totalLen - 3 - iccidLen);
			/*
			 * Standard Card Security Features
			 */
			if(securityDomainAid != null) {
			    temp[index++] = (byte)securityDomainAid.length;
			    System.arraycopy(securityDomainAid, 0, temp, index, securityDomainAid.length);
			    index += securityDomainAid.length + 1;
			}else {
				// A null SD AID takes two zero bytes, the same space as a length byte plus its
				// trailing zero. This keeps the fields after it in place.
				index += 2;
			}
		    temp[index++] = (byte)applicationAid.length;
		    System.arraycopy(applicationAid, 0, temp, index, applicationAid.length);
		    index += applicationAid.length;
		    
		    if(privileges != null) {
				temp[index++] = (byte)privileges.length;
				System.arraycopy(privileges, 0, temp, index, privileges.length);
				index += privileges.length;
		    }else {
		    	// Null privileges still keep one zero length byte, so the parameter field does not
		    	// shift.
		    	index ++;
		    }
		    /*
		     * optional
		     */
		    if(registryUpdateParameters != null) {
			    temp[index++] = (byte)registryUpdateParameters.length;
			    System.arraycopy(registryUpdateParameters, 0, temp, index, registryUpdateParameters.length);
		    }
		    return temp;
		}catch(Exception e) {
			throw new GpException("installForRegistryUpdateTokenData", e);
		}
	}
	
	/**
	 * Delete:
	 * <pre>
	 * B0/B1/P1/P2/LC/Post-Person(if exist)/4F/LEN/Object AID
	 * Build an delete TLV conforming to GP 2.1.1
	 * TLV Body Format:
	 *   Delete object (0x4F) + Object length
	 *   0x4F/0x?? [...]
	 * 9E/xx/Token(before delete body)
	 * E6/LPLN{Delete}
	 * </pre>
	 * @param aid
	 * @param controlReferenceTemplateForDigitalSignature
	 * @param deleteObjectAndRelatedObject
	 * @param iccid     可以是一码通的19位或20位,也可以是GP的8或10字节
	 * @return
	 */
	public static final byte[] deleteTokenData(
			byte[] aid,
			byte[] controlReferenceTemplateForDigitalSignature,
			boolean deleteObjectAndRelatedObject,
			byte[] iccid
			) throws GpException {
		try {
			if(log.isDebugEnabled()) {				
				log.debug("deleteTokenData parameters:");
				log.debug(StringFormat.append("aid", aid));
				log.debug(StringFormat.append("controlReferenceTemplateForDigitalSignature", controlReferenceTemplateForDigitalSignature));
				log.debug(StringFormat.append("iccid", iccid));
			}
			if(aid == null || aid.length == 0) {
				throw new NullPointerException("aid.");
			}
			
			// The 5 matches P1, P2, Lc, the 0x4F tag and the AID length byte.
			int totalLen = GpUtil.getBaTotalLen(
					aid,
					controlReferenceTemplateForDigitalSignature,
					iccid
					) + 5;
			int index  = 0;
			byte[] temp = new byte[totalLen];
			/*
			 * iccid
			 */
			int iccidLen = 0;
			if(iccid != null && iccid.length != 0) {
				iccidLen =  iccid.length;
				System.arraycopy(iccid, 0, temp, index, iccidLen);
				index += iccidLen;
			}
			/*
			 * token
			 */
			temp[index++] = 0x00;
			// P2 is 0x80 only when related objects are deleted too. P1 is always 0x00 here.
			temp[index++] = deleteObjectAndRelatedObject ? (byte)0x80 : (byte)0x00;
			temp[index++] = (byte)(totalLen - 3 - iccidLen);
			/*
			 * data
			 */
			temp[index++] = 0x4F;
			temp[index++] = (byte)aid.length;
			System.arraycopy(aid, 0, temp, index, aid.length);
			index += aid.length;
			/*
			 * optional
			 */
			if(controlReferenceTemplateForDigitalSignature != null) {
			    // The template is appended as given, with no length byte of its own. It is the
			    // last field, so index is left as is.
			    System.arraycopy(controlReferenceTemplateForDigitalSignature, 0, temp, index, controlReferenceTemplateForDigitalSignature.length);
			}
		    return temp;
		}catch(Exception e) {
			throw new GpException("deleteTokenData", e);
		}
	}
	
	/**
	 * Install [for load & install & make selectable]
	 * <pre>
	 * Build an Install [for load & install & make selectable] TLV 
	 * conforming to GP 2.1.1.
	 * 无 TLV body Format 无token6字节的
	 * Load(02)+Install(04)+Make Selectable(08)->(0C)
	 * 9E/xx/Token & MAC / (before install body)
	 * E6/LPLN{Install(INSTALL)}
	 * </pre>
	 * @param executableLoadFileAid
	 * @param securityDomainAid
	 * @param loadFileDataBlockHash
	 * @param loadParameters
	 * @param iccid     可以是一码通的19位或20位,也可以是GP的8或10字节
	 * @return
	 */
	public static final byte[] installForLoadAndInstallAndMakeSelectableTokenData(
			byte[]     executableLoadFileAid,
			byte[]     securityDomainAid,
			byte[]     loadFileDataBlockHash,
			byte[]     loadParameters,
			byte[]     executableModuleAid,
			byte[]     instanceAid,
			byte[]     privileges,
			byte[]     installParameters,
			byte[]     iccid
			) throws GpException {
		try {			
			// The load part uses P1 0x02 with P2 0x01. The install part uses 0x0C, which per the
			// header combines install 0x04 and make selectable 0x08.
			byte[] installForLoadTokenData = 
					installForLoadTokenData(
						(byte)0x02,
						(byte)0x01,
						executableLoadFileAid,
						securityDomainAid,
						loadFileDataBlockHash,
						loadParameters,
						iccid
					);
			
			byte[] installForInstallTokenData = 
					installForInstallTokenData(
						(byte)0x0C,
						(byte)0x03,
						executableLoadFileAid,
						executableModuleAid,
						instanceAid,
						privileges,
						installParameters,
						iccid
					);
			
			int iccidLen = iccid == null ? 0 : iccid.length;
			
			// iccid只保留一份,第二段去掉开头的iccid
			byte[] temp = new byte[installForInstallTokenData.length + installForLoadTokenData.length - iccidLen];
			System.arraycopy(installForLoadTokenData, 0, temp, 0, installForLoadTokenData.length);
			// Starting at iccidLen drops the second token's copy of the iccid. The result is the
			// iccid once, then the load token, then the install token, each with its own Lc. For a
			// null or an empty iccid both builders wrote nothing, and iccidLen is 0.
			System.arraycopy(installForInstallTokenData, iccidLen, temp, installForLoadTokenData.length, installForInstallTokenData.length - iccidLen);			
			return temp;
		}catch(Exception e) {
			throw new GpException("installForLoadAndInstallAndMakeSelectableTokenData", e);
		}
	}		
}
