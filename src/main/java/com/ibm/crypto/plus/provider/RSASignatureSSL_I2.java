/*
 * Implements a signature engine that collects every message byte in memory and hands the whole
 * message to a SignatureRSASSL signer only when signing or verifying. Either init method checks
 * the key type, converts the key through RSAKeyFactory, initializes the signer and empties the
 * buffer, so one must be called before any update. Each sign or verify call takes the buffered
 * bytes and clears the buffer, so the object can be reused for the next message with the same key.
 * Error texts come from a static string table filled when the class loads.
 */
package com.ibm.crypto.plus.provider;

import com.ibm.crypto.plus.provider.icc.SignatureRSASSL;

import java.io.ByteArrayOutputStream;
import java.security.InvalidKeyException;
import java.security.InvalidParameterException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SignatureException;
import java.security.SignatureSpi;

public final class RSASignatureSSL_I2 extends SignatureSpi {
    
	private IBMJCEPlusProvider provider = null;
	private SignatureRSASSL signer = null;
	/**
	 * Created only by the init methods and reused across inits; 128 is only a starting capacity,
	 * since it grows as needed.
	 */
	private ByteArrayOutputStream buffer;

	public RSASignatureSSL_I2(IBMJCEPlusProvider jceProvider) {
		try {
			provider = jceProvider;
			signer = SignatureRSASSL.getInstance(provider.a());
		} catch (Exception e) {
			throw provider.a(strings[0], e);
		}
	}

	protected void engineInitVerify(PublicKey publicKey) throws InvalidKeyException {
		try {
			if (!(publicKey instanceof java.security.interfaces.RSAPublicKey)) {
				throw new InvalidKeyException(strings[2]);
			}
		} catch (Exception e) {
			throw e;
		}
		RSAPublicKey rsaPublicKey = (RSAPublicKey) RSAKeyFactory.a(
				provider, publicKey);
		// When the factory hands back the caller's own object, a new provider key is built from
		// its encoding, so the signer is never initialized from the caller's instance.
		if (rsaPublicKey == publicKey) {
			rsaPublicKey = new RSAPublicKey(provider,
					rsaPublicKey.getEncoded());
		}
		try {
			signer.initialize(rsaPublicKey.b());
		} catch (Exception e) {
			throw provider.a(strings[3], e);
		}
		try {
			if (buffer == null)
				buffer = new ByteArrayOutputStream(128);
			else
				buffer.reset();
		} catch (Exception e) {
			throw e;
		}
	}

	protected void engineInitSign(PrivateKey privateKey) throws InvalidKeyException {
		try {
			if (!(privateKey instanceof java.security.interfaces.RSAPrivateKey)) {
				throw new InvalidKeyException(strings[7]);
			}
		} catch (Exception e) {
			throw e;
		}
		RSAPrivateCrtKey rsaPrivateKey = (RSAPrivateCrtKey) RSAKeyFactory.a(provider, privateKey);
		// Same rule as for public keys: a result identical to the caller's key is rebuilt from its
		// encoding.
		if (rsaPrivateKey == privateKey) {
			rsaPrivateKey = new RSAPrivateCrtKey(provider, rsaPrivateKey.getEncoded());
		}
		try {
			signer.initialize(rsaPrivateKey.a());
		} catch (Exception e) {
			throw provider.a(strings[6], e);
		}
		try {
			if (buffer == null)
				buffer = new ByteArrayOutputStream(128);
			else
				buffer.reset();
		} catch (Exception e) {
			throw e;
		}
	}

	protected void engineUpdate(byte value) throws SignatureException {
		// A single byte goes through the array overload, so all input paths end in the same
		// buffer.
		byte[] bytes = new byte[1];
		bytes[0] = value;
		engineUpdate(bytes, 0, 1);
	}

	protected void engineUpdate(byte[] data, int offset, int length) throws SignatureException {
		buffer.write(data, offset, length);
	}

	protected byte[] engineSign() throws SignatureException {
		try {
			byte[] buf = buffer.toByteArray();
			// The buffer is cleared before the signer runs, so the next message starts empty even
			// if signing throws.
			buffer.reset();
			return signer.sign(buf);
		} catch (Exception pex) {
			SignatureException se = new SignatureException(strings[4]);
			provider.a(se, pex);
			throw se;
		}
	}

	protected boolean engineVerify(byte[] signature) throws SignatureException {
		try {
			byte[] buf = buffer.toByteArray();
			buffer.reset();
			// An empty message returns false without calling the signer.
			if (buf.length == 0) {
				return false;
			}
			return signer.verify(buf, signature);
		} catch (Exception pex) {
			// Any failure while verifying is reported as a false result rather than an exception.
			return false;
		}
	}

	@Deprecated
	protected void engineSetParameter(String param, Object value) throws InvalidParameterException {
		// Parameters are not supported; setting and getting both always throw.
		throw new InvalidParameterException(strings[1]);
	}

	@Deprecated
	protected Object engineGetParameter(String param) throws InvalidParameterException {
		throw new InvalidParameterException(strings[5]);
	}

	private static final String[] strings;
	// Decodes the message table; each entry is XORed with a repeating 5-value key
	static {
		String[] strs = new String[8];
		String[] target = strs;
		int index = 0;
		String encoded = "";
		// The state starts at -1, so the first pass hits the default case and fills entry 0. Each
		// later case fills the next index, and state 6 fills entry 7, publishes the array and ends
		// the loop after eight passes.
		int state = -1;
		while(true)
		{
			int current = state;
			char[] chars = encoded.toCharArray();
			for(int pos = 0; pos < chars.length; pos++)
			{
				int key;
				// The key depends on the position modulo 5; for example, position 7 gives 7 % 5 =
				// 2 and uses the third value.
				switch(pos % 5) {
				case 0:
					key = 50;
					break;
				case 1:
					key = 108;
					break;
				case 2:
					key = 120;
					break;
				case 3:
					key = 61;
					break;
				default:
					key = 32;
					break;
				}
				chars[pos] = (char)(chars[pos] ^ key);
			}
			String s = (new String(chars)).intern();
			switch(current)
			{
			default:
				target[index] = s;
				target = strs;
				index = 1;
				encoded = "";
				state = 0;
				continue;

			case 0:
				target[index] = s;
				target = strs;
				index = 2;
				encoded = "";
				state = 1;
				continue;

			case 1:
				target[index] = s;
				target = strs;
				index = 3;
				encoded = "";
				state = 2;
				continue;

			case 2:
				target[index] = s;
				target = strs;
				index = 4;
				encoded = "";
				state = 3;
				continue;

			case 3:
				target[index] = s;
				target = strs;
				index = 5;
				encoded = "";
				state = 4;
				continue;

			case 4:
				target[index] = s;
				target = strs;
				index = 6;
				encoded = "";
				state = 5;
				continue;

			case 5:
				target[index] = s;
				target = strs;
				index = 7;
				encoded = "";
				state = 6;
				continue;

			case 6:
				target[index] = s;
				strings = strs;
				break;
			}
			break;
		}
	}
}
