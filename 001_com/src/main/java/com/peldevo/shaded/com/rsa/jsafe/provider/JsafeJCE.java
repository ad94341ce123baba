package com.peldevo.shaded.com.rsa.jsafe.provider;

import com.peldevo.shaded.com.rsa.cryptoj.core.InvalidDeviceException;
import com.peldevo.shaded.com.rsa.cryptoj.core.ProviderService;
import com.peldevo.shaded.com.rsa.cryptoj.core.SecureRandomHolder;
import com.peldevo.shaded.com.rsa.cryptoj.core.ServiceEntry;
import com.peldevo.shaded.com.rsa.cryptoj.core.ServiceTable;
import com.peldevo.shaded.com.rsa.cryptoj.core.DefaultDeviceList;
import com.peldevo.shaded.com.rsa.cryptoj.core.Device;
import com.peldevo.shaded.com.rsa.cryptoj.core.FipsContext;
import com.peldevo.shaded.com.rsa.cryptoj.core.FipsEnvironment;
import com.peldevo.shaded.com.rsa.cryptoj.core.BuildInfo;
import com.peldevo.shaded.com.rsa.jcm.cipher.VersionInfo;
import com.peldevo.shaded.com.rsa.cryptoj.core.RandomWrappers;
import com.peldevo.shaded.com.rsa.jsafe.crypto.FIPS140Context;

import java.io.InputStream;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.security.Provider;
import java.security.SecureRandom;
import java.util.List;

/**
 * JsafeJCE Security Provider, a JCE provider that implements RSA, DSA,
 * ECDSA, Diffie-Hellman, ECDH, AES, DES, Triple DES, DESX, RC2, RC4,
 * RC5, PBE, MD2, MD5, RIPEMD160, SHA1, SHA224, SHA256, SHA384, SHA512,
 * HMAC-MD5, HMAC-RIPEMD160, HMAC-SHA1, HMAC-SHA224, HMAC-SHA256,
 * HMAC-SHA384, HMAC-SHA512, HMACDRBG, HASHDRBG, CTRDRBG, FIPS186PRNG,
 * SHA1PRNG, MD5PRNG; RFC 3394, RFC 5649 AES Key Wrap; X.509 
 * CertificateFactory; PKCS12, PKCS15 KeyStore; X.509V1, PKIX, 
 * PKIX-SuiteB, PKIX-SuiteBTLS CertPathValidators; X.509V1, PKIX, PKIX-
 * SuiteB, PKIX-SuiteBTLS CertPathBuilders; LDAP, Collection CertStores.
 */
public class JsafeJCE extends Provider {
    /** 
     * Constant identifying provider. 
     */
    public static final String BASE_PROVIDER_NAME = "JsafeJCE";

    /* Resource check is done upon first construction only. */
    private static boolean integrityChecked = false;

    /**
     * Built once when the class loads: the text from BuildInfo.getDescription() comes first and the fixed service list
     * follows it. Keep that list in step with the class comment above.
     */
    private static final String PROVIDER_INFO =
             BuildInfo.getDescription()
                        + ", Example Vendor. JsafeJCE Security Provider "
                        + "(implements RSA, DSA, ECDSA, Diffie-Hellman, "
                        + "ECDH, AES, DES, Triple DES, DESX, "
                        + "RC2, RC4, RC5, PBE, MD2, MD5, RIPEMD160, SHA1, "
                        + "SHA224, SHA256, SHA384, SHA512, "
                        + "HMAC-MD5, HMAC-RIPEMD160, HMAC-SHA1, "
                        + "HMAC-SHA224, HMAC-SHA256, HMAC-SHA384, "
                        + "HMAC-SHA512, HMACDRBG, HASHDRBG, CTRDRBG, "
                        + "FIPS186PRNG, SHA1PRNG, MD5PRNG; "
                        + "RFC 3394, RFC 5649 AES Key Wrap; "
                        + "X.509 CertificateFactory; "
                        + "PKCS12, PKCS15 KeyStore; "
                        + "X.509V1, PKIX, PKIX-SuiteB, "
                        + "PKIX-SuiteBTLS CertPathValidators; "
                        + "X.509V1, PKIX, PKIX-SuiteB, "
                        + "PKIX-SuiteBTLS CertPathBuilders; "
                        + "LDAP, Collection CertStores)";

    /**
     * <em>Collection</em> is the type name for the <em>CertStore</em> 
     * service. 
     */
    public static final String COLLECTION = "Collection";
    /**
     * <em>X.509</em> is the type name for the <em>CertificateFactory</em>
     * service.
     */
    public static final String X509 = "X.509";
    /**
     * <em>PKIX</em> is the type name for the <em>CertPathValidator</em> 
     * and <em>CertPathBuilder</em> services.  
     */
    public static final String PKIX = "PKIX";
    /**
     * <em>X.509V1</em> is the type name for the <em>CertPathValidator</em>
     * and <em>CertPathBuilder</em> services.
     */
    public static final String X509V1 = "X.509V1";
    /**
     * <em>PKCS12</em> is the type name for <em>KeyStore</em>.
     */
    public static final String PKCS12 = "PKCS12";
    /**
     * <em>PKCS12Compat</em> is the name for <em>KeyStore</em> when
     * compatibility mode is turned on.
     */
    public static final String PKCS12_COMPAT = "PKCS12Compat";
    /**
     * <em>CaseExactPKCS12</em> is the name for a case-exact PKCS12
     * <em>KeyStore</em>.
     */
    public static final String PKCS12_CASEEXACT = "CaseExactPKCS12";

    /**
     * <em>PKCS15</em> is the type name for <em>KeyStore</em>.
     */
    public static final String PKCS15 = "PKCS15";
   /**
    * Encryption algorithm name for storing PKCS12 contents using PBES2.
    */
    public static final String STORE_USING_PBES2 = "PBES2";
   /**
    * Encryption algorithm name for storing PKCS12 contents using PKCS12 PBE.
    */
    public static final String STORE_USING_PKCS12PBE = "PKCS12PBE";

    /**
     * <em>LDAP</em> is the type name for the <em>CertStore</em> 
     * service. 
     */
    public static final String LDAP = "LDAP";
    /**
     * <em>PKIX-SuiteB</em> is the type name for the <em>CertPathValidator</em> 
     * and <em>CertPathBuilder</em> services.
     */
    public static final String PKIX_SUITEB = "PKIX-SuiteB";
    /**
     * <em>PKIX-SuiteBTLS</em> is the type name for the <em>CertPathValidator</em> 
     * and <em>CertPathBuilder</em> services.
     */
    public static final String PKIX_SUITEBTLS = "PKIX-SuiteBTLS";
        
    /**
     * The constructor. Constructs a <code>JsafeJCE</code> object.
     */
    public JsafeJCE()
    {
        // The default provider uses the plain base name, with no FIPS context and no device list.
        // The main constructor replaces the null list with a default one.
        this(BASE_PROVIDER_NAME, null, null);
    }

    /**
     * Constructs a <code>JsafeJCE</code> object.
     *
     * @param deviceString The device string.
     * @throws SecurityException If device is incorrectly formed. 
     */
    public JsafeJCE(String deviceString)
    {
        // Devices are parsed before the main constructor runs, so a malformed string throws
        // SecurityException before any service is put.
        this(BASE_PROVIDER_NAME, null, parseDevices(deviceString));
    }

    
    /**
     * Constructs a <code>JsafeJCE</code> object.
     * 
     * @param context A labeled context containing the desired FIPS mode.
     */
    public JsafeJCE(FIPS140Context context)
    {
        // No device string is given here. The null list is replaced inside the main constructor.
        this(JceSupport.toCryptoContext(context), null);
    }

    /**
     * Constructs a <code>JsafeJCE</code> object.
     * 
     * @param context A labeled context containing the desired FIPS mode.
     * @param deviceString The device string.
     * @throws SecurityException If device is incorrectly formed. 
     */
    public JsafeJCE(FIPS140Context context, String deviceString)
    {
        this(JceSupport.toCryptoContext(context), parseDevices(deviceString));
    }

    JsafeJCE(final FipsContext fipsContext, final List<Device> devices)
    {
        // The provider name is the base name, a slash, then the context's toString(). Two
        // providers get different names only when their contexts' toString() differs.
        this(BASE_PROVIDER_NAME + "/"  + fipsContext.toString(), fipsContext, devices);
    }

    /**
     * The order is fixed: super, the one-time resource probe, cf.a with the context, then service
     * registration. The context may be null when called from the device-only constructors.
     */
    JsafeJCE(String providerName, FipsContext fipsContext,
             final List<Device> devices)
    {
        
        super(providerName,
              VersionInfo.getVersionDouble(),
              PROVIDER_INFO);

        // The probe runs only while the static flag is false. The flag is set after the attempt
        // whatever the outcome, so later constructions skip it.
        if (!integrityChecked) {
            try {
                // Every Throwable from this probe is swallowed, so its result never stops
                // construction.
                InputStream in = getClass().getResourceAsStream(
                        "/com/peldevo/shaded/com/rsa/asn1x/definitions.asn1");
                in.close();
            } catch (Throwable t) {
            }
            
            integrityChecked = true;
        }
        
        // This final copy lets the anonymous action below read the context.
        final FipsContext ctx = fipsContext;
        FipsContext.requireUserRole(fipsContext);
        // A null list is replaced by DefaultDeviceList.DEVICES, and a caller's list is used as given. This is the list
        // every service is built with.
        final List<Device> useDevices = (devices == null)
                ? DefaultDeviceList.DEVICES : devices;
        // Registration runs privileged, so it is not limited by the permissions of the code
        // constructing the provider.
        AccessController.doPrivileged(new PrivilegedAction() {
            public Object run()
            {
                JsafeJCE.this.registerServices(ServiceTable.getServices(), ctx, useDevices);
                return null;
            }
        });
    }

    private static List<Device> parseDevices(String deviceString)
    {
        try {
            // A InvalidDeviceException failure becomes SecurityException, as the public constructors document.
            return Device.parseList(deviceString);
        } catch (InvalidDeviceException e) {
            throw new SecurityException("Invalid device" + e.getMessage());
        }
    }

    /**
     * Get the random number seeder for this provider.
     * 
     * @return A Secure Random instance.
     */
    public static SecureRandom getSeeder()
    {
        return SecureRandomHolder.getRandom();
    }

    public static boolean isAndroid()
    {
        return FipsEnvironment.isAndroid();
    }

    private void registerServices(List<ServiceEntry> serviceList,
                                  FipsContext fipsContext,
                                  List<Device> devices)
    {
        // The first service that fails aborts the loop with SecurityException. Services already
        // put stay on this provider.
        for (ServiceEntry info: serviceList) {
            try {
                ProviderService keyData =
                    new ProviderService(this,
                                info,
                                fipsContext,
                                devices,
                                null);
                putService(keyData);
            } catch (Exception e) {
                throw new SecurityException("Error constructing provider: " +
                                            e.getMessage());
            }
        }
    }

    /**
     * Returns weak entropy random number data for re-seeding.
     */
    public static byte[] getWeakEntropy()
    {
        return RandomWrappers.nextSeed();
    }

    /**
     * Performs no checks.
     * 
     * @param fromSeederStartupFailure Ignored.
     */
    public static void ensureSelfIntegrity(boolean fromSeederStartupFailure)
    {
    }

    public static void main(String[] args)
    {
        // Prints whatever VersionInfo.getVersionString() returns after the "Version: " prefix.
        System.out.println("Version: " + VersionInfo.getVersionString());
    }
}
