package com.mellebex.tools.security;

/**
 * Checked error for a failed cryptographic operation; the cause is kept.
 */
public class CrbAlgorithmException extends Exception {
	private static final long serialVersionUID = 1L;

	public CrbAlgorithmException(String msg, Throwable t) {
		super(msg, t);
	}

}
