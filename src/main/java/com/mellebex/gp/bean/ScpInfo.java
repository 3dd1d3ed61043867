/*
 * Bundles key strings, a host challenge, a security level, an implementation option and further
 * parameters for one channel setup. The two constructors fill different subsets. The first takes a
 * response message. The second takes sdAid, a counter, keyVersionNum and scpVerNum. Which fields
 * are meaningful depends on how the instance was built, and the others keep Java defaults of null
 * or 0 until a setter fills them.
 */
package com.mellebex.gp.bean;

import java.io.Serializable;

public class ScpInfo implements Serializable{
	
	private static final long serialVersionUID = 1L;
	/**
	 * Key values and the challenge are kept as strings exactly as given. No format or length is
	 * checked here.
	 */
	private String encKey;
	private String macKey;
	private String dekKey;
	private String hostChallenge;
	private String initializeUpdateRespMessage;
	private String sdAid;
	/**
	 * The byte parameters are stored unchecked, so any byte value, including negative ones, is
	 * accepted.
	 */
	private byte securityLevel;
	private byte implementationOption;
	private byte keyVersionNum;
	private byte scpVerNum;
	private int counter;
	
	/**
	 * This form leaves sdAid null and counter, keyVersionNum and scpVerNum at 0. Code that reads
	 * those must set them separately.
	 */
	public ScpInfo(String encKey, String macKey, String dekKey, String hostChallenge, 
			String initializeUpdateRespMessage, byte securityLevel, byte implementationOption) {
		this.encKey = encKey;
		this.macKey = macKey;
		this.dekKey = dekKey;
		this.hostChallenge = hostChallenge;
		this.initializeUpdateRespMessage = initializeUpdateRespMessage;
		this.securityLevel = securityLevel;
		this.implementationOption = implementationOption;
	}
	
	/**
	 * This form takes counter, keyVersionNum and scpVerNum directly, and
	 * initializeUpdateRespMessage stays null.
	 */
	public ScpInfo(String encKey, String macKey, String dekKey, String hostChallenge, 
			String sdAid, byte securityLevel, byte implementationOption, int counter,
			byte keyVersionNum, byte scpVerNum) {
		this.encKey = encKey;
		this.macKey = macKey;
		this.dekKey = dekKey;
		this.hostChallenge = hostChallenge;
		this.securityLevel = securityLevel;
		this.implementationOption = implementationOption;
		this.sdAid = sdAid;
		this.counter = counter;
		this.keyVersionNum = keyVersionNum;
		this.scpVerNum = scpVerNum;
	}
	
	public String getEncKey() {
		return encKey;
	}
	public void setEncKey(String encKey) {
		this.encKey = encKey;
	}
	public String getMacKey() {
		return macKey;
	}
	public void setMacKey(String macKey) {
		this.macKey = macKey;
	}
	public String getDekKey() {
		return dekKey;
	}
	public void setDekKey(String dekKey) {
		this.dekKey = dekKey;
	}
	public String getHostChallenge() {
		return hostChallenge;
	}
	public void setHostChallenge(String hostChallenge) {
		this.hostChallenge = hostChallenge;
	}
	public String getInitializeUpdateRespMessage() {
		return initializeUpdateRespMessage;
	}
	public void setInitializeUpdateRespMessage(String initializeUpdateRespMessage) {
		this.initializeUpdateRespMessage = initializeUpdateRespMessage;
	}
	public byte getSecurityLevel() {
		return securityLevel;
	}
	public void setSecurityLevel(byte securityLevel) {
		this.securityLevel = securityLevel;
	}
	public byte getImplementationOption() {
		return implementationOption;
	}
	public void setImplementationOption(byte implementationOption) {
		this.implementationOption = implementationOption;
	}
	public String getSdAid() {
		return sdAid;
	}
	public void setSdAid(String sdAid) {
		this.sdAid = sdAid;
	}
	public int getCounter() {
		return counter;
	}
	/**
	 * The counter is a full int, unlike the single-byte parameters, and is stored without any
	 * bound.
	 */
	public void setCounter(int counter) {
		this.counter = counter;
	}
	public byte getKeyVersionNum() {
		return keyVersionNum;
	}
	public void setKeyVersionNum(byte keyVersionNum) {
		this.keyVersionNum = keyVersionNum;
	}
	
	
	public byte getScpVerNum() {
		return scpVerNum;
	}

	public void setScpVerNum(byte scpVerNum) {
		this.scpVerNum = scpVerNum;
	}

	/**
	 * Lists fields through counter only, so keyVersionNum and scpVerNum do not appear. Null
	 * strings print as the text null, and bytes print as signed decimals.
	 */
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("ScpInfo [");
		builder.append("encKey=").append(encKey).append(", ");
		builder.append("macKey=").append(macKey).append(", ");
		builder.append("dekKey=").append(dekKey).append(", ");
		builder.append("hostChallenge=").append(hostChallenge).append(", ");
		builder.append("initializeUpdateRespMessage=").append(initializeUpdateRespMessage).append(", ");
		builder.append("sdAid=").append(sdAid).append(", ");
		builder.append("securityLevel=").append(securityLevel).append(", ");
		builder.append("implementationOption=").append(implementationOption).append(", ");
		builder.append("counter=").append(counter).append("]");
		return builder.toString();
	}
}
