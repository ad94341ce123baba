package com.peldevo.shaded.com.rsa.jsafe.cert;

import java.util.HashSet;
import java.util.Set;

/**
 * The {@code CertComplianceAdjustment} class defines the compliance aspects
 * that are adjustable or optional. Users can use this class to make
 * ad-hoc exceptions to the otherwise rigid cryptographic
 * specification requirements.
 *
 * @see CertCreationFactory CertCreationFactory
 *
 */


public class CertComplianceAdjustment implements Cloneable {


    /**
     * {@code ChangeItem} class defines the changes that
     * can be done to a certificate object.
     */
    public static enum ChangeItem {


    /**
     * The version number is missing or V1 going to be created
     * when strict validation is opted
     */
        VERSION_NUMBER,

    /**
     *  Subject key identifier extension is missing.
     */
        NO_SUBJECT_KEY_ID,

    /**
     *  Key usage extension can be marked non critical.
     */
        NON_CRITICAL_KEY_USAGE,

    /**
     *  Subject alternate name extension can be marked critical
     */
        CRITICAL_SUBJECT_ALT_NAME,

    /**
     *  Issuer alternate name extension can be marked critical
     */
        CRITICAL_ISSUER_ALT_NAME,

    /**
     *  Subject directory attribute extension is marked critical.
     */
        CRITICAL_SUBJECT_DIR_ATTRIBUTE,

    /**
     *  CRL distribution Point extension is marked critical. 
     */
        CRITICAL_CRL_DISTRIBUTION_POINT,

    /**
     *  Disable Strict name form checks.
     */
        ALL_NAME_FORM_CONSTRAINTS,

    /**
     *  Policy mapping extension can be marked as non critical
     */
        NON_CRITICAL_POLICY_MAPPING,

    /**
     *  Certificate policies extension can be missing.
     */
        MISSING_CERT_POLICY_EXTN
   }

    /**
     * Set of changes to allow
     */
    private Set<ChangeItem> changeItems = new HashSet<ChangeItem>();

    /**
     * Constructs a Compliance Adjustment object without any changes.
     */
    public CertComplianceAdjustment() {
    }

    /**
     * Adds the given {@code ChangeItem} in the objects list.
     *
     * @param ci the {@code ChangeItem} to add.
     */
    public void allow(ChangeItem ci) {
        if (ci == null) {
            throw new IllegalArgumentException("ChangeItem is null");
        }
        // Adding an item that is already allowed has no effect, since it is a set.
        changeItems.add(ci);
    }

    /**
     * Sets the {@code ChangeItems} in the objects list.
     *
     * @param cis the {@code ChangeItems}
     */
    public void setChangeItems(Set<ChangeItem> cis) {

        if (cis == null) {
            throw new IllegalArgumentException("ChangeItem set is null");
        }
        // The set is copied, so later changes to cis do not change what is allowed.
        changeItems = new HashSet<ChangeItem>(cis);
    }


    /**
     * Returns the {@code ChangeItems} set.
     * @return the set of allowed ChangeItems
     */
    public Set<ChangeItem> getChangeItems() {
        // Returns a copy; changing it does not change this object. Use allow or setChangeItems
        // instead.
        return new HashSet<ChangeItem>(changeItems);
    }


    /**
     * Checks whether the given {@code ChangeItem} is
     * allowed.
     *
     * @param ci the {@code ChangeItem} to check.
     * @return {@code true} if the {@code ChangeItem} is
     * allowed, {@code false} otherwise.
     */
    public boolean isAllowed(ChangeItem ci) {
        // A null item is rejected rather than answered with false.
        if (ci == null) {
            throw new IllegalArgumentException("ChangeItem is null");
        }
        return (changeItems.contains(ci));
    }


    /**
     * Checks whether the {@code CertComplianceAdjustment} object has
     * anything set.
     *
     * @return {@code true} if nothing is set, {@code false} otherwise.
     */
    public boolean isEmpty() {
        return changeItems.isEmpty();
    }

    /**
     * Clones this object, copying the set of allowed changes.
     */
    @Override
    public Object clone() {
        CertComplianceAdjustment sc;

        try {
            sc = (CertComplianceAdjustment)super.clone();
        } catch (CloneNotSupportedException e) {
            // Cannot happen while this class implements Cloneable; it is turned into an Error
            // instead of being declared.
            throw new Error("Clone could not be created",e); //$NON-NLS-1$
        }

        // super.clone() is shallow and would share the HashSet, so a new set keeps the clone's
        // allowed items independent.
        sc.changeItems = new HashSet<ChangeItem>(changeItems);
        return sc;
    }
}
