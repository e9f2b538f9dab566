package com.ibm.license.mgmt.vmmanager.hyperv.net;

import com.ibm.license.mgmt.encryption.Base64Impl;
import com.ibm.license.mgmt.copyright.Copyright;
import com.ibm.license.mgmt.util.logging.LT;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;

import javax.crypto.Cipher;

/**
 * This class implements the NTLM handshake for NTLMv2 authentication.
 */
public class NTLMv2Authenticator {
	
	static final String COPYRIGHT = Copyright.COPYRIGHT;
	
	// debugging info tag
	private static final String CLASS_NAME = NTLMv2Authenticator.class.getName();

	// The following 4 bytes are set to negotiate the protocol features.
	private static final byte NEG_FLAGS_BYTE3 = (byte)0xE2;
	private static final byte NEG_FLAGS_BYTE2 = (byte)0x89;
	private static final byte NEG_FLAGS_BYTE1 = (byte)0x82;
	/**
	 * NEG_FLAGS lists these lowest byte first, so the 32-bit value 0xE2898205 goes on the wire as
	 * 05 82 89 E2.
	 */
	private static final byte NEG_FLAGS_BYTE0 = 0x05;

	// used as the nonce in the final NTLM2 and by the HMAC calculation
	private byte[] serverChallengeKey; 

	// The negitiation flags 1110 0010 1000 1001 1000 0010 0000 0101
	private static byte NEG_FLAGS[] = {
		NEG_FLAGS_BYTE0, NEG_FLAGS_BYTE1, NEG_FLAGS_BYTE2, NEG_FLAGS_BYTE3
	};
	private static byte [] TYPE1 = {0x01, 0x00, 0x00, 0x00};

	// Saved for later when computing the MIC
	private byte[] negotiateMsg; // type 1

	private static final long EPOCH = 11644473600000L;//EPOCH is the offset in ms between 1601 January 1 (Windows) and 1970 January 1

	private byte[] encryptedRandomSessionKey; // used with the final command
	private byte[] userId; // the user name encoded into unicodeless upper case 
	private byte[] mergedFlags = new byte[4]; // The final flags for the final msg 3 from server's flags and NEG_FLAGS
	private byte[] serverChallengeFlags; // The flags from the server

	private Cipher clientSealingKeyCipher; // RC4 cipher initialised with the client sealing key

	private String username;
	private String hostname;
	private String ntdomain;
	private String hostBase; // the hostname minue any suffix (eg "a.b.c" == > "a")

	//TargetInfo
	public static final int AvTimestamp = 0x0007;

	/**
	 * A java class implementing the NTLMv2 authentication
	 * protocol. It implements the NTLMv2 Authentication Handshake.
	 * 
	 * Constructor for NTLMv2Authenticator
	 * @param hostname
	 * @param domain
	 * @param user
	 */
	public NTLMv2Authenticator(String hostname, String domain, String user) {
		this.hostname = hostname;
		// Upper case host name without its domain suffix
		this.hostBase = NTLMUtil.removeSuffix(hostname.toUpperCase(Locale.US));

		this.ntdomain = domain;
		this.username = user;
	}

	/**
	 * This method implements NTLM Authentication Process message 1<br>
	 * <br>
	 * In the NTLM authentication process, this is the first step of the
	 * handshake.  The client sends a type 1 message to the server, and
	 * in return gets the server's challenge as described in the type 2
	 * message. The type 3 message is the final response to the server
	 * that will validate the user identity.
	 * 
	 * @return String of the final Type 1 message in the form:
	 * "Negotiate &lt;base64 encoded message&gt;"
	 */
	public String generateNTLMType1Message() throws Exception {
		final String METHOD = "generateNTLMType1Message"; //$NON-NLS-1$
		LT.entry(CLASS_NAME, METHOD);

		// Where we will place the results
		negotiateMsg = new byte[40 + ((ntdomain.length() + hostname.length()) * 2)];

		// The NTLMSSP protocol signature + added terminator
		System.arraycopy(NTLMUtil.PROTOCOL_SIGNATURE, 0, negotiateMsg, 0, NTLMUtil.PROTOCOL_SIGNATURE.length);
		System.arraycopy(TYPE1, 0, negotiateMsg, 8, TYPE1.length);//set the message type
		System.arraycopy(NEG_FLAGS, 0, negotiateMsg, 12, NEG_FLAGS.length);//Negotiate Flags = E2 89 82 05
		LT.debug(CLASS_NAME, METHOD, "NEG_FLAGS: " +  toHexString(NEG_FLAGS)); //$NON-NLS-1$

		// The payload starts after the 40-byte fixed part. Domain "AB" and host "HOST" give 40 +
		// (2+4)*2 = 52 bytes.
		int offset = 40;
		// Add the ntdomain fields to the message.
		offset = NTLMUtil.putContentBytes(negotiateMsg, ntdomain, 16, offset);
		// Add the host fields to the message.
		offset = NTLMUtil.putContentBytes(negotiateMsg, hostname, 24, offset); 

		// Version bytes follow the domain (16) and workstation (24) descriptors at offset 32.
		System.arraycopy(NTLMUtil.VERSION_BYTES, 0, negotiateMsg, 32, NTLMUtil.VERSION_BYTES.length);

		// initializeData strips this same prefix from the reply.
		String negotiateMsgStr = "Negotiate "+Base64Impl.encode(negotiateMsg); //$NON-NLS-1$

		LT.debug(CLASS_NAME, METHOD, "TYPE 1 message: " + negotiateMsgStr); //$NON-NLS-1$

		LT.exit(CLASS_NAME, METHOD);
		return negotiateMsgStr;
	}
	
	/**
	 * This method implements NTLM Authentication Process message 3<br>
	 * <br>
	 * This method is called if message 2 has been received. All steps to generate
	 * message 3 as well as the MIC code are done within this method.
	 * Message 2 comes from the server in the form "Negotiate &lt;base64 encoded message&gt;".
	 * 
	 * @param challengeMsgString the type 2 message from the server
	 * @param password the account password
	 * @return String of the final Type 3 message  
	 */
	public String generateNTLMType3Message(String challengeMsgString, String password) throws Exception { 
		final String METHOD = "generateNTLMv2Type3Message"; //$NON-NLS-1$
		LT.entry(CLASS_NAME, METHOD);

		// This must run first: it sets userId, serverChallengeFlags and serverChallengeKey, which
		// the header, target info and hashes below read.
		byte serverChallengeMsg[] = initializeData(challengeMsgString);
		byte type3MsgHeader[] = initializeAuthHeader();
		byte[] targetInfo = getTargetInfo(serverChallengeMsg);

		//Generate the different NTLM hashes that will be sent to the server to authenticate
		byte[] v1Hash = NTLMUtil.MD4(password);
		
		// Save it for later
		byte[] clientNonce = NTLMUtil.NONCE(8); // client challenge, random nonce
		LT.debug(CLASS_NAME, METHOD, "Client NONCE: " + toHexString(clientNonce)); //$NON-NLS-1$
		// The key is the MD4 password hash. The user is upper-cased while the domain keeps its
		// case, both in UTF-16LE without a byte order mark.
		byte[] ntlmv2Hash = NTLMUtil.HMAC_MD5_HASH(v1Hash, userId, ntdomain.getBytes("UnicodeLittleUnmarked"));
		byte[] ntlmv2blob = calculateNtlmv2Blob(targetInfo, clientNonce);
		byte[] ntChallengeResponse = getHashResponse(ntlmv2Hash, serverChallengeKey, ntlmv2blob);
		// The LM response is the HMAC over the client nonce followed by that same 8-byte nonce.
		byte[] lmChallengeResponse = getHashResponse(ntlmv2Hash, serverChallengeKey, clientNonce);
		// This repeats the HMAC at the front of ntChallengeResponse, because the arguments are the
		// same. The session base key is keyed from it.
		byte[] lmv2Hash = NTLMUtil.HMAC_MD5_HASH(ntlmv2Hash, serverChallengeKey, ntlmv2blob);
		byte[] sessionBaseKey = NTLMUtil.HMAC_MD5_HASH(ntlmv2Hash, lmv2Hash, null);

		LT.debug(CLASS_NAME, METHOD, "lmv2Hash is: " + toHexString(lmv2Hash)); //$NON-NLS-1$

		// calculate the session key were signing with
		byte[] sessionKey = calculateKeys(mergedFlags, sessionBaseKey);
		// Create the final NTLMv2 message 3
		String resultMessage = buildResult(serverChallengeMsg, type3MsgHeader, lmChallengeResponse, ntChallengeResponse, sessionKey);
		LT.debug(CLASS_NAME, METHOD, "resultMessage is: " + resultMessage); //$NON-NLS-1$
		LT.exit(CLASS_NAME, METHOD);
		return resultMessage;
	}

	/**
	 * Calculates and returns an NT LMv2 BLOB
	 */
	private byte []  calculateNtlmv2Blob(byte[] targetInfo, byte[] clientNonce) throws GeneralSecurityException {

		byte []  header = {0x01, 0x01, 0x00, 0x00};
		byte []  null_word = {0x00, 0x00, 0x00, 0x00};

		final String METHOD = "calculateNtlmv2Blob"; //$NON-NLS-1$
		LT.entry(CLASS_NAME, METHOD);

		byte [] time = getTime(targetInfo); 
		byte [] tmp;
		if ( time == null ) {
			// Adding EPOCH gives milliseconds since 1601, and multiplying by 10000 gives 100-ns
			// ticks. At the 1970 epoch that is 116444736000000000.
			long l = EPOCH + (System.currentTimeMillis());
			// Windows expects the timestamp to be expressed in
			// 100-nanosecond intervals since 1 Jan 1601
			l *= 10000;
			time = NTLMUtil.getLong2Little8Bytes(l);
			tmp = time;
			LT.debug(CLASS_NAME, METHOD, "The client timestamp is: " + toHexString(time)); //$NON-NLS-1$
		} else {
			// When the server sent a timestamp, it is copied unchanged into the blob.
			tmp = time;
			LT.debug(CLASS_NAME, METHOD, "The server timestamp is: " + toHexString(time)); //$NON-NLS-1$
		}

		// The blob is a 4-byte header, three zero words, an 8-byte timestamp, the 8-byte nonce and
		// the target info. Without target info that is 4+12+8+8 = 32 bytes.
		int response_length = header.length + (null_word.length*3) + tmp.length + clientNonce.length;

		if ( targetInfo != null) {
			response_length += targetInfo.length;
		}

		byte resp[] = new byte[response_length];

		int offset = 0;        
		System.arraycopy(header, 0, resp, offset, header.length);

		offset += header.length;
		System.arraycopy(null_word, 0, resp, offset, null_word.length);

		offset += null_word.length;
		System.arraycopy(tmp, 0, resp, offset, tmp.length);

		offset += tmp.length;
		System.arraycopy(clientNonce, 0, resp, offset, clientNonce.length);

		offset += clientNonce.length;
		System.arraycopy(null_word, 0, resp, offset, null_word.length);

		offset += null_word.length;
		if ( targetInfo != null ) {
			System.arraycopy(targetInfo, 0, resp, offset, targetInfo.length);
			offset += targetInfo.length;
		} 
		System.arraycopy(null_word, 0, resp, offset, null_word.length);


		LT.exit(CLASS_NAME, METHOD);
		return resp;
	}


	/**
	 * put the server challenge message into a byte array and extract the
	 * server challenge flags and key.
	 * 
	 * @param challengeMsgString
	 * @return challengeMsg
	 * @throws Exception
	 */
	private byte[] initializeData(String challengeMsgString) throws Exception {
		// Locale.US keeps upper-casing independent of the default locale, which could otherwise
		// turn 'i' into a dotted capital.
		userId = username.toUpperCase(Locale.US).getBytes("UnicodeLittleUnmarked");

		final String METHOD = "initializeData"; //$NON-NLS-1$
		LT.entry(CLASS_NAME, METHOD);
		// This removes every occurrence of the prefix, not only a leading one.
		challengeMsgString = challengeMsgString.replace("Negotiate ", "");
		byte[] serverChallengeMsg = Base64Impl.decode(challengeMsgString);

		// Flags (4 bytes) at offset 20
		serverChallengeFlags = new byte[4];
		// The flags sit at offset 20 and the 8-byte server challenge at offset 24.
		serverChallengeFlags = NTLMUtil.getContentBytes(serverChallengeMsg, 20, serverChallengeFlags);
		LT.debug(CLASS_NAME, METHOD, "Server challenge flags: " + toHexString(serverChallengeFlags)); //$NON-NLS-1$

		// Save the server's challenge key for later
		serverChallengeKey= new byte[8]; 
		serverChallengeKey = NTLMUtil.getContentBytes(serverChallengeMsg, 24, serverChallengeKey);
		LT.debug(CLASS_NAME, METHOD, "Server Challenge Key: " + toHexString(serverChallengeKey)); //$NON-NLS-1$
		LT.exit(CLASS_NAME, METHOD);
		return serverChallengeMsg;
	}

	/**
	 * method creates the beginning of the final message 3
	 * including "NTLMSSP" signature, message type and merged flags
	 * 
	 * @return bytes including "NTLMSSP" signature 
	 */
	private byte[] initializeAuthHeader() throws UnsupportedEncodingException {

		final String METHOD = "initializeAuthHeader"; //$NON-NLS-1$

		// This is the fixed 80-byte part. Field descriptors sit at 12 to 52, flags at 60 and
		// version at 64, and buildResult starts the payload at offset 80.
		byte Type3Msg[] = new byte[80]; 
		System.arraycopy(NTLMUtil.PROTOCOL_SIGNATURE, 0, Type3Msg, 0, NTLMUtil.PROTOCOL_SIGNATURE.length);

		byte TYPE3[] = {0x03, 0x00, 0x00, 0x00};
		System.arraycopy(TYPE3, 0, Type3Msg, 8, TYPE3.length);

		// Merge our negotiate flags with the ones passed in the type 2 message
		mergedFlags[0] = (byte)(NEG_FLAGS_BYTE0 & (serverChallengeFlags[0]));
		// ~0x7D, ~0x76 and ~0x1D leave 0x82, 0x89 and 0xE2 in the low byte, so each merged byte is
		// our flag byte ANDed with the server's, and only features both sides offered survive.
		mergedFlags[1] = (byte)(~0x7D & serverChallengeFlags[1]);
		mergedFlags[2] = (byte)(~0x76 & serverChallengeFlags[2]);
		mergedFlags[3] = (byte)(~0x1D & serverChallengeFlags[3]);
		System.arraycopy(mergedFlags, 0, Type3Msg, 60, mergedFlags.length);
		LT.debug(CLASS_NAME, METHOD, "Merged type 3 flags: " + toHexString(mergedFlags)); //$NON-NLS-1$
		return Type3Msg;
	}

	/**
	 * method fills type3Msg with different contents
	 * including the MESSAGE INTEGRITY CODE otherwise called MIC,
	 * the type 2 message from the server, 
	 * derived LM response, derived NTLMv2 response, and user account
	 * 
	 * @return the final type 3 message
	 */
	private String buildResult(byte[] serverChallengeMsg, byte[] msgHeader, byte[] lmChallengeResponse, 
			byte[] ntChallengeResponse, byte[] sessionKey) throws Exception {
		final String METHOD = "buildResult"; //$NON-NLS-1$

		// Domain, user and hostBase are written two bytes per character. For domain "D", user
		// "bob" and host "H" that adds (1+3+1)*2 = 10 bytes.
		int content_length = lmChallengeResponse.length + (((ntdomain.length() + username.length() + hostBase.length()) * 2 )) + ntChallengeResponse.length;
		// Bit 0x40 of byte 3 means key exchange. It must match the test in calculateKeys, which
		// only sets encryptedRandomSessionKey in that case and leaves it null otherwise.
		if ((mergedFlags[3] & 0x40) == 0x40) { // Key exchange negotiated
			content_length += encryptedRandomSessionKey.length;
		}
		byte [] resultMessage = new byte[msgHeader.length + content_length];

		System.arraycopy(msgHeader, 0, resultMessage, 0, msgHeader.length);

		int offset = msgHeader.length;

		// Fill in the fields whose lengths were calculated above
		offset = NTLMUtil.putContentBytes(resultMessage, lmChallengeResponse, 12, offset);

		offset = NTLMUtil.putContentBytes(resultMessage, ntChallengeResponse, 20, offset);

		offset = NTLMUtil.putContentBytes(resultMessage, ntdomain, 28, offset);

		offset = NTLMUtil.putContentBytes(resultMessage, username, 36, offset);

		// Type 3 sends hostBase (upper case, no suffix), while type 1 sent the full hostname.
		offset = NTLMUtil.putContentBytes(resultMessage, hostBase, 44, offset);

		// Bit 0x02 of byte 3 means the version field was negotiated.
		if ((mergedFlags[3] & 0x02) == 0x02 ) {
			System.arraycopy(NTLMUtil.VERSION_BYTES, 0, resultMessage, 64, NTLMUtil.VERSION_BYTES.length);
		}

		if ((mergedFlags[3] & 0x40) == 0x40) { 
			// Encrypted session key field at offset 52
			NTLMUtil.putContentBytes(resultMessage, encryptedRandomSessionKey, 52, offset);
		}

		// Now calculate the checksum
		byte[] micCode = calculateMIC(sessionKey, negotiateMsg, serverChallengeMsg, resultMessage);
		LT.debug(CLASS_NAME, METHOD, "MIC: " + toHexString(micCode)); //$NON-NLS-1$

		byte [] finalResult;
		if (micCode != null ) {             
			// The MIC code field is at offset 72
			finalResult = new byte[resultMessage.length + NTLMUtil.MIC_LENGTH]; 
			System.arraycopy(resultMessage, 0, finalResult, 0, resultMessage.length);
			NTLMUtil.putContentBytes(finalResult, micCode, 72, (int)resultMessage.length);
		} else {
			finalResult = resultMessage;                                                                                                           
		}
		LT.debug(CLASS_NAME, METHOD, "Final Type 3 message: " + toHexString(finalResult)); //$NON-NLS-1$

		// Now base 64 encode it
		String messageType3 = "Negotiate "+Base64Impl.encode(finalResult);
		return messageType3;
	}


	/*
	 * The challenge message contains the flags in bytes 20-23 and the target
	 * information length and offset in bytes 40-47. The target information is a
	 * list of AV pairs, for example:
	 * 0x0000 MsvAvEOL             - End of list
	 * 0x0001 MsvAvNbComputerName  - Server's NetBIOS computer name
	 * 0x0002 MsvAvNbDomainName    - Server's NetBIOS domain name
	 * 0x0003 MsvAvDnsComputerName - Server's Full DNS computer name
	 * 0x0004 MsvAvDnsDomainName   - Server's Full DNS domain name
	 * 0x0005 MsvAvDnsTreeName     - Server's DNS forest name
	 * 
	 * Returns null if the server did not send any target info.
	 */
	private byte[] getTargetInfo(byte[] challengeMsg) {
		final String METHOD = "getTargetInfo"; //$NON-NLS-1$
		LT.entry(CLASS_NAME, METHOD);
		// Masking off the low seven bits gives -128 exactly when bit 0x80 of flag byte 2 is set,
		// which marks that the challenge carries target info.
		if ( ((byte) (serverChallengeFlags[2] & ~0x7f) != -128) ) {
			return null;
		}

		byte tmp[] = new byte[4];
		// The length is at 40 and the offset at 44. The maximum-length field at 42 is not read.
		int targetInfo_len = NTLMUtil.get2BytesToLittleInt(challengeMsg, 40); // the length; its maximum follows
		if (targetInfo_len == 0 ) { // The AvEol
			System.out.println("WARNING: TargetInfo length is 0!!");
			return null;
		}
		System.arraycopy(challengeMsg, 44, tmp, 0, 4);
		int targetInfo_offset = NTLMUtil.get4BytesToLittleInt(tmp);
		byte []targetInfo = new byte[targetInfo_len];
		// The offset comes from the server and is used as given.
		System.arraycopy(challengeMsg, targetInfo_offset, targetInfo, 0, targetInfo_len);
		LT.debug(CLASS_NAME, METHOD, "Target Info from server: " + toHexString(targetInfo)); //$NON-NLS-1$
		LT.exit(CLASS_NAME, METHOD);
		return targetInfo;
	}


	/**
	 * Calculates the session keys for the hand shake and returns the
	 * exported session key.
	 */
	private byte[] calculateKeys(byte[] mergedFlags, byte[] sessionBaseKey) throws Exception {

		final String METHOD = "calculateKeys"; //$NON-NLS-1$
		byte []exportedSessionKey = null;
		byte []clientSealingKey = null;

		byte [] keyExchangeKey = sessionBaseKey;

		// With key exchange, a fresh 16-byte random key becomes the exported key and is sent
		// RC4-encrypted under the key exchange key. Without it, the session base key is used
		// directly.
		if ((mergedFlags[3] & 0x40) == 0x40) { // Any kind of key exchange
			exportedSessionKey = NTLMUtil.NONCE(16); //RandomSessionKey
			encryptedRandomSessionKey = NTLMUtil.RC4(keyExchangeKey, exportedSessionKey);
			LT.debug(CLASS_NAME, METHOD, "encryptedRandomSessionKey: " + toHexString(encryptedRandomSessionKey)); //$NON-NLS-1$

		} else {
			exportedSessionKey = keyExchangeKey;
			encryptedRandomSessionKey = null;
		}

		// Calculate the client signing key
		byte[] clientSigningKey = signkey(mergedFlags, exportedSessionKey);

		// Calculate the client sealing key
		clientSealingKey = sealkey(mergedFlags, exportedSessionKey);
		clientSealingKeyCipher = NTLMUtil.RC4Init(clientSealingKey);  
		return exportedSessionKey;
	}

	/**
	 * signkey
	 * making signing key
	 * 
	 * @param mergedFlags
	 * @param randomSessionKey
	 * @return signing key
	 * @throws NoSuchAlgorithmException
	 */
	private byte[] signkey(byte[] mergedFlags, byte[] randomSessionKey) throws NoSuchAlgorithmException {
		// signing_key = MD5(ConcatenationOf(random_session_key, signing_constant)) 
		/* NOTE: The signing key for the client is just concatenated but the server's 
		 * SHOULD have a direction tag added. 
		 */
		if ((mergedFlags[2] & 0x08) == 0x08) { // NTLMSSP_NEGOTIATE_EXTENDED_SESSIONSECURITY
			// Without extended session security, signkey returns null.
			byte [] signKey = NTLMUtil.MD5(NTLMUtil.concatenationOf(randomSessionKey, NTLMUtil.MAGIC_SIGN_KEY));
			return signKey;
		}
		return null;
	}

	/**
	 * sealkey
	 * making sealing key
	 * 
	 * @param mergedFlags
	 * @param randomSessionKey
	 * @return sealing key
	 * @throws NoSuchAlgorithmException
	 */
	private byte[] sealkey(byte[] mergedFlags, byte[] randomSessionKey) throws NoSuchAlgorithmException {
		// client_sealing_key = MD5(ConcatenationOf(random_session_key, client_sealing_constant)) 
		byte []seal_key;

		if ((mergedFlags[2] & 0x08) == 0x08) { // NTLMSSP_NEGOTIATE_EXTENDED_SESSIONSECURITY

			// Bit 0x20 of byte 3 selects 128-bit sealing, which uses the exported key as is.
			if ((mergedFlags[3] & 0x20) == 0x20) { // NTLMSSP_NEGOTIATE_128

				seal_key = randomSessionKey;

			} else {

				if ((mergedFlags[3] & 0x80) == 0x80) { // NTLMSSP_NEGOTIATE_56
					seal_key = NTLMUtil.NONCE(7); // 56 bit
				} else {
					seal_key = NTLMUtil.NONCE(5); // 40 bit
				}
			}
			seal_key = NTLMUtil.MD5(NTLMUtil.concatenationOf(seal_key, NTLMUtil.MAGIC_SEAL_KEY)); 			
		} else {                      
			// Reusing the negotiated by the server requires we just reuse this one as well...
			seal_key = randomSessionKey; 
		} 
		return seal_key;
	}

	// The MIC is only added when running on Windows with a major version of 6 or greater
	private byte []calculateMIC(byte [] key, byte[] negotiateMsg, byte[] challengeMsg, byte[] authenticateMsg ) throws Exception {
		final String METHOD = "calculateMIC"; //$NON-NLS-1$
		LT.entry(CLASS_NAME, METHOD);
		String osName = System.getProperty("os.name");
		String osVersion = System.getProperty("os.version");

		// Only a Windows JVM sends a MIC. A null result leaves the message without one.
		if ( !osName.contains("Windows")) {
			return null;
		}
		
		// The default of 6 applies when os.version is empty or cannot be read.
		int major = 6;
		if( osVersion.length() > 0) {
			try {
				major = Integer.valueOf(osVersion.getBytes()[0]);
			} catch (Exception e) { 
				// keep the default major version
			}
		}

		if ( major < 6 ) {
			return null;
		}
		int offset = 0;
		// The MIC input order is type 1, then type 2, then type 3.
		byte[] byteMessage = new byte[negotiateMsg.length+challengeMsg.length+authenticateMsg.length];

		System.arraycopy(negotiateMsg, 0, byteMessage, offset, negotiateMsg.length);

		offset += negotiateMsg.length;
		System.arraycopy(challengeMsg, 0, byteMessage, offset, challengeMsg.length);

		offset += challengeMsg.length;
		System.arraycopy(authenticateMsg, 0, byteMessage, offset, authenticateMsg.length);
		return NTLMUtil.HMAC_MD5_HASH(key, byteMessage, null);
	}


	/**
	 * Compute the hash response based on the various parts as described in the standard and
	 * append the data.
	 * 
	 * @param hash session base key
	 * @param serverChallenge nonce from the challenge message server sent
	 * @param data data generated by client
	 * @return byte array
	 * @throws NoSuchAlgorithmException
	 */
	private byte []  getHashResponse(byte[] hash, byte[] serverChallenge, byte[] data) throws NoSuchAlgorithmException {
		// The response is the HMAC followed by the data. The NT response is therefore 16 bytes
		// plus the blob.
		byte []k = NTLMUtil.HMAC_MD5_HASH(hash, serverChallenge, data);

		byte []resp = new byte[k.length + data.length];

		System.arraycopy(k, 0, resp, 0, k.length);
		System.arraycopy(data, 0, resp, k.length, data.length);

		return resp;

	}

	// TargetInfo
	private static byte[] getTime(byte[] targetInfo) {

		if (targetInfo == null) {
			return null;
		}
		int targetOffset = 0;
		do {               
			// Get the ID
			int id = NTLMUtil.get2BytesToLittleInt(targetInfo, targetOffset);

			// Get the length
			int av_length = NTLMUtil.get2BytesToLittleInt(targetInfo, targetOffset + 2);

			// Id 0 is the end-of-list pair, so no timestamp follows.
			if (id == 0x0000 || targetOffset >= targetInfo.length) {
				return null;
			}
			if (id == AvTimestamp) { 
				int timeLength = NTLMUtil.get2BytesToLittleInt(targetInfo, targetOffset + 2);

				// This is only logged; timeLength bytes are still copied.
				if ( timeLength != 8) {
					System.out.println("!!ERROR time length is not 8" + timeLength);
				}

				byte [] time = new byte[timeLength];
				System.arraycopy(targetInfo, targetOffset + 4, time, 0, timeLength);
				return time;
			}
			// Each AV pair is a 2-byte id and a 2-byte length followed by the value. An 8-byte
			// timestamp pair advances the offset by 12.
			targetOffset += 4 + av_length;
		} while( targetOffset < targetInfo.length);
		return null;
	}

	public static String toHexString(byte[] bytes) {
		String outString = "";
		if ( bytes == null ) {
			return "(null)";
		}
		byte word [] = new byte[4];
		byte aword [] = new byte[4];
		// Each row shows four bytes in hex, then as characters. Bytes below 0x20 are shown as
		// spaces.
		for (int i = 0; i < bytes.length; i += 4 ) {
			int offset = i;
			int j = 0;
			for (j = 0; j < 4;j++) {
				if ( offset + j  < bytes.length ) {
					word[j] = bytes[offset + j];
					if ( word[j] < 0x20)
						aword[j] = (byte)0x20;
					else
						aword[j] = bytes[offset + j];
				}
			}
			String hexi = String.format("%04X", i);
			outString += "\n"+i+"   "+hexi+"    0x"+toHex(word)+"     ";
			try {
				outString += "\n               ";
				for (int k = 0 ; k < 4; k++)
					outString += (char) aword[k] + " ";
			} catch (Exception e) {}
		}

		return outString;
	}

	public static String toHex(byte[] bytes) {
	    BigInteger bi = new BigInteger(1, bytes);
	    // Signum 1 reads the bytes as unsigned. The width of two digits per byte keeps leading
	    // zeros, so {0x00,0x0A} gives "000A".
	    return String.format("%0" + (bytes.length << 1) + "X", bi);
	}


}
