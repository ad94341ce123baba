/*
 * Holds the providers, the PKCS#7 handler and the random source given at construction, and decides
 * which provider each algorithm uses. Every field is final. The seven-argument constructor leaves
 * the SHA-256, SHA-384 and SHA-512 slots null, so those algorithms fall back to the primary
 * provider. Each requireX method goes through require(), which checks that the chosen provider
 * offers the service before returning it.
 */
package com.adobe.pdfjt.core.securityframework.impl;

import com.adobe.pdfjt.core.exceptions.PDFSecurityConfigurationException;
import com.adobe.pdfjt.core.securityframework.PKCS7EnvelopedDataHandler;

import java.security.Provider;
import java.security.SecureRandom;

/**
 * The JCA providers, the PKCS#7 enveloped-data handler and the source of randomness the security
 * code uses. Each slot may be null. A requireX method gives the provider for algorithm X: its own
 * slot, else the primary provider, else null for the JCA default; a provider that does not offer
 * the algorithm is a configuration error.
 */
public class SecurityProvidersImpl
{
  private final Provider primary;
  private final Provider rc4;
  private final Provider aes;
  private final Provider pki;
  private final Provider sha1;
  private final Provider sha256;
  private final Provider sha384;
  private final Provider sha512;
  private final PKCS7EnvelopedDataHandler pkcs7Handler;
  private final SecureRandom random;

  protected SecurityProvidersImpl(Provider primary, Provider rc4, Provider aes, Provider pki, Provider sha1,
                                  PKCS7EnvelopedDataHandler pkcs7Handler, SecureRandom random)
  {
    // The three SHA-2 slots are passed as null, so requireSHA256, requireSHA384 and requireSHA512
    // use primary.
    this(primary, rc4, aes, pki, sha1, null, null, null, pkcs7Handler, random);
  }

  protected SecurityProvidersImpl(Provider primary, Provider rc4, Provider aes, Provider pki, Provider sha1,
                                  Provider sha256, Provider sha384, Provider sha512,
                                  PKCS7EnvelopedDataHandler pkcs7Handler, SecureRandom random)
  {
    this.primary = primary;
    this.rc4 = rc4;
    this.aes = aes;
    this.pki = pki;
    this.sha1 = sha1;
    this.sha256 = sha256;
    this.sha384 = sha384;
    this.sha512 = sha512;
    this.pkcs7Handler = pkcs7Handler;
    this.random = random;
  }

  public PKCS7EnvelopedDataHandler getPKCS7EnvelopedDataHandler()
  {
    return pkcs7Handler;
  }

  /**
   * The caller's source of randomness, or null.
   */
  public SecureRandom getRandomGenerator()
  {
    return random;
  }

  /**
   * The RC4 slot as given, or null.
   */
  public Provider getRC4()
  {
    return rc4;
  }

  /**
   * The provider for SHA1PRNG random numbers: the primary provider as given, or null.
   */
  public Provider getSHA1PRNG()
  {
    // There is no separate SHA1PRNG slot. This returns primary without any check, whereas
    // requireSHA1PRNG checks that it offers the service.
    return primary;
  }

  public Provider requireRC4() throws PDFSecurityConfigurationException
  {
    return require(rc4, "Cipher", "RC4");
  }

  public Provider requireAES() throws PDFSecurityConfigurationException
  {
    return require(aes, "Cipher", "AES");
  }

  public Provider requireMD5() throws PDFSecurityConfigurationException
  {
    // MD5 has no slot, so only primary is used and checked. A null primary gives null, which means
    // the JCA default.
    return require(null, "MessageDigest", "MD5");
  }

  public Provider requireSHA1() throws PDFSecurityConfigurationException
  {
    return require(sha1, "MessageDigest", "SHA-1");
  }

  public Provider requireSHA256() throws PDFSecurityConfigurationException
  {
    return require(sha256, "MessageDigest", "SHA-256");
  }

  public Provider requireSHA384() throws PDFSecurityConfigurationException
  {
    return require(sha384, "MessageDigest", "SHA-384");
  }

  public Provider requireSHA512() throws PDFSecurityConfigurationException
  {
    return require(sha512, "MessageDigest", "SHA-512");
  }

  public Provider requireSHA1PRNG() throws PDFSecurityConfigurationException
  {
    // Like requireMD5: primary is checked for SecureRandom SHA1PRNG, or null is returned when
    // primary is null.
    return require(null, "SecureRandom", "SHA1PRNG");
  }

  /**
   * The slot, else the primary provider, else null; checked to offer the service.
   */
  private Provider require(Provider slot, String type, String algorithm) throws PDFSecurityConfigurationException
  {
    // Example: rc4 null and primary P makes requireRC4 return P if P offers Cipher RC4, and throw
    // otherwise. With both null it returns null and skips the check.
    Provider p = (slot != null) ? slot : primary;
    if (p != null && p.getService(type, algorithm) == null)
    {
      throw new PDFSecurityConfigurationException(
        "Provider " + p.getName() + " does not offer " + type + " " + algorithm);
    }
    // A null result means the caller should use the JCA default lookup.
    return p;
  }
}
