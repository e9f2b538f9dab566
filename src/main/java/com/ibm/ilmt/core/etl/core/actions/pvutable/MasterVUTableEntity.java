/*
 * Reads a value unit table file into a string when constructed, then either checks it by a trial
 * parse or parses it into a MasterVUT and stores it. The constructor fails if the file does not
 * exist or reads as empty. Zip files are decompressed, and other files are decoded as UTF-8.
 * buildVUTFromVUTString must run before save, because save passes vutToBeImported, which stays
 * null until that build. Parsing uses the pvutable and security folders under resources in the
 * working directory.
 */
package com.ibm.ilmt.core.etl.core.actions.pvutable;

import com.ibm.ilmt.common.util.copyright.Copyright;
import com.ibm.ilmt.common.util.exceptions.IBMSlmException;
import com.ibm.ilmt.common.util.logging.LT;
import com.ibm.ilmt.common.util.zip.ZipUtility;
import com.ibm.ilmt.core.bl.pvutable.ValueUnitTableParser;
import com.ibm.ilmt.core.bl.vut.MasterVUT;
import com.ibm.ilmt.core.bl.vut.VUTBO;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * Object model class for master VUTable
 * 
 */
public class MasterVUTableEntity {
	static String COPYRIGHT = Copyright.COPYRIGHT;

	public static final String CLASSNAME = MasterVUTableEntity.class
			.getSimpleName();

	/**
	 * Resolved once from user.dir when the class loads, so a later change to user.dir has no
	 * effect here.
	 */
	private static final String KEYSTORE_LOCATION = System
			.getProperty("user.dir")
			+ File.separator
			+ "resources"
			+ File.separator + "security" + File.separator;

	private static final String PVU_SCHEMA_FILES_LOCATION = System
			.getProperty("user.dir") + File.separator + "resources"
			+ File.separator + "pvutable" + File.separator;

	private MasterVUT vutToBeImported = null;

	private String vutString = null;

	private String fileName;

	/**
	 * Constructor
	 * 
	 * @param fileName
	 * @throws IBMSlmException
	 */
	public MasterVUTableEntity(String fileName) throws IBMSlmException {
		LT.entry(CLASSNAME, "MasterVUTableEntity");

		this.fileName = fileName;

		File file = new File(fileName);

		if (!file.exists()) {
			LT.error("PVU file with fileName: " + fileName + " does not exist");

			throw new IBMSlmException("CODIF8127E");
		}

		vutString = fillStringFromXmlFile(file);

		LT.exit(CLASSNAME, "MasterVUTableEntity");
	}

	public void save() throws IBMSlmException {
		LT.entry(CLASSNAME, "save");

		VUTBO.masterCreateVUT(vutToBeImported);
		LT.exit(CLASSNAME, "save");
	}

	/**
	 * Builds MasterVUT java object starting from string that contains vut xml
	 * file
	 * 
	 * @throws IBMSlmException
	 */
	public void buildVUTFromVUTString() throws IBMSlmException {
		LT.entry(CLASSNAME, "buildVUTFromVUTString");

		ValueUnitTableParser vuthome = new ValueUnitTableParser();
		vutToBeImported = vuthome.createFromVUT(vutString,
				PVU_SCHEMA_FILES_LOCATION, KEYSTORE_LOCATION);
		LT.exit(CLASSNAME, "buildVUTFromVUTString");
	}

	/*
	 * Returns true if parsing is successful, false - otherwise
	 */
	public boolean checkIfValid() {
		LT.entry(CLASSNAME, "checkIfValid");
		try {
			ValueUnitTableParser vuthome = new ValueUnitTableParser();
			// Same parse as buildVUTFromVUTString, with an extra false argument and the result
			// discarded; any exception, checked or runtime, makes the file count as invalid.
			vuthome.createFromVUT(vutString, PVU_SCHEMA_FILES_LOCATION,
					KEYSTORE_LOCATION, false);
		} catch (Exception e) {
			LT.error("Parsing of VUT table from file: " + fileName
					+ " failed - invalid file content");
			return false;
		}
		return true;
	}

	private String fillStringFromXmlFile(File xmlFile) throws IBMSlmException {
		LT.entry(CLASSNAME, "fillStringFromXmlFile");
		FileInputStream fis = null;
		String fileString = null;
		boolean exc = false;
		try {
			fis = new FileInputStream(xmlFile);

			byte[] bytes = new byte[(int) xmlFile.length()];
			fis.read(bytes, 0, (int) xmlFile.length());

			// Only the name's ending decides: a name ending in zip or ZIP is decompressed, but one
			// ending in Zip is read as plain UTF-8 text.
			if (xmlFile.getName().endsWith("zip")
					|| xmlFile.getName().endsWith("ZIP")) {
				fileString = new String(ZipUtility.decompress(bytes));
			} else {
				fileString = new String(bytes, "UTF-8");
			}
		} catch (IOException e) {
			exc = true;
			LT.error("fillStringFromXmlFile", e);

		} finally {
			try {
				if (null != fis) {
					fis.close();
				}
			} catch (IOException e) {
			}
		}
		// A read failure, a null result or an empty string all raise the same exception, so a
		// zero-length file is rejected here too.
		if (exc || fileString == null || fileString.length() == 0) {
			throw new IBMSlmException(
					"File corrupted or empty or missing permission");
		}
		LT.exit(CLASSNAME, "fillStringFromXmlFile");
		return fileString;
	}

} // end class MasterVUTableEntity
