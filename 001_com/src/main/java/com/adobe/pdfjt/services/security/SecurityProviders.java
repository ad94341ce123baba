package com.adobe.pdfjt.services.security;

import com.adobe.pdfjt.core.exceptions.PDFSecurityConfigurationException;
import com.adobe.pdfjt.core.securityframework.PKCS7EnvelopedDataHandler;
import com.adobe.pdfjt.core.securityframework.impl.SecurityProvidersImpl;

import java.security.Provider;
import java.security.SecureRandom;

/**
 * Factory-built holder for the JCA providers, PKCS#7 handler and randomness used by the security
 * code. Arguments documented as "Not required" may be null and are passed on as null.
 */
public class SecurityProviders extends SecurityProvidersImpl
{
    /**
     * Seven-slot form: primary, RC4, AES, PKI, SHA-1, PKCS#7 handler, randomness. The SHA-2 slots
     * are not set by this form.
     */
    private SecurityProviders(Provider primary, Provider rc4, Provider aes,
                              Provider pki, Provider sha1,
                              PKCS7EnvelopedDataHandler pkcs7Handler,
                              SecureRandom rnd) {
        super(primary, rc4, aes, pki, sha1, pkcs7Handler, rnd);
    }

    /**
     * Ten-slot form that adds the SHA-256, SHA-384 and SHA-512 providers; only the factories
     * taking those digests use it.
     */
    private SecurityProviders(Provider primary, Provider rc4,
                              Provider aes, Provider pki, Provider sha1,
                              Provider sha256, Provider sha384, Provider sha512,
                              PKCS7EnvelopedDataHandler pkcs7Handler,
                              SecureRandom rnd) {
        super(primary,
                rc4,
                aes,
                pki,
                sha1,
                sha256,
                sha384,
                sha512,
                pkcs7Handler,
                rnd);
    }

    /**
     * Creates SecurityProviders for Password based encryption.
     *
     * @param primary CryptoAcceleratorProvider like BouncyCastle/JavaApi. Not required
     * @param rc4 CryptoAcceleratorProvider like BouncyCastle/JavaApi. Not required
     */

    public static SecurityProviders newInstancePassword(Provider primary, Provider rc4) {
        // Password encryption with only primary and RC4 providers; every other slot, including the
        // randomness source, is null.
        return new SecurityProviders(primary, rc4, null, null, null, null, null);
    }
    /**
     * Creates SecurityProviders for Password based encryption.
     *
     * @param primary  CryptoAcceleratorProvider like BouncyCastle/JavaApi. Not required.
     * @param rc4 CryptoAcceleratorProvider like BouncyCastle/JavaApi. Not required.
     * @param sha1 CryptoAcceleratorProvider like BouncyCastle/JavaApi. Not required.
     */
    public static SecurityProviders newInstancePassword(Provider primary,
                                                        Provider rc4,
                                                        Provider sha1) {
        // Like the two-provider form, with the SHA-1 provider placed in its slot.
        return new SecurityProviders(primary, rc4, null, null, sha1, null,
                                     null);

    }

    /**
     * Creates SecurityProviders for Password based encryption.
     *
     * @param primary CryptoAcceleratorProvider like BouncyCastle/JavaApi. Not required.
     * @param rc4 CryptoAcceleratorProvider like BouncyCastle/JavaApi. Not required.
     * @param rnd source of randomness
     */

    public static SecurityProviders newInstancePassword(Provider primary,
                                                        Provider rc4,
                                                        SecureRandom rnd
                                                        ) {

        // Like the two-provider form, with a caller-supplied SecureRandom; no SHA-1 provider.
        return new SecurityProviders(primary, rc4, null, null, null, null, rnd);
    }

    /**
     * Creates SecurityProviders for Password based encryption.
     *
     * @param primary  CryptoAcceleratorProvider like Bouncy Castle/JavaApi . Not required.
     * @param rc4 CryptoAcceleratorProvider like Bouncy Castle/JavaApi . Not required.
     * @param sha1 CryptoAcceleratorProvider like Bouncy Castle/JavaApi . Required.
     * @param aescbcnopadding CryptoAcceleratorProvider Bouncy Castle/JavaApi . Required.
     * @param sha256 CryptoAcceleratorProvider Bouncy Castle/JavaApi . Required.
     * @param sha384  CryptoAcceleratorProvider Bouncy Castle/JavaApi . Required.
     * @param sha512  CryptoAcceleratorProvider like Bouncy Castle/JavaApi . Required.
     *
     */
    public static SecurityProviders newInstancePassword(Provider primary,
                                                        Provider rc4,
                                                        Provider sha1,
                                                        Provider aescbcnopadding,
                                                        Provider sha256,
                                                        Provider sha384,
                                                        Provider sha512){

        // Uses the ten-slot constructor. The PKCS#7 handler and randomness source are left null.
        return new SecurityProviders(primary, rc4, aescbcnopadding, null, sha1, sha256, sha384, sha512, null, null);

    }

    /**
     * Creates SecurityProviders for Password based encryption.
     *
     * @param primary  CryptoAcceleratorProvider like Bouncy Castle/JavaApi . Not required.
     * @param rc4 CryptoAcceleratorProvider like Bouncy Castle/JavaApi . Not required.
     * @param aescbcnopadding CryptoAcceleratorProvider Bouncy Castle/JavaApi . Required.
     * @param rnd source of randomness
     * @param sha256 CryptoAcceleratorProvider Bouncy Castle/JavaApi . Required.
     * @param sha384  CryptoAcceleratorProvider Bouncy Castle/JavaApi . Required.
     * @param sha512  CryptoAcceleratorProvider like Bouncy Castle/JavaApi . Required.
     *
     */
    public static SecurityProviders newInstancePassword(Provider primary,
                                                        Provider rc4,
                                                        Provider aescbcnopadding,
                                                        SecureRandom rnd,
                                                        Provider sha256,
                                                        Provider sha384,
                                                        Provider sha512){
        // Uses the ten-slot constructor. The AES provider goes in the AES slot, no SHA-1 provider
        // is set, the randomness is caller-supplied and the PKCS#7 handler is null.
        return new SecurityProviders(primary, rc4, aescbcnopadding, null, null, sha256, sha384, sha512, null, rnd);
    }


    /**
     * Creates SecurityProviders for PKI based encryption.
     *
     * @param primary  CryptoAcceleratorProvider like BouncyCastle/JavaApi . Not required.
     * @param rc4 CryptoAcceleratorProvider like BouncyCastle/JavaApi . Not required.
     * @param aes CryptoAcceleratorProvider like BouncyCastle/JavaApi . Not required.
     */

    public static SecurityProviders newInstancePKIRC4(Provider primary,
                                                       Provider rc4,
                                                       Provider aes,
                                                       Provider sha){
        // PKI variant without a PKCS#7 handler or randomness source. No null checks are made,
        // unlike the FIPS overload that also takes a handler.
        return new SecurityProviders(rc4, aes, null, primary, sha, null, null);
    }

    /**
     * Creates SecurityProviders for PKI based encryption.
     *
     * @param primary  CryptoAcceleratorProvider like BouncyCastle/JavaApi . Not required.
     * @param rc4 CryptoAcceleratorProvider like BouncyCastle/JavaApi . Not required.
     * @param aes CryptoAcceleratorProvider like BouncyCastle/JavaApi . Not required.
     */
    public static SecurityProviders newInstancePKIRC4(Provider primary,
                                                       Provider rc4,
                                                       Provider aes,
                                                       SecureRandom rnd){
        // PKI variant with caller-supplied randomness and no SHA-1 provider.
        return new SecurityProviders(rc4, aes, null, primary, null, null, rnd);
    }
    /**
     * Creates SecurityProviders for PKI based encryption.
     *
     * @param primary  CryptoAcceleratorProvider like BouncyCastle/JavaApi . Not required.
     * @param rc4 CryptoAcceleratorProvider like BouncyCastle/JavaApi . Not required.
     * @param aes CryptoAcceleratorProvider like BouncyCastle/JavaApi . Not required.
     */
    public static SecurityProviders newInstancePKIAES(Provider primary,
                                                       Provider rc4,
                                                       Provider aes,Provider sha1){
        // PKI AES variant without a PKCS#7 handler or randomness source; nothing is checked for
        // null.
        return new SecurityProviders(rc4, null, aes, primary, sha1, null, null);
    }
    /**
     * Creates SecurityProviders for PKI based encryption.
     *
     * @param primary  CryptoAcceleratorProvider like BouncyCastle/JavaApi . Not required.
     * @param rc4 CryptoAcceleratorProvider like BouncyCastle/JavaApi . Not required.
     * @param aes CryptoAcceleratorProvider like BouncyCastle/JavaApi . Not required.
     */
    public static SecurityProviders newInstancePKIAES(Provider primary,
                                                       Provider rc4,
                                                       Provider aes,
                                                       SecureRandom rnd){
        // PKI AES variant with caller-supplied randomness and no SHA-1 provider.
        return new SecurityProviders(rc4, null, aes, primary, null, null, rnd);


    }

    /**
     * Creates SecurityProviders for PKI based encryption.
     *
     * @param primary CryptoAcceleratorProvider like BouncyCastle/JavaApi . Not required.
     * @param rc4 CryptoAcceleratorProvider like BouncyCastle/JavaApi . Not required.
     * @param aescbc CryptoAcceleratorProvider like BouncyCastle/JavaApi . Required.
     * @param aes CryptoAcceleratorProvider like BouncyCastle/JavaApi . Required.
     * @param sha1 CryptoAcceleratorProvider like BouncyCastle/JavaApi . Required.
     * @param pkcs7Handler handler for PKCS#7 enveloped data
     *
     */
    public static SecurityProviders newInstance(
    Provider primary,
    Provider rc4,
    Provider aescbc,
    Provider aes,
    Provider sha1,
    PKCS7EnvelopedDataHandler pkcs7Handler) {
       // PKI form that takes the PKCS#7 handler. The randomness source is always null here; use
       // the overload that takes a SecureRandom to supply one.
       return new SecurityProviders(rc4,
                                    aescbc,
                                    aes,
                                    primary,
                                    sha1,
                                    pkcs7Handler,                                       null);
    }

    /**
     * Creates SecurityProviders for PKI based encryption.
     *
     * @param primary CryptoAcceleratorProvider like BouncyCastle/JavaApi . Not required.
     * @param rc4 CryptoAcceleratorProvider like BouncyCastle/JavaApi . Not required.
     * @param aescbc CryptoAcceleratorProvider like BouncyCastle/JavaApi . Required.
     * @param aes CryptoAcceleratorProvider like BouncyCastle/JavaApi . Required.
     * @param pkcs7Handler handler for PKCS#7 enveloped data
     * @param rnd source of randomness
     *
     */
    public static SecurityProviders newInstance(
    Provider primary,
    Provider rc4,
    Provider aescbc,
    Provider aes,
    PKCS7EnvelopedDataHandler pkcs7Handler,
    SecureRandom rnd) {
       // Same as the overload above, but with a caller-supplied randomness source and no SHA-1
       // provider.
       return new SecurityProviders(rc4, aescbc, aes, primary,
                                    null,                                     pkcs7Handler,
                                    rnd);
    }


    /**
     * Creates SecurityProviders for PKI based encryption based on RC4 for FIPS Compliance.
     *
     * @param primary  CryptoAcceleratorProvider like BouncyCastle. Required.
     * @param rc4 CryptoAcceleratorProvider like Bouncy Castle. Required.
     * @param aes CryptoAcceleratorProvider like BouncyCastle Required.
     * @param sha1 CryptoAcceleratorProvider like  BouncyCastle
     *
     * @throws PDFSecurityConfigurationException is thrown if any of the
     * specified providers or the handler is missing
     */
    public static SecurityProviders newInstancePKIRC4(Provider primary,
                                                       Provider rc4,
                                                       Provider aes,
                                                       Provider sha1,  PKCS7EnvelopedDataHandler pkcs7Handler)throws PDFSecurityConfigurationException{
        // All four providers and the handler must be non-null, or nothing is built. The javadoc
        // marks sha1 as optional, but a null one is rejected here.
        if (primary==null || aes==null || sha1==null || rc4==null||pkcs7Handler==null)
            {
                    // Checked exception, so callers must handle a missing FIPS provider.
                    throw new PDFSecurityConfigurationException("Providers required for FIPS compliance are not specified");
            }

            // Reached only when every argument is non-null.
            return new SecurityProviders(rc4, aes, null, primary, sha1, pkcs7Handler, null);
            }


    /**
     * Creates SecurityProviders for PKI based encryption based on AES for FIPS Compliance.
     *
     * @param primary  CryptoAcceleratorProvider like BouncyCastle. Required.
     * @param rc4 CryptoAcceleratorProvider like Bouncy Castle. Required.
     * @param aes CryptoAcceleratorProvider like BouncyCastle Required.
     * @param sha1 CryptoAcceleratorProvider like  BouncyCastle
     *
     * @throws PDFSecurityConfigurationException is thrown if any of the
     * specified providers or the handler is missing
     */
    public static SecurityProviders newInstancePKIAES(Provider primary,
                                                       Provider rc4,
                                                       Provider aes,
                                                       Provider sha1, PKCS7EnvelopedDataHandler pkcs7Handler)throws PDFSecurityConfigurationException{

        // Same all-or-nothing rule as the RC4 FIPS factory: any null argument is rejected.
        if (primary==null || aes==null || sha1==null || rc4==null||pkcs7Handler==null)
            {
                    // Checked exception, so callers must handle a missing FIPS provider.
                    throw new PDFSecurityConfigurationException("Providers required for FIPS compliance are not specified");
            }

            // Reached only when every argument is non-null.
            return new SecurityProviders(rc4, null, aes, primary, sha1, pkcs7Handler, null);

    }

}
