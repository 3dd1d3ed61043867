/*
 * Checked exception for GP errors; the no-argument form uses a fixed default message.
 */
package com.mellebex.gp.abs;

public class GpException extends Exception {
	private static final long serialVersionUID = 1L;
	
	public GpException() {
		super("GP Error!");
	}
	
	public GpException(String msg) {
		super(msg);
	}
	
	public GpException(String msg, Throwable t) {
		super(msg, t);
	}

}
