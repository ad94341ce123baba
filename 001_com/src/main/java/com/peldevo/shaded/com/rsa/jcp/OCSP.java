package com.peldevo.shaded.com.rsa.jcp;

import com.peldevo.shaded.com.rsa.cryptoj.core.Asn1Codec;
import com.peldevo.shaded.com.rsa.cryptoj.core.Asn1DecodeException;
import com.peldevo.shaded.com.rsa.cryptoj.core.Asn1Value;
import com.peldevo.shaded.com.rsa.cryptoj.core.ControlType;
import com.peldevo.shaded.com.rsa.cryptoj.core.FipsContext;
import com.peldevo.shaded.com.rsa.cryptoj.core.GlobalFipsContext;
import com.peldevo.shaded.com.rsa.cryptoj.core.KeyAlgorithms;
import com.peldevo.shaded.com.rsa.cryptoj.core.OcspConnection;
import com.peldevo.shaded.com.rsa.cryptoj.core.OcspEncoder;
import com.peldevo.shaded.com.rsa.cryptoj.core.OcspRequest;
import com.peldevo.shaded.com.rsa.cryptoj.core.OcspResponse;
import com.peldevo.shaded.com.rsa.jsafe.crypto.FIPS140Context;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidParameterException;
import java.security.PublicKey;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;

/**
 * Low-level utility class used to send and check OCSP requests.
 */
public final class OCSP {

    /**
     * Static utility class; it is never instantiated.
     */
    private OCSP() {
    }

    /**
     * Constructs an OCSPRequest with the input certificate and sends it to the
     * specified OCSP responder.
     * 
     * @param responderURL
     *            String containing URL of the OCSP responder to send the OCSP
     *            request to.
     * @param cert
     *            X509Certificate whose revocation status is to be checked.
     * @param issuerKey
     *            The public key of the issuer of the certificate.
     * 
     * @return byte array DER encoding of received OCSP response.
     * 
     * @throws OCSPException
     *             This exception is thrown if the OCSP request was
     *             unsuccessful.
     */
    public static byte[] sendRequest(final String responderURL,
            final X509Certificate cert, final PublicKey issuerKey)
            throws OCSPException {
        // The empty list makes createRequestExtensions generate a nonce, so requests built by this
        // overload always carry one.
        return sendRequest(responderURL, cert, issuerKey,
                createRequestExtensions(new ArrayList<byte[]>()));
    }

    /**
     * Constructs an OCSPRequest with the input certificate and extensions, and
     * sends it to the specified OCSP responder.
     * 
     * @param responderURL
     *            String containing URL of the OCSP responder to send the OCSP
     *            request to.
     * @param cert
     *            X509Certificate whose revocation status is to be checked.
     * @param issuerKey
     *            The public key of the issuer of the certificate.
     * @param extensionsADER
     *            byte array DER encoding of OCSP extensions.
     * 
     * @return byte array DER encoding of received OCSP response.
     * 
     * @throws OCSPException
     *             This exception is thrown if the extensions are invalid or
     *             the OCSP request was unsuccessful.
     */
    public static byte[] sendRequest(final String responderURL,
            final X509Certificate cert, final PublicKey issuerKey,
            final byte[] extensionsADER) throws OCSPException {
        // One FIPS context is read here and used for both the request and the connection.
        final FipsContext fipsContext = GlobalFipsContext.getCurrentContext();

        final OcspRequest request;
        try {
            // Malformed extensions are reported only as OCSPException, without the decoder's
            // detail. The responder URL is also wrapped in a fresh responder config for the
            // request.
            request = new OcspRequest(fipsContext, KeyAlgorithms.DEFAULT, cert,
                    issuerKey, new OCSPResponderConfig(responderURL),
                    extensionsADER);
        } catch (final Asn1DecodeException e) {
            throw new OCSPException("Invalid DER-encoded extensions.");
        } catch (final InvalidAlgorithmParameterException e) {
            throw new OCSPException(e.getMessage());
        }

        final OcspConnection con = new OcspConnection(fipsContext,
                KeyAlgorithms.DEFAULT);

        // send signals failure by returning null rather than throwing. The reason is then read
        // from the connection.
        final byte[] ADER = con.send(request, responderURL, null);

        if (ADER == null) {
            throw new OCSPException("OCSP request was unsuccessful: "
                    + con.getErrorMessage());
        } else {
            return ADER;
        }
    }

    /**
     * Parse the input OCSP response and return the revocation status that it
     * contains for the input cert. The signature of the response will be
     * validated using the input responder's public key. The input responder's
     * public key should be derived from a trusted certificate after CertPath
     * validation.
     * 
     * @param responseADER
     *            byte array DER encoding of OCSP response with status
     *            information for the input cert.
     * @param cert
     *            X509Certificate whose revocation status is to be checked.
     * @param responderPublicKey
     *            The public key of the OCSP responder.
     * 
     * @return OCSPStatusType indicating the revocation status of cert, as
     *         indicated by the OCSP response.
     * 
     * @throws OCSPException
     *             Thrown if the response is not successful, cannot be
     *             processed, or contains no status for the input cert.
     */
    public static OCSPStatusType checkRevocationStatus(final byte[] responseADER,
            final X509Certificate cert, final PublicKey responderPublicKey)
            throws OCSPException {
        final FipsContext fipsContext = GlobalFipsContext.getCurrentContext();
        final OcspResponse response = new OcspResponse(fipsContext,
                KeyAlgorithms.DEFAULT, responseADER);

        // An unsuccessful response status is rejected before any signature or status lookup.
        if (!response.isSuccessful()) {
            throw new OCSPException(response.getStatusMessage());
        }

        final OcspResponse.CertStatus status;
        try {
            // The response is checked against responderPublicKey here. A null result means the
            // response has no entry for cert.
            status = response.getStatus(cert, responderPublicKey);
        } catch (final InvalidAlgorithmParameterException e) {
            throw new OCSPException(e);
        }

        if (status == null) {
            throw new OCSPException(
                    "Response did not contain status for specified certificate.");
        }

        // fromCode accepts only codes 0 to 2. Any other code throws
        // ArrayIndexOutOfBoundsException.
        return OCSPStatusType.fromCode(status.getStatusCode());
    }

    /**
     * Create an OCSP nonce extension for the input nonce, and encode it as a
     * DER byte array. For a nonce to be useful it should at least be
     * unpredictable to an attacker.
     * 
     * @param nonce
     *            The OCSP nonce used to prevent replay attacks and should be
     *            freshly generated.
     * 
     * @return byte array DER encoding of the created OCSP nonce extension.
     */
    public static byte[] createNonceExtension(final byte[] nonce) {
        // Encodes exactly one Extension. The caller supplies the nonce bytes.
        return Asn1Codec.encodeCer(OcspEncoder.encodeNonce(nonce));
    }

    /**
     * Combine the input extensions into an encoded Extensions structure,
     * adding a nonce extension if none of the inputs is one.
     * 
     * @param extensionADER
     *            byte array DER encodings of OCSP extensions.
     * 
     * @return byte array encoding of the OCSP extensions.
     * 
     * @throws java.security.InvalidParameterException
     *             Exception thrown if the input extension has an invalid
     *             encoding.
     */
    public static byte[] createRequestExtensions(
            final List<byte[]> extensionADER) {
        boolean foundNonce = false;
        final List<Asn1Value> extensionsList = new ArrayList<Asn1Value>();

        // Input order is kept. Extensions are decoded only to check their type, and duplicates are
        // kept as given.
        for (final byte[] element : extensionADER) {
            try {
                final Asn1Value ext = Asn1Codec.decode("Extension", //$NON-NLS-1$
                        element, 0);

                if (ext.get("extnID").equals( //$NON-NLS-1$
                        ControlType.OCSP_NONCE.getOid())) {
                    foundNonce = true;
                }

                extensionsList.add(ext);
            } catch (final Asn1DecodeException e) {
                // One bad element fails the whole call with an unchecked exception, and no partial
                // result is returned.
                throw new InvalidParameterException(
                        "Input contained invalid extension encoding."); //$NON-NLS-1$
            }
        }

        // A generated nonce is appended last, only when the input has none. An empty list yields
        // an Extensions value holding just that nonce.
        if (!foundNonce) {
            extensionsList.add(OcspEncoder.newNonce());
        }

        return Asn1Codec.encodeCer(Asn1Codec.encode("Extensions", //$NON-NLS-1$
                extensionsList));
    }

    /**
     * Creates and encodes a responderID that can be used in an ocsp request.
     * 
     * @param cert
     *            X509Certificate representing the cert of the signer.
     * @param byName
     *            true if the byName form is to be created, false for the byKey
     *            form
     * @param fipsCtx
     *            the FIPS 140 context to use.
     * 
     * @return byte array encoding of the responderID.
     */
    public static byte[] createResponderIDBytes(final X509Certificate cert,
            final boolean byName, final FIPS140Context fipsCtx) {
        // The FIPS140Context is converted to the internal context type before use.
        return buildResponderId(cert, byName,
                com.peldevo.shaded.com.rsa.jsafe.provider.FipsContextConverter.convert(fipsCtx));
    }

    public static byte[] createResponderIDBytes(final X509Certificate cert,
            final boolean byName) {
        // Uses the current global FIPS context.
        return buildResponderId(cert, byName,
                GlobalFipsContext.getCurrentContext());
    }

    private static byte[] buildResponderId(final X509Certificate cert,
            final boolean byName, final FipsContext fipsContext) {
        // Checked before any encoding, so nothing is returned if the context rejects the caller.
        fipsContext.requireUser();

        if (byName) {
            // The ResponderID byName choice is the subject Name re-tagged as context tag [1]. The
            // byKey choice holds a hash of the public key instead.
            return Asn1Codec.encodeCer(Asn1Codec.decode("Name", //$NON-NLS-1$
                    cert.getSubjectX500Principal().getEncoded(), 0)
                    .withTag(Asn1Codec.contextTag(1)));
        } else {
            return OcspEncoder.encodeResponderKeyId(cert.getPublicKey(), true,
                    fipsContext, KeyAlgorithms.DEFAULT);
        }
    }
}
