/*
 * Signs a DOM document in place with an enveloped RSA-SHA256 XML signature. The keystore is read
 * from a JCEKS file in the resources/security folder under the working directory. The string from
 * EncryptionUtils.getRandom serves as both the store password and the entry password. The private
 * key entry under KEY_NAME supplies the signing key and the certificate. Any failure is logged and
 * rethrown as SlmException with one fixed message code.
 */
package com.ibm.license.mgmt.encryption;

import com.ibm.license.mgmt.util.exceptions.SlmException;
import com.ibm.license.mgmt.util.logging.LT;

import java.io.File;
import java.io.FileInputStream;
import java.security.KeyStore;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.xml.crypto.dsig.CanonicalizationMethod;
import javax.xml.crypto.dsig.DigestMethod;
import javax.xml.crypto.dsig.Reference;
import javax.xml.crypto.dsig.SignatureMethod;
import javax.xml.crypto.dsig.SignedInfo;
import javax.xml.crypto.dsig.Transform;
import javax.xml.crypto.dsig.XMLSignature;
import javax.xml.crypto.dsig.XMLSignatureFactory;
import javax.xml.crypto.dsig.dom.DOMSignContext;
import javax.xml.crypto.dsig.keyinfo.KeyInfo;
import javax.xml.crypto.dsig.keyinfo.KeyInfoFactory;
import javax.xml.crypto.dsig.keyinfo.X509Data;
import javax.xml.crypto.dsig.spec.C14NMethodParameterSpec;
import javax.xml.crypto.dsig.spec.TransformParameterSpec;

import org.w3c.dom.Document;

public class XmlDocumentSigner {

  private static final String KEY_NAME = "xmlreportsignature";
  /**
   * Computed at class load, so any failure in getRandom stops this class from initializing.
   */
  private static final char[] RANDOM = EncryptionUtils.getRandom().toCharArray();
  /**
   * Resolved once at class load from the working directory, so the process must start where the
   * resources folder can be reached.
   */
  private static final String KEYSTORE_LOCATION = System.getProperty("user.dir") + File.separator + "resources"
      + File.separator + "security" + File.separator;
  private static final String KEY_STORE_NAME = "keys_ilmt.jks";

  public static void signXmlDocument(Document document) throws SlmException {
    try {
      XMLSignatureFactory fac = XMLSignatureFactory.getInstance("DOM");

      DigestMethod digestMethod = 
          fac.newDigestMethod(DigestMethod.SHA256, null);


      // An empty URI refers to the whole document, and the enveloped transform leaves the
      // signature element itself out of the digest.
      Reference reference = fac

          .newReference("", digestMethod, Collections.singletonList(fac.newTransform(Transform.ENVELOPED,

              (TransformParameterSpec) null)), null, null);

      CanonicalizationMethod c14n = null;

          c14n = fac.newCanonicalizationMethod(CanonicalizationMethod.INCLUSIVE,

                  (C14NMethodParameterSpec) null);

      SignatureMethod signatureMethod = fac.newSignatureMethod(SignatureMethod.RSA_SHA256, null);

      SignedInfo signedInfo = fac.newSignedInfo(c14n, signatureMethod,

          Collections.singletonList(reference));


      KeyStore ks = getKeyStore(KEYSTORE_LOCATION + KEY_STORE_NAME, RANDOM);
      // A missing alias or an entry of another type surfaces as an exception here and is reported
      // through the catch below.
      KeyStore.PrivateKeyEntry keyEntry = (KeyStore.PrivateKeyEntry) ks.getEntry(KEY_NAME, new KeyStore.PasswordProtection(RANDOM));
    
      X509Certificate cert = (X509Certificate) keyEntry.getCertificate();

      KeyInfoFactory kif = fac.getKeyInfoFactory();

      List<Object> x509Content = new ArrayList<>();

      // The X509Data carries the certificate's subject name followed by the certificate itself.
      x509Content.add(cert.getSubjectX500Principal().getName());

      x509Content.add(cert);

      X509Data xd = kif.newX509Data(x509Content);

      KeyInfo keyInfo = kif.newKeyInfo(Collections.singletonList(xd));

      

      // The signature is added as a child of the document element, so the caller's document is
      // changed in place.
      DOMSignContext dsc = new DOMSignContext

          (keyEntry.getPrivateKey(), document.getDocumentElement());

      XMLSignature signature = fac.newXMLSignature(signedInfo, keyInfo);

      signature.sign(dsc);
    } catch (Exception e) {
      LT.error("signDocument", e);
      throw new SlmException("CODDB2135E");
    }
  }
	
  private static KeyStore getKeyStore(String keystoreFileName, char[]
      keystorePass) throws SlmException {
    KeyStore ks = null;
    try {
      ks = KeyStore.getInstance("JCEKS");
      // The store must be JCEKS; a missing file, a wrong password or another store type fails the
      // load and becomes SlmException.
      ks.load(new FileInputStream(keystoreFileName), keystorePass);
      return ks;
    } catch (Exception e) {
      LT.error("signDocument", e);
      throw new SlmException("CODDB2135E");
    }
  }
}
