package com.peldevo.shaded.com.rsa.jsafe.cert.crmf;

import com.peldevo.shaded.com.rsa.cryptoj.core.ArrayUtil;
import com.peldevo.shaded.com.rsa.cryptoj.core.DomainParams2;
import com.peldevo.shaded.com.rsa.cryptoj.core.ObjectCopier;

import java.util.Arrays;

/**
 * Stores encrypted key to be archived by CA.
 */
public class ArchiveEncryptedKey implements ArchiveOptions {
    /**
     * Holds a private copy of the encoding. Callers never share this array with the instance.
     */
    private final byte[] encodedEnvelopedData;

    /**
     * Creates an instance of the <code>ArchiveEncryptedKey</code> object with
     * an encrypted key to be archived in CA.
     *
     * @param encodedEnvelopedData Encrypted key in encoded PKCS&nbsp;#7 EnvelopedData object
     *                             form, not <code>null</code>
     */
    public ArchiveEncryptedKey(byte[] encodedEnvelopedData) {
        // Copies the input, so a caller that reuses or clears its array does not change the stored
        // key.
        this.encodedEnvelopedData = ObjectCopier.copy(encodedEnvelopedData);
    }

    /**
     * Gets the encrypted key to be archived by CA.
     *
     * @return encoded key in the form of a PKCS&nbsp;#7 EnvelopedData object
     */
    public byte[] getEncodedEnvelopedKey() {
        // Returns a fresh copy on every call, so edits to the result cannot alter the stored
        // encoding.
        return ObjectCopier.copy(encodedEnvelopedData);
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

        if (!(obj instanceof ArchiveEncryptedKey)) {
            return false;
        }

        ArchiveEncryptedKey ek = (ArchiveEncryptedKey) obj;
        // Compares byte contents, not array identity. This matches hashCode, which is built from
        // the same array.
        return Arrays.equals(encodedEnvelopedData, ek.encodedEnvelopedData);
    }

    /**
     * Returns a hash code value for this object.
     *
     * @return a hash code value for this object
     */
    @Override
    public int hashCode() {
        // Seed 7 combined with the bytes. It must keep using the same array that equals compares.
        return DomainParams2.combineHash(7, encodedEnvelopedData);
    }

    /**
     * Provides a string representation of the encrypted key.
     *
     * @return a string representation of the encrypted key.
     */
    @Override
    public String toString() {
        StringBuffer buf = new StringBuffer();

        buf.append("ArchiveEncryptedKey [ ");
        buf.append("encodedEnvelopedData: ");
        // Prints the whole encoding as hex.
        buf.append(ArrayUtil.toHexString(encodedEnvelopedData));
        buf.append("]");

        return buf.toString();
    }

}
