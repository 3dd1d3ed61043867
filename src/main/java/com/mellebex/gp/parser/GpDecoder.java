/*
 * Turns hex-string responses of Global Platform commands, without the status word, into beans: key
 * information entries, application status records, free-resource counts and INITIALIZE UPDATE
 * fields. Offsets are counted in hex characters, two per byte. Each method treats null or empty
 * input as an error. It catches every exception, including bad hex and out-of-range substrings
 * from short input, logs it and returns null instead of a partial result.
 */
package com.mellebex.gp.parser;

import com.mellebex.gp.abs.IScp;
import com.mellebex.gp.bean.ApplicationInformationData;
import com.mellebex.gp.bean.ExtendCardResourceInfo;
import com.mellebex.gp.bean.InitializeUpdateResponse;
import com.mellebex.gp.bean.KeyInformationDataStructure;
import com.mellebex.gp.bean.TLV;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * Global Platform解码类。
 *
 */
public final class GpDecoder {
    private static final Logger log = Logger.getLogger(GpDecoder.class);

    /**
     * 解析GET DATA(E0)指令的返回结果。
     *
     * @param data GET DATA(E0)指令的返回值，不包含SW。不允许为空。
     * @return 解析后的数据，<code>KeyInformationDataStructure</code>列表。发生异常时返回null。
     */
    public static List<KeyInformationDataStructure> decodeGetDataE0(String data) {
        try {
            if (log.isDebugEnabled()) {
                log.debug("data: " + data);
            }
            if (data == null || data.length() == 0) {
                throw new NullPointerException("data");
            }
            List<KeyInformationDataStructure> list = new ArrayList<KeyInformationDataStructure>();
            KeyInformationDataStructure kids = null;
            // The offset starts in bytes: the E0 tag plus a one-byte length.
            int offset = 2;         // 去掉Tag E0
            int len = 0;
            int totalLen = data.length();

            // A length byte with its high bit set has a low nibble that counts extra length bytes,
            // so E0 81 xx moves the offset from 2 to 3 bytes.
            int berTlvFlag = Integer.parseInt(data.substring(2, 4), 16);
            if ((berTlvFlag & 0x80) == 0x80) {      // TLV 后面的数据的BER-TLV编码
                offset += (berTlvFlag & 0x0F);
            }

            // Shifting left turns the byte offset into characters. Each entry is read as six
            // bytes: two skipped, then identifier, version, type and key length.
            // E00CC00401FF8010C00402FF8010 gives entries at characters 4 and 16, keys 1 and 2,
            // version FF, type 80, length 10 hex, and the loop stops at 28.
            for (offset <<= 1; offset < totalLen; offset += len) {
                kids = new KeyInformationDataStructure();
                kids.setKeyIdentifier(Integer.parseInt(data
                        .substring(4 + offset, 6 + offset), 16));
                kids.setKeyVersionNumber(Integer.parseInt(
                        data.substring(6 + offset, 8 + offset), 16));
                kids.setKeyType(Integer.parseInt(
                        data.substring(8 + offset, 10 + offset), 16));
                len = 12;
                kids.setKeyLength(Integer.parseInt(
                        data.substring(10 + offset, len + offset), 16));
                list.add(kids);
            }
            return list;
        } catch (Exception ex) {
            log.error("GpDecoder: ", ex);
            return null;
        }
    }

    /**
     * 解析GET STATUS指令的返回结果。
     *
     * @param data GET STATUS指令的返回值，不包含SW。不允许为空。
     * @return 解析后的数据，ApplicationInformationData列表。发生异常时返回null。
     */
    public static List<ApplicationInformationData> decodeGetStatusBase(
            String data) {
        try {
            if (log.isDebugEnabled()) {
                log.debug("decoderGetStatus:\ndata: " + data);
            }
            if (data == null || data.length() == 0) {
                throw new NullPointerException("data");
            }
            int len = 0;
            int totalLen = data.length();
            ApplicationInformationData appInfo = null;
            List<ApplicationInformationData> list = new ArrayList<ApplicationInformationData>();

            // A record is a length byte, the AID, a status byte and a privileges byte, so the step
            // is 6 characters plus the AID's characters. 08A0000000030000000F9E gives AID
            // A000000003000000, status 0F, privileges 9E and the next record at character 22.
            for (int offset = 0; offset < totalLen; offset += (6 + len)) {
                // The length byte is shifted left once to count characters.
                len = (Integer.parseInt(data.substring(offset, offset + 2), 16)) << 1;
                appInfo = new ApplicationInformationData();
                appInfo.setAid(data.substring(offset + 2, offset + 2 + len));
                appInfo.setStatus(Integer.parseInt(
                        data.substring(offset + 2 + len, offset + 4 + len), 16));
                appInfo.setPrivileges(Integer.parseInt(
                        data.substring(offset + 4 + len, offset + 6 + len), 16));
                list.add(appInfo);
            }
            return list;
        } catch (Exception ex) {
            log.error("GpDecoder: ", ex);
            return null;
        }
    }

    /**
     * 解析GET DATA(FF21)指令的返回结果。
     *
     * @param data GET DATA(FF21)指令的返回结果，不包含SW。不允许为空。
     * @return 解析后的数据，ExtendCardResourceInfo实例。发生异常时返回null。
     */
    public static ExtendCardResourceInfo decodeGetDataForFF21(String data) {
        try {
            if (log.isDebugEnabled()) {
                log.debug("decodeGetDataForFF21:\ndata: " + data + "\n");
            }
            if (data == null || data.length() == 0) {
                throw new NullPointerException("data.");
            }
            // Either case of FF21 is accepted, and the six characters removed take the outer
            // length to be a single byte.
            if (data.startsWith("FF21") || data.startsWith("ff21")) {
                data = data.substring(6);       // 去掉TAG和Len
            } else {
                throw new IllegalArgumentException("data: Invalid format.");
            }
            List<TLV> list = TLV.decode(data, TLV.FORMAT_TLV);        // 数据占用1个字节，否则解析不正确。
            ExtendCardResourceInfo ecri = new ExtendCardResourceInfo();
            for (TLV tlv : list) {
                // Tags 81, 82 and 83 fill the installed application count and the free
                // non-volatile and volatile memory, each parsed as hex. Other tags are ignored,
                // and absent ones leave the field as the bean initialises it.
                switch (tlv.getTag()) {
                    case 0x81:
                        ecri.setInstalledApplicationNum(Integer.parseInt(tlv.getValue(), 16));
                        break;
                    case 0x82:
                        ecri.setFreeNonVolatileMemory(Integer.parseInt(tlv.getValue(), 16));
                        break;
                    case 0x83:
                        ecri.setFreeVolatileMemory(Integer.parseInt(tlv.getValue(), 16));
                        break;
                    default:
                        break;
                }
            }
            return ecri;
        } catch (Exception ex) {
            log.error("GpDecoder: ", ex);
            return null;
        }
    }

    /**
     * 解析INITIALIZE UPDATE指令的返回结果。
     *
     * @param responseMessage INITIALIZE UPDATE指令的返回结果，不包含SW。不允许为空。
     * @return 返回解析后的数据，失败则返回null。
     */
    public static final InitializeUpdateResponse decodeInitializeUpdateRespMessage(String responseMessage)
    {
        try {
            if (log.isDebugEnabled()) {
                log.debug("InitializeUpdateResponse:\nresponseMessage: " + responseMessage);
            }
            if (responseMessage == null || responseMessage.length() == 0) {
                throw new NullPointerException("decodeInitializeUpdateRespMessage: responseMessage.");
            }

            InitializeUpdateResponse iuResp = new InitializeUpdateResponse();

            // The layout is fixed: 10 bytes of key diversification data, then 2 bytes of key
            // information.
            iuResp.setKeyDiversificationData(responseMessage.substring(0, 20));
            iuResp.setKeyInformation(responseMessage.substring(20, 24));
            // The branch reads back from the bean after the two setters above, so they must come
            // first. SCP01 takes an 8-byte challenge. SCP02 takes a 2-byte sequence counter and a
            // 6-byte challenge. Any other identifier sets neither.
            if (iuResp.getSecureChannelProtocolIdentifier() == IScp.SCP01) {

                iuResp.setCardChallenge(responseMessage.substring(24, 40));

            } else if (iuResp.getSecureChannelProtocolIdentifier() == IScp.SCP02) {

                iuResp.setSequenceCounter(Integer.parseInt(responseMessage.substring(24, 28), 16));
                iuResp.setCardChallenge(responseMessage.substring(28, 40));
            }
            // Both layouts put the 8-byte cryptogram at characters 40 to 55, so input shorter than
            // 56 characters returns null.
            iuResp.setCardCryptogram(responseMessage.substring(40, 56));

            return iuResp;
        } catch (Exception ex) {
            log.error("InitializeUpdateResponse", ex);
            return null;
        }
    }
}
