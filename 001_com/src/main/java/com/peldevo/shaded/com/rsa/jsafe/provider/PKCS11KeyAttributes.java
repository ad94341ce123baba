package com.peldevo.shaded.com.rsa.jsafe.provider;

import java.security.spec.AlgorithmParameterSpec;

/**
 * The PKCS11KeyAttributes class is used to bundle key attributes that have been 
 * described in the PKCS#11 specification.
 *
 * <p>The following key attributes are supported.
 *
 * </p><p><b>TokenFlag</b></p>
 * <blockquote>
 * PKCS11KeyAttributes.TF_RESIDE_ON_TOKEN<br />
 * PKCS11KeyAttributes.TF_PRIVATE<br />
 * </blockquote>
 * <br />
 *
 * <p><b>KeyUsage</b></p>
 * <blockquote>
 * PKCS11KeyAttributes.CF_DIGITAL_SIGNATURE<br />
 * PKCS11KeyAttributes.CF_NON_REPUDIATION<br />
 * PKCS11KeyAttributes.CF_KEY_ENCIPHERMENT<br />
 * PKCS11KeyAttributes.CF_DATA_ENCIPHERMENT<br />
 * PKCS11KeyAttributes.CF_KEY_AGREEMENT<br />
 * PKCS11KeyAttributes.CF_KEY_CERT_SIGN<br />
 * PKCS11KeyAttributes.CF_CRL_SIGN<br />
 * PKCS11KeyAttributes.CF_ENCIPHER_ONLY<br />
 * PKCS11KeyAttributes.CF_DECIPHER_ONLY<br />
 * </blockquote>
 * <br />
 */
public class PKCS11KeyAttributes implements AlgorithmParameterSpec
{

    //
    // TokenFlags
    //
    public static final int TF_RESIDE_ON_TOKEN          = 0x00000001; // on token
    /**
     * Token flags are separate bits combined with OR. For example, TF_RESIDE_ON_TOKEN | TF_PRIVATE
     * is 0x3.
     */
    public static final int TF_PRIVATE                  = 0x00000002; // private object

    //
    // CF_KEY_FLAGS
    //
    public static final int CF_DIGITAL_SIGNATURE        = 0x00000100; // digital signature
    /**
     * Each usage flag, from CF_DIGITAL_SIGNATURE at 0x100 down to CF_DECIPHER_ONLY at 0x001, is
     * its own bit. For example, CF_DIGITAL_SIGNATURE | CF_NON_REPUDIATION is 0x180.
     */
    public static final int CF_NON_REPUDIATION          = 0x00000080; // non-repudiation
    public static final int CF_KEY_ENCIPHERMENT         = 0x00000040; // key encipherment
    public static final int CF_DATA_ENCIPHERMENT        = 0x00000020; // data encipherment
    public static final int CF_KEY_AGREEMENT            = 0x00000010; // key agreement
    public static final int CF_KEY_CERT_SIGN            = 0x00000008; // key certificate signing
    public static final int CF_CRL_SIGN                 = 0x00000004; // CRL signing
    public static final int CF_ENCIPHER_ONLY            = 0x00000002; // encipher only
    public static final int CF_DECIPHER_ONLY            = 0x00000001; // decipher only

    /**
     * All four values are stored as given. Flags are not checked against the constants above, and
     * start is not compared with end.
     */
    private final int  tokenFlag;
    private final int  keyUsage;
    private final long start;
    private final long end;
 
    /**
     * Creates a <code>PKCS11KeyAttributes</code> object
     * with key attributes as described in the PKCS#11 specification.
     *
     * @param tokenFlag The OR value of one or more TF_xxx flags.
     * @param keyUsage The OR value of one or more CF_xxx flags.
     * @param start The start time for the key.
     * @param end The end time for the key.
     */
    public PKCS11KeyAttributes(final int tokenFlag,
                               final int keyUsage,
                               final long start,
                               final long end)
    {
        this.tokenFlag = tokenFlag;
        this.keyUsage = keyUsage;
        this.start = start;
        this.end = end;
    }

    /**
     * Returns the end time of the key.
     */
    public long getEnd()
    {
        return end;
    }
    
    /**
     * Returns the key usage specified as a bitwise OR of the values of the flags.
     */
    public int getKeyUsage()
    {
        return keyUsage;
    }
    
    /**
     * Returns the start time of the key.
     */
    public long getStart()
    {
        return start;
    }

    /**
     * Returns the token flags specified as a bitwise OR of the values of the flags.
     */
    public int getTokenFlag()
    {
        return tokenFlag;
    }

}
