package com.peldevo.shaded.com.rsa.jsafe.cert.pkcs10;

import com.peldevo.shaded.com.rsa.cryptoj.core.FipsEnvironment;
import com.peldevo.shaded.com.rsa.cryptoj.core.HashCodeSupport;
import com.peldevo.shaded.com.rsa.cryptoj.core.ValueClassSupport;
import com.peldevo.shaded.com.rsa.jsafe.cert.Attribute;
import com.peldevo.shaded.com.rsa.jsafe.cert.X509ExtensionRequestSpec;

import java.security.PublicKey;
import java.security.spec.AlgorithmParameterSpec;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.security.auth.x500.X500Principal;

/**
 * <p>
 * The {@code PKCS10ParameterSpec} class specifies the parameters for
 * PKCS #10 certification requests that can be generated using this
 * API.
 * </p>
 *
 * <p>The only mandatory fields are the Subject, Subject Public Key, and Signing Algorithm;
 * others are optional. When the serial number auto-generation flag is not supplied,
 * the provider's default setting is used.</p>
 */
public class PKCS10ParameterSpec implements AlgorithmParameterSpec {
    // final static field
    private static final String nullInputMessage = "Input parameters cannot be null.";

    // non-final fields
    private X500Principal subject;
    /**
     * subject, publicKey and signAlg are always non-null after construction because initialize
     * rejects null for each of them. equals relies on this when it calls their equals methods
     * without null checks. extensions, challengePassword and otherAttributes stay null when a
     * constructor does not take them.
     */
    private PublicKey publicKey;
    private String signAlg;
    private X509ExtensionRequestSpec extensions;
    private String challengePassword;
    /**
     * Field initializers run before any constructor body. Constructors without a boolean parameter
     * therefore read this value back through this.subjectSerialNumAutoGenEnabled and pass the
     * FipsEnvironment.isAutoGenSerialNum() result to initialize, which stores it unchanged.
     */
    private boolean subjectSerialNumAutoGenEnabled = FipsEnvironment.isAutoGenSerialNum();
    private List<Attribute> otherAttributes;

    /**
     * Constructs a {@code PKCS10ParameterSpec} to be used for generating a certification request.
     *
     * @param subject the <i>requested</i> subject for the certificate that will be issued in
     *                response to this certification request
     * @param publicKey the public key for the subject's key pair
     * @param signAlg String representation of the signature algorithm (such as {@code MD5WithRSA})
     *
     * @throws IllegalArgumentException if one or more input parameters are {@code null}
     */
    public PKCS10ParameterSpec(
            final X500Principal subject,
            final PublicKey publicKey,
            final String signAlg) {

        // This constructor takes no optional inputs. A null subject, publicKey or signAlg is
        // rejected inside initialize with the same nullInputMessage.
        initialize(
                subject,
                publicKey,
                signAlg,
                this.subjectSerialNumAutoGenEnabled,
                null, // extensions
                null, // challengePassword
                null // otherAttributes
        );
    }

    /**
     * Constructs a {@code PKCS10ParameterSpec} to be used for generating a certification request.
     *
     * @param subject the <i>requested</i> subject for the certificate that will be issued in
     *                response to this certification request
     * @param publicKey the public key for the subject's key pair
     * @param signAlg String representation of the signature algorithm (such as {@code MD5WithRSA})
     * @param extensions the X.509 extensions to be requested in the certification request
     *
     * @throws IllegalArgumentException if one or more input parameters are {@code null}
     */
    public PKCS10ParameterSpec(
            final X500Principal subject,
            final PublicKey publicKey,
            final String signAlg,
            final X509ExtensionRequestSpec extensions) {

        // An optional value that is passed explicitly must be non-null. Callers without extensions
        // use the three-argument constructor instead. The mandatory arguments are checked later,
        // in initialize.
        if (extensions == null) {
            throw new IllegalArgumentException(nullInputMessage);
        }

        initialize(
                subject,
                publicKey,
                signAlg,
                this.subjectSerialNumAutoGenEnabled,
                extensions,
                null, // challengePassword
                null // otherAttributes
        );
    }

    /**
     * Constructs a {@code PKCS10ParameterSpec} to be used for generating a certification request.
     *
     * @param subject the <i>requested</i> subject for the certificate that will be issued in
     *                response to this certification request
     * @param publicKey the public key for the subject's key pair
     * @param signAlg String representation of the signature algorithm (such as {@code MD5WithRSA})
     * @param challengePassword a String representation of the challenge password that is issued
     *                          by a Certification Authority (CA).
     *
     * @throws IllegalArgumentException if one or more input parameters are {@code null}
     */
    public PKCS10ParameterSpec(
            final X500Principal subject,
            final PublicKey publicKey,
            final String signAlg,
            final String challengePassword) {

        // challengePassword must be non-null when this overload is chosen. Callers with no
        // password use a constructor that omits it, which leaves the field null.
        if (challengePassword == null) {
            throw new IllegalArgumentException(nullInputMessage);
        }

        initialize(
                subject,
                publicKey,
                signAlg,
                this.subjectSerialNumAutoGenEnabled,
                null, // extensions
                challengePassword,
                null // otherAttributes
        );
    }

    /**
     * Constructs a {@code PKCS10ParameterSpec} to be used for generating a certification request.
     *
     * @param subject the <i>requested</i> subject for the certificate that will be issued in
     *                response to this certification request
     * @param publicKey the public key for the subject's key pair
     * @param signAlg String representation of the signature algorithm (such as {@code MD5WithRSA})
     * @param extensions the X.509 extensions to be requested in the certification request
     * @param challengePassword a String representation of the challenge password that is issued
     *                          by a Certification Authority (CA).
     *
     * @throws IllegalArgumentException if one or more input parameters are {@code null}
     */
    public PKCS10ParameterSpec(
            final X500Principal subject,
            final PublicKey publicKey,
            final String signAlg,
            final X509ExtensionRequestSpec extensions,
            final String challengePassword) {

        // Preconditions
        if ((extensions == null) || (challengePassword == null)) {
            // If either optional value is null, the constructor fails before initialize runs, so
            // no field is assigned.
            throw new IllegalArgumentException(nullInputMessage);
        }

        initialize(
                subject,
                publicKey,
                signAlg,
                this.subjectSerialNumAutoGenEnabled,
                extensions,
                challengePassword,
                null // otherAttributes
        );
    }

    /**
     * Constructs a {@code PKCS10ParameterSpec} to be used for generating a certification request.
     *
     * @param subject the <i>requested</i> subject for the certificate that will be issued in
     *                response to this certification request
     * @param publicKey the public key for the subject's key pair
     * @param signAlg String representation of the signature algorithm (such as {@code MD5WithRSA})
     * @param subjectSerialNumAutoGenEnabled {@code true} to enable auto-generation of the
     *                Serial Number AVA for the subject of the certification request.
     *
     * @throws IllegalArgumentException if one or more input parameters are {@code null}
     */
    public PKCS10ParameterSpec(
            final X500Principal subject,
            final PublicKey publicKey,
            final String signAlg,
            final boolean subjectSerialNumAutoGenEnabled) {

        // The caller's flag replaces the FipsEnvironment.isAutoGenSerialNum() default. The three optional fields stay null.
        initialize(
                subject,
                publicKey,
                signAlg,
                subjectSerialNumAutoGenEnabled,
                null, // extensions
                null, // challengePassword
                null // otherAttributes
        );
    }

    /**
     * Constructs a {@code PKCS10ParameterSpec} to be used for generating a certification request.
     *
     * @param subject the <i>requested</i> subject for the certificate that will be issued in
     *                response to this certification request
     * @param publicKey the public key for the subject's key pair
     * @param signAlg String representation of the signature algorithm (such as {@code MD5WithRSA})
     * @param subjectSerialNumAutoGenEnabled {@code true} to enable auto-generation of the
     *                Serial Number AVA for the subject of the certification request.
     * @param extensions the X.509 extensions to be requested in the certification request
     *
     * @throws IllegalArgumentException if one or more input parameters are {@code null}
     */
    public PKCS10ParameterSpec(
            final X500Principal subject,
            final PublicKey publicKey,
            final String signAlg,
            final boolean subjectSerialNumAutoGenEnabled,
            final X509ExtensionRequestSpec extensions) {

        // Preconditions
        if (extensions == null) {
            // extensions must be non-null here. The caller's flag is passed through in place of
            // the default.
            throw new IllegalArgumentException(nullInputMessage);
        }

        initialize(
                subject,
                publicKey,
                signAlg,
                subjectSerialNumAutoGenEnabled,
                extensions,
                null, // challengePassword
                null // otherAttributes
        );
    }

    /**
     * Constructs a {@code PKCS10ParameterSpec} to be used for generating a certification request.
     *
     * @param subject the <i>requested</i> subject for the certificate that will be issued in
     *                response to this certification request
     * @param publicKey the public key for the subject's key pair
     * @param signAlg String representation of the signature algorithm (such as {@code MD5WithRSA})
     * @param subjectSerialNumAutoGenEnabled {@code true} to enable auto-generation of the
     *                Serial Number AVA for the subject of the certification request.
     * @param challengePassword a String representation of the challenge password that is issued
     *                          by a Certification Authority (CA).
     *
     * @throws IllegalArgumentException if one or more input parameters are {@code null}
     */
    public PKCS10ParameterSpec(
            final X500Principal subject,
            final PublicKey publicKey,
            final String signAlg,
            final boolean subjectSerialNumAutoGenEnabled,
            final String challengePassword) {

        // Preconditions
        if (challengePassword == null) {
            // challengePassword must be non-null here. The caller's flag is passed through in
            // place of the default.
            throw new IllegalArgumentException(nullInputMessage);
        }

        initialize(
                subject,
                publicKey,
                signAlg,
                subjectSerialNumAutoGenEnabled,
                null, // extensions
                challengePassword,
                null // otherAttributes
        );
    }

    /**
     * Constructs a {@code PKCS10ParameterSpec} to be used for generating a certification request.
     *
     * @param subject the <i>requested</i> subject for the certificate that will be issued in
     *                response to this certification request
     * @param publicKey the public key for the subject's key pair
     * @param signAlg String representation of the signature algorithm (such as {@code MD5WithRSA})
     * @param subjectSerialNumAutoGenEnabled {@code true} to enable auto-generation of the
     *                Serial Number AVA for the subject of the certification request.
     * @param extensions the X.509 extensions to be requested in the certification request
     * @param challengePassword a String representation of the challenge password that is issued
     *                          by a Certification Authority (CA).
     *
     * @throws IllegalArgumentException if one or more input parameters are {@code null}
     */
    public PKCS10ParameterSpec(
            final X500Principal subject,
            final PublicKey publicKey,
            final String signAlg,
            final boolean subjectSerialNumAutoGenEnabled,
            final X509ExtensionRequestSpec extensions,
            final String challengePassword) {

        // Preconditions
        if ((extensions == null) || (challengePassword == null)) {
            // Both optional values must be non-null. The caller's flag replaces the FipsEnvironment.isAutoGenSerialNum()
            // default.
            throw new IllegalArgumentException(nullInputMessage);
        }

        initialize(
                subject,
                publicKey,
                signAlg,
                subjectSerialNumAutoGenEnabled,
                extensions,
                challengePassword,
                null // otherAttributes
        );
    }

    /**
     * Constructs a {@code PKCS10ParameterSpec} to be used for generating a certification request.
     *
     * @param subject the <i>requested</i> subject for the certificate that will be issued in
     *                response to this certification request
     * @param publicKey the public key for the subject's key pair
     * @param signAlg String representation of the signature algorithm (such as {@code MD5WithRSA})
     * @param otherAttributes a list of {@code Attribute}s to include in the certification
     *                        request. The {@code extensionRequest} and {@code challengePassword}
     *                        attributes should not be included in this list.
     *
     * @throws IllegalArgumentException if one or more input parameters are {@code null}
     */
    public PKCS10ParameterSpec(
            final X500Principal subject,
            final PublicKey publicKey,
            final String signAlg,
            final List<Attribute> otherAttributes) {

        // The list must be non-null, but an empty list is accepted. It is kept as an empty list,
        // which equals treats as different from a spec built without otherAttributes.
        if (otherAttributes == null) {
            throw new IllegalArgumentException(nullInputMessage);
        }

        initialize(
                subject,
                publicKey,
                signAlg,
                this.subjectSerialNumAutoGenEnabled,
                null,                   // extensions
                null,                   // challengePassword
                otherAttributes
        );
    }

    /**
     * Constructs a {@code PKCS10ParameterSpec} to be used for generating a certification request.
     *
     * @param subject the <i>requested</i> subject for the certificate that will be issued in
     *                response to this certification request
     * @param publicKey the public key for the subject's key pair
     * @param signAlg String representation of the signature algorithm (such as {@code MD5WithRSA})
     * @param extensions the X.509 extensions to be requested in the certification request
     * @param otherAttributes a list of {@code Attribute}s to include in the certification
     *                        request. The {@code extensionRequest} and {@code challengePassword}
     *                        attributes should not be included in this list.
     *
     * @throws IllegalArgumentException if one or more input parameters are {@code null}
     */
    public PKCS10ParameterSpec(
            final X500Principal subject,
            final PublicKey publicKey,
            final String signAlg,
            final X509ExtensionRequestSpec extensions,
            final List<Attribute> otherAttributes) {

        // extensions and the attribute list must both be non-null. The flag keeps the FipsEnvironment.isAutoGenSerialNum()
        // default.
        if ((extensions == null) || (otherAttributes == null)) {
            throw new IllegalArgumentException(nullInputMessage);
        }

        initialize(
                subject,
                publicKey,
                signAlg,
                this.subjectSerialNumAutoGenEnabled,
                extensions,
                null,                   // challengePassword
                otherAttributes
        );
    }

    /**
     * Constructs a {@code PKCS10ParameterSpec} to be used for generating a certification request.
     *
     * @param subject the <i>requested</i> subject for the certificate that will be issued in
     *                response to this certification request
     * @param publicKey the public key for the subject's key pair
     * @param signAlg String representation of the signature algorithm (such as {@code MD5WithRSA})
     * @param challengePassword a String representation of the challenge password that is issued
     *                          by a Certification Authority (CA).
     * @param otherAttributes a list of {@code Attribute}s to include in the certification
     *                        request. The {@code extensionRequest} and {@code challengePassword}
     *                        attributes should not be included in this list.
     *
     * @throws IllegalArgumentException if one or more input parameters are {@code null}
     */
    public PKCS10ParameterSpec(
            final X500Principal subject,
            final PublicKey publicKey,
            final String signAlg,
            final String challengePassword,
            final List<Attribute> otherAttributes) {

        // challengePassword and the attribute list must both be non-null. The flag keeps the
        // FipsEnvironment.isAutoGenSerialNum() default.
        if ((challengePassword == null) || (otherAttributes == null)) {
            throw new IllegalArgumentException(nullInputMessage);
        }

        initialize(
                subject,
                publicKey,
                signAlg,
                this.subjectSerialNumAutoGenEnabled,
                null,                   // extensions
                challengePassword,
                otherAttributes
        );
    }

    /**
     * Constructs a {@code PKCS10ParameterSpec} to be used for generating a certification request.
     *
     * @param subject the <i>requested</i> subject for the certificate that will be issued in
     *                response to this certification request
     * @param publicKey the public key for the subject's key pair
     * @param signAlg String representation of the signature algorithm (such as {@code MD5WithRSA})
     * @param extensions the X.509 extensions to be requested in the certification request
     * @param challengePassword a String representation of the challenge password that is issued
     *                          by a Certification Authority (CA).
     * @param otherAttributes a list of {@code Attribute}s to include in the certification
     *                        request. The {@code extensionRequest} and {@code challengePassword}
     *                        attributes should not be included in this list.
     *
     * @throws IllegalArgumentException if one or more input parameters are {@code null}
     */
    public PKCS10ParameterSpec(
            final X500Principal subject,
            final PublicKey publicKey,
            final String signAlg,
            final X509ExtensionRequestSpec extensions,
            final String challengePassword,
            final List<Attribute> otherAttributes) {

        // All three optional values must be non-null. The flag keeps the FipsEnvironment.isAutoGenSerialNum() default.
        if ((extensions == null) || (challengePassword == null) || (otherAttributes == null)) {
            throw new IllegalArgumentException(nullInputMessage);
        }

        initialize(
                subject,
                publicKey,
                signAlg,
                this.subjectSerialNumAutoGenEnabled,
                extensions,
                challengePassword,
                otherAttributes
        );
    }

    /**
     * Constructs a {@code PKCS10ParameterSpec} to be used for generating a certification request.
     *
     * @param subject the <i>requested</i> subject for the certificate that will be issued in
     *                response to this certification request
     * @param publicKey the public key for the subject's key pair
     * @param signAlg String representation of the signature algorithm (such as {@code MD5WithRSA})
     * @param subjectSerialNumAutoGenEnabled {@code true} to enable auto-generation of the
     *                Serial Number AVA for the subject of the certification request.
     * @param otherAttributes a list of {@code Attribute}s to include in the certification
     *                        request. The {@code extensionRequest} and {@code challengePassword}
     *                        attributes should not be included in this list.
     *
     * @throws IllegalArgumentException if one or more input parameters are {@code null}
     */
    public PKCS10ParameterSpec(
            final X500Principal subject,
            final PublicKey publicKey,
            final String signAlg,
            final boolean subjectSerialNumAutoGenEnabled,
            final List<Attribute> otherAttributes) {

        // The attribute list must be non-null, and the caller's flag replaces the default.
        if (otherAttributes == null) {
            throw new IllegalArgumentException(nullInputMessage);
        }

        initialize(
                subject,
                publicKey,
                signAlg,
                subjectSerialNumAutoGenEnabled,
                null,                   // extensions
                null,                   // challengePassword
                otherAttributes
        );
    }

    /**
     * Constructs a {@code PKCS10ParameterSpec} to be used for generating a certification request.
     *
     * @param subject the <i>requested</i> subject for the certificate that will be issued in
     *                response to this certification request
     * @param publicKey the public key for the subject's key pair
     * @param signAlg String representation of the signature algorithm (such as {@code MD5WithRSA})
     * @param subjectSerialNumAutoGenEnabled {@code true} to enable auto-generation of the
     *                Serial Number AVA for the subject of the certification request.
     * @param extensions the X.509 extensions to be requested in the certification request
     * @param otherAttributes a list of {@code Attribute}s to include in the certification
     *                        request. The {@code extensionRequest} and {@code challengePassword}
     *                        attributes should not be included in this list.
     *
     * @throws IllegalArgumentException if one or more input parameters are {@code null}
     */
    public PKCS10ParameterSpec(
            final X500Principal subject,
            final PublicKey publicKey,
            final String signAlg,
            final boolean subjectSerialNumAutoGenEnabled,
            final X509ExtensionRequestSpec extensions,
            final List<Attribute> otherAttributes) {

        // extensions and the attribute list must both be non-null. The caller's flag replaces the
        // default.
        if ((extensions == null) || (otherAttributes == null)) {
            throw new IllegalArgumentException(nullInputMessage);
        }

        initialize(
                subject,
                publicKey,
                signAlg,
                subjectSerialNumAutoGenEnabled,
                extensions,
                null,                   // challengePassword
                otherAttributes
        );
    }

    /**
     * Constructs a {@code PKCS10ParameterSpec} to be used for generating a certification request.
     *
     * @param subject the <i>requested</i> subject for the certificate that will be issued in
     *                response to this certification request
     * @param publicKey the public key for the subject's key pair
     * @param signAlg String representation of the signature algorithm (such as {@code MD5WithRSA})
     * @param subjectSerialNumAutoGenEnabled {@code true} to enable auto-generation of the
     *                Serial Number AVA for the subject of the certification request.
     * @param challengePassword a String representation of the challenge password that is issued
     *                          by a Certification Authority (CA).
     * @param otherAttributes a list of {@code Attribute}s to include in the certification
     *                        request. The {@code extensionRequest} and {@code challengePassword}
     *                        attributes should not be included in this list.
     *
     * @throws IllegalArgumentException if one or more input parameters are {@code null}
     */
    public PKCS10ParameterSpec(
            final X500Principal subject,
            final PublicKey publicKey,
            final String signAlg,
            final boolean subjectSerialNumAutoGenEnabled,
            final String challengePassword,
            final List<Attribute> otherAttributes) {

        // challengePassword and the attribute list must both be non-null. The caller's flag
        // replaces the default.
        if ((challengePassword == null) || (otherAttributes == null)) {
            throw new IllegalArgumentException(nullInputMessage);
        }

        initialize(
                subject,
                publicKey,
                signAlg,
                subjectSerialNumAutoGenEnabled,
                null,                   // extensions
                challengePassword,
                otherAttributes
        );
    }

    /**
     * Constructs a {@code PKCS10ParameterSpec} to be used for generating a certification request.
     *
     * @param subject the <i>requested</i> subject for the certificate that will be issued in
     *                response to this certification request
     * @param publicKey the public key for the subject's key pair
     * @param signAlg String representation of the signature algorithm (such as {@code MD5WithRSA})
     * @param subjectSerialNumAutoGenEnabled {@code true} to enable auto-generation of the
     *                Serial Number AVA for the subject of the certification request.
     * @param extensions the X.509 extensions to be requested in the certification request
     * @param challengePassword a String representation of the challenge password that is issued
     *                          by a Certification Authority (CA).
     * @param otherAttributes a list of {@code Attribute}s to include in the certification
     *                        request. The {@code extensionRequest} and {@code challengePassword}
     *                        attributes should not be included in this list.
     *
     * @throws IllegalArgumentException if one or more input parameters are {@code null}
     */
    public PKCS10ParameterSpec(
            final X500Principal subject,
            final PublicKey publicKey,
            final String signAlg,
            final boolean subjectSerialNumAutoGenEnabled,
            final X509ExtensionRequestSpec extensions,
            final String challengePassword,
            final List<Attribute> otherAttributes) {

        // Every optional value must be non-null. This is the only constructor that sets all seven
        // fields from its arguments.
        if ((extensions == null) || (challengePassword == null) || (otherAttributes == null)) {
            throw new IllegalArgumentException(nullInputMessage);
        }

        initialize(
                subject,
                publicKey,
                signAlg,
                subjectSerialNumAutoGenEnabled,
                extensions,
                challengePassword,
                otherAttributes
        );
    }

    /**
     * Shared by every constructor. The mandatory inputs are checked before any field is written,
     * so a null subject, publicKey or signAlg leaves nothing half-assigned. Null optional inputs
     * mean "not supplied" and leave their fields null.
     */
    private void initialize(
                final X500Principal subject,
                final PublicKey publicKey,
                final String signAlg,
                final boolean subjectSerialNumAutoGenEnabled,
                final X509ExtensionRequestSpec extensions,
                final String challengePassword,
                final List<Attribute> otherAttributes) {

        // Check Preconditions
        if ((subject == null) || (publicKey == null) || (signAlg == null)) {
            throw new IllegalArgumentException(nullInputMessage);
        }

        this.subject = subject;
        // subject and publicKey are kept by reference, and getSubject and getPublicKey return
        // these same instances.
        this.publicKey = publicKey;
        this.signAlg = signAlg;
        if (extensions != null) {
            // Cloned so that later changes to the caller's X509ExtensionRequestSpec do not alter
            // this spec. getExtensions clones again on the way out.
            this.extensions = (X509ExtensionRequestSpec)extensions.clone();
        }
        // String is immutable, so storing the reference is enough.
        this.challengePassword = challengePassword;
        this.subjectSerialNumAutoGenEnabled = subjectSerialNumAutoGenEnabled;

        if (otherAttributes != null) {
            // The ArrayList copy is shallow. It detaches this list from the caller's list, but the
            // Attribute elements are the same instances the caller holds.
            this.otherAttributes = Collections
                    .unmodifiableList(new ArrayList<Attribute>(otherAttributes));
        }
    }

    /**
     * Returns the subject serialNumberAutoGen status.
     *
     * @return true if autogeneration of the Serial Number RDN is enabled.
     */
    public boolean isSubjectSerialNumAutoGenEnabled() {
        return this.subjectSerialNumAutoGenEnabled;
    }

    /**
     * Returns the subject of the {@code PKCS#10CertificationRequest}.
     *
     * @return the subject of the {@code PKCS#10CertificationRequest} that will be signed.
     */
    public X500Principal getSubject() {
        return this.subject;
    }

    /**
     * Returns the {@code PublicKey} of the {@code PKCS#10CertificationRequest}.
     *
     * @return the public key included in the {@code PKCS#10CertificationRequest}.
     */
    public PublicKey getPublicKey() {
        return this.publicKey;
    }

    /**
     * Return the signature algorithm to sign the {@code PKCS#10CertificationRequest} with.
     *
     * @return String representation of the signature algorithm (such as {@code MD5WithRSA}).
     */
    public String getSignAlg() {
        return this.signAlg;
    }

    /**
     * Return the extensions for the {@code PKCS#10CertificationRequest}.
     *
     * @return The X.509 extensions to be requested in the certification request. A {@code copy}
     *         of the contents is returned.
     */
    public X509ExtensionRequestSpec getExtensions() {
        // Returns a new clone on every call, or null when no extensions were given.
        return (this.extensions != null ) ? (X509ExtensionRequestSpec)this.extensions.clone()
                                       : null;
    }

    /**
     * Return the challenge password included in the {@code PKCS#10CertificationRequest}.
     *
     * @return a String representation of the challenge password that is issued
     *         by a Certification Authority (CA).
     */
    public String getChallengePassword() {
        return this.challengePassword;
    }

    /**
     * Returns a list of {@code Attribute}s to include in the certification request.
     * The {@code extensionRequest} and {@code challengePassword} attributes should not
     * be included in this list.
     *
     * @return the otherAttributes for this ParameterSpec.
     */
    public List<Attribute> getOtherAttributes() {
        // Returns the stored unmodifiable list itself, so add or remove on it throws
        // UnsupportedOperationException. The result is null when no attributes were given.
        return this.otherAttributes;
    }

    /* (non-Javadoc)
     * @see java.lang.Object#equals(java.lang.Object)
     */
    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }

        if (!(obj instanceof PKCS10ParameterSpec)) {
            return false;
        }

        final PKCS10ParameterSpec other = (PKCS10ParameterSpec)obj;
        // signAlg, publicKey and subject are dereferenced without null checks because initialize
        // guarantees them. The three optional fields are compared null-safely, so null matches
        // only null.
        return this.subjectSerialNumAutoGenEnabled == other.subjectSerialNumAutoGenEnabled
                && this.signAlg.equals(other.signAlg)
                && this.publicKey.equals(other.publicKey)
                && this.subject.equals(other.subject)
                && (this.extensions == null ? other.extensions == null
                        : this.extensions.equals(other.extensions))
                && (this.challengePassword == null ? other.challengePassword == null
                        : this.challengePassword.equals(other.challengePassword))
                && (this.otherAttributes == null ? other.otherAttributes == null
                        : this.otherAttributes.equals(other.otherAttributes));
    }

    /* (non-Javadoc)
     * @see java.lang.Object#hashCode()
     */
    @Override
    public int hashCode() {
        // Uses the same seven fields that equals compares. Keep both methods in step when a field
        // is added; changing the order changes the resulting values.
        int result = 7;

        result = HashCodeSupport.fold(result, this.subjectSerialNumAutoGenEnabled);
        result = HashCodeSupport.fold(result, this.signAlg);
        result = HashCodeSupport.fold(result, this.publicKey);
        result = HashCodeSupport.fold(result, this.subject);
        result = HashCodeSupport.fold(result, this.extensions);
        result = HashCodeSupport.fold(result, this.challengePassword);
        result = HashCodeSupport.fold(result, this.otherAttributes);
        return result;
    }

    /*
     * (non-Javadoc)
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString() {
        final StringBuffer sb = new StringBuffer();
        sb.append("PKCS10ParameterSpec: [").append(ValueClassSupport.LINE_SEPARATOR);

        sb.append("subject: ").append(this.subject).append(ValueClassSupport.LINE_SEPARATOR);
        sb.append(ValueClassSupport.LINE_SEPARATOR);
        sb.append("autoGenSerialNumRDN: ").append(
        this.subjectSerialNumAutoGenEnabled ? "enabled" : "disabled").append(
        ValueClassSupport.LINE_SEPARATOR);
        sb.append("subjectPubKey: ").append(this.publicKey).append(ValueClassSupport.LINE_SEPARATOR);
        sb.append("signingAlg: ").append(this.signAlg).append(ValueClassSupport.LINE_SEPARATOR);

        // The optional fields are printed only when they are set, so their absence in the output
        // means null.
        if (this.challengePassword != null) {
            sb.append("challengePassword Attribute: ").append(
            this.challengePassword).append(ValueClassSupport.LINE_SEPARATOR);
        }

        if (this.extensions != null) {
            sb.append("extensionRequest Attribute: ").append(
            this.extensions).append(ValueClassSupport.LINE_SEPARATOR);
        }

        if (this.otherAttributes != null) {
            sb.append("other Attributes [").append(ValueClassSupport.LINE_SEPARATOR);
            for (final Attribute addtlAttribute : this.otherAttributes) {
                sb.append(addtlAttribute).append(ValueClassSupport.LINE_SEPARATOR);
            }
            sb.append("]");
        }

        sb.append("]");
        return sb.toString();
    }
}
