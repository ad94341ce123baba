/*
 * Builds a TSTInfo from data streamed through it. The constructor resolves the digest OID once.
 * openContentStream gives a stream that only feeds a MessageDigest and writes nothing yet. Its
 * close builds the DER TSTInfo from the parameters and the finished digest, then writes it to the
 * inherited cipherOutputStream. Callers must write all the data before closing. A write after
 * close throws, and a second close does nothing.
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
 * Encodes a TSTInfo (RFC 3161, 2.4.2) in DER. The data written to the content stream is the
 * data being time-stamped; its digest becomes the message imprint, and closing the stream
 * writes the TSTInfo.
 */
public final class TimeStampInfoEncoder extends Encoder
{
    /**
     * Read only inside close, for the policy, serial number, time and nonce.
     */
    private final TimeStampTokenParameters parameters;

    /**
     * Dotted OID of the imprint digest. It is later turned back into a MessageDigest name.
     */
    private final String digestOid;

    /**
     * @param outputStream where the encoding is written
     * @param secondaryOutputStream not used; a TSTInfo has no detached content
     * @param parameters the policy, digest, serial number, time and nonce
     * @param context the crypto context
     * @throws CMSException if the digest algorithm is not supported
     */
    public TimeStampInfoEncoder(OutputStream outputStream, OutputStream secondaryOutputStream,
                                TimeStampTokenParameters parameters, FipsContext context) throws CMSException
    {
        super(outputStream, secondaryOutputStream, context);
        // A null OID means the digest name is unknown. An unknown digest therefore fails here,
        // before any stream is opened.
        this.digestOid = OcspEncoder.digestOid(parameters.getDigestAlgorithm());
        if (digestOid == null) {
            throw new CMSException("Unsupported digest algorithm: " + parameters.getDigestAlgorithm());
        }
        this.parameters = parameters;
    }

    @Override
    public ContentType getType()
    {
        return ContentType.TIMESTAMP_INFO;
    }

    @Override
    protected OutputStream openContentStream(AlgorithmId contentType) throws IOException
    {
        final MessageDigest digest;
        try {
            // A fresh MessageDigest for each opened stream, so two streams never share hash state.
            digest = MessageDigest.getInstance(OcspEncoder.digestName(digestOid));
        } catch (NoSuchAlgorithmException e) {
            throw new CMSException(e);
        }
        return new OutputStream() {
            // Becomes true on the first close. Guards both writes and repeated closes.
            private boolean closed;

            @Override
            public void write(int b) throws IOException
            {
                // Goes through the array write so the closed check and the digest update live in
                // one place.
                write(new byte[] { (byte) b }, 0, 1);
            }

            @Override
            public void write(byte[] data, int offset, int length) throws IOException
            {
                if (closed) {
                    throw new IOException("The content stream is closed.");
                }
                // Data is only hashed, not kept. The output stays empty until close.
                digest.update(data, offset, length);
            }

            @Override
            public void close() throws IOException
            {
                if (closed) {
                    return;
                }
                // Set before encoding. If encoding then throws, a later close returns at once and
                // writes nothing.
                closed = true;
                // Fields in TSTInfo order: version 1, policy, messageImprint (the algorithm with
                // null parameters, then the digest), serialNumber, genTime, then null for accuracy
                // and ordering, which are left out, then the nonce, which may be null. digest()
                // finishes the hash and runs only once because close cannot get this far twice.
                Asn1Value tstInfo = Asn1Codec.encode("TSTInfo", new Object[] {
                    1, new AlgorithmId(parameters.getPolicy()),
                    new Object[] { new Object[] { new AlgorithmId(digestOid), null }, digest.digest() },
                    parameters.getSerialNumber(), parameters.getGenTime(), null, null, parameters.getNonce() });
                byte[] encoding = Asn1Codec.encodeDer(tstInfo);
                // The whole encoding goes out in one write. The flush pushes it through the
                // underlying outputStream.
                cipherOutputStream.write(encoding, 0, encoding.length);
                outputStream.flush();
            }
        };
    }
}
