/*
 * Static builders for GlobalPlatform card-management command APDUs. Each one fixes the instruction
 * byte and, except for SELECT, class 0x80, then hands off to ApduCommand.generateAPDU. Callers
 * supply P1, P2 and the data. The protected installApdu overload also splits long INSTALL data
 * into several commands.
 */
package com.mellebex.gp.apdu;

import com.mellebex.apdu.ApduCommand;
import com.mellebex.apdu.GenerateAPDUException;

import java.util.ArrayList;
import java.util.List;

public class GpApduCommand extends ApduCommand{
	private static final long serialVersionUID = 1L;
	
	public final static byte CLA_GP = (byte)0x80;
	
	/**
	 * DELETE
	 */
	public final static byte INS_DELETE	= (byte)0xE4;
	
	/**
	 * get data
	 */
	public final static byte INS_GET_DATA	= (byte)0xCA;
	
	/**
	 * get status
	 */
	public final static byte INS_GET_STATUS	= (byte)0xF2;
	
	/**
	 *  INSTALL
	 */
	public final static byte INS_INSTALL	= (byte)0xE6;
	
	/**
	 *  LOAD
	 */
	public final static byte INS_LOAD	= (byte)0xE8;
	
	/**
	 * MANAGE CHANNEL
	 */
	public final static byte INS_MANAGE_CHANNEL	= (byte)0x70;
	
	/**
	 * PUT KEY
	 */
	public final static byte INS_PUT_KEY	= (byte)0xD8;
	
	/**
	 * SELECT
	 */
	public final static byte INS_SELECT	= (byte)0xA4;
	
	/**
	 * Set application status
	 */
	public final static byte INS_SET_STATUS	= (byte)0xF0;
	
	/**
	 * STORE DATA
	 */
	public final static byte INS_STORE_DATA	= (byte)0xE2;
	
	
	/**
	 * Instruction bytes for the secure-channel handshake and the R-MAC session commands.
	 */
	public final static byte INS_INITIALIZE_UPDATE		= (byte)0x50;
	public final static byte INS_EXTERNAL_AUTHENTICATE	= (byte)0x82;
	
	public final static byte INS_BEGIN_RMAC_SESSION = (byte)0x7A;
	public final static byte INS_END_RMAC_SESSION = (byte)0x78;

	public static byte[] deleteApdu(byte p1, byte p2, byte[] czdata) throws GenerateAPDUException {
		return generateAPDU(GpApduCommand.CLA_GP, GpApduCommand.INS_DELETE, p1, p2, czdata);
	}


	public static byte[] getDataApdu(byte p1, byte p2, byte[] czdata) throws GenerateAPDUException {
		return generateAPDU(GpApduCommand.CLA_GP, GpApduCommand.INS_GET_DATA, p1, p2, czdata);
	}

	public static byte[] getStatusApdu(byte p1, byte p2, byte[] czdata) throws GenerateAPDUException {
		return generateAPDU(GpApduCommand.CLA_GP, GpApduCommand.INS_GET_STATUS, p1, p2, czdata);
	}
	

	/**
	 * A true needSupportGetResp passes an extra trailing 0x00 byte to generateAPDU; false gives
	 * only the header and data.
	 */
	public static byte[] installApdu(byte p1, byte p2, byte[] czdata, boolean needSupportGetResp) throws GenerateAPDUException {
		return (needSupportGetResp
								? generateAPDU(GpApduCommand.CLA_GP, GpApduCommand.INS_INSTALL, p1, p2, czdata, (byte)0x00)
								: generateAPDU(GpApduCommand.CLA_GP, GpApduCommand.INS_INSTALL, p1, p2, czdata));
	}
	
	/**
	 * Splits INSTALL data into blocks of at most customerBlockSize bytes. Every block but the last
	 * sets bit 0x80 in P1, and the last keeps the caller's P1. It expects non-null data and a
	 * positive block size.
	 */
	protected static List<byte[]> installApdu(byte p1, byte p2, byte[] czdata, int customerBlockSize, boolean needSupportGetResp) throws GenerateAPDUException {
		int blockSizeTmp = 0;
		int blockOffset = 0;
		int czdataLength = czdata.length;
		List<byte[]> apduList = new ArrayList<byte[]>(3);
		// Data that fits in one block yields a single command with the caller's P1 unchanged.
		if (czdataLength <= customerBlockSize) {
			apduList.add(needSupportGetResp
							? generateAPDU(GpApduCommand.CLA_GP, GpApduCommand.INS_INSTALL, p1, p2, czdata, blockOffset, czdataLength, (byte)0x00)
							: generateAPDU(GpApduCommand.CLA_GP, GpApduCommand.INS_INSTALL, p1, p2, czdata, blockOffset, czdataLength));
			return apduList;
		}
		
		// full blocks carry the "more blocks" bit in P1; the remainder goes in the last command
		while ((blockSizeTmp = czdataLength - blockOffset - customerBlockSize) > 0) {
			apduList.add(needSupportGetResp
							? generateAPDU(GpApduCommand.CLA_GP, GpApduCommand.INS_INSTALL, (byte)(0x80 | p1), p2, czdata, blockOffset, customerBlockSize, (byte)0x00)
							: generateAPDU(GpApduCommand.CLA_GP, GpApduCommand.INS_INSTALL, (byte)(0x80 | p1), p2, czdata, blockOffset, customerBlockSize));
			blockOffset += customerBlockSize;
		}
		
		// Example: for 250 bytes with block size 100, the loop emits bytes 0-99 and 100-199, then
		// stops because 250-200-100 is negative, and this command carries the last 50 bytes. For
		// exactly 200 bytes the loop stops at offset 100 and this command carries a full block, so
		// the last command is never empty.
		apduList.add(needSupportGetResp
						? generateAPDU(GpApduCommand.CLA_GP, GpApduCommand.INS_INSTALL, p1, p2, czdata, blockOffset, czdataLength-blockOffset, (byte)0x00)
						: generateAPDU(GpApduCommand.CLA_GP, GpApduCommand.INS_INSTALL, p1, p2, czdata, blockOffset, czdataLength-blockOffset));
		return apduList;
	}

	/**
	 * Like installApdu, a true needSupportGetResp adds a trailing 0x00 argument; the data is sent
	 * in one command, with no splitting.
	 */
	public static byte[] loadApdu(byte p1, byte p2, byte[] czdata, boolean needSupportGetResp) throws GenerateAPDUException {
		return (needSupportGetResp
								? generateAPDU(GpApduCommand.CLA_GP, GpApduCommand.INS_LOAD, p1, p2, czdata, (byte)0x00)
								: generateAPDU(GpApduCommand.CLA_GP, GpApduCommand.INS_LOAD, p1, p2, czdata));
	}
	
	/**
	 * When P1 is 0x00 a trailing 0x01 byte argument is added; any other P1 uses the overload
	 * without data.
	 */
	public static byte[] manageChannel(byte p1, byte p2) throws GenerateAPDUException {
		if (p1 == (byte)0x00)
			return generateAPDU(GpApduCommand.CLA_GP, GpApduCommand.INS_MANAGE_CHANNEL, p1, p2, (byte)0x01);
		else
			return generateAPDU(GpApduCommand.CLA_GP, GpApduCommand.INS_MANAGE_CHANNEL, p1, p2);
	}

	public static byte[] putKeyApdu(byte p1, byte p2, byte[] czdata) throws GenerateAPDUException {
		return generateAPDU(GpApduCommand.CLA_GP, GpApduCommand.INS_PUT_KEY, p1, p2, czdata);
	}


	/**
	 * SELECT is the only builder here that uses class 0x00 rather than CLA_GP.
	 */
	public static byte[] selectApdu(byte p1, byte p2, byte[] czdata) throws GenerateAPDUException {
		return generateAPDU((byte)0x00, GpApduCommand.INS_SELECT, p1, p2, czdata);
	}
	

	public static byte[] setStatusApdu(byte p1, byte p2, byte[] czdata) throws GenerateAPDUException {
		return generateAPDU(GpApduCommand.CLA_GP, GpApduCommand.INS_SET_STATUS, p1, p2, czdata);
	}
	

	public static byte[] storeDataApdu(byte p1, byte p2, byte[] czdata) throws GenerateAPDUException {
		return generateAPDU(GpApduCommand.CLA_GP, GpApduCommand.INS_STORE_DATA, p1, p2, czdata);
	}
	
}
