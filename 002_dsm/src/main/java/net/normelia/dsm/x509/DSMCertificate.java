/*
 * Wraps an X509Certificate and gives it an identity: the SHA-1 thumbprint of its encoded form,
 * computed once at construction and used by equals and hashCode, so two wrappers of the same
 * encoding are equal. Most accessors delegate to the wrapped certificate, and encoding errors
 * become DSMException. The SignedObj checks compare canonical subject and issuer names and verify
 * the signature with another certificate's public key. Key usage is read from the KeyUsage
 * extension into a set of KeyUsageBit values.
 */
package net.normelia.dsm.x509;

import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.Principal;
import java.security.PublicKey;
import java.security.SignatureException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

import javax.security.auth.x500.X500Principal;

import net.normelia.dsm.DSMException;

import org.bouncycastle.util.encoders.Hex;

/**
 * 数字证书封装
 */
public class DSMCertificate implements SignedObj {

    /**
     * the certificate that will be used
     */
    private X509Certificate x509Certificate;
    /**
     * unique id
     */
    private String uId;

    /**
     * The only way to build an instance; it fails with DSMException if the encoding or the SHA-1
     * digest cannot be obtained.
     */
    public static final DSMCertificate getInstance(X509Certificate cert) throws DSMException {
        return new DSMCertificate(cert);

    }

    private DSMCertificate(X509Certificate x509Certificate) throws DSMException {

        this.x509Certificate = x509Certificate;
        this.uId = calculateThumbprint();
    }

    private String calculateThumbprint() throws DSMException {
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-1");
            byte[] digest = md.digest(getEncoded());
            // Gives 40 lowercase hex characters for the 20-byte digest.
            return Hex.toHexString(digest);
        } catch (NoSuchAlgorithmException e) {
            throw new DSMException("Algorithm not found for unique id generation", e);
        }
    }

    @Override
    public boolean isSelfSigned() {
        // Only names are compared, canonicalized so that differences in case and spacing do not
        // matter; the signature itself is not checked here.
        String subjectName = x509Certificate.getSubjectX500Principal().getName(X500Principal.CANONICAL);
        String issuerName = x509Certificate.getIssuerX500Principal().getName(X500Principal.CANONICAL);
        return subjectName.equals(issuerName);
    }

    @Override
    public boolean isSignedBy(DSMCertificate issuerCertificate) throws DSMException {

        PublicKey publicKey = issuerCertificate.getCertificate().getPublicKey();
        try {
            // A signature that does not match surfaces as SignatureException and yields false.
            // Key, encoding, algorithm or provider problems are rethrown as DSMException instead
            // of being read as a negative answer.
            this.x509Certificate.verify(publicKey);
            return true;
        } catch (SignatureException e) {
            return false;
        } catch (InvalidKeyException | CertificateException | NoSuchAlgorithmException | NoSuchProviderException e) {
            throw new DSMException("Failed to verify certificate", e);
        }
    }

    public Date getNotAfter() {
        return x509Certificate.getNotAfter();
    }

    public Date getNotBefore() {
        return x509Certificate.getNotBefore();
    }

    public X509Certificate getCertificate() {
        return x509Certificate;
    }




    public byte[] getSignature() {
        return x509Certificate.getSignature();
    }

    public PublicKey getPublicKey() {
        return x509Certificate.getPublicKey();
    }

    /**
     * Returns the DER encoding, which is also the input to the thumbprint.
     */
    public byte[] getEncoded() throws DSMException {
        try {
            return x509Certificate.getEncoded();
        } catch (CertificateEncodingException e) {
            throw new DSMException("Failed to get encoding", e);
        }
    }


    public BigInteger getSerialNumber() {
        return x509Certificate.getSerialNumber();
    }


    public Principal getSubjectDN() {
        return x509Certificate.getSubjectDN();
    }

    public X500Principal getSubjectX500Principal() {
        return x509Certificate.getSubjectX500Principal();
    }

    public Principal getIssuerDN() {
        return x509Certificate.getIssuerDN();
    }

    public X500Principal getIssuerX500Principal() {
        return x509Certificate.getIssuerX500Principal();
    }


    /**
     * Builds the whole set again on every call.
     */
    public boolean checkKeyUsage(KeyUsageBit keyUsageBit) {
        Set<KeyUsageBit> keyUsageBits = this.getKeyUsageBits();
        return keyUsageBits.contains(keyUsageBit);
    }

    public Set<KeyUsageBit> getKeyUsageBits() {
        Set<KeyUsageBit> keyUsageBits = new HashSet<>();
        boolean[] keyUsageArray = x509Certificate.getKeyUsage();
        // certificates without a KeyUsage extension have no key usage bits
        if (keyUsageArray == null) {
            return keyUsageBits;
        }
        // For each enum constant, its getIndex value selects the flag in the extension's boolean
        // array, and each set flag adds that constant.
        for (KeyUsageBit keyUsageBit : KeyUsageBit.values()) {
            if (keyUsageArray[keyUsageBit.getIndex()]) {
                keyUsageBits.add(keyUsageBit);
            }
        }
        return keyUsageBits;
    }

    public String getUId() {
        return uId;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        } else if (obj == null || !(obj instanceof DSMCertificate)) {
            return false;
        }
        DSMCertificate other = (DSMCertificate) obj;
        // Equality rests only on the thumbprint, so it agrees with hashCode below and with the id
        // keys used in CertificateCache.
        return this.getUId().equals(other.getUId());
    }

    @Override
    public final int hashCode() {
        return getUId().hashCode();
    }

    @Override
    public String toString() {
        StringBuffer out = new StringBuffer();
        // Shows the issuer name, not the subject.
        out.append("DSMCertificate: ").append(x509Certificate.getIssuerX500Principal().toString());
        return out.toString();
    }

}
