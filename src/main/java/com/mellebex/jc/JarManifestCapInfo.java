/*
 * Collects CAP package facts from one named section of a JAR manifest: package AID, name and
 * version, CAP file version, converter, creation time, integer support, imported packages and
 * applets. parseFromManifest walks that section's attributes once and, for each key it knows,
 * reads any companion attribute directly by name, so the order in which attributes arrive does not
 * matter. Keys it does not match are ignored.
 */
package com.mellebex.jc;

import com.mellebex.iso.ts7816.AID;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.jar.Attributes;
import java.util.jar.JarFile;
import java.util.jar.Manifest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 
 * 从JAR清单中解析出的CAP信息
 *
 */
public class JarManifestCapInfo {
	
	static Logger logger = LoggerFactory.getLogger(JarManifestCapInfo.class);

	/**
	 * Name of the manifest section the data came from, not of the JAR file.
	 */
	String name;

	/** Java-Card-Integer-Support-Required */
	boolean integerRequired = false;

	ConverterInfo converter = new ConverterInfo();

	/**
	 * Set only when the Java-Card-CAP-Creation-Time attribute is seen; toString dereferences it,
	 * so that attribute must have been parsed first.
	 */
	PackageVersion capFileVersion;

	/** Java-Card-Package-AID Java-Card-Package-Name Java-Card-Package-Version*/
	PackageInfo packageInfo = new PackageInfo();

	/** Java-Card-Imported-Package* */
	List<PackageInfo> importedPackages = new ArrayList<PackageInfo>();

	/** Java-Card-Applet* */
	List<AppletInfo> applets = new ArrayList<AppletInfo>();

	/** Java-Card-CAP-Creation-Time */
	String createDate;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public boolean isIntegerRequired() {
		return integerRequired;
	}

	public void setIntegerRequired(boolean integerRequired) {
		this.integerRequired = integerRequired;
	}

	public ConverterInfo getConverter() {
		return converter;
	}

	public void setConverter(ConverterInfo converter) {
		this.converter = converter;
	}

	public PackageVersion getCapFileVersion() {
		return capFileVersion;
	}

	public void setCapFileVersion(PackageVersion capFileVersion) {
		this.capFileVersion = capFileVersion;
	}

	public PackageInfo getPackageInfo() {
		return packageInfo;
	}

	public void setPackageInfo(PackageInfo packageInfo) {
		this.packageInfo = packageInfo;
	}

	public List<PackageInfo> getImportedPackages() {
		return importedPackages;
	}

	public void setImportedPackages(List<PackageInfo> importedPackages) {
		this.importedPackages = importedPackages;
	}

	public List<AppletInfo> getApplets() {
		return applets;
	}

	public void setApplets(List<AppletInfo> applets) {
		this.applets = applets;
	}

	public String getCreateDate() {
		return createDate;
	}

	public void setCreateDate(String createDate) {
		this.createDate = createDate;
	}

	/**
	 * 从Jar文件中解析出CAP信息
	 */
	public static JarManifestCapInfo parseFromManifest(JarFile jarFile) throws IOException{
		if(logger.isDebugEnabled()){
			logger.debug(jarFile.getName());
		}
		JarManifestCapInfo capInfo = new JarManifestCapInfo();
		Manifest man = jarFile.getManifest();
		// getEntries returns only named per-entry sections, not the main attributes; only the
		// section whose key the iterator yields first is used, and a manifest with none is
		// rejected.
		Map<String,Attributes> entries = man.getEntries();
		Iterator<?> itr = entries.keySet().iterator();
		Attributes attributes;
		if(itr.hasNext()){
			Object key = itr.next();
			capInfo.setName(key.toString());
			attributes = entries.get(key);
		}else{
			throw new RuntimeException("Jar Cap File must be converted with converter provided by Sun Microsystems Inc, and must include Manifest!");
		}
		
		itr = attributes.keySet().iterator();
		while(itr.hasNext()){
			Object key = itr.next();
			Object value = attributes.get(key);
			if(logger.isDebugEnabled()){
				logger.debug(key+"="+value);
			}
			String ks = key.toString();
			String vs = value.toString();
			// startsWith lets suffixed keys match; Boolean.parseBoolean gives true only for "true"
			// in any letter case, and false otherwise.
			if (ks.startsWith("Java-Card-Integer-Support-Required")) {
				capInfo.setIntegerRequired(Boolean.parseBoolean(value.toString()));
			} else if (ks.startsWith("Java-Card-Imported-Package") && ks.endsWith("AID")) {
				AID aid = AID.parse(vs);
				PackageInfo packageInfo = new PackageInfo();
				packageInfo.setAid(aid);
				// Prints the derived version key and its value to standard output for each
				// imported package.
				System.out.println(ks.substring(0, ks.lastIndexOf("AID"))+"Version");
				System.out.println(attributes.getValue(ks.substring(0, ks.lastIndexOf("AID"))+"Version"));
				packageInfo.setVersion(new PackageVersion(attributes.getValue(ks.substring(0, ks.lastIndexOf("AID"))+"Version").toString()));
				capInfo.getImportedPackages().add(packageInfo);
			} else if (ks.startsWith("Java-Card-Applet") && ks.endsWith("AID")) {
				AID aid = AID.parse(vs);
				AppletInfo appletInfo = new AppletInfo();
				appletInfo.setAid(aid);
				// Applets are paired the same way: Java-Card-Applet-1-AID takes its name from
				// Java-Card-Applet-1-Name.
				appletInfo.setName(attributes.getValue(ks.substring(0, ks.lastIndexOf("AID"))+"Name").toString());
				capInfo.getApplets().add(appletInfo);
			} else if (ks.equals("Java-Card-Converter-Provider")) {
				capInfo.getConverter().setProvider(vs);
				// The provider key also brings in the converter version, just as the package AID
				// key below brings in the package name and version.
				capInfo.getConverter().setVersion(new PackageVersion(attributes.getValue("Java-Card-Converter-Version")));
			} else if (ks.equals("Java-Card-Package-AID")) {
				capInfo.packageInfo.setAid(AID.parse(vs));
				capInfo.packageInfo.setName(attributes.getValue("Java-Card-Package-Name"));
				capInfo.packageInfo.setVersion(new PackageVersion(attributes.getValue("Java-Card-Package-Version")));
			} else if (ks.equals("Java-Card-CAP-Creation-Time")) {
				capInfo.setCreateDate(vs);
				// Creation time brings in the CAP file version, the only place capFileVersion is
				// set.
				capInfo.setCapFileVersion(new PackageVersion(attributes.getValue("Java-Card-CAP-File-Version")));
			}
		}
		return capInfo;
	}
	
	/**
	 * Opens the JAR, parses it and closes it even when parsing throws.
	 */
	public static JarManifestCapInfo parseFromManifest(String jarFilePath) throws IOException{
		JarFile jarFile = new JarFile(jarFilePath);
		try{
			return parseFromManifest(jarFile);
		}finally{
			jarFile.close();
		}
	}
	
	/**
	 * Renders every field in braces, with lists in square brackets, using each element's own
	 * toString.
	 */
	public String toString(){
		StringBuffer sb = new StringBuffer();
		sb.append("{");
		sb.append("name:");
		sb.append(name);
		sb.append(",");
		sb.append("integerRequired:");
		sb.append(integerRequired?"true":"false");
		sb.append(",");
		sb.append("converter:");
		sb.append(converter.toString());
		sb.append(",");
		sb.append("capFileVersion:");
		sb.append(capFileVersion.toString());
		sb.append(",");
		sb.append("packageInfo:");
		sb.append(packageInfo.toString());
		sb.append(",");
		sb.append("importedPackages:");
		sb.append("[");
		for(int i=0;i<importedPackages.size();i++){
			if(i>0)sb.append(",");
			sb.append(importedPackages.get(i).toString());
		}
		sb.append("]");
		sb.append(",");
		sb.append("applets:");
		sb.append("[");
		for(int i=0;i<applets.size();i++){
			if(i>0)sb.append(",");
			sb.append(applets.get(i).toString());
		}
		sb.append("]");
		sb.append(",");
		sb.append("createDate:");
		sb.append(createDate);
		sb.append("}");
		return sb.toString();
	}
}
