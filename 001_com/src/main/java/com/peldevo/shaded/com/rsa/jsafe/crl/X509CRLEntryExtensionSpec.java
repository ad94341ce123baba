package com.peldevo.shaded.com.rsa.jsafe.crl;

import com.peldevo.shaded.com.rsa.cryptoj.core.Asn1Codec;
import com.peldevo.shaded.com.rsa.cryptoj.core.AlgorithmId;
import com.peldevo.shaded.com.rsa.cryptoj.core.Asn1DecodeException;
import com.peldevo.shaded.com.rsa.cryptoj.core.Asn1Value;
import com.peldevo.shaded.com.rsa.cryptoj.core.DefensiveCopier;
import com.peldevo.shaded.com.rsa.cryptoj.core.HashCodeSupport;
import com.peldevo.shaded.com.rsa.cryptoj.core.ValueClassSupport;
import com.peldevo.shaded.com.rsa.jsafe.cert.GeneralName;
import com.peldevo.shaded.com.rsa.jsafe.cert.InvalidEncodingException;
import com.peldevo.shaded.com.rsa.jsafe.cert.ObjectID;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * X509CRLEntryExtensionSpec identifies all the extensions to associate with each
 * entry in a X509CRL.
 * @see X509CRL
 */
public class X509CRLEntryExtensionSpec implements Cloneable {
    
    /**
     * Store the CRL Entry Reason code; -1 when not set.
     */
    private int  crlReason = -1;
    
    /**
     * Store the critical extension set. The extensions contained in this set 
     * are critical - the decoder of the CRL Entry needs to recognize these
     * extensions to use the CRL Entry.
     */
    private Set<ObjectID>  criticalExtensionOids = new HashSet<ObjectID>();
    
    /**
     * Store the invalidity date for this CRL Entry.
     */
    private Date  invalidityDate;
    
    /**
     * Store the certificate issuer list for this CRL.
     */
    private List<GeneralName>  certificateIssuers;
    
    /**
     * Store a list of any other extensions (not covered previously),
     * in encoded form.
     */
    private List<byte[]>  otherExtensions;
    
    /**
     * Sets the code for the reason the certificate identified is revoked.
     * @param reason Revocation reason code.
     * Valid values are available in the X509CRLExtensionMap class.
     * @see X509CRLExtensionMap    
     * @exception IllegalArgumentException if an unknown <code>CRLReason</code>
     * code is supplied.
     */
    public void setCRLReason(int reason) {
        // Accepts codes 0 through 10 inclusive. -1 stays reserved as the "not set" marker, so once
        // a reason is stored this setter cannot clear it again.
        if ((reason < 0) || (reason > 10)) {
            throw new IllegalArgumentException("Unknown CRL reason code");
        }
        
        crlReason = reason;
    }
    
    /**
     * Sets the invalidity date to associate with the associated certificate.
     * @param invalidityDate <code>java.util.Date</code> to associate with
     *        the CRL Entry.
     */
    public void setInvalidityDate(Date invalidityDate) {
        // The null check runs before the assignment, so a refused call leaves any earlier date in
        // place.
        if (invalidityDate == null) {
            throw new IllegalArgumentException("Invalidity date is null");
        }
        // Keeps its own Date copy. Date is mutable, so without the copy a caller changing its
        // argument afterwards would change this entry. getInvalidityDate copies again on the way
        // out.
        this.invalidityDate = new Date(invalidityDate.getTime());
    }

    /**
     * Sets the list of certificate issuer names to associate with this
     * CRL Entry.
     * @param certIssuers List of <code>GeneralName</code> objects, the
     *        individual <code>GeneralName</code> in this list of names can
     *        only be: <code>RFC822Name</code>, <code>DNSName</code>, 
     *        <code>URI</code>, <code>DirectoryName</code>, and 
     *        <code>IPAddress</code> types.
     * @exception IllegalArgumentException if the <code>certIssuers</code>
     * supplied is <code>null</code> or contains any <code>null</code> elements.
     */
    public void setCertificateIssuer(List<GeneralName> certIssuers) {
        // Null elements are refused here so that the loop in toString can call toString() on every
        // issuer.
        if((certIssuers == null) || (certIssuers.contains(null))) {
            throw new IllegalArgumentException("certificateIssuers is null "
                    + "or contains null entries.");
        }
        // The list is copied, then wrapped. Later edits to the caller's list do not reach this
        // spec, and the list handed out by getCertificateIssuers cannot be modified. That lets
        // clone() share this list between copies.
        certificateIssuers =
            Collections.unmodifiableList(new ArrayList<GeneralName>
                        (certIssuers));
    }
    
    /**
     * Adds an unrecognized/other extension to be included in the CRL Entry.
     * @param encodedExt Encoded <i>Extension</i> structure to include.
     * Method <code>clone()</code>s the parameter before
     * including it in the CRL Entry.
     * @exception InvalidEncodingException if any error is encountered when
     * decoding the supplied DER encoded <i>Extension</i> structure.
     */
    public void addOtherExtension(byte[] encodedExt) throws 
        InvalidEncodingException {
        if (encodedExt == null) {
            throw new IllegalArgumentException("Encoded extension is null");
        }
        
        try {
            // Only the exception matters here. The returned value is not kept. If the call throws
            // b, the bytes are refused and nothing is stored.
            Asn1Codec.decode("Extension", encodedExt, 0);
        } catch (Asn1DecodeException e) {
            throw new InvalidEncodingException("Invalid extension encoding.");            
        }
        
        // The list is created only after the check succeeds. Until one add succeeds,
        // getOtherExtensions reports null rather than an empty list.
        if (otherExtensions == null) {
            otherExtensions = new ArrayList<byte[]>();
        }
        // Entries keep insertion order and duplicates are not filtered. toString reports them in
        // this order.
        otherExtensions.add(DefensiveCopier.copy(encodedExt));
    }
    
    /**
     * Sets the entire set of critical extensions identified by their
     * object identifiers.
     * @param set <code>Set</code> of critical extensions identified
     * by their <code>oids</code>.
     * @exception IllegalArgumentException if <code>set</code> is <code>null</code>
     * or contains <code>null</code> elements.
     * @see ObjectID
     */
    public void setCriticalExtnOIDS(Set<ObjectID> set) {
        if ((set == null) || (set.contains(null))) {
            throw new IllegalArgumentException("Critical extension set is null" +
                    " or contains null elements");
        }
        // Replaces the whole set rather than merging. An empty set is accepted and clears every
        // critical mark. The set is copied, so later changes to the caller's set have no effect.
        criticalExtensionOids = new HashSet<ObjectID>(set);
    }

    /**
     * Adds an extension OID to the set of critical extensions.
     * @param oid <code>ObjectID</code> of the critical extension to be added.
     * @exception IllegalArgumentException if <code>oid</code> is
     * <code>null</code>.
     */
    public void addCriticalExtn(ObjectID oid) {
        if (oid == null) {
            throw new IllegalArgumentException("Critical extension OID is null");
        }
        // Adding an OID that is already present changes nothing.
        criticalExtensionOids.add(oid);
    }

    /**
     * Removes an extension OID from the set of critical extensions.
     * @param oid <code>ObjectID</code> of the critical extension to be removed.
     * @exception IllegalArgumentException if <code>oid</code> is
     * <code>null</code>.
     */
    public void removeCriticalExtn(ObjectID oid) {
        if (oid == null) {
            throw new IllegalArgumentException("Critical extension OID is null");
        }
        // Removing an OID that is not in the set changes nothing.
        criticalExtensionOids.remove(oid);
    }

    /**
     * Retrieves the set of critical extension OIDs.
     * Modifications to the returned set will not affect the %extension
     * specification.
     * @return Set of OIDs that represent the critical extensions.
     */
    public Set<ObjectID> getCriticalExtOIDS() {
        // A fresh HashSet on each call, whose iteration order is not defined.
        return new HashSet<ObjectID>(criticalExtensionOids);
    }

    /**
     * Retrieves the CRL Entry reason code for this CRL Entry.
     * @return Revocation reason code, valid values are in the 
     * X509CRLExtensionMap class; -1 if no reason code was set.
     * @see X509CRLExtensionMap    
     */
    public int getCRLReason() {
        // -1 means no reason was set. Otherwise the value is 0 to 10, as enforced by setCRLReason.
        return crlReason;
    }

    /**
     * Retrieves the Invalidity date associated with the CRL Entry.
     * @return <code>java.util.Date</code> object that represents
     * the point in time when the CRL Entry was known to have been 
     * compromised.
     */
    public Date getInvalidityDate() {
        return invalidityDate == null ? null : new Date(invalidityDate.getTime());
    }

    /**
     * Retrieves a list of certificate issuer names to associate with this
     * CRL Entry.
     * @return List of <code>GeneralName</code> objects, the individual
     * <code>GeneralName</code> in this list of names can only be:
     * <code>RFC822Name</code>, <code>DNSName</code>, <code>URI</code>,
     * <code>DirectoryName</code>, and <code>IPAddress</code> types.
     */
    public List<GeneralName> getCertificateIssuers() {
        // Returns the stored unmodifiable list itself, or null if setCertificateIssuer was never
        // called.
        return certificateIssuers;
    }

    /**
     * Returns a List of any unrecognized extensions found in the CRL Entry
     * extension specification. Modifications to the the returned List
     * will not affect the extension specification.
     * @return List of encoded <i>Extension</i>s(in 
     *         <code>byte[]</code>), <code>null</code> if 
     *         no other extensions found.
     */
    public List<byte[]> getOtherExtensions() {
        // null means no extension was ever added, which is distinct from an empty list.
        if (otherExtensions == null) {
            return null;
        }
        // A new list on each call, so adding or removing elements in it does not change
        // otherExtensions.
        List<byte[]> rv = new ArrayList<byte[]>();
        ValueClassSupport.addCopies(rv, otherExtensions);
        return rv;
    }

    /**
     * Clone the X509CRLEntryExtensionSpec object, thus obtaining an identical
     * separate copy.
     * @return an identical copy of <code>this</code> specification object.
     */
    public Object clone() {
        X509CRLEntryExtensionSpec x509CRLEntryExtnSpec = null;
        try {
            // super.clone() copies fields by reference. The critical set and the other-extensions
            // list are mutable, so both get their own instances below. That way add and remove
            // calls on one copy do not show in the other. The issuer list is unmodifiable and the
            // Date is only ever copied out, so sharing those two cannot be observed through this
            // class.
            x509CRLEntryExtnSpec = (X509CRLEntryExtensionSpec) super.clone();
            x509CRLEntryExtnSpec.criticalExtensionOids = 
                new HashSet<ObjectID>(criticalExtensionOids);
            x509CRLEntryExtnSpec.otherExtensions =
                DefensiveCopier.copy(otherExtensions);            
        } catch (CloneNotSupportedException cnse) {
            // Object.clone throws this only for classes that do not implement Cloneable, and this
            // class does.
            throw new Error("Clone could not be created", cnse);
        }
        return x509CRLEntryExtnSpec;
    }

    /**
     * Determines if this <code>X509CRLEntryExtensionSpec</code> equals
     * the requested extension specification.  Object references/identities
     * do not have to match.
     * @param obj extension specification to compare with.
     * @return true if the passed in <code>CRL Entry extension specification</code>
     *         contains the same values as this <code>
     *         CRL Entry extension specification</code>, false otherwise.
     */
    public boolean equals(Object obj) {
              
        if (this == obj) {
            return true;
        }
        
        // getClass() is used rather than instanceof, so a subclass instance never equals a base
        // instance and equals stays symmetric.
        if ((obj == null) || (getClass() != obj.getClass())) {
            return false;
        }
       
        X509CRLEntryExtensionSpec toCompare =
            (X509CRLEntryExtensionSpec)obj;     

        /*
        * Compare the critical extensions
        */
        if (!ValueClassSupport.collectionsEqual(criticalExtensionOids,
                toCompare.criticalExtensionOids)) {
            return false;
        }
        
        /*
        * Compare the certificate issuer list.
        */
        if (!ValueClassSupport.collectionsEqual(certificateIssuers, 
                                        toCompare.certificateIssuers)) {
            return false;
        }

        /*
        * Compare the other(not pre-defined) extensions.
        */

        if (!ValueClassSupport.collectionsEqual(otherExtensions,
                toCompare.otherExtensions)) {
            return false;
        }

        /*
        * Compare the invalidity date.
        */
        if (!ValueClassSupport.equal(invalidityDate, 
                                    toCompare.invalidityDate)) {
            return false;
        }
        
        /*
        * Compare the CRL Reason.
        */
        if (this.crlReason != toCompare.crlReason) {
            return false;
        }
        
        return true;
        
    }
    
    /**
     * Generate a semi-unique hash value for this Object.
     * @return hash value for this object.
     */
    public int hashCode() {
        // Uses the same five fields that equals compares, so equal specs produce equal hash codes.
        int val = 7;
        val = HashCodeSupport.fold(val, criticalExtensionOids);
        val = HashCodeSupport.fold(val, certificateIssuers);
        val = HashCodeSupport.fold(val, crlReason);
        val = HashCodeSupport.fold(val, invalidityDate);
        val = HashCodeSupport.fold(val, otherExtensions);
        return val;
    }
    
    /**
     * Return string representation of this Object.
     * @return string representation for this object.
     */
    public String toString() {
        
        StringBuffer buf = new StringBuffer();
        buf.append ("CRL Entry Extension Spec [" + ValueClassSupport.LINE_SEPARATOR);
        
            
        if (invalidityDate != null) {
            buf.append("      ").append("Invalidity Date [")
                .append(invalidityDate.toString()).append("]")
                .append(ValueClassSupport.LINE_SEPARATOR);                
        }

        if (certificateIssuers != null) {
            buf.append("      ").append("Certificate Issuer [").
                append(ValueClassSupport.LINE_SEPARATOR);
             
            for(GeneralName issuer : certificateIssuers) {                
                buf.append("      ").append(issuer.toString()).
                    append(ValueClassSupport.LINE_SEPARATOR);                
            }
            
            buf.append("      ").append("]").append(ValueClassSupport.LINE_SEPARATOR);

        }
        
        // -1 is the unset marker, so no reason line is printed until setCRLReason has succeeded.
        if (crlReason != -1) {
            buf.append("      ").append("CRL Reason code [").append(crlReason).
                append("]").append(ValueClassSupport.LINE_SEPARATOR);
        }

        if ((otherExtensions != null)) {
            buf.append("      ").append("Other Extensions: [").
                append(ValueClassSupport.LINE_SEPARATOR);
            for(byte[] encodedOtherExtn : otherExtensions) {
                // b is not caught here, so it must be unchecked. Every stored entry already passed
                // this same call in addOtherExtension. Positions 0 and 2 of the result are printed
                // as OID and value; position 1 is not shown.
                Asn1Value  extn = 
                    Asn1Codec.decode("Extension", encodedOtherExtn, 0);
                AlgorithmId extnOID = (AlgorithmId)extn.getComponent(0);
                buf.append("      ").append("Extension OID: ").append(extnOID)
                    .append(", ").append("Value: ")
                    .append(extn.getComponent(2)).append("]")
                    .append(ValueClassSupport.LINE_SEPARATOR);
            }
            buf.append("      ").append("]").append(ValueClassSupport.LINE_SEPARATOR);
        }
        buf.append("      ").append("Critical Extensions [")
            .append(ValueClassSupport.LINE_SEPARATOR);
        // HashSet order is not defined, so the critical OIDs can appear in any order.
        for(ObjectID oid : criticalExtensionOids) {
            buf.append("      ").append(oid.toString())
                .append(ValueClassSupport.LINE_SEPARATOR);
        }
        buf.append("      ").append("]").append(ValueClassSupport.LINE_SEPARATOR);
        buf.append("   ").append("]").append(ValueClassSupport.LINE_SEPARATOR);
        
        return buf.toString();
    }
}
