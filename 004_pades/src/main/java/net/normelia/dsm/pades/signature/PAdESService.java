/*
 * Signs and validates PDF documents with detached CMS signatures, and keeps the document's DSS
 * dictionary of certificates, CRLs and OCSP responses up to date. Signing has two phases.
 * getDataToSign runs the CMS generator through a TokenContentSigner to capture the
 * signed-attribute bytes the token must sign. signDocument or embedSignatureForExternalSigning
 * then rebuilds the CMS around the returned SignatureValue, optionally time-stamps it and writes
 * it into the PDF. validateDocument temporarily swaps the inherited certificateVerifier for one
 * built from the embedded revocation data, and restores it afterwards.
 */
package net.normelia.dsm.pades.signature;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.Signature;
import java.security.SignatureException;
import java.security.cert.CRLException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509CRL;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lombok.extern.slf4j.Slf4j;

import net.normelia.dsm.DSMException;
import net.normelia.dsm.DSMUtils;
import net.normelia.dsm.SignatureAlgorithm;
import net.normelia.dsm.SignaturePackaging;
import net.normelia.dsm.SignatureValue;
import net.normelia.dsm.ToBeSigned;
import net.normelia.dsm.cades.signature.CMSSignedDataBuilder;
import net.normelia.dsm.cades.signature.CMSSignedDoc;
import net.normelia.dsm.cades.signature.TokenContentSigner;
import net.normelia.dsm.doc.DocOutStream;
import net.normelia.dsm.doc.InMemoryDoc;
import net.normelia.dsm.pades.PAdESSignatureParameters;
import net.normelia.dsm.pades.dss.DSSDictionary;
import net.normelia.dsm.pades.pdf.PdfPKCS1SignatureInfo;
import net.normelia.dsm.pades.pdf.PdfPKCS7SignatureInfo;
import net.normelia.dsm.pades.pdf.PdfSignatureInfo;
import net.normelia.dsm.pades.pdf.PdfSignatureService;
import net.normelia.dsm.pades.pdf.PdfSignatureValidationCallback;
import net.normelia.dsm.pades.pdf.pdfbox.PdfBoxSignatureService;
import net.normelia.dsm.pades.signature.visible.PdfVisibleSignatureService;
import net.normelia.dsm.revocation.RevocationInfoSource;
import net.normelia.dsm.signature.AbstractSignatureService;
import net.normelia.dsm.tsa.TSAResult;
import net.normelia.dsm.validation.CertificateValidationException;
import net.normelia.dsm.validation.CertificateVerifier;
import net.normelia.dsm.validation.ValidationResult;
import net.normelia.dsm.x509.CertificateSource;
import net.normelia.dsm.x509.DSMCertificate;
import net.normelia.dsm.x509.TrustedCertificateSource;
import net.normelia.dsm.x509.crl.CRLSource;
import net.normelia.dsm.x509.crl.CRLSourceList;
import net.normelia.dsm.x509.crl.DSMCRL;
import net.normelia.dsm.x509.ocsp.OCSPHelper;

import org.apache.pdfbox.io.IOUtils;
import org.bouncycastle.asn1.ASN1InputStream;
import org.bouncycastle.asn1.util.ASN1Dump;
import org.bouncycastle.cert.CertException;
import org.bouncycastle.cms.CMSException;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.CMSSignedDataGenerator;
import org.bouncycastle.cms.CMSTypedData;
import org.bouncycastle.tsp.TSPException;
import org.bouncycastle.util.encoders.Hex;

/**
 * Binds AbstractSignatureService to PAdESSignatureParameters. The inherited certificateVerifier
 * field is read by every signing path and replaced during validateDocument, and tsaResult persists
 * between calls, so an instance carries mutable state from one call to the next.
 */
@Slf4j
public class PAdESService extends AbstractSignatureService<PAdESSignatureParameters> {

    /**
     * Creates the CMSSignedDataGenerator in all three signing paths; one builder is created per
     * service and reused.
     */
    private final CMSSignedDataBuilder cmsSignedDataBuilder;
    /**
     * Produces the ToBeSigned for a PDF, embeds the encoded CMS into the document, and walks the
     * signatures during validation through a callback.
     */
    private final PdfSignatureService pdfSignatureService;

    /**
     * Reads, rewrites and removes the DSS dictionary entries (Certs, OCSPs, CRLs), exchanging them
     * as raw byte arrays.
     */
    private final DSSDictionary dssDictionary;

    /**
     * Assigned only when a TSA client is configured in signDocument or
     * embedSignatureForExternalSigning; otherwise it keeps null or the result of an earlier call.
     */
    private TSAResult tsaResult;

    /**
     * The default constructor for PAdESService
     *
     * @param certificateVerifier
     *            the certificate verifier
     */
    public PAdESService(CertificateVerifier certificateVerifier) {
        // Defaults to the PDFBox-backed PDF signature service.
        this(certificateVerifier, new PdfBoxSignatureService());
    }

    /**
     * Each instance gets its own CMS builder and DSS dictionary helper, while the PDF service is
     * injected.
     */
    public PAdESService(CertificateVerifier certificateVerifier, PdfSignatureService pdfSignatureService) {
        super(certificateVerifier);
        this.pdfSignatureService = pdfSignatureService;
        this.cmsSignedDataBuilder = new CMSSignedDataBuilder();
        this.dssDictionary = new DSSDictionary();
    }

    /**
     * Get TSA Result
     */
    
    public TSAResult getTSAResult() {
        // Returns null until a signing call with a TSA client has run; a later call without a TSA
        // client leaves the old result in place.
        return this.tsaResult;
    }



    /**
     * Adds optional TSACRL and Embedded CRL
     *
     * @param docToSign  - {@link DocOutStream }
     * @param parameters - {@link PAdESSignatureParameters}
     * @param TSACRL     - List of TSACRL
     * @return {@link InMemoryDoc }
     * @throws DSMException
     */
    public DocOutStream ForSignatureLTV(
            final DocOutStream docToSign,
            PAdESSignatureParameters parameters,
            List<X509CRL> TSACRL
    ) throws DSMException {

        // With RevocationInfoSource.NONE the input is returned as is and the document is never
        // read.
        if (parameters.getRevocationInfoSource() == RevocationInfoSource.NONE) {
            return docToSign;
        }
        try {

            //certificate list: trusted certificates first, then the signing certificate
            ArrayList<byte[]> certificateChain = new ArrayList<byte[]>();

            // Collects CRLs from the verifier's cache, then the TSA CRLs, then those already
            // embedded in the document, in that order.
            ArrayList<byte[]> crls = new ArrayList<byte[]>();

            // Collects OCSP responses from the verifier's map, followed by those already embedded
            // in the DSS.
            ArrayList<byte[]> ocspResponseList = new ArrayList<byte[]>();

            //update the certificate source
            if (this.certificateVerifier.getTrustedCertSource() != null) {

                // After the trusted certificates and the signer, the chain list also receives any
                // certificates already embedded in the document, so it ends as trusted, signer,
                // embedded.
                for (DSMCertificate certificate : this.certificateVerifier.getTrustedCertSource().getCertificates()) {
                    certificateChain.add(certificate.getEncoded());
                }
            }
            //account for certs in parameters
            certificateChain.add(parameters.getSigningCertificate().getEncoded());

            //update the CRLs
            if (this.certificateVerifier.getCrlSource().getCRLs() != null &&
                    this.certificateVerifier.getCrlSource().getCRLs() != null) {
                // Every CRL known to the verifier's CRL source is copied, not only those covering
                // the signer's chain.
                for (DSMCRL crl : this.certificateVerifier.getCrlSource().getCRLs()) {
                    crls.add(crl.getEncoded());
                }
            }

            //update the OCSPs
            if (this.certificateVerifier.getOcspResponseMap() != null &&
                    this.certificateVerifier.getOcspResponseMap() != null) {
                // Only the response bytes are kept and the certificate keys are dropped, so the
                // DSS receives a flat list of responses.
                for (Map.Entry<X509Certificate, byte[]> entry : this.certificateVerifier.getOcspResponseMap()
                        .entrySet()) {
                    ocspResponseList.add(entry.getValue());
                }
            }

            //account for TSACRLs
            if (TSACRL != null) {
                // Time-stamp authority CRLs are appended after the verifier's CRLs; a null list is
                // skipped.
                for (X509CRL crl : TSACRL) {
                    crls.add(crl.getEncoded());
                }
            }

            // The whole PDF is read into memory once; try-with-resources closes the stream even if
            // DSS processing throws.
            try (InputStream dataStream = docToSign.openStream()) {

                //Get raw object
                byte[] docByteArray = IOUtils.toByteArray(dataStream);

                // gather the Local Certificates and account for them.
                List<byte[]> localCertificateList = this.dssDictionary.getDSSEmbeddedData(docByteArray,
                        DSSDictionary.DSS_DATA_TYPE.Certs);
                // Certificates already in the DSS are added back so the rewritten dictionary still
                // contains them; this method removes no duplicates between embedded and verifier
                // data.
                if (localCertificateList != null && !localCertificateList.isEmpty()) {
                    certificateChain.addAll(localCertificateList);
                }

                // gather the local OCSPs.
                List<byte[]> localOcspList = this.dssDictionary.getDSSEmbeddedData(docByteArray,
                        DSSDictionary.DSS_DATA_TYPE.OCSPs);
                // Existing embedded OCSP responses are appended after the verifier's responses.
                if (localOcspList != null && !localOcspList.isEmpty()) {
                    ocspResponseList.addAll(localOcspList);
                }

                // gather the local CRLs.
                List<byte[]> localCrlList = this.dssDictionary.getDSSEmbeddedData(docByteArray,
                        DSSDictionary.DSS_DATA_TYPE.CRLs);
                // Existing embedded CRLs are appended last, after the verifier and TSA CRLs.
                if (localCrlList != null && !localCrlList.isEmpty()) {
                    crls.addAll(localCrlList);
                }

                // Add/Update the DSS Dictionary.
                ByteArrayOutputStream dssOutput = this.dssDictionary
                        .addDssDictionary(docByteArray, certificateChain, crls,
                                ocspResponseList, null);

                // Wrap the updated document.
                InMemoryDoc doc = new InMemoryDoc(dssOutput.toByteArray());
                docByteArray = null;
                return doc;
            }

        } catch (NoSuchAlgorithmException | IOException | CertException | CRLException e) {
            // Encoding, CRL and DSS write failures all surface as one DSMException with the cause
            // attached.
            throw new DSMException("ForSignatureLTV::Failed to get data to sign", e);
        }
    }

    /**
     * Retrieves LTV Revocation Information
     *
     * @param docToSign  - {@link DocOutStream }
     * @param parameters - {@link PAdESSignatureParameters}
     * @param TSACRL     - List of TSACRL
     * @return {@link InMemoryDoc }
     * @throws DSMException
     */
    public DocOutStream retrieveLTVRevocationData(
            final DocOutStream docToSign,
            PAdESSignatureParameters parameters,
            List<X509CRL> TSACRL,
            List<byte[]> ocspResList
    ) throws DSMException {

        // Both NONE and CRL return the input unchanged. Only CRLCACHE, OCSP and any source that
        // falls to the default branch rewrite the DSS dictionary.
        if (parameters.getRevocationInfoSource() == RevocationInfoSource.NONE) {
            return docToSign;
        }
        // Declared outside the try so the finally block can close it.
        InputStream dataStream = null;

        if (parameters.getRevocationInfoSource() == RevocationInfoSource.CRL) {

            return docToSign;
        }
        try {

            // Stays null for every source except CRLCACHE, so the OCSP path passes no certificates
            // to the DSS writer.
            ArrayList<byte[]> CACertificates = null;

            ArrayList<byte[]> crls = new ArrayList<byte[]>();

            // Stays null unless the source is OCSP.
            List<byte[]> ocspResponses = null;

            switch (parameters.getRevocationInfoSource()) {

                // CRLCACHE embeds the trusted CA certificates plus all cached and TSA CRLs, but no
                // OCSP responses. Unlike ForSignatureLTV, this method reads no existing DSS
                // entries and does not add the signing certificate.
                case CRLCACHE:

                    CACertificates = new ArrayList<byte[]>();

                    for (DSMCertificate cert : this.certificateVerifier.getTrustedCertSource().getCertificates()) {
                        CACertificates.add(cert.getEncoded());
                    }
                    //update the CRLs
                    if (this.certificateVerifier.getCrlSource().getCRLs() != null) {
                        for (DSMCRL crl : this.certificateVerifier.getCrlSource().getCRLs()) {
                            crls.add(crl.getEncoded());
                        }
                    }
                    //account for TSACRLs
                    if (TSACRL != null) {
                        for (X509CRL crl : TSACRL) {
                            crls.add(crl.getEncoded());
                        }
                    }
                    break;

                case OCSP:

                    // OCSP passes the caller's response list as given; crls stays an empty list
                    // and no certificates are passed.
                    ocspResponses = ocspResList;
                    break;

                // Any other source reaches the DSS writer with null certificates, an empty CRL
                // list and null OCSP responses.
                default:
                    break;
            }

            dataStream = docToSign.openStream();

            // Add/Update the DSS Dictionary.
            ByteArrayOutputStream dssOutput = this.dssDictionary
                    .addDssDictionary(IOUtils.toByteArray(dataStream), CACertificates,
                            crls, ocspResponses, null);

            // Wrap the updated document.
            return new InMemoryDoc(dssOutput.toByteArray());

        } catch (NoSuchAlgorithmException | IOException | CertException | CRLException e) {
            throw new DSMException("ForSignatureLTV::Failed to get data to sign", e);
        } finally {
            // A close failure is logged and rethrown; if the try block had already thrown, this
            // DSMException replaces the earlier exception.
            try {
                if (dataStream != null) {
                    dataStream.close();
                }
            } catch (IOException e) {
                log.error("ForSignatureLTV::Failed to close Data Stream.", e);
                throw new DSMException("ForSignatureLTV::Failed to close Data Stream.", e);
            }
        }
    }

    /**
     * Produces an unsigned copy of the document. DSS revocation data is stripped first, and then
     * signature fields are removed from that result, with each step done entirely in memory.
     */
    public DocOutStream extractRawPdf(final DocOutStream docToSign) throws DSMException {
        try (InputStream dataStream = docToSign.openStream()) {
            PdfVisibleSignatureService pdfVisibleSignatureSvc = new PdfVisibleSignatureService();

            //Remove DSS Dictionary
            byte[] docByteArr = this.dssDictionary.removeRevocationInformation(IOUtils.toByteArray(dataStream))
                    .toByteArray();

            //Removes all available Signature Fields
            return new InMemoryDoc(
                    pdfVisibleSignatureSvc.removeDigitalSignatureFields(new InMemoryDoc(docByteArr)).toByteArray());
        } catch (IOException e) {
            throw new DSMException(e);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public ToBeSigned getDataToSign(final DocOutStream docToSign, final PAdESSignatureParameters parameters)
            throws DSMException {
        try {
            // The inherited date check runs first, so an invalid signing date stops the call
            // before any certificate or PDF work.
            assertSigningDateInCertificateValidityRange(parameters);

            final SignaturePackaging packaging = parameters.getSignaturePackaging();
            // Only DETACHED passes; any other packaging, including null, throws.
            assertSignaturePackaging(packaging);

            final SignatureAlgorithm signatureAlgorithm = parameters.getSignatureAlgorithm();

            // Built with only the algorithm. After gen.generate, its output stream holds the bytes
            // the generator wrote for signing, and these become the returned ToBeSigned bytes.
            final TokenContentSigner contentSigner = new TokenContentSigner(signatureAlgorithm.getJcaAlgorithm());

            final X509Certificate certificate = parameters.getSigningCertificate().getCertificate();
            log.debug("parse certificate..." + certificate);

            // The chain is validated at the requested signing time, optionally ignoring
            // revocation; a failure aborts before the PDF service is asked for data to sign.
            certificateVerifier.validateCertificationChain(DSMCertificate.getInstance(certificate),
                    parameters.isIgnoreRevocationInfo(),
                    parameters.getSigningDatetime());
            final ToBeSigned toBeSigned = pdfSignatureService.getDataToSign(docToSign, parameters);
            final CMSSignedDataGenerator gen;
            // In external signing the document digest bytes feed the generator; otherwise the raw
            // ToBeSigned bytes do. The same choice is repeated for msg below, and both branches
            // must agree or the captured attributes would describe different content.
            if (parameters.getExternalSigningParameters().isExternalSigning()) {
                log.debug("getDataToSign: " + Hex.toHexString(toBeSigned.getDocumentDigestBytes()));

                gen = cmsSignedDataBuilder.createCMSSignedDataGenerator(parameters, contentSigner, null,
                        new byte[][]{toBeSigned.getDocumentDigestBytes()});
            } else {

                log.debug("getDataToSign: " + Hex.toHexString(toBeSigned.getBytesDigest()));

                gen = cmsSignedDataBuilder.createCMSSignedDataGenerator(parameters, contentSigner, null,
                        new byte[][]{toBeSigned.getBytes()});
            }

            CMSTypedData msg = null;
            if (parameters.getExternalSigningParameters().isExternalSigning()) {

                msg = new CMSProcessableByteArray(toBeSigned.getDocumentDigestBytes());
            } else {

                msg = new CMSProcessableByteArray(toBeSigned.getBytes());
            }
            // Encapsulation false yields a detached CMS. The returned object is discarded because
            // only the bytes captured by contentSigner are needed.
            gen.generate(msg, false);
            toBeSigned.setSignatureAlgorithm(parameters.getSignatureAlgorithm());

            // the CMS signs its signed attributes, so these are what the token signs in both modes
            toBeSigned.setBytes(contentSigner.getOutputStream().toByteArray());
            // The returned ToBeSigned now carries the signed-attribute bytes in place of the
            // document bytes, along with the algorithm from the parameters.
            return toBeSigned;
        } catch (CMSException e) {
            throw new DSMException("Failed to get data to sign", e);
        }
    }

    /**
     * Overwrites the file in place from hexOffset with the lowercase hex of the raw signature
     * value, at two ASCII characters per byte. For example, a 256-byte value writes 512 bytes
     * starting at that offset.
     */
    public void embedSignatureToDocument(String filePath, SignatureValue signatureValue, int hexOffset)
            throws DSMException {
        try (RandomAccessFile raf = new RandomAccessFile(filePath, "rw")) {
            raf.seek(hexOffset);
            raf.write(Hex.toHexString(signatureValue.getValue()).getBytes());
        } catch (IOException e) {
            throw new DSMException("Failed write signature to file", e);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public DocOutStream signDocument(final DocOutStream docToSign, final PAdESSignatureParameters parameters,
                                     final SignatureValue signatureValue) throws DSMException {
        try {
            log.debug("getSigntureHex: " + Hex.toHexString(signatureValue.getValue()));
            assertSigningDateInCertificateValidityRange(parameters);

            final SignaturePackaging packaging = parameters.getSignaturePackaging();
            assertSignaturePackaging(packaging);

            final X509Certificate certificate = parameters.getSigningCertificate().getCertificate();
            log.debug("parse certificate..." + certificate);

            // This time the signer is given the token's signature value, so the generator embeds
            // that value instead of computing one.
            final TokenContentSigner contentSigner = new TokenContentSigner(
                    signatureValue.getAlgorithm().getJcaAlgorithm(), signatureValue.getValue());
            certificateVerifier.validateCertificationChain(DSMCertificate.getInstance(certificate),
                    parameters.isIgnoreRevocationInfo(),
                    parameters.getSigningDatetime());
            // An empty digest array is passed here, unlike getDataToSign. The CMS is rebuilt from
            // the same parameters, and its signed attributes must equal those captured earlier for
            // the embedded signature value to verify.
            final CMSSignedDataGenerator gen = cmsSignedDataBuilder.createCMSSignedDataGenerator(parameters,
                    contentSigner, null, new byte[0][]);

            // The PDF service is asked again for the data to sign, and must yield the same bytes
            // it yielded in getDataToSign.
            final ToBeSigned toBeSigned = pdfSignatureService.getDataToSign(docToSign, parameters);
            log.debug("getDataToSign: " + Hex.toHexString(toBeSigned.getBytes()));

            final CMSTypedData msg = new CMSProcessableByteArray(toBeSigned.getBytes());
            CMSSignedData cmsSignedData = gen.generate(msg, false);

            // Time-stamping replaces cmsSignedData with a version carrying the time-stamp token;
            // tsaResult is updated only in this branch.
            if (parameters.getTSAClient() != null) {
                // Adds TimeStamp
                cmsSignedData = parameters.getTSAClient().signTimeStamps(cmsSignedData);

                //Keep the TSA result for the caller
                this.tsaResult = parameters.getTSAClient().getTSAResult();

            }
            // The ASN.1 dump is built only when debug logging is on, because it re-reads the whole
            // CMS structure.
            if (log.isDebugEnabled()) {
                log.debug("*** signedData output ***");
                ASN1InputStream bIn = new ASN1InputStream(new CMSSignedDoc(cmsSignedData).openStream());
                Object obj = bIn.readObject();
                log.debug(ASN1Dump.dumpAsString(obj, true));
            }
            final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            // The PDF service writes the signed PDF into the buffer, which is then wrapped as an
            // in-memory document.
            pdfSignatureService.embedSignature(docToSign, cmsSignedData.getEncoded(), byteArrayOutputStream,
                    parameters);

            return new InMemoryDoc(byteArrayOutputStream.toByteArray());

        } catch (CMSException | IOException e) {

            throw new DSMException("Failed to get data to sign", e);
        } catch (TSPException e) {

            throw new DSMException("TSPException", e);
        }
    }

    /**
     * Finishes external signing: it builds the CMS over documentDigest with the token's signature
     * value, writes its hex encoding into the prepared file, and returns the entire updated file.
     */
    public DocOutStream embedSignatureForExternalSigning(
            final DocOutStream processedDocToSign,
            final PAdESSignatureParameters parameters,
            final SignatureValue signatureValue,
            byte[] documentDigest
    )
            throws DSMException {
        try {

            // External signing must be enabled in the parameters; otherwise a DSMException is
            // thrown before any work is done.
            if (!parameters.getExternalSigningParameters().isExternalSigning()) {
                log.debug("Signing mode not set to external signing");
                throw new DSMException("embedSignatureForExternalSigning requires externalSigning to be true",
                        new Object[0]);
            }

            log.debug("getSigntureHex: " + Hex.toHexString(signatureValue.getValue()));
            assertSigningDateInCertificateValidityRange(parameters);

            final SignaturePackaging packaging = parameters.getSignaturePackaging();
            assertSignaturePackaging(packaging);

            final X509Certificate certificate = parameters.getSigningCertificate().getCertificate();
            log.debug("parse certificate..." + certificate);

            final TokenContentSigner contentSigner = new TokenContentSigner(
                    signatureValue.getAlgorithm().getJcaAlgorithm(), signatureValue.getValue());

            byte[] document = null;

            // documentDigest must be the same digest that getDataToSign fed to its generator,
            // because both the digest array and the message here are built from it.
            final CMSSignedDataGenerator gen = cmsSignedDataBuilder
                    .createCMSSignedDataGenerator(parameters, contentSigner, null, new byte[][]{documentDigest});

            final CMSTypedData msg = new CMSProcessableByteArray(documentDigest);

            CMSSignedData cmsSignedData = gen.generate(msg, false);

            if (parameters.getTSAClient() != null) {

                // Adds TimeStamp
                cmsSignedData = parameters.getTSAClient().signTimeStamps(cmsSignedData);

                //Keep the TSA result for the caller
                this.tsaResult = parameters.getTSAClient().getTSAResult();

            }

            // The file named in the parameters is modified in place: the hex of the full CMS is
            // written at the signature byte offset. For example, a 6000-byte CMS becomes 12000
            // ASCII characters.
            try (RandomAccessFile raf = new RandomAccessFile(parameters.getExternalSigningParameters().getFilePath(),
                    "rw")) {

                raf.seek(parameters.getExternalSigningParameters().getSignatureByteOffset());

                raf.write(Hex.toHexString(cmsSignedData.getEncoded()).getBytes());

                // Rewinds to read back the whole updated file; its length is cast to int, so the
                // file must fit an int-sized byte array.
                raf.seek(0);

                document = new byte[(int) raf.length()];

                raf.readFully(document);

            }
            return new InMemoryDoc(document);

        } catch (TSPException | IOException e) {

            throw new DSMException("TSPException", e);
        } catch (CMSException e) {

            throw new DSMException("Failed to get generate CMS container", e);
        }
    }

    /**
     * Every signing and validation entry point calls this, so DETACHED is the only packaging the
     * service accepts.
     */
    private void assertSignaturePackaging(SignaturePackaging packaging) throws DSMException {
        if (packaging != SignaturePackaging.DETACHED) {
            throw new DSMException("Unsupported signature packaging: " + packaging, new Object[0]);
        }
    }

    @Override
    public List<ValidationResult> validateDocument(PAdESSignatureParameters parameters, final DocOutStream sigData,
                                                   final DocOutStream content) throws DSMException, CertificateValidationException {

        final SignaturePackaging packaging = parameters.getSignaturePackaging();
        assertSignaturePackaging(packaging);

        // Rejects the input unless its first bytes start with %PDF-.
        isValidationSupported(sigData);
        // pades is captured for the anonymous callback, and the original verifier is saved so the
        // finally block can restore it.
        final PAdESService pades = this;
        final CertificateVerifier originalVerifier = this.certificateVerifier;

        InputStream docStream = null;
        List<byte[]> certByteArrayList = new ArrayList<byte[]>();
        TrustedCertificateSource certSrc;
        CRLSourceList crlList = new CRLSourceList();
        Map<X509Certificate, byte[]> certOcspMap = new HashMap<>();
        X509CRL curCRL = null;
        try {
            CertificateFactory cf = CertificateFactory.getInstance("X509");
            byte[] curCertByteArray = null;
            X509Certificate curCert = null;
            byte[] curOCSPByteArray = null;

            OCSPHelper ocspHelper = new OCSPHelper();
            docStream = sigData.openStream();
            // The PDF is read fully once and reused for the three DSS lookups.
            byte[] docByteArray = IOUtils.toByteArray(docStream);

            certByteArrayList = dssDictionary.getDSSEmbeddedData(docByteArray, DSSDictionary.DSS_DATA_TYPE.Certs);

            // build Trusted Certificate Source from the configured trusted certificates;
            // embedded certificates are only used to match revocation data
            certSrc = new TrustedCertificateSource();
            // Embedded certificates are placed first in revocationCerts, so they are tried first
            // when OCSP and CRL entries are matched below.
            List<DSMCertificate> revocationCerts = new ArrayList<DSMCertificate>();
            for (byte[] certEntry : certByteArrayList) {
                curCertByteArray = certEntry;
                curCert = (X509Certificate) cf.generateCertificate(new ByteArrayInputStream(curCertByteArray));
                revocationCerts.add(DSMCertificate.getInstance(curCert));
            }

            // Trusted certificates are copied into the fresh source, skipping any already present,
            // and are also appended to revocationCerts so their revocation data can be matched.
            for (DSMCertificate cert : certificateVerifier.getTrustedCertSource().getCertificates()) {
                if (!certSrc.getCertificates().contains(cert)) {
                    certSrc.addCertificate(cert);
                    revocationCerts.add(cert);
                }
            }

            // build OCSP cache
            for (byte[] ocspCertEntry : dssDictionary.getDSSEmbeddedData(docByteArray, DSSDictionary.DSS_DATA_TYPE.OCSPs)) {
                curOCSPByteArray = ocspCertEntry;

                // Each embedded OCSP response is mapped to the first certificate it answers. A
                // response that matches none is dropped, and a later response for the same
                // certificate replaces the earlier one in the map.
                for (DSMCertificate certEntry : revocationCerts) {
                    curCert = certEntry.getCertificate();
                    if (ocspHelper.isOCSPResponseForCertificate(curCert, curOCSPByteArray)) {
                        certOcspMap.put(curCert, curOCSPByteArray);
                        break;
                    }
                }
            }

            // build CRL cache
            for (byte[] curCRLByteArray : dssDictionary.getDSSEmbeddedData(docByteArray, DSSDictionary.DSS_DATA_TYPE.CRLs)) {
                // An embedded CRL is kept only if it belongs to some certificate in
                // revocationCerts; break stops after the first match so the CRL is added once.
                curCRL = (X509CRL) cf.generateCRL(new ByteArrayInputStream(curCRLByteArray));
                for (DSMCertificate certEntry : revocationCerts) {
                    curCert = certEntry.getCertificate();
                    if (certificateVerifier.isCRLForCertificate(curCert, curCRL)) {
                        crlList.addCRL(DSMCRL.getInstance(curCRL));
                        break;
                    }
                }
            }

            log.info("validateDocument - Adding CRL from system.");
            // System CRLs come from the original verifier, whose CRL source must be a
            // CRLSourceList for this cast to succeed.
            for (DSMCRL dsmCrl : ((CRLSourceList) certificateVerifier.getCrlSource()).getCRLs()) {
                for (DSMCertificate certEntry : revocationCerts) {

                    curCert = certEntry.getCertificate();
                    // skip certificates that are not valid at the current time
                    Date currentDate = Calendar.getInstance().getTime();
                    if (currentDate.before(curCert.getNotBefore()) || currentDate.after(curCert.getNotAfter())) {
                        log.warn("validateDocument - Cert " + curCert.getSubjectX500Principal().getName() +
                                " is not valid. NotBefore: " + curCert.getNotBefore() + ", NotAfter: " + curCert.getNotAfter() +
                                ". Skip adding of CRL from system.");
                        continue;
                    }
                    // System CRLs are appended after the embedded ones, so a CRL present in both
                    // places may appear twice in crlList.
                    if (certificateVerifier.isCRLForCertificate(curCert, dsmCrl.getX509CRL())) {
                        log.info("Adding CRLs from system and not from DSS: " + dsmCrl.getIssuerId());
                        crlList.addCRL(dsmCrl);
                        break;
                    }
                }
            }

            // build and pass on new cert verifier with updated cache based
            // on embedded Revocation info
            CertificateVerifier certVerifier = new CertificateVerifier() {

                // The replacement verifier answers these three lookups from the caches built
                // above.
                @Override
                public CRLSource getCrlSource() {
                    return crlList;
                }

                @Override
                public CertificateSource getTrustedCertSource() {
                    return certSrc;
                }

                @Override
                public Map<X509Certificate, byte[]> getOcspResponseMap() {
                    return certOcspMap;
                }
            };
            // From here until the finally below, every use of this.certificateVerifier, including
            // inside the callback, sees the document-specific caches; concurrent calls on the same
            // instance share this one field.
            this.certificateVerifier = certVerifier;

        } catch (IOException | CRLException | CertificateException e) {
            throw new DSMException(e);
        } finally {
            // The stream is closed whether cache building succeeded or threw.
            IOUtils.closeQuietly(docStream);
        }
        // This try exists so the finally restores the original verifier even when validation
        // throws.
        try {
        // The PDF service invokes this callback for the signatures it finds in sigData.
        return pdfSignatureService.validateDocument(sigData, new PdfSignatureValidationCallback() {
            @Override
            public ValidationResult validateSignature(PdfSignatureInfo signatureInfo) throws DSMException, CertificateValidationException {

                // PKCS#7 signatures are checked by rebuilding a detached CMSSignedData over the
                // signed content and delegating to the inherited CMS validation, keeping only its
                // first result.
                if (signatureInfo instanceof PdfPKCS7SignatureInfo) {

                    log.debug("Signature subfilter: " + signatureInfo.getSubfilter());
                    final PdfPKCS7SignatureInfo info = (PdfPKCS7SignatureInfo) signatureInfo;
                    log.debug("DataToBeVerified: " + Hex.toHexString(info.getContent()));
                    final CMSProcessableByteArray plaintext;
                    try {
                        plaintext = new CMSProcessableByteArray(info.getContent());
                        final CMSSignedData signedData = new CMSSignedData(plaintext, info.getCms());

                        return pades.validateDocument(signedData, parameters, sigData)
                                .get(0);
                    } catch (CMSException e) {
                        log.error("Failed to validate signature", e);
                        throw new DSMException("Failed to validate signature", e);
                    }
                } else if (signatureInfo instanceof PdfPKCS1SignatureInfo) {
                    // PKCS#1 signatures are verified as raw RSA over the stored hash, using only
                    // the first certificate in the signature's collection; the result lists just
                    // that certificate.
                    PdfPKCS1SignatureInfo info = (PdfPKCS1SignatureInfo) signatureInfo;
                    Collection certs = info.getCerts();
                    X509Certificate cert = (X509Certificate) certs.iterator().next();

                    try {
                        // NONEwithRSA applies no digest, so info.getHash() is supplied directly as
                        // the value the signature must match.
                        Signature signature = Signature.getInstance("NONEwithRSA");
                        signature.initVerify(cert.getPublicKey());
                        signature.update(info.getHash());
                        // A false verify result and a SignatureException both become
                        // CertificateValidationException, while algorithm or key setup failures
                        // become DSMException.
                        if (!signature.verify(info.getSignature())) {
                            log.error("Signature validation failed");
                            throw new CertificateValidationException("Signature validation failed");
                        }
                    } catch (NoSuchAlgorithmException | InvalidKeyException e) {
                        throw new DSMException("Failed to validate signature", e);
                    } catch (SignatureException e) {
                        log.error("Signature validation failed", e);
                        throw new CertificateValidationException("Signature validation failed");
                    }

                    ValidationResult validationResult = new ValidationResult();
                    validationResult.addCertificate(cert);
                    return validationResult;
                } else {
                    // Any other signature kind yields a null result for that signature.
                    return null;
                }
            }
        });
        } finally {
            // Restores the caller's verifier no matter how validation ended.
            this.certificateVerifier = originalVerifier;
        }
    }

    /**
     * Only the first 50 bytes are read and decoded with the platform charset, which is enough for
     * the ASCII %PDF- prefix test.
     */
    protected void isValidationSupported(final DocOutStream document) throws DSMException {
        try {
            final int headerLength = 50;
            byte[] preamble = new byte[headerLength];
            DSMUtils.readToArray(document, headerLength, preamble);
            String preambleString = new String(preamble);
            if (!preambleString.startsWith("%PDF-")) {
                throw new DSMException("Document type not supported", new Object[0]);
            }
        } catch (IOException e) {
            throw new DSMException("Failed to check if document is supported for validation", e);
        }
    }

    /**
     * Returns whichever verifier is current; during validateDocument this is the temporary one
     * built from embedded revocation data.
     */
    public CertificateVerifier getCertificateVerifier() {
        return certificateVerifier;
    }

}
