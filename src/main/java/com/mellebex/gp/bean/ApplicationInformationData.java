/*
 * A mutable bean whose three fields are filled through setters and read back through getters, with
 * no checks on any value; toString renders them for logging.
 */
package com.mellebex.gp.bean;

import java.io.Serializable;

/**
 * One record of a GET STATUS response: the AID in hex, its life cycle state and its privileges.
 */
public class ApplicationInformationData implements Serializable{
	
	private static final long serialVersionUID = 1L;
	private String aid;
	private int status;
	private int privileges;
	
	public String getAid() {
		return aid;
	}
	public void setAid(String aid) {
		this.aid = aid;
	}
	public int getStatus() {
		return status;
	}
	public void setStatus(int status) {
		this.status = status;
	}
	public int getPrivileges() {
		return privileges;
	}
	public void setPrivileges(int privileges) {
		this.privileges = privileges;
	}
	/**
	 * Status and privileges print as decimal ints, one per line after the header, and a null aid
	 * prints as "null".
	 */
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("ApplicationInformationData:\n");
		builder.append("aid: ").append(aid).append("\n");
		builder.append("status: ").append(status).append("\n");
		builder.append("privileges: ").append(privileges);
		return builder.toString();
	}
}
