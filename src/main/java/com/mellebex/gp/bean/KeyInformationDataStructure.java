/*
 * Holds the four fields of a key information structure as ints with plain accessors. The setters
 * accept any int, and nothing limits the values to the one-byte range the Javadoc gives, so a
 * value such as 300 is stored and printed as is.
 */
package com.mellebex.gp.bean;

import java.io.Serializable;

/**
 * keyfield中keyinformationStructure属性的值
 * 数据项 l 描述             长度        值    
 * keyIdentifier;                1    密钥标识符  
 * keyVersionNumber              1   密钥版本
 * keyType                       1   密钥类型
 * keyLength                     1   密钥长度
 */
public class KeyInformationDataStructure implements Serializable{

	private static final long serialVersionUID = 1L;
	private int keyIdentifier;
	private int keyVersionNumber;
	private int keyType;
	private int keyLength;
	
	public int getKeyIdentifier() {
		return keyIdentifier;
	}
	public void setKeyIdentifier(int keyIdentifier) {
		this.keyIdentifier = keyIdentifier;
	}
	public int getKeyVersionNumber() {
		return keyVersionNumber;
	}
	public void setKeyVersionNumber(int keyVersionNumber) {
		this.keyVersionNumber = keyVersionNumber;
	}
	public int getKeyType() {
		return keyType;
	}
	public void setKeyType(int keyType) {
		this.keyType = keyType;
	}
	public int getKeyLength() {
		return keyLength;
	}
	public void setKeyLength(int keyLength) {
		this.keyLength = keyLength;
	}
	/**
	 * Prints one labelled line per field with no heading line and no trailing newline, so a
	 * default instance shows four lines ending in 0.
	 */
	public String toString(){
		StringBuilder builder = new StringBuilder();
		builder.append("keyIdentifier: ").append(keyIdentifier).append("\n");
		builder.append("keyVersionNumber: ").append(keyVersionNumber).append("\n");
		builder.append("keyType: ").append(keyType).append("\n");
		builder.append("keyLength: ").append(keyLength);
		return builder.toString();
	}
}
