package com.peldevo.shaded.com.rsa.jsafe.cert.crmf;

import com.peldevo.shaded.com.rsa.cryptoj.core.DomainParams2;

/**
 * A control to direct CA to archive private key.
 */
public class ArchiveGeneratedPrivKey implements ArchiveOptions {
    /**
     * Final and set once, so an instance never changes.
     */
    private final boolean archiveEnabled;

    /**
     * Creates an instance of the <code>ArchiveGeneratedPrivKey</code> object with
     * boolean for key archival.
     *
     * @param enabled indicates to the CA whether key archival is to be
     *                enabled for this certificate keypair
     */
    public ArchiveGeneratedPrivKey(boolean enabled) {
        archiveEnabled = enabled;
    }

    /**
     * Gets the indicator of key archival.
     *
     * @return informs the CA whether key archival is to be enabled for
     *         this certificate keypair
     */
    public boolean isArchiveEnabled() {
        return archiveEnabled;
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
        if (!(obj instanceof ArchiveGeneratedPrivKey)) {
            return false;
        }
        // Equal exactly when the flags match, so there are only two distinct values of this class.
        return archiveEnabled == ((ArchiveGeneratedPrivKey) obj).archiveEnabled;
    }

    /**
     * Returns a hash code value for this object.
     *
     * @return a hash code value for this object
     */
    @Override
    public int hashCode() {
        // Yields one of two hash values, one per flag setting.
        return DomainParams2.combineHash(7, archiveEnabled);
    }

    /**
     * Provides a string representation of the archiveEnabled field.
     *
     * @return a string representation of the archiveEnabled field
     */
    @Override
    public String toString() {
        return "ArchiveGeneratedPrivKey: [ archive=" + archiveEnabled + "]";
    }
}
