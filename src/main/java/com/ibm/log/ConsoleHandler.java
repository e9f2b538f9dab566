package com.ibm.log;

import com.ibm.log.util.LogUtil;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.util.Properties;

/**
 * <code>ConsoleHandler</code> writes log events to standard output, in the
 * console's code page unless an <code>encoding</code> is configured.
 * Closing it leaves standard output open.
 */

public class ConsoleHandler extends StreamHandler {

private static final String COPYRIGHT = 
    "(C) Copyright IBM Corp. 1998, 2001.";

/**
 * serialVersionUID for this class.
 */
private static final long serialVersionUID = 1L;

private String encoding = null;

/**
 * Constructs a ConsoleHandler with a system generated name.
 */

public ConsoleHandler() {
	super();
}	// end of default ctor

/**
 * Constructs a ConsoleHandler with the specified name.
 * @param name the ID of this ConsoleHandler
 */

public ConsoleHandler(String name) {
	super(name);
}	// end of (String) ctor

@Override
public Properties getConfig() {
	Properties props = super.getConfig();
	if (encoding != null) props.put("encoding", encoding);
	return props;
}	// end of getConfig

/**
 * Initializes this handler from the specified configuration: the
 * property <code>encoding</code>.
 * @param props  Configuration properties
 */

@Override
public void setConfig(Properties props) {
	super.setConfig(props);

	String prop;

	if ((prop = props.getProperty("encoding")) != null) {
		setEncoding(prop.trim());
	}	// end of if
}	// end of setConfig

public String getEncoding() {
	return encoding;
}	// end of getEncoding

/**
 * Sets the encoding; it takes effect when the handler next opens.
 * @param encoding a Java encoding name
 */

public void setEncoding(String encoding) {
	this.encoding = encoding;
}	// end of setEncoding

@Override
protected Writer openWriter() throws Exception {
	String enc = (encoding != null) ? encoding : LogUtil.getConsoleCodePage();
	if (enc != null) {
		try {
			return new OutputStreamWriter(System.out, enc);
		} catch (UnsupportedEncodingException e) {
			LogUtil.errorMsg(LogUtil.getLogMsg("WARN_ENCODING_UNSUPPORTED", enc));
		}	// end of try..catch
	}	// end of if
	return new OutputStreamWriter(System.out);
}	// end of openWriter

/**
 * Flushes the writer and leaves standard output open.
 */

@Override
protected void closeWriter(Writer writer) throws IOException {
	writer.flush();
}	// end of closeWriter

}  // end of class ConsoleHandler
