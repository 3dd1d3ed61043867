/*
 * Holds the converter provider name and version read from a JAR manifest, starting with an empty
 * PackageVersion; toString renders them as a brace-wrapped provider and version pair.
 */
package com.mellebex.jc;

public class ConverterInfo {
	
	String provider;
	
	PackageVersion version = new PackageVersion();

	public String getProvider() {
		return provider;
	}

	public void setProvider(String provider) {
		this.provider = provider;
	}

	public PackageVersion getVersion() {
		return version;
	}

	public void setVersion(PackageVersion version) {
		this.version = version;
	}
	
	public String toString(){
		StringBuffer sb = new StringBuffer();
		sb.append("{");
		sb.append("provider:");
		sb.append(provider);
		sb.append(",");
		sb.append("version:");
		sb.append(version.toString());
		sb.append("}");
		return sb.toString();
	}
}
