/*
 * Signs PDFs in two phases and reads their signatures back, using PDFBox. getDataToSign and
 * embedSignature each call prepare, which loads the input, adds a signature dictionary (with
 * DocMDP and a visible appearance when asked) and saves incrementally, returning the bytes and
 * their /ByteRange. The first phase digests the bytes outside /Contents, and the second writes the
 * hex-encoded CMS into the zeros between them. Nothing but the input and parameters carries over
 * between the phases, so both calls must receive the same ones. validateDocument loads a finished
 * file, turns each signature dictionary into a PdfSignatureInfo by subfilter and hands it to the
 * callback.
 */
package net.normelia.dsm.pades.pdf.pdfbox;

import java.awt.FontFormatException;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import lombok.extern.slf4j.Slf4j;

import net.normelia.dsm.DSMException;
import net.normelia.dsm.SignatureProfile;
import net.normelia.dsm.ToBeSigned;
import net.normelia.dsm.doc.DocOutStream;
import net.normelia.dsm.pades.PAdESSignatureParameters;
import net.normelia.dsm.pades.pdf.PdfPKCS1SignatureInfo;
import net.normelia.dsm.pades.pdf.PdfPKCS7SignatureInfo;
import net.normelia.dsm.pades.pdf.PdfSignatureInfo;
import net.normelia.dsm.pades.pdf.PdfSignatureService;
import net.normelia.dsm.pades.pdf.PdfSignatureValidationCallback;
import net.normelia.dsm.pades.signature.CertificationLevel;
import net.normelia.dsm.pades.signature.VisibleSignatureParameters;
import net.normelia.dsm.pades.signature.visible.ImageUtils;
import net.normelia.dsm.pades.signature.visible.textUtils;
import net.normelia.dsm.validation.CertificateValidationException;
import net.normelia.dsm.validation.ValidationResult;

import org.apache.batik.transcoder.TranscoderException;
import org.apache.pdfbox.cos.COSArray;
import org.apache.pdfbox.cos.COSBase;
import org.apache.pdfbox.cos.COSDictionary;
import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.cos.COSObject;
import org.apache.pdfbox.cos.COSString;
import org.apache.pdfbox.io.IOUtils;
import org.apache.pdfbox.io.MemoryUsageSetting;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.interactive.digitalsignature.ExternalSigningSupport;
import org.apache.pdfbox.pdmodel.interactive.digitalsignature.PDSignature;
import org.apache.pdfbox.pdmodel.interactive.digitalsignature.SignatureOptions;
import org.apache.pdfbox.pdmodel.interactive.digitalsignature.visible.PDVisibleSigProperties;
import org.apache.pdfbox.pdmodel.interactive.digitalsignature.visible.PDVisibleSignDesigner;
import org.apache.pdfbox.pdmodel.interactive.form.PDField;
import org.apache.pdfbox.pdmodel.interactive.form.PDSignatureField;
import org.bouncycastle.asn1.ASN1InputStream;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.DERNull;
import org.bouncycastle.asn1.oiw.OIWObjectIdentifiers;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.DigestInfo;
import org.bouncycastle.util.encoders.Hex;

/**
 * PDFBox implementation of {@link PdfSignatureService}. The document gets a signature dictionary
 * with a zero-filled /Contents placeholder in an incremental update; the bytes outside /Contents
 * (the byte ranges) are the content a detached CMS signs.
 * <p>
 * The preparation runs once per phase (getDataToSign, then again when the CMS is embedded), so it
 * must give the same bytes each time: the document id is fixed, the signing date comes from the
 * parameters and the placeholder has one size for all signatures.
 */
@Slf4j
public class PdfBoxSignatureService implements PdfSignatureService {

    /**
     * Room reserved for the CMS in /Contents, in bytes (written as twice as many hex digits): the
     * signer certificate and its chain, and a time-stamp token with the TSA's certificates.
     */
    private static final int SIGNATURE_SIZE = 0x8000;

    /**
     * The document id PDFBox otherwise derives from the current time; fixed so that both phases
     * write the same trailer.
     */
    private static final long DOCUMENT_ID = 0L;

    /**
     * PDFBox has no constant for this subfilter; such signatures hold a raw PKCS#1 value in
     * /Contents and the certificates in /Cert rather than a CMS.
     */
    private static final String SUBFILTER_ADBE_X509_RSA_SHA1 = "adbe.x509.rsa_sha1";

    /**
     * Returns the byte ranges as the content to sign, together with the offset where the CMS hex
     * must go, the whole prepared file and the digest of the byte ranges under the parameters'
     * digest algorithm, so a signer can work from the digest alone.
     */
    @Override
    public ToBeSigned getDataToSign(DocOutStream pdfStream, PAdESSignatureParameters parameters) throws DSMException {
        final PreparedDocument prepared = prepare(pdfStream, parameters);
        final byte[] content = prepared.getSignedContent();

        final ToBeSigned toBeSigned = new ToBeSigned(content, prepared.getContentsOffset());
        toBeSigned.setSignatureAlgorithm(parameters.getSignatureAlgorithm());
        toBeSigned.setUpdatedDocument(prepared.document);
        try {
            toBeSigned.setDocumentDigestBytes(MessageDigest.getInstance(parameters.getDigestAlgorithm().getJcaName())
                    .digest(content));
        } catch (NoSuchAlgorithmException e) {
            throw new DSMException("Failed to digest the signed byte ranges", e);
        }

        // external signing: the CMS is written later straight into this file, at byteRangeOffset
        if (parameters.getExternalSigningParameters().isExternalSigning()) {
            // FileOutputStream overwrites any file already at this path with the prepared
            // document, zero placeholder included.
            try (OutputStream out = new FileOutputStream(parameters.getExternalSigningParameters().getFilePath())) {
                out.write(prepared.document);
            } catch (IOException e) {
                throw new DSMException("Failed to write the prepared document", e);
            }
        }
        return toBeSigned;
    }

    /**
     * Rebuilds the same prepared bytes as getDataToSign, so a signature made over that phase's
     * byte ranges matches this document. It then overwrites the start of the zero placeholder with
     * the hex CMS, and the remaining zeros stay as padding.
     */
    @Override
    public void embedSignature(DocOutStream pdfStream, byte[] signature, OutputStream outputStream,
                               PAdESSignatureParameters parameters) throws DSMException {
        final PreparedDocument prepared = prepare(pdfStream, parameters);
        final byte[] hex = Hex.encode(signature);
        final int[] byteRange = prepared.byteRange;
        // the hex digits sit between '<' at byteRange[1] and '>' at byteRange[2] - 1
        if (hex.length > byteRange[2] - byteRange[1] - 2) {
            throw new DSMException("Signature of " + signature.length + " bytes does not fit in the "
                    + SIGNATURE_SIZE + " bytes reserved", new Object[0]);
        }
        // The copy starts at byteRange[1] + 1, just after '<'; for byteRange [0, 1000, 66538, 500]
        // that is 1001. The byte ranges themselves are untouched, so the signed content does not
        // change.
        System.arraycopy(hex, 0, prepared.document, prepared.getContentsOffset(), hex.length);
        try {
            outputStream.write(prepared.document);
        } catch (IOException e) {
            throw new DSMException("Failed to write the signed document", e);
        }
    }

    /**
     * Reads the whole PDF into memory because PDSignature cuts each signature's byte ranges and
     * /Contents out of the raw file bytes. Signatures go to the callback in the order PDFBox lists
     * them, and null results are dropped, so the list can be shorter than the number of
     * signatures.
     */
    @Override
    public List<ValidationResult> validateDocument(DocOutStream pdfStream,
                                                   PdfSignatureValidationCallback signatureValidationCallback)
            throws DSMException, CertificateValidationException {
        final List<ValidationResult> results = new ArrayList<>();
        try (InputStream in = pdfStream.openStream()) {
            final byte[] pdf = IOUtils.toByteArray(in);
            try (PDDocument document = PDDocument.load(pdf)) {
                for (PDSignature signature : document.getSignatureDictionaries()) {
                    final PdfSignatureInfo info = toSignatureInfo(signature, pdf);
                    final ValidationResult result = signatureValidationCallback.validateSignature(info);
                    if (result != null) {
                        results.add(result);
                    }
                }
            }
        } catch (IOException | CertificateException e) {
            throw new DSMException("Failed to read the signatures of the document", e);
        }
        return results;
    }

    /**
     * Picks the info type by /SubFilter: both detached CMS subfilters give the byte ranges and
     * /Contents unparsed, adbe.x509.rsa_sha1 gives the signature value, the expected DigestInfo
     * and the certificates, and any other or absent subfilter gives only the name.
     */
    private PdfSignatureInfo toSignatureInfo(PDSignature signature, byte[] pdf)
            throws IOException, CertificateException {
        final String subfilter = signature.getSubFilter();
        final byte[] signedContent = signature.getSignedContent(pdf);
        final byte[] contents = signature.getContents(pdf);

        if (PDSignature.SUBFILTER_ADBE_PKCS7_DETACHED.getName().equals(subfilter)
                || PDSignature.SUBFILTER_ETSI_CADES_DETACHED.getName().equals(subfilter)) {
            return new PdfPKCS7SignatureInfo(subfilter, signedContent, contents);
        }
        if (SUBFILTER_ADBE_X509_RSA_SHA1.equals(subfilter)) {
            // /Contents holds the PKCS#1 signature as an OCTET STRING (followed by the placeholder's
            // zeros); it is checked as NONEwithRSA over the DigestInfo of the SHA-1 of the byte ranges
            final byte[] signatureValue;
            try (ASN1InputStream asn1 = new ASN1InputStream(contents)) {
                // readObject parses only the first ASN.1 object, so the zeros that follow it are
                // never read.
                signatureValue = ASN1OctetString.getInstance(asn1.readObject()).getOctets();
            }
            final byte[] digest;
            try {
                digest = MessageDigest.getInstance("SHA-1").digest(signedContent);
            } catch (NoSuchAlgorithmException e) {
                throw new IOException(e);
            }
            // The algorithm identifier carries explicit NULL parameters and the whole structure is
            // DER-encoded, giving the exact bytes the RSA value is compared with.
            final byte[] digestInfo = new DigestInfo(new AlgorithmIdentifier(OIWObjectIdentifiers.idSHA1,
                    DERNull.INSTANCE), digest).getEncoded("DER");

            // /Cert is one string or an array of strings, the signer's certificate first
            final List<X509Certificate> certificates = new ArrayList<>();
            final CertificateFactory factory = CertificateFactory.getInstance("X.509");
            // getDictionaryObject resolves an indirect /Cert; a missing entry, or one of another
            // type, leaves the certificate list empty.
            final COSBase cert = signature.getCOSObject().getDictionaryObject(COSName.CERT);
            if (cert instanceof COSString) {
                certificates.add(toCertificate(factory, (COSString) cert));
            } else if (cert instanceof COSArray) {
                for (COSBase entry : (COSArray) cert) {
                    // Array entries may be indirect references, so each is resolved before it is
                    // read as a string.
                    final COSBase value = entry instanceof COSObject ? ((COSObject) entry).getObject() : entry;
                    certificates.add(toCertificate(factory, (COSString) value));
                }
            }
            return new PdfPKCS1SignatureInfo(subfilter, signatureValue, digestInfo, certificates);
        }
        return new PdfSignatureInfo(subfilter);
    }

    private X509Certificate toCertificate(CertificateFactory factory, COSString cert) throws CertificateException {
        // The string's raw bytes go to the X.509 factory as one encoded certificate.
        return (X509Certificate) factory.generateCertificate(new ByteArrayInputStream(cert.getBytes()));
    }

    /**
     * Adds the signature dictionary (and its field, appearance and DocMDP entries) to the document
     * and saves it incrementally with the placeholder left zero.
     */
    private PreparedDocument prepare(DocOutStream pdfStream, PAdESSignatureParameters parameters)
            throws DSMException {
        // The temp-file-only setting keeps PDFBox's buffers for the parsed document on disk
        // instead of the heap; the document and options are closed once the saved bytes have been
        // taken.
        try (InputStream in = pdfStream.openStream();
             PDDocument document = PDDocument.load(in, parameters.getPassword(),
                     MemoryUsageSetting.setupTempFileOnly());
             SignatureOptions options = new SignatureOptions()) {

            document.setDocumentId(DOCUMENT_ID);

            final PDSignature signature = new PDSignature();
            signature.setFilter(PDSignature.FILTER_ADOBE_PPKLITE);
            // PDF_NOT_ETSI selects adbe.pkcs7.detached; every other profile, null included,
            // selects ETSI.CAdES.detached.
            signature.setSubFilter(parameters.getSignatureProfile() == SignatureProfile.PDF_NOT_ETSI
                    ? PDSignature.SUBFILTER_ADBE_PKCS7_DETACHED : PDSignature.SUBFILTER_ETSI_CADES_DETACHED);
            signature.setReason(parameters.getReason());
            signature.setContactInfo(parameters.getContactInfo());
            signature.setLocation(parameters.getLocation());
            // With no signing date the dictionary gets no /M; the date never comes from the clock,
            // so both phases write the same value.
            if (parameters.getSigningDatetime() != null) {
                final Calendar signDate = Calendar.getInstance();
                signDate.setTime(parameters.getSigningDatetime());
                signature.setSignDate(signDate);
            }

            final CertificationLevel certificationLevel = parameters.getCertificationLevel();
            // A null or NONE level leaves an ordinary approval signature with no DocMDP entries.
            if (certificationLevel != null && certificationLevel != CertificationLevel.NONE) {
                setDocMDP(document, signature, certificationLevel.value());
            }

            options.setPreferredSignatureSize(SIGNATURE_SIZE);

            final VisibleSignatureParameters visibleParameters = parameters.getVisibleSignatureParameters();
            if (visibleParameters != null) {
                final int page = visibleParameters.getPage();
                // The page is 1-based: in a 5-page document, 1 to 5 pass while 0 and 6 fail.
                // setPage then takes the 0-based index, so page 3 becomes 2.
                if (page < 1 || page > document.getNumberOfPages()) {
                    throw new DSMException("Page " + page + " is out of range: the document has "
                            + document.getNumberOfPages() + " pages", new Object[0]);
                }
                // The appearance must be in the options before addSignature, which reads it from
                // there.
                options.setVisualSignature(createVisualSignature(document, parameters, visibleParameters));
                options.setPage(page - 1);
            }

            document.addSignature(signature, options);

            // The field gets its name when addSignature runs, so a requested name is applied
            // afterwards by finding the field whose signature is the dictionary just added. Only
            // the form's top-level fields are searched.
            if (visibleParameters != null && visibleParameters.getSignatureFieldName() != null) {
                for (PDField field : document.getDocumentCatalog().getAcroForm().getFields()) {
                    if (field instanceof PDSignatureField && ((PDSignatureField) field).getSignature() != null
                            && ((PDSignatureField) field).getSignature().getCOSObject()
                            .equals(signature.getCOSObject())) {
                        field.setPartialName(visibleParameters.getSignatureFieldName());
                    }
                }
            }

            final ByteArrayOutputStream out = new ByteArrayOutputStream();
            final ExternalSigningSupport externalSigning = document.saveIncrementalForExternalSigning(out);
            // nothing is written until a signature is set: an empty one leaves the placeholder zero
            externalSigning.setSignature(new byte[0]);
            return new PreparedDocument(out.toByteArray(), signature.getByteRange());

        } catch (IOException | FontFormatException | TranscoderException e) {
            throw new DSMException("Failed to prepare the document for signing", e);
        }
    }

    /**
     * The appearance: the signature image built by {@link ImageUtils} from the signer's identity,
     * or the caller's picture alone when no identity format is given.
     */
    private InputStream createVisualSignature(PDDocument document, PAdESSignatureParameters parameters,
                                              VisibleSignatureParameters visibleParameters)
            throws IOException, FontFormatException, TranscoderException {
        final BufferedImage image;
        // A null identity format list means the certificate is never read; otherwise the
        // parameters must hold a signing certificate.
        if (visibleParameters.getClientIdentityFormatList() == null) {
            image = ImageUtils.generateSignatureImage(visibleParameters);
        } else {
            final X509Certificate certificate = parameters.getSigningCertificate().getCertificate();
            final String identity = textUtils.getIdentityFromCertificate(certificate, visibleParameters);
            // The masked number stays empty unless the DN is marked as having a serial number.
            String maskedIdNum = "";
            if (visibleParameters.getDnHasSerialNumber()) {
                maskedIdNum = textUtils.maskNric(textUtils.getNricFromCertificate(certificate,
                        visibleParameters.getClientIdentityFormatList()), visibleParameters, true);
            }
            image = ImageUtils.generateSignatureImage(maskedIdNum, identity, visibleParameters);
        }

        // The image reaches the designer as PNG bytes, and the designer takes the 1-based page
        // number to size and orient the appearance for that page.
        final PDVisibleSignDesigner designer = new PDVisibleSignDesigner(document,
                new ByteArrayInputStream(ImageUtils.toByteArray(image, "png")), visibleParameters.getPage());
        // The designer's zoom is a change in percent, so the parameter is shifted by NO_SCALING: a
        // zoom equal to NO_SCALING gives 0, which keeps the image's own size.
        designer.xAxis(visibleParameters.getxAxis())
                .yAxis(visibleParameters.getyAxis())
                .zoom(visibleParameters.getZoom() - VisibleSignatureParameters.NO_SCALING)
                .adjustForRotation();

        final PDVisibleSigProperties properties = new PDVisibleSigProperties();
        // the template's own signature dictionary is not used, only its widget and appearance
        properties.signerName("")
                .preferredSize(0)
                .page(visibleParameters.getPage())
                .visualSignEnabled(true)
                .setPdVisibleSignature(designer);
        // buildSignature lays out the template from the designer, and the result is read back as
        // the stream that SignatureOptions.setVisualSignature expects.
        properties.buildSignature();
        return properties.getVisibleSignature();
    }

    /**
     * Makes the signature a certification signature: a DocMDP reference with permission P (1 no
     * changes, 2 form filling, 3 form filling and annotations) and the catalog's /Perms entry.
     */
    private void setDocMDP(PDDocument document, PDSignature signature, int permission) {
        // Each new object is marked setNeedToBeUpdated so that the incremental save writes it;
        // unmarked objects would be left out of the update.
        final COSDictionary transformParameters = new COSDictionary();
        transformParameters.setItem(COSName.TYPE, COSName.getPDFName("TransformParams"));
        transformParameters.setInt(COSName.P, permission);
        // /V names the DocMDP transform version.
        transformParameters.setName(COSName.V, "1.2");
        transformParameters.setNeedToBeUpdated(true);

        final COSDictionary reference = new COSDictionary();
        reference.setItem(COSName.TYPE, COSName.getPDFName("SigRef"));
        reference.setItem(COSName.getPDFName("TransformMethod"), COSName.DOCMDP);
        reference.setItem(COSName.getPDFName("TransformParams"), transformParameters);
        reference.setNeedToBeUpdated(true);

        final COSArray references = new COSArray();
        references.add(reference);
        references.setNeedToBeUpdated(true);
        signature.getCOSObject().setItem(COSName.getPDFName("Reference"), references);

        final COSDictionary catalog = document.getDocumentCatalog().getCOSObject();
        final COSDictionary permissions = new COSDictionary();
        permissions.setItem(COSName.DOCMDP, signature);
        permissions.setNeedToBeUpdated(true);
        // Replaces any /Perms the catalog already has; its /DocMDP entry points at the signature
        // dictionary itself.
        catalog.setItem(COSName.PERMS, permissions);
        catalog.setNeedToBeUpdated(true);
    }

    /**
     * The prepared document and its /ByteRange.
     */
    private static final class PreparedDocument {

        /**
         * The whole incrementally saved file with its placeholder still zero; embedSignature
         * writes the CMS into this array in place.
         */
        private final byte[] document;
        /**
         * Four values: the start and length of the part before /Contents, then the start and
         * length of the part after it.
         */
        private final int[] byteRange;

        private PreparedDocument(byte[] document, int[] byteRange) {
            this.document = document;
            this.byteRange = byteRange;
        }

        /** Offset of the first hex digit of /Contents, just after '<'. */
        private int getContentsOffset() {
            return byteRange[1] + 1;
        }

        private byte[] getSignedContent() {
            // With byteRange [0, 1000, 66538, 500] this copies bytes 0–999 and then 500 bytes from
            // 66538 into a 1500-byte array, skipping '<', the hex digits and '>'.
            final byte[] content = new byte[byteRange[1] + byteRange[3]];
            System.arraycopy(document, byteRange[0], content, 0, byteRange[1]);
            System.arraycopy(document, byteRange[2], content, byteRange[1], byteRange[3]);
            return content;
        }
    }
}
