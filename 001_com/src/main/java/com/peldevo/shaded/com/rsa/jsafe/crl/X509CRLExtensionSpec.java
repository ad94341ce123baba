package com.peldevo.shaded.com.rsa.jsafe.crl;

import com.peldevo.shaded.com.rsa.cryptoj.core.Asn1Codec;
import com.peldevo.shaded.com.rsa.cryptoj.core.AlgorithmId;
import com.peldevo.shaded.com.rsa.cryptoj.core.Asn1DecodeException;
import com.peldevo.shaded.com.rsa.cryptoj.core.Asn1Value;
import com.peldevo.shaded.com.rsa.cryptoj.core.DefensiveCopier;
import com.peldevo.shaded.com.rsa.cryptoj.core.HashCodeSupport;
import com.peldevo.shaded.com.rsa.cryptoj.core.ValueClassSupport;
import com.peldevo.shaded.com.rsa.jsafe.cert.AccessDescription;
import com.peldevo.shaded.com.rsa.jsafe.cert.AuthorityKeyIdentifier;
import com.peldevo.shaded.com.rsa.jsafe.cert.DistributionPoint;
import com.peldevo.shaded.com.rsa.jsafe.cert.GeneralName;
import com.peldevo.shaded.com.rsa.jsafe.cert.InvalidEncodingException;
import com.peldevo.shaded.com.rsa.jsafe.cert.ObjectID;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * X509CRLExtensionSpec identifies all the extensions to associate with the
 * X509CRL.
 * @see X509CRL
 */
public class X509CRLExtensionSpec implements Cloneable {

    /**
     * Store the Authority Key Identifier.
     */
    private AuthorityKeyIdentifier  authorityKeyIdentifier;

    /**
     * Store the authority alt names for this CRL.
     */
    private List<GeneralName>  issuerAltNames;

    /**
     * Store the value for CRL number.
     */
    private BigInteger  crlNumber;

    /**
     * Store the value for Base CRL number.
     */
    private BigInteger  baseCrlNumber;

    /**
     * Indicate whether the CRL is a Delta CRL.
     */
    private boolean     deltaCrl;

    /**
     * Site extension for freshest update CRL Distribution point.
     */
    private List<DistributionPoint>  freshestCrl;

    /**
     * Store the Authority Information access info.
     */
    private List<AccessDescription>  authorityAccessInfo;

    /**
     * Store a list of any other extensions (not covered previously),
     * in encoded form.
     */
    private List<byte[]>  otherExtensions;

    /**
     * Store the critical extension set. The extensions contained in this set 
     * are critical - the decoder of the CRL needs to recognize these
     * extensions to use the CRL.
     */
    private Set<ObjectID>  criticalExtensionOids = new HashSet<ObjectID>();

    /**
     * Store the issuing distribution point for this CRL.
     */
    private IssuingDistributionPoint  issuingDistributionPoint;
    
    
    /**
     * Sets the <code>AuthorityKeyIdentifier</code> to associate with this
     * CRL.
     * @param authKeyID <code> AuthorityKeyIdentifier </code> to
     * associate with this CRL.
     * @exception IllegalArgumentException is thrown upon encountering a
     * <code>null</code> parameter.
     */
    public void setAuthorityKeyIdentifier(AuthorityKeyIdentifier authKeyID) {
        if (authKeyID == null) {
            throw new IllegalArgumentException
                ("Authority key identifier is null");
        }
        // Stored as given, without a copy, unlike the issuing distribution point.
        this.authorityKeyIdentifier = authKeyID;
    }
    
    
    /**
     * Set the IssuerAlternativeName extension for this CRL.
     * @param altNames  List of <code>GeneralName</code> objects, the
     * individual <code>GeneralName</code> in this list of names can only
     * be: <code>RFC822Name</code>, <code>DNSName</code>, <code>URI</code>,
     * <code>DirectoryName</code>, and <code>IPAddress</code> types.
     */
    public void setIssuerAlternativeNames
    (List<GeneralName> altNames) {
        // An empty list is accepted here, unlike in setAuthorityInformationAccess. Only a null
        // list or null elements are refused.
        if((altNames == null) || (altNames.contains(null))) {
            throw new IllegalArgumentException
                ("names is null or contains null entries.");
        }
        // The list is copied, then wrapped. Caller edits made after this call are not seen, and
        // the getter hands out a list that cannot be modified.
        issuerAltNames =
            Collections.unmodifiableList(new ArrayList<GeneralName>(altNames));
    }
    
    
    
    /**
     * Set the CRL number for the CRL.
     * @param crlNumber <code>BigInteger</code> that is the CRL number.
     */
    public void setCRLNumber(BigInteger crlNumber) {
        if (crlNumber == null) {
            throw new IllegalArgumentException("CRL number is null");
        }
        // BigInteger is immutable, so keeping the caller's reference is enough.
        this.crlNumber = crlNumber;
    }
    
    
    /**
     * Set the base CRL number for the signed Delta CRL.
     * @param baseCrlNumber <code>BigInteger</code> that is the base CRL number.
     */
    public void setDeltaCRL(BigInteger baseCrlNumber) {
        // Checked before either field changes, so a refused call leaves both baseCrlNumber and
        // deltaCrl as they were.
        if (baseCrlNumber == null) {
            throw new IllegalArgumentException("Base CRL number is null");
        }
        this.baseCrlNumber = baseCrlNumber;
        // The flag is set only here and is never cleared. isDeltaCRL is therefore true exactly
        // when baseCrlNumber is non-null, and once set, the spec stays a delta CRL.
        this.deltaCrl = true;
    }
    
    
    
    /**
     * Set the freshest CRL extension for the CRL.
     * @param freshestCRL <code>List</code> of
     * <code>DistributionPoint</code> objects.
     */
    public void setFreshestCRL(List<DistributionPoint>
        freshestCRL) {
        // An empty list is accepted. Only a null list or null elements are refused.
        if((freshestCRL == null) || (freshestCRL.contains(null))) {
            throw new IllegalArgumentException
                ("freshestCRL distribution point is null or contains null elements");
        }
        freshestCrl =  Collections.unmodifiableList
            (new ArrayList<DistributionPoint>(freshestCRL));
    }
    
    
    
    /**
     * Sets the IssuerDistributionPoint extension for the CRL.
     * @param idp <code>IssuingDistributionPoint</code> object that
     * represents the IssuerDistributionPoint extension
     */
    public void setIssuingDistributionPoint
    (IssuingDistributionPoint idp) {
        if (idp == null) {
            throw new IllegalArgumentException
                ("IssuingDistributionPoint is null");
        }
        // Stores a clone, and getIssuingDistributionPoint returns another clone, so no caller ever
        // holds the stored instance. This is what lets clone() share the field between copies.
        issuingDistributionPoint = (IssuingDistributionPoint)idp.clone();
    }
    
    
    
    /**
     * Sets the Authority Information Access extension for the CRL.
     * @param accessInfo <code>List</code> of <code>AccessDescription</code>
     * objects that represents the Authority Information Access extension
     */
    public void setAuthorityInformationAccess
    (List<AccessDescription> accessInfo) {
        // Unlike the other list setters, this one refuses an empty list as well.
        if ((accessInfo == null) || (accessInfo.contains(null)) 
                || (accessInfo.isEmpty())) {
            throw new IllegalArgumentException
                ("Authority Access Information is null or empty or contains null elements");
        }
        authorityAccessInfo = Collections.unmodifiableList
            (new ArrayList<AccessDescription>(accessInfo));
    }
    
    
    
    /**
     * Sets the entire set of critical extensions, identified by their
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
        // Replaces rather than merges. An empty set is accepted and clears every critical mark.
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
     * Adds an unrecognized/other extension to be included in the CRL.
     * @param encodedExt Encoded <i>Extension</i> structure to include.
     * Method <code>clone()</code>s the parameter before
     * including it in the CRL.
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
        
        // Created only after the check succeeds, so getOtherExtensions stays null until one add
        // succeeds.
        if (otherExtensions == null) {
            otherExtensions = new ArrayList<byte[]>();
        }
        otherExtensions.add(DefensiveCopier.copy(encodedExt));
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
     * Gets the Issuer Alternative Name extension object.
     * @return List of <code>GeneralName</code> objects, the
     * individual <code>GeneralName</code> in this list of names can
     * only be: <code>RFC822Name</code>, <code>DNSName</code>,
     * <code>URI</code>, <code>DirectoryName</code>, and
     * <code>IPAddress</code> types.
     */
    public List<GeneralName> getIssuerAlternativeNames() {
        // Returns the stored unmodifiable list, or null if it was never set. getFreshestCRL and
        // getAuthorityAccessInformation behave the same way.
        return issuerAltNames;
    }
    
    
    
    /**
     * Retrieves the set of critical extension OIDs.
     * Modifications to the returned set will not affect the %extension
     * specification.
     * @return Set of OIDs that represent the critical extensions.
     */
    public Set<ObjectID> getCriticalExtOIDS() {
        return new HashSet<ObjectID>(criticalExtensionOids);
    }
    
    
    
    /**
     * Gets the <code>AuthorityKeyIdentifier</code> of this CRL.
     * @return <code> AuthorityKeyIdentifier </code> of this CRL if present,
     * <code>null</code> otherwise.
     */
    public AuthorityKeyIdentifier getAuthKeyId() {
        // Returns the stored reference itself, or null if it was never set.
        return authorityKeyIdentifier;
    }
    
    
    
    /**
     * Gets the CRL number for the CRL.
     * @return <code>BigInteger</code> that is the CRL number value.
     */
    public BigInteger getCRLNumber() {
        return crlNumber;
    }
    
    
    
    /**
     * Gets the base CRL number for the signed Delta CRL.
     * @return <code>BigInteger</code> that is the base CRL number value.
     */
    public BigInteger getBaseCRLNumber() {
        // Stays null unless setDeltaCRL has succeeded.
        return baseCrlNumber;
    }
    
    
    
    /**
     *  Checks whether the CRL is a delta CRL or not.
     * @return <code>boolean</code> value, returns <code>true</code> if the
     * CRL to be signed is a Delta CRL, <code>false</code> otherwise.
     */
    public boolean isDeltaCRL() {
        return deltaCrl;
    }
    
    
    
    /**
     * Gets the Freshest CRL site extension defined for the CRL.
     * @return List of <code>DistributionPoint</code> that represents
     * the freshest update CRL distribution point for the CRL to be signed.
     */
    public List <DistributionPoint> getFreshestCRL() {
        return freshestCrl;
    }
    
    
    
    /**
     * Gets the Authority Information Access extension defined for the CRL.
     * @return List of <code>AccessDescription</code> objects that represents
     * the Authority Information Access extension.
     */
    public List <AccessDescription> getAuthorityAccessInformation() {
        return authorityAccessInfo;
    }
    
    
    
    /**
     * Gets the Issuing Distribution Point for the CRL.
     * @return a clone of the <code>IssuingDistributionPoint</code> object that
     * represents the IssuerDistributionPoint extension of the CRL to be signed.
     */
    public IssuingDistributionPoint getIssuingDistributionPoint() {
        return issuingDistributionPoint == null ? null : (IssuingDistributionPoint)issuingDistributionPoint.clone();
    }
    
    
    
    /**
     * Returns a List of any unrecognized extensions found in the CRL
     * extension specification. Modifications to the return value does not
     * affect the CRL extension specification.
     * @return List of encoded <i>Extension</i>s(in
     *         <code>byte[]</code>), <code>null</code> if
     *         no other extensions found.
     */
    public List<byte[]> getOtherExtensions() {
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
     * Clone the X509CRLExtensionSpec object, thus obtaining an identical
     * separate copy.
     * @return  An identical copy of <code>this</code> specification
     * object.
     */
    public Object clone() {
        X509CRLExtensionSpec crlExtensionSpecification = null;
        try {
            // super.clone() copies fields by reference. The critical set and the other-extensions
            // list get their own instances below so later add and remove calls stay per copy. The
            // immutable BigIntegers and the unmodifiable lists are shared. The issuing
            // distribution point is also shared, but it is never handed out directly. The
            // authority key identifier is shared exactly as it was stored.
            crlExtensionSpecification = (X509CRLExtensionSpec) super.clone();
            crlExtensionSpecification.criticalExtensionOids = new HashSet<ObjectID>
                (criticalExtensionOids);
            crlExtensionSpecification.otherExtensions =
                DefensiveCopier.copy(otherExtensions);
        } catch (CloneNotSupportedException cnse) {
            // Object.clone throws this only for classes that do not implement Cloneable, and this
            // class does.
            throw new Error("Clone could not be created", cnse);
        }
        return crlExtensionSpecification;
    }
    
    
    
    /**
     * Determines if this <code>X509CRLExtensionSpec</code> equals
     * the requested extension specification.  Object references/identities
     * do not have to match.
     * @param obj extension specification to compare with.
     * @return true if the passed in CRL extension specification
     *         contains the same values as this CRL extension specification,
     *         false otherwise.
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
               
        X509CRLExtensionSpec crlExtensionSpecification =
            (X509CRLExtensionSpec)obj;
        
        if (!ValueClassSupport.collectionsEqual(criticalExtensionOids,
                crlExtensionSpecification.criticalExtensionOids)) {
            return false;
        }
        
        if (!ValueClassSupport.collectionsEqual(authorityAccessInfo,
                crlExtensionSpecification.authorityAccessInfo)) {
            return false;
        }
        
        if (!ValueClassSupport.collectionsEqual(freshestCrl,
                crlExtensionSpecification.freshestCrl)) {
            return false;
        }
        
        if (!ValueClassSupport.collectionsEqual(issuerAltNames,
                crlExtensionSpecification.issuerAltNames)) {
            return false;
        }
        
        if (!ValueClassSupport.collectionsEqual(otherExtensions,
                crlExtensionSpecification.otherExtensions)) {
            return false;
        }
        
        
        
        if (!ValueClassSupport.equal(authorityKeyIdentifier,
                crlExtensionSpecification.authorityKeyIdentifier)) {
            return false;
        }
        
        if (!ValueClassSupport.equal(baseCrlNumber,
                crlExtensionSpecification.baseCrlNumber)) {
            return false;
        }
        
        if (!ValueClassSupport.equal(crlNumber,
                crlExtensionSpecification.crlNumber)) {
            return false;
        }
        
        if (!ValueClassSupport.equal(issuingDistributionPoint,
                crlExtensionSpecification.issuingDistributionPoint)) {
            return false;
        }
        
        return true;
    }
    
    
    
    /**
     * Generate a semi-unique hash value for this Object.
     * @return hash value for this object.
     */
    public int hashCode() {
        // Uses the same nine fields that equals compares, so equal specs produce equal hash codes.
        int val = 7;
        val = HashCodeSupport.fold(val, criticalExtensionOids);
        val = HashCodeSupport.fold(val, authorityAccessInfo);
        val = HashCodeSupport.fold(val, freshestCrl);
        val = HashCodeSupport.fold(val, issuerAltNames);
        val = HashCodeSupport.fold(val, otherExtensions);
        val = HashCodeSupport.fold(val, authorityKeyIdentifier);
        val = HashCodeSupport.fold(val, baseCrlNumber);
        val = HashCodeSupport.fold(val, crlNumber);
        val = HashCodeSupport.fold(val, issuingDistributionPoint);
        return val;
    }
    
    
    
    /**
     * Return string representation of this Object.
     * @return string representation for this object.
     */
    public String toString() {
        
        StringBuffer buf = new StringBuffer();
        buf.append ("CRL Extension Spec [" + ValueClassSupport.LINE_SEPARATOR);
        
        if(authorityKeyIdentifier != null) {
            buf.append("      ").append(authorityKeyIdentifier.toString());
        }
        
        if (authorityAccessInfo != null) {
            buf.append("      ").append("Authority Access Information [")
                .append(ValueClassSupport.LINE_SEPARATOR);
            for(AccessDescription desc : authorityAccessInfo) {
                buf.append("      ").append(desc.toString())
                    .append(ValueClassSupport.LINE_SEPARATOR);
            }
            
            buf.append("      ").append("]").append(ValueClassSupport.LINE_SEPARATOR);
        }
        
        if (baseCrlNumber != null) {
            buf.append("      ").append("Base CRL Number [")
                .append(baseCrlNumber.toString()).append("]")
                .append(ValueClassSupport.LINE_SEPARATOR);
        }
        
        if (crlNumber != null) {
            buf.append("      ").append("CRL Number [").
                append(crlNumber.toString()).append("]").
                append(ValueClassSupport.LINE_SEPARATOR);
        }
        
        if (freshestCrl != null) {
            buf.append("      ").append("Freshest CRL Distribution Points [")
                .append(ValueClassSupport.LINE_SEPARATOR);
            for(DistributionPoint point : freshestCrl) {
                buf.append("      ").append(point.toString())
                    .append(ValueClassSupport.LINE_SEPARATOR);
            }
            buf.append("      ").append("]").append(ValueClassSupport.LINE_SEPARATOR);
        }
        
        if (issuerAltNames != null) {
            buf.append("      ").append("Issuer Alt Names [")
                .append(ValueClassSupport.LINE_SEPARATOR);
            
            for(GeneralName name : issuerAltNames) {
                buf.append("      ").append("   ").append(name.toString())
                    .append(ValueClassSupport.LINE_SEPARATOR);
            }
            
            buf.append("      ").append("]").append(ValueClassSupport.LINE_SEPARATOR);
        }
        
        if (issuingDistributionPoint != null) {
            buf.append("      ").append(issuingDistributionPoint.toString());
        }
        
        if ((otherExtensions != null)) {
            buf.append("      ").append("      ").append("Other Extensions: [")
                .append(ValueClassSupport.LINE_SEPARATOR);
            for(byte[] encodedOtherExtn : otherExtensions) {
                // b is not caught here, so it must be unchecked. Every stored entry already passed
                // this same call in addOtherExtension. Positions 0 and 2 of the result are printed
                // as OID and value; position 1 is not shown.
                Asn1Value  extn = 
                    Asn1Codec.decode("Extension", encodedOtherExtn, 0);
                AlgorithmId extnOID = (AlgorithmId)extn.getComponent(0);
                buf.append("      ").append("Extension OID.")
                    .append(extnOID).append(", ")
                    .append("Value: ").append(extn.getComponent(2))
                    .append("]").append(ValueClassSupport.LINE_SEPARATOR);
            }
            buf.append("      ").append("]").append(ValueClassSupport.LINE_SEPARATOR);
        }
        
        buf.append("      ").append("Critical Extensions [")
            .append(ValueClassSupport.LINE_SEPARATOR);
        // Unlike the entry spec, the OIDs go on one line, each followed by a comma. HashSet order
        // is not defined, so they can appear in any order.
        for(ObjectID oid : criticalExtensionOids) {
            buf.append("      ").append(oid).append(",");
        }
        buf.append("      ").append("]").append(ValueClassSupport.LINE_SEPARATOR);
        buf.append("   ").append("]").append(ValueClassSupport.LINE_SEPARATOR);
        
        return buf.toString();
    }
}
