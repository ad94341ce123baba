package com.peldevo.shaded.com.rsa.cryptoj.core;

import com.peldevo.shaded.com.rsa.jsafe.cms.EnvelopedDataDecoder;
import com.peldevo.shaded.com.rsa.jsafe.cms.KeyContainer;
import com.peldevo.shaded.com.rsa.jsafe.cms.RecipientInfo;

import java.io.ByteArrayInputStream;
import java.io.IOException;

public abstract class EnvelopedKeyDecoder
{
    /**
     * Reads the outer header and compares the first content byte with expectedExplicitTag. On a
     * mismatch the content is decoded and returned. On a match it returns null, and the caller uses
     * the whole object.
     */
    private static byte[] unwrapEnvelope(final byte[] secretKeyObject, final int expectedExplicitTag) throws IOException {
        final Asn1InputStream ais = Asn1InputStream.fromBytes(secretKeyObject);
        if (!ais.hasData()) {
            throw new Asn1DecodeException("Invalid EnvelopedData");
        }
        ais.readHeader();
        final byte[] content = ais.getContent();
        if (content[0] != expectedExplicitTag) {
            return ((AnyValue)Asn1Codec.decode(Asn1Class.ANY, content)).getBytes();
        }
        return null;
    }
    
    static byte[] decryptPrivateKey(final char[] password, final FipsContext provider, final Asn1Value value) throws IOException {
        final byte[] envelope = ((AnyValue)value).getBytes();
        byte[] envelopedData = unwrapEnvelope(envelope, 2);
        if (envelopedData == null) {
            // This edits the envelope array itself, not a copy.
            envelopedData = envelope;
            // Replace the stored outer tag with a SEQUENCE tag
            envelopedData[0] = 48;
        }
        final ByteArrayInputStream input = new ByteArrayInputStream(envelopedData);
        final EnvelopedDataDecoder decoder = new EnvelopedDataDecoderImpl(input, null, provider);
        final RecipientInfo[] recipients = decoder.getRecipientInfos();
        // Only the first recipient is tried, with the password as the only key material.
        decoder.decryptContentEncryptionKey(recipients[0], new KeyContainer(password));
        return decoder.getContentBytes();
    }
}
