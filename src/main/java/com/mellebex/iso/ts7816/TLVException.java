/*
 * Unchecked exception for TLV format errors, so the TLV classes can throw it without declaring it.
 */
package com.mellebex.iso.ts7816;

public class TLVException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	public TLVException() {
	}

	/**
	 * @param msg
	 */
	public TLVException(String msg) {
		super(msg);
	}

	/**
	 * @param msg
	 * @param t
	 */
	public TLVException(String msg, Throwable t) {
		super(msg, t);
	}
}
