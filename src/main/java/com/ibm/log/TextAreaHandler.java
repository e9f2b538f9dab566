package com.ibm.log;

import com.ibm.log.util.LogUtil;

import java.awt.Font;
import java.awt.TextArea;
import java.security.AccessControlException;
import java.security.AccessController;
import java.security.PrivilegedAction;

/**
 * The <code>TextAreaHandler</code> class defines a handler which writes
 * formatted log events to a {@link java.awt.TextArea TextArea}
 * instance.  The calling program is responsible for creating the 
 * parent {@link java.awt.Frame Frame} and adding the 
 * <code>TextArea</code> instance to it at the appropriate time.  
 */

public class TextAreaHandler extends Handler {

private static final String COPYRIGHT = 
    "(C) Copyright IBM Corp. 1998, 2001.";

/**
 * serialVersionUID for this class.
 */
private static final long serialVersionUID = -2142392853659685433L;

private transient TextArea textArea;

/**
 * Constructs a <code>TextAreaHandler</code> with a system generated
 * name and an associated <code>TextArea</code> instance.
 * @throws AccessControlException if the program does not have security
 *           privilege to create a window
 */

public TextAreaHandler() throws AccessControlException {
    super();
    createTextArea();
    textArea.setFont(new java.awt.Font("Monospaced", 
      java.awt.Font.PLAIN, 12));
}	// end of default ctor

/**
 * Constructs a <code>TextAreaHandler</code> with the specified name and 
 * an associated <code>TextArea</code> instance.
 * @param name  The handler name
 * @throws AccessControlException if the program does not have security
 *           privilege to create a window
 */

public TextAreaHandler(String name) throws AccessControlException {
    super(name);
    createTextArea();
    textArea.setFont(new java.awt.Font("Monospaced", 
      java.awt.Font.PLAIN, 12));
}	// end of (String) ctor

/**
 * Constructs a <code>TextAreaHandler</code> with the specified name and 
 * associated <code>TextArea</code> instance.
 * @param name      The handler name
 * @param textArea  The textArea to receive output 
 *                            from this handler
 */

public TextAreaHandler(String name, TextArea textArea) {
    super(name);
    setTextArea(textArea);
}	// end of (String, TextArea) ctor

private void createTextArea() throws AccessControlException {
    // under a security manager the text area is created with this
    // code's own privileges
    SecurityManager sm = System.getSecurityManager();
    if (sm == null) {
        textArea = new TextArea();
    } else {
        AccessController.doPrivileged(new PrivilegedAction<Object>() {
            public Object run() {
                textArea = new TextArea();
                return null;
            }
        });
    }
}

/**
 * Returns the current <code>TextArea</code> instance for this handler.
 * @return the <code>TextArea</code> instance for this handler.
 */

public TextArea getTextArea() {
    return textArea;
}	// end of getTextArea()

/**
 * Sets the <code>TextArea</code> instance for this handler.
 * @param textArea  The <code>TextArea</code> instance 
 *                            for this handler.
 */

public void setTextArea(TextArea textArea) {
    if (textArea != null) {
        this.textArea = textArea;
    } else {
        String msg = LogUtil.getLogMsg("ERR_NULL_PARM", 
          getClass().getName() + ".setTextArea");
        LogUtil.errorMsg(msg);
    }
}	// end of setTextArea(TextArea)

/**
 * Ensures that the handler is open.
 * @exception Exception the handler could not be opened.
 * @see com.ibm.log.Handler#open()
 */

@Override
public void open() throws Exception {
    synchronized (deviceLock) {
        if (!open) {
            open = true;
            writeHeader();
        }	// end of if
    }	// end of synch
}  // end of open

/**
 * Closes the handler.
 * @see com.ibm.log.Handler#close()
 */

@Override
public void close() {
    synchronized (deviceLock) {
        if (open) {
            try {
                writeTrailer();
            } catch (Exception e) {
                // ignore problems on shutdown.
            }	// end of catch
        }	// end of if

        open = false;
    }	// end of synch
}	// end of close

/**
 * Formats the log event and writes it to the output window.
 * @param event  The log event to be written.
 * @exception Exception the log event could not be written
 * @see com.ibm.log.Handler#write(LogEvent)
 */

@Override
public void write(LogEvent event) throws Exception {
    synchronized (deviceLock) {
        if (!open) {
            open();
        } // end of if

        String msg = getFormatter().format(event);
        textArea.append(msg + '\n');
    }	// end of synch
}  // end of write

/**
 * Writes the formatter header to the output window.
 * @exception Exception the header could not be written
 */

protected void writeHeader() throws Exception {
    String header = getFormatter().getHeader();
    if (header != null) {
        textArea.append(header);
    }	// end of if
}	// end of writeHeader

/**
 * Writes the formatter trailer to the output window.
 * @exception Exception the trailer could not be written
 */

protected void writeTrailer() throws Exception {
    String trailer = getFormatter().getTrailer();
    if (trailer != null) {
        textArea.append(trailer);
    }	// end of if
}	// end of writeTrailer

}  // end of class TextAreaHandler
