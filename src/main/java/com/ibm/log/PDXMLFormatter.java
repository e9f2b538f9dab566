package com.ibm.log;

import com.ibm.log.util.ISO8601DateFormat;

import java.util.Date;

/**
 * <code>PDXMLFormatter</code> writes each event as an XML
 * <code>&lt;Message&gt;</code> element with the problem-determination
 * fields: time, severity, server, organization, product, component,
 * product instance, client, class, method, thread, message id and text.
 * Fields that are not set are left out.
 */

public class PDXMLFormatter extends Formatter {

private static final String COPYRIGHT = 
    "(C) Copyright IBM Corp. 1998, 2001.";

/**
 * serialVersionUID for this class.
 */
private static final long serialVersionUID = 1L;

/**
 * Constructs a PDXMLFormatter with a system generated name.
 */

public PDXMLFormatter() {
	super();
}	// end of default ctor

/**
 * Constructs a PDXMLFormatter with the specified name.
 * @param name the ID of this formatter
 */

public PDXMLFormatter(String name) {
	super(name);
}	// end of (String) ctor

@Override
public String format(LogEvent event) {
	StringBuffer bfr = new StringBuffer(512);
	bfr.append("<Message Severity=\"").append(event.getLevel().getName()).append('"');
	if (event.getMessageId() != null) {
		bfr.append(" Id=\"").append(escape(event.getMessageId())).append('"');
	}	// end of if
	bfr.append('>');
	element(bfr, "Time", new ISO8601DateFormat().format(new Date(event.getTimeStamp())));
	element(bfr, "Server", event.getServer().length() > 0 ? event.getServer() : null);
	element(bfr, "Organization", event.getOrganization());
	element(bfr, "Product", event.getProduct());
	element(bfr, "Component", event.getComponent());
	element(bfr, "ProductInstance", event.getProductInstance());
	element(bfr, "Client", event.getClient());
	element(bfr, "Class", event.getLoggingClass());
	element(bfr, "Method", event.getLoggingMethod());
	element(bfr, "Thread", event.getThreadName());
	element(bfr, "Text", getText(event));
	bfr.append("</Message>");
	return bfr.toString();
}	// end of format

private static void element(StringBuffer bfr, String name, String value) {
	if (value != null) {
		bfr.append('<').append(name).append('>').append(escape(value))
			.append("</").append(name).append('>');
	}	// end of if
}	// end of element

private static String escape(String value) {
	StringBuffer bfr = new StringBuffer(value.length());
	for (int i = 0; i < value.length(); i++) {
		char c = value.charAt(i);
		switch (c) {
		case '<': bfr.append("&lt;"); break;
		case '>': bfr.append("&gt;"); break;
		case '&': bfr.append("&amp;"); break;
		case '"': bfr.append("&quot;"); break;
		default: bfr.append(c);
		}	// end of switch
	}	// end of for
	return bfr.toString();
}	// end of escape

}  // end of class PDXMLFormatter
