/*
 * Checks the GlobalPlatform card management command builders by comparing their output with APDUs
 * assembled by hand from header, Lc and data pieces, so a wrong length or flag shows up as a
 * mismatched byte. Shared constants give the load file and module AIDs, and keyField builds the
 * key data fields for the PUT KEY cases. Inputs that must be refused are checked by expecting a
 * GenerateAPDUException, with fail reached only if none is thrown.
 */
package com.mellebex.gp;

import static com.mellebex.TestCrypto.h;
import static com.mellebex.TestCrypto.hex;
import static com.mellebex.TestCrypto.repeat;
import static com.mellebex.TestCrypto.x;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.mellebex.apdu.GenerateAPDUException;
import com.mellebex.gp.apdu.GpApduCommand;
import com.mellebex.gp.apdu.GpApduCommand211;
import com.mellebex.gp.apdu.GpApduCommand221;
import com.mellebex.gp.bean.KeyDataField;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/**
 * Card management commands against the layouts of GlobalPlatform 2.1.1 and 2.2.1, chapter 9.
 */
public class GpApduCommandTest {

	/**
	 * Seven-byte AID used as the load file, so its length byte 07 precedes it in the expected data
	 * fields.
	 */
	static final String ELF = "A0000000620101";
	/**
	 * Eight-byte AID used both as module and as instance AID, hence the 08 length prefixes.
	 */
	static final String MODULE = "A000000062010101";

	/**
	 * A null kcv turns the check value off and leaves it null; the RSA component cases rely on
	 * this.
	 */
	static KeyDataField keyField(int type, String value, String kcv) {
		KeyDataField field = new KeyDataField();
		field.setKeyType(type);
		field.setKeyValue(h(value));
		field.setNeedKCV(kcv != null);
		field.setKeyCheckValue(kcv == null ? null : h(kcv));
		return field;
	}

	/**
	 * The Lc values are counted by hand: for install for install, 0x20 is 1+7 load file, 1+8
	 * module, 1+8 instance, 1+1 privileges, 1+2 parameters and the 00 token length, 32 bytes.
	 */
	@Test
	public void installForLoadAndForInstallAndMakeSelectable211() throws Exception {
		// load file AID, SD AID, then empty hash, parameters and token
		assertEquals("80E6020014" + "07" + ELF + "08A000000151000000" + "000000",
				GpApduCommand211.installForLoad(ELF, "A000000151000000", null, null, null, false));
		// P1 0C = for install (04) and make selectable (08); Le 00 asked for
		assertEquals("80E60C0020" + "07" + ELF + "08" + MODULE + "08" + MODULE + "0100" + "02C900" + "00" + "00",
				GpApduCommand211.installForInstall(ELF, MODULE, MODULE, "00", "C900", null, true, true));
		// Make selectable data is two empty AID lengths, the instance LV, privileges 0100, then 00
		// parameters and 00 token, 15 bytes (Lc 0F).
		assertEquals("80E608000F" + "0000" + "08" + MODULE + "0100" + "00" + "00",
				GpApduCommand211.installForMakeSelectable(MODULE, "00", null, false));
		assertEquals("80E620000E" + "0000" + "08" + MODULE + "000000",
				GpApduCommand211.installForPersonalization(MODULE, false));
	}

	@Test
	public void loadMarksTheLastBlockAndCountsBlocksInP2() throws Exception {
		// 600 bytes cut at 255 give blocks of 255, 255 and 90; the marker in the last byte shows
		// the tail lands at offset 5 + 89.
		byte[] data = new byte[600];
		data[599] = 0x5A;
		List<byte[]> apdus = GpApduCommand211.load(data, 255, false);
		assertEquals(3, apdus.size());
		assertEquals("80E80000FF", x(Arrays.copyOf(apdus.get(0), 5)));
		assertEquals("80E80001FF", x(Arrays.copyOf(apdus.get(1), 5)));
		// Only the last block has P1 80, and P2 counts blocks from 00; Lc 5A here is 90 bytes.
		assertEquals("80E880025A", x(Arrays.copyOf(apdus.get(2), 5)));
		assertEquals(5 + 90, apdus.get(2).length);
		assertEquals(0x5A, apdus.get(2)[94]);
		// one block with Le
		assertEquals(Arrays.asList("80E8800003C4010000"), GpApduCommand211.load("C40100", 255, true));
	}

	@Test
	public void deleteWithAndWithoutToken() throws Exception {
		// Without a token the data is just 4F and the seven-byte AID (Lc 09); the token case below
		// is 9 + 3 + 5 = 17 bytes (Lc 11).
		assertEquals("80E40000094F07" + ELF, GpApduCommand211.deleteApplication(ELF, false));
		// P2 80 deletes related objects; the token follows as 9E with a one-byte long-form length
		assertEquals("80E40080114F07" + ELF + "9E81050102030405",
				GpApduCommand211.deleteApplication(ELF, true, "0102030405", null));
		// The last argument is appended as is after the AID: 2 + 5 + 4 = 11 bytes, Lc 0B.
		assertEquals("80E400000B4F05A000000003B6024201",
				GpApduCommand211.deleteApplication("A000000003", false, null, "B6024201"));
		// a key: D0 key identifier, D2 key version; or every key of a version
		assertEquals("80E4000006D00101D20120", GpApduCommand211.deleteKey(0x20, 0x01, true));
		// Without the identifier only D2 and the version remain, Lc 03.
		assertEquals("80E4000003D20120", GpApduCommand211.deleteKey(0x20, 0x01, false));
	}

	@Test
	public void putKeySetsP2B8ForSeveralKeysAndSplitsByApduSize() throws Exception {
		String key = "404142434445464748494A4B4C4D4E4F";
		// One field is 22 bytes: type 80, length 10, the 16-byte key, then 03 and the three-byte
		// check value; with the leading key version byte a single key gives Lc 0x17.
		String field = "8010" + key + "03" + "8BAF47";
		List<KeyDataField> one = new ArrayList<KeyDataField>();
		one.add(keyField(0x80, key, "8BAF47"));
		// With the fourth argument true, P1 stays 00 even though key version 01 is in the data,
		// and P2 is 01.
		assertEquals(Arrays.asList("80D8000117" + "01" + field),
				GpApduCommand211.putKeyCommand(1, 1, one, true, 255));

		List<KeyDataField> three = new ArrayList<KeyDataField>();
		for (int i = 0; i < 3; i++) {
			three.add(keyField(0x80, key, "8BAF47"));
		}
		// replacing key version 20: P1 20, P2 81 as several keys follow
		assertEquals(Arrays.asList("80D8208143" + "20" + field + field + field),
				GpApduCommand211.putKeyCommand(0x20, 1, three, false, 255));

		// Split at 50 bytes: the version and two fields make 45 (0x2D), and a third field would
		// reach 67, so it goes alone as 22 bytes (0x16), with P1 00 and no version byte.
		three = new ArrayList<KeyDataField>();
		for (int i = 0; i < 3; i++) {
			three.add(keyField(0x80, key, "8BAF47"));
		}
		// what does not fit in 50 bytes goes in a second command; b8 of P1 marks the first
		assertEquals(Arrays.asList("80D880812D" + "01" + field + field, "80D8008116" + field),
				GpApduCommand211.putKeyCommand(1, 1, three, true, 50));

		try {
			// putKey, unlike putKeyCommand, must refuse key version 0x80.
			GpApduCommand211.putKey(0x80, 1, one, true, 255);
			fail("key version 80 is out of range");
		} catch (GenerateAPDUException expected) {
		}
	}

	@Test
	public void putKeyForRsaKeyAndTheOneByteLc() throws Exception {
		// The modulus length is written as the single byte 80 after A1; with the version byte and
		// the A0 03 exponent the data is 1 + 130 + 5 = 136 bytes, Lc 88.
		String modulus = repeat("C3", 128);
		// key version, A1 modulus, A0 exponent: 1 + 2 + 128 + 2 + 3 = 136 bytes
		assertEquals(Arrays.asList("80D8000188" + "01" + "A180" + modulus + "A003010001"),
				GpApduCommand211.putKeyForRsaKey(1, 1, modulus, "010001", true, 255));
		// 255-byte modulus: more than 255 bytes, split at apduSize with b8 of P1 on the first command
		List<String> split = GpApduCommand211.putKeyForRsaKey(1, 1, repeat("C3", 255), "010001", true, 255);
		// With a 255-byte modulus the data is 1 + 2 + 255 + 5 = 263 bytes, so apduSize 255 forces
		// two commands.
		assertEquals(2, split.size());
		// The first command has b8 of P1 set and holds 01, A1 FF and 252 modulus bytes; the second
		// holds the other 3 and the exponent TLV, Lc 08.
		assertEquals("80D88001FF01A1FF", split.get(0).substring(0, 16));
		assertEquals("80D8000108" + repeat("C3", 3) + "A003010001", split.get(1));
		// not split when apduSize allows more than a short APDU carries
		try {
			// With apduSize 300 the 263 bytes would stay in one command, which a one-byte Lc
			// cannot hold.
			GpApduCommand211.putKeyForRsaKey(1, 1, repeat("C3", 255), "010001", true, 300);
			fail("more than 255 data bytes");
		} catch (GenerateAPDUException expected) {
		}
	}

	@Test
	public void storeDataChunksMarkTheLastAndCount() throws Exception {
		// 300 bytes at 255 per command: the first block has P1 00 and block 00; the last block has
		// P1 80, P2 01 and 45 bytes (2D).
		List<String> apdus = GpApduCommand211.storeData(repeat("11", 300), 255);
		assertEquals(Arrays.asList("80E20000FF" + repeat("11", 255), "80E280012D" + repeat("11", 45)), apdus);
	}

	@Test
	public void otherCommands211() throws Exception {
		// An eight-byte challenge gives Lc 08 and a trailing Le 00; a seven-byte one is refused
		// below.
		assertEquals("8050000008010203040506070800", GpApduCommand211.initializeUpdate((byte) 0, (byte) 0, "0102030405060708"));
		try {
			GpApduCommand211.initializeUpdate((byte) 0, (byte) 0, h("01020304050607"));
			fail("host challenge of 7 bytes");
		} catch (GenerateAPDUException expected) {
		}
		// CLA 84 and P1 03 from the level argument; the 16 bytes follow unchanged.
		assertEquals("848203001011223344556677881122334455667788",
				GpApduCommand211.externalAuthenticate((byte) 3, "11223344556677881122334455667788"));
		// A null AID still yields the criterion 4F 00 (Lc 02), followed by Le 00.
		assertEquals("80F24000024F00", GpApduCommand211.getStatus((String) null, (byte) 0x40, (byte) 0x00));
		assertEquals("80CA006600", GpApduCommand211.getData(0x00, 0x66, null));
		assertEquals("00A4040008" + MODULE, GpApduCommand211.select(MODULE, (byte) 0x00));
		// A null AID gives the bare four-byte header with no Lc.
		assertEquals("00A40400", GpApduCommand211.select((String) null, (byte) 0x00));
		assertEquals("80F0400F", GpApduCommand211.setStatus((byte) 0x40, (byte) 0x0F, (String) null));
		try {
			// P1 with b8 set and no AID must be refused.
			GpApduCommand211.setStatus((byte) 0x80, (byte) 0x07, (byte[]) null);
			fail("P1 b8 needs an AID");
		} catch (GenerateAPDUException expected) {
		}
		// The challenge follows its own length byte 08, so Lc is 09.
		assertEquals("807A100109081122334455667788",
				x(GpApduCommand211.beginRmacSession((byte) 0x10, h("1122334455667788"))));
		assertEquals("8078000100", x(GpApduCommand211.endRmacSession((byte) 0x01)));
		assertEquals("00C0000010", GpApduCommand211.getResponse(0x10));
		// P1 00 opens a channel and expects one byte back (Le 01); P1 80 closes channel 01 with
		// the header alone.
		assertEquals("8070000001", x(GpApduCommand.manageChannel((byte) 0x00, (byte) 0x00)));
		assertEquals("80708001", x(GpApduCommand.manageChannel((byte) 0x80, (byte) 0x01)));
	}

	@Test
	public void installForInstall221SplitsWithP1B8OnAllButTheLastBlock() throws Exception {
		// Same 32 bytes as the 2.1.1 install for install, without the trailing Le.
		String data = "07" + ELF + "08" + MODULE + "08" + MODULE + "0100" + "02C900" + "00";
		assertEquals(Arrays.asList("80E60C0020" + data),
				GpApduCommand221.installForInstall(ELF, MODULE, MODULE, "00", "C900", null, true, (byte) 0, 255, false));
		// At block size 20 the data splits into 20 + 12 bytes; b8 of P1 is set on the first
		// command (8C) and clear on the last (0C), and P2 carries 03 in both.
		assertEquals(Arrays.asList("80E68C0314" + data.substring(0, 40), "80E60C030C" + data.substring(40)),
				GpApduCommand221.installForInstall(ELF, MODULE, MODULE, "00", "C900", null, true, (byte) 3, 20, false));
		// install for load: load parameters as BER length and value, then the token as LV
		assertEquals(Arrays.asList("80E6020012" + "07" + ELF + "00" + "00" + "04EF02C800" + "020102"),
				GpApduCommand221.installForLoad(ELF, null, null, "EF02C800", "0102", (byte) 0, 255, false));
		// Install for load above is 8 + 1 + 1 + 5 + 3 = 18 bytes (Lc 12); a block size of 256 must
		// be refused.
		try {
			GpApduCommand221.installForLoad(ELF, null, null, null, null, (byte) 0, 256, false);
			fail("block size 256");
		} catch (GenerateAPDUException expected) {
		}
	}

	@Test
	public void putKeyFormat1AndDeleteSd221() throws Exception {
		// A 64-byte modulus gives A1 40, so the data is 1 + 66 + 5 = 72 bytes, Lc 48.
		String modulus = repeat("C3", 64);
		List<KeyDataField> rsa = new ArrayList<KeyDataField>();
		rsa.add(keyField(0xA1, modulus, null));
		rsa.add(keyField(0xA0, "010001", null));
		String data = "01" + "A140" + modulus + "A003010001";
		// an RSA key always takes P2 01
		assertEquals(Arrays.asList("80D8000148" + data),
				hex(GpApduCommand221.putKeyFormat1((byte) 1, (byte) 5, rsa, true, true, 255)));

		rsa = new ArrayList<KeyDataField>();
		rsa.add(keyField(0xA1, modulus, null));
		rsa.add(keyField(0xA0, "010001", null));
		// Split at 40: the first 40 bytes go with b8 of P1 set, and the other 32 (0x20) go with P1
		// 00.
		assertEquals(Arrays.asList("80D8800128" + data.substring(0, 80), "80D8000120" + data.substring(80)),
				hex(GpApduCommand221.putKeyFormat1((byte) 1, (byte) 5, rsa, true, true, 40)));

		// The boolean only switches P2 between 40 and 00; the data is 4F with the eight-byte AID
		// either way.
		assertEquals("80E400400A4F08A000000151000000", GpApduCommand221.deleteSd("A000000151000000", true));
		assertEquals("80E400000A4F08A000000151000000", GpApduCommand221.deleteSd("A000000151000000", false));
	}
}
