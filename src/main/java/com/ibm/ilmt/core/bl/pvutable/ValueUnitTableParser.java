package com.ibm.ilmt.core.bl.pvutable;

import com.ibm.ilmt.common.util.copyright.Copyright;
import com.ibm.ilmt.common.util.exceptions.IBMSlmException;
import com.ibm.ilmt.common.util.logging.LT;
import com.ibm.ilmt.core.bl.hwinventory.ProcessorTypeBO;
import com.ibm.ilmt.core.bl.vut.MasterVUT;
import com.ibm.ilmt.core.bl.vut.VUTBO;

import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.security.Key;
import java.security.KeyStore;
import java.util.Date;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.xml.sax.ErrorHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**
 * This class parses the value unit table and fills up an equivalent master VUT.
 *
 */



public class ValueUnitTableParser extends XMLParser {
    static final String COPYRIGHT = Copyright.COPYRIGHT;

	/** Name of this class (for logs purpose) */
	private static final String CLASSNAME = ValueUnitTableParser.class.getSimpleName();

	/** Key label in the keystore */
	private static String VUT_KEY_LABEL    = "vutkey";

	/** Constants used for parsing the value unit table */
	private final String VALUE_UNIT_TABLE_NODE_TAG          = "VU-table";
	private final String VUT_VERSION_TAG                    = "tableversion";
	private final String VU_ENTRY_LIST_NODE_TAG             = "VU-entry-list";
	private final String VU_ENTRY_NODE_TAG                  = "VU-entry";
	private final String VENDOR_NODE_TAG                    = "Vendor";
	private final String BRAND_NODE_TAG                     = "Brand";
	private final String TYPE_NODE_TAG                      = "Type";
	private final String MODEL_NODE_TAG                     = "Model";
	private final String VALUE_UNITS_NODE_TAG               = "Value-units";
	private final String START_DATE_NODE_TAG                = "Start-date";
	private final String END_DATE_NODE_TAG                  = "End-date";
	private final String TOOL_VERSION_NODE_TAG              = "Tool-version";
	private final String INTERNAL_VALUE_TAG                 = "internal-value";
	private final String DISPLAYABLE_VALUE_TAG              = "displayable-value";
	private final String PROCESSOR_DESCRIPTION_TAG          = "Processor-description";
	
	private Date vuTableVersion; 

	/**
	 * Parse the VUT based on the corresponding xml schema file.
	 *
	 * @param vutReader      xml file reader
	 * @param validation     if we need or not validation
	 * @param pathToSchema   path to the xml schema file
	 *
	 * @return a DOM document,
	 *
	 * @throws IBMSlmException   if invalid value unit table was found
	 */
	private Document parseVUTfile (Reader        vutReader,
			boolean       validation,
			String pathToSchema)
					throws IBMSlmException {

		String JAXP_SCHEMA_LANGUAGE = "http://java.sun.com/xml/jaxp/properties/schemaLanguage";
		String W3C_XML_SCHEMA       = "http://www.w3.org/2001/XMLSchema";
		String JAXP_SCHEMA_SOURCE   = "http://java.sun.com/xml/jaxp/properties/schemaSource";

		
		//Master vut xml schema and support file
		String[] VUT_XML_SCHEMA = new String[] {
				pathToSchema + "xmldsig-core-schema.xsd" ,
				pathToSchema + "VU-table.xsd"
		};

		/* data structure of the vut file */
		Document vutDom = null;

		LT.debug("parseVUTFile");

		try {
			DocumentBuilderFactory factory  = DocumentBuilderFactory.newInstance();
			/* do not resolve external entities */
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			
			if (validation) {
				factory.setValidating(true);
				factory.setNamespaceAware(true);
				try {
					factory.setAttribute(JAXP_SCHEMA_LANGUAGE, W3C_XML_SCHEMA);
					factory.setAttribute(JAXP_SCHEMA_SOURCE, VUT_XML_SCHEMA);
				} catch (IllegalArgumentException iae) {
					LT.warning("An internal error occurred setting up the VUT parser factory: "+ iae.getMessage());
					LT.error("Error in parseVUTfile",iae);
					throw new IBMSlmException("CODIF0666E",iae);
				}
			}

			DocumentBuilder builder = factory.newDocumentBuilder();
			builder.setErrorHandler(new ErrorHandler() {
				public void fatalError(SAXParseException e) throws SAXParseException { throw e; }
				public void error(SAXParseException e) throws SAXParseException { throw e; }
				public void warning(SAXParseException e) throws SAXParseException {
					LT.warning("Warning while parsing the VUT file: "+ e.getMessage());
				}
			});
			vutDom = builder.parse(new InputSource(vutReader));
		} catch (IOException ioe) {
			LT.warning("Error generated while reading the VUT file: "+ ioe.getMessage());
			LT.error("Error in parseVUTfile", ioe);
			throw new IBMSlmException("CODIF0666E",new Object[] {ioe.getMessage()});
		} catch (ParserConfigurationException pce) {
			LT.warning("Error generated while parsing the VUT file: " + pce.getMessage());
			LT.error("Error in parseVUTfile", pce);
			throw new IBMSlmException("CODIF0666E",new Object[] {pce.getMessage()});
		} catch (SAXParseException spe) {
			LT.warning("Error generated by the VUT parser: "+ spe.getMessage());
			throw new IBMSlmException("CODDB2130E",spe);
		} catch (SAXException se) {
			LT.warning("Error generated while parsing the VUT: "+ se.getMessage());
			vutDom = null;
		}
		return(vutDom);
	}


	/**
	 * Parse the VUT without validation and check its schema version attribute,
	 * then set up an IBMSlmException with the corresponding error message.
	 * If the schema version is the supported one, this means the problem comes from the file corruption
	 *
	 * @param vutReader      xml file reader
	 * @param pathToSchema   path to the xml schema file
	 *
	 * @throws IBMSlmException   exception containing error message
	 *
	 */
	private void checkSchemaVersion(Reader vutReader, String pathToSchema )  throws IBMSlmException {

		String VUT_SCHEMA_VERSION_TAG		    = "schemaversion";
		String VUT_SCHEMA_VERSION_SUPPORTED_VALUE	= "2006-05-12";


		Document vutDom = null;
		Node currNode  = null;
		Node vutNode   = null;

		LT.debug("checkSchemaVersion");


		vutDom = parseVUTfile(vutReader,false,pathToSchema);
		if (vutDom == null){
			LT.exit(CLASSNAME, "checkSchemaVersion - parse failed");
			throw new IBMSlmException("CODDB2130E");
		}

		for (currNode = vutDom.getFirstChild();
		currNode != null;
		currNode = currNode.getNextSibling()){

			String name = currNode.getNodeName();
			if (name.equals(VALUE_UNIT_TABLE_NODE_TAG)) {
				vutNode = currNode;
				break;
			}
		}
		if (vutNode == null) {
			LT.exit(CLASSNAME, "checkSchemaVersion - no VUT element");
			throw new IBMSlmException("CODDB2130E");
		}

		NamedNodeMap vutNodeAttributes = vutNode.getAttributes();

		currNode = vutNodeAttributes.getNamedItem(VUT_SCHEMA_VERSION_TAG);
		if (currNode == null) {
			LT.exit (CLASSNAME, "checkSchemaVersion - no schemaVersion attribute");
			throw new IBMSlmException("CODDB2130E");
		}

		String vutSchemaVersion = (currNode.getNodeValue()).trim();
		if (!vutSchemaVersion.equals(VUT_SCHEMA_VERSION_SUPPORTED_VALUE)) {
			LT.warning("The schema version is: '" + (currNode.getNodeValue().trim()) +
							"', expected: '" + VUT_SCHEMA_VERSION_SUPPORTED_VALUE + "'");
			LT.exit(CLASSNAME, "checkSchemaVersion - wrong schema version");
			throw new IBMSlmException("CODDB2131E");
		}else{
			LT.exit(CLASSNAME, "checkSchemaVersion - version ok, file corrupted");
			throw new IBMSlmException("CODDB2130E");
		}
	}
	
	/**
	 * Get the internal value attribute.
	 *
	 * @param node "Vendor", "Brand" or "Type" or "Model" element
	 * @return the internal value attribute
	 *
	 * @throws IBMSlmException   exception containing error message
	 *
	 */
	
	private String getInternalValue(Node node) throws IBMSlmException 
	{
		Node  nodeAttribute = node.getAttributes().getNamedItem(INTERNAL_VALUE_TAG);
		return nodeAttribute.getNodeValue().trim();		
	}
	
	/**
	 * Get the displayable value attribute.
	 *
	 * @param node "Vendor", "Brand" or "Type" or "Model" element
	 * @return the displayable value attribute
	 *
	 * @throws IBMSlmException   exception containing error message
	 *
	 */
	
	private String getDisplayableValue(Node node) throws IBMSlmException 
	{
		Node  nodeAttribute = node.getAttributes().getNamedItem(DISPLAYABLE_VALUE_TAG);
		return nodeAttribute.getNodeValue().trim();		
	}

	/**
	 * Parse the list of VUT entries and add the corresponding ones to the
	 * master VUT to be filled.
	 *
	 * @param vut    virtual value unit table to be filled
	 * @param root   list of VUT entries
	 *
	 * @throws IBMSlmException   exception containing error message
	 */
	private void parseEntryList(MasterVUT vut, Node root) throws IBMSlmException{

		Node node = null;

		 for (node = root.getFirstChild(); node != null; node = node.getNextSibling()) {
			 String nodeName = node.getNodeName();

			 if (nodeName.equals(VU_ENTRY_NODE_TAG)) {
			 
				 Node 	 currNode   = null;
				 VUTBO    vutEntry    = new VUTBO();
				 ProcessorTypeBO pType = new ProcessorTypeBO();

				 /* get processor description attribute */
				 currNode = node.getAttributes().getNamedItem(PROCESSOR_DESCRIPTION_TAG);
				 if (currNode != null)
				 {
					 String nodeValue = getNodeValue(currNode);
					 LT.debug("Found " + VU_ENTRY_NODE_TAG + ", " +  PROCESSOR_DESCRIPTION_TAG + ": "+ nodeValue);					 				 
				 	/* we found the processor description */
					 pType.setDescription(nodeValue);
				 }
				 
				 /* get child elements */	
				 for (currNode = node.getFirstChild(); currNode != null; currNode = currNode.getNextSibling()) 
				 {
					 String name = currNode.getNodeName();
					 if (name.equals(VENDOR_NODE_TAG))
					 {
						 String nodeValue = getInternalValue(currNode);
						 LT.debug("Found " + VENDOR_NODE_TAG + ", " +  INTERNAL_VALUE_TAG + ": "+ nodeValue);					 				 
						 pType.setVendorInternalValue(nodeValue);
						 
						 nodeValue = getDisplayableValue(currNode);
						 LT.debug("Found " + VENDOR_NODE_TAG + ", " +  DISPLAYABLE_VALUE_TAG + ": "+ nodeValue);					 				 
						 pType.setVendorDisplayValue(nodeValue);						 
					 }
					 else if (name.equals(BRAND_NODE_TAG))
					 {
						 String nodeValue = getInternalValue(currNode);
						 LT.debug("Found " + BRAND_NODE_TAG + ", " +  INTERNAL_VALUE_TAG + ": "+ nodeValue);					 				 
						 pType.setBrandInternalValue(getInternalValue(currNode));
						 
						 nodeValue = getDisplayableValue(currNode);
						 LT.debug("Found " + BRAND_NODE_TAG + ", " +  DISPLAYABLE_VALUE_TAG + ": "+ nodeValue);					 				 
						 pType.setBrandDisplayValue(nodeValue);
					 }
					 else if (name.equals(TYPE_NODE_TAG))
					 {
						 String nodeValue = getInternalValue(currNode);
						 LT.debug("Found " + TYPE_NODE_TAG + ", " +  INTERNAL_VALUE_TAG + ": "+ nodeValue);					 				 
						 pType.setTypeInternalValue(nodeValue);
						 
						 nodeValue = getDisplayableValue(currNode);
						 LT.debug("Found " + TYPE_NODE_TAG + ", " +  DISPLAYABLE_VALUE_TAG + ": "+ nodeValue);					 				 
						 pType.setTypeDisplayValue(nodeValue);
					 }
					 else if (name.equals(MODEL_NODE_TAG))
					 {
						 String nodeValue = getInternalValue(currNode);
						 LT.debug("Found " + MODEL_NODE_TAG + ", " +  INTERNAL_VALUE_TAG + ": "+ nodeValue);					 				 
						 pType.setModelInternalValue(nodeValue);
						 
						 nodeValue = getDisplayableValue(currNode);
						 LT.debug("Found " + MODEL_NODE_TAG + ", " +  DISPLAYABLE_VALUE_TAG + ": "+ nodeValue);					 				 
						 pType.setModelDisplayValue(nodeValue);
					 } 
					 else if (name.equals(VALUE_UNITS_NODE_TAG))
					 {
						 String nodeValue = getNodeValue(currNode);
						 LT.debug("Found " + VALUE_UNITS_NODE_TAG + ", value: "+ nodeValue);					 				 
						 vutEntry.setValueUnits(new Float(nodeValue).intValue());
					 }
					 else if (name.equals(START_DATE_NODE_TAG))
					 {
						 String nodeValue = getNodeValue(currNode);
						 LT.debug("Found " + START_DATE_NODE_TAG + ", value: "+ nodeValue);					 				 
						 vutEntry.setStartDate(parseXMLDateTime(nodeValue));
					 }
					 else if (name.equals(END_DATE_NODE_TAG))
					 {
						 String nodeValue = getNodeValue(currNode);
						 LT.debug("Found " + END_DATE_NODE_TAG + ", value: "+ nodeValue);					 				 
						 vutEntry.setEndDate(parseXMLDateTime(nodeValue));
					 }
					 else if (name.equals(TOOL_VERSION_NODE_TAG)) 
					 {
						 String nodeValue = getNodeValue(currNode);
						 LT.debug("Found " + TOOL_VERSION_NODE_TAG + ", value: "+ nodeValue);					 				 
						 vutEntry.setToolVersion(nodeValue);
					 }
				 }
				 
				 //reset the ZERO type if the vendor internal value is not UNK
				 if(pType.isZEROType() && pType.getVendorInternalValue() != null  && !pType.getVendorInternalValue().equals("UNK")) {
					 pType.resetZEROType();
				 }
				 vutEntry.setProcessorType(pType);
				 vut.addVutEntry(vutEntry);
				 vut.addProcessorType(pType);
			 }
		 }
	}


	/**
	 * Parse the value unit table file and add the corresponding entries
	 * to the master VUT to be filled.
	 *
	 * @param vut    virtual value unit table to be filled
	 * @param node   value unit table from the xml file
	 *
	 * @throws IBMSlmException   exception containing error message
	 */
	private void parseValueUnitTable(MasterVUT vut, Node node) throws IBMSlmException{

		Node currNode = null;

		for (currNode = node.getFirstChild(); currNode != null; currNode = currNode.getNextSibling()) {
			String name = currNode.getNodeName();
			if ( name.equals(VU_ENTRY_LIST_NODE_TAG))
			{
				parseEntryList(vut,currNode);	
			}
		}
	}



	/**
	 * Read the table version from the DOM document, check it and fill a
	 * master VUT with the value unit entries.
	 *
	 * @param vutDom the DOM document of the value unit table
	 * @param compareVUTDate check that the table version is not older than the current one
	 * @return the filled master VUT
	 *
	 * @throws IBMSlmException   if invalid value unit table was found
	 */

	private MasterVUT fillValueUnitTable(Document vutDom, boolean compareVUTDate)
			throws IBMSlmException {

		Node currNode  = null;
		Node vutNode   = null;

		/* virtual master vut */
		MasterVUT valueUnitTable = new MasterVUT(true);

		/* read table version and values */
		for (currNode = vutDom.getFirstChild();
		currNode != null;
		currNode = currNode.getNextSibling()) {

			String name = currNode.getNodeName();
			if (name.equals(VALUE_UNIT_TABLE_NODE_TAG)) {
				vutNode = currNode;
			}
		}

		currNode      = vutNode.getAttributes().getNamedItem(VUT_VERSION_TAG);
		String vutVersion = currNode.getNodeValue().trim();
		vuTableVersion = parseXMLDateTime(vutVersion);
		if (!checkDate(vuTableVersion)) {
			LT.warning("The table version is: '" + vuTableVersion   + "'");
			LT.warning(CLASSNAME, "fillValueUnitTable - wrong table version date");
			throw(new IBMSlmException("CODDB2130E"));
		}
		
		if(compareVUTDate)
		{
			/* check the table version is not older than the actual one */
			Date currentVUTVersion = VUTBO.getVUTVersion();
			if (vuTableVersion.before(currentVUTVersion)) {
				LT.warning("The table version is: '" + vutVersion + 
						"', while the current is: '" + currentVUTVersion + "'");
				LT.exit(CLASSNAME, "fillValueUnitTable - old table version date");
				throw new IBMSlmException("CODDB2132E");
			}
		}
		valueUnitTable.setVersion(vuTableVersion);

		/* parse the value unit table and add the corresponding entries	 */
		parseValueUnitTable(valueUnitTable, vutNode);

		return valueUnitTable;
	}



	/**
	 * Create a master VUT from the value unit table XML file entered.
	 * First, we check the integrity and the authenticity of the value unit table.
	 * Afterwards, we fill the equivalent master VUT with all the value unit entries.
	 *
	 * @param vut         master vut XML file
	 * @param basePath    path to the lib directory (i.e. where all the
	 *                    schema files can be found)
	 * @param confLocation  configuration location
	 * @return a virtual value unit table containing the equivalent entries.
	 *
	 * @throws IBMSlmException   if something prevents the update	
	 */

	public MasterVUT createFromVUT(String vut, String basePath, String confLocation)
	throws IBMSlmException
	{
		return createFromVUT(vut, basePath, confLocation, true);
	}
	
	/**
	 * Create a master VUT from the value unit table XML file entered.
	 * First, we check the integrity and the authenticity of the value unit table.
	 * Afterward, we fill the equivalent master VUT with all the value unit entries.
	 *
	 * @param vut         master vut XML file
	 * @param basePath    path to the lib directory (i.e. where all the
	 *                    schema files can be found)
	 * @param confLocation  configuration location
	 * @param compareVUTDate check that the date of the current vut is not older than the actual one
	 * @return a virtual value unit table containing the equivalent entries.
	 *
	 * @throws IBMSlmException   if something prevents the update	
	 */
	public MasterVUT createFromVUT(String vut, String basePath, String confLocation, boolean compareVUTDate)
	throws IBMSlmException {

		Document vutDom = null;
		StringReader sr = new StringReader(vut);

		/* parse the vut and validate with the schema */
		vutDom = parseVUTfile(sr,true,basePath);
		if (vutDom == null) {
		
			/* validation against the VUT XML schema failed, 
			   check whether the schema version matches the 
			   expected value */
			
			sr.close();
			sr = new StringReader(vut);
			checkSchemaVersion(sr, basePath);				   		
		}

		/* open the key store and extract the key */	
		Key key = null;
		KeyStore keyStore = openKeyStore(confLocation);
		try {
			key = keyStore.getCertificate(VUT_KEY_LABEL).getPublicKey();
		} catch (Exception e) {
			LT.warning("Error generated while retrieving the key: "+e.getMessage());
			LT.error(CLASSNAME,e);
			throw new IBMSlmException("CODIF0666E");
		}

		/* check that the signature from the XML matches the computed one */
		checkDigitalSignatureValid(vutDom, key);

		/* now fill the virtual value master table from the XML file */
		return fillValueUnitTable(vutDom, compareVUTDate);
	}		
}
