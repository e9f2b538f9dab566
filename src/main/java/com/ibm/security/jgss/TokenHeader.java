package com.ibm.security.jgss;

import com.ibm.security.jgss.i18n.I18NException;
import com.ibm.security.util.DerOutputStream;
import com.ibm.security.util.DerValue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import org.ietf.jgss.GSSException;
import org.ietf.jgss.Oid;

/**
 ************************************************************************
 *
 * This is the token header that appears at the beginning of mech
 * tokens.
 *
 ************************************************************************
 */

public class TokenHeader
{

   /// Constant zero value.
   private static final byte ZERO          = (byte) 0x00;

   /// Tag for GSS-API tokens.
   private static final byte GSS_TOKEN_TAG = (byte) 0x60;

   /// Field contains the OID of this token.
   private Oid mechanism = null;

   /// Field contains the byte-encoded mech token.
   private byte[] mechToken = null;

   /// Field contains the size of the mech token in bytes.
   private int mechTokenLen = 0;

   /// Field contains the total length of the encoded token.
   private int encodedLength = 0;

   /// A <i>Debug</i> object to dump messages.
   private Debug debug = new Debug();

   /**
    * Debug and error texts, stored obfuscated and decoded when the
    * class is loaded.
    */
    private static final String[] messages;

    static {
       String[] encoded = {
          "", "", "", "", "", "", "", "", "", "", "",
          "", "", "", "", "", "", "", "", "", "", "",
       };
       messages = new String[encoded.length];
       for (int i = 0; i < encoded.length; i++) {
          messages[i] = decode(encoded[i]);
       }
    }

   /**
    ****************************************************************
    *
    * XOR each character with a repeating five-value mask.
    *
    ****************************************************************
    */
   private static String decode(String s)
   {
      char[] chars = s.toCharArray();
      for (int i = 0; i < chars.length; i++) {
         int mask;
         switch (i % 5) {
            case 0:
               mask = 3;
               break;
            case 1:
               mask = 76;
               break;
            case 2:
               mask = 106;
               break;
            case 3:
               mask = 104;
               break;
            default:
               mask = 118;
               break;
         }
         chars[i] = (char) (chars[i] ^ mask);
      }
      return new String(chars).intern();
   }


   /**
    ****************************************************************
    *
    * Create the mechanism token from its binary encoded form.
    * 
    * @param token The <i>byte[]</i> encoded form of the token.
    * @throws <i>org.ietf.jgss.GSSException</i> 
    * 		if an invalid token <i>tag</i> is detected or
    * 		if an error occurs during token decoding
    *
    ****************************************************************
    */
   public TokenHeader(byte[] token) throws GSSException
   {
      // Verify 
      if (token == null) {
			I18NException.throwGSSException
	  			(GSSException.FAILURE, 0, messages[21]);
      }
      this.parseHeader(new ByteArrayInputStream(token), false);
   }


   /**
    ****************************************************************
    *
    * Create the mechanism token from its binary encoded form.
    *
    * @param token The <i>byte[]</i> encoded form of the token.
    * @param readToken Whether or not the mechToken should be read.
    * @throws <i>org.ietf.jgss.GSSException</i> 
    *         if an invalid Token <i>tag</i> is detected or
    *                if an error occurs during token decoding
    *
    ****************************************************************
    */
   public TokenHeader(byte[] token, boolean readToken) throws GSSException
   {
      // Verify 
      if (token == null) {
         I18NException.throwGSSException
            (GSSException.FAILURE, 0, messages[4]);
      }
      this.parseHeader(new ByteArrayInputStream(token), readToken);
    }

   /**
    ****************************************************************
    *
    * Create the mechanism token from its binary encoded form.
    *
    * @param in The <i>InputStream</i> encoded form of the token.
    * @throws <i>org.ietf.jgss.GSSException</i> 
    * 		if an invalid token <i>tag</i> is detected or
    * 		if an error occurs during token decoding
    *
    ****************************************************************
    */
   public TokenHeader(InputStream in) throws GSSException
   {
	this.parseHeader(in, false);
   }


   /**
    ****************************************************************
    *
    * Create the mechanism token from its binary encoded form.
    *
    * @param in The <i>InputStream</i> encoded form of the token.
    * @param readToken Whether or not the mechToken should be read.
    * @throws <i>org.ietf.jgss.GSSException</i>
    * 		if an invalid token <i>tag</i> is detected or
    * 		if an error occurs during token decoding
    *
    ****************************************************************
    */
   public TokenHeader(InputStream in, boolean readToken) throws GSSException
   {
	this.parseHeader(in, readToken);
   }

private void parseHeader(InputStream in, boolean readToken) throws GSSException
{
      // Decode the ASN.1 encoded token 
      try {
		this.decodeToken(in);

		// Decode the mechToken value 
		if (readToken) {
			this.readMechToken(in);
		}

      }
      catch (GSSException e) {
			throw e;
      }

}

   /**
    ****************************************************************
    * Create the mechanism token from its object form.
    *
    * @param mechOid The mechanism's <i>Oid</i> value.
    * @param mechToken The <i>byte[]</i> encoded form of the mechanism token.
    ****************************************************************
    */
   public TokenHeader(Oid mechOid, byte[] mechToken) throws GSSException
   {
      this.mechanism = mechOid;
      this.mechToken = mechToken;
   }


   /**
    ****************************************************************
    *
    * Encode the mechanism token with the ASN.1 DER format.
    *
    * @param out The <code>OutputStream</code> to write the token to.
    * @throws <i>org.ietf.jgss.GSSException<i> 
    *  			if an error occurs during token encoding
    *
    ****************************************************************
    */
   public void asn1Encode(OutputStream out) throws GSSException
   {
      // Verify 
      if (out == null) { 
         I18NException.throwGSSException
            (GSSException.FAILURE, 0, messages[20]);
      }

      // Build the token 
      byte[] token = this.asn1Encode();

      // Write the token 
      if (token != null) {
			try {
	  			encodedLength = token.length;
	   			out.write(token);
	   			out.flush();
			}
			catch (Exception e) {
	  			I18NException.throwGSSException
	       			(GSSException.FAILURE, 0, 
				 	messages[19], new String[] { e.toString() } );
			}
		}
   }

   /**
    ****************************************************************
    * Encode the mechanism token with the ASN.1 DER format.
    *
    * @return The DER encoded form of the object as a <i>byte[]</i>.
    * @throws <i>org.ietf.jgss.GSSException<i> 
    *		if an error occurs during token encoding
    * 
    ****************************************************************
    */
   public byte[] asn1Encode() throws GSSException
   {
		try {
			// Make sure the mechanism has been set 
			if (this.mechanism == null) {
				throw new GSSException
				(GSSException.FAILURE, 0, this.messages[13]);
			} 
		}
		catch (Exception e) {
	    	throw e;
		}

		try {
			// Make sure the mechToken has been set 
			if (this.mechToken == null) {
				throw new GSSException
				(GSSException.FAILURE, 0, this.messages[17]);
			} 
		}
		catch (Exception e) {
	    	throw e;
		}
		

      try {

	 		// Encode the mechanism oid. 
	 		byte[] mechOidBytes = this.mechanism.getDER();

	 		debug.out(6, this.messages[18]);
	 		debug.out(6, mechOidBytes);

	 		debug.out(6, this.messages[14]);
	 		debug.out(6, this.mechToken);

	 		// Append the mechanism oid and mech token 
	 		byte[] token = new byte[mechToken.length + 
			    		mechOidBytes.length];

	 		System.arraycopy(mechOidBytes, 0, token, 
		     	0, mechOidBytes.length);

	 		System.arraycopy(this.mechToken, 0, token, 
		     	mechOidBytes.length, this.mechToken.length);

	 		// Encode the ASN.1 token as a constructed application tag 0
	 		DerOutputStream mechTokenOut = new DerOutputStream();
	 		mechTokenOut.write(DerValue.createTag((byte) 0x40, true, ZERO), token);
	 		token = mechTokenOut.toByteArray();

	 		this.debug.out(6, this.messages[15]);
	 		this.debug.out(6, token);

         	encodedLength = token.length;
	 		return token;

      } catch (Exception e) {
		I18NException.throwGSSException
	    	(GSSException.FAILURE, 0,
		 	messages[16], new String[] {e.toString()} );
		return null;
      }
   }

   /**
    ****************************************************************
    * Get the mechanism Oid of the mechanism token.
    *
    * @returns the mechanism's <i>Oid</i> value 
    *
    ****************************************************************
    */
   public Oid getMechanism()
   {
      return this.mechanism;
   }

   /**
    ****************************************************************
    * Get the length of the mechToken.
    *
    * @returns the size of the mechToken in bytes.
    *
    ****************************************************************
    */
   public int getMechTokenLen()
   {
      return this.mechTokenLen;
   }

   /**
    ****************************************************************
    * Get the mech token as a byte array.
    *
    * @returns the byte-encoded form of the mechToken.
    *
    ****************************************************************
    */
   public byte[] getMechToken()
   {
      return this.mechToken;
   }


   /**
    ****************************************************************
    *
    * Calculate the encoded token size for the given mech token data
    * length, including the tag and length fields.
    *
    * @param oid the mechanism <i>Oid</i>.
    * @param dataLength the length of the mech token data.
    * @returns the encoded token length.
    * @throws <i>org.ietf.jgss.GSSException</i> 
    * 		if an error occurs while encoding the <i>Oid</i>
    *
    ****************************************************************
    */
   static int headerLength(Oid oid, int dataLength) throws GSSException
   {
      int headerLength = oid.getDER().length + dataLength;
      int lengthEncodingSize = derLengthSize(headerLength);
      return (headerLength + lengthEncodingSize + 1);
   }


   /**
    ****************************************************************
    *
    * Compute the number of bytes needed to encode a given length
    * field.
    *
    * @param length The length value to use in the computation.
    *
    ****************************************************************
    */
   static private int derLengthSize(int length) 
   {
      if (length < 128)
	 	return 1; 
      if (length < 256)
	 	return 2;
      if (length < 65536)
	 	return 3;
      if (length < 16777216)
	 	return 4;
      else
	 	return 5; }


   /**
    ****************************************************************
    *
    * Decode only the header portion of the token.
    *
    * @param in The <code>InputStream</code> used to read the 
    * 		encoded token.
    * @throws <i>org.ietf.jgss.GSSException<i>
    * 		if an invalid token <i>tag</i> is detected or
    * 		if an error occurs during token decoding
    *
    ****************************************************************
    */
   private void decodeToken(InputStream in) throws GSSException
   {

		try {
	 		// Check passed inputStream
	 		if (in == null) {
				I18NException.throwGSSException
		    		(GSSException.DEFECTIVE_TOKEN, 0, messages[5]);
	 		}
		}
		catch (GSSException e) {
	    	throw e;
		}

      try {

	 		// Read the <i>tag</i>.
	 		byte tag = (byte) in.read();
		 
			// Check tag for validity
			try {
	    		if (tag != GSS_TOKEN_TAG)
	       			I18NException.throwGSSException
		 			(GSSException.DEFECTIVE_TOKEN, 0,
		  			messages[8], new String[]{Byte.toString(tag)} );
			}
			catch (GSSException e) {
	    		throw e;
			}
		 
	 		// Read the <i>length</i> of the token.
	 		int tokenLength = readLength(in);
	 		this.debug.out(10, this.messages[6] +tokenLength );
		 
	 		// Read the mechanism oid 
	 		byte[] oidBytes = (new DerValue(in)).toByteArray();
	 		this.mechanism = new Oid(oidBytes);

	 		this.debug.out(10, this.messages[7] + this.mechanism );

	 		// Calculate the length of the mechToken 
	 		if (tokenLength < 0 || tokenLength < oidBytes.length) {
	 			I18NException.throwGSSException
	 				(GSSException.DEFECTIVE_TOKEN, 0,
	 				messages[12], new Integer[] {new Integer(tokenLength)} );
	 		}
	 		this.mechTokenLen = tokenLength - oidBytes.length;
	 		this.debug.out(10, this.messages[10] +this.mechTokenLen);
      }
      catch (GSSException e) {
	  		throw e;
      }
      catch (Exception e) {
	  		I18NException.throwGSSException
	      		(GSSException.DEFECTIVE_TOKEN, 0, 
		   		this.messages[9], new String[] { e.toString() } );
      }
   }


   /**
    ****************************************************************
    *
    * Read the mechToken data and verify the number of bytes read.
    *
    * @param in The <code>InputStream</code> used to read the 
    * 		encoded token.
    * @throws <i>org.ietf.jgss.GSSException<i>
    * 		if an error occurs during token decoding or
    * 		if the number of bytes decoded is incorrect
    *
    ****************************************************************
    */
   private void readMechToken(InputStream in) throws GSSException
   {
			int bytes = -1;

			try {
	  			// Read the mechToken data from the input stream,
	  			// growing the byte array as the data arrives
	  			ByteArrayOutputStream data = new ByteArrayOutputStream();
	  			byte[] chunk = new byte[Math.min(this.mechTokenLen, 4096)];
	  			int total = 0;
	  			int n;
	  			while (total < this.mechTokenLen
	  					&& (n = in.read(chunk, 0,
	  						Math.min(chunk.length, this.mechTokenLen - total))) > 0) {
	  				data.write(chunk, 0, n);
	  				total += n;
	  			}
	  			this.mechToken = data.toByteArray();
	  			bytes = total;
			}
			catch (Exception e) {
	    		I18NException.throwGSSException
		    		(GSSException.DEFECTIVE_TOKEN, 0, this.messages[1], 
				 	new String[] { e.toString() } );
			}

			// Verify the number of bytes read
			try {
	    		if (bytes != this.mechTokenLen) {
		       		I18NException.throwGSSException
			   			(GSSException.DEFECTIVE_TOKEN, 0, this.messages[0], 
			    			new Integer[] { new Integer(this.mechTokenLen), 
				    		new Integer(bytes) } );
	    		}
			}
			catch (Exception e) {
		  		throw e;
			}

			debug.out(6, this.messages[2]);
			debug.out(6, this.mechToken);
   }


   /**
    ****************************************************************
    *
    * Read the length field and return the integer value.
    *
    * @param in The <code>InputStream</code> used to read the 
    * 		encoded token.
    * @throws <i>org.ietf.jgss.GSSException<i>
    * 		if an invalid <i>length</i> field is detected or
    * 		if an error occurs while reading the <i>length</i>
    *
    ****************************************************************
    */
   private int readLength(InputStream in) throws GSSException
   {
			try {
	  			return decodeLength(in.read(), in);
			}
			catch (GSSException e) {
	  			throw e;
			}
			catch (Exception e) {
	   			I18NException.throwGSSException
	       			(GSSException.DEFECTIVE_TOKEN, 0, messages[3], 
		    		new String[] { e.toString() } );
			}
	 		return -1;	// Dead code.

   }


   /**
    ****************************************************************
    *
    * Utility to decode ASN.1 length byte.
    *
    * @param b Length byte.
    * @return the value of the length field 
    * @throws <i>org.ietf.jgss.GSSException<i>
    * 		if an invalid <i>length</i> field is detected or
    * 		if an error occurs while reading the <i>length</i>
    *
    ****************************************************************
    */
   private int decodeLength(int b, InputStream in) throws GSSException
   {
      // There are two forms of length encoding:
    	// 	Short form: a single octet with bit 8 is zero and
    	// 	Long form: a initial octet with bit 8 is one, followed by
    	// 	octets containing a binary number for length 

      // Value of the length field 
      int length = -1;

		try {
		 	// Short form: the octet is the length itself
		    if ((b & 0x80) == 0) 
		       return b;
			else if ((b &= 0x7f) == 0) {

	    		// Indefinite length form
	    		return -1;
	 		}
			else if ((b < 0) || (b > 4)) {
				I18NException.throwGSSException
			    	(GSSException.DEFECTIVE_TOKEN, 0,
					 messages[12], new Integer[] {new Integer(b)} );
			}
		} 
		catch (Exception e) {
	   		throw e;
		}

		try {
	    	// Cumulative loop to determine length 
	    	length = 0;
	    	while (b > 0) {
	       		length <<= 8;
	       		length += 0xFF & in.read();
	       		b--;
	    	}
		} 
		catch (Exception e) {
	    	I18NException.throwGSSException
				(GSSException.DEFECTIVE_TOKEN, 0, messages[11], 
				 new String[] { e.toString() } );
		}

      return length;
   }


   /**
    ****************************************************************
    *
    * Get the encoded length of this object.
    *
    * @return encoded length of this object or 0, if not yet encoded.
    *
    ****************************************************************
    */
   public int getEncodedLength() {
      return this.encodedLength;
   }

}
