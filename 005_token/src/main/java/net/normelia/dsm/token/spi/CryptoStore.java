/*
 * Declares the operations a key store must offer: listing slots, random bytes and digests, key
 * generation and import, wrapping and unwrapping, CSR creation, signing, verification and
 * symmetric encryption. Keys are addressed by a slot name plus an alias, and every method reports
 * failure through CryptoStoreException. JKSCryptoStore implements it over one file-based KeyStore
 * that has a single slot.
 */
package net.normelia.dsm.token.spi;

import java.security.KeyStore;
import java.security.PublicKey;
import java.security.cert.Certificate;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.SecretKey;
import javax.security.auth.x500.X500Principal;

import net.normelia.dsm.DigestAlgorithm;
import net.normelia.dsm.EncryptionAlgorithm;
import net.normelia.dsm.PBKDFAlgorithm;
import net.normelia.dsm.SignatureAlgorithm;

public interface CryptoStore {

  String[] getSlotList() throws CryptoStoreException;

  /**
   * The result is written into the caller's array rather than returned, so the array's length sets
   * how many random bytes are produced.
   */
  void generateRandom(byte[] randomBytes) throws CryptoStoreException;

  byte[] digest(DigestAlgorithm digestAlgorithm, byte[] plaintext) throws CryptoStoreException;

  void generateKeyPair(String slotName, String keyAlias, EncryptionAlgorithm keyAlgorithm, AlgorithmParameterSpec algorithmSpec,
      SignatureAlgorithm signingAlgorithm, X500Principal existingCommonName) throws CryptoStoreException;

  Certificate[] getCertificateChain(String slotName, String keyAlias) throws CryptoStoreException;

  void importSecretKey(String slotName, String keyAlias, EncryptionAlgorithm encryptionAlgorithm, byte[] keyInClear)
      throws CryptoStoreException;

  /**
   * wrapPrivateKey and unwrapPrivateKey form a pair. Bytes returned here can be unwrapped with the
   * same wrapping algorithm, key and iv into another alias, together with a certificate chain.
   */
  byte[] wrapPrivateKey(String slotName, String wrapKeyAlias, EncryptionAlgorithm wrappingAlgorithm, byte[] iv, String keyAlias)
      throws CryptoStoreException;

  void unwrapPrivateKey(String slotName, String unwrapKeyAlias, EncryptionAlgorithm wrappingAlgorithm, byte[] iv, String keyAlias,
      byte[] wrappedKey, EncryptionAlgorithm wrappedKeyAlgorithm, Certificate[] certificateChain) throws CryptoStoreException;

  /**
   * In JKSCryptoStore the request comes back as PEM text, and the alias must already hold a key
   * pair with a certificate.
   */
  String generateCertSigningRequest(String slotName, String keyAlias, SignatureAlgorithm signingAlgorithm, X500Principal existingCommonName) throws CryptoStoreException;

  void importCert(String slotName, String keyAlias, Certificate[] certificate) throws CryptoStoreException;

  PublicKey getPublicKey(String slotName, String keyAlias) throws CryptoStoreException;

  KeyStore.PrivateKeyEntry getPrivateKeyEntry(String slotName, String keyAlias) throws CryptoStoreException;

  SecretKey getSecretKey(String slotName, String keyAlias) throws CryptoStoreException;

  void deleteKey(String slotName, String keyAlias) throws CryptoStoreException;

  byte[] sign(String slotName, String keyAlias, SignatureAlgorithm signingAlgorithm, byte[] plaintext) throws CryptoStoreException;

  boolean verify(String slotName, String keyAlias, SignatureAlgorithm signingAlgorithm, byte[] signature, byte[] plaintext) throws CryptoStoreException;
  
  /**
   * This overload checks against a certificate's public key, so it needs no stored key or slot.
   */
  boolean verify(Certificate certificate, SignatureAlgorithm signingAlgorithm, byte[] signature, byte[] plaintext) throws CryptoStoreException;

  byte[] encrypt(String slotName, String keyAlias, EncryptionAlgorithm encryptionAlgorithm, byte[] iv, byte[] plaintext)
      throws CryptoStoreException;

  byte[] decrypt(String slotName, String keyAlias, EncryptionAlgorithm encryptionAlgorithm, byte[] iv, byte[] ciphertext)
      throws CryptoStoreException;

  /**
   * Unlike unwrapPrivateKey, the unwrapping key here is derived from the passphrase, the salt and
   * the algorithm's iteration count, not read from the store.
   */
  void deriveAndUnwrapPrivateKey(String slotName, String keyAlias, PBKDFAlgorithm pbkdfAlgorithm, byte[] salt, char[] passphrase,
      byte[] iv, byte[] wrappedKey, EncryptionAlgorithm wrappedKeyAlgorithm, Certificate[] certificateChain)
      throws CryptoStoreException;
}
