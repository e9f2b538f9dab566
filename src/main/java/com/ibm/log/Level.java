package com.ibm.log;

import java.io.ObjectStreamException;
import java.io.Serializable;

/**
 * <code>Level</code> is the severity of a request to a level logger. A
 * request is logged when its level is at least the logger's level.
 */

public final class Level implements Serializable {

private static final String COPYRIGHT = 
    "(C) Copyright IBM Corp. 1998, 2001.";

/**
 * serialVersionUID for this class.
 */
private static final long serialVersionUID = 1L;

/** Every request is logged. */
public static final Level ALL = new Level("ALL", 0, "LEVEL_ALL");
/** Maximal debug detail. */
public static final Level DEBUG_MAX = new Level("DEBUG_MAX", 1000, "LEVEL_DEBUG_MAX");
/** Medium debug detail. */
public static final Level DEBUG_MID = new Level("DEBUG_MID", 2000, "LEVEL_DEBUG_MID");
/** Minimal debug detail. */
public static final Level DEBUG_MIN = new Level("DEBUG_MIN", 3000, "LEVEL_DEBUG_MIN");
/** Information. */
public static final Level INFO = new Level("INFO", 4000, "LEVEL_INFO");
/** Warnings. */
public static final Level WARN = new Level("WARN", 5000, "LEVEL_WARNING");
/** Errors. */
public static final Level ERROR = new Level("ERROR", 6000, "LEVEL_ERROR");
/** Fatal errors. */
public static final Level FATAL = new Level("FATAL", 7000, "LEVEL_FATAL");
/** No request is logged. */
public static final Level OFF = new Level("OFF", Integer.MAX_VALUE, "LEVEL_OFF");

private static final Level[] LEVELS = 
	{ALL, DEBUG_MAX, DEBUG_MID, DEBUG_MIN, INFO, WARN, ERROR, FATAL, OFF};

private final String name;
private final int value;
private final String labelKey;

private Level(String name, int value, String labelKey) {
	this.name = name;
	this.value = value;
	this.labelKey = labelKey;
}	// end of ctor

/**
 * Returns the level with the given name, such as <code>DEBUG_MID</code>.
 * @param name the name of the level; case is ignored
 * @return the level, or <code>null</code> if no level has that name
 */

public static Level parse(String name) {
	if (name != null) {
		for (int i = 0; i < LEVELS.length; i++) {
			if (LEVELS[i].name.equalsIgnoreCase(name.trim())) {
				return LEVELS[i];
			}	// end of if
		}	// end of for
	}	// end of if
	return null;
}	// end of parse

/**
 * @return the numeric value; higher is more severe
 */

public int getValue() {
	return value;
}	// end of getValue

/**
 * @return the name of the level, such as <code>DEBUG_MID</code>
 */

public String getName() {
	return name;
}	// end of getName

/**
 * @return the key of the level's label in the toolkit messages
 */

public String getLabelKey() {
	return labelKey;
}	// end of getLabelKey

/**
 * Keeps the levels unique when they are deserialized.
 * @return the canonical level with this value
 */

private Object readResolve() throws ObjectStreamException {
	for (int i = 0; i < LEVELS.length; i++) {
		if (LEVELS[i].value == value) {
			return LEVELS[i];
		}	// end of if
	}	// end of for
	return this;
}	// end of readResolve

@Override
public String toString() {
	return name;
}	// end of toString

}  // end of class Level
