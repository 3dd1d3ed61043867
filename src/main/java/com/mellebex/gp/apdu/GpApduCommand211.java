/*
 * Builds GlobalPlatform card-management command APDUs as static, stateless helpers. Each
 * byte-array builder checks its arguments, then lays out the command data field by hand with
 * length prefixes or tags. It passes P1, P2 and the data to a header builder from GpApduCommand or
 * ApduCommand, and wraps any exception raised inside in a GenerateAPDUException named after the
 * command. Each String overload decodes hex arguments with CrbUtil, calls the byte-array version
 * and hex-encodes the result, so both forms yield the same bytes. Commands whose data may not fit
 * one APDU (LOAD, PUT KEY, STORE DATA) return a list in the order it must be sent.
 */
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
 * APDU of GP Global Plaform V2.1.1<br>
 * 
 * 
 */
public class GpApduCommand211 extends GpApduCommand {
    /**
     * Used only for debug dumps of the builders' arguments; each dump sits behind isDebugEnabled,
     * so no argument formatting happens when debug logging is off.
     */
    private static final Logger log = Logger.getLogger(GpApduCommand211.class);

    /**
     * Fixed serialization version; the class itself adds no instance fields, only static builders.
     */
    private static final long serialVersionUID = 1L;

    /**
     * INSTALL [for load]<br>
     * 
     * @param loadFileAid
     * @param securityDomainAid
     * @param loadFileDataBlockHash
     * @param loadParameters
     * @param loadToken
     * @param hasLe
     * @return
     * @throws GenerateAPDUException
     * 
     */
    public static final byte[] installForLoad(byte[] loadFileAid, byte[] securityDomainAid,
            byte[] loadFileDataBlockHash, byte[] loadParameters, byte[] loadToken, boolean hasLe)
            throws GenerateAPDUException {
        // The data field holds five length-prefixed fields in this fixed order: load file AID,
        // security domain AID, load file data block hash, load parameters, load token. An absent
        // optional field is still sent as a single zero length byte. The new array is zero-filled,
        // so the code only has to step the index past that byte. Any exception thrown in this
        // block, including the AID check below, leaves as GenerateAPDUException.
        try {
            if (log.isDebugEnabled()) {
                log.debug("installForLoad parameters: ");
                log.debug(StringFormat.append("loadFileAid", loadFileAid));
                log.debug(StringFormat.append("securityDomainAid", securityDomainAid));
                log.debug(StringFormat.append("loadFileDataBlockHash", loadFileDataBlockHash));
                log.debug(StringFormat.append("loadParameters", loadParameters));
                log.debug(StringFormat.append("loadToken", loadToken));
            }
            // Only the load file AID is mandatory; null and empty are rejected alike before any
            // length arithmetic.
            if (loadFileAid == null || loadFileAid.length == 0) {
                throw new NullPointerException("loadFileAid");
            }
            // The +5 reserves one length byte per field, so every field keeps its slot even when
            // it is empty. Example: a 7-byte load file AID, an 8-byte SD AID and three empty
            // arrays give 7+8+5 = 20 bytes, laid out as 07 AID 08 SDAID 00 00 00.
            int totalLen = GpUtil.getBaTotalLen(loadFileAid, securityDomainAid, loadFileDataBlockHash, loadParameters,
                    loadToken) + 5;
            int index = 0;
            byte[] temp = new byte[totalLen];

            // Load File AID
            temp[index++] = (byte) loadFileAid.length;
            System.arraycopy(loadFileAid, 0, temp, index, loadFileAid.length);
            index += loadFileAid.length;

            // Security Domain AID
            if (securityDomainAid == null || securityDomainAid.length == 0) {
                // Stepping over the byte leaves it zero, which encodes a zero-length security
                // domain AID.
                index++;
            } else {
                temp[index++] = (byte) securityDomainAid.length;
                System.arraycopy(securityDomainAid, 0, temp, index, securityDomainAid.length);
                index += securityDomainAid.length;
            }

            // Load File Data Block Hash
            if (loadFileDataBlockHash == null || loadFileDataBlockHash.length == 0) {
                // Same zero-length encoding for a missing data block hash.
                index++;
            } else {
                temp[index++] = (byte) loadFileDataBlockHash.length;
                System.arraycopy(loadFileDataBlockHash, 0, temp, index, loadFileDataBlockHash.length);
                index += loadFileDataBlockHash.length;
            }

            // Load Parameters
            if (loadParameters == null || loadParameters.length == 0) {
                // Same zero-length encoding for missing load parameters.
                index++;
            } else {
                temp[index++] = (byte) loadParameters.length;
                System.arraycopy(loadParameters, 0, temp, index, loadParameters.length);
                index += loadParameters.length;
            }

            // Load Token
            if (loadToken == null || loadToken.length == 0) {
                // nothing to do.
            } else {
                // The token is the last field, so the index is not advanced after the copy. When
                // no token is given, the final reserved byte keeps its zero and acts as the token
                // length.
                temp[index++] = (byte) loadToken.length;
                System.arraycopy(loadToken, 0, temp, index, loadToken.length);
            }
            // P1 0x02 selects the for-load form of INSTALL; P2 is zero and hasLe is handed
            // unchanged to installApdu.
            return installApdu((byte) 0x02, (byte) 0x00, temp, hasLe);
        } catch (Exception e) {
            // The label names the command so the caller can tell which builder failed; the
            // original exception is kept as the cause.
            throw new GenerateAPDUException("InstallForLoad", e);
        }
    }

    /**
     * INSTALL [for load]<br>
     * 
     * @param loadFileAid
     * @param securityDomainAid
     * @param loadFileDataBlockHash
     * @param loadParameters
     * @param loadToken
     * @param hasLe
     * @return
     * @throws GenerateAPDUException
     */
    public static final String installForLoad(String loadFileAid, String securityDomainAid,
            String loadFileDataBlockHash, String loadParameters, String loadToken, boolean hasLe)
            throws GenerateAPDUException {
        // Hex strings are turned into byte arrays, the byte builder does all checking and layout,
        // and the command comes back as a hex string.
        return CrbUtil.ba2HexString(installForLoad(CrbUtil.hexString2Ba(loadFileAid),
                CrbUtil.hexString2Ba(securityDomainAid), CrbUtil.hexString2Ba(loadFileDataBlockHash),
                CrbUtil.hexString2Ba(loadParameters), CrbUtil.hexString2Ba(loadToken), hasLe));
    }

    /**
     * INSTALL [for install]<br>
     * 
     * @param executableLoadFileAid
     * @param executableModuleAid
     * @param applicationAid
     * @param applicationPrivileges
     * @param installParameters
     * @param installToken
     * @param makeSelectable
     * @param hasLe
     * @return
     * @throws GenerateAPDUException
     */
    public static final byte[] installForInstall(byte[] executableLoadFileAid, byte[] executableModuleAid,
            byte[] applicationAid, byte[] applicationPrivileges, byte[] installParameters, byte[] installToken,
            boolean makeSelectable, boolean hasLe) throws GenerateAPDUException {
        // The data field holds six length-prefixed fields: executable load file AID, executable
        // module AID, application AID, privileges, install parameters and an optional install
        // token. The first five are mandatory and are written back to back, each preceded by its
        // one-byte length.
        try {
            if (log.isDebugEnabled()) {
                log.debug("installForInstall parameters: ");
                log.debug(StringFormat.append("executableLoadFileAid", executableLoadFileAid));
                log.debug(StringFormat.append("executableModuleAid", executableModuleAid));
                log.debug(StringFormat.append("applicationAid", applicationAid));
                log.debug(StringFormat.append("applicationPrivileges", applicationPrivileges));
                log.debug(StringFormat.append("installParameters", installParameters));
                log.debug(StringFormat.append("installToken", installToken));
                log.debug(StringFormat.append("makeSelectable", makeSelectable));
            }
            // Each AID must be non-empty, privileges must be exactly 1 or 3 bytes, and install
            // parameters must be at least 2 bytes. Only the token may be missing. A failure throws
            // IllegalArgumentException, which the catch below wraps.
            if (executableLoadFileAid == null
                    || executableLoadFileAid.length == 0
                    || executableModuleAid == null
                    || executableModuleAid.length == 0
                    || applicationAid == null
                    || applicationAid.length == 0
                    || applicationPrivileges == null
                    || (applicationPrivileges.length != 1 && applicationPrivileges.length != 3)
                    || installParameters == null
                    || installParameters.length < 2) {
                throw new IllegalArgumentException();
            }

            // The +6 adds one length byte per field. Example: a 5-byte load file AID, 6-byte
            // module AID, 7-byte application AID, 1 privilege byte, 2-byte parameters and an empty
            // token give 5+6+7+1+2+6 = 27 bytes, ending in a 00 token length.
            int totalLen = GpUtil.getBaTotalLen(executableLoadFileAid, executableModuleAid, applicationAid,
                    applicationPrivileges, installParameters, installToken) + 6;
            int index = 0;
            byte[] temp = new byte[totalLen];
            // Executable Load File AID
            temp[index++] = (byte) executableLoadFileAid.length;
            System.arraycopy(executableLoadFileAid, 0, temp, index, executableLoadFileAid.length);
            index += executableLoadFileAid.length;
            // Executable Module AID
            temp[index++] = (byte) executableModuleAid.length;
            System.arraycopy(executableModuleAid, 0, temp, index, executableModuleAid.length);
            index += executableModuleAid.length;
            // Application AID
            temp[index++] = (byte) applicationAid.length;
            System.arraycopy(applicationAid, 0, temp, index, applicationAid.length);
            index += applicationAid.length;
            // Application Privileges
            temp[index++] = (byte) applicationPrivileges.length;
            System.arraycopy(applicationPrivileges, 0, temp, index, applicationPrivileges.length);
            index += applicationPrivileges.length;
            // Install Parameters
            temp[index++] = (byte) installParameters.length;
            System.arraycopy(installParameters, 0, temp, index, installParameters.length);
            index += installParameters.length;
            // Install Token
            if (installToken == null || installToken.length == 0) {
                // nothing to do.
            } else {
                // Same trailing-token handling as in installForLoad: when no token is given, the
                // last reserved byte stays zero.
                temp[index++] = (byte) installToken.length;
                System.arraycopy(installToken, 0, temp, index, installToken.length);
            }

            // 0x0C is 0x04 | 0x08, so makeSelectable asks for install and make-selectable in one
            // command; otherwise P1 is plain 0x04.
            return installApdu(makeSelectable ? (byte) 0x0C : (byte) 0x04, (byte) 0x00, temp, hasLe);
        } catch (Exception e) {
            throw new GenerateAPDUException("InstallForInstall", e);
        }
    }

    /**
     * INSTALL [for install]<br>
     * 
     * @param executableLoadFileAid
     * @param executableModuleAid
     * @param applicationAid
     * @param applicationPrivileges
     * @param installParameters
     * @param installToken
     * @param makeSelectable
     * @param hasLe
     * @return
     * @throws GenerateAPDUException
     */
    public static final String installForInstall(String executableLoadFileAid, String executableModuleAid,
            String applicationAid, String applicationPrivileges, String installParameters, String installToken,
            boolean makeSelectable, boolean hasLe) throws GenerateAPDUException {
        // Hex wrapper; the privilege and install-parameter size checks apply to the decoded bytes.
        return CrbUtil.ba2HexString(installForInstall(CrbUtil.hexString2Ba(executableLoadFileAid),
                CrbUtil.hexString2Ba(executableModuleAid), CrbUtil.hexString2Ba(applicationAid),
                CrbUtil.hexString2Ba(applicationPrivileges), CrbUtil.hexString2Ba(installParameters),
                CrbUtil.hexString2Ba(installToken), makeSelectable, hasLe));
    }

    /**
     * INSTALL [for make selectable]<br>
     * 
     * @param applicationAid
     * @param applicationPrivileges
     * @param selectableToken
     * @param hasLe
     * @return
     * @throws GenerateAPDUException
     * 
     */
    public static final byte[] installForMakeSelectable(byte[] applicationAid, byte[] applicationPrivileges,
            byte[] selectableToken, boolean hasLe) throws GenerateAPDUException {
        // Make-selectable reuses the install data layout with the unused fields left empty: 00 00
        // (load file and module AIDs), AID length, AID, privilege length, privileges, 00 (install
        // parameters), then token length and token. The index starts at 2, so the two leading zero
        // bytes come from array initialisation.
        try {
            if (log.isDebugEnabled()) {
                log.debug("installForMakeSelectable parameters: ");
                log.debug(StringFormat.append("applicationAid", applicationAid));
                log.debug(StringFormat.append("applicationPrivileges", applicationPrivileges));
                log.debug(StringFormat.append("selectableToken", selectableToken));
            }
            // The AID and the privileges are required; the token is optional.
            if (applicationAid == null || applicationAid.length == 0
                    || applicationPrivileges == null || applicationPrivileges.length == 0) {
                throw new NullPointerException();
            }
            // The +6 counts the two leading empty lengths, the AID and privilege length bytes, the
            // empty parameters length and the token length. Example: an 8-byte AID, 1 privilege
            // byte and no token give 8+1+6 = 15 bytes: 00 00 08 AID 01 PP 00 00.
            int totalLen = GpUtil.getBaTotalLen(applicationAid, applicationPrivileges, selectableToken) + 6;
            int index = 2;
            byte[] temp = new byte[totalLen];
            // Application AID
            temp[index++] = (byte) applicationAid.length;
            System.arraycopy(applicationAid, 0, temp, index, applicationAid.length);
            index += applicationAid.length;
            // Application Privileges
            temp[index++] = (byte) applicationPrivileges.length;
            System.arraycopy(applicationPrivileges, 0, temp, index, applicationPrivileges.length);
            // The extra 1 steps over the zero install-parameters length byte, so the token length
            // lands in the next slot.
            index += 1 + applicationPrivileges.length;
            // Selectable Token
            if (selectableToken == null || selectableToken.length == 0) {
                // nothing to do.
            } else {
                temp[index++] = (byte) selectableToken.length;
                System.arraycopy(selectableToken, 0, temp, index, selectableToken.length);
            }
            // P1 0x08 marks the make-selectable form of INSTALL.
            return installApdu((byte) 0x08, (byte) 0x00, temp, hasLe);
        } catch (Exception e) {
            throw new GenerateAPDUException("InstallForMakeSelectable", e);
        }
    }

    /**
     * INSTALL [for make selectable]<br>
     * 
     * @param applicationAid
     * @param applicationPrivileges
     * @param selectableToken
     * @param hasLe
     * @return
     * @throws GenerateAPDUException
     */
    public static final String installForMakeSelectable(String applicationAid, String applicationPrivileges,
            String selectableToken, boolean hasLe) throws GenerateAPDUException {
        // Hex wrapper around the byte builder above.
        return CrbUtil.ba2HexString(installForMakeSelectable(CrbUtil.hexString2Ba(applicationAid),
                CrbUtil.hexString2Ba(applicationPrivileges), CrbUtil.hexString2Ba(selectableToken), hasLe));
    }

    /**
     * INSTALL [for extradition]<br>
     * 
     * @param securityDomainAid
     * @param applicationAid
     * @param extraditionToken
     * @param hasLe
     * @return
     * @throws GenerateAPDUException
     * 
     */
    public static final byte[] insallForExtradition(byte[] securityDomainAid, byte[] applicationAid,
            byte[] extraditionToken, boolean hasLe) throws GenerateAPDUException {
        // Extradition data is SD AID length and SD AID, a zero byte for the empty module AID, then
        // application AID length and AID. Two zero bytes follow for the empty privileges and
        // parameters, then the token length and token. Only the token may be left out.
        try {
            if (log.isDebugEnabled()) {
                log.debug("insallForExtradition() parameters: ");
                log.debug(StringFormat.append("securityDomainAid", securityDomainAid));
                log.debug(StringFormat.append("applicationAid", applicationAid));
                log.debug(StringFormat.append("extraditionToken", extraditionToken));
            }
            // Both the security domain AID and the application AID must be non-empty.
            if (applicationAid == null || applicationAid.length == 0
                    || securityDomainAid == null || securityDomainAid.length == 0) {
                throw new NullPointerException();
            }
            // The +6 covers the two AID length bytes, the three empty-field zeros and the token
            // length. Example: two 8-byte AIDs and no token give 8+8+6 = 22 bytes.
            int totalLen = GpUtil.getBaTotalLen(securityDomainAid, applicationAid, extraditionToken) + 6;
            int index = 0;
            byte[] temp = new byte[totalLen];
            // Security Domain AID
            temp[index++] = (byte) securityDomainAid.length;
            System.arraycopy(securityDomainAid, 0, temp, index, securityDomainAid.length);
            // The extra 1 leaves the zero length byte that sits between the two AIDs.
            index += 1 + securityDomainAid.length;
            // Application AID
            temp[index++] = (byte) applicationAid.length;
            System.arraycopy(applicationAid, 0, temp, index, applicationAid.length);
            // The extra 2 leaves the two zero length bytes between the application AID and the
            // token.
            index += 2 + applicationAid.length;
            // Extradition Token
            if (extraditionToken == null || extraditionToken.length == 0) {
                // nothing to do.
            } else {
                temp[index++] = (byte) extraditionToken.length;
                System.arraycopy(extraditionToken, 0, temp, index, extraditionToken.length);
            }
            // P1 0x10 marks the extradition form of INSTALL.
            return installApdu((byte) 0x10, (byte) 0x00, temp, hasLe);
        } catch (Exception e) {
            throw new GenerateAPDUException("InsallForExtradition", e);
        }
    }

    /**
     * INSTALL [for extradition]<br>
     * 
     * @param securityDomainAid
     * @param applicationAid
     * @param extraditionToken
     * @param hasLe
     * @return
     * @throws GenerateAPDUException
     */
    public static final String insallForExtradition(String securityDomainAid, String applicationAid,
            String extraditionToken, boolean hasLe) throws GenerateAPDUException {
        // Hex wrapper around the byte builder above.
        return CrbUtil.ba2HexString(insallForExtradition(CrbUtil.hexString2Ba(securityDomainAid),
                CrbUtil.hexString2Ba(applicationAid), CrbUtil.hexString2Ba(extraditionToken), hasLe));
    }

    /**
     * INSTALL [for personalization]<br>
     * 
     * @param applicationAid
     * @param hasLe
     * @return
     * @throws GenerateAPDUException
     * 
     */
    public static final byte[] installForPersonalization(byte[] applicationAid, boolean hasLe)
            throws GenerateAPDUException {
        // Personalization data has a fixed shape, 00 00 len AID 00 00 00, so it is written at
        // fixed offsets without an index.
        try {
            if (log.isDebugEnabled()) {
                log.debug("installForPersonalization parameters: ");
                log.debug(StringFormat.append("applicationAid", applicationAid));
            }
            if (applicationAid == null || applicationAid.length == 0) {
                throw new NullPointerException();
            }
            // The +6 covers the two leading empty lengths, the AID length byte and three trailing
            // empty lengths. Example: a 7-byte AID gives 13 bytes.
            int totalLen = applicationAid.length + 6;
            byte[] temp = new byte[totalLen];
            // Application AID
            temp[2] = (byte) applicationAid.length;
            System.arraycopy(applicationAid, 0, temp, 3, applicationAid.length);
            // P1 0x20 marks the personalization form of INSTALL.
            return installApdu((byte) 0x20, (byte) 0x00, temp, hasLe);
        } catch (Exception e) {
            throw new GenerateAPDUException("InstallForPersonalization", e);
        }
    }

    /**
     * INSTALL [for personalization]<br>
     * 
     * @param applicationAid
     * @param hasLe
     * @return
     * @throws GenerateAPDUException
     */
    public static final String installForPersonalization(String applicationAid, boolean hasLe)
            throws GenerateAPDUException {
        // Hex wrapper around the byte builder above.
        return CrbUtil.ba2HexString(installForPersonalization(CrbUtil.hexString2Ba(applicationAid), hasLe));
    }

    /**
     * LOAD<br>
     * 
     * @param loadFileData
     * @param blockSize
     * @param hasLe
     * @return
     * @throws GenerateAPDUException
     * 
     */
    public static final List<byte[]> load(byte[] loadFileData, int blockSize, boolean hasLe)
            throws GenerateAPDUException {
        // Splits the load file into blocks of at most blockSize bytes and builds one LOAD command
        // per block. P2 carries the block number, counting up from 0. P1 is 0x80 only on the last
        // block.
        try {
            if (log.isDebugEnabled()) {
                log.debug("load paramteres: ");
                log.debug(StringFormat.append("loadFileData", loadFileData));
                log.debug(StringFormat.append("blockSize", blockSize));
            }
            // A block size of 1 to 255 keeps every block within a one-byte Lc.
            if (loadFileData == null
                    || loadFileData.length == 0
                    || blockSize < 0x01 || blockSize > 0xFF) { // Invalid block size
                throw new IllegalArgumentException();
            }

            int totalLen = loadFileData.length;
            int blockNum = 0x00;
            int len = 0;
            int p1 = 0x00;
            List<byte[]> list = new ArrayList<byte[]>();

            // The offset advances by the length of the block just built, so the loop ends exactly
            // at the data's end. Example: 600 bytes with blockSize 255 give blocks of 255, 255 and
            // 90 bytes, with P2 00, 01, 02 and P1 00, 00, 80. A remainder equal to blockSize
            // counts as last: 510 bytes give two blocks, and the second has P1 0x80.
            for (int offset = 0; offset < totalLen; offset += len) {
                len = totalLen - offset;
                if (len > blockSize) {
                    len = blockSize;
                } else {
                    p1 = 0x80;
                }
                // Both generateAPDU overloads take the whole array plus an offset and length.
                // hasLe only picks the overload that appends an Le of 0x00.
                list.add(hasLe ?
                        ApduCommand.generateAPDU(CLA_GP, INS_LOAD,
                                (byte) p1, (byte) blockNum, loadFileData, offset, len, (byte) 0x00)
                        :
                        ApduCommand.generateAPDU(CLA_GP, INS_LOAD,
                                (byte) p1, (byte) blockNum, loadFileData, offset, len));
                // The counter is cast to a byte when used as P2.
                ++blockNum;
            }
            return list;
        } catch (Exception e) {
            throw new GenerateAPDUException("load", e);
        }
    }

    /**
     * LOAD<br>
     * 
     * @param loadFileData
     * @param blockSize
     * @param hasLe
     * @return
     * @throws GenerateAPDUException
     */
    public static final List<String> load(String loadFileData, int blockSize, boolean hasLe) throws GenerateAPDUException {
        // Builds the byte commands first, then hex-encodes each one in the same order.
        List<byte[]> loadBlock = load(CrbUtil.hexString2Ba(loadFileData), blockSize, hasLe);
        List<String> list = new ArrayList<String>(loadBlock.size());
        for (byte[] apdu : loadBlock) {
            list.add(CrbUtil.ba2HexString(apdu));
        }
        return list;
    }

    /**
     * DELETE<br>
     * 
     * @param aid
     * @param deleteAllObject
     * @param delToken
     * @param tagB6
     * @return
     * @throws GenerateAPDUException
     * 
     */
    public static final byte[] deleteApplication(byte[] aid, boolean deleteAllObject, byte[] delToken, byte[] tagB6)
            throws GenerateAPDUException {
        // DELETE data starts with the AID as tag 4F, its length and the AID. Optional tagB6 bytes
        // follow and are copied exactly as given, so the caller supplies their tag and length. An
        // optional token comes last as 9E 81 length token. Only a null tagB6 or token is skipped.
        // P2 becomes 0x80 when deleteAllObject is set and 0x00 otherwise, with P1 zero.
        try {
            if (log.isDebugEnabled()) {
                log.debug("deleteApplication parameters:");
                log.debug(StringFormat.append("aid", aid));
                log.debug(StringFormat.append("deleteAllObject", deleteAllObject));
                log.debug(StringFormat.append("delToken", delToken));
                log.debug(StringFormat.append("tagB6", tagB6));
            }
            if (aid == null || aid.length == 0) {
                throw new NullPointerException("aid");
            }
            int index = 0;
            // The size is 2 for the 4F tag and its length byte, plus the AID. The token adds its
            // length plus 3 for its three header bytes, and tagB6 adds its raw length. Example: an
            // 8-byte AID with neither option gives 10 bytes.
            byte[] temp = new byte[2 + aid.length
                    + (delToken != null ? (delToken.length + 3) : 0)
                    + (tagB6 != null ? tagB6.length : 0)];// Optional
            // Tag 4F: AID
            temp[0] = 0x4F;
            temp[1] = (byte) aid.length;
            System.arraycopy(aid, 0, temp, 2, aid.length);
            index += 2 + aid.length;
            // b6 (optional)
            if (tagB6 != null) {
                // tagB6 is placed before the token, so the token header is written at whatever
                // index follows it.
                System.arraycopy(tagB6, 0, temp, index, tagB6.length);
                index += tagB6.length;
            }
            // Delete Token Tag (Optional)
            if (delToken != null) {
                temp[index] = (byte) 0x9E;
                index += 1;
                // 0x81 is the BER long-form marker meaning one length byte follows, so the token
                // length is written as a single byte after it.
                temp[index] = (byte) 0x81;
                index += 1;
                temp[index] = (byte) delToken.length;
                index += 1;
                System.arraycopy(delToken, 0, temp, index, delToken.length);
            }
            // delete ( p2: 0x00 or 0x80)
            return deleteApdu((byte) 0x00, (byte) (deleteAllObject ? 0x80 : 0x00), temp);
        } catch (Exception e) {
            throw new GenerateAPDUException("delete", e);
        }
    }

    /**
     * DELETE<br>
     * 
     * @param aid
     * @param deleteAllObject
     * @return
     * @throws GenerateAPDUException
     */
    public static final String deleteApplication(String aid, boolean deleteAllObject) throws GenerateAPDUException {
        // Passes null for the token and tagB6, so the command carries only the 4F AID field.
        return CrbUtil.ba2HexString(deleteApplication(CrbUtil.hexString2Ba(aid), deleteAllObject, null, null));
    }

    /**
     * DELETE<br>
     * 
     * @param aid
     * @param deleteAllObject
     * @param delToken
     * @param tagB6
     * @return
     * @throws GenerateAPDUException
     */
    public static final String deleteApplication(String aid, boolean deleteAllObject, String delToken, String tagB6)
            throws GenerateAPDUException {
        // Full hex overload; both optional arguments are decoded and handed on.
        return CrbUtil.ba2HexString(deleteApplication(CrbUtil.hexString2Ba(aid), deleteAllObject,
                CrbUtil.hexString2Ba(delToken), CrbUtil.hexString2Ba(tagB6)));
    }

    /**
     * DELETE KEY<br>
     * 
     * @param keyVersionNum
     * @param keyIdentifier
     * @param deleteSingleKey
     * @return
     * @throws GenerateAPDUException
     * 
     */
    public static final byte[] deleteKey(byte keyVersionNum, byte keyIdentifier, boolean deleteSingleKey)
            throws GenerateAPDUException {
        // With deleteSingleKey, the data is D0 01 keyId D2 01 version, naming one key by
        // identifier and version. Otherwise it is just D2 01 version. Example: version 0x20 and
        // key 0x01 as a single key give D0 01 01 D2 01 20.
        try {
            if (log.isDebugEnabled()) {
                log.debug("deleteKey parameters:");
                log.debug(StringFormat.append("keyVersionNum", keyVersionNum));
                log.debug(StringFormat.append("keyIdentifier", keyIdentifier));
                log.debug(StringFormat.append("deleteSingleKey", deleteSingleKey));
            }
            byte[] temp = new byte[deleteSingleKey ? 6 : 3];
            if (deleteSingleKey) {
                temp[0] = (byte) 0xD0;
                temp[1] = 0x01;
                temp[2] = keyIdentifier;
                temp[3] = (byte) 0xD2;
                temp[4] = 0x01;
                temp[5] = keyVersionNum;
            } else {
                temp[0] = (byte) 0xD2;
                temp[1] = 0x01;
                temp[2] = keyVersionNum;
            }
            // P1 and P2 are both zero; the tags in the data carry the choice.
            return deleteApdu((byte) 0x00, (byte) 0x00, temp);
        } catch (Exception e) {
            throw new GenerateAPDUException("delete", e);
        }
    }

    /**
     * DELETE KEY<br>
     * 
     * @param keyVersionNum
     * @param keyIdentifier
     * @param deleteSingleKey
     * @return
     * @throws GenerateAPDUException
     */
    public static final String deleteKey(int keyVersionNum, int keyIdentifier, boolean deleteSingleKey)
            throws GenerateAPDUException {
        // The int arguments are narrowed to their low 8 bits before being put in the key tags.
        return CrbUtil.ba2HexString(deleteKey((byte) keyVersionNum, (byte) keyIdentifier, deleteSingleKey));
    }

    /**
     * GET STATUS<br>
     * 
     * @param searchCriteria
     * @param p1
     * @param p2
     * @return
     * @throws GenerateAPDUException
     * 
     */
    public static final byte[] getStatus(byte[] searchCriteria, byte p1, byte p2) throws GenerateAPDUException {
        // Builds GET STATUS with the caller's P1 and P2 and a search-criteria data field that is
        // never empty.
        try {
            if (log.isDebugEnabled()) {
                log.debug("getStatus parameters:");
                log.debug(StringFormat.append("searchCriteria", searchCriteria));
                log.debug(StringFormat.append("p1", p1));
                log.debug(StringFormat.append("p2", p2));
            }
            byte[] temp = null;
            if (searchCriteria == null || searchCriteria.length == 0) {// no search criteria: empty AID tag 4F 00
                // The new array is zero-filled, so setting the tag byte alone yields 4F 00, whose
                // second byte is the zero length.
                temp = new byte[2];
                temp[0] = 0x4F;
            } else {
                // Non-empty criteria are sent unchanged, so the caller must supply the full
                // tag-length-value bytes.
                temp = searchCriteria;
            }
            return getStatusApdu(p1, p2, temp);
        } catch (Exception e) {
            throw new GenerateAPDUException("getStatus", e);
        }
    }

    /**
     * GET STATUS<br>
     * 
     * @param p1
     * @param p2
     * @param searchCriteria
     * @return
     * @throws GenerateAPDUException
     */
    public static final String getStatus(String searchCriteria, byte p1, byte p2) throws GenerateAPDUException {
        // Hex wrapper; p1 and p2 pass through unchanged.
        return CrbUtil.ba2HexString(getStatus(CrbUtil.hexString2Ba(searchCriteria), p1, p2));
    }

    /**
     * PUT KEY<br>
     * 
     * @param keyVersionNum
     * @param keyIdentifier
     * @param keyDataFieldList
     * @param addNewKey
     * @param apduSize
     * @return
     * @throws GenerateAPDUException
     * 
     */
    public static final List<byte[]> putKey(int keyVersionNum, int keyIdentifier, List<KeyDataField> keyDataFieldList,
            boolean addNewKey, int apduSize) throws GenerateAPDUException {
        // PUT KEY data is the key version byte followed by each KeyDataField.encode() output, in
        // list order, split across commands at apduSize bytes. P1 is the version being replaced,
        // or 0 when a new key is added. P2 is the key identifier, with bit 0x80 set when more than
        // one key is sent. Every command except the last has bit 0x80 set in P1.
        try {
            if (log.isDebugEnabled()) {
                log.debug("putKey parameters:");
                log.debug(StringFormat.append("keyVersionNum", keyVersionNum));
                log.debug(StringFormat.append("keyIdentifier", keyIdentifier));
                log.debug(StringFormat.append("addNewKey", addNewKey));
                log.debug(StringFormat.append("apduSize", apduSize));
                if (keyDataFieldList != null) {
                    for (KeyDataField field : keyDataFieldList) {
                        log.debug(StringFormat.append("KeyDataField", field.toString()));
                    }
                }

            }

            // The version must be 1 to 127, the identifier 0 to 127, the list non-empty and
            // apduSize 0 to 255. Any violation throws, and the catch below wraps it.
            if (keyVersionNum < 0x01 || keyVersionNum > 0x7F) {
                throw new IllegalArgumentException("key version out of range(0x01~0x7F)!");
            }
            if (keyIdentifier < 0x00 || keyIdentifier > 0x7F) {
                throw new IllegalArgumentException("key Identifier out of range(0x00~0x7F)!");

            }
            if (keyDataFieldList == null || keyDataFieldList.isEmpty()) {
                throw new NullPointerException("keyDataField is null !");
            }
            if (apduSize < 0 || apduSize > 255) {
                throw new IllegalArgumentException("apduSize out of range!");
            }
            int p1 = addNewKey ? 0x00 : keyVersionNum;
            int p2 = keyIdentifier;
            int keySize = keyDataFieldList.size();
            // Example: identifier 0x01 with three fields gives P2 0x81; with one field, bit 7 is
            // cleared and P2 stays 0x01.
            p2 = keySize == 1 ? p2 & 0x7F : p2 | 0x80;// set the most significant bit for more than one key

            List<byte[]> list = new ArrayList<byte[]>(3);
            // A 256-byte buffer holds the version byte plus up to 255 bytes of key data.
            byte[] temp = new byte[256];
            byte[] keyFieldData = null;
            int totalLen = 0, index = 0;
            temp[0] = (byte) keyVersionNum;
            // index counts fields from 1. The first field is written at offset 1, after the
            // version byte in temp[0], and totalLen then includes that byte.
            for (KeyDataField keyDataField : keyDataFieldList) {
                index++;
                keyFieldData = keyDataField.encode();
                // A field that fits is appended to the current buffer. When it is also the last
                // field, the final command goes out with P1 as computed, without the 0x80 bit.
                if (totalLen + keyFieldData.length <= apduSize) {
                    System.arraycopy(keyFieldData, 0, temp, index == 1 ? totalLen + 1 : totalLen, keyFieldData.length);
                    totalLen += index == 1 ? keyFieldData.length + 1 : keyFieldData.length;
                    if (index == keySize) {
                        list.add(generateAPDU(CLA_GP, INS_PUT_KEY,
                                (byte) p1, (byte) p2, temp, 0, totalLen));
                    }
                    continue;
                }
                // When a field does not fit, the buffered bytes go out as a non-final command with
                // P1 | 0x80, and the buffer restarts at offset 0 with this field. Example:
                // apduSize 50 and three 22-byte fields. The first two fill 23 and then 45 bytes;
                // the third would reach 67, so 45 bytes go out with P1 bit 0x80 set and a final
                // 22-byte command follows.
                list.add(generateAPDU(CLA_GP, INS_PUT_KEY,
                        (byte) (p1 | 0x80), (byte) p2, temp, 0, totalLen));
                System.arraycopy(keyFieldData, 0, temp, 0, keyFieldData.length);
                totalLen = keyFieldData.length;

                if (index == keySize) {
                    list.add(generateAPDU(CLA_GP, INS_PUT_KEY,
                            (byte) p1, (byte) p2, temp, 0, totalLen));
                }
            }
            return list;
        } catch (Exception e) {
            throw new GenerateAPDUException("putKey", e);
        }
    }

    /**
     * PUT KEY<br>
     * 
     * @param keyVersionNum
     * @param keyIdentifier
     * @param keyDataFieldList
     * @param addNewKey
     * @param apduSize
     * @return
     * @throws GenerateAPDUException
     */
    public static final List<String> putKeyCommand(int keyVersionNum, int keyIdentifier,
            List<KeyDataField> keyDataFieldList, boolean addNewKey, int apduSize) throws GenerateAPDUException {
        // Runs putKey and hex-encodes each command, keeping the send order.
        List<byte[]> list = putKey(keyVersionNum, keyIdentifier, keyDataFieldList, addNewKey, apduSize);
        List<String> apduList = new ArrayList<String>(list.size());
        for (byte[] apdu : list) {
            apduList.add(CrbUtil.ba2HexString(apdu));
        }
        return apduList;
    }

    /**
     * SELECT<br>
     * 
     * @param aid
     * @param p2
     * @return
     * @throws GenerateAPDUException
     * 
     */
    public static final byte[] select(byte[] aid, byte p2) throws GenerateAPDUException {
        // SELECT uses P1 0x04 (select by name) with the caller's P2. An empty or null AID produces
        // a header-only command with CLA 0x00; otherwise selectApdu adds the AID as data.
        try {
            if (log.isDebugEnabled()) {
                log.debug("select parameters:");
                log.debug(StringFormat.append("aid", aid));
                log.debug(StringFormat.append("p2", p2));
            }
            if (aid == null || aid.length == 0) {
                return generateAPDU((byte) 0x00, INS_SELECT, (byte) 0x04, p2);
            } else {
                return selectApdu((byte) 0x04, p2, aid);
            }

        } catch (Exception e) {
            throw new GenerateAPDUException("select", e);
        }
    }

    /**
     * SELECT<br>
     * 
     * @param aid
     * @param p2
     * @return
     * @throws GenerateAPDUException
     */
    public static final String select(String aid, byte p2) throws GenerateAPDUException {
        // Hex wrapper around the byte builder above.
        return CrbUtil.ba2HexString(select(CrbUtil.hexString2Ba(aid), p2));
    }

    /**
     * SET STATUS<br>
     * 
     * @param p1
     * @param p2
     * @param aid
     * @return
     * @throws GenerateAPDUException
     * 
     */
    public static final byte[] setStatus(byte p1, byte p2, byte[] aid) throws GenerateAPDUException {
        // When bit 0x80 of P1 is set, an AID is required. For any other P1, the AID, even null or
        // empty, goes to setStatusApdu as given.
        try {
            if (log.isDebugEnabled()) {
                log.debug("setStatus parameters:");
                log.debug(StringFormat.append("p1", p1));
                log.debug(StringFormat.append("p2", p2));
                log.debug(StringFormat.append("aid", aid));
            }
            if ((p1 & 0x80) == 0x80) {
                if (aid == null || aid.length == 0) {
                    throw new NullPointerException("aid.");
                }
            }
            return setStatusApdu(p1, p2, aid);
        } catch (Exception e) {
            throw new GenerateAPDUException("setStatus", e);
        }
    }

    /**
     * SET STATUS<br>
     * 
     * @param p1
     * @param p2
     * @param aid
     * @return
     * @throws GenerateAPDUException
     */
    public static final String setStatus(byte p1, byte p2, String aid) throws GenerateAPDUException {
        // Hex wrapper; P1 and P2 pass through unchanged.
        return CrbUtil.ba2HexString(setStatus(p1, p2, CrbUtil.hexString2Ba(aid)));
    }

    /**
     * STORE DATA<br>
     * 
     * @param data
     * @param apduSize
     * @return
     * @throws GenerateAPDUException
     * 
     */
    public static final List<byte[]> storeData(byte[] data, int apduSize) throws GenerateAPDUException {
        // Splits data into blocks of at most apduSize bytes, one STORE DATA command each. P2 is
        // the block number from 0, and P1 is 0x80 only on the last block. Example: 300 bytes with
        // apduSize 255 give 255 bytes with P1 00 P2 00, then 45 bytes with P1 80 P2 01.
        try {
            if (log.isDebugEnabled()) {
                log.debug("storeData parameters:");
                log.debug(StringFormat.append("data", data));
                log.debug(StringFormat.append("apduSize", apduSize));
            }
            if (data == null || data.length == 0) {
                throw new NullPointerException("data.");
            } else if (apduSize <= 0 || apduSize > 0xFF) {
                throw new IllegalArgumentException("apduSize.");
            }
            byte p1 = 0x00, p2 = 0x00;
            int offset = 0, totalLen = data.length, len = 0;
            List<byte[]> apduList = new ArrayList<byte[]>(5);
            while (offset < totalLen) {
                len = totalLen - offset;
                if (len > apduSize) {
                    len = apduSize;
                } else {
                    p1 = (byte) 0x80;// set the most significant bit
                }
                apduList.add(ApduCommand.generateAPDU(CLA_GP, INS_STORE_DATA, p1, p2, data, offset, len));
                // Every block except the last is exactly apduSize long, so stepping by apduSize
                // matches the bytes taken. After the last block, the offset passes the end and the
                // loop stops.
                offset += apduSize;
                ++p2;
            }
            return apduList;
        } catch (Exception e) {
            throw new GenerateAPDUException("storeData", e);
        }
    }

    /**
     * STORE DATA<br>
     * 
     * @param data
     * @param apduSize
     * @return
     * @throws GenerateAPDUException
     */
    public static final List<String> storeData(String data, int apduSize) throws GenerateAPDUException {
        // Builds the byte commands first, then hex-encodes each one in the same order.
        List<byte[]> list = storeData(CrbUtil.hexString2Ba(data), apduSize);
        List<String> apduList = new ArrayList<String>(list.size());
        for (byte[] apdu : list) {
            apduList.add(CrbUtil.ba2HexString(apdu));
        }
        return apduList;
    }

    /**
     * GET DATA<br>
     * 
     * @param p1
     * @param p2
     * @param data
     * @return
     * @throws GenerateAPDUException
     * 
     */
    public static final byte[] getData(byte p1, byte p2, byte[] data) throws GenerateAPDUException {
        // With no data, the command is a header plus an Le of 0x00. Otherwise the data is handed
        // to the generateAPDU overload that takes a byte array, with no Le argument.
        try {
            if (log.isDebugEnabled()) {
                log.debug("getData parameters:");
                log.debug(StringFormat.append("p1", p1));
                log.debug(StringFormat.append("p2", p2));
                log.debug(StringFormat.append("data", data));
            }
            if (data == null || data.length == 0) {
                return generateAPDU(CLA_GP, INS_GET_DATA, p1, p2, (byte) 0x00);
            } else {
                return generateAPDU(CLA_GP, INS_GET_DATA, p1, p2, data);
            }
        } catch (Exception e) {
            throw new GenerateAPDUException("getData", e);
        }
    }

    /**
     * GET DATA<br>
     * 
     * @param p1
     * @param p2
     * @param data
     * @return
     * @throws GenerateAPDUException
     */
    public static final String getData(int p1, int p2, String data) throws GenerateAPDUException {
        // The int P1 and P2 are narrowed to their low 8 bytes' worth, a single byte each, before
        // the byte builder is called.
        return CrbUtil.ba2HexString(getData((byte) p1, (byte) p2, CrbUtil.hexString2Ba(data)));
    }

    /**
     * INITIALIZE UPDATE<br>
     * 
     * @param keyVersionNum
     * @param keyIdentifier
     * @param hostChallenge
     * @return
     * @throws GenerateAPDUException
     * 
     */
    public static final byte[] initializeUpdate(byte keyVersionNum, byte keyIdentifier, byte[] hostChallenge)
            throws GenerateAPDUException {
        // INITIALIZE UPDATE carries the key version in P1, the key identifier in P2, an 8-byte
        // host challenge as data and an Le of 0x00. Any other challenge length is rejected.
        try {
            if (log.isDebugEnabled()) {
                log.debug("initializeUpdate parameters:");
                log.debug(StringFormat.append("keyVersionNum", keyVersionNum));
                log.debug(StringFormat.append("keyIdentifier", keyIdentifier));
                log.debug(StringFormat.append("hostChallenge", hostChallenge));
            }
            if (hostChallenge == null || hostChallenge.length != 8) {
                throw new IllegalArgumentException("hostChallenge.");
            }
            return generateAPDU(CLA_GP, INS_INITIALIZE_UPDATE, keyVersionNum, keyIdentifier, hostChallenge, (byte) 0x00);
        } catch (Exception e) {
            throw new GenerateAPDUException("initializeUpdate", e);
        }
    }

    /**
     * INITIALIZE UPDATE<br>
     * 
     * @param keyVersionNum
     * @param keyIdentifier
     * @param hostChallenge
     * @return
     * @throws GenerateAPDUException
     */
    public static final String initializeUpdate(byte keyVersionNum, byte keyIdentifier, String hostChallenge)
            throws GenerateAPDUException {
        return CrbUtil
                .ba2HexString(initializeUpdate(keyVersionNum, keyIdentifier, CrbUtil.hexString2Ba(hostChallenge)));
    }

    /**
     * EXTERNAL AUTHENTICATE<br>
     * 
     * @param securityLevel
     * @param data
     * @return
     * @throws GenerateAPDUException
     */
    public static final byte[] externalAuthenticate(byte securityLevel, byte[] data) throws GenerateAPDUException {
        // Uses class byte 0x84 instead of CLA_GP, with the security level as P1 and P2 zero. The
        // data goes out unchanged; only null is rejected, and an empty array is allowed.
        try {
            if (log.isDebugEnabled()) {
                log.debug("externalAuthenticate parameters:");
                log.debug(StringFormat.append("securityLevel", securityLevel));
                log.debug(StringFormat.append("data", data));
            }
            if (data == null) {
                throw new IllegalArgumentException("mac.");
            }
            return generateAPDU((byte) 0x84, INS_EXTERNAL_AUTHENTICATE, securityLevel, (byte) 0x00, data);
        } catch (Exception e) {
            throw new GenerateAPDUException("externalAuthenticate", e);
        }
    }

    /**
     * EXTERNAL AUTHENTICATE<br>
     * 
     * @param securityLevel
     * @param data
     * @return
     * @throws GenerateAPDUException
     */
    public static final String externalAuthenticate(byte securityLevel, String data) throws GenerateAPDUException {
        // Hex wrapper around the byte builder above.
        return CrbUtil.ba2HexString(externalAuthenticate(securityLevel, CrbUtil.hexString2Ba(data)));
    }

    /**
     * BEGIN R-MAC SESSION
     * 
     * <pre><code>
     *      P1: response security level
     *      P2: fixed value 0x01
     *      data: length of challenge (0-24), followed by the challenge
     * </code></pre>
     * 
     * @param responseSecurityLevel
     * @param data
     *            challenge, at most 24 bytes
     * 
     * @return
     * @throws GenerateAPDUException
     */
    public static final byte[] beginRmacSession(byte responseSecurityLevel, byte[] data) throws GenerateAPDUException {
        // The data field is always a length byte followed by the challenge. With no challenge it
        // is a single zero byte, so the command never has an empty data field.
        try {
            if (log.isDebugEnabled()) {
                log.debug("beginRmacSession parameters:");
                log.debug(StringFormat.append("responseSecurityLevel", responseSecurityLevel));
                log.debug(StringFormat.append("data", data));
            }
            byte[] temp = null;
            if (data == null || data.length == 0) {
                temp = new byte[1];
            } else {
                if (data.length > 24) {
                    throw new IllegalArgumentException("'data' range of 1~24bytes.");
                }
                temp = new byte[1 + data.length];
                // The length byte counts only the challenge bytes that follow. Example: an 8-byte
                // challenge gives 08 followed by 8 bytes, 9 in all.
                temp[0] = (byte) data.length;
                System.arraycopy(data, 0, temp, 1, data.length);
            }
            return generateAPDU(CLA_GP, INS_BEGIN_RMAC_SESSION, responseSecurityLevel, (byte) 0x01, temp);
        } catch (Exception e) {
            throw new GenerateAPDUException("beginRmacSession", e);
        }
    }

    /**
     * END R-MAC SESSION<br>
     * 
     * @param p2
     *            reference control
     * @return
     * @throws GenerateAPDUException
     */
    public static final byte[] endRmacSession(byte p2) throws GenerateAPDUException {
        try {
            // Header-only command with P1 zero, the caller's P2 and an Le of 0x00.
            return generateAPDU(CLA_GP, INS_END_RMAC_SESSION, (byte) 0x00, p2, (byte) 0x00);
        } catch (Exception e) {
            throw new GenerateAPDUException("endRmacSession", e);
        }
    }

    /**
     * getResponse<br>
     * 
     * @param le
     * @return
     * @throws GenerateAPDUException
     */
    public static final byte[] getResponse(byte le) throws GenerateAPDUException {
        try {
            // ISO GET RESPONSE: class 0x00, INS 0xC0, P1 and P2 zero, and the caller's byte as Le.
            return generateAPDU((byte) 0x00, (byte) 0xC0, (byte) 0x00, (byte) 0x00, le);
        } catch (Exception e) {
            throw new GenerateAPDUException("endRmacSession", e);
        }
    }

    /**
     * getResponse<br>
     * 
     * @param le
     * @return
     * @throws GenerateAPDUException
     */
    public static final String getResponse(int le) throws GenerateAPDUException {
        // Only the low 8 bits of le are kept, so 256 becomes 0x00.
        return CrbUtil.ba2HexString(getResponse((byte) le));
    }

    /**
     * 卡外RSA方式PutKey<br>
     * 
     * @param keyVersionNum
     * @param keyIdentifier
     * @param modulesN
     * @param exponentE
     * @param addNewKey
     * @param apduSize
     * @return
     * @throws GenerateAPDUException
     * 
     */
    public static final List<byte[]> putKeyForRsaKey(int keyVersionNum, int keyIdentifier, byte[] modulesN,
            byte[] exponentE, boolean addNewKey, int apduSize) throws GenerateAPDUException {
        // Lays out the RSA public key as the key version byte, A1 with the modulus length and
        // modulus, then A0 with the exponent length and exponent. If this exceeds apduSize, it is
        // split into two PUT KEY commands. A null modulus or exponent fails on the length read,
        // and the catch wraps it.
        try {
            if (log.isDebugEnabled()) {
                log.debug("putKeyForRsaKey parameters:");
                log.debug(StringFormat.append("keyVersionNum", keyVersionNum));
                log.debug(StringFormat.append("keyIdentifier", keyIdentifier));
                log.debug(StringFormat.append("modulesN", modulesN));
                log.debug(StringFormat.append("exponentE", exponentE));
                log.debug(StringFormat.append("addNewKey", addNewKey));
                log.debug(StringFormat.append("apduSize", apduSize));
            }
            // The +5 covers the version byte and a tag plus a one-byte length for each component.
            // Example: a 128-byte modulus and 3-byte exponent give 136 bytes.
            int totalLen = modulesN.length + exponentE.length + 5;
            int index = 0;
            byte[] temp = new byte[totalLen];
            temp[index] = (byte) keyVersionNum;
            ++index;
            temp[index] = (byte) 0xA1;
            ++index;
            temp[index] = (byte) modulesN.length;
            ++index;
            System.arraycopy(modulesN, 0, temp, index, modulesN.length);
            index += modulesN.length;
            temp[index] = (byte) 0xA0;
            ++index;
            temp[index] = (byte) exponentE.length;
            ++index;
            System.arraycopy(exponentE, 0, temp, index, exponentE.length);
            byte p1 = (byte) 0x00;
            byte p2 = (byte) 0x00;
            // P1 is the version being replaced, or 0 when adding a key. P2 is the key identifier
            // alone, with no multi-key bit, since only one key is sent.
            p1 = addNewKey ? (byte) 0x00 : (byte) (p1 | keyVersionNum);
            p2 |= keyIdentifier;

            List<byte[]> apduList = new ArrayList<byte[]>(2);
            if (totalLen > apduSize) {
                // The first command takes the first apduSize bytes with P1 bit 0x80 set, and the
                // second takes the rest. Example: 136 bytes with apduSize 100 give 100 bytes and
                // then 36 bytes.
                apduList.add(generateAPDU(CLA_GP, INS_PUT_KEY, (byte) (p1 | 0x80), p2, temp, 0, apduSize));
                apduList.add(generateAPDU(CLA_GP, INS_PUT_KEY, p1, p2, temp, apduSize, totalLen - apduSize));
            } else {
                // When the whole buffer fits, it goes out as one command with P1 unchanged.
                apduList.add(generateAPDU(CLA_GP, INS_PUT_KEY, p1, p2, temp));
            }
            return apduList;
        } catch (Exception e) {
            throw new GenerateAPDUException("putKeyForRsaKey", e);
        }
    }

    /**
     * 卡外RSA方式PutKey<br>
     * 
     * @param keyVersionNum
     * @param keyIdentifier
     * @param modulesN
     * @param exponentE
     * @param addNewKey
     * @param apduSize
     * @return
     * @throws GenerateAPDUException
     */
    public static final List<String> putKeyForRsaKey(int keyVersionNum, int keyIdentifier, String modulesN,
            String exponentE, boolean addNewKey, int apduSize) throws GenerateAPDUException {
        // Decodes both key components from hex, then hex-encodes each resulting command in send
        // order.
        List<byte[]> list = putKeyForRsaKey(keyVersionNum, keyIdentifier, CrbUtil.hexString2Ba(modulesN),
                CrbUtil.hexString2Ba(exponentE), addNewKey, apduSize);
        List<String> apduList = new ArrayList<String>(list.size());
        for (byte[] apdu : list) {
            apduList.add(CrbUtil.ba2HexString(apdu));
        }
        return apduList;
    }

}
