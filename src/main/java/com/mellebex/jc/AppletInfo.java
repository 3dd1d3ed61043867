package com.mellebex.jc;

import com.mellebex.iso.ts7816.AID;

/**
 * An applet named in the manifest: its AID and its class name.
 */
public class AppletInfo {

	AID aid;

	String name;

	public void setAid(AID aid) {
		this.aid = aid;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * A null aid or name prints as "null".
	 */
	public String toString(){
		StringBuffer sb = new StringBuffer();
		sb.append("{");
		sb.append("aid:");
		sb.append(aid);
		sb.append(",");
		sb.append("name:");
		sb.append(name);
		sb.append("}");
		return sb.toString();
	}
}
