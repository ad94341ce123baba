/*
 * Streams a SignedData out as BER. openContentStream writes the version, the digest algorithm set
 * and the start of the encapsulated content info. It then returns a stream that digests every byte
 * and either wraps the bytes in OCTET STRING segments or passes them to the detached stream.
 * Closing that stream ends the open constructed values, writes certificates and CRLs, finishes the
 * digests, has each signer sign its digest, and ends the outer SEQUENCE. The checked signer list
 * and the digests keyed by OID are the state these steps share; the trailing parts appear only on
 * close, so callers must close the returned stream.
 */
package com.peldevo.shaded.com.rsa.cryptoj.core;

import com.peldevo.shaded.com.rsa.jsafe.cms.CMSException;
import com.peldevo.shaded.com.rsa.jsafe.cms.ContentType;
import com.peldevo.shaded.com.rsa.jsafe.cms.Encoder;
import com.peldevo.shaded.com.rsa.jsafe.cms.SignerInfo;

import java.io.IOException;
import java.io.OutputStream;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.X509CRL;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Encodes a SignedData (RFC 5652, 5) in BER with indefinite lengths. The content written to the
 * content stream is digested and either encapsulated, as segments of a constructed OCTET
 * STRING, or, when a detached stream is given, written there; closing the content stream
 * writes the certificates, the CRLs and the signatures of the signers, over signed attributes
 * holding the content type and the message digest.
 */
public final class SignedDataEncoder extends Encoder
{
    /**
     * Read only when the content stream closes, for its certificates and CRLs.
     */
    private final SignedDataParameters parameters;

    /**
     * Signers in the order the parameters give them; this order also sets the order of the signer
     * infos.
     */
    private final List<CmsSignerInfo> signers = new ArrayList<CmsSignerInfo>();

    /**
     * @param outputStream where the encoding is written
     * @param secondaryOutputStream where detached content is written, or {@code null} to
     *        encapsulate it
     * @param parameters the signers, certificates and CRLs
     * @param context the crypto context
     * @throws CMSException if a signer was not made by {@code InfoObjectFactory.newSignerInfo}
     */
    public SignedDataEncoder(OutputStream outputStream, OutputStream secondaryOutputStream,
                             SignedDataParameters parameters, FipsContext context) throws CMSException
    {
        super(outputStream, secondaryOutputStream, context);
        // Throws on the first signer that is not a CmsSignerInfo or has no certificate, so a null
        // element also fails. An empty signer array passes and yields no digest algorithms and no
        // signer infos.
        for (SignerInfo signer : parameters.getSigners()) {
            if (!(signer instanceof CmsSignerInfo) || ((CmsSignerInfo) signer).getCertificate() == null) {
                throw new CMSException("Signers must be made by InfoObjectFactory.newSignerInfo.");
            }
            signers.add((CmsSignerInfo) signer);
        }
        this.parameters = parameters;
    }

    @Override
    public ContentType getType()
    {
        return ContentType.SIGNED_DATA;
    }

    @Override
    protected OutputStream openContentStream(final AlgorithmId contentType) throws IOException
    {
        // One MessageDigest per distinct digest OID, shared by every signer using it; insertion
        // order keeps the algorithm set in first-seen order. Example: signers with SHA-256,
        // SHA-256 and SHA-384 give two digests and two algorithm entries.
        final Map<String, MessageDigest> digests = new LinkedHashMap<String, MessageDigest>();
        List<Object> digestAlgorithms = new ArrayList<Object>();
        try {
            for (CmsSignerInfo signer : signers) {
                String oid = signer.getDigestOid();
                if (!digests.containsKey(oid)) {
                    digests.put(oid, MessageDigest.getInstance(OcspEncoder.digestName(oid)));
                    // Each entry pairs the algorithm with null parameters.
                    digestAlgorithms.add(new Object[] { new AlgorithmId(oid), null });
                }
            }
        } catch (NoSuchAlgorithmException e) {
            throw new CMSException(e);
        }
        // Fixed here so that write and close take the same branch for the whole life of the
        // stream.
        final boolean attached = secondaryOutputStream == null;
        // Opens the outer SignedData SEQUENCE; the last end-of-contents in close ends it.
        ContentInfoEncoder.writeIndefiniteHeader(cipherOutputStream, Asn1Codec.TAG_SEQUENCE);
        // version is 1 for data content and 3 for any other content type.
        int version = contentType.getOid().equals(ContentType.DATA.getIdentifier()) ? 1 : 3;
        writeDer(Asn1Codec.encode(AsnTagClass.INSTANCE, Integer.valueOf(version)));
        writeDer(Asn1Codec.encode("DigestAlgorithmIdentifiers", digestAlgorithms));
        // Opens the EncapsulatedContentInfo SEQUENCE; close ends it right after the content.
        ContentInfoEncoder.writeIndefiniteHeader(cipherOutputStream, Asn1Codec.TAG_SEQUENCE);
        writeDer(contentType);
        if (attached) {
            // Opens [0] and a constructed OCTET STRING only for attached content; detached content
            // leaves eContent out, so the sequence holds just the content type.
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
                // Writes after close are rejected because the trailer has already been written.
                if (closed) {
                    throw new IOException("The content stream is closed.");
                }
                // A zero-length write returns before emitting anything, so no empty segment
                // appears.
                if (length == 0) {
                    return;
                }
                // Every distinct digest sees the same bytes, whichever output receives them.
                for (MessageDigest digest : digests.values()) {
                    digest.update(data, offset, length);
                }
                if (attached) {
                    // Each write call becomes one OCTET STRING segment with a header carrying its
                    // length: writing 5 bytes and then 3 bytes yields two segments of 5 and 3
                    // bytes. write(int) therefore makes a one-byte segment per call.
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
                // Flushes only the main output; the detached stream is flushed on close.
                outputStream.flush();
            }

            @Override
            public void close() throws IOException
            {
                // A second close returns at once, so the trailer is written only once.
                if (closed) {
                    return;
                }
                closed = true;
                if (attached) {
                    // The two end-of-contents close the constructed OCTET STRING and then the [0]
                    // wrapper, in that order.
                    cipherOutputStream.write(ContentInfoEncoder.END_OF_CONTENTS, 0, 2);
                    cipherOutputStream.write(ContentInfoEncoder.END_OF_CONTENTS, 0, 2);
                } else {
                    secondaryOutputStream.flush();
                }
                // Ends the EncapsulatedContentInfo; the certificates and CRLs must come after it.
                cipherOutputStream.write(ContentInfoEncoder.END_OF_CONTENTS, 0, 2);
                writeRevocationMaterial();
                // Digests are finished only here, after the last content byte; each digest() call
                // also resets its MessageDigest.
                Map<String, byte[]> results = new LinkedHashMap<String, byte[]>();
                for (Map.Entry<String, MessageDigest> entry : digests.entrySet()) {
                    results.put(entry.getKey(), entry.getValue().digest());
                }
                List<Object> signerInfos = new ArrayList<Object>();
                for (CmsSignerInfo signer : signers) {
                    // Signers sharing a digest OID get the same digest value, and the content type
                    // is passed so their signed attributes can name it.
                    signerInfos.add(signer.sign(results.get(signer.getDigestOid()), contentType));
                }
                writeDer(Asn1Codec.encode(Asn1Registry.INSTANCE.lookup("CertificateSet"), signerInfos));
                // Closes the outer SignedData SEQUENCE opened in openContentStream.
                cipherOutputStream.write(ContentInfoEncoder.END_OF_CONTENTS, 0, 2);
                outputStream.flush();
            }
        };
    }

    /**
     * Writes certificates [0] and crls [1], each when there are any.
     */
    private void writeRevocationMaterial() throws CMSException
    {
        // One SET OF type encodes both lists; only the tag is changed afterwards, to [0] or [1].
        Asn1Type set = Asn1Registry.INSTANCE.lookup("CertificateSet");
        try {
            List<Object> certs = new ArrayList<Object>();
            // getEncoded failures are GeneralSecurityExceptions and end up wrapped in a
            // CMSException by the catch below.
            for (X509Certificate cert : parameters.getCertificates()) {
                certs.add(cert.getEncoded());
            }
            // An empty list writes nothing, since certificates [0] and crls [1] are optional
            // fields.
            if (!certs.isEmpty()) {
                writeDer(Asn1Codec.encode(set, certs).retag(Asn1Codec.contextTag(0)));
            }
            List<Object> crls = new ArrayList<Object>();
            for (X509CRL crl : parameters.getCRLs()) {
                crls.add(crl.getEncoded());
            }
            if (!crls.isEmpty()) {
                writeDer(Asn1Codec.encode(set, crls).retag(Asn1Codec.contextTag(1)));
            }
        } catch (GeneralSecurityException e) {
            throw new CMSException(e);
        }
    }

    private void writeDer(Asn1Value value)
    {
        // Encodes the whole value in memory before writing it; every fixed part goes through here,
        // while only the content streams in pieces.
        byte[] encoding = Asn1Codec.encodeDer(value);
        cipherOutputStream.write(encoding, 0, encoding.length);
    }
}
