/*
 * Builds and checks PKCS#7-style signatures in a PDF in three stages that share state through the
 * instance fields. prepareToSign fills the signature dictionary with the signer, certificates,
 * signer info, appearance, field lock and transform references, and reserves placeholder Contents
 * and ByteRange values. After the caller saves the document, calculateOffsetsAfterSave finds where
 * those placeholders landed, and writeSignatureAfterSave overwrites them in place with the real
 * byte ranges, reference digests and signed packet. The calls must come in that order on the same
 * instance, since signer, packageSize, ranges and the offsets carry over between them. validate
 * checks the Contents delimiters, verifies the digested ranges and may run a document-modification
 * analysis.
 */
package com.adobe.pdfjt.services.digsig.digsigframework.impl;

import com.adobe.internal.io.stream.InputByteStream;
import com.adobe.internal.io.stream.OutputByteStream;
import com.adobe.internal.io.stream.RangeInputByteStream;
import com.adobe.pdfjt.core.cos.CosDictionary;
import com.adobe.pdfjt.core.cos.CosDocument;
import com.adobe.pdfjt.core.credentials.Credentials;
import com.adobe.pdfjt.core.credentials.impl.HSMCredentials;
import com.adobe.pdfjt.core.credentials.impl.JCECredentials;
import com.adobe.pdfjt.core.credentials.impl.RSACredentials;
import com.adobe.pdfjt.core.credentials.impl.utils.CertUtils;
import com.adobe.pdfjt.core.exceptions.PDFConfigurationException;
import com.adobe.pdfjt.core.exceptions.PDFCosParseException;
import com.adobe.pdfjt.core.exceptions.PDFFontException;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidParameterException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidXMLException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.exceptions.PDFSignatureException;
import com.adobe.pdfjt.core.exceptions.PDFUnsupportedFeatureException;
import com.adobe.pdfjt.core.securityframework.CryptoMode;
import com.adobe.pdfjt.core.types.ASDate;
import com.adobe.pdfjt.core.types.ASName;
import com.adobe.pdfjt.core.types.ASRectangle;
import com.adobe.pdfjt.core.util.ByteOps;
import com.adobe.pdfjt.pdf.digsig.PDFDocMDPPermissions;
import com.adobe.pdfjt.pdf.digsig.PDFFieldAction;
import com.adobe.pdfjt.pdf.digsig.PDFFilterBuildData;
import com.adobe.pdfjt.pdf.digsig.PDFSignature;
import com.adobe.pdfjt.pdf.digsig.PDFSignatureReference;
import com.adobe.pdfjt.pdf.digsig.PDFSignatureReferenceList;
import com.adobe.pdfjt.pdf.digsig.PDFSignatureSubFilter;
import com.adobe.pdfjt.pdf.digsig.PDFTransformParameters;
import com.adobe.pdfjt.pdf.digsig.PDFTransformParametersDocMDP;
import com.adobe.pdfjt.pdf.digsig.PDFTransformParametersFieldMDP;
import com.adobe.pdfjt.pdf.document.PDFCatalog;
import com.adobe.pdfjt.pdf.document.PDFDocument;
import com.adobe.pdfjt.pdf.document.PDFPermissions;
import com.adobe.pdfjt.pdf.interactive.annotation.PDFAnnotation;
import com.adobe.pdfjt.pdf.interactive.annotation.PDFAnnotationIterator;
import com.adobe.pdfjt.pdf.interactive.annotation.PDFAnnotationWidget;
import com.adobe.pdfjt.pdf.interactive.annotation.PDFAppearanceCharacteristics;
import com.adobe.pdfjt.pdf.interactive.forms.PDFField;
import com.adobe.pdfjt.pdf.interactive.forms.PDFFieldNode;
import com.adobe.pdfjt.pdf.interactive.forms.PDFFieldSignature;
import com.adobe.pdfjt.pdf.interactive.forms.PDFFieldUtils;
import com.adobe.pdfjt.services.digsig.DocModAnalysisStatus;
import com.adobe.pdfjt.services.digsig.ObjectDigestMode;
import com.adobe.pdfjt.services.digsig.SigFieldLock;
import com.adobe.pdfjt.services.digsig.SigSeedValue;
import com.adobe.pdfjt.services.digsig.SignatureAppearanceOptions;
import com.adobe.pdfjt.services.digsig.SignatureFieldInterface;
import com.adobe.pdfjt.services.digsig.SignatureManager;
import com.adobe.pdfjt.services.digsig.SignatureOptions;
import com.adobe.pdfjt.services.digsig.SignatureOptionsDocMDP;
import com.adobe.pdfjt.services.digsig.SignatureUtils;
import com.adobe.pdfjt.services.digsig.SignatureValidationStatus;
import com.adobe.pdfjt.services.digsig.UserInfo;
import com.adobe.pdfjt.services.digsig.XFAChangeLogger;
import com.adobe.pdfjt.services.digsig.cryptoprovider.CertJNonFIPSProvider;
import com.adobe.pdfjt.services.digsig.cryptoprovider.RSACredentialUtils;
import com.adobe.pdfjt.services.digsig.cryptoprovider.RSASigningUtils;
import com.adobe.pdfjt.services.digsig.digsigframework.SignatureHandler;
import com.adobe.pdfjt.services.digsig.digsigframework.XFAValidationContext;
import com.adobe.pdfjt.services.digsig.digsigframework.impl.objectdigest.DocumentDigester;
import com.adobe.pdfjt.services.digsig.digsigframework.impl.objectdigest.ObjectDigester;
import com.adobe.pdfjt.services.digsig.digsigframework.impl.objectdigest.ObjectSelectorDocMDP;
import com.adobe.pdfjt.services.digsig.digsigframework.impl.objectdigest.ObjectSelectorDocMDPAnnotationFormChanges;
import com.adobe.pdfjt.services.digsig.digsigframework.impl.objectdigest.ObjectSelectorDocMDPFormChanges;
import com.adobe.pdfjt.services.digsig.digsigframework.impl.objectdigest.ObjectSelectorDocMDPNoChanges;
import com.adobe.pdfjt.services.digsig.digsigframework.impl.objectdigest.ObjectSelectorFieldMDP;
import com.adobe.pdfjt.services.digsig.digsigframework.impl.objectdigest.ObjectSelectorFieldMDPAll;
import com.adobe.pdfjt.services.digsig.digsigframework.impl.objectdigest.ObjectSelectorFieldMDPExclude;
import com.adobe.pdfjt.services.digsig.digsigframework.impl.objectdigest.ObjectSelectorFieldMDPInclude;
import com.adobe.pdfjt.services.digsig.docmodanalysis.DocModAnalyzerParams;
import com.adobe.pdfjt.services.digsig.docmodanalysis.DocModAnalyzerResult;
import com.adobe.pdfjt.services.digsig.impl.DNUtils;
import com.adobe.pdfjt.services.digsig.impl.MessageDigestFactory;
import com.adobe.pdfjt.services.digsig.impl.SignatureAppearance;
import com.adobe.pdfjt.services.digsig.impl.SignatureFlags;
import com.adobe.pdfjt.services.digsig.impl.SigningUtils;
import com.adobe.pdfjt.services.digsig.spi.CryptoContext;
import com.adobe.pdfjt.services.digsig.spi.RevocationInfoProvider;
import com.adobe.pdfjt.services.digsig.spi.SignatureServiceProvider;
import com.adobe.pdfjt.services.digsig.spi.Signer;
import com.adobe.pdfjt.services.digsig.spi.TimeStampProvider;
import com.adobe.pdfjt.services.digsig.spi.Verifier;
import com.adobe.pdfjt.services.xfa.XFAService;
import com.adobe.pdfjt.services.xfa.XFAUtils;
import com.adobe.pdfjt.services.xfa.form.FieldMDP;
import com.adobe.pdfjt.services.xfa.impl.XFAInternalUtils;
import com.adobe.pdfjt.services.xfa.template.XFACaption;
import com.adobe.xfa.XFA;
import com.adobe.xfa.layout.BoxModelLayout;
import com.adobe.xfa.template.containers.Field;

import java.io.IOException;
import java.io.InputStream;
import java.security.cert.Certificate;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The SignatureHandlerPPKLite implements the PKCS#7 sub-filter
 * algorithms used with PDF documents.
 */
public abstract class SignatureHandlerPPKLite implements SignatureHandler
{
    /**
     * Document being signed or validated; prepareSignature and verifySignature set it, and the
     * after-save steps and the locking and analysis helpers read it.
     */
    protected PDFDocument pdfDoc;

    /**
     * Field being signed or validated; it may be null in prepareSignature, in which case no
     * appearance, lock or FieldMDP reference is built.
     */
    protected SignatureFieldInterface sigField;

    /**
     * Signature dictionary whose placeholders are patched after save; verifySignature replaces it
     * with the field's own signature when a signed field is given.
     */
    protected PDFSignature signature;

    // PKCS #7 packages are ASN.1-encoded. This value stores an estimate
    // of the size of the signature's content.
    protected int packageSize;

    /**
     * Byte offset of the opening '<' of the Contents hex string in the saved file.
     * calculateOffsetsAfterSave sets it and rejects zero, and writeSignatureAfterSave writes the
     * hex packet starting one byte past it.
     */
    protected long contentsOffset;

    /**
     * Byte offset where the ByteRange array text starts in the saved file; writeSignatureAfterSave
     * seeks here to overwrite the placeholder array.
     */
    protected long byteRangeOffset;

    // A 4-element array that contains the offsets and lengths of the
    // byte ranges digested by the digital signature.
    protected long[] ranges;

    /**
     * Provider stored by setTimeStampProvider and returned by getTimeStampProvider.
     */
    protected TimeStampProvider tsProvider;

    /**
     * Provider stored by setRevocationInfoProvider and returned by its getter.
     */
    protected RevocationInfoProvider revInfoProvider;
    /**
     * Signer created in prepareSignature. The same instance must later sign in
     * writeSignatureAfterSave, because its getSignatureSize value sized the Contents placeholder.
     */
    protected Signer signer;

    protected static final String filter = PDFSignature.k_Adobe_PPKLite.asString(true);

    /**
     * Compares the name with == against five sub-filter constants; any other name, including null,
     * gives false.
     */
    public static boolean isSubFilterSupported(final ASName subFilter)
    {
        if (subFilter == PDFSignature.k_adbe_x509_rsa_sha1 ||
            subFilter == PDFSignature.k_adbe_pkcs7_detached ||
            subFilter == PDFSignature.k_adbe_pkcs7_sha1 ||
            subFilter == PDFSignature.k_ETSI_RFC3161 ||
            subFilter == PDFSignature.k_ETSI_CADES_detached) {

            return true;
        } else {
            return false;
        }
    }

    /**
     * Allocates the single four-slot ranges array once; prepareSignature fills it with
     * placeholders, calculateOffsetsAfterSave with real values, and writeSignatureAfterSave writes
     * and digests it.
     */
    public SignatureHandlerPPKLite()
    {
        ranges = new long[4];
    }

    /**
     * Called to do the digsig work required prior to signing a document.
     *
     * @param pdfDoc \copydoc comParam_pdfDoc
     * @param sigField \copydoc comParam_sigField
     * @param signature \copydoc comParam_signature
     * @param options \copydoc comParam_options
     * @param credentials \copydoc comParam_credentials
     *
     * @exception PDFSignatureException \copydoc comParamExceptionPDFSignatureException
     **/
    @Override
    public void prepareToSign(final PDFDocument pdfDoc,
                              final SignatureFieldInterface sigField,
                              final PDFSignature signature,
                              final SignatureOptions options,
                              final Credentials credentials) throws PDFSignatureException
    {
        // The workflow wraps the field so prepareSignature can read the field, its seed value,
        // field lock and XFA template field through one object.
        FormModelWorkFlow workFlow = new FormModelWorkFlow(sigField);
        prepareSignature(pdfDoc, workFlow, signature, options, credentials);
    }

    /**
     * Internal method to do the digsig work required prior to signing the
     *  document.
     *
     * @param pdfDoc \copydoc comParam_pdfDoc
     * @param workFlow \copydoc comParam_workFlow
     * @param signature \copydoc comParam_signature
     * @param options \copydoc comParam_options
     * @param credentials \copydoc comParam_credentials
     *
     * @exception PDFSignatureException \copydoc comParamExceptionPDFSignatureException
     **/
    private void prepareSignature(final PDFDocument pdfDoc,
                                  final XFADigSigWorkFlow workFlow,
                                  final PDFSignature signature,
                                  final SignatureOptions options,
                                  final Credentials credentials) throws PDFSignatureException
    {
        // Storing document, field and signature on the instance is what lets the later after-save
        // calls find the signature again; a second prepare on the same instance replaces them.
        final SignatureFieldInterface sigField = workFlow.getSignatureField();
        this.pdfDoc = pdfDoc;
        this.sigField = sigField;
        this.signature = signature;

        try {
            // Only the built-in provider path below uses this digest method; a service provider
            // from the options supplies its own.
            String digestMethod = options.getDigestMethod();
            PDFSignatureSubFilter sf =
                PDFSignatureSubFilter.getInstance(signature.getSubFilterName());

            // The sub-filter picks the factory, so the kind of signer, and thus the packet size,
            // follows the signature's SubFilter entry.
            SignerFactory signerFactory = SignerFactory.newInstance(sf);

            // When the options carry a service provider, the signer comes from it; otherwise a
            // non-FIPS crypto context is built with the options' digest, algorithm, timestamp and
            // revocation providers.
            if (options.getSignatureServiceProvider() != null) {
                /* Create the signer using the spi. */
                signer = signerFactory.newSigner(
                    credentials, options.getSignatureServiceProvider());
            }
            else{
                /* Create a non-FIPS crypto provider */
                CryptoContext context =
                    new CryptoContext(
                        CryptoMode.NON_FIPS_MODE, 
                        digestMethod,
                        options.getSignatureAlgorithm());
                context.registerTimeStampProvider(options.getTimeStampProvider());
                context.registerRevocationInfoProvider(options.getRevocationInfoProvider());

                signer =
                    signerFactory.newSigner(
                        credentials,
                        new CertJNonFIPSProvider(context, options));
            }

            // When usesCertField answers true, the certificate entry is filled: the whole chain
            // when the credentials carry one, otherwise the single signing certificate.
            if (usesCertField()) { 
                if (hasCertificateChain(credentials)) {
                    signature.setCertificates(getCertificateChainBytes(credentials));
                } else {
                    signature.setCertificate(getEncodedCertificate(credentials));
                }
            }

            PDFFieldSignature signatureField = null;
            // Linking the signature into the field here means the field lock and appearance code
            // below see this signature as the field's value.
            if (sigField != null) {
                signatureField = sigField.getPDFField().getPDFFieldSignature();
                signatureField.setSignature(signature);
            }

            // Stays null unless a field lock is resolved below; applyFieldMDPReference reads it
            // when the lock's action is not All.
            List<String> lockedFieldNames = null;            
            
            // Document timestamp signatures skip signer info, the date, the appearance and field
            // locking; they only get empty appearance characteristics in the else branch.
            if (!SignatureUtils.isDocumentTimeStampSignature(signature)) {
                
                // Copies name, location, reason and contact info from the user info; when no name
                // results, it falls back to the certificate's common name.
                setSignerInfo(signature, options.getUserInfo(), credentials);
                
                // The signing time is the local clock at prepare time, not when the packet is
                // created after save.
                signature.setDate(new ASDate(Calendar.getInstance().getTime()));
                
                if (signatureField != null) {
                    
                    // Every later step uses the field's widget, so a field without one is rejected
                    // here before anything is drawn.
                    if (!signatureField.hasAnnotations()) {
                        throw new PDFInvalidParameterException(
                            "The signature field must contain an annotation");
                    }

                    // get the widget annotation
                    
                    final PDFAnnotationWidget widget = signatureField.getAnnotation();

                    final SignatureAppearanceOptions signatureAppearanceOptions =
                        options.getSignatureAppearanceOptions();

                    // Yields a box only for XFA documents on the paths computeAppearanceRectangle
                    // accepts; for plain AcroForm documents it is null and the widget rectangle
                    // decides visibility.
                    final ASRectangle sigBBox =
                        computeAppearanceRectangle(options, signatureAppearanceOptions, workFlow);

                    // The user name from the user info is copied into the appearance options so
                    // the drawn appearance shows the same name as the signature dictionary.
                    final UserInfo userInfo = options.getUserInfo();
                    if (userInfo != null) {
                        signatureAppearanceOptions.setSignatureUserName(userInfo.getName());
                    }
                    // An appearance is drawn when the XFA layout gave a box, or the widget
                    // rectangle or the invisible-appearance size has non-zero width and height; a
                    // zero-size widget with no such size gets none.
                    if (sigBBox != null || hasVisibleAppearance(widget, signatureAppearanceOptions)) {
                        SignatureAppearance.createSignatureAppearance(
                            sigField,
                            RSACredentialUtils.getRSACertificate(credentials),
                            signatureAppearanceOptions,
                            sigBBox);
                    }

                    // Runs after the appearance is built; it removes the BS, MK and SV widget
                    // entries, and only in dynamic XFA documents.
                    removeAppearanceEntries(sigField);

                    // set the locked flag of the widget annotation
                    widget.setFlags(widget.getFlags() | PDFAnnotation.kLocked);

                    // May replace the workflow's field lock with a lock-all, no-changes lock, so
                    // it must run before the field lock is read on the next line.
                    applyFieldLock(workFlow, options);

                    if (workFlow.getFieldLock() != null) {
                        boolean lockTemplateRefs = false;
                        // Only certification options can ask for template references in the
                        // certifying field to be locked; any other signature passes false.
                        if (SigningUtils.isCertification(options)) {
                            SignatureOptionsDocMDP docmdpOptions =
                                (SignatureOptionsDocMDP)options;
                            lockTemplateRefs =
                                docmdpOptions.lockDynXFACertifyingField();
                        }
                        // Marks the chosen fields read-only and returns the names that the
                        // FieldMDP reference's field list will use.
                        lockedFieldNames = resolveLockedFields(pdfDoc, sigField, lockTemplateRefs, workFlow);

                        // Set the FieldMDP dictionary.
                        final PDFSignatureReference sigRef =
                            PDFSignatureReference.newInstance(pdfDoc, PDFSignature.k_FieldMDP);
                        PDFSignatureReferenceList refs = signature.getSignatureReferences();
                        // Creates the reference list when the signature has none yet, so the
                        // FieldMDP reference below always has a list to join.
                        if (refs == null) {
                            refs = PDFSignatureReferenceList.newInstance(pdfDoc);
                            signature.setReferences(refs);
                        }
                        // Remove any FieldMDP reference left over from a previous signature.
                        final Iterator<PDFSignatureReference> srIter = refs.iterator();
                        while (srIter.hasNext()) {
                            final PDFSignatureReference sr = srIter.next();
                            if (sr.getTransformMethodName() == PDFSignature.k_FieldMDP) {
                                srIter.remove();
                            }
                        }
                        refs.add(sigRef);
                    }
                }
            }
            else {
                // Document timestamps get a fresh, empty appearance characteristics dictionary on
                // the field's widget.
                signatureField.getAnnotation().setAppearanceCharacteristics(
                    PDFAppearanceCharacteristics.newInstance(sigField.getPDFDocument()));
            }

            // Each reference, including any FieldMDP one added above, gets its transform
            // parameters, placeholder digest and Data entry; the real digests are written after
            // save.
            if (SignatureUtils.hasReferences(signature)) {

                // Set the SignatureReference data.
                final Iterator<PDFSignatureReference> sigRefsIter = SignatureUtils.getReferencesIterator(signature);

                while(sigRefsIter.hasNext()) {
                    processReference(workFlow, signature, sigRefsIter.next(), options, lockedFieldNames);
                }
            }

            SignatureFlags.byteRangeSignatureAdded(pdfDoc);

            // The signer's size estimate is the byte count reserved for the packet;
            // writeSignatureAfterSave fails when the real packet is larger.
            packageSize = signer.getSignatureSize();

            // Placeholder contents of the estimated signature size.
            signature.setContents(new byte[packageSize]);

            // some arbitrary values
            ranges[0] = 1234567890;
            ranges[1] = 1234567890;
            ranges[2] = 1234567890;
            ranges[3] = 1234567890;
            signature.setByteRanges(ranges);

        } catch (final PDFInvalidDocumentException ide) {
            // Each checked exception from the steps above is wrapped in a PDFSignatureException
            // with a message naming the failing area.
            throw new PDFSignatureException("The PDF document to be signed is invalid", ide);
        } catch (final PDFIOException ioe) {
            throw new PDFSignatureException("IO exception with the PDF document to be signed", ioe);
        } catch (final PDFSecurityException se) {
            throw new PDFSignatureException("Security exception with the PDF document to be signed", se);
        } catch (final PDFConfigurationException ce) {
            throw new PDFSignatureException("Problem with the configuration of the third party rsa libs", ce);
        } catch (final PDFInvalidParameterException ipe) {
            throw new PDFSignatureException("The parameters sent in to the method are incorrect ", ipe);
        } catch (final PDFFontException fe) {
            throw new PDFSignatureException("Exception encountered during generate signature appearance", fe);
        } catch (final PDFInvalidXMLException xfe) {
            throw new PDFSignatureException("Exception encountered when determining if the document was an XFA doc", xfe);
        }
    }

    /**
     * Check if document has hidden field annotations, except for Acrobat-generated annotations.
     */
    private boolean hasHiddenFormAnnotations() throws PDFInvalidDocumentException,
            PDFIOException,
            PDFSecurityException 
    {
        // Stays true once any hidden widget is found; the inner break only ends the scan of the
        // current field's widgets.
        boolean hasHiddenAnnots = false;
        Iterator<PDFField> fieldIter = pdfDoc.getInteractiveForm().iterator();
        while (fieldIter.hasNext()) {
            PDFField field = fieldIter.next();
            if (field.isAnnotation()) {
                // Fields flagged by this check are skipped entirely, so their hidden widgets never
                // count.
                if (field.isAcrobatAnnotation())
                    continue;
                PDFAnnotationIterator anIter = field.getAnnotationsIterator();
                while (anIter.hasNext()) {
                    if (anIter.next().isHidden()) {
                        hasHiddenAnnots = true;
                        break;
                    }
                }
            }
        }
        return hasHiddenAnnots;
    }

    /**
     * Count unsigned signature fields.
     */
    private int countUnsignedSignatureFields() throws PDFInvalidDocumentException,
            PDFIOException,
            PDFSecurityException 
    {
        // A new manager walks all signature fields of the document; the count includes the field
        // being signed if it is still unsigned.
        SignatureManager sigMgr = SignatureManager.newInstance(pdfDoc);
        Iterator<SignatureFieldInterface> sigFldIter = sigMgr.getDocSignatureFieldIterator();
        int unsignedFieldCount = 0;
        while (sigFldIter.hasNext()) {
            SignatureFieldInterface currSigField = sigFldIter.next();
            if (!currSigField.isSigned())
                unsignedFieldCount++;
        }
        return unsignedFieldCount;
    }

    /**
     * Decides whether the whole document gets locked. The seed value's LockDocument entry
     * decides when its field lock flag is set, otherwise the lock document option does.
     * Without a LockDocument true or false entry, the document is locked automatically when
     * the option asks for it, no field lock is set, there are no hidden field annotations,
     * at most one signature field is unsigned, and the seed value says auto or the form has
     * no XFA. The field lock then locks all fields and allows no changes.
     */ 
    private void applyFieldLock(XFADigSigWorkFlow workFlow, SignatureOptions options) throws PDFInvalidDocumentException, 
            PDFInvalidParameterException,
            PDFIOException,
            PDFSecurityException 
    {
        // Author and usage rights signatures get no field lock.
        PDFSignature workFlowSignature = sigField.getPDFField().getPDFFieldSignature().getSignature();
        // Author and usage-rights signatures leave the workflow's field lock as it is.
        if (workFlowSignature != null && (SignatureUtils.isAuthorSignature(workFlowSignature) ||
                SignatureUtils.isUsageRightsSignature(workFlowSignature)))
            return;
      
        boolean foundLock = false;
        boolean determinedActualLock = false;
        SigSeedValue fieldSeedValue = workFlow.getSeedValue(); 
        SigFieldLock fieldLock = workFlow.getFieldLock();
        boolean lockDocument = options.isLockDocument();
        boolean seedValueFlagsFieldLockBit = false; // Is the Field lock bit of the seed value flags set?
        
        // First, we find out whether the field seed value dictionary has any action over the document lock
        if (fieldSeedValue != null) {
            // Bit 0x80 of the seed value flags is the field lock bit that decides whether
            // LockDocument is binding.
            if ((fieldSeedValue.getFlags().intValue() & 0x80) > 0) {
                seedValueFlagsFieldLockBit = true; 
            }
            // LockDocument true with the bit set always locks; with the bit clear the lockDocument
            // option decides, so lockDocument false gives no lock.
            if (fieldSeedValue.getLockDocument() == ASName.k_true) {
                foundLock = seedValueFlagsFieldLockBit ? true : lockDocument;
                determinedActualLock = true;
            }
            else if (fieldSeedValue.getLockDocument() == ASName.k_false) {
                if (!seedValueFlagsFieldLockBit)
                    foundLock = lockDocument;
                determinedActualLock = true;
            }
        }

        // Without a binding seed value, a lock request still applies only when no field lock
        // action is set, no hidden widgets exist, at most one signature field is unsigned, and the
        // seed value says auto or the form has no XFA.
        if (lockDocument && !determinedActualLock) {
            if (fieldLock == null || fieldLock.getFieldAction() == null) {   
                if (!hasHiddenFormAnnotations() && countUnsignedSignatureFields() <= 1) {
                    if ((fieldSeedValue != null && fieldSeedValue.getLockDocument() == ASName.k_auto) ||
                            !pdfDoc.getInteractiveForm().hasXFA()) {
                        foundLock = true;
                    }
                }
            }
        }

        if (!foundLock)
            return;
       
        // Have a field lock set. reset or set all settings on it.
        if (fieldLock == null) {
            // An existing lock is reused but all three settings are overwritten, so any field list
            // set earlier is dropped.
            fieldLock = new SigFieldLock(PDFFieldAction.All, null, PDFDocMDPPermissions.NoChanges);
        } else {
            fieldLock.setFieldAction(PDFFieldAction.All);
            fieldLock.setFieldList(null);
            fieldLock.setFieldPermission(PDFDocMDPPermissions.NoChanges);
        }
        workFlow.setFieldLock(fieldLock);
        return;
    }
    
    private void removeAppearanceEntries(SignatureFieldInterface sigField) throws PDFInvalidDocumentException,
        PDFIOException,
        PDFSecurityException,
        PDFInvalidXMLException,
        PDFConfigurationException
    {
        // Only dynamic XFA documents lose these widget entries; other document types keep them.
        if (XFAService.getDocumentType(pdfDoc).isDynamic()) {
            sigField.getPDFField().getPDFFieldSignature().getAnnotation().removeValue(ASName.k_BS);
            sigField.getPDFField().getPDFFieldSignature().getAnnotation().removeValue(ASName.k_MK);
            sigField.getPDFField().getPDFFieldSignature().getAnnotation().removeValue(ASName.k_SV);
        }
    }

    private ASRectangle computeAppearanceRectangle(SignatureOptions options, 
                                                 SignatureAppearanceOptions signatureAppearanceOptions,
                                                 XFADigSigWorkFlow workFlow) throws PDFInvalidDocumentException,
                                                     PDFIOException,
                                                     PDFSecurityException,
                                                     PDFConfigurationException,
                                                     PDFInvalidParameterException
    {
        ASRectangle sigBBox = null;

        // This condition reduces to a form model workflow, or certification options in any other
        // workflow; all other cases return null.
        if (workFlow.isFormModelWorkFlow() ||
            (!workFlow.isFormModelWorkFlow() && options instanceof SignatureOptionsDocMDP)) {

            PDFDocument pdfDoc = sigField.getPDFDocument();
            // Only dynamic XFA and static shell XFA documents take their box from the XFA layout;
            // other document types get null.
            if (XFAService.getDocumentType(pdfDoc).isDynamic() ||
                    XFAService.getDocumentType(pdfDoc) == PDFDocument.PDFDocumentType.StaticShellXFA) {

                // Outside the form model workflow, a dynamic non-shell XFA document
                // gets an appearance only when lean document generation is enabled.
                if ( !workFlow.isFormModelWorkFlow() &&
                        XFAService.getDocumentType(pdfDoc) == PDFDocument.PDFDocumentType.DynamicNonShellXFA) {
                    // The cast holds because reaching here outside the form model workflow
                    // requires SignatureOptionsDocMDP options.
                    SignatureOptionsDocMDP docmdpOptions = (SignatureOptionsDocMDP)options;
                    if (!docmdpOptions.leanDocumentGenerationEnabled()) {
                        return sigBBox;
                    }
                }

                // The layout box comes from the XFA template field, so a workflow without one
                // cannot get an appearance and is rejected.
                Field xfaSigField = workFlow.getTemplateField();

                if( xfaSigField == null ) {
                    throw new PDFInvalidParameterException("XFA Signature field is null");
                }
                // If the field is flagged with presence="invisible" then no signature appearance
                if ( "invisible".equals( xfaSigField.getAttribute( XFA.PRESENCETAG ).getAttrValue() ) ) {
                    return sigBBox;
                }
                // get caption for field
                XFACaption xfaSigCaption = XFAInternalUtils.getCaptionForField(xfaSigField);

                // caption must have a reserve attribute.
                if (!xfaSigCaption.hasReserveAttribute()) {
                    // A caption without a reserve attribute has no fixed size, so the widget box
                    // cannot be worked out and signing stops.
                    throw new PDFUnsupportedFeatureException("The xfa signature field caption has no reserve attribute and is " +
                                                             "not of fixed size.Not supported.");
                }


                BoxModelLayout sigFieldLayout = XFAInternalUtils.getBoxModelLayout(xfaSigField);

                if (sigFieldLayout == null) {
                    throw new PDFUnsupportedFeatureException("The box model generated for this signature field is null.");
                }

                // Copies appearance characteristics from the XFA layout into the widget before the
                // bounding box is taken from the same layout.
                XFAInternalUtils.populateSigWidgetAPCharacteristics(sigField, sigFieldLayout);

                sigBBox = XFAUtils.getWidgetBoundingBox(sigFieldLayout, xfaSigCaption);
                
                // The locale given to the appearance starts as the document locale and is replaced
                // by the field's XFA locale when XFAUtils.getLocale finds one, with the ambient
                // locale passed as a string hint.
                Locale ambientLocale = signatureAppearanceOptions.getAmbientLocale();
                Locale docLocale = sigField.getPDFDocument().getDocumentLocale();
                String xfaLoc = null;
                if (ambientLocale != null) {
                    xfaLoc = XFAUtils.getLocale(xfaSigField, ambientLocale.toString());
                } else {
                    xfaLoc = XFAUtils.getLocale(xfaSigField, null);
                }

                if (xfaLoc != null) {
                    // The whole XFA locale string becomes the language part of the new Locale; no
                    // country is split out.
                    docLocale = new Locale(xfaLoc);
                }
                signatureAppearanceOptions.setLocale(docLocale);
            }
        }

        return sigBBox;
    }

    @Override
    public void calculateOffsetsAfterSave(final InputByteStream istream) throws PDFSignatureException
    {
        try {
            // Compute the contents and byterange offsets in the signature. 
            Map offsets = SigningUtils.computeAllOffsetsOnce(signature);

            contentsOffset = SigningUtils.getContentsOffset(offsets);
            // A zero offset means the Contents string was not located; signing would write at the
            // start of the file, so it is refused.
            if (contentsOffset == 0) {
                throw new PDFSignatureException("Cannot write out the signature at offset 0. Wrong contents offset computed.");
            }

            byteRangeOffset = SigningUtils.getByteRangesOffset(offsets);
            if (byteRangeOffset == 0) {
                throw new PDFSignatureException("Cannot write out the byteranges at offset 0. Wrong byterange offset computed.");
            }

            // Compute the byteranges. Also compute the length of the Contents string in hex format
            final int packageLen = 2 * this.packageSize;  // hex encoded length
            // Example: packageSize 4000 gives packageLen 8000; with contentsOffset 1000 and a
            // 12000-byte file the ranges are [0 1000 9002 2998]. The first range ends just before
            // '<', the second starts just after '>' at 1000+8000+1.
            ranges[0] = 0;
            ranges[1] = contentsOffset; // offsets for pkcs data include delimiters
            ranges[2] = (contentsOffset + packageLen + 2); // packageLen is hex so both hex packets and hex delims
            ranges[3] = istream.length() - ranges[2];
            
        } catch( PDFIOException e ) {
            throw new PDFSignatureException("The InputByteStream representing the pdf document is erroneous", e);
        } catch( IOException e ) {
            throw new PDFSignatureException("The InputByteStream representing the pdf document is erroneous", e);
        }        
    }
    
    /** 
     * Write the pkcs contents to the signature and the right byterange entries.
     */
    @Override
    public void writeSignatureAfterSave(final SignatureOptions options, final OutputByteStream ostream) throws PDFSignatureException
    {
        try {
            // Write out the byteranges along with pad spaces to fit in the placeholder.
            final StringBuilder sb = new StringBuilder(45);
            // Example: ranges 0, 1000, 9002, 2998 give "[0 1000 9002 2998]", 18 characters,
            // followed by 27 spaces.
            sb.append('[');
            for (int i = 0; i < ranges.length; i++)
            {
                sb.append(ranges[i]);
                if (i < (ranges.length - 1)) {
                    // do not add an extra space at the end 
                    sb.append(' ');  
                }
            }
            sb.append(']');
            // pad with spaces to the minimum length.
            while (sb.length() < 45) {
                sb.append(' ');
            }
            
            // Overwrites the saved placeholder in place; the file is not rewritten, so every byte
            // offset computed after save stays valid.
            ostream.seek(byteRangeOffset);
            ostream.write(sb.toString().getBytes());
            
            // The saved document stream is taken here and later read through the byte ranges to
            // produce the signed data.
            InputByteStream docStream = pdfDoc.getCosDocument().getStream();
        
            // The in-memory ByteRange is updated to match the file and marked clean, so a later
            // save does not write it again with a different layout.
            signature.setByteRanges(ranges);
            signature.getDictionaryArrayValue(ASName.k_ByteRange).markNotDirty();

            // Next, we go through all the digest locations of various entries and change them    

            Map dOffsets = null;
            final PDFSignatureReferenceList refs = signature.getSignatureReferences();
            if( refs != null ) {            
                CosDictionary sigCosDict = signature.getCosDictionary(); 
                // The signature dictionary's position in the file is the base from which the
                // reference digest offsets are located.
                long sigDictStartOffset = sigCosDict.getObjPos(); // needed to locate some of the digests 
                for( PDFSignatureReference ref : refs ) {
                    final PDFSignatureReference sigRef = PDFSignatureReference.getInstance(ref.getCosObject());
                    final PDFTransformParameters tparam = sigRef.getPDFTransformParameters();
                    final ASName tMethodName = sigRef.getTransformMethodName();
                    final byte[] storedDigestValue = sigRef.getDigest();
                   
                    // References without a stored digest have no placeholder to patch and are
                    // passed over; usage rights UR3 references fall here.
                    if (storedDigestValue == null) {
                        continue;
                    }
                    // Handle the DocMDP and FieldMDP transforms
                    if (tMethodName == PDFSignature.k_DocMDP ||
                        tMethodName == PDFSignature.k_FieldMDP) {
                        // if sig options doesnt have application's override, select dummy.
                        ObjectDigestMode objDigestMode = ObjectDigestMode.Dummy;
                        
                        // The digest mode defaults to Dummy and only certification options with an
                        // explicit mode change it; other modes skip all patching below.
                        if (options instanceof SignatureOptionsDocMDP &&
                            ((SignatureOptionsDocMDP)options).hasObjectDigestMode()) {
                            objDigestMode = ((SignatureOptionsDocMDP)options).getObjectDigestMode();
                        }

                        if( objDigestMode == ObjectDigestMode.Real || objDigestMode == ObjectDigestMode.Dummy) {
                            // The digest offsets of the whole signature dictionary are computed
                            // once, on the first reference that needs them, and reused for the
                            // rest.
                            if (dOffsets == null) {
                                dOffsets = SigningUtils.computeAllDigestOffsetsOnce(sigCosDict); 
                            }
                            final long digestLocArrayOffset = SigningUtils.getDigestLocationArrayOffset(sigRef, sigDictStartOffset, dOffsets, tMethodName);
                            final long digestOffset = SigningUtils.getDigestStringOffset(sigRef, sigDictStartOffset, dOffsets, tMethodName);
                            
                            // Now we have the offset at which the digest value string should go. The
                            // digest length covers the hex string and its '<' and '>' delimiters.
                            final long digestLen = 2*storedDigestValue.length + 2;  // hex length + bounding chars
                            // The DigestLocation array is padded to 23 characters so the overwrite
                            // keeps the saved array's width and shifts no bytes after it.
                            final StringBuilder sb1 = new StringBuilder(23);
                            sb1.append('[');
                            sb1.append(digestOffset);
                            sb1.append(' ');
                            sb1.append(digestLen);
                            sb1.append(']');
                            while( sb1.length() < 23 ) {
                                sb1.append(' ');
                            }

                            ostream.seek(digestLocArrayOffset);
                            ostream.write(sb1.toString().getBytes());

                            // write out the digest location data to the dictionary as well.
                            sigRef.setDigestLocation(digestOffset, digestLen);

                            // Mark it clean so it is not written out again.
                            sigRef.getDictionaryArrayValue(
                                    PDFSignatureReference.k_DigestLocation).markNotDirty();

                            // We can now compute and overwrite the reference digest.
                            ASName digestMethodName = sigRef.getDigestMethodName();
                            // A reference without its own digest method uses the subclass's
                            // default transform digest method.
                            if (digestMethodName == null) {
                                digestMethodName = ASName.create(getDefaultTransformDigestMethod());
                            }

                            byte[] digestBytes = null;
                            MessageDigestFactory mdf =
                               new MessageDigestFactory(digestMethodName.asString(true)); 

                            // In Real mode the digest covers the objects picked by a selector that
                            // matches the DocMDP permission level or the FieldMDP action; the
                            // certifying field is passed to the digester.
                            if (objDigestMode == ObjectDigestMode.Real) {
                                ObjectDigester docDigester = null;
                                if (tMethodName == PDFSignature.k_DocMDP) {
                                    ObjectSelectorDocMDP docMDPSelector = null;
                                    final PDFTransformParametersDocMDP mdpTparam = (PDFTransformParametersDocMDP)tparam;
                                    final PDFDocMDPPermissions perms = mdpTparam.getPermissions();
                                    if (perms == PDFDocMDPPermissions.NoChanges) {
                                        // A DocMDP permission other than the three handled values
                                        // leaves the selector null.
                                        docMDPSelector = new ObjectSelectorDocMDPNoChanges();
                                    } else if (perms == PDFDocMDPPermissions.FormChanges) {
                                        docMDPSelector = new ObjectSelectorDocMDPFormChanges();
                                    } else if (perms == PDFDocMDPPermissions.AnnotationFormChanges) {
                                        docMDPSelector = new ObjectSelectorDocMDPAnnotationFormChanges();
                                    }

                                    // The digester starts with an empty map of certifying fields.
                                    final HashMap certFields = new HashMap();       
                                    docDigester = new DocumentDigester(
                                        pdfDoc, mdf, certFields, docMDPSelector, sigField.getPDFField().getPDFFieldSignature());

                                }
                                else if( tMethodName == PDFSignature.k_FieldMDP ) {
                                    ObjectSelectorFieldMDP fieldMDPSelector = null;

                                    final PDFTransformParametersFieldMDP mdpTparam = (PDFTransformParametersFieldMDP)tparam;
                                    final PDFFieldAction action = mdpTparam.getAction();

                                    if (action == PDFFieldAction.All) {
                                        fieldMDPSelector = new ObjectSelectorFieldMDPAll();
                                    }
                                    else if (action == PDFFieldAction.Include) {
                                        // Include and Exclude selectors take the field names
                                        // stored in the transform parameters, so the digest
                                        // follows those names as written.
                                        fieldMDPSelector = new ObjectSelectorFieldMDPInclude(mdpTparam.getFieldNames());
                                    }
                                    else if (action == PDFFieldAction.Exclude) {
                                        fieldMDPSelector = new ObjectSelectorFieldMDPExclude(mdpTparam.getFieldNames());
                                    }

                                    final HashMap certFields = new HashMap(); 
                                    docDigester = new DocumentDigester(
                                        pdfDoc, mdf, certFields, fieldMDPSelector, sigField.getPDFField().getPDFFieldSignature());
                                }
                                else {
                                    // Reached only for a transform that is neither DocMDP nor
                                    // FieldMDP, which the outer check already rules out.
                                    throw new PDFInvalidParameterException("Invalid Transform method name " + tMethodName);
                                }
                                digestBytes = docDigester.digest();
                            } else if( objDigestMode == ObjectDigestMode.Dummy ) {
                                /*
                                when the object selection mode is Dummy, we compute a digest
                                of the same length as what the Real case would produce
                                but the contents of the digest buffer are of no consequence.
                                */
                                digestBytes = mdf.newMessageDigest().digest();
                            }

                            // Revise the reference digest. For dummy structures, the digest
                            // of no data is written.
                            final byte[] digestHexBytes = ByteOps.getHex(digestBytes);
                            ostream.seek(digestOffset + 1);
                            ostream.write(digestHexBytes);
                            if (storedDigestValue != null) {
                                // The in-memory DigestValue is replaced without marking it dirty,
                                // keeping it equal to the file without a rewrite.
                                sigRef.getCosDictionary().getCosString(PDFSignatureReference.k_DigestValue)
                                        .setDataInternal(digestBytes, false);
                            }
                        }
                    }
                }
            }


            RangeInputByteStream lsOrigStream = null;
            InputStream ldInputStream = null;
            byte[] pkcsPacket;

            // Now create the stream from all the ranges minus the signature.
            try {
                // The signed data is the document with the Contents hex string cut out: the two
                // ranges around it, read in order.
                lsOrigStream = new RangeInputByteStream(docStream, ranges);
                ldInputStream = lsOrigStream.toInputStream();
                pkcsPacket = signer.sign(ldInputStream);
            } finally {
                // The nested finally blocks close the range stream even if closing the input
                // stream throws.
                try {
                    if (ldInputStream != null) {
                        ldInputStream.close();
                    }
                } finally {
                    if (lsOrigStream != null) {
                        lsOrigStream.close();
                    }
                }
            }

            // The packet may be shorter than the estimate but never longer, because the hex text
            // cannot grow past the placeholder without shifting the file.
            if (pkcsPacket.length > this.packageSize) {
                throw new PDFSignatureException("The estimate for the signature's content size (pre hex encoding) was too small");
            }

            // Writing starts one byte past '<'; a shorter packet leaves the remaining placeholder
            // hex digits as they were saved.
            final byte[] pkcsPacketHex = ByteOps.getHex(pkcsPacket);
            ostream.seek(contentsOffset + 1);
            ostream.write(pkcsPacketHex);
            ostream.flush();
            
            // Write out to the signature dictionary the actual data stored in the pkcs packet.
            final byte[] packageData = new byte[this.packageSize]; // pad with zeroes
            System.arraycopy(pkcsPacket, 0, packageData, 0, pkcsPacket.length);
            
            signature.getCosDictionary().getCosString(ASName.k_Contents).setDataInternal(packageData, false);
            
        } catch( IOException ioe ) {
            throw new PDFSignatureException( "IO exception with the PDF document to be signed", ioe );
        } catch( PDFIOException ioe ) {
            throw new PDFSignatureException( "IO exception with the PDF document to be signed", ioe );
        } catch( PDFCosParseException pe ) {
            throw new PDFSignatureException( "The PDF document to be signed is invalid", pe );
        } catch( PDFInvalidDocumentException ide ) {
            throw new PDFSignatureException( "The PDF document to be signed is invalid", ide );
        } catch( PDFSecurityException se ) {
            throw new PDFSignatureException( "Security exception with the PDF document to be signed", se );
        } catch( PDFInvalidParameterException ipe ) {
            throw new PDFSignatureException( "Exception encountered when getting the hex value of the PKCS packet", ipe );
        }        
    }

    private void setSignerInfo(PDFSignature signature,
                               UserInfo userInfo,
                               Credentials credentials)
    throws PDFInvalidDocumentException,
    PDFIOException,
    PDFSecurityException,
    PDFInvalidParameterException,
    PDFSignatureException
    {
        // Each user info value is copied only when non-null, so null values leave any existing
        // entry in the dictionary.
        if (userInfo != null)
        {
            final String name = userInfo.getName();
            final String location = userInfo.getLocation();
            final String reason = userInfo.getReason();
            final String contactInfo = userInfo.getContactInfo();
            if (name != null)
                signature.setName(name);
            if (location != null)
                signature.setLocation(location);
            if( reason != null )
                signature.setReason(reason);
            if (contactInfo != null)
                signature.setContactInfo(contactInfo);
        }

        // Without a name from user info or the dictionary, the certificate's subject common name
        // is used; other credential types leave name null, and null is then set.
        if (signature.getName() == null)
        {
            String name = null;

            if (credentials instanceof RSACredentials)
            {
                // Get the x509 subject name to extract the common name.
                DNUtils dnUtils =
                    new DNUtils(
                        ((RSACredentials)credentials).getRSAX509Cert().getSubjectName());
                name = dnUtils.getCommonNameRDN();
            }
            else if (credentials instanceof JCECredentials)
            {
                name = CertUtils.getCommonSubjectName(((JCECredentials)credentials).getCertificate());
            }

            signature.setName(name);
        }
    }

    private void processReference(XFADigSigWorkFlow workFlow, PDFSignature signature, PDFSignatureReference ref, SignatureOptions options, List<String> lockedFieldNames)
    throws PDFInvalidDocumentException,
    PDFIOException,
    PDFSecurityException,
    PDFInvalidParameterException
    {
        final ASName tMethodName = ref.getTransformMethodName();

        // A DocMDP reference requires certification options, since the options are cast to
        // SignatureOptionsDocMDP.
        if (tMethodName == PDFSignature.k_DocMDP)
        {
            applyDocMDPReference(signature, ref, (SignatureOptionsDocMDP)options);
        }
        else if (tMethodName == PDFSignature.k_FieldMDP && sigField != null)
        {
            applyFieldMDPReference(workFlow, ref, options, lockedFieldNames);
        }
        else if (tMethodName == PDFSignature.k_UR ||
                 tMethodName == PDFSignature.k_UR3)
        {
            applyUsageRightsReference(signature, ref, tMethodName);
        }
    }

    private void applyDocMDPReference(PDFSignature signature,
                                      PDFSignatureReference ref,
                                      SignatureOptionsDocMDP docMDPOptions)
    throws PDFInvalidDocumentException,
    PDFIOException,
    PDFSecurityException,
    PDFInvalidParameterException
    {
        // Apply DocMDP.
        final PDFCatalog catalog = pdfDoc.requireCatalog();
        // A missing permissions dictionary is created and attached to the catalog before the
        // signature is registered as the DocMDP entry.
        PDFPermissions perms = catalog.getPermissions();

        if (perms == null)
        {
            perms = PDFPermissions.newInstance(pdfDoc);
            catalog.setPermissions(perms);
        }

        perms.setDocMDP(signature);
        // With no mode in the options, Dummy applies; in either Real or Dummy a placeholder digest
        // is written, and other modes leave the digest unset so the after-save step skips the
        // reference.
        ObjectDigestMode objDigestMode = ObjectDigestMode.Dummy;
        
        if (docMDPOptions.hasObjectDigestMode()) {
            objDigestMode = docMDPOptions.getObjectDigestMode();
        }

        // dummy digesting is the default
        if (objDigestMode == ObjectDigestMode.Real || objDigestMode == ObjectDigestMode.Dummy) {
            ASName digestMethodName = ref.getDigestMethodName();
            // The digest method defaults to MD5 and is recorded on the reference so the after-save
            // step computes with the same method.
            if (digestMethodName == null) {
                digestMethodName = PDFSignature.k_MD5;
                ref.setDigestMethod(digestMethodName.asString(true));
            }

            // A zero-filled array of the digest method's output length reserves the space, for
            // example 16 bytes for MD5; writeSignatureAfterSave overwrites it in the saved file.
            byte[] digestBytes = new byte[new MessageDigestFactory(digestMethodName.asString(true))
                    .newMessageDigest().digest().length];
            ref.setDigest(digestBytes);
            // The reference's Data entry points at the document catalog.
            ref.setData(catalog.getCosObject());
        }        
    }
    
    private void applyFieldMDPReference(XFADigSigWorkFlow workFlow, PDFSignatureReference ref, SignatureOptions options, List<String> lockedFieldNames)
    throws PDFInvalidDocumentException,
    PDFIOException,
    PDFSecurityException,
    PDFInvalidParameterException
    {
        // Set the FieldMDP dictionary.
        PDFTransformParametersFieldMDP tParams =
                (PDFTransformParametersFieldMDP)ref.getPDFTransformParameters();

        // Without a workflow field lock, existing transform parameters are left as they are and
        // only the digest placeholder is set.
        final SigFieldLock sigFieldLock = workFlow.getFieldLock();

        if (sigFieldLock != null)
        {
            final PDFFieldAction action = sigFieldLock.getFieldAction();
            if (tParams == null) {
                tParams = PDFTransformParametersFieldMDP.newInstance(pdfDoc);
                ref.setPDFTransformParameters(tParams);
            }
            tParams.setAction(action);
            // For Include or Exclude the stored field list comes from lockedFieldNames, which must
            // then be non-null; All stores no field list.
            if (action != PDFFieldAction.All)
            {
                String[] fieldNames = null;
                // Build the field names from the locked fields.
                fieldNames = lockedFieldNames.toArray(new String[lockedFieldNames.size()]);
                tParams.setFieldNames(fieldNames);
            }
        }

        ObjectDigestMode objDigestMode = ObjectDigestMode.Dummy;

        // The digest mode is read from the base options here, so any options type can choose it,
        // with Dummy as the default.
        if (options.hasObjectDigestMode()) {
            objDigestMode = options.getObjectDigestMode();
        }

        if( objDigestMode == ObjectDigestMode.Real || objDigestMode == ObjectDigestMode.Dummy) {
            ASName digestMethodName = ref.getDigestMethodName();
            if (digestMethodName == null) {
                digestMethodName = PDFSignature.k_MD5;
                ref.setDigestMethod(digestMethodName.asString(true));
            }

            byte[] digestBytes = new byte[new MessageDigestFactory(digestMethodName.asString(true))
                    .newMessageDigest().digest().length];
            ref.setDigest(digestBytes);
            // As for DocMDP, the reference gets a zero-filled digest of the method's length and a
            // Data entry pointing at the catalog.
            ref.setData(pdfDoc.requireCatalog().getCosObject());

        }
    }

    private void applyUsageRightsReference(PDFSignature signature,
                                           PDFSignatureReference ref,
                                           ASName transformMethodName)
    throws PDFInvalidDocumentException,
    PDFIOException,
    PDFSecurityException,
    PDFInvalidParameterException
    {
        final PDFCatalog catalog = pdfDoc.requireCatalog();
        PDFPermissions perms = catalog.getPermissions();

        if (perms == null)
        {
            perms = PDFPermissions.newInstance(pdfDoc);
            catalog.setPermissions(perms);
        }

        // UR references get the signature registered in the permissions dictionary plus an
        // MD5-default placeholder digest; UR3 references are registered without a digest.
        if (transformMethodName == PDFSignature.k_UR)
        {
            perms.setUR(signature);
            ASName digestMethodName = ref.getDigestMethodName();
            if (digestMethodName == null) {
                digestMethodName = PDFSignature.k_MD5;
                ref.setDigestMethod(digestMethodName.asString(true));
            }

            byte[] digestBytes = new byte[new MessageDigestFactory(digestMethodName.asString(true))
                    .newMessageDigest().digest().length];
            ref.setDigest(digestBytes);
        }
        else if (transformMethodName == PDFSignature.k_UR3)
        {
            perms.setUR3(signature);
        }

        // Both UR and UR3 references point their Data entry at the catalog.
        ref.setData(catalog.getCosObject());
    }

    private void lockFields(final PDFFieldAction action,
                            final PDFFieldNode[] fieldNodes,
                            final PDFDocument pdfDocument)
    throws PDFInvalidDocumentException,
    PDFIOException,
    PDFSecurityException
    {
        // All marks every field of the form read-only and ignores the field node list.
        if (action == PDFFieldAction.All)
        {
            final Iterator<PDFField> fieldIter = pdfDocument.requireCatalog().procureInteractiveForm().iterator();
            while (fieldIter.hasNext())
            {
                final PDFField field = fieldIter.next();
                setReadOnlyFlag(field);
            }
        }
        else if (fieldNodes != null && fieldNodes.length > 0)
        {
            // Include marks exactly the given nodes read-only.
            if (action == PDFFieldAction.Include)
            {
                for (int i = 0; i < fieldNodes.length; i++)
                {
                    setReadOnlyFlag(fieldNodes[i]);
                }
            }
            else if (action == PDFFieldAction.Exclude)
            {
                final Iterator<PDFField> fieldIter = pdfDocument.requireCatalog().procureInteractiveForm().iterator();
                while (fieldIter.hasNext())
                {
                    // Exclude marks every field read-only unless it is one of the given nodes,
                    // compared by COS object identity, not by name.
                    PDFFieldNode field = fieldIter.next();
                    if (field.dictionaryContains(ASName.k_T)) {
                        // This is a regular field object so setting it's read only attr
                        boolean skipSeal = false;
                        for (int i = 0; i < fieldNodes.length; i++) {
                            if (field.getCosObject() == fieldNodes[i].getCosObject()) {
                                skipSeal = true;
                                break;
                            }
                        }
                        if (!skipSeal) {
                            setReadOnlyFlag(field);
                        }
                    }
                    else {
                        // A dictionary without a T entry is matched through the ancestor that
                        // carries the name, and that ancestor is what gets marked.
                        final PDFFieldNode f = field.getInheritableValueFieldNode(ASName.k_T);
                        boolean skipSeal = false;
                        for (int i = 0; i < fieldNodes.length; i++) {
                            if (f.getCosObject() == fieldNodes[i].getCosObject()) {
                                skipSeal = true;
                                break;
                            }
                        }
                        if (!skipSeal) {
                            setReadOnlyFlag(f);
                        }
                    }
                }
            }
        }
        else {
            // An empty or null list with Include or Exclude is an error only for plain AcroForm
            // documents; in XFA documents nothing is locked.
            if (XFAService.getDocumentType(pdfDocument) == PDFDocument.PDFDocumentType.Acroform) {
                throw new PDFInvalidDocumentException(
                    "Field lock action is " + action + " but " + "the fields list to be locked is " +
                        (fieldNodes == null ? "null." : "empty."));
            }
        }
    }    
    
    private void setReadOnlyFlag(PDFFieldNode fieldNode) throws PDFInvalidDocumentException,
                                                                 PDFIOException,
                                                                 PDFSecurityException
    {
        // The flag is set on the node where Ff is found, possibly an ancestor, so fields
        // inheriting Ff become read-only too; the new value is the given node's flags ORed with
        // kReadOnly.
        final PDFFieldNode objForSetField = fieldNode.getInheritableValueFieldNode(ASName.k_Ff);
        if (objForSetField != null) {
            objForSetField.setFlags(fieldNode.getFlags() | PDFFieldNode.kReadOnly); // set the readonly flag
        } else {
            fieldNode.setFlags(fieldNode.getFlags() | PDFFieldNode.kReadOnly); // set the readonly flag
        }    
    }
    
    private String[] getLockedFieldNames(PDFTransformParametersFieldMDP fieldMDPParams) throws PDFInvalidDocumentException, 
            PDFIOException,
            PDFSecurityException 
    {
        // Based on the action, get the correct list of locked field names. 
        PDFFieldAction action = fieldMDPParams.getAction();
        // All lists the qualified name of every form field.
        if (action == PDFFieldAction.All) {
            ArrayList<String> lockedFieldsList = new ArrayList<String>();
            final Iterator<PDFField> fieldIter = pdfDoc.requireCatalog().procureInteractiveForm().iterator();
            while (fieldIter.hasNext())
            {
                final PDFField field = fieldIter.next();
                lockedFieldsList.add(field.getQualifiedName());
            }
            String[] lockedFieldsArr = 
                lockedFieldsList.toArray(new String[lockedFieldsList.size()]);
            return lockedFieldsArr;
        } else if (action == PDFFieldAction.Include) {
            // Include returns the stored names as they are, without checking that such fields
            // exist.
            return fieldMDPParams.getFieldNames();
        } else if (action == PDFFieldAction.Exclude) {
            // Exclude returns every field's qualified name that does not exactly equal a stored
            // name; null stored entries match nothing. Any other action returns null.
            String[] excludedFieldsArr = fieldMDPParams.getFieldNames();
            ArrayList<String> excludedFieldsList = new ArrayList<String>();
            final Iterator<PDFField> fieldIter = pdfDoc.requireCatalog().procureInteractiveForm().iterator();
            while (fieldIter.hasNext())
            {
                final PDFField field = fieldIter.next();
                String fieldName = field.getQualifiedName();
                boolean isFieldExcluded = false;
                
                for (int i = 0; i < excludedFieldsArr.length; i++) {
                    if (excludedFieldsArr[i] != null) {
                        if (excludedFieldsArr[i].equals(fieldName)) {
                            isFieldExcluded = true;
                            break;
                        }
                    }
                }
                if (isFieldExcluded == false) {
                    excludedFieldsList.add(fieldName);
                }
            }
            String[] lockedFieldsArr = 
                excludedFieldsList.toArray(new String[excludedFieldsList.size()]);
            return lockedFieldsArr;
        }
        return null;
    }

    @Override
    public void setTimeStampProvider(TimeStampProvider tsProvider)
    {
        this.tsProvider = tsProvider;
    }

    @Override
    public TimeStampProvider getTimeStampProvider()
    {
        return tsProvider;
    }

    @Override
    public void setRevocationInfoProvider(RevocationInfoProvider revInfoProvider)
    {
        this.revInfoProvider = revInfoProvider;
    }

    @Override
    public RevocationInfoProvider getRevocationInfoProvider()
    {
        return revInfoProvider;
    }

    /**
     * Returns true when any array entry equals str ignoring case; str must be non-null, and null
     * entries never match.
     */
    protected boolean ArrayContainsStringIgnoreCase(final String[] array, final String str)
    {
        for (int i = 0; i < array.length; i++) {
            if (str.equalsIgnoreCase(array[i])) {
                return true;
            }
        }

        return false;
    }

    private boolean hasVisibleAppearance(PDFAnnotationWidget widget, SignatureAppearanceOptions appearanceOptions)
        throws PDFInvalidDocumentException,
        PDFIOException,
        PDFSecurityException
    {
        boolean hasVisibleAppearance = false;
        // A non-zero widget rectangle alone makes the appearance visible; otherwise the
        // invisible-appearance size decides, and without one the result is false.
        if (widget.getRect().hasNonZeroDimensions()) {
            hasVisibleAppearance = true;
        } else if (appearanceOptions.hasInvisibleAppearanceSize()) {
            hasVisibleAppearance =
                appearanceOptions.getInvisibleAppearanceSize().hasNonZeroDimensions();
        }
        return hasVisibleAppearance;
    }
    
    private int getFieldPermissionValue(XFADigSigWorkFlow workFlow) throws PDFInvalidDocumentException,
                                                               PDFIOException,
                                                               PDFSecurityException,
                                                               PDFInvalidParameterException

    {
        // When no workflow, field lock or field permission exists, the value stays 4; callers use
        // the result as an index into DocModAnalysisMode.values().
        int permValue = 4;
        
        if (workFlow != null) {
            SigFieldLock fieldLock = workFlow.getFieldLock();
            PDFDocMDPPermissions perms = null;
            if (fieldLock != null) {
                perms = fieldLock.getFieldPermission();
            }
            // Without a field permission the default value is kept.
            if (perms != null) {
                permValue = perms.getValue();
            }
        }
        return permValue;
    }
    
    private void analyzeDocumentModifications(XFADigSigWorkFlow workFlow, SignatureOptions options, SignatureValidationStatus sigStatus) throws PDFSignatureException
    {
        try
        {
            PDFSignatureReferenceList refList = signature.getSignatureReferences();
            DocModAnalyzerResult docAnalyzerResult = null;

            // API might be called directly with null options
            if(options == null){
                // A null options argument is replaced with a default instance, so later calls on
                // options never see null.
                options = SignatureOptions.newInstance();
            }
            
            boolean useA9Validation = useA9Validation(options);

            DocModAnalysisStatus status = sigStatus.getDocModAnalysisStatus();
            
            boolean a9Mode = (useA9Validation) ? true : false;
            // The permission value indexes DocModAnalysisMode.values() when the validation context
            // and comparator are built.
            int permValue = getDocMDPPermissionValue(workFlow);
            
            
            boolean isXFADoc = isXFADocument();
            XFAValidationContext context = null;
            if (isXFADoc) {
                context = createXFAValidationContext(options, permValue);
                // For an XFA document whose signature is in the last revision with no unsaved
                // changes, only the XFA comparison runs and the remaining analysis is skipped.
                if (!isDocumentModifiedSinceSigning()) {
                    runXFAComparison(workFlow, useA9Validation, options, context, status, sigStatus, permValue);
                    return;
                }
            }
            
            // For a recipient signature, status 1 is appended when the analysis rejects the
            // changes and 8 when the form was modified; without A9 validation only XFA documents
            // are compared.
            if (SignatureUtils.isRecipientSignature(signature)) {
                if (useA9Validation) {
                    DocModAnalyzerParams docModAnalyzerParams  = new DocModAnalyzerParams(pdfDoc,
                            signature.getCosObject(), 
                            DocModAnalyzerParams.DocModAnalysisMode.values()[getFieldPermissionValue(workFlow)], 
                            a9Mode,
                            context, 
                            null);
                    docAnalyzerResult = options.getDocModAnalyzer().doModAnalysis(docModAnalyzerParams);
                    if (!docAnalyzerResult.docModsValid()) {
                        status.appendStatus(1L);
                    }
                    if (docAnalyzerResult.isFormModified()) {
                        status.appendStatus(8L);
                    }
                    if (docAnalyzerResult.isXFAFormModified()) {
                        sigStatus.setXFAFormModified(true);
                    }
                }
                else if (isXFADoc) {
                    runXFAComparison(workFlow, useA9Validation, options, context, status, sigStatus, permValue);
                }
            }

            if(SignatureUtils.isAuthorSignature(signature)) 
            {
                PDFTransformParametersDocMDP docMDPParams = null;               
                // When several DocMDP references exist, the last one's parameters are used; the
                // analysis mode is indexed by their permission value.
                Iterator<PDFSignatureReference> refIter = refList.iterator();
                while (refIter.hasNext()) {
                    PDFSignatureReference ref = refIter.next();
                    if (ref.getTransformMethodName() == PDFSignature.k_DocMDP) {
                        docMDPParams = (PDFTransformParametersDocMDP)ref.getPDFTransformParameters();
                    }
                }
             
                PDFDocMDPPermissions perms = docMDPParams.getPermissions();
                DocModAnalyzerParams docModAnalyzerParams = new DocModAnalyzerParams(pdfDoc,
                    signature.getCosObject(), 
                    DocModAnalyzerParams.DocModAnalysisMode.values()[perms.getValue()], 
                    a9Mode,
                    context, 
                    null);
                docAnalyzerResult = options.getDocModAnalyzer().doModAnalysis(docModAnalyzerParams);
                // An author signature appends 2 for disallowed changes, and 8 for form changes
                // only under A9 validation.
                if (!docAnalyzerResult.docModsValid()) {
                    status.appendStatus(2L);
                }
                if (docAnalyzerResult.isFormModified()) {
                    if (useA9Validation) {
                        status.appendStatus(8L);
                    }
                }
                if (docAnalyzerResult.isXFAFormModified()) {
                    sigStatus.setXFAFormModified(true);
                }
            }           

            if (SignatureUtils.hasFieldMDPRestrictions(signature)) {
                // Dynamic XFA documents check field locks through the workflow; other documents
                // use the FieldMDP reference's field names.
                if (XFAService.getDocumentType(pdfDoc).isDynamic()) {
                    if (workFlow != null) {
                        workFlow.verifyFieldMDP(context, status);
                    }
                } else {
                    PDFTransformParametersFieldMDP fieldMDPParams = null;               
                    Iterator<PDFSignatureReference> refIter = refList.iterator();
                    while (refIter.hasNext()) {
                        PDFSignatureReference ref = refIter.next();
                        if (ref.getTransformMethodName() == PDFSignature.k_FieldMDP) {
                            fieldMDPParams = (PDFTransformParametersFieldMDP)ref.getPDFTransformParameters();
                        }
                    }
                    // The last FieldMDP reference's action and names decide which fields the
                    // analyzer treats as locked.
                    String[] lockedFieldNames = getLockedFieldNames(fieldMDPParams);
                    DocModAnalyzerParams docModAnalyzerParams =
                        new DocModAnalyzerParams(pdfDoc,
                                                 signature.getCosObject(), 
                                                 DocModAnalyzerParams.DocModAnalysisMode.MDPFieldMode, 
                                                 a9Mode,
                                                 context, 
                                                 lockedFieldNames);
                    docAnalyzerResult = options.getDocModAnalyzer().doModAnalysis(docModAnalyzerParams);
                    // FieldMDP analysis appends 4 for disallowed changes, and 8 for form changes
                    // only under A9 validation.
                    if (!docAnalyzerResult.docModsValid()) {
                        status.appendStatus(4L);
                    }
                    if (docAnalyzerResult.isFormModified()) {
                        if (useA9Validation) {
                            status.appendStatus(8L);
                        }
                    }
                    if (docAnalyzerResult.isXFAFormModified()) {
                        sigStatus.setXFAFormModified(true);
                    }
                }
            }
            
            if (options != null) {
                sigStatus.setXFAChangeLogger(options.getXFAChangeLogger());
            }                

        }catch(PDFInvalidDocumentException e) {
            throw new PDFSignatureException(e);
        }catch(PDFIOException e) {
            throw new PDFSignatureException(e);
        }catch(PDFSecurityException e) {
            throw new PDFSignatureException(e);
        }catch(PDFInvalidParameterException e) {
            throw new PDFSignatureException(e);
        }catch(PDFInvalidXMLException e) {
            throw new PDFSignatureException(e);
        }catch(PDFConfigurationException e){
            throw new PDFSignatureException(e);
        }
    }

    private void runXFAComparison(XFADigSigWorkFlow workFlow, boolean useA9Validation, 
            SignatureOptions options, XFAValidationContext context, DocModAnalysisStatus status, 
            SignatureValidationStatus sigStatus, int permValue) 
                    throws PDFIOException,
                           PDFSecurityException,
                           PDFInvalidParameterException, 
                           PDFInvalidXMLException,
                           PDFConfigurationException
    {
        try{
            // The comparator is built with one MDP type and mode and then initialised to
            // MDPAllowNone with the options' logger before the versions are compared.
            XFAVersionComparator comparator = new XFAVersionComparator(
                signature.getPDFDocument(), 
                null,
                XFAVersionComparator.DSMDPType.MDPCommentsAndDefault, 
                null,
                DocModAnalyzerParams.DocModAnalysisMode.values()[permValue],
                context);
            XFAChangeLogger logger = options.getXFAChangeLogger();
            // The logger records changes only when recording is enabled, but its form-modified
            // state is still read below.
            if (options.XFAChangeRecordingEnabled()) {
                logger.enableChangeLogging();
            }
            comparator.initComparator(XFAVersionComparator.DSMDPType.MDPAllowNone, logger, DocModAnalyzerParams.DocModAnalysisMode.MDPAllowNone);
            comparator.compareXFAVersions();

            // A modified XFA form always sets the XFA flag on the status; code 8 is appended only
            // under A9 validation.
            if (logger.isFormModified()) {
                if (useA9Validation) {
                    status.appendStatus(8L);
                }
                sigStatus.setXFAFormModified(true);   
            }
            sigStatus.setXFAChangeLogger(options.getXFAChangeLogger());
            // verify XFA field locks after docMDP analysis
            if (XFAService.getDocumentType(pdfDoc).isDynamic() && 
                    SignatureUtils.hasFieldMDPRestrictions(signature)) {
                if (workFlow != null) {
                    workFlow.verifyFieldMDP(context, status);
                }
            }

        }catch(PDFInvalidDocumentException e) {
            // A document error during comparison is reported as a parameter exception to the
            // caller.
            throw new PDFInvalidParameterException(e);
        }
    }

    XFAValidationContext createXFAValidationContext(SignatureOptions options, int permValue )
        throws PDFSignatureException,
        PDFCosParseException,
        PDFIOException,
        PDFSecurityException,
        PDFInvalidDocumentException,
        PDFInvalidParameterException
    {
        XFAValidationContext context = null;
        try {             
            // The permission value must be a valid index into DocModAnalysisMode.values(), and an
            // unsupported-feature failure is reported as a signature exception.
            context = new XFAValidationContext(signature,
                    options, 
                    DocModAnalyzerParams.DocModAnalysisMode.values()[permValue],
                    false);    
        }
        catch (PDFUnsupportedFeatureException e) {
            throw new PDFSignatureException("Could not create xfa validation context - Unsupported Feature Exception", e);        
        }
        return context;
    }
    
    private boolean isXFADocument() throws PDFInvalidDocumentException,
                                                PDFIOException,
                                                PDFSecurityException
    {
        return XFAService.getDocumentType(pdfDoc).isXFA();
    }
    
    private boolean isDocumentModifiedSinceSigning() throws PDFIOException
    {
        // The document counts as unchanged only when the signature object's end-of-file position
        // equals the document's and the document has no unsaved changes, that is, the signature
        // covers the last revision.
        long signatureEOF = signature.getCosObject().getObjEOF();
        CosDocument cosDoc =  signature.getPDFDocument().getCosDocument();
        if (signatureEOF == cosDoc.getEOF() &&
                cosDoc.isDirty() == false) {
            return false;
        }
        return true;
    }
    

    // Get DocMDP permission
    private int getDocMDPPermissionValue(XFADigSigWorkFlow workFlow) throws PDFInvalidDocumentException,
                                                                            PDFIOException,
                                                                            PDFSecurityException,
                                                                            PDFInvalidParameterException
                                                                            
    {
        // Recipient signatures take the field lock's permission; others take the last DocMDP
        // reference's permission, or 4 when it has none.
        if (SignatureUtils.isRecipientSignature(signature)) {
            return getFieldPermissionValue(workFlow);
        }
        
        PDFTransformParametersDocMDP docMDPParams = null;               
        PDFSignatureReferenceList refList = signature.getSignatureReferences();
        // This path expects a reference list containing a DocMDP reference; both are dereferenced
        // without a check.
        Iterator<PDFSignatureReference> refIter = refList.iterator();
        while (refIter.hasNext()) {
            PDFSignatureReference ref = refIter.next();
            if (ref.getTransformMethodName() == PDFSignature.k_DocMDP) {
                docMDPParams = (PDFTransformParametersDocMDP)ref.getPDFTransformParameters();
            }
        }
        PDFDocMDPPermissions perms = docMDPParams.getPermissions();
        if (perms != null) { 
            return perms.getValue();
        }
        return 4; 
    }

    private byte[] getEncodedCertificate(Credentials credentials)
            throws PDFInvalidParameterException
    {
        byte[] cbCert = null;
        try {
            // HSM credentials go through the RSA branch and are cast to RSACredentials; every
            // other credential type is cast to JCECredentials.
            if (credentials instanceof RSACredentials 
                    || credentials instanceof HSMCredentials) {
                RSACredentials rsaCredential =
                    (RSACredentials)credentials;            
                // Produces the DER encoding of the signing certificate from the RSA credentials.
                cbCert = RSASigningUtils.createDERCertFromRSA(rsaCredential);            
            } else {
                JCECredentials jceCredentials = 
                    (JCECredentials)credentials;
                Certificate cert = jceCredentials.getCertificate();
                cbCert = cert.getEncoded();
            }
        } catch (CertificateEncodingException e) {
            throw new PDFInvalidParameterException("Cannot get encoded certificate", e);
        }
        return cbCert;
    }
    
    private byte[][] getCertificateChainBytes(Credentials credentials)
        throws PDFInvalidParameterException
    {
        byte[][] certArray = null;
        try {
            // RSA credentials build the DER chain from their own chain; every other type is cast
            // to JCECredentials and encodes its chain certificate by certificate.
            if (credentials instanceof RSACredentials) {
                certArray = RSASigningUtils.buildDERCertChainFromRSA((RSACredentials)credentials);
            } else {
                JCECredentials jceCredentials = 
                    (JCECredentials)credentials;
                Certificate[] certChain =
                    jceCredentials.getCertificateChain();
                certArray = encodeCertificateChain(certChain);
            }
        } catch (CertificateEncodingException e) {
            throw new PDFInvalidParameterException("Cannot get encoded certificate chain", e);
        } catch (CertificateException e) {
            throw new PDFInvalidParameterException("Cannot get encoded certificate chain", e);
        }

        return certArray;
    }
    
    private static byte[][] encodeCertificateChain(Certificate[] certChain) throws CertificateEncodingException, CertificateException
    {    
        // Each entry is cast to X509Certificate and DER-encoded in chain order; a null chain gives
        // null.
        if (certChain != null) {
            byte[][] certArray = new byte[certChain.length][];
            for (int i=0; i < certChain.length; i++) {
                certArray[i] = ((X509Certificate)certChain[i]).getEncoded();
            }
            return certArray;
        } else {
            return null;
        }
    }

    // Return true if certificate chain is available
    private boolean hasCertificateChain(Credentials credentials) {
        // Mirrors getEncodedCertificate's type split, so the answer matches the branch that will
        // encode the chain.
        if (credentials instanceof RSACredentials || credentials instanceof HSMCredentials) {
            RSACredentials rsaCredential =
                (RSACredentials)credentials;
            if (rsaCredential.getRSAX509CertChain() != null) {
                return true;
            }
        } else {
            JCECredentials jceCredentials = 
                (JCECredentials)credentials;
            Certificate[] certChain =
                jceCredentials.getCertificateChain();
            if (certChain != null) {
                return true;
            }
        }
        return false;        
    }
    
    @Override
    public PDFFilterBuildData setUpPDFFilterBuildPropValues() throws PDFSignatureException {
        try {
            PDFFilterBuildData filterBuildDictData =
                PDFFilterBuildData.newInstance(
                    signature.getPDFDocument());
            filterBuildDictData.setName(
                "AdobePDFJavaToolkit.PPKLite");
            filterBuildDictData.setPreRelease(false);
            
            // The build date and revision number come from the jar manifest; a missing date leaves
            // the Date entry unset.
            String buildRevNumber = JarManifestLoader.getInstance().getDate();
            String revNumber = JarManifestLoader.getInstance().getRevNumber();
            
            // A missing revision number is recorded as "0.0".
            if (revNumber == null) {
                revNumber = "0.0";
            }
            
            final String DEBUG_PREFIX = "DEBUG-";
            // The first six characters are dropped whenever the prefix appears; for example
            // "DEBUG-1.2" becomes "1.2".
            if (revNumber.indexOf(DEBUG_PREFIX) != -1) {
                filterBuildDictData.setRevNumber(revNumber.substring(DEBUG_PREFIX.length()));
            }else{
                filterBuildDictData.setRevNumber(revNumber);
            }
            if (buildRevNumber != null) {
                filterBuildDictData.setDate(buildRevNumber);
            }
            return filterBuildDictData;
        } catch( PDFInvalidDocumentException e ) {
            throw new PDFSignatureException("The pdf document is invalid", e);
        } catch( PDFIOException ioe ) {
            throw new PDFSignatureException("IOException encountered when setting filter build dict entries", ioe);
        } catch( PDFSecurityException se ) {
            throw new PDFSignatureException("Security exception encountered when obtaining the PDF document", se);
        }
    }    
    
    public boolean contentsDataValid(final InputByteStream istream, int sigOffset, int endOffset) throws IOException
    {
        // Every exit seeks the stream back to 0, so callers always get it rewound.
        istream.seek(sigOffset);
        char ch = (char)istream.read();
        // Example: ranges [0 1000 9002 2998] check '<' at 1000, '>' at 9001, and that bytes 1001
        // through 9000 hold no delimiter.
        if (ch != '<') {
            istream.seek(0);
            return false;
        }
        
        // Need to check for a trailer delimiter. The token offset
        // points to the location of a token relative to the start
        // of the entire document.
        istream.seek(endOffset);
        ch = (char)istream.read();
        if (ch != '>') {
            istream.seek(0);
            return false;
        }

        // Need to check that {token offset, final offset} does not
        // contain other hex tokens.
        istream.seek(sigOffset+1);
        // A delimiter inside the span means the ranges do not enclose exactly one hex string, so
        // the data is reported invalid.
        for (int currOffset = sigOffset+1; currOffset < endOffset; currOffset++) {
            ch = (char)istream.read();
            if (ch == '<' || ch == '>'){
                istream.seek(0);
                return false;
            }
        }
        istream.seek(0);
        return true;
    }
    
    boolean useA9Validation(SignatureOptions options){
        
        // Null options mean no A9 validation.
        if(options == null){
            return false;
        }
        return options.useA9Validation();
    }

    static int bufferSize = 32768;

    /**
     * This method iterates the fields list for the given document signature and 
     * resolves the locked field names as specified during signing.
     * 
     * @return List of strings consisting of locked field names, fully qualified for XFA.
     */
    private List<String> resolveLockedFields(final PDFDocument pdfDocument, 
                                             final SignatureFieldInterface certSigField, 
                                             boolean lockTemplateRefsInCertifyingField,
                                             XFADigSigWorkFlow workFlow)
            throws PDFInvalidDocumentException,
            PDFIOException,
            PDFSecurityException,
            PDFInvalidParameterException
    {
        SigFieldLock srcFldLock = certSigField.getFieldLock();
        // In the form model workflow with an XFA field, locked fields come from the XFA FieldMDP
        // algorithm; without an XFA document the result is null.
        if (workFlow.isFormModelWorkFlow() && certSigField.getXFAField() != null) {
            if (XFAService.getDocumentType(pdfDocument).isXFA()) {
                // Implicit locking for XFA documents: the FieldMDP algorithm
                // works out which fields will really be locked.
                FieldMDP fieldMdpAlg = new FieldMDP(pdfDocument, certSigField);
                List<String> lockedNames = fieldMdpAlg.applyFieldMDP(lockTemplateRefsInCertifyingField);
                // In static non-shell XFA documents the found names are also marked read-only on
                // the matching fields, through an Include lock.
                if (XFAService.getDocumentType(pdfDocument) == PDFDocument.PDFDocumentType.StaticNonShellXFA) {
                    if (lockedNames != null) {
                        String[] fieldNames = lockedNames.toArray(new String[lockedNames.size()]);
                        PDFFieldNode[] fieldNodes = PDFFieldUtils.searchFields(fieldNames, pdfDocument);
                        lockFields(PDFFieldAction.Include, fieldNodes, pdfDocument);
                    } else {
                        lockFields(PDFFieldAction.Include, null, pdfDocument);
                    }
                }
                // For an Exclude lock, the returned names are the algorithm's field names with
                // template references resolved, not the names from applyFieldMDP.
                if (srcFldLock.getFieldAction() == PDFFieldAction.Exclude) {
                    List<String> lockedFieldsList = new ArrayList<String>();
                    fieldMdpAlg.resolveTemplateReferencesInclude(fieldMdpAlg.populateFieldNames, lockedFieldsList, fieldMdpAlg.getManifestNode());
                    return lockedFieldsList;
                }
                return lockedNames;
            } else {
                return null;
            }
        }
        else {
            // The user may have explicitly set field locks using the signature options.
            // For the certifying field, the name of the field being signed is added
            // to the included fields.
            if (lockTemplateRefsInCertifyingField) {
                // Certifying signatures add the field being signed to an Include lock list before
                // locking.
                addFieldToLock(certSigField);
            }
            // This may be empty but thats ok. 
            List<String> fieldNamesList = srcFldLock.getFieldList();
            // A null field list leaves fieldNodes null, which lockFields accepts for All and
            // rejects in AcroForm documents for Include or Exclude.
            PDFFieldNode fieldNodes[] = null;
            if (fieldNamesList != null) {
                String[] fieldNamesArr = fieldNamesList.toArray(new String[fieldNamesList.size()]);
                fieldNodes = PDFFieldUtils.searchFields(fieldNamesArr, pdfDocument);
            }

            lockFields(srcFldLock.getFieldAction(), fieldNodes, pdfDocument);
            // We don't resolve template references for lock fields in normal docs.
            return fieldNamesList;
        }
    }

    private void addFieldToLock(SignatureFieldInterface certSigField)
            throws PDFInvalidDocumentException,
            PDFIOException,
            PDFSecurityException,
            PDFInvalidParameterException
    {
        boolean wasModified = false;
        SigFieldLock srcFldLock = certSigField.getFieldLock();
        List<String> fieldNamesList = srcFldLock.getFieldList();
        List<String> fieldNamesToLock = null;
        // Only Include locks change: the existing names are copied and the field's qualified name
        // appended, and a null list becomes a one-name list; other actions are left as they are.
        if( srcFldLock.getFieldAction() == PDFFieldAction.Include) {
            fieldNamesToLock = new ArrayList<String>();
            if (fieldNamesList != null) {
                if (fieldNamesToLock.contains(certSigField.getQualifiedName()) == false) {
                    int i = 0;
                    while (i < fieldNamesList.size()) {
                        fieldNamesToLock.add(fieldNamesList.get(i));
                        i++;
                    }
                    fieldNamesToLock.add(certSigField.getQualifiedName());
                    wasModified = true;
                }
            } else {
                fieldNamesToLock.add(certSigField.getQualifiedName());
                wasModified = true;
            }
        }
        // The new list is stored on the lock, and the lock is set back on the field.
        if (wasModified) {
            srcFldLock.setFieldList(fieldNamesToLock);
            certSigField.setFieldLock(srcFldLock);        
        }
    }

    private SignatureValidationStatus verifySignature(PDFDocument pdfDoc,
                                                      XFADigSigWorkFlow workFlow,
                                                      PDFSignature signature,
                                                      SignatureOptions options,
                                                      SignatureServiceProvider spi)
            throws PDFSignatureException
    {
        try {
            final SignatureFieldInterface sigField = workFlow.getSignatureField();
            // With a field, validation requires it to be signed and uses the field's own
            // signature, ignoring the signature argument; without one, the argument is used.
            if (sigField != null) {
                if (sigField.isSigned()) {
                    this.signature =
                        sigField.getPDFField().getPDFFieldSignature().getSignature();
                }
                else {
                    throw new PDFSignatureException(
                        "Signature Field passed for validation is not signed.");
                }
            } else {
                this.signature = signature;
            }
            this.sigField = sigField;

            PDFSignature pdfSig = this.signature;
            this.pdfDoc = pdfDoc;

            final SignatureValidationStatus status =
                new SignatureValidationStatus(this.signature);

            // The certificates stored in the signature are handed to the verifier, which the
            // sub-filter picks from the factory.
            byte[][] certificates = this.signature.getCertificates();

            // Create the verifier using the spi.
            VerifierFactory verifierFactory = VerifierFactory.newInstance(
                    PDFSignatureSubFilter.getInstance(this.signature.getSubFilterName()));
            Verifier verifier = verifierFactory.newVerifier(spi, certificates);

            // This local array shadows the ranges field, so validation reads the stored ByteRange
            // and leaves the signing state untouched.
            long ranges[] = this.signature.getByteRanges();
            if (ranges == null)
            {
                throw new PDFInvalidParameterException("Missing byterange entry for signature");
            }

            InputByteStream istream = null;
            InputStream lsInputStream =  null;
            InputByteStream lsOrigStream = null;
            boolean truthVal = false;
            try {
                istream = pdfDoc.getCosDocument().getStream();
                // The Contents span runs from ranges[1] to ranges[2]-1; when it is not a single
                // hex string, verification is skipped and the byte range is reported invalid.
                truthVal = contentsDataValid(istream, (int) ranges[1], (int) (ranges[2] - 1));
                if (truthVal == true) {                    
                    lsOrigStream = new RangeInputByteStream(istream, ranges);
                    byte[] signatureBytes = SignatureUtils.getContents(this.signature);
                    
                    lsInputStream = lsOrigStream.toInputStream();
                    // Verify the signature
                    truthVal = verifier.verify(lsInputStream, signatureBytes);
                }
            } finally {
                // The nested finally blocks close each stream in turn, the document stream last,
                // even if an earlier close throws.
                try {
                    if (lsInputStream != null) {
                        lsInputStream.close();
                    }
                } finally {
                    try {
                        if (lsOrigStream != null) {
                            lsOrigStream.close();
                        }                        
                    } finally {
                        if (istream != null) {
                            istream.close();
                        }
                    }
                } 
            }   
            status.setByteRangeValid(truthVal);

            boolean useA9Validation = useA9Validation(options);

            // Run the modification analysis if the signature verifies and A9 validation
            // is requested, the signature is a certification signature, it has FieldMDP
            // restrictions, or the document is an XFA document.
            if (truthVal == true && 
                    (useA9Validation ||
                    SignatureUtils.isAuthorSignature(pdfSig) ||
                    SignatureUtils.hasFieldMDPRestrictions(pdfSig) || 
                    isXFADocument())) {
                analyzeDocumentModifications(workFlow, options, status);
            }
            return status;                    
        } catch (PDFIOException ioe) {
            throw new PDFSignatureException( "IO exception with the signature being verified", ioe);
        } catch( IOException ioe ) {
            throw new PDFSignatureException( "IO exception with the signature being verified", ioe);
        } catch( PDFInvalidDocumentException ide ) {
            throw new PDFSignatureException("The PDF document to be verified is invalid", ide);
        } catch( PDFConfigurationException ce ) {
            throw new PDFSignatureException("Problem with the configuration of the third party rsa libs", ce);
        } catch( PDFInvalidParameterException ipe ) {
            throw new PDFSignatureException("Invalid parameter found while validating signature", ipe);
        } catch( PDFSecurityException se ) {
            throw new PDFSignatureException("Security exception with the PDF document to be verified", se);
        }
    }
    
    @Override
    public SignatureValidationStatus validate(final PDFDocument pdfDoc,
                                              final SignatureFieldInterface sigField,
                                              final SignatureOptions options, 
                                              final SignatureServiceProvider spi)
            throws PDFSignatureException
    {
        // Validation runs in the form model workflow with no signature argument, so the signature
        // always comes from the field.
        FormModelWorkFlow formModelWorkFlow = new FormModelWorkFlow(sigField);
        return verifySignature(pdfDoc, formModelWorkFlow, null, options, spi);
    }    
}
