package com.ibm.license.mgmt.datacollector.util;

import com.ibm.license.mgmt.copyright.Copyright;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Locale;

/**
 * The operating system the tool runs on, and a few file helpers.
 */
public class OS {

	static final String COPYRIGHT = Copyright.COPYRIGHT;

	/**
	 * The platforms the tool tells apart.
	 */
	public enum Platform {
		windows, linux, other
	}

	public static Platform getOs() {
		String name = getOsName().toLowerCase(Locale.ENGLISH);
		if (name.startsWith("windows")) {
			return Platform.windows;
		}
		if (name.startsWith("linux")) {
			return Platform.linux;
		}
		return Platform.other;
	}

	public static String getOsName() {
		return System.getProperty("os.name", "");
	}

	public static String newLine() {
		return System.lineSeparator();
	}

	/**
	 * Copies a file, replacing the target.
	 */
	public static void copyFile(File source, File target) throws IOException {
		Files.copy(source.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
	}
}
