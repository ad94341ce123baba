/*
 * Drives CAdESService end to end as a caller would: getDataToSign, then a signature from the
 * key-store token, then signDocument. Results are checked both by parsing the CMS and through
 * validateDocument. setUp must run first: it creates a self-signed root and a signer certificate,
 * stores the signer key with its chain in a PKCS#12 file, opens that file as a token, and builds a
 * service whose verifier trusts only the root. The tests cover each packaging on a text and a
 * binary document, co-signing and nesting, streaming of large files, signature removal, signing
 * dates, the PDF_NOT_ETSI attribute set, CMS encryption, and rejection cases.
 */
package net.normelia.dsm.cades.signature;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.Security;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import net.normelia.dsm.DSMException;
import net.normelia.dsm.DSMUtils;
import net.normelia.dsm.SignaturePackaging;
import net.normelia.dsm.SignatureProfile;
import net.normelia.dsm.SignatureValue;
import net.normelia.dsm.ToBeSigned;
import net.normelia.dsm.cades.CAdESSignatureParameters;
import net.normelia.dsm.cades.encryption.CMSEncryptionDoc;
import net.normelia.dsm.doc.DocOutStream;
import net.normelia.dsm.doc.FileDoc;
import net.normelia.dsm.doc.InMemoryDoc;
import net.normelia.dsm.revocation.CertificateChainValidation;
import net.normelia.dsm.token.JKSPrivateKeyEntry;
import net.normelia.dsm.token.spi.JKSCryptoStore;
import net.normelia.dsm.token.spi.KeyStoreTokenConnection;
import net.normelia.dsm.validation.CertificateValidationException;
import net.normelia.dsm.validation.CertificateVerifier;
import net.normelia.dsm.validation.ValidationResult;
import net.normelia.dsm.x509.CertificateSource;
import net.normelia.dsm.x509.DSMCertificate;
import net.normelia.dsm.x509.TrustedCertificateSource;
import net.normelia.dsm.x509.crl.CRLSource;
import net.normelia.dsm.x509.crl.CRLSourceList;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1UTCTime;
import org.bouncycastle.asn1.cms.AttributeTable;
import org.bouncycastle.asn1.cms.CMSAttributes;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.BasicConstraints;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.KeyUsage;
import org.bouncycastle.cert.jcajce.JcaCertStore;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509ExtensionUtils;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.cms.CMSException;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.CMSSignedDataGenerator;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.jcajce.JcaSignerInfoGeneratorBuilder;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The CAdES and CMS jobs through their public calls. The signing key sits in a PKCS#12 key store
 * opened by JKSCryptoStore (BouncyCastle provider) and is used through KeyStoreTokenConnection.
 */
class CAdESServiceTest {

    /**
     * Milliseconds in a day, 86,400,000; the 24L literal makes the whole product long.
     */
    private static final long DAY = 24L * 3600 * 1000;

    @TempDir
    static Path dir;

    /**
     * These are set once in setUp and shared by all tests; sign, parameters and cms read them.
     */
    private static X509Certificate rootCert;
    private static PrivateKey rootKey;
    private static X509Certificate signerCert;
    private static KeyStoreTokenConnection token;
    private static JKSPrivateKeyEntry signerEntry;
    private static CAdESService service;

    /** Two documents every packaging is run on: text and binary. */
    private static final List<byte[]> DOCUMENTS = List.of("Hello CAdES".getBytes(StandardCharsets.UTF_8), randomBytes(5000));

    @BeforeAll
    static void setUp() throws Exception {
        // Registers BouncyCastle so that the "BC" provider name used by the encryption test
        // resolves.
        Security.addProvider(new BouncyCastleProvider());
        KeyPair root = rsaKeyPair();
        rootKey = root.getPrivate();
        // Self-signed: subject and issuer names are the same, and the certificate is signed with
        // the root's own key.
        rootCert = certificate("CN=Test Root CA", root, "CN=Test Root CA", root.getPrivate(), new Date(), true);
        KeyPair signer = rsaKeyPair();
        // The signer certificate is issued by the root and has no CA rights.
        signerCert = certificate("CN=Test Signer", signer, "CN=Test Root CA", root.getPrivate(), new Date(), false);

        File p12 = dir.resolve("signer.p12").toFile();
        KeyStore ks = KeyStore.getInstance("PKCS12");
        ks.load(null, null);
        // The key entry carries its chain with the signer first and the root second.
        ks.setKeyEntry("signer", signer.getPrivate(), "secret".toCharArray(), new Certificate[]{signerCert, rootCert});
        try (FileOutputStream out = new FileOutputStream(p12)) {
            ks.store(out, "secret".toCharArray());
        }
        // JKSCryptoStore opens the PKCS#12 file with the BouncyCastle provider; every signature
        // made through sign() goes through this token.
        token = new KeyStoreTokenConnection(new JKSCryptoStore(new BouncyCastleProvider(), p12.getPath(), "PKCS12", "secret".toCharArray()));
        // The entry is looked up by its alias; cms() and the encryption test also use its private
        // key directly.
        signerEntry = (JKSPrivateKeyEntry) token.getPrivateKey("default", "signer", null);

        // The service's verifier trusts only rootCert and has no CRLs and an empty OCSP map.
        service = new CAdESService(verifier(rootCert));
    }

    @Test
    void envelopingSignatureEmbedsContentAndValidates() throws Exception {
        // Each case runs on both documents: the short text and 5,000 seeded random bytes.
        for (byte[] document : DOCUMENTS) {
            CAdESSignatureParameters parameters = parameters(SignaturePackaging.ENVELOPING);
            DocOutStream signed = sign(new InMemoryDoc(document), parameters);

            // For enveloping packaging, the CMS's encapsulated content must equal the original
            // bytes exactly.
            CMSSignedData cms = new CMSSignedData(DSMUtils.toByteArray(signed));
            assertArrayEquals(document, (byte[]) cms.getSignedContent().getContent());
            // A null third argument means the content is taken from inside the signature.
            List<ValidationResult> results = service.validateDocument(parameters, signed, null);
            assertEquals(1, results.size());
        }
    }

    @Test
    void detachedSignatureLeavesContentOutAndValidatesWithIt() throws Exception {
        for (byte[] document : DOCUMENTS) {
            CAdESSignatureParameters parameters = parameters(SignaturePackaging.DETACHED);
            DocOutStream signed = sign(new InMemoryDoc(document), parameters);

            assertTrue(new CMSSignedData(DSMUtils.toByteArray(signed)).isDetachedSignature());
            // A detached signature carries no content, so the original document is passed as the
            // third argument for validation.
            assertEquals(1, service.validateDocument(parameters, signed, new InMemoryDoc(document)).size());
        }
    }

    @Test
    void legacySignatureNestsEachNewLayer() throws Exception {
        for (byte[] document : DOCUMENTS) {
            CAdESSignatureParameters parameters = parameters(SignaturePackaging.LEGACY);
            DocOutStream inner = sign(new InMemoryDoc(document), parameters);
            // The outer LEGACY signature wraps the whole inner CMS as its content, so validation
            // walks both layers and returns one result per signer.
            DocOutStream outer = sign(inner, parameters(SignaturePackaging.LEGACY));

            CMSSignedData cms = new CMSSignedData(DSMUtils.toByteArray(outer));
            // The outer layer's content is byte-for-byte the inner signed document.
            assertArrayEquals(DSMUtils.toByteArray(inner), (byte[]) cms.getSignedContent().getContent());
            assertEquals(2, service.validateDocument(parameters, outer, null).size());
        }
    }

    @Test
    void coSigningAddsASignerOverTheSameContent() throws Exception {
        DocOutStream first = sign(new InMemoryDoc(DOCUMENTS.get(0)), parameters(SignaturePackaging.ENVELOPING));
        // Signing an enveloping CMS again with ENVELOPING adds a second signer next to the first
        // over the same content, rather than wrapping the first CMS.
        DocOutStream both = sign(first, parameters(SignaturePackaging.ENVELOPING));

        CMSSignedData cms = new CMSSignedData(DSMUtils.toByteArray(both));
        assertEquals(2, cms.getSignerInfos().size());
        assertArrayEquals(DOCUMENTS.get(0), (byte[]) cms.getSignedContent().getContent());
        assertEquals(2, service.validateDocument(parameters(SignaturePackaging.ENVELOPING), both, null).size());
    }

    @Test
    void largeFileIsSignedByStreaming() throws Exception {
        File large = dir.resolve("large.bin").toFile();
        try (RandomAccessFile raf = new RandomAccessFile(large, "rw")) {
            // setLength gives a 102,400,000-byte file without writing each byte, with "head" at
            // offset 0; the asserts below show the service streams a file this size.
            raf.setLength(102_400_000L);
            raf.write("head".getBytes(StandardCharsets.US_ASCII));
        }
        // The service writes its output next to the input under a .signstream suffix; the finally
        // block deletes that file together with the input.
        File signStream = new File(large.getAbsolutePath() + ".signstream");
        try {
            CAdESSignatureParameters parameters = parameters(SignaturePackaging.DETACHED);
            DocOutStream signed = sign(new FileDoc(large.getPath()), parameters);

            // A streamed signature comes back as CMSSignedStreamDoc, not as an in-memory document.
            assertInstanceOf(CMSSignedStreamDoc.class, signed);
            assertTrue(signStream.isFile());
            assertEquals(1, service.validateDocument(parameters, signed, new FileDoc(large.getPath())).size());
        } finally {
            signStream.delete();
            large.delete();
        }
    }

    /** A co-signed .p7m at or above the limit streams the first signer's content, not itself. */
    @Test
    void coSigningALargeFileByStreamingKeepsTheOriginalContent() throws Exception {
        File large = dir.resolve("large.bin").toFile();
        try (RandomAccessFile raf = new RandomAccessFile(large, "rw")) {
            raf.setLength(102_400_000L);
            raf.write("head".getBytes(StandardCharsets.US_ASCII));
        }
        File p7m = dir.resolve("large.p7m").toFile();
        try {
            ((CMSSignedStreamDoc) sign(new FileDoc(large.getPath()), parameters(SignaturePackaging.ENVELOPING))).save(p7m.getPath());
            // The first signature is saved as a .p7m file, and that file is then signed again, so
            // one CMS ends up with two signers.
            DocOutStream both = sign(new FileDoc(p7m.getPath()), parameters(SignaturePackaging.ENVELOPING));

            assertEquals(2, service.validateDocument(parameters(SignaturePackaging.ENVELOPING), both, null).size());
        } finally {
            // Co-signing also writes a stream file next to the .p7m, so that file is removed as
            // well.
            new File(p7m.getPath() + ".signstream").delete();
            p7m.delete();
            large.delete();
        }
    }

    @Test
    void removeSignaturesGivesTheInnermostContent() throws Exception {
        byte[] document = DOCUMENTS.get(1);
        DocOutStream enveloping = sign(new InMemoryDoc(document), parameters(SignaturePackaging.ENVELOPING));
        // Removing one ENVELOPING layer gives back the original document.
        assertArrayEquals(document, DSMUtils.toByteArray(service.removeSignatures(parameters(SignaturePackaging.ENVELOPING), enveloping)));

        // For two nested LEGACY layers, removeSignatures unwraps both and returns the innermost
        // content.
        DocOutStream legacy = sign(sign(new InMemoryDoc(document), parameters(SignaturePackaging.LEGACY)), parameters(SignaturePackaging.LEGACY));
        assertArrayEquals(document, DSMUtils.toByteArray(service.removeSignatures(parameters(SignaturePackaging.LEGACY), legacy)));
    }

    @Test
    void getSigningDateReadsEverySigner() throws Exception {
        CAdESSignatureParameters parameters = parameters(SignaturePackaging.ENVELOPING);
        DocOutStream both = sign(sign(new InMemoryDoc(DOCUMENTS.get(0)), parameters), parameters);

        // One date per signer; both signers used the same parameters object and so the same
        // signing time.
        List<ASN1UTCTime> dates = service.getSigningDate(both);
        assertEquals(2, dates.size());
        // The comparison is in whole seconds because a UTCTime holds no fractions of a second.
        assertEquals(parameters.getSigningDatetime().getTime() / 1000, dates.get(0).getDate().getTime() / 1000);
        // A document that is not a CMS gives an empty list, while a CMS whose signer has no
        // signing-time attribute gives null, as the later tests show.
        assertTrue(service.getSigningDate(new InMemoryDoc(DOCUMENTS.get(0))).isEmpty());
    }

    /**
     * PDF_NOT_ETSI uses PseudoETSISignedAttributeTableGenerator: both phases must build the same
     * signed attributes, with no signing time.
     */
    @Test
    void pdfNotEtsiProfileSignsWithoutSigningTime() throws Exception {
        CAdESSignatureParameters parameters = parameters(SignaturePackaging.DETACHED);
        parameters.setSignatureProfile(SignatureProfile.PDF_NOT_ETSI);
        DocOutStream signed = sign(new InMemoryDoc(DOCUMENTS.get(0)), parameters);

        assertEquals(1, service.validateDocument(parameters, signed, new InMemoryDoc(DOCUMENTS.get(0))).size());
        SignerInformation signer = new CMSSignedData(DSMUtils.toByteArray(signed)).getSignerInfos().getSigners().iterator().next();
        AttributeTable attributes = signer.getSignedAttributes();
        assertNull(attributes.get(CMSAttributes.signingTime));
        assertEquals(3, attributes.size()); // contentType, messageDigest, signingCertificateV2
        assertTrue(attributes.get(PKCSObjectIdentifiers.id_aa_signingCertificateV2) != null);
        // With no signing-time attribute, getSigningDate returns null rather than a list.
        assertNull(service.getSigningDate(signed));
    }

    @Test
    void cmsEncryptionOpensForEachRecipient() throws Exception {
        KeyPair second = rsaKeyPair();
        // A second recipient issued by the same root; encryption uses only each certificate's
        // public key.
        X509Certificate secondCert = certificate("CN=Second Recipient", second, "CN=Test Root CA", rootKey, new Date(), false);
        byte[] message = "confidential".getBytes(StandardCharsets.UTF_8);

        // One enveloped message is made for two recipients, and each opens it with its own private
        // key.
        byte[] enveloped = CMSEncryptionDoc.CmsEncrypt(message, List.of(signerCert, secondCert), "BC").getDocument();

        assertArrayEquals(message, CMSEncryptionDoc.CmsDecrypt(enveloped, signerEntry.getPrivateKey(), "BC").getDocument());
        assertArrayEquals(message, CMSEncryptionDoc.CmsDecrypt(enveloped, second.getPrivate(), "BC").getDocument());
        // The root key belongs to neither recipient, so decryption throws CMSException.
        assertThrows(CMSException.class, () -> CMSEncryptionDoc.CmsDecrypt(enveloped, rootKey, "BC"));
    }

    @Test
    void packagingMustBeSet() {
        // With packaging left null, getDataToSign rejects the request with exactly this message.
        CAdESSignatureParameters parameters = parameters(null);
        DSMException e = assertThrows(DSMException.class, () -> service.getDataToSign(new InMemoryDoc(DOCUMENTS.get(0)), parameters));
        assertEquals("Unsupported signature packaging: null", e.getMessage());
    }

    @Test
    void signingOutsideCertificateValidityIsRejected() throws Exception {
        KeyPair later = rsaKeyPair();
        // certificate() moves notBefore back one day, so now plus 10 days gives a certificate
        // valid from 9 days ahead; signing now falls outside its range.
        X509Certificate notYetValid = certificate("CN=Later Signer", later, "CN=Test Root CA", rootKey, new Date(System.currentTimeMillis() + 10 * DAY), false);
        CAdESSignatureParameters parameters = parameters(SignaturePackaging.ENVELOPING);
        parameters.setSigningCertificate(DSMCertificate.getInstance(notYetValid));

        DSMException e = assertThrows(DSMException.class, () -> service.getDataToSign(new InMemoryDoc(DOCUMENTS.get(0)), parameters));
        assertTrue(e.getMessage().contains("is not in certificate validity range"));
    }

    @Test
    void contentAlteredByOneByteIsRejected() throws Exception {
        byte[] document = DOCUMENTS.get(0);
        for (SignaturePackaging packaging : List.of(SignaturePackaging.LEGACY, SignaturePackaging.ENVELOPING)) {
            CAdESSignatureParameters parameters = parameters(packaging);
            byte[] signed = DSMUtils.toByteArray(sign(new InMemoryDoc(document), parameters));
            // In both LEGACY and ENVELOPING the document bytes appear as a plain run inside the
            // encoded CMS, so the first occurrence is found and its first byte changed.
            int at = indexOf(signed, document);
            // XOR with 0x01 flips the lowest bit, for example 'H' (0x48) becomes 'I' (0x49), so
            // the message digest no longer matches.
            signed[at] ^= 0x01;

            // The digest mismatch surfaces from validateDocument as
            // CertificateValidationException.
            assertThrows(CertificateValidationException.class, () -> service.validateDocument(parameters, new InMemoryDoc(signed), null));
        }
    }

    /** Certificates embedded in a signature count for its own validation only, not for later ones. */
    @Test
    void embeddedCertificatesAreTrustedForThatValidationOnly() throws Exception {
        KeyPair otherRoot = rsaKeyPair();
        X509Certificate otherRootCert = certificate("CN=Other Root CA", otherRoot, "CN=Other Root CA", otherRoot.getPrivate(), new Date(), true);
        // The other signer certificate reuses the signer's key pair but is issued by an unrelated
        // root; cms() embeds that certificate and the other root.
        X509Certificate otherSignerCert = certificate("CN=Other Signer", new KeyPair(signerCert.getPublicKey(), signerEntry.getPrivateKey()),
                "CN=Other Root CA", otherRoot.getPrivate(), new Date(), false);
        DocOutStream other = new InMemoryDoc(cms(otherSignerCert, false, otherSignerCert, otherRootCert));
        // A separate service that also trusts only rootCert.
        CAdESService validator = new CAdESService(verifier(rootCert));

        CAdESSignatureParameters combination = parameters(SignaturePackaging.ENVELOPING);
        combination.setCertChainValidation(CertificateChainValidation.COMBINATION);
        // COMBINATION accepts the chain through the root embedded in this signature.
        assertEquals(1, validator.validateDocument(combination, other, null).size());
        // The default setting trusts only rootCert, so the same document is now rejected, which
        // shows the embedded root was not kept after the first validation.
        assertThrows(DSMException.class, () -> validator.validateDocument(parameters(SignaturePackaging.ENVELOPING), other, null));

        CAdESSignatureParameters structureOnly = parameters(SignaturePackaging.ENVELOPING);
        structureOnly.setCertChainValidation(CertificateChainValidation.SIGNATURE_STRUCTURE_ONLY);
        // SIGNATURE_STRUCTURE_ONLY accepts the document without a trusted chain.
        assertEquals(1, validator.validateDocument(structureOnly, other, null).size());
        DocOutStream own = sign(new InMemoryDoc(DOCUMENTS.get(0)), parameters(SignaturePackaging.ENVELOPING));
        // The service's own signature still validates with the default setting after those calls.
        assertEquals(1, validator.validateDocument(parameters(SignaturePackaging.ENVELOPING), own, null).size());
    }

    /** LEGACY with signed attributes but no signing time (PDF_NOT_ETSI). */
    @Test
    void legacySignatureWithoutSigningTimeValidates() throws Exception {
        CAdESSignatureParameters parameters = parameters(SignaturePackaging.LEGACY);
        parameters.setSignatureProfile(SignatureProfile.PDF_NOT_ETSI);
        // The same parameters object is used to sign and to validate, so both sides see LEGACY
        // packaging and the PDF_NOT_ETSI profile.
        assertEquals(1, service.validateDocument(parameters, sign(new InMemoryDoc(DOCUMENTS.get(0)), parameters), null).size());
    }

    /** A detached signature has no encapsulated content, so ENVELOPING signs its bytes. */
    @Test
    void envelopingADetachedSignatureSignsItsBytes() throws Exception {
        byte[] detached = DSMUtils.toByteArray(sign(new InMemoryDoc(DOCUMENTS.get(0)), parameters(SignaturePackaging.DETACHED)));
        // The detached CMS has no encapsulated content, so ENVELOPING treats its encoded bytes as
        // the document.
        DocOutStream enveloped = sign(new InMemoryDoc(detached), parameters(SignaturePackaging.ENVELOPING));
        assertArrayEquals(detached, (byte[]) new CMSSignedData(DSMUtils.toByteArray(enveloped)).getSignedContent().getContent());
    }

    @Test
    void signerWithoutSignedAttributesHasNoSigningDate() throws Exception {
        // directSignature true leaves out the signed attributes, so there is no signing time and
        // the result is null.
        assertNull(service.getSigningDate(new InMemoryDoc(cms(signerCert, true, signerCert))));
    }

    /** A document name but no signing date: the name goes in, the date's description stays out. */
    @Test
    void documentNameWithoutSigningDate() throws Exception {
        CAdESSignatureParameters parameters = parameters(SignaturePackaging.DETACHED);
        parameters.setSignatureProfile(SignatureProfile.PDF_NOT_ETSI);
        // The name goes in as an extra signed attribute under the first OID checked below.
        parameters.setDocNameSignedAttribute("hello.txt");
        parameters.setSigningDatetime(null);
        DocOutStream signed = sign(new InMemoryDoc(DOCUMENTS.get(0)), parameters);

        assertEquals(1, service.validateDocument(parameters, signed, new InMemoryDoc(DOCUMENTS.get(0))).size());
        AttributeTable attributes = new CMSSignedData(DSMUtils.toByteArray(signed)).getSignerInfos().getSigners().iterator().next().getSignedAttributes();
        assertTrue(attributes.get(new ASN1ObjectIdentifier("1.3.6.1.4.1.311.88.2.1")) != null);
        assertNull(attributes.get(new ASN1ObjectIdentifier("1.3.6.1.4.1.311.88.2.2")));
    }

    /** An enveloping CMS over the first document made outside the service with the signer's key. */
    private static byte[] cms(X509Certificate certificate, boolean directSignature, X509Certificate... embedded) throws Exception {
        // Built directly with BouncyCastle rather than through the service, so a test can choose
        // the embedded certificates and whether signed attributes exist.
        CMSSignedDataGenerator generator = new CMSSignedDataGenerator();
        generator.addSignerInfoGenerator(new JcaSignerInfoGeneratorBuilder(new JcaDigestCalculatorProviderBuilder().build())
                .setDirectSignature(directSignature)
                .build(new JcaContentSignerBuilder("SHA256withRSA").build(signerEntry.getPrivateKey()), certificate));
        // The CMS holds exactly the certificates passed in, which need not match the signer's real
        // chain.
        generator.addCertificates(new JcaCertStore(List.of(embedded)));
        // true encapsulates the first document in the CMS.
        return generator.generate(new CMSProcessableByteArray(DOCUMENTS.get(0)), true).getEncoded();
    }

    // --- how a caller signs: service, token, service ---

    private static DocOutStream sign(DocOutStream document, CAdESSignatureParameters parameters) throws Exception {
        // The same document and parameters must reach signDocument, because the signature value is
        // computed over what getDataToSign returned.
        ToBeSigned toBeSigned = service.getDataToSign(document, parameters);
        // The token signs with signerEntry's key, using the parameters' digest algorithm.
        SignatureValue signatureValue = token.sign(toBeSigned, parameters.getDigestAlgorithm(), signerEntry);
        return service.signDocument(document, parameters, signatureValue);
    }

    /**
     * Each call returns new parameters, so tests can change the profile, date or chain validation
     * without affecting other tests.
     */
    private static CAdESSignatureParameters parameters(SignaturePackaging packaging) {
        try {
            CAdESSignatureParameters parameters = new CAdESSignatureParameters();
            parameters.setSignaturePackaging(packaging);
            parameters.setSigningCertificate(DSMCertificate.getInstance((X509Certificate) signerEntry.getCertificate()));
            parameters.setCertificateChain(List.of(DSMCertificate.getInstance(rootCert)));
            parameters.setSigningDatetime(new Date());
            // Revocation data is ignored; the verifier's CRL source and OCSP map are empty.
            parameters.setIgnoreRevocationInfo(true);
            return parameters;
        } catch (DSMException e) {
            // DSMException is checked, so it is wrapped here and callers need not declare it.
            throw new IllegalStateException(e);
        }
    }

    /**
     * Each call returns a new verifier whose trusted source holds only the given certificate, with
     * an empty CRL list and an empty OCSP map.
     */
    static CertificateVerifier verifier(X509Certificate trusted) throws DSMException {
        TrustedCertificateSource trustedSource = new TrustedCertificateSource();
        trustedSource.addCertificate(DSMCertificate.getInstance(trusted));
        CRLSourceList crls = new CRLSourceList();
        Map<X509Certificate, byte[]> ocsp = new HashMap<>();
        return new CertificateVerifier() {
            @Override
            public CRLSource getCrlSource() {
                return crls;
            }

            @Override
            public CertificateSource getTrustedCertSource() {
                return trustedSource;
            }

            @Override
            public Map<X509Certificate, byte[]> getOcspResponseMap() {
                return ocsp;
            }
        };
    }

    static KeyPair rsaKeyPair() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        // A new 2048-bit RSA pair on each call.
        generator.initialize(2048);
        return generator.generateKeyPair();
    }

    /** A certificate valid for a year from notBefore; a CA certificate may sign certificates. */
    static X509Certificate certificate(String subject, KeyPair keyPair, String issuer, PrivateKey issuerKey, Date notBefore, boolean ca) throws Exception {
        // notBefore is moved back one day, so a certificate made "now" is already valid; the
        // validity then runs for 365 days from that earlier start.
        Date from = new Date(notBefore.getTime() - DAY);
        // The serial comes from System.nanoTime, so certificates made in one run normally get
        // different serials.
        JcaX509v3CertificateBuilder builder = new JcaX509v3CertificateBuilder(new X500Name(issuer),
                BigInteger.valueOf(System.nanoTime()), from, new Date(from.getTime() + 365 * DAY), new X500Name(subject), keyPair.getPublic());
        JcaX509ExtensionUtils utils = new JcaX509ExtensionUtils();
        builder.addExtension(Extension.subjectKeyIdentifier, false, utils.createSubjectKeyIdentifier(keyPair.getPublic()));
        builder.addExtension(Extension.basicConstraints, true, new BasicConstraints(ca));
        // CA certificates get keyCertSign and cRLSign; end-entity certificates get
        // digitalSignature, nonRepudiation and keyEncipherment.
        builder.addExtension(Extension.keyUsage, true, new KeyUsage(ca ? KeyUsage.keyCertSign | KeyUsage.cRLSign
                : KeyUsage.digitalSignature | KeyUsage.nonRepudiation | KeyUsage.keyEncipherment));
        return new JcaX509CertificateConverter().getCertificate(
                builder.build(new JcaContentSignerBuilder("SHA256withRSA").build(issuerKey)));
    }

    private static byte[] randomBytes(int length) {
        byte[] bytes = new byte[length];
        // The fixed seed 7 makes the binary document the same on every run.
        new Random(7).nextBytes(bytes);
        return bytes;
    }

    private static int indexOf(byte[] haystack, byte[] needle) {
        // Returns the first index at which needle starts and throws if there is none. The bound i
        // <= haystack.length - needle.length keeps a partial match from running past the end; for
        // lengths 10 and 4, i runs from 0 to 6.
        outer:
        for (int i = 0; i <= haystack.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) {
                if (haystack[i + j] != needle[j]) {
                    // On the first mismatching byte, the search moves on to the next start
                    // position.
                    continue outer;
                }
            }
            return i;
        }
        throw new IllegalArgumentException("not found");
    }
}
