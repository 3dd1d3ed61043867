/*
 * Holds three counts about a card's resources: installed applications and free non-volatile and
 * volatile memory. They are plain ints set and read through accessors, nothing checks their range
 * or units, and the only behaviour is a readable dump.
 */
package com.mellebex.gp.bean;

import java.io.Serializable;

public class ExtendCardResourceInfo implements Serializable{
	
	private static final long serialVersionUID = 1L;
	private int installedApplicationNum;
	private int freeNonVolatileMemory;
	private int freeVolatileMemory;
	
	public int getInstalledApplicationNum() {
		return installedApplicationNum;
	}
	public void setInstalledApplicationNum(int installedApplicationNum) {
		this.installedApplicationNum = installedApplicationNum;
	}
	public int getFreeNonVolatileMemory() {
		return freeNonVolatileMemory;
	}
	public void setFreeNonVolatileMemory(int freeNonVolatileMemory) {
		this.freeNonVolatileMemory = freeNonVolatileMemory;
	}
	public int getFreeVolatileMemory() {
		return freeVolatileMemory;
	}
	public void setFreeVolatileMemory(int freeVolatileMemory) {
		this.freeVolatileMemory = freeVolatileMemory;
	}
	/**
	 * Builds a multi-line dump with a heading and one labelled line per field, so a default
	 * instance prints every value as 0.
	 */
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("ExtendCardResourceInfo:\n");
		builder.append("installedApplicationNum: ").append(installedApplicationNum).append("\n");
		builder.append("freeNonVolatileMemory: ").append(freeNonVolatileMemory).append("\n");
		builder.append("freeVolatileMemory: ").append(freeVolatileMemory);
		return builder.toString();
	}
}
