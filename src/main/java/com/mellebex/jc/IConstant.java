/*
 * Tag values that each component's init checks against, plus four MAGIC bytes, the same length
 * getMagic returns.
 */
package com.mellebex.jc;

/**
 * 
 * CAP文件和存储结构相关的常量
 *
 */
public interface IConstant {
	
	byte COMPONENT_TAG_HEADER = 0x01;
	byte COMPONENT_TAG_DIRECTORY = 0x02;
	byte COMPONENT_TAG_APPLET = 0x03;
	byte COMPONENT_TAG_IMPORT = 0x04;
	
	byte MAGIC[] = new byte[]{(byte)0xDE,(byte)0xCA,(byte)0xFF,(byte)0xED};
}
