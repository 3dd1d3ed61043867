package com.mellebex.jc;

import com.mellebex.iso.ts7816.AID;

/**
 * A package: its AID, its name (from the manifest only) and its version.
 */
public class PackageInfo {

	AID aid;

	String name;

	PackageVersion version = new PackageVersion();

	public PackageInfo() {
	}

	/**
	 * CAP package_info at baOff: minor version, major version, AID length, then the AID. The total
	 * is the AID length plus 3.
	 */
	public PackageInfo(byte[] ba, int baOff) {
		version = new PackageVersion(ba, baOff, false);
		aid = new AID(ba, baOff + 3, 0xFF & ba[baOff + 2]);
	}

	public AID getAid() {
		return aid;
	}

	public void setAid(AID aid) {
		this.aid = aid;
	}

	public PackageVersion getVersion() {
		return version;
	}

	public void setVersion(PackageVersion version) {
		this.version = version;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * version is dereferenced, so it must not be null. A null aid or name prints as "null".
	 */
	public String toString(){
		StringBuffer sb = new StringBuffer();
		sb.append("{");
		sb.append("aid:");
		sb.append(aid);
		sb.append(",");
		sb.append("name:");
		sb.append(name);
		sb.append(",");
		sb.append("version:");
		sb.append(version.toString());
		sb.append("}");
		return sb.toString();
	}
}
