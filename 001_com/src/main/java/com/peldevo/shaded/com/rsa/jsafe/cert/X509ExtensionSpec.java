/*
 * Extends the request extension set with the extensions a certificate issuer adds: key
 * identifiers, issuer alternative names, authority and subject information access, CRL
 * distribution points, freshest CRL, and a set of OIDs to be marked critical. Its setters follow
 * the base pattern: reject null, copy the input, and clear the inherited empty flag, which isEmpty
 * exposes. The critical set is edited separately and does not touch that flag. A copy constructor
 * replays the base setters from a request, and clone, equals, hashCode and toString extend the
 * base versions with the added fields.
 */
package com.peldevo.shaded.com.rsa.jsafe.cert;

import com.peldevo.shaded.com.rsa.cryptoj.core.DefensiveCopier;
import com.peldevo.shaded.com.rsa.cryptoj.core.HashCodeSupport;
import com.peldevo.shaded.com.rsa.cryptoj.core.ValueClassSupport;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class X509ExtensionSpec
  extends X509ExtensionRequestSpec
{
  /**
   * Starts as an empty set and is never null; its contents are not tied to which extensions are
   * actually set.
   */
  private Set<ObjectID> criticalExtnOIDS = new HashSet();
  private AuthorityKeyIdentifier authorityKeyIdentifier;
  /**
   * Only set and returned through DefensiveCopier.copy, never handed out as the field itself.
   */
  private byte[] subjectKeyIdentifier;
  private List<GeneralName> issuerAlternativeNames;
  private List<AccessDescription> subjectInformationAccess;
  private List<AccessDescription> authorityInformationAccess;
  private List<DistributionPoint> crlDistributionPoint;
  private List<DistributionPoint> freshestCRL;
  
  public X509ExtensionSpec() {}
  
  /**
   * Replays a base setter only for values ext holds: non-null values, flagged basic constraints,
   * or ints of 0 or more. Unset fields therefore keep their defaults, and the empty flag clears
   * only if something was present. Only base fields are read, so if ext is itself an
   * X509ExtensionSpec, its issuer fields and critical OIDs are not carried over.
   */
  public X509ExtensionSpec(X509ExtensionRequestSpec ext)
  {
    if (ext == null) {
      throw new IllegalArgumentException("X509ExtensionRequestSpec is null");
    }
    if (ext.isBasicConstraintsSpecified()) {
      setBasicConstraints(ext.getBasicConstraints());
    }
    if (ext.getCertificatePolicies() != null) {
      setCertificatePolicies(ext.getCertificatePolicies());
    }
    if (ext.getExtendedKeyUsage() != null) {
      setExtendedKeyUsage(ext.getExtendedKeyUsage());
    }
    if (ext.getInhibitAnyPolicy() >= 0) {
      setInhibitAnyPolicy(ext.getInhibitAnyPolicy());
    }
    if (ext.getKeyUsage() != null) {
      setKeyUsage(ext.getKeyUsage());
    }
    // Called unconditionally; when both lists are empty the base setter stores nothing, so an
    // unset source leaves this object unchanged.
    setNameConstraints(ext.getNameConstraintsPermitted(), ext.getNameConstraintsExcluded());
    // If either value is 0 or more, both are carried over, the other possibly still -1, which
    // setPolicyConstraints accepts.
    if ((ext.getRequireExplicitPolicy() >= 0) || (ext.getInhibitPolicyMapping() >= 0)) {
      setPolicyConstraints(ext.getRequireExplicitPolicy(), ext.getInhibitPolicyMapping());
    }
    if (ext.getPolicyMappings() != null) {
      setPolicyMappings(ext.getPolicyMappings());
    }
    if (ext.getSubjectAlternativeNames() != null) {
      setSubjectAlternativeNames(ext.getSubjectAlternativeNames());
    }
    if (ext.getSubjectDirectoryAttributes() != null) {
      setSubjectDirectoryAttributes(ext.getSubjectDirectoryAttributes());
    }
    // Each extension is decoded again by addOtherExtension and kept in source order.
    if (ext.getOtherExtensions() != null) {
      for (byte[] oExt : ext.getOtherExtensions()) {
        addOtherExtension(oExt);
      }
    }
  }
  
  /**
   * Stores the given reference itself, not a copy.
   */
  public void setAuthorityKeyIdentifier(AuthorityKeyIdentifier authorityKeyIdentifier)
  {
    if (authorityKeyIdentifier == null) {
      throw new IllegalArgumentException("Authority key identifier is null");
    }
    empty = false;
    this.authorityKeyIdentifier = authorityKeyIdentifier;
  }
  
  public void setSubjectKeyIdentifier(byte[] subjectKeyIdentifier)
  {
    if (subjectKeyIdentifier == null) {
      throw new IllegalArgumentException("Key identifier is null");
    }
    empty = false;
    this.subjectKeyIdentifier = DefensiveCopier.copy(subjectKeyIdentifier);
  }
  
  public void setSubjectInformationAccess(List<AccessDescription> subjectAccess)
  {
    if ((subjectAccess == null) || (subjectAccess.contains(null))) {
      throw new IllegalArgumentException(
        "Subject Access Information is null or contains null elements");
    }
    empty = false;
    subjectInformationAccess = Collections.unmodifiableList(new ArrayList(subjectAccess));
  }
  
  public void setAuthorityInformationAccess(List<AccessDescription> authorityAccess)
  {
    if ((authorityAccess == null) || (authorityAccess.contains(null))) {
      throw new IllegalArgumentException(
        "Authority Access Information is null or contains null elements");
    }
    empty = false;
    authorityInformationAccess = 
      Collections.unmodifiableList(new ArrayList(authorityAccess));
  }
  
  public void setCRLDistributionPoint(List<DistributionPoint> distributionPoints)
  {
    if ((distributionPoints == null) || (distributionPoints.contains(null))) {
      throw new IllegalArgumentException(
        "CRL Distribution point is null or contains null elements");
    }
    empty = false;
    crlDistributionPoint = Collections.unmodifiableList(new ArrayList(distributionPoints));
  }
  
  public void setFreshestCRL(List<DistributionPoint> distributionPoints)
  {
    if ((distributionPoints == null) || (distributionPoints.contains(null))) {
      throw new IllegalArgumentException(
        "freshestCRL distribution point is null or contains null elements");
    }
    empty = false;
    freshestCRL = Collections.unmodifiableList(new ArrayList(distributionPoints));
  }
  
  /**
   * Runs the same blank DNS name check as setSubjectAlternativeNames before anything is stored.
   */
  public void setIssuerAlternativeNames(List<GeneralName> names)
  {
    if ((names == null) || (names.contains(null))) {
      throw new IllegalArgumentException(
        "names is null or contains null entries.");
    }
    validateNames(names);
    empty = false;
    issuerAlternativeNames = Collections.unmodifiableList(new ArrayList(names));
  }
  
  /**
   * These getters return the stored unmodifiable lists, or null if their setter never ran.
   */
  public List<DistributionPoint> getCrlDistributionPoint()
  {
    return crlDistributionPoint;
  }
  
  public List<DistributionPoint> getFreshestCRL()
  {
    return freshestCRL;
  }
  
  public List<AccessDescription> getSubjectAccessInformation()
  {
    return subjectInformationAccess;
  }
  
  public List<AccessDescription> getAuthorityAccessInformation()
  {
    return authorityInformationAccess;
  }
  
  public AuthorityKeyIdentifier getAuthorityKeyIdentifier()
  {
    return authorityKeyIdentifier;
  }
  
  public List<GeneralName> getIssuerAlternativeNames()
  {
    return issuerAlternativeNames;
  }
  
  public byte[] getSubjectKeyIdentifier()
  {
    return DefensiveCopier.copy(subjectKeyIdentifier);
  }
  
  /**
   * Replaces the whole set with a copy; none of the critical OID methods clear the empty flag,
   * unlike the extension setters.
   */
  public void setCriticalExtnOIDS(Set<ObjectID> criticalExtensions)
  {
    if ((criticalExtensions == null) || (criticalExtensions.contains(null))) {
      throw new IllegalArgumentException(
        "Critical extension set is null or contains null elements");
    }
    criticalExtnOIDS = new HashSet(criticalExtensions);
  }
  
  public void addCriticalExtn(ObjectID criticalOID)
  {
    if (criticalOID == null) {
      throw new IllegalArgumentException("Critical extension OID is null");
    }
    criticalExtnOIDS.add(criticalOID);
  }
  
  public void removeCriticalExtn(ObjectID criticalOID)
  {
    if (criticalOID == null) {
      throw new IllegalArgumentException("Critical extension OID is null");
    }
    // Removing an OID that is not in the set does nothing.
    criticalExtnOIDS.remove(criticalOID);
  }
  
  public Set<ObjectID> getCriticalExtOIDS()
  {
    // A new HashSet on each call, so callers cannot change the stored set through it.
    return new HashSet(criticalExtnOIDS);
  }
  
  @Override
  public Object clone()
  {
    // super.clone already copies keyUsage and otherExtensions; this adds private copies of the
    // critical set, which add and remove change in place, and of the key identifier bytes.
    X509ExtensionSpec extensionSpec = 
      (X509ExtensionSpec)super.clone();
    extensionSpec.criticalExtnOIDS = new HashSet(criticalExtnOIDS);
    
    extensionSpec.subjectKeyIdentifier = DefensiveCopier.copy(subjectKeyIdentifier);
    
    return extensionSpec;
  }
  
  public boolean isEmpty()
  {
    // True until some setter stores a value; a spec holding only critical OIDs still counts as
    // empty.
    return empty;
  }
  
  @Override
  public int hashCode()
  {
    // Seeds with the base hash and then folds the fields this class adds, the same ones equals
    // compares after the base check.
    return 
    
      HashCodeSupport.fold(
      HashCodeSupport.fold(
      HashCodeSupport.fold(
      HashCodeSupport.fold(
      HashCodeSupport.fold(
      HashCodeSupport.fold(
      HashCodeSupport.fold(
      HashCodeSupport.fold(
      super.hashCode(), criticalExtnOIDS), authorityKeyIdentifier), subjectKeyIdentifier), issuerAlternativeNames), subjectInformationAccess), authorityInformationAccess), crlDistributionPoint), freshestCRL);
  }
  
  @Override
  public boolean equals(Object obj)
  {
    if (this == obj) {
      return true;
    }
    // Requires the exact same runtime class, so from this side an X509ExtensionSpec never equals a
    // plain X509ExtensionRequestSpec.
    if ((obj == null) || (getClass() != obj.getClass())) {
      return false;
    }
    // The base comparison covers every inherited field; the added fields are compared only if it
    // passes.
    boolean result = super.equals(obj);
    
    X509ExtensionSpec extSpec = (X509ExtensionSpec)obj;
    if (!result) {
      return false;
    }
    return 
    
      (ValueClassSupport.collectionsEqual(criticalExtnOIDS, extSpec.criticalExtnOIDS)) && 
      (ValueClassSupport.equal(authorityKeyIdentifier, extSpec.authorityKeyIdentifier)) && 
      (ValueClassSupport.equal((Object)subjectKeyIdentifier, (Object)extSpec.subjectKeyIdentifier)) && 
      (ValueClassSupport.collectionsEqual(issuerAlternativeNames, extSpec.issuerAlternativeNames)) && 
      (ValueClassSupport.collectionsEqual(subjectInformationAccess, extSpec.subjectInformationAccess)) && 
      (ValueClassSupport.collectionsEqual(authorityInformationAccess, extSpec.authorityInformationAccess)) && 
      (ValueClassSupport.collectionsEqual(crlDistributionPoint, extSpec.crlDistributionPoint)) && 
      (ValueClassSupport.collectionsEqual(freshestCRL, extSpec.freshestCRL));
  }
  
  @Override
  public String toString()
  {
    // Starts from the full base text, appends a section for each issuer field that is set, then a
    // Critical Extensions block that is written even when the set is empty, and ends with one more
    // closing bracket.
    StringBuffer sb = new StringBuffer(super.toString());
    if (authorityKeyIdentifier != null)
    {
      sb.append("AuthorityKeyIdentifier [");
      // Only the key identifier part of the authority key identifier is printed, as spaced hex.
      sb.append(ValueClassSupport.toSpacedHex(
        authorityKeyIdentifier.getKeyIdentifier()));
      sb.append("]").append(ValueClassSupport.LINE_SEPARATOR);
    }
    if (subjectKeyIdentifier != null)
    {
      sb.append("SubjectKeyIdentifier [");
      sb.append(ValueClassSupport.toSpacedHex(subjectKeyIdentifier));
      sb.append("]").append(ValueClassSupport.LINE_SEPARATOR);
    }
    if (authorityInformationAccess != null)
    {
      sb.append("AuthorityAccessInformation [").append(ValueClassSupport.LINE_SEPARATOR);
      for (AccessDescription accessDescription : authorityInformationAccess) {
        sb.append("   ").append(accessDescription).append(ValueClassSupport.LINE_SEPARATOR);
      }
      sb.append("]").append(ValueClassSupport.LINE_SEPARATOR);
    }
    if (subjectInformationAccess != null)
    {
      sb.append("SubjectAccessInformation [").append(ValueClassSupport.LINE_SEPARATOR);
      for (AccessDescription accessDescription : subjectInformationAccess) {
        sb.append("   ").append(accessDescription).append(ValueClassSupport.LINE_SEPARATOR);
      }
      sb.append("]").append(ValueClassSupport.LINE_SEPARATOR);
    }
    if (crlDistributionPoint != null)
    {
      sb.append("CRLDistributionPoint [").append(ValueClassSupport.LINE_SEPARATOR);
      for (DistributionPoint point : crlDistributionPoint) {
        sb.append("   ").append(point).append(ValueClassSupport.LINE_SEPARATOR);
      }
      sb.append("]").append(ValueClassSupport.LINE_SEPARATOR);
    }
    if (freshestCRL != null)
    {
      sb.append("FreshestCRL [").append(ValueClassSupport.LINE_SEPARATOR);
      for (DistributionPoint point : freshestCRL) {
        sb.append("   ").append(point).append(ValueClassSupport.LINE_SEPARATOR);
      }
      sb.append("]").append(ValueClassSupport.LINE_SEPARATOR);
    }
    if (issuerAlternativeNames != null)
    {
      sb.append("IssuerAltName [").append(ValueClassSupport.LINE_SEPARATOR);
      for (GeneralName gn : issuerAlternativeNames) {
        sb.append("   ").append(gn).append(ValueClassSupport.LINE_SEPARATOR);
      }
      sb.append("]").append(ValueClassSupport.LINE_SEPARATOR);
    }
    sb.append("Critical Extensions [").append(ValueClassSupport.LINE_SEPARATOR);
    for (ObjectID criticalOID : criticalExtnOIDS) {
      sb.append("   ").append(criticalOID).append(ValueClassSupport.LINE_SEPARATOR);
    }
    sb.append("]").append(ValueClassSupport.LINE_SEPARATOR);
    
    sb.append("]").append(ValueClassSupport.LINE_SEPARATOR);
    
    return sb.toString();
  }
}
