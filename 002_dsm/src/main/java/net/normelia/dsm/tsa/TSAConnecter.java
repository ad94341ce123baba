/*
 * Adds RFC 3161 time-stamp tokens to every signer of a CMS signed-data structure. signTimeStamps
 * walks the signers, and signTimeStamp hashes each signature value with SHA-256 and calls
 * getTimeStampToken. That method builds a request with a random nonce, posts it over HTTP,
 * validates the response against the request and records the token's time. The token is then
 * appended to the signer's unsigned attributes. The only shared state is tsaResult, reassigned for
 * each token without synchronization, so after a multi-signer call it describes the last signer.
 */
package net.normelia.dsm.tsa;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;

import lombok.extern.slf4j.Slf4j;

import net.normelia.dsm.DigestAlgorithm;

import org.apache.commons.io.IOUtils;
import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.DERSet;
import org.bouncycastle.asn1.cms.Attribute;
import org.bouncycastle.asn1.cms.AttributeTable;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.SignerInformationStore;
import org.bouncycastle.tsp.TSPException;
import org.bouncycastle.tsp.TimeStampRequest;
import org.bouncycastle.tsp.TimeStampRequestGenerator;
import org.bouncycastle.tsp.TimeStampResponse;
import org.bouncycastle.tsp.TimeStampToken;

/**
 * Time-stamp client (RFC 3161 over HTTP). For each signer it asks the TSA at the caller's URL for a
 * token over the hash of the signature value and adds it as the unsigned attribute
 * signatureTimeStampToken (1.2.840.113549.1.9.16.2.14).
 */
@Slf4j
public class TSAConnecter {

    /**
     * Used both to open each connection and to label the TSAResult.
     */
    private final String tsaUrl;

    /**
     * The message imprint is a SHA-256 hash.
     */
    private final DigestAlgorithm digestAlgorithm = DigestAlgorithm.SHA256;

    /**
     * Starts empty and is replaced as a whole, never updated in place, after each token that
     * passes validation.
     */
    private TSAResult tsaResult = new TSAResult();

    public TSAConnecter(String tsaUrl) {
        this.tsaUrl = tsaUrl;
    }

    /**
     * Returns a copy of signedData whose signers each carry a time-stamp token. Any failure,
     * including a network error or a rejected request, is thrown as TSPException.
     */
    public CMSSignedData signTimeStamps(CMSSignedData signedData) throws TSPException {
        // Signers are handled in order and the first failure aborts the call; signedData is never
        // modified, because replaceSigners builds a new object only after every signer succeeds.
        List<SignerInformation> newSigners = new ArrayList<>();
        for (SignerInformation signer : signedData.getSignerInfos().getSigners()) {
            newSigners.add(signTimeStamp(signer));
        }
        return CMSSignedData.replaceSigners(signedData, new SignerInformationStore(newSigners));
    }

    /**
     * Time and URL of the last token received; both null before any.
     */
    public TSAResult getTSAResult() {
        return tsaResult;
    }

    private SignerInformation signTimeStamp(SignerInformation signer) throws TSPException {
        try {
            // The imprint covers the signer's signature value bytes, not the signed content.
            byte[] imprint = MessageDigest.getInstance(digestAlgorithm.getJcaName()).digest(signer.getSignature());
            TimeStampToken token = getTimeStampToken(imprint);

            ASN1EncodableVector vector = new ASN1EncodableVector();
            // Existing unsigned attributes, earlier time-stamp tokens included, are kept and the
            // new token is appended, so running signTimeStamps twice leaves two token attributes
            // on each signer.
            AttributeTable unsignedAttributes = signer.getUnsignedAttributes();
            if (unsignedAttributes != null) {
                vector = unsignedAttributes.toASN1EncodableVector();
            }
            // The attribute value is the token's whole ContentInfo, wrapped in a one-element set.
            vector.add(new Attribute(PKCSObjectIdentifiers.id_aa_signatureTimeStampToken,
                    new DERSet(token.toCMSSignedData().toASN1Structure())));
            return SignerInformation.replaceUnsignedAttributes(signer, new AttributeTable(vector));
        } catch (NoSuchAlgorithmException | IOException e) {
            // Both checked exceptions are wrapped so that callers deal with the single
            // TSPException type.
            throw new TSPException("Failed to time-stamp signature", e);
        }
    }

    private TimeStampToken getTimeStampToken(byte[] imprint) throws TSPException, IOException {
        TimeStampRequestGenerator generator = new TimeStampRequestGenerator();
        // certReq asks the TSA to include its signing certificate in the token.
        generator.setCertReq(true);
        // A fresh 64-bit nonce per request lets validate reject a response meant for a different
        // request.
        BigInteger nonce = new BigInteger(64, new SecureRandom());
        // The hash OID comes from the same constant that produced the imprint, so the two always
        // agree.
        TimeStampRequest request = generator.generate(new ASN1ObjectIdentifier(digestAlgorithm.getOid()), imprint, nonce);

        byte[] responseBytes = post(request.getEncoded());
        TimeStampResponse response = new TimeStampResponse(responseBytes);
        // Checks status, nonce and imprint against the request.
        response.validate(request);
        // A response that carries no token is reported with the TSA's own status text.
        TimeStampToken token = response.getTimeStampToken();
        if (token == null) {
            throw new TSPException("TSA refused the request: " + response.getStatusString());
        }
        log.debug("TSA token time: " + token.getTimeStampInfo().getGenTime());
        // Recorded only after validation, so a failed request leaves the previous result in place.
        tsaResult = new TSAResult(token.getTimeStampInfo().getGenTime(), tsaUrl);
        return token;
    }

    private byte[] post(byte[] request) throws IOException {
        // The URL is parsed on every request; a malformed URL raises MalformedURLException, an
        // IOException, which signTimeStamp wraps.
        HttpURLConnection connection = (HttpURLConnection) new URL(tsaUrl).openConnection();
        try {
            // Output must be enabled before getOutputStream, and the body must be written and
            // closed before getResponseCode reads the status.
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/timestamp-query");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(request);
            }
            int code = connection.getResponseCode();
            // Any status other than 200 becomes an IOException carrying the code, and the response
            // body is not read.
            if (code != HttpURLConnection.HTTP_OK) {
                throw new IOException("TSA answered HTTP " + code);
            }
            try (InputStream in = connection.getInputStream()) {
                return IOUtils.toByteArray(in);
            }
        } finally {
            // disconnect runs on every path, including failures in writing or reading.
            connection.disconnect();
        }
    }
}
