/*
 * Holds the shared SecureRandom, which starts out built over EntropySourceFactory's source.
 * setRandom swaps in a caller's generator and pushes a wrapper around it into the software config
 * as the entropy source. It also pushes that wrapper into the native config when native support is
 * available, all under the class lock that getRandom shares.
 */
package com.peldevo.shaded.com.rsa.cryptoj.core;

import com.peldevo.shaded.com.rsa.crypto.EntropySource;

import java.security.SecureRandom;

public final class SecureRandomHolder
{
  private static EntropySource entropySource = EntropySourceFactory.getInstance();
  private static SecureRandom random = new EntropySecureRandom(entropySource);
  
  private SecureRandomHolder() {}
  
  public static synchronized SecureRandom getRandom()
  {
    return random;
  }
  
  public static synchronized void setRandom(SecureRandom newRandom, boolean nativeSeeding)
  {
    // A null generator leaves the current random and entropy source unchanged.
    if (newRandom == null) {
      return;
    }
    random = newRandom;
    entropySource = new EntropySourceWrapper(newRandom, nativeSeeding);
    ModuleConfigHolder.getSoftwareConfig().setEntropySource(entropySource);
    if (FipsEnvironment.isNativeAvailable()) {
      ModuleConfigHolder.getNativeConfig().setEntropySource(entropySource);
    }
  }
}
