/*
 * Checks GpDecoder, TLV and GpEncoder against hand-made hex: card responses are parsed into beans
 * and command parameters are encoded back to hex strings or bytes. Most tests also pass input that
 * is empty, cut short or missing and expect null instead of a partial result. The expected lengths
 * are written out so that a wrong length field shows up as a mismatch.
 */
package com.mellebex.gp;

import static com.mellebex.TestCrypto.h;
import static com.mellebex.TestCrypto.repeat;
import static com.mellebex.TestCrypto.x;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.mellebex.gp.bean.ApplicationInformationData;
import com.mellebex.gp.bean.ExtendCardResourceInfo;
import com.mellebex.gp.bean.InitializeUpdateResponse;
import com.mellebex.gp.bean.KeyInformationDataStructure;
import com.mellebex.gp.bean.TLV;
import com.mellebex.gp.parser.GpDecoder;
import com.mellebex.gp.parser.GpEncoder;

import java.util.List;

import org.junit.Test;

/**
 * Card responses and command parameters as GlobalPlatform 2.1.1 chapter 9 and 11 lay them out.
 */
public class GpCodecTest {

	@Test
	public void decodesKeyInformationTemplates() {
		// E0 with key information data C0: identifier, version, type, length
		List<KeyInformationDataStructure> keys = GpDecoder.decodeGetDataE0("E00CC00401208010C00402208010");
		// E0 length 0C holds two C0 templates of four bytes each: identifier, version, type 80 and
		// length 10.
		assertEquals(2, keys.size());
		assertEquals(0x02, keys.get(1).getKeyIdentifier());
		assertEquals(0x20, keys.get(1).getKeyVersionNumber());
		assertEquals(0x80, keys.get(1).getKeyType());
		assertEquals(0x10, keys.get(1).getKeyLength());
		// a two-byte length field (81 xx)
		assertEquals(0x30, GpDecoder.decodeGetDataE0("E08106C00401308010").get(0).getKeyVersionNumber());
		// An empty string gives null, and so does a template whose length 06 exceeds the five
		// bytes present.
		assertNull(GpDecoder.decodeGetDataE0(""));
		assertNull(GpDecoder.decodeGetDataE0("E006C004012080"));
	}

	@Test
	public void decodesGetStatusRecords() {
		// Each record is AID length, AID, life cycle byte and privileges byte: 07, seven bytes,
		// 01, 00, then 08, eight bytes, 0F, 80.
		List<ApplicationInformationData> apps = GpDecoder.decodeGetStatusBase("07A00000006201010100" + "08A0000000620101010F80");
		assertEquals(2, apps.size());
		assertEquals("A0000000620101", apps.get(0).getAid());
		assertEquals(0x01, apps.get(0).getStatus());
		assertEquals("A000000062010101", apps.get(1).getAid());
		assertEquals(0x0F, apps.get(1).getStatus());
		assertEquals(0x80, apps.get(1).getPrivileges());
		assertNull(GpDecoder.decodeGetStatusBase(null));
	}

	@Test
	public void decodesExtendedCardResources() {
		// FF21 length 0D spans three TLVs: 81 with count 3, 82 with the four-byte 00010000, and 83
		// with the two-byte 0800.
		ExtendCardResourceInfo info = GpDecoder.decodeGetDataForFF21("FF210D" + "810103" + "820400010000" + "83020800");
		assertEquals(3, info.getInstalledApplicationNum());
		assertEquals(0x10000, info.getFreeNonVolatileMemory());
		assertEquals(0x800, info.getFreeVolatileMemory());
		// A different tag, FF20, here also with an odd number of hex digits, gives null.
		assertNull(GpDecoder.decodeGetDataForFF21("FF200381010"));
	}

	@Test
	public void decodesInitializeUpdateResponses() {
		// SCP02: the counter takes two of the eight challenge bytes
		InitializeUpdateResponse scp02 = GpDecoder.decodeInitializeUpdateRespMessage(
				"00112233445566778899" + "2002" + "000A" + "D1D2D3D4D5D6" + "1122334455667788" + "9000");
		// Fields are read by offset: 10 bytes of diversification data, key version 20, protocol
		// 02, counter 000A, a six-byte challenge and an eight-byte cryptogram; the trailing 9000
		// belongs to no field.
		assertEquals("00112233445566778899", scp02.getKeyDiversificationData());
		assertEquals(0x20, scp02.getKeyVersionNum());
		assertEquals(2, scp02.getSecureChannelProtocolIdentifier());
		assertEquals(10, scp02.getSequenceCounter());
		assertEquals("D1D2D3D4D5D6", scp02.getCardChallenge());
		assertEquals("1122334455667788", scp02.getCardCryptogram());
		// With protocol 01 all eight bytes form the challenge and no counter is read.
		InitializeUpdateResponse scp01 = GpDecoder.decodeInitializeUpdateRespMessage(
				"00112233445566778899" + "FF01" + "C1C2C3C4C5C6C7C8" + "1122334455667788");
		// Key version byte FF comes back as -1, so the byte is read signed.
		assertEquals(-1, scp01.getKeyVersionNum());
		assertEquals(1, scp01.getSecureChannelProtocolIdentifier());
		assertEquals("C1C2C3C4C5C6C7C8", scp01.getCardChallenge());
		// Eleven bytes, ending just after the key version, give null.
		assertNull(GpDecoder.decodeInitializeUpdateRespMessage("0011223344556677889920"));
	}

	@Test
	public void tlvDecodeFormats() {
		// With FORMAT_TLV, 81 00 yields an empty value string, not null.
		List<TLV> tlvs = TLV.decode("8202ABCD8100", TLV.FORMAT_TLV);
		assertEquals(0x82, tlvs.get(0).getTag());
		assertEquals("ABCD", tlvs.get(0).getValue());
		assertEquals("", tlvs.get(1).getValue());
		// FORMAT_LV reads a length and then the value, with no tag.
		assertEquals("EF", TLV.decode("01EF02ABCD", TLV.FORMAT_LV).get(0).getValue());
		// A 128-byte value needs the length 81 80, and the following 4F 01 01 is still found after
		// it.
		String value = repeat("5A", 0x80);
		List<TLV> ber = TLV.decode("708180" + value + "4F0101", TLV.FORAMT_BERTLV);
		assertEquals(0x70, ber.get(0).getTag());
		assertEquals(value, ber.get(0).getValue());
		assertEquals("01", ber.get(1).getValue());
	}

	@Test
	public void encodesInstallParametersAndTags() {
		// Only non-null parts appear, 42 02 1122 and 93 01 33, wrapped in B6 with length 07.
		assertEquals("B60742021122930133", GpEncoder.encodeTagB6("1122", null, null, "33"));
		assertNull(GpEncoder.encodeTagB6(null, null, null, null));
		// C6 under 0x8000 in two bytes, C8 above in four; CD always with DD
		assertEquals("EF0FC6021000C80400009C40CD0101DD00",
				GpEncoder.encodeTagEFForLoad(4096, -1, 40000, (byte) 0x01, null, -1));
		// Above, 4096 becomes C6 1000, 40000 becomes C8 00009C40, and a -1 leaves that item out;
		// EF 0F covers 4 + 6 + 3 + 2 = 15 bytes. With every item absent the result is null.
		assertNull(GpEncoder.encodeTagEFForLoad(-1, -1, -1, (byte) -1, null, -1));
		// The first argument goes inside EF 03, and the second follows outside it.
		assertEquals("EF03CF0101B6024201", GpEncoder.encodeInstallForMakeSelectable("CF0101", "B6024201"));
		// C9 00 comes first as given, then the EF block; without the C9 part the result is null.
		assertEquals("C900EF02C8FF", GpEncoder.encodeInstallForInstallParameters("C900", "EF02C8FF", null, null));
		assertNull(GpEncoder.encodeInstallForInstallParameters(null, "EF02C8FF", null, null));
		assertEquals("EF02C8FF", GpEncoder.encodeInstallForLoadParameters("EF02C8FF", null));
		assertNull(GpEncoder.encodeInstallForRegistryUpdateParameters(null, null));
	}

	@Test
	public void encodesGetStatusDataAndDapBlock() {
		// Each AID becomes 4F with its length, an empty one 4F 00, and the tag list becomes 5C 03
		// 4F 9F70; an empty AID array gives null.
		assertEquals("4F08A0000000030000004F00" + "5C034F9F70", x(GpEncoder.dataFieldForGetStatusCommandEncoder(
				new String[] { "A000000003000000", "" }, new String[] { "4F", "9F70" })));
		assertNull(GpEncoder.dataFieldForGetStatusCommandEncoder(new String[0], null));
		// E2 { 4F AID, C3 signature }
		assertEquals("E2144F08A000000003000000C3081122334455667788", x(GpEncoder.dapBlockEncoder(
				h("A000000003000000"), h("1122334455667788"))));
		// a 1024-bit RSA signature: C3 81 80, then E2 81 8D over 10 + 131 bytes
		String signature = repeat("5A", 128);
		assertEquals("E2818D4F08A000000003000000C38180" + signature, x(GpEncoder.dapBlockEncoder(
				h("A000000003000000"), h(signature))));
		// In the short DAP block, E2 14 covers 10 bytes of AID TLV and 10 of signature TLV; a null
		// AID gives null.
		assertNull(GpEncoder.dapBlockEncoder(null, new byte[8]));
	}
}
