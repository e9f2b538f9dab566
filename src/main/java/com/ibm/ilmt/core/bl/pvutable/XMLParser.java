package com.ibm.ilmt.core.bl.pvutable;

import com.ibm.license.mgmt.encryption.EncryptionUtils;
import com.ibm.license.mgmt.encryption.SignatureChecker;
import com.ibm.ilmt.common.util.exceptions.IBMSlmException;
import com.ibm.ilmt.common.util.logging.LT;

import java.io.FileInputStream;
import java.security.Key;
import java.security.KeyStore;
import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

/**
 *
 * Class used to provide several service methods used to parse XML files.
 *
 */


public class XMLParser {

    /** Name of the key store file */
    private static String KEY_STORE_NAME      = "keys_ilmt.jks";

    /** String constants for DOM parsing */
	private final String TEXT_NODE_TAG          = "#text";
	
	/**
	 * Open a key store and returns it.
	 *
	 * @param confLocation configuration location
	 * @return key store class
	 *
	 * @throws IBMSlmException   if an error occurs
	 *
	 */
	public KeyStore  openKeyStore(String confLocation) throws IBMSlmException
	{
		LT.debug("openKeyStore");
		KeyStore ks = null;
		
		try(FileInputStream ksfis =  new FileInputStream(confLocation + KEY_STORE_NAME))
		{
			ks = KeyStore.getInstance("JCEKS"); 
			ks.load(ksfis, EncryptionUtils.getRandom().toCharArray());
		} catch (Exception e) {
			LT.warning("Error generated while opening the key store: "+e.getMessage());
			LT.error("openKeyStore issue",e);
			throw new IBMSlmException("CODIF0666E",new Object[] {e.getMessage()});
		}
		
			
		return ks;
	}
	
	protected void checkDigitalSignatureValid(Document xmlDom, Key key) throws IBMSlmException
	{
		LT.debug("checkDigitalSignatureValid");
		
		SignatureChecker checker = new SignatureChecker();
		checker.checkXMLSignatureValid(xmlDom, key);
	}
	
	/**
	 * Check if the date passed in entry  is within the range
	 * 1970-01-01 (included) to 9999-12-31 (included).
	 *
	 * @param date date to check
	 * @return true if the date is within the range
	 */

	public static boolean checkDate(Date date)
	{
		try {
			SimpleDateFormat sdf = getSimpleDateFormat();

			Date s = sdf.parse("1970-01-01");
			Date e = sdf.parse("9999-12-31");

			return((date.getTime() >= s.getTime()) &&
					(date.getTime() <= e.getTime()));
		} catch (ParseException exc) {
			return false;
		}
	}
	
	public static SimpleDateFormat getSimpleDateFormat()
	{
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
		sdf.setLenient(false);
		sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
		return sdf;
	}

	/**
	 * Convert a proper xml date time to the corresponding Date value
	 *
	 * @param value data to convert
	 * @return return the corresponding Date, or null for "undefined"
	 *
	 * @throws IBMSlmException  if the value is not a valid date
	 */
	protected Date parseXMLDateTime(String value) throws IBMSlmException{
		SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
		sdf1.setTimeZone(TimeZone.getTimeZone("GMT"));
		SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-ddz", Locale.US);
		sdf2.setTimeZone(TimeZone.getTimeZone("GMT"));
		Date retval=null;
		ParsePosition pos = new ParsePosition(0);
		String UNDEFINED_DATE = "undefined";

		if(value.equals(UNDEFINED_DATE)){
			return null;
		}
	
		retval = sdf1.parse(value, pos);
		if (retval != null) {
			String timezone = value.substring(pos.getIndex());
			if (timezone.length() == 0) {
				if(checkDate(retval)){
					return retval;
				}
			}
			else {
				String valueTZ;
				if (timezone.equals("Z")) {
					valueTZ = value.substring(0, pos.getIndex()) + "GMT+00:00";
				}
				else  {
					valueTZ = value.substring(0, pos.getIndex()) + "GMT" + timezone;
				}
				pos = new ParsePosition(0);
				retval = sdf2.parse(valueTZ, pos);
				if (retval != null && valueTZ.length() == pos.getIndex())  {
					if(checkDate(retval)){
						return retval;
					}
				}
			}
		}
		LT.warning("An error occurred while converting a dateTime: " + value + ", pos: " + pos.getIndex());
		throw(new IBMSlmException("CODDB2113E"));
	}
	
	protected String getNodeValue(Node currNode)
	{
		Node textNode;
		 for (textNode = currNode.getFirstChild(); !(textNode.getNodeName().equals(TEXT_NODE_TAG)); textNode = textNode.getNextSibling())
		 {
		 }
		 return textNode.getNodeValue();
	}
}
