package com.ibm.license.mgmt.vmmanager.hyperv;

import com.ibm.ilmt.core.util.vmmanager.exception.VmManagerException;
import com.ibm.license.mgmt.copyright.Copyright;
import com.ibm.license.mgmt.util.logging.LT;
import com.ibm.license.mgmt.vmmanager.hyperv.cim.ObjectType;
import com.ibm.license.mgmt.vmmanager.resources.ResourceManager;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Iterator;
import java.util.Properties;
import java.util.Set;
import java.util.UUID;

/**
 * 
 * Constructs SOAP messages needed to perform communication with the Hyper-V media provider. 
 * Uses resources from JAR and tags defined in class constants.
 * @see ResourceManager for information about resources available in JAR.
 *
 */
public class SOAPRequestProvider {
	private static final String CLASS_NAME = SOAPRequestProvider.class.getName();
	
	static final String COPYRIGHT = Copyright.COPYRIGHT;	
	
	private static final String TAG_HOST = "%HOST%";
	
	private static final String TAG_NAMESPACE = "%CLASS_NAMESPACE%";
	
	private static final String TAG_WQL_QUERY = "%WQL_QUERY%";
	
	private static final String TAG_MESSAGE_UUID = "%MESSAGE_UUID%";
	
	private static final String TAG_MAX_ENVELOPE_SIZE = "%MAX_ENVELOPE_SIZE%";
	
	private static final String TAG_MAX_ENUM_ELEMENTS = "%MAX_ENUM_ELEMENTS%";
	
	private static final String TAG_ENUM_CONTEXT = "%ENUM_CONTEXT%";
	
	private static final String TAG_OPERATION_TIMEOUT_S = "%OPERATION_TIMEOUT_S%";
	
	private static final String DEFAULT_MAX_ENVELOPE_SIZE = "256000";
	
	private static final String DEFAULT_MAX_ENUM_ELEMENTS = "50";
	
	
	
	private String url;
	
	private String operationTimeout; //Format: <sec>.<ms>
	

	/**
	 * Constructor.
	 * 
	 * @param url Address of the Hyper-V server.
	 * @param operationTimeout Maximum time to wait for any message to arrive. Represented in milliseconds.
	 */
	public SOAPRequestProvider(String url, int operationTimeout){
		this.url = url;
		this.operationTimeout = String.format("%d.%03d", operationTimeout/1000, operationTimeout%1000);
	}

	/**
	 * Creates enumeration request based on WQL query constructed from input parameters.
	 * 
	 * @param objectType Requested object class.
	 * @param conditionProps Values used in WQL query condition (in properties collection each attribute and its value in condition).
	 * @return Constructed SOAP request message ready to be sent.
	 * @throws VmManagerException
	 */
	public StringBuffer constructEnumerationRequest(ObjectType objectType, Properties conditionProps) throws VmManagerException{
		return constructEnumerationRequest(objectType, constructWQLQuery(objectType, conditionProps));
	}
	
	/**
	 * Creates enumeration request based on WQL query provided as input parameter.
	 *  
	 * @param objectType Requested object class.
	 * @param rawQuery WQL query used for requested object retrieval.
	 * @return Constructed SOAP request message ready to be sent.
	 * @throws VmManagerException
	 */
	public StringBuffer constructEnumerationRequest(ObjectType objectType, String rawQuery) throws VmManagerException{
		LT.entry(CLASS_NAME,"constructEnumerationRequest");
		
		InputStream is = null;
		StringBuffer resultBuffer = new StringBuffer();
		try {
			is = ResourceManager.getResourceStream(ResourceManager.VMManagerResource.HYPERV_ENUMERATE_TEMPLATE);
			
			String line = null;
			BufferedReader in = new BufferedReader(new InputStreamReader(is));
			/**
			 * Replace all occurrences of tag with content (could have few occurrences)
			 */
			int counter = Integer.MAX_VALUE;
			while(counter > 0 && (line = in.readLine()) != null){
				counter--;
				 line = line.replace(TAG_HOST, url);
				 line = line.replace(TAG_NAMESPACE, objectType.getNamespace());
				 line = line.replace(TAG_WQL_QUERY, rawQuery);
				 line = line.replace(TAG_MESSAGE_UUID, UUID.randomUUID().toString());
				 line = line.replace(TAG_OPERATION_TIMEOUT_S, operationTimeout);
				 line = line.replace(TAG_MAX_ENUM_ELEMENTS, DEFAULT_MAX_ENUM_ELEMENTS);			 
				 line = line.replace(TAG_MAX_ENVELOPE_SIZE, DEFAULT_MAX_ENVELOPE_SIZE);			 
				 resultBuffer.append(line);
			}
			in.close();
		} catch (FileNotFoundException e) {
			LT.error(CLASS_NAME,"constructEnumerationRequest",e);
			throw new VmManagerException("CODVM0000E", e);
		} catch (IOException e) {
			LT.error(CLASS_NAME,"constructEnumerationRequest",e);
			throw new VmManagerException("CODVM0000E", e);
		}
		finally{
			try {
				if(is != null ) is.close();
			} catch (IOException e) {
				LT.info(CLASS_NAME,"constructEnumerationRequest","An error occured while trying to close the stream.");
				LT.error(CLASS_NAME,"constructEnumerationRequest",e);
			}
		}
		LT.exit(CLASS_NAME,"constructEnumerationRequest");
		return resultBuffer;
	}
	
	/**
	 * Creates pull request based on enumeration context and requested object class.
	 * 
	 * @param objectType Requested object class.
	 * @param enumerationContext Enumeration context (retrieved from previous response). 
	 * @return Constructed SOAP request message ready to be sent.
	 * @throws VmManagerException
	 */
	public StringBuffer constructPullRequest(ObjectType objectType, String enumerationContext) throws VmManagerException{
		LT.entry(CLASS_NAME,"constructPullRequest");
		
		InputStream is = null;
		StringBuffer resultBuffer = new StringBuffer();
		try {
			is = ResourceManager.getResourceStream(ResourceManager.VMManagerResource.HYPERV_ENUMERATE_CONT_TEMPLATE);
			
			String line = null;
			BufferedReader in = new BufferedReader(new InputStreamReader(is));
			/**
			 * Replace all occurrences of tag with content (could have few occurrences)
			 */
			int counter = Integer.MAX_VALUE;
			while(counter > 0 && (line = in.readLine()) != null){
				 counter--;
				 line = line.replace(TAG_HOST, url);
				 line = line.replace(TAG_NAMESPACE, objectType.getNamespace());
				 line = line.replace(TAG_MESSAGE_UUID, UUID.randomUUID().toString());
				 line = line.replace(TAG_OPERATION_TIMEOUT_S, operationTimeout);
				 line = line.replace(TAG_MAX_ENUM_ELEMENTS, DEFAULT_MAX_ENUM_ELEMENTS);			 
				 line = line.replace(TAG_MAX_ENVELOPE_SIZE, DEFAULT_MAX_ENVELOPE_SIZE);			 
				 line = line.replace(TAG_ENUM_CONTEXT, enumerationContext);
				 resultBuffer.append(line);
			}
			in.close();
		} catch (FileNotFoundException e) {
			LT.error(CLASS_NAME,"constructPullRequest",e);
			throw new VmManagerException("CODVM0000E", e);
		} catch (IOException e) {
			LT.error(CLASS_NAME,"constructPullRequest",e);
			throw new VmManagerException("CODVM0000E", e);
		}
		
		finally{
			try {
				if(is != null ) is.close();
			} catch (IOException e) {
				LT.info(CLASS_NAME,"constructPullRequest","An error occured while trying to close the stream.");
				LT.error(CLASS_NAME,"constructPullRequest",e);
			}
		}
		
		LT.exit(CLASS_NAME,"constructPullRequest");
		return resultBuffer;
	}
	
	/**
	 * Creates identify request. Request does not contain any dynamic parts.
	 * 
	 * @return Constructed identify request message ready to be sent. 
	 */
	public InputStream constructHyperVInfoRequest(){
		LT.entry(CLASS_NAME,"constructHyperVInfoRequest");
		
		InputStream resultStream = ResourceManager.getResourceStream(ResourceManager.VMManagerResource.HYPERV_IDENTIFY);
		
		LT.exit(CLASS_NAME,"constructHyperVInfoRequest");
		return resultStream;
	}
	
	/**
	 * Helper method creating WQL query based on queried class and conditions on retrieved items.
	 * 
	 * @param objectType Requested object class. 
	 * @param conditionProps Values used in WQL query condition (in properties collection each attribute and its value in condition).
	 * @return Constructed WQL query.
	 */
	private String constructWQLQuery(ObjectType objectType, Properties conditionProps){
		LT.entry(CLASS_NAME,"constructWQLQuery");
		
		Set<String> attributes = objectType.getClassAttributes();
		
		StringBuffer sb = new StringBuffer();
		for(String attribute: attributes){
			sb.append(attribute);
			sb.append(",");
		}
		sb.deleteCharAt(sb.length()-1);
		
		String result = "SELECT " + sb.toString() + " FROM " + objectType.getClassName();
		if(conditionProps != null){
			StringBuffer condition = new StringBuffer();
			condition.append(" WHERE ");
			Iterator iter = conditionProps.keySet().iterator();
			String key = null;
			while(iter.hasNext()){
			
				key = iter.next().toString();
				condition.append(key).append("=&apos;").append(conditionProps.getProperty(key)).append("&apos;");
				if(iter.hasNext()){
					condition.append(" AND ");
				}
			}
			result += condition.toString();
		}
		
		LT.exit(CLASS_NAME,"constructWQLQuery");
		return result;
	}
	
	/**
	 * Sets a new URL with which to connect the Hyper-V server.
	 * 
	 * @param url New URL to replace the old one.
	 */
	public void setUrl(String url) {
		this.url = url;
	}
}
