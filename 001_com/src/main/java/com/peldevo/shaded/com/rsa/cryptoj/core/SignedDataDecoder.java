/*
 * Parses a CMS SignedData eagerly in the constructor: version, digest algorithms, encapsulated
 * content info, certificates, CRLs and signer infos, filling the collections inherited from the
 * base decoder. It then exposes the content through a ContentStream that feeds every listed digest
 * as bytes are read. The digests are finished once, at the first verification, and only after the
 * stream is confirmed closed. verify finds the signer's certificate in the message or a supplied
 * store and checks the signature against the cached digest; the four-argument form also builds a
 * PKIX path to trusted certificates, and getReason reports the last failure.
 */
package com.peldevo.shaded.com.rsa.cryptoj.core;

import com.peldevo.shaded.com.rsa.jsafe.cms.CMSException;
import com.peldevo.shaded.com.rsa.jsafe.cms.SignerInfo;

import java.io.ByteArrayInputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertPathBuilder;
import java.security.cert.CertPathBuilderException;
import java.security.cert.CertSelector;
import java.security.cert.CertStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.CollectionCertStoreParameters;
import java.security.cert.PKIXBuilderParameters;
import java.security.cert.PKIXRevocationChecker;
import java.security.cert.TrustAnchor;
import java.security.cert.X509CRL;
import java.security.cert.X509CertSelector;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Decodes a SignedData (RFC 5652, 5). The content, encapsulated or detached, is digested with
 * each of the digest algorithms as it is read from the content stream; once the stream is
 * closed a signer's signature can be checked, and, given trusted certificates, the path from
 * the signer's certificate to one of them.
 */
public final class SignedDataDecoder extends com.peldevo.shaded.com.rsa.jsafe.cms.SignedDataDecoder
{
    /** The digests of the content, by digest algorithm identifier. */
    private final Map<String, MessageDigest> digests = new LinkedHashMap<String, MessageDigest>();

    /**
     * Filled on first use by contentDigest and reused afterwards, because MessageDigest.digest()
     * resets each digester.
     */
    private Map<String, byte[]> contentDigests;

    /**
     * Set by every verification: null on success, a message on failure.
     */
    private String reason;

    /**
     * @param inputStream the encoding of the SignedData
     * @param detachedContentStream the content when it is not encapsulated, or {@code null}
     * @param context the crypto context
     * @throws IOException if the encoding is not a SignedData
     */
    public SignedDataDecoder(InputStream inputStream, InputStream detachedContentStream, FipsContext context)
        throws IOException
    {
        // berReader and the certificate, CRL and signer collections used below are not declared
        // here; they come from the superclass.
        super(inputStream, detachedContentStream, context);
        // Stays null when the content is not encapsulated.
        byte[] content = null;
        try {
            // The outer element must be a SEQUENCE before any component is read.
            if (berReader.getTag() != Asn1Codec.TAG_SEQUENCE) {
                throw new IOException(INVALID_ENCODING_MESSAGE);
            }
            // next only checks that another element exists; the version is decoded but not kept.
            next("version");
            AsnTagClass.INSTANCE.decode(berReader);
            next("digestAlgorithms");
            if (berReader.getTag() != Asn1Codec.TAG_SET) {
                throw new IOException(INVALID_ENCODING_MESSAGE);
            }
            // Duplicate and unknown digest algorithms are skipped, so each identifier gets at most
            // one digester. A signer that uses an unlisted algorithm later fails in contentDigest
            // with a reason.
            while (berReader.hasNext()) {
                String oid = new AlgorithmIdentifier(Asn1Codec.decode("AlgorithmIdentifier", berReader))
                    .getAlgorithmOid().toString();
                String name = OcspEncoder.digestName(oid);
                if (name != null && !digests.containsKey(oid)) {
                    digests.put(oid, MessageDigest.getInstance(name));
                }
            }
            next("encapContentInfo");
            if (berReader.getTag() != Asn1Codec.TAG_SEQUENCE) {
                throw new IOException(INVALID_ENCODING_MESSAGE);
            }
            next("eContentType");
            // A non-identifier element here causes a ClassCastException, which is turned into an
            // IOException below.
            contentTypeOid = (AlgorithmId) AsnObjectIdentifierType.INSTANCE.decode(berReader);
            if (berReader.hasNext()) {
                // Anything after eContentType must be the [0]-tagged content, with something
                // inside it.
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
            // Parsing errors all become IOException: decode and cast failures get the generic
            // invalid-encoding message, while an unavailable digest keeps its own message.
            readCertificatesAndSigners();
        } catch (Asn1DecodeException e) {
            throw new IOException(INVALID_ENCODING_MESSAGE, e);
        } catch (ClassCastException e) {
            throw new IOException(INVALID_ENCODING_MESSAGE, e);
        } catch (NoSuchAlgorithmException e) {
            throw new IOException(e.getMessage(), e);
        }
        // The digesters are handed over in the order the algorithms were listed, since the map
        // keeps insertion order.
        MessageDigest[] contentDigesters = digests.values().toArray(new MessageDigest[digests.size()]);
        // Encapsulated content wins over a detached stream; if there is neither, this constructor
        // sets no content stream.
        if (content != null) {
            contentDataStream = new ContentStream(new ByteArrayInputStream(content), contentDigesters);
        } else if (detachedContentStream != null) {
            // The caller's detached stream is read but left open.
            contentDataStream = new ContentStream(new FilterInputStream(detachedContentStream) {
                @Override
                public void close()
                {
                }
            }, contentDigesters);
        }
    }

    /**
     * Only checks that an element remains for the named component and reports it by name if not.
     */
    private void next(String component) throws IOException
    {
        if (!berReader.hasNext()) {
            throw new IOException(missingComponentMessage(component));
        }
    }

    /**
     * Reads certificates [0], crls [1] and signerInfos, which end the SignedData.
     */
    private void readCertificatesAndSigners() throws IOException
    {
        CertificateFactory factory;
        try {
            factory = CertificateFactory.getInstance("X.509");
        } catch (CertificateException e) {
            throw new IOException(e.getMessage(), e);
        }
        // Once the signer set has been read, any further element is an error, since signerInfos
        // must come last.
        boolean signersRead = false;
        while (berReader.hasNext()) {
            int tag = berReader.getTag();
            if (signersRead) {
                throw new IOException(INVALID_ENCODING_MESSAGE);
            }
            // Certificates [0] and CRLs [1] share one loop; the outer tag decides which parser and
            // collection are used.
            if (tag == Asn1Codec.contextTag(0) || tag == Asn1Codec.contextTag(1)) {
                while (berReader.hasNext()) {
                    // Only the plain forms are read: certificates and CRLs are SEQUENCEs, other
                    // choices carry tags.
                    boolean plain = berReader.getTag() == Asn1Codec.TAG_SEQUENCE;
                    byte[] encoding = berReader.getEncoded();
                    if (!plain) {
                        continue;
                    }
                    try {
                        if (tag == Asn1Codec.contextTag(0)) {
                            // A certificate of another kind would fail the cast; the
                            // ClassCastException reaches the constructor's handler.
                            certificates.add((X509Certificate) factory.generateCertificate(
                                new ByteArrayInputStream(encoding)));
                        } else {
                            crls.add((X509CRL) factory.generateCRL(new ByteArrayInputStream(encoding)));
                        }
                    } catch (GeneralSecurityException e) {
                        throw new IOException(INVALID_ENCODING_MESSAGE, e);
                    }
                }
            } else if (tag == Asn1Codec.TAG_SET) {
                // Each SignerInfo is decoded in turn and wrapped in a CmsSignerInfo, keeping the
                // encoded order.
                while (berReader.hasNext()) {
                    signerInfos.add(new CmsSignerInfo(Asn1Codec.decode("SignerInfo", berReader)));
                }
                signersRead = true;
            } else {
                throw new IOException(INVALID_ENCODING_MESSAGE);
            }
        }
        // A SignedData without a signer set is rejected even if certificates were present.
        if (!signersRead) {
            throw new IOException(missingComponentMessage("signerInfos"));
        }
    }

    /**
     * @return the digest of the content for the algorithm, or {@code null} if the SignedData
     *         does not list the algorithm
     */
    private byte[] contentDigest(String digestOid)
    {
        // All digests are finished together, once. For example, with SHA-256 and SHA-1 listed, the
        // first verify computes both, and a second signer reuses the stored results.
        if (contentDigests == null) {
            contentDigests = new LinkedHashMap<String, byte[]>();
            for (Map.Entry<String, MessageDigest> entry : digests.entrySet()) {
                contentDigests.put(entry.getKey(), entry.getValue().digest());
            }
        }
        return contentDigests.get(digestOid);
    }

    /**
     * Matches by identity, not equals, so only objects returned by this decoder are accepted.
     */
    private CmsSignerInfo signer(SignerInfo signer) throws CMSException
    {
        for (CmsSignerInfo s : signerInfos) {
            if (s == signer) {
                return s;
            }
        }
        throw new CMSException("Invalid SignerInfo, must be an object returned by getSignerInfos");
    }

    /**
     * The signer's certificate, from this SignedData or from the store.
     */
    private X509Certificate findCertificate(final CmsSignerInfo signer, CertStore certs) throws CMSException
    {
        // Certificates carried in the SignedData are searched before the store.
        for (X509Certificate cert : certificates) {
            if (signer.identifies(cert)) {
                return cert;
            }
        }
        if (certs != null) {
            try {
                Collection<? extends Certificate> found = certs.getCertificates(new CertSelector() {
                    @Override
                    public boolean match(Certificate cert)
                    {
                        return cert instanceof X509Certificate && signer.identifies((X509Certificate) cert);
                    }

                    @Override
                    public Object clone()
                    {
                        // clone hands back the same selector object rather than a copy.
                        return this;
                    }
                });
                if (!found.isEmpty()) {
                    // When several certificates match, the first one the store returns is used.
                    return (X509Certificate) found.iterator().next();
                }
            } catch (GeneralSecurityException e) {
                throw new CMSException(e);
            }
        }
        return null;
    }

    /**
     * Checks the signature of a signer with the public key of its certificate.
     *
     * @param signer one of {@link #getSignerInfos()}
     * @param certs where to look for the signer's certificate besides this SignedData, or
     *        {@code null}
     * @return whether the signature is valid; if not, {@link #getReason()} tells why
     * @throws CMSException if the content stream has not been read and closed, or the signer
     *         is not one of this SignedData
     */
    @Override
    public boolean verify(SignerInfo signer, CertStore certs) throws CMSException
    {
        // A found certificate means the signature checked out; every other outcome leaves a
        // reason.
        return verifiedCertificate(signer, certs) != null;
    }

    private X509Certificate verifiedCertificate(SignerInfo signer, CertStore certs) throws CMSException
    {
        // Called first so that digests cover the whole content; an unclosed stream throws
        // CMSException.
        ensureContentStreamClosed();
        CmsSignerInfo s = signer(signer);
        X509Certificate cert = findCertificate(s, certs);
        if (cert == null) {
            // Each failure path stores a reason before returning null.
            reason = "The signer's certificate was not found.";
            return null;
        }
        byte[] digest = contentDigest(s.getDigestOid());
        if (digest == null) {
            reason = "The signer's digest algorithm is not one of the SignedData: " + s.getDigestOid();
            return null;
        }
        // check returns null on success or a failure message, and that result becomes the reason
        // as it is.
        reason = s.check(cert.getPublicKey(), digest, contentTypeOid.getOid());
        return reason == null ? cert : null;
    }

    /**
     * Checks the signature of a signer and builds a certification path from its certificate to
     * one of the trusted certificates.
     *
     * @param signer one of {@link #getSignerInfos()}
     * @param trustedCerts the trusted certificates
     * @param certs further certificates and CRLs for the path, or {@code null}
     * @param ocspRequired whether to check revocation (OCSP, CRLs as fallback)
     * @return whether the signature is valid and a path was found; if not,
     *         {@link #getReason()} tells why
     * @throws CMSException if the content stream has not been read and closed, the signer is
     *         not one of this SignedData, or the stores cannot be read
     */
    @Override
    public boolean verify(SignerInfo signer, CertStore trustedCerts, CertStore certs, boolean ocspRequired)
        throws CMSException
    {
        // The signature is checked first; certs is used both to find the signer's certificate and
        // as an extra store for the path.
        X509Certificate cert = verifiedCertificate(signer, certs);
        if (cert == null) {
            return false;
        }
        try {
            Set<TrustAnchor> anchors = new HashSet<TrustAnchor>();
            // A signer certificate that is itself trusted ends the check at once, without building
            // a path.
            for (Certificate trusted : trustedCerts.getCertificates(null)) {
                if (trusted.equals(cert)) {
                    return true;
                }
                // Each trusted certificate becomes an anchor without name constraints.
                anchors.add(new TrustAnchor((X509Certificate) trusted, null));
            }
            X509CertSelector target = new X509CertSelector();
            target.setCertificate(cert);
            // An empty set of anchors makes this constructor throw
            // InvalidAlgorithmParameterException, which is reported below as no trusted
            // certificates.
            PKIXBuilderParameters parameters = new PKIXBuilderParameters(anchors, target);
            // The SignedData's own certificates and CRLs go into a Collection store so the builder
            // can use them as intermediates and for revocation data.
            List<Object> own = new ArrayList<Object>(certificates);
            own.addAll(crls);
            parameters.addCertStore(CertStore.getInstance("Collection", new CollectionCertStoreParameters(own)));
            if (certs != null) {
                parameters.addCertStore(certs);
            }
            CertPathBuilder builder = CertPathBuilder.getInstance("PKIX");
            // Revocation checking follows ocspRequired; when it is on, the builder's own
            // PKIXRevocationChecker is added as a path checker.
            parameters.setRevocationEnabled(ocspRequired);
            if (ocspRequired) {
                parameters.addCertPathChecker((PKIXRevocationChecker) builder.getRevocationChecker());
            }
            builder.build(parameters);
            return true;
        } catch (CertPathBuilderException e) {
            // Failures to build a path or find anchors are reported through reason; other security
            // errors are thrown as CMSException.
            reason = "No valid certification path to a trusted certificate: " + e.getMessage();
            return false;
        } catch (InvalidAlgorithmParameterException e) {
            reason = "No trusted certificates: " + e.getMessage();
            return false;
        } catch (GeneralSecurityException e) {
            throw new CMSException(e);
        }
    }

    /**
     * @return why the last verification failed, or {@code null} if it succeeded
     */
    @Override
    public String getReason()
    {
        // Reflects only the latest verify call; a successful path check keeps the null left by the
        // signature check.
        return reason;
    }
}
