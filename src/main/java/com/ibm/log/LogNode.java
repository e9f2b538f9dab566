package com.ibm.log;

import java.io.Serializable;
import java.util.Properties;

/**
 * <code>LogNode</code> is the base of the named, configurable objects of the
 * Logging Toolkit. Its configuration holds its <code>name</code> and
 * <code>className</code>.
 */

public class LogNode implements LogComponent, Serializable {

private static final String COPYRIGHT = 
    "(C) Copyright IBM Corp. 1998, 2001.";

/**
 * serialVersionUID for this class.
 */
private static final long serialVersionUID = 1L;

private static int nodeCount = 0;

private String name;

/**
 * Constructs a LogNode with a system generated name.
 */

public LogNode() {
	this.name = generateName();
}	// end of default ctor

/**
 * Constructs a LogNode with the specified name.
 * @param name the ID of this node
 */

public LogNode(String name) {
	this.name = (name != null) ? name : generateName();
}	// end of (String) ctor

private String generateName() {
	synchronized (LogNode.class) {
		return getClass().getName() + "." + (++nodeCount);
	}	// end of synch
}	// end of generateName

/**
 * @return the name of this node
 */

public String getName() {
	return name;
}	// end of getName

/**
 * Sets the name of this node.
 * @param name the ID of this node
 */

public void setName(String name) {
	if (name != null) {
		this.name = name;
	}	// end of if
}	// end of setName

/**
 * Returns the configuration for this node.
 * @return the configuration in a <code>Properties</code> instance
 */

public Properties getConfig() {
	Properties props = new Properties();
	props.put("name", getName());
	props.put("className", getClass().getName());
	return props;
}	// end of getConfig

/**
 * Initializes this node from the specified configuration: the property
 * <code>name</code> names it.
 * @param props  Configuration properties
 */

public void setConfig(Properties props) {
	setName(props.getProperty("name"));
}	// end of setConfig

@Override
public String toString() {
	return getClass().getName() + ": name=" + getName();
}	// end of toString

}  // end of class LogNode
