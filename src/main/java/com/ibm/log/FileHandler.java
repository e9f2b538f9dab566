package com.ibm.log;

import com.ibm.log.util.LogUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

/**
 * <code>FileHandler</code> appends log events to a file, one record a line,
 * in UTF-8.
 */

public class FileHandler extends StreamHandler {

private static final String COPYRIGHT = 
    "(C) Copyright IBM Corp. 1998, 2001.";

/**
 * serialVersionUID for this class.
 */
private static final long serialVersionUID = 1L;

/**
 * The file written when no other is set.
 */
public static final String DEFAULT_FILE_NAME = "trace.log";

private String fileName = DEFAULT_FILE_NAME;

private String fileDir = null;

/**
 * Constructs a FileHandler with a system generated name.
 */

public FileHandler() {
	super();
}	// end of default ctor

/**
 * Constructs a FileHandler with the specified name.
 * @param name the ID of this FileHandler
 */

public FileHandler(String name) {
	super(name);
}	// end of (String) ctor

/**
 * Returns the configuration for this handler.
 * @return the configuration in a <code>Properties</code> instance
 */

@Override
public Properties getConfig() {
	Properties props = super.getConfig();
	props.put("fileName", fileName);
	if (fileDir != null) props.put("fileDir", fileDir);
	return props;
}	// end of getConfig

/**
 * Initializes this handler from the specified configuration: the
 * properties <code>fileName</code> and <code>fileDir</code>.
 * @param props  Configuration properties
 */

@Override
public void setConfig(Properties props) {
	super.setConfig(props);

	String prop;

	if ((prop = props.getProperty("fileName")) != null) {
		setFileName(prop.trim());
	}	// end of if
	if ((prop = props.getProperty("fileDir")) != null) {
		setFileDir(prop.trim());
	}	// end of if
}	// end of setConfig

public String getFileName() {
	return fileName;
}	// end of getFileName

/**
 * Sets the file; it takes effect when the handler next opens.
 * @param fileName the file name, relative to the file directory
 */

public void setFileName(String fileName) {
	if (fileName != null && fileName.length() > 0) {
		this.fileName = fileName;
	} else {
		LogUtil.errorMsg(LogUtil.getLogMsg("ERR_BAD_PARM", fileName, 
			getClass().getName() + ".setFileName"));
	}	// end of if..else
}	// end of setFileName

public String getFileDir() {
	return fileDir;
}	// end of getFileDir

/**
 * Sets the directory of the file; the working directory when not set.
 * @param fileDir the directory
 */

public void setFileDir(String fileDir) {
	this.fileDir = fileDir;
}	// end of setFileDir

@Override
protected Writer openWriter() throws Exception {
	File file = new File(fileDir, fileName);
	try {
		return new OutputStreamWriter(new FileOutputStream(file, true), StandardCharsets.UTF_8);
	} catch (IOException e) {
		LogUtil.errorMsg(LogUtil.getLogMsg("ERR_BAD_FILENAME", new Object[] {
			getName(), fileName, file.getAbsoluteFile().getParent()}));
		throw e;
	}	// end of try..catch
}	// end of openWriter

@Override
protected void closeWriter(Writer writer) throws IOException {
	writer.close();
}	// end of closeWriter

}  // end of class FileHandler
