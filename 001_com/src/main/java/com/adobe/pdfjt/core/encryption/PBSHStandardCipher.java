/*
 * Standard password security handler variant whose constructors call setInternalRC4Encryption
 * after the parent's setup. The static newInstance overloads build it either with null security
 * providers or with the ones supplied. getEncryptionHandler answers the Identity crypt filter with
 * an IdentityEncryptionHandler. For any other filter it builds one handler from the stored key and
 * the filter's crypt method, and keeps it in mainEncryption for reuse.
 */
package com.adobe.pdfjt.core.encryption;

import com.adobe.pdfjt.core.exceptions.PDFSecurityAuthorizationException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityConfigurationException;
import com.adobe.pdfjt.core.permissionprovider.PermissionProvider;
import com.adobe.pdfjt.core.securityframework.EncryptionHandler;
import com.adobe.pdfjt.core.securityframework.SecurityHandler;
import com.adobe.pdfjt.core.securityframework.impl.SecurityProvidersImpl;

import java.util.Map;

/** Subclass of PBSHStandard that performs RC4 encryption
 *    using an algorithm implemented internally. */

public class PBSHStandardCipher extends PBSHStandard implements SecurityHandler {

  // standard non-PKI security handlers

  public PBSHStandardCipher(byte[] docId,
      byte[] encryptionKey,
      Map encryptParams,
      PermissionProvider permissionProvider,
      SecurityProvidersImpl secProviders)
      throws PDFSecurityConfigurationException {
    super(docId, encryptionKey, encryptParams, permissionProvider, secProviders);
    setInternalRC4Encryption();
  }

  public PBSHStandardCipher(byte[] encryptionKey, SecurityProvidersImpl secProviders)
      throws PDFSecurityConfigurationException {
    super(encryptionKey, secProviders);
    setInternalRC4Encryption();
  }

  // static functions

  public static PBSHStandard newInstance(byte[] docId,
      byte[] encryptionKey,
      Map encryptParams,
      PermissionProvider permissionProvider)
      throws PDFSecurityConfigurationException {
    // These two overloads pass null security providers to the constructor.
    return new PBSHStandardCipher(docId, encryptionKey, encryptParams, permissionProvider, null);
  }

  public static PBSHStandard newInstance(byte[] encryptionKey)
      throws PDFSecurityConfigurationException {
    return new PBSHStandardCipher(encryptionKey, null);
  }

  public static PBSHStandard newInstance(byte[] docId,
      byte[] encryptionKey,
      Map encryptParams,
      PermissionProvider permissionProvider,
      SecurityProvidersImpl secProviders)
      throws PDFSecurityConfigurationException {
    return new PBSHStandardCipher(docId, encryptionKey, encryptParams, permissionProvider,
        secProviders);
  }

  public static PBSHStandard newInstance(byte[] encryptionKey, SecurityProvidersImpl secProviders)
      throws PDFSecurityConfigurationException {
    return new PBSHStandardCipher(encryptionKey, secProviders);
  }

  // getEncryptionHandler(), supports IdentityCrypt default filter

  @Override
  public EncryptionHandler getEncryptionHandler(String cfmName,
      Map cryptFilterMap,
      byte[] docID)
      throws PDFSecurityConfigurationException, PDFSecurityAuthorizationException {

    if ("Identity".equals(cfmName)) {
      return new IdentityEncryptionHandler();
    } else {
      // The crypt method name is looked up from the crypt filter named cfmName in the given map.
      String cryptMethod = CryptFilterUtil.getCryptMethod(cryptFilterMap, cfmName);
      return getEncryptionHandler(cfmName, cryptMethod, cryptFilterMap, docID);
    }
  }

  // getEncryptionHandler() - protected

  protected EncryptionHandler getEncryptionHandler(String cfmName,
      String cryptMethodName,
      Map encryptParams,
      byte[] docID)
      throws PDFSecurityConfigurationException, PDFSecurityAuthorizationException {
    // A handler is rebuilt when none is cached or when docID is not the same array object as
    // curDocID. The test compares references, so an equal but distinct array also triggers a
    // rebuild.
    if (mainEncryption == null || docID != curDocID) {
      // When the handler was set up from a decrypted state, the password check is skipped and the
      // key already held in encryptKey is used.
      if (!decryptedUsingState) {
        checkPassword(cfmName, encryptParams, docID);
      }

      // Built with md5Digest and the map passed in; for the public overload, that map is the crypt
      // filter map.
      mainEncryption = CryptFilterUtil.createEncryptionHandler(encryptKey,
          cryptMethodName,
          md5Digest,
          encryptParams,
          secProviders);
    }
    return mainEncryption;
  }
}
