/*
 * Collects the X.509 extension values a certificate request asks for, each through a setter that
 * rejects null input and then stores an unmodifiable copy of a list or map, a reshaped array, or a
 * bounded int. Int fields use -1 for "not given". The shared empty flag drops to false on each
 * successful setter except a setNameConstraints call whose two lists are both empty. Extensions
 * without a typed setter arrive as DER bytes, are checked by decoding them as an Extension, and
 * are kept in call order. equals and hashCode cover the same fields, comparing and hashing
 * certificate policy qualifiers by their encoded bytes.
 */
package com.peldevo.shaded.com.rsa.jsafe.cert;

import com.peldevo.shaded.com.rsa.cryptoj.core.Asn1Codec;
import com.peldevo.shaded.com.rsa.cryptoj.core.AlgorithmId;
import com.peldevo.shaded.com.rsa.cryptoj.core.Asn1DecodeException;
import com.peldevo.shaded.com.rsa.cryptoj.core.Asn1Value;
import com.peldevo.shaded.com.rsa.cryptoj.core.DefensiveCopier;
import com.peldevo.shaded.com.rsa.cryptoj.core.HashCodeSupport;
import com.peldevo.shaded.com.rsa.cryptoj.core.ValueClassSupport;
import com.peldevo.shaded.com.rsa.cryptoj.core.Asn1ByteArray;

import java.security.cert.PolicyQualifierInfo;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class X509ExtensionRequestSpec
  implements Cloneable
{
  /**
   * Bit positions into the keyUsage array; setKeyUsage pads any shorter input out to the nine
   * positions named here.
   */
  public static final int KEY_USAGE_DIGITAL_SIGNATURE = 0;
  public static final int KEY_USAGE_NON_REPUDIATION = 1;
  public static final int KEY_USAGE_KEY_ENCIPHERMENT = 2;
  public static final int KEY_USAGE_DATA_ENCIPHERMENT = 3;
  public static final int KEY_USAGE_KEY_AGREEMENT = 4;
  public static final int KEY_USAGE_KEY_CERTSIGN = 5;
  public static final int KEY_USAGE_CRL_SIGN = 6;
  public static final int KEY_USAGE_ENCIPHER_ONLY = 7;
  public static final int KEY_USAGE_DECIPHER_ONLY = 8;
  public static final int NUM_DEFINED_KEY_USAGE_BITS = 9;
  private static final String NULL_INPUT_MESSAGE = "Input cannot be null.";
  private static final int KEY_USAGE_BIT_COUNT = 9;
  /**
   * Null until setKeyUsage runs; from then on its length is at least NUM_DEFINED_KEY_USAGE_BITS.
   */
  private boolean[] keyUsage;
  private List<GeneralName> subjectAlternativeNames;
  private List<ObjectID> extendedKeyUsage;
  /**
   * -1 is both the default and a value setBasicConstraints accepts, so basicConstraintsSpecified
   * is needed to tell "requested with -1" from "never requested".
   */
  private int pathLenConstraint = -1;
  
  /**
   * Each inner list holds exactly two OIDs, the issuer-domain policy at index 0 and the
   * subject-domain policy at index 1, as toString reads them.
   */
  private List<List<ObjectID>> policyMappings;
  /**
   * A null value list means the policy OID was given without qualifiers; the Set overload stores
   * only such entries.
   */
  private Map<ObjectID, List<PolicyQualifierInfo>> certificatePolicies;
  /**
   * -1 means not requested, and toString leaves out any PolicyConstraints field still holding it.
   */
  private int requireExplicitPolicy = -1;
  private int inhibitPolicyMapping = -1;
  /**
   * Stays -1 until setInhibitAnyPolicy, which accepts only 0 or more.
   */
  private int inhibitAnyPolicy = -1;
  /**
   * toString calls isEmpty on both lists without a null check, so they start as empty lists rather
   * than null.
   */
  private List<GeneralSubtree> nameConstraintsPermitted = 
    Collections.<GeneralSubtree>emptyList();
  private List<GeneralSubtree> nameConstraintsExcluded = 
    Collections.<GeneralSubtree>emptyList();
  private List<Attribute> subjectDirectoryAttributes;
  /**
   * Created on the first addOtherExtension call and appended to in place; holds DER-encoded
   * Extension values in call order.
   */
  private List<byte[]> otherExtensions;
  /**
   * Set by setBasicConstraints and never cleared.
   */
  private boolean basicConstraintsSpecified;
  // Cleared as soon as any extension is set.
  boolean empty = true;
  
  /**
   * Normalises the array to at least NUM_DEFINED_KEY_USAGE_BITS entries: shorter input is padded
   * with false, longer input loses trailing false entries down to that floor. A null or
   * zero-length array is rejected and nothing changes.
   */
  public void setKeyUsage(boolean[] keyUsage)
  {
    if ((keyUsage != null) && (keyUsage.length >= 1))
    {
      if (keyUsage.length <= NUM_DEFINED_KEY_USAGE_BITS)
      {
        // Example: a 5-entry input gives a 9-entry array whose first 5 entries mirror it and whose
        // last 4 are false.
        this.keyUsage = new boolean[NUM_DEFINED_KEY_USAGE_BITS];
        System.arraycopy(keyUsage, 0, this.keyUsage, 0, keyUsage.length);
      }
      else
      {
        // Drop trailing unset bits, keeping at least the defined bits.
        int lastTrue = keyUsage.length - 1;
        while ((lastTrue >= 0) && (!keyUsage[lastTrue])) {
          lastTrue--;
        }
        // Example: 12 entries whose last true is index 10 give length 11. With 12 entries whose
        // last true is index 3, or with none true (lastTrue -1), the length falls back to 9, and 4
        // or 0 entries are copied.
        this.keyUsage = new boolean[lastTrue < NUM_DEFINED_KEY_USAGE_BITS ? NUM_DEFINED_KEY_USAGE_BITS : 
          lastTrue + 1];
        System.arraycopy(keyUsage, 0, this.keyUsage, 0, lastTrue + 1);
      }
      empty = false;
      
      return;
    }
    throw new IllegalArgumentException(
      "Input must be non-null array of at least length 1.");
  }
  
  public void setSubjectAlternativeNames(List<GeneralName> names)
  {
    // Every check runs before the assignment, so a rejected list leaves the previously stored
    // names in place.
    if ((names == null) || (names.contains(null))) {
      throw new IllegalArgumentException(
        "names must not be null and must not contain null entries.");
    }
    validateNames(names);
    // Copying into a new ArrayList before wrapping means later edits to the caller's list do not
    // show through the getter.
    subjectAlternativeNames = Collections.unmodifiableList(
      new ArrayList(names));
    
    empty = false;
  }
  
  public void setExtendedKeyUsage(List<ObjectID> usageOIDs)
  {
    if ((usageOIDs == null) || (usageOIDs.contains(null))) {
      throw new IllegalArgumentException(
        "usageOIDs must not be null and must not contain null entries.");
    }
    extendedKeyUsage = Collections.unmodifiableList(new ArrayList(usageOIDs));
    
    empty = false;
  }
  
  /**
   * Accepts -1 or more; any successful call, even with -1, marks basic constraints as specified.
   */
  public void setBasicConstraints(int pathLenConstraint)
  {
    if (pathLenConstraint < -1) {
      throw new IllegalArgumentException(
        "Invalid pathLenConstraint value.");
    }
    basicConstraintsSpecified = true;
    this.pathLenConstraint = pathLenConstraint;
    empty = false;
  }
  
  public void setPolicyMappings(List<List<ObjectID>> policyMappings)
  {
    if (policyMappings == null) {
      throw new IllegalArgumentException("Input cannot be null.");
    }
    // Each pair is copied and wrapped on its own, so neither the outer list nor an inner pair can
    // change afterwards. A null pair, a pair that does not hold exactly two elements, or a pair
    // with a null OID fails the whole call with nothing stored.
    List<List<ObjectID>> temp = new ArrayList();
    for (List<ObjectID> mapping : policyMappings)
    {
      if ((mapping == null) || (mapping.size() != 2)) {
        throw new IllegalArgumentException(
          "Expected each List<ObjectID> to be of size 2.");
      }
      if (mapping.contains(null)) {
        throw new IllegalArgumentException(
          "List contained null entry.");
      }
      temp.add(Collections.unmodifiableList(
        new ArrayList(mapping)));
    }
    this.policyMappings = Collections.unmodifiableList(temp);
    
    empty = false;
  }
  
  public void setCertificatePolicies(
    Map<ObjectID, List<PolicyQualifierInfo>> certificatePolicies)
  {
    if (certificatePolicies == null) {
      throw new IllegalArgumentException("Input cannot be null.");
    }
    // Rebuilt as a HashMap, so the caller's iteration order is not kept; null qualifier lists stay
    // null and non-null ones become unmodifiable copies.
    Map<ObjectID, List<PolicyQualifierInfo>> temp = 
      new HashMap();
    for (ObjectID oid : certificatePolicies.keySet()) {
      if (oid == null) {
        throw new IllegalArgumentException(
          "Map contained entry with null key.");
      }
      if (certificatePolicies.get(oid) == null) {
        temp.put(oid, null);
      } else {
        temp.put(oid, Collections.unmodifiableList(
          new ArrayList(certificatePolicies.get(oid))));
      }
    }
    this.certificatePolicies = Collections.unmodifiableMap(temp);
    empty = false;
  }
  
  /**
   * Shortcut for policies without qualifiers: each OID maps to null, the same form the Map
   * overload stores for a null list.
   */
  public void setCertificatePolicies(Set<ObjectID> certificatePolicies)
  {
    if ((certificatePolicies == null) || (certificatePolicies.contains(null)))
    {
      throw new IllegalArgumentException(
        "policies must not be null and must not contain a null entry.");
    }
    Map<ObjectID, List<PolicyQualifierInfo>> temp = 
      new HashMap(certificatePolicies.size());
    for (ObjectID oid : certificatePolicies) {
      temp.put(oid, null);
    }
    this.certificatePolicies = Collections.unmodifiableMap(temp);
    empty = false;
  }
  
  /**
   * Both values accept -1 for "not requested", and both are replaced together on every successful
   * call.
   */
  public void setPolicyConstraints(int requireExplicitPolicy, int inhibitPolicyMapping)
  {
    if ((requireExplicitPolicy < -1) || (inhibitPolicyMapping < -1)) {
      throw new IllegalArgumentException(
        "Invalid policy mapping value.");
    }
    this.requireExplicitPolicy = requireExplicitPolicy;
    this.inhibitPolicyMapping = inhibitPolicyMapping;
    empty = false;
  }
  
  /**
   * Unlike the other int setters, this one refuses -1, so once a value is set it cannot return to
   * the unset state.
   */
  public void setInhibitAnyPolicy(int skipCerts)
  {
    if (skipCerts < 0) {
      throw new IllegalArgumentException("skipCerts must be at least 0.");
    }
    inhibitAnyPolicy = skipCerts;
    empty = false;
  }
  
  public void setNameConstraints(List<GeneralSubtree> permittedSubtrees, List<GeneralSubtree> excludedSubtrees)
  {
    if ((permittedSubtrees == null) || (permittedSubtrees.contains(null))) {
      throw new IllegalArgumentException(
        "permittedSubtrees must be non-null and must not contain null entry.");
    }
    if ((excludedSubtrees == null) || (excludedSubtrees.contains(null))) {
      throw new IllegalArgumentException(
        "excludedSubtrees must be non-null and must not contain null entry.");
    }
    // When both lists are empty, the call stores nothing and leaves earlier constraints and the
    // empty flag as they were. Otherwise both sides are replaced, so an empty list clears its
    // side.
    if ((!permittedSubtrees.isEmpty()) || (!excludedSubtrees.isEmpty()))
    {
      nameConstraintsPermitted = Collections.unmodifiableList(new ArrayList(permittedSubtrees));
      nameConstraintsExcluded = Collections.unmodifiableList(new ArrayList(excludedSubtrees));
      empty = false;
    }
  }
  
  public void setSubjectDirectoryAttributes(List<Attribute> attributes)
  {
    if ((attributes == null) || (attributes.contains(null))) {
      throw new IllegalArgumentException(
        "attributes List must be non-null and must not contain null entry.");
    }
    subjectDirectoryAttributes = Collections.unmodifiableList(new ArrayList(attributes));
    
    empty = false;
  }
  
  public void addOtherExtension(byte[] extension)
    throws InvalidEncodingException
  {
    if (extension == null) {
      throw new IllegalArgumentException("Input cannot be null.");
    }
    try
    {
      // The decode only checks that the bytes form an Extension; the decoded value is discarded
      // and the original bytes are stored. A decode failure is reported as
      // InvalidEncodingException and nothing is added.
      Asn1Codec.decode("Extension", extension, 0);
    }
    catch (Asn1DecodeException e)
    {
      throw new InvalidEncodingException(
        "Invalid extension encoding.");
    }
    // Created lazily so that getOtherExtensions returns null when nothing was added; repeated and
    // identical extensions are all kept.
    if (otherExtensions == null) {
      otherExtensions = new ArrayList();
    }
    otherExtensions.add(DefensiveCopier.copy(extension));
    
    empty = false;
  }
  
  public boolean[] getKeyUsage()
  {
    return DefensiveCopier.copy(keyUsage);
  }
  
  /**
   * The list and map getters return the stored unmodifiable views directly, or null if their
   * setter never ran; the name constraint getters return empty lists instead.
   */
  public List<GeneralName> getSubjectAlternativeNames()
  {
    return subjectAlternativeNames;
  }
  
  public List<ObjectID> getExtendedKeyUsage()
  {
    return extendedKeyUsage;
  }
  
  /**
   * Returns -1 both when unset and when set to -1; isBasicConstraintsSpecified tells the two
   * apart.
   */
  public int getBasicConstraints()
  {
    return pathLenConstraint;
  }
  
  public List<List<ObjectID>> getPolicyMappings()
  {
    return policyMappings;
  }
  
  public Map<ObjectID, List<PolicyQualifierInfo>> getCertificatePolicies()
  {
    return certificatePolicies;
  }
  
  public int getRequireExplicitPolicy()
  {
    return requireExplicitPolicy;
  }
  
  public int getInhibitPolicyMapping()
  {
    return inhibitPolicyMapping;
  }
  
  public int getInhibitAnyPolicy()
  {
    return inhibitAnyPolicy;
  }
  
  public List<GeneralSubtree> getNameConstraintsPermitted()
  {
    return nameConstraintsPermitted;
  }
  
  public List<GeneralSubtree> getNameConstraintsExcluded()
  {
    return nameConstraintsExcluded;
  }
  
  public List<Attribute> getSubjectDirectoryAttributes()
  {
    return subjectDirectoryAttributes;
  }
  
  public boolean isBasicConstraintsSpecified()
  {
    return basicConstraintsSpecified;
  }
  
  public List<byte[]> getOtherExtensions()
  {
    // Returns a new list on each call, filled through ValueClassSupport.addCopies, so appending to
    // it does not change this object.
    if (otherExtensions == null) {
      return null;
    }
    ArrayList<byte[]> out = new ArrayList();
    ValueClassSupport.addCopies(out, otherExtensions);
    
    return out;
  }
  
  @Override
  public int hashCode()
  {
    // Folds exactly the fields equals compares, in a fixed order starting from seed 7. Certificate
    // policies go through hashCertificatePolicies because equals compares their qualifiers by
    // encoded bytes.
    return 
    
      HashCodeSupport.fold(
      HashCodeSupport.fold(
      HashCodeSupport.fold(
      HashCodeSupport.fold(
      HashCodeSupport.fold(
      HashCodeSupport.fold(
      HashCodeSupport.fold(
      hashCertificatePolicies(
      HashCodeSupport.fold(
      HashCodeSupport.fold(
      HashCodeSupport.fold(
      HashCodeSupport.fold(
      HashCodeSupport.fold(
      HashCodeSupport.fold(
      7, basicConstraintsSpecified), pathLenConstraint), inhibitPolicyMapping), requireExplicitPolicy), inhibitAnyPolicy), keyUsage)), extendedKeyUsage), nameConstraintsExcluded), nameConstraintsPermitted), policyMappings), subjectAlternativeNames), subjectDirectoryAttributes), otherExtensions);
  }
  
  @Override
  public boolean equals(Object o)
  {
    if (!(o instanceof X509ExtensionRequestSpec)) {
      return false;
    }
    X509ExtensionRequestSpec ext = (X509ExtensionRequestSpec)o;
    
    // The cheap int, flag and array checks run first; the map and list comparisons run only when
    // all of those match.
    return (basicConstraintsSpecified == ext.basicConstraintsSpecified) && 
      (pathLenConstraint == ext.pathLenConstraint) && 
      (inhibitPolicyMapping == ext.inhibitPolicyMapping) && 
      (requireExplicitPolicy == ext.requireExplicitPolicy) && 
      (inhibitAnyPolicy == ext.inhibitAnyPolicy) && 
      (Arrays.equals(keyUsage, ext.keyUsage)) && 
      (certificatePoliciesEqual(ext.certificatePolicies)) && 
      (ValueClassSupport.collectionsEqual(extendedKeyUsage, ext.extendedKeyUsage)) && 
      (ValueClassSupport.collectionsEqual(nameConstraintsExcluded, ext.nameConstraintsExcluded)) && 
      (ValueClassSupport.collectionsEqual(nameConstraintsPermitted, ext.nameConstraintsPermitted)) && 
      (ValueClassSupport.collectionsEqual(policyMappings, ext.policyMappings)) && 
      (ValueClassSupport.collectionsEqual(subjectAlternativeNames, ext.subjectAlternativeNames)) && 
      (ValueClassSupport.collectionsEqual(subjectDirectoryAttributes, ext.subjectDirectoryAttributes)) && 
      (ValueClassSupport.collectionsEqual(otherExtensions, ext.otherExtensions));
  }
  
  /**
   * A null map folds a single 0. Otherwise each OID is folded, followed by the encoded bytes of
   * each of its qualifiers; a null qualifier folds as 0, and a null qualifier list adds nothing
   * after its OID.
   */
  private int hashCertificatePolicies(int initNum)
  {
    int result = initNum;
    if (certificatePolicies == null) {
      return HashCodeSupport.fold(result, 0);
    }
    List<PolicyQualifierInfo> policies;
    for (ObjectID oid : certificatePolicies.keySet())
    {
      policies = (List)certificatePolicies.get(oid);
      
      result = HashCodeSupport.fold(result, oid);
      if (policies != null) {
        for (PolicyQualifierInfo qualifierInfo : policies) {
          if (qualifierInfo == null) {
            result = HashCodeSupport.fold(result, 0);
          } else {
            result = HashCodeSupport.fold(
              result, qualifierInfo.getEncoded());
          }
        }
      }
    }
    return result;
  }
  
  /**
   * Maps match when they are the same object, or have equal sizes and, for every key here, the
   * other map holds the key with a matching value. A matching value is either null on both sides,
   * or lists of equal length whose qualifiers have identical encodings position by position.
   */
  private boolean certificatePoliciesEqual(Map<ObjectID, List<PolicyQualifierInfo>> policies)
  {
    if (certificatePolicies == policies) {
      return true;
    }
    if ((certificatePolicies == null) || (policies == null)
      || (certificatePolicies.size() != policies.size())) {
      return false;
    }
    for (Map.Entry<ObjectID, List<PolicyQualifierInfo>> mapping : certificatePolicies.entrySet())
    {
      ObjectID oid = mapping.getKey();
      List<PolicyQualifierInfo> pols = mapping.getValue();
      if (pols == null)
      {
        // containsKey is needed because get returns null both for a missing key and for a key
        // mapped to null.
        if ((policies.get(oid) != null) || (!policies.containsKey(oid))) {
          return false;
        }
      }
      else
      {
        List<PolicyQualifierInfo> otherPols = policies.get(oid);
        if ((otherPols == null) || (pols.size() != otherPols.size())) {
          return false;
        }
        // The list sizes are already known to be equal, so iter2.next cannot run out while walking
        // pols.
        Iterator<PolicyQualifierInfo> iter2 = otherPols.iterator();
        for (PolicyQualifierInfo element : pols)
        {
          PolicyQualifierInfo otherElement = iter2.next();
          if (!Arrays.equals(element.getEncoded(), otherElement.getEncoded())) {
            return false;
          }
        }
      }
    }
    return true;
  }
  
  /**
   * Package-private so the subclass applies the same check to issuer names. Only DNS-type names
   * are inspected, and one whose text is all spaces, such as "   ", fails the whole list.
   */
  void validateNames(List<GeneralName> names)
  {
    for (GeneralName name : names) {
      if ((name.getType() == GeneralName.Type.DNS_NAME) && 
        (name.toString().trim().isEmpty())) {
        throw new IllegalArgumentException(
          "dNSName must not be a string with only space(s).");
      }
    }
  }
  
  @Override
  public Object clone()
  {
    X509ExtensionRequestSpec cpy;
    try
    {
      // Object.clone copies fields by reference; the unmodifiable lists and map can be shared, but
      // the keyUsage array and the otherExtensions list, which addOtherExtension grows in place,
      // are copied so the clone and the original do not affect each other.
      cpy = (X509ExtensionRequestSpec)super.clone();
    }
    catch (CloneNotSupportedException e)
    {
      // Cannot occur because the class implements Cloneable; it is turned into an Error rather
      // than declared.
      throw new Error("Could not clone object");
    }
    cpy.keyUsage = DefensiveCopier.copy(keyUsage);
    cpy.otherExtensions = DefensiveCopier.copy(otherExtensions);
    return cpy;
  }
  
  @Override
  public String toString()
  {
    // Writes one bracketed section per requested extension, skipping any whose field is still
    // null, -1 or empty, all inside an outer "Requested Extensions" block.
    StringBuffer sb = new StringBuffer();
    sb.append("Requested Extensions [ ").append(ValueClassSupport.LINE_SEPARATOR);
    if (isBasicConstraintsSpecified())
    {
      sb.append("BasicConstraints [").append(ValueClassSupport.LINE_SEPARATOR);
      // cA shows false only when pathLenConstraint is -1, and the length line is left out when it
      // is Integer.MAX_VALUE.
      sb.append("   ").append("cA: ").append(pathLenConstraint == -1 ? "false" : "true").append(ValueClassSupport.LINE_SEPARATOR);
      if (pathLenConstraint != Integer.MAX_VALUE) {
        sb.append("   ").append("pathLenConstraint: ").append(pathLenConstraint).append(ValueClassSupport.LINE_SEPARATOR);
      }
      sb.append("]").append(ValueClassSupport.LINE_SEPARATOR);
    }
    if (certificatePolicies != null)
    {
      sb.append("CertificatePolicies [").append(ValueClassSupport.LINE_SEPARATOR);
      for (Map.Entry<ObjectID, List<PolicyQualifierInfo>> entry : certificatePolicies.entrySet()) {
        sb.append("   ").append(entry.getKey()).append(ValueClassSupport.LINE_SEPARATOR);
      }
      sb.append("]").append(ValueClassSupport.LINE_SEPARATOR);
    }
    if (extendedKeyUsage != null)
    {
      sb.append("ExtKeyUsage [").append(ValueClassSupport.LINE_SEPARATOR);
      for (ObjectID eku : extendedKeyUsage) {
        sb.append("   ").append(eku).append(ValueClassSupport.LINE_SEPARATOR);
      }
      sb.append("]").append(ValueClassSupport.LINE_SEPARATOR);
    }
    if (inhibitAnyPolicy != -1)
    {
      sb.append("InhibitAnyPolicy [").append(ValueClassSupport.LINE_SEPARATOR);
      sb.append("   ").append("SkipCerts: ").append(inhibitAnyPolicy).append(ValueClassSupport.LINE_SEPARATOR);
      sb.append("]").append(ValueClassSupport.LINE_SEPARATOR);
    }
    if (keyUsage != null)
    {
      sb.append("KeyUsage [").append(ValueClassSupport.LINE_SEPARATOR);
      // Prints every stored entry, including padded false ones, so a 9-entry array gives nine
      // values, each followed by a comma.
      for (int i = 0; i < keyUsage.length; i++) {
        sb.append(keyUsage[i]).append(", ");
      }
      sb.append("]").append(ValueClassSupport.LINE_SEPARATOR);
    }
    if ((!nameConstraintsPermitted.isEmpty()) || (!nameConstraintsExcluded.isEmpty()))
    {
      sb.append("NameConstraints [").append(ValueClassSupport.LINE_SEPARATOR);
      if (!nameConstraintsPermitted.isEmpty())
      {
        sb.append("   ").append("permitted: [").append(ValueClassSupport.LINE_SEPARATOR);
        for (GeneralSubtree pnc : nameConstraintsPermitted) {
          sb.append("      ").append(pnc);
        }
        sb.append("   ").append("]").append(ValueClassSupport.LINE_SEPARATOR);
      }
      if (!nameConstraintsExcluded.isEmpty())
      {
        sb.append("   ").append("excluded: [").append(ValueClassSupport.LINE_SEPARATOR);
        for (GeneralSubtree enc : nameConstraintsExcluded) {
          sb.append("      ").append(enc);
        }
        sb.append("   ").append("]").append(ValueClassSupport.LINE_SEPARATOR);
      }
      sb.append("]").append(ValueClassSupport.LINE_SEPARATOR);
    }
    if ((inhibitPolicyMapping != -1) || (requireExplicitPolicy != -1))
    {
      sb.append("PolicyConstraints [").append(ValueClassSupport.LINE_SEPARATOR);
      if (requireExplicitPolicy != -1) {
        sb.append("   ").append("requireExplicitPolicy: ").append(
          requireExplicitPolicy).append(ValueClassSupport.LINE_SEPARATOR);
      }
      if (inhibitPolicyMapping != -1) {
        sb.append("   ").append("inhibitPolicyMapping: ").append(
          inhibitPolicyMapping).append(ValueClassSupport.LINE_SEPARATOR);
      }
      sb.append("]").append(ValueClassSupport.LINE_SEPARATOR);
    }
    if (policyMappings != null)
    {
      sb.append("PolicyMappings [").append(ValueClassSupport.LINE_SEPARATOR);
      for (List<ObjectID> policyMapping : policyMappings)
      {
        sb.append("   ").append("issuerDomainPolicy: ").append(policyMapping.get(0));
        sb.append(" -> subjectDomainPolicy: ").append(
          policyMapping.get(1)).append(ValueClassSupport.LINE_SEPARATOR);
      }
      sb.append("]").append(ValueClassSupport.LINE_SEPARATOR);
    }
    if (subjectAlternativeNames != null)
    {
      sb.append("SubjectAltName [").append(ValueClassSupport.LINE_SEPARATOR);
      for (GeneralName gn : subjectAlternativeNames) {
        sb.append("   ").append(gn).append(ValueClassSupport.LINE_SEPARATOR);
      }
      sb.append("]").append(ValueClassSupport.LINE_SEPARATOR);
    }
    if (subjectDirectoryAttributes != null)
    {
      sb.append("SubjectDirectoryAttributes [").append(ValueClassSupport.LINE_SEPARATOR);
      for (Attribute elem : subjectDirectoryAttributes) {
        sb.append("   ").append(elem);
      }
      sb.append("]").append(ValueClassSupport.LINE_SEPARATOR);
    }
    if (otherExtensions != null)
    {
      for (byte[] extn : otherExtensions)
      {
        // Each stored extension is decoded again for display: component 0 is printed after
        // "Extension OID." and the bytes of component 2 as hex.
        Asn1Value extValue = Asn1Codec.decode("Extension", extn, 0);
        
        AlgorithmId value = (AlgorithmId)extValue.getComponent(0);
        sb.append("Extension OID.").append(value).append(ValueClassSupport.LINE_SEPARATOR);
        Asn1ByteArray extVal = (Asn1ByteArray)extValue.getComponent(2);
        sb.append("Value: ").append(ValueClassSupport.toHex(extVal.getBytes())).append(ValueClassSupport.LINE_SEPARATOR);
      }
      sb.append("]").append(ValueClassSupport.LINE_SEPARATOR);
    }
    sb.append("]").append(ValueClassSupport.LINE_SEPARATOR);
    
    return sb.toString();
  }
}
