/*
 * Hands out crypto modules over native library contexts in three ways: a shared default context
 * when no FipsRoleConfig is given, per-context FIPS-140 library contexts registered by
 * getFIPS140Context and looked up again by newCryptoModule, and PKCS#11 contexts cached by driver
 * file name. The two maps are shared state: getFIPS140Context fills fipsLibraryContexts,
 * newCryptoModule reads it, and closeLibraryContexts closes what both hold. A caller must get a
 * FIPS-140 context from this same instance before asking it for a module, and security level 2
 * requires the PIN overload.
 */
package com.peldevo.shaded.com.rsa.crypto.ncm;

import com.peldevo.shaded.com.rsa.crypto.CryptoException;
import com.peldevo.shaded.com.rsa.crypto.CryptoModule;
import com.peldevo.shaded.com.rsa.crypto.EntropySource;
import com.peldevo.shaded.com.rsa.crypto.FIPS140Context;
import com.peldevo.shaded.com.rsa.crypto.ModuleConfig;
import com.peldevo.shaded.com.rsa.crypto.ncm.ccme.CCMEException;
import com.peldevo.shaded.com.rsa.crypto.ncm.ccme.CCMEFIPS140Provider;
import com.peldevo.shaded.com.rsa.crypto.ncm.ccme.CCMELibraryContext;
import com.peldevo.shaded.com.rsa.crypto.ncm.ccme.CCMEPKCS11Provider;
import com.peldevo.shaded.com.rsa.crypto.ncm.ccme.CCMEProvider;
import com.peldevo.shaded.com.rsa.cryptoj.core.FipsRoleConfig;
import com.peldevo.shaded.com.rsa.cryptoj.core.NativeFips140Context;

import java.io.File;
import java.nio.charset.Charset;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Module configuration over native library contexts. It is FIPS-140 compliant only when built with
 * a non-null module. Every library context it creates is closed again by closeLibraryContexts().
 */
public class NativeModuleConfig implements ModuleConfig {
   /**
    * Turns the PKCS#11 provider key into bytes independent of the platform's default charset.
    */
   private static final Charset UTF8 = Charset.forName("UTF-8");
   private static final String INVALID_CONTEXT = "Invalid FIPS-140 context";
   private static final String INVALID_SECURITY_LEVEL_USE = "Invalid use of the FIPS140 security level APIs";
   /**
    * Null means not FIPS-140 compliant; isFIPS140Compliant, getSecurityLevel and the context paths
    * all branch on it.
    */
   FipsRoleConfig fipsConfig;
   private final CCMELibraryContext defaultLibraryContext;
   // PKCS#11 library contexts, keyed by the driver library's file name
   private final Map<String, CCMELibraryContext> pkcs11LibraryContexts = new HashMap();
   // library contexts belonging to the FIPS-140 contexts handed out
   private final Map<FIPS140Context, CCMELibraryContext> fipsLibraryContexts = new HashMap();

   /**
    * module may be null, and then the security level reads as 0. The default library context defaultLibraryContext is
    * made once here and is shared by every module built without FIPS-140 compliance.
    */
   public NativeModuleConfig(FipsRoleConfig module) {
      this.fipsConfig = module;
      this.defaultLibraryContext = new CCMELibraryContext();
   }

   /**
    * Guard for the PIN-authenticated path. It passes only for a FIPS-140 module at security level
    * 2 and throws CryptoException otherwise.
    */
   private void requireSecurityLevel2() {
      if(!this.isFIPS140Compliant() || this.getSecurityLevel() != 2) {
         throw new CryptoException("Invalid use of the FIPS140 security level APIs");
      }
   }

   public boolean isFIPS140Compliant() {
      return this.fipsConfig != null;
   }

   public int getSecurityLevel() {
      // The level is read from fipsConfig on every call rather than cached.
      return this.fipsConfig != null?this.fipsConfig.getRunLevel():0;
   }

   /**
    * All the role PIN management overloads throw, whatever the arguments.
    */
   public void setFIPS140RolePIN(byte[] pinData, int role, byte[] newPinData, File moduleConfig) {
      throw new CryptoException("Invalid use of the FIPS140 security level APIs");
   }

   public void setFIPS140RolePIN(byte[] pinData, int role, byte[] newPinData, Calendar expDate, File moduleConfig) {
      throw new CryptoException("Invalid use of the FIPS140 security level APIs");
   }

   public byte[] resetFIPS140RolePIN(byte[] pinData, int role, File moduleConfig) {
      throw new CryptoException("Invalid use of the FIPS140 security level APIs");
   }

   public byte[] resetFIPS140RolePIN(byte[] pinData, int role, Calendar expDate, File moduleConfig) {
      throw new CryptoException("Invalid use of the FIPS140 security level APIs");
   }

   public byte[][] initFIPS140RolePINs(File moduleConfig) {
      throw new CryptoException("Invalid use of the FIPS140 security level APIs");
   }

   public byte[][] initFIPS140RolePINs(Calendar soExp, Calendar udExp, File moduleConfig) {
      throw new CryptoException("Invalid use of the FIPS140 security level APIs");
   }

   /**
    * Unauthenticated contexts are refused at security level 2, where the PIN overload is required.
    * Without a module, the shared default library context is recorded for the new context.
    */
   public FIPS140Context getFIPS140Context(int mode, int role) {
      // At level 2 only the PIN overload may create contexts; a module at any other run level
      // reaches the provider branch below.
      if(this.isFIPS140Compliant() && this.fipsConfig.getRunLevel() == 2) {
         throw new CryptoException("Invalid use of the FIPS140 security level APIs");
      } else if(!this.isFIPS140Compliant()) {
         // Each call registers its new context against the shared default library context, and
         // newCryptoModule never reads that entry without a module.
         NativeFips140Context context = new NativeFips140Context(mode, role);
         this.fipsLibraryContexts.put(context, this.defaultLibraryContext);
         return context;
      } else {
         try {
            // A fresh provider and library context are made per call, so each FIPS-140 context
            // owns its own library context, which closeLibraryContexts later closes.
            CCMEFIPS140Provider provider = new CCMEFIPS140Provider(this.fipsConfig);
            CCMELibraryContext lib2 = new CCMELibraryContext(provider, mode);
            NativeFips140Context fips2 = new NativeFips140Context(mode, role);
            // The context is registered only after both constructors succeed, so a failed provider
            // leaves no entry.
            this.fipsLibraryContexts.put(fips2, lib2);
            return fips2;
         } catch (CCMEException ex) {
            // Native error codes 10025 and 10018 surface as SecurityException, and any other
            // native error is rethrown unchanged.
            if(ex.getErrorCode() == 10025) {
               throw new SecurityException("Invalid use of the FIPS140 security level APIs");
            } else if(ex.getErrorCode() == 10018) {
               throw new SecurityException(ex.getMessage());
            } else {
               throw ex;
            }
         }
      }
   }

   /**
    * The role is authenticated before its library context is built, so a rejected PIN registers
    * nothing in fipsLibraryContexts.
    */
   public FIPS140Context getFIPS140Context(int mode, int role, byte[] pinData, File moduleConfig) {
      // This runs first, so a module below level 2, or no module at all, throws before
      // moduleConfig is even checked.
      this.requireSecurityLevel2();
      if(moduleConfig == null) {
         throw new CryptoException("Module Configuration File cannot be null.");
      } else {
         try {
            CCMEFIPS140Provider provider = new CCMEFIPS140Provider(this.fipsConfig);
            provider.authenticateRole(role, pinData, moduleConfig);
            CCMELibraryContext lib2 = new CCMELibraryContext(provider, mode);
            NativeFips140Context fips2 = new NativeFips140Context(mode, role);
            this.fipsLibraryContexts.put(fips2, lib2);
            return fips2;
         } catch (CCMEException ex) {
            // Unlike the overload without a PIN, code 10025 is reported as CryptoException, and
            // 10018 gets no special handling.
            if(ex.getErrorCode() == 10025) {
               throw new CryptoException("Invalid use of the FIPS140 security level APIs");
            } else {
               throw ex;
            }
         }
      }
   }

   /**
    * Synchronized with the PKCS#11 path and closeLibraryContexts(), which use the same maps. Without FIPS-140
    * compliance the context is ignored. Otherwise only contexts registered by getFIPS140Context
    * are accepted, and the provider's role is set from the context each time a module is made.
    */
   public synchronized CryptoModule newCryptoModule(FIPS140Context context) {
      if(!this.isFIPS140Compliant()) {
         return new CryptoModuleImpl(this.defaultLibraryContext);
      } else if(context != null && context instanceof NativeFips140Context) {
         // The HashMap lookup relies on the context's equals and hashCode, so only a context this
         // instance registered, or one equal to it, finds its library context.
         CCMELibraryContext lib = this.fipsLibraryContexts.get(context);
         if(lib == null) {
            throw new CryptoException("Invalid FIPS-140 context");
         } else {
            CCMEProvider provider = lib.getProvider();
            // The role is written onto the provider shared by every module made from this library
            // context, again each time a module is created.
            if(provider instanceof CCMEFIPS140Provider) {
               ((CCMEFIPS140Provider)provider).setRole(context.getRole());
               return new CryptoModuleImpl(lib);
            } else {
               throw new CryptoException("Invalid Provider.");
            }
         }
      } else {
         throw new CryptoException("Invalid FIPS-140 context");
      }
   }

   /**
    * Devices are cached by file name alone, so two paths ending in the same file name share one
    * library context. The provider key is trimmed and encoded as UTF-8, so " k1 " becomes the two
    * bytes of "k1". A PIN is applied only when one is given, and it needs a PKCS#11 provider.
    */
   public synchronized CryptoModule newPKCS11CryptoModule(int mode, String driverName, String providerKey, char[] pin) {
      if(driverName == null) {
         throw new IllegalArgumentException("driverLibraryPath parameter is null");
      } else {
         // Only the last path element is the cache key, so a/libx.so and b/libx.so both map to
         // libx.so and share whichever context was made first.
         File driverFile = new File(driverName);
         CCMELibraryContext lib = this.getPKCS11LibraryContext(mode, driverFile.getName(), driverName);
         byte[] key = null;
         if(providerKey != null) {
            // A null providerKey leaves key null, and that null still reaches setPin and
            // CryptoModuleImpl.
            key = providerKey.trim().getBytes(UTF8);
         }

         if(pin != null) {
            CCMEProvider p = lib.getProvider();
            if(p instanceof CCMEPKCS11Provider) {
               CCMEPKCS11Provider ccmeProvider = (CCMEPKCS11Provider)p;
               // The PIN is set on the cached provider, so it affects every module that shares
               // this library context.
               ccmeProvider.setPin(key, pin);
            } else {
               throw new CryptoException("Invalid Provider.");
            }
         }

         return new CryptoModuleImpl(lib, key);
      }
   }

   /**
    * Creates and caches the context on first use of a file name. A later request in another mode
    * throws rather than reuse the device. The FIPS-140 provider is attached only when a module is
    * configured.
    */
   private CCMELibraryContext getPKCS11LibraryContext(int mode, String libName, String driverPath) {
      // Only newPKCS11CryptoModule calls this, under its lock, so the get-then-put on the cache
      // cannot race.
      CCMELibraryContext lib = this.pkcs11LibraryContexts.get(libName);
      if(lib == null) {
         CCMEPKCS11Provider pkcs11Provider = new CCMEPKCS11Provider(driverPath);
         CCMEFIPS140Provider fipsProvider = null;
         if(this.fipsConfig != null) {
            fipsProvider = new CCMEFIPS140Provider(this.fipsConfig);
         }

         lib = new CCMELibraryContext(pkcs11Provider, fipsProvider, mode);
         this.pkcs11LibraryContexts.put(libName, lib);
      } else if(mode != lib.getMode()) {
         throw new SecurityException("Can\'t reuse a PKCS#11 device in a different FIPS140 mode.");
      }

      // A cached context comes back whenever the mode agrees, even if it was built from another
      // driver path with the same file name.
      return lib;
   }

   public void setEntropySource(EntropySource source) {
      // The source is held by the static EntropySourceHolder, not by this instance, so setting it
      // here affects every reader of that holder.
      EntropySourceHolder.setEntropySource(source);
   }

   public EntropySource getEntropySource() {
      return EntropySourceHolder.getEntropySource();
   }

   public double getVersionDouble() {
      // getVersionString returns the same number as text.
      return 6.2D;
   }

   public String getVersionString() {
      return "6.2";
   }

   /**
    * Closes the default, PKCS#11 and FIPS-140 library contexts in that order.
    */
   public synchronized void closeLibraryContexts() {
      // The default context is closed in every case, even if no module ever used it.
      this.defaultLibraryContext.close();
      Iterator it = this.pkcs11LibraryContexts.values().iterator();

      CCMELibraryContext context;
      while(it.hasNext()) {
         context = (CCMELibraryContext)it.next();
         context.close();
      }

      it = this.fipsLibraryContexts.values().iterator();

      while(it.hasNext()) {
         context = (CCMELibraryContext)it.next();
         context.close();
      }

      // Only the PKCS#11 cache is emptied, so a later newPKCS11CryptoModule for the same file name
      // builds a new device context instead of finding a closed one.
      this.pkcs11LibraryContexts.clear();
   }
}
