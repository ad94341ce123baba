package com.peldevo.shaded.com.rsa.jsafe.cert;

import java.math.BigInteger;
import java.security.PublicKey;
import java.util.Date;

import javax.security.auth.x500.X500Principal;

import com.peldevo.shaded.com.rsa.cryptoj.core.X509CertCreator;

/**
 * This class represents the parameters that need to be passed
 * to {@code CertCreationFactory} when generating a certificate.
 **/

public class CertCreationParameterSpec implements Cloneable {

    private BigInteger serialNum;
    /**
     * Only the version has a default; the other fields stay null after the no-argument constructor
     * until their setters are called, and the getters then return null.
     */
    private Version version = Version.V3;
    private X509ExtensionSpec extensions;
    private Date  notBefore;
    private Date  notAfter;
    private X500Principal subject;
    private PublicKey subjectPublicKey;

    /**
     * Constructs an empty {@code CertCreationParameterSpec} object. The
     * version defaults to {@code Version.V3}; other fields must be set using the required
     * setter methods before the object can be used.
     */
    public CertCreationParameterSpec() {

    }

    /**
     * Constructs an {@code CertCreationParameterSpec} object using
     * the given parameters. The object contains the information
     * required to create a certificate implied by the parameters
     * specified.
     *
     * @param serialNum
     *        serial number, cannot be null
     * @param subject
     *        the subject of the certificate, cannot be null
     * @param subjectPublicKey
     *        the public key of the subject
     * @param notBefore
     *        validity period (not-before date).
     * @param notAfter
     *        validity period (not-after date).
     * @param exts the extensions
     * @param version Version of the certificate
     */
    public CertCreationParameterSpec(BigInteger serialNum, X500Principal subject,
            PublicKey subjectPublicKey, Date notBefore, Date notAfter,
            X509ExtensionSpec exts, Version version) {

        // Every argument is required; initialize rejects the first null it finds.
        initialize(serialNum, subject, subjectPublicKey, notBefore, notAfter, exts, version);

    }

    /**
     * Constructs an {@code CertCreationParameterSpec} object using
     * the given parameters. The object contains the information
     * required to create a certificate implied by the parameters
     * specified. The not-before date will be set to now and the
     * not-after date to a default derived from it.
     *
     * @param serialNum
     *    serial number, cannot be null
     * @param subject
     *    the subject of the certificate, cannot be null
     * @param subjectPublicKey
     *    the public key of the subject
     * @param exts the extensions
     * @param version Version of the certificate
     */
    public CertCreationParameterSpec(BigInteger serialNum, X500Principal subject,
            PublicKey subjectPublicKey, X509ExtensionSpec exts,
            Version version) {
        // One Date is captured so that notBefore and the notAfter derived from it by X509CertCreator.defaultNotAfter(then)
        // start from the same instant.
        final Date then = new Date();
        initialize(serialNum, subject, subjectPublicKey, then, X509CertCreator.defaultNotAfter(then), exts, version);

    }

    private void initialize(BigInteger serialNum, X500Principal subject,
            PublicKey subjectPublicKey, Date notBefore, Date notAfter,
            X509ExtensionSpec exts, Version version) {
        // The checks run in a fixed order: serial, subject, key, not-after, not-before, version,
        // extensions. Only the first failure is reported.
        if (serialNum == null) {
            throw new IllegalArgumentException("Serial num is null");
        }

        if (subject == null) {
            throw new IllegalArgumentException("Subject is null");
        }

        if (subjectPublicKey == null) {
            throw new IllegalArgumentException("Subject public key is null");
        }

        if (notAfter == null) {
            throw new IllegalArgumentException("Not-after date is null");
        }

        if (notBefore == null) {
            throw new IllegalArgumentException("Not-before date is null");
        }

        if (version == null) {
            throw new IllegalArgumentException("Version is null");
        }

        if (exts == null) {
            throw new IllegalArgumentException("Extensions are null");
        }

        this.serialNum = serialNum;
        this.subject = subject;
        this.subjectPublicKey = subjectPublicKey;
        // Dates are mutable, so copies are stored and later changes by the caller do not reach
        // this spec.
        this.notAfter = new Date(notAfter.getTime());
        this.notBefore = new Date(notBefore.getTime());
        this.version = version;
        // The extensions are cloned for the same reason. Serial, subject and public key are stored
        // by reference.
        this.extensions = (X509ExtensionSpec) exts.clone();
    }

    /**
     * Sets the serial number for the certificate.
     *
     * @param serialNum
     *    the serial number.
     */
    public void setSerialNum(BigInteger serialNum) {
        if (serialNum == null) {
            throw new IllegalArgumentException("Serial number is null");
        }
        this.serialNum = serialNum;
    }

    /**
     * Sets the version of the certificate. The default is
     * <code>Version.V3</code>.
     *
     * @param version version number
     */
    public void setVersion(Version version)
    {
        if (version == null) {
            throw new IllegalArgumentException("Invalid version number");
        }
        this.version = version;
    }

    /**
     * Sets the extensions for this certificate Specification.
     *
     * @param exts {@code X509ExtensionSpec}
     */
    public void setExtensions(X509ExtensionSpec exts) {

        if (exts == null) {
            throw new IllegalArgumentException("Extensions are null");
        }
        // Stores a clone, so changes the caller makes to exts afterwards are not seen here.
        this.extensions = (X509ExtensionSpec) exts.clone();
    }


    /**
     * Sets the certificate's not-before date.
     *
     * @param nbefore not-before date
     */
    public void setNotBefore(Date nbefore) {
        if (nbefore == null) {
            throw new IllegalArgumentException("Not before date is null");
        }
        this.notBefore = new Date(nbefore.getTime());
    }

    /**
     * Sets the certificate's not-after date.
     *
     * @param nafter not-after date
     */
    public void setNotAfter(Date nafter) {
        if (nafter == null) {
            throw new IllegalArgumentException("Not after date is null");
        }
        this.notAfter = new Date(nafter.getTime());
    }

    /**
     * Sets the certificate's subject name.
     *
     * @param subject subject name, cannot be null.
     */
    public void setSubject(X500Principal subject) {
        if (subject == null) {
            throw new IllegalArgumentException("Subject is null");
        }
        this.subject = subject;
    }

    /**
     * Sets the certificate's subject's public key.
     *
     * @param subjectPublicKey public key of the subject
     */
    public void setSubjectPublicKey(PublicKey subjectPublicKey) {
        if (subjectPublicKey == null) {
            throw new IllegalArgumentException("subjectPublicKey is null");
        }
        this.subjectPublicKey = subjectPublicKey;
    }

    /**
     * Returns the certificate serial number. The default is null.
     *
     * @return serial number.
     */
    public BigInteger getSerialNum() {
        return serialNum;
    }

    /**
     * Returns the certificate version. If not set, the default is 3.
     *
     * @return version
     */
    public Version getVersion() {
        return version;
    }

    /**
     * Returns the extension set.
     *
     * @return  new clone of the set of extension objects
     */
    public X509ExtensionSpec getExtensions() {
        // The null check covers a spec built with the no-argument constructor and not yet given
        // extensions.
        return extensions == null? null : (X509ExtensionSpec) extensions.clone();
    }

    /**
     * Returns the not-before date.
     *
     * @return Not-before date
     */
    public Date getNotBefore() {
        // Returns a copy, so changing the result leaves the stored date intact.
        return notBefore == null? null: new Date(notBefore.getTime());
    }

  /**
     * Returns the not-after date.
     *
     * @return Not-after date.
     */
    public Date getNotAfter() {
      return notAfter == null? null:new Date(notAfter.getTime());
    }

    /**
     * Returns the subject name. The default is null.
     *
     * @return the subject name.
     */
    public X500Principal getSubject() {
        return subject;
    }

    /**
     * Returns the subject's public key.
     *
     * @return subject's public key.
     */
    public PublicKey getSubjectPublicKey() {
        return subjectPublicKey;
    }

    /**
     * Returns a shallow copy of this object.
     */
    @Override
    public Object clone() {
        CertCreationParameterSpec sp;
        try {
            // The clone shares the Date and extension objects. Through this class's own methods
            // the copies still behave independently, because setters replace those objects and
            // getters hand out copies.
            sp = (CertCreationParameterSpec) super.clone();
        } catch (CloneNotSupportedException ex) { 
            throw new Error("Clone could not be created",ex); //$NON-NLS-1$
        }
        return sp;
    }
}
