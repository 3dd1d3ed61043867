package com.mellebex.etsi.ts102226;

import static com.mellebex.TestCrypto.h;
import static com.mellebex.TestCrypto.x;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.mellebex.etsi.ts102223.AlphaIdentifier;
import com.mellebex.etsi.ts102223.BearesDesc4Gprs;
import com.mellebex.etsi.ts102223.BufferSize;
import com.mellebex.etsi.ts102223.ChannelData;
import com.mellebex.etsi.ts102223.NetAccessName;
import com.mellebex.etsi.ts102223.OtherAddress;
import com.mellebex.etsi.ts102223.TransportLevel;

import org.junit.Test;

/**
 * PUSH commands of ETSI TS 102 226 (section 8): 80 EC 01, then P2 02 for CAT_TP and 01 for BIP,
 * with TS 102 223 data objects.
 */
public class PushTest {

	@Test
	public void pushForCatTp() throws Exception {
		Push4CatTp push = new Push4CatTp(new TransportLevel(h("030FA0")), new BufferSize(0x05DC), new ChannelData(h("0102")));
		// transport level 3C (UDP-like 03, port 0FA0), buffer size 39, channel data 36
		assertEquals("80EC0102" + "0D" + "3C03030FA0" + "390205DC" + "36020102", x(push.toBytes()));
		assertEquals("80EC0102" + "02" + "3C00", x(new Push4CatTp().toBytes()));
		try {
			new Push4CatTp(null, new BufferSize(1), null);
			fail("no destination");
		} catch (RuntimeException expected) {
		}
	}

	@Test
	public void pushForGprsBip() throws Exception {
		Push4GprsBip push = new Push4GprsBip(new AlphaIdentifier(h("4F5441")), new BearesDesc4Gprs(h("02030000001F")),
				new BufferSize(1024), new NetAccessName(h("03636D6E6574")), new TransportLevel(h("020FA0")),
				new OtherAddress(h("210A000001")));
		// in order: alpha 05, bearer 35, buffer 39, network access name 47, transport 3C, address 3E
		assertEquals("80EC0101" + "25" + "05034F5441" + "350602030000001F" + "39020400" + "470603636D6E6574"
				+ "3C03020FA0" + "3E05210A000001", x(push.toBytes()));
		assertEquals("80EC0101" + "06" + "3500" + "39020400", x(new Push4GprsBip().toBytes()));
		try {
			new Push4GprsBip(null, new BearesDesc4Gprs(), null, null, null, null);
			fail("no buffer size");
		} catch (RuntimeException expected) {
		}
	}
}
