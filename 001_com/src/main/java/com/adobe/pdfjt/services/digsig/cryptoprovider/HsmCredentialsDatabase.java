/*
 * A CertJ database provider that serves one certificate and one private key, both taken from an
 * HSMCredentials object held in the credentials field. After construction, setCredentials must be
 * called before either lookup; with the field still null, both lookups throw NullPointerException.
 * The issuer-and-serial certificate lookup ignores its search arguments and adds a clone of the
 * stored certificate. The key lookup ignores its certificate argument and returns a clone of the
 * stored private key. Every other DatabaseInterface operation throws NotSupportedException, so the
 * database cannot be modified, searched another way or iterated.
 */
package com.adobe.pdfjt.services.digsig.cryptoprovider;

import com.adobe.pdfjt.core.credentials.impl.HSMCredentials;
import com.peldevo.shaded.com.rsa.certj.CertJ;
import com.peldevo.shaded.com.rsa.certj.InvalidParameterException;
import com.peldevo.shaded.com.rsa.certj.NotSupportedException;
import com.peldevo.shaded.com.rsa.certj.ProviderImplementation;
import com.peldevo.shaded.com.rsa.certj.cert.CRL;
import com.peldevo.shaded.com.rsa.certj.cert.Certificate;
import com.peldevo.shaded.com.rsa.certj.cert.X500Name;
import com.peldevo.shaded.com.rsa.certj.cert.X509V3Extensions;
import com.peldevo.shaded.com.rsa.certj.spi.db.DatabaseException;
import com.peldevo.shaded.com.rsa.certj.spi.db.DatabaseInterface;
import com.peldevo.shaded.com.rsa.jsafe.JSAFE_PrivateKey;
import com.peldevo.shaded.com.rsa.jsafe.JSAFE_PublicKey;

import java.util.Date;
import java.util.Vector;

/** Simple DatabaseInterface implementation that supplies the certificate
    and the private key of the provided HSMCredentials.
 */
final class HsmCredentialsDatabase extends ProviderImplementation implements DatabaseInterface {
  /**
   * Shared by both lookups. It stays null until setCredentials runs, and it is package-private, so
   * code in the same package can also assign it directly.
   */
  HSMCredentials credentials = null;
  
  /**
   * Passes the CertJ context and provider name to ProviderImplementation; an
   * InvalidParameterException from the superclass propagates unchanged.
   */
  public HsmCredentialsDatabase(CertJ certJ, String providerName)
    throws InvalidParameterException
  {
    super(certJ, providerName);
  }
  
  /**
   * Accepts any value, including null, with no check. Lookups made after this call read the new
   * credentials.
   */
  public void setCredentials(HSMCredentials credentials) {
    this.credentials = credentials;
  }
  
  /**
   * Always returns a count of 1, even when hCertificates is null and nothing was added. Callers
   * that trust the count should pass a non-null vector.
   */
  public int selectCertificateByIssuerAndSerialNumber(
      X500Name psIssuerName,
      byte[] aSerialNumber,
      Vector hCertificates)
    throws NotSupportedException, DatabaseException
  {
    try {
      // A null vector skips the certificate read, so with a null vector this method does not touch
      // credentials and cannot throw NullPointerException even if setCredentials was never called.
      if (hCertificates != null) {
        // The issuer name and serial number are never compared, so every query matches the one
        // stored certificate. The vector gets the result of clone(), not the stored certificate
        // object itself.
        hCertificates.add(credentials.getRSAX509Cert().clone());
      }
    } catch (CloneNotSupportedException ex) {
      // Wraps the clone failure in DatabaseException so callers see only the exceptions the
      // interface declares; the original message is appended to the text.
      throw new DatabaseException("Unable to clone a certificate in the CustomDBProvider " + ex.getMessage());
    }
    return 1;
  }

  /**
   * The certificate argument is ignored. Every call returns a clone of the same stored key,
   * whatever certificate is asked about.
   */
  public JSAFE_PrivateKey selectPrivateKeyByCertificate(Certificate certificate)
    throws  NotSupportedException,
            DatabaseException
  {
    try {
      // The cast is needed because clone() returns Object. A credentials object with no private
      // key would make this line throw NullPointerException.
      JSAFE_PrivateKey retKey = (JSAFE_PrivateKey) credentials.getJSAFEPrivateKey().clone();
      return retKey;
    } catch (CloneNotSupportedException ex) {
      throw new DatabaseException("Unable to clone the private key in the CustomDBProvider " + ex.getMessage());
    }
  }

  /**
   * This insert method and the three that follow throw instead of storing anything. The stored
   * certificate and key can be replaced only through setCredentials.
   */
  public void insertCertificate(Certificate certificate)
    throws NotSupportedException, DatabaseException
  {
      throw new NotSupportedException(
          "This custom db  implementation does not provide the "+
          "insertCertificate functionality");
  }

  public void insertCRL(CRL crl)
    throws NotSupportedException, DatabaseException
  {
      throw new NotSupportedException(
          "This custom db  implementation does not provide the "+
          "insertCRL functionality");    
  }

  public void insertPrivateKeyByCertificate(Certificate certificate,
                                            JSAFE_PrivateKey jsafePrivateKey)
    throws NotSupportedException, DatabaseException
  {
    throw new NotSupportedException(
        "This custom db  implementation does not provide the "+
        "insertPrivateKeyByCertificate functionality"); 
  }

  public void insertPrivateKeyByPublicKey(JSAFE_PublicKey jsafePublicKey,
                                          JSAFE_PrivateKey jsafePrivateKey)
    throws NotSupportedException, DatabaseException
  {
    throw new NotSupportedException(
        "This custom db  implementation does not provide the "+
        "insertPrivateKeyByPublicKey functionality"); 
  }

  /**
   * Lookup by subject name is unsupported, so a caller that searches by subject cannot find the
   * stored certificate. Only the issuer-and-serial path returns it.
   */
  public int selectCertificateBySubject(X500Name subjectName, Vector certVec)
    throws NotSupportedException, DatabaseException
  {
    throw new NotSupportedException(
        "This custom db  implementation does not provide the "+
        "selectCertificateBySubject functionality");
  }

  /**
   * Extension-based lookup is also unsupported.
   */
  public int selectCertificateByExtensions(
               X500Name subjectName, X509V3Extensions v3Extensions, Vector certVec)
    throws NotSupportedException, DatabaseException
  {
    throw new NotSupportedException(
        "This custom db  implementation does not provide the "+
        "selectCertificateByExtensions functionality");
  }

  /**
   * The setup query throws rather than returning false, so a caller that probes iterator state
   * must be ready for NotSupportedException.
   */
  public boolean isCertificateIteratorSetup()
    throws NotSupportedException, DatabaseException
  {
    throw new NotSupportedException(
        "This custom db  implementation does not provide the "+
        "isCertificateIteratorSetup functionality");
  }

  /**
   * Certificate iteration is unavailable, so firstCertificate, nextCertificate and
   * hasMoreCertificates all throw as well.
   */
  public void setupCertificateIterator()
    throws NotSupportedException, DatabaseException
  {
    throw new NotSupportedException(
        "This custom db  implementation does not provide the "+
        "setupCertificateIterator functionality");
  }

  public Certificate firstCertificate()
    throws NotSupportedException, DatabaseException
  {
    throw new NotSupportedException(
        "This custom db  implementation does not provide the "+
        "firstCertificate functionality");
  }

  public Certificate nextCertificate()
    throws NotSupportedException, DatabaseException
  {
    throw new NotSupportedException(
        "This custom db  implementation does not provide the "+
        "nextCertificate functionality");
  }

  public boolean hasMoreCertificates()
    throws NotSupportedException, DatabaseException
  {
    throw new NotSupportedException(
        "This custom db  implementation does not provide the "+
        "hasMoreCertificates functionality");
  }

  /**
   * CRL lookup and iteration are unsupported; this database holds no CRLs at all.
   */
  public int selectCRLByIssuerAndTime(X500Name issuerName, Date nextUpdate, Vector crlVec)
    throws NotSupportedException, DatabaseException
  {
    throw new NotSupportedException(
        "This custom db  implementation does not provide the "+
        "selectCRLByIssuerAndTime functionality");
  }

  public boolean isCRLIteratorSetup()
    throws NotSupportedException, DatabaseException
  {
    throw new NotSupportedException(
         "This custom db  implementation does not provide the "+
         "insertPrivateKeyByCertificate functionality");
  }

  public void setupCRLIterator()
    throws NotSupportedException, DatabaseException
  {
    throw new NotSupportedException(
        "This custom db  implementation does not provide the "+
        "setupCRLIterator functionality");
  }

  public CRL firstCRL()
    throws NotSupportedException, DatabaseException
  {
    throw new NotSupportedException(
        "This custom db  implementation does not provide the "+
        "firstCRL functionality");      
  }

  public CRL nextCRL()
    throws NotSupportedException, DatabaseException
  {
    throw new NotSupportedException(
        "This custom db  implementation does not provide the "+
        "hasMoreCRLs functionality");
  }

  public boolean hasMoreCRLs()
    throws NotSupportedException, DatabaseException
  {
    throw new NotSupportedException(
       "This custom db  implementation does not provide the "+
       "insertPrivateKeyByCertificate functionality");
  }

  /**
   * Private-key lookup by public key is unsupported, so selectPrivateKeyByCertificate is the only
   * way to obtain the stored key.
   */
  public JSAFE_PrivateKey selectPrivateKeyByPublicKey(
      JSAFE_PublicKey publicKey)
    throws NotSupportedException, DatabaseException
  {
    throw new NotSupportedException(
       "This custom db  implementation does not provide the "+
       "selectPrivateKeyByPublicKey functionality");
  }
  
  /**
   * Private-key iteration is unavailable as well; this method and the setup, first, next and
   * has-more calls after it all throw.
   */
  public boolean isPrivateKeyIteratorSetup()
    throws NotSupportedException, DatabaseException
  {
    throw new NotSupportedException(
       "This custom db  implementation does not provide the "+
       "isPrivateKeyIteratorSetup functionality");
  }

  public void setupPrivateKeyIterator()
    throws NotSupportedException, DatabaseException
  {
    throw new NotSupportedException(
       "This custom db  implementation does not provide the "+
       "setupPrivateKeyIterator functionality");
  }

  public JSAFE_PrivateKey firstPrivateKey()
    throws NotSupportedException, DatabaseException
  {
    throw new NotSupportedException(
       "This custom db  implementation does not provide the "+
       "firstPrivateKey functionality");
  }

  public JSAFE_PrivateKey nextPrivateKey()
    throws NotSupportedException, DatabaseException
  {
    throw new NotSupportedException(
       "This custom db  implementation does not provide the "+
       "nextPrivateKey functionality");
  }

  public boolean hasMorePrivateKeys()
    throws NotSupportedException, DatabaseException
  {
    throw new NotSupportedException(
       "This custom db  implementation does not provide the "+
       "hasMorePrivateKeys functionality");
  }

  /**
   * None of the delete operations are supported. Clearing the stored entries is possible only by
   * calling setCredentials with other credentials.
   */
  public void deleteCertificate(X500Name issuerName, byte[] serialNumber)
    throws NotSupportedException, DatabaseException
  {
    throw new NotSupportedException(
       "This custom db  implementation does not provide the "+
       "deleteCertificate( functionality");
  }

  public void deleteCRL(X500Name issuerName, Date nextUpdate)
    throws NotSupportedException, DatabaseException
  {
    throw new NotSupportedException(
       "This custom db  implementation does not provide the "+
       "deleteCRL functionality");
  }

  public void deletePrivateKeyByCertificate(Certificate certificate)
    throws NotSupportedException, DatabaseException
  {
    throw new NotSupportedException(
       "This custom db  implementation does not provide the "+
       "deletePrivateKeyByCertificate functionality");
  }

  public void deletePrivateKeyByPublicKey(JSAFE_PublicKey jsafePublicKey)
    throws NotSupportedException, DatabaseException
  {
    throw new NotSupportedException(
       "This custom db  implementation does not provide the "+
       "deletePrivateKeyByPublicKey functionality");
  }
  
}
