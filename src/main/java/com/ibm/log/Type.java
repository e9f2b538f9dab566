package com.ibm.log;

import java.util.StringTokenizer;

/**
 * Utility class for working with event {@link LogEvent#getType() types}.  
 * The static methods in this class can be used to convert a String 
 * containing readable type keywords to a long value containing the same 
 * type information, and vice versa. This class also defines a number of 
 * <code>public static final long</code> values which may be used.
 * 
 * <p>The <code>Type</code> class behaves specially in two ways:
 * 
 * <ul>
	 * <li><code>toString(ALL)</code> returns "ALL".
	 * <li><code>toString(NONE)</code> returns "NONE".
 * </ul>
 * 
 * @see LogEvent#getType
 */

public class Type {

private static final String COPYRIGHT = 
    "(C) Copyright IBM Corp. 2001.";

/**
 * No types
 */
public static final long NONE = 0x0000;
/**
 * All types
 */
public static final long ALL = 0xffffffffffffffffl;
public static final long INFO = 0x0001;
public static final long WARN = 0x0002;
public static final long ERROR = 0x0004;
public static final long FATAL = 0x0008;
public static final long API = 0x0010;
public static final long CALLBACK = 0x0020;
public static final long ENTRY = 0x0040;
public static final long EXIT = 0x0080;
public static final long MISC = 0x0100;
public static final long CREATE = 0x0200;
public static final long DELETE = 0x0400;
public static final long PRIVATE = 0x0800;
public static final long PUBLIC = 0x1000;
public static final long STATIC = 0x2000;
public static final long SVC = 0x4000;
public static final long PERF = 0x8000;
/**
 * Default types
 */
public static final long DEFAULT = 0xffff;

public static long longValue(String types) {
	long result = NONE;
	StringTokenizer st = new StringTokenizer(types);
	while (st.hasMoreElements()) {
		String type = st.nextToken();
		if (type.equals("ALL")) {
			result |= ALL;
		} else if (type.equals("DEFAULT")) {
			result |= DEFAULT;
		} else if (type.equals("API")) {
			result |= API;
		} else if (type.equals("CALLBACK")) {
			result |= CALLBACK;
		} else if (type.equals("CREATE")) {
			result |= CREATE;
		} else if (type.equals("DELETE")) {
			result |= DELETE;
		} else if (type.equals("ENTRY")) {
			result |= ENTRY;
		} else if (type.equals("ERROR")) {
			result |= ERROR;
		} else if (type.equals("EXIT")) {
			result |= EXIT;
		} else if (type.equals("FATAL")) {
			result |= FATAL;
		} else if (type.equals("INFO")) {
			result |= INFO;
		} else if (type.equals("MISC")) {
			result |= MISC;
		} else if (type.equals("PERF")) {
			result |= PERF;
		} else if (type.equals("PRIVATE")) {
			result |= PRIVATE;
		} else if (type.equals("PUBLIC")) {
			result |= PUBLIC;
		} else if (type.equals("STATIC")) {
			result |= STATIC;
		} else if (type.equals("SVC")) {
			result |= SVC;
		} else if (type.equals("WARN")) {
			result |= WARN;
		}	// end of if..else
	}	// end of while loop

	return result;
}	// end of longValue

public static String toString(long types) {
	StringBuffer bfr = new StringBuffer();

	if (types == ALL) {
		bfr.append("ALL");
	} else if (types == NONE) {
		bfr.append("NONE");
	} else {
		if ((types & API) != NONE) {
			bfr.append("API ");
		}	// end of if
		if ((types & CALLBACK) != NONE) {
			bfr.append("CALLBACK ");
		}	// end of if
		if ((types & CREATE) != NONE) {
			bfr.append("CREATE ");
		}	// end of if
		if ((types & DELETE) != NONE) {
			bfr.append("DELETE ");
		}	// end of if
		if ((types & ENTRY) != NONE) {
			bfr.append("ENTRY ");
		}	// end of if
		if ((types & ERROR) != NONE) {
			bfr.append("ERROR ");
		}	// end of if
		if ((types & EXIT) != NONE) {
			bfr.append("EXIT ");
		}	// end of if
		if ((types & FATAL) != NONE) {
			bfr.append("FATAL ");
		}	// end of if
		if ((types & INFO) != NONE) {
			bfr.append("INFO ");
		}	// end of if
		if ((types & MISC) != NONE) {
			bfr.append("MISC ");
		}	// end of if
		if ((types & PERF) != NONE) {
			bfr.append("PERF ");
		}	// end of if
		if ((types & PRIVATE) != NONE) {
			bfr.append("PRIVATE ");
		}	// end of if
		if ((types & PUBLIC) != NONE) {
			bfr.append("PUBLIC ");
		}	// end of if
		if ((types & STATIC) != NONE) {
			bfr.append("STATIC ");
		}	// end of if
		if ((types & SVC) != NONE) {
			bfr.append("SVC ");
		}	// end of if
		if ((types & WARN) != NONE) {
			bfr.append("WARN ");
		}	// end of if
	}	// end of if..else

	return bfr.toString().trim();
}	// end of toString

}  // end of class Type
