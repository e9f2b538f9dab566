/*
 * Static helpers for REST resources that read request headers (locale, charset, Range, OVERWRITE,
 * numeric values), validate parameter strings into ids and booleans, and build JSON error bodies.
 * The main error path starts at buildErrorResponse(SlmException, Locale), which maps the
 * exception's runtime type to an HTTP status and formats its SlmMessage for the locale.
 * messageToJSONObject then wraps the text into {"message":{"code","text"}} plus an optional
 * "objects" string. The class holds no mutable state, so the methods can be called in any order.
 */
package com.ibm.license.mgmt.util.rest;

import com.ibm.json.java.JSONObject;
import com.ibm.license.mgmt.copyright.Copyright;
import com.ibm.license.mgmt.util.Range;
import com.ibm.license.mgmt.util.exceptions.BadRequestException;
import com.ibm.license.mgmt.util.exceptions.CmnException;
import com.ibm.license.mgmt.util.exceptions.EntityNotFoundException;
import com.ibm.license.mgmt.util.exceptions.EtlRunningException;
import com.ibm.license.mgmt.util.exceptions.PartiallyProcessedException;
import com.ibm.license.mgmt.util.exceptions.PermissionAuthenticationException;
import com.ibm.license.mgmt.util.exceptions.RequestedRangeTooLargeException;
import com.ibm.license.mgmt.util.exceptions.SlmException;
import com.ibm.license.mgmt.util.exceptions.TokenAuthenticationException;
import com.ibm.license.mgmt.util.exceptions.UnprocessableEntityException;
import com.ibm.license.mgmt.util.logging.LT;
import com.ibm.license.mgmt.util.message.SlmMessage;
import com.ibm.license.mgmt.util.message.nls.DisplayNamesBundle;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.ws.rs.core.HttpHeaders;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.MultivaluedMap;
import javax.ws.rs.core.Response;

/**
 * This class contains static methods, which can be useful for each REST call.
 * 
 *
 */
public class RestUtils {
    public static final String COPYRIGHT = Copyright.COPYRIGHT;
    
    final static String CLASSNAME = RestUtils.class.getName();
    
    /**
     * Numeric statuses used where a Response.Status constant is not used;
     * getStatusCodeBasedOnExceptionType returns 416 for RequestedRangeTooLargeException.
     */
    public static final int REQUESTED_RANGE_NOT_SATISFIABLE = 416; //416 Requested Range Not Satisfiable
    
	public static final int REQUEST_ENTITY_TOO_LARGE = 413;  //413 Request Entity Too Large
	
	/**
	 * getStatusCodeBasedOnExceptionType returns this status for UnprocessableEntityException.
	 */
	public static final int REQUESTED_ENTITY_UNPROCESSABLE = 422;  //422 REQUESTED_ENTITY_UNPROCESSABLE
	
	/**
	 * isWindows looks for this substring in the first User-Agent value, and the match is
	 * case-sensitive.
	 */
	private static final String HTTP_HEADER_CONTENT_WINDOWS = "Windows";

	/**
	 * extractOverwrite parses the first value of this header as a boolean.
	 */
	private static final String HTTP_HEADER_OVERWRITE = "OVERWRITE";
	
	/**
	 * extractLongValue can read the first value of this public header name as a Long.
	 */
	public final static String HTTP_HEADER_USER_ID = "USER_ID";

	public final static String HTTP_HEADER_COMPUTER_GROUP_ID = "COMPUTER_GROUP_ID";
	
	/**
	 * extractRange parses only the first value of this header, in the form items=start-end.
	 */
	private static final String HTTP_HEADER_RANGE = "Range";
	
	/**
	 * A single backslash, used as the escape character when getLikeEscapedString prefixes LIKE
	 * wildcards.
	 */
	private static final String ESCAPE_LIKE = "\\";

    /**
     * This function builds an error response based on info from Java Exception
     * @param code
     * @param locale
     * @param msgParam
     * @return
     */
    public static Response buildErrorResponse(String code, Locale locale, Object[] msgParam){
        
        Response response = null;
        
        // ResourceBundle.getString throws MissingResourceException when code has no entry, and
        // nothing here catches it.
        ResourceBundle bundle = ResourceBundle.getBundle("com.ibm.license.mgmt.ui.softinv.SoftwareInventory", locale);
        String message = bundle.getString(code);
        
        JSONObject json = RestUtils.messageToJSONObject(new Message(code, message), msgParam);
        
        // The status is always 500 whatever the code, and no media type is set, unlike the private
        // overload.
        response = Response.status(Response.Status.INTERNAL_SERVER_ERROR.getStatusCode()).entity(json).build(); 
        
        return response;
    }
    
    /**
     * This function builds an error response based on info SlmException Java Exception
     * @param se
     * @param locale
     * @return
     */
    public static Response buildErrorResponse(SlmException se, Locale locale){
        
        // The exception's text parameters fill the formatted message and also the "objects" field
        // of the JSON body.
        return buildErrorResponse( getStatusCodeBasedOnExceptionType(se), new SlmMessage(se.getTMSID(), se.getTextParameters()), locale, se.getTextParameters());
    }
    
    /**
     * This function gets byte array from InputStream
     * @param is
     * @return
     * @throws IOException
     */
    public static byte[] getBytesFromInputStream(InputStream is) throws IOException{   
    	
    	// A null stream returns null, not an empty array.
    	if(is == null){
    		return null;
    	}
        try (ByteArrayOutputStream os = new ByteArrayOutputStream();) {

        	// The 65535-byte buffer caps how much each read call can return.
        	byte[] buffer = new byte[0xFFFF];

        	// Copies until read returns -1 at end of stream; try-with-resources closes only the
        	// output buffer, not the input stream.
        	for (int len; (len = is.read(buffer)) != -1;)
        		os.write(buffer, 0, len);

        	os.flush();

        	return os.toByteArray();
        }
    }
    
    /**
     * This function builds an entity for error response
     * @param statusCode
     * @param slmMsg
     * @param locale
     * @param msgParam
     * @return
     */
    private static Response buildErrorResponse(int statusCode, SlmMessage slmMsg, Locale locale, Object[] msgParam){
        
        Response response = null;
        String msgText = null;
        try{
            // format must run before getText so the text is localized; on CmnException the
            // bundle's notAvailable string becomes the text, while the TMS ID still fills the code
            // field.
            slmMsg.format(locale);
            msgText = slmMsg.getText();
        }
        catch (CmnException ce) {
            LT.error("buildErrorResponse", ce);
            LT.debug("buildErrorResponse Failed to format message.");
            msgText = DisplayNamesBundle.getStringFromBundle(locale, "notAvailable");
        }
            JSONObject json = RestUtils.messageToJSONObject(new Message(slmMsg.getTMSID(), msgText), msgParam);
            // Unlike the code-based overload, the status comes from the caller and the content
            // type is set to JSON.
            response = Response.status(statusCode).entity(json).type(MediaType.APPLICATION_JSON).build(); 
        return response;
    }
    
    /**
     * This function returns error message as JSON string  
     * @param slmMsg
     * @param locale
     * @param msgParam
     * @return
     */
    public static String buildErrorResponse(SlmMessage slmMsg, Locale locale, Object[] msgParam){
        // Uses the same formatting and notAvailable fallback as the private overload, but returns
        // the serialized JSON instead of a Response.
        String msgText = null;
        try{
            slmMsg.format(locale);
            msgText = slmMsg.getText();
        }
        catch (CmnException ce) {
            LT.error("buildErrorResponse", ce);
            LT.debug("buildErrorResponse Failed to format message.");
            msgText = DisplayNamesBundle.getStringFromBundle(locale, "notAvailable");
        }
        JSONObject json = RestUtils.messageToJSONObject(new Message(slmMsg.getTMSID(), msgText), msgParam);
        
        return json.toString(); 
        
    }

    /**
     * This function converts "Message" to "JSONObject"
     * @param message
     * @return
     */
    public static JSONObject messageToJSONObject(Message message){
        // Produces {"message":{"code":...,"text":...}}, the shape jSONObjectToMessage reads back.
        JSONObject jo = new JSONObject();
        jo.put("code", message.getCode());
        jo.put("text", message.getText());
        
        JSONObject result = new JSONObject();
        result.put("message", jo);
        
        return result;
    }
    
    /**
     * This function converts "Message" string object and params string to "JSONObject"
     * @param message
     * @param msgParam
     * @return
     */
    public static JSONObject messageToJSONObject(Message message, Object[] msgParam){
        // Example: {"x", null, 5} gives objects "x,5,"; null entries are skipped, and each kept
        // value is followed by a comma, including the last.
        JSONObject result = messageToJSONObject(message);
        
        if(msgParam != null){
            String msgParamString = "";
            for(int i = 0; i< msgParam.length; i++){
                if(msgParam[i] != null){
                	Object temp = msgParam[i];
                    if(temp instanceof Date){
                        // A new SimpleDateFormat is made per Date, so the time of day is dropped
                        // and the JVM default time zone applies.
                        Format formatter = new SimpleDateFormat("MM/dd/yyyy");
                        temp = formatter.format(temp);
                    }
                    msgParamString = msgParamString + temp.toString()+",";
                }
                // "objects" is overwritten on every pass and ends up holding the full string; an
                // empty array adds no key, and an all-null array gives "".
                result.put("objects", msgParamString);
            }
        }
        
        return result;
    }
    
    /**
     * This method gets Rest status code based on Exception type
     * @param e
     * @return
     */
    private static int getStatusCodeBasedOnExceptionType(SlmException e){
        
        // 500 is the fallback for any subclass not tested below; the tests run in order, so the
        // first matching instanceof wins, and PartiallyProcessedException maps to 202.
        int result = Response.Status.INTERNAL_SERVER_ERROR.getStatusCode();
        if( e instanceof BadRequestException )
            result = Response.Status.BAD_REQUEST.getStatusCode();
        else if(e instanceof EntityNotFoundException )
            result = Response.Status.NOT_FOUND.getStatusCode();
        else if(e instanceof RequestedRangeTooLargeException )
            result = REQUESTED_RANGE_NOT_SATISFIABLE;
        else if(e instanceof UnprocessableEntityException )
            result = REQUESTED_ENTITY_UNPROCESSABLE;
        else if(e instanceof EtlRunningException)
            result = Response.Status.SERVICE_UNAVAILABLE.getStatusCode();
        else if(e instanceof PermissionAuthenticationException)
            result = Response.Status.UNAUTHORIZED.getStatusCode();
        else if(e instanceof TokenAuthenticationException)
            result = Response.Status.UNAUTHORIZED.getStatusCode();
        else if(e instanceof PartiallyProcessedException)
            result = Response.Status.ACCEPTED.getStatusCode();
        
        return result;
    }
    
    /**
     * Builds "|TMSID|text"; a CmnException from format is only logged, and getText is still called
     * on the message as it stands.
     */
    public static String prepareResponseText(Locale locale, SlmMessage msg){
		String msgText = null;
        try{
            msg.format(locale);
        }
        catch (CmnException e1) {
            LT.error(CLASSNAME, "prepareResponseText", e1);
        }
        StringBuffer msgBuf = new StringBuffer();
        msgBuf.append("|");
        msgBuf.append(msg.getTMSID());
        msgBuf.append("|");
        msgBuf.append(msg.getText());
        msgText = msgBuf.toString();
		return msgText;
    }
    
    public static boolean isWindows(HttpHeaders httpHeaders){
    	// Only the first User-Agent value is examined, and a missing or empty header gives false.
    	boolean windows = false;
    	//get header list
    	List<String> agentHeader = httpHeaders.getRequestHeader(HttpHeaders.USER_AGENT);
    	if (agentHeader != null && agentHeader.size()!=0){
    		String agent = agentHeader.get(0);
    		if (agent.contains(HTTP_HEADER_CONTENT_WINDOWS)){   			
    			windows = true;
    		}
    	}
    	return windows;  	
    }
    
	/**
	 * Gets charset from the "Accept-Charset" HTTP header
	 * @param httpHeaders
	 * @return
	 */
    public static String getCharset(HttpHeaders httpHeaders){
    	String charset = null;
    	// Returns the first Accept-Charset value unparsed, with any q-values left in, or null when
    	// the header is absent.
    	List<String> charsetHeader = httpHeaders.getRequestHeader(HttpHeaders.ACCEPT_CHARSET);
    	if (charsetHeader != null && charsetHeader.size()!=0){
    		charset = charsetHeader.get(0);
    	}    	
    	return charset;    	
    }
    
    /**
     * This function is used to get Locale object from Accept-Language header
     * @param httpHeader
     * @return
     */
    public static Locale getLocale(HttpHeaders httpHeader){
        // Falls back to the JVM default locale when the headers are null or list no language;
        // otherwise takes the first entry, which JAX-RS orders by quality.
        Locale locale = Locale.getDefault();
        if (httpHeader != null) {
            List<Locale> localeList = httpHeader.getAcceptableLanguages();
            if (localeList != null && !localeList.isEmpty()) {
                locale = (Locale) localeList.get(0);
            }
        }
        return locale;
    }
    
    /*
     * This function converts JSONObject to Message
     */
    public static Message jSONObjectToMessage(JSONObject object){
        Message message = new Message();
        
        // Expects the shape messageToJSONObject builds; without a "message" key jo is null and the
        // next line throws NullPointerException.
        JSONObject jo = (JSONObject) object.get("message");
        message.setCode((String) jo.get("code"));
        message.setText((String) jo.get("text"));
        
        return message;
    }
    
    /**
     * This function converts String as ID to long
     * 
     * @param idString
     * @return
     * @throws BadRequestException
     */
    public static long getLongFromString(String idString)
            throws BadRequestException {
        // A null input yields 0 without error, and negative numbers are accepted here, unlike
        // validateIdIsLong; text such as "12a" raises CODIF2017E with the input and 0.
        long result = 0;
        if(idString != null){
            try {
                result = Long.parseLong(idString);
            } catch (NumberFormatException e) {
                throw new BadRequestException("CODIF2017E", new Object[]{idString, Long.valueOf(result)});
            }
        }
        return result;
    }
    
    /**
     * This function determines if json response has to be generated on not
     * 
     * @param httpHeaders
     * @return
     */
    public static boolean ifGenerateJsonResponse(HttpHeaders httpHeaders) {
        MediaType requestType = httpHeaders.getMediaType();
        List<MediaType> acceptedTypes = httpHeaders.getAcceptableMediaTypes();
        // Chooses JSON if either the request Content-Type or the first Accept type starts with
        // application/json, so "application/json; charset=UTF-8" also matches.
        if( (requestType != null && requestType.toString().startsWith(MediaType.APPLICATION_JSON)) ||
            (acceptedTypes != null && acceptedTypes.size() > 0 && acceptedTypes.get(0).toString().startsWith(MediaType.APPLICATION_JSON))){
            return true;
        }
        else
            return false;
    }
    
    /**
     * This function is used to parse string parameter
     * @param value
     * @param mandatory
     * @param parameterName
     * @return
     * @throws BadRequestException
     */
    public static String getAndValidateStringValue(String value, boolean mandatory, String parameterName) throws BadRequestException {
        
        String result = null;
        // An empty string is treated like null; an optional missing value returns null, while
        // whitespace such as " " is returned unchanged.
        if ((value == null) || (value.length() <= 0)) {
            if (mandatory) {
                LT.error(CLASSNAME, "getAndValidateStringValue", "ERROR! "+parameterName+" is a required parameter.");
                throw new BadRequestException("CODIF2017E", new Object[]{parameterName, " "});
            }
        }else{
            result = value;
        }
        return result;
    }
    
    /**
     * This function is used to parse boolean parameter
     * @param value
     * @param mandatory
     * @param parameterName
     * @return
     * @throws BadRequestException
     */
    public static Boolean getAndValidateBooleanValue(String value, boolean mandatory, String parameterName) throws BadRequestException {
        
        Boolean result = null;

        if ((value == null) || (value.length() <= 0)) {
            if (mandatory) {
                LT.error(CLASSNAME, "getAndValidateBooleanValue", "ERROR! "+parameterName+" is a required parameter.");
                throw new BadRequestException("CODIF2017E", new Object[]{parameterName, " "});
            }
        }
        else{
            // Locale.US keeps lower-casing independent of the server locale; "TRUE" and "False"
            // pass, while "yes" and "1" are rejected.
            String val = value.toLowerCase(Locale.US);
            if (!"true".equals(val) && !"false".equals(val)) {
                LT.error(CLASSNAME, "getAndValidateBooleanValue", "ERROR! Incorrect value for parameter: "+parameterName+" This is not the boolean value: "+value);
                throw new BadRequestException("CODIF2017E", new Object[]{parameterName, value});
            }
            result = Boolean.valueOf(val);
        }
        return result;
    }
    
    /**
     * This function is used to parse ID parameter
     * @param value
     * @param mandatory
     * @param parameterName
     * @return
     * @throws BadRequestException
     */
    public static Long getAndValidateIdValue(String value, boolean mandatory, String parameterName) throws BadRequestException {
        
        Long result = null;

        if ((value == null) || (value.length() <= 0)) {
            if (mandatory) {
                LT.error(CLASSNAME, "getAndValidateIdValue", "ERROR! "+parameterName+" is a required parameter.");
                throw new BadRequestException("CODIF2017E", new Object[]{parameterName, " "});
            }
        }else{
            // A non-empty value must parse as a non-negative long.
            result = validateIdIsLong(value, parameterName);
        }
        return result;
    }
    
    /**
     * This function is used to parse a comma separated list of IDs
     * @param prodIdsListString
     * @param parameterName
     * @return
     * @throws BadRequestException
     */
    public static Set<Long> extractIds(String prodIdsListString, String parameterName) throws BadRequestException {
    	  LT.enter(CLASSNAME, "extractIds");
          if (null==prodIdsListString)
          {
              LT.error(CLASSNAME, "extractIds", "ERROR! Incorrect or not enough parameters for the API call: id is null: " + prodIdsListString);
              throw new BadRequestException("CODIF2017E", new Object[]{parameterName, "null"});
          } 
          // Example: " 3, 5,,3 " yields {3, 5}; StringTokenizer skips empty tokens, each token is
          // trimmed, and the duplicate collapses in the set.
          StringTokenizer tokenizer= new StringTokenizer(prodIdsListString, ",");
          String prodInvIdString = null;
          Set<Long> set = new HashSet<Long>();
          while(tokenizer.hasMoreTokens()){
              prodInvIdString = tokenizer.nextToken().trim();
              // A whitespace-only token trims to "", which fails parsing and raises CODIF2017E.
              long prodInvId = validateIdIsLong(prodInvIdString, parameterName);
              set.add(new Long(prodInvId));
          }
          // The set is empty only when the string has no tokens at all, as with "" or ",,".
          if (set.size()<1)
          {
              LT.error(CLASSNAME, "extractIds", "ERROR! Incorrect or not enough parameters for the API call: id is invalid: " + prodIdsListString);
              throw new BadRequestException("CODIF2017E", new Object[]{parameterName, prodIdsListString});
          } 
          LT.exit(CLASSNAME, "extractIds");
          return set;
    }
    
    private static long validateIdIsLong(String anyId, String parameterName) throws BadRequestException{
        long longId;
        try{
            // Long.valueOf accepts decimal text with an optional sign; values beyond the long
            // range throw NumberFormatException, mapped to CODIF2017E.
            longId = Long.valueOf(anyId).longValue();
        }
        catch (NumberFormatException ne) {
            LT.error(CLASSNAME, "validateIdIsLong", "ERROR! Incorrect parameter for the API call: id is invalid: " + anyId);
            throw new BadRequestException("CODIF2017E", new Object[]{parameterName, anyId});
        }
        // Zero is allowed and "-5" parses but is rejected here, so every returned id is at least
        // 0.
        if (longId<0 ){
            LT.error(CLASSNAME, "validateIdIsLong", "ERROR! Incorrect parameter for the API call: id is invalid: " + anyId);
            throw new BadRequestException("CODIF2017E", new Object[]{parameterName, anyId});
        }
        return longId;
        
    }
    
    public static Range extractRange(HttpHeaders httpHeaders) throws BadRequestException{
    	
    	Range ret = null;
    	
    	//Read only first range.
    	List<String> rangeHeaders = httpHeaders.getRequestHeader(HTTP_HEADER_RANGE);
    	if(rangeHeaders != null && rangeHeaders.size() > 0){
    		String range = rangeHeaders.get(0);
    		//Parse range to get need information.
    		Pattern p = Pattern.compile("items=(\\d+)-(\\d+)");
    		Matcher m = p.matcher(range);
    		if( !m.matches() || m.groupCount() != 2){
    			throw new BadRequestException("CODIF7954E", null);
    		}
    		// Digit runs that overflow int, such as "items=0-9999999999", pass the regex but fail
    		// parseInt and raise the same CODIF7954E.
    		try{
    			int start = Integer.parseInt(m.group(1));
    			int end = Integer.parseInt(m.group(2));
    			ret = new Range(start, end);
    		}
    		catch(NumberFormatException e){
    			throw new BadRequestException("CODIF7954E", null);
    		}
    		
    	}	
    	else{
    		// With no Range header the method returns null.
    		LT.trace(CLASSNAME, "extractRange", "Range header not found. Range ignored.");
    	}
    	return ret;    	
    }
    
    public static boolean extractOverwrite(HttpHeaders httpHeaders){
    	boolean result = false;
    	List<String> overwriteHeaders = httpHeaders.getRequestHeader(HTTP_HEADER_OVERWRITE);
    	if(overwriteHeaders != null && overwriteHeaders.size() > 0){
    		String tmp = overwriteHeaders.get(0);
    		// Boolean.parseBoolean gives true only for "true" in any case; any other value gives
    		// false, as does a missing header.
    		result = Boolean.parseBoolean(tmp);
    	}
    	return result;
    }
    
    public static Long extractLongValue(HttpHeaders httpHeaders, String headerName){
    	Long result = null;
        MultivaluedMap <String, String> userIds = httpHeaders.getRequestHeaders();
        if(userIds != null && userIds.size() > 0){
	        List<String> tmp = userIds.get(headerName);
	        if( tmp != null ){
	        	// Only the first value is parsed; a missing header gives null, while non-numeric
	        	// text propagates NumberFormatException.
	        	result = Long.parseLong(tmp.get(0));
	        }
        }
    	return result;
    }
    
    public static void addContentRangeHeader(Response.ResponseBuilder builder, Range range, long count){
    	//Add content-range header
    	StringBuffer sb = new StringBuffer();
    	// Writes, for example, "items 0-24/100" for range 0-24 and count 100, matching the
    	// items=start-end form extractRange reads.
    	sb.append("items "); //$NON-NLS-1$
    	sb.append(range.getStart());
    	sb.append('-');	
    	sb.append(range.getEnd());
    	sb.append('/'); //$NON-NLS-1$
    	sb.append(count);
    	builder.header("Content-Range", sb.toString()); //$NON-NLS-1$
    }
    
    //Escape "'" , "\" and "%", "_" characters.
    public static String getLikeEscapedString(String s){
    	String escapedString = null;
    	if(s != null){
    		// Example: O'Brien_50% becomes O''Brien\_50\%. Backslashes are doubled before % and _
    		// get their prefix, so the added escapes are not doubled again; a null input returns
    		// null.
    		escapedString = s.replaceAll("'", "''");
    		escapedString = escapedString.replace(ESCAPE_LIKE, ESCAPE_LIKE + ESCAPE_LIKE); 
    		escapedString = escapedString.replace("%", ESCAPE_LIKE + "%"); 
    		escapedString = escapedString.replace("_", ESCAPE_LIKE + "_"); 
    	}    	
    	return escapedString;
    }
}
