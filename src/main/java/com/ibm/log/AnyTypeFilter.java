package com.ibm.log;

/**
 * <code>AnyTypeFilter</code> lets an event through when its type has any of
 * the bits of the mask.
 */

public class AnyTypeFilter extends TypeFilter {

private static final String COPYRIGHT = 
    "(C) Copyright IBM Corp. 1998, 2001.";

/**
 * serialVersionUID for this class.
 */
private static final long serialVersionUID = 1L;

/**
 * Constructs an AnyTypeFilter with a system generated name; its mask is
 * <code>Type.ALL</code>.
 */

public AnyTypeFilter() {
	super();
}	// end of default ctor

/**
 * Constructs an AnyTypeFilter with the specified name.
 * @param name the ID of this filter
 */

public AnyTypeFilter(String name) {
	super(name);
}	// end of (String) ctor

/**
 * @param type the type of a logging request
 * @return <code>true</code> if the type shares a bit with the mask
 */

@Override
public boolean isLoggable(long type) {
	return (type & getMask()) != 0;
}	// end of isLoggable

}  // end of class AnyTypeFilter
