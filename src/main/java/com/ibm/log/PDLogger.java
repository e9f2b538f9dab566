package com.ibm.log;

import com.ibm.log.util.LogUtil;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Properties;

/**
 * <code>PDLogger</code> is the problem-determination logger: a corporate
 * level logger that names the local host as its server and whose events
 * also carry the product instance.
 */

public class PDLogger extends CorporateLevelLogger {

private static final String COPYRIGHT = 
    "(C) Copyright IBM Corp. 1998, 2001.";

/**
 * serialVersionUID for this class.
 */
private static final long serialVersionUID = 1L;

private String productInstance = null;

/**
 * Constructs a PDLogger with a system generated name.
 */

public PDLogger() {
	super();
	setLocalServer();
}	// end of default ctor

/**
 * Constructs a PDLogger with the specified name.
 * @param name the ID of this logger
 */

public PDLogger(String name) {
	super(name);
	setLocalServer();
}	// end of (String) ctor

private void setLocalServer() {
	try {
		setServer(InetAddress.getLocalHost().getHostName());
	} catch (UnknownHostException e) {
		LogUtil.errorMsg(LogUtil.getLogMsg("ERR_GETTING_HOSTNAME", getName()));
	}	// end of try..catch
}	// end of setLocalServer

@Override
public Properties getConfig() {
	Properties props = super.getConfig();
	if (productInstance != null) props.put("productInstance", productInstance);
	return props;
}	// end of getConfig

/**
 * Initializes this logger from the specified configuration: also the
 * property <code>productInstance</code>.
 * @param props  Configuration properties
 */

@Override
public void setConfig(Properties props) {
	super.setConfig(props);

	String prop;

	if ((prop = props.getProperty("productInstance")) != null) {
		setProductInstance(prop.trim());
	}	// end of if
}	// end of setConfig

public String getProductInstance() {
	return productInstance;
}	// end of getProductInstance

public void setProductInstance(String productInstance) {
	this.productInstance = productInstance;
}	// end of setProductInstance

@Override
protected void fillEvent(LogEvent event, Level requestLevel, Object cls, String method) {
	super.fillEvent(event, requestLevel, cls, method);
	event.setProductInstance(productInstance);
}	// end of fillEvent

}  // end of class PDLogger
