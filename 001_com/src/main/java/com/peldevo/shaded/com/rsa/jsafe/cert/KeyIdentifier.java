package com.peldevo.shaded.com.rsa.jsafe.cert;
import com.peldevo.shaded.com.rsa.cryptoj.core.DefaultDeviceList;
import com.peldevo.shaded.com.rsa.cryptoj.core.GlobalFipsContext;
import com.peldevo.shaded.com.rsa.cryptoj.core.CertificateUtils;
import com.peldevo.shaded.com.rsa.jsafe.crypto.FIPS140Context;
import com.peldevo.shaded.com.rsa.jsafe.provider.JceSupport;

import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;

/**
 * KeyIdentifier class that allows Key Identifiers to be generated from public keys.
 */
public abstract class KeyIdentifier {

   /**
    * Creates a key identifier from the public key.
    * Creates a key identifier with this signature, using the FIPS-140 context.
    * @param publicKey The public key to compute the key identifier.
    * @param context The FIPS-140 context.
    * @return The key identifier.
    */
   public static byte[] generateKeyIdentifier(PublicKey publicKey, FIPS140Context context) {
       // The IllegalArgumentExceptions thrown inside this try are not caught. Only
       // NoSuchAlgorithmException is rewrapped.
       try {
           if (publicKey == null) {
               throw new IllegalArgumentException("Public key is null");
           }
           if (context == null) {
               throw new IllegalArgumentException("Context is null");
           }
           return CertificateUtils.computeKeyIdentifier(publicKey, 
                   JceSupport.toCryptoContext(context), DefaultDeviceList.DEVICES);
       } catch (NoSuchAlgorithmException ex) {
           // Rewrapped unchecked, so callers need not declare NoSuchAlgorithmException.
           throw new RuntimeException(ex);
       }
   }
   /**
    * Creates a key identifier from the public key.
    * Creates a key identifier with this signature, using the current global FIPS-140 context.
    * @param publicKey The public key to compute the key identifier.
    * @return The key identifier.
    */
   public static byte[] generateKeyIdentifier(PublicKey publicKey) {
       try {
           if (publicKey == null) {
               throw new IllegalArgumentException("Public key is null");
           }
           // Same as the two-argument form, but uses GlobalFipsContext.getCurrentContext() instead of a caller-supplied context.
           return CertificateUtils.computeKeyIdentifier(publicKey, 
                   GlobalFipsContext.getCurrentContext(), DefaultDeviceList.DEVICES);
       } catch (NoSuchAlgorithmException ex) {
           throw new RuntimeException(ex);
       }
   }
}
