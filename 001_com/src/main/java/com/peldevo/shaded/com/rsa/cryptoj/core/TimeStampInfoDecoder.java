/*
 * Decodes a TSTInfo when the decoder is built and keeps the result for the caller. The superclass
 * constructor runs first, then the content type is set and the fields are read into one
 * TimeStampInfo. Every later call to getTimeStampInfo returns that same object, so a bad encoding
 * fails at construction and never at the getter.
 */
package com.peldevo.shaded.com.rsa.cryptoj.core;

import com.peldevo.shaded.com.rsa.jsafe.cms.CMSException;
import com.peldevo.shaded.com.rsa.jsafe.cms.ContentType;
import com.peldevo.shaded.com.rsa.jsafe.cms.TimeStampInfo;
import com.peldevo.shaded.com.rsa.jsafe.cms.TimeStampTokenDecoder;

import java.io.IOException;
import java.io.InputStream;

/**
 * Decodes a TSTInfo (RFC 3161, 2.4.2), the content of a time-stamp token's SignedData.
 */
public final class TimeStampInfoDecoder extends TimeStampTokenDecoder
{
    /**
     * Set once in the constructor and never changed. Holds absent optional fields as null (nonce,
     * TSA name) or false (ordering).
     */
    private final TimeStampInfo info;

    /**
     * @param inputStream the encoding of the TSTInfo
     * @param detachedContentStream not used; a TSTInfo has no content of its own
     * @param context the crypto context
     * @throws IOException if the encoding is not a TSTInfo
     */
    public TimeStampInfoDecoder(InputStream inputStream, InputStream detachedContentStream, FipsContext context)
        throws IOException
    {
        super(inputStream, detachedContentStream, context);
        // Overrides the content type inherited from the token decoder, so callers see a TSTInfo
        // rather than a full token.
        contentTypeOid = new AlgorithmId(ContentType.TIMESTAMP_INFO.getIdentifier());
        try {
            // Reads from the inherited berReader, so it can only follow the super call.
            Asn1Value tstInfo = Asn1Codec.decode("TSTInfo", berReader);
            Asn1Value imprint = tstInfo.getComponent("messageImprint");
            // nonce, ordering and tsa may be missing, and getComponent then gives null. Each of
            // them is tested for null before it is used below.
            Asn1Value nonce = tstInfo.getComponent("nonce");
            Asn1Value ordering = tstInfo.getComponent("ordering");
            Asn1Value tsa = tstInfo.getComponent("tsa");
            byte[] tsaName = null;
            if (tsa != null) {
                // The name is kept without the [0] tag around it.
                tsaName = Asn1Codec.encodeDer(tsa.withExplicitTag(-1));
            }
            // Component 0 of the imprint is the hash AlgorithmIdentifier and component 1 the
            // hashed-message bytes. An absent ordering becomes false and an absent nonce becomes
            // null.
            info = new TimeStampInfo(((AlgorithmId) tstInfo.getComponent("policy")).getOid(),
                new AlgorithmIdentifier(imprint.getComponent(0)).getAlgorithmOid().toString(),
                ((Asn1ByteArray) imprint.getComponent(1)).getBytes(),
                ((AsnInteger) tstInfo.getComponent("serialNumber")).toBigInteger(),
                ((Asn1Time) tstInfo.getComponent("genTime")).getDate(),
                nonce == null ? null : ((AsnInteger) nonce).toBigInteger(),
                ordering != null && ((Asn1Boolean) ordering).getValue(), tsaName);
        } catch (Asn1DecodeException e) {
            throw new IOException(INVALID_ENCODING_MESSAGE, e);
        } catch (ClassCastException e) {
            // A component of an unexpected ASN.1 type shows up as a failed cast. It is reported
            // the same way as a malformed encoding.
            throw new IOException(INVALID_ENCODING_MESSAGE, e);
        }
    }

    /**
     * Never throws, despite its signature; the work was done in the constructor.
     */
    @Override
    public TimeStampInfo getTimeStampInfo() throws CMSException
    {
        return info;
    }
}
