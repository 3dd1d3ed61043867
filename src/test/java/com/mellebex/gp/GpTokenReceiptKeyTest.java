/*
 * Checks the exact bytes GpToken221 and GpReceipt221 build for each delegated management command,
 * the receipt MAC and its check, key check values, PUT KEY key data fields and the key encryption
 * GpUtil picks per key type. Each expected value is assembled here from hex pieces or recomputed
 * with the test's own MAC and encryption helpers, so any change in field order, length bytes or
 * padding shows up as a mismatch.
 */
package com.mellebex.gp;

import static com.mellebex.TestCrypto.enc;
import static com.mellebex.TestCrypto.h;
import static com.mellebex.TestCrypto.pad80;
import static com.mellebex.TestCrypto.retailMac;
import static com.mellebex.TestCrypto.x;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.mellebex.gp.abs.GpException;
import com.mellebex.gp.bean.KeyDataField;
import com.mellebex.gp.token.GpReceipt221;
import com.mellebex.gp.token.GpToken221;
import com.mellebex.gp.util.GpUtil;

import java.util.Arrays;

import org.junit.Test;

/**
 * Delegated management token and receipt data (GlobalPlatform 2.2.1 appendix C) and PUT KEY key
 * data.
 */
public class GpTokenReceiptKeyTest {

	/**
	 * ELF is 7 bytes and MODULE and SD are 8, hence the length bytes 07 and 08 below; HASH is 20
	 * bytes, hence 14.
	 */
	static final byte[] ELF = h("A0000000620101");
	static final byte[] MODULE = h("A000000062010101");
	static final byte[] SD = h("A000000151000000");
	static final byte[] HASH = h("0102030405060708090A0B0C0D0E0F1011121314");
	static final byte[] ICCID = h("98680000000000000001");

	@Test
	public void tokenDataForEachCommand() throws Exception {
		// P1 P2 Lc, then the INSTALL data fields
		assertEquals("020027" + "07A0000000620101" + "08A000000151000000" + "14" + x(HASH) + "00",
				x(GpToken221.installForLoadTokenData(ELF, SD, HASH, null, null)));
		// Lc 1F is 31: three AIDs with their length bytes (8 + 9 + 9), privileges written as 0100
		// and parameters as 02C900; the null last argument, the ICCID, adds nothing.
		assertEquals("04001F" + "07A0000000620101" + "08" + x(MODULE) + "08" + x(MODULE) + "0100" + "02C900",
				x(GpToken221.installForInstallTokenData(ELF, MODULE, MODULE, h("00"), h("C900"), null)));
		// Lc 0E is 2 + 9 + 2 + 1: two empty length bytes, the AID, the privileges and one 00 for
		// the null parameters.
		assertEquals("08000E" + "0000" + "08" + x(MODULE) + "0100" + "00",
				x(GpToken221.installForMakeSelectableTokenData(MODULE, h("00"), null, null)));
		assertEquals("100015" + "08" + x(SD) + "00" + "08" + x(MODULE) + "00" + "00",
				x(GpToken221.installForExtraditionTokenData(SD, MODULE, null, null)));
		// Lc 0D is 13: 0000, the AID with its length byte, then two 00 length bytes for the null
		// fields.
		assertEquals("40000D" + "0000" + "08" + x(MODULE) + "00" + "00",
				x(GpToken221.installForRegistryUpdateTokenData(null, MODULE, null, null, null)));
		// Passing true makes P2 80, where false in the next test gives 00; the AID is tagged 4F
		// and the B6 bytes pass through, so Lc 0E is 10 + 4.
		assertEquals("00800E" + "4F08" + x(MODULE) + "B6024201",
				x(GpToken221.deleteTokenData(MODULE, h("B6024201"), true, null)));
		try {
			GpToken221.installForLoadTokenData(ELF, SD, null, null, null);
			fail("no hash");
		} catch (GpException expected) {
		}
	}

	@Test
	public void iccidPrefixAndCombinedLoadAndInstall() throws Exception {
		String load = "020127" + "07A0000000620101" + "08A000000151000000" + "14" + x(HASH) + "00";
		// the iccid goes before P1 and is not counted in Lc
		assertEquals(x(ICCID) + "0000094F07A0000000620101",
				x(GpToken221.deleteTokenData(ELF, null, false, ICCID)));
		// In the combined form the load step carries P2 01 and the install step P1 0C and P2 03,
		// against 02 00 and 04 00 when sent alone; the ICCID prefixes the whole data once.
		String install = "0C031F" + "07A0000000620101" + "08" + x(MODULE) + "08" + x(MODULE) + "0100" + "02C900";
		assertEquals(x(ICCID) + load + install, x(GpToken221.installForLoadAndInstallAndMakeSelectableTokenData(
				ELF, SD, HASH, null, MODULE, MODULE, h("00"), h("C900"), ICCID)));
	}

	@Test
	public void receiptDataForEachCommand() throws Exception {
		byte[] confirmation = h("0100");
		assertEquals("0100" + "07A0000000620101" + "08A000000151000000",
				x(GpReceipt221.dataForLoadReceipt(confirmation, ELF, SD)));
		assertEquals("0100" + "07A0000000620101" + "08" + x(MODULE),
				x(GpReceipt221.dataForInstallOrMakeSelectableReceipt(confirmation, ELF, MODULE)));
		assertEquals("0100" + "08" + x(SD) + "08" + x(MODULE) + "07A0000000620101",
				x(GpReceipt221.dataForExtraditionReceipt(confirmation, SD, MODULE, ELF)));
		// Each null gives a 00 length byte, and the one privilege byte 00 is written as 0100.
		assertEquals("0100" + "00" + "08" + x(MODULE) + "00" + "0100" + "00",
				x(GpReceipt221.dataForRegistryUpdateReceipt(confirmation, null, MODULE, null, h("00"), null)));
		assertEquals("0100" + "08" + x(MODULE), x(GpReceipt221.dataForDeleteReceipt(confirmation, MODULE)));
		assertEquals("0100" + "07A0000000620101" + "08" + x(MODULE) + "08" + x(SD),
				x(GpReceipt221.dataForCombinedLoadAndInstallAndMakeSelectableReceipt(confirmation, ELF, MODULE, SD)));
		// AIDs are 5 to 16 bytes; privileges at most 3
		byte[][] wrong = { h("A0000000"), new byte[17] };
		// One byte short of and one byte past the AID limits; each must throw.
		for (byte[] aid : wrong) {
			try {
				GpReceipt221.dataForDeleteReceipt(confirmation, aid);
				fail("AID of " + aid.length + " bytes");
			} catch (GpException expected) {
			}
		}
		try {
			GpReceipt221.dataForRegistryUpdateReceipt(confirmation, null, MODULE, null, new byte[4], null);
			fail("four privilege bytes");
		} catch (GpException expected) {
		}
	}

	@Test
	public void receiptIsTheRetailMacAndChecks() throws Exception {
		byte[] key = h("404142434445464748494A4B4C4D4E4F");
		byte[] data = GpReceipt221.dataForLoadReceipt(h("0100"), ELF, SD);
		byte[] receipt = GpReceipt221.receiptCalcu(key, data);
		// The receipt must equal the retail MAC over the data padded with 80, with eight zero
		// bytes as the third argument.
		assertEquals(x(retailMac(key, pad80(data), new byte[8])), x(receipt));
		assertTrue(GpReceipt221.checkReceipt(key, data, receipt));
		// Flipping the low bit of the last byte must fail the check, and so must an 11-byte key,
		// which gives false rather than an exception.
		receipt[7] ^= 0x01;
		assertFalse(GpReceipt221.checkReceipt(key, data, receipt));
		assertFalse(GpReceipt221.checkReceipt(h("4041424344454647484950"), data, receipt));
	}

	@Test
	public void keyDataFieldsAndKeyCheckValues() throws Exception {
		byte[] key = h("404142434445464748494A4B4C4D4E4F");
		// the key check value of a DES key: the key encrypts eight zero bytes
		byte[] kcv = Arrays.copyOf(enc(key, new byte[8], null), 3);
		assertEquals(x(kcv), x(GpUtil.keyCheckValue(key, 3, true)));
		// With false the argument is treated as data instead: padded with 80, encrypted under a
		// fixed 16-byte key and cut to three bytes.
		assertEquals(x(Arrays.copyOf(enc(new byte[16], pad80(h("0102")), null), 3)),
				x(GpUtil.keyCheckValue(h("0102"), 3, false)));

		KeyDataField field = new KeyDataField();
		field.setKeyType(0x80);
		field.setKeyValue(key);
		field.setNeedKCV(true);
		field.setKeyCheckValue(kcv);
		// 8010 is key type 80 and length 16; with setNeedKCV(true) the KCV length 03 and its three
		// bytes follow.
		assertEquals("8010" + x(key) + "03" + x(kcv), x(field.encode()));
		// a second call gives the same bytes
		assertEquals("8010" + x(key) + "03" + x(kcv), x(field.encode()));
		field = new KeyDataField();
		field.setKeyType(0x80);
		field.setKeyValue(key);
		// Without setNeedKCV the KCV part is left out.
		assertEquals("8010" + x(key), x(field.encode()));
	}

	@Test
	public void putKeyEncForEachKeyType() throws Exception {
		byte[] dek = h("606162636465666768696A6B6C6D6E6F");
		byte[] key = h("404142434445464748494A4B4C4D4E4F");
		byte[] zero = new byte[8];
		// Types 80 and 82 encrypt under the whole DEK and 83 and 84 under its first 8 bytes, each
		// pair differing only in enc's third argument; A1 returns the key as it is and 88 gives
		// null.
		assertEquals(x(enc(dek, key, null)), x(GpUtil.putKeyEnc(dek, key, 0x80)));
		assertEquals(x(enc(dek, key, zero)), x(GpUtil.putKeyEnc(dek, key, 0x82)));
		assertEquals(x(enc(Arrays.copyOf(dek, 8), key, null)), x(GpUtil.putKeyEnc(dek, key, 0x83)));
		assertEquals(x(enc(Arrays.copyOf(dek, 8), key, zero)), x(GpUtil.putKeyEnc(dek, key, 0x84)));
		assertEquals(x(key), x(GpUtil.putKeyEnc(dek, key, 0xA1)));
		assertNull(GpUtil.putKeyEnc(dek, key, 0x88));
	}
}
