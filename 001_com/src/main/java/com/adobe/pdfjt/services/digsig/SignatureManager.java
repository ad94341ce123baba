package com.adobe.pdfjt.services.digsig;

import com.adobe.internal.io.ByteReader;
import com.adobe.internal.io.ByteWriter;
import com.adobe.pdfjt.core.cos.CosObject;
import com.adobe.pdfjt.core.credentials.Credentials;
import com.adobe.pdfjt.core.exceptions.PDFConfigurationException;
import com.adobe.pdfjt.core.exceptions.PDFException;
import com.adobe.pdfjt.core.exceptions.PDFFontException;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidParameterException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidXMLException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.exceptions.PDFSignatureException;
import com.adobe.pdfjt.core.exceptions.PDFUnableToCompleteOperationException;
import com.adobe.pdfjt.core.types.ASName;
import com.adobe.pdfjt.pdf.digsig.PDFDocMDPPermissions;
import com.adobe.pdfjt.pdf.digsig.PDFSignature;
import com.adobe.pdfjt.pdf.digsig.PDFSignatureReference;
import com.adobe.pdfjt.pdf.digsig.PDFSignatureReferenceList;
import com.adobe.pdfjt.pdf.digsig.PDFSignatureUtils;
import com.adobe.pdfjt.pdf.digsig.PDFTransformParameters;
import com.adobe.pdfjt.pdf.digsig.PDFTransformParametersDocMDP;
import com.adobe.pdfjt.pdf.digsig.PDFTransformParametersUR;
import com.adobe.pdfjt.pdf.digsig.PDFURAnnots;
import com.adobe.pdfjt.pdf.digsig.PDFURDocument;
import com.adobe.pdfjt.pdf.digsig.PDFUREmbeddedFiles;
import com.adobe.pdfjt.pdf.digsig.PDFURForm;
import com.adobe.pdfjt.pdf.digsig.PDFURSignature;
import com.adobe.pdfjt.pdf.digsig.PDFUsageRight;
import com.adobe.pdfjt.pdf.document.PDFCatalog;
import com.adobe.pdfjt.pdf.document.PDFDocument;
import com.adobe.pdfjt.pdf.document.PDFOpenOptions;
import com.adobe.pdfjt.pdf.document.PDFPermissions;
import com.adobe.pdfjt.pdf.graphics.PDFRectangle;
import com.adobe.pdfjt.pdf.interactive.PDFViewerPreferences;
import com.adobe.pdfjt.pdf.interactive.annotation.PDFAnnotation;
import com.adobe.pdfjt.pdf.interactive.annotation.PDFAnnotationIterator;
import com.adobe.pdfjt.pdf.interactive.forms.PDFFieldNode;
import com.adobe.pdfjt.pdf.interactive.forms.PDFFieldSignature;
import com.adobe.pdfjt.pdf.interactive.forms.PDFFieldUtils;
import com.adobe.pdfjt.pdf.interactive.forms.PDFInteractiveForm;
import com.adobe.pdfjt.services.digsig.digsigframework.impl.FormModelWorkFlow;
import com.adobe.pdfjt.services.digsig.digsigframework.impl.XFADigSigWorkFlow;
import com.adobe.pdfjt.services.digsig.impl.SignatureFlags;
import com.adobe.pdfjt.services.digsig.impl.SigningUtils;
import com.adobe.pdfjt.services.digsig.spi.SignatureServiceProvider;
import com.adobe.pdfjt.services.xfa.XFAService;
import com.adobe.pdfjt.services.xfa.XFAUtils;
import com.adobe.pdfjt.services.xfa.form.XFAPlugin;
import com.adobe.pdfjt.services.xfa.impl.SOMExpressionUtils;
import com.adobe.pdfjt.services.xfa.impl.XFADOMProcessor;
import com.adobe.xfa.template.containers.Field;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

/**
 * SignatureManager is the entry point to the digital signature services
 * for a single PDF document. Instances are obtained with newInstance.
 */
public class SignatureManager
{
    private final PDFDocument document;

    private SignatureManager(PDFDocument doc)
    {
        document = doc;
    }

    /**
     * Gets an instance of SignatureManager
     * 
     * @param doc PDFDocument
     * @return SignatureManager, or null if doc is null
     */
    public static SignatureManager newInstance(PDFDocument doc)
    {
        // A null document yields null instead of a manager.
        SignatureManager result = null;
        if (doc != null)
            result = new SignatureManager(doc);
        return result;
    }

    /**
     * Checks if the form contains Signature Field(s)
     * 
     * @return <code>true</code> if the form contains signature field(s)
     * @throws PDFInvalidDocumentException
     * @throws PDFIOException
     * @throws PDFSecurityException
     */
    public boolean hasSignatureFields()
    throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // This covers XFA as well as PDF signature fields, and is true as soon as one field
        // exists.
        Iterator<SignatureFieldInterface> iter = getDocSignatureFieldIterator();
        return iter.hasNext();
    }

    /**
     * Gets signature fields iterator that can be used to go through list of
     * signature fields in the document. The iterator enumerates over signature fields
     * in the form.
     *
     * @return 	Iterator over the set of signature fields in this PDF document.
     *
     * @throws PDFInvalidDocumentException The PDFDocument was invalid, or was not fully parsed
     * @throws PDFIOException There was an I/O exception while obtaining the iterator.
     * @throws PDFSecurityException The operation was not permitted because of security settings on the PDFDocument.
     */
    public Iterator<SignatureFieldInterface> getDocSignatureFieldIterator()
    throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // Parameter, XML and configuration failures while building the iterator are all reported
        // as an invalid document.
        try
        {
            SignatureFieldIteratorFactory signatureFieldIteratorFactory = new SignatureFieldIteratorFactory();
            return signatureFieldIteratorFactory.createIterator(document);
        }
        catch (PDFInvalidParameterException e)
        {
            throw new PDFInvalidDocumentException(e);
        }
        catch (PDFInvalidXMLException e)
        {
            throw new PDFInvalidDocumentException(e);
        }
        catch (PDFConfigurationException e)
        {
            throw new PDFInvalidDocumentException(e);
        }
    }

    /**
     * Gets signature fields iterator that can be used to go through list of
     * signature fields in the underlying PDF document.
     * The iterator enumerates over PDF signature field type in the PDF document.
     * 
     * @return 	Iterator over PDF signature field type in the PDF document.
     * @throws PDFInvalidDocumentException 
     * @throws PDFIOException 
     * @throws PDFSecurityException 
     */
    public Iterator<SignatureFieldInterface> getPDFSignatureFieldIterator()
    throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // Only signature fields of the PDF form are enumerated here, not XFA fields. All the
        // signed-state checks below use this iterator.
        SignatureFieldIteratorFactory signatureFieldIteratorFactory = new SignatureFieldIteratorFactory();
        return signatureFieldIteratorFactory.createAcroFormIterator(document);
    }

    /**
      * @return Returns true if this document has been signed by a Document Time-stamp signature
      * @throws PDFInvalidDocumentException
      * @throws PDFIOException
      * @throws PDFSecurityException
     */
    public boolean hasDocumentTimeStampSignatures()
    throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        Iterator<SignatureFieldInterface> iter = getPDFSignatureFieldIterator();
        while (iter.hasNext())
        {
            SignatureFieldInterface sigField = iter.next();
            // Unsigned fields are skipped first, so the signature lookup is only done for fields
            // that hold a signature.
            if (sigField.isSigned() &&
                SignatureUtils.isDocumentTimeStampSignature(sigField.getPDFField().getPDFFieldSignature().getSignature()))
                return true;
        }
        return false;
    }

    /**
      * Returns true if there is at least one CAdES signature (of any type)
      */
    public boolean hasCADESSignatures()
    throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        Iterator<SignatureFieldInterface> iter = getPDFSignatureFieldIterator();
        while (iter.hasNext())
        {
            SignatureFieldInterface sigField = iter.next();
            if (sigField.isSigned() &&
                SignatureUtils.isCADESSignature(sigField.getPDFField().getPDFFieldSignature().getSignature()))
            {
                return true;
            }
        }
        return false;
    }

    /**
     * Checks if the form has signed Signature Field(s)
     * @throws PDFInvalidDocumentException
     * @throws PDFIOException
     * @throws PDFSecurityException
     */
    public boolean hasSignedSignatureFields()
    throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        Iterator<SignatureFieldInterface> iter = this.getPDFSignatureFieldIterator();
        while (iter.hasNext())
        {
            SignatureFieldInterface field = iter.next();
            if (field.isSigned()) return true;
        }
        return false;
    }
    
    /**
     * Checks if the form has unsigned Signature Field(s)
     * 
     * @return <code>true</code> if the form contains unsigned signature field (s)
     * @throws PDFInvalidDocumentException
     * @throws PDFIOException
     * @throws PDFSecurityException
     */
    public boolean hasUnsignedSignatureFields()
    throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // The iterator over the whole document is used, so unsigned XFA signature fields also
        // count.
        Iterator<SignatureFieldInterface> iter = getDocSignatureFieldIterator();
        while (iter.hasNext())
        {
            SignatureFieldInterface field = iter.next();
            if (!field.isSigned()) return true;
        }
        return false;
    }


    /**
     * Returns true if there is at least one recipient signature
     */
    public boolean hasRecipientSignatureFields()
    throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        Iterator<SignatureFieldInterface> iter = getPDFSignatureFieldIterator();
        while (iter.hasNext())
        {
            SignatureFieldInterface sigField = iter.next();
            if (sigField.isSigned() &&
                SignatureUtils.isRecipientSignature(sigField.getPDFField().getPDFFieldSignature().getSignature()))
            {
                return true;
            }
        }
        return false;
    }

    /**
     * Greps the supplied document for a certified signature field.
     * Will return true if an author signature field is found else false.
     * @throws PDFInvalidDocumentException
     * @throws PDFIOException
     * @throws PDFSecurityException
     */
    public boolean hasAuthorSignatureField()
    throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // This is true only for a signed author signature field. An unsigned field reserved for
        // certification does not count.
        return (getCertifiedSignatureField()!=null);
    }

    /**
     * Returns the first signed signature field that holds an author (certification)
     * signature, or null if there is none.
     *
     * @throws PDFInvalidDocumentException
     * @throws PDFIOException
     * @throws PDFSecurityException
     */
    public SignatureFieldInterface getCertifiedSignatureField()
    throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // Iterate over all signature fields in document
        Iterator<SignatureFieldInterface> iter = getPDFSignatureFieldIterator();
        while (iter.hasNext())
        {
            SignatureFieldInterface field = iter.next();
            // The first signed author signature in iteration order is returned. Any later ones are
            // ignored.
            if (field.isSigned() &&
                    SignatureUtils.isAuthorSignature(field.getPDFField().getPDFFieldSignature().getSignature()))
                return field;
        }
        return null;
    }

    /**
     * Returns the signature referenced by the DocMDP entry of the catalog's permissions,
     * or null if there is none.
     */
    public PDFSignature getCertificationSignature()
    throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        PDFSignature sig = null;
        PDFCatalog catalog = document.requireCatalog();
        PDFPermissions perms = catalog.getPermissions();
        if (perms != null)
        {
            // The DocMDP entry of Perms points at the certification signature dictionary itself.
            CosObject certObj = perms.getDictionaryCosObjectValue(ASName.k_DocMDP);
            if (certObj != null)
                sig = PDFSignature.getInstance(certObj);
        }
        return sig;
    }

    /**
     * Unsigns and removes every signed signature field holding an author signature,
     * then clears the DocMDP permission.
     * @throws PDFInvalidDocumentException
     * @throws PDFIOException
     * @throws PDFSecurityException
     */
    public void removeCertifiedSignatureField()
    throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        SignatureFieldInterface field = null;
        // Iterate over all signature fields in document
        Iterator<SignatureFieldInterface> iter = getPDFSignatureFieldIterator();
        while (iter.hasNext())
        {
            field = iter.next();
            if (field.isSigned() &&
                    SignatureUtils.isAuthorSignature(field.getPDFField().getPDFFieldSignature().getSignature()))
            {
                try
                {
                    unsignSignatureField(field);
                }
                catch (PDFInvalidParameterException e)
                {
                    throw new PDFInvalidDocumentException(e);
                }
                // The field is unsigned first, while it is still reachable, and only then removed
                // through the iterator so the iteration stays valid.
                iter.remove();
            }
        }
        // DocMDP is cleared even if no signed author signature field was found. This drops a stale
        // DocMDP entry left without a signature.
        PDFCatalog catalog = document.requireCatalog();
        PDFPermissions perms = catalog.getPermissions();
        if (perms != null)
        {
            perms.setDocMDP(null);
        }
    }


    /**
     * Returns the DocMDP permissions of the certification signature, or null if
     * the document has no certification signature.
     *
     * @throws PDFInvalidDocumentException
     * @throws PDFIOException
     * @throws PDFSecurityException
     */
    public PDFDocMDPPermissions getPDFDocMDPPermissions()
    throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        PDFDocMDPPermissions result = null;
        PDFSignature sig = getCertificationSignature();
        if (sig != null)
            result = extractDocMDPPermissions(sig);
        return result;
    }

    private PDFDocMDPPermissions extractDocMDPPermissions(PDFSignature sig)
    throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // The first signature reference with a DocMDP transform wins. null is returned when the
        // signature has no references or none of them is DocMDP.
        PDFDocMDPPermissions result = null;
        PDFSignatureReferenceList refList = sig.getSignatureReferences();
        if (refList != null)
        {
            // Iterate over signature references
            Iterator<PDFSignatureReference> iter = refList.iterator();
            while (iter.hasNext())
            {
                PDFSignatureReference ref = iter.next();
                PDFTransformParameters tp = ref.getPDFTransformParameters();
                if (tp instanceof PDFTransformParametersDocMDP)
                {
                    result = ((PDFTransformParametersDocMDP) tp).getPermissions();
                    break;
                }
            }
        }
        return result;
    }

    /**
     * Returns true if document has one or more usage rights signatures.
     *
     * @throws PDFInvalidDocumentException
     * @throws PDFIOException
     * @throws PDFSecurityException
     */
    public boolean hasUsageRights()
    throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        return PDFSignatureUtils.hasUsageRights(document);
    }
    
    /**
     * Returns true if document has one or more usage rights signatures belonging to the specific feature.
     *
     * @throws PDFInvalidDocumentException
     * @throws PDFIOException
     * @throws PDFSecurityException
     */
    public boolean hasUsageRights(String feature)
    throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        return PDFSignatureUtils.hasUsageRights(document, feature);
    }    

    /**
     * Returns transform params for the feature specified by the parameter
     */
    public PDFTransformParametersUR getDocumentUsageRights(String feature)
    throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        return PDFSignatureUtils.getDocumentUsageRights(document, feature);

    }

    /**
     * Removes all the usage rights.
     */
    public void removeUsageRights()
    throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        boolean keepLegalAttestation;

        // Viewer rights are removed even when the catalog has no Perms dictionary.
        removeViewerRights();
        
        PDFCatalog catalog = document.requireCatalog();

        PDFPermissions perm = catalog.getPermissions();
        if (perm != null)
        {
            perm.setUR(null);
            perm.setUR3(null);

            // Preserve legal attestations.
            keepLegalAttestation = true;

            // UR and UR3 were cleared just above, so Perms survives only if a
            // Permissions-transform signature still exists. The legal attestation is kept.
            refreshSignatureState(keepLegalAttestation);
        }
    }
        
    /**
     * Removes the indicated usage rights.
     * 
     * @param feature -
     *            the name of PDFSignature.k_UR, k_UR3 or k_UB1,
     *            indicating which feature to disable.
     * @throws PDFInvalidDocumentException
     * @throws PDFIOException
     * @throws PDFSecurityException
     */
    public void removeUsageRights(String feature)
    throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // feature must be non-null, or equals throws NullPointerException. k_UB1 removes the
        // viewer Rights, k_UR and k_UR3 clear their Perms entries, and any other value clears
        // nothing, but Perms is still refreshed when present.
        if (hasViewerRights() && feature.equals(PDFSignature.k_UB1.asString(true)))
            removeViewerRights();
                
        PDFPermissions perm = document.requireCatalog().getPermissions();
        if (perm != null)
        {
            if (feature.equals(PDFSignature.k_UR.asString(true)))
                perm.setUR(null);
            if (feature.equals(PDFSignature.k_UR3.asString(true)))
                perm.setUR3(null);
            // true keeps the legal attestation even if the document ends up uncertified.
            refreshSignatureState(true);
        }
    }
    
    /**
     * Returns true if supplied document contains a signature whose SigRef specifies Permissions transform method.
     */
    public boolean hasPermissionsSignature()
    throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        return PDFSignatureUtils.hasPermissionsSignature(document);
    }

    /**
     * @return true if there is Rights in the catalog's ViewerPreferences
     * @throws PDFInvalidDocumentException
     * @throws PDFIOException
     * @throws PDFSecurityException
     */
    boolean hasViewerRights() 
    throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        PDFCatalog catalog = document.requireCatalog();
        PDFViewerPreferences vp = catalog.getViewerPreferences();
        if (vp != null && vp.getRights() != null)
            return true;
        else
            return false;
    }
    
    /**
     * Removes Rights from the catalog's ViewerPreferences
     * @throws PDFInvalidDocumentException
     * @throws PDFIOException
     * @throws PDFSecurityException
     */
    void removeViewerRights()
    throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        PDFCatalog catalog = document.requireCatalog();
        PDFViewerPreferences vp = catalog.getViewerPreferences();
        if (vp != null) vp.removeRights();
    }

    /**
     * Remove all signature fields from the document. Note that visual artifacts of the field may remain in place.
     *
     * @throws PDFInvalidDocumentException
     * @throws PDFIOException
     * @throws PDFSecurityException
     */
    public void removeAllSignatureFields()
    throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        try
        {
            clearSignatureFields(false);
        }
        catch (PDFException e)
        {
            throw new PDFInvalidDocumentException(e);
        }
    }
    
    /**
     * Merges the appearance of every signature field onto its page and
     * removes the signature fields
     *
     * @throws PDFInvalidDocumentException
     * @throws PDFIOException
     * @throws PDFSecurityException
     * @throws PDFConfigurationException
     * @throws PDFInvalidParameterException
     * @throws PDFFontException
     *
     */
    public void flattenAllSignatureFields()
    throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, PDFFontException, PDFConfigurationException, PDFInvalidParameterException
    {
        try
        {
            clearSignatureFields(true);
        }
        catch (PDFException e)
        {
            throw new PDFInvalidDocumentException(e);
        }

    }
    
    
    /**
     * Removes all PDF signature fields from the document. When flatten is true,
     * each field's appearance is first merged onto its page. Signed fields are
     * unsigned before removal.
     */
    private void clearSignatureFields(boolean flatten)
    throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, PDFFontException, PDFInvalidParameterException, PDFConfigurationException
    {
        // Iterate over all signature fields in document
        Iterator<SignatureFieldInterface> iter = getPDFSignatureFieldIterator();
        while (iter.hasNext())
        {
            SignatureFieldInterface field = iter.next();
            if (flatten)
            {
                // Flattening has to happen before unsigning, because unsigning strips each
                // widget's appearance and leaves nothing to merge onto the page.
                SignatureUtils.applyAppearanceToPage(field, document);
            }
            if (field.isSigned())
            {
                // unsign signature field if it is signed
                unsignSignatureField(field);
            }
            // The removal goes through the iterator, so the loop keeps working while fields are
            // taken out.
            iter.remove();
        }
        // Flags are recomputed once after all fields are gone, not once per field.
        SignatureFlags.signatureFieldUnsignedOrSignatureRemoved(document);

        // If that was the last signature, delete all markers.
        removeEmptySignatureMarkers();
    }
    
    void detachSignatureField(XFADigSigWorkFlow workFlow, boolean computeSigFlags, boolean deleteSigField) 
    throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        SignatureFieldInterface fieldNode = workFlow.getSignatureField();
        SignatureFieldPDF field = fieldNode.getPDFField();
        
        // A field with no PDF signature field has nothing to detach on the PDF side, so the method
        // returns without changes.
        if (field==null)    //for XFA
            return;
        
        PDFDocument doc = fieldNode.getPDFDocument();        
        PDFFieldSignature fieldSig = field.getPDFFieldSignature();
        // This manager is bound to the field's own document, so the marker cleanup at the end
        // checks that document for remaining signature fields.
        SignatureManager signatureManager = SignatureManager.newInstance(doc);
        // Optionally remove field from SigField hierarchy
        if (deleteSigField)
        {
            PDFFieldNode parent = fieldSig.getParent();
            if (parent != null)
                parent.removeChild(fieldSig);
            else
                fieldNode.getPDFDocument().requireCatalog().procureInteractiveForm().removeChild(fieldSig);
        }
        // Remove signature field widgets
        PDFAnnotationIterator it = field.getPDFFieldSignature().getAnnotationsIterator();
        // Every widget annotation of the field is removed, whether or not deleteSigField is set.
        while (it.hasNext())
            PDFFieldUtils.removeAnnotation(it.next());

        if (fieldNode.isSigned())
        {
            // Only signed fields are unlocked. For an unsigned field, the DocMDP and legal
            // attestation steps below are also skipped.
            SignatureUtils.unlockSignatureField(fieldSig, document, workFlow.isFormModelWorkFlow());
            
            if (SignatureUtils.isAuthorSignature(fieldSig.getSignature()))
            {
                PDFCatalog catalog = doc.requireCatalog();
                PDFPermissions perms = catalog.getPermissions();
                if (perms != null)
                {
                    // After DocMDP is removed, the Perms dictionary is dropped entirely once none
                    // of DocMDP, UR and UR3 remain. That way no empty dictionary is left in the
                    // catalog.
                    perms.setDocMDP(null);

                    // If perms dictionary is empty now due to DocMDP entry
                    // being removed, remove the whole dictionary.
                    if (perms.getDocMDP() == null && perms.getUR() == null && perms.getUR3() == null)
                        catalog.setPermissions(null);

                    // Remove Legal Attestation if document is being de-certified
                    catalog.removeLegalAttestation();
                }
            }
        }
        // Callers that detach several fields can pass false and recompute the flags and markers
        // once at the end.
        if (computeSigFlags)
        {        
            SignatureFlags.signatureFieldUnsignedOrSignatureRemoved(doc);
            
            // If that was the last signature, delete all markers.
            signatureManager.removeEmptySignatureMarkers();
        
        }
    }

    /**
     *  Will flatten the given signature field's appearance to the underlying
     *  page. Once flattened, the given signature field will be deleted.
     *  This can be thought of as a way to a remove a signature field from a form.
     *  
     * @param sigField
     *           - the signature field to be flattened and no longer be part of the form
     * @throws PDFIOException 
     * @throws PDFInvalidDocumentException 
     * @throws PDFSecurityException 
     * @throws PDFConfigurationException 
     * @throws PDFInvalidParameterException 
     * @throws PDFFontException 
     */
    public void flattenSignatureField(SignatureFieldInterface sigField) 
    throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, PDFFontException, PDFInvalidParameterException, PDFConfigurationException
    {
        removeSignatureFieldTree(new FormModelWorkFlow(sigField));
    }
    
    /**
     *  Will flatten the given signature field's appearance to the underlying
     *  page. Once flattened, the given signature field will be deleted.
     *  This can be thought of as a way to a remove a signature field from a form.
     *  
     * @param workFlow
     *           - the workflow holding the signature field to be flattened and no
     *           longer be part of the form
     * @throws PDFIOException 
     * @throws PDFInvalidDocumentException 
     * @throws PDFSecurityException 
     * @throws PDFConfigurationException 
     * @throws PDFInvalidParameterException 
     * @throws PDFFontException 
     */
    private void removeSignatureFieldTree(XFADigSigWorkFlow workFlow) 
    throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, PDFFontException, PDFInvalidParameterException, PDFConfigurationException
    {
        SignatureFieldInterface fieldNode = workFlow.getSignatureField();
        
        // The appearance must be merged onto the page before detachSignatureField runs, because
        // detaching removes the widget annotations that carry that appearance.
        SignatureUtils.applyAppearanceToPage(fieldNode, document);
        
        // Both flags are false. The hierarchy is pruned by the loop below rather than by a plain
        // removeChild, and signature flags and markers are not recomputed here.
        detachSignatureField(workFlow, false, false);

        //Remove the signature field from field hierarchy
        PDFFieldNode child = fieldNode.getPDFField().getPDFFieldSignature();
       
        PDFFieldNode parent;
        
        // This loop walks up from the signature field and removes every ancestor whose only child
        // is the one being removed, so no empty parent nodes are left. For example, in A.B.sig
        // where A has only B and B has only sig, B is emptied, then A is emptied, and A is finally
        // removed from the form. If A also held another child, only B would be detached from A and
        // the loop would stop.
        while ((parent = child.getParent()) != null)
        {            
            //If the only child of the parent, go to it's parent.
            
            if (parent.getChildren().size() == 1)
            {
                parent.removeChildren();
                child = parent;
            }
            else
            {
                //If more than one child, remove the child from the parent
                parent.removeChild(child);
                break;
            }
        }
        // parent is null here only when the loop climbed to a node with no parent. That node is a
        // top-level field of the interactive form, so it is removed from the form itself. After a
        // break, parent is non-null and the form is left alone.
        if (parent == null)
            fieldNode.getPDFDocument().requireCatalog().procureInteractiveForm().removeChild(child);        
    }                        
        
    /**
     * Unsigns the signature field of the given workflow. Does nothing if the
     * field is not signed.
     *
     * @param workFlow
     *           - the workflow holding the signature field to unsign
     * @throws PDFInvalidParameterException 
     * @throws PDFSecurityException 
     * @throws PDFIOException 
     * @throws PDFInvalidDocumentException 
     */        
    private void unsignField(XFADigSigWorkFlow workFlow)
    throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, PDFInvalidParameterException
    {        
        SignatureFieldInterface fieldNode = workFlow.getSignatureField();
        if (fieldNode == null)
            return;

        // Disallow unsigning of signature field on a different document
        SignatureUtils.verifyFieldInDocument(fieldNode, this.document);
        
        if (fieldNode.isSigned())
        {
            SignatureFieldPDF field = fieldNode.getPDFField();
            PDFFieldSignature fieldSig = field.getPDFFieldSignature();
    
            // This check has to run before setSignature(null) below. Once the signature value is
            // gone, the field can no longer be recognised as holding an author signature, and the
            // DocMDP entry would remain.
            if (SignatureUtils.isAuthorSignature(fieldSig.getSignature()))
            {
                PDFCatalog catalog = document.requireCatalog();
                PDFPermissions perms = catalog.getPermissions();
                if (perms != null)
                    perms.setDocMDP(null);
            }

            // The field is unlocked using this manager's document.
            SignatureUtils.unlockSignatureField(fieldSig, document, workFlow.isFormModelWorkFlow());


            // Remove the signature value
            fieldSig.setSignature(null);
            
            PDFAnnotationIterator iter = fieldSig.getAnnotationsIterator();
            
            while (iter.hasNext())
            {
             final PDFAnnotation annot = iter.next();
             // Remove background
             annot.removeAppearance();
             // Reset the annotation flags
             annot.setFlags(PDFAnnotation.kPrint);
            }

            // Remove the read-only attribute from this signature field now.
            if (fieldNode.isReadOnly())
                fieldSig.setFlags(fieldSig.getFlags() & ~PDFFieldNode.kReadOnly);

            // Drop Perms and the legal attestation if no longer backed by a signature
            refreshSignatureState(false);
            
            // If that was the last signature, delete all markers.
            removeEmptySignatureMarkers();
        }
    }
    
    /**
     * Unsigns the given signature field. Does nothing if the supplied field is
     * not signed.
     *
     * @param sigField
     *           - the signature field to unsign
     * @throws PDFInvalidParameterException 
     * @throws PDFSecurityException 
     * @throws PDFIOException 
     * @throws PDFInvalidDocumentException 
     */
    public void unsignSignatureField(SignatureFieldInterface sigField)
    throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, PDFInvalidParameterException
    {
        unsignField(new FormModelWorkFlow(sigField));
    }

    /**
     * Unsign all signature fields in the PDFDocument
     *
     * @throws PDFInvalidDocumentException
     * @throws PDFIOException
     * @throws PDFSecurityException
     * @throws PDFInvalidParameterException
     */
    public void unsignAllPDFSignatureFields()
    throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, PDFInvalidParameterException
    {
        if (this.document == null)
            return;
        // A document without an interactive form has no signature fields to unsign, so nothing is
        // done.
        PDFInteractiveForm docInteractiveForm = document.getInteractiveForm();
        if (docInteractiveForm == null)
            return;
        Iterator<SignatureFieldInterface> iter = this.getPDFSignatureFieldIterator();
        while (iter.hasNext())
           unsignSignatureField(iter.next());
    }

    /**
     * Sign the given signature field
     *
     * @param field
     *          - The signature field to digitally sign
     * @param creds3
     *          - Credentials to use for signing this signature field
     * @param output
     *          - ByteWriter to write signed bits to
     * @param spc
     *          - the signature service provider to use, or null
     * @throws PDFUnableToCompleteOperationException
     */
    public SigningStatus sign(SignatureFieldInterface field, Credentials creds3,
            ByteWriter output, SignatureServiceProvider spc)
    throws PDFInvalidDocumentException, PDFIOException, PDFFontException, PDFSecurityException, PDFConfigurationException,
    		PDFInvalidParameterException, PDFUnableToCompleteOperationException
    {
        return sign(field, null, creds3, output, spc);
    }

    /**
     * Sign the given signature field
     *
     * @param field
     *          - The signature field to digitally sign
     * @param creds3
     *          - Credentials to use for signing this signature field
     * @param output
     *          - ByteWriter to write signed bits to
     * @throws PDFUnableToCompleteOperationException 
     */
    public SigningStatus sign(SignatureFieldInterface field, Credentials creds3,
                    ByteWriter output)
    throws PDFInvalidDocumentException, PDFIOException, PDFFontException, PDFSecurityException, PDFConfigurationException,
    		PDFInvalidParameterException, PDFUnableToCompleteOperationException
    {        
        return sign(field, creds3, output, null);
    }

    
    /**
     * Sign the given signature field
     * @param field
     *          - The signature field to digitally sign
     * @param options 
     * 			- options to process the signed signature dictionary that matches the signature field. The options are used to configure tasks such as setting the seed value dictionary, performing post sign verification.
     * @param creds3
     *          - Credentials to use for signing this signature field
     * @param output
     *          - ByteWriter to write signed bits to
     * @throws PDFUnableToCompleteOperationException 
     */
    public SigningStatus sign(SignatureFieldInterface field, SignatureOptions options, Credentials creds3,
                    ByteWriter output)
    throws PDFInvalidDocumentException, PDFIOException, PDFFontException, PDFSecurityException, PDFConfigurationException,
    		PDFInvalidParameterException, PDFUnableToCompleteOperationException
    {
        return sign(field, options, creds3, output, null);
    }
    
    /**
     * Applies a document time-stamp signature through an invisible signature field
     * created on the first page.
     *
     * @param options
     *          - the time-stamp options, or null for defaults
     * @param spc
     *          - the signature service provider to use, or null
     * @param output
     *          - ByteWriter to write signed bits to
     * @throws PDFInvalidDocumentException
     * @throws PDFIOException 
     * @throws PDFFontException 
     * @throws PDFSecurityException 
     * @throws PDFConfigurationException 
     * @throws PDFInvalidParameterException 
     * @throws PDFUnableToCompleteOperationException 
     */
    public void applyDocumentTimeStampSignature(SignatureOptionsDocumentTimeStamp options, SignatureServiceProvider spc,
    		ByteWriter output)
    throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, PDFInvalidParameterException, PDFFontException,
    PDFConfigurationException, PDFSignatureException, PDFUnableToCompleteOperationException
    {        
    	if (options == null)
    		options = SignatureOptionsDocumentTimeStamp.newInstance();
    	// The caller's options object is switched to the document time-stamp signing type before
    	// use.
    	options.setSigningType(SigningUtils.SigningType.DocumentTimeStamp);
        // A zero-size rectangle gives the new field no visible area. It is always placed on the
        // first page, so the document must have at least one page.
        SignatureFieldInterface sigField = SignatureFieldFactory.createSignatureField(document.requirePages().getPage(0),
                            PDFRectangle.newInstance(document, 0d, 0d, 0d, 0d),
                            document.requireCatalog().procureInteractiveForm());

        // No credentials and no usage-rights parameters are passed for a time-stamp signature.
        SigningUtils.doSigning(new FormModelWorkFlow(sigField), options, null, output, spc, this.document, null);
    }


    /**
     * Signs the given signature field using the supplied signature service provider.
     * 
     * @param workFlow
     *          - The signature field to digitally sign
     * @param options
     *          - the signing options, or null
     * @param creds3
     *          - Credentials to use for signing this signature field
     * @param output
     *          - ByteWriter to write signed bits to
     * @param sp
     *          - the signature service provider to use, or null
     * @throws PDFInvalidDocumentException
     * @throws PDFIOException 
     * @throws PDFFontException 
     * @throws PDFSecurityException 
     * @throws PDFConfigurationException 
     * @throws PDFInvalidParameterException 
     * @throws PDFUnableToCompleteOperationException 
     */
    public SigningStatus sign(SignatureFieldInterface workFlow,
    		SignatureOptions options, Credentials creds3, ByteWriter output, SignatureServiceProvider sp)
    throws PDFInvalidDocumentException, PDFIOException, PDFFontException, PDFSecurityException, PDFConfigurationException,
    		PDFInvalidParameterException, PDFUnableToCompleteOperationException
    {
        return signWithOptions(new FormModelWorkFlow(workFlow), options, creds3,
            output, sp);
    }
    
    private SigningStatus signWithOptions(XFADigSigWorkFlow workFlow,
    		SignatureOptions options, Credentials creds3, ByteWriter output, SignatureServiceProvider sp)
    throws PDFInvalidDocumentException, PDFIOException, PDFFontException, PDFSecurityException, PDFConfigurationException,
    		PDFInvalidParameterException, PDFUnableToCompleteOperationException
    {        
    	// The options may be replaced by the validation step, for example when null is passed.
    	// Signing uses the returned object, not the caller's.
    	options = SigningUtils.performPreSignValidations(workFlow, creds3, options, SigningUtils.SigningType.OrdinarySigning);
    	try
    	{
    		return SigningUtils.doSigning(workFlow, options, creds3, output, sp, this.document, null);
    	}
    	catch (PDFSignatureException e)
    	{
    		// Failures raised while applying the signature are reported to callers as an invalid
    		// parameter, with the original exception kept as the cause.
    		throw new PDFInvalidParameterException("Exception encountered when applying the signature", e);
    	}
    } 
    

    /**
     * Creates a CAdES compliant PKCS#7 detached signature for the data.
     * 
     * @throws PDFInvalidDocumentException
     * @throws PDFIOException
     * @throws PDFFontException 
     * @throws PDFSecurityException 
     * @throws PDFConfigurationException 
     * @throws PDFInvalidParameterException 
     * @throws PDFUnableToCompleteOperationException 
     */
    public SigningStatus signWithCADESDetached(SignatureFieldInterface field, SignatureOptionsCADES cades,
    		Credentials creds3, ByteWriter output, SignatureServiceProvider spc)
    throws PDFInvalidDocumentException, PDFIOException, PDFFontException, PDFSecurityException, PDFConfigurationException,
    		PDFInvalidParameterException, PDFUnableToCompleteOperationException
    {
    	if (cades == null)
    		cades = SignatureOptionsCADES.newInstance();
    	// This sets the signing type on the caller's options object, so a reused
    	// SignatureOptionsCADES keeps the detached-signing type afterwards.
    	cades.setSigningType(SigningUtils.SigningType.CADESDetachedSigning);
    	return sign(field, cades, creds3, output, spc);
    }
    
    /**
     * Certify the given signature field
     * Assumes default certification values
     *
     * @throws PDFInvalidParameterException 
     * @throws PDFInvalidDocumentException 
     * @throws PDFIOException 
     * @throws PDFFontException 
     * @throws PDFSecurityException 
     * @throws PDFConfigurationException 
     * @throws PDFUnableToCompleteOperationException 
     */
    public SigningStatus certify(SignatureFieldInterface field,
    				Credentials creds3, ByteWriter output)
    throws PDFInvalidParameterException, PDFInvalidDocumentException, PDFIOException,
		 PDFFontException, PDFSecurityException, PDFConfigurationException, PDFUnableToCompleteOperationException
    {
        return certify(field, creds3, output, null);
    }
    
    public SigningStatus certify(SignatureFieldInterface field,
			Credentials creds3, ByteWriter output, SignatureServiceProvider spc)
    throws PDFInvalidParameterException, PDFInvalidDocumentException, PDFIOException,
     PDFFontException, PDFSecurityException, PDFConfigurationException, PDFUnableToCompleteOperationException
    {
        return certify(field, null, creds3, output, spc);
    }

    public SigningStatus certify(SignatureFieldInterface field,
    		     SignatureOptionsDocMDP mdp, Credentials creds3, ByteWriter output)
    throws PDFInvalidParameterException, PDFInvalidDocumentException, PDFIOException,
    		PDFFontException, PDFSecurityException, PDFConfigurationException, PDFUnableToCompleteOperationException
    {
        return certify(field, mdp, creds3, output, null);
    }
    
    public SigningStatus certify(SignatureFieldInterface field,
    		     SignatureOptionsDocMDP mdp, Credentials creds3, ByteWriter output, SignatureServiceProvider spc)
    throws PDFInvalidParameterException, PDFInvalidDocumentException, PDFIOException,
    		PDFFontException, PDFSecurityException, PDFConfigurationException, PDFUnableToCompleteOperationException
    {
        return certifyWithOptions(new FormModelWorkFlow(field), mdp, creds3, output, spc);
    }
    
    private SigningStatus certifyWithOptions(XFADigSigWorkFlow field,
    		     SignatureOptionsDocMDP mdp, Credentials creds3, ByteWriter output, SignatureServiceProvider spc)
    throws PDFInvalidParameterException, PDFInvalidDocumentException, PDFIOException,
    		PDFFontException, PDFSecurityException, PDFConfigurationException, PDFUnableToCompleteOperationException
    {
        // The result is cast back to SignatureOptionsDocMDP. The validation step must therefore
        // return an instance of that type when given one, or this line throws ClassCastException.
        // A null mdp is passed through to the validation step as it is.
        mdp = (SignatureOptionsDocMDP)SigningUtils.performPreSignValidations(field, creds3, mdp, SigningUtils.SigningType.OrdinaryCertification);

    	try
    	{
    		return SigningUtils.doSigning(field, mdp, creds3, output, spc, this.document, null);
    	}
    	catch (PDFSignatureException e)
    	{
    		throw new PDFInvalidParameterException("Exception encountered when applying the signature", e);
    	}
    }
    
    /**
     * Creates a CAdES compliant PKCS#7 detached signature for the data and certifies.
     * @throws PDFInvalidParameterException
     * @throws PDFInvalidDocumentException
     * @throws PDFIOException
     * @throws PDFFontException 
     * @throws PDFSecurityException 
     * @throws PDFConfigurationException 
     * @throws PDFUnableToCompleteOperationException 
     */
    public SigningStatus certifyWithCADESDetached(SignatureFieldInterface field, SignatureOptionsCADES cades,
                                  Credentials creds3, ByteWriter output, SignatureServiceProvider spc)
    throws PDFInvalidParameterException, PDFInvalidDocumentException, PDFIOException,
		PDFFontException, PDFSecurityException, PDFConfigurationException, PDFUnableToCompleteOperationException
    {
    	if (cades == null)
    		cades = SignatureOptionsCADES.newInstance();
    	// This sets the certification signing type on the caller's options object. The object is
    	// then passed where a SignatureOptionsDocMDP is expected, so this options type must be
    	// usable as one.
    	cades.setSigningType(SigningUtils.SigningType.CADESDetachedCertification);
    	return certify(field, cades, creds3, output, spc);
    }
    
    /**
     * Applies usage rights without a custom signature service provider.
     */
    public void applyUsageRights(
            PDFURDocument[] documentRights,
            PDFURAnnots[] annotRights,
            PDFUREmbeddedFiles[] embedRights,
            PDFURForm[] fieldRights,
            PDFURSignature[] signatureRights,
            String featureName, boolean c,
            SignatureOptionsUR urOptions,
            Credentials creds,
            ByteWriter output)
    throws PDFInvalidParameterException, PDFInvalidDocumentException, PDFIOException, PDFFontException, PDFSecurityException, PDFConfigurationException, PDFUnableToCompleteOperationException
    {
        applyUsageRights(documentRights, annotRights, embedRights, fieldRights, signatureRights, featureName, c, urOptions, creds, output, null);
    }

    public void applyUsageRights(
	    PDFURDocument[] documentRights,
	    PDFURAnnots[] annotRights,
	    PDFUREmbeddedFiles[] embedRights,
	    PDFURForm[] fieldRights,
	    PDFURSignature[] signatureRights,
	    String featureName, boolean c,
	    SignatureOptionsUR options,
	    Credentials creds,
	    ByteWriter output,
	    SignatureServiceProvider spc)
    throws PDFInvalidParameterException, PDFInvalidDocumentException, PDFIOException, PDFFontException, PDFSecurityException, PDFConfigurationException, PDFUnableToCompleteOperationException
    {
        // The credential checks come first, so bad credentials are reported before the document is
        // inspected.
        if (creds == null)
            throw new PDFInvalidParameterException("Applying usage rights requires credentials.");
        if (!SigningUtils.isSupportedCredentialType(creds))
            throw new PDFInvalidParameterException("Applying usage rights does not support this credential type.");

        PDFInteractiveForm docForm = document.requireCatalog().getInteractiveForm();
        // A form that still asks viewers to generate appearances is rejected before any change is
        // made to the document.
        if (docForm != null && docForm.getNeedAppearances())
            throw new PDFInvalidDocumentException("Appearances need to be generated before ubiquitizing the file and the NeedAppearances flag turned off.");

        // Usage rights can be applied only once. A document that already has them is rejected
        // rather than re-signed.
        if (hasUsageRights())
            throw new PDFInvalidParameterException("Document already has usage rights.");
        
        PDFInteractiveForm form = document.requireCatalog().procureInteractiveForm();
        // The form's children are ensured before any usage-rights parameters are built from it.
        form.procureChildren();
        //At least one of the rights must be non-null
        boolean oneEntrySpecified = false;
        // Only the elements inside these five arrays are checked. A null array, an empty array, or
        // an array holding only nulls all count as "not specified".
        PDFUsageRight[][] rights = new PDFUsageRight[][] {documentRights, annotRights, embedRights, fieldRights, signatureRights};
        // The outer loop stops as soon as any non-null element is found. For example,
        // documentRights null and annotRights {null, r} stop at i=1, j=1.
        for (int i = 0;i < rights.length && !oneEntrySpecified; ++i)
        {
            PDFUsageRight[] right = rights[i];
            if (right != null)
            {
                for (int j = 0; j < right.length; ++j)
                {
                    if (right[j] != null)
                    {
                        oneEntrySpecified = true;
                        break;
                    }
                }
            }
        }
        if (!oneEntrySpecified)
            throw new PDFInvalidParameterException("At least one non-null usage right must be specified.");

        if (options == null)
        	options = SignatureOptionsUR.newInstance();
        
        options.setSigningType(SigningUtils.SigningType.UsageRights);
        
        // The usage-rights transform parameters are built from the arrays and from featureName and
        // c before signing. They are then handed to doSigning as its final argument.
        PDFTransformParametersUR usageRights = SignatureUtils.createUsageRightsParameters(documentRights, annotRights, embedRights,
                        fieldRights, signatureRights, featureName, c, document);
                    
    	try
    	{
    		// The workflow is built from the document rather than from a field.
    		SigningUtils.doSigning(new FormModelWorkFlow(document), options, creds, output, spc, document, usageRights);
    	}
    	catch (PDFSignatureException e)
    	{
    		throw new PDFInvalidParameterException("Exception encountered when applying the signature", e);
    	}

    }

    /**
     * If the document does not have a permissions signature, then Perms are removed
     * @throws PDFIOException
     * @throws PDFInvalidDocumentException
     * @throws PDFSecurityException
     */
    private void removePermissionsIfUnsigned()
    throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // The whole Perms dictionary is dropped, not just single entries, as soon as no signature
        // with a Permissions transform remains.
        if (!this.hasPermissionsSignature())
        {
            document.requireCatalog().setPermissions(null);
        }
    }

    /**
     * If the document does not have a certification, then legal attestation are removed
     * @throws PDFIOException
     * @throws PDFInvalidDocumentException
     * @throws PDFSecurityException
     */
    private void removeLegalAttestationIfUncertified()
    throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        PDFCatalog catalog = document.requireCatalog();
        if (catalog.getLegalAttestation() == null)
            return;
        
        // A missing Perms dictionary and a Perms dictionary without DocMDP are both treated as
        // "not certified", and in both cases the attestation is removed.
        PDFPermissions perms = document.requireCatalog().getPermissions();
        if (perms == null)
        {
            catalog.removeLegalAttestation();
        }
        else if ((perms != null) && (perms.getDocMDP() == null))
        {
            catalog.removeLegalAttestation();
        }
    }

    /**
     * @param keepLegalAttestation True if legal attestations are to be kept, false if they
     *        are to be removed when the document is no longer certified
     * @throws PDFInvalidDocumentException
     * @throws PDFIOException
     * @throws PDFSecurityException
     */
    private void refreshSignatureState(boolean keepLegalAttestation)
    throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // The order matters here. If Perms is removed first, the legal attestation check below
        // finds no permissions dictionary and removes the attestation too.
        removePermissionsIfUnsigned();
        if (!keepLegalAttestation)
            removeLegalAttestationIfUncertified();
        SignatureFlags.signatureFieldUnsignedOrSignatureRemoved(document);
    }

    private void removeEmptySignatureMarkers()
    throws PDFIOException, PDFInvalidDocumentException, PDFSecurityException
    {
        //Remove signature images if there isn't any more signature fields in the document.
        if (!this.hasSignatureFields())
        {
            SignatureUtils.removeSignatureXObjects(document);
        }
    }

    /**
     * @return List of all supported signature handler names.
     */
    public static List getSigHandlerNames()
    {
        // Exactly one handler name is supported.
        return Arrays.asList(new String[] {PDFSignature.k_Adobe_PPKLite.asString(true)});
    }

    /**
     * @return The (highest) seed value version supported by this library.
     */
    public static int getSupportedSeedValueVersion()
    {
        return MAX_SUPPORTED_SV_VERSION;
    }

    /**
     * This is the highest seed value version returned by getSupportedSeedValueVersion.
     */
    public final static int MAX_SUPPORTED_SV_VERSION = 3;

    /**
     * Returns the list of SubFilters that can be signed by the specified Signature handler. If the handlerName is not supported
     * an exception will be thrown
     *
     * @param handlerName name of the signature handler
     * @return List of all supported sub filter names for the specified signature handler name.
     * @throws PDFInvalidParameterException If an invalid signature handler name is passed
     */
    public static List getSupportedSubFilters(String handlerName)
        throws PDFInvalidParameterException
    {
        // handlerName must be non-null. Only the single handler reported by getSigHandlerNames is
        // accepted, and any other name throws.
        if (handlerName.equals(PDFSignature.k_Adobe_PPKLite.asString(true)))
        {
            return Arrays.asList(new String[] {PDFSignature.k_adbe_x509_rsa_sha1.asString(true),
                                               PDFSignature.k_adbe_pkcs7_sha1.asString(true),
                                               PDFSignature.k_adbe_pkcs7_detached.asString(true),
                                               PDFSignature.k_ETSI_CADES_detached.asString(true),
                                               PDFSignature.k_ETSI_RFC3161.asString(true)
            });
        }
        else
            throw new PDFInvalidParameterException("Signature Handler with name " + handlerName + " is not supported");
    }

    /**
     * Checks the 'restoreState' attribute of the XFA document.
     *
     * @return false if restoreState value is 'auto'
     * <p>true otherwise, including when it is not specified
     * @throws PDFInvalidParameterException 
     * @throws PDFSecurityException 
     * @throws PDFIOException 
     * @throws PDFInvalidDocumentException 
     */

    public boolean isRestoreStateValuePermitted()
		throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, PDFInvalidParameterException
    {

		// restoreState value in xfaDoc
		final XFADOMProcessor proc = new XFADOMProcessor(document);
		final String resStateVal = proc.getRestoreStateAttrValue();

		boolean permitted = true;

		// Only the exact, case-sensitive value "auto" forbids restoring state. A missing value or
		// any other value is permitted.
		if (resStateVal == null)
			permitted = true;
		else if ("auto".equals(resStateVal))
			permitted = false;

	   return permitted;

    }

    /**
     * @return - true if the restore state, the submit targets and the server form
     * state of the XFA document all permit certification.
     * @throws PDFInvalidParameterException if the document has no acroform or no XFA entry
     * @throws PDFIOException 
     * 
     */
     
    public boolean canCertifyXFADocument() 
    throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, PDFInvalidParameterException
    {
        PDFInteractiveForm acroForm = document.getInteractiveForm();
        if (acroForm == null)
            throw new PDFInvalidParameterException(
                "The supplied document does not contain an acroform dictionary");
        if (!acroForm.hasXFA())
            throw new PDFInvalidParameterException(
                "The supplied document does not contain an XFA entry in it's acroform dictionary");
        XFADOMProcessor proc = new XFADOMProcessor(document);
            
	    // All three checks always run, even after one has already failed. The result is true only
	    // if every check passes.
	    boolean val = true;
	    if (!isRestoreStateValuePermitted())
			val = false;
		if (!proc.canCertifySubmitTarget())
			  val = false;
		if (!proc.isServerFormStateValuePermitted())
			val = false;
			  
        return val;
    }

    /**
     * @return true if the XFA document is certified and its submit targets and
     * server form state permit validation.
     * @throws PDFInvalidParameterException if the document has no acroform or no XFA entry
     */
    
    public boolean canValidateCertifiedXFADocument() 
    throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, PDFInvalidParameterException
    {
        PDFInteractiveForm acroForm = document.getInteractiveForm();
        if (acroForm == null)
            throw new PDFInvalidParameterException(
                "The supplied document does not contain an acroform dictionary");
        if (!acroForm.hasXFA())
            throw new PDFInvalidParameterException(
                "The supplied document does not contain an XFA entry in it's acroform dictionary");
        // Only certified documents qualify.
        if (!isDocCertified()) 
            return false;
		XFADOMProcessor proc = new XFADOMProcessor(document);
		 
		if (!proc.canValidateSubmitTargets())
			return false;
		if (!proc.isServerFormStateValuePermitted())
			return false;
			
		return true;
	 }

    /**
     * Determines if the document is currently certified via a DocMDP signature.
     *
     * @return True if the catalog's permissions contain a DocMDP entry
     * @throws PDFInvalidDocumentException
     * @throws PDFIOException
     * @throws PDFSecurityException
     */
    public boolean isDocCertified()
		throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        PDFPermissions perms = document.requireCatalog().getPermissions();
        if (perms == null)
            return false;
        // Certification is judged only by the presence of a DocMDP entry in the catalog's Perms
        // dictionary, not by verifying any signature.
        return (perms.getDocMDP() != null);
    }

    /**
     * Get the names (short) of the XFA signature fields that exist in the document
     * @param xfaDoc The document for which to return the signature field names
     * @param onlyVisible True if only the names of visible signature fields are to be returned. If
     *  false only invisible signatures are returned.
     * @return A Hashset of signature names (short) for the document, or null if the
     * XFA signature fields could not be enumerated.
     */

    public HashSet getXFASignatureFieldNames(PDFDocument xfaDoc, boolean onlyVisible)
    throws PDFInvalidParameterException, PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        HashSet names = null;

        // null is returned, not an empty set, when the XFA signature fields could not be
        // enumerated. Names are collected in a set, so fields sharing a trimmed SOM name appear
        // once.
        List sfields = XFAUtils.enumerateXFASignatureFields(xfaDoc);
        if (sfields != null)
        {
            names = new HashSet(sfields.size());
            for (int i=0; i<sfields.size(); i++)
            {
                Field field = (Field) sfields.get(i);
                if (onlyVisible)
                {
                    // Restrict to just the visible signatures
                    if (new SignatureFieldXFA(xfaDoc, field).isVisible())
                        names.add(SOMExpressionUtils.trimSomExpression(field.getSOMExpression()));
                }
                else
                {
                    // With onlyVisible false, only invisible fields are returned, not all fields.
                    if (!(new SignatureFieldXFA(xfaDoc, field).isVisible()))
                        names.add(SOMExpressionUtils.trimSomExpression(field.getSOMExpression()));
                }
            }
        }
        return names;
    }

    /**
     * Returns a PDFDocument instance containing the content of the PDF document stream
     * up to the end of the signed revision marked by the supplied signature field.
     *
     * @param output The source of the PDF document bytes.
     * @param openOpts The PDFOpenOptions used to open the signed version.
     * @param signatureField The signed signature field whose signed version is requested.
     * @return A non-null PDFDocument instance containing the signed version of the document.
     * @exception PDFInvalidParameterException If an invalid signature field, reader or options are supplied.
     */
    public static PDFDocument getSignedVersion(ByteReader output, PDFOpenOptions openOpts,
                                SignatureFieldInterface signatureField)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, PDFInvalidParameterException
    {
        PDFDocument signedVer = null;
        PDFSignature sigObj = null;

        // The unsigned-field check comes first, so a null signature field is reported as unsigned
        // rather than as a null argument.
        if (signatureField != null && signatureField.isSigned())
        {
            sigObj = signatureField.getPDFField().getPDFFieldSignature().getSignature();
        }
        if (sigObj == null)
            throw new PDFInvalidParameterException("The supplied signature field is not signed. Cannot get the signed version.");
        if (output == null)
            throw new PDFInvalidParameterException("Null ByteReader supplied. Cannot instantiate the signed document version.");
        if (openOpts == null)
            throw new PDFInvalidParameterException("No PDFOpenOptions supplied that can be used to instantiate the signed document version.");
        // The signed revision ends at the file offset where this signature's object ends. Opening
        // the reader with that offset as its end of file ignores every incremental update written
        // after the signature. The caller's PDFOpenOptions object is changed by this call.
        openOpts.setEofValue(sigObj.getCosObject().getObjEOF());
        signedVer = PDFDocument.newInstance(output, openOpts);

        return signedVer;
    }

    public PDFTransformParametersUR getPDFTransformParametersUR(PDFSignature sig)
    	throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
    	return PDFSignatureUtils.getPDFTransformParametersUR(document, sig);
    }
    
    /**
     * Returns the result of verifying the supplied signature field.
     *
     * @param sigField the signature field to verify
     * @param options The SignatureOptions to be used. Can be null.
     * @param sigServiceProvider the signature service provider to use, or null
     * @return The result of verifying the signature
     * @exception PDFInvalidParameterException if the signature field is null
     */
    public static SignatureValidationStatus validate(SignatureFieldInterface sigField, SignatureOptions options, SignatureServiceProvider sigServiceProvider)
        throws PDFInvalidParameterException, PDFInvalidDocumentException, PDFIOException, PDFSecurityException, PDFConfigurationException, PDFSignatureException
    {
        // Only sigField is required. The options and the service provider may be null.
        if (sigField == null)
            throw new PDFInvalidParameterException("sigField parameter can not be null");

        // The second argument is passed as null for every field validated this way.
        return SignatureUtils.validateSignature(new FormModelWorkFlow(sigField), null, options, sigServiceProvider);
    }
    
    /**
     * Returns the list of signature fields matching the specified name. If pdfOnly
     * is true, only the fields of the underlying base PDF form are searched.
     * Otherwise, fields from both base PDF and XFA are searched.
     * 
     * If the supplied field name contains no '.', it is compared with the last
     * element of each field's qualified name. Otherwise it is compared with the
     * full qualified name and the first match is returned.
     * 
     * 
     * @param fieldName
     *            - name of the signature field to return
     * @param pdfOnly
     *            - if true, only the fields from the underlying base PDF
     *            form are searched.
     * @throws PDFInvalidDocumentException
     * @throws PDFIOException
     * @throws PDFSecurityException
     */
    public List<SignatureFieldInterface> fetchSignatureField(String fieldName, boolean pdfOnly)
    throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // fieldName must be non-null. A name without '.' is matched against the last segment of
        // each qualified name, and every match is collected. For example, "sig1" matches both
        // "a.sig1" and "b.sig1".
        boolean noDotInName = true;
        if (fieldName.contains(".")) noDotInName = false;
        
        // Get som expression for a qualified field name if XFA type.
        if (XFAService.getDocumentType(document).isXFA() && !noDotInName)
        {
        	// get som expression for implementation of this field
        	String somExpression = XFAPlugin.getSOMExpressionForFormFieldImplementation(document, fieldName);
        	// For XFA documents, a dotted name is replaced by the SOM expression of its
        	// implementation, and the qualified names are compared against that expression.
        	fieldName = somExpression;
        }

        // set pdf or entire document from parameter
        Iterator iterator = null;
        if (pdfOnly)
        {
            iterator = getPDFSignatureFieldIterator();
        }
        else
        {
            iterator = getDocSignatureFieldIterator();
        }

        SignatureFieldInterface nextField = null;
        List nodeArray = new ArrayList();

        while (iterator.hasNext()) 
        {
            nextField = (SignatureFieldInterface) iterator.next(); 
            
            if (noDotInName)
            {
                // The dot is escaped because split takes a regular expression. A name without dots
                // yields a one-element array, so the last element always exists. Note that "a.b."
                // splits into {"a", "b"}, because trailing empty strings are dropped.
                String[] qNameElements = nextField.getQualifiedName().split("\\.");
                String lastName = qNameElements[qNameElements.length-1];
                if(lastName.equals(fieldName))
                {
                    nodeArray.add(nextField);
                }
            }
            else
            {
                // field passed is qualified; compare it to the qualified name.
                if (nextField.getQualifiedName().equals(fieldName)) 
                {
                    nodeArray.add(nextField);
                    // A dotted name returns at most one field, the first one whose full qualified
                    // name matches exactly.
                    break; // assume name is unique
                }
            }
        
        } // while             

        return nodeArray;
    }
}
