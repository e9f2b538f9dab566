/*
 * Parses a Kerberos mechanism token from a byte range and, when it is a KRB-ERROR token, exposes
 * that error's code, text and data. All the work happens in the constructor, and the getters only
 * return the fields it set. Any failure while parsing is turned into a localized exception through
 * I18NException. For a token that is not an error, errorCode stays -1 and the text and data stay
 * null.
 */
package com.ibm.security.jgss.mech.krb5;

import com.ibm.security.jgss.i18n.I18NException;
import com.ibm.security.krb5.internal.KRBError;

public class Krb5TokenErrorUtil
{
  /**
   * Same value as the literal kind the constructor passes to Krb5Token.
   */
  static final int tokenKind = 2;
  private Krb5Token parser;
  private KRBError krbError;
  private boolean errorToken;
  public int errorCode;
  public String eText;
  public byte[] eData;
  private static final String resourceName;
  
  static
  {
    resourceName = decode("");
  }
  
  // Strings are stored masked with a repeating XOR key
  private static String decode(String masked)
  {
    char[] chars = masked.toCharArray();
    for (int i = 0; i < chars.length; i++)
    {
      int key;
      switch (i % 5)
      {
        case 0:
          key = 78;
          break;
        case 1:
          key = 14;
          break;
        case 2:
          key = 29;
          break;
        case 3:
          key = 108;
          break;
        default:
          key = 92;
          break;
      }
      chars[i] = (char)(chars[i] ^ key);
    }
    return new String(chars).intern();
  }
  
  public Krb5TokenErrorUtil(byte[] bytes, int offset, int length)
    throws Exception
  {
    // These defaults are what the getters report when the token turns out not to be an error
    // token.
    parser = null;
    krbError = null;
    errorCode = -1;
    eText = null;
    eData = null;
    errorToken = false;
    try
    {
      // Only the length bytes starting at offset are parsed.
      parser = new Krb5Token(2, bytes, offset, length);
      Krb5Token token = (Krb5Token)parser.decode();
      int tokenId = token.getTokenId();
      // token id 3 marks a KRB-ERROR token
      if (tokenId == 3)
      {
        krbError = token.getKrbError();
        errorToken = true;
        errorCode = krbError.errorCode;
        eText = krbError.eText;
        eData = krbError.eData;
      }
      else
      {
        errorToken = false;
      }
    }
    catch (Exception e)
    {
      // The exception's toString text is passed as the only argument for the localized message.
      I18NException.throwException(resourceName, new String[] { e.toString() });
    }
  }
  
  public final boolean isErrorToken()
  {
    return errorToken;
  }
  
  public final int getErrorCode()
  {
    return errorCode;
  }
  
  public final String getErrorString()
  {
    return eText;
  }
  
  public final byte[] getEData()
  {
    // Returns the array reference stored by the constructor; this method makes no copy.
    return eData;
  }
}
