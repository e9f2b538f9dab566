package com.ibm.license.mgmt.datacollector.util;

import com.ibm.license.mgmt.copyright.Copyright;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

/**
 * Properties read as <code>key=value</code> lines with no escape processing, so that
 * Windows paths and <code>DOMAIN\\user</code> logins keep their backslashes. Keys and
 * values are trimmed; blank lines, <code>#</code> and <code>;</code> comments and
 * <code>[section]</code> lines are skipped.
 */
public class ConfigurationSpecializedProperties extends Properties {

	static final String COPYRIGHT = Copyright.COPYRIGHT;

	private static final long serialVersionUID = 1L;

	/**
	 * Reads UTF-8 lines from the stream.
	 */
	public void loadSpecialized(InputStream stream) throws IOException {
		loadSpecialized(new InputStreamReader(stream, StandardCharsets.UTF_8));
	}

	public void loadSpecialized(Reader reader) throws IOException {
		BufferedReader in = new BufferedReader(reader);
		String line;
		while ((line = in.readLine()) != null) {
			line = line.trim();
			if (line.length() == 0 || line.startsWith("#") || line.startsWith(";") || line.startsWith("[")) {
				continue;
			}
			int eq = line.indexOf('=');
			if (eq > 0) {
				setProperty(line.substring(0, eq).trim(), line.substring(eq + 1).trim());
			}
		}
	}
}
