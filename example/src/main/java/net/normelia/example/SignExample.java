/*
 * Signs two inputs end to end with one key: it finds or creates a PKCS#12 store, opens it as a
 * signing token, and runs CAdES and then PAdES through signAndValidate. signAndValidate gets the
 * data to sign from the service, has the token sign it, and has the service assemble and save the
 * signature. It then reads the saved file back and validates it. The static token and key are set
 * in main before any signing, so signAndValidate must not run earlier. Validation trusts only the
 * last certificate of the key's chain and uses no revocation data, and the local time-stamp server
 * started in main is always stopped in finally.
 */
package net.normelia.example;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.Security;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import net.normelia.dsm.AbstractSignatureParameters;
import net.normelia.dsm.SignaturePackaging;
import net.normelia.dsm.cades.CAdESSignatureParameters;
import net.normelia.dsm.cades.signature.CAdESService;
import net.normelia.dsm.doc.DocOutStream;
import net.normelia.dsm.doc.FileDoc;
import net.normelia.dsm.pades.PAdESSignatureParameters;
import net.normelia.dsm.pades.signature.PAdESService;
import net.normelia.dsm.signature.SignatureService;
import net.normelia.dsm.token.JKSPrivateKeyEntry;
import net.normelia.dsm.token.spi.JKSCryptoStore;
import net.normelia.dsm.token.spi.KeyStoreTokenConnection;
import net.normelia.dsm.tsa.TSAConnecter;
import net.normelia.dsm.validation.CertificateVerifier;
import net.normelia.dsm.validation.ValidationResult;
import net.normelia.dsm.x509.CertificateSource;
import net.normelia.dsm.x509.DSMCertificate;
import net.normelia.dsm.x509.TrustedCertificateSource;
import net.normelia.dsm.x509.crl.CRLSource;
import net.normelia.dsm.x509.crl.CRLSourceList;
import net.normelia.stubs.tsa.TimeStampServer;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.BasicConstraints;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;

/**
 * Signs a file as CAdES (enveloping) and a PDF as time-stamped PAdES with a PKCS#12 key, then validates both.
 * Argument: output folder (default target/example-out). Optional system properties: example.p12,
 * example.password, example.alias (else a key under a small test CA is made), example.file, example.pdf
 * (else they are made), example.tsa (TSA URL, else the stand-in TimeStampServer runs on 127.0.0.1).
 */
public class SignExample {

    /**
     * Set once in main and read by signAndValidate; both are null until main opens the store.
     */
    private static KeyStoreTokenConnection token;
    private static JKSPrivateKeyEntry key;

    public static void main(String[] args) throws Exception {
        Security.addProvider(new BouncyCastleProvider()); // the library uses "BC" but does not register it
        // Only the first argument is used, as the output folder.
        File out = new File(args.length > 0 ? args[0] : "target/example-out");
        // Creates missing parent folders as well. An existing folder is reused, and files of the
        // same names in it are overwritten further on.
        out.mkdirs();
        // makeKeyStore protects both the store and the key entry with this password, so it opens a
        // made store either way.
        char[] password = System.getProperty("example.password", "changeit").toCharArray();
        String alias = System.getProperty("example.alias", "signer");
        String p12 = System.getProperty("example.p12");
        if (p12 == null) {
            // Writes signer.p12 into the output folder, replacing any earlier one, with a new CA
            // and signer key on every run.
            p12 = makeKeyStore(new File(out, "signer.p12"), alias, password);
        }
        // The store is opened as PKCS12 with its own BouncyCastle provider instance, not the one
        // registered above.
        token = new KeyStoreTokenConnection(new JKSCryptoStore(new BouncyCastleProvider(), p12, "PKCS12", password));
        // With a made store the alias always matches, because makeKeyStore stored the entry under
        // this same alias.
        key = (JKSPrivateKeyEntry) token.getPrivateKey("default", alias, null);
        // Leaf first, as makeKeyStore stores it: chain[0] is the signer, and in a two-entry chain
        // chain[1] is the CA.
        Certificate[] chain = key.getCertificateChain();
        // Whatever certificate ends the chain becomes the only trusted one. A supplied chain that
        // stops short of its root makes that last certificate the trust anchor.
        X509Certificate root = (X509Certificate) chain[chain.length - 1];
        System.out.println("key    " + p12 + ": " + ((X509Certificate) key.getCertificate()).getSubjectX500Principal()
                + ", trusted root " + root.getSubjectX500Principal());

        // tsa is non-null exactly when example.tsa is unset, so the URL below comes from either
        // the started server or the property, never both.
        TimeStampServer tsa = System.getProperty("example.tsa") == null ? TimeStampServer.start(0) : null; // the stand-in TSA
        String tsaUrl = tsa != null ? tsa.getUrl() : System.getProperty("example.tsa");
        // finally stops the started server even when signing or validation throws.
        try {
            // Uses example.file when set; otherwise writes hello.txt with fixed UTF-8 text.
            File file = input("example.file", new File(out, "hello.txt"), "Hello, signed world\n".getBytes(StandardCharsets.UTF_8));
            CAdESService cades = new CAdESService(verifier(root));
            // ENVELOPING keeps the content inside the signature, and validation later reads only
            // the .p7m file.
            signAndValidate("CAdES", cades, parameters(new CAdESSignatureParameters(), chain, SignaturePackaging.ENVELOPING),
                    file, new File(out, file.getName() + ".p7m"));

            File pdf = input("example.pdf", new File(out, "unsigned.pdf"), makePdf());
            // The PDF signature is DETACHED and, unlike the CAdES one, gets a reason and a
            // time-stamp client, so the server must already be running here.
            PAdESSignatureParameters parameters = parameters(new PAdESSignatureParameters(), chain, SignaturePackaging.DETACHED);
            parameters.setReason("Example signature");
            parameters.setTSAClient(new TSAConnecter(tsaUrl));
            PAdESService pades = new PAdESService(verifier(root));
            // The regex drops a trailing .pdf if present and appends -signed.pdf. So unsigned.pdf
            // gives unsigned-signed.pdf, contract gives contract-signed.pdf, and a.PDF gives
            // a.PDF-signed.pdf because the match is case-sensitive.
            signAndValidate("PAdES", pades, parameters, pdf, new File(out, pdf.getName().replaceFirst("(\\.pdf)?$", "-signed.pdf")));
            System.out.println("       time-stamp from " + tsaUrl + " at " + pades.getTSAResult().getTsaSignTime());
        } finally {
            if (tsa != null) {
                tsa.stop();
            }
        }
    }

    /** How a caller signs: the service gives the data to sign, the token signs it, the service builds the signature. */
    private static <P extends AbstractSignatureParameters> void signAndValidate(String kind, SignatureService<DocOutStream, P> service,
                                                                               P parameters, File in, File signed) throws Exception {
        DocOutStream document = new FileDoc(in.getPath());
        // Order: getDataToSign gives the bytes, token.sign signs them with the key and the
        // parameters' digest algorithm, and signDocument joins that value with the same document
        // and parameters objects; save then writes the result to signed.
        service.signDocument(document, parameters, token.sign(service.getDataToSign(document, parameters),
                parameters.getDigestAlgorithm(), key)).save(signed.getPath());
        System.out.println(kind + "  " + in.getPath() + " -> " + signed.getPath() + " (" + parameters.getSignaturePackaging() + ")");
        try {
            // Validation opens the saved file again rather than the in-memory result, so it checks
            // what was actually written.
            for (ValidationResult result : service.validateDocument(parameters, new FileDoc(signed.getPath()), null)) {
                // Prints one line per result, using the first certificate in that result's list.
                System.out.println("       valid, signed by " + result.getCertificateList().get(0).getSubjectX500Principal());
            }
        } catch (Exception e) {
            System.out.println("       INVALID: " + e);
        }
    }

    private static <P extends AbstractSignatureParameters> P parameters(P parameters, Certificate[] chain, SignaturePackaging packaging)
            throws Exception {
        // Fills the given object and returns it with its own type, so the caller can still call
        // setReason on PAdESSignatureParameters.
        parameters.setSignaturePackaging(packaging);
        parameters.setSigningCertificate(DSMCertificate.getInstance((X509Certificate) chain[0]));
        // Entries from index 1 on are appended, so a two-entry chain adds only the CA. Each call
        // gets a new parameters object, so nothing is appended twice.
        for (int i = 1; i < chain.length; i++) {
            parameters.getCertificateChain().add(DSMCertificate.getInstance((X509Certificate) chain[i]));
        }
        // The signing time is fixed here, before the data to sign is computed.
        parameters.setSigningDatetime(new Date());
        parameters.setIgnoreRevocationInfo(true); // the test CA publishes no CRL and runs no OCSP responder
        return parameters;
    }

    /** Trusts the root of the key's chain; no CRLs, no OCSP responses. */
    private static CertificateVerifier verifier(X509Certificate root) throws Exception {
        // The root is the only certificate trusted.
        TrustedCertificateSource trusted = new TrustedCertificateSource();
        trusted.addCertificate(DSMCertificate.getInstance(root));
        // The CRL list and OCSP map are empty and belong to this one verifier; each service gets
        // its own verifier from a separate call.
        CRLSourceList crls = new CRLSourceList();
        Map<X509Certificate, byte[]> ocsp = new HashMap<>();
        // Every getter returns the same objects captured above.
        return new CertificateVerifier() {
            @Override public CRLSource getCrlSource() { return crls; }
            @Override public CertificateSource getTrustedCertSource() { return trusted; }
            @Override public Map<X509Certificate, byte[]> getOcspResponseMap() { return ocsp; }
        };
    }

    /** The file named by the setting, else the fallback file written with the given content. */
    private static File input(String setting, File fallback, byte[] content) throws Exception {
        // The fallback file is written only when the property is unset. It overwrites any file of
        // that name, and Files.write returns its path.
        return System.getProperty(setting) != null ? new File(System.getProperty(setting)) : Files.write(fallback.toPath(), content).toFile();
    }

    private static byte[] makePdf() throws Exception {
        // try-with-resources closes the document and the stream only after the bytes have been
        // copied out.
        try (PDDocument document = new PDDocument(); ByteArrayOutputStream bytes = new ByteArrayOutputStream()) {
            PDPage page = new PDPage();
            document.addPage(page);
            // The content stream has its own try so that it is closed before document.save, as
            // PDFBox needs.
            try (PDPageContentStream text = new PDPageContentStream(document, page)) {
                text.beginText();
                text.setFont(PDType1Font.HELVETICA, 18);
                // PDPage() defaults to US Letter, 612 by 792 points, so text starts one inch from
                // the left and 92 points below the top edge.
                text.newLineAtOffset(72, 700);
                text.showText("A PDF signed by the Normelia example");
                text.endText();
            }
            document.save(bytes);
            return bytes.toByteArray();
        }
    }

    /** A PKCS#12 store holding a signer key with its certificate from a small test CA, valid for a year. */
    private static String makeKeyStore(File file, String alias, char[] password) throws Exception {
        // The same generator gives a new 2048-bit RSA pair on each call.
        KeyPairGenerator rsa = KeyPairGenerator.getInstance("RSA");
        rsa.initialize(2048);
        KeyPair ca = rsa.generateKeyPair();
        KeyPair signer = rsa.generateKeyPair();
        // Self-signed: subject and issuer are the same name, the CA's own private key signs it,
        // and the CA flag is set.
        X509Certificate caCert = certificate("CN=Normelia Example CA", ca, "CN=Normelia Example CA", ca.getPrivate(), true);
        // The issuer string must equal the CA subject exactly for the chain to link, and the CA
        // key signs it.
        X509Certificate signerCert = certificate("CN=Normelia Example Signer", signer, "CN=Normelia Example CA", ca.getPrivate(), false);
        KeyStore store = KeyStore.getInstance("PKCS12");
        // load(null, null) initializes an empty store; setKeyEntry throws on a store that was
        // never loaded.
        store.load(null, null);
        // Stored leaf first, the order main relies on when it takes the last entry as the root.
        store.setKeyEntry(alias, signer.getPrivate(), password, new Certificate[]{signerCert, caCert});
        try (FileOutputStream stream = new FileOutputStream(file)) {
            store.store(stream, password);
        }
        return file.getPath();
    }

    private static X509Certificate certificate(String subject, KeyPair keys, String issuer, PrivateKey issuerKey, boolean ca) throws Exception {
        long now = System.currentTimeMillis();
        // Serial is now * 2, plus 1 for a CA, so CA serials are odd and signer serials even and
        // never collide. With now = 1000 the CA gets 2001 and the signer 2000.
        JcaX509v3CertificateBuilder builder = new JcaX509v3CertificateBuilder(new X500Name(issuer), BigInteger.valueOf(now * 2 + (ca ? 1 : 0)),
                new Date(now - 3_600_000L), new Date(now + 365 * 86_400_000L), new X500Name(subject), keys.getPublic());
        // Basic constraints are marked critical, and cA is true only for the CA certificate.
        builder.addExtension(Extension.basicConstraints, true, new BasicConstraints(ca));
        // The CA key signs both certificates with SHA256withRSA, and the result is converted to a
        // JDK X509Certificate.
        return new JcaX509CertificateConverter().getCertificate(builder.build(new JcaContentSignerBuilder("SHA256withRSA").build(issuerKey)));
    }
}
