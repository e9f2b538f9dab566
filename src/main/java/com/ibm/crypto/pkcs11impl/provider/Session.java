package com.ibm.crypto.pkcs11impl.provider;

import com.ibm.misc.Debug;
import com.ibm.pkcs11.PKCS11Exception;
import com.ibm.pkcs11.PKCS11Object;
import com.ibm.pkcs11.PKCS11Session;

import java.lang.management.ManagementFactory;
import java.math.BigInteger;
import java.security.ProviderException;
import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * A class to represent PKCS 11 Session objects
 */
public class Session			{
    private static final long MAX_IDLE_TIME = 180000L;
    private SessionManager manager;
    protected PKCS11Session session;
    private Object sessionID;

    private static Hashtable sessionsWithAHardwareCallOutstanding = new Hashtable();
    private static final Object lock = new Object();

    private boolean isObjSess;
    private boolean hasObjs;
    private long    lastAccess;
    private final AtomicInteger createdObjects;

    private static Debug debug = Debug.getInstance("pkcs11impl");
    private static Debug debugSession = Debug.getInstance("session");
    private static Debug debugDeriveKey = Debug.getInstance("kdf");
    private static String className = "com.ibm.crypto.pkcs11impl.provider.Session";

    /**
     * Constructor creating a Session object relating to the specified Session.
     * @param sess  a PKCS11Session
     */

    Session(SessionManager manager, PKCS11Session sess, boolean isObjSess) {
		this.manager  = manager;
		this.session  = sess;
		if (session != null) {
			this.sessionID = session.getID();
		}
		this.isObjSess = isObjSess;
		this.lastAccess = System.currentTimeMillis();
		this.createdObjects = new AtomicInteger();
    }

    /*
     * Returns true if the session has cryptographic objects associated with it.
     *
     * @return  true if the session has cryptographic objects associated
     * with it (i.e., if objects have been created on the token while
     * this session has been open.)
     */
    boolean hasObjects()	{
    	return createdObjects.intValue() > 0;
    }

    void addObject() {
    	createdObjects.incrementAndGet();
    }
    void removeObject() {
    	int n = createdObjects.decrementAndGet();
    	if (n == 0) {
    		manager.demoteObjSession(this);
       	} else if (n < 0) {
    		throw new ProviderException("Internal error: objects created " + n);
    	}
    }
    int[]	getMechanismList() 			{
		logEntry("getMechanismList");
		int[] myInts = null;
		try {
			myInts = session.getSlot().getMechanismList();
		} catch (PKCS11Exception ex) {
			logExit("getMechanismList");
			throw ex;
		}
		logExit("getMechanismList");
		return myInts;
    }
    void setObjSession(boolean isObjSession) {
		isObjSess = isObjSession;
    }
    boolean isAlive(long currentTime) {
    	return currentTime - lastAccess < MAX_IDLE_TIME;
    }

    void setAccessTime(long time) {
    	lastAccess = time;
    }

    long getAccessTime() {
    	return lastAccess;
    }

    /**
     *	@param isSo	if true, an SO login is done; if false, a normal user
     * 	login is done
     *	@param PIN	the PIN
     *	@exception	PKCS11Exception
     */
	public void login(boolean isSo, Object PIN) throws PKCS11Exception		{
		logEntry("login.");
		try {
			session.login(isSo, PIN);
		} catch (PKCS11Exception ex) {
			logExit("login");
			throw ex;
		}
		logExit("login");
	}

    /** @exception PKCS11Exception */
	public void logout() throws PKCS11Exception			{
		logEntry("logout.");
		try {
			session.logout();
		} catch (PKCS11Exception ex) {
			logExit("logout");
			throw ex;
		}
		logExit("logout");
	}

    /**
     * Create a PKCS11Object representing some complicated pkcs11 data object
     * (e.g., a secret key, RSA public key, etc.)
     * @param attrTypes    the types of the attributes
     * @param attrValues   the values of the attributes.
     * @exception PKCS11Exception
     */
	public PKCS11Object createObject(int[] attrTypes, Object[] attrValues)
					throws PKCS11Exception			{
		logEntry("createObject.");
		PKCS11Object obj = null;
		try {
			obj = session.createObject(attrTypes, attrValues);	
		} catch (PKCS11Exception ex) {
			logExit("createObject");
			throw ex;
		}
		logExit("createObject");
		return obj;
	}

    /**
     * Deletes a cryptographic object.
     */
	public void destroyObject(PKCS11Object obj) throws PKCS11Exception		{
		logEntry("destroyObject.");
		try {
			session.destroyObject(obj);
		} catch (PKCS11Exception ex) {
			logExit("destroyObject");
			throw ex;
		}
		logExit("destroyObject");
	}


    public boolean getBoolAttributeValue(PKCS11Object obj, int attribute)	{
    	try {
	    	logEntry("getBoolAttributeValue.");
	    	boolean value;
	    	try {
	    		value = session.getBoolAttributeValue(obj, attribute);
	    	} catch (PKCS11Exception ex) {
	    		logExit("getBoolAttributeValue");
	    		throw ex;
	    	}
	    	logExit("getBoolAttributeValue");
	    	return value;
    	} catch (PKCS11Exception ex) {
    		// a failed lookup counts as false
    		return false;
    	}
    }

	/**
	 * Used to get an attribute value from a PKCS11 cryptographic object.
	 * @param obj   the PKCS11Object to get the attributes from
	 * @param attr  the attribute ID you'd like to get values for
	 * @return 	the value of the requested attribute, or null
	 * if value does not exist.
	 */
	public Object getAttrValue(PKCS11Object obj, int attr) {
		Object rtn;
		try {
			logEntry("getAttributeValue.");
			try {
				rtn = session.getAttributeValue(obj, attr);
			} catch (PKCS11Exception ex) {
				logExit("getAttributeValue");
				throw ex;
			}
			logExit("getAttributeValue");
		} catch (PKCS11Exception ex) {
			if (debug != null) {
				debug.text(16384L, className, "getAttrValue",
						"return null, attr=" + attr);
			}
			rtn = null;
		}
		return rtn;
	}

	/**
	 * Used to get attribute values from a PKCS11 cryptographic object.
	 * @param obj   the PKCS11Object to get the attributes from
	 * @param attrs  the attribute IDs you'd like to get values for
	 * @return 	the values of the requested attributes.  If any of
	 * the requested types are not present, then the corresponding position
	 * in the return array will be null.
	 */

    public Object[] getAttrValues(PKCS11Object obj, int[] attrs) {
    	Object[] rtn;
    	try {
    		logEntry("getAttributeValues.");
    		try {
    			rtn = session.getAttributeValues(obj, attrs, attrs.length);
    		} catch (PKCS11Exception ex) {
    			logExit("getAttributeValues");
    			throw ex;
    		}
    		logExit("getAttributeValues");
    	} catch (PKCS11Exception ex) {
    		if (debug != null) {
    			debug.text(16384L, className, "getAttrValues",
    					"exception = " + ex.getMessage());
    		}

    		/*
    		 * Fall back to fetching each attribute on its own, so that
    		 * attributes which are not available come back as null.
    		 */
    		rtn = new Object[attrs.length];
    		for (int i=0;i<attrs.length;i++) {
    			rtn[i] = getAttrValue(obj, attrs[i]);
    		}
    	}
    	return rtn;
    }


    /** @exception PKCS11Exception */
	public void seedRandom(byte[] data, int offset, int len)
							throws PKCS11Exception	{
		logEntry("seedRandom.");
		try {
			session.seedRandom(data, offset, len);
		} catch (PKCS11Exception ex) {
			logExit("seedRandom");
			throw ex;
		}
		logExit("seedRandom");
	}

    /** @exception PKCS11Exception */
    public void generateRandom(byte[] outdata, int outoffset, int len)
								throws PKCS11Exception 		{
		logEntry("generateRandom.");
		try {
			session.generateRandom(outdata, outoffset, len);
		} catch (PKCS11Exception ex) {
			logExit("generateRandom");
			throw ex;
		}
		logExit("generateRandom");
    }

    /**
     * Generates a keypair.
     * @param mech  the mechanism to use for key generation
     * @param param the mechanism parameter
     * @param pubTypes types of the public key attributes
     * @param pubValues values of the public key attributes
     * @param privTypes types of the private key attributes
     * @param privValues values of the private key attributes
     * @exception PKCS11Exception
     */
    public PKCS11Object[] generateKeyPair( int mech,
		Object param, int[] pubTypes, Object[] pubValues,
		int[] privTypes, Object[] privValues) throws PKCS11Exception	{

		logEntry("generateKeyPair.");
		PKCS11Object[] kp = null;
		try {
			kp = session.generateKeyPair(mech, param, pubTypes, pubValues,
			                                         privTypes, privValues);
		} catch (PKCS11Exception ex) {
			logExit("generateKeyPair");
			throw ex;
		}
		logExit("generateKeyPair");
		return kp;
    }

    /** @exception PKCS11Exception */
    public PKCS11Object generateKey(int mech, Object param,
    	int[] attrTypes, Object[] attrValues) throws PKCS11Exception	{

		logEntry("generateKey.");
		PKCS11Object key = null;
		try {
			key = session.generateKey(mech, param, attrTypes, attrValues);
		} catch (PKCS11Exception ex) {
			logExit("generateKey");
			throw ex;
		}
		logExit("generateKey");
		return key;
    }

	public SessionManager getSessionManager() {
		return manager;
	}

 
    /**
     * Get an attribute value which is an instance of java.math.BigInteger
     */
    public BigInteger getBigIntegerAttributeValue(PKCS11Object obj, int type)
								throws PKCS11Exception 			{
    	if (PKCS11Object.valueClass(type) != BigInteger.class) {
    		// CKR_ATTRIBUTE_TYPE_INVALID
    		throw new PKCS11Exception(18);
    	}

		logEntry("getAttributeValue (for BigInteger).");
		BigInteger value = null;
		try {
			value = (BigInteger)session.getAttributeValue(obj,type);
		} catch (PKCS11Exception ex) {
			logExit("getAttributeValue (for BigInteger)");
			throw ex;
		}
		logExit("getAttributeValue (for BigInteger)");
		return value;
    }

 
    /** @exception PKCS11Exception */
    public int sign(byte[] indata, int inoffset, int inlen,
    				byte[] outdata, int outoffset) throws PKCS11Exception 		{
		logEntry("sign.");
		int value;
		try {
			value = session.sign(indata, inoffset, inlen, outdata, outoffset);
		} catch (PKCS11Exception ex) {
			logExit("sign");
			throw ex;
		}
		logExit("sign");
		return value;
    }

    /** @exception PKCS11Exception */
    public void signInit(int mech, Object param, PKCS11Object key)
    		throws PKCS11Exception 		{
		logEntry("signInit.");
		try {
			session.signInit(mech, param, key);
		} catch (PKCS11Exception ex) {
			logExit("signInit");
			throw ex;
		}
		logExit("signInit");
    }

    /** @exception PKCS11Exception */
    public void signUpdate(byte[] indata, int inoffset, int inlen)
    							throws PKCS11Exception 		{
		logEntry("signUpdate.");
		try {
			session.signUpdate(indata, inoffset, inlen);
		} catch (PKCS11Exception ex) {
			logExit("signUpdate");
			throw ex;
		}
		logExit("signUpdate");
    }


    /** @exception PKCS11Exception */
    public int signFinal(byte[] outdata, int outoffset)
    					throws PKCS11Exception		{
		logEntry("signFinal.");
		int value;
		try {
			value = session.signFinal(outdata, outoffset);
		} catch (PKCS11Exception ex) {
			logExit("signFinal");
			throw ex;
		}
		logExit("signFinal");
		return value;
    }

    /**
     * Creates a new ojbect by copying an existing one.  New object will have
     * the same value as the original, unless overridden by something in the new
     * template
     * @param attrTypes  the types of the attributes you'd like to set for the
     * new object
     * @param attrValues the values of the attributes you'd like to set for the
     * new object
     * @exception PKCS11Exception
     */
    public PKCS11Object copy(PKCS11Object origObj, int[] attrTypes,
    						Object[] attrValues) throws PKCS11Exception			  {
		logEntry("copy.");
		PKCS11Object obj = null;
		try {
			obj = session.copy(origObj, attrTypes, attrValues);
		} catch (PKCS11Exception ex) {
			logExit("copy");
			throw ex;
		}
		logExit("copy");
		return obj;
    }


    /** @exception PKCS11Exception */
    public void findObjectsInit(int[] attrTypes, Object[] attrValues)
    			throws PKCS11Exception		{
		logEntry("findObjectsInit.");
		try {
			session.findObjectsInit(attrTypes, attrValues);
		} catch (PKCS11Exception ex) {
			logExit("findObjectsInit");
			throw ex;
		}
		logExit("findObjectsInit");
    }

    /** @exception PKCS11Exception */
    public void findObjectsFinal() throws PKCS11Exception         {
		logEntry("findObjectsFinal.");
		try {
			session.findObjectsFinal();
		} catch (PKCS11Exception ex) {
			logExit("findObjectsFinal");
			throw ex;
		}
		logExit("findObjectsFinal");
    }

    /** @exception PKCS11Exception */
    public PKCS11Object findObject() throws PKCS11Exception  {
		logEntry("findObject.");
		PKCS11Object obj = null;
		try {
			obj = session.findObject();
		} catch (PKCS11Exception ex) {
			logExit("findObject");
			throw ex;
		}
		logExit("findObject");
		return obj;

    }

    /** @exception PKCS11Exception */
    public void close() throws PKCS11Exception {
    	/*
    	 * Opening and closing of sessions are serialized on a shared lock.
    	 */
		synchronized (SessionManager.objectUsedForOpenCloseSynchronization) {
			if (debugSession != null) {
				System.out.println
				("Session.java:  close():  Returning session to hardware.  Session ID = "
				  + session.getID());
			}

			logEntry("close.");
			try {
				session.close();
				session = null;
			} catch (PKCS11Exception ex) {
				logExit("close");
				throw ex;
			}
			logExit("close");
		}
    }

    /**
     * @param sig   the signature to compare with
     * @exception PKCS11Exception
     */
    public boolean verifyFinal(byte[] sig, int sigoffset, int siglen) throws PKCS11Exception		{
		logEntry("verifyFinal.");
		boolean value;
		try {
			value = session.verifyFinal(sig, sigoffset, siglen);
		} catch (PKCS11Exception ex) {
			logExit("verifyFinal");
			throw ex;
		}
		logExit("verifyFinal");
		return value;
    }

    /** @exception PKCS11Exception */
    public void verifyUpdate(byte[] indata, int inoffset, int inlen)
    		throws PKCS11Exception  {
		logEntry("verifyUpdate.");
		try {
			session.verifyUpdate(indata, inoffset, inlen);
		} catch (PKCS11Exception ex) {
			logExit("verifyUpdate");
			throw ex;
		}
		logExit("verifyUpdate");
    }


    /** @exception PKCS11Exception */
    public boolean verify(byte[] data, int dataoffset, int datalen,
    		byte[] sig, int sigoffset, int siglen) throws PKCS11Exception {
		logEntry("verify.");
		boolean value;
		try {
			value = session.verify(data, dataoffset, datalen, sig, sigoffset, siglen); 
		} catch (PKCS11Exception ex) {
			logExit("verify");
			throw ex;
		}
		logExit("verify");
		return value;
    }


    /** @exception PKCS11Exception */
    public void verifyInit(int mech, Object param, PKCS11Object key)
    	throws PKCS11Exception	{
		logEntry("verifyInit.");
		try {
			session.verifyInit(mech, param, key);
		} catch (PKCS11Exception ex) {
			logExit("verifyInit");
			throw ex;
		}
		logExit("verifyInit");
    }

    /** @exception PKCS11Exception */
    public void digestInit(int mech, Object param) throws PKCS11Exception {
		logEntry("digestInit.");
		try {
			session.digestInit(mech, param);
		} catch (PKCS11Exception ex) {
			logExit("digestInit");
			throw ex;
		}
		logExit("digestInit");
    }


    /** @exception PKCS11Exception */
    public void digestUpdate(byte[] indata, int inoffset, int inlen)
    	throws PKCS11Exception {
		logEntry("digestUpdate.");
		try {
			session.digestUpdate(indata, inoffset, inlen);
		} catch (PKCS11Exception ex) {
			logExit("digestUpdate");
			throw ex;
		}
		logExit("digestUpdate");
    }

    /** @exception PKCS11Exception */
    public int digestFinal(byte[] outdata, int outoffset) throws PKCS11Exception {
		logEntry("digestFinal.");
		int value;
		try {
			value = session.digestFinal(outdata, outoffset);
		} catch (PKCS11Exception ex) {
			logExit("digestFinal");
			throw ex;
		}
		logExit("digestFinal");
		return value;
    }

    /**
     * Derive a key
     *
     * @param mech  the mechanism to use
     * @param param the parameter for the mechanism
     * @param baseKey the base key
     * @param attrTypes the types of the attributes to set in the new secret key
     * @param attrValues  the values of the attributes to set in the new secret key
     *
     * @return the derived key
     * @exception PKCS11Exception
     */
    public PKCS11Object deriveKey(int mech, Object param,
    		PKCS11Object baseKey, int[] attrTypes, Object[] attrValues)
			throws PKCS11Exception {
		logEntry("deriveKey.");
		if (debugDeriveKey != null) {
			System.out.println("Session.java:  deriveKey():  The mechanism to be used is:  " + Integer.toHexString(mech));
		}
		PKCS11Object obj = null;
		try {
			obj = session.deriveKey(mech, param, baseKey,attrTypes, attrValues);
		} catch (PKCS11Exception ex) {
			logExit("deriveKey");
			throw ex;
		}
		logExit("deriveKey");
		return obj;
    }

    /** @exception PKCS11Exception */
    public void decryptInit(int mech, Object param, PKCS11Object key) throws PKCS11Exception 		{
		logEntry("decryptInit.");
		try {
			session.decryptInit(mech,param,key);
		} catch (PKCS11Exception ex) {
			logExit("decryptInit");
			throw ex;
		}
		logExit("decryptInit");
    }


    /** @exception PKCS11Exception */
    public int decryptUpdate(byte[] indata, int inoffset, int inlen,
    							byte[] outdata, int outoffset) throws PKCS11Exception {
		logEntry("decryptUpdate.");
		int value;
		try {
			value = session.decryptUpdate(indata, inoffset, inlen, outdata, outoffset);
		} catch (PKCS11Exception ex) {
			logExit("decryptUpdate");
			throw ex;
		}
		logExit("decryptUpdate");
		return value;
    }


    /** @exception PKCS11Exception */
    public int decryptFinal(byte[] outdata, int outoffset) throws PKCS11Exception {
		logEntry("decryptFinal.");
		int value;
		try {
			value = session.decryptFinal(outdata, outoffset);
		} catch (PKCS11Exception ex) {
			logExit("decryptFinal");
			throw ex;
		}
		logExit("decryptFinal");
		return value;
    }


    /** @exception PKCS11Exception */
    public int decrypt(byte[] indata, int inoffset, int inlen,
    				byte[] outdata, int outoffset) throws PKCS11Exception		{
		logEntry("decrypt.");
		int value;
		try {
			value = session.decrypt(indata, inoffset, inlen, outdata, outoffset);
		} catch (PKCS11Exception ex) {
			logExit("decrypt");
			throw ex;
		}
		logExit("decrypt");
		return value;
    }

    public int decryptDoFinalGCM(int mech, Object param, PKCS11Object key, byte[] indata, int inoffset, int inlen, byte[] outdata, int outoffset) throws PKCS11Exception	{
		logEntry("decryptDoFinalGCM.");
		int value;
		try {
			value = session.decryptDoFinalGCM(mech, param, key, indata, inoffset, inlen, outdata, outoffset);
		} catch (PKCS11Exception ex){
			logExit("decryptDoFinalGCM");
			throw ex;
		}
		logExit("decryptDoFinalGCM");
		return value;
    }

    /** @exception PKCS11Exception */
    public void encryptInit(int mech, Object param, PKCS11Object key) throws PKCS11Exception {
		logEntry("encryptInit.");
		try {
			session.encryptInit(mech,param,key);
		} catch (PKCS11Exception ex) {
			logExit("encryptInit");
			throw ex;
		}
    	logExit("encryptInit");
	}


    /** @exception PKCS11Exception */
    public int encryptUpdate(byte[] indata, int inoffset, int inlen,
    							byte[] outdata, int outoffset) throws PKCS11Exception {
		logEntry("encryptUpdate.");
		int value;
		try {
			value = session.encryptUpdate(indata, inoffset, inlen, outdata, outoffset);
		} catch (PKCS11Exception ex) {
			logExit("encryptUpdate");
			throw ex;
		}
		logExit("encryptUpdate");
		return value;
    }


    /** @exception PKCS11Exception */
    public int encryptFinal(byte[] outdata, int outoffset) throws PKCS11Exception {
		logEntry("encryptFinal.");
		int value;
		try {
			value = session.encryptFinal(outdata, outoffset);
		} catch (PKCS11Exception ex) {
			logExit("encryptFinal");
			throw ex;
		}
		logExit("encryptFinal");
		return value;
    }


    /** @exception PKCS11Exception */
    public int encrypt(byte[] indata, int inoffset, int inlen,
    				byte[] outdata, int outoffset) throws PKCS11Exception		{
		logEntry("encrypt.");
		int value;
		try {
			value = session.encrypt(indata, inoffset, inlen, outdata, outoffset);
		} catch (PKCS11Exception ex) {
			logExit("encrypt");
			throw ex;
		}
		logExit("encrypt");
		return value;
    }

    public int encryptDoFinalGCM(int mech, Object param, PKCS11Object key, byte[] indata, int inoffset, int inlen, byte[] outdata, int outoffset) throws PKCS11Exception	{
		logEntry("encryptDoFinalGCM.");
		int value;
		try {
			value = session.encryptDoFinalGCM(mech, param, key, indata, inoffset, inlen, outdata, outoffset);
		} catch (PKCS11Exception ex){
			logExit("encryptDoFinalGCM");
			throw ex;
		}
		logExit("encryptDoFinalGCM");
		return value;
    }

    /**
     *
     * @param mech  the mechanism to use
     * @param param the parameters for the above mechanism
     * @param unwrappingKey the object representing the secret key
     * 			holding the key to unwrap with.
     * @param inkeydata the actual wrapped data
     * @param inkeyoffset  the offset inside the data buffer
     * @param inkeylen     the length of the wrapped data
     * @param attrTypes  the types of the attributes to set in the new
     * 	object.
     * @param attrValues  the values of the attributes to set in the new
     *  object. Lengths must match the types' array
     *
     * @exception  PKCS11Exception if an error occurs in unwrapping the key
     *
     */
    public PKCS11Object unwrapKey(int mech, Object param,
    	PKCS11Object unwrappingKey, byte[] inkeydata, int inkeyoffset,
    	int inkeylen, int[] attrTypes, Object[] attrValues)		
			throws PKCS11Exception	{
		logEntry("unwrapKey.");
		PKCS11Object obj = null;
		try {
			obj = session.unwrapKey(mech, param, unwrappingKey, inkeydata,
				inkeyoffset, inkeylen, attrTypes, attrValues);	
		} catch (PKCS11Exception ex) {
			logExit("unwrapKey");
			throw ex;
		}
		logExit("unwrapKey");
		return obj;

    }



    /**
     * Wrap-out a key with the given wrapping key.
     */
    public int wrapKey(int mech, Object param, PKCS11Object wrappingKey,
    		PKCS11Object key, byte[] outdata, int outoffset)
    		throws PKCS11Exception	{

		logEntry("wrapKey.");
		int value;
		try {
			value = session.wrapKey(mech, param, wrappingKey, key, outdata, outoffset);
		} catch (PKCS11Exception ex) {
			logExit("wrapKey");
			throw ex;
		}
		logExit("wrapKey");
		return value;
    }
    
    public Object getID() {
    	return sessionID;
    }
    
    private static void printSessionOperation () {
		boolean hasSessions = false;
		
		System.out.println("Session.java:  printSessionOperation(): BEGIN DUMP OF SESSION LIST");

		if (sessionsWithAHardwareCallOutstanding.size() > 0) {
			Set entries = sessionsWithAHardwareCallOutstanding.keySet();
			Iterator it = entries.iterator();

			if (it.hasNext()) {
				hasSessions = true;
			}
			while (it.hasNext()) {
				System.out.print(it.next() + "  ");
			}
		}
		if (hasSessions) {
			System.out.println("\nSession.java:  printSessionOperation(): END DUMP OF SESSION LIST");
		} else {
			System.out.println("Session.java:  printSessionOperation(): END DUMP OF SESSION LIST");
		}
    }


    private void logEntry(String action) {
    	if (debugSession != null) {
    		synchronized (lock) {
    			System.out.println ("\n================================VVVVVVVVVVVV===========================================");
    			System.out.println ("\n\nSession.java:  logEntry():  CALLING THE FOLLOWING CRYPTO MECHANISM: " + action);

    			if (this.sessionID != null)	{
    				if (sessionsWithAHardwareCallOutstanding.containsKey(sessionID)) {
    					log( "Session.java:  logEntry():  session " + sessionID +
        					 " already has a hardware ecall outstanding.  ERROR.");
    					printSessionOperation ();
    				} else {
    					Date date = Calendar.getInstance().getTime();
    					sessionsWithAHardwareCallOutstanding.put(sessionID, date);
    					log( "Session.java:  logEntry():  Adding session " + sessionID + " to the table.");
    					printSessionOperation ();
    				}
    			} else {
    				log( "Session.java:  logEntry():  sessionID == NULL.  DO NOTHING.  ERROR ?");
    			}
    			System.out.println( "\nSession.java:  logEntry():  THE CALL STACK IS:");
    			Exception ex = new Exception ();
    			ex.printStackTrace();
    			System.out.println ("==================================AAAAAAAAAAAAA==============================================\n");
    		}
    	}
    }

    private void logExit(String action) {
    	if (debugSession != null) {
    		synchronized (lock) {
    			System.out.println ("\n================================VVVVVVVVVVVV============================================");
    			System.out.println ("\n\nSession.java:  logExit():  RETURNING FROM THE FOLLOWING CRYPTO MECHANISM: " + action);

    			if (this.sessionID != null)     
    			{
    				if (sessionsWithAHardwareCallOutstanding.containsKey(sessionID))
    				{
    					sessionsWithAHardwareCallOutstanding.remove(sessionID);
    					log( "Session.java:  logExit():  Removing session " + sessionID + " from the table.");
    					printSessionOperation ();
    				}
    				else
    				{
    					log( "Session.java:  logExit():  Trying to remove session " + sessionID + " which is not in the table.  ERROR.");
    					printSessionOperation ();
    				}
    			}
    			else
    			{
    				log( "Session.java:  logExit():  sessionID == NULL.  DO NOTHING.  ERROR ? ");
    			}
    			System.out.println( "\nSession.java:  logExit():  THE CALL STACK IS:");
    			Exception ex = new Exception ();
    			ex.printStackTrace();
    			System.out.println ("==================================AAAAAAAAAAAAA========================================\n");
    		}
    	}
    }

	private void log (String action)
	{
		String processName = ManagementFactory.getRuntimeMXBean().getName();
		String processID = processName.split("@")[0];
		int pID = Integer.valueOf(processID).intValue();			
		long threadID = Thread.currentThread().getId();

		if (this.sessionID == null)
		{
			System.out.println("Session.java:  log():  process " + pID + "(0x" + Integer.toHexString (pID).toUpperCase() + ")" + ", thread " + threadID + "(0x" + Long.toHexString (threadID).toUpperCase() + ")" + ", session null: " + action);		
		}
		else if (this.sessionID instanceof Number)
		{
			Integer sessionID = ((Number)this.sessionID).intValue();
			System.out.println("Session.java:  log():  process " + pID + "(0x" + Integer.toHexString (pID).toUpperCase() + ")" + ", thread " + threadID + "(0x" + Long.toHexString (threadID).toUpperCase() + ")" + ", session " + sessionID + "(0x" + Integer.toHexString (sessionID).toUpperCase() + "): " + action);		
		}
		else
		{
			System.out.println("Session.java:  log():  process " + pID + "(0x" + Integer.toHexString (pID).toUpperCase() + ")" + ", thread " + threadID + "(0x" + Long.toHexString (threadID).toUpperCase() + ")" + ", session " + this.sessionID + ": " + action);		
		}
	}


    protected void finalize() throws Throwable  {
		if (debug != null) {
			debug.entry(16384L,className,"finalize");
		}
		if (IBMPKCS11Impl.doMemoryManagement()) {

			/*
		 	*  Close *only* if this session has not been used to create an
		 	*  object.
		 	*/
			if (!hasObjects()) {
				if (debug != null) {
					debug.text(16384L, className, "finalize",
				 	"Free this Session object since it has no objects" +
				 	" associated with it.");
				}
				if (session != null) {
					session.close();
					session = null;
				}
			} else {
				if (debug != null) {
					debug.text(16384L, className, "finalize",
				 	"Do NOT free this Session object since it has objects" +
				 	" associated with it.");
				}
			}
		}
		if (debug != null) {
			debug.exit(16384L, className, "finalize");
		}
	}

}
