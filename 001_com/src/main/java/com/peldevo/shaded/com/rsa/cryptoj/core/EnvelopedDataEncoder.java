/*
 * Encodes an EnvelopedData as a stream. The constructor resolves the content-cipher OID and checks
 * the recipient kinds before any output is written. openContentStream then makes a new key, wraps
 * it for each recipient, writes the header fields to cipherOutputStream and returns a stream that
 * encrypts whatever is written to it. Closing that stream finishes the cipher, writes the
 * end-of-contents markers that close each open indefinite-length element, and inserts the optional
 * unprotected attributes before the last marker. The key bytes are kept in the inherited
 * contentEncryptionKey field for the recipient wrapping.
 */
package com.peldevo.shaded.com.rsa.cryptoj.core;

import com.peldevo.shaded.com.rsa.jsafe.cert.Attribute;
import com.peldevo.shaded.com.rsa.jsafe.cms.CMSException;
import com.peldevo.shaded.com.rsa.jsafe.cms.ContentType;
import com.peldevo.shaded.com.rsa.jsafe.cms.EncoderWithCEK;
import com.peldevo.shaded.com.rsa.jsafe.cms.RecipientInfo;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.security.GeneralSecurityException;
import java.security.cert.X509CRL;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;
import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;

/**
 * Encodes an EnvelopedData (RFC 5652, 6) in BER with indefinite lengths. A fresh
 * content-encryption key is made for each content and given to every recipient (key transport
 * or password); the content written to the content stream is encrypted and either
 * encapsulated, as segments of the [0] encryptedContent, or, when a detached stream is given,
 * written there.
 */
public final class EnvelopedDataEncoder extends EncoderWithCEK
{
    private final EnvelopedDataParameters parameters;

    /**
     * The OID resolved from the algorithm and key length. It is never null once the constructor
     * returns, because a null result is rejected below.
     */
    private final String encryptionOid;

    /**
     * @param outputStream where the encoding is written
     * @param secondaryOutputStream where detached encrypted content is written, or
     *        {@code null} to encapsulate it
     * @param parameters the recipients and algorithm
     * @param context the crypto context
     * @throws CMSException if the algorithm or a recipient is not supported
     */
    public EnvelopedDataEncoder(OutputStream outputStream, OutputStream secondaryOutputStream,
                                EnvelopedDataParameters parameters, FipsContext context) throws CMSException
    {
        super(outputStream, secondaryOutputStream, context);
        this.encryptionOid = CmsSupport.contentCipherOid(parameters.getContentEncryptionAlgorithm(),
                                                         parameters.getKeyLength());
        // An unsupported algorithm or key-length combination fails here, before anything is
        // written to the output.
        if (encryptionOid == null) {
            throw new CMSException("Unsupported content-encryption algorithm: "
                                   + parameters.getContentEncryptionAlgorithm() + " " + parameters.getKeyLength());
        }
        // openContentStream casts every recipient that is not a PasswordRecipient to
        // KeyTransRecipient. Checking the types now keeps a ClassCastException from happening
        // there.
        for (RecipientInfo recipient : parameters.getRecipients()) {
            if (!(recipient instanceof KeyTransRecipient) && !(recipient instanceof PasswordRecipient)) {
                throw new CMSException("Recipients must be made by InfoObjectFactory.");
            }
        }
        this.parameters = parameters;
    }

    @Override
    public ContentType getType()
    {
        return ContentType.ENVELOPED_DATA;
    }

    @Override
    protected OutputStream openContentStream(AlgorithmId contentType) throws IOException
    {
        final Cipher cipher;
        try {
            // The key-generator algorithm is the part before the first slash, so
            // "AES/CBC/PKCS5Padding" gives "AES". The key size comes from the OID, not from the
            // caller's key length.
            String algorithm = CmsSupport.contentCipherTransformation(encryptionOid).split("/")[0];
            KeyGenerator generator = KeyGenerator.getInstance(algorithm);
            generator.init(CmsSupport.contentCipherKeyBits(encryptionOid));
            SecretKey key = generator.generateKey();
            // Every recipient receives these raw bytes wrapped, so all recipients share one
            // content-encryption key.
            contentEncryptionKey = key.getEncoded();
            // The IV written into the AlgorithmIdentifier below is read back from this cipher with
            // getIV(), so the encoded parameters always match what the cipher uses.
            cipher = CmsSupport.contentCipher(encryptionOid, key, null, true);
        } catch (GeneralSecurityException e) {
            throw new CMSException(e);
        }
        boolean passwords = false;
        List<Object> recipients = new ArrayList<Object>();
        for (RecipientInfo recipient : parameters.getRecipients()) {
            if (recipient instanceof PasswordRecipient) {
                passwords = true;
                recipients.add(((PasswordRecipient) recipient).wrap(contentEncryptionKey, encryptionOid));
            } else {
                recipients.add(((KeyTransRecipient) recipient).wrap(contentEncryptionKey));
            }
        }
        X509Certificate[] certs = parameters.getOriginatorCertificates();
        X509CRL[] crls = parameters.getOriginatorCrls();
        final Attribute[] attributes = parameters.getUnprotectedAttributes();
        boolean originator = certs.length > 0 || crls.length > 0;
        // version: 3 with password recipients, 2 with originator information or unprotected
        // attributes, else 0.
        int version = passwords ? 3 : (originator || attributes.length > 0 ? 2 : 0);
        final boolean attached = secondaryOutputStream == null;
        // Opens the outer SEQUENCE with an indefinite length. Close writes up to three
        // end-of-contents markers: one for [0] encryptedContent (attached only), one for
        // EncryptedContentInfo, and a final one for this SEQUENCE.
        ContentInfoEncoder.writeIndefiniteHeader(cipherOutputStream, Asn1Codec.TAG_SEQUENCE);
        writeDer(Asn1Codec.encode(AsnTagClass.INSTANCE, Integer.valueOf(version)));
        if (originator) {
            writeOriginatorInfo(certs, crls);
        }
        writeDer(Asn1Codec.encode(Asn1Registry.INSTANCE.lookup("CertificateSet"), recipients));
        ContentInfoEncoder.writeIndefiniteHeader(cipherOutputStream, Asn1Codec.TAG_SEQUENCE);
        // The inner content type passed in becomes the first field of EncryptedContentInfo. The
        // constructed [0] that follows is opened only when the ciphertext is encapsulated.
        writeDer(contentType);
        writeDer(Asn1Codec.encode("AlgorithmIdentifier", new Object[] {
            new AlgorithmId(encryptionOid), Asn1Codec.encode(OctetStringType.INSTANCE, cipher.getIV()) }));
        if (attached) {
            ContentInfoEncoder.writeIndefiniteHeader(cipherOutputStream, Asn1Codec.contextTag(0));
        }
        // Everything written to this stream passes through the cipher. The closed flag makes
        // writes after close fail and makes a second close do nothing.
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
                // update may return null or an empty array while less than a block is buffered.
                // emit skips those, so no empty segments are written.
                emit(cipher.update(data, offset, length));
            }

            private void emit(byte[] encrypted) throws IOException
            {
                if (encrypted == null || encrypted.length == 0) {
                    return;
                }
                // When attached, each chunk of ciphertext becomes its own definite-length
                // primitive OCTET STRING inside the constructed [0]. For example, a 32-byte chunk
                // gets a header with tag OCTET STRING and length 32.
                if (attached) {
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
                // Flush reaches only outputStream. Bytes still buffered in the cipher stay there
                // until more data arrives or the stream is closed.
                outputStream.flush();
            }

            @Override
            public void close() throws IOException
            {
                if (closed) {
                    return;
                }
                closed = true;
                try {
                    // doFinal returns the last padded block, which is emitted in the same way as
                    // the earlier chunks.
                    emit(cipher.doFinal());
                } catch (GeneralSecurityException e) {
                    throw new IOException("Could not encrypt the content: " + e.getMessage(), e);
                }
                if (attached) {
                    cipherOutputStream.write(ContentInfoEncoder.END_OF_CONTENTS, 0, 2);
                } else {
                    // A detached secondary stream is flushed but not closed, so the caller still
                    // owns it.
                    secondaryOutputStream.flush();
                }
                // This marker closes EncryptedContentInfo. The unprotected attributes must follow
                // it and come before the marker that ends the outer SEQUENCE.
                cipherOutputStream.write(ContentInfoEncoder.END_OF_CONTENTS, 0, 2);
                if (attributes.length > 0) {
                    List<Object> values = new ArrayList<Object>();
                    for (Attribute attribute : attributes) {
                        values.add(new AnyValue(attribute.getEncoded()));
                    }
                    // The attribute set is retagged as [1], which is the unprotectedAttrs field of
                    // EnvelopedData.
                    writeDer(Asn1Codec.encode(Asn1Registry.INSTANCE.lookup("CertificateSet"), values)
                                      .retag(Asn1Codec.contextTag(1)));
                }
                cipherOutputStream.write(ContentInfoEncoder.END_OF_CONTENTS, 0, 2);
                outputStream.flush();
            }
        };
    }

    /**
     * Writes originatorInfo [0]: certs [0] and crls [1], each when there are any.
     */
    private void writeOriginatorInfo(X509Certificate[] certs, X509CRL[] crls) throws CMSException
    {
        Asn1Type set = Asn1Registry.INSTANCE.lookup("CertificateSet");
        List<Object> parts = new ArrayList<Object>();
        try {
            if (certs.length > 0) {
                List<Object> encodings = new ArrayList<Object>();
                for (X509Certificate cert : certs) {
                    encodings.add(cert.getEncoded());
                }
                parts.add(Asn1Codec.encode(set, encodings).retag(Asn1Codec.contextTag(0)));
            }
            if (crls.length > 0) {
                List<Object> encodings = new ArrayList<Object>();
                for (X509CRL crl : crls) {
                    encodings.add(crl.getEncoded());
                }
                parts.add(Asn1Codec.encode(set, encodings).retag(Asn1Codec.contextTag(1)));
            }
        } catch (GeneralSecurityException e) {
            throw new CMSException(e);
        }
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        for (Object part : parts) {
            byte[] encoding = Asn1Codec.encodeDer((Asn1Value) part);
            body.write(encoding, 0, encoding.length);
        }
        // The header is constructed [0] with the length of the buffered body. For example, one
        // 800-byte certificate set gives a header stating the full body length.
        byte[] header = Asn1Writer.header(true, Asn1Codec.contextTag(0), body.size());
        cipherOutputStream.write(header, 0, header.length);
        cipherOutputStream.write(body.toByteArray(), 0, body.size());
    }

    /**
     * Writes one complete DER TLV straight into the enveloped encoding.
     */
    private void writeDer(Asn1Value value)
    {
        byte[] encoding = Asn1Codec.encodeDer(value);
        cipherOutputStream.write(encoding, 0, encoding.length);
    }
}
