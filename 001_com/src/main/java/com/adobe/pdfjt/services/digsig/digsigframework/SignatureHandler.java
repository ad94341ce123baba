package com.adobe.pdfjt.services.digsig.digsigframework;

import com.adobe.internal.io.stream.InputByteStream;
import com.adobe.internal.io.stream.OutputByteStream;
import com.adobe.pdfjt.core.credentials.Credentials;
import com.adobe.pdfjt.core.exceptions.PDFSignatureException;
import com.adobe.pdfjt.pdf.digsig.PDFFilterBuildData;
import com.adobe.pdfjt.pdf.digsig.PDFSignature;
import com.adobe.pdfjt.pdf.document.PDFDocument;
import com.adobe.pdfjt.services.digsig.SignatureFieldInterface;
import com.adobe.pdfjt.services.digsig.SignatureOptions;
import com.adobe.pdfjt.services.digsig.SignatureValidationStatus;
import com.adobe.pdfjt.services.digsig.spi.RevocationInfoProvider;
import com.adobe.pdfjt.services.digsig.spi.SignatureServiceProvider;
import com.adobe.pdfjt.services.digsig.spi.TimeStampProvider;

/**
 * Contract for a signature handler, identified by a filter name and offering one or more
 * sub-filters. Most capability queries take a sub-filter name, so support can differ per
 * sub-filter.
 */
public interface SignatureHandler {

    public String getFilterName();

    /**
     * Returns the sub-filter names that the subFilterName arguments of the other queries are
     * expected to come from.
     */
    public String[] getSubFilterNames();

    /**
     * Sub-filter used when the signing options do not choose one.
     */
    public String getDefaultSubFilterName();

    /**
     * Digest methods offered for the given sub-filter. getDefaultDigestMethod takes no sub-filter,
     * so its default applies to all of them.
     */
    public String[] getSupportedDigestMethods(String subFilterName);

    public String getDefaultDigestMethod();

    public boolean isDigestMethodSupported(String subFilterName, String digestMethodName);

    public String[] getSupportedTransformDigestMethods(String subFilterName);

    public String getDefaultTransformDigestMethod();

    /**
     * Reports whether this handler's signatures use the certificate entry of the signature
     * dictionary.
     */
    public boolean usesCertField();

    /**
     * Return the encryption algorithms that are supported by the signature handler
     *
     * @param subFilterName Sub Filter Name for which the encryption algorithms are requested
     * @return null if no encryption algorithms are supported, otherwise the list of encryption algorithms
     */
    public String[] getEncryptionSupported(String subFilterName);

    /**
     * Returns the signature algorithms that are supported for the given sub filter.
     *
     * @param subFilterName Sub Filter Name
     * @return the supported signature algorithms.
     */
    public String[] getSupportedSignatureAlgorithms(String subFilterName);

    /**
     * Returns true if the signature algorithm is supported and false otherwise.
     *
     * @param subFilterName Sub Filter Name
     * @param signatureAlgoName Signature Algo Name
     * @return true if the signature algorithm is supported and false otherwise.
     */
    public boolean isSignatureAlgorithmSupported(String subFilterName, String signatureAlgoName);

    /**
     * Does the signature handler support Doc MDP
     *
     * @return true if Doc MDP can be applied to a document signed by the signature
     *         handler.
     */
    public boolean supportsDocMDP();

    /**
     * Does the signature handler support Field MDP
     *
     * @return true if Field MDP can be applied to a document signed by the signature
     *         handler.
     */
    public boolean supportsFieldMDP();

    /**
     * Does the signature handler support UR?
     *
     * @return true if UR can be applied to a document signed by the signature
     *         handler.
     */
    public boolean supportsUR();

    /**
     * Does the signature handler support time stamping.
     *
     * @return true if time stamping is supported.
     */
    public boolean supportsTimeStamping(String filterName);

    /**
     * Does the signature handler support embedding revocation info.
     *
     * @return true if revocation info can be embedded in signatures produced by current handler.
     *
     */
    public boolean supportsEmbeddingRevocationInfo(String filterName);

    /**
     * Insert TimeStampProvider.
     * @param provider time stamp provider.
     */
    public void setTimeStampProvider(TimeStampProvider provider);

    /**
     * Return the registered TimeStampProvider.
     *
     * @return the registered TimeStampProvider.
     */
    public TimeStampProvider getTimeStampProvider();

    /**
     * Insert RevocationInfoProvider.
     * @param provider revocation info provider.
     */
    public void setRevocationInfoProvider(RevocationInfoProvider provider);

    /**
     * Return the registered RevocationInfoProvider.
     *
     * @return the registered RevocationInfoProvider.
     */
    public RevocationInfoProvider getRevocationInfoProvider();

    /**
     * Validate signature
     *
     * @param doc document
     * @param sfi signature field
     * @param options signature options
     * @param service signature service provider
     * @return signature validation status
     * @throws PDFSignatureException when something unexpected fails during validation
     */
    public SignatureValidationStatus validate(PDFDocument doc, SignatureFieldInterface sfi, SignatureOptions options, SignatureServiceProvider service) throws PDFSignatureException;

    /**
     * Signing runs in steps. prepareToSign sets up the signature before the document is saved.
     * calculateOffsetsAfterSave then reads the stream of that save. writeSignatureAfterSave writes
     * into the final save's stream. Each step relies on the state left by the one before.
     */
    public void prepareToSign(PDFDocument doc, SignatureFieldInterface sfi, PDFSignature psig, SignatureOptions signingOptions, Credentials privateKey) throws PDFSignatureException;

    /**
     * @param previousSaveInputStream stream of the document from the previous save
     * @throws PDFSignatureException
     */
    public void calculateOffsetsAfterSave(InputByteStream previousSaveInputStream) throws PDFSignatureException;

    /**
     * @param secondSaveOptions options used for the second save of the document
     * @param finalSaveOutputStream stream the signature is written to
     * @throws PDFSignatureException
     */
    public void writeSignatureAfterSave(SignatureOptions secondSaveOptions, OutputByteStream finalSaveOutputStream) throws PDFSignatureException;

    /**
     * @return Object that encapsulates various setup values that are necessary for PDFFilterBuild
     * to save the signature into the target PDF file
     * @throws PDFSignatureException
     */
    public PDFFilterBuildData setUpPDFFilterBuildPropValues() throws PDFSignatureException;

} // interface SignatureHandler
