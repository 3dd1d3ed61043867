/*
 * Captures what Log writes by adding a WriterAppender with the layout "%p %m%n" to the OTAS logger
 * after LogInit.init, so each captured line is the level followed by the bracketed message.
 */
package com.mellebex.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.io.StringWriter;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;
import org.apache.log4j.WriterAppender;
import org.junit.After;
import org.junit.Test;

/**
 * Log writes [id][class][msg] to the OTAS logger that config/log4j.properties sets up.
 */
public class LogTest {

	@After
	public void noFilter() {
		// The filter is set through a static call and would otherwise carry into the next test.
		Log.setLogFilter(null, 0);
	}

	static StringWriter capture() throws Exception {
		LogInit.init();
		StringWriter out = new StringWriter();
		// Each call adds another appender; earlier ones keep writing to their own writers, which
		// no test reads again.
		Logger.getLogger("OTAS").addAppender(new WriterAppender(new PatternLayout("%p %m%n"), out));
		return out;
	}

	@Test
	public void writesThroughTheConfiguredLogger() throws Exception {
		StringWriter out = capture();
		assertNotNull(Logger.getRootLogger().getAppender("console"));
		assertEquals(Level.INFO, Logger.getLogger("OTAS").getLevel());
		Log.info("id1", LogTest.class, "hello");
		// Dropped at INFO, so the WARN line comes second.
		Log.debug("id1", LogTest.class, "not written at INFO");
		// A null id and a null class become empty brackets.
		Log.warn(null, null, "careful");
		Log.error("id2", LogTest.class, "failed", new IllegalStateException("x"));
		String[] lines = out.toString().split("\n");
		assertEquals("INFO [id1][com.mellebex.log.LogTest][hello]", lines[0]);
		assertEquals("WARN [][][careful]", lines[1]);
		assertEquals("ERROR [id2][com.mellebex.log.LogTest][failed]", lines[2]);
	}

	@Test
	public void filterRewritesIdsAndTheMessagesOfFlaggedLevels() throws Exception {
		StringWriter out = capture();
		Log.setLogFilter(new ILogFilter() {
			public String filterId(String id) {
				return "*" + id;
			}

			public String filterMsg(String msg) {
				return msg.replaceAll("[0-9]", "#");
			}
		}, ILogFilter.FILTER_WARN | ILogFilter.FILTER_ERROR);
		// Ids are filtered at every level, messages only at the flagged WARN and ERROR levels.
		Log.info("7", LogTest.class, "key 1234");
		Log.warn("7", LogTest.class, "key 1234");
		Log.error("7", LogTest.class, "key 1234");
		String[] lines = out.toString().split("\n");
		assertEquals("INFO [*7][com.mellebex.log.LogTest][key 1234]", lines[0]);
		assertEquals("WARN [*7][com.mellebex.log.LogTest][key ####]", lines[1]);
		assertEquals("ERROR [*7][com.mellebex.log.LogTest][key ####]", lines[2]);
	}
}
