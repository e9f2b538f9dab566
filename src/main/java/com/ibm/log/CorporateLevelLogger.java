package com.ibm.log;

import java.util.Properties;

/**
 * <code>CorporateLevelLogger</code> is a level logger whose events also
 * carry the organization, product, component, client and server.
 */

public class CorporateLevelLogger extends LevelLogger {

private static final String COPYRIGHT = 
    "(C) Copyright IBM Corp. 1998, 2001.";

/**
 * serialVersionUID for this class.
 */
private static final long serialVersionUID = 1L;

private static final String[] KEYS = 
	{"organization", "product", "component", "client", "server"};

/**
 * The values of {@link #KEYS}, in that order.
 */
private final String[] values = new String[KEYS.length];

/**
 * Constructs a CorporateLevelLogger with a system generated name.
 */

public CorporateLevelLogger() {
	super();
}	// end of default ctor

/**
 * Constructs a CorporateLevelLogger with the specified name.
 * @param name the ID of this logger
 */

public CorporateLevelLogger(String name) {
	super(name);
}	// end of (String) ctor

@Override
public Properties getConfig() {
	Properties props = super.getConfig();
	for (int i = 0; i < KEYS.length; i++) {
		if (values[i] != null) props.put(KEYS[i], values[i]);
	}	// end of for
	return props;
}	// end of getConfig

/**
 * Initializes this logger from the specified configuration: the
 * properties <code>organization</code>, <code>product</code>,
 * <code>component</code>, <code>client</code> and <code>server</code>.
 * @param props  Configuration properties
 */

@Override
public void setConfig(Properties props) {
	super.setConfig(props);
	for (int i = 0; i < KEYS.length; i++) {
		String prop = props.getProperty(KEYS[i]);
		if (prop != null) values[i] = prop.trim();
	}	// end of for
}	// end of setConfig

public String getOrganization() {
	return values[0];
}	// end of getOrganization

public void setOrganization(String organization) {
	values[0] = organization;
}	// end of setOrganization

public String getProduct() {
	return values[1];
}	// end of getProduct

public void setProduct(String product) {
	values[1] = product;
}	// end of setProduct

public String getComponent() {
	return values[2];
}	// end of getComponent

public void setComponent(String component) {
	values[2] = component;
}	// end of setComponent

public String getClient() {
	return values[3];
}	// end of getClient

public void setClient(String client) {
	values[3] = client;
}	// end of setClient

public String getServer() {
	return values[4];
}	// end of getServer

public void setServer(String server) {
	values[4] = server;
}	// end of setServer

@Override
protected void fillEvent(LogEvent event, Level requestLevel, Object cls, String method) {
	super.fillEvent(event, requestLevel, cls, method);
	event.setOrganization(getOrganization());
	event.setProduct(getProduct());
	event.setComponent(getComponent());
	event.setClient(getClient());
	event.setServer(getServer());
}	// end of fillEvent

}  // end of class CorporateLevelLogger
