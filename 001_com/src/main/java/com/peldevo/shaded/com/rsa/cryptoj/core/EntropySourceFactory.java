/*
 * Chooses the process-wide EntropySource. findProvider walks a fixed table of provider class
 * names, instantiates each reflectively, and returns the first SecureRandom algorithm one of them
 * supplies, wrapped in EntropySourceWrapper. If nothing loads, createSource falls back to
 * TimingEntropySource. getInstance creates the source once under the class lock and hands that
 * same instance to every later caller.
 */
package com.peldevo.shaded.com.rsa.cryptoj.core;

import com.peldevo.shaded.com.rsa.crypto.EntropySource;

import java.security.Provider;
import java.security.SecureRandom;

public final class EntropySourceFactory
{
  /**
   * Providers, and the algorithm names within each, are tried first to last. A '%' prefix makes
   * the wrapper run with nativeSeeding true, so its seed requests go to SecureRandom.generateSeed
   * rather than nextBytes.
   */
  private static final ProviderEntry[] PROVIDERS = {
    new ProviderEntry("sun.security.mscapi.SunMSCAPI", new String[] { "Windows-PRNG" }), 
    new ProviderEntry("sun.security.provider.Sun", new String[] { "NativePRNGNonBlocking", "NativePRNG", "%SHA1PRNG" }), 
    new ProviderEntry("com.ibm.crypto.provider.IBMJCE", new String[] { "%IBMSecureRandom" }), 
    new ProviderEntry("org.apache.harmony.security.provider.crypto.CryptoProvider", new String[] { "%SHA1PRNG" })};
  /**
   * Filled lazily by getInstance and read and written only under the class lock taken there.
   */
  private static EntropySource cachedSource = null;
  
  private EntropySourceFactory() {}
  
  private static EntropySource createSource()
  {
    EntropySource source = findProvider();
    if (source != null) {
      return source;
    }
    return new TimingEntropySource();
  }
  
  public static synchronized EntropySource getInstance()
  {
    if (cachedSource == null) {
      cachedSource = createSource();
    }
    return cachedSource;
  }
  
  static EntropySource findProvider()
  {
    for (ProviderEntry entry : PROVIDERS)
    {
      Provider provider;
      try
      {
        // Any Throwable from loading or instantiating the class, including the class being absent,
        // skips to the next entry.
        provider = (Provider)Class.forName(entry.providerClassName).newInstance();
      }
      catch (Throwable e)
      {
        continue;
      }
      for (int i = 0; i < entry.algorithmNames.length; i++)
      {
        String algorithm = entry.algorithmNames[i];
        boolean marked = entry.percentMarked[i];
        try
        {
          // The first algorithm the provider accepts wins; a failure moves on to the next name.
          SecureRandom random = SecureRandom.getInstance(algorithm, provider);
          return new EntropySourceWrapper(random, marked, entry.providerClassName, algorithm);
        }
        catch (Throwable e) {}
      }
    }
    // null makes createSource fall back to timing jitter.
    return null;
  }
  
  static class ProviderEntry
  {
    final String providerClassName;
    final String[] algorithmNames;
    final boolean[] percentMarked;
    
    // A leading '%' on an algorithm name is stripped and recorded in percentMarked.
    ProviderEntry(String className, String[] names)
    {
      this.providerClassName = className;
      this.algorithmNames = new String[names.length];
      this.percentMarked = new boolean[names.length];
      for (int i = 0; i < names.length; i++)
      {
        String name = names[i];
        // charAt(0) requires every name to be non-empty. For example, "%SHA1PRNG" is stored as
        // "SHA1PRNG" with its flag set to true.
        boolean marked = name.charAt(0) == '%';
        if (marked) {
          name = name.substring(1);
        }
        this.algorithmNames[i] = name;
        this.percentMarked[i] = marked;
      }
    }
  }
}
