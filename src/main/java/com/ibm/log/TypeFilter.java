package com.ibm.log;

import java.util.Properties;

/**
 * The <code>TypeFilter</code> class defines a filter which filters based on the
 * type specified in the <code>LogEvent</code>. The mask, which is compared to the
 * <code>LogEvent</code> type, is user-defined. Derived classes may be used to
 * implement particular filtering strategies.
 */

public abstract class TypeFilter extends Filter {

private static final String COPYRIGHT = 
    "(C) Copyright IBM Corp. 1999, 2001.";

/**
 * serialVersionUID for this class.
 */
private static final long serialVersionUID = -3979350147265346576L;

private long mask = Type.ALL;

/**
 * Constructs a <code>TypeFilter</code> with a system-generated name
 */

public TypeFilter() {
	super();
}	// end of default ctor

/** 
 * Constructs a <code>TypeFilter</code> with the specified name.
 * Defaults the mask to <code>Type.ALL</code>.
 * @param name the ID of this <code>TypeFilter</code>
 */

public TypeFilter(String name) {
	super(name);
}	// end of (String) ctor

/** 
 * Constructs a <code>TypeFilter</code> with the specified name.
 * @param name the ID of this <code>TypeFilter</code>
 * @param mask the event types the filter lets through
 */

public TypeFilter(String name, long mask) {
	super(name);
	setMask(mask);
}	// end of (String, long) ctor

/**
 * Returns the configuration for this filter.
 * @return the configuration in a <code>Properties</code> instance
 */

@Override
public Properties getConfig() {
    Properties props = super.getConfig();
    props.put("mask", Type.toString(getMask()));
    return props;
}	// end of getConfig

/**
 * Initializes this filter from the specified configuration. 
 * @param props  Configuration properties
 */	

@Override
public void setConfig(Properties props) {
	super.setConfig(props);

	String prop;

	if ((prop = props.getProperty("mask")) != null) {
		setMask(Type.longValue(prop));
	}	// end of if
}	// end of setConfig

/**
 * Gets the type mask.
 * @return the type mask.
 */

public long getMask() {
	return mask;
}	// end of getMask

/**
 * Sets the type mask.
 * @param mask The desired type mask
 */

public void setMask(long mask) {
	this.mask = mask;
}	// end of setMask

/** 
 * Compares the specified log event type with the mask.
 * If the event has no valid type, it is considered loggable.
 * @param  event The <code>LogEvent</code> to test
 * @return <code>true</code> if the <code>LogEvent</code> is loggable,
 *        <code>false</code> otherwise.
 * @see com.ibm.log.Filter#isLoggable(LogEvent)
 */

@Override
public boolean isLoggable(LogEvent event) {
	boolean loggable = false;
	
	if (event != null) {
	    if (!event.isTypeValid()) {
			loggable = true;
	    } else {
			loggable = isLoggable(event.getType());
	    }	// end of if..else
	}	// end of if
	
	return loggable;
}	// end of isLoggable(LogEvent)

/** 
 * Does the actual compare with the mask.
 * @param  type The type of message logging request
 * @return <code>true</code> if the request type is allowed by the mask
 *                  <code>false</code> otherwise.
 */

public abstract boolean isLoggable(long type);

@Override
public String toString() {
	String result = super.toString();
	return result + 
		", mask=" + Type.toString(getMask());
}	// end of toString

}  // end of class TypeFilter
