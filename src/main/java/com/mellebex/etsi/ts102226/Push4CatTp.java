/*
 * Holds the parts of a push command and encodes them into one command APDU whose data field is a
 * run of TLV objects. Fields are set through either constructor or the setters and are read only
 * when toBytes runs, so a later setter call changes the next encoding.
 */
package com.mellebex.etsi.ts102226;

import com.mellebex.apdu.ApduCommand;
import com.mellebex.apdu.GenerateAPDUException;
import com.mellebex.etsi.ts102223.BufferSize;
import com.mellebex.etsi.ts102223.ChannelData;
import com.mellebex.etsi.ts102223.ConstrCompreTLV;
import com.mellebex.etsi.ts102223.TransportLevel;

import java.io.Serializable;

public class Push4CatTp
	implements Serializable {
	private static final long serialVersionUID = 1L;
	
	TransportLevel destination;
	BufferSize maxSduSize;
	ChannelData identificationData;
	
	/**
	 * Starts with an empty transport-level destination so toBytes works before any field is set;
	 * the other two parts stay null and are left out of the data.
	 */
	public Push4CatTp() {
		destination = new TransportLevel();
	}
	
	/**
	 * Rejects a null destination because toBytes appends it unconditionally; the other two
	 * arguments may be null.
	 */
	public Push4CatTp(TransportLevel destination, BufferSize maxSduSize, ChannelData identificationData) {
		if (destination == null) {
			throw new RuntimeException("Destination can't be null!");
		}
		this.destination = destination;
		this.maxSduSize = maxSduSize;
		this.identificationData = identificationData;
	}

	
	/**
	 * Appends the destination first, then each non-null optional part in this fixed order, and
	 * sends the container's value field as the data of an 80 EC 01 02 command.
	 */
	public byte[] toBytes() throws GenerateAPDUException {
		ConstrCompreTLV tlv = new ConstrCompreTLV((byte)0x00, null);
		tlv.append(destination);
		if (maxSduSize != null)
			tlv.append(maxSduSize);
		if (identificationData != null)
			tlv.append(identificationData);
		byte[] ba = tlv.getValueField();
		return ApduCommand.generateAPDU((byte)0x80, (byte)0xEC, (byte)0x01, (byte)0x02, ba);
	}


	public TransportLevel getDestination() {
		return destination;
	}

	public void setDestination(TransportLevel destination) {
		this.destination = destination;
	}

	public BufferSize getMaxSduSize() {
		return maxSduSize;
	}

	public void setMaxSduSize(BufferSize maxSduSize) {
		this.maxSduSize = maxSduSize;
	}

	public ChannelData getIdentificationData() {
		return identificationData;
	}

	public void setIdentificationData(ChannelData identificationData) {
		this.identificationData = identificationData;
	}



}
