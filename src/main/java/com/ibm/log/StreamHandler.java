package com.ibm.log;

import com.ibm.log.util.LogConstants;

import java.io.IOException;
import java.io.Writer;

/**
 * The base of the handlers that write text records to a stream: the file
 * and console handlers. The stream is opened by the first write; the
 * formatter's header and trailer are written when it opens and closes.
 */

abstract class StreamHandler extends Handler {

private static final long serialVersionUID = 1L;

private transient Writer writer;

StreamHandler() {
	super();
}	// end of default ctor

StreamHandler(String name) {
	super(name);
}	// end of (String) ctor

/**
 * @return a new writer on the device
 * @throws Exception if the device cannot be opened
 */

protected abstract Writer openWriter() throws Exception;

/**
 * Releases the writer of the device.
 * @param writer the writer
 * @throws IOException if the writer cannot be released
 */

protected abstract void closeWriter(Writer writer) throws IOException;

@Override
public void open() throws Exception {
	synchronized (deviceLock) {
		if (!open) {
			writer = openWriter();
			open = true;
			writeLine(getFormatter().getHeader());
		}	// end of if
	}	// end of synch
}	// end of open

@Override
public void close() {
	synchronized (deviceLock) {
		if (open) {
			try {
				writeLine(getFormatter().getTrailer());
				closeWriter(writer);
			} catch (IOException e) {
			}	// end of try..catch
			writer = null;
		}	// end of if
		open = false;
	}	// end of synch
}	// end of close

@Override
public void write(LogEvent event) throws Exception {
	synchronized (deviceLock) {
		if (!open) {
			open();
		}	// end of if
		writeLine(format(event));
	}	// end of synch
}	// end of write

private void writeLine(String text) throws IOException {
	if (text != null) {
		writer.write(text + LogConstants.LINE_SEP);
		writer.flush();
	}	// end of if
}	// end of writeLine

}  // end of class StreamHandler
