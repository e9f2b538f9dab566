/*
 * Builds a PKCS#11 provider configuration from key=value lines and combines it with a token's
 * mechanism list to decide which services the provider registers. A constructor passes the reader
 * to parse. parse sends each line, by its lowercase prefix, to a handler that stores a SimpleItem
 * or ListItem in configMap or an AttributesItem in attributesMap, and rejects input that lacks
 * name or library. Attribute blocks are keyed by an int that ORs bits from the OPERATIONS, KEYTYPE
 * and ALGORITHMS tables, and getAttributes matches queries against those bits.
 * getSupportedServices filters the token's mechanisms, saves the result for supportMechanism,
 * which must be called after it, and maps each mechanism to SupportedServices entries.
 */
package com.ibm.crypto.pkcs11impl.provider;

import com.ibm.misc.Debug;
import com.ibm.pkcs11.PKCS11Mechanism;
import com.ibm.pkcs11.PKCS11Object;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.security.ProviderException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.StringTokenizer;

/**
 * This is the configuration that has all of the parameters
 */
class Config {

    // Supported properties
    private static final String NAME = "name";
    /**
     * Keys are matched against the lowercased start of each trimmed line, so a line must begin
     * with one of these strings; "slot" is also the start of "slotlistindex", and both go to the
     * same handler.
     */
    private static final String DESCRIPTION = "description";
    private static final String LIBRARY = "library";
    private static final String SLOT = "slot";
    private static final String SLOT_LIST_INDEX = "slotlistindex";
    private static final String MECHANISMS = "mechanisms";
    private static final String ENABLED_MECHANISMS = "enabledmechanisms";
    private static final String DISABLED_MECHANISMS = "disabledmechanisms";
    private static final String ATTRIBUTES = "attributes";
    private static final String COMPATIBILITY = "compatibility";
    private static final String TOKENLABEL = "tokenlabel";
    private static final String PUBLICKEYIMPORTONLY = "publickeyimportonly";

    // Some constants to help in converting operations, key types and algorithms

	/**
	 * Translation Table - Operations
	 * generate, import, common
	 */
    private static final HashMap<String,Integer> OPERATIONS = 
        new HashMap<String,Integer>();

	/**
	 * Translation Table - Key Type
	 * Public, Private, Secret Key
	 */
    private static final HashMap<String,Integer> KEYTYPE = 
        new HashMap<String,Integer>();
    
	/**
	 * Translation Table - Algorithm
	 * RSA, DSA, DH, AES, DES, RC4, etc
	 */
    private static final HashMap<String,Integer> ALGORITHMS = 
        new HashMap<String,Integer>();

    // These are some default attributes
    private static final Integer des_secret_key = new Integer(0x213);
    /**
     * 0x213 is 512|16|3: the DES algorithm bit, the secret key bit and both operation bits, the
     * same key that attributes(*,CKO_SECRET_KEY,CKK_DES) would produce.
     */
    private static final AttributesItem des_secret_class = 
            new AttributesItem(des_secret_key);
    
    /**
     * 0x413 is 1024|16|3: DES3, secret key, either operation.
     */
    private static final Integer des3_secret_key = new Integer(0x413);
    private static final AttributesItem des3_secret_class = 
            new AttributesItem(des3_secret_key);
    
    /**
     * 0x4B is 64|8|3: DSA, private key, either operation.
     */
    private static final Integer dsa_private_key = new Integer(0x4B);
    private static final AttributesItem dsa_private_class = 
            new AttributesItem(dsa_private_key);
    
    /**
     * 0x47 is 64|4|3: DSA, public key, either operation.
     */
    private static final Integer dsa_public_key = new Integer(0x47);
    private static final AttributesItem dsa_public_class = 
            new AttributesItem(dsa_public_key);
    
    /**
     * 0x2B is 32|8|3: RSA, private key, either operation.
     */
    private static final Integer rsa_private_key = new Integer(0x2B);
    private static final AttributesItem rsa_private_class = 
            new AttributesItem(rsa_private_key);
    
    /**
     * 0x27 is 32|4|3: RSA, public key, either operation.
     */
    private static final Integer rsa_public_key = new Integer(0x27);
    private static final AttributesItem rsa_public_class = 
            new AttributesItem(rsa_public_key);
    
	// Fill the translation tables and the default attributes
	static {
		
		// Operation bits use the low two bits: GENERATE is 1, IMPORT is 2, and "*" is 3, their OR,
		// so a wildcard key carries both bits.
		OPERATIONS.put("GENERATE", new Integer(1));
		OPERATIONS.put("IMPORT", new Integer(2));
		OPERATIONS.put("*", new Integer(3));
	
		// Key-type bits are 4, 8 and 16, each under a CKO_-prefixed and a bare spelling; "*" is
		// 28, which is 4|8|16.
		KEYTYPE.put("CKO_PUBLIC_KEY", new Integer(4));
		KEYTYPE.put("PUBLIC_KEY", new Integer(4));
		KEYTYPE.put("CKO_PRIVATE_KEY", new Integer(8));
		KEYTYPE.put("PRIVATE_KEY", new Integer(8));
		KEYTYPE.put("CKO_SECRET_KEY", new Integer(16));
		KEYTYPE.put("SECRET_KEY", new Integer(16));
		KEYTYPE.put("*", new Integer(28));
	
		// Algorithm bits start at 32 and double up to 16384, and the prefixed and bare names share
		// a value. MAC shares a bit with GENERIC_SECRET and ECDSA with EC, so keys cannot tell
		// those apart.
		ALGORITHMS.put("CKK_RSA", new Integer(32));
		ALGORITHMS.put("RSA", new Integer(32));
		ALGORITHMS.put("CKK_DSA", new Integer(64));
		ALGORITHMS.put("DSA", new Integer(64));
		ALGORITHMS.put("CKK_DH", new Integer(128));
		ALGORITHMS.put("DH", new Integer(128));
		ALGORITHMS.put("CKK_AES", new Integer(256));
		ALGORITHMS.put("AES", new Integer(256));
		ALGORITHMS.put("CKK_DES", new Integer(512));
		ALGORITHMS.put("DES", new Integer(512));
		ALGORITHMS.put("CKK_DES3", new Integer(1024));
		ALGORITHMS.put("DES3", new Integer(1024));
		ALGORITHMS.put("CKK_RC4", new Integer(2048));
		ALGORITHMS.put("RC4", new Integer(2048));
		ALGORITHMS.put("CKK_BLOWFISH", new Integer(4096));
		ALGORITHMS.put("BLOWFISH", new Integer(4096));
		ALGORITHMS.put("CKK_GENERIC_SECRET", new Integer(8192));
		ALGORITHMS.put("GENERIC_SECRET", new Integer(8192));
		ALGORITHMS.put("CKK_GENERIC_SECRET", new Integer(8192));
		ALGORITHMS.put("MAC", new Integer(8192));
		ALGORITHMS.put("CKK_EC", new Integer(16384));
		ALGORITHMS.put("EC", new Integer(16384));
		ALGORITHMS.put("CKK_ECDSA", new Integer(16384));
		ALGORITHMS.put("ECDSA", new Integer(16384));
		// In two's complement, -32 has every bit from 32 upward set, so ORing it in turns on every
		// algorithm bit and makes the key negative; (*,*,*) gives 3|28|-32 = -1, all bits set.
		ALGORITHMS.put("*", new Integer(-32));

		// Set up static Attributes (keys are CKA_xxx attribute type values)
		des_secret_class.addItem(1,Boolean.FALSE);
		des_secret_class.addItem(259,Boolean.FALSE);
		des_secret_class.addItem(260,Boolean.TRUE);
		des_secret_class.addItem(261,Boolean.TRUE);
		des_secret_class.addItem(262,Boolean.FALSE);
		des_secret_class.addItem(263,Boolean.FALSE);
		
		// These default items are filled once per class load and reach a Config's attributesMap
		// only through an "attributes = compatibility" line; every Config using that mode refers
		// to these same static objects.
		des3_secret_class.addItem(1,Boolean.FALSE);
		des3_secret_class.addItem(259,Boolean.FALSE);
		des3_secret_class.addItem(260,Boolean.TRUE);
		des3_secret_class.addItem(261,Boolean.TRUE);
		des3_secret_class.addItem(262,Boolean.FALSE);
		des3_secret_class.addItem(263,Boolean.FALSE);
		
		dsa_private_class.addItem(2,Boolean.TRUE);
		dsa_private_class.addItem(1,Boolean.FALSE);
		dsa_private_class.addItem(259,Boolean.FALSE);
		dsa_private_class.addItem(264,Boolean.TRUE);
		
		dsa_public_class.addItem(2,Boolean.FALSE);
		dsa_public_class.addItem(1,Boolean.FALSE);
		dsa_public_class.addItem(266,Boolean.TRUE);
		
		rsa_private_class.addItem(2,Boolean.TRUE);
		rsa_private_class.addItem(1,Boolean.FALSE);
		rsa_private_class.addItem(259,Boolean.FALSE);
		rsa_private_class.addItem(261,Boolean.TRUE);
		rsa_private_class.addItem(263,Boolean.TRUE);
		rsa_private_class.addItem(264,Boolean.TRUE);
	
		rsa_public_class.addItem(2,Boolean.FALSE);
		rsa_public_class.addItem(1,Boolean.FALSE);
		rsa_public_class.addItem(266,Boolean.TRUE);
		rsa_public_class.addItem(260,Boolean.TRUE);
		rsa_public_class.addItem(262,Boolean.TRUE);
	
    };

	// Debug for displaying information
    private static Debug debug = Debug.getInstance("config");
    /**
     * Separate debug channel, read only by the EC key-derivation cases in
     * getSupportedServicesList.
     */
    private static Debug debugDeriveKey = Debug.getInstance("kdf");

	// Class name used for tracing
    private static String className = "com.ibm.crypto.pkcs11impl.provider.Config";
    
    /**
     * Built-in description text. getDescription() returns it when no description line was parsed,
     * and the static getDescription overloads return it for a null file name or reader.
     */
    private static String info =
            "IBMPKCS11Impl Provider implements the following:\n"
            + "Signature algorithms               : SHA1withDSA, SHA1withRSA, "
            + "MD5withRSA, MD2withRSA \n"
            + "Cipher algorithms                  : AES, DES, TripleDES, RSA,\n"
            + "Key (pair) generator               : AES, DSA, RSA, DES, TripleDES\n"
            + "Message digest                     : MD2, MD5, SHA-1\n"
            + "Algorithm parameter generator      : DSA\n"
            + "Algorithm parameter                : AES, DSA, DES, TripleDES\n"
            + "Key factory                        : DSA, RSA\n"
            + "Secret key factory                 : AES, DES, TripleDES\n"
            + "Certificate                        : X.509\n"
            + "Secure random                      : PKCS11DeviceRNG (IBMSecureRandom)\n"
            + "Key store                          : PKCS11IMPLKS\n"
    ;
    

	// Configuration items keyed by property name
    private HashMap<String,Item> configMap = new HashMap<String,Item>();
    /**
     * Keyed by the combined operation|keytype|algorithm int. Insertion order is kept so that
     * getAttributes lets later entries override earlier ones. Putting an existing key again
     * replaces its item but keeps its original position.
     */
    private Map<Integer,AttributesItem> attributesMap = new LinkedHashMap<Integer,AttributesItem>();
    
    // This is the supported mechanisms based on the limitation in the config
    private ArrayList<Integer> supportedMechanisms = null;


	/**
	 * Opens a file named configName containing PKCS11 properties in "key=value" format, and builds a config 
     * object.
     * @param configName
	 */
	Config(String configName)
	{
	    // This constructor writes its debug output straight to standard output instead of going
	    // through the Debug object.
	    if (debug != null) {
	        System.out.println("new Config instance");
	    }

        // Default values of valid keys
        // Do not include the attributes and mechanisms key
		configMap.put(NAME,null);		// Provider name suffix
		// Preset keys hold null, and every later check uses get(...) != null, so a preset entry
		// still counts as unset until a line in the input supplies it.
		configMap.put(LIBRARY,null);	// Library path
		configMap.put(DESCRIPTION,null);// Description of the provider
		configMap.put(SLOT,null);		// Slot value
		configMap.put(SLOT_LIST_INDEX,null); // Slot List Index value
		configMap.put(MECHANISMS,null);	// Enabled/Disabled Mechanism list values

        // If there is a filename then try to open the file and parse the contents
		if (configName != null) {
			
			// Buffer to open the file
			BufferedReader in = null;
			// Reached only with a non-null name. A null configName skips reading entirely, so the
			// name/library check never runs and every getter returns its default.
			try {
				
				// Open the file
				in = new BufferedReader(new FileReader(configName));
			} catch (IOException io) {
				if (debug != null ){
					System.out.println(io.getMessage());
				}
				// Any failure to open, including a missing file, reaches the caller as an
				// unchecked RuntimeException that carries only the message.
				throw new RuntimeException(io.getMessage());
			}

			//Parse the file
			try {
				
				// Try to parse the file			
                parse(in);
			} catch (Exception e) {
				if (debug != null ){
					e.printStackTrace();
				}
				// parse itself raises RuntimeException for I/O and format errors. Other exceptions
				// also arrive here, such as the plain Exception from processLibrary or an index
				// error on a key line with no value. All of them are rewrapped as RuntimeException
				// with only the message kept.
				throw new RuntimeException(e.getMessage());
			}
		}
	}
	
	/**
	 * Reads properties in "key=value" format from input reader in.
	 * @param in
	 */
	Config(BufferedReader in) {
		// Same as the file constructor but takes an already open reader; parse closes it after the
		// last line has been read.
		if (debug != null) {
			debug.entry(16384L, className, "Config", in);
		}
		
        // Default values of valid keys
        // Do not include the attributes and mechanisms key
		configMap.put(NAME,null);
		configMap.put(LIBRARY,null);
		configMap.put(DESCRIPTION,null);
		configMap.put(SLOT,null);
		configMap.put(SLOT_LIST_INDEX,null);
		configMap.put(MECHANISMS,null);
		
		// Get the configuration settings from the input stream
		if (in != null) {
			// A null reader leaves the configuration empty and skips the name/library check.
			try {
                parse(in);
			} catch (Exception e) {
				if (debug != null ){
					e.printStackTrace();
				}
				throw new RuntimeException(e.getMessage());
			}
		}
		// The exit trace runs only when parsing succeeded; failures leave through the exception
		// above without it.
		if (debug != null) {
			debug.exit(16384L, className, "Config");
		}
	}
	
	/**
	 * Takes the input reader, uses the BufferedReader to read and process.
	 * Sets the provider details given in the Reader
	 * Puts the values into the HashMaps that were defined in the constructor.
	 * Can parse "enabledmechanisms", "disabledmechanisms" and "attributes" tags with {} around the values.
	 * 
	 * name=SmartCard
	 * library=/opt/ibm/lunasa/ibmslotlib-devel/libslotlib-devel.so
	 * slotListIndex=1
	 * description=SmartCard Provider Slot 0
	 * enabledmechanisms = {
 	 * CKM_RSA_PKCS
	 * CKM_DH_PKCS_DERIVE
     * }
     * attributes(generate,CKO_SECRET_KEY,CKK_AES) =
     * {
     * }
	 * 
	 * @param in
	 */
	private void parse(BufferedReader in) throws Exception {
		if (debug != null) {
			debug.entry(16384L, className, "parse", in);
		}
	
        try {
        	
        	// Counts every physical line, comments and blanks included, so messages point at the
        	// input line; the block handlers advance it as they consume lines and hand it back.
        	int currentLine = 0;

            // Loop to read through the BufferedReader
            String str;
            // Each pass handles one top-level line. The block handlers below read further lines
            // from the same reader, so the loop resumes after a block's closing brace.
            while ( (str = in.readLine()) != null ) {
            	
            	// Strip out the spaces
            	str = str.trim();
                currentLine++;

                // Skip comment lines.
                if (str.startsWith("#") || str.length() <= 0) {
                    continue;
                }
                
                // Check the line for a start with one of the supported properties
                if (str.toLowerCase().startsWith(LIBRARY)) {
                	// Dispatch is by prefix in this order. A line such as "names=x" also matches
                	// "name" and is stored under the text before '=', which no getter reads.
                	processLibrary(str);
                }
                else if (str.toLowerCase().startsWith(NAME)) {
                	processSimpleItem(str);
                }
                else if (str.toLowerCase().startsWith(DESCRIPTION)) {
                	processSimpleItem(str);
                }
                else if (str.toLowerCase().startsWith(SLOT)) {
                	// Also receives slotlistindex lines, since "slot" begins them; processSlot
                	// stores both through processSimpleItem under the lowercased key text.
                	processSlot(str);
                } else if (str.toLowerCase().startsWith(PUBLICKEYIMPORTONLY)){
                    processPublicKeyImportOnly(str);
                } else if (str.toLowerCase().startsWith(TOKENLABEL)){
                    processTokenLabel(str);
                } else if (str.toLowerCase().startsWith(ENABLED_MECHANISMS)) {
                	// The block handlers return the updated line counter after reading up to the
                	// closing brace.
                	currentLine = processMechanism(ENABLED_MECHANISMS, str, in, currentLine);
                }
                else if (str.toLowerCase().startsWith(DISABLED_MECHANISMS)) {     	
                	currentLine = processMechanism(DISABLED_MECHANISMS, str, in, currentLine);                           
                }
                
                // Process the attributes tag
                else if (str.toLowerCase().startsWith(ATTRIBUTES)) {
                	currentLine = processAttributes(str, in, currentLine);
                }
             	else {
             		// Any other non-comment line, including a misspelled key, stops parsing.
             		String msg = 
             			"Unexpected attribute found, please check your config " +
                                "file at line " + currentLine + ": \"" + str.trim() + "\"";
                    if (debug != null)
                        System.out.println(msg);
            		throw new ConfigParsingException(msg); 
             	}              
            }
            
            // Close the BufferedReader
            in.close();
            
            // Check that there is a library and a name
            if (configMap.get(NAME) == null || configMap.get(LIBRARY) == null) {
                // Checked only after all input is read, so name and library may appear anywhere;
                // every other key is optional.
                String msg = "You must specify a provider name and library in your config file.";
                if (debug != null)
                    System.out.println(msg);
        		throw new ConfigParsingException(msg);            	
            }
            
        } catch (IOException io) {
            // Only IOException and ConfigParsingException are caught here and turned into
            // RuntimeException; other exceptions pass unchanged to the constructor.
            if (debug != null)
                System.out.println(io.getMessage());
            throw new RuntimeException(io.getMessage());
        } catch (ConfigParsingException cpe) {
            if (debug != null)
                System.out.println(cpe.getMessage());
            throw new RuntimeException(cpe.getMessage());        	
        }
	}

    /**
     * Takes a String and processes the attributes in the String.
     * @param str           - String containing the "Attributes" beginning
     * @param in            - BufferedReader to read from the config file
     * @param lineNumber    - The line number that is currently being parsed
     * @return int          - The line number is returned so that we know what line is currently
     *                        being parsed in the config file
     * @throws IOException if we have issues reading the in buffer
     * @throws ConfigParsingException
     */
	private int processAttributes(String str, BufferedReader in, int lineNumber) throws IOException, ConfigParsingException {
	    // Check for compatibility mode
	    if(str.indexOf('(') == -1) {
	        // Without '(' on the first line, the only accepted form is "attributes =
	        // compatibility" in any case, which installs the six static default items. A line with
	        // no '=' has no second field and fails with an index exception.
	        String value = str.split("=")[1].trim();
	        if(value.equalsIgnoreCase(COMPATIBILITY)) {
	            // Each default is stored under its own combined key, such as 0x213 for DES secret
	            // keys, so a later attributes(...) block with the same combination replaces it.
	            attributesMap.put(des_secret_key,des_secret_class);
	            attributesMap.put(des3_secret_key,des3_secret_class);
	            attributesMap.put(dsa_private_key,dsa_private_class);
	            attributesMap.put(dsa_public_key,dsa_public_class);
	            attributesMap.put(rsa_private_key,rsa_private_class);
	            attributesMap.put(rsa_public_key,rsa_public_class);
	        } else {
                // Any value other than compatibility in the parenthesis-free form is rejected.
                String msg = 
                    "Unexpected attributes value found at line "+lineNumber+": \"" + value +
                    "\".  Please see the PKCS#11 Specification for valid format.";
                if (debug != null)
                    System.out.println(msg);
                throw new ConfigParsingException(msg); 
	        }
	    }
	    // Process normal attributes
	    else {
	        // Prepare to get all the contents of this tag.
	        StringBuffer buf = new StringBuffer(str); 
	
	        // Keep on reading from the file until attributes tag ends.
	        while(! str.endsWith("}")) {
	            // Collects lines until one ends with '}', appending each kept line and a space;
	            // reaching end of input first is an error. If the first line already ends with
	            // '}', a one-line block reads nothing more.
	            str = in.readLine();
	            if(str == null)
	                throw new ConfigParsingException( "Invalid attribute " + buf);
	            str = str.trim();
	            // Advanced for every line read, skipped or kept, so the returned number stays in
	            // step with the input.
	            ++lineNumber;
	
	            // Ignore lines that begin with a '#' or contain only whitespace.
	            if (!str.startsWith("#") && (str.length() > 0)) {
	                // Comment and blank lines inside the block are dropped, so "#" can switch off
	                // a single attribute.
	                buf.append(str);
	                buf.append(' ');
	            }
	        }
	
	        // These checks run on the joined text. Both parentheses must exist, and the first '='
	        // must fall after the first ')' and before the first '{'. With no '{' at all, indexOf
	        // gives -1, so the error reports a missing '='.
	        if (buf.indexOf("(") < 0 || buf.indexOf(")") < 0) {
	            throw new ConfigParsingException("Missing \"(\" or \")\" in: " + buf);
	        }
	        if (buf.indexOf("=") <= buf.indexOf(")") || buf.indexOf("=") >= buf.indexOf("{")) {
	            throw new ConfigParsingException("Missing \"=\" in: " + buf);
	        }
	
	        // Get the key and values for the attributes
	        String key = buf.substring(buf.indexOf("(") + 1, buf.indexOf(")"));
	        // The key is the text between the first '(' and the first ')', and the values are the
	        // text between the first '{' and the first '}', so a '}' inside the values ends them
	        // early.
	        String value = buf.substring(buf.indexOf("{") + 1,
	                buf.indexOf("}")).trim();
	
	        // Split the key into fields
	        String[] fields = key.split(",");
	        // Exactly three comma-separated fields are required, for example "generate,
	        // CKO_SECRET_KEY, CKK_AES"; two or four fields are rejected.
	        if (fields.length != 3) {
                String msg = "Attributes have incorrect format, please check your config file: " + buf;
                if (debug != null)
                    System.out.println(msg);
	            throw new ConfigParsingException(msg);
	        }
	        // Fields are uppercased so the table lookups ignore case. getIntRepresentation turns
	        // them into the map key, and a later block with the same combination replaces the
	        // earlier one's item when it is put below.
	        String operation = fields[0].trim().toUpperCase();
	        String keytype = fields[1].trim().toUpperCase();
	        String algorithm = fields[2].trim().toUpperCase();
	
	        // Get the items from the key
	        AttributesItem ai = 
	            new AttributesItem(getIntRepresentation(operation, keytype, algorithm));
	
	        // Now process all the attributes defined in this tag.
	        StringTokenizer st = new StringTokenizer(value, " \t\n\r\f=");
	        // Whitespace and '=' both separate tokens, so "CKA_TOKEN = false" and "CKA_TOKEN
	        // false" each give a name and a value; an odd count means some name has no value.
	        if (st.countTokens() % 2 != 0) {
	            throw new ConfigParsingException("Wrong attributes format " + buf);
	        }
	        
	        // Process one attribute at a time.
	        while (st.hasMoreTokens()) {
	            String name = st.nextToken();
            	// The name should start with CKA_
            	if(!name.toUpperCase().startsWith("CKA_")) { 
            		// The prefix test ignores case, but the text after "CKA_" is later looked up
            		// as a field name with its case unchanged.
            		String msg = "Unexpected attribute name found: " + name +
                    	". Names must be CKA_xxx constants from the PKCS#11 specification.";
	                if (debug != null)
	                    System.out.println(msg);
                	throw new ConfigParsingException(msg); 
            	}
            	
                String val = st.nextToken();
                Object objVal = null;
                try {
                    // Values are typed in this order: true/false in any case become Boolean,
                    // "null" stores a null value, and anything else must pass Integer.decode.
                    // Integer.decode also accepts 0x and # hexadecimal and reads a leading 0 as
                    // octal, so "0x10" and "16" both give 16, while "010" gives 8.
                    if (val.equalsIgnoreCase("true") || val.equalsIgnoreCase("false")) {
                        objVal = new Boolean(val);
                    } else if (val.equalsIgnoreCase("null")){
                    	objVal = null;
                    } else {
                        // Accepts decimal as well as 0x prefixed hexadecimal values
                        objVal = Integer.decode(val);
                    }
                } catch (NumberFormatException e) {
                    // Reached only from Integer.decode, for example with a non-numeric word as the
                    // value.
                    String msg = "Unexpected format found : " + name+" = "+val +
                            	".\nPlease comment out any empty attribute options and " +
                            	"specify values as either boolean, integer in either " +
                            	"decimal or hexadecimal form, or as the word null."; 
	                if (debug != null)
	                    System.out.println(msg);                
                	throw new ConfigParsingException(msg); 
                }
                
	        	// Need to clean up so that we are left with
                // a value that can match a field in PKCS11Object
                name=name.substring(4);
                
                // Look through PKCS11Object for the same variable
                try {
                	
                	// Get the field from the PKCS11Object and the value into the ai
                	Integer nameNum = (Integer) PKCS11Object.class.getField(name).get(null);
                	// The attribute type is the public static field of PKCS11Object named by the
                	// text after "CKA_", read reflectively. The field must hold an Integer, or the
                	// cast fails into the generic handler below.
                	ai.addItem(nameNum,objVal);
                	
                } catch (NoSuchFieldException e){
             		// The text after the prefix does not name a field of PKCS11Object.
             		String msg = "Unexpected attribute name found: " + name +
                    	". Names must be CKA_xxx constants from the PKCS#11 specification.";
	                if (debug != null)
	                    System.out.println(msg);
                	throw new ConfigParsingException(msg); 
                } catch (Exception e) {
                	// Other reflection failures, such as a non-Integer, non-static or inaccessible
                	// field, become a ConfigParsingException carrying the underlying message.
                	throw new ConfigParsingException(e.getMessage());
                }
	            
	        }
	
	        // Add the attributes of this tag to attributesMap
	        attributesMap.put((Integer)ai.getName(), ai);
	    }
	    
	    // Returned so parse keeps counting from the block's last line; compatibility mode reads no
	    // extra lines and returns the count unchanged.
	    return lineNumber;
	}
	
	/**
	 * Given the operation, keytype and algorithm, returns int representing the value 
	 * @param operation
	 * @param keytype
	 * @param algorithm
	 * @return integer
	 */
	private Integer getIntRepresentation(String operation, String keytype, String algorithm) 
	throws ConfigParsingException {
		
        // Each field must appear exactly, already uppercased by the caller, in its table; the
        // first unknown field stops the lookup with a message listing the valid forms.
        Integer opValue = OPERATIONS.get(operation);
        if (opValue == null) {
    		String msg = "Valid values for operation are generate, import" +
    	    	" or * to match keys created using either a generate or a create operation.";  		
            if (debug != null)
                System.out.println(msg);
    		throw new ConfigParsingException(msg); 
        }
		
        Integer keyValue = KEYTYPE.get(keytype);
        if (keyValue == null) {
    		String msg = "Valid values for keytype are CKO_PUBLIC_KEY, CKO_PRIVATE_KEY," +
    	    	" CKO_SECRET_KEY or * to match any type of key."; 
            if (debug != null)
                System.out.println(msg);   		
    		throw new ConfigParsingException(msg); 
        }
        
        // Worked examples: generate, CKO_SECRET_KEY, CKK_AES gives 1|16|256 = 273, and import, *,
        // RSA gives 2|28|32 = 62. A '*' algorithm makes the result negative because -32 sets all
        // the high bits.
        Integer algValue = ALGORITHMS.get(algorithm);
        if (algValue == null) {
    		String msg = "Unexpected key algorithm found: " + algorithm +
    	    	". Algorithms must be CKK_xxx constants from the PKCS#11 " +
    	    	"specification or a * to match any algorithm."; 
            if (debug != null)
                System.out.println(msg);   		
    		throw new ConfigParsingException(msg); 
        }		
		// Combine the bit values
		return new Integer(
                opValue.intValue() | keyValue.intValue() | algValue.intValue()); 
	}
    
	// The passing-in string should be of the format:
	// KEY = VALUE
	// Place all the values into the configMap for reference later.
    private void processSimpleItem(String str) {

    	// Split on the "=" character        
        String[] fields = str.split("=");
        // Splits on every '=' and keeps only the first two pieces, so "name = a=b" stores "a". The
        // key is the lowercased text before '=', so "slotListIndex" becomes "slotlistindex". A
        // repeated key replaces the earlier item.
        SimpleItem si = new SimpleItem(
                fields[0].trim().toLowerCase(), fields[1].trim());
        
        // Put the item into a Hashmap
        configMap.put((String)si.getName(), si);
    }
    
    /**
     * Requires an absolute library path before storing it, using the platform's rule for absolute
     * paths. The failure is a plain Exception, which parse does not catch, so the constructor
     * wraps it.
     */
    private void processLibrary(String libraryEntry) throws Exception {

        String[] fields = libraryEntry.split("=");
        String libraryPath = fields[1].trim();
        if (!new File(libraryPath).isAbsolute()) {
            throw new Exception("Absolute path required for library value: " + libraryPath);
        }
        // Splits the same line again through processSimpleItem, so the stored value is the same
        // trimmed text checked above.
        processSimpleItem(libraryEntry);
    }
    
    /**
     * An earlier slot, slotlistindex or tokenlabel line blocks this one, so a repeated slot line
     * is also rejected; the check ignores which kind this line is.
     */
    private void processSlot(String str) throws ConfigParsingException {

		// Can't have slot, slotindex and token label in the same config file
        if (configMap.get(SLOT) != null || configMap.get(SLOT_LIST_INDEX) != null 
        		|| configMap.get(TOKENLABEL) != null) {
    		String msg = "slot, slotListIndex and tokenlabel " +
	    			 "are mutually exclusive, only provide one at the same time.  " + 
	    			 "Please check your config file."; 
            if (debug != null)
                System.out.println(msg);
    		throw new ConfigParsingException(msg); 
		}
        else {
        	processSimpleItem(str);
        }
    }
    
    /**
     * Only "true" or "false" in any case is accepted; the value is stored lowercased so
     * getPublicKeyImportOnly can parse it directly.
     */
    private void processPublicKeyImportOnly(String str) throws ConfigParsingException {
	    // Split on the "=" character
	    String[] fields = str.split("=");
	    
	    // Check for a boolean value of true or false
	    if(!(fields[1].trim().equalsIgnoreCase("true") || fields[1].trim().equalsIgnoreCase("false"))){
            String msg =
                "Unexpected format found : " + fields[0] + " = " + fields[1] +
                        ".\nPlease specify values as boolean (true, false)";
            if (debug != null)
                System.out.println(msg);                
            throw new ConfigParsingException(msg); 
	    }

	    SimpleItem si = new SimpleItem(
	            fields[0].trim().toLowerCase(), fields[1].trim().toLowerCase());
	    
	    // Put the item into a Hashmap
	    configMap.put((String)si.getName(), si);
	}

	/**
	 * Rejected after a slot or slotlistindex line. A tokenlabel that comes first instead makes the
	 * later slot line fail in processSlot, so the exclusion holds in either order. Two tokenlabel
	 * lines are both accepted, and the second replaces the first.
	 */
	private void processTokenLabel(String str) throws ConfigParsingException {
        // Can't have slot nor slotIndex and token label in the same config file
        if (configMap.get(SLOT) != null || configMap.get(SLOT_LIST_INDEX) != null ) {
            String msg = "You cannot provide slot or slotListIndex at the same time with token label. Please check your config file.";
            if (debug != null)
                System.out.println(msg);
            throw new ConfigParsingException(msg); 
        }
        else {
            processSimpleItem(str);
        }
	}
    
	// Add all the mechanisms into the configMaps
	private int processMechanism(String key, String str, BufferedReader in, int line) 
					throws ConfigParsingException, IOException {
		
	    // Can't have both enabled and disabled mechanisms in the config file
        if ( configMap.get(MECHANISMS) != null) {
        	// Only one mechanisms block takes effect: once a list is stored under MECHANISMS, any
        	// later enabled or disabled block is rejected. A block that stores nothing does not
        	// count.
        	String msg = "You cannot provide both enabled and disabled mechanisms at the same " +
        		"time.  Please check your config file.";
            if (debug != null)
                System.out.println(msg);
        	throw new ConfigParsingException(msg);            	
        }
        else {
        	// Prepare to get all the contents of this tag.
	    	StringBuffer buf = new StringBuffer();
	    	// Starts from the key line itself, since that line may already hold '{', mechanisms or
	    	// even the closing '}'.
	    	buf.append(str);
    	
	    	// Append a space to separate the mechanism values
	    	buf.append(" ");

	    	// Keep on reading from the file until mechanisms tag ends.
	    	while (! str.endsWith("}")) {
	    		// Reads until a trimmed line ends with '}'. Unlike processAttributes, end of input
	    		// only breaks out here, and the error is raised just below.
	    		str = in.readLine();
	    		
	    		// Stop at the end of the file
	    		if (str == null){
	    			break;
	    		}
	    		str = str.trim();
	           	// Counted for every line read, so the returned number matches the position in the
	           	// input.
	           	line++;
	           	
	            // Ignore lines that begin with a '#' or contain only whitespace.
	    	    if (!str.startsWith("#") && (str.length() > 0)) {
	            	buf.append(str);
	    	       	buf.append(" ");
	            }
    	
	    	}

	    	// Check that the tag was closed and that there is an =
	    	if (str == null){
	        	// Reached only when input ended before a closing brace.
	        	String msg = "Cannot parse the config file in its current format." +
	        		"Please check that mechanisms are declared with '{' and '}' " +
	        		"arround the value.";
	            if (debug != null)
	                System.out.println(msg);
	        	throw new ConfigParsingException(msg);            	
	    	}
	    	else if (buf.indexOf("=") < 0){
	        	// Only the presence of '=' is checked, not where it falls.
	        	throw new ConfigParsingException("Missing \"=\" in: " + buf);
	    	} 
	    	
	    	// Get the mechanisms values
	    	String value = buf.substring(buf.indexOf("{") + 1, buf.indexOf("}"));
        
	    	// Create a list of items
	    	if (value != null && value.length() > 0) {
	    		// The list is named by the key it came from, which getMechanisms and
	    		// getSupportedServices read to tell enabled from disabled. Because every line is
	    		// followed by a space, only "{}" with nothing between the braces stores nothing.
	    		// "{ }" or a brace on its own line stores an empty list, which for
	    		// enabledmechanisms leaves no mechanism enabled.
	    		ListItem li = new ListItem(key);
	    		// Tokens are split on whitespace only. With no '{', the substring starts at the
	    		// beginning of the text, so the key name becomes a token and fails the CKM_ check.
	    		StringTokenizer st = new StringTokenizer(value);
	            while(st.hasMoreTokens()) {
	
	            	// Get a mechanism from the string
	            	String name = st.nextToken();

	            	// Check that the mechanisms name is in the format CKM_xx
	            	if(name.startsWith("CKM_")) {
	
	            		// Mechanism field name is after the CKM_ prefix
	            		name=name.substring(4);
	
	            		// Check if the name is in PKCS11Mechanism
	            		try {
	                   		
	                   		// Get the field value from PKCS11Mechanism
	                    	Integer mechanism = (Integer) PKCS11Mechanism.class.getField(name).get(null);
	                    	
	                    	// Add the mechanism value to the list
	                    	li.addItem(mechanism);
	            		}
	            		catch (NoSuchFieldException nfe) {
		             		// The text after "CKM_" does not name a field of PKCS11Mechanism.
		             		String msg = "Unexpected mechanism found: " + name +
	                    	". Mechanisms must be CKM_xxx and be supported by both the IBMPKCS11Impl provider and PKCS#11 token.";
	    	                if (debug != null)
	    	                    System.out.println(msg);
	                    	throw new ConfigParsingException(msg); 		             			
	            		}
	            		catch (Exception e2) {
	            			// Any other reflection failure only logs and skips that mechanism, so
	            			// it drops out of the list without an error.
	            			if (debug != null)
	    	                    debug.text(16384L, className, "processMechanism", e2.getMessage());	
	            		}
	            	}
	            	else {
	            		// Names are checked against a case-sensitive "CKM_" prefix, unlike
	            		// attribute names, so lowercase "ckm_rsa_pkcs" is rejected here.
	            		String msg = "Unexpected mechanism found: " + name +
	            			". Mechanisms must be CKM_xxx and be supported by both the IBMPKCS11Impl provider and PKCS#11 token.";
	            		if (debug != null)
	            			System.out.println(msg);	            			
	                    throw new ConfigParsingException(msg);
	            	}
	            }
    	
	    		// Put the mechanism lists into the configuration
	    		configMap.put(MECHANISMS,li);	    		
	    	}
        }
        // The returned counter includes every line read inside the block.
        return line;
    }
    
    /**
     * Static function to get name value in config file.
     * @param configName Configuration fileName
     * @return String name
     */
    public static String getProviderNameSuffix(String configName) throws ProviderException {
    	
        // Reads only up to the first name line, without full validation, so it can run before any
        // Config exists.
        String name = null;
        // Load the config file
        try {
        	// The reader opened here is passed on. An inner ProviderException or any other failure
        	// is caught below and replaced by one that names the file.
        	BufferedReader in = new BufferedReader( new FileReader(configName));
            name = getProviderNameSuffix(in);
        	return name;
        } catch (Exception io) {
        	String msg = "Error reading config file: " + configName + " while trying to retrieve name.";
            if (debug != null)
                System.out.println(msg);
        	throw new ProviderException(msg);
        }
    }    

    /**
     * Static function to get name value in config file.
     * @param in Configuration BufferedReader
     * @return String name
     */
    public static String getProviderNameSuffix(BufferedReader in) throws ProviderException {
    	
        String name = null;
        // Load the config file
        try {
        	// mark(2000) lets reset() bring the reader back to where it was, so a later full parse
        	// can read the same lines. If more than 2000 characters pass before the name line or
        	// end of input, reset may fail and raise a ProviderException.
        	String str = null;
        	// Make sure you can reset the buffer
            in.mark(2000);
            while ( (str = in.readLine()) != null ) {
            	
            	// Strip out the spaces
            	str = str.trim();
            	if (str.toLowerCase().startsWith(NAME)) {
            		// The value is the text between the first and second '='. A name line with no
            		// value fails with an index exception, which this overload does not catch.
            		String[] fields = str.split("=");
                    name = fields[1].trim();
            		break;
            	}
            }
            // Reset the buffer before returning
            in.reset();
        } catch (IOException io) {
        	String msg = "Error reading config file: " + " while trying to retrieve name.";
            if (debug != null)
                System.out.println(msg);
        	throw new ProviderException(msg);
        }        

    	// Without a name line the result is "-null", because a null value is concatenated.
    	return "-"+name;
    }
    
    /**
     * Static function to get description value in config file.
     * @param configName Configuration fileName
     * @return String description
     */
    public static String getDescription(String configName) throws ProviderException {
    	
    	String description = null;
    	// A null file name returns the built-in info text without opening any file.
    	if (configName == null)
		{
			description = info;
		}
		else
		{
    		// Load the config file
            try {
        		// Any failure, including a missing file, becomes a ProviderException that names
        		// the file.
        		BufferedReader in = new  BufferedReader(new FileReader(configName));
        		description = getDescription(in);
            } catch (Exception io) {
            	String msg = "Error reading config file: " + configName + " while trying to retrieve description.";
                if (debug != null)
                    System.out.println(msg);
            	throw new ProviderException(msg);
            }
		}        

    	return description;
    }
    
    /**
     * Static function to get description value in config file.
     * @param in Configuration BufferedReader
     * @return String description
     */
    public static String getDescription(BufferedReader in) throws ProviderException {
    	
    	String description = null;
    	// A null reader yields the info text. A reader without a description line yields null,
    	// unlike the instance getDescription, which falls back to info.
    	if (in != null)
    	{
    		// Load the config file
            try {
                
            	String str = null;
            	// Make sure you can reset the buffer
                in.mark(2000);
                // Uses the same mark/reset approach and the same 2000-character read-ahead limit
                // as getProviderNameSuffix.
                while ( (str = in.readLine()) != null ) {
                	
                	// Strip out the spaces
                	str = str.trim();
                	if (str.toLowerCase().startsWith(DESCRIPTION)) {
                		String[] fields = str.split("=");
                        description = fields[1].trim();
                		break;
                	}
                }
                // Reset the buffer before returning
                in.reset();            
                
            } catch (IOException io) {
            	String msg = "Error reading config file: " + " while trying to retrieve description.";
                if (debug != null)
                    System.out.println(msg);
            	throw new ProviderException(msg);
            }
    	}
    	else
    	{
    		description = info;
    	}

    	return description;
    }


	/**
	 * Returns the library name
	 * @return name
	 */
	public String getLibraryName() {
		// Null only when the constructor skipped parsing, because parse rejects input with no
		// library.
		String value = null;
		
		// Get the library from the configuration
		Item item = (Item)configMap.get(LIBRARY);
		if (item != null) {
			value = (String)item.getValue();
		}
		return value;
	}

	/**
	 * Returns the name value.
	 * @return name
	 */
	public String getProviderNameSuffix() {
		// Prefixes the stored name with "-", so name=SmartCard gives "-SmartCard". Returns null if
		// nothing was parsed, where the static overloads would return "-null".
		String value = null;
		
		// Get the name from the configuration
		Item item = (Item)configMap.get(NAME);
		if (item != null) {
			value = "-"+(String)item.getValue();
		}
		return value;
	}
	
	/**
	 * Returns the description value.
	 * @return description
	 */
	public String getDescription() {
		// Falls back to info when no description line was parsed.
		String value = info;
		
		// Get the description from the configuration
		Item desc = (Item)configMap.get(DESCRIPTION);
		if (desc != null) {
			value = (String)desc.getValue();
		}
		return value;
	}
	
	/**
	 * Returns the slotListIndex value.
	 * @return slotListIndex -1 if not set, otherwise the set value
	 */
	public int getSlotIndex() {
		// The value is parsed at call time with new Integer(String), which accepts only signed
		// decimal text. A non-numeric slotListIndex therefore passes parse and throws
		// NumberFormatException here; -1 marks an absent value.
		int value = 0;
		
		// Get the slotListIndex from the configuration
		Item si = (Item)configMap.get(SLOT_LIST_INDEX);
		if (si != null) {
			value = new Integer((String)si.getValue()).intValue();
		}
		else {
			value = -1;
		}
		return value;
	}
	
	/**
	 * Returns the slot value.
	 * @return slot -1 if not set, otherwise the set value
	 */
	public int getSlot() {
		// Same rules as getSlotIndex, reading the slot key.
		int value = 0;
		
		// Get the slot from the configuration
		Item si = (Item)configMap.get(SLOT);
		if (si != null) {
			value = new Integer((String)si.getValue()).intValue();
		}
		else {
			value = -1;
		}
		return value;
	}
	
	/**
	 * Returns the token label value.
	 * @return token label
	 */
	public String getTokenLabel() {
        // Null when no tokenlabel line was parsed; the value keeps the case it had in the input.
        String value = null;
		
		// Get the token label from the configuration
		Item si = (Item)configMap.get(TOKENLABEL);
		if (si != null) {
			value = (String)si.getValue();
		}
		return value;
	}
	
	/**
	 * Returns the public key import only value.
	 * @return public key import only
	 */
	public boolean getPublicKeyImportOnly() {
        // False unless a line set it. The stored text is already validated and lowercased, and new
        // Boolean(String) is true only for "true".
        boolean value = false;
		
		// Get the value from the configuration
		Item si = (Item)configMap.get(PUBLICKEYIMPORTONLY);
		if (si != null) {
			value = new Boolean((String)si.getValue()).booleanValue();
		}
		return value;
	}
	
    /**
     * Both wrappers return null when the stored list is of the other kind or no list exists, so at
     * most one of them is non-null.
     */
    public ArrayList<Integer> getEnabledMechanisms() {
        return getMechanisms(true);
    }

    public ArrayList<Integer> getDisabledMechanisms() {
        return getMechanisms(false);
    }
    
    /**
     * Returns the mechanism values.
     * @param enabledMechanism
     * @return list of mechanisms.
     */
    @SuppressWarnings("unchecked")
	private ArrayList<Integer> getMechanisms(boolean enabledMechanism) {
		// The single MECHANISMS item records its kind through its name, the key string given to
		// processMechanism; the list is returned only when that kind matches the request.
		ArrayList<Integer> value = null;
		
		// Get the mechanisms from the configuration
		Item li = (Item)configMap.get(MECHANISMS);
		if (li != null) {
			if ((li.getName().equals(ENABLED_MECHANISMS) && enabledMechanism ) 
					|| (li.getName().equals(DISABLED_MECHANISMS) && !enabledMechanism )){
				value = (ArrayList)li.getValue();
			}
		}
		return value;
	}
	
	/**
	 * Returns the a map of attributes that match the operation, keytype, and algorithm.
	 * It converts the operation, keytype, and algorithm into the appropriate values to match those in the attributesMap.
	 * @param operation
	 * @param keytype
	 * @param algorithm
	 * @return hashmap containing all the integers and objects
	 */
    @SuppressWarnings("unchecked")
    public HashMap<Integer,Object> getAttributes(String operation, Integer keytype, Integer algorithm) {
		// attrib only points at each matching entry's own map while it is copied; value is the
		// fresh map that is returned.
		HashMap<Integer,Object> attrib = new HashMap<Integer,Object>();
		HashMap<Integer,Object> value = new HashMap<Integer,Object>();

		// Set the default values if the parameter are null
		String op = operation == null? "*" : operation.toUpperCase();
		// Null arguments become "*". PKCS11Object turns non-null key types and algorithms into
		// names, which must be present in KEYTYPE and ALGORITHMS. Otherwise the check below throws
		// a RuntimeException listing all three.
		String key = keytype == null? "*" : PKCS11Object.classToString(keytype);
		String alg = algorithm == null? "*" : PKCS11Object.keyToString(algorithm);

        // Determine the op, key and alg values from the input
        Integer opVal = OPERATIONS.get(op);
        Integer keyVal = KEYTYPE.get(key);
        Integer algVal = ALGORITHMS.get(alg);
        
        if (opVal == null || keyVal == null || algVal == null) {
        	throw new RuntimeException("Invalid arguments: " + op +
            		"," + key + "," + alg);
        }
                
        // Set the value to be matching using the current op and key
        int paramVal = opVal.intValue() | keyVal.intValue() | algVal.intValue();

		// Worked example: GENERATE, secret key and AES build 1|16|256 = 273. An entry keyed by
		// (*,*,*) = -1 contains every bit and matches, and one keyed 273 matches too. The DES
		// default 0x213 = 531 does not match, since 273 & 531 = 17. A wildcard in the query
		// matches only entries that are wildcard in that field.
		Iterator<Map.Entry<Integer, AttributesItem>> it = attributesMap.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry<Integer,AttributesItem> entry = it.next();
			
			// Get the current value from the hashmap
			int hmKey = entry.getKey();

			// The entry matches when all bits of paramVal are set in its key;
			// later entries override earlier ones
            if (paramVal == (paramVal & hmKey)) {
		          // Entries are visited in attributesMap order and all copied into one result, so
		          // for an attribute set by several matching entries the last one defined wins;
		          // each item's value must be a HashMap at runtime for this cast.
		          attrib = (HashMap<Integer,Object>)entry.getValue().getValue();

	              Iterator<Map.Entry<Integer, Object>> it2 = attrib.entrySet().iterator();
				  while (it2.hasNext()) {
					  Map.Entry<Integer,Object> entry2 = it2.next();
					  value.put(entry2.getKey(),entry2.getValue());             	
				  }
	          }
		}
		// A new map is returned on each call; it is empty when no entry matches.
		return value;
	}
	
    /**
     * getSupportedServices
     * 
     * The caller of this method is the provider constructor.
     * @param mechanismList
     *      List of mechanisms supported by the token.
     * @return
     *      An array of SupportedServices
     * @see SupportedServices
     */

    public SupportedServices[] getSupportedServices(int[] mechanismList) {

        // Convert the integer array to an ArrayList
        ArrayList<Integer> tokenMechanisms = convertToArrayList(mechanismList);
        
        // Determine what group of mechanisms the config has specified.
        // Only one mechanisms entry is allowed when the config file is parsed.
        ListItem li = (ListItem)configMap.get(MECHANISMS);
        // Null when the configuration had no stored mechanisms list; the token's full list is then
        // used unchanged.
        if (li != null) {

        	// We are either enabling or disabling the mechanisms
        	@SuppressWarnings("unchecked")
			ArrayList<Integer> configMechs = (ArrayList<Integer>)li.getValue();
        	// For an enabled list, configured mechanisms the token lacks are dropped, and what
        	// remains becomes the working list in config order. For example, config [1, 17] with
        	// token [0, 1, 3] leaves [1].
        	if (li.getName().equals(ENABLED_MECHANISMS)){
        		// Remove all the mechanisms not in the list supported by the token

                Iterator<Integer> it = configMechs.iterator();
                while (it.hasNext()) {
                	Integer mech = it.next();
                	
                	// Remove the entry
                	if (!tokenMechanisms.contains(mech)){
                		it.remove();
                	}
                }
                tokenMechanisms = configMechs;
        	}
        	else {
        		// It is a disabling tag, so remove all the entries in the list

                Iterator<Integer> it = tokenMechanisms.iterator();
                // For a disabled list, every mechanism the config names is removed from the token
                // list, and names the token never had change nothing. For example, token [0, 1, 3]
                // with disabled [3] leaves [0, 1].
                while (it.hasNext()) {
                	Integer mech = it.next();
                	
                	// Remove the entry
                	if (configMechs.contains(mech)){
                		it.remove();
                	}
                }
        	}
        }
        // Set this value for future reference.
        supportedMechanisms = tokenMechanisms;
       
        // The filtered list has just been saved in supportedMechanisms for supportMechanism;
        // getSupportedServicesList now maps each remaining mechanism to its services.
        HashSet<SupportedServices> servicesList = getSupportedServicesList(tokenMechanisms);

        // The array order follows HashSet iteration, not the mechanism order.
        return servicesList.toArray(new SupportedServices[0]);
    }
    
    /**
     * supportMechanism
     * 
     * This function will determine if a mechanism is supported by this provider
     * @param mechanism
     *      The mechanisms whose support we are querying for
     * @return boolean
     *      If the mechanisms is supported by this provider
     */
    
    boolean supportMechanism(int mechanism) {
    	// Needs getSupportedServices to have run on this Config first; before that
    	// supportedMechanisms is null and this call throws NullPointerException. The int is boxed,
    	// so contains compares by value.
    	return this.supportedMechanisms.contains(mechanism);
    }
    
    /**
     * getSupportedServicesList
     * 
     * Return a HashSet of supported services for this token
     * @param tokenMechanisms
     *      List of mechanisms supported by the token.
     * @return HashSet<SupportedServices>
     *      List of supported services given the token and provider configuration
     *      
     */
    private HashSet<SupportedServices> getSupportedServicesList(ArrayList<Integer> tokenMechanisms) {

        // Each service records the mechanism it depends on as its last constructor argument; the
        // three services added at the end for every token record -1.
        HashSet<SupportedServices> servicesList = new HashSet<SupportedServices>();
        
        // Temporary variables used to create the servicesList object
        boolean dsa = false;
        // These flags record which digest, raw signing and combined hash-and-sign mechanisms the
        // token has, so the code after the loop builds a composite signature only where no
        // combined one exists.
        boolean rsapkcs = false;
        boolean rsax509 = false;
        boolean md2 = false;
        boolean md5 = false;
        boolean sha = false;
        boolean sha224 = false;
        boolean sha256 = false;
        boolean sha384 = false;
        boolean sha512 = false;
        boolean rsamd2 = false;
        boolean rsamd5 = false;
        boolean dsasha = false;
        boolean rsasha = false;
        boolean rsasha224 = false;
        boolean rsasha256 = false;
        boolean rsasha384 = false;
        boolean rsasha512 = false;
        
     	// The names that are interchangable with this service
    	String[] aliases=null;
        
        // Mechanisms are handled in list order; a duplicate value runs its case again and adds its
        // services again.
        Iterator<Integer> it = tokenMechanisms.iterator();
        
        while (it.hasNext()) {
        	
        	// Get the mechanisms
            Integer i = (Integer)it.next();
            if (debug != null) 
                debug.text(16384L, className, "Init", "Mechanism: " + i.toString());
            
            // Values not listed fall to default and add nothing. Several cases share one set of
            // services, such as the RSA-PSS and TLS groups, and differ only in the mechanism value
            // recorded.
            switch(i.intValue()) {
                case 0: // CKM_RSA_PKCS_KEY_PAIR_GEN
	            	aliases = new String[]{"OID.1.2.5.8.1.1","1.2.5.8.1.1"};
	            	servicesList.add(new SupportedServices("KeyPairGenerator","RSA",
	            			"com.ibm.crypto.pkcs11impl.provider.RSAPKCS11KeyPairGenerator",
	            					aliases,i));
	            	// A null aliases value means the service is registered without alternate
	            	// names.
	            	aliases = null;
	            	servicesList.add(new SupportedServices("AlgorithmParameters","OAEP",
	            			"com.ibm.crypto.pkcs11impl.provider.IBMOAEPParameters",
	            					aliases,i));
	            	aliases = new String[]{"OID.1.2.5.8.1.1","1.2.5.8.1.1","OID.1.2.840.113549.1.1.1",
	            		"1.2.840.113549.1.1.1"};            
	            	servicesList.add(new SupportedServices("KeyFactory","RSA",
	            			"com.ibm.crypto.pkcs11impl.provider.RSAPKCS11KeyFactory",
	            					aliases,i));
                    break;
                // Setting rsapkcs, and not only registering services, is what lets the code after
                // the loop build hash-then-sign RSA signatures on this mechanism.
                case 1: // CKM_RSA_PKCS
                    if (debug != null) {
                         System.out.println("Config.java:  RSA_PKCS mechanism is available on the hardware.");
                         System.out.println("Config.java:  Adding 'Signature' service for RSA_PKCS");
                    }
                    // This is used to determine if a RSA signature and or cipher
                    //  will be available
                    rsapkcs=true;
	            	
	            	// Add RSA Signature
	            	aliases = null;
	            	servicesList.add(new SupportedServices("Signature","RSAforSSL",
	            			"com.ibm.crypto.pkcs11impl.provider.PKCS11SSLHashingwithRSA",
	            					aliases,i));
                    if (debug != null) {
                         System.out.println("Config.java:  RSA_PKCS signature mechanism with caller supplied hash " +
                         		"is available on the hardware");
                    }

                    // Add RSA Cipher
                    if (debug != null) {
                         System.out.println("Config.java:  Adding 'Cipher' service for RSA_PKCS");
                    }
                    aliases = new String[]{"RSAforSSL","RSA/ECB/PKCS1Padding","RSA/SSL/PKCS1Padding"};
	            	servicesList.add(new SupportedServices("Cipher","RSA//PKCS1Padding",
	            			"com.ibm.crypto.pkcs11impl.provider.RSACipher",
	            					aliases,i));
	    	        break;
                // rsax509 marks the raw RSA mechanism that becomes the signing base when RSA_PKCS
                // is absent.
                case 3: // CKM_RSA_X_509
                    if (debug != null) {
                         System.out.println("Config.java:  Adding 'Cipher' service for RSA_X_509");
                    }
                    rsax509=true;
                    aliases = null;
	            	servicesList.add(new SupportedServices("Cipher","RSA",
	            			"com.ibm.crypto.pkcs11impl.provider.RSACipher",
	            					aliases,i));
                    break;
                // rsamd2 and the similar flags below prevent the composite version of the same
                // signature from being added after the loop.
                case 4: // CKM_MD2_RSA_PKCS
	                rsamd2 = true;
	                aliases = new String[]{"PKCS11MD2withRSA","MD2/RSA","OID.1.2.840.113549.1.1.2",
                            "1.2.840.113549.1.1.2","OID.1.3.14.3.2.24","1.3.14.3.2.24"};
	            	servicesList.add(new SupportedServices("Signature","MD2withRSA",
	            			"com.ibm.crypto.pkcs11impl.provider.GeneralSignature",
	            					aliases,i));
                    if (debug != null) {
                         System.out.println("Config.java:  MD2withRSA     is available on the hardware");
                    }
	                break;
                case 5: // CKM_MD5_RSA_PKCS
	                rsamd5 = true;
	                aliases = new String[]{"PKCS11MD5withRSA","MD5/RSA","OID.1.2.840.113549.1.1.4",
                            "1.2.840.113549.1.1.4","OID.1.3.14.3.2.25","1.3.14.3.2.25"};
	            	servicesList.add(new SupportedServices("Signature","MD5withRSA",
	            			"com.ibm.crypto.pkcs11impl.provider.GeneralSignature",
	            					aliases,i));
                    if (debug != null) {
                         System.out.println("Config.java:  MD5withRSA     is available on the hardware");
                    }
                    break;
                case 6: // CKM_SHA1_RSA_PKCS
                    rsasha = true;
                    aliases = new String[]{"PKCS11SHA1withRSA","SHA-1withRSA","SHA-1/RSA","SHA1/RSA",
                            "SHA/RSA","SHAwithRSA","RSA","OID.1.3.14.3.2.26","1.3.14.3.2.26",
                            "OID.1.2.840.113549.1.1.5","1.2.840.113549.1.1.5"};
	            	servicesList.add(new SupportedServices("Signature","SHA1withRSA",
	            			"com.ibm.crypto.pkcs11impl.provider.GeneralSignature",
	            					aliases,i));
                    if (debug != null) {
                         System.out.println("Config.java:  SHA1withRSA    is available on the hardware");
                    }
                    break;
                    
                    /* 
                     * The RSA-PSS mechanisms register both the "RSAPSS" 
                     * AlgorithmParameters and the "RSAPSS" Signature
                     */
                case 13: // CKM_RSA_PKCS_PSS
                case 14: // CKM_SHA1_RSA_PKCS_PSS
                case 68: // CKM_SHA384_RSA_PKCS_PSS
                case 69: // CKM_SHA512_RSA_PKCS_PSS
                case 71: // CKM_SHA224_RSA_PKCS_PSS
                	
                    // Both the parameters and the signature service are registered once for each
                    // PSS mechanism present, each time carrying that mechanism's value.
                    aliases = new String[]{"RSA-PSS","RSASSA-PSS","RSASA-PSS","OID.1.2.840.113549.1.1.10","1.2.840.113549.1.1.10"};
                	servicesList.add(new SupportedServices("AlgorithmParameters","RSAPSS",
		        			"com.ibm.crypto.pkcs11impl.provider.PSSParameters",
		        					aliases,i));
                    aliases = new String[]{"RSA-PSS","RSASSA-PSS","RSASA-PSS","OID.1.2.840.113549.1.1.10","1.2.840.113549.1.1.10"};
	            	servicesList.add(new SupportedServices("Signature","RSAPSS",
	            			"com.ibm.crypto.pkcs11impl.provider.GeneralSignature",
	            					aliases,i));

		            break;

                    /* 
                     * The DSA group of mechanism's
                     */
                case 16: // CKM_DSA_KEY_PAIR_GEN
	            	// Key pair generation also brings the DSA parameter generator, parameters and
	            	// key factory, all recorded against this mechanism.
	            	aliases = new String[]{"OID.1.2.840.10040.4.1","1.2.840.10040.4.1","OID.1.3.14.3.2.12","1.3.14.3.2.12"};
	            	servicesList.add(new SupportedServices("KeyPairGenerator","DSA",
	            			"com.ibm.crypto.pkcs11impl.provider.DSAPKCS11KeyPairGenerator",
	            					aliases,i));
	            	aliases = null;
	            	servicesList.add(new SupportedServices("AlgorithmParameterGenerator","DSA",
	            			"com.ibm.crypto.pkcs11impl.provider.DSAParameterGenerator",
	            					aliases,i));
                    aliases = new String[]{"1.3.14.3.2.12","1.2.840.10040.4.1"};
                    servicesList.add(new SupportedServices("AlgorithmParameters","DSA",
                    		"com.ibm.crypto.pkcs11impl.provider.DSAParameters",
                    				aliases,i));
	            	aliases = new String[]{"OID.1.3.14.3.2.12","1.3.14.3.2.12","OID.1.2.840.10040.4.1","1.2.840.10040.4.1"};
                    servicesList.add(new SupportedServices("KeyFactory","DSA",
                    		"com.ibm.crypto.pkcs11impl.provider.DSAPKCS11KeyFactory",
                    				aliases,i));
                    break;
                // dsa enables the SHA-2 with DSA signatures that are built after the loop.
                case 17: // CKM_DSA
                	dsa = true;
                    // RawDSASignature
                    aliases = null;
                    servicesList.add(new SupportedServices("Signature","DSAforSSL",
                    		"com.ibm.crypto.pkcs11impl.provider.PKCS11SSLHashingwithDSA",
                    				aliases,i));
                    if (debug != null) {
                         System.out.println("Config.java:  DSA signature with caller supplied hash is available on the hardware");
                    }
                    break;
                // dsasha holds back only the composite SHA1withDSA; the SHA-2 with DSA composites
                // do not check it.
                case 18: // CKM_DSA_SHA1
                	
	                dsasha = true;
	                aliases = new String[]{"PKCS11SHA1withDSA","SHA-1withDSA","SHA-1/DSA","SHA1/DSA",
	                            "SHA/DSA","SHAwithDSA","DSAwithSHA1","DSA","DSS",
	                            "OID.1.3.14.3.2.13","1.3.14.3.2.13","OID.1.2.840.10040.4.3",
	                            "1.2.840.10040.4.3","OID.1.3.14.3.2.27","1.3.14.3.2.27"};
	            	servicesList.add(new SupportedServices("Signature","SHA1withDSA",
	            			"com.ibm.crypto.pkcs11impl.provider.GeneralSignature",
	            					aliases,i));
                    break;

                    /* 
                     * The DH group of mechanism's
                     */
                case 32: // CKM_DH_PKCS_KEY_PAIR_GEN
                	aliases = new String[]{"DiffieHellman"};
                    servicesList.add(new SupportedServices("KeyPairGenerator","DH",
                            "com.ibm.crypto.pkcs11impl.provider.DHPKCS11KeyPairGenerator",
                            		aliases,i));
                    break;
                // Key agreement also registers the DH key factory, recorded against the derive
                // mechanism.
                case 33: // CKM_DH_PKCS_DERIVE
                	
	            	aliases = new String[]{"DiffieHellman","OID.1.2.840.113549.1.3.1","1.2.840.113549.1.3.1"};
                    servicesList.add(new SupportedServices("KeyAgreement","DH",
                            "com.ibm.crypto.pkcs11impl.provider.DHPKCS11KeyAgreement",
                            		aliases,i));
	            	
                    aliases = new String[]{"DiffieHellman"};
                    servicesList.add(new SupportedServices("KeyFactory","DH",
                    		"com.ibm.crypto.pkcs11impl.provider.DHPKCS11KeyFactory",
                    				aliases,i));
                    break;

                    /* 
                     * The SHA-2 with RSA mechanism's
                     */
                case 64: // CKM_SHA256_RSA_PKCS
                    // Each combined SHA-2 RSA mechanism sets its flag so that the matching
                    // composite is skipped after the loop.
                    rsasha256 = true;
                    aliases = new String[]{"SHA2withRSA","SHA2/RSA","SHA-256withRSA","SHA-256/RSA","SHA256/RSA",
                            "OID.1.2.840.113549.1.1.11","1.2.840.113549.1.1.11"};
	            	servicesList.add(new SupportedServices("Signature","SHA256withRSA",
	            			"com.ibm.crypto.pkcs11impl.provider.GeneralSignature",
	            					aliases,i));
                    if (debug != null) {
                         System.out.println("Config.java:  SHA256withRSA  is available on the hardware");
                    }
                    break;
                case 65: // CKM_SHA384_RSA_PKCS
                    rsasha384 = true;
                    aliases = new String[]{"SHA3withRSA","SHA3/RSA","SHA-384withRSA","SHA-384/RSA","SHA384/RSA",
                            "OID.1.2.840.113549.1.1.12","1.2.840.113549.1.1.12"};
	            	servicesList.add(new SupportedServices("Signature","SHA384withRSA",
	            			"com.ibm.crypto.pkcs11impl.provider.GeneralSignature",
	            					aliases,i));
                    if (debug != null) {
                         System.out.println("Config.java:  SHA384withRSA  is available on the hardware");
                    }
                    break;
                case 66: // CKM_SHA512_RSA_PKCS
                    rsasha512 = true;
                    aliases = new String[]{"SHA5withRSA","SHA5/RSA","SHA-512withRSA","SHA-512/RSA","SHA512/RSA",
                            "OID.1.2.840.113549.1.1.13","1.2.840.113549.1.1.13"};
	            	servicesList.add(new SupportedServices("Signature","SHA512withRSA",
	            			"com.ibm.crypto.pkcs11impl.provider.GeneralSignature",
	            					aliases,i));
                    if (debug != null) {
                         System.out.println("Config.java:  SHA512withRSA  is available on the hardware");
                    }
                    break;
                case 70: // CKM_SHA224_RSA_PKCS
                    rsasha224 = true;
                    aliases = new String[]{"SHA224withRSA","SHA-224withRSA","SHA-224/RSA","SHA224/RSA",
                            "OID.1.2.840.113549.1.1.14","1.2.840.113549.1.1.14"};
	            	servicesList.add(new SupportedServices("Signature","SHA224withRSA",
	            			"com.ibm.crypto.pkcs11impl.provider.GeneralSignature",
	            					aliases,i));
                    if (debug != null) {
                         System.out.println("Config.java:  SHA224withRSA  is available on the hardware");
                    }
                    break;
 
                    /* 
                     * The RC4 mechanism's
                     * 
                     * This list of Mechs also contain the SecretKeyFactory 
                     * since the RC4 mech only apply to a secret RC4 key
                     */
                case 272: // CKM_RC4_KEY_GEN
                	// The same ARCFOUR alias array is shared by the key generator and the key
                	// factory.
                	aliases = new String[]{"ARCFOUR"};
                	servicesList.add(new SupportedServices("KeyGenerator","RC4",
                			"com.ibm.crypto.pkcs11impl.provider.GeneralPKCS11KeyGenerator",
                			aliases,i));
                	servicesList.add(new SupportedServices("SecretKeyFactory","RC4",
                			"com.ibm.crypto.pkcs11impl.provider.GeneralPKCS11KeyFactory",
                			aliases,i));
                    break;
                case 273: // CKM_RC4
                	aliases = new String[]{"ARCFOUR"};
                	servicesList.add(new SupportedServices("Cipher","RC4",
                			"com.ibm.crypto.pkcs11impl.provider.GeneralPKCS11Cipher",
                			aliases,i));
                    break;
                    
                    /* 
                     * The DES (not 3DES) mechanism's
                     * 
                     * This list of Mechs also contain the SecretKeyFactory 
                     * since the DES mech only apply to a secret DES key
                     */
                case 288: // CKM_DES_KEY_GEN
                	aliases = null;
                	servicesList.add(new SupportedServices("KeyGenerator","DES",
                			"com.ibm.crypto.pkcs11impl.provider.GeneralPKCS11KeyGenerator",
                			aliases,i));
                	aliases = null;
                	servicesList.add(new SupportedServices("AlgorithmParameters","DES",
                			"com.ibm.crypto.pkcs11impl.provider.DESParameters",
                			aliases,i));
                	aliases = null;
                	servicesList.add(new SupportedServices("SecretKeyFactory","DES",
                			"com.ibm.crypto.pkcs11impl.provider.GeneralPKCS11KeyFactory",
                			aliases,i));
                    break;
 
                // Among the DES ciphers only this one carries the plain "DES" alias.
                case 289: // CKM_DES_ECB
                	// The mech CKM_DES_ECB is used for 
                	// the PKCS11DENP transformation
                	aliases = new String[]{"DES"};
                	servicesList.add(new SupportedServices("Cipher","DES/ECB/NoPadding",
                			"com.ibm.crypto.pkcs11impl.provider.PKCS11DENP",
                			aliases,i));                	
                    break;
                case 290: // CKM_DES_CBC
                	// The mech CKM_DES_CBC is used for 
                	// the PKCS11DCNP transformation
                	aliases = null;
                	servicesList.add(new SupportedServices("Cipher","DES/CBC/NoPadding",
                			"com.ibm.crypto.pkcs11impl.provider.PKCS11DCNP",
                			aliases,i));
                    break;
                case 293: // CKM_DES_CBC_PAD
                	// The mech CKM_DES_CBC_PAD is used for 
                	// the PKCS11DCP and PKCS11DCPAD transformations
                	aliases = null;
                	servicesList.add(new SupportedServices("Cipher","DES/CBC/PKCS5Padding",
                			"com.ibm.crypto.pkcs11impl.provider.PKCS11DCP",
                			aliases,i));
                	
                	aliases = null;
                	servicesList.add(new SupportedServices("Cipher","DES/CBC/Pad",
                			"com.ibm.crypto.pkcs11impl.provider.PKCS11DCPAD",
                			aliases,i));
                    break;
 
                    /* 
                     * The DES3 mechanism's
                     * 
                     * This list of Mechs also contain the SecretKeyFactory 
                     * since the DES mech only apply to a secret TripleDES key
                     */
                case 305: // CKM_DES3_KEY_GEN
                	// One alias array serves the generator, the parameters and the key factory, so
                	// all three answer to the same alternate names.
                	aliases = new String[]{"TripleDES", "DESede/CBC/NoPadding", "3DES"};
                	servicesList.add(new SupportedServices("KeyGenerator","DESede",
                			"com.ibm.crypto.pkcs11impl.provider.GeneralPKCS11KeyGenerator",
                			aliases,i));
                	servicesList.add(new SupportedServices("AlgorithmParameters","DESede",
                			"com.ibm.crypto.pkcs11impl.provider.DESedeParameters",
                			aliases,i));
                	servicesList.add(new SupportedServices("SecretKeyFactory","DESede",
                			"com.ibm.crypto.pkcs11impl.provider.GeneralPKCS11KeyFactory",
                			aliases,i));
	                
                    break;
                    
                case 306: // CKM_DES3_ECB
                	// The mech CKM_DES3_ECB is used for 
                	// the PKCS11TDENP transformation
                	aliases = new String[]{"DESede", "TripleDES", "3DES"};
                	servicesList.add(new SupportedServices("Cipher","DESede/ECB/NoPadding",
                			"com.ibm.crypto.pkcs11impl.provider.PKCS11TDENP",
                			aliases,i));                	
                    break;
                case 307: // CKM_DES3_CBC
                	// The mech CKM_DES3_CBC is used for 
                	// the PKCS11TDCNP transformation
                	aliases = new String[]{"DESede/CBC/NoPadding", "3DES/CBC/NoPadding"};
                	servicesList.add(new SupportedServices("Cipher","TripleDES/CBC/NoPadding",
                			"com.ibm.crypto.pkcs11impl.provider.PKCS11TDCNP",
                			aliases,i));
                    break;
                case 310: // CKM_DES3_CBC_PAD
                	aliases = new String[]{"DESede/CBC/PKCS5Padding", "3DES/CBC/PKCS5Padding"};
                	servicesList.add(new SupportedServices("Cipher","TripleDES/CBC/PKCS5Padding",
                			"com.ibm.crypto.pkcs11impl.provider.PKCS11TDCP",
                			aliases,i));         	
                	aliases = new String[]{"DESede/CBC/Pad", "3DES/CBC/Pad"};
                	servicesList.add(new SupportedServices("Cipher","TripleDES/CBC/Pad",
                			"com.ibm.crypto.pkcs11impl.provider.PKCS11TDCPAD",
                			aliases,i));
                    break;
 
                    /* 
                     * The MD2 mechanism's
                     */
                case 512: // CKM_MD2
                    // Digest flags such as md2 feed the composite RSA and DSA signature checks
                    // after the loop.
                    md2 = true;
                	aliases = null;
	            	servicesList.add(new SupportedServices("MessageDigest","MD2",
	            			"com.ibm.crypto.pkcs11impl.provider.GeneralHashing",
	            					aliases,i));
                    if (debug != null) {
                         System.out.println("Config.java:  MD2            is available on the hardware");
                    }
                    break;

                    /* 
                     * The MD5 mechanism's
                     */
                case 528: // CKM_MD5
                    md5 = true;
                	aliases = null;
	            	servicesList.add(new SupportedServices("MessageDigest","MD5",
	            			"com.ibm.crypto.pkcs11impl.provider.GeneralHashing",
	            					aliases,i));
                    if (debug != null) {
                         System.out.println("Config.java:  MD5            is available on the hardware");
                    }
                    break;
                // Each HMAC mechanism registers a Mac and a key factory with the same aliases.
                case 529: // CKM_MD5_HMAC
                	aliases = null;
	            	servicesList.add(new SupportedServices("Mac","HmacMD5",
	            			"com.ibm.crypto.pkcs11impl.provider.GeneralPKCS11Hmac",
	            					aliases,i));
                	servicesList.add(new SupportedServices("SecretKeyFactory","HmacMD5",
                			"com.ibm.crypto.pkcs11impl.provider.GeneralPKCS11KeyFactory", aliases, i));
                	break;

                    /* 
                     * The SHA-1/SHA-2 mechanism's
                     */
                case 544: // CKM_SHA_1
                    sha = true;
                	aliases = new String[]{"SHA-1", "SHA1"};
	            	servicesList.add(new SupportedServices("MessageDigest","SHA",
	            			"com.ibm.crypto.pkcs11impl.provider.GeneralHashing",
	            					aliases,i));
                    if (debug != null) {
                         System.out.println("Config.java:  SHA1           is available on the hardware");
                    }
                    break;
                case 545: // CKM_SHA_1_HMAC
                	aliases = new String[]{"HmacSHA-1", "HMACwithSHA1"};
	            	servicesList.add(new SupportedServices("Mac","HmacSHA1",
	            			"com.ibm.crypto.pkcs11impl.provider.GeneralPKCS11Hmac",
	            					aliases,i));
                	servicesList.add(new SupportedServices("SecretKeyFactory","HmacSHA1",
                			"com.ibm.crypto.pkcs11impl.provider.GeneralPKCS11KeyFactory", aliases, i));
                	break;
                    
                case 592: // CKM_SHA256
                    sha256 = true;
                    // Register SHA256, SHA2, SHA-2 OID.2.16.840.1.101.3.4.2.1 2.16.840.1.101.3.4.2.1
                	aliases = new String[]{"SHA-2", "SHA2", "SHA256", "OID.2.16.840.1.101.3.4.2.1", "2.16.840.1.101.3.4.2.1"};
	            	servicesList.add(new SupportedServices("MessageDigest","SHA-256",
	            			"com.ibm.crypto.pkcs11impl.provider.GeneralHashing",
	            					aliases,i));
                    if (debug != null) {
                         System.out.println("Config.java:  SHA256         is available on the hardware");
                    }
                    break;
                case 593: // CKM_SHA256_HMAC
                	aliases = new String[]{"HMACwithSHA256"};
	            	servicesList.add(new SupportedServices("Mac","HmacSHA256",
	            			"com.ibm.crypto.pkcs11impl.provider.GeneralPKCS11Hmac",
	            					aliases,i));
                	servicesList.add(new SupportedServices("SecretKeyFactory","HmacSHA256",
                			"com.ibm.crypto.pkcs11impl.provider.GeneralPKCS11KeyFactory", aliases, i));
                	break;

                case 597: // CKM_SHA224
                    sha224 = true;
                	aliases = new String[]{"SHA-224", "SHA224"};
	            	servicesList.add(new SupportedServices("MessageDigest","SHA-224",
	            			"com.ibm.crypto.pkcs11impl.provider.GeneralHashing",
	            					aliases,i));
                    if (debug != null) {
                         System.out.println("Config.java:  SHA224         is available on the hardware");
                    }
                    break;
                case 598: // CKM_SHA224_HMAC
                	aliases = new String[]{"HMACwithSHA224"};
	            	servicesList.add(new SupportedServices("Mac","HmacSHA224",
	            			"com.ibm.crypto.pkcs11impl.provider.GeneralPKCS11Hmac",
	            					aliases,i));
                	servicesList.add(new SupportedServices("SecretKeyFactory","HmacSHA224",
                			"com.ibm.crypto.pkcs11impl.provider.GeneralPKCS11KeyFactory", aliases, i));
                	break;

                case 608: // CKM_SHA384
                    sha384 = true;
                    // Register SHA384, SHA3, SHA-3 OID.2.16.840.1.101.3.4.2.2 2.16.840.1.101.3.4.2.2
                	aliases = new String[]{"SHA-3", "SHA3", "SHA384", "OID.2.16.840.1.101.3.4.2.2", "2.16.840.1.101.3.4.2.2"};
	            	servicesList.add(new SupportedServices("MessageDigest","SHA-384",
	            			"com.ibm.crypto.pkcs11impl.provider.GeneralHashing",
	            					aliases,i));
                    if (debug != null) {
                         System.out.println("Config.java:  SHA384         is available on the hardware");
                    }
                    break;
                case 609: // CKM_SHA384_HMAC
                	aliases = new String[]{"HMACwithSHA384"};
	            	servicesList.add(new SupportedServices("Mac","HmacSHA384",
	            			"com.ibm.crypto.pkcs11impl.provider.GeneralPKCS11Hmac",
	            					aliases,i));
                	servicesList.add(new SupportedServices("SecretKeyFactory","HmacSHA384",
                			"com.ibm.crypto.pkcs11impl.provider.GeneralPKCS11KeyFactory", aliases, i));
                	break;

                case 624: // CKM_SHA512
                    sha512 = true;
                    // Register SHA512, SHA5, SHA-5 OID.2.16.840.1.101.3.4.2.3 2.16.840.1.101.3.4.2.3
                	aliases = new String[]{"SHA-5", "SHA5", "SHA512", "OID.2.16.840.1.101.3.4.2.3", "2.16.840.1.101.3.4.2.3"};
	            	servicesList.add(new SupportedServices("MessageDigest","SHA-512",
	            			"com.ibm.crypto.pkcs11impl.provider.GeneralHashing",
	            					aliases,i));
                    if (debug != null) {
                         System.out.println("Config.java:  SHA512         is available on the hardware");
                    }
                    break;
                case 625: // CKM_SHA512_HMAC
                	aliases = new String[]{"HMACwithSHA512"};
	            	servicesList.add(new SupportedServices("Mac","HmacSHA512",
	            			"com.ibm.crypto.pkcs11impl.provider.GeneralPKCS11Hmac",
	            					aliases,i));
                	servicesList.add(new SupportedServices("SecretKeyFactory","HmacSHA512",
                			"com.ibm.crypto.pkcs11impl.provider.GeneralPKCS11KeyFactory", aliases, i));
                	break;

                // Generic secret key generation registers key factories under both "Generic" and
                // "Mac".
                case 848: // CKM_GENERIC_SECRET_KEY_GEN
                	aliases = null;
                	servicesList.add(new SupportedServices("KeyGenerator","Generic",
                			"com.ibm.crypto.pkcs11impl.provider.GeneralPKCS11KeyGenerator",
                			aliases,i));
                	servicesList.add(new SupportedServices("SecretKeyFactory","Generic",
                			"com.ibm.crypto.pkcs11impl.provider.GeneralPKCS11KeyFactory",
                			aliases,i));
                	servicesList.add(new SupportedServices("SecretKeyFactory","Mac",
                			"com.ibm.crypto.pkcs11impl.provider.GeneralPKCS11KeyFactory",
                			aliases,i));
                    break;

                    /* 
                     * The SSL/TLS key derivation mechanism's
                     */
                case 880: // CKM_SSL3_PRE_MASTER_KEY_GEN
                // SSL3 and TLS pre-master generation share one set of services; only the recorded
                // mechanism value differs.
                case 884: // CKM_TLS_PRE_MASTER_KEY_GEN
                	aliases = null;
                	servicesList.add(new SupportedServices("KeyGenerator","IBMTlsRsaPremasterSecret",
                			"com.ibm.crypto.pkcs11impl.provider.PKCS11TlsRsaPremasterSecretGenerator",
                			aliases,i));
                	servicesList.add(new SupportedServices("SecretKeyFactory","TlsRsaPremasterSecret",
                			"com.ibm.crypto.pkcs11impl.provider.GeneralPKCS11KeyFactory",
                			aliases,i));
                    break;
                // All four master-secret derive mechanisms register the same generator and key
                // factory.
                case 881: // CKM_SSL3_MASTER_KEY_DERIVE
                case 883: // CKM_SSL3_MASTER_KEY_DERIVE_DH
                case 885: // CKM_TLS_MASTER_KEY_DERIVE
                case 887: // CKM_TLS_MASTER_KEY_DERIVE_DH
                	aliases = null;
                	servicesList.add(new SupportedServices("KeyGenerator","IBMTlsMasterSecret",
                			"com.ibm.crypto.pkcs11impl.provider.PKCS11TlsMasterSecretGenerator",
                			aliases,i));
                	servicesList.add(new SupportedServices("SecretKeyFactory","TlsMasterSecret",
                			"com.ibm.crypto.pkcs11impl.provider.GeneralPKCS11KeyFactory",
                			aliases,i));
                    break;
                // The key-material generator is paired with a "MAC" key factory.
                case 882: // CKM_SSL3_KEY_AND_MAC_DERIVE
                case 886: // CKM_TLS_KEY_AND_MAC_DERIVE
                	aliases = null;
                	servicesList.add(new SupportedServices("KeyGenerator","IBMTlsKeyMaterial",
                			"com.ibm.crypto.pkcs11impl.provider.PKCS11TlsKeyMaterialGenerator",
                			aliases,i));
                	servicesList.add(new SupportedServices("SecretKeyFactory","MAC",
                			"com.ibm.crypto.pkcs11impl.provider.GeneralPKCS11KeyFactory",
                			aliases,i));
                    break;
                case 888: // CKM_TLS_PRF
                	aliases = null;
                	servicesList.add(new SupportedServices("KeyGenerator","IBMTlsPrf",
                			"com.ibm.crypto.pkcs11impl.provider.PKCS11TlsPrfGenerator",
                			aliases,i));
                    break;

                    /* 
                     * The EC mechanism's
                     */
                case 4160: // CKM_EC_KEY_PAIR_GEN
                    // EC parameters are also registered by the ECDSA and ECDH cases, each
                    // recording its own mechanism value.
                    aliases = new String[]{"1.2.840.10045.2.1", "OID.1.2.840.10045.2.1"};
	            	servicesList.add(new SupportedServices("AlgorithmParameters","EC",
	            			"com.ibm.security.ec.ECParameters",
	            					aliases,i));
	            	
			        servicesList.add(new SupportedServices("KeyPairGenerator","EC",
			            	"com.ibm.crypto.pkcs11impl.provider.ECPKCS11KeyPairGenerator",
			                    null,i));
	            	break;

                // ECDSA alone brings the EC key factory and six signatures, from NONEwithECDSA
                // through SHA512withECDSA, all recorded against this one mechanism.
                case 4161: // CKM_ECDSA
                    aliases = new String[]{"1.2.840.10045.2.1", "OID.1.2.840.10045.2.1"};
	            	servicesList.add(new SupportedServices("AlgorithmParameters","EC",
	            			"com.ibm.security.ec.ECParameters",
	            					aliases,i));
	            	servicesList.add(new SupportedServices("KeyFactory","EC",
	            			"com.ibm.crypto.pkcs11impl.provider.PKCS11ECKeyFactory",
	            					aliases,i));

                	aliases = new String[]{"ECDSAforSSL"};	            	
	            	servicesList.add(new SupportedServices("Signature","NONEwithECDSA",
	            			"com.ibm.crypto.pkcs11impl.provider.GeneralSignature",
	            				aliases,i));

	            	aliases = new String[]{"ECDSA", "EC", "SHAwithECDSA", "SHA-1withECDSA", "SHA/ECDSA", "SHA-1/ECDSA", "OID.1.2.840.10045.4.1", "1.2.840.10045.4.1"};	            	
	            	servicesList.add(new SupportedServices("Signature","SHA1withECDSA",
	            			"com.ibm.crypto.pkcs11impl.provider.GeneralSignature",
	            				aliases,i));

                	aliases = new String[]{"SHA224withECDSA", "SHA-224/ECDSA", "OID.1.2.840.10045.4.3.1", "1.2.840.10045.4.3.1"};                              
	            	servicesList.add(new SupportedServices("Signature","SHA224withECDSA",
	            			"com.ibm.crypto.pkcs11impl.provider.GeneralSignature",
	            				aliases,i));          
	            				
                	aliases = new String[]{"SHA2withECDSA", "SHA2/ECDSA", "SHA-256/ECDSA", "OID.1.2.840.10045.4.3.2", "1.2.840.10045.4.3.2"};                              
	            	servicesList.add(new SupportedServices("Signature","SHA256withECDSA",
	            			"com.ibm.crypto.pkcs11impl.provider.GeneralSignature",
	            				aliases,i));        
	            	
                	aliases = new String[]{"SHA3withECDSA", "SHA3/ECDSA", "SHA-384/ECDSA", "OID.1.2.840.10045.4.3.3", "1.2.840.10045.4.3.3"};                              
	            	servicesList.add(new SupportedServices("Signature","SHA384withECDSA",
	            			"com.ibm.crypto.pkcs11impl.provider.GeneralSignature",
	            				aliases,i));        
	            			
                	aliases = new String[]{"SHA5withECDSA", "SHA5/ECDSA", "SHA-512/ECDSA", "OID.1.2.840.10045.4.3.4", "1.2.840.10045.4.3.4"};                              
	            	servicesList.add(new SupportedServices("Signature","SHA512withECDSA",
	            			"com.ibm.crypto.pkcs11impl.provider.GeneralSignature",
	            				aliases,i));           	
                	
	            	break;

                // This output is logged only on the kdf debug channel.
                case 4176: // CKM_ECDH1_DERIVE
                	if (debugDeriveKey != null)
                	{
                		System.out.println("Config.java:  getSupportedServicesList():  ECDH1_DERIVE is available");
                   	}
                	servicesList.add(new SupportedServices("KeyAgreement","ECDH",
                			"com.ibm.crypto.pkcs11impl.provider.ECDHPKCS11KeyAgreement",
                					null,i));
                    aliases = new String[]{"1.2.840.10045.2.1", "OID.1.2.840.10045.2.1"};
	            	servicesList.add(new SupportedServices("AlgorithmParameters","EC",
	            			"com.ibm.security.ec.ECParameters",
	            					aliases,i));
	            	servicesList.add(new SupportedServices("KeyFactory","ECDH",
	            			"com.ibm.crypto.pkcs11impl.provider.PKCS11ECKeyFactory",
	            					null,i));
                	break;

                case 4177: // CKM_ECDH1_COFACTOR_DERIVE
                	if (debugDeriveKey != null)
                	{
                		System.out.println("Config.java:  getSupportedServicesList():  ECDH1_COFACTOR_DERIVE is available");
                   	}
                	servicesList.add(new SupportedServices("KeyAgreement","ECDHCofactor",
                			"com.ibm.crypto.pkcs11impl.provider.ECDHCofactorPKCS11KeyAgreement",
                					null,i));
                    aliases = new String[]{"1.2.840.10045.2.1", "OID.1.2.840.10045.2.1"};
	            	servicesList.add(new SupportedServices("AlgorithmParameters","EC",
	            			"com.ibm.security.ec.ECParameters",
	            					aliases,i));
	            	servicesList.add(new SupportedServices("KeyFactory","ECDH",
	            			"com.ibm.crypto.pkcs11impl.provider.PKCS11ECKeyFactory",
	            					null,i));
                	break;

                // ECMQV is recognised and logged but registers no service.
                case 4178: // CKM_ECMQV_DERIVE
                	if (debugDeriveKey != null)
                	{
                		System.out.println("Config.java:  getSupportedServicesList():  ECMQV_DERIVE is available");
                   	}
                	break;
    
                    /* 
                     * The AES mechanism's
                     * 
                     * This list of Mechs also contain the SecretKeyFactory 
                     * since the AES mech only apply to a secret AES key
                     */
                case 4224: // CKM_AES_KEY_GEN
                	// AES key generation also registers AES parameters and the AES key factory.
                	aliases = null;
                	servicesList.add(new SupportedServices("KeyGenerator","AES",
                			"com.ibm.crypto.pkcs11impl.provider.GeneralPKCS11KeyGenerator",
                			aliases,i));
                	aliases = null;
                	servicesList.add(new SupportedServices("AlgorithmParameters","AES",
                			"com.ibm.crypto.pkcs11impl.provider.AESParameters",
                			aliases,i));
                	
                	aliases = null;
                	servicesList.add(new SupportedServices("SecretKeyFactory","AES",
                			"com.ibm.crypto.pkcs11impl.provider.GeneralPKCS11KeyFactory",
                			aliases,i));
                    break;
                    
                case 4225: // CKM_AES_ECB
                    // The mech CKM_AES_ECB is used for 
                	// the AES/ECB/NoPadding transformation
                	aliases = new String[]{"AES"};
                	servicesList.add(new SupportedServices("Cipher","AES/ECB/NoPadding",
                			"com.ibm.crypto.pkcs11impl.provider.PKCS11AENP",
                			aliases,i));
                    break;
                case 4226: // CKM_AES_CBC
                	// The mech CKM_AES_CBC is used for 
                	// the AES/CBC/NoPadding transformation
                	aliases = null;
                	servicesList.add(new SupportedServices("Cipher","AES/CBC/NoPadding",
                			"com.ibm.crypto.pkcs11impl.provider.PKCS11ACNP",
                			aliases,i));
                    break;
                case 4229: // CKM_AES_CBC_PAD
                	// The mech CKM_AES_CBC_PAD is used for 
                	// the AES/CBC/PKCS5Padding transformation
                	aliases = null;
                	servicesList.add(new SupportedServices("Cipher","AES/CBC/PKCS5Padding",
                			"com.ibm.crypto.pkcs11impl.provider.PKCS11ACP",
                			aliases,i));
                	
                	aliases = null;
                	servicesList.add(new SupportedServices("Cipher","AES/CBC/Pad",
                			"com.ibm.crypto.pkcs11impl.provider.PKCS11ACPAD",
                			aliases,i));
                	
                    break;
                // GCM registers only the AES/GCM/NoPadding cipher, with no aliases.
                case 4231: // CKM_AES_GCM
                	// The mech CKM_AES_GCM is used for 
                	// the AES/GCM/NoPadding transformation
                	aliases = null;
                	servicesList.add(new SupportedServices("Cipher","AES/GCM/NoPadding",
                			"com.ibm.crypto.pkcs11impl.provider.PKCS11AGNP",
                			aliases,i));
                    
                    break;

                    /* 
                     * The Blowfish mechanism's
                     */
                case 4240: // CKM_BLOWFISH_KEY_GEN
                	aliases = null;
                	servicesList.add(new SupportedServices("KeyGenerator","Blowfish",
                			"com.ibm.crypto.pkcs11impl.provider.GeneralPKCS11KeyGenerator",
                			aliases,i));
                	aliases = null;
                	servicesList.add(new SupportedServices("AlgorithmParameters","Blowfish",
                			"com.ibm.crypto.pkcs11impl.provider.BlowfishParameters",
                			aliases,i));
                	aliases = null;
                	servicesList.add(new SupportedServices("SecretKeyFactory","Blowfish",
                			"com.ibm.crypto.pkcs11impl.provider.GeneralPKCS11KeyFactory",
                			aliases,i));
                    break;
                case 4241: // CKM_BLOWFISH_CBC
                	aliases = new String[]{"Blowfish/CBC/NoPadding"};
                	servicesList.add(new SupportedServices("Cipher","Blowfish/CBC/NoPadding",
                			"com.ibm.crypto.pkcs11impl.provider.PKCS11BCNP",
                			aliases,i));
                    break;

                // DH parameter generation also registers the DH AlgorithmParameters.
                case 8193: // CKM_DH_PKCS_PARAMETER_GEN
                    aliases = new String[]{"DiffieHellman"};
                    servicesList.add(new SupportedServices("AlgorithmParameterGenerator","DH",
                    		"com.ibm.crypto.pkcs11impl.provider.DHPKCS11ParameterGenerator",
                    				aliases,i));
                    aliases = new String[]{"DiffieHellman"};
                    servicesList.add(new SupportedServices("AlgorithmParameters","DH",
                            "com.ibm.crypto.pkcs11impl.provider.DHPKCS11Parameters",
                                    aliases,i));
                    break;

                // Any mechanism not listed adds no service but stays in supportedMechanisms.
                default:
                    break;
                }
        }
        
        // When the token has no combined hash-and-sign mechanism, build the
        // signature from the separate digest and raw RSA/DSA mechanisms.

        // MD2withRSA
        if ((!rsamd2 && rsapkcs && !rsax509 && md2) || (!rsamd2 && rsapkcs && rsax509 && md2)) {
            // The two clauses reduce to: no combined MD2 RSA mechanism, RSA_PKCS present and MD2
            // present, whatever rsax509 is. The service records mechanism 1, RSA_PKCS, so RSA_PKCS
            // is preferred when both raw RSA mechanisms exist.
            aliases = new String[]{"PKCS11MD2withRSA","MD2/RSA","OID.1.2.840.113549.1.1.2","1.2.840.113549.1.1.2",
                    "OID.1.3.14.3.2.24","1.3.14.3.2.24"};
            servicesList.add(new SupportedServices("Signature","MD2withRSA",
                    "com.ibm.crypto.pkcs11impl.provider.GeneralSignatureSingleRSA", aliases, 1));
            if (debug != null) {
                System.out.println("\nConfig.java:  MD2withRSA     is NOT available on the hardware");
                System.out.println("\nConfig.java:  RSA_PKCS       is     available on the hardware");
                System.out.println("\nConfig.java:  MD2            is     available on the hardware");
            }
        }
        // Falls back to RSA_X_509, mechanism 3, only when RSA_PKCS is absent, so at most one of
        // the two composite MD2withRSA entries is added.
        if (!rsamd2 && !rsapkcs && rsax509 && md2) {
            aliases = new String[]{"PKCS11MD2withRSA","MD2/RSA","OID.1.2.840.113549.1.1.2","1.2.840.113549.1.1.2",
                    "OID.1.3.14.3.2.24","1.3.14.3.2.24"};
            servicesList.add(new SupportedServices("Signature","MD2withRSA",
                    "com.ibm.crypto.pkcs11impl.provider.GeneralSignatureSingleRSA", aliases, 3));
            if (debug != null) {
                System.out.println("\nConfig.java:  MD2withRSA     is NOT available on the hardware");
                System.out.println("\nConfig.java:  RSA_X_509      is     available on the hardware");
                System.out.println("\nConfig.java:  MD2            is     available on the hardware");
            }
        }

        // MD5withRSA
        if ((!rsamd5 && rsapkcs && !rsax509 && md5) || (!rsamd5 && rsapkcs && rsax509 && md5)) {
            // MD5 follows the same pattern. Token mechanisms 1, 3 and 528 without 5 give one
            // composite MD5withRSA on mechanism 1; with 5 present, neither composite is added.
            aliases = new String[]{"PKCS11MD5withRSA","MD5/RSA","OID.1.2.840.113549.1.1.4","1.2.840.113549.1.1.4",
                    "OID.1.3.14.3.2.25","1.3.14.3.2.25"};
            servicesList.add(new SupportedServices("Signature","MD5withRSA",
                    "com.ibm.crypto.pkcs11impl.provider.GeneralSignatureSingleRSA", aliases, 1));
            if (debug != null) {
                System.out.println("\nConfig.java:  MD5withRSA     is NOT available on the hardware");
                System.out.println("\nConfig.java:  RSA_PKCS       is     available on the hardware");
                System.out.println("\nConfig.java:  MD5            is     available on the hardware");
            }
        }
        if (!rsamd5 && !rsapkcs && rsax509 && md5) {
            aliases = new String[]{"PKCS11MD5withRSA","MD5/RSA","OID.1.2.840.113549.1.1.4","1.2.840.113549.1.1.4",
                    "OID.1.3.14.3.2.25","1.3.14.3.2.25"};
            servicesList.add(new SupportedServices("Signature","MD5withRSA",
                    "com.ibm.crypto.pkcs11impl.provider.GeneralSignatureSingleRSA", aliases, 3));
            if (debug != null) {
                System.out.println("\nConfig.java:  MD5withRSA     is NOT available on the hardware");
                System.out.println("\nConfig.java:  RSA_X_509      is     available on the hardware");
                System.out.println("\nConfig.java:  MD5            is     available on the hardware");
            }
        }

        // SHA1withRSA
        if ((!rsasha && rsapkcs && !rsax509 && sha) || (!rsasha && rsapkcs && rsax509 && sha)) {
            // SHA-1 uses the same rule: RSA_PKCS first, recording mechanism 1.
            aliases = new String[]{"PKCS11SHA1withRSA","SHA-1withRSA","SHA-1/RSA","SHA1/RSA","SHA/RSA",
                    "SHAwithRSA","RSA","OID.1.3.14.3.2.26","1.3.14.3.2.26","OID.1.2.840.113549.1.1.5",
                    "1.2.840.113549.1.1.5"};
            servicesList.add(new SupportedServices("Signature","SHA1withRSA",
                    "com.ibm.crypto.pkcs11impl.provider.GeneralSignatureSingleRSA", aliases, 1));
            if (debug != null) {
                System.out.println("\nConfig.java:  SHA1withRSA    is NOT available on the hardware");
                System.out.println("\nConfig.java:  RSA_PKCS       is     available on the hardware");
                System.out.println("\nConfig.java:  SHA1           is     available on the hardware");
            }
        }
        if (!rsasha && !rsapkcs && rsax509 && sha) {
            // RSA_X_509 composite for SHA-1, recording mechanism 3.
            aliases = new String[]{"PKCS11SHA1withRSA","SHA-1withRSA","SHA-1/RSA","SHA1/RSA","SHA/RSA",
                    "SHAwithRSA","RSA","OID.1.3.14.3.2.26","1.3.14.3.2.26","OID.1.2.840.113549.1.1.5",
                    "1.2.840.113549.1.1.5"};
            servicesList.add(new SupportedServices("Signature","SHA1withRSA",
                    "com.ibm.crypto.pkcs11impl.provider.GeneralSignatureSingleRSA", aliases, 3));
            if (debug != null) {
                System.out.println("\nConfig.java:  SHA1withRSA    is NOT available on the hardware");
                System.out.println("\nConfig.java:  RSA_X_509      is     available on the hardware");
                System.out.println("\nConfig.java:  SHA1           is     available on the hardware");
            }
        }

        // SHA224withRSA
        if ((!rsasha224 && rsapkcs && !rsax509 && sha224) || (!rsasha224 && rsapkcs && rsax509 && sha224)) {
            // SHA-224 composite on RSA_PKCS, recording mechanism 1.
            aliases = new String[]{"SHA224withRSA","SHA-224withRSA","SHA-224/RSA","SHA224/RSA",
                    "OID.1.2.840.113549.1.1.14","1.2.840.113549.1.1.14"};
            servicesList.add(new SupportedServices("Signature","SHA224withRSA",
                    "com.ibm.crypto.pkcs11impl.provider.GeneralSignatureSingleRSA", aliases, 1));
            if (debug != null) {
                System.out.println("\nConfig.java:  SHA224withRSA  is NOT available on the hardware");
                System.out.println("\nConfig.java:  RSA_PKCS       is     available on the hardware");
                System.out.println("\nConfig.java:  SHA224         is     available on the hardware");
            }
        }
        if (!rsasha224 && !rsapkcs && rsax509 && sha224) {
            aliases = new String[]{"SHA224withRSA","SHA-224withRSA","SHA-224/RSA","SHA224/RSA",
                    "OID.1.2.840.113549.1.1.14","1.2.840.113549.1.1.14"};
            servicesList.add(new SupportedServices("Signature","SHA224withRSA",
                    "com.ibm.crypto.pkcs11impl.provider.GeneralSignatureSingleRSA", aliases, 3));
            if (debug != null) {
                System.out.println("\nConfig.java:  SHA224withRSA  is NOT available on the hardware");
                System.out.println("\nConfig.java:  RSA_X_509      is     available on the hardware");
                System.out.println("\nConfig.java:  SHA224         is     available on the hardware");
            }
        }

        // SHA256withRSA
        if ((!rsasha256 && rsapkcs && !rsax509 && sha256) || (!rsasha256 && rsapkcs && rsax509 && sha256)) {
            // SHA-256 composite on RSA_PKCS, recording mechanism 1.
            aliases = new String[]{"SHA2withRSA","SHA2/RSA","SHA-256withRSA","SHA-256/RSA","SHA256/RSA",
                    "OID.1.2.840.113549.1.1.11","1.2.840.113549.1.1.11"};
            servicesList.add(new SupportedServices("Signature","SHA256withRSA",
                    "com.ibm.crypto.pkcs11impl.provider.GeneralSignatureSingleRSA", aliases, 1));
            if (debug != null) {
                System.out.println("\nConfig.java:  SHA256withRSA  is NOT available on the hardware");
                System.out.println("\nConfig.java:  RSA_PKCS       is     available on the hardware");
                System.out.println("\nConfig.java:  SHA256         is     available on the hardware");
            }
        }
        if (!rsasha256 && !rsapkcs && rsax509 && sha256) {
            aliases = new String[]{"SHA2withRSA","SHA2/RSA","SHA-256withRSA","SHA-256/RSA","SHA256/RSA",
                    "OID.1.2.840.113549.1.1.11","1.2.840.113549.1.1.11"};
            servicesList.add(new SupportedServices("Signature","SHA256withRSA",
                    "com.ibm.crypto.pkcs11impl.provider.GeneralSignatureSingleRSA", aliases, 3));
            if (debug != null) {
                System.out.println("\nConfig.java:  SHA256withRSA  is NOT available on the hardware");
                System.out.println("\nConfig.java:  RSA_X_509      is     available on the hardware");
                System.out.println("\nConfig.java:  SHA256         is     available on the hardware");
            }
        }

        // SHA384withRSA
        if ((!rsasha384 && rsapkcs && !rsax509 && sha384) || (!rsasha384 && rsapkcs && rsax509 && sha384)) {
            // SHA-384 composite on RSA_PKCS, recording mechanism 1.
            aliases = new String[]{"SHA3withRSA","SHA3/RSA","SHA-384withRSA","SHA-384/RSA","SHA384/RSA",
                    "OID.1.2.840.113549.1.1.12","1.2.840.113549.1.1.12"};
            servicesList.add(new SupportedServices("Signature","SHA384withRSA",
                    "com.ibm.crypto.pkcs11impl.provider.GeneralSignatureSingleRSA", aliases, 1));
            if (debug != null) {
                System.out.println("\nConfig.java:  SHA384withRSA  is NOT available on the hardware");
                System.out.println("\nConfig.java:  RSA_PKCS       is     available on the hardware");
                System.out.println("\nConfig.java:  SHA384         is     available on the hardware");
            }
        }
        if (!rsasha384 && !rsapkcs && rsax509 && sha384) {
            aliases = new String[]{"SHA3withRSA","SHA3/RSA","SHA-384withRSA","SHA-384/RSA","SHA384/RSA",
                    "OID.1.2.840.113549.1.1.12","1.2.840.113549.1.1.12"};
            servicesList.add(new SupportedServices("Signature","SHA384withRSA",
                    "com.ibm.crypto.pkcs11impl.provider.GeneralSignatureSingleRSA", aliases, 3));
            if (debug != null) {
                System.out.println("\nConfig.java:  SHA384withRSA  is NOT available on the hardware");
                System.out.println("\nConfig.java:  RSA_X_509      is     available on the hardware");
                System.out.println("\nConfig.java:  SHA384         is     available on the hardware");
            }
        }

        // SHA512withRSA
        if ((!rsasha512 && rsapkcs && !rsax509 && sha512) || (!rsasha512 && rsapkcs && rsax509 && sha512)) {
            // SHA-512 composite on RSA_PKCS, recording mechanism 1.
            aliases = new String[]{"SHA5withRSA","SHA5/RSA","SHA-512withRSA","SHA-512/RSA","SHA512/RSA",
                    "OID.1.2.840.113549.1.1.13","1.2.840.113549.1.1.13"};
            servicesList.add(new SupportedServices("Signature","SHA512withRSA",
                    "com.ibm.crypto.pkcs11impl.provider.GeneralSignatureSingleRSA", aliases, 1));
            if (debug != null) {
                System.out.println("\nConfig.java:  SHA512withRSA  is NOT available on the hardware");
                System.out.println("\nConfig.java:  RSA_PKCS       is     available on the hardware");
                System.out.println("\nConfig.java:  SHA512         is     available on the hardware");
            }
        }
        if (!rsasha512 && !rsapkcs && rsax509 && sha512) {
            aliases = new String[]{"SHA5withRSA","SHA5/RSA","SHA-512withRSA","SHA-512/RSA","SHA512/RSA",
                    "OID.1.2.840.113549.1.1.13","1.2.840.113549.1.1.13"};
            servicesList.add(new SupportedServices("Signature","SHA512withRSA",
                    "com.ibm.crypto.pkcs11impl.provider.GeneralSignatureSingleRSA", aliases, 3));
            if (debug != null) {
                System.out.println("\nConfig.java:  SHA512withRSA  is NOT available on the hardware");
                System.out.println("\nConfig.java:  RSA_X_509      is     available on the hardware");
                System.out.println("\nConfig.java:  SHA512         is     available on the hardware");
            }
        }

        // SHAxwithDSA built from CKM_DSA and a digest mechanism
        if (!dsasha && dsa && sha) {
            // Composite SHA1withDSA over CKM_DSA, mechanism 17, added when the token has SHA-1 but
            // no combined DSA_SHA1.
            aliases = new String[]{"PKCS11SHA1withDSA","SHA-1withDSA","SHA-1/DSA","SHA1/DSA","SHA/DSA",
                    "SHAwithDSA","DSAwithSHA1","DSA","DSS","OID.1.3.14.3.2.13","1.3.14.3.2.13",
                    "OID.1.2.840.10040.4.3","1.2.840.10040.4.3","OID.1.3.14.3.2.27","1.3.14.3.2.27"};
            servicesList.add(new SupportedServices("Signature","SHA1withDSA",
                    "com.ibm.crypto.pkcs11impl.provider.PKCS11SHA1withDSASingle", aliases, 17));
        }
        // The SHA-2 with DSA composites depend only on CKM_DSA and the digest, since the switch
        // handles no combined SHA-2 DSA mechanism.
        if (dsa && sha224) {
            aliases = new String[]{"SHA224withDSA","2.16.840.1.101.3.4.3.1","OID 2.16.840.1.101.3.4.3.1"};
            servicesList.add(new SupportedServices("Signature","SHA224withDSA",
                    "com.ibm.crypto.pkcs11impl.provider.PKCS11SHAwithDSA$PKCS11SHA224withDSA", aliases, 17));
        }
        if (dsa && sha256) {
            aliases = new String[]{"SHA256withDSA","2.16.840.1.101.3.4.3.2","OID 2.16.840.1.101.3.4.3.2"};
            servicesList.add(new SupportedServices("Signature","SHA256withDSA",
                    "com.ibm.crypto.pkcs11impl.provider.PKCS11SHAwithDSA$PKCS11SHA256withDSA", aliases, 17));
        }
        if (dsa && sha384) {
            aliases = new String[]{"SHA384withDSA","2.16.840.1.101.3.4.3.3","OID 2.16.840.1.101.3.4.3.3"};
            servicesList.add(new SupportedServices("Signature","SHA384withDSA",
                    "com.ibm.crypto.pkcs11impl.provider.PKCS11SHAwithDSA$PKCS11SHA384withDSA", aliases, 17));
        }
        if (dsa && sha512) {
            aliases = new String[]{"SHA512withDSA","2.16.840.1.101.3.4.3.4","OID 2.16.840.1.101.3.4.3.4"};
            servicesList.add(new SupportedServices("Signature","SHA512withDSA",
                    "com.ibm.crypto.pkcs11impl.provider.PKCS11SHAwithDSA$PKCS11SHA512withDSA", aliases, 17));
        }

        // Services always supported
    	aliases = new String[]{"PKCS11DeviceRNG"};
        // Added whatever the token supports, with -1 as the mechanism value.
        servicesList.add(new SupportedServices("SecureRandom","IBMSecureRandom",
                "com.ibm.crypto.pkcs11impl.provider.SecureRandom",
                        aliases,-1));

        aliases = new String[]{"X.509"};
        servicesList.add(new SupportedServices("CertificateFactory","X509",
                "com.ibm.crypto.pkcs11impl.provider.X509Factory",
                        aliases,-1));

        aliases = null;
        // The key store is added for every token, with no aliases.
        servicesList.add(new SupportedServices("KeyStore","PKCS11IMPLKS",
                "com.ibm.crypto.pkcs11impl.provider.PKCS11KeyStore",
                        aliases,-1));
        
        // Every call builds a new set.
        return servicesList;
    }
    
    /**
     * Boxes each int in order, keeping duplicates, into a new list that getSupportedServices may
     * then shrink; a null array throws NullPointerException at list.length.
     */
    private ArrayList<Integer> convertToArrayList(int[] list) {
    	
    	// Get the length of the list
        int len = list.length;

        // Create an array list of that size
        ArrayList<Integer> arrayList = new ArrayList<Integer>(len);

        // Set all the values into the arraylist
        for(int i = 0; i < len; i++) {
            arrayList.add( new Integer(list[i]));
        }

        // Return arraylist
        return arrayList;
    }
    
    /**
     * Manual check driven by a config file path in args[0]; every failure, including a missing
     * argument, is caught and printed.
     */
    public static void main(String[] args) {
    	
    	try {
    		
            // The static helpers read the file on their own, without the full parse and its
            // checks.
            String name = getProviderNameSuffix(args[0]);
            String desc = getDescription(args[0]);
            System.out.println("Testing the static methods");
            System.out.println(name + " " + desc);

            System.out.println("****************************");
            System.out.println("Testing the object methods");
            // The full parse here applies all format checks and may throw where the static helpers
            // did not.
            Config config = new Config(args[0]);
            System.out.println("library = " + config.getLibraryName());
            System.out.println("name = " + config.getProviderNameSuffix());
            System.out.println("description = " + config.getDescription());
            System.out.println("tokenlabel = " + config.getTokenLabel());
            System.out.println("slotindex = " + config.getSlotIndex());
            System.out.println("slot = " + config.getSlot());
			
            //********* Test the mechanismlist
            ArrayList<Integer> al;
			// At most one of the two mechanism lists is non-null.
			al = config.getDisabledMechanisms();
            if (al != null) {
                 System.out.print("disabledMechanisms = ");
                 for(int i = 0; i < al.size(); i++) {
                     String s = PKCS11Mechanism.typeToString(((Integer)al.get(i)).intValue());
                     System.out.print(s+", ");
                 }
                 System.out.println("");
            }
            
            al = config.getEnabledMechanisms();
            if (al != null) {
                System.out.print("enabledMechanisms = ");
                for(int i = 0; i < al.size(); i++) {
                    String s = PKCS11Mechanism.typeToString(((Integer)al.get(i)).intValue());
                    System.out.print(s+", ");
                }
                System.out.println("");
           }
                        
           //********** Test the attributes
           HashMap<Integer,Object> hm = 
        	   config.getAttributes("GENERATE",PKCS11Object.SECRET_KEY, PKCS11Object.AES);
           // The map printed here comes from a GENERATE, secret key, AES query and is empty when
           // no attributes block matches it.
           System.out.print("Attributes = ");
           
           Iterator<Map.Entry<Integer,Object>> i = hm.entrySet().iterator();
           while (i.hasNext()) {
        	    Map.Entry<Integer,Object> entry = i.next();
        	    String key = PKCS11Object.typeToString(entry.getKey().intValue());
        	    System.out.print(key + " = " + entry.getValue()
                        + ", "); 
           }
           System.out.println();

           //********** Test the supported services list
           System.out.println();
           System.out.println("Testing SupportedServices:");
           // The hex values map onto switch cases. 0x133, 0x132 and 0x131 are 307, 306 and 305
           // (DES3), 0x210 is 528 (MD5), and 0x1040 to 0x1052 are 4160 to 4178 (EC). 0x1040
           // appears twice, and 0x1042 = 4162 falls to default.
           int[] tokenMechanisms = {0x0, 0x3, 0x5, 0x133 ,0x132 ,0x131 ,0x210 ,0x1040, 0x1040, 0x1041, 0x1042 ,0x1050, 0x1051, 0x1052}; 
           // This call also sets supportedMechanisms for this Config.
           SupportedServices[] services = config.getSupportedServices(tokenMechanisms);
           for (int ii=0; ii<services.length; ii++) {
                System.out.println("Service["+ii+"]:");
                System.out.println("Type:"+services[ii].getType());
                System.out.println("Algorithm:"+services[ii].getAlgorithm());
                System.out.println("ClassName:"+services[ii].getClassName());
                System.out.println("Alaises:");
                // Aliases may be null, in which case only the blank line below follows.
                String[] myAlaises = services[ii].getAlaises();
                if (myAlaises != null) {
                    for (int jj=0; jj<myAlaises.length; jj++) {
                        System.out.println(myAlaises[jj]);
                    }
                    System.out.println("\n\n");
                }
                System.out.println();
          }
           System.out.println("\n. . . done");
        }
        catch (Exception e) {
        	e.printStackTrace();
        }		
	}
}
