package com.mellebex.apdu;

/**
 * Checked error for building an APDU. The two-argument form keeps the cause.
 */
public class GenerateAPDUException extends Exception {
	private static final long serialVersionUID = 1L;

	public GenerateAPDUException(String msg) {
		super(msg);
	}

	public GenerateAPDUException(String msg, Throwable t) {
		super(msg, t);
	}

}
