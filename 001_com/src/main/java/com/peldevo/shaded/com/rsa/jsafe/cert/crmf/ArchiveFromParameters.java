package com.peldevo.shaded.com.rsa.jsafe.cert.crmf;

import com.peldevo.shaded.com.rsa.cryptoj.core.ArrayUtil;
import com.peldevo.shaded.com.rsa.cryptoj.core.DomainParams2;
import com.peldevo.shaded.com.rsa.cryptoj.core.ObjectCopier;

import java.util.Arrays;

/**
 * Key archive option with parameters.
 */
public final class ArchiveFromParameters implements ArchiveOptions {
    /**
     * Assigned only in the constructor, and there it is never null.
     */
    private byte[] keyGenParameters;

    /**
     * Creates an instance of the <code>ArchiveFromParameters</code> object with
     * key generation parameters.
     *
     * @param keyGenParameters Parameters for key generation in DER-encoded ASN.1 <code>AlgorithmID</code>
     *                         plus any algorithm-specific parameter data, not <code>null</code>
     * @throws IllegalArgumentException if <code>keyGenParameters</code> is <code>null</code>
     */
    public ArchiveFromParameters(byte[] keyGenParameters) {
        // Rejects null before copying, so the stored array and every copy handed out are non-null.
        if (keyGenParameters == null) {
            throw new IllegalArgumentException("Input cannot be null.");
        }
        // Copies, so a caller that reuses or clears its array does not change the stored
        // parameters.
        this.keyGenParameters = ObjectCopier.copy(keyGenParameters);
    }

    /**
     * Gets the key generation parameters.
     *
     * @return used for key generation in the form of DER-encoded ASN.1 <code>AlgorithmID</code>
     *         plus any algorithm-specific parameter data
     */
    public byte[] getKeyGenParameters() {
        // Returns a fresh copy on every call, so edits to the result cannot alter the stored
        // parameters.
        return ObjectCopier.copy(keyGenParameters);
    }

    /**
     * Indicates whether two objects are "equal" to each other.
     *
     * @param obj The reference object with which to compare, which may be <code>null</code>
     * @return <code>true</code> if the given object is an <i>instance of</i> the same class
     *         as this object, and their fields are equivalent
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof ArchiveFromParameters)) {
            return false;
        }
        ArchiveFromParameters kgp = (ArchiveFromParameters) obj;
        // Compares byte contents, not array identity.
        return Arrays.equals(keyGenParameters, kgp.keyGenParameters);
    }

    /**
     * Returns a hash code value for this object.
     *
     * @return a hash code value for this object
     */
    @Override
    public int hashCode() {
        // Seed 7 combined with the same array equals compares, so equal instances hash alike.
        return DomainParams2.combineHash(7, keyGenParameters);
    }

    /**
     * Provides a string representation of the keyGenParameters object.
     *
     * @return a string representation of the keyGenParameters object
     */
    @Override
    public String toString() {
        StringBuffer buf = new StringBuffer();

        buf.append("ArchiveFromParameters [ ");
        buf.append("keyGenParams: ");
        // Prints the whole parameter encoding as hex.
        buf.append(ArrayUtil.toHexString(keyGenParameters));
        buf.append("]");

        return buf.toString();
    }

}
