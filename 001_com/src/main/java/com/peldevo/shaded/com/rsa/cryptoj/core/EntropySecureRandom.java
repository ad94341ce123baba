/*
 * Adapts an EntropySource to the SecureRandom API. It passes its own SPI directly with a null
 * provider, so every nextBytes and generateSeed call is served by the source's generateSeed, and
 * setSeed has no effect.
 */
package com.peldevo.shaded.com.rsa.cryptoj.core;

import com.peldevo.shaded.com.rsa.crypto.EntropySource;

import java.security.SecureRandom;
import java.security.SecureRandomSpi;

class EntropySecureRandom
  extends SecureRandom
{
  EntropySecureRandom(EntropySource source)
  {
    super(new EntropySecureRandomSpi(source), null);
  }
  
  static class EntropySecureRandomSpi
    extends SecureRandomSpi
  {
    private final EntropySource source;
    
    EntropySecureRandomSpi(EntropySource source)
    {
      this.source = source;
    }
    
    /**
     * Seeds are ignored, so caller-supplied seed material never changes the output.
     */
    protected void engineSetSeed(byte[] seed) {}
    
    protected void engineNextBytes(byte[] bytes)
    {
      // Asks the source for exactly bytes.length bytes and copies them over the caller's whole
      // array.
      System.arraycopy(this.source.generateSeed(bytes.length), 0, bytes, 0, bytes.length);
    }
    
    protected byte[] engineGenerateSeed(int length)
    {
      return this.source.generateSeed(length);
    }
  }
}
