/*
 * Checks a ContentInfo encoding in the constructor and keeps its content type identifier. When the
 * optional [0] is present, it also keeps the nested encoding as the content stream. BER decoding
 * errors surface as IOExceptions carrying INVALID_ENCODING_MESSAGE.
 */
package com.peldevo.shaded.com.rsa.cryptoj.core;

import com.peldevo.shaded.com.rsa.jsafe.cms.ContentInfoDecoder;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Decodes a ContentInfo (RFC 5652, 3): its content type and, as the content stream, the
 * encoding of its content, which {@link #getContentDecoder()} decodes further.
 */
public final class ContentInfoDecoderImpl extends ContentInfoDecoder
{
    /**
     * @param inputStream the encoding
     * @param detachedContentStream detached content of the nested object, or {@code null}
     * @param cryptoContext the crypto context
     * @throws IOException if the encoding is not a ContentInfo
     */
    public ContentInfoDecoderImpl(InputStream inputStream, InputStream detachedContentStream,
                                  FipsContext cryptoContext) throws IOException
    {
        super(inputStream, detachedContentStream, cryptoContext);
        try {
            // An empty or non-SEQUENCE encoding is reported as a missing contentType, since the
            // identifier is the one required field.
            if (berReader.getTag() != Asn1Codec.TAG_SEQUENCE || !berReader.hasNext()) {
                throw new IOException(missingComponentMessage("contentType"));
            }
            contentTypeOid = (AlgorithmId) AsnObjectIdentifierType.INSTANCE.decode(berReader);
            if (berReader.hasNext()) {
                // The [0] must be an explicit, constructed tag holding at least one element.
                // Without it, contentDataStream is not assigned here.
                if (berReader.getTag() != Asn1Codec.contextTag(0) || !berReader.isConstructed()
                    || !berReader.hasNext()) {
                    throw new IOException(INVALID_ENCODING_MESSAGE);
                }
                byte[] content = berReader.getEncoded();
                // Nothing may follow the content, neither inside [0] nor inside the SEQUENCE.
                boolean moreInTag = berReader.hasNext();
                if (moreInTag || berReader.hasNext()) {
                    throw new IOException(INVALID_ENCODING_MESSAGE);
                }
                // The content stream gets no digests or MAC, so reading it only returns the nested
                // encoding.
                contentDataStream = new ContentStream(new ByteArrayInputStream(content));
            }
        } catch (Asn1DecodeException e) {
            // Low-level decoding failures keep their cause but share one message with the other
            // malformed-encoding cases.
            throw new IOException(INVALID_ENCODING_MESSAGE, e);
        }
    }
}
