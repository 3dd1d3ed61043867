/*
 * Builds data fields for Global Platform commands as hex strings or byte arrays. These cover the
 * INSTALL parameters for load, install, make selectable, extradition and registry update, plus the
 * B6 and EF objects they carry, the GET STATUS search data and the DAP block. A simple TLV is a
 * tag, one length byte equal to half the value's hex character count, then the value. B6 and EF
 * add their own tag and length once all inner objects are appended. The parameter methods that
 * take tagEF or tagB6 join finished objects, such as those encodeTagEFForLoad and encodeTagB6
 * return. Most methods catch exceptions, log them and return null.
 */
package com.mellebex.gp.parser;

import com.mellebex.util.CrbUtil;
import com.mellebex.util.StringFormat;

import java.io.Serializable;

import org.apache.log4j.Logger;

/**
 * Global Platform 编码类，主要用于编码一些命令执行时的报文。
 *
 */
public class GpEncoder implements Serializable {

    private static final long serialVersionUID = 1L;
    public static final Logger log = Logger.getLogger(GpEncoder.class);

    /**
     * 安装(Load)指令的参数编码。
     * @param tagEF
     * @param tagB6
     * @return 拼接后的参数，均为空时返回null。
     */
    public static String encodeInstallForLoadParameters(String tagEF,String tagB6) {
        if (log.isDebugEnabled()) {
            log.debug("encodeInstallForLoadParameters parameters:");
            log.debug(StringFormat.append("tagEF: ", tagEF));
            log.debug(StringFormat.append("tagB6: ", tagB6));
        }

        // Arguments go in as given, EF before B6, with no tag or length added. A null is skipped
        // and an empty string adds nothing.
        StringBuilder sb = new StringBuilder();
        if (tagEF != null) sb.append(tagEF);
        if (tagB6 != null) sb.append(tagB6);

        // When both add nothing, null is returned rather than an empty string.
        if (sb.length() != 0) {
            return sb.toString();
        }
        return null;
    }

    /**
     * 安装(Install)指令的参数编码。
     * @param tagC9 不允许为空。
     * @param tagEF
     * @param tagEA
     * @param tagB6
     * @return 拼接后的参数，异常时返回null。
     */
    public static String encodeInstallForInstallParameters(String tagC9,  
    		String tagEF, String tagEA, String tagB6) {
        try {
            if (log.isDebugEnabled()) {
                log.debug("encodeInstallForInstallParameters parameters:");
                log.debug(StringFormat.append("tagC9: ", tagC9));
                log.debug(StringFormat.append("tagEF: ", tagEF));
                log.debug(StringFormat.append("tagEA: ", tagEA));
                log.debug(StringFormat.append("tagB6: ", tagB6));
            }
            
            // The C9 part is required: null or empty throws, and the catch turns that into null.
            if (tagC9 == null || tagC9.length() == 0) {
                throw new NullPointerException("tagC9.");
            }
            // The order is C9, EF, EA, B6. Each is appended raw, and a null optional part is left
            // out.
            StringBuilder sb = new StringBuilder(tagC9);
            sb.append(tagEF != null ? tagEF : "");
            sb.append(tagEA != null ? tagEA : "");
            sb.append(tagB6 != null ? tagB6 : "");

            return sb.toString();
        } catch (Exception ex) {
            log.error("encodeInstallParameters", ex);
        }
        return null;
    }

    /**
     * 安装(Make Selectable)指令的参数编码。
     * @param tagCF 编码在TAG EF中。
     * @param tagB6
     * @return 编码后的参数，均为空或异常时返回null。
     */
    public static String encodeInstallForMakeSelectable(String tagCF, String tagB6) {
        try {
            if (log.isDebugEnabled()) {
                log.debug("encodeInstallForMakeSelectable parameters:");
                log.debug(StringFormat.append("tagCF: ", tagCF));
                log.debug(StringFormat.append("tagB6: ", tagB6));
            }

            StringBuilder sb = new StringBuilder();
            // Unlike the other parameter methods, tagCF is wrapped here as EF, one length byte,
            // then the value, so CF0180 becomes EF03CF0180.
            if (tagCF != null && tagCF.length() != 0) {
                sb.append("EF");
                sb.append(CrbUtil.long2HexString((tagCF.length() >> 1), 1));
                sb.append(tagCF);
            }
            // tagB6 is appended raw after the EF object.
            if (tagB6 != null && tagB6.length() != 0) {
                sb.append(tagB6);
            }
            if (sb.length() == 0) {
                return null;
            }
            return sb.toString();
        } catch (Exception ex) {
            log.error("encodeInstallParameters", ex);
        }
        return null;
    }

    /**
     * 安装(Extradition)指令的参数编码。
     * @param tagB6 TAG B6数据。
     * @return 直接返回tagB6。
     */
    public static String encodeInstallForExtraditionParameters(String tagB6) {
        // The B6 object is the whole parameter field and is returned unchanged, null included.
        return tagB6;
    }

    /**
     * 安装(Registry Update)指令的参数编码。
     * @param tagEF
     * @param tagB6
     * @return 拼接后的参数，均为空时返回null。
     */
    public static String encodeInstallForRegistryUpdateParameters(String tagEF, String tagB6) {
        if (log.isDebugEnabled()) {
            log.debug("encodeInstallForRegistryUpdateParameters parameters:");
            log.debug(StringFormat.append("tagEF: ", tagEF));
            log.debug(StringFormat.append("tagB6: ", tagB6));
        }
        StringBuilder sb = new StringBuilder();
        // Joins the same way as encodeInstallForLoadParameters: raw, EF then B6, with null when
        // both add nothing.
        if (tagEF != null) sb.append(tagEF);
        if (tagB6 != null) sb.append(tagB6);

        if (sb.length() != 0) {
            return sb.toString();
        }
        return null;
    }

    /**
     * 生成相应编码的TAG B6。
     *
     * @param tokenIssuerId TokenIssuer in hexadecimal format. Associated tag value 42.
     * @param cardImageNumber CardImage Number in hexadecimal format. Associated tag value 45.
     * @param applicationProviderIdentifier Application Provider Identifier in hexadecimal format. Associated tag value 5F20.
     * @param tokenIdentifier Token-Identifier(TI) in hexadecimal format. Associated tag value 93.
     * @return 返回编码后的数据，失败返回null。
     */
    public static String encodeTagB6(String tokenIssuerId,
                                     String cardImageNumber,
                                     String applicationProviderIdentifier,
                                     String tokenIdentifier)
    {
        try {
            if (log.isDebugEnabled()) {
                log.debug("encodeInstallForRegistryUpdateParameters parameters:");
                log.debug(StringFormat.append("tokenIssuerId: ",tokenIssuerId));
                log.debug(StringFormat.append("cardImageNumber: ",cardImageNumber));
                log.debug(StringFormat.append("applicationProviderIdentifier: ",applicationProviderIdentifier));
                log.debug(StringFormat.append("tokenIdentifier: ", tokenIdentifier));
            }

            // Each present value becomes tag, one length byte, value, in the fixed order 42, 45,
            // 5F20, 93. A null is skipped, but an empty string still emits its tag with length 00.
            StringBuilder sbB6 = new StringBuilder();
            if (tokenIssuerId != null) {
                sbB6.append("42");
                sbB6.append(CrbUtil.long2HexString((tokenIssuerId.length() >> 1), 1));
                sbB6.append(tokenIssuerId);
            }
            if (cardImageNumber != null) {
                sbB6.append("45");
                sbB6.append(CrbUtil.long2HexString((cardImageNumber.length() >> 1), 1));
                sbB6.append(cardImageNumber);
            }
            if (applicationProviderIdentifier != null) {
                sbB6.append("5F20");
                sbB6.append(CrbUtil.long2HexString((applicationProviderIdentifier.length() >> 1), 1));
                sbB6.append(applicationProviderIdentifier);
            }
            if (tokenIdentifier != null) {
                sbB6.append("93");
                sbB6.append(CrbUtil.long2HexString(
                        (tokenIdentifier.length() >> 1), 1));
                sbB6.append(tokenIdentifier);
            }
            // With all four null, null is returned before any B6 header is added.
            if (sbB6.length() == 0) {
                return null;
            }
            // The length is inserted first so that B6 lands in front of it. A tokenIssuerId of
            // 0102 alone gives 42020102, then B60442020102.
            sbB6.insert(0, CrbUtil.long2HexString((sbB6.length() >> 1), 1));
            sbB6.insert(0, "B6");
            return sbB6.toString();
        } catch (Exception e) {
            log.error("encodeTagB6", e);
            return null;
        }
    }

    /**
     * 生成相应的TAG EF数据。负数的参数不编码。
     *
     * @param nonVolatileCodeMinimumMemory
     * Non-volatile memory (optional): NON_VOLATILE_CODE_MINIMUM_MEMORY_REQUIRED(0xC6), integer
     * minimum amount of non-volatile memory space required for Application code
     *
     * @param volatileDataMinimumMemory
     * Volatile memory (optional): VOLATILE_DATA_MINIMUM_MEMORY_REQUIRED(0xC7), int
     * minimum amount of volatile memory space required for Application data
     *
     * @param nonVolatileDataMinimumMemory
     * Non-volatile memory (optional): NON_VOLATILE_DATA_MINIMUM_MEMORY_REQUIRED(0xC8), integer
     * minimum amount of non-volatile memory space required for Application data
     *
     * @param loadFileDataBlockFormatId
     * LoadFileFormatID (optional): LOAD_FILE_DATA_BLOCK_FORMAT_IDENTIFIER(0xCD), integer
     * @param loadFileDataBlockParameters
     * Load File Data Block Parameters (optional): hex binary, "DD"
     *
     * @param codeReservedMemroy
     * Non-volatile Code Space Limit (optional): NON_VOLATILE_CODE_RESERVED_MEMORY(0xD6), integer
     * @return
     * 返回编码后的数据，失败返回null。
     */
    public static String encodeTagEFForLoad(int nonVolatileCodeMinimumMemory,
                                            int volatileDataMinimumMemory,
                                            int nonVolatileDataMinimumMemory,
                                            byte loadFileDataBlockFormatId,
                                            String loadFileDataBlockParameters,
                                            int codeReservedMemroy)
    {
        try {
            if (log.isDebugEnabled()) {
                log.debug("encodeTagEFForLoad parameters:");
                log.debug(StringFormat.append("nonVolatileCodeMinimumMemory: ",
                        nonVolatileCodeMinimumMemory));
                log.debug(StringFormat.append("volatileDataMinimumMemory: ",
                        volatileDataMinimumMemory));
                log.debug(StringFormat.append("nonVolatileDataMinimumMemory: ",
                        nonVolatileDataMinimumMemory));
                log.debug(StringFormat.append("loadFileDataBlockFormatId: ",
                        loadFileDataBlockFormatId));
                log.debug(StringFormat.append("loadFileDataBlockParameters: ",
                        loadFileDataBlockParameters));
                log.debug(StringFormat.append("codeReservedMemroy: ",
                        codeReservedMemroy));
            }

            // A negative argument leaves its object out, so passing -1 omits an optional field.
            StringBuilder sb = new StringBuilder();
            int len = 0;
            if (nonVolatileCodeMinimumMemory >= 0) {
                if (nonVolatileCodeMinimumMemory > Integer.MAX_VALUE) {
                    throw new IllegalArgumentException("nonVolatileCodeMinimumMemory.");
                }
                // Values below 0x8000 use 2 bytes and larger ones use 4, so 0x1000 gives C6021000
                // and 0x9000 gives C60400009000.
                len = nonVolatileCodeMinimumMemory < 0x8000 ? 2 : 4;
                sb.append("C6");
                sb.append(CrbUtil.b2HexString((byte) len));
                sb.append(CrbUtil.long2HexString(nonVolatileCodeMinimumMemory, len));
            }
            if (volatileDataMinimumMemory >= 0) {
                if (volatileDataMinimumMemory > Integer.MAX_VALUE) {
                    throw new IllegalArgumentException("volatileDataMinimumMemory.");
                }
                len = volatileDataMinimumMemory < 0x8000 ? 2 : 4;
                sb.append("C7");
                sb.append(CrbUtil.b2HexString((byte) len));
                sb.append(CrbUtil.long2HexString(volatileDataMinimumMemory, len));
            }
            if (nonVolatileDataMinimumMemory >= 0) {
                if (nonVolatileDataMinimumMemory > Integer.MAX_VALUE) {
                    throw new IllegalArgumentException("nonVolatileDataMinimumMemory.");
                }
                len = nonVolatileDataMinimumMemory < 0x8000 ? 2 : 4;
                sb.append("C8");
                sb.append(CrbUtil.b2HexString((byte) len));
                sb.append(CrbUtil.long2HexString(nonVolatileDataMinimumMemory, len));
            }
            // The format id is a Java byte, so values above 0x7F are negative and omit both CD and
            // DD. Otherwise CD carries the id in one byte and a DD object always follows, holding
            // the parameters or DD00 when they are null.
            if (loadFileDataBlockFormatId >= 0) {
                if (loadFileDataBlockFormatId > 0xFF) {
                    throw new IllegalArgumentException("loadFileDataBlockFormatId.");
                }
                sb.append("CD01");
                sb.append(CrbUtil.long2HexString(loadFileDataBlockFormatId, 1));
                sb.append("DD");
                if (loadFileDataBlockParameters != null) {
                    sb.append(CrbUtil.long2HexString(loadFileDataBlockParameters.length() >> 1, 1));
                    sb.append(loadFileDataBlockParameters);
                } else {
                    sb.append("00");
                }
            }
            // Reserved code memory uses the same 2-or-4-byte rule under tag D6.
            if (codeReservedMemroy >= 0) {
                if (codeReservedMemroy > Integer.MAX_VALUE) {
                    throw new IllegalArgumentException("codeReservedMemroy.");
                }
                len = codeReservedMemroy < 0x8000 ? 2 : 4;
                sb.append("D6");
                sb.append(CrbUtil.b2HexString((byte) len));
                sb.append(CrbUtil.long2HexString(codeReservedMemroy, len));
            }
            if (sb.length() == 0) {
                return null;
            }
            
            // With only C6 set to 0x1000, the content C6021000 is four bytes and the result is
            // EF04C6021000.
            sb.insert(0, CrbUtil.long2HexString((sb.length() >> 1), 1));
            sb.insert(0, "EF");
            
            return sb.toString();
        } catch (Exception e) {
            log.error("encodeTagEFForLoad", e);
            return null;
        }
    }

    /**
     * GET STATUS指令的报文数据域数据。
     *
     * @param aid 必填参数，要查询的AID列表，每个AID编码为Tag 4F。
     *
     * @param tag5CList
     * 可选参数，需要返回的数据对象的Tag列表，编码为Tag 5C。
     *
     * @return
     * 成功则返回编码后的数据，失败则返回null
     */
    public static final byte[] dataFieldForGetStatusCommandEncoder(String[] aid, String[] tag5CList){
        try {
            // At least one AID is required. A null or empty array throws and null is returned.
            if (aid == null || aid.length == 0) {
                throw new NullPointerException("aid.");
            }
            StringBuilder sb = new StringBuilder();
            // Each AID becomes its own 4F object, and a null element throws inside the loop.
            for (String id : aid) {
                sb.append("4F");
                sb.append(CrbUtil.long2HexString(id.length() >> 1, 1));
                sb.append(id);
            }
            // All requested tags go into a single 5C object whose length counts their bytes
            // together. AID A000000003 with tag 9F70 gives 4F05A0000000035C029F70.
            if (tag5CList != null && tag5CList.length != 0) {
                sb.append("5C");
                StringBuilder sb2 = new StringBuilder();
                for (String tag : tag5CList) {
                    sb2.append(tag);
                }
                sb.append(CrbUtil.long2HexString(sb2.length() >> 1, 1));
                sb.append(sb2.toString());
            }
            // The hex string is turned into bytes only once every object is appended.
            return CrbUtil.hexString2Ba(sb.toString());
        } catch (Exception ex) {
            log.error("dataFieldForGetStatusCommand", ex);
        }
        return null;
    }

    /**
     * 对应复杂的DAP Block = TLV(TLV(AID) + TLV(DAP Verification Data))。
     *
     * @param securityDomainAid 用于DAP验证的安全域的AID，编码为Tag 4F。
     * @param loadFileDataBlockSignature 签名内容，编码为Tag C3。
     *
     * @return 成功则返回编码后的数据，失败返回null。
     */
    public static final byte[] dapBlockEncoder(byte[] securityDomainAid,
                                               byte[] loadFileDataBlockSignature)
    {
        try {
            if (log.isDebugEnabled()) {
                log.debug("dapBlockEncoder:");
                log.debug(StringFormat.append("loadFileDataBlockParameters: ",
                        securityDomainAid));
                log.debug(StringFormat.append("codeReservedMemroy: ",
                        loadFileDataBlockSignature));
            }
            
            // E2 L + 4F L AID + C3 L 签名
            int index = 0;
            // The C3 and E2 lengths are BER lengths, as an RSA signature needs: 81 80 for 128
            // bytes, 82 01 00 for 256. The AID length is one byte. A null argument throws and
            // null is returned.
            byte[] signature = CrbUtil.convertToBerTlvFormat(loadFileDataBlockSignature);
            // The 3 extra bytes are the tags 4F and C3 and the AID length.
            int totalLen = securityDomainAid.length + signature.length + 3;
            byte[] temp = new byte[totalLen];
            
            temp[0] = (byte) 0x4F;
            temp[1] = (byte) securityDomainAid.length;
            // The AID follows the 4F tag and its one-byte length at index 2.
            System.arraycopy(securityDomainAid, 0, temp, 2, securityDomainAid.length);
            index = securityDomainAid.length + 2;
            
            // index is now 2 + AID length, the first byte after the AID.
            temp[index] = (byte) 0xC3;
            index++;
            // The converted signature already begins with its BER length, so it is copied whole
            // right after C3.
            System.arraycopy(signature, 0, temp, index, signature.length);
            
            // E2 and its length go before the two objects.
            temp = CrbUtil.convertToBerTlvFormat(temp);
            // One extra leading byte holds the E2 tag, in front of the length that
            // convertToBerTlvFormat added.
            byte[] block = new byte[temp.length + 1];
            block[0] = (byte) 0xE2;
            System.arraycopy(temp, 0, block, 1, temp.length);
            return block;
        } catch (Exception e) {
            log.error("dapBlockEncoder", e);
        }
        return null;
    }
    
    /**
     * Prints the block for a 9-byte AID and 10-byte signature: 23 bytes follow E2 17, so it starts
     * E2 17 4F 09 and the signature follows C3 0A.
     */
    public static void main(String[] args) {
        System.err.println(CrbUtil.ba2HexString(dapBlockEncoder(
                CrbUtil.hexString2Ba("112233445566778800"), 
                CrbUtil.hexString2Ba("AABBCCDDEEFFFF001122"))));
    }
    
}
