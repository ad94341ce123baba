/*
 * Holds the mutable settings for one signing operation, read and written through plain accessors
 * with no checks except a null test on the profile. The digest and encryption algorithms are not
 * stored on their own but derived on each call from the chosen signature algorithm, so changing
 * that one field changes both. Defaults are RSA with SHA-256, an empty certificate chain, both
 * ignore flags off and chain validation limited to the trusted certificate source; every other
 * field stays null until set.
 */
package net.normelia.dsm;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.normelia.dsm.doc.DocOutStream;
import net.normelia.dsm.revocation.CertificateChainValidation;
import net.normelia.dsm.revocation.RevocationInfoSource;
import net.normelia.dsm.x509.DSMCertificate;

public abstract class AbstractSignatureParameters {

    /**
     * Null until set; no current time is filled in here.
     */
    private Date signingDatetime;

    // by default
    private SignatureAlgorithm signatureAlgorithm = SignatureAlgorithm.RSA_SHA256;

    private SignaturePackaging signaturePackaging;
    private SignatureProfile signatureProfile;
    private DSMCertificate signingCertificate;

    /**
     * Starts as an empty, mutable list, so the getter returns null only if a caller has passed
     * null to the setter.
     */
    private List<DSMCertificate> certificateChain = new ArrayList<>();

    private boolean ignoreRevocationInfo = false;

    private DocOutStream detachedContents;

    private boolean ignoreExpiryDate = false;

    private RevocationInfoSource revocationSrc;

    /**
     * Default mode for chain validation unless a caller overrides it.
     */
    private CertificateChainValidation certChainValidation = CertificateChainValidation.TRUSTED_CERTIFICATE_SOURCE_ONLY;

    public SignaturePackaging getSignaturePackaging() {
        return signaturePackaging;
    }

    public void setSignaturePackaging(SignaturePackaging signaturePackaging) {
        this.signaturePackaging = signaturePackaging;
    }

    public void setSignatureAlgorithm(SignatureAlgorithm signatureAlgorithm) {
        this.signatureAlgorithm = signatureAlgorithm;
    }

    public SignatureAlgorithm getSignatureAlgorithm() {
        return signatureAlgorithm;
    }

    /**
     * Delegates to the signature algorithm, so it throws NullPointerException if that field was
     * set to null; the same holds for getEncryptionAlgorithm.
     */
    public DigestAlgorithm getDigestAlgorithm() {
        return signatureAlgorithm.getDigestAlgorithm();
    }

    public EncryptionAlgorithm getEncryptionAlgorithm() {
        return signatureAlgorithm.getEncryptionAlgorithm();
    }

    /**
     * signing certificate
     */
    public DSMCertificate getSigningCertificate() {
        return signingCertificate;
    }

    public void setSigningCertificate(DSMCertificate signingCertificate) {
        this.signingCertificate = signingCertificate;
    }

    /**
     * certificate chain
     */
    public List<DSMCertificate> getCertificateChain() {
        // Returns the stored list itself, so adding to it changes these parameters directly.
        return certificateChain;
    }

    /**
     * Keeps the caller's list reference without copying; null is accepted and is then returned by
     * the getter.
     */
    public void setCertificateChain(List<DSMCertificate> certificateChain) {
        this.certificateChain = certificateChain;
    }

    public SignatureProfile getSignatureProfile() {
        return signatureProfile;
    }

    public void setSignatureProfile(SignatureProfile signatureProfile) {
        // The only setter that rejects null, failing at once rather than later when the profile is
        // read.
        if (signatureProfile == null) {
            throw new NullPointerException("signatureProfile");
        }
        this.signatureProfile = signatureProfile;
    }

    public boolean isIgnoreRevocationInfo() {
        return ignoreRevocationInfo;
    }

    public void setIgnoreRevocationInfo(boolean ignoreRevocationInfo) {
        this.ignoreRevocationInfo = ignoreRevocationInfo;
    }

    public DocOutStream getDetachedContents() {
        return detachedContents;
    }

    public void setDetachedContents(DocOutStream detachedContents) {
        this.detachedContents = detachedContents;
    }

    public Date getSigningDatetime() {
        return signingDatetime;
    }

    public void setSigningDatetime(Date signingDateTime) {
        this.signingDatetime = signingDateTime;
    }

    public boolean isIgnoreExpiryDate() {
        return ignoreExpiryDate;
    }

    public void setIgnoreExpiryDate(boolean ignoreExpiryDate) {
        this.ignoreExpiryDate = ignoreExpiryDate;
    }

    public RevocationInfoSource getRevocationInfoSource() {
        return revocationSrc;
    }

    public void setRevocationInfoSource(RevocationInfoSource revocationSrc) {
        this.revocationSrc = revocationSrc;
    }

    public CertificateChainValidation getCertChainValidation() {
        return certChainValidation;
    }

    public void setCertChainValidation(CertificateChainValidation certChainValidation) {
        this.certChainValidation = certChainValidation;
    }

}
