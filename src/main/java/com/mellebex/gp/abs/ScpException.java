/*
 * Checked exception for secure-channel failures; ScpFactory wraps every creation error in it with
 * the cause kept.
 */
package com.mellebex.gp.abs;

public class ScpException extends Exception {
	private static final long serialVersionUID = 1L;
	
	public ScpException() {
		super("SCP error!");
	}
	
	public ScpException(String msg) {
		super(msg);
	}
	
	public ScpException(String msg, Throwable t) {
		super(msg, t);
	}

}
