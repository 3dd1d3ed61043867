/*
 * Decodes the header component, which is read first because its CAP file version decides how
 * JarCap and DirectoryComponent lay out the other components. It is built with a null header
 * because it describes itself.
 */
package com.mellebex.jc;

import java.io.IOException;
import java.io.InputStream;

public class HeaderComponent extends Component implements IConstant {
	
	private PackageVersion capFileVersion;
	
	private PackageInfo packageInfo;
	
	public HeaderComponent(byte[] ba){
		super(ba,null);
	}
	
	public HeaderComponent(Component component){
		super(component);
	}
	
	public HeaderComponent(InputStream in) throws IOException{
		super(in, null);
	}
	
	void init(){
		if(tag != COMPONENT_TAG_HEADER){
			throw new RuntimeException("The Header Component's tag must be 0x01!");
		}
		setVersion();
		setPackageInfo();
	}
	
	public byte[] getMagic(){
		byte rt[] = new byte[4];
		System.arraycopy(info, 0, rt, 0, 4);
		return rt;
	}
	
	private void setVersion(){
		// info holds the four magic bytes at 0 to 3, the CAP file version from offset 4, a flag
		// byte at 6 and the package info from 7.
		capFileVersion = new PackageVersion(info, 4, false);
	}
	
	public PackageVersion getCapFileVersion(){
		return capFileVersion;
	}
	
	public boolean integerSupportRequired(){
		if((info[6] & 0x01) == 0x01){
			return true;
		}else{
			return false;
		}
	}
	
	public boolean hasExportComponent(){
		if((info[6] & 0x02) == 0x02){
			return true;
		}else{
			return false;
		}
	}
	
	public boolean hasAppletComponent(){
		if((info[6] & 0x04) == 0x04){
			return true;
		}else{
			return false;
		}
	}
	
	private void setPackageInfo(){
		packageInfo = new PackageInfo(info, 7);
	}
	
	public PackageInfo getPackageInfo(){
		return packageInfo;
	}
}
