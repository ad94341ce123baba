package com.peldevo.shaded.com.rsa.jsafe.cert.crmf;

import com.peldevo.shaded.com.rsa.cryptoj.core.ArrayUtil;

/**
 * Stores encrypted key to be archived by CA.
 */
public class ArchiveEncryptedKeyLegacy implements ArchiveOptions {
    private EncryptedValue encryptedValue;

    /**
     * Creates an instance of the <code>ArchiveEncryptedKeyLegacy</code> object with
     * information about how a key is to be archived by the CA.
     *
     * @param encVal the key to be encrypted, not <code>null</code>
     * @throws IllegalStateException if a field of the <code>encVal</code> input
     *                               object is not set correctly
     */
    public ArchiveEncryptedKeyLegacy(EncryptedValue encVal) {
        // Only the inner encrypted value is checked. A null encVal fails here with
        // NullPointerException rather than IllegalArgumentException, and the check runs before
        // cloning.
        if (encVal.getEncryptedValue() == null) {
            throw new IllegalStateException("encryptedKey value must have encryptedValue set.");
        }
        // Stores a clone, so later changes to the caller's object do not affect this option.
        encryptedValue = (EncryptedValue) encVal.clone();
    }

    /**
     * Gets the encrypted value object.
     *
     * @return the encrypted value
     */
    public EncryptedValue getEncryptedValue() {
        // Each call returns a new clone, so callers cannot modify the stored value.
        return (EncryptedValue) encryptedValue.clone();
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
        if (!(obj instanceof ArchiveEncryptedKeyLegacy)) {
            return false;
        }
        ArchiveEncryptedKeyLegacy ek = (ArchiveEncryptedKeyLegacy) obj;
        // Equality is delegated entirely to EncryptedValue.equals.
        return encryptedValue.equals(ek.encryptedValue);
    }

    /**
     * Returns a hash code value for this object.
     *
     * @return a hash code value for this object
     */
    @Override
    public int hashCode() {
        // Delegates to the same object equals uses, so equal instances hash alike.
        return encryptedValue.hashCode();
    }

    /**
     * Provides a string representation of the archive encrypted key legacy object.
     *
     * @return a string representation of the archive encrypted key legacy object
     */
    @Override
    public String toString() {
        StringBuffer buf = new StringBuffer();
        buf.append("ArchiveEncryptedKeyLegacy [").append(ArrayUtil.NEWLINE);
        buf.append("encryptedKey: [");
        buf.append(encryptedValue);
        buf.append("]").append(ArrayUtil.NEWLINE);
        buf.append("]");
        return buf.toString();
    }

}
