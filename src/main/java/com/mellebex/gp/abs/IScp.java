/*
 * Shared byte constants for secure channel protocol identifiers and implementation options,
 * compared in ScpFactory and inherited by AbsSCP.
 */
package com.mellebex.gp.abs;

public interface IScp {
	
	public final static byte SCP01 = 0x01;
	public final static byte SCP02 = 0x02;
	public final static byte SCP10 = 0x10;
	
	public final static byte IMPLEMENTATION_OPTION_05 = 0x05;
	public final static byte IMPLEMENTATION_OPTION_15 = 0x15;
	public final static byte IMPLEMENTATION_OPTION_1A = 0x1a;
	public final static byte IMPLEMENTATION_OPTION_55 = 0x55;
	
}
