/*
 * Builds the DER of an OCSP request about a single certificate. The CertID is computed from the
 * certificate's issuer name, its serial number and the issuer's key. It is wrapped in one Request
 * inside a TBSRequest, which is encoded to DER once. When signing is enabled and certificates are
 * configured, those exact bytes are signed, and the algorithm, signature and certificate encodings
 * are attached. Otherwise the signature part stays null. The finished encoding and the CertID are
 * kept for later reads.
 */
package com.peldevo.shaded.com.rsa.cryptoj.core;

import com.peldevo.shaded.com.rsa.jcp.OCSPResponderConfig;

import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.cert.CertificateEncodingException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;

/**
 * An OCSP request (RFC 6960, 4.1) for the status of one certificate. When the responder
 * configuration enables signing, the request is signed with its key and algorithm, names the
 * first of its certificates as requestor and carries those certificates.
 */
public final class OcspRequest
{
    /**
     * The complete OCSPRequest DER, fixed at construction; only copies of it leave the object.
     */
    private final byte[] encoded;

    /**
     * Kept for package-level access through getCertId.
     */
    private final Asn1Value certId;

    /**
     * @param context the FIPS 140 context
     * @param devices the devices to prefer
     * @param cert the certificate whose status is asked
     * @param issuerKey the public key of its issuer
     * @param config the responder configuration (digest for the CertID, signing)
     * @param extensions the DER of the request Extensions, or {@code null} for none
     * @throws Asn1DecodeException if the extensions are not a valid encoding
     * @throws InvalidAlgorithmParameterException if the digest or signing algorithm is not
     *         available or signing fails
     */
    public OcspRequest(FipsContext context, List<Device> devices, X509Certificate cert, PublicKey issuerKey,
                       OCSPResponderConfig config, byte[] extensions)
        throws InvalidAlgorithmParameterException
    {
        // Extensions are decoded first, so a malformed encoding fails before any digest or signing
        // work; null means the TBSRequest carries no extensions.
        Asn1Value requestExtensions = extensions == null ? null : Asn1Codec.decode("Extensions", extensions);
        try {
            this.certId = OcspEncoder.certId(config.getDigestAlgorithm(),
                                             cert.getIssuerX500Principal().getEncoded(), issuerKey,
                                             cert.getSerialNumber());
        } catch (GeneralSecurityException e) {
            // Digest failures while building the CertID surface as the constructor's single
            // checked exception type, keeping only the message.
            throw new InvalidAlgorithmParameterException(e.getMessage());
        }
        // The Request carries no singleRequestExtensions.
        Asn1Value request = Asn1Codec.encode("Request", new Object[] { certId, null });

        Asn1Value requestorName = null;
        // Signing is decided once here: a non-null certs list both selects a requestorName and
        // triggers signing below.
        List<X509Certificate> certs = config.isSigningEnabled() ? config.getExtraCerts() : null;
        if (certs != null) {
            Asn1Value name = Asn1Codec.decode("Name", certs.get(0).getSubjectX500Principal().getEncoded());
            // The first certificate's subject becomes a directoryName, the [4] alternative of
            // GeneralName.
            requestorName = Asn1Codec.encode("GeneralName", name.withExplicitTag(Asn1Codec.contextTag(4)));
        }
        // The version is left null, and the requestList holds exactly one Request.
        Asn1Value tbsRequest = Asn1Codec.encode("TBSRequest", new Object[] {
            null, requestorName, new Object[] { request }, requestExtensions });
        // These bytes are both what is signed and what is embedded, so the signature covers
        // exactly the TBSRequest that is sent.
        byte[] tbs = Asn1Codec.encodeDer(tbsRequest);

        Asn1Value signature = null;
        if (certs != null) {
            String algorithm = config.getSigningAlgorithm();
            String oid = ValueReader.oidOf(algorithm);
            // An algorithm without a known OID cannot be named in the AlgorithmIdentifier, so it
            // is rejected before any signing.
            if (oid == null) {
                throw new InvalidAlgorithmParameterException("Unknown signing algorithm: " + algorithm);
            }
            List<Object> encodedCerts = new ArrayList<Object>();
            byte[] signatureBytes;
            try {
                Signature signer = Signature.getInstance(algorithm);
                signer.initSign(config.getSigningKey());
                signer.update(tbs);
                signatureBytes = signer.sign();
                // All configured certificates are included, in list order, so the requestor's
                // certificate comes first.
                for (X509Certificate c : certs) {
                    encodedCerts.add(c.getEncoded());
                }
            } catch (CertificateEncodingException e) {
                throw new InvalidAlgorithmParameterException(e.getMessage());
            } catch (GeneralSecurityException e) {
                throw new InvalidAlgorithmParameterException(e.getMessage());
            }
            // Identifiers under this arc get an explicit NULL parameter; for every other OID the
            // parameters are omitted.
            Object algorithmId = oid.startsWith("1.2.840.113549.1.1.")
                ? new Object[] { new AlgorithmId(oid), new AsnNullValue() } : new Object[] { new AlgorithmId(oid), null };
            // The signature is encoded with the type of OCSPRequest's second component, so it
            // carries that component's tagging rather than that of a bare Signature.
            signature = Asn1Codec.encode(Asn1Registry.INSTANCE.lookup("OCSPRequest").componentAt(1),
                                         new Object[] { algorithmId, signatureBytes, encodedCerts });
        }
        // The DER that was signed, not tbsRequest, is handed over; without signing the second
        // component is null, giving an unsigned request.
        this.encoded = Asn1Codec.encodeDer(Asn1Codec.encode("OCSPRequest", new Object[] { tbs, signature }));
    }

    /**
     * @return a copy of the DER encoding of the request
     */
    public byte[] getEncoded()
    {
        // A clone, so callers cannot alter the stored encoding.
        return encoded.clone();
    }

    /**
     * @return the CertID of the certificate asked about
     */
    Asn1Value getCertId()
    {
        return certId;
    }
}
