package com.ibm.license.mgmt.vmmanager.hyperv;

import com.ibm.ilmt.core.util.vmmanager.exception.VmManagerException;
import com.ibm.license.mgmt.copyright.Copyright;
import com.ibm.license.mgmt.util.logging.LT;
import com.ibm.license.mgmt.vmmanager.hyperv.parser.handlers.AttributeHandler;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.util.List;
import java.util.Properties;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Process responses to SOAP messages sent as a result of Hyper-V analysis from Hyper-V server. 
 *
 */
public class SOAPResponseConsumer {
	private static final String CLASS_NAME = SOAPResponseConsumer.class.getName();
	
	static final String COPYRIGHT = Copyright.COPYRIGHT;	
	
	private SAXParser saxParser;
	
	/**
	 * Constructor.
	 * 
	 *  @throws VmManagerException
	 */
	public SOAPResponseConsumer() throws VmManagerException{
		SAXParserFactory factory = SAXParserFactory.newInstance();
 		try {
 			//SOAP responses carry no DTD; refusing it blocks external entity resolution
 			factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			saxParser = factory.newSAXParser();
			saxParser.getXMLReader().setFeature( "http://xml.org/sax/features/namespaces", true);
		} catch (ParserConfigurationException e) {
			LT.error(CLASS_NAME,"SOAPResponseConsumer",e);
			throw new VmManagerException("CODVM0000E", e);
		} catch (SAXException e) {
			LT.error(CLASS_NAME,"SOAPResponseConsumer",e);
			throw new VmManagerException("CODVM0000E", e);
		}
	}
	
	/**
	 * Processes whole request and returns retrieved attributes values as properties collection. 
	 * Depending on used handler class responded values of different attributes.
	 * 
	 * @param response Response to SOAP message retrieved using sockets.
	 * @param handler Handler parsing the response and retrieving its relevant properties. 
	 * @return Retrieved properties collections as a list (each property collection represents all attributes of given instance).
	 * @throws VmManagerException
	 */
	public List<Properties> processResponse(InputStream response, AttributeHandler handler) throws VmManagerException{
		LT.entry(CLASS_NAME,"processResponse");
		
		try {
			if(LT.isDebugLoggingMode()){
				StringBuffer content = new StringBuffer();
				String line = null;
				BufferedReader in = new BufferedReader(new InputStreamReader(response));
				int counter = Integer.MAX_VALUE;
				while(counter > 0 && (line = in.readLine()) != null){
					counter--;
					content.append(line);
				}
				String data = content.toString();
				LT.debug(CLASS_NAME, "processResponse", "Complete response ["+data+"]");
				
				InputSource is = new InputSource( new StringReader(data));
				saxParser.parse(is, handler);
			}else{
				saxParser.parse(response, handler);
			}

		} catch (SAXException e) {
			LT.error(CLASS_NAME,"processResponse",e);
			throw new VmManagerException("CODVM0000E", e);
		} catch (IOException e) {
			LT.error(CLASS_NAME,"processResponse",e);
			throw new VmManagerException("CODVM0000E", e);
		}
		LT.exit(CLASS_NAME,"processResponse");
		
		return handler.getParsedAttributes();
	}
}
