package com.mellebex.jc;

/**
 * A package or CAP file version, major.minor.
 */
public class PackageVersion {

	int major;

	int minor;

	public PackageVersion() {
	}

	/**
	 * Reads the two bytes at baOff. CAP files store the minor version first, which majorFirst
	 * false selects.
	 */
	public PackageVersion(byte[] ba, int baOff, boolean majorFirst) {
		major = 0xFF & ba[majorFirst ? baOff : baOff + 1];
		minor = 0xFF & ba[majorFirst ? baOff + 1 : baOff];
	}

	/**
	 * From a manifest value such as "2.1"; a value with no minor part gives minor 0.
	 */
	public PackageVersion(String version) {
		String[] strs = version.trim().split("\\.");
		major = Integer.parseInt(strs[0]);
		minor = strs.length > 1 ? Integer.parseInt(strs[1]) : 0;
	}

	/**
	 * Version 2.2 gives 2.2f.
	 */
	public float getFloat() {
		return Float.parseFloat(toString());
	}

	public String toString() {
		return major + "." + minor;
	}
}
