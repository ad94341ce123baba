/*
 * Produces, checks and unwraps CMS signatures. Signing takes two calls. getDataToSign runs a
 * generator with a TokenContentSigner and returns the bytes that signer collected. The caller
 * signs those bytes elsewhere and passes the value to signDocument, which repeats the same
 * generation with that value built in. Both calls check the signing date, packaging and
 * certificate chain. Each then uses either an in-memory generator or a streaming generator writing
 * next to the document, chosen by the document's size. validateDocument and removeSignatures parse
 * a signature according to its packaging and peel nested layers for LEGACY.
 */
package net.normelia.dsm.cades.signature;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.cert.CRLException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.List;

import net.normelia.dsm.DSMException;
import net.normelia.dsm.DSMUtils;
import net.normelia.dsm.DetachedContentException;
import net.normelia.dsm.SignatureAlgorithm;
import net.normelia.dsm.SignaturePackaging;
import net.normelia.dsm.SignatureValue;
import net.normelia.dsm.ToBeSigned;
import net.normelia.dsm.cades.CAdESSignatureParameters;
import net.normelia.dsm.doc.DocOutStream;
import net.normelia.dsm.doc.InMemoryDoc;
import net.normelia.dsm.signature.AbstractSignatureService;
import net.normelia.dsm.validation.CertificateValidationException;
import net.normelia.dsm.validation.CertificateVerifier;
import net.normelia.dsm.validation.ValidationResult;
import net.normelia.dsm.x509.DSMCertificate;
import net.normelia.dsm.x509.crl.DSMCRL;

import org.bouncycastle.asn1.ASN1UTCTime;
import org.bouncycastle.asn1.DERUTCTime;
import org.bouncycastle.asn1.cms.Attribute;
import org.bouncycastle.asn1.cms.AttributeTable;
import org.bouncycastle.asn1.cms.CMSAttributes;
import org.bouncycastle.cert.X509CRLHolder;
import org.bouncycastle.cms.CMSException;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.CMSSignedDataGenerator;
import org.bouncycastle.cms.CMSSignedDataStreamGenerator;
import org.bouncycastle.cms.CMSTypedData;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.SignerInformationStore;
import org.bouncycastle.util.encoders.Hex;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * crea firme CAdES
 *
 */
public class CAdESService extends AbstractSignatureService<CAdESSignatureParameters> {

    private final Logger logger = LoggerFactory.getLogger(CAdESService.class);

    /**
     * Both builders are created once and kept for the service's lifetime; every signing call asks
     * one of them for a new generator.
     */
    private final CMSSignedDataBuilder cmsSignedDataBuilder;

    private final CMSSignedDataStreamBuilder cmsSignedDataStreamBuilder;

    /**
     * The default constructor for CAdESService.
     *
     * @param certificateVerifier {@link CertificateVerifier} to be used for certificate validation
     */
    public CAdESService(final CertificateVerifier certificateVerifier) {
        super(certificateVerifier);
        this.cmsSignedDataBuilder = new CMSSignedDataBuilder();
        this.cmsSignedDataStreamBuilder = new CMSSignedDataStreamBuilder();
    }

    /**
     * Read buffer size for the streaming copy loops: each pass moves up to this many bytes into
     * the generator.
     */
    private static final int streamBlockSize = 102400;
    // Documents at or above this size are signed with the streaming generator
    private static final int nonStreamFileSizeLimit = 102400000;
    /**
     * The streaming generator writes its output to the document's path plus this suffix.
     * getDataToSign deletes that file afterwards, while signDocument returns it as the signed
     * document.
     */
    private static final String signStreamExt = ".signstream";


    /**
     * Returns the bytes that must be signed externally. The generation output itself is discarded;
     * only what the generation fed into the content signer is kept.
     */
    @Override
    public ToBeSigned getDataToSign(final DocOutStream docToSign, final CAdESSignatureParameters parameters)
            throws DSMException, CertificateValidationException, DetachedContentException {

        try
        {
            assertSigningDateInCertificateValidityRange(parameters);
            final SignaturePackaging packaging = parameters.getSignaturePackaging();
            assertSignaturePackaging(packaging);
            final SignatureAlgorithm signatureAlgorithm = parameters.getSignatureAlgorithm();
            // Built without a signature value, so generation only collects into its output stream
            // the bytes the generator hands over for signing.
            final TokenContentSigner contentSigner = new TokenContentSigner(signatureAlgorithm.getJcaAlgorithm());

            final X509Certificate certificate = parameters.getSigningCertificate().getCertificate();
            logger.debug("parse certificate..." + certificate);
            {
                // The chain is validated for the configured signing time; the parameters decide
                // whether revocation data is ignored.
                certificateVerifier.validateCertificationChain(DSMCertificate.getInstance(certificate), parameters.isIgnoreRevocationInfo(), parameters.getSigningDatetime());
            }

            // Non-null only when the document parses as CMS and getCmsSignedData keeps it. The new
            // signature then covers the existing signed content instead of the raw document bytes.
            final CMSSignedData originalCmsSignedData = getCmsSignedData(docToSign, parameters);

            logger.debug((originalCmsSignedData == null) ? "originalCmsSignedData=null" : "originalCmsSignedData!=null");

            // ENVELOPING and LEGACY both encapsulate the content; only DETACHED leaves it out.
            final boolean isEncapsulated = !SignaturePackaging.DETACHED.equals(packaging);
            logger.debug("getDataToSign isEncapsulated: " + isEncapsulated);

            long size = getSizeOfDataToBeSigned(docToSign);
            logger.debug(docToSign.getAbsolutePath() + " size for getDataToSign: " + size);
            // Generation is in memory below the limit; at or above it, the streaming generator
            // avoids loading the whole file.
            if (size < nonStreamFileSizeLimit)
            {
                logger.info(docToSign.getAbsolutePath() + " getDataToSign using NON stream method");

                final CMSSignedDataGenerator gen = cmsSignedDataBuilder.createCMSSignedDataGenerator(parameters, contentSigner, originalCmsSignedData);

                logger.debug((gen == null) ? "gen=null" : "gen!=null");

                final CMSTypedData msg = getToBeSignedData(docToSign, parameters, originalCmsSignedData);

                logger.debug((msg == null) ? "msg=null" : "msg!=null");

                // The returned CMSSignedData is not used. This call matters because it drives
                // contentSigner, whose stream is read once the branch ends.
                gen.generate(msg, isEncapsulated);

                logger.info(docToSign.getAbsolutePath() + " getDataToSign using NON stream method completes");
            }
            else
            {
                logger.info(docToSign.getAbsolutePath() + " getDataToSign using STREAM method");

                final CMSSignedDataStreamGenerator gen = cmsSignedDataStreamBuilder.createCMSSignedDataStreamGenerator(parameters, contentSigner, originalCmsSignedData);

                logger.debug((gen == null) ? "gen=null" : "gen!=null");

                FileOutputStream fos;
                // The full streamed signature goes to a temporary file next to the document,
                // because the streaming generator needs somewhere to write.
                fos = new FileOutputStream(docToSign.getAbsolutePath() + signStreamExt);

                // Everything written to signedOps is digested, and it is copied into fos when the
                // content is encapsulated.
                OutputStream signedOps = gen.open(fos, isEncapsulated);

                byte[] buffer = new byte[streamBlockSize];
                // Co-signing streams the original signed content, as the non-streaming branch signs.
                InputStream inStream = (originalCmsSignedData == null) ? docToSign.openStream() : new ByteArrayInputStream((byte[]) getToBeSignedData(docToSign, parameters, originalCmsSignedData).getContent());
                int bytesRead;
                while ((bytesRead = inStream.read(buffer)) != -1)
                {
                    signedOps.write(buffer, 0, bytesRead);
                }
                signedOps.flush();
                // Closing signedOps completes the signer information, which is when the content
                // signer receives its input. The signer's stream must not be read before this.
                signedOps.close();
                fos.close();
                inStream.close();
                logger.info(docToSign.getAbsolutePath() + " getDataToSign using STREAM method completes");
            }

            // These bytes depend on the document and the parameters, so signDocument must later
            // get the same ones for the produced signature to match this value.
            final byte[] bytes = contentSigner.getOutputStream().toByteArray();

            logger.debug("to be signed data: "+Hex.toHexString(bytes));

            try
            {
                // Uses the same size test as the branch above, so deletion is attempted only where
                // the temporary file was written. A failed delete returns false rather than
                // throwing, and the catch only logs.
                if (size >= nonStreamFileSizeLimit)
                {
                    new File(docToSign.getAbsolutePath() + signStreamExt).delete();
                }
            }
            catch (Exception e)
            {
                logger.debug("Unable to delete temp file for to be signed data");
            }

            return new ToBeSigned(parameters.getSignatureAlgorithm(), bytes);
        } catch (CMSException e) {
            throw new DSMException("Failed to get data to sign", e);
        } catch (IOException ioe) {
            throw new DSMException("Failed to get data to sign", ioe);
        }

    }

    /**
     * Repeats the generation from getDataToSign, but the content signer now carries the externally
     * computed value, which ends up in the output. The caller must pass the same document and
     * parameters used for getDataToSign, since the value was computed over bytes derived from
     * them.
     */
    @Override
    public DocOutStream signDocument(final DocOutStream docToSign, final CAdESSignatureParameters parameters, final SignatureValue signatureValue)
            throws DSMException, CertificateValidationException, DetachedContentException {

        try
        {
            assertSigningDateInCertificateValidityRange(parameters);

            final SignaturePackaging packaging = parameters.getSignaturePackaging();
            assertSignaturePackaging(packaging);

            // Carries the finished signature value and its algorithm, so the generator gets the
            // value instead of requesting a new signature.
            final TokenContentSigner contentSigner = new TokenContentSigner(signatureValue.getAlgorithm().getJcaAlgorithm(), signatureValue.getValue());

            final X509Certificate certificate = parameters.getSigningCertificate().getCertificate();
            logger.debug("parse certificate..." + certificate);
            {
                certificateVerifier.validateCertificationChain(DSMCertificate.getInstance(certificate), parameters.isIgnoreRevocationInfo(), parameters.getSigningDatetime());
            }
            {
                final CMSSignedData originalCmsSignedData = getCmsSignedData(docToSign, parameters);
                final boolean isEncapsulated = !SignaturePackaging.DETACHED.equals(packaging);
                logger.debug("signDocument isEncapsulated: " + isEncapsulated);

                long size = getSizeOfDataToBeSigned(docToSign);
                logger.debug(docToSign.getAbsolutePath() + " size for signDocument: " + size);
                if (size < nonStreamFileSizeLimit)
                {
                    logger.info(docToSign.getAbsolutePath() + " signDocument using NON stream method");
                    final CMSSignedDataGenerator gen =cmsSignedDataBuilder.createCMSSignedDataGenerator(parameters, contentSigner, originalCmsSignedData);

                    // Every CRL known to the verifier's source is re-encoded into a Bouncy Castle
                    // holder and embedded. An encoding failure surfaces as CRLException and is
                    // wrapped below.
                    for (DSMCRL crl : certificateVerifier.getCrlSource().getCRLs()) {
                        gen.addCRL(new X509CRLHolder(crl.getX509CRL().getEncoded()));
                    }

                    final CMSTypedData msg = getToBeSignedData(docToSign, parameters, originalCmsSignedData);

                    logger.debug((msg == null) ? "msg=null" : "msg!=null");

                    CMSSignedData cmsSignedData = gen.generate(msg, isEncapsulated);

                    logger.debug("signed data: "+Hex.toHexString(contentSigner.getOutputStream().toByteArray()));

                    logger.info(docToSign.getAbsolutePath() + " signDocument using NON stream method completes");

                    // In-memory result; nothing is written to disk on this path.
                    return new CMSSignedDoc(cmsSignedData);
                }
                else
                {
                    logger.info(docToSign.getAbsolutePath() + " signDocument using STREAM method");

                    final CMSSignedDataStreamGenerator gen =cmsSignedDataStreamBuilder.createCMSSignedDataStreamGenerator(parameters, contentSigner, originalCmsSignedData);

                    for (DSMCRL crl : certificateVerifier.getCrlSource().getCRLs()) {
                        gen.addCRL(new X509CRLHolder(crl.getX509CRL().getEncoded()));
                    }

                    FileOutputStream fos;
                    // Unlike getDataToSign, this file is kept, because the returned document
                    // points to it and it holds the finished signature.
                    fos = new FileOutputStream(docToSign.getAbsolutePath() + signStreamExt);

                    OutputStream signedOps = gen.open(fos, isEncapsulated);

                    byte[] buffer = new byte[streamBlockSize];
                    // Same input choice as in getDataToSign, so the streamed content matches what
                    // was fed in when the data to sign was computed.
                    InputStream inStream = (originalCmsSignedData == null) ? docToSign.openStream() : new ByteArrayInputStream((byte[]) getToBeSignedData(docToSign, parameters, originalCmsSignedData).getContent());
                    int bytesRead;
                    while ((bytesRead = inStream.read(buffer)) != -1)
                    {
                        signedOps.write(buffer, 0, bytesRead);
                    }
                    signedOps.flush();
                    signedOps.close();
                    fos.close();
                    inStream.close();

                    logger.info(docToSign.getAbsolutePath() + " signDocument using STREAM method completes");

                    logger.debug("signed data: "+Hex.toHexString(contentSigner.getOutputStream().toByteArray()));

                    // The returned document reads the temporary ".signstream" file; the caller
                    // deals with that file from here on.
                    return new CMSSignedStreamDoc(docToSign.getAbsolutePath() + signStreamExt);
                }
            }
        } catch (CMSException e) {
            throw new DSMException("Failed to get data to sign", e);
        } catch (CRLException e) {
            throw new DSMException("Failed to get data to sign", e);
        } catch (IOException e) {
            throw new DSMException("Failed to get data to sign", e);
        }
    }

    /**
     * Takes the size from the file system. A null path makes Paths.get throw NullPointerException,
     * and the method then falls back to InputStream.available(). That value can be smaller than
     * the whole document, which only pushes the choice toward the in-memory path.
     */
    private long getSizeOfDataToBeSigned(DocOutStream docToSign) throws IOException
    {
        long size = 0;

        try
        {
            final Path path = Paths.get(docToSign.getAbsolutePath());
            size = Files.size(path);
        }
        catch (NullPointerException e)
        {
            logger.warn("Unable to get file size from docToSign using absolute path");
            InputStream in = docToSign.openStream();
            size = in.available();
            in.close();
        }

        return size;
    }


    /**
     * Checks the packaging and the leading byte, parses the signature according to its packaging,
     * and returns the validation results of the CMS-level overload, one call per signature layer.
     */
    @Override
    public List<ValidationResult> validateDocument(final CAdESSignatureParameters parameters,
            final DocOutStream sigData, final DocOutStream content) throws DSMException, CertificateValidationException,
            DetachedContentException {

        final SignaturePackaging packaging = parameters.getSignaturePackaging();
        assertSignaturePackaging(packaging);

        // Rejects input whose first byte is not a DER SEQUENCE before any CMS parsing is
        // attempted.
        isValidationSupported(sigData);

        CMSSignedData signed = null;

        try (InputStream signatureDataStream = sigData.openStream()) {
            if (packaging == SignaturePackaging.LEGACY) {
                // Legacy signatures nest CMS signed data inside the signed content; each layer is validated in turn
                logger.debug("validating legacy...");
                signed = new CMSSignedData(signatureDataStream);
                if (signed.isDetachedSignature()) {
                    throw new DSMException("Invalid Signature Packaging");
                }
                // Each pass validates the current layer, then tries to parse that layer's content
                // as CMS. When parsing fails with CMSException, the innermost layer has been
                // reached and the loop stops. For a document signed twice, pass one validates the
                // outer layer and parses the inner one; pass two validates the inner layer, its
                // content is plain data, and the list ends up holding the results of both passes.
                boolean continueProcessing = true;
                List<ValidationResult> validationResultList = new ArrayList<>();
                do {
                    logger.debug("validate pass...");
                    validationResultList.addAll(validateDocument(signed, parameters, null));
                    try {
                        signed = new CMSSignedData((byte[]) signed.getSignedContent().getContent());
                        if (signed.isDetachedSignature()) {
                            throw new DSMException("Invalid Signature Packaging");
                        }
                    } catch (CMSException e) {
                        continueProcessing = false;
                    }
                }
                while (continueProcessing);
                return validationResultList;
            } else if (packaging == SignaturePackaging.DETACHED) {
                if (null == content) {
                    throw new DetachedContentException("Missing content");
                }
                // Detached content is read fully into memory, because CMSSignedData needs it in
                // processable form to check the digests.
                final CMSProcessableByteArray plaintext = new CMSProcessableByteArray(DSMUtils.toByteArray(content));
                signed = new CMSSignedData(plaintext, signatureDataStream);
            } else if (packaging == SignaturePackaging.ENVELOPING) {
                // Parses from a fresh stream rather than signatureDataStream.
                signed = new CMSSignedData(sigData.openStream());
                if (signed.isDetachedSignature()) {
                    throw new DSMException("Invalid Signature Packaging");
                }
            }
            // Reached only for DETACHED or ENVELOPING: assertSignaturePackaging has excluded every
            // other value and LEGACY returns earlier, so signed is set here.
            return validateDocument(signed, parameters, null);
        } catch (IOException | CMSException e) {
            throw new DSMException("Failed to validate document", e);
        }
    }

    /*
    To check if document is valid for validation.
    Throw exception if document is not a CMS signed data.
    */
    public void isValidationSupported(final DocOutStream document) throws DSMException{

        try{
            // Reads up to the first 500 bytes but tests only the first one. The String round trip
            // through the platform charset keeps 0x30 unchanged in ASCII-compatible charsets.
            int headerLength = 500;
            byte[] preamble = new byte[headerLength];
            DSMUtils.readToArray(document, headerLength, preamble);
            String preambleString = new String(preamble);
            byte header = preambleString.getBytes()[0];
            // The first byte must be '0x30' for a CMS signed data doc (SEQUENCE type)
            if (header != 0x30) {
                throw new DSMException("Document type not supported");
            }
        }catch (IOException e){
            throw new DSMException("Failed to check if document is supported for validation", e);
        }
    }

    /*
    Strips the CMS signature layers and returns the innermost signed content.
    */
    public DocOutStream removeSignatures(final CAdESSignatureParameters parameters, final DocOutStream sigData) throws DSMException {

        // Returns the content of the innermost layer. DETACHED falls into the final else and is
        // rejected.
        final SignaturePackaging packaging = parameters.getSignaturePackaging();


        CMSSignedData signed = null;

        try (InputStream signatureDataStream = sigData.openStream()) {
            if (packaging == SignaturePackaging.LEGACY) {
                // Legacy signatures nest CMS signed data inside the signed content; unwrap every layer
                logger.debug("validating legacy...");
                signed = new CMSSignedData(signatureDataStream);
                if (signed.isDetachedSignature()) {
                    throw new DSMException("Invalid Signature Packaging");
                }
                boolean continueProcessing = true;

                // Each pass replaces signed with the CMS structure parsed from its own content,
                // until parsing fails. For two layers, signed ends as the inner layer, and its
                // content (the original data) is returned.
                do {
                    logger.debug("validate pass...");

                    try {
                        signed = new CMSSignedData((byte[]) signed.getSignedContent().getContent());
                        if (signed.isDetachedSignature()) {
                            throw new DSMException("Invalid Signature Packaging");
                        }
                    } catch (CMSException e) {
                        continueProcessing = false;
                    }
                }
                while (continueProcessing);

            } else if (packaging == SignaturePackaging.ENVELOPING) {
                signed = new CMSSignedData(signatureDataStream);
                if (signed.isDetachedSignature()) {
                    throw new DSMException("Invalid Signature Packaging");
                }
            } else {
                throw new DSMException("Invalid Signature Packaging");
            }

            // The content is cast to byte[], so it must be an in-memory byte array.
            return new InMemoryDoc((byte[])signed.getSignedContent().getContent());

        } catch (IOException | CMSException e) {
            throw new DSMException("Failed to remove signatures", e);
        }

    }

    /**
     * Only ENVELOPING, DETACHED and LEGACY pass; null fails every comparison and is rejected as
     * well.
     */
    private void assertSignaturePackaging(final SignaturePackaging packaging) throws DSMException {
        if (packaging != SignaturePackaging.ENVELOPING && packaging != SignaturePackaging.DETACHED
                && packaging != SignaturePackaging.LEGACY) {
            throw new DSMException("Unsupported signature packaging: " + packaging);
        }
    }

    /**
     * Returns null when the document is not CMS, for LEGACY in every case, and for ENVELOPING
     * without encapsulated content. Otherwise it returns the parsed structure: an ENVELOPING one
     * that carries content, or any DETACHED one. A null result makes signing treat the whole
     * document as fresh content.
     */
    public CMSSignedData getCmsSignedData(final DocOutStream docToSign, final CAdESSignatureParameters parameters) throws DSMException {
        CMSSignedData cmsSignedData = null;
        try {
            cmsSignedData = new CMSSignedData(docToSign.openStream());

            final SignaturePackaging signaturePackaging = parameters.getSignaturePackaging();
            if (signaturePackaging == SignaturePackaging.ENVELOPING) {
                if (cmsSignedData.getSignedContent() == null || cmsSignedData.getSignedContent().getContent() == null) {
                    return null;
                }
                return cmsSignedData;
            } else if (signaturePackaging == SignaturePackaging.LEGACY) {
                return null;
            }
        } catch (CMSException e) {
            logger.debug("Not of P7/CMS format");
            // cmsSignedData is still null here, because the constructor threw before the
            // assignment.
            return cmsSignedData;
        } catch (IOException e) {
            throw new DSMException("Failed to get CMS Signed Data", e);
        }
        return cmsSignedData;
    }

    /**
     * Collects the UTC signing-time values of every signer. The result is an empty list for input
     * that is not CMS, and null as soon as any signer lacks the attribute. For two signers where
     * only the first has a signing time, the result is null, not a one-element list. Values of
     * other time types are skipped.
     */
    public List<ASN1UTCTime> getSigningDate(final DocOutStream docToSign) throws DSMException {
        CMSSignedData cmsSignedData = null;
        List<ASN1UTCTime> timeList = new ArrayList<>();
        try
        {
            cmsSignedData = new CMSSignedData(docToSign.openStream());
            SignerInformationStore sis = cmsSignedData.getSignerInfos();
            Collection<SignerInformation> signers = sis.getSigners();
            for (SignerInformation signerInformation : signers) {
                final AttributeTable signedAttr = signerInformation.getSignedAttributes();
                final Attribute signingTime = (signedAttr == null) ? null : signedAttr.get(CMSAttributes.signingTime);
                if (signingTime != null) {
                    final Enumeration en = signingTime.getAttrValues().getObjects();
                    while (en.hasMoreElements()) {
                        final Object obj = en.nextElement();
                        if (obj instanceof ASN1UTCTime) {
                            timeList.add((ASN1UTCTime) obj);
                        } else if (obj instanceof DERUTCTime) {
                            timeList.add((DERUTCTime) obj);
                        }
                    }
                } else {
                    return null;
                }
            }
        } catch (CMSException e) {
            logger.debug("Not of P7/CMS format");
            return timeList;
        } catch (IOException e) {
            throw new DSMException("Failed to get CMS Signed Data", e);
        }
        return timeList;
    }

    /**
     * Chooses the content the new signature covers. Without an existing CMS structure it is the
     * whole document. With one and DETACHED packaging it is the detached contents from the
     * parameters, which must be present or DetachedContentException is thrown. Otherwise it is the
     * existing structure's encapsulated content, so a co-signature covers the same data.
     */
    private CMSTypedData getToBeSignedData(final DocOutStream docToSign, final CAdESSignatureParameters parameters, final CMSSignedData originalCmsSignedData) throws DSMException, DetachedContentException {
        try {
            if (null == originalCmsSignedData) {
                logger.debug("return raw data for signing");
                return new CMSProcessableByteArray(DSMUtils.toByteArray(docToSign));
            }
            logger.debug((parameters.getDetachedContents() == null) ? "detached contents=null" : "detached contents!=null");
            if (parameters.getSignaturePackaging() == SignaturePackaging.DETACHED) {
                if (parameters.getDetachedContents() == null) {
                    throw new DetachedContentException("Missing detached contents");
                }
                return new CMSProcessableByteArray(DSMUtils.toByteArray(parameters.getDetachedContents()));
            } else {
                return originalCmsSignedData.getSignedContent();
            }
        } catch (IOException e) {
            throw new DSMException("IO Exception during retrieval of data for signing", e);
        }
    }
}
