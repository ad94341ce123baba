/*
 * Each test builds its own service and parameters, signs through the same two calls a caller
 * makes, then checks the result by reading the PDF back with PDFBox or Bouncy Castle and by
 * validating it. setUp creates a self-signed root and a signer certificate issued by it, and
 * writes the signer's key with both certificates into a file-backed key store. It then opens the
 * token over that store and starts the time-stamp server. All of this, plus the two sample PDFs,
 * is built once and shared by every test, and the server is stopped after the last one. Trust
 * comes only from the root that service() adds.
 */
package net.normelia.dsm.pades.signature;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.Security;
import java.security.Signature;
import java.security.cert.Certificate;
import java.security.cert.X509CRL;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import net.normelia.dsm.DSMException;
import net.normelia.dsm.DSMUtils;
import net.normelia.dsm.SignaturePackaging;
import net.normelia.dsm.SignatureProfile;
import net.normelia.dsm.SignatureValue;
import net.normelia.dsm.ToBeSigned;
import net.normelia.dsm.cades.ExternalSigningParameters;
import net.normelia.dsm.doc.DocOutStream;
import net.normelia.dsm.doc.InMemoryDoc;
import net.normelia.dsm.pades.PAdESSignatureParameters;
import net.normelia.dsm.pades.dss.DSSDictionary;
import net.normelia.dsm.revocation.RevocationInfoSource;
import net.normelia.dsm.token.JKSPrivateKeyEntry;
import net.normelia.dsm.token.spi.JKSCryptoStore;
import net.normelia.dsm.token.spi.KeyStoreTokenConnection;
import net.normelia.dsm.tsa.TSAConnecter;
import net.normelia.dsm.validation.CertificateValidationException;
import net.normelia.dsm.validation.CertificateVerifier;
import net.normelia.dsm.x509.CertificateSource;
import net.normelia.dsm.x509.DSMCertificate;
import net.normelia.dsm.x509.TrustedCertificateSource;
import net.normelia.dsm.x509.crl.CRLSource;
import net.normelia.dsm.x509.crl.CRLSourceList;
import net.normelia.dsm.x509.crl.DSMCRL;
import net.normelia.stubs.tsa.TimeStampServer;

import org.apache.pdfbox.cos.COSDictionary;
import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationWidget;
import org.apache.pdfbox.pdmodel.interactive.digitalsignature.PDSignature;
import org.apache.pdfbox.pdmodel.interactive.digitalsignature.SignatureOptions;
import org.apache.pdfbox.pdmodel.interactive.form.PDSignatureField;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.BasicConstraints;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.KeyUsage;
import org.bouncycastle.cert.jcajce.JcaCertStore;
import org.bouncycastle.cert.jcajce.JcaX509CRLConverter;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509ExtensionUtils;
import org.bouncycastle.cert.jcajce.JcaX509v2CRLBuilder;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.CMSSignedDataGenerator;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.jcajce.JcaSignerInfoGeneratorBuilder;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The PAdES jobs through PAdESService, on PDFs made here with PDFBox. The signing key sits in a
 * PKCS#12 key store used through KeyStoreTokenConnection; time-stamps come from the stand-in TSA.
 * With the system property pades.evidence set to a folder, the signed PDFs are kept there.
 */
class PAdESServiceTest {

    /**
     * Milliseconds in a day, held as a long: 365 * DAY is 31,536,000,000, which would overflow an
     * int (maximum 2,147,483,647).
     */
    private static final long DAY = 24L * 3600 * 1000;

    /**
     * Static so that one folder serves the whole class; it holds the key store written in setUp
     * and the files the external-signing tests write.
     */
    @TempDir
    static Path dir;

    /**
     * Built once in setUp and read by the helpers and tests; rootKey also signs the CRLs made by
     * crl().
     */
    private static X509Certificate rootCert;
    private static PrivateKey rootKey;
    private static X509Certificate signerCert;
    private static KeyStoreTokenConnection token;
    private static JKSPrivateKeyEntry signerEntry;
    private static TimeStampServer tsa;

    /** A one-page and a two-page document. */
    private static byte[] onePage;
    private static byte[] twoPages;

    @BeforeAll
    static void setUp() throws Exception {
        Security.addProvider(new BouncyCastleProvider());
        KeyPair root = rsaKeyPair();
        rootKey = root.getPrivate();
        // Subject and issuer are the same name and the root signs with its own key, so this
        // certificate is self-signed; the signer's certificate is then issued under the root's
        // name and key.
        rootCert = certificate("CN=Test Root CA", root, "CN=Test Root CA", rootKey, true);
        KeyPair signer = rsaKeyPair();
        signerCert = certificate("CN=Test Signer", signer, "CN=Test Root CA", rootKey, false);

        File p12 = dir.resolve("signer.p12").toFile();
        KeyStore ks = KeyStore.getInstance("PKCS12");
        // Loading with nulls creates an empty store, which setKeyEntry then fills.
        ks.load(null, null);
        // The chain starts with the certificate of the stored key and ends with the root, the
        // order KeyStore requires for a key entry; the alias must match the one asked of the token
        // below.
        ks.setKeyEntry("signer", signer.getPrivate(), "secret".toCharArray(), new Certificate[]{signerCert, rootCert});
        try (FileOutputStream out = new FileOutputStream(p12)) {
            ks.store(out, "secret".toCharArray());
        }
        // The store is written to a file first because the crypto store is opened from a path, a
        // type and a password, not from the in-memory KeyStore.
        token = new KeyStoreTokenConnection(new JKSCryptoStore(new BouncyCastleProvider(), p12.getPath(), "PKCS12", "secret".toCharArray()));
        // The cast relies on the token returning its key-store entry type; tests use this entry
        // both for token.sign and for its raw private key.
        signerEntry = (JKSPrivateKeyEntry) token.getPrivateKey("default", "signer", null);

        // The server's port is not fixed here; tests read its address back through getUrl.
        tsa = TimeStampServer.start(0);
        onePage = pdf("First document");
        twoPages = pdf("Second document", "Its second page");
    }

    @AfterAll
    static void tearDown() {
        tsa.stop();
    }

    @Test
    void twoPhaseSignatureVerifies() throws Exception {
        // Each document gets a fresh service, and validation gets fresh parameters rather than the
        // signing ones. One result is expected for the single signature.
        for (byte[] pdf : List.of(onePage, twoPages)) {
            PAdESService service = service();
            DocOutStream signed = sign(service, new InMemoryDoc(pdf), parameters());

            assertEquals(1, service.validateDocument(parameters(), signed, null).size());
            keep("plain.pdf", signed);
        }
    }

    @Test
    void timeStampedSignatureCarriesTheTokenAndVerifies() throws Exception {
        PAdESService service = service();
        PAdESSignatureParameters parameters = parameters();
        parameters.setTSAClient(new TSAConnecter(tsa.getUrl()));
        DocOutStream signed = sign(service, new InMemoryDoc(onePage), parameters);

        // The first signer in the embedded CMS must hold the signature time-stamp token as an
        // unsigned attribute, and the service must report the same TSA address it was given.
        SignerInformation signer = cmsOf(signed).getSignerInfos().getSigners().iterator().next();
        assertNotNull(signer.getUnsignedAttributes().get(PKCSObjectIdentifiers.id_aa_signatureTimeStampToken));
        assertEquals(tsa.getUrl(), service.getTSAResult().getTsaUrl());
        assertEquals(1, service.validateDocument(parameters(), signed, null).size());
        keep("timestamped.pdf", signed);
    }

    @Test
    void certificationLevelWritesDocMDP() throws Exception {
        PAdESService service = service();
        PAdESSignatureParameters parameters = parameters();
        // CERTIFIED_FORM_FILLING is expected to appear in the file as DocMDP permission P = 2,
        // which in the PDF standard allows form filling and signing but no other changes.
        parameters.setCertificationLevel(CertificationLevel.CERTIFIED_FORM_FILLING);
        DocOutStream signed = sign(service, new InMemoryDoc(twoPages), parameters);

        try (PDDocument document = PDDocument.load(DSMUtils.toByteArray(signed))) {
            // The path to the value runs through the catalog's /Perms, its /DocMDP signature
            // dictionary, the first entry of /Reference, then /TransformParams and /P.
            COSDictionary perms = (COSDictionary) document.getDocumentCatalog().getCOSObject().getDictionaryObject(COSName.PERMS);
            PDSignature signature = new PDSignature((COSDictionary) perms.getDictionaryObject(COSName.DOCMDP));
            COSDictionary reference = (COSDictionary) ((org.apache.pdfbox.cos.COSArray) signature.getCOSObject()
                    .getDictionaryObject(COSName.getPDFName("Reference"))).getObject(0);
            assertEquals(2, ((COSDictionary) reference.getDictionaryObject(COSName.getPDFName("TransformParams"))).getInt(COSName.P));
        }
        assertEquals(1, service.validateDocument(parameters(), signed, null).size());
    }

    @Test
    void externalSigningEmbedsIntoThePreparedFile() throws Exception {
        PAdESService service = service();
        PAdESSignatureParameters parameters = parameters();
        String path = dir.resolve("external.pdf").toString();
        // With external signing parameters, getDataToSign also writes the prepared PDF to this
        // path, which the final assertion compares against.
        parameters.setExternalSigningParameters(new ExternalSigningParameters(path));

        ToBeSigned toBeSigned = service.getDataToSign(new InMemoryDoc(onePage), parameters);
        // The byte-range offset is copied into the parameters between the two phases, so the
        // embedding step knows where the signature goes.
        parameters.getExternalSigningParameters().setSignatureByteOffset(toBeSigned.getByteRangeOffset());
        SignatureValue signatureValue = token.sign(toBeSigned, parameters.getDigestAlgorithm(), signerEntry);
        // No document is passed here; the result is expected to match the file now on disk byte
        // for byte.
        DocOutStream signed = service.embedSignatureForExternalSigning(null, parameters, signatureValue,
                toBeSigned.getDocumentDigestBytes());

        assertArrayEquals(Files.readAllBytes(Path.of(path)), DSMUtils.toByteArray(signed));
        assertEquals(1, service.validateDocument(parameters(), signed, null).size());
    }

    /** An outside signer makes the whole CMS over the byte ranges; the service writes it in. */
    @Test
    void externalCmsIsWrittenAtTheContentsOffset() throws Exception {
        PAdESService service = service();
        PAdESSignatureParameters parameters = parameters();
        String path = dir.resolve("external-cms.pdf").toString();
        parameters.setExternalSigningParameters(new ExternalSigningParameters(path));
        ToBeSigned toBeSigned = service.getDataToSign(new InMemoryDoc(twoPages), parameters);

        byte[] content;
        try (PDDocument prepared = PDDocument.load(new File(path))) {
            // getSignedContent returns the bytes covered by the byte ranges, which is everything
            // except the Contents placeholder.
            content = prepared.getLastSignatureDictionary().getSignedContent(Files.readAllBytes(Path.of(path)));
        }
        // Confirms that the service's document digest is SHA-256 over exactly those bytes before
        // an outside CMS is built on them.
        assertArrayEquals(toBeSigned.getDocumentDigestBytes(), MessageDigest.getInstance("SHA-256").digest(content));
        CMSSignedDataGenerator generator = new CMSSignedDataGenerator();
        generator.addSignerInfoGenerator(new JcaSignerInfoGeneratorBuilder(new JcaDigestCalculatorProviderBuilder().build())
                .build(new JcaContentSignerBuilder("SHA256withRSA").build(signerEntry.getPrivateKey()), signerCert));
        generator.addCertificates(new JcaCertStore(List.of(signerCert, rootCert)));
        // Passing false makes the CMS detached: it signs the content without carrying it, since
        // the content is the file itself.
        byte[] cms = generator.generate(new CMSProcessableByteArray(content), false).getEncoded();

        // Writes the CMS into the prepared file at the byte-range offset; validation then reads
        // the file back from disk.
        service.embedSignatureToDocument(path, new SignatureValue(parameters.getSignatureAlgorithm(), cms), toBeSigned.getByteRangeOffset());

        assertEquals(1, service.validateDocument(parameters(), new InMemoryDoc(Files.readAllBytes(Path.of(path))), null).size());
    }

    @Test
    void visibleSignatureOnPageOneAndTwo() throws Exception {
        // page 1: the image built from the signer's identity
        PAdESSignatureParameters first = parameters();
        // Coordinates and zoom place the first signature, and the single pattern's named group
        // captures the whole identity text.
        VisibleSignatureParameters identity = new VisibleSignatureParameters();
        identity.setxAxis(40);
        identity.setyAxis(600);
        identity.setZoom(50);
        identity.setClientIdentityFormatList(List.of("(?<identity>.+)"));
        first.setVisibleSignatureParameters(identity);
        PAdESService service = service();
        DocOutStream signed = sign(service, new InMemoryDoc(twoPages), first);
        assertEquals(1, service.validateDocument(parameters(), signed, null).size());
        keep("visible.pdf", signed);

        // page 2: the caller's picture alone, in a named field
        PAdESSignatureParameters second = parameters();
        VisibleSignatureParameters picture = new VisibleSignatureParameters();
        picture.setPage(2);
        picture.setSignaturePicture(png(300, 140));
        picture.setSignatureFieldName("Approval");
        second.setVisibleSignatureParameters(picture);
        service = service();
        // The already signed output is signed again, so two signatures must validate and both
        // fields must survive the second save.
        DocOutStream signedTwice = sign(service, signed, second);
        assertEquals(2, service.validateDocument(parameters(), signedTwice, null).size());

        try (PDDocument document = PDDocument.load(DSMUtils.toByteArray(signedTwice))) {
            // Signature1 is the field name the first signing received without asking for one.
            assertEquals(1, widgetPage(document, "Signature1"));
            assertEquals(2, widgetPage(document, "Approval"));
            PDRectangle rect = ((PDSignatureField) document.getDocumentCatalog().getAcroForm().getField("Approval")).getWidgets().get(0).getRectangle();
            assertEquals(150, rect.getWidth(), 0.5); // the picture at the configured 150 x 70
            assertEquals(70, rect.getHeight(), 0.5);
        }
    }

    @Test
    void pageOutOfRangeIsRejected() throws Exception {
        PAdESSignatureParameters parameters = parameters();
        VisibleSignatureParameters visible = new VisibleSignatureParameters();
        visible.setPage(3);
        visible.setSignaturePicture(png(30, 20));
        parameters.setVisibleSignatureParameters(visible);

        // Pages count from 1, so page 3 of a two-page document is refused in the first phase,
        // before any signing happens.
        DSMException e = assertThrows(DSMException.class, () -> service().getDataToSign(new InMemoryDoc(twoPages), parameters));
        assertEquals("Page 3 is out of range: the document has 2 pages", e.getMessage());
    }

    @Test
    void ltvDataGoesIntoTheDssAndTheSignatureStillVerifies() throws Exception {
        X509CRL crl = crl();
        // The CRL issued by the root is placed in the service's CRL source, from which the LTV
        // step with CRLCACHE is expected to take it.
        PAdESService service = service(crl);
        DocOutStream signed = sign(service, new InMemoryDoc(onePage), parameters());
        PAdESSignatureParameters parameters = parameters();
        parameters.setRevocationInfoSource(RevocationInfoSource.CRLCACHE);

        DocOutStream ltv = service.ForSignatureLTV(signed, parameters, null);
        DSSDictionary dss = new DSSDictionary();
        byte[] ltvBytes = DSMUtils.toByteArray(ltv);
        // The DSS is expected to hold two certificates and the very CRL bytes issued above.
        assertEquals(2, dss.getDSSEmbeddedData(ltvBytes, DSSDictionary.DSS_DATA_TYPE.Certs).size());
        assertArrayEquals(crl.getEncoded(), dss.getDSSEmbeddedData(ltvBytes, DSSDictionary.DSS_DATA_TYPE.CRLs).get(0));
        assertEquals(1, service.validateDocument(parameters(), ltv, null).size());

        // retrieveLTVRevocationData receives the same CRL both through the verifier and in the
        // list; the test expects the root first among the certificates and two CRL entries.
        byte[] retrieved = DSMUtils.toByteArray(service(crl).retrieveLTVRevocationData(signed, parameters, List.of(crl), null));
        assertArrayEquals(rootCert.getEncoded(), dss.getDSSEmbeddedData(retrieved, DSSDictionary.DSS_DATA_TYPE.Certs).get(0));
        assertEquals(2, dss.getDSSEmbeddedData(retrieved, DSSDictionary.DSS_DATA_TYPE.CRLs).size());
    }

    @Test
    void extractRawPdfDropsSignaturesAndDss() throws Exception {
        PAdESService service = service(crl());
        PAdESSignatureParameters parameters = parameters();
        parameters.setRevocationInfoSource(RevocationInfoSource.CRLCACHE);
        // The revocation parameters go only to the LTV step; signing itself uses plain parameters.
        DocOutStream ltv = service.ForSignatureLTV(sign(service, new InMemoryDoc(twoPages), parameters()), parameters, null);

        byte[] raw = DSMUtils.toByteArray(service.extractRawPdf(ltv));

        try (PDDocument document = PDDocument.load(raw)) {
            // After extraction, no signature dictionary, no annotation on the first page and no
            // DSS entry may remain, while both pages must.
            assertTrue(document.getSignatureDictionaries().isEmpty());
            assertTrue(document.getPage(0).getAnnotations().isEmpty());
            assertFalse(document.getDocumentCatalog().getCOSObject().containsKey(COSName.getPDFName("DSS")));
            assertEquals(2, document.getNumberOfPages());
        }
    }

    /** A signature widget without its optional page reference is found on the pages and removed. */
    @Test
    void extractRawPdfRemovesAWidgetWithoutPageReference() throws Exception {
        ByteArrayOutputStream withoutPage = new ByteArrayOutputStream();
        try (PDDocument document = PDDocument.load(DSMUtils.toByteArray(sign(service(), new InMemoryDoc(onePage), parameters())))) {
            // Removing /P from the widget means extractRawPdf can only find it by searching the
            // pages' annotations.
            document.getSignatureFields().get(0).getWidgets().get(0).getCOSObject().removeItem(COSName.P);
            document.save(withoutPage);
        }

        try (PDDocument document = PDDocument.load(DSMUtils.toByteArray(service().extractRawPdf(new InMemoryDoc(withoutPage.toByteArray()))))) {
            assertTrue(document.getSignatureDictionaries().isEmpty());
            assertTrue(document.getPage(0).getAnnotations().isEmpty());
        }
    }

    /**
     * Certificates in the DSS are no trust anchors, and validating leaves the service's verifier as it was. The
     * chain is checked at the signing time, which CMS_NOT_ETSI puts in the signed attributes.
     */
    @Test
    void dssCertificatesAreNotTrusted() throws Exception {
        KeyPair otherRoot = rsaKeyPair();
        // A second self-signed root that service() does not trust.
        X509Certificate otherRootCert = certificate("CN=Other Root CA", otherRoot, "CN=Other Root CA", otherRoot.getPrivate(), true);
        // The other signer's certificate reuses the signer's key pair, so the token can still sign
        // for it with signerEntry.
        X509Certificate otherSignerCert = certificate("CN=Other Signer", new KeyPair(signerCert.getPublicKey(), signerEntry.getPrivateKey()),
                "CN=Other Root CA", otherRoot.getPrivate(), false);
        PAdESSignatureParameters parameters = parameters();
        parameters.setSigningCertificate(DSMCertificate.getInstance(otherSignerCert));
        parameters.setCertificateChain(List.of(DSMCertificate.getInstance(otherRootCert)));
        parameters.setRevocationInfoSource(RevocationInfoSource.CRLCACHE);
        parameters.setSignatureProfile(SignatureProfile.CMS_NOT_ETSI);
        PAdESService trustingBoth = service();
        ((TrustedCertificateSource) trustingBoth.getCertificateVerifier().getTrustedCertSource()).addCertificate(DSMCertificate.getInstance(otherRootCert));
        // Signing with the other chain and then running LTV puts that chain into the file itself.
        DocOutStream ltv = trustingBoth.ForSignatureLTV(sign(trustingBoth, new InMemoryDoc(onePage), parameters), parameters, null);
        assertEquals(1, trustingBoth.validateDocument(parameters(), ltv, null).size());

        PAdESService service = service();
        CertificateVerifier verifier = service.getCertificateVerifier();
        // A service that trusts only the test root must reject the same file, and assertSame then
        // checks that its verifier object is the same one as before validation.
        assertThrows(DSMException.class, () -> service.validateDocument(parameters(), ltv, null));
        assertSame(verifier, service.getCertificateVerifier());
    }

    /** Both phases prepare the document the same way, so the signed file is the prepared one plus the CMS. */
    @Test
    void bothPhasesGiveTheSameBytes() throws Exception {
        PAdESService service = service();
        PAdESSignatureParameters parameters = parameters();
        VisibleSignatureParameters visible = new VisibleSignatureParameters();
        visible.setClientIdentityFormatList(List.of("(?<identity>.+)"));
        parameters.setVisibleSignatureParameters(visible);
        // Both a visible appearance and a time-stamp are set, so the comparison below covers them
        // too.
        parameters.setTSAClient(new TSAConnecter(tsa.getUrl()));

        ToBeSigned toBeSigned = service.getDataToSign(new InMemoryDoc(onePage), parameters);
        SignatureValue signatureValue = token.sign(toBeSigned, parameters.getDigestAlgorithm(), signerEntry);
        // Signing starts again from the unprepared input, not from the prepared bytes.
        byte[] signed = DSMUtils.toByteArray(service.signDocument(new InMemoryDoc(onePage), parameters, signatureValue));

        byte[] prepared = toBeSigned.getUpdatedDocumentInBytes();
        assertEquals(prepared.length, signed.length);
        // From the byte-range offset up to the closing '>', the signed file holds the CMS as hex
        // digits. Overwriting them with '0' is expected to restore the prepared bytes, given the
        // equal lengths just checked.
        for (int i = toBeSigned.getByteRangeOffset(); signed[i] != '>'; i++) {
            signed[i] = '0';
        }
        assertArrayEquals(prepared, signed);
    }

    @Test
    void alteredSignedRangeIsRejected() throws Exception {
        byte[] signed = DSMUtils.toByteArray(sign(service(), new InMemoryDoc(onePage), parameters()));
        // pdf() also writes this text into the document title, which gives a plain occurrence to
        // find. Lowercasing one letter keeps the length, so offsets stay valid and only the signed
        // digest stops matching.
        int at = indexOf(signed, "First document".getBytes(StandardCharsets.US_ASCII));
        signed[at] = 'f';

        assertThrows(CertificateValidationException.class, () -> service().validateDocument(parameters(), new InMemoryDoc(signed), null));
    }

    /** adbe.x509.rsa_sha1: a PKCS#1 signature over the SHA-1 of the byte ranges, certificates in /Cert. */
    @Test
    void pkcs1SignatureIsVerifiedAgainstItsCertificate() throws Exception {
        byte[] signed;
        try (PDDocument document = PDDocument.load(onePage); SignatureOptions options = new SignatureOptions()) {
            PDSignature signature = new PDSignature();
            // This filter and subfilter select the PKCS#1 form, and the signer's certificate goes
            // into /Cert as a string.
            signature.setFilter(PDSignature.FILTER_ADOBE_PPKLITE);
            signature.setSubFilter(COSName.getPDFName("adbe.x509.rsa_sha1"));
            signature.getCOSObject().setItem(COSName.CERT, new org.apache.pdfbox.cos.COSString(signerCert.getEncoded()));
            // PDFBox hands the lambda the byte ranges to sign; the raw RSA value is wrapped in a
            // DER OCTET STRING before it goes into /Contents.
            document.addSignature(signature, content -> {
                try {
                    Signature rsa = Signature.getInstance("SHA1withRSA");
                    rsa.initSign(signerEntry.getPrivateKey());
                    rsa.update(content.readAllBytes());
                    return new DEROctetString(rsa.sign()).getEncoded();
                } catch (Exception e) {
                    // The callback may throw only IOException, so other failures are wrapped in
                    // one.
                    throw new java.io.IOException(e);
                }
            }, options);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // PDFBox writes signatures only through an incremental save, which is also when it
            // runs the callback.
            document.saveIncremental(out);
            signed = out.toByteArray();
        }

        List<?> results = service().validateDocument(parameters(), new InMemoryDoc(signed), null);
        assertEquals(1, results.size());
    }

    // --- how a caller signs: service, token, service ---

    private static DocOutStream sign(PAdESService service, DocOutStream document, PAdESSignatureParameters parameters) throws Exception {
        // The token is told the parameters' digest algorithm, the one the service prepared the
        // data for; the same document and parameters go to both phases.
        ToBeSigned toBeSigned = service.getDataToSign(document, parameters);
        SignatureValue signatureValue = token.sign(toBeSigned, parameters.getDigestAlgorithm(), signerEntry);
        return service.signDocument(document, parameters, signatureValue);
    }

    private static PAdESSignatureParameters parameters() {
        // A new object is made on every call because tests change their copy; the chain holds only
        // the root, since the signing certificate is set separately.
        try {
            PAdESSignatureParameters parameters = new PAdESSignatureParameters();
            parameters.setSignaturePackaging(SignaturePackaging.DETACHED);
            parameters.setSigningCertificate(DSMCertificate.getInstance((X509Certificate) signerEntry.getCertificate()));
            parameters.setCertificateChain(List.of(DSMCertificate.getInstance(rootCert)));
            parameters.setSigningDatetime(new Date());
            // Revocation checking is off by default; the LTV tests add a revocation source on top
            // of this.
            parameters.setIgnoreRevocationInfo(true);
            parameters.setReason("Approval");
            parameters.setLocation("Test bench");
            parameters.setContactInfo("signer@example.test");
            return parameters;
        } catch (DSMException e) {
            throw new IllegalStateException(e);
        }
    }

    private static PAdESService service(X509CRL... crls) throws DSMException {
        // Every call gets its own trusted source holding only the root, so a certificate trusted
        // in one test never reaches another service.
        TrustedCertificateSource trustedSource = new TrustedCertificateSource();
        trustedSource.addCertificate(DSMCertificate.getInstance(rootCert));
        CRLSourceList crlSource = new CRLSourceList();
        for (X509CRL crl : crls) {
            crlSource.addCRL(DSMCRL.getInstance(crl));
        }
        // The OCSP response map stays empty, so revocation data comes only from the CRLs passed
        // in, and there are none by default.
        Map<X509Certificate, byte[]> ocsp = new HashMap<>();
        return new PAdESService(new CertificateVerifier() {
            @Override
            public CRLSource getCrlSource() {
                return crlSource;
            }

            @Override
            public CertificateSource getTrustedCertSource() {
                return trustedSource;
            }

            @Override
            public Map<X509Certificate, byte[]> getOcspResponseMap() {
                return ocsp;
            }
        });
    }

    private static CMSSignedData cmsOf(DocOutStream signed) throws Exception {
        byte[] bytes = DSMUtils.toByteArray(signed);
        try (PDDocument document = PDDocument.load(bytes)) {
            // getContents returns the bytes of /Contents, which for these signatures are parsed as
            // CMS signed data.
            return new CMSSignedData(document.getLastSignatureDictionary().getContents(bytes));
        }
    }

    private static int widgetPage(PDDocument document, String fieldName) {
        PDAnnotationWidget widget = ((PDSignatureField) document.getDocumentCatalog().getAcroForm().getField(fieldName)).getWidgets().get(0);
        // Page numbers are returned 1-based, to match VisibleSignatureParameters.setPage.
        return document.getPages().indexOf(widget.getPage()) + 1;
    }

    /** Keeps a signed PDF for the outside checks when -Dpades.evidence=FOLDER is given. */
    private static void keep(String name, DocOutStream signed) throws Exception {
        String folder = System.getProperty("pades.evidence");
        if (folder != null) {
            signed.save(Path.of(folder, name).toString());
        }
    }

    /** A PDF with one page per text line. */
    private static byte[] pdf(String... pages) throws Exception {
        try (PDDocument document = new PDDocument()) {
            document.getDocumentInformation().setTitle(pages[0]);
            for (String text : pages) {
                // Each page is A4, with its text in 18 pt Helvetica one inch from the left edge
                // and 720 points up from the bottom.
                PDPage page = new PDPage(PDRectangle.A4);
                document.addPage(page);
                try (PDPageContentStream stream = new PDPageContentStream(document, page)) {
                    stream.beginText();
                    stream.setFont(PDType1Font.HELVETICA, 18);
                    stream.newLineAtOffset(72, 720);
                    stream.showText(text);
                    stream.endText();
                }
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            document.save(out);
            return out.toByteArray();
        }
    }

    private static byte[] png(int width, int height) throws Exception {
        // RGB without alpha, so the oval sits on an opaque black background.
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics2D g = image.createGraphics();
        g.setColor(java.awt.Color.BLUE);
        g.fillOval(0, 0, width, height);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    private static X509CRL crl() throws Exception {
        // A CRL from the root that revokes nothing, with its next update one day from now.
        JcaX509v2CRLBuilder builder = new JcaX509v2CRLBuilder(rootCert, new Date());
        builder.setNextUpdate(new Date(System.currentTimeMillis() + DAY));
        return new JcaX509CRLConverter().getCRL(builder.build(new JcaContentSignerBuilder("SHA256withRSA").build(rootKey)));
    }

    private static KeyPair rsaKeyPair() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        return generator.generateKeyPair();
    }

    /** A certificate valid from yesterday for a year; a CA certificate may sign certificates and CRLs. */
    private static X509Certificate certificate(String subject, KeyPair keyPair, String issuer, PrivateKey issuerKey, boolean ca) throws Exception {
        Date from = new Date(System.currentTimeMillis() - DAY);
        // The serial comes from System.nanoTime, so certificates made in one run get different
        // serials; the validity end is computed in long milliseconds.
        JcaX509v3CertificateBuilder builder = new JcaX509v3CertificateBuilder(new X500Name(issuer),
                BigInteger.valueOf(System.nanoTime()), from, new Date(from.getTime() + 365 * DAY), new X500Name(subject), keyPair.getPublic());
        builder.addExtension(Extension.subjectKeyIdentifier, false, new JcaX509ExtensionUtils().createSubjectKeyIdentifier(keyPair.getPublic()));
        // Basic constraints and key usage are both marked critical; the signer gets
        // digitalSignature and nonRepudiation.
        builder.addExtension(Extension.basicConstraints, true, new BasicConstraints(ca));
        builder.addExtension(Extension.keyUsage, true, new KeyUsage(ca ? KeyUsage.keyCertSign | KeyUsage.cRLSign
                : KeyUsage.digitalSignature | KeyUsage.nonRepudiation));
        return new JcaX509CertificateConverter().getCertificate(
                builder.build(new JcaContentSignerBuilder("SHA256withRSA").build(issuerKey)));
    }

    private static int indexOf(byte[] haystack, byte[] needle) {
        outer:
        for (int i = 0; i <= haystack.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) {
                if (haystack[i + j] != needle[j]) {
                    continue outer;
                }
            }
            return i;
        }
        throw new IllegalArgumentException("not found");
    }
}
