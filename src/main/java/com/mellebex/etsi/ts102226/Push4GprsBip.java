/*
 * Holds the parts of a GPRS bearer push command and encodes them into one command APDU whose data
 * field is a run of TLV objects. Bearer description and buffer size are required; alpha
 * identifier, network access name, transport level and destination address are optional and are
 * left out when null. The header matches Push4CatTp except that P2 is 0x01 instead of 0x02.
 */
package com.mellebex.etsi.ts102226;

import com.mellebex.apdu.ApduCommand;
import com.mellebex.apdu.GenerateAPDUException;
import com.mellebex.etsi.ts102223.AlphaIdentifier;
import com.mellebex.etsi.ts102223.BearesDesc4Gprs;
import com.mellebex.etsi.ts102223.BufferSize;
import com.mellebex.etsi.ts102223.ConstrCompreTLV;
import com.mellebex.etsi.ts102223.NetAccessName;
import com.mellebex.etsi.ts102223.OtherAddress;
import com.mellebex.etsi.ts102223.TransportLevel;

import java.io.Serializable;

public class Push4GprsBip
	implements Serializable {
	private static final long serialVersionUID = 1L;

	AlphaIdentifier alphaIdentifier;
	BearesDesc4Gprs bearerDescription;
	BufferSize bufferSize;
	NetAccessName netAccessName;
	TransportLevel transportLevel;
	OtherAddress dataDestinationAddress;

	
	/**
	 * Pre-fills the two required parts, a default bearer description and a buffer size of 1024, so
	 * toBytes can run at once; the optional parts stay null.
	 */
	public Push4GprsBip() {
		bearerDescription = new BearesDesc4Gprs();
		bufferSize = new BufferSize(1024);
	}
	
	/**
	 * Only bearer description and buffer size are checked for null, since toBytes appends both
	 * unconditionally; every other argument may be null.
	 */
	public Push4GprsBip(
			AlphaIdentifier alphaIdentifier, 
			BearesDesc4Gprs bearerDescription, 
			BufferSize bufferSize, 
			NetAccessName netAccessName, 
			TransportLevel transportLevel, 
			OtherAddress dataDestinationAddress) {
		if (bearerDescription == null || bufferSize == null) {
			throw new RuntimeException("bearerDescription and bufferSize can't be null!");
		}
		this.alphaIdentifier = alphaIdentifier;
		this.bearerDescription = bearerDescription;
		this.bufferSize = bufferSize;
		this.netAccessName = netAccessName;
		this.transportLevel = transportLevel;
		this.dataDestinationAddress = dataDestinationAddress;
	}
	

	
	/**
	 * Appends in a fixed order: alpha identifier, bearer description, buffer size, network access
	 * name, transport level, destination address, skipping each optional part that is null. The
	 * container's value field becomes the data of an 80 EC 01 01 command, so reordering these
	 * appends changes the bytes sent.
	 */
	public byte[] toBytes() throws GenerateAPDUException {
		ConstrCompreTLV tlv = new ConstrCompreTLV((byte)0x00, null);
		if (alphaIdentifier != null)
			tlv.append(alphaIdentifier);
		tlv.append(bearerDescription);
		tlv.append(bufferSize);
		if (netAccessName != null)
			tlv.append(netAccessName);
		if (transportLevel != null)
			tlv.append(transportLevel);
		if (dataDestinationAddress != null)
			tlv.append(dataDestinationAddress);
		byte[] ba = tlv.getValueField();
		return ApduCommand.generateAPDU((byte)0x80, (byte)0xEC, (byte)0x01, (byte)0x01, ba);
	}


	public AlphaIdentifier getAlphaIdentifier() {
		return alphaIdentifier;
	}

	public void setAlphaIdentifier(AlphaIdentifier alphaIdentifier) {
		this.alphaIdentifier = alphaIdentifier;
	}

	public BearesDesc4Gprs getBearerDescription() {
		return bearerDescription;
	}

	public void setBearerDescription(BearesDesc4Gprs bearerDescription) {
		this.bearerDescription = bearerDescription;
	}

	public BufferSize getBufferSize() {
		return bufferSize;
	}

	public void setBufferSize(BufferSize bufferSize) {
		this.bufferSize = bufferSize;
	}

	public NetAccessName getNetAccessName() {
		return netAccessName;
	}

	public void setNetAccessName(NetAccessName netAccessName) {
		this.netAccessName = netAccessName;
	}

	public TransportLevel getTransportLevel() {
		return transportLevel;
	}

	public void setTransportLevel(TransportLevel transportLevel) {
		this.transportLevel = transportLevel;
	}

	public OtherAddress getDataDestinationAddress() {
		return dataDestinationAddress;
	}

	public void setDataDestinationAddress(OtherAddress dataDestinationAddress) {
		this.dataDestinationAddress = dataDestinationAddress;
	}

}
