/*
 * Checks that TSAConnecter adds a signature time-stamp to a CMS signer and reports where and when
 * the stamp was made. The test signs a detached one-signer CMS with TestPki's end-entity key and
 * starts a local time-stamp server. It stamps the CMS, reads the token back from the signer's
 * unsigned attributes, and compares the token's imprint, URL, generation time and certificate with
 * what the connecter and the service reader report. The last call runs after the server has been
 * stopped, so the server's lifetime decides which outcome each step sees.
 */
package net.normelia.dsm.tsa;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.security.MessageDigest;
import java.util.List;

import net.normelia.dsm.AbstractSignatureParameters;
import net.normelia.dsm.SignatureValue;
import net.normelia.dsm.TestPki;
import net.normelia.dsm.ToBeSigned;
import net.normelia.dsm.doc.DocOutStream;
import net.normelia.dsm.signature.AbstractSignatureService;
import net.normelia.dsm.validation.ValidationResult;
import net.normelia.stubs.tsa.TimeStampServer;

import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.jcajce.JcaCertStore;
import org.bouncycastle.cert.jcajce.JcaX509CertificateHolder;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.CMSSignedDataGenerator;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.jcajce.JcaSignerInfoGeneratorBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;
import org.bouncycastle.tsp.TSPException;
import org.bouncycastle.tsp.TimeStampToken;
import org.junit.jupiter.api.Test;

/** TSAConnecter against the stand-in TSA on 127.0.0.1. */
class TSAConnecterTest {

    @Test
    void timeStampsSignatureValueAndTokenIsReadBack() throws Exception {
        TestPki pki = new TestPki(null);
        CMSSignedDataGenerator generator = new CMSSignedDataGenerator();
        generator.addSignerInfoGenerator(new JcaSignerInfoGeneratorBuilder(new JcaDigestCalculatorProviderBuilder().build())
                .build(new JcaContentSignerBuilder("SHA256withRSA").build(pki.eeKeys.getPrivate()), pki.ee1));
        generator.addCertificates(new JcaCertStore(List.of(pki.ee1)));
        // false leaves the content out, so the CMS is detached; the stamp is taken over the
        // signature value, so the content is never needed.
        CMSSignedData signed = generator.generate(new CMSProcessableByteArray("document".getBytes()), false);

        // The server is started on port 0 and its real URL is always read back through getUrl, so
        // nothing here depends on a fixed port.
        TimeStampServer tsa = TimeStampServer.start(0);
        try {
            TSAConnecter connecter = new TSAConnecter(tsa.getUrl());
            // The result is a new CMSSignedData; the unstamped signed object is kept and reused
            // for the failure check at the end.
            CMSSignedData stamped = connecter.signTimeStamps(signed);

            SignerInformation signer = stamped.getSignerInfos().getSigners().iterator().next();
            // The first value of the signatureTimeStampToken unsigned attribute is itself a CMS
            // SignedData, so it is re-encoded and parsed as one to build the token.
            TimeStampToken token = new TimeStampToken(new CMSSignedData(signer.getUnsignedAttributes()
                    .get(PKCSObjectIdentifiers.id_aa_signatureTimeStampToken).getAttrValues().getObjectAt(0)
                    .toASN1Primitive().getEncoded()));
            // The imprint must be the SHA-256 of the signer's raw signature bytes, which shows the
            // stamp covers the signature value and not the document.
            assertArrayEquals(MessageDigest.getInstance("SHA-256").digest(signer.getSignature()),
                    token.getTimeStampInfo().getMessageImprintDigest());
            // The connecter keeps a result from its last call, holding the URL it used and the
            // generation time of the token it received.
            assertEquals(tsa.getUrl(), connecter.getTSAResult().getTsaUrl());
            assertEquals(token.getTimeStampInfo().getGenTime(), connecter.getTSAResult().getTsaSignTime());

            // The shared reader in AbstractSignatureService pulls certificates out of the embedded
            // token; the expected list holds exactly one entry, the server's own certificate.
            List<X509CertificateHolder> tsaCertificates = new TestService().getCertificateListFromCMSwithEmbeddedTSA(stamped);
            assertEquals(List.of(new JcaX509CertificateHolder(tsa.getCertificate())), tsaCertificates);
        } finally {
            // Stopped in finally, so a failed assertion still shuts the server down; the
            // assertThrows below relies on it being stopped.
            tsa.stop();
        }
        // the TSA is gone: the failure comes back as TSPException
        assertThrows(TSPException.class, () -> new TSAConnecter(tsa.getUrl()).signTimeStamps(signed));
    }

    /** The smallest concrete service, only to call the shared reader. */
    static class TestService extends AbstractSignatureService<AbstractSignatureParameters> {
        /**
         * The verifier's three sources all return null; this service is only used to call
         * getCertificateListFromCMSwithEmbeddedTSA.
         */
        TestService() {
            super(new net.normelia.dsm.validation.CertificateVerifier() {
                public net.normelia.dsm.x509.crl.CRLSource getCrlSource() { return null; }
                public net.normelia.dsm.x509.CertificateSource getTrustedCertSource() { return null; }
                public java.util.Map<java.security.cert.X509Certificate, byte[]> getOcspResponseMap() { return null; }
            });
        }
        /**
         * The abstract members are filled with no-ops and nulls; the test calls none of them.
         */
        protected void isValidationSupported(DocOutStream doc) { }
        public ToBeSigned getDataToSign(DocOutStream doc, AbstractSignatureParameters parameters) { return null; }
        public DocOutStream signDocument(DocOutStream doc, AbstractSignatureParameters parameters, SignatureValue value) { return null; }
        public List<ValidationResult> validateDocument(AbstractSignatureParameters parameters, DocOutStream a, DocOutStream b) { return null; }
    }
}
