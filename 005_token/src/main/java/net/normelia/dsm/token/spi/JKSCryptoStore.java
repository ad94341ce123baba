/*
 * Implements CryptoStore over one Java KeyStore loaded from a file path and exposes it as a single
 * slot named "default". Every slotName argument is ignored. The constructor registers the given
 * provider, keeps its own copy of the password and loads the store; that password then also
 * unlocks every key entry. The signing, wrapping, encryption and CSR methods find their keys
 * through getPrivateKeyEntry, getSecretKey and getPublicKey. Methods that add keys pass the new
 * entry to writeKeyStore from KeyStoreUtils, while deleteKey writes the whole store back to the
 * same path itself. Each failure is rethrown as CryptoStoreException.
 */
package net.normelia.dsm.token.spi;

import java.io.ByteArrayInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.security.Key;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.Provider;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Security;
import java.security.Signature;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.spec.AlgorithmParameterSpec;
import java.util.Calendar;
import java.util.Date;
import java.util.Random;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.PBEParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.security.auth.x500.X500Principal;

import lombok.extern.slf4j.Slf4j;

import net.normelia.dsm.DigestAlgorithm;
import net.normelia.dsm.EncryptionAlgorithm;
import net.normelia.dsm.KeyStoreUtils;
import net.normelia.dsm.PBKDFAlgorithm;
import net.normelia.dsm.SignatureAlgorithm;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.X509v3CertificateBuilder;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.openssl.jcajce.JcaPEMWriter;
import org.bouncycastle.operator.ContentSigner;
import org.bouncycastle.operator.OperatorCreationException;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.pkcs.PKCS10CertificationRequest;
import org.bouncycastle.pkcs.PKCS10CertificationRequestBuilder;
import org.bouncycastle.pkcs.jcajce.JcaPKCS10CertificationRequestBuilder;
import org.bouncycastle.util.Arrays;

@Slf4j
public final class JKSCryptoStore extends KeyStoreUtils implements CryptoStore {

  /**
   * File path the store is loaded from; deleteKey overwrites this file, and each writeKeyStore
   * call receives it.
   */
  private String keyStoreUrl;

  /**
   * Private copy of the constructor's password. It serves both as the store password and as the
   * password of each key entry read or written here.
   */
  private char[] keyStorePass;

  private KeyStore.PasswordProtection passwordProtection;

  /**
   * Named explicitly for key generation, ciphers, digests, signatures and certificate parsing. The
   * JcaContentSignerBuilder instances for certificates and CSRs are built without it.
   */
  private Provider provider;

  public JKSCryptoStore(Provider provider, String keyStoreUrl, String keyStoreType, char[] password) throws GeneralSecurityException, IOException {

    // Registers the provider for the whole JVM so that name-based lookups can find it;
    // Security.addProvider does nothing if a provider with the same name is already installed.
    Security.addProvider(provider);

    log.debug("*** Soft Security Module Constructor ***");
    log.debug("keyStoreUrl:" + keyStoreUrl);
    log.debug("keyStoreType:" + keyStoreType);
    // The copy is taken before the loop below zeroes the caller's array, so that array holds only
    // '\0' by the time loadKeyStore runs.
    keyStorePass = Arrays.copyOf(password, password.length);
    this.keyStoreUrl = keyStoreUrl;
    this.provider = provider;

    // Overwrite char[] for security reasons
    for (int count = 0; count < password.length; count++)
      password[count] = '\0';

    // The keyStore field that the methods below read is inherited from KeyStoreUtils.
    loadKeyStore(keyStoreUrl, keyStorePass, keyStoreType);

  }

  @Override
  public String[] getSlotList() {
    // There is only one slot; no method here uses slotName to choose a store or an entry.
    return new String[]{"default"};
  }

  @Override
  public void generateRandom(byte[] randomBytes) {
    new SecureRandom().nextBytes(randomBytes);
  }

  @Override
  public void generateKeyPair(String slotName, String keyAlias, EncryptionAlgorithm keyAlgorithm, AlgorithmParameterSpec algorithmSpec,
              SignatureAlgorithm signingAlgorithm, X500Principal commonName) throws CryptoStoreException {

    try {

      // keyAlgorithm.getName() must be a KeyPairGenerator name the given provider supports, and
      // algorithmSpec must suit that algorithm, or initialize throws.
      KeyPairGenerator keyGen = KeyPairGenerator.getInstance(keyAlgorithm.getName(), provider);
      keyGen.initialize(algorithmSpec, new SecureRandom());
      KeyPair keypair = keyGen.genKeyPair();

      // Self-signed certificate for the new key pair, valid for one year from now
      Calendar cal = Calendar.getInstance();
      cal.setTime(new Date());
      cal.add(Calendar.YEAR, 1);

      // Issuer and subject are both commonName, so the certificate is self-signed by the new
      // private key; commonName must not be null.
      X509v3CertificateBuilder certBuilder = new JcaX509v3CertificateBuilder(new X500Name(commonName.getName()), BigInteger.valueOf(new Random().nextLong()),
          new Date(), cal.getTime(), new X500Name(commonName.getName()), keypair.getPublic());

      JcaContentSignerBuilder contentSignerBuilder = new JcaContentSignerBuilder(signingAlgorithm.getJcaAlgorithm());
      ContentSigner contentSigner = contentSignerBuilder.build(keypair.getPrivate());
      X509CertificateHolder holder = certBuilder.build(contentSigner);

      // Parsing the Bouncy Castle holder's DER bytes through CertificateFactory yields a
      // java.security X509Certificate, which is the type the certificate chain array holds.
      InputStream certStream = new ByteArrayInputStream(holder.getEncoded());
      CertificateFactory cf = CertificateFactory.getInstance("X.509", provider);
      X509Certificate cert = (X509Certificate) cf.generateCertificate(certStream);

      // The public key is kept only inside this one-certificate chain, and getPublicKey later
      // reads it from there.
      writeKeyStore(keyStoreUrl, keyStorePass, keyAlias, keypair.getPrivate(), new Certificate[]{cert});

    }
    catch (GeneralSecurityException | IOException | OperatorCreationException e) {
      throw new CryptoStoreException("Failed to generate key pair", e);
    }

  }

  @Override
  public Certificate[] getCertificateChain(String slotName, String keyAlias) throws CryptoStoreException {

    try {
      // KeyStore returns null here, not an exception, when the alias has no entry or the entry has
      // no chain.
      return keyStore.getCertificateChain(keyAlias);
    }
    catch (KeyStoreException  e) {
      throw new CryptoStoreException("Failed to get certificate chain", e);
    }

  }

  @Override
  public byte[] wrapPrivateKey(String slotName, String wrapKeyAlias, EncryptionAlgorithm wrappingAlgorithm, byte[] iv,
              String keyAlias) throws CryptoStoreException {

    try {

      // getPadding() is passed as the Cipher transformation name, and the provider must support
      // it.
      Cipher cipher = Cipher.getInstance(wrappingAlgorithm.getPadding(), provider);

      // A null iv initialises the cipher without parameters; otherwise the bytes become an
      // IvParameterSpec. The wrapping alias must hold a secret key, or getSecretKey throws.
      if (iv == null)
        cipher.init(Cipher.WRAP_MODE, getSecretKey(slotName, wrapKeyAlias));
      else
        cipher.init(Cipher.WRAP_MODE, getSecretKey(slotName, wrapKeyAlias), new IvParameterSpec(iv));

      // A missing keyAlias yields a null entry here, which ends in the CryptoStoreException below.
      KeyStore.PrivateKeyEntry privateKey = getPrivateKeyEntry(slotName, keyAlias);
      return cipher.wrap(privateKey.getPrivateKey());

    }
    catch (Exception e) {
      throw new CryptoStoreException("Failed to wrap private key", e);
    }

  }

  @Override
  public void unwrapPrivateKey(String slotName, String unwrapKeyAlias, EncryptionAlgorithm wrappingAlgorithm, byte[] iv,
              String keyAlias, byte[] wrappedKey, EncryptionAlgorithm wrappedKeyAlgorithm, Certificate[] certificateChain) throws CryptoStoreException {

    try {

      Cipher cipher = Cipher.getInstance(wrappingAlgorithm.getPadding(), provider);

      if (iv == null)
        cipher.init(Cipher.UNWRAP_MODE, getSecretKey(slotName, unwrapKeyAlias));
      else
        cipher.init(Cipher.UNWRAP_MODE, getSecretKey(slotName, unwrapKeyAlias), new IvParameterSpec(iv));

      // wrappedKeyAlgorithm.getPadding() names the key algorithm used to rebuild the private key.
      // The result is stored under keyAlias with the caller's chain, not under unwrapKeyAlias.
      PrivateKey privateKey = (PrivateKey) cipher.unwrap(wrappedKey, wrappedKeyAlgorithm.getPadding(), Cipher.PRIVATE_KEY);
      writeKeyStore(keyStoreUrl, keyStorePass, keyAlias, privateKey, certificateChain);

    }
    catch (Exception e) {
      throw new CryptoStoreException("Failed to unwrap private key", e);
    }

  }

  @Override
  public String generateCertSigningRequest(String slotName, String keyAlias, SignatureAlgorithm signingAlgorithm, X500Principal commonName)
      throws CryptoStoreException {

    try {

    // getPublicKey needs both a private key entry and a certificate under keyAlias, so a CSR can
    // only be made for an alias that holds both, such as one created by generateKeyPair.
    final PKCS10CertificationRequestBuilder requestBuilder = new JcaPKCS10CertificationRequestBuilder(new X500Name(commonName.getName()), getPublicKey(slotName, keyAlias));
    final PKCS10CertificationRequest certRequest = requestBuilder.build(new JcaContentSignerBuilder(signingAlgorithm.getJcaAlgorithm()).build(getPrivateKeyEntry(slotName, keyAlias).getPrivateKey()));

    final StringWriter signedCertificatePEMDataStringWriter = new StringWriter();
    final JcaPEMWriter pemWrt = new JcaPEMWriter(signedCertificatePEMDataStringWriter);
    pemWrt.writeObject(certRequest);
    // JcaPEMWriter buffers its output, and closing it flushes the PEM text into the StringWriter;
    // without the close, toString could return incomplete text.
    pemWrt.close();

    return signedCertificatePEMDataStringWriter.toString();

    } catch (Exception e) {
      throw new CryptoStoreException("Failed to generate CSR", e);
    }

  }

  @Override
  public void importCert(String slotName, String keyAlias, Certificate[] certificates) throws CryptoStoreException {

    // confirm keyAlias exists
    try {
      // The existing private key is reused and written back with the given chain. An alias with no
      // entry makes the dereference on the next line fail, and that failure is wrapped below.
      KeyStore.PrivateKeyEntry privateKey = getPrivateKeyEntry(slotName, keyAlias);
      writeKeyStore(keyStoreUrl, keyStorePass, keyAlias, privateKey.getPrivateKey(), certificates);

    } catch (Exception e) {
      throw new CryptoStoreException("Failed to import certificate", e);
    }

  }

  @Override
  public byte[] digest(DigestAlgorithm digestAlgorithm, byte[] plaintext) throws CryptoStoreException {

    try {
      // The name() value is used directly as the MessageDigest algorithm, so it must match a name
      // the provider knows.
      MessageDigest md = MessageDigest.getInstance(digestAlgorithm.name(), provider);
      return md.digest(plaintext);
    }
    catch (NoSuchAlgorithmException  e) {
      throw new CryptoStoreException("Failed to generate digest", e);
    }

  }

  @Override
  public PublicKey getPublicKey(String slotName, String keyAlias) throws CryptoStoreException {

    try {

      // The alias must hold a private key that the store password unlocks; a secret key or a
      // missing alias gives "Invalid key type". The public key then comes from the alias's
      // certificate, so an entry without one also ends in CryptoStoreException.
      Key key = keyStore.getKey(keyAlias, keyStorePass);
      log.debug("key algorithm: " + (key != null ? key.getAlgorithm() : null));
      if (!(key instanceof java.security.PrivateKey))
        throw new GeneralSecurityException("Invalid key type");
      log.debug("key entry instanceof PrivateKey");

      Certificate cert = keyStore.getCertificate(keyAlias);
      return cert.getPublicKey();

    }
    catch (Exception  e) {
      throw new CryptoStoreException("Failed to get public key", e);
    }

  }

  @Override
  public void deleteKey(String slotName, String keyAlias) throws CryptoStoreException {

    try {
      // deleteEntry changes only the loaded store; the file at keyStoreUrl is then overwritten
      // with the full store under the same password.
      keyStore.deleteEntry(keyAlias);
      try (FileOutputStream os = new FileOutputStream(keyStoreUrl)) {
        keyStore.store(os, keyStorePass);
      }
    }
    catch (GeneralSecurityException | IOException  e) {
      throw new CryptoStoreException("Failed to delete key", e);
    }

  }

  @Override
  public KeyStore.PrivateKeyEntry getPrivateKeyEntry(String slotName, String keyAlias) throws CryptoStoreException {

    try {

      // keyStorePass is also the entry password, the same value that every writeKeyStore call here
      // receives.
      KeyStore.ProtectionParameter passwordProtection = new KeyStore.PasswordProtection(keyStorePass);
      KeyStore.Entry entry = keyStore.getEntry(keyAlias, passwordProtection);

      // A missing alias returns null rather than throwing, so callers that dereference the result
      // turn this into their own CryptoStoreException.
      if (entry == null)
        return null;

      // Any entry that is not a private key entry, such as a secret key, is rejected as the wrong
      // type.
      if (!(entry instanceof KeyStore.PrivateKeyEntry))
        throw new GeneralSecurityException("Invalid key type");

      return (KeyStore.PrivateKeyEntry) entry;

    }
    catch (Exception  e) {
      throw new CryptoStoreException("Failed to get Private key", e);
    }

  }

  @Override
  public SecretKey getSecretKey(String slotName, String keyAlias) throws CryptoStoreException {

    try {
      Key key = keyStore.getKey(keyAlias, keyStorePass);
      // A missing alias gives a null key, which also fails this check.
      if (!(key instanceof SecretKey))
        throw new GeneralSecurityException("Invalid key type");
      return (SecretKey) key;
    }
    catch (Exception  e) {
      throw new CryptoStoreException("Failed to get secret key", e);
    }

  }

  @Override
  public byte[] sign(String slotName, String keyAlias, SignatureAlgorithm signingAlgorithm, byte[] plaintext) throws CryptoStoreException {

    try {
      Signature signature = Signature.getInstance(signingAlgorithm.getJcaAlgorithm(), provider);
      // A fresh SecureRandom is passed to initSign for algorithms that randomise their signatures.
      // A missing alias makes getPrivateKeyEntry return null, so this line fails and the error is
      // wrapped below.
      signature.initSign(getPrivateKeyEntry(slotName, keyAlias).getPrivateKey(), new SecureRandom());
      signature.update(plaintext);
      return signature.sign();
    }
    catch (Exception  e) {
      throw new CryptoStoreException("Failed to sign data", e);
    }

  }
  
  @Override
  public boolean verify(Certificate certificate, SignatureAlgorithm signingAlgorithm, byte[] signature, byte[] plaintext) throws CryptoStoreException {
	  
	  try {
		  
		  // Only the given certificate's public key is used, so no keystore entry is needed. A
		  // signature that does not match returns false, while a malformed signature or an
		  // unsupported algorithm throws.
		  final PublicKey publicKey = certificate.getPublicKey();
		  final Signature sig = Signature.getInstance(signingAlgorithm.getJcaAlgorithm(), provider);
		  sig.initVerify(publicKey);
		  sig.update(plaintext);
		  return sig.verify(signature);

	  }
	  catch (Exception e) {
		  throw new CryptoStoreException("Verify signature failed", e);
	  }
	  
  }

  @Override
  public boolean verify(String slotName, String keyAlias, SignatureAlgorithm signingAlgorithm, byte[] signature, byte[] plaintext)
      throws CryptoStoreException {

    try {

      // The public key comes from the alias's certificate, so, as in getPublicKey, the alias must
      // also hold a private key entry.
      PublicKey publicKey = getPublicKey(slotName, keyAlias);
      Signature sig = Signature.getInstance(signingAlgorithm.getJcaAlgorithm(), provider);
      sig.initVerify(publicKey);
      sig.update(plaintext);
      return sig.verify(signature);

    }
    catch (Exception  e) {
      log.debug("failed to verify signature", e);
      throw new CryptoStoreException("Verify signature failed", e);
    }

  }

  @Override
  public byte[] encrypt(String slotName, String keyAlias, EncryptionAlgorithm encryptionAlgorithm, byte[] iv, byte[] plaintext)
      throws CryptoStoreException {

    try {

      Cipher cipher = Cipher.getInstance(encryptionAlgorithm.getPadding(), provider);

      // As in wrapping, a null iv means no IvParameterSpec is passed, and the alias must hold a
      // secret key.
      if (iv == null)
        cipher.init(Cipher.ENCRYPT_MODE, getSecretKey(slotName, keyAlias));
      else
        cipher.init(Cipher.ENCRYPT_MODE, getSecretKey(slotName, keyAlias), new IvParameterSpec(iv));

      return cipher.doFinal(plaintext);

    }
    catch (Exception  e) {
      throw new CryptoStoreException("Encryption failed", e);
    }

  }

  @Override
  public byte[] decrypt(String slotName, String keyAlias, EncryptionAlgorithm encryptionAlgorithm, byte[] iv, byte[] ciphertext)
      throws CryptoStoreException {

    try {

      Cipher cipher = Cipher.getInstance(encryptionAlgorithm.getPadding(), provider);

      if (iv == null)
        cipher.init(Cipher.DECRYPT_MODE, getSecretKey(slotName, keyAlias));
      else
        cipher.init(Cipher.DECRYPT_MODE, getSecretKey(slotName, keyAlias), new IvParameterSpec(iv));

      // doFinal recovers the plaintext only with the same transformation, key and iv that encrypt
      // used; a wrong key or bad padding throws and is wrapped.
      return cipher.doFinal(ciphertext);

    }
    catch (Exception  e) {
      throw new CryptoStoreException("Decryption failed", e);
    }

  }

  @Override
  public void importSecretKey(String slotName, String keyAlias, EncryptionAlgorithm encryptionAlgorithm, byte[] keyInClear)
      throws CryptoStoreException {

    try {
      // keyInClear is taken as the raw key bytes for the algorithm named by getName(). The factory
      // round trip yields a SecretKey from the provider, which is then stored under keyAlias.
      SecretKeySpec keySpec = new SecretKeySpec(keyInClear, encryptionAlgorithm.getName());
      SecretKeyFactory factory = SecretKeyFactory.getInstance(encryptionAlgorithm.getName(), provider);
      SecretKey secretKey = factory.generateSecret(keySpec);

      writeKeyStore(keyStoreUrl, keyStorePass, keyAlias, secretKey);

    }
    catch (Exception  e) {
      throw new CryptoStoreException("Import secret key failed", e);
    }

  }

  @Override
  public void deriveAndUnwrapPrivateKey(String slotName, String keyAlias, PBKDFAlgorithm pbkdfAlgorithm, byte[] salt, char[] passphrase,
      byte[] iv, byte[] wrappedKey, EncryptionAlgorithm wrappedKeyAlgorithm, Certificate[] certificateChain) throws CryptoStoreException {

    try {

      // Only the passphrase seeds the key spec; the salt and iteration count reach the cipher
      // through the PBEParameterSpec below.
      PBEKeySpec pbeKeySpec = new PBEKeySpec(passphrase);

      SecretKeyFactory skf = SecretKeyFactory.getInstance(pbkdfAlgorithm.getJcaAlgorithm(), provider);
      SecretKey pbeKey = skf.generateSecret(pbeKeySpec);

      // Clears the spec's own copy of the passphrase once the key exists; the caller's passphrase
      // array is not cleared here.
      pbeKeySpec.clearPassword();

      // The same algorithm name is used for both the key factory and the cipher, so the provider
      // must know it for both.
      Cipher pbeCipher = Cipher.getInstance(pbkdfAlgorithm.getJcaAlgorithm(), provider);

      // Initialize PBE Cipher with key and parameters
      PBEParameterSpec pbeParamSpec = new PBEParameterSpec(salt, pbkdfAlgorithm.getIterations(), new IvParameterSpec(iv));
      // iv must not be null here, unlike in the other unwrap path, because IvParameterSpec is
      // built from it directly.
      pbeCipher.init(Cipher.UNWRAP_MODE, pbeKey, pbeParamSpec);

      PrivateKey privateKey = (PrivateKey) pbeCipher.unwrap(wrappedKey, wrappedKeyAlgorithm.getPadding(), Cipher.PRIVATE_KEY);
      // As in unwrapPrivateKey, the recovered key is stored under keyAlias with the caller's
      // certificate chain.
      writeKeyStore(keyStoreUrl, keyStorePass, keyAlias, privateKey, certificateChain);

    }
    catch (Exception  e) {
      throw new CryptoStoreException("Generate secret key failed", e);
    }

  }

}
