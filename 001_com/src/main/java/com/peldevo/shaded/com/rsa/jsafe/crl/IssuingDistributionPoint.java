/*
 * Holds the IssuingDistributionPoint CRL extension as a cloneable value; clone makes a shallow
 * field-by-field copy through Object.clone.
 */
package com.peldevo.shaded.com.rsa.jsafe.crl;

/**
 * The IssuingDistributionPoint extension of a CRL (RFC 5280, 5.2.5), as held by
 * {@link X509CRLExtensionSpec}, which stores and hands out clones of it.
 */
public class IssuingDistributionPoint implements Cloneable {

    @Override
    public Object clone() {
        try {
            // Fields are copied as they stand, not deep-copied.
            return super.clone();
        } catch (CloneNotSupportedException e) {
            // Cloneable is implemented, so Object.clone does not throw.
            throw new IllegalStateException(e);
        }
    }
}
