/*
 * Carries fields parsed from a card response as hex strings: diversification data, key
 * information, challenge and cryptogram, plus an int sequence counter. The key version and
 * protocol identifier are derived. While keyInformation is non-null, both getters read them from
 * its hex text and ignore the byte fields set through their setters. Those byte fields matter only
 * when keyInformation is null, yet toString always prints the stored bytes, so its output can
 * differ from what the getters return.
 */
package com.mellebex.gp.bean;

import java.io.Serializable;

public class InitializeUpdateResponse implements Serializable{
	
	private static final long serialVersionUID = 1L;
	private String keyDiversificationData;
	private String keyInformation;
	private int sequenceCounter;
	private String cardChallenge;
	private String cardCryptogram;
	private byte keyVersionNum;
	private byte secureChannelProtocolIdentifier;
	
	public String getKeyDiversificationData() {
		return keyDiversificationData;
	}
	public void setKeyDiversificationData(String keyDiversificationData) {
		this.keyDiversificationData = keyDiversificationData;
	}
	public byte getKeyVersionNum() {
		// Parses the first two hex characters of keyInformation, so "2002" gives 0x20. Values
		// above 0x7F wrap in the byte cast, so "FF" gives -1. Text shorter than needed throws
		// StringIndexOutOfBoundsException, and non-hex text throws NumberFormatException.
		return keyInformation == null? keyVersionNum : (byte)Short.parseShort(keyInformation.substring(0, 2), 16);
	}
	public byte getSecureChannelProtocolIdentifier() {
		// Reads characters 2 to 3 the same way, so "2002" gives 2. This getter needs
		// keyInformation to hold at least four characters.
		return keyInformation == null? secureChannelProtocolIdentifier : (byte)Short.parseShort(keyInformation.substring(2, 4), 16);
	}
	public int getSequenceCounter() {
		return sequenceCounter;
	}
	public void setSequenceCounter(int sequenceCounter) {
		this.sequenceCounter = sequenceCounter;
	}
	public String getCardCryptogram() {
		return cardCryptogram;
	}
	public void setCardCryptogram(String cardCryptogram) {
		this.cardCryptogram = cardCryptogram;
	}
	public String getKeyInformation() {
		return keyInformation;
	}
	public void setKeyInformation(String keyInformation) {
		this.keyInformation = keyInformation;
	}
	public String getCardChallenge() {
		return cardChallenge;
	}
	public void setCardChallenge(String cardChallenge) {
		this.cardChallenge = cardChallenge;
	}
	public void setKeyVersionNum(byte keyVersionNum) {
		this.keyVersionNum = keyVersionNum;
	}
	public void setSecureChannelProtocolIdentifier(byte secureChannelProtocolIdentifier) {
		this.secureChannelProtocolIdentifier = secureChannelProtocolIdentifier;
	}
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("InitializeUpdateResponse [");
		builder.append("keyDiversificationData=").append(keyDiversificationData).append(", ");
		builder.append("keyInformation=").append(keyInformation).append(", ");
		builder.append("sequenceCounter=").append(sequenceCounter).append(", ");
		builder.append("cardChallenge=").append(cardChallenge).append(", ");
		builder.append("cardCryptogram=").append(cardCryptogram).append(", ");
		builder.append("keyVersionNum=").append(keyVersionNum).append(", ");
		builder.append("secureChannelProtocolIdentifier=").append(secureChannelProtocolIdentifier).append("]");
		return builder.toString();
	}
}
