/*
 * Pluggable rewriting of log ids and messages; the bit constants choose which levels get message
 * rewriting.
 */
package com.mellebex.log;

public interface ILogFilter {

	public byte FILTER_WARN = 0x01;
	public byte FILTER_DEBUG = 0x02;
	public byte FILTER_INFO = 0x04;
	public byte FILTER_ERROR = 0x08;
	public byte FILTER_FATAL = 0x10;

	public String filterId(String id);

	public String filterMsg(String msg);

}
