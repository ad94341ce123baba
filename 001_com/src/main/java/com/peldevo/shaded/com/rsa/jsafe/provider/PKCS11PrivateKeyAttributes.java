package com.peldevo.shaded.com.rsa.jsafe.provider;

/**
 * This classes provides additional information about a PKCS#11 token
 * private key object.
 */
public class PKCS11PrivateKeyAttributes extends PKCS11KeyAttributes
{
    /**
     * Creates an instance of a <code>PKCS11PrivateKeyAttributes</code> object.
     *
     * @param tokenFlag The OR value of one or more TF_xxx flags.
     * @param keyUsage The OR value of one or more CF_xxx flags.
     * @param start The start time for the key.
     * @param end The end time for the key.
     */
    public PKCS11PrivateKeyAttributes(final int tokenFlag,
                                      final int keyUsage,
                                      final long start,
                                      final long end)
    {
        // All values are stored by PKCS11KeyAttributes unchanged. This class adds no fields or
        // checks.
        super(tokenFlag, keyUsage, start, end);
    }
}
