/*
 * Loads log4j settings from config/log4j.properties, looking first one directory up under
 * ../config and falling back to the working directory when that open fails. If neither file opens,
 * the IOException propagates; the stream is closed in finally.
 */
package com.mellebex.log;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.Properties;

import org.apache.log4j.PropertyConfigurator;

public class LogInit {
	public static void init() throws IOException {
		FileInputStream fis = null;
		Properties prop = new Properties();

		try {
			String fileSep = System.getProperty("file.separator");
			String fileName = new StringBuilder().append("config").append(
					fileSep).append("log4j.properties").toString();
			try {
				fis = new FileInputStream(new StringBuilder().append("..")
						.append(fileSep).append(fileName).toString());
			} catch (Exception e) {
				fis = new FileInputStream(fileName);
			}

			prop.load(fis);

			PropertyConfigurator.configure(prop);
		} finally {
			if (fis != null) {
				fis.close();
			}
		}
	}
}
