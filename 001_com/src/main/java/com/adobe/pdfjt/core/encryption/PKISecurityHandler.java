/*
 * Public-key security handler. The document key comes from hashing a 20-byte seed together with
 * the recipient blobs, and each recipient receives the seed inside PKCS#7 enveloped data. For
 * writing, the encryptParams constructor draws a random seed and buildPKCS7 envelopes it for the
 * given identities. For reading, the credentials constructor is followed by authenticate, which
 * picks a crypt filter, unwraps the seed and stores the derived key and permissions in a
 * DecryptedState. getEncryptionHandler then builds the cipher handler for a named filter.
 */
package com.adobe.pdfjt.core.encryption;

import com.adobe.pdfjt.core.credentials.Credentials;
import com.adobe.pdfjt.core.exceptions.PDFSecurityAuthorizationException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityConfigurationException;
import com.adobe.pdfjt.core.permissionprovider.PermissionProvider;
import com.adobe.pdfjt.core.permissionprovider.PermissionProviderStandard;
import com.adobe.pdfjt.core.securityframework.DecryptedState;
import com.adobe.pdfjt.core.securityframework.EncryptionHandler;
import com.adobe.pdfjt.core.securityframework.PKCS7EnvelopedDataHandler;
import com.adobe.pdfjt.core.securityframework.SecurityHandler;
import com.adobe.pdfjt.core.securityframework.impl.SecurityProvidersImpl;
import com.adobe.pdfjt.core.securityframework.pki.Identities;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.Provider;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

/** Public-key (PKI) security handler. */

public class PKISecurityHandler implements SecurityHandler {

  /**
   * Walks the recipient blobs for one crypt filter. A list is iterated element by element, any
   * other value is returned once as a single byte array, and null yields no recipients.
   */
  static class RecipientIterator {

    Iterator iterator = null;

    byte[] singleRecipient = null;

    RecipientIterator(Map encryptParams, String cfmName) {

      // "Recipients" can be under a Crypt Filter Dictionary

      Object recipients = encryptParams.get("Recipients");
      Map cryptFilterDictionaries = CryptFilterUtil.getCryptFilters(encryptParams);

      // A Recipients entry in the named crypt filter replaces the top-level one.
      if (cryptFilterDictionaries != null && cfmName != null) {
        Map cryptfilter = (Map) cryptFilterDictionaries.get(cfmName);
        if (cryptfilter != null && cryptfilter.containsKey("Recipients")) {
          recipients = cryptfilter.get("Recipients");
        }
      }

      if (recipients instanceof ArrayList) {
        iterator = ((ArrayList) recipients).iterator();
      } else {
        // A value that is neither an ArrayList nor a byte array fails here with
        // ClassCastException.
        singleRecipient = (byte[]) recipients;
      }
    }

    boolean hasMoreRecipients() {

      if (iterator != null) {

        return iterator.hasNext();

      } else {

        return singleRecipient != null;
      }
    }

    byte[] nextRecipient() {

      if (iterator != null) {

        return (byte[]) iterator.next();

      } else {

        byte[] nextRecipient = singleRecipient;
        // Clearing the field makes hasMoreRecipients false once the single recipient has been
        // returned.
        singleRecipient = null;

        return nextRecipient;
      }
    }
  }

  /**
   * Permissions stored in the decrypted state when getEncryptionHandler derives the key itself.
   */
  private int defaultPerms = 0xf3e;

  /**
   * Holds 20 random bytes when the handler is created for encryption; it stays null on the reading
   * path, where the seed comes from the envelope.
   */
  private byte[] seed = null;

  /**
   * Error recorded by the encryptParams constructor; getEncryptionHandler and authenticate rethrow
   * it as a configuration exception.
   */
  private Exception initError = null;

  /**
   * Permission bits unpacked from a 24-byte seed or taken from a DecryptedState. Null makes
   * getPermissionProvider build its provider from 0.
   */
  private Integer perms = null;

  private Credentials credentials = null;

  private Map encryptParams = null;

  /**
   * Holds SHA-1 or SHA-256, as chosen by the first initDigests call; later calls keep that choice.
   */
  private MessageDigest sha1Digest = null;

  private MessageDigest md5Digest = null;

  private DecryptedState decryptedState;

  private SecurityProvidersImpl secProviders = null;

  private PKCS7EnvelopedDataHandler envelopedDataHandler = null;

  /**
   * Set once authenticate adopts a DecryptedState. getEncryptionHandler then reads stored keys
   * instead of deriving them.
   */
  private boolean usingDecryptedState;

  public PKISecurityHandler(Credentials credentials, SecurityProvidersImpl secProviders) {
    this.credentials = credentials;
    this.secProviders = secProviders;
    // No seed is generated here, so authenticate must unwrap one using these credentials.
    initEnvelopedDataHandler();
  }

  public PKISecurityHandler(Map encryptParams, SecurityProvidersImpl secProviders)
      throws PDFSecurityConfigurationException {
    try {
      this.secProviders = secProviders;
      // Prefers the providers' random generator. Otherwise it uses SHA1PRNG, from the required
      // provider when there is one or from any installed provider.
      SecureRandom secrand = (this.secProviders != null) ? this.secProviders.getRandomGenerator() : null;
      if (secrand == null) {
        Provider randomProvider = (this.secProviders != null) ? this.secProviders.requireSHA1PRNG() : null;
        secrand = (randomProvider == null) ? SecureRandom.getInstance("SHA1PRNG") : SecureRandom.getInstance("SHA1PRNG", randomProvider);
      }
      // These 20 bytes are what deriveKey hashes and what buildPKCS7 envelopes.
      seed = secrand.generateSeed(20);
      this.encryptParams = encryptParams;
      initEnvelopedDataHandler();
    } catch (NoSuchAlgorithmException nsae) {
      initError = nsae;
    }
  }

  private void initEnvelopedDataHandler() {
    if (secProviders != null) {
      envelopedDataHandler = secProviders.getPKCS7EnvelopedDataHandler();
    }
    // Falls back to a default handler loaded by class name. A missing or non-instantiable class
    // becomes an unchecked RuntimeException, so the constructors need not declare it.
    if (envelopedDataHandler == null) {
      try {
        Class handlerClass = Class
            .forName("com.adobe.pdfjt.core.encryption.impl.PKCS7EnvelopedDataRSANonFIPSHandler");
        envelopedDataHandler = (PKCS7EnvelopedDataHandler) handlerClass.newInstance();
      } catch (ClassNotFoundException e) {
        throw new RuntimeException(e);
      } catch (InstantiationException e) {
        throw new RuntimeException(e);
      } catch (IllegalAccessException e) {
        throw new RuntimeException(e);
      }
    }
  }

  @Override
  public EncryptionHandler getEncryptionHandler(String cfmName,
      Map encryptParams,
      byte[] docId)
      throws PDFSecurityAuthorizationException, PDFSecurityConfigurationException {
    if (initError != null)
      throw new PDFSecurityConfigurationException("Failure to initialize Security handler",
          initError);

    // The Identity filter needs no key, so it returns before any key length or credentials are
    // checked.
    if (cfmName.equals("Identity")) {
      return new IdentityEncryptionHandler();
    }

    // A negative length is rejected and zero means the 128-bit default. So 128 bits gives keyBytes
    // 16, and initDigests then picks SHA-1.
    int keyLength = EncryptionKeyLengths.getKeyLength(encryptParams,
        cfmName,
        128);
    if (keyLength < 0) {
      throw new PDFSecurityConfigurationException("Encryption with key length greater than 128 bits is not supported");
    }
    if (keyLength == 0) {
      keyLength = 128;
    }

    int keyBytes = keyLength / 8;

    initDigests(keyBytes);

    byte[] seed = null;

    byte[] encryptKey;

    // Without an adopted state, the key is derived now. A creating handler uses its own random
    // seed; a reading handler unwraps the seed from the envelope with its credentials.
    if (!usingDecryptedState) {

      seed = this.seed;

      if (seed == null) {
        if (credentials == null) {
          throw new PDFSecurityAuthorizationException("Absent authorization credentials");
        }

        seed = getEnvelopedSeed(cfmName, encryptParams, credentials);
        // The seed must hold at least the 20 bytes that deriveKey hashes.
        if (seed == null || seed.length < 20) {
          throw new PDFSecurityConfigurationException("Failure to get enveloped data");
        }
      } else {
        // A creating handler must have Recipients. They are looked up in the EFF crypt filter,
        // then in the StmF one, then at the top level; finding none throws.
        ArrayList recipients = null;

        Map cryptFilters = CryptFilterUtil.getCryptFilters(encryptParams);

        if (cryptFilters != null) {
          recipients = getRecipientsList(cryptFilters, (String) encryptParams.get("EFF"));
          if (recipients == null) {
            recipients = getRecipientsList(cryptFilters, (String) encryptParams.get("StmF"));
          }
        }

        if (recipients == null) {
          recipients = (ArrayList) encryptParams.get("Recipients");
        }

        if (recipients == null) {
          throw new PDFSecurityConfigurationException("Failure to find Recipients entry in the encryption parameters map");
        }
      }

      // authenticate must have run first, since decryptedState is assigned only there. The key is
      // cached under this filter name along with defaultPerms.
      encryptKey = deriveKey(cfmName, encryptParams, keyBytes, seed);
      decryptedState.setEncryptKey(cfmName, encryptKey);
      decryptedState.setPerms(defaultPerms);
    } else {
      // Uses the key stored in the adopted state under this filter name.
      encryptKey = decryptedState.getEncryptKey(cfmName);
    }

    // The handler gets md5Digest, not the SHA digest used to derive the key.
    String cryptMethodName = CryptFilterUtil.getCryptMethod(encryptParams, cfmName);
    return CryptFilterUtil.createEncryptionHandler(encryptKey,
        cryptMethodName,
        md5Digest,
        encryptParams,
        secProviders);
  }

  /**
   * Each digest is created only once. The SHA variant depends on keyBytes at the first call: 16 or
   * fewer picks SHA-1, more picks SHA-256.
   */
  private void initDigests(int keyBytes) throws PDFSecurityConfigurationException {
    try {
      if (sha1Digest == null) {
        Provider sha1Provider = (secProviders != null) ? secProviders.requireSHA1() : null;
        if (keyBytes <= 16) {
          sha1Digest = (sha1Provider == null) ? MessageDigest.getInstance("SHA-1") : MessageDigest
              .getInstance("SHA-1", sha1Provider);
        } else {
          sha1Digest = (sha1Provider == null) ? MessageDigest.getInstance("SHA-256")
              : MessageDigest.getInstance("SHA-256", sha1Provider);
        }
      }

      if (md5Digest == null) {
        Provider md5Provider = (secProviders != null) ? secProviders.requireMD5() : null;
        md5Digest = (md5Provider == null) ? MessageDigest.getInstance("MD5") : MessageDigest
            .getInstance("MD5", md5Provider);
      }
    } catch (NoSuchAlgorithmException nsae) {
      throw new PDFSecurityConfigurationException(nsae);
    }
  }

  private byte[] deriveKey(String cfmName, Map encryptParams, int keyBytes, byte[] seed) {
    // Only the first 20 seed bytes are hashed, so the permission bytes of a 24-byte seed do not
    // change the key.
    sha1Digest.update(seed, 0, 20);

    RecipientIterator recipientIter = new RecipientIterator(encryptParams, cfmName);
    // Recipient blobs are hashed in the order stored, so the same recipients in another order give
    // a different key.
    while (recipientIter.hasMoreRecipients()) {
      byte[] recipientBytes = recipientIter.nextRecipient();
      sha1Digest.update(recipientBytes);
    }

    // When metadata is not encrypted, hashing allOnesBytes as well makes the key differ.
    if (!CryptFilterUtil.isMetadataEncrypted(encryptParams, cfmName)) {
      sha1Digest.update(CryptFilterUtil.allOnesBytes);
    }

    // digest() also resets sha1Digest for the next derivation.
    byte[] tempKey = sha1Digest.digest();

    // Example: a 16-byte request takes the first 16 of the 20 SHA-1 bytes; a request longer than
    // the digest is cut to the digest length.
    if (keyBytes > tempKey.length) { // more than the digest length
      keyBytes = tempKey.length;
    }

    byte[] encryptKey = new byte[keyBytes];

    System.arraycopy(tempKey, 0, encryptKey, 0, keyBytes);

    return encryptKey;
  }

  @Override
  public Map getEncryptParameters() {
    return encryptParams;
  }

  @Override
  public boolean authenticate(Map encryptParams, byte[] docId)
      throws PDFSecurityAuthorizationException, PDFSecurityConfigurationException {
    // Each call starts a fresh DecryptedStatePKI, replacing any state from an earlier
    // authentication.
    decryptedState = new DecryptedStatePKI();

    CryptFilterUtil.validateVersion(encryptParams, false);
    this.encryptParams = encryptParams;

    // Without credentials, only a creating handler, which holds its random seed, counts as
    // authenticated; a reading handler returns false.
    if (credentials == null) {
      if (initError != null)
        throw new PDFSecurityConfigurationException("Failure to initialize Security handler",
            initError);
      // internal authentication
      if (seed == null)
        return false;
      return true;
    }

    // Find the CFM with "DocOpen" AuthEvent

    String cfmName = null;
    Map cryptFilters = CryptFilterUtil.getCryptFilters(encryptParams);
    if (cryptFilters != null) {
      // Picks the first filter, in the map's iteration order, that either has no AuthEvent or has
      // AuthEvent DocOpen.
      Iterator cryptIter = cryptFilters.entrySet().iterator();
      while (cryptIter.hasNext()) {
        Map.Entry cryptEntry = (Map.Entry) cryptIter.next();
        Map cryptFilterDict = (Map) cryptEntry.getValue();
        if (!cryptFilterDict.containsKey("AuthEvent")) {
          // use the filter without an AuthEvent
          cfmName = (String) cryptEntry.getKey();
          break;
        } else {
          if ("DocOpen".equals(cryptFilterDict.get("AuthEvent"))) {
            cfmName = (String) cryptEntry.getKey();
            break;
          }
        }
      }
    }

    // With no such filter, the s3 and s4 subfilters leave cfmName null for authenticateFilter to
    // resolve, and any other SubFilter uses DefEmbeddedFile. true is returned whatever
    // authenticateFilter reports, though its exceptions still propagate.
    if (cfmName == null) {
      // no entry DocOpen
      // need to support embedded files
      String subFilter = (String) (encryptParams.containsKey("SubFilter") ? encryptParams
          .get("SubFilter") : null);
      if (subFilter != null) {
        if (subFilter.compareTo("adbe.pkcs7.s3") == 0
            || subFilter.compareTo("adbe.pkcs7.s4") == 0) {
          // nothing to do for these subfilters
        } else {
          // embedded files
          cfmName = "DefEmbeddedFile";
        }
      }
      // try to authenticate based upon the single CFM
      authenticateFilter(encryptParams, cfmName);
      return true;
    }

    return authenticateFilter(encryptParams, cfmName);
  }

  private boolean authenticateFilter(Map encryptParams, String cfmName)
      throws PDFSecurityAuthorizationException, PDFSecurityConfigurationException {
    String filter = (String) encryptParams.get("Filter");

    // A null name resolves to StmF first, then to Identity if a CF dictionary exists, and finally
    // to the Filter name.
    if (cfmName == null) {
      // first try StmF
      cfmName = (String) encryptParams.get("StmF");

      // See if there's a CF dictionary
      // If so this could have an "Identity" CFM
      // which is synonymous with a null StmF
      if (cfmName == null && encryptParams.containsKey("CF")) {
        cfmName = "Identity";
      }

      if (cfmName == null) {
        // then try filter
        cfmName = filter;
      }
    }

    // This is null only when credentials are null; an unmatched recipient throws instead.
    byte[] envelopedSeed = getEnvelopedSeed(cfmName, encryptParams, credentials);
    if (envelopedSeed != null) {
      // allow for both 20 and 24 byte seed

      int seedLength = envelopedSeed.length;
      // Bytes 20 to 23 hold the permissions big-endian; for example, 00 00 0F 3D gives 0xF3D.
      // Masking each shifted byte undoes the sign extension of Java's signed bytes. A 20-byte seed
      // leaves perms unchanged.
      if (seedLength == 24) {
        // unpack the permissions
        perms = ((((int) envelopedSeed[20]) << 24) & 0xff000000)
            | ((((int) envelopedSeed[21]) << 16) & 0x00ff0000)
            | ((((int) envelopedSeed[22]) << 8) & 0x0000ff00)
            | ((int) envelopedSeed[23] & 0x000000ff);
      }

      int keyLength = EncryptionKeyLengths.getKeyLength(encryptParams,
          cfmName,
          128);
      if (keyLength < 0) {
        throw new PDFSecurityConfigurationException("Encryption with key length greater than 128 bits is not supported");
      }
      if (keyLength == 0) {
        keyLength = 128;
      }

      int keyBytes = keyLength / 8;

      initDigests(keyBytes);

      byte[] encryptKey = deriveKey(cfmName, encryptParams, keyBytes, envelopedSeed);

      // The state now holds this filter's key and the permissions, and getDecryptedState exposes
      // them to callers.
      decryptedState.setEncryptKey(cfmName, encryptKey);
      decryptedState.setPerms(perms);

      return true;
    }
    return false;
  }

  @Override
  public PermissionProvider getPermissionProvider() {
    // Null perms, as after a 20-byte seed, gives a provider built from 0.
    if (perms == null) {
      return new PermissionProviderStandard(0);
    }

    return new PermissionProviderStandard(perms.intValue());
  }

  private byte[] getEnvelopedSeed(String cfmName, Map encryptParams, Credentials credentials)
      throws PDFSecurityAuthorizationException, PDFSecurityConfigurationException {

    Exception lastException = null;

    // Returns null instead of throwing, which authenticateFilter treats as a failure.
    if (credentials == null)
      return null;

    if (cfmName == null) {
      cfmName = (String) encryptParams.get("StmF");
    }

    RecipientIterator recipientIter = new RecipientIterator(encryptParams, cfmName);

    byte[] seed = null;
    // Each recipient is tried in turn; the first non-null seed wins and clears errors from earlier
    // recipients.
    while (recipientIter.hasMoreRecipients()) {
      byte[] recipientBytes = recipientIter.nextRecipient();

      try {
        seed = envelopedDataHandler.getEnvelopeData(this.credentials, recipientBytes);
        if (seed != null) {
          // found a matching recipient - earlier failures don't matter
          lastException = null;
          break;
        }
      } catch (Exception e) {
        // record exception but continue to look for package
        lastException = e;
      }
    }

    // if there is no enveloped seed data
    // get the last exception and throw

    if (lastException != null) {
      throw new PDFSecurityAuthorizationException(lastException);
    }

    // Reached with no failures recorded and no match, for example when the filter lists no
    // recipients.
    if (seed == null) {
      throw new PDFSecurityAuthorizationException("Recipient is not authorized");
    }

    return seed;
  }

  /*
   * Build a PKCS7 Enveloped Data Blob based upon the seed and permissions
   * encoded in the security handler...
   */

  public byte[] buildPKCS7(Identities identities, boolean useDefPerms, Map extraAttrs)
      throws Exception {
    byte[] contents;

    // Requires the random seed, so only a handler built with encryptParams can call this. Example:
    // permission bits 0xF3C become 0xF3D and are written as 00 00 0F 3D in bytes 20 to 23. With
    // default permissions only the 20 seed bytes are enveloped, and a reader then leaves perms
    // unset.
    if (!useDefPerms) {
      PermissionProviderStandard permProvider = PermissionProviderStandard
          .newInstance(identities.getPermissions());

      // add perms to "contents"
      contents = new byte[24];
      System.arraycopy(seed, 0, contents, 0, 20);
      int perms = permProvider.getPermissionBits();
      perms |= 1; // set bit 1
      for (int i = 0; i < 4; i++) {
        contents[23 - i] = (byte) (perms & 0xff);
        perms >>= 8;
      }
    } else {
      contents = new byte[20];
      System.arraycopy(seed, 0, contents, 0, 20);
    }

    Credentials recipCredentials[] = identities.getCredentials();
    // Every identity's credentials becomes a recipient of the same content.
    return envelopedDataHandler.buildPKCS7EnvelopedData(recipCredentials, contents, extraAttrs);
  }

  /**
   * Returns null for a null name or an absent filter. A Recipients value that is not a list, even
   * null, is wrapped in a one-element list.
   */
  private ArrayList getRecipientsList(Map cryptFilters, String cfmName) {

    if (cfmName == null) {
      return null;
    }

    ArrayList recipients = null;

    Map cryptfilter = (Map) cryptFilters.get(cfmName);
    if (cryptfilter != null) {
      Object recObj = cryptfilter.get("Recipients");
      if (recObj instanceof ArrayList) {
        recipients = (ArrayList) recObj;
      } else {
        recipients = new ArrayList();
        recipients.add(recObj);
      }
    }

    return recipients;
  }

  @Override
  public boolean authenticate(Map encryptParams, byte[] docID, DecryptedState decryptedState)
      throws PDFSecurityConfigurationException, PDFSecurityAuthorizationException {
    // Adopting a saved state skips unwrapping: the permissions come from it now, and
    // getEncryptionHandler later reads each filter's key from it. A null state falls back to full
    // authentication.
    if (decryptedState != null) {
      this.decryptedState = decryptedState;
      usingDecryptedState = true;

      CryptFilterUtil.validateVersion(encryptParams, false);
      this.encryptParams = encryptParams;
      this.perms = decryptedState.getPerms();
      return true;
    }

    return authenticate(encryptParams, docID);
  }

  @Override
  public DecryptedState getDecryptedState() {
    return decryptedState;
  }

}
