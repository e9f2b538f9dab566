package com.ibm.log;

/**
 * This formatter produces a simple trace format.
 * Output records consist of:
 * 
 * <pre>
 *
 * [Time]    [Class]   [Method]   [Thread]   [Message]
 * 213846700 TestClass echo       main       Status: Entering method
 *     
 * </pre>
 *
 * Class and method are omitted when they are not set.
 */

public class TraceFormatter extends Formatter {

    private static final String COPYRIGHT = 
        "(C) Copyright IBM Corp. 1998, 2001.";

    /**
     * serialVersionUID for this class.
     */
    private static final long serialVersionUID = 1763578382627849557L;

    /**
     * Creates a formatter with a system-generated name
     */

    public TraceFormatter() {
        super();
    }	// end of default ctor

    /** 
     * Creates a formatter with the specified name.
	 * @param name the ID for this formatter
     */

    public TraceFormatter(String name) {
        super(name);
    }	// end of (String) ctor

    /**
     * Formats a log message
	 * @param event The log event to be formatted
	 * @return the formatted log event
     */

    @Override
    public String format(LogEvent event) {
        String sep = getSeparator();
	    StringBuffer bfr = new StringBuffer(256);

	    long timeStamp = event.getTimeStamp();
        bfr.append(getTime(timeStamp));
        bfr.append(sep);

        String attrib = event.getLoggingClass();
	
		if (attrib != null) {
			bfr.append(attrib);
			bfr.append(sep);
		}	// end of if
	
        attrib = event.getLoggingMethod();
	
		if (attrib != null) {
			bfr.append(attrib); 
			bfr.append(sep);
		}	// end of if

        bfr.append(event.getThreadName());
        bfr.append(sep);
        bfr.append(getText(event));

        // note that no line separator is necessary
	    return bfr.toString();
    }	// end of format

}  // end of class TraceFormatter
