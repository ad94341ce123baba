/*
 * Checks a PDF signature field, signs it, and then finds byte offsets inside the written signature
 * dictionaries. Callers first run performPreSignValidations, which rejects unusable fields,
 * credentials and seed values and fills in default SignatureOptions, and then pass the returned
 * options to doSigning. doSigning resolves the save version and builds a SignatureHandler: it
 * picks the sub-filter, digest and signing algorithm and checks them against the field's seed
 * value. It then creates the signature dictionary, lets the XFA workflow prepare it, saves through
 * SignatureDocumentProxy and has the handler write the signature into the saved bytes.
 * SignatureOptions is the shared state: helpers store their choices in it, and its signing type is
 * cleared at the end.
 */
package com.adobe.pdfjt.services.digsig.impl;

import com.adobe.internal.io.ByteWriter;
import com.adobe.internal.io.stream.InputByteStream;
import com.adobe.internal.io.stream.OutputByteStream;
import com.adobe.pdfjt.Version;
import com.adobe.pdfjt.core.cos.CosContainer;
import com.adobe.pdfjt.core.credentials.Credentials;
import com.adobe.pdfjt.core.credentials.impl.JCECredentials;
import com.adobe.pdfjt.core.credentials.impl.RSACredentials;
import com.adobe.pdfjt.core.exceptions.PDFConfigurationException;
import com.adobe.pdfjt.core.exceptions.PDFFontException;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidParameterException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.exceptions.PDFSignatureException;
import com.adobe.pdfjt.core.exceptions.PDFUnableToCompleteOperationException;
import com.adobe.pdfjt.core.types.ASName;
import com.adobe.pdfjt.pdf.digsig.PDFAppBuildData;
import com.adobe.pdfjt.pdf.digsig.PDFDocMDPPermissions;
import com.adobe.pdfjt.pdf.digsig.PDFDocumentTimeStampSignature;
import com.adobe.pdfjt.pdf.digsig.PDFLegalAttestation;
import com.adobe.pdfjt.pdf.digsig.PDFSignature;
import com.adobe.pdfjt.pdf.digsig.PDFSignatureFieldSeedValue;
import com.adobe.pdfjt.pdf.digsig.PDFSignatureFilter;
import com.adobe.pdfjt.pdf.digsig.PDFSignatureReference;
import com.adobe.pdfjt.pdf.digsig.PDFSignatureReferenceList;
import com.adobe.pdfjt.pdf.digsig.PDFSignatureSubFilter;
import com.adobe.pdfjt.pdf.digsig.PDFTransformParameters;
import com.adobe.pdfjt.pdf.digsig.PDFTransformParametersDocMDP;
import com.adobe.pdfjt.pdf.document.PDFDocument;
import com.adobe.pdfjt.pdf.document.PDFSaveIncrementalOptions;
import com.adobe.pdfjt.pdf.document.PDFSaveOptions;
import com.adobe.pdfjt.pdf.document.PDFVersion;
import com.adobe.pdfjt.pdf.interactive.forms.PDFFieldSignature;
import com.adobe.pdfjt.services.digsig.LegalScrubber;
import com.adobe.pdfjt.services.digsig.ObjectDigestMode;
import com.adobe.pdfjt.services.digsig.SigSeedValue;
import com.adobe.pdfjt.services.digsig.SignatureFieldInterface;
import com.adobe.pdfjt.services.digsig.SignatureFieldPDF;
import com.adobe.pdfjt.services.digsig.SignatureManager;
import com.adobe.pdfjt.services.digsig.SignatureOptions;
import com.adobe.pdfjt.services.digsig.SignatureOptionsDocMDP;
import com.adobe.pdfjt.services.digsig.SignatureUtils;
import com.adobe.pdfjt.services.digsig.SigningStatus;
import com.adobe.pdfjt.services.digsig.cryptoprovider.RSASigningUtils;
import com.adobe.pdfjt.services.digsig.digsigframework.SignatureHandler;
import com.adobe.pdfjt.services.digsig.digsigframework.impl.SignatureHandlerFactory;
import com.adobe.pdfjt.services.digsig.digsigframework.impl.SignatureHandlerPPKLite;
import com.adobe.pdfjt.services.digsig.digsigframework.impl.XFADigSigWorkFlow;
import com.adobe.pdfjt.services.digsig.spi.SignatureServiceProvider;
import com.adobe.pdfjt.services.xfa.XFADOMService;
import com.adobe.pdfjt.services.xfa.XFAProcessingOptions;
import com.adobe.pdfjt.services.xfa.XFAService;
import com.adobe.pdfjt.services.xfa.form.DocumentContext;
import com.adobe.pdfjt.services.xfa.form.XFAPlugin;
import com.peldevo.shaded.com.rsa.certj.cert.CertificateException;

import java.io.IOException;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SigningUtils
{    
	/**
	 * Kind of signing requested, which drives sub-filter choice, certification checks and version
	 * rules: the two Certification values are what isCertification tests, the two CADES values are
	 * what isCadesSigning tests, and DocumentTimeStamp and UsageRights get their own sub-filter
	 * and version handling.
	 */
	public static enum SigningType {
		UsageRights,
		DocumentTimeStamp,
		CADESDetachedSigning,
		CADESDetachedCertification,
		OrdinaryCertification,		
		OrdinarySigning
	};

    public SigningUtils()
    {
    }

    /**
     * Rejects a missing signature field, missing or unsupported credentials, a document still
     * flagged NeedAppearances, and a read-only field. It then returns the options to sign with,
     * which is a new object when sigOptions is null, so callers must use the return value.
     * Certification-type options must be SignatureOptionsDocMDP, because the certification branch
     * casts to it.
     */
    public static SignatureOptions performPreSignValidations(
        XFADigSigWorkFlow workflow,
        Credentials credentials,
        SignatureOptions sigOptions,
        SigningType signingType)
        throws PDFInvalidParameterException,
            PDFInvalidDocumentException,
            PDFIOException,
            PDFSecurityException
    {
        SignatureFieldInterface sigField = workflow.getSignatureField();
        if (sigField == null)
        {
            throw new PDFInvalidParameterException("Signing requires a signature field.");
        }
        if (credentials == null)
        {
            throw new PDFInvalidParameterException("Signing requires credentials.");
        }
        // Only JCECredentials and RSACredentials pass; any other Credentials subtype stops here,
        // before the document is touched.
        if (!isSupportedCredentialType(credentials))
        {
            throw new PDFInvalidParameterException("Signing does not support this credential type");
        }        
        PDFDocument pdfDoc = sigField.getPDFDocument();
        // procureInteractiveForm is used, so this check also works on a document that had no
        // AcroForm yet.
        if (pdfDoc.requireCatalog().procureInteractiveForm().getNeedAppearances())
        {
            throw new PDFInvalidDocumentException("Appearances need to be generated before the signing process and the NeedAppearances flag turned off.");
        }
        if (sigField.isReadOnly())
        {
            throw new PDFInvalidParameterException("Supplied signature field is read only. Cannot proceed with signing.");
        }
        if (sigOptions == null)
        {
            // Default certification options allow form changes; a dynamic XFA document also gets
            // lean document generation.
            if (signingType == SigningType.OrdinaryCertification
                || signingType == SigningType.CADESDetachedCertification)
            {
                sigOptions = SignatureOptionsDocMDP.newInstance();                
                ((SignatureOptionsDocMDP) sigOptions).setDocMDPPermissions(PDFDocMDPPermissions.FormChanges);
                if (XFAService.getDocumentType(sigField.getPDFDocument()).isDynamic())
                {
                    ((SignatureOptionsDocMDP) sigOptions).enableLeanDocumentGeneration();
                }
            }
            else
            {
                sigOptions = SignatureOptions.newInstance();
            }
        }
		// For an RSACredentials holder whose private key algorithm is EC, the digest comes from
		// the certificate's signature algorithm name: only the part before the first "/" is kept,
		// so a name "A/B" gives digest method "A". This runs even for caller-supplied options and
		// replaces any digest they held.
		if (credentials instanceof RSACredentials) {
			if(((RSACredentials) credentials).getJSAFEPrivateKey().getAlgorithm().equals("EC")) {
				try {
					String digestAlgo = ((RSACredentials) credentials)
							.getRSAX509Cert().getSignatureAlgorithm();
					sigOptions.setDigestMethod(digestAlgo.split("/")[0]);
				} catch (CertificateException e) {
					throw new PDFInvalidParameterException(
							"Digest method in ECDSA signature has invalid format.");
				}
			}
		}
        // A signing type already present in the options wins over the signingType argument;
        // doSigning clears it afterwards so the options can be reused.
        if (sigOptions.getSigningType() == null)
        {
            sigOptions.setSigningType(signingType);
        }
        
        SigSeedValue seedValue = sigField.getSeedValue();
        // Certification fails on an already certified document, on a seed MDP level that differs
        // from the options' DocMDP permissions, and on a seed that forbids certifying. Ordinary
        // signing fails only when the seed forbids it.
        if(isCertification(sigOptions))
        {	
        	SignatureManager sigManager = SignatureManager.newInstance(sigField.getPDFDocument());
        	if(sigManager.isDocCertified())
        	{
        		throw new PDFInvalidParameterException("Document is already certified.");        		
        	}
			// Seed value can specify a MDP value. If it does, and it does not
			// match the one in the sigOptions, we have a validation error.
			PDFDocMDPPermissions seedPerm = getSeedDocMDPPermissions(seedValue);
			// A cast that needs certification options to be SignatureOptionsDocMDP; anything else
			// throws ClassCastException here.
			PDFDocMDPPermissions optionsPerm = ((SignatureOptionsDocMDP) sigOptions)
					.getDocMDPPermissions();
			if (seedPerm != null && seedPerm != optionsPerm) {
				throw new PDFInvalidParameterException(
						"Signature field seed value does not allow DocMDP \""
								+ optionsPerm + "\" setting.");
			}
			if (!allowsCertification(seedValue)) {
				throw new PDFInvalidParameterException(
						"Signature field seed value does not allow certifying.");
			}
		} 
        else 
        {
			if (!allowsOrdinarySigning(seedValue)) {
				throw new PDFInvalidParameterException(
						"Signature field seed value does not allow ordinary signing.");
			}
		}
        return sigOptions;
    }
    
	/**
	 * Seed MDP level 0 is the only value that permits ordinary signing; with no seed or no MDP
	 * entry it is always permitted. Example: MDP 2 gives false, MDP 0 gives true.
	 */
	private static boolean allowsOrdinarySigning(SigSeedValue seed)
            throws PDFInvalidDocumentException, PDFSecurityException,
            PDFIOException {
        if (seed != null) {
            Integer iMDPLevel = seed.getMDP();
            if (iMDPLevel != null) {
                return iMDPLevel == 0;
            }
        }
        // If there was no seed value, then general rule is ordinary signing is allowed
        return true;
    }

	/**
	 * Certification is permitted for seed MDP levels 1 to 3 inclusive. Example: MDP 3 gives true,
	 * while MDP 0 or 4 gives false. Without a seed or MDP entry it is permitted.
	 */
	private static boolean allowsCertification(SigSeedValue seed)
            throws PDFInvalidDocumentException, PDFSecurityException,
            PDFIOException {
        if (seed != null) {
            Integer iMDPLevel = seed.getMDP();
            if (iMDPLevel != null) {
                return iMDPLevel > 0 && iMDPLevel < 4;
            }
        }
        // If there was no seed value, then general rule is certification is allowed
        return true;
    }
    
    /**
     * Maps the seed's MDP integer to a PDFDocMDPPermissions instance; null means the seed sets no
     * constraint, which the caller treats as "any permission level".
     */
    private static PDFDocMDPPermissions getSeedDocMDPPermissions(SigSeedValue seed) throws PDFInvalidDocumentException, PDFSecurityException, PDFIOException
    {
        if (seed != null)
        {
            Integer iMDPLevel = seed.getMDP();
            if (iMDPLevel != null)
            {
                return PDFDocMDPPermissions.getInstance(iMDPLevel);                
            }
        }
        return null;
    }
    
    /**
     * Runs after the sub-filter has been resolved, which may come from the seed value. CADES
     * signing must end up with ETSICADESDetached and a document timestamp with ETSIRFC3161. Other
     * signing types are not checked here.
     */
    private static void validateSubFilter(SignatureOptions sigOptions) throws PDFInvalidParameterException 
    {        
        if (isCadesSigning(sigOptions))
        {
            if (sigOptions.getSubFilter() != PDFSignatureSubFilter.ETSICADESDetached)
            {
                throw new PDFInvalidParameterException("sigOptions contains sub filter which has a subfilter different than that for CADES");
            }
        }
        else if (sigOptions.getSigningType() == SigningType.DocumentTimeStamp)
        {
            if (sigOptions.getSubFilter() != PDFSignatureSubFilter.ETSIRFC3161)
            {
                throw new PDFInvalidParameterException("sigOptions contains sub filter which has a subfilter different than that for DTS");
            }
        }
    }
    
    /**
     * Builds the PPKLite signature handler and writes the resolved sub-filter, digest method,
     * signature algorithm and default save options into sigOptions. Each step may throw before
     * anything is written to the document. sigField may be null, in which case no seed value
     * applies.
     */
    private static SignatureHandler createSignatureHandler(
        SignatureFieldInterface sigField,
        SignatureOptions sigOptions,
        ByteWriter byteWriter,
        Credentials credentials,
        PDFDocument pdfDocument)
        throws PDFInvalidDocumentException,
            PDFSecurityException,
            PDFIOException,
            PDFInvalidParameterException,
            PDFSignatureException
    {
        // value from the seed dictionary overrides the value specified in application
        SigSeedValue seedValue = null;
        if (sigField != null)
        {
            seedValue = sigField.getSeedValue();
        }
        SeedValueEnforcer seedValueEnforcer = new SeedValueEnforcer();
        // The enforcer gets first say; only when it returns null is the sub-filter chosen from the
        // signing type.
        PDFSignatureSubFilter subFilter = seedValueEnforcer.enforceSignatureHandlerSeed(seedValue, sigOptions.getSubFilter());
        if(subFilter == null)
        {
            subFilter = selectSubFilter(sigField, sigOptions);
        }
        // Stored before validateSubFilter, which reads it back from sigOptions.
        sigOptions.setSubFilter(subFilter);
        validateSubFilter(sigOptions);                        
        
        // Handlers are always taken from the Adobe.PPKLite factory, keyed by the sub-filter's
        // name.
        SignatureHandler sigHandler = SignatureHandlerFactory.getSignatureHandlerFactory(PDFSignature.k_Adobe_PPKLite.asString(true)).getSignatureHandler(subFilter.getValue());
        
        // If the developer wants to timestamp their signature, we should check they can. 
        if (sigOptions.isApplyTimestamp())
        {                    
            // Throws if the handler cannot timestamp under this sub-filter; only then is the
            // options' provider handed to the handler.
            checkTimeStampSupport(sigHandler, subFilter); 
            sigHandler.setTimeStampProvider(sigOptions.getTimeStampProvider()); 
        }

        // If the developer wants to embed the revocation information, we should check they can.
        if (sigOptions.embedRevocationInfo())
        {                    
            checkRevocationInfoSupport(sigHandler, subFilter);
            sigHandler.setRevocationInfoProvider(sigOptions.getRevocationInfoProvider());
        }
        
        // Produces either the caller's digest, when the handler supports it for this sub-filter,
        // or the handler's default digest.
        String digestAlgorithm = resolveDigestMethod(sigHandler, sigOptions.getDigestMethod(), subFilter);
        sigOptions.setDigestMethod(digestAlgorithm);
        
        // Document timestamps (ETSIRFC3161) skip the signing algorithm and the signature seed
        // enforcement, since no credentials sign them here.
        if (subFilter != PDFSignatureSubFilter.ETSIRFC3161)
        {
            String signingAlgorithm = resolveSignatureAlgorithm(credentials, sigHandler, subFilter);
            sigOptions.setSignatureAlgorithm(signingAlgorithm);
            // A DSA algorithm replaces whatever digest was resolved above with SHA-1.
            if(sigOptions.getSignatureAlgorithm().equalsIgnoreCase("DSA")) {
				sigOptions.setDigestMethod(PDFSignature.k_SHA1.asString(true));
			}
            
            // The enforcer receives sigOptions after the algorithm and digest have been set, so it
            // checks the final values.
            seedValueEnforcer.enforceSignatureSeedValue(seedValue, credentials, sigOptions, subFilter, pdfDocument);
                                             
        }

        // Also fills in incremental save options when none were given, which later steps rely on.
        checkSaveOptions(sigOptions, byteWriter, pdfDocument);
        
        PDFVersion pdfVersion = validatePdfVersion(sigOptions, pdfDocument);               
        
        // Build data set on the options is rejected for save versions below 1.5.
        if (pdfVersion.lessThan(PDFVersion.v1_5) && sigOptions.getAppBuildData() != null)
        {
            throw new PDFInvalidParameterException("Build data dictionary can be set only for PDF 1.5 and higher");   
        }

		return sigHandler;
    }
    
    /**
     * Returns the requested digest if the handler accepts it for the sub-filter, and throws if it
     * does not; a null request falls back to the handler's default.
     */
    private static String resolveDigestMethod(SignatureHandler sigHandler, String digestMethod, PDFSignatureSubFilter selectedSubFilter) throws PDFSignatureException
    {
        String resolvedDigestMethod = null;
        if (digestMethod != null) 
        {
            if (sigHandler.isDigestMethodSupported(selectedSubFilter.getValue(), digestMethod))
            {
                resolvedDigestMethod = digestMethod;
            }
            else
            {
                // Digest method requested, but it isn't supported by subfilter 
                // Return error                     
                throw new PDFSignatureException("The subfilter " + selectedSubFilter + " does not support requested byte range digest " + digestMethod);
            }
        }
        else
        {
            resolvedDigestMethod = sigHandler.getDefaultDigestMethod();
        }
        return resolvedDigestMethod;
    }
	
    /**
     * Starts from "RSA". RSACredentials take the key algorithm from their X.509 certificate. For
     * JCECredentials any key algorithm name containing "DSA" maps to "DSA". The handler must
     * support the result for the sub-filter or a PDFSignatureException is thrown.
     */
    private static String resolveSignatureAlgorithm(Credentials credentials, SignatureHandler sigHandler, PDFSignatureSubFilter selectedSubFilter) throws PDFInvalidParameterException, PDFSignatureException
    {
        String sigAlgo = "RSA";
        
        if (credentials instanceof RSACredentials)
        {
            sigAlgo = RSASigningUtils.getKeyAlgorithm(((RSACredentials) credentials).getRSAX509Cert());
        }
        else if (credentials instanceof JCECredentials)
        {
            // DSA keys sign with DSA, all other keys with RSA
            String alg = ((JCECredentials) credentials).getPrivateKey().getAlgorithm();
            if(alg.indexOf("DSA") != -1) {            	
            	sigAlgo = "DSA";            	
            }else
            {     
            	sigAlgo = "RSA";	            		
			}  
        }
        
        if (!sigHandler.isSignatureAlgorithmSupported(selectedSubFilter.getValue(), sigAlgo))
        {
            throw new PDFSignatureException("The subfilter " + selectedSubFilter + " does not support signature algorithm " + sigAlgo);
		}

        return sigAlgo;
    }
    
    private static void checkRevocationInfoSupport(SignatureHandler sigHandler,
                                                   PDFSignatureSubFilter subFilter)
        throws PDFSignatureException
    {
        // Asked only when the options request embedded revocation info; the error names the
        // sub-filter.
        if (!sigHandler.supportsEmbeddingRevocationInfo(subFilter.getValue()))
        {
            throw new PDFSignatureException("The subfilter " + subFilter +
                                            " does not support embedding of revocation information");
        }
    }    
    
    private static void checkTimeStampSupport(SignatureHandler sigHandler,
                                              PDFSignatureSubFilter subFilter)
        throws PDFSignatureException
    {
        if (!sigHandler.supportsTimeStamping(subFilter.getValue()))
        {
            throw new PDFSignatureException("The subfilter " + subFilter +
                                            " does not support timestamping");
        }
    }    
      
    
    /**
     * Defaults the save options to incremental and stores them back in sigOptions. A null
     * byteWriter is allowed only for an incremental save that the document can do in place.
     * UsageRights signing also needs a target version of at least 1.6, taken from the save options
     * or else the original version.
     */
    private static void checkSaveOptions(SignatureOptions sigOptions,
                                         ByteWriter byteWriter,
                                         PDFDocument pdfDocument)
        throws PDFInvalidParameterException,
            PDFIOException,
            PDFSecurityException,
            PDFInvalidDocumentException
    {
        PDFSaveOptions saveOptions = sigOptions.getSaveOptions();
        if (saveOptions == null)
        {
            saveOptions = PDFSaveIncrementalOptions.newInstance();
        }
        sigOptions.setSaveOptions(saveOptions);

        // Example: non-incremental save options with a null byteWriter throw, and so do
        // incremental options on a document that cannot be saved in place.
        if (byteWriter == null &&
            (!(saveOptions instanceof PDFSaveIncrementalOptions) || !pdfDocument.canIncrementallySaveInPlace()))
        {
            throw new PDFInvalidParameterException("All signing operations require an output ByteWriter when not using \"in place\" incremental save.");
        }        
        if (sigOptions.getSigningType() == SigningType.UsageRights)
        {
            PDFVersion resolvedVersion;
            if (saveOptions.containsVersion())
            {
                resolvedVersion = saveOptions.getVersion();
            }
            else
            {
                resolvedVersion = pdfDocument.getOriginalVersion();
            }
            if (resolvedVersion.lessThan(PDFVersion.v1_6))
            {
               throw new PDFInvalidParameterException("Document must be saved to PDF 1.6 in order to apply UR3 usage rights."); 
            }
        }
    }
    
    /**
     * Creates the signature dictionary: a document timestamp signature for ETSIRFC3161, otherwise
     * an Adobe.PPKLite signature with the chosen sub-filter. Certification adds a DocMDP
     * reference, and UsageRights with transform parameters adds a UR3 reference. Either reference
     * list replaces any references on the dictionary.
     */
    private static PDFSignature createSignature(
        SignatureOptions sigOptions,
        PDFDocument pdfDocument,
        Object transformParameters)
        throws PDFInvalidDocumentException,
            PDFIOException,
            PDFSecurityException,
            PDFInvalidParameterException
    {

        PDFSignature sigDict = null;
        if (sigOptions.getSubFilter() == PDFSignatureSubFilter.ETSIRFC3161)
        {
            sigDict = PDFDocumentTimeStampSignature.newInstance(pdfDocument);
        }
        else
        {
            sigDict = PDFSignature.newInstance(pdfDocument, PDFSignatureFilter.AdobePPKLite, sigOptions.getSubFilter());
        }

        // To make or not make a signature a certification signature, you need
        // to add in a PDFSignatureReference with a PDFTransformParametersDocMDP transform
        // with the specified MDP.
        if (isCertification(sigOptions))
        {
            // A signature that is already an author signature gets no further DocMDP reference
            if (!SignatureUtils.isAuthorSignature(sigDict))
            {
                PDFDocMDPPermissions docMDP = null;
                // Permissions and transform digest stay null when the options do not set them;
                // both are passed on as null.
                if (((SignatureOptionsDocMDP)sigOptions).hasPermissions())
                {
                    docMDP = ((SignatureOptionsDocMDP)sigOptions).getDocMDPPermissions();
                }
                
                String transformMethod = null;
                if (((SignatureOptionsDocMDP)sigOptions).hasTransformDigestMethod())
                {
                    transformMethod = ((SignatureOptionsDocMDP)sigOptions).getTransformDigestMethod();
                }
                addDocMDPReference(sigDict, transformMethod, docMDP, pdfDocument, sigOptions);
            }
        }
        else if (sigOptions.getSigningType() == SigningType.UsageRights
        		&& transformParameters != null)
        {
            // The caller's transformParameters object must be a PDFTransformParameters, because it
            // is cast when attached to the reference.
            PDFSignatureReference sigRef = PDFSignatureReference.newInstance(pdfDocument, PDFSignature.k_UR3);
            //Adding reference to signature reference list
            PDFSignatureReferenceList refList = PDFSignatureReferenceList.newInstance(pdfDocument);
            refList.add(sigRef);
            sigDict.setReferences(refList);
            //Setting transform parameters for reference
            sigRef.setPDFTransformParameters((PDFTransformParameters)transformParameters);
        }

        return sigDict;
    }
    
    /**
     * Attaches a single-entry reference list whose reference uses the DocMDP transform with the
     * given permissions. A digest method is written on the reference only when the options ask for
     * an object digest mode other than None.
     */
    private static void addDocMDPReference(PDFSignature sigDict,
                                           String transformMethod,
                                           PDFDocMDPPermissions docMDP,
                                           PDFDocument pdfDocument,
                                           SignatureOptions sigOptions)
        throws PDFInvalidDocumentException,
            PDFIOException,
            PDFSecurityException
    {
        PDFSignatureReference sigRef = PDFSignatureReference.newInstance(pdfDocument, PDFSignature.k_DocMDP);
        //Adding reference to signature reference list
        PDFSignatureReferenceList refList = PDFSignatureReferenceList.newInstance(pdfDocument);
        refList.add(sigRef);
        sigDict.setReferences(refList);
        if (sigOptions.hasObjectDigestMode() && sigOptions.getObjectDigestMode() != ObjectDigestMode.None)
        {
            if (transformMethod == null)
            {
                // MD5 is the fallback when object digests are on but no transform digest method
                // was given.
                transformMethod = PDFSignature.k_MD5.asString(true);
            }
            sigRef.setDigestMethod(transformMethod);
        }

        //Setting transform parameters for reference
        PDFTransformParametersDocMDP sigRefXFrmParam = PDFTransformParametersDocMDP.newInstance(pdfDocument, docMDP);
        // The transform parameter dictionary is given version "1.2".
        sigRefXFrmParam.setVersion("1.2");
        sigRef.setPDFTransformParameters(sigRefXFrmParam);
    }
   
    /**
     * Used only when the seed enforcer chose nothing. DocumentTimeStamp and both CADES types get
     * fixed sub-filters. OrdinarySigning and OrdinaryCertification read the field's seed value,
     * while UsageRights ignores it. A null signing type would make the switch throw.
     */
    private static PDFSignatureSubFilter selectSubFilter(
        SignatureFieldInterface sigField,
        SignatureOptions sigOptions)
        throws PDFInvalidDocumentException,
            PDFIOException,
            PDFSecurityException,
            PDFInvalidParameterException
    {
        PDFSignatureSubFilter subFilter = null;
        switch(sigOptions.getSigningType())
        {
            case DocumentTimeStamp:
            {
                subFilter = PDFSignatureSubFilter.ETSIRFC3161;
                break;
            }
            case UsageRights:
            {
                // Usage rights signatures do not use the field's seed value
                subFilter = selectSubFilterFromSeed(null);
                break;
            }
            case OrdinarySigning:
            {                
                subFilter = selectSubFilterFromSeed(sigField.getSeedValue());
                break;
            }
            case CADESDetachedSigning:
            case CADESDetachedCertification:
            {
                subFilter = PDFSignatureSubFilter.ETSICADESDetached;
                break;
            }
            case OrdinaryCertification:
            {
                subFilter = selectSubFilterFromSeed(sigField.getSeedValue());
                break;
            }         
            
        }
        return subFilter;
    }    
    
    /**
     * Uses the seed's sub-filter list only when the seed's kSubFilter flag marks it as required.
     * It picks the first non-null entry that PPKLite supports and throws if none qualifies. In
     * every other case the result is PKCS7Detached. Example: a required list whose first entry is
     * unsupported and second supported yields the second.
     */
    private static PDFSignatureSubFilter selectSubFilterFromSeed(SigSeedValue seedValue)
        throws PDFInvalidDocumentException,
            PDFIOException,
            PDFSecurityException,
            PDFInvalidParameterException
    {
        PDFSignatureSubFilter subFilter = null;
        if (seedValue != null)
        {
            int flags = seedValue.getFlags();
            List subfilterList = seedValue.getSubFilters();
            ASName subfilters[] = null;
            if (subfilterList != null)
            {
                // The raw list is expected to hold ASName elements; another element type fails in
                // toArray.
                subfilters  = (ASName[])subfilterList.toArray(new ASName[0]);
            }
            // Bit test on the seed flags; only this bit decides whether the list is binding.
            boolean subfiltersRequired = ((flags & PDFSignatureFieldSeedValue.kSubFilter) == PDFSignatureFieldSeedValue.kSubFilter);

            // When the seed value requires its sub-filters, the first supported
            // one of them shall be used to sign.
            if ((subfilters != null) && subfiltersRequired)
            {
                for (int i = 0; i < subfilters.length; i++)
                {
                    if ((subfilters[i] != null) && (SignatureHandlerPPKLite.isSubFilterSupported(subfilters[i])))
                    {
                        subFilter = PDFSignatureSubFilter.getInstance(subfilters[i]);
                        break;
                    }
                }
                if (subFilter == null)
                {
                    throw new PDFInvalidParameterException("None of the subfilters specified by the signature seed value are available.");
                }
            }
        }
        if (subFilter == null)
        {
            // Without a required seed value subfilter, we use the default
            // subfilter of PDFSignatureSubFilter.PKCS7Detached type
            subFilter = PDFSignatureSubFilter.PKCS7Detached;
        }
        return subFilter;
    }
    
    /**
     * Returns true, meaning "continue", when the event is not in the options' event set or the set
     * is null; otherwise it defers to dispatchEvent.
     */
    private static boolean dispatchSigningEvent(SignatureFieldInterface sigField,
                                                SignatureOptions sigOptions,
                                                XFAProcessingOptions.SigningEvent eventName,
                                                PDFDocument pdfDocument) throws PDFSecurityException,
                                                                                PDFInvalidDocumentException,
                                                                                PDFIOException,
                                                                                PDFInvalidParameterException
    {   
        // Only events requested in the signing options are dispatched.
        EnumSet signEvents = sigOptions.getSigningEventsList();
        if ((signEvents != null) && (signEvents.contains(eventName)))
        {
            return dispatchEvent(sigField, eventName, pdfDocument);
        }
        return true;
    }
    
    /**
     * Non-XFA documents always return true. PRESAVE and POSTSAVE call the XFA plugin's save hooks
     * and return true. PRESIGN and POSTSIGN go through the document context as will-sign or
     * did-sign notifications, and only then can a false result arise. This happens only when a
     * context exists and the form DOM has been created.
     */
    private static boolean dispatchEvent(   SignatureFieldInterface sigField,
                                        XFAProcessingOptions.SigningEvent eventName,
                                        PDFDocument pdfDocument) throws PDFSecurityException,
                                                                        PDFInvalidDocumentException,
                                                                        PDFIOException,
                                                                        PDFInvalidParameterException
    {
        boolean status = true;
        if(XFAService.getDocumentType(pdfDocument).isXFA() == false)
        {
            status = true;
        }
        else
        {
            if(eventName == XFAProcessingOptions.SigningEvent.PRESAVE)
            {
                XFAPlugin.PDDocWillSaveExProc(pdfDocument);
            }
            else if(eventName == XFAProcessingOptions.SigningEvent.POSTSAVE)
            {
                XFAPlugin.PDDocDidSaveProc(pdfDocument);
            }
            else
            {
                //Process only PRESIGN and POSTSIGN
                DocumentContext docContext = DocumentContext.find(pdfDocument, true, null);
                if (docContext != null && XFADOMService.isFormDomCreated(pdfDocument))
                {
                    // The inner class instance must be created through docContext, which is why
                    // the docContext.new form is used.
                    DocumentContext.SignEventInfo stateInfo = docContext.new SignEventInfo();
                    stateInfo.sigField = sigField;
                    if (eventName == XFAProcessingOptions.SigningEvent.PRESIGN)
                    {
                        stateInfo.notificationID = DocumentContext.DSNotificationType.DSWillSign;
                    }
                    else    //POSTSIGN
                    {
                        stateInfo.notificationID = DocumentContext.DSNotificationType.DSDidSign;
                    }
                    
                    status = docContext.dispatchEvents(stateInfo);            

                }
            }
        }
        return status;
    }
    
    /**
     * Precedence: the document's pending to-save version, then a version in the save options, then
     * the document's original version. saveOptions may be null.
     */
    private static PDFVersion resolveSaveVersion(PDFSaveOptions saveOptions, PDFDocument pdfDocument)
            throws PDFIOException, PDFSecurityException,
            PDFInvalidDocumentException {
        PDFVersion saveVersion = pdfDocument.getToSaveVersion();
        if (saveVersion == null) {
            if (saveOptions != null && saveOptions.containsVersion()) {
                saveVersion = saveOptions.getVersion();
            } else {
                saveVersion = pdfDocument.getOriginalVersion();
            }
        }
        return saveVersion;
    }
    
    /**
     * Signatures need version 1.3 or later; certification needs 1.5 or later because it writes a
     * signature transform. Returns the resolved version so callers can run further checks on it.
     */
    private static PDFVersion validatePdfVersion(SignatureOptions sigOptions, PDFDocument pdfDocument) 
    throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, PDFInvalidParameterException {
    	PDFVersion resolvedVersion = resolveSaveVersion(sigOptions.getSaveOptions(), pdfDocument);
    	if (resolvedVersion.lessThan(PDFVersion.v1_3)) {
            throw new PDFInvalidParameterException("Digital signatures are only supported in PDF version 1.3 and later");
        }
    	if(isCertification(sigOptions)) {    		
    		if (resolvedVersion.lessThan(PDFVersion.v1_5)) {
    			throw new PDFInvalidParameterException("Signature transforms are only supported in PDF version 1.5 and later");
    		}
    	}    	
    	
    	return resolvedVersion;
    }
    
    /**
     * The build properties dictionary is written only for version 1.5 or later; below that the
     * signature gets none.
     */
    private static void setUpBuildProperties(SignatureHandler sigHandler, PDFVersion resolvedVersion, SignatureOptions sigOptions, PDFSignature sigDict)
            throws PDFInvalidParameterException,
            PDFSignatureException, PDFInvalidDocumentException,
            PDFIOException, PDFSecurityException {
        if ((!resolvedVersion.lessThan(PDFVersion.v1_5))) {
            // Combines the handler's filter build values with the options' application build data;
            // the two null arguments leave the remaining build entries unset.
            sigDict.setPDFBuildPropDictionary(sigHandler.setUpPDFFilterBuildPropValues(), sigOptions.getAppBuildData(), null, null);
        }
    }
    
    /**
     * Runs the full signing sequence on options that have already been through
     * performPreSignValidations. If the PRESIGN event returns false, the status is CANCELLED and
     * nothing is saved. The POSTSIGN event and the signing-type reset run in the outer finally
     * whether or not signing succeeds.
     */
    public static SigningStatus doSigning(XFADigSigWorkFlow workFlowAgent, SignatureOptions sigOptions, Credentials credentials, ByteWriter byteWriter, SignatureServiceProvider signatureServiceProvider, PDFDocument pdfDocument, Object transformParameters)
            throws PDFInvalidDocumentException,
            PDFIOException,
            PDFFontException,
            PDFSecurityException,
            PDFConfigurationException,
            PDFSignatureException,
            PDFInvalidParameterException,
            PDFUnableToCompleteOperationException {
        // At this point the save options may still be null, since checkSaveOptions runs later
        // inside createSignatureHandler; resolveSaveVersion allows this.
        PDFVersion saveVersion = validatePdfVersion(sigOptions, pdfDocument);

        // For versions above 1.4, options without build data get one naming this library's
        // producer and version; caller-supplied build data is kept as is.
        if ((saveVersion.greaterThan(PDFVersion.v1_4)) && (sigOptions.getAppBuildData() == null)) {

            PDFAppBuildData buildData = PDFAppBuildData.newInstance(pdfDocument);
            buildData.setName(Version.getProducer());
            buildData.setRevNumber(Version.getVersion());
            sigOptions.setAppBuildData(buildData);
        }

        workFlowAgent.removeSigningEventsIfNotRequired(sigOptions);
        SignatureFieldInterface sigField = workFlowAgent.getSignatureField();
        // Must run before the signature dictionary is created: it fixes the sub-filter, digest,
        // algorithm and save options that createSignature and the save read from sigOptions.
        SignatureHandler signatureHandler = createSignatureHandler(sigField, sigOptions, byteWriter, credentials, pdfDocument);

		if (signatureServiceProvider != null) {
			sigOptions.registerSignatureServiceProvider(signatureServiceProvider);
		}
        
        SigningStatus sigStatus = new SigningStatus();
        
        try               
        {
            if(!dispatchSigningEvent(sigField, sigOptions, XFAProcessingOptions.SigningEvent.PRESIGN, pdfDocument))
            {
                sigStatus.setStatus(SigningStatus.Status.CANCELLED);
                return sigStatus;
            }

            // Bit 1 of the AcroForm SigFlags is the SignaturesExist flag in the PDF standard. It
            // is set only when a field is being signed and the bit is still clear.
            if ((sigField != null) && ((pdfDocument.getInteractiveForm().getSigFlags() & 0x1) == 0))
            {
                //append document level signature flag if required, basically first signature.
                SignatureFlags.signatureFieldAdded(pdfDocument);
            }
            
            PDFSignature sigDict = createSignature(sigOptions, pdfDocument, transformParameters);                    
            
            // Call the workFlowAgent
            workFlowAgent.prepareToSign(signatureHandler, pdfDocument, sigField, sigDict, sigOptions,credentials);

            // Set up the build properties dictionary.
            PDFVersion resolvedVersion = resolveSaveVersion(sigOptions.getSaveOptions(), pdfDocument);
            setUpBuildProperties(signatureHandler, resolvedVersion, sigOptions, sigDict);

            // Check if this is an author signature, and hydrate the legal attestation using the scrubber
            if (SignatureUtils.isAuthorSignature(sigDict))
            {
                // Build up a legal attestation      
            	
                SignatureOptionsDocMDP sigOptionsDocMDP = null;
                 if (sigOptions instanceof SignatureOptionsDocMDP)
                 {
                     sigOptionsDocMDP = (SignatureOptionsDocMDP) sigOptions;
                 }            	                        
                
                PDFLegalAttestation legalAttestation = null;
                if(resolvedVersion.lessThan(PDFVersion.v1_7))
                {
                	legalAttestation = LegalScrubber.newInstance(pdfDocument).generateLegalAttestation();
                }                
                else
                {
                	legalAttestation = PDFLegalAttestation.newInstance(pdfDocument);
                }
                
                 if (sigOptionsDocMDP != null && sigOptionsDocMDP.hasLegalAttestation())
                 {
                     String legalAttestationString = sigOptionsDocMDP.getLegalAttestation();
                     if (legalAttestationString.trim().length() > 0)
                     {
                         legalAttestation.setAttestation(legalAttestationString);
                     }
                 }
                 if (!legalAttestation.isEmpty())
                     pdfDocument.requireCatalog().setLegalAttestation(legalAttestation);
            }
            
            // When no writer was given, checkSaveOptions has already ensured an in-place
            // incremental save is possible, so the document's own in-place writer is used.
            if (byteWriter == null) 
            {
                byteWriter = pdfDocument.getCosDocument().getInPlaceByteWriter();
            }
            
            // Save the document here
            SignatureDocumentProxy sigDocumentProxy = null;
            InputByteStream inputByteStream = null;
            PDFSaveOptions saveOptions = sigOptions.getSaveOptions();
            try
            {
                // Pre-processing Hook to modify the document.             
                dispatchSigningEvent(sigField, sigOptions, XFAProcessingOptions.SigningEvent.PRESAVE, pdfDocument);
                
                // Save through the signature document proxy
                sigDocumentProxy = new SignatureDocumentProxy(pdfDocument);
                // The proxy is prepared with the options and workflow before saving, and postSave
                // is called on it in the finally block below.
                sigDocumentProxy.prepareSignatureSave(sigOptions, workFlowAgent);
                sigDocumentProxy.doSave(byteWriter, saveOptions);

                // This flushes the ByteWriter
                OutputByteStream outputByteStream = pdfDocument.getStreamManager().getOutputByteStream(byteWriter);
                // Flushing before the document stream is read back ensures the handler sees the
                // bytes just saved.
                outputByteStream.flush();
                
                inputByteStream = pdfDocument.getCosDocument().getStream();
                // Offsets are found in the saved bytes first; the handler then writes the
                // signature into the output, in that order.
                signatureHandler.calculateOffsetsAfterSave(inputByteStream);
                signatureHandler.writeSignatureAfterSave(sigOptions, outputByteStream);
                // Once the signature is written, the document is marked not dirty.
                pdfDocument.getCosDocument().markNotDirty();
            }
            catch (IOException ioe)
            {
                throw new PDFIOException("IO exception with the PDF document to be signed", ioe);
            }
            finally
            {
                try
                {
                    // Closing errors are swallowed so that postSave and the POSTSAVE event still
                    // run.
                    if (inputByteStream != null)
                    {
                        inputByteStream.close();
                    }
                }
                catch (IOException e)
                {
                    // ignored
                }
                finally
                {
                    try
                    {
                        if (sigDocumentProxy != null)
                        {
                            sigDocumentProxy.postSave(saveOptions);
                        }
                    }
                    finally
                    {
                        //Post-processing Hook to modify the document.             
                        dispatchSigningEvent(sigField, sigOptions, XFAProcessingOptions.SigningEvent.POSTSAVE, pdfDocument);
                    }
                }
            }
        }
        finally
        {
            try
            {
                dispatchSigningEvent(sigField, sigOptions, XFAProcessingOptions.SigningEvent.POSTSIGN, pdfDocument);
            }
            finally
            {
                // the signing type is only valid within the context of a single signing operation.
                // resetting it here will allow the SignatureOptions to be reused.
                sigOptions.setSigningType(null);
            }
        }
        return sigStatus;
    }

	/**
	 * True only for JCECredentials or RSACredentials; null is rejected as well, since instanceof
	 * is false for null.
	 */
	public static boolean isSupportedCredentialType(Credentials credentials) {
		return (credentials instanceof JCECredentials || credentials instanceof RSACredentials);
	}
    
    // Finds the offsets of the digest entries and of the DocMDP and FieldMDP names in one pass.
    public static Map computeAllDigestOffsetsOnce(CosContainer container) throws PDFIOException
    {
        // Asks findObjPos for two positions each of DigestLocation and DigestValue and one each of
        // DocMDP and FieldMDP. getDigestLocationArrayOffset and getDigestStringOffset read the
        // result as Long arrays indexed by occurrence.
        Map paramMap = new HashMap();
        paramMap.put(PDFSignatureReference.k_DigestLocation, Integer.valueOf(2));
        paramMap.put(PDFSignatureReference.k_DigestValue, Integer.valueOf(2));
        paramMap.put(PDFSignature.k_DocMDP, Integer.valueOf(1));
        paramMap.put(PDFSignature.k_FieldMDP, Integer.valueOf(1));
        Map outMap = container.findObjPos(paramMap);
        return outMap;
    }
    
    // This performs both offsets at once.
    public static Map<ASName,Integer> computeAllOffsetsOnce(
        PDFSignature pdfSignature) throws PDFIOException
    {
        // One position each for ByteRange and Contents in the signature's own dictionary, read
        // back through getByteRangesOffset and getContentsOffset.
        Map<ASName,Integer> map = new HashMap<ASName,Integer>();
        map.put(ASName.k_ByteRange, Integer.valueOf(1));
        map.put(ASName.k_Contents, Integer.valueOf(1));
        
        Map<ASName,Integer> ret = pdfSignature.
            getCosDictionary().
            findObjPos(map);
        
        return ret;
    }
    
    /**
     * Returns the first recorded ByteRange position, or 0 when the map has no ByteRange entry.
     */
    public static long getByteRangesOffset(final Map map) throws PDFIOException
    {
        long byteRangesOffset = 0;
        Long[] byteRangesArray = (Long[])map.get(ASName.k_ByteRange);
        if (byteRangesArray != null)
        {
            byteRangesOffset = byteRangesArray[0];
        }
        return byteRangesOffset;
    }
    
    /**
     * Returns the first recorded Contents position, or 0 when the map has no Contents entry.
     */
    public static long getContentsOffset(final Map map) throws PDFIOException
    {
        long contentsOffset = 0;
        Long[] contentsArray = (Long[])map.get(ASName.k_Contents);
        if (contentsArray != null)
        {
            contentsOffset = contentsArray[0];
        }
        return contentsOffset;
    }    
    /**
     * Returns 0 when the reference has no digest location. Otherwise it picks between the first
     * and second DigestLocation positions. The first is returned when the second lies before
     * byteRangesOffset, or when the reference's own MDP name comes before the other MDP name.
     * Example: DocMDP at 500, FieldMDP at 900, byte range at 100, second position 950 and refName
     * DocMDP gives the first position.
     */
    public static long getDigestLocationArrayOffset(final PDFSignatureReference sigRef, 
                                                    long byteRangesOffset, 
                                                    final Map map,
                                                    ASName k_refName) throws PDFIOException, PDFInvalidDocumentException, PDFSecurityException
    {
        if (sigRef.getDigestLocation() == null) 
        {
            return 0;
        }
        // These lookups assume the map holds entries for all four keys from
        // computeAllDigestOffsetsOnce; a missing key throws NullPointerException.
        long digestLocationOffset = ((Long[])map.get(PDFSignatureReference.k_DigestLocation))[0];
        final long digestValueOffset = ((Long[])map.get(PDFSignatureReference.k_DigestLocation))[1];
        final long docMDPOffset = ((Long[])map.get(PDFSignature.k_DocMDP))[0];
        final long fieldMDPOffset = ((Long[])map.get(PDFSignature.k_FieldMDP))[0];        
        
        if(digestValueOffset < byteRangesOffset)
        {
            return digestLocationOffset;
        }
        else if(k_refName == PDFSignature.k_DocMDP)
        {
            if(docMDPOffset < fieldMDPOffset)
            {              
                 return digestLocationOffset;
            }
            else
            {
                 return digestValueOffset;
            }            
        }
        else if(k_refName == PDFSignature.k_FieldMDP)
        {
            if(fieldMDPOffset < docMDPOffset)
            {
                return digestLocationOffset;
            }
            else
            {
                return digestValueOffset;
            }
        }
        // If we reach this point, we failed to find the object type. We default to returning the location offset
        return digestLocationOffset;
    }
    
    /**
     * Works like getDigestLocationArrayOffset but on the two DigestValue positions. It returns 0
     * without a digest, the first position when the second precedes the byte range, and otherwise
     * the first or second depending on whether refName's MDP name appears before the other one.
     * Example: FieldMDP at 300, DocMDP at 700, refName FieldMDP gives the first position.
     */
    public static long getDigestStringOffset(final PDFSignatureReference sigRef, 
                                             long byteRangesOffset, 
                                             final Map map,
                                             ASName k_refName) throws PDFIOException, PDFInvalidDocumentException, PDFSecurityException
    {
        if (sigRef.getDigest() == null) 
        {
            return 0;
        }
        final long digestValueOffset = ((Long[])map.get(PDFSignatureReference.k_DigestValue))[0];
        final long digestStringOffset = ((Long[])map.get(PDFSignatureReference.k_DigestValue))[1];
        
        final long docMDPOffset = ((Long[])map.get(PDFSignature.k_DocMDP))[0];
        final long fieldMDPOffset = ((Long[])map.get(PDFSignature.k_FieldMDP))[0];        
        
        if(digestStringOffset < byteRangesOffset)
        {
            return digestValueOffset;
        }
        else if(k_refName == PDFSignature.k_DocMDP)
        {
            if(docMDPOffset < fieldMDPOffset)
            {              
                 return digestValueOffset;
            }
            else
            {
                 return digestStringOffset;
            }            
        }
        else if(k_refName == PDFSignature.k_FieldMDP)
        {
            if(fieldMDPOffset < docMDPOffset)
            {
                return digestValueOffset;
            }
            else
            {
                return digestStringOffset;
            }
        }
        // If we reach this point, we failed to find the object type. We default to returning the first offset
        return digestValueOffset;
    }

    public static boolean isCertification(SignatureOptions sigOptions)
    {
        // Only the two certification signing types count; a null signing type gives false.
        return sigOptions.getSigningType() == SigningType.OrdinaryCertification || sigOptions.getSigningType() == SigningType.CADESDetachedCertification;
    } 
    
    private static boolean isCadesSigning(SignatureOptions sigOptions)
    {
        // True for both CADES detached types, including the certification one.
        return sigOptions.getSigningType() == SigningType.CADESDetachedSigning 
               || sigOptions.getSigningType() == SigningType.CADESDetachedCertification;		
    }      
    
    /**
     * Null in gives null out; otherwise the PDF field is wrapped in a new SignatureFieldPDF on
     * each call.
     */
    public static SignatureFieldInterface getSignatureFieldInterface(PDFFieldSignature sigFldObj) throws PDFInvalidParameterException
    {
        if (sigFldObj == null) 
        { 
            return null; 
        }
        return  new SignatureFieldPDF(sigFldObj);
    }
}
