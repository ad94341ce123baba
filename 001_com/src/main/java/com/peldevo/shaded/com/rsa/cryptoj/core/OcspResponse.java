/*
 * Decodes an OCSP response once, at construction, and classifies it. Anything other than a
 * successful basic response is reduced to a status code and a message, never an exception. Only a
 * successful one keeps the decoded BasicOCSPResponse, and getStatus works from that. It first
 * verifies the signature over the raw ResponseData bytes with the caller's responder key. It then
 * searches the single responses for the certificate by serial number and issuer name hash, and
 * rejects a stale entry before reporting good, revoked or unknown.
 */
package com.peldevo.shaded.com.rsa.cryptoj.core;

import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;
import java.security.MessageDigest;
import java.security.PublicKey;
import java.security.Signature;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * An OCSP response (RFC 6960, 4.2). Only basic responses are read. The status of a
 * certificate is given only after the signature of the response has been checked with the
 * responder's key.
 */
public final class OcspResponse
{
    /** The basic response type, id-pkix-ocsp-basic. */
    private static final String BASIC_RESPONSE = "1.3.6.1.5.5.7.48.1.1";

    /** Texts of the responseStatus values. */
    private static final String[] STATUS_TEXTS = {
        "successful", "malformedRequest", "internalError", "tryLater", null, "sigRequired", "unauthorized",
    };

    /**
     * The decoded responseStatus, or -1 whenever the encoding could not be read or is not a usable
     * successful basic response.
     */
    private final int responseStatus;

    private final String statusMessage;

    /**
     * Non-null only when responseStatus is 0; isSuccessful relies on both.
     */
    private final Asn1Value basicResponse;

    /**
     * The status of one certificate: 0 good, 1 revoked, 2 unknown.
     */
    public static final class CertStatus
    {
        private final int statusCode;

        private final Date revocationTime;

        CertStatus(int statusCode, Date revocationTime)
        {
            this.statusCode = statusCode;
            this.revocationTime = revocationTime;
        }

        /**
         * @return 0 good, 1 revoked, 2 unknown
         */
        public int getStatusCode()
        {
            return statusCode;
        }

        /**
         * @return the revocation time of a revoked certificate, else {@code null}
         */
        public Date getRevocationTime()
        {
            // A fresh Date on each call, since Date is mutable.
            return revocationTime == null ? null : new Date(revocationTime.getTime());
        }
    }

    /**
     * @param context the FIPS 140 context
     * @param devices the devices to prefer
     * @param encoded the DER of the OCSP response; an invalid one gives an unsuccessful
     *        response
     */
    public OcspResponse(FipsContext context, List<Device> devices, byte[] encoded)
    {
        // Starts at -1 so that any failure path leaves the response unsuccessful.
        int status = -1;
        String message;
        Asn1Value basic = null;
        try {
            Asn1Value response = Asn1Codec.decode("OCSPResponse", encoded);
            status = ((AsnInteger) response.getComponent(0)).toInt();
            Asn1Value responseBytes = response.getComponent(1);
            // A non-zero status is kept as it is, and the response bytes are ignored.
            if (status != 0) {
                // Looks the status up in the table without going past its end. For example, 6
                // gives unauthorized. Status 4 hits the null entry, and 9 lies beyond the seven
                // entries, so both print as the plain number.
                String text = status < STATUS_TEXTS.length ? STATUS_TEXTS[status] : null;
                message = "OCSP response status: " + (text == null ? String.valueOf(status) : text);
            } else if (responseBytes == null) {
                // A success claim without a body is treated as unreadable.
                status = -1;
                message = "Successful OCSP response without response bytes.";
            } else if (!BASIC_RESPONSE.equals(((AlgorithmId) responseBytes.getComponent(0)).getOid())) {
                status = -1;
                message = "Unsupported OCSP response type: " + responseBytes.getComponent(0);
            } else {
                basic = Asn1Codec.decode("BasicOCSPResponse",
                                         ((Asn1ByteArray) responseBytes.getComponent(1)).getBytes());
                message = "successful";
            }
        } catch (Asn1DecodeException e) {
            status = -1;
            basic = null;
            message = "Invalid OCSP response encoding: " + e.getMessage();
        } catch (ClassCastException e) {
            status = -1;
            basic = null;
            message = "Invalid OCSP response encoding.";
        }
        this.responseStatus = status;
        this.statusMessage = message;
        this.basicResponse = basic;
    }

    /**
     * @return whether the response is a successful basic response
     */
    public boolean isSuccessful()
    {
        return responseStatus == 0 && basicResponse != null;
    }

    /**
     * @return the response status in words, or why the response could not be read
     */
    public String getStatusMessage()
    {
        return statusMessage;
    }

    /**
     * @param cert the certificate
     * @param responderKey the responder's public key, which must verify the response
     * @return the status of the certificate, or {@code null} if the response has none for it
     * @throws InvalidAlgorithmParameterException if the response is not successful, its
     *         signature does not verify, its algorithms are not available, or the status
     *         for the certificate is past its next update
     */
    public CertStatus getStatus(X509Certificate cert, PublicKey responderKey) throws InvalidAlgorithmParameterException
    {
        // Nothing is read from an unsuccessful response; its stored message becomes the exception
        // text.
        if (!isSuccessful()) {
            throw new InvalidAlgorithmParameterException(statusMessage);
        }
        // The ResponseData bytes as received; using them rather than a re-encoding keeps the check
        // on exactly the bytes the responder signed.
        byte[] tbs = ((AnyValue) basicResponse.getComponent(0)).getBytes();
        // The signatureAlgorithm is turned into a provider algorithm name; null means it has none.
        String algorithm = new ValueReader(basicResponse.getComponent(1)).getText();
        if (algorithm == null) {
            throw new InvalidAlgorithmParameterException("Unsupported OCSP response signature algorithm.");
        }
        try {
            Signature verifier = Signature.getInstance(algorithm);
            verifier.initVerify(responderKey);
            verifier.update(tbs);
            // The signature value is taken from the BIT STRING's octets.
            if (!verifier.verify(((Asn1Octets) basicResponse.getComponent(2)).getOctets())) {
                throw new InvalidAlgorithmParameterException("OCSP response signature is not valid.");
            }
        } catch (GeneralSecurityException e) {
            // The invalid-signature exception thrown just above is itself a
            // GeneralSecurityException, so it is rethrown unchanged instead of being wrapped.
            if (e instanceof InvalidAlgorithmParameterException) {
                throw (InvalidAlgorithmParameterException) e;
            }
            throw new InvalidAlgorithmParameterException("OCSP response signature could not be checked: "
                                                         + e.getMessage());
        }

        // The list of single responses is read only after the signature has verified.
        Asn1Value responses = Asn1Codec.decode("ResponseData", tbs).getComponent(3);
        BigInteger serial = cert.getSerialNumber();
        byte[] issuerName = cert.getIssuerX500Principal().getEncoded();
        for (int i = 0; i < responses.size(); i++) {
            Asn1Value single = responses.getComponent(i);
            Asn1Value certId = single.getComponent(0);
            // The serial number is the cheapest test, so it runs first.
            if (!serial.equals(((AsnInteger) certId.getComponent(3)).toBigInteger())) {
                continue;
            }
            // The name hash is recomputed with the digest named by this CertID; an entry with an
            // unknown digest is skipped rather than failing the whole lookup.
            String digest = OcspEncoder.digestName(new AlgorithmIdentifier(certId.getComponent(0)).getAlgorithmOid()
                                                                                            .toString());
            if (digest == null) {
                continue;
            }
            try {
                // Hashing the issuer's DER name must give the stored issuerNameHash; an
                // unavailable digest also just skips the entry.
                byte[] nameHash = MessageDigest.getInstance(digest).digest(issuerName);
                if (!Arrays.equals(nameHash, ((Asn1ByteArray) certId.getComponent(1)).getBytes())) {
                    continue;
                }
            } catch (GeneralSecurityException e) {
                continue;
            }
            Asn1Value nextUpdate = single.getComponent(3);
            // A nextUpdate already in the past ends the lookup with an exception; an entry with no
            // nextUpdate is accepted.
            if (nextUpdate != null && ((Asn1Time) nextUpdate).getDate().before(new Date())) {
                throw new InvalidAlgorithmParameterException("OCSP response is out of date.");
            }
            Asn1Value status = single.getComponent(1);
            // The context tag number of the CHOICE alternative is the status code: [0] good, [1]
            // revoked, [2] unknown.
            int code = Asn1Codec.getTagNumber(status.getTag());
            // Only a revoked entry carries a revocationTime, as its first component.
            Date revoked = code == 1 ? ((Asn1Time) status.getComponent(0)).getDate() : null;
            // The first matching entry wins; later entries for the same certificate are not
            // examined.
            return new CertStatus(code, revoked);
        }
        // Null when the verified response has no entry for this certificate.
        return null;
    }
}
