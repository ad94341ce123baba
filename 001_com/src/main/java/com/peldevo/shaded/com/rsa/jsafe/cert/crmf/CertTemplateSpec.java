package com.peldevo.shaded.com.rsa.jsafe.cert.crmf;

import com.peldevo.shaded.com.rsa.cryptoj.core.AbstractPublicKeyWrapper;
import com.peldevo.shaded.com.rsa.cryptoj.core.ArrayUtil;
import com.peldevo.shaded.com.rsa.cryptoj.core.DomainParams2;
import com.peldevo.shaded.com.rsa.cryptoj.core.FipsEnvironment;
import com.peldevo.shaded.com.rsa.jsafe.cert.X509ExtensionRequestSpec;

import java.security.PublicKey;
import java.util.Date;

import javax.security.auth.x500.X500Principal;

/**
 * This class defines the CRMF <code>CertTemplate</code> object used as part
 * of a CRMF CertRequest object.
 */
public class CertTemplateSpec implements Cloneable {
    /**
     * Every field is optional and starts null. The template is filled in through setters.
     */
    private X500Principal subject;
    private X500Principal issuer;
    private Date notBefore;
    private Date notAfter;
    private PublicKey publicKey;
    private X509ExtensionRequestSpec extensionSpec;
    /**
     * Read once when the instance is created; later changes to the environment setting do not
     * affect existing templates.
     */
    private boolean subjectSerialNumAutoGen = FipsEnvironment.isAutoGenSerialNum();

    /**
     * Sets the <code>CertTemplate</code> issuer field.
     *
     * @param issuer Entity that has signed and issued the certificate
     */
    public void setIssuer(X500Principal issuer) {
        this.issuer = issuer;
    }

    /**
     * Sets the <code>CertTemplate</code> subject field.
     *
     * @param subject Distinguished name of the X.500 name associated with the subject 
     */
    public void setSubject(X500Principal subject) {
        // Leaves the auto-generation flag as it was; use the two-argument overload to change it.
        this.subject = subject;
    }

    /**
     * Sets the <code>CertTemplate</code> subject field.
     *
     * @param subject Distinguished name of the X.500 name associated with the subject 
     * @param subjectSerialNumAutoGen indicates whether subjectSerialNum will be auto generated
     */
    public void setSubject(X500Principal subject, boolean subjectSerialNumAutoGen) {
        this.subject = subject;
        this.subjectSerialNumAutoGen = subjectSerialNumAutoGen;
    }

    /**
     * Sets the <code>CertTemplate</code> dates.
     *
     * @param notBefore Start date for the certificate's validity period
     * @param notAfter End date for the certificate's validity period
     */
    public void setValidity(Date notBefore, Date notAfter) {
        // Null clears a date. Non-null dates are copied because Date is mutable.
        this.notBefore = notBefore == null ? null : (Date) notBefore.clone();
        this.notAfter = notAfter == null ? null : (Date) notAfter.clone();
    }

    /**
     * Sets the <code>CertTemplate</code> public key field.
     *
     * @param publicKey Public key associated with the new certificate
     */
    public void setPublicKey(PublicKey publicKey) {
        // Null is rejected, so once set the key cannot be cleared. The key is stored by reference.
        if (publicKey == null) {
            throw new IllegalArgumentException("Input cannot be null");
        }
        this.publicKey = publicKey;
    }

    /**
     * Sets the <code>CertTemplate</code> extensions field.
     *
     * @param extensionSpec Extension(s) that may be requested associated with the subject
     */
    public void setExtensions(X509ExtensionRequestSpec extensionSpec) {
        // Null is rejected, so extensions cannot be cleared once set. The spec is cloned on the
        // way in.
        if (extensionSpec == null) {
            throw new IllegalArgumentException("Input cannot be null");
        }
        this.extensionSpec = (X509ExtensionRequestSpec) extensionSpec.clone();
    }

    /**
     * Gets the issuer field.
     *
     * @return the issuer field of this <code>CertTemplate</code>
     */
    public X500Principal getIssuer() {
        // X500Principal is immutable, so it is returned directly.
        return issuer;
    }

    /**
     * Gets the subject field.
     *
     * @return the subject field of this <code>CertTemplate</code>
     */
    public X500Principal getSubject() {
        return subject;
    }

    /**
     * Gets the start date for the certificate.
     *
     * @return the start date for the certificate's validity period
     */
    public Date getNotBefore() {
        // Returns a copy, so changing the result does not move the stored date.
        return (notBefore == null) ? null : (Date) notBefore.clone();
    }

    /**
     * Gets the end date for the certificate.
     *
     * @return the end date for the certificate's validity period
     */
    public Date getNotAfter() {
        return (notAfter == null) ? null : (Date) notAfter.clone();
    }

    /**
     * Gets the public key field.
     *
     * @return the publicKey field of this <code>CertTemplate</code>
     */
    public PublicKey getPublicKey() {
        return publicKey;
    }

    /**
     * Gets the extensions field.
     *
     * @return the extensions field of this <code>CertTemplate</code>
     */
    public X509ExtensionRequestSpec getExtensionSpec() {
        return (extensionSpec == null)
                ? null
                : (X509ExtensionRequestSpec) extensionSpec.clone();
    }

    /**
     * Gets the auto-Generate subject SerialNumber attributes.
     *
     * @return the auto-Generate subject SerialNumber attributes for this <code>CertTemplate</code>
     */
    public boolean isSubjectSerialNumAutoGenEnabled() {
        return subjectSerialNumAutoGen;
    }

    /**
     * Provides a clone of the class.
     * Some fields, if non-<code>null</code>, have their own
     * clones created as well.
     * Cloneable AbstractPublicKeyWrapper objects will have their
     * own clones as well.
     *
     * @return a clone of the class
     */
    @Override
    public Object clone() {

        try {
            // super.clone copies field references. subject and issuer stay shared, which is
            // harmless as they are immutable, while the mutable fields below get their own copies.
            CertTemplateSpec out = (CertTemplateSpec) super.clone();
            if (extensionSpec != null) {
                out.extensionSpec = (X509ExtensionRequestSpec) extensionSpec.clone();
            }
            if (notAfter != null) {
                out.notAfter = (Date) notAfter.clone();
            }
            if (notBefore != null) {
                out.notBefore = (Date) notBefore.clone();
            }
            if (this.publicKey != null) {
                // Only wrapper keys are cloned. Any other PublicKey stays shared between the clone
                // and the original.
                if (this.publicKey instanceof AbstractPublicKeyWrapper) {
                    out.publicKey = (PublicKey) ((AbstractPublicKeyWrapper) publicKey).clone();
                }
            }
            return out;
        } catch (CloneNotSupportedException e) {
            // The class implements Cloneable, so super.clone is not expected to throw. Error
            // signals a broken class setup rather than bad input.
            throw new Error("Object could not be cloned.");
        }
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
        if (!(obj instanceof CertTemplateSpec)) {
            return false;
        }
        CertTemplateSpec ct = (CertTemplateSpec) obj;

        // The auto-generation flag takes part, so templates that differ only in that flag are not
        // equal.
        return (subjectSerialNumAutoGen == ct.subjectSerialNumAutoGen
                && ((subject == null) ? ct.subject == null : subject.equals(ct.subject))
                && ((publicKey == null) ? ct.publicKey == null : publicKey.equals(ct.publicKey))
                && ((extensionSpec == null)
                                            ? ct.extensionSpec == null
                                            : extensionSpec.equals(ct.extensionSpec))
                && ((issuer == null) ? ct.issuer == null : issuer.equals(ct.issuer))
                && ((notAfter == null) ? ct.notAfter == null : notAfter.equals(ct.notAfter))
                && ((notBefore == null) ? ct.notBefore == null : notBefore.equals(ct.notBefore)));
    }

    /**
     * Returns a hash code value for this object.
     *
     * @return a hash code value for this object
     */
    @Override
    public int hashCode() {
        // Hashes the same seven fields equals compares, so equal templates hash alike.
        int out = 7;
        out = DomainParams2.combineHash(out, subject);
        out = DomainParams2.combineHash(out, issuer);
        out = DomainParams2.combineHash(out, notBefore);
        out = DomainParams2.combineHash(out, notAfter);
        out = DomainParams2.combineHash(out, publicKey);
        out = DomainParams2.combineHash(out, extensionSpec);
        out = DomainParams2.combineHash(out, subjectSerialNumAutoGen);
        return out;
    }

    /**
     * Provides a string representation of the certTemplate.
     *
     * @return a string representation of the certTemplate
     */
    @Override
    public String toString() {
        StringBuffer buf = new StringBuffer();

        buf.append("CertTemplateSpec [").append(ArrayUtil.NEWLINE);
        if (issuer != null) {
            buf.append("issuer: ").append(issuer).append(ArrayUtil.NEWLINE);
        }
        // The validity line appears when either date is set. Each date present is followed by ",
        // ".
        if (notBefore != null || notAfter != null) {
            buf.append("validity: ");
            if (notBefore != null) {
                buf.append("notBefore = ").append(notBefore).append(", ");
            }
            if (notAfter != null) {
                buf.append("notAfter = ").append(notAfter).append(", ");
            }
            buf.append(ArrayUtil.NEWLINE);
        }
        if (subject != null) {
            // The auto-generation flag is printed only when a subject is set, though equals and
            // hashCode always use it.
            buf.append("subject: ").append(subject).append(ArrayUtil.NEWLINE);
            buf.append("autoGenSerialNum: ").append(subjectSerialNumAutoGen).append(ArrayUtil.NEWLINE);
        }
        if (publicKey != null) {
            buf.append("publicKey: ").append(publicKey).append(ArrayUtil.NEWLINE);
        }
        if (extensionSpec != null) {
            buf.append("extensions: ").append(extensionSpec);
        }
        buf.append("]");

        return buf.toString();
    }
}
