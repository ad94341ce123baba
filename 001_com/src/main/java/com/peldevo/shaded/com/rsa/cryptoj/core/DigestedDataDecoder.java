/*
 * The constructor parses the whole DigestedData header up front: version, digest algorithm,
 * content type, optional encapsulated content and the expected digest. It then selects the
 * matching MessageDigest. The content is exposed through a stream that feeds the digest as it is
 * read. That stream takes the encapsulated bytes when present and the caller's detached stream
 * otherwise. verify may only run after that stream is closed, and it computes the comparison once
 * and caches it.
 */
package com.peldevo.shaded.com.rsa.cryptoj.core;

import com.peldevo.shaded.com.rsa.jsafe.cms.CMSException;

import java.io.ByteArrayInputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Decodes a DigestedData (RFC 5652, 7): the content, encapsulated or detached, is digested as
 * it is read from the content stream, and {@link #verify()} compares the result with the digest
 * of the encoding once the stream is closed.
 */
public final class DigestedDataDecoder extends com.peldevo.shaded.com.rsa.jsafe.cms.DigestedDataDecoder
{
    /**
     * Fed by the content stream; its state is complete only after all content has been read.
     */
    private final MessageDigest messageDigest;

    private final byte[] digest;

    /**
     * Null until verify first runs. Caching is needed because MessageDigest.digest resets the
     * digest, so a second computation would hash nothing.
     */
    private Boolean verified;

    /**
     * @param inputStream the encoding of the DigestedData
     * @param detachedContentStream the content when it is not encapsulated, or {@code null}
     * @param context the crypto context
     * @throws IOException if the encoding is not a DigestedData or its digest algorithm is
     *         not available
     */
    public DigestedDataDecoder(InputStream inputStream, InputStream detachedContentStream, FipsContext context)
        throws IOException
    {
        super(inputStream, detachedContentStream, context);
        byte[] content = null;
        try {
            // Each next call below only checks that another component exists at the current level
            // before that component is decoded.
            if (berReader.getTag() != Asn1Codec.TAG_SEQUENCE) {
                throw new IOException(INVALID_ENCODING_MESSAGE);
            }
            next("version");
            AsnTagClass.INSTANCE.decode(berReader);
            next("digestAlgorithm");
            AlgorithmIdentifier digestAlgorithm = new AlgorithmIdentifier(Asn1Codec.decode("AlgorithmIdentifier",
                                                                                           berReader));
            // The identifier is mapped to a JCA digest name; an unknown identifier fails here with
            // an IOException rather than later in getInstance.
            String digestName = OcspEncoder.digestName(digestAlgorithm.getAlgorithmOid().toString());
            if (digestName == null) {
                throw new IOException("Unsupported digest algorithm: " + digestAlgorithm.getAlgorithmOid());
            }
            messageDigest = MessageDigest.getInstance(digestName);
            next("encapContentInfo");
            if (berReader.getTag() != Asn1Codec.TAG_SEQUENCE) {
                throw new IOException(INVALID_ENCODING_MESSAGE);
            }
            next("eContentType");
            contentTypeOid = (AlgorithmId) AsnObjectIdentifierType.INSTANCE.decode(berReader);
            // The [0] element is optional: without it, content stays null and the detached stream,
            // if any, is used.
            if (berReader.hasNext()) {
                if (berReader.getTag() != Asn1Codec.contextTag(0) || !berReader.hasNext()) {
                    throw new IOException(INVALID_ENCODING_MESSAGE);
                }
                content = CmsSupport.readOctetString(berReader);
                // Nothing may follow the content, neither inside [0] nor inside encapContentInfo.
                boolean moreInTag = berReader.hasNext();
                if (moreInTag || berReader.hasNext()) {
                    throw new IOException(INVALID_ENCODING_MESSAGE);
                }
            }
            next("digest");
            // The expected digest comes from the encoding, and nothing may follow it.
            digest = ((Asn1ByteArray) OctetStringType.INSTANCE.decode(berReader)).getBytes();
            if (berReader.hasNext()) {
                throw new IOException(INVALID_ENCODING_MESSAGE);
            }
        } catch (Asn1DecodeException e) {
            // Decoding errors become an IOException with the generic invalid-encoding message and
            // keep the cause.
            throw new IOException(INVALID_ENCODING_MESSAGE, e);
        } catch (NoSuchAlgorithmException e) {
            throw new IOException("Unsupported digest algorithm: " + e.getMessage(), e);
        }
        // Encapsulated content takes precedence over a detached stream; if neither exists, no
        // content stream is set here.
        if (content != null) {
            contentDataStream = new ContentStream(new ByteArrayInputStream(content), messageDigest);
        } else if (detachedContentStream != null) {
            // The caller's detached stream is read but left open.
            contentDataStream = new ContentStream(new FilterInputStream(detachedContentStream) {
                @Override
                public void close()
                {
                }
            }, messageDigest);
        }
    }

    /**
     * Throws if the current level has no further element, naming the missing component in the
     * message.
     */
    private void next(String component) throws IOException
    {
        if (!berReader.hasNext()) {
            throw new IOException(missingComponentMessage(component));
        }
    }

    /**
     * @return whether the digest of the content read equals the digest in the encoding
     * @throws CMSException if the content stream has not been read and closed
     */
    @Override
    public boolean verify() throws CMSException
    {
        // Must come first, so the digest covers all the content before it is finalized.
        ensureContentStreamClosed();
        if (verified == null) {
            // MessageDigest.isEqual compares the computed and encoded digests byte by byte;
            // digests of different lengths give false.
            verified = Boolean.valueOf(MessageDigest.isEqual(messageDigest.digest(), digest));
        }
        return verified.booleanValue();
    }
}
