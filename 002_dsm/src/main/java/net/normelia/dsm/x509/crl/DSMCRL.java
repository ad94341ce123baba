/*
 * Wraps a JDK X509CRL with what a revocation check needs: whether an issuer certificate's key
 * signed it, whether a certificate is listed, and its update dates. Instances come only from
 * getInstance, which fixes the issuer id from the CRL issuer's X.500 principal string.
 * CachedCRLSource keys its map on that id, and equals treats two CRLs as equal when the id and
 * thisUpdate match.
 */
package net.normelia.dsm.x509.crl;

import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SignatureException;
import java.security.cert.CRLException;
import java.security.cert.X509CRL;
import java.security.cert.X509CRLEntry;
import java.util.Base64;
import java.util.Date;

import lombok.extern.slf4j.Slf4j;

import net.normelia.dsm.DSMException;
import net.normelia.dsm.x509.DSMCertificate;
import net.normelia.dsm.x509.SignedObj;

/**
 * The CRL administered by the CA.
 *
 */
@Slf4j
public class DSMCRL implements SignedObj {

    // The raw Java object.
    private X509CRL x509CRL;

    /**
     * Set once in the constructor from the issuer principal's toString, so all CRLs from the same
     * issuer name share it.
     */
    private String issuerId;

    public static final DSMCRL getInstance(X509CRL x509CRL) throws DSMException {
        return new DSMCRL(x509CRL);
    }

    private DSMCRL(X509CRL x509CRL) throws DSMException {
        this.x509CRL = x509CRL;
        try {
            MessageDigest.getInstance("SHA-1");
            this.issuerId = x509CRL.getIssuerX500Principal().toString();
        } catch (NoSuchAlgorithmException e) {
            throw new DSMException("Algorithm not found for unique id generation", e);
        }
    }



    @Override
    public boolean isSelfSigned() {
        // Always false. A CRL is checked instead through isSignedBy against an issuer certificate.
        return false;
    }


    @Override
    public boolean isSignedBy(DSMCertificate issuerCertificate) throws DSMException {
        // A bad signature is logged and yields false. Key, encoding, algorithm or provider
        // problems are raised as DSMException, so a caller can tell a wrong signer from a broken
        // setup.
        try {
            x509CRL.verify(issuerCertificate.getCertificate().getPublicKey());
            return true;
        } catch (SignatureException e) {
            log.error("Signature Exception", e);
        } catch (InvalidKeyException | CRLException | NoSuchAlgorithmException | NoSuchProviderException e) {
            throw new DSMException("Failed to validate CRL", e);
        }
        return false;
    }


    public boolean isRevoked(DSMCertificate certificate) {
        // Any entry found counts as revoked, whatever its reason.
        X509CRLEntry entry = x509CRL.getRevokedCertificate(certificate.getCertificate());
        if (null == entry) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * @return encoded bytes.
     */
    public byte[] getEncoded() throws DSMException {
        try {
            return x509CRL.getEncoded();
        } catch (CRLException e) {
            throw new DSMException("Failed to get encoding", e);
        }
    }

    public Date getThisUpdate() {
        return x509CRL.getThisUpdate();
    }

    public Date getNextUpdate() {
        return x509CRL.getNextUpdate();
    }

    public String getIssuerId() {
        return issuerId;
    }

    public X509CRL getX509CRL() {
        return x509CRL;
    }

    @Override
    public final boolean equals(
            Object obj) {
        if (this == obj) {
            return true;
        }

        if (obj != null && obj instanceof DSMCRL) {
            DSMCRL o2 = (DSMCRL) obj;
            // Equality ignores the entries themselves: two CRLs with the same issuer name and the
            // same thisUpdate compare equal even if they list different certificates.
            return (getIssuerId().equals(o2.getIssuerId())) && (getThisUpdate().equals(o2.getThisUpdate()));
        }

        return false;
    }


    @Override
    public String toString() {
        StringBuffer out = new StringBuffer();
        // Shows the Base64 of the signature bytes as a compact identifier instead of the whole
        // CRL.
        out.append("DSMCRL: ").append(Base64.getEncoder().encodeToString(x509CRL.getSignature()));
        return out.toString();
    }

}
