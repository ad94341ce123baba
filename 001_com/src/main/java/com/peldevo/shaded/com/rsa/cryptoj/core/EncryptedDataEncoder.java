/*
 * Streams an EncryptedData. The constructor validates the parameters and resolves the
 * content-encryption OID from the algorithm name and key size. openContentStream writes the
 * opening headers, the version and the AlgorithmIdentifier with the cipher's IV, then returns a
 * stream that encrypts what it receives. Ciphertext is written out as the cipher produces it, and
 * only close emits the final padded block and the end-of-contents octets, so the encoding is
 * incomplete until close is called.
 */
package com.peldevo.shaded.com.rsa.cryptoj.core;

import com.peldevo.shaded.com.rsa.jsafe.cms.CMSException;
import com.peldevo.shaded.com.rsa.jsafe.cms.ContentType;
import com.peldevo.shaded.com.rsa.jsafe.cms.Encoder;

import java.io.IOException;
import java.io.OutputStream;
import java.security.GeneralSecurityException;
import javax.crypto.Cipher;

/**
 * Encodes an EncryptedData (RFC 5652, 8) in BER with indefinite lengths. The content written to
 * the content stream is encrypted with a random IV and either encapsulated, as segments of the
 * [0] encryptedContent, or, when a detached stream is given, written there.
 */
public final class EncryptedDataEncoder extends Encoder
{
    private final EncryptedDataParameters parameters;

    private final String encryptionOid;

    /**
     * @param outputStream where the encoding is written
     * @param secondaryOutputStream where detached encrypted content is written, or
     *        {@code null} to encapsulate it
     * @param parameters the key and algorithm
     * @param context the crypto context
     * @throws CMSException if the algorithm is not supported for the key
     */
    public EncryptedDataEncoder(OutputStream outputStream, OutputStream secondaryOutputStream,
                                EncryptedDataParameters parameters, FipsContext context) throws CMSException
    {
        super(outputStream, secondaryOutputStream, context);
        // Both parts are checked before getEncoded is called on the key, so a missing key fails
        // here with a CMSException.
        if (parameters.getSecretKey() == null || parameters.getEncryptionAlgorithm() == null) {
            throw new CMSException("EncryptedDataParameters need a secret key and an algorithm.");
        }
        byte[] key = parameters.getSecretKey().getEncoded();
        // The key size in bits picks the OID, e.g. a 16-byte AES key gives 128; a key with no
        // encoding gives 0.
        this.encryptionOid = CmsSupport.contentCipherOid(parameters.getEncryptionAlgorithm(),
                                                         key == null ? 0 : key.length * 8);
        if (encryptionOid == null) {
            throw new CMSException("Unsupported content-encryption algorithm: " + parameters.getEncryptionAlgorithm());
        }
        this.parameters = parameters;
    }

    @Override
    public ContentType getType()
    {
        return ContentType.ENCRYPTED_DATA;
    }

    @Override
    protected OutputStream openContentStream(AlgorithmId contentType) throws IOException
    {
        final Cipher cipher;
        try {
            // No IV is passed and true selects encryption, so the cipher supplies its own IV,
            // which is read back with getIV for the AlgorithmIdentifier.
            cipher = CmsSupport.contentCipher(encryptionOid, parameters.getSecretKey(), null, true);
        } catch (GeneralSecurityException e) {
            throw new IOException("Could not set up content encryption: " + e.getMessage(), e);
        }
        final boolean attached = secondaryOutputStream == null;
        // Two indefinite-length SEQUENCE headers are opened, EncryptedData and then
        // encryptedContentInfo; close must write one end-of-contents pair for each.
        ContentInfoEncoder.writeIndefiniteHeader(cipherOutputStream, Asn1Codec.TAG_SEQUENCE);
        writeDer(Asn1Codec.encode(AsnTagClass.INSTANCE, Integer.valueOf(0)));
        ContentInfoEncoder.writeIndefiniteHeader(cipherOutputStream, Asn1Codec.TAG_SEQUENCE);
        writeDer(contentType);
        writeDer(Asn1Codec.encode("AlgorithmIdentifier", new Object[] {
            new AlgorithmId(encryptionOid), Asn1Codec.encode(OctetStringType.INSTANCE, cipher.getIV()) }));
        if (attached) {
            // The constructed [0] is opened only for encapsulated content; when it is left out, a
            // decoder finds no [0] and has to be given the detached stream.
            ContentInfoEncoder.writeIndefiniteHeader(cipherOutputStream, Asn1Codec.contextTag(0));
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
                // cipher.update may hold back a partial block and return nothing, which emit
                // skips.
                emit(cipher.update(data, offset, length));
            }

            private void emit(byte[] encrypted) throws IOException
            {
                if (encrypted == null || encrypted.length == 0) {
                    return;
                }
                if (attached) {
                    // Each non-empty chunk from the cipher becomes its own definite-length OCTET
                    // STRING segment inside the open [0], e.g. 32 encrypted bytes become a header
                    // followed by those 32 octets.
                    byte[] header = Asn1Writer.header(false, Asn1Codec.TAG_OCTET_STRING, encrypted.length);
                    cipherOutputStream.write(header, 0, header.length);
                    cipherOutputStream.write(encrypted, 0, encrypted.length);
                } else {
                    secondaryOutputStream.write(encrypted, 0, encrypted.length);
                }
            }

            @Override
            public void flush() throws IOException
            {
                outputStream.flush();
            }

            @Override
            public void close() throws IOException
            {
                // closed is set before doFinal, so a failed close is not retried and further
                // writes are refused.
                if (closed) {
                    return;
                }
                closed = true;
                try {
                    emit(cipher.doFinal());
                } catch (GeneralSecurityException e) {
                    throw new IOException("Could not encrypt the content: " + e.getMessage(), e);
                }
                // When attached, three end-of-contents pairs close [0], encryptedContentInfo and
                // EncryptedData; with detached content only the last two are written.
                if (attached) {
                    cipherOutputStream.write(ContentInfoEncoder.END_OF_CONTENTS, 0, 2);
                } else {
                    secondaryOutputStream.flush();
                }
                cipherOutputStream.write(ContentInfoEncoder.END_OF_CONTENTS, 0, 2);
                cipherOutputStream.write(ContentInfoEncoder.END_OF_CONTENTS, 0, 2);
                outputStream.flush();
            }
        };
    }

    /**
     * Writes a complete DER element into the open structure through cipherOutputStream.
     */
    private void writeDer(Asn1Value value)
    {
        byte[] encoding = Asn1Codec.encodeDer(value);
        cipherOutputStream.write(encoding, 0, encoding.length);
    }
}
