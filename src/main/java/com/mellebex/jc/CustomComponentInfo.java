/*
 * Decodes one custom component entry of the directory: a tag byte, a two-byte size, an AID length
 * byte and the AID, so each entry spans four bytes plus the AID.
 */
package com.mellebex.jc;

import com.mellebex.iso.ts7816.AID;
import com.mellebex.util.CrbUtil;

class CustomComponentInfo {

	byte tag;
	
	int size;
	
	AID aid;
	
	CustomComponentInfo(byte[] ba,int baOff){
		tag = ba[baOff];
		size = CrbUtil.ba2int(ba, baOff+1, 2);
		aid = new AID(ba, baOff+3+1, 0xFF&ba[baOff+3]);
	}

	public byte getTag() {
		return tag;
	}

	public int getSize() {
		return size;
	}

	public AID getAid() {
		return aid;
	}

	public int getTotal(){
		return 3+1+aid.getLength();
	}
	
}
