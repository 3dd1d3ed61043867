/*
 * Holds session key arrays together with the values that go with them: the card and host
 * challenges, the card cryptogram, the diversification data, byte-sized parameters for protocol,
 * key version and security level, and an int counter. The class does no computation. It is filled
 * through setters and read back through getters, and every array is stored and returned by
 * reference. A caller that changes an array after passing it in or reading it out therefore
 * changes the state held here. toString renders the arrays as hex through CrbUtil.
 */
package com.mellebex.gp.bean;

import com.mellebex.util.CrbUtil;

import java.io.Serializable;

/*
 * 认证成功之后生成的会话密钥,用来通讯时候指令包的加解密和mac
 */
public class SessionKey implements Serializable{
	
	private static final long serialVersionUID = 1L;
	/**
	 * 加密会话密钥
	 */
	private byte[] sencSessionKey;
	/**
	 * mac会话密钥
	 */
	private byte[] smacSessionKey;
	/**
	 * dek会话密钥
	 */
	private byte[] sdekSessionKey;
	/**
	 * rmac会话密钥
	 */
	private byte[] rmacSessionKey;
	/**
	 * cardChallenge
	 */
	private byte[] cardChallenge;
	/**
	 * hostChallenge
	 */
	private byte[] hostChallenge;
	/**
	 * cardCryptogram
	 */
	private byte[] cardCryptogram;

	/**
	 * This array has no Javadoc of its own and is handled differently from the others in toString
	 * when it is unset.
	 */
	private byte[] keyDiversificationData;
	/**
	 * 实现选项
	 */
	private byte implementationOption;
	/**
	 * scp标识符
	 */
	private byte scpIdentifier;
	/**
	 * 密钥版本号
	 */
	private byte keyVersionNum;
	/**
	 * 安全等级
	 */
	private byte securityLevel;
	/**
	 * 计数器
	 */
	private int counter;
	
	
	public byte[] getSencSessionKey() {
		return this.sencSessionKey;
	}
	/**
	 * Stores the given reference without copying, so a later write to that array by the caller
	 * shows up in this object.
	 */
	public void setSencSessionKey(byte[] sencSessionKey) {
		this.sencSessionKey = sencSessionKey;
	}
	public byte[] getSmacSessionKey() {
		return smacSessionKey;
	}
	public void setSmacSessionKey(byte[] smacSessionKey) {
		this.smacSessionKey = smacSessionKey;
	}
	public byte[] getSdekSessionKey() {
		return sdekSessionKey;
	}
	public void setSdekSessionKey(byte[] sdekSessionKey) {
		this.sdekSessionKey = sdekSessionKey;
	}
	public byte[] getRmacSessionKey() {
		return rmacSessionKey;
	}
	public void setRmacSessionKey(byte[] rmacSessionKey) {
		this.rmacSessionKey = rmacSessionKey;
	}
	public byte[] getCardChallenge() {
		return cardChallenge;
	}
	public void setCardChallenge(byte[] cardChallenge) {
		this.cardChallenge = cardChallenge;
	}
	public byte[] getHostChallenge() {
		return hostChallenge;
	}
	public void setHostChallenge(byte[] hostChallenge) {
		this.hostChallenge = hostChallenge;
	}
	public byte[] getCardCryptogram() {
		return cardCryptogram;
	}
	public void setCardCryptogram(byte[] cardCryptogram) {
		this.cardCryptogram = cardCryptogram;
	}
	public byte getImplementationOption() {
		return implementationOption;
	}
	public void setImplementationOption(byte implementationOption) {
		this.implementationOption = implementationOption;
	}
	public byte getScpIdentifier() {
		return scpIdentifier;
	}
	public void setScpIdentifier(byte scpIdentifier) {
		this.scpIdentifier = scpIdentifier;
	}
	public byte getKeyVersionNum() {
		return keyVersionNum;
	}
	public void setKeyVersionNum(byte keyVersionNum) {
		this.keyVersionNum = keyVersionNum;
	}
	public byte getSecurityLevel() {
		return securityLevel;
	}
	public void setSecurityLevel(byte securityLevel) {
		this.securityLevel = securityLevel;
	}
	public int getCounter() {
		return counter;
	}
	/**
	 * The counter is the only int among the scalar parameters, and no bound or sign is checked on
	 * it.
	 */
	public void setCounter(int counter) {
		this.counter = counter;
	}
	public byte[] getKeyDiversificationData() {
		return keyDiversificationData;
	}
	public void setKeyDiversificationData(byte[] keyDiversificationData) {
		this.keyDiversificationData = keyDiversificationData;
	}
	
	/**
	 * Builds one labelled line per field, each ending in a newline. Unset key and challenge arrays
	 * print an empty value after their label. Scalars print as signed decimals, so a byte holding
	 * 0xFF shows as -1.
	 */
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("SessionKey:\n");
		// The key arrays are written out in full as hex, so the resulting text holds the complete
		// key bytes.
		builder.append("sencSessionKey: ").append(sencSessionKey == null ? "" : CrbUtil.ba2HexString(sencSessionKey)).append("\n");
		builder.append("smacSessionKey: ").append(smacSessionKey == null ? "" : CrbUtil.ba2HexString(smacSessionKey)).append("\n");
		builder.append("sdekSessionKey: ").append(sdekSessionKey == null ? "" : CrbUtil.ba2HexString(sdekSessionKey)).append("\n");
		builder.append("rmacSessionKey: ").append(rmacSessionKey == null ? "" : CrbUtil.ba2HexString(rmacSessionKey)).append("\n");
		builder.append("cardChallenge: ").append(cardChallenge == null ? "" : CrbUtil.ba2HexString(cardChallenge)).append("\n");
		builder.append("hostChallenge: ").append(hostChallenge == null ? "" : CrbUtil.ba2HexString(hostChallenge)).append("\n");
		builder.append("cardCryptogram: ").append(cardCryptogram == null ? "" : CrbUtil.ba2HexString(cardCryptogram)).append("\n");
		builder.append("implementationOption: ").append(implementationOption).append("\n");
		builder.append("scpIdentifier: ").append(scpIdentifier).append("\n");
		builder.append("keyVersionNum: ").append(keyVersionNum).append("\n");
		builder.append("securityLevel: ").append(securityLevel).append("\n");
		builder.append("counter: ").append(counter).append("\n");
		// Here the null branch passes a null String to append, which prints the text "null" rather
		// than the empty value the other arrays use.
		builder.append("keyDiversificationData: ").append(keyDiversificationData == null ? null : CrbUtil.ba2HexString(keyDiversificationData)).append("\n");
		return builder.toString();
	}
}
