/*
 * Hands out the ModuleConfig for either the software or the native implementation. getConfig
 * prefers native whenever FipsEnvironment reports it available. getNativeConfig loads the native
 * module once under the class lock, rejects a version mismatch, and attaches the shared entropy
 * source before caching the config. getConfigFor maps a Device onto one of these paths.
 */
package com.peldevo.shaded.com.rsa.cryptoj.core;

import com.peldevo.shaded.com.rsa.crypto.ModuleConfig;
import com.peldevo.shaded.com.rsa.crypto.ncm.NativeModuleLoader;

public class ModuleConfigHolder
{
  private static ModuleConfig config;
  private static final String LOAD_ERROR_MESSAGE = "Problem loading Module.";
  
  public ModuleConfigHolder() {}
  
  public static boolean isAvailable()
  {
    return FipsEnvironment.isModuleLoaded();
  }
  
  private static ModuleConfig loadConfig()
  {
    int i = FipsEnvironment.getFips140SecurityLevel();
    // In FIPS 140 mode the loader receives the configured security level; otherwise the default
    // loader is used.
    ModuleConfig loaded = FipsEnvironment.isFips140Compliant() ? NativeModuleLoader.load(i) : NativeModuleLoader.load();
    // This is an exact double comparison: any version other than the expected one aborts with an
    // Error.
    if (loaded.getVersionDouble() != FipsEnvironment.getJcmExpectedVersion()) {
      throw new Error("Problem loading Module. NCM has the wrong version.");
    }
    return loaded;
  }
  
  public static ModuleConfig getConfig()
  {
    if (FipsEnvironment.isNativeAvailable()) {
      return getNativeConfig();
    }
    return getSoftwareConfig();
  }
  
  public static synchronized ModuleConfig getSoftwareConfig()
  {
    return FipsEnvironment.getModuleConfig();
  }
  
  public static synchronized ModuleConfig getNativeConfig()
  {
    if (!FipsEnvironment.isNativeAvailable()) {
      throw new Error("Native not available");
    }
    // The config is cached after the first successful load. A load that throws leaves config null,
    // so the next call tries again.
    if (config == null)
    {
      config = loadConfig();
      config.setEntropySource(EntropySourceFactory.getInstance());
    }
    return config;
  }
  
  public static ModuleConfig getConfigFor(Device device)
  {
    if (device == Device.JAVA) {
      return getSoftwareConfig();
    }
    // NATIVE and PKCS11 both need native support and throw an Error without it; any other device,
    // including null, goes through getConfig.
    if ((device == Device.NATIVE) || (device == Device.PKCS11)) {
      return getNativeConfig();
    }
    return getConfig();
  }
}
