/*
 * Static log4j wrapper that writes each entry as "[id][class][message]" to the logger named
 * "OTAS". An optional ILogFilter, installed through setLogFilter, rewrites ids and, for levels
 * whose flag bit was set, messages; the private filterId and filterMsg helpers read this shared
 * static state on every call. Each level method checks that its level is enabled before building
 * the string, so a disabled level costs only that check.
 */
package com.mellebex.log;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

public final class Log {

	private static final Logger logger = Logger.getLogger("OTAS");
	private static ILogFilter logFilter = null;
	private static boolean isWarnFilter = false;
	private static boolean isDebugFilter = false;
	private static boolean isInfoFilter = false;
	private static boolean isErrorFilter = false;
	private static boolean isFatalFilter = false;

	/**
	 * Flags are recomputed only when a filter is given; for example filterLevel 0x05 enables
	 * message filtering for warn and info only. Passing null switches off all filtering because
	 * both helpers then return their input, while the old flags stay set.
	 */
	public static void setLogFilter(ILogFilter logFilter, int filterLevel) {
		Log.logFilter = logFilter;

		if (Log.logFilter != null) {
			isWarnFilter = (filterLevel & ILogFilter.FILTER_WARN) == ILogFilter.FILTER_WARN;
			isDebugFilter = (filterLevel & ILogFilter.FILTER_DEBUG) == ILogFilter.FILTER_DEBUG;
			isInfoFilter = (filterLevel & ILogFilter.FILTER_INFO) == ILogFilter.FILTER_INFO;
			isErrorFilter = (filterLevel & ILogFilter.FILTER_ERROR) == ILogFilter.FILTER_ERROR;
			isFatalFilter = (filterLevel & ILogFilter.FILTER_FATAL) == ILogFilter.FILTER_FATAL;
		}
	}

	public static void info(String id, Class<?> clazz, String msg) {
		if (logger.isInfoEnabled()) {
			StringBuilder sb = new StringBuilder();
			// A null id becomes an empty bracket pair and is not passed to the filter.
			sb.append("[").append(id == null ? "" : filterId(id)).append("]");
			// getCanonicalName returns null for anonymous or local classes, which StringBuilder
			// appends as "null".
			sb.append("[").append(clazz == null ? "" : clazz.getCanonicalName())
					.append("]");
			sb.append("[").append(filterMsg(msg, isInfoFilter)).append("]");
			logger.info(sb.toString());
		}
	}

	public static void debug(String id, Class<?> clazz, String msg) {
		debug(id, clazz, msg, null);
	}

	public static void debug(String id, Class<?> clazz, String msg, Throwable e) {
		if (logger.isDebugEnabled()) {
			StringBuilder sb = new StringBuilder();
			sb.append("[").append(id == null ? "" : filterId(id)).append("]");
			sb.append("[").append(clazz == null ? "" : clazz.getCanonicalName())
					.append("]");
			sb.append("[").append(filterMsg(msg, isDebugFilter)).append("]");
			// The throwable, when present, goes to log4j as a separate argument so its stack trace
			// is printed after the formatted line.
			if (e == null) {
				logger.debug(sb.toString());
			} else {
				logger.debug(sb.toString(), e);
			}
		}
	}

	public static void warn(String id, Class<?> clazz, String msg) {
		warn(id, clazz, msg, null);
	}

	public static void warn(String id, Class<?> clazz, String msg, Throwable e) {
		if (logger.isEnabledFor(Level.WARN)) {
			StringBuilder sb = new StringBuilder();
			sb.append("[").append(id == null ? "" : filterId(id)).append("]");
			sb.append("[").append(clazz == null ? "" : clazz.getCanonicalName())
					.append("]");
			sb.append("[").append(filterMsg(msg, isWarnFilter)).append("]");
			if (e == null) {
				logger.warn(sb.toString());
			} else {
				logger.warn(sb.toString(), e);
			}
		}
	}

	public static void error(String id, Class<?> clazz, String msg) {
		error(id, clazz, msg, null);
	}

	public static void error(String id, Class<?> clazz, String msg, Throwable e) {
		if (logger.isEnabledFor(Level.ERROR)) {
			StringBuilder sb = new StringBuilder();
			sb.append("[").append(id == null ? "" : filterId(id)).append("]");
			sb.append("[").append(clazz == null ? "" : clazz.getCanonicalName())
					.append("]");
			sb.append("[").append(filterMsg(msg, isErrorFilter)).append("]");
			if (e == null) {
				logger.error(sb.toString());
			} else {
				logger.error(sb.toString(), e);
			}
		}
	}

	public static void fatal(String id, Class<?> clazz, String msg) {
		fatal(id, clazz, msg, null);
	}

	public static void fatal(String id, Class<?> clazz, String msg, Throwable e) {
		if (logger.isEnabledFor(Level.FATAL)) {
			StringBuilder sb = new StringBuilder();
			sb.append("[").append(id == null ? "" : id).append("]");
			sb.append("[").append(clazz == null ? "" : clazz.getCanonicalName())
					.append("]");
			sb.append("[").append(filterMsg(msg, isFatalFilter)).append("]");
			if (e == null) {
				logger.fatal(sb.toString());
			} else {
				logger.fatal(sb.toString(), e);
			}
		}
	}

	public static boolean isInfoEnabled() {
		return logger.isInfoEnabled();
	}

	public static boolean isDebugEnabled() {
		return logger.isDebugEnabled();
	}

	private static String filterId(String id) {
		// With a filter installed the id is rewritten at every level that calls this, whatever the
		// flag bits are.
		return logFilter == null ? id : logFilter.filterId(id);
	}

	/**
	 * Messages are rewritten only when a filter exists and the caller passes its level's flag as
	 * true.
	 */
	private static String filterMsg(String msg, boolean isFilterEnable) {
		return logFilter == null ? msg : (isFilterEnable ? logFilter
				.filterMsg(msg) : msg);
	}

	public static void main(String[] args) {
		// Writes "[][com.mellebex.log.Log][test]" when info is enabled.
		info(null, Log.class, "test");
	}
}
