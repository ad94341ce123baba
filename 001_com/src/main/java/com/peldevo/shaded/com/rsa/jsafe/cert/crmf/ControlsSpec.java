package com.peldevo.shaded.com.rsa.jsafe.cert.crmf;

import com.peldevo.shaded.com.rsa.cryptoj.core.Asn1Codec;
import com.peldevo.shaded.com.rsa.cryptoj.core.Asn1DecodeException;
import com.peldevo.shaded.com.rsa.cryptoj.core.DefensiveCopier;
import com.peldevo.shaded.com.rsa.cryptoj.core.HashCodeSupport;
import com.peldevo.shaded.com.rsa.cryptoj.core.ValueClassSupport;
import com.peldevo.shaded.com.rsa.jsafe.cert.GeneralName;
import com.peldevo.shaded.com.rsa.jsafe.cert.InvalidEncodingException;

import java.math.BigInteger;
import java.security.PublicKey;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * An ControlsSpec object encapsulates the Controls structure of a CRMF request. The controls include:
 * <ul>
 * <li>regToken: a registration token.</li>
 * <li>authenticator: a string that hopefully proves the end user has authority to request the certificate.</li>
 * <li>publicationInfo: the information about whether publication is desired, and to where publication is desired.</li>
 * <li>archiveOptions: a set of options regarding the archival of the encrypted private key in the
 * certificate request.</li>
 * <li>oldCertID: an ID of a previous certificate that this request is to "replace".</li>
 * <li>protocolEncryptionKey: a public key to be used for the encryption of private key archives.</li>
 * <li>otherControls: additional controls.</li>
 * </ul>
 *
 * This implementation for Controls is mutable.
 */

public class ControlsSpec implements Cloneable {

  private static final String NULL_INPUT_MESSAGE = "Input cannot be null.";

  /**
   * Every field starts null or false. Each setter rejects null, so a null field means that control
   * was never set, and toString leaves it out.
   */
  private String registrationToken;

  private String authenticator;

  private PublicKey protocolEncryptionKey;

  private GeneralName oldCertIssuer;

  private BigInteger oldCertSerialNumber;

  private ArchiveOptions archiveOptions;

  private boolean publicationAction;

  /**
   * This becomes true on the first setPublicationInformation call and is never reset. Until then
   * publicationAction stays false.
   */
  private boolean publicationInfoSpecified;

  private List<SinglePubInfo> publicationInfos;

  /**
   * This stays null until the first addControl call that passes the encoding check. After that it
   * is never empty, so null is the only "no other controls" state.
   */
  private List<byte[]> otherControls;

  /**
   * Sets a registration token.
   *
   * @param regToken
   *          A registration token to be used by the CA.
   * @exception IllegalArgumentException
   *              if the input is null.
   */
  public void setRegistrationToken(String regToken) {
    if (regToken == null) {
      throw new IllegalArgumentException("Input cannot be null.");
    }
    this.registrationToken = regToken;
  }

  /**
   * Sets an "authenticator", a string intended to prove that the requesting party has the authority to request the
   * certificate.
   *
   * @param authenticator
   *          A proof of authority for the requesting party.
   * @exception IllegalArgumentException
   *              if the input is null.
   */
  public void setAuthenticator(String authenticator) {
    if (authenticator == null) {
      throw new IllegalArgumentException("Input cannot be null.");
    }
    this.authenticator = authenticator;
  }

  /**
   * Sets the request's desired publication information. Specifying null for the publication info list is acceptable.
   *
   * @param pubAction
   *          Tells the CA whether publication to an external repository is desired.
   * @param pubInfos
   *          Where publication should be done. Must be null or empty if pubAction is {@code false}.
   * @exception IllegalArgumentException
   *              if pubInfos contains a null entry, or is non-empty while pubAction is {@code false}.
   */
  public void setPublicationInformation(boolean pubAction, List<SinglePubInfo> pubInfos) {
    // A false action is accepted with a null or empty list. A false action with any entries is
    // rejected.
    if (pubAction == false) {
      if ((pubInfos != null) && (!pubInfos.isEmpty())) {
        throw new IllegalArgumentException("Did not expect pubInfos when publish is false");
      }
    }
    // Null entries are rejected whatever the action is. Both checks run before any field is
    // assigned, so a rejected call leaves earlier publication settings unchanged.
    if ((pubInfos != null) && pubInfos.contains(null)) {
      throw new IllegalArgumentException("pubInfos contained a null entry");
    }
    // This is set even when pubInfos is null. toString then prints the action with no infos block.
    this.publicationInfoSpecified = true; // ok if there's a null list
    this.publicationAction = pubAction;
    if (pubInfos != null) {
      // The list is stored as an unmodifiable copy, so later changes to the caller's list do not
      // show here. The SinglePubInfo elements themselves are shared, not copied.
      this.publicationInfos = Collections.unmodifiableList(new ArrayList<SinglePubInfo>(pubInfos));
    } else if (!pubAction) {
      this.publicationInfos = null;
    }
  }

  /**
   * Sets options concerning the encrypted private key archiving.
   *
   * @param opts
   *          A set of options concerning the encrypted private key archiving. This parameter may not be null.
   */
  public void setArchiveOptions(ArchiveOptions opts) {
    if (opts == null) {
      throw new IllegalArgumentException("Input cannot be null.");
    }
    this.archiveOptions = opts;
  }

  /**
   * Set an ID of a previous certificate that this request is to "replace". The ID is defined as the name of the entity
   * who originally issued the certificate, and the serial number of the certificate issued by that entity.
   *
   * @param issuer
   *          A name of the previous certificate's issuer in the form of a GeneralName. This parameter may not be null.
   * @param certSerialNumber
   *          A serial number of the certificate being requested for replacement. This parameter may not be null.
   */
  public void setOldCertID(GeneralName issuer, BigInteger certSerialNumber) {
    // Both parts are checked before either is assigned. This keeps issuer and serial number set
    // together, never one without the other.
    if ((issuer == null) || (certSerialNumber == null)) {
      throw new IllegalArgumentException("Input cannot be null.");
    }
    this.oldCertIssuer = issuer;
    this.oldCertSerialNumber = certSerialNumber;
  }

  /**
   * Sets the public key to be used for the recipient to encrypt any responses and private key archives.
   *
   * @param protocolEncryptionKey
   *          A public key to be used for encryption. This parameter may not be null.
   */
  public void setProtocolEncryptionKey(PublicKey protocolEncryptionKey) {
    if (protocolEncryptionKey == null) {
      throw new IllegalArgumentException("Input cannot be null.");
    }
    this.protocolEncryptionKey = protocolEncryptionKey;
  }

  /**
   * Add additional controls, which are simply an ASN.1-encoded AttributeTypeAndValue.
   *
   * @param encodedControl
   *          An encoded AttributeTypeAndValue. This parameter may not be null.
   * @exception InvalidEncodingException
   *              if the input encoding is invalid.
   */
  public void addControl(byte[] encodedControl) {
    if (encodedControl == null) {
      throw new IllegalArgumentException("Input cannot be null.");
    }

    // validate the input now, get a copy
    try {
      // just decoding is enough, no need for result
      Asn1Codec.decode("AttributeTypeAndValue", encodedControl, 0);
    } catch (Asn1DecodeException ex) {
      throw new InvalidEncodingException("Invalid control encoding.");
    }

    // The list is created only after the encoding check passes. A rejected control therefore
    // leaves the field null.
    if (this.otherControls == null) {
      this.otherControls = new ArrayList<byte[]>();
    }

    this.otherControls.add(DefensiveCopier.copy(encodedControl));
  }

  /**
   * Returns the registration token.
   */
  public String getRegistrationToken() {
    return this.registrationToken;
  }

  /**
   * Returns the authenticator.
   */
  public String getAuthenticator() {
    return this.authenticator;
  }

  /**
   * Returns the publication info value.
   */
  public boolean getPublicationInformationAction() {
    return this.publicationAction;
  }

  /**
   * Returns true if publication info is specified.
   */
  public boolean isPublicationInformationSpecified() {
    return this.publicationInfoSpecified;
  }

  /**
   * Returns list of the explicit pub infos. If this value is null then none were specified.
   */
  public List<SinglePubInfo> getPublicationInfos() {
    // The stored list is unmodifiable, so returning it directly gives callers no way to change it.
    // Null means setPublicationInformation was never given a list, or was last given dontPublish with no list.
    if (this.publicationInfos == null) {
      return null;
    } else {
      return this.publicationInfos;
    }
  }

  /**
   * Returns the archive options.
   */
  public ArchiveOptions getArchiveOptions() {
    return this.archiveOptions;
  }

  /**
   * Returns the issuer of an old certificate to be replaced.
   */
  public GeneralName getOldCertIDIssuer() {
    return this.oldCertIssuer;
  }

  /**
   * Returns the serial number of the certificate to be replaced.
   */
  public BigInteger getOldCertIDSerialNumber() {
    return this.oldCertSerialNumber;
  }

  /**
   * Returns the public key to be used for encryption, which may be null.
   */
  public PublicKey getProtocolEncryptionKey() {
    return this.protocolEncryptionKey;
  }

  /**
   * Returns a deep copy of the contained AttributeTypeAndValue structures, encoded.
   *
   * @return copies of "other" controls
   */
  public List<byte[]> getOtherControls() {
    return DefensiveCopier.copy(this.otherControls);
  }

  /** {@inheritDoc} */
  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }

    if (!(o instanceof ControlsSpec)) {
      return false;
    }

    ControlsSpec other = (ControlsSpec) o;

    // publicationInfos uses List.equals, so order counts: the same infos in a different order are
    // unequal. publicationAction is compared even when publication info was never specified.
    return (this.registrationToken == null ? other.registrationToken == null : this.registrationToken
               .equals(other.registrationToken))
           && (this.authenticator == null ? other.authenticator == null : this.authenticator
               .equals(other.authenticator))
           && (this.publicationInfoSpecified == other.publicationInfoSpecified)
           && (this.publicationAction == other.publicationAction)
           && (this.protocolEncryptionKey == null ? other.protocolEncryptionKey == null : this.protocolEncryptionKey
               .equals(other.protocolEncryptionKey))
           && (this.oldCertIssuer == null ? other.oldCertIssuer == null : this.oldCertIssuer.equals(other.oldCertIssuer))
           && (this.oldCertSerialNumber == null ? other.oldCertSerialNumber == null : this.oldCertSerialNumber
               .equals(other.oldCertSerialNumber))
           && (this.archiveOptions == null ? other.archiveOptions == null : this.archiveOptions
               .equals(other.archiveOptions))
           && (this.publicationInfos == null ? other.publicationInfos == null : this.publicationInfos
               .equals(other.publicationInfos))
           && (this.otherControls == null ? other.otherControls == null : ValueClassSupport.collectionsEqual(this.otherControls,
               other.otherControls));
  }

  /** {@inheritDoc} */
  @Override
  public int hashCode() {
    // The same ten fields that equals compares are passed in here, seeded with 7. Any field added
    // to equals must be added here too.
    return HashCodeSupport.fold(HashCodeSupport.fold(HashCodeSupport.fold(HashCodeSupport.fold(HashCodeSupport
        .fold(HashCodeSupport.fold(HashCodeSupport.fold(HashCodeSupport.fold(HashCodeSupport.fold(HashCodeSupport
            .fold(7, this.registrationToken), this.authenticator), this.publicationInfoSpecified),
            this.publicationAction), this.protocolEncryptionKey), this.oldCertIssuer), this.oldCertSerialNumber),
            this.archiveOptions), this.publicationInfos), this.otherControls);

  }

  /** {@inheritDoc} */
  @Override
  public Object clone() {
    ControlsSpec retobj = null;

    try {
      //use super to clone the published data
      retobj = (ControlsSpec) super.clone();
    } catch (CloneNotSupportedException ex) {
      //was cloneable but clone threw not supported
      throw new Error("Could not clone object.");
    }

    //copy other controls
    retobj.otherControls = DefensiveCopier.copy(this.otherControls);

    // Only otherControls is reassigned. Every other field still refers to the original's objects.
    // publicationInfos is unmodifiable, and the setters replace fields rather than change them.
    return retobj;
  }

  /** {@inheritDoc} */
  @Override
  public String toString() {
    StringBuffer result = new StringBuffer();

    result.append("ControlsSpec [").append(ValueClassSupport.LINE_SEPARATOR);
    if (this.registrationToken != null) {
      result.append("regToken: ").append(this.registrationToken).append(ValueClassSupport.LINE_SEPARATOR);
    }
    if (this.authenticator != null) {
      result.append("authenticator: ").append(this.authenticator).append(ValueClassSupport.LINE_SEPARATOR);
    }
    // The serial number is printed only inside the issuer block. setOldCertID always sets it
    // together with the issuer, so it is non-null here.
    if (this.oldCertIssuer != null) {
      result.append("oldCertID [").append(ValueClassSupport.LINE_SEPARATOR);
      result.append("issuer = ").append(this.oldCertIssuer).append(ValueClassSupport.LINE_SEPARATOR);
      result.append("serialNum = ").append(this.oldCertSerialNumber).append(ValueClassSupport.LINE_SEPARATOR);
      result.append("]").append(ValueClassSupport.LINE_SEPARATOR);
    }
    // This block is printed whenever setPublicationInformation has run, even for dontPublish with
    // no list.
    if (this.publicationInfoSpecified) {
      result.append("pubInfo [").append(ValueClassSupport.LINE_SEPARATOR);
      result.append("action = ").append((this.publicationAction ? "publish" : "dontPublish")).append(ValueClassSupport.LINE_SEPARATOR);
      if (this.publicationInfos != null) {
        result.append("infos = [").append(ValueClassSupport.LINE_SEPARATOR);
        for (SinglePubInfo pubInfo : this.publicationInfos) {
          result.append(pubInfo).append(ValueClassSupport.LINE_SEPARATOR);
        }
        result.append("]").append(ValueClassSupport.LINE_SEPARATOR);
      }
      result.append("]").append(ValueClassSupport.LINE_SEPARATOR);
    }

    if (this.protocolEncryptionKey != null) {
      result.append("protocolEncryptionKey: ").append(this.protocolEncryptionKey).append(ValueClassSupport.LINE_SEPARATOR);
    }
    if (this.archiveOptions != null) {
      result.append("archiveOptions: ").append(this.archiveOptions).append(ValueClassSupport.LINE_SEPARATOR);
    }
    if (this.otherControls != null) {
      result.append("otherControls: [").append(ValueClassSupport.LINE_SEPARATOR);
      for (byte[] buf : this.otherControls) {
        result.append("encoding = ").append(ValueClassSupport.toHex(buf)).append(ValueClassSupport.LINE_SEPARATOR);
      }
      result.append("]").append(ValueClassSupport.LINE_SEPARATOR);
    }
    result.append("]");
    return result.toString();
  }

  /**
   * The PubMethod class encapsulates the publication methods that may be requested in a CRMF request.
   */
  public enum PubMethod {

    /** The method id which indicates that no preference is given on the location of publication. */
    DONT_CARE(0),

    /** The method id which indicates that publication in an X500 repository is requested. */
    X500(1),

    /** The method id which indicates that publication visible on a web page is desired. */
    WEB(2),

    /** The method id which indicates that publication in an LDAP repository is requested. */
    LDAP(3);

    /**
     * id() reports these explicit codes, not ordinal(). Reordering the constants does not change
     * what id() returns.
     */
    private final int code;

    private PubMethod(int code) {
      this.code = code;
    }

    /** Returns the id of this PubMethod. */
    public int id() {
      return this.code;
    }
  }

  /**
   * The SinglePubInfo class encapsulates the publication information for certificates.
   */
  public static class SinglePubInfo {

    private PubMethod pubMethod;

    private GeneralName pubLocation;

    /**
     * Creates a SinglePubInfo where a method is specified, but no location is provided.
     *
     * @param method
     *          PubMethod object specified.
     * @exception IllegalArgumentException
     *              Input was null.
     */
    public SinglePubInfo(PubMethod method) {
      if (method == null) {
        throw new IllegalArgumentException("Input cannot be null");
      }
      this.pubMethod = method;
    }

    /**
     * Creates a SinglePubInfo where a method is specified, along with a GeneralName to define the destination for the
     * request.
     *
     * @param method
     *          PubMethod object specified.
     * @param location
     *          GeneralName object specified.
     * @exception IllegalArgumentException
     *              one of the parameters was null.
     */
    public SinglePubInfo(PubMethod method, GeneralName location) {
      // The chained constructor checks method first, so a null method is reported even when
      // location is also null. Use the one-argument constructor for "no location".
      this(method);
      if (location == null) {
        throw new IllegalArgumentException("Input cannot be null");
      }
      this.pubLocation = location;
    }

    /** Returns a PubMethod value for this object. */
    public PubMethod getPubMethod() {
      return this.pubMethod;
    }

    /** Returns a GeneralName value for this object. */
    public GeneralName getPubLocation() {
      return this.pubLocation;
    }

    /** {@inheritDoc} */
    @Override
    public boolean equals(Object o) {
      if (this == o) {
        return true;
      }

      if (o == null) {
        return false;
      }

      if (!(o instanceof SinglePubInfo)) {
        return false;
      }

      SinglePubInfo spi = (SinglePubInfo) o;

      // pubMethod is an enum, so == matches equals. pubLocation may be null when the one-argument
      // constructor was used.
      return (this.pubMethod == spi.pubMethod)
             && (this.pubLocation == null ? spi.pubLocation == null : this.pubLocation.equals(spi.pubLocation));
    }

    /** {@inheritDoc} */
    @Override
    public int hashCode() {
      // The same two fields as equals, seeded with 7.
      return HashCodeSupport.fold(HashCodeSupport.fold(7, this.pubMethod), this.pubLocation);
    }

    /** {@inheritDoc} */
    @Override
    public String toString() {
      StringBuffer result = new StringBuffer();

      result.append("SinglePubInfo [").append(ValueClassSupport.LINE_SEPARATOR);
      result.append("method = ").append(this.pubMethod).append("( ").append(this.pubMethod).append(")").append(
          ValueClassSupport.LINE_SEPARATOR);

      if (this.pubLocation != null) {
        result.append("location: ").append(this.pubLocation).append(ValueClassSupport.LINE_SEPARATOR);
      }
      result.append("]");
      return result.toString();
    }
  }
}
