/*
 * Exposes a SecureRandom as an EntropySource, choosing per instance between the generator's
 * generateSeed and its nextBytes output. The provider and algorithm names are stored as
 * package-visible fields and are not used here.
 */
package com.peldevo.shaded.com.rsa.cryptoj.core;

import com.peldevo.shaded.com.rsa.crypto.EntropySource;

import java.security.SecureRandom;

class EntropySourceWrapper
  implements EntropySource
{
  private final SecureRandom random;
  /**
   * When true, seed requests go to SecureRandom.generateSeed; otherwise nextBytes fills a freshly
   * allocated array of the requested length.
   */
  private final boolean nativeSeeding;
  final String providerName;
  final String algorithmName;
  
  public EntropySourceWrapper(SecureRandom random, boolean nativeSeeding)
  {
    this(random, nativeSeeding, null, null);
  }
  
  EntropySourceWrapper(SecureRandom random, boolean nativeSeeding, String providerName, String algorithmName)
  {
    this.random = random;
    this.nativeSeeding = nativeSeeding;
    this.providerName = providerName;
    this.algorithmName = algorithmName;
  }
  
  public byte[] generateSeed(int length)
  {
    if (this.nativeSeeding) {
      return this.random.generateSeed(length);
    }
    byte[] seed = new byte[length];
    this.random.nextBytes(seed);
    return seed;
  }
}
