/*
 * Builds the byte strings that receipts are computed over, and computes or checks such a receipt
 * with a DES-based key. Each dataFor method checks its inputs and then writes the confirmation
 * data unprefixed, followed by each further field as a one-byte length and its bytes, in a fixed
 * order. Any exception inside a builder reaches the caller wrapped in GpException, which carries
 * the method name. receiptCalcu and checkReceipt take such bytes as data, pad them and run them
 * through Cryptographic.singleDesPlusFinal3Des, so a receipt is checked by recomputing it. The
 * only state is the static logger.
 */
package com.mellebex.gp.token;

import com.mellebex.gp.abs.GpException;
import com.mellebex.gp.util.GpUtil;
import com.mellebex.tools.security.CrbAlgorithmException;
import com.mellebex.tools.security.Cryptographic;
import com.mellebex.util.CrbUtil;
import com.mellebex.util.StringFormat;

import java.util.Arrays;

import org.apache.log4j.Logger;

/**
 * All members are static, so the class holds no per-call state and its methods can be called in
 * any order.
 */
public class GpReceipt221
{
	private static final Logger log = Logger.getLogger(GpReceipt221.class);

	/*
	 * 2.2.1 load receipt data
	 * =============================================================================
	 *  Field Name                  Size       Value                    
	 * =============================================================================
	 *  confirmation data           var        
	 *  Executable_aid_length       1          0xYY, YY >= 05 and YY <= 10
	 *  Executable_Load_File_AID    var        0xXX...XX
	 *  Security_Domain_AID_length  1          0xYY, YY >= 05 and YY <= 10
	 * -----------------------------------------------------------------------------
	 *  Security_Domain_AID         var        0xXX...XX
	 * =============================================================================
	 */


	public static byte[] dataForLoadReceipt(
			byte[] confirmationData, byte[] executeableLoadFileAid, byte[] securityDomainAid
	)
			throws GpException
	{
		// Result layout is confirmation data, then the executable load file AID length and bytes,
		// then the security domain AID length and bytes. For example, a 3-byte confirmation with
		// AIDs of 5 and 7 bytes gives confirmation at 0..2, 0x05 at 3, the first AID at 4..8, 0x07
		// at 9 and the second AID at 10..16.
		try
		{
			// The guard means the StringFormat strings are built only when debug logging is on.
			if (log.isDebugEnabled())
			{
				log.debug("dataForLoadReceipt parameters:");
				log.debug(StringFormat.append("confirmationData", confirmationData));
				log.debug(StringFormat.append("executeableLoadFileAid", executeableLoadFileAid));
				log.debug(StringFormat.append("securityDomainAid", securityDomainAid));
			}

			// An empty confirmation is rejected with the same NullPointerException as null. The
			// catch below wraps it in GpException like every other failure here.
			if (confirmationData == null || confirmationData.length == 0)
			{
				throw new NullPointerException("confirmation=null");
			}
			// AIDs must be 5 to 16 bytes long, so each length always fits in its single length
			// byte.
			if (executeableLoadFileAid == null ||
					executeableLoadFileAid.length < 5 || executeableLoadFileAid.length > 16)
			{
				throw new IllegalArgumentException("executeableLoadFileAid.");
			}
			if (securityDomainAid == null ||
					securityDomainAid.length < 5 || securityDomainAid.length > 16)
			{
				throw new IllegalArgumentException("securityDomainAid.");
			}

			int index = 0;

			// The +2 reserves the two AID length bytes, because the confirmation data has no
			// length prefix. In the example above this gives 3+5+7+2 = 17.
			int totalLen = GpUtil.getBaTotalLen(confirmationData, executeableLoadFileAid, securityDomainAid)	+ 2;
			byte[] temp = new byte[totalLen];
			System.arraycopy(confirmationData, 0, temp, index, confirmationData.length);
			index += confirmationData.length;
			// index now sits just past the confirmation data. Each length byte is written before
			// its AID, and index then moves past both.
			temp[index++] = (byte) executeableLoadFileAid.length;
			System.arraycopy(executeableLoadFileAid, 0, temp, index, executeableLoadFileAid.length);
			index += executeableLoadFileAid.length;
			temp[index++] = (byte) securityDomainAid.length;
			System.arraycopy(securityDomainAid, 0, temp, index, securityDomainAid.length);

			return temp;
		}
		catch (Exception e)
		{
			throw new GpException("dataForLoadReceipt", e);
		}
	}


	public static byte[] dataForInstallOrMakeSelectableReceipt(
			byte[] confirmationData, byte[] excutableLoadFileAid, byte[] applicationAid
	)
			throws GpException
	{
		// Same layout as dataForLoadReceipt, but the application AID takes the place of the
		// security domain AID. Both AIDs have the same 5 to 16 byte rule.
		try
		{

			if (log.isDebugEnabled())
			{
				log.debug("dataForInstallOrMakeSelectableReceipt parameters:");
				log.debug(StringFormat.append("confirmationData", confirmationData));
				log.debug(StringFormat.append("excutableLoadFileAid", excutableLoadFileAid));
				log.debug(StringFormat.append("applicationAid", applicationAid));
			}

			if (confirmationData == null || confirmationData.length == 0)
			{
				throw new NullPointerException("confirmation=null");
			}
			if (excutableLoadFileAid == null ||
					excutableLoadFileAid.length < 5 || excutableLoadFileAid.length > 16)
			{
				throw new IllegalArgumentException("excutableLoadFileAid.");
			}
			if (applicationAid == null ||
					applicationAid.length < 5 || applicationAid.length > 16)
			{
				throw new IllegalArgumentException("applicationAid.");
			}

			int index = 0;

			// The +2 covers the two AID length prefixes.
			int totalLen = GpUtil.getBaTotalLen(confirmationData, excutableLoadFileAid, applicationAid)	+ 2;
			byte[] temp = new byte[totalLen];
			System.arraycopy(confirmationData, 0, temp, index, confirmationData.length);
			index += confirmationData.length;
			temp[index++] = (byte) excutableLoadFileAid.length;
			System.arraycopy(excutableLoadFileAid, 0, temp, index, excutableLoadFileAid.length);
			index += excutableLoadFileAid.length;
			temp[index++] = (byte) applicationAid.length;
			System.arraycopy(applicationAid, 0, temp, index, applicationAid.length);

			return temp;
		}
		catch (Exception e)
		{
			throw new GpException("dataForInstallOrMakeSelectableReceipt", e);
		}
	}


	public static byte[] dataForExtraditionReceipt(
			byte[] confirmationData, byte[] oldSecurityDomainAid,
			byte[] applicationOrExecutableLoadFileAid, byte[] newSecurityDomainAid
	)
			throws GpException
	{
		// Three length-prefixed AIDs follow the confirmation data, in the order old security
		// domain, application or load file, new security domain.
		try
		{
			if (log.isDebugEnabled())
			{
				log.debug("dataForExtraditionReceipt parameters:");
				log.debug(StringFormat.append("confirmationData", confirmationData));
				log.debug(StringFormat.append("oldSecurityDomainAid", oldSecurityDomainAid));
				log.debug(StringFormat.append("applicationOrExecutableLoadFileAid", applicationOrExecutableLoadFileAid));
				log.debug(StringFormat.append("newSecurityDomainAid", newSecurityDomainAid));
			}

			if (confirmationData == null || confirmationData.length == 0)
			{
				throw new NullPointerException("confirmation=null");
			}
			if (oldSecurityDomainAid == null ||
					oldSecurityDomainAid.length < 5 || oldSecurityDomainAid.length > 16)
			{
				throw new IllegalArgumentException("oldSecurityDomainAid.");
			}
			if (applicationOrExecutableLoadFileAid == null ||
					applicationOrExecutableLoadFileAid.length < 5 || applicationOrExecutableLoadFileAid.length > 16)
			{
				throw new IllegalArgumentException("application/ExecutableLoadFileAid.");
			}
			if (newSecurityDomainAid == null ||
					newSecurityDomainAid.length < 5 || newSecurityDomainAid.length > 16)
			{
				throw new IllegalArgumentException("newSecurityDomainAid.");
			}

			int index = 0;

			// The +3 is one length byte per AID. For example, a 4-byte confirmation with AIDs of
			// 5, 8 and 16 bytes gives 4+5+8+16+3 = 36.
			int totalLen = GpUtil.getBaTotalLen(
					confirmationData, oldSecurityDomainAid, applicationOrExecutableLoadFileAid, newSecurityDomainAid
			) + 3;
			byte[] temp = new byte[totalLen];
			System.arraycopy(confirmationData, 0, temp, index, confirmationData.length);
			index += confirmationData.length;
			temp[index++] = (byte) oldSecurityDomainAid.length;
			System.arraycopy(oldSecurityDomainAid, 0, temp, index, oldSecurityDomainAid.length);
			index += oldSecurityDomainAid.length;
			temp[index++] = (byte) applicationOrExecutableLoadFileAid.length;
			System.arraycopy(applicationOrExecutableLoadFileAid, 0, temp, index, applicationOrExecutableLoadFileAid.length);
			index += applicationOrExecutableLoadFileAid.length;
			temp[index++] = (byte) newSecurityDomainAid.length;
			System.arraycopy(newSecurityDomainAid, 0, temp, index, newSecurityDomainAid.length);

			return temp;
		}
		catch (Exception e)
		{
			throw new GpException("dataForExtraditionReceipt", e);
		}
	}

	public static byte[] dataForRegistryUpdateReceipt(
			byte[] confirmationData, byte[] oldSecurityDomainAid,
			byte[] applicationAid, byte[] newSecurityDomainAid,
			byte[] privileges, byte[] registryUpdateParameters
	)
			throws GpException
	{
		// Unlike the other builders, every field after the confirmation is optional, and only the
		// privileges length is checked. The five length-prefixed fields are written in parameter
		// order.
		try
		{
			if (log.isDebugEnabled())
			{
				log.debug("dataForRegistryUpdateReceipt parameters:");
				log.debug(StringFormat.append("confirmationData", confirmationData));
				log.debug(StringFormat.append("oldSecurityDomainAid", oldSecurityDomainAid));
				log.debug(StringFormat.append("applicationAid", applicationAid));
				log.debug(StringFormat.append("newSecurityDomainAid", newSecurityDomainAid));
				log.debug(StringFormat.append("privileges", privileges));
				log.debug(StringFormat.append("registryUpdateParameters", registryUpdateParameters));
			}

			if (confirmationData == null || confirmationData.length == 0)
			{
				throw new NullPointerException("confirmation=null");
			}
			// A null privileges array means absent, and one of 0 to 3 bytes is accepted.
			if (privileges != null && privileges.length > 3)
			{
				throw new IllegalArgumentException("privileges.");
			}

			int index = 0;

			// The +5 reserves a length byte for each of the five fields, whether or not that field
			// is present.
			int totalLen = GpUtil.getBaTotalLen(
					confirmationData, oldSecurityDomainAid, applicationAid, newSecurityDomainAid,
					privileges, registryUpdateParameters
			) + 5;
			byte[] temp = new byte[totalLen];
			System.arraycopy(confirmationData, 0, temp, index, confirmationData.length);
			index += confirmationData.length;
			if (oldSecurityDomainAid != null)
			{
				temp[index++] = (byte) oldSecurityDomainAid.length;
				System.arraycopy(oldSecurityDomainAid, 0, temp, index, oldSecurityDomainAid.length);
				index += oldSecurityDomainAid.length;
			}
			else
			{
				// An absent field still takes up its length byte. That byte stays zero because new
				// arrays are zero-filled, so the field reads as length 0 with no bytes.
				index++;
			}
			if (applicationAid != null)
			{
				temp[index++] = (byte) applicationAid.length;
				System.arraycopy(applicationAid, 0, temp, index, applicationAid.length);
				index += applicationAid.length;
			}
			else
			{
				index++;
			}
			if (newSecurityDomainAid != null)
			{
				temp[index++] = (byte) newSecurityDomainAid.length;
				System.arraycopy(newSecurityDomainAid, 0, temp, index, newSecurityDomainAid.length);
				index += newSecurityDomainAid.length;
			}
			else
			{
				index++;
			}
			if (privileges != null)
			{
				temp[index++] = (byte) privileges.length;
				System.arraycopy(privileges, 0, temp, index, privileges.length);
				index += privileges.length;
			}
			else
			{
				index++;
			}
			// The last field needs no index update. When it is absent, its length byte is the
			// array's final byte and stays zero.
			if (registryUpdateParameters != null)
			{
				temp[index++] = (byte) registryUpdateParameters.length;
				System.arraycopy(registryUpdateParameters, 0, temp, index, registryUpdateParameters.length);
			}

			return temp;
		}
		catch (Exception e)
		{
			throw new GpException("dataForRegistryUpdateReceipt", e);
		}

	}


	public static byte[] dataForDeleteReceipt(byte[] confirmationData, byte[] instanceOrExecutableLoadFileAid)
			throws GpException
	{
		// Only one length-prefixed AID follows the confirmation, so the offsets are computed
		// straight from the confirmation length instead of a running index.
		try
		{
			if (log.isDebugEnabled())
			{
				log.debug("dataForDeleteReceipt parameters:");
				log.debug(StringFormat.append("confirmationData", confirmationData));
				log.debug(StringFormat.append("instanceOrExecutableLoadFileAid", instanceOrExecutableLoadFileAid));
			}

			if (confirmationData == null || confirmationData.length == 0)
			{
				throw new NullPointerException("confirmation=null");
			}
			if (instanceOrExecutableLoadFileAid == null ||
					instanceOrExecutableLoadFileAid.length < 5 || instanceOrExecutableLoadFileAid.length > 16)
			{
				throw new IllegalArgumentException("instance/ExecutableLoadFileAid.");
			}

			// The +1 is the single length byte. With a 2-byte confirmation and a 6-byte AID the
			// result is 9 bytes, with 0x06 at offset 2 and the AID at offsets 3 to 8.
			int totalLen = GpUtil.getBaTotalLen(confirmationData, instanceOrExecutableLoadFileAid) + 1;
			byte[] temp = new byte[totalLen];
			System.arraycopy(confirmationData, 0, temp, 0, confirmationData.length);
			temp[confirmationData.length] = (byte) instanceOrExecutableLoadFileAid.length;
			System.arraycopy(
					instanceOrExecutableLoadFileAid, 0, temp, confirmationData.length + 1,
					instanceOrExecutableLoadFileAid.length
			);

			return temp;
		}
		catch (Exception e)
		{
			throw new GpException("dataForDeleteReceipt", e);
		}

	}

	public static byte[] dataForCombinedLoadAndInstallAndMakeSelectableReceipt(
			byte[] confirmationData, byte[] executableLoadFileAid,
			byte[] instanceAid, byte[] securityDomainAid
	)
			throws GpException
	{
		// The order is load file AID, instance AID, then security domain AID, each prefixed by its
		// length, and all three must be 5 to 16 bytes.
		try
		{

			if (log.isDebugEnabled())
			{

				log.debug("dataForCombinedLoadAndInstallAndMakeSelectableReceipt parameters:");
				log.debug(StringFormat.append("confirmationData", confirmationData));
				log.debug(StringFormat.append("executableLoadFileAid", executableLoadFileAid));
				log.debug(StringFormat.append("instanceAid", instanceAid));
				log.debug(StringFormat.append("securityDomainAid", securityDomainAid));
			}

			if (confirmationData == null || confirmationData.length == 0)
			{
				throw new NullPointerException("confirmation=null");
			}
			if (executableLoadFileAid == null ||
					executableLoadFileAid.length < 5 || executableLoadFileAid.length > 16)
			{
				throw new IllegalArgumentException("executableLoadFileAid.");
			}
			if (instanceAid == null ||
					instanceAid.length < 5 || instanceAid.length > 16)
			{
				throw new IllegalArgumentException("instanceAid.");
			}
			if (securityDomainAid == null ||
					securityDomainAid.length < 5 || securityDomainAid.length > 16)
			{
				throw new IllegalArgumentException("securityDomainAid.");
			}

			int index = 0;

			// The +3 covers the three AID length bytes.
			int totalLen = GpUtil.getBaTotalLen(
					confirmationData, executableLoadFileAid, instanceAid, securityDomainAid
			)	+ 3;
			byte[] temp = new byte[totalLen];
			System.arraycopy(confirmationData, 0, temp, index, confirmationData.length);
			index += confirmationData.length;
			temp[index++] = (byte) executableLoadFileAid.length;
			System.arraycopy(executableLoadFileAid, 0, temp, index, executableLoadFileAid.length);
			index += executableLoadFileAid.length;
			temp[index++] = (byte) instanceAid.length;
			System.arraycopy(instanceAid, 0, temp, index, instanceAid.length);
			index += instanceAid.length;
			temp[index++] = (byte) securityDomainAid.length;
			System.arraycopy(securityDomainAid, 0, temp, index, securityDomainAid.length);
			return temp;
		}
		catch (Exception e)
		{
			throw new GpException("dataForCombinedLoadAndInstallAndMakeSelectableReceipt", e);
		}

	}

	/**
	 * @param receiptKey  16进制字节数组(8的整数倍)
	 * @param data         16进制字节数组
	 * @param receipt     16进制字节数组
	 */
	public static boolean checkReceipt(byte[] receiptKey, byte[] data, byte[] receipt)
	{
		// Recomputes the receipt over data in the same way as receiptCalcu and compares the two.
		// Because the catch logs and swallows everything, bad arguments, including those rejected
		// just below, yield false instead of an exception.
		try
		{
			if (data == null || data.length == 0)
			{
				throw new NullPointerException("data");
			}
			// The key must be a non-zero multiple of 8 bytes.
			if (receiptKey == null || receiptKey.length == 0 || receiptKey.length % 8 != 0)
			{
				throw new IllegalArgumentException("receiptKey");
			}
			// A missing or empty receipt counts as a mismatch rather than an error.
			if (receipt == null || receipt.length == 0)
			{
				return false;
			}

			// The padding arguments must stay identical to those in receiptCalcu. Otherwise a
			// recomputed receipt can never equal one that receiptCalcu produced.
			byte[] result = CrbUtil.padding(data, (byte) 0x80, (byte) 0, false);

			// A new zero-filled 8-byte array is passed as the third argument, the same as in
			// receiptCalcu.
			result = Cryptographic.singleDesPlusFinal3Des(receiptKey, result, new byte[8]);
			// Arrays.equals also requires equal lengths, so a truncated or extended receipt fails.
			return Arrays.equals(result, receipt);
		}
		catch (Exception e)
		{
			log.error("checkReceipt", e);
			return false;
		}
	}

	/**
	 * Performs the same padding and cipher steps as checkReceipt, but with no argument checks or
	 * exception handling. Errors from padding or from the cipher propagate to the caller.
	 */
	public static byte[] receiptCalcu(byte[] receiptKey, byte[] data) throws CrbAlgorithmException
	{
		byte[] result = CrbUtil.padding(data, (byte) 0x80, (byte) 0, false);
		result = Cryptographic.singleDesPlusFinal3Des(receiptKey, result, new byte[8]);
		return result;
	}


}
