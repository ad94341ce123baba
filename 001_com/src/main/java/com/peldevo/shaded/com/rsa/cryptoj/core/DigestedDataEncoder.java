/*
 * Streams a DigestedData in three stages. The constructor resolves the digest algorithm.
 * openContentStream writes the opening headers and fixed fields, then returns a stream that
 * digests each write and forwards it. Closing that stream writes the end-of-contents markers and
 * the digest. All structural bytes go to cipherOutputStream; detached content goes to the
 * secondary stream. Every indefinite header opened here is closed by exactly one END_OF_CONTENTS
 * in close, so the header writes and end markers must stay matched.
 */
package com.peldevo.shaded.com.rsa.cryptoj.core;

import com.peldevo.shaded.com.rsa.jsafe.cms.CMSException;
import com.peldevo.shaded.com.rsa.jsafe.cms.ContentType;
import com.peldevo.shaded.com.rsa.jsafe.cms.Encoder;

import java.io.IOException;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Encodes a DigestedData (RFC 5652, 7) in BER with indefinite lengths. The content written to
 * the content stream is digested and either encapsulated, as segments of a constructed OCTET
 * STRING, or, when a detached stream is given, written there; closing the content stream
 * writes the digest and ends the DigestedData.
 */
public final class DigestedDataEncoder extends Encoder
{
    /**
     * Dotted identifier of the digest algorithm, written into the AlgorithmIdentifier.
     */
    private final String digestOid;

    private final MessageDigest messageDigest;

    /**
     * @param outputStream where the encoding is written
     * @param secondaryOutputStream where detached content is written, or {@code null} to
     *        encapsulate it
     * @param parameters the digest algorithm
     * @param context the crypto context
     * @throws CMSException if the digest algorithm is not available
     */
    public DigestedDataEncoder(OutputStream outputStream, OutputStream secondaryOutputStream,
                               DigestedDataParameters parameters, FipsContext context) throws CMSException
    {
        super(outputStream, secondaryOutputStream, context);
        // The name is mapped to an identifier and back to a JCA name; an unmapped name fails with
        // a CMSException here, before any output is written.
        digestOid = OcspEncoder.digestOid(parameters.getDigestAlgorithm());
        if (digestOid == null) {
            throw new CMSException("Unsupported digest algorithm: " + parameters.getDigestAlgorithm());
        }
        try {
            messageDigest = MessageDigest.getInstance(OcspEncoder.digestName(digestOid));
        } catch (NoSuchAlgorithmException e) {
            throw new CMSException(e);
        }
    }

    @Override
    public ContentType getType()
    {
        return ContentType.DIGESTED_DATA;
    }

    @Override
    protected OutputStream openContentStream(AlgorithmId contentType) throws IOException
    {
        // Captured once, so the stream and its close make the same choice as the headers written
        // below.
        final boolean attached = secondaryOutputStream == null;
        // Opens the outer SEQUENCE with an indefinite length; close ends it last.
        ContentInfoEncoder.writeIndefiniteHeader(cipherOutputStream, Asn1Codec.TAG_SEQUENCE);
        // version is 0 for data content and 2 for any other content type.
        int version = contentType.getOid().equals(ContentType.DATA.getIdentifier()) ? 0 : 2;
        writeDer(Asn1Codec.encode(AsnTagClass.INSTANCE, Integer.valueOf(version)));
        writeDer(Asn1Codec.encode("AlgorithmIdentifier", new Object[] { new AlgorithmId(digestOid), null }));
        // Opens encapContentInfo, also with an indefinite length.
        ContentInfoEncoder.writeIndefiniteHeader(cipherOutputStream, Asn1Codec.TAG_SEQUENCE);
        writeDer(contentType);
        if (attached) {
            // For attached content, [0] and a constructed OCTET STRING are opened, so the content
            // can be written as segments of unknown total length.
            ContentInfoEncoder.writeIndefiniteHeader(cipherOutputStream, Asn1Codec.contextTag(0));
            ContentInfoEncoder.writeIndefiniteHeader(cipherOutputStream, Asn1Codec.TAG_OCTET_STRING);
        }
        return new OutputStream() {
            private boolean closed;

            @Override
            public void write(int b) throws IOException
            {
                write(new byte[] { (byte) b }, 0, 1);
            }

            @Override
            public void write(byte[] data, int offset, int length) throws IOException
            {
                if (closed) {
                    throw new IOException("The content stream is closed.");
                }
                // Empty writes are skipped, so no zero-length segment is emitted.
                if (length == 0) {
                    return;
                }
                // The digest covers exactly the content bytes, never the segment headers.
                messageDigest.update(data, offset, length);
                if (attached) {
                    // Each write call becomes one primitive OCTET STRING segment. Example: writes
                    // of 3 and 7 bytes produce two segments inside the constructed string, each
                    // header followed by its bytes.
                    byte[] header = Asn1Writer.header(false, Asn1Codec.TAG_OCTET_STRING, length);
                    cipherOutputStream.write(header, 0, header.length);
                    cipherOutputStream.write(data, offset, length);
                } else {
                    secondaryOutputStream.write(data, offset, length);
                }
            }

            @Override
            public void flush() throws IOException
            {
                // Flushes only the main stream; close flushes the detached content.
                outputStream.flush();
            }

            @Override
            public void close() throws IOException
            {
                // A second close writes nothing, so the end markers and the digest appear only
                // once.
                if (closed) {
                    return;
                }
                closed = true;
                if (attached) {
                    // These two markers close the constructed OCTET STRING and then [0], matching
                    // the two headers opened for attached content.
                    cipherOutputStream.write(ContentInfoEncoder.END_OF_CONTENTS, 0, 2);
                    cipherOutputStream.write(ContentInfoEncoder.END_OF_CONTENTS, 0, 2);
                } else {
                    secondaryOutputStream.flush();
                }
                // Closes encapContentInfo.
                cipherOutputStream.write(ContentInfoEncoder.END_OF_CONTENTS, 0, 2);
                // digest() finalizes and resets the digest, so this runs once, after all the
                // content.
                writeDer(Asn1Codec.encode(OctetStringType.INSTANCE, messageDigest.digest()));
                // Closes the outer SEQUENCE.
                cipherOutputStream.write(ContentInfoEncoder.END_OF_CONTENTS, 0, 2);
                outputStream.flush();
            }
        };
    }

    /**
     * Writes a definite-length DER encoding of a fixed field into the indefinite-length structure.
     */
    private void writeDer(Asn1Value value)
    {
        byte[] encoding = Asn1Codec.encodeDer(value);
        cipherOutputStream.write(encoding, 0, encoding.length);
    }
}
