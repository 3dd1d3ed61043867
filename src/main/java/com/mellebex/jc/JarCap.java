/*
 * Loads one Java Card package from a JAR. The package directory locates its javacard folder, the
 * header is read first, and the other components are read by fixed file name into slots indexed by
 * tag minus one. Directory, Applet and Import are rewrapped in their subclasses, and each loaded
 * component's tag and size are checked against the directory. getInstalledBytes concatenates the
 * components in install order, and parse finds every package in a JAR.
 */
package com.mellebex.jc;

import com.mellebex.iso.ts7816.AID;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Vector;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.zip.ZipEntry;

/**
 * 
 * 表示一个JAR CAP Java应用软件包
 *
 */
public class JarCap {

	/**
	 * File names indexed by component tag minus one, so CAPS[0] is tag 1 and CAPS[11], Debug, is
	 * tag 12.
	 */
	static final String[] CAPS = 
		new String[]{
				   "Header.cap"
				  ,"Directory.cap"
				  ,"Applet.cap"
				  ,"Import.cap"
				  ,"ConstantPool.cap"
				  ,"Class.cap"
				  ,"Method.cap"
				  ,"StaticField.cap"
				  ,"RefLocation.cap"
				  ,"Export.cap"
				  ,"Descriptor.cap"
				  ,"Debug.cap"};
	
	/**
	 * Tags, not indexes, in the order components are copied into the installed image; Debug is
	 * left out.
	 */
	static final int[] INSTALLORDERED = 
		new int[]{
				   1//Header.cap
				  ,2//Directory.cap
				  ,4//Import.cap
				  ,3//Applet.cap
				  ,6//Class.cap
				  ,7//Method.cap
				  ,8//StaticField.cap
				  ,10//Export.cap
				  ,5//ConstantPool.cap
				  ,9//RefLocation.cap
				  ,11//Descriptor.cap
			};
	
	String packageName="";
	
	Component[] components;
	
	public JarCap(JarFile jarFile,String name) throws IOException{
		String dir = "";
		String[] strs;
		// Accepts a dotted or slash-separated name; "com/foo/" splits into com and foo because
		// split drops trailing empty strings, giving package name com.foo and directory
		// com/foo/javacard/.
		if(name.indexOf(".")==-1){
			strs = name.split("/");
		}else{
			strs = name.split("\\.");
		}
		for(int i=0;i<strs.length;i++){
			if(i>0){
				packageName += ".";
			}
			packageName += strs[i];
			dir += strs[i]+"/";
		}
		dir += "javacard/";
		HeaderComponent header = new HeaderComponent(jarFile.getInputStream(jarFile.getEntry(dir+CAPS[0])));
		// The header's version sets 12 slots for 2.2 and later, the last for an optional Debug
		// component, and 11 otherwise.
		if(header.getCapFileVersion().getFloat()>=2.2){
			this.components = new Component[12];
			ZipEntry entry = jarFile.getEntry(dir+CAPS[11]);
			if(entry != null){
				this.components[11] = new Component(jarFile.getInputStream(entry), header);
			}
		}else{
			this.components = new Component[11];
		}
		this.components[0] = header;
		// These are loaded as plain Component, whose init does nothing; the needed subclasses are
		// built from them below so that their init parses the info and checks the tag.
		for(int i=1;i<11;i++){
			ZipEntry entry = jarFile.getEntry(dir+CAPS[i]);
			if(entry != null){
				this.components[i] = new Component(jarFile.getInputStream(entry), header);
			}
		}
		DirectoryComponent directory = new DirectoryComponent(this.components[1]);
		this.components[1] = directory;
		if(this.components[2] != null){
			this.components[2] = new AppletComponent(this.components[2]);
		}
		// Import is always rewrapped, while Applet is optional and stays null when missing.
		this.components[3] = new ImportComponent(this.components[3]);
		//校验各组件的标签和大小是否与目录组件一致
		for(int i=0;i<this.components.length;i++){
			Component comp = this.components[i];
			if(comp==null){
				continue;
			}
			// Slot i must hold tag i + 1, and each component's declared size must equal the
			// directory's entry for it, so getInstalledBytes can size its buffer from the
			// directory alone.
			if(i != comp.getTag()-1){
				throw new RuntimeException(comp.toString()+"\nTag'value is "+comp.getTag()+", but require "+(i+1));
			}
			if(directory.getComponentSizes()[i]!=comp.getLength()){
				throw new RuntimeException(comp.toString()+"\nSize is "+comp.getLength()+", but Directory Component indicate "+directory.getComponentSizes()[i]);
			}
		}
	}
	
	public String getPackageName() {
		return packageName;
	}

	public Component[] getComponents() {
		return components;
	}

	public AID getPackageAid(){
		return ((HeaderComponent)components[0]).getPackageInfo().getAid();
	}
	public PackageVersion getPackageVersion(){
		return ((HeaderComponent)components[0]).getPackageInfo().getVersion();
	}
	public PackageVersion getCapFileVersion(){
		return ((HeaderComponent)components[0]).getCapFileVersion();
	}
	public int getAllSize(){
		return ((DirectoryComponent)components[1]).getAllSize();
	}
	public int getAllSizeWithEx(){
		return ((DirectoryComponent)components[1]).getAllSizeWithEx();
	}
	/**
	 * The buffer is sized from the directory, including three header bytes per non-empty
	 * component, less the Debug component, which is not installed. Null components are skipped.
	 */
	public byte[] getInstalledBytes(){

		DirectoryComponent directory = (DirectoryComponent)components[1];
		int[] sizes = directory.getComponentSizes();
		byte rt[] = new byte[directory.getAllSizeWithEx() - (sizes.length > 11 && sizes[11] != 0 ? sizes[11] + 3 : 0)];
		int pos = 0;
		for(int i=0;i<JarCap.INSTALLORDERED.length;i++){
			// INSTALLORDERED holds tags, hence the minus one; absent components are skipped.
			Component component = components[INSTALLORDERED[i]-1];
			if(component != null){
				byte[] ba = component.toArray();
				System.arraycopy(ba, 0, rt, pos, ba.length);
				pos += ba.length;
			}
		}
		return rt;
	
	}
	public AppletEntry[] getApplets(){
		if(components[2] != null){
			return ((AppletComponent)components[2]).getApplets();
		}else{
			return null;
		}
	}
	public PackageInfo[] getImports(){
		return ((ImportComponent)components[3]).getPackages();
	}
	
	public static List<JarCap> parse(String fn) throws IOException {
		
		List<JarCap> ls = new ArrayList<JarCap>();
		Vector<String> vector = new Vector<String>();
		JarFile jar = new JarFile(fn);
		// Closing the jar closes the entry streams too; the components are read by then.
		try{
			Enumeration<JarEntry> en = jar.entries();
			while(en.hasMoreElements()){
				JarEntry entry = en.nextElement();
				if(entry.getName().endsWith("javacard/Header.cap")){
					// For "com/foo/javacard/Header.cap" this yields "com/foo/"; the vector skips a
					// directory already seen, and each JarCap is built while the jar is still
					// open.
					String dir = entry.getName().replaceAll("javacard/Header.cap", "");
					if(!vector.contains(dir)){
						vector.add(dir);
						ls.add(new JarCap(jar, dir));
					}
				}
			}
		}finally{
			jar.close();
		}
		
		return ls;
		
	}

	/**
	 * Reads the package AID from the manifest rather than from the Header component.
	 */
	public static String getPackageAid(String fn) throws IOException {
		JarManifestCapInfo capImpl = JarManifestCapInfo.parseFromManifest(fn);
		return capImpl.getPackageInfo().getAid().toString();
	}
}
