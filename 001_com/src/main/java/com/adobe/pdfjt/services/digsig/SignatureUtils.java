package com.adobe.pdfjt.services.digsig;

import com.adobe.internal.io.stream.InputByteStream;
import com.adobe.pdfjt.core.cos.CosString;
import com.adobe.pdfjt.core.exceptions.PDFConfigurationException;
import com.adobe.pdfjt.core.exceptions.PDFCosParseException;
import com.adobe.pdfjt.core.exceptions.PDFFontException;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidParameterException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.exceptions.PDFSignatureException;
import com.adobe.pdfjt.core.securityframework.CryptoMode;
import com.adobe.pdfjt.core.types.ASMatrix;
import com.adobe.pdfjt.core.types.ASName;
import com.adobe.pdfjt.pdf.content.Content;
import com.adobe.pdfjt.pdf.content.InstructionFactory;
import com.adobe.pdfjt.pdf.content.MarkedContentOperands;
import com.adobe.pdfjt.pdf.contentmodify.ContentModifier;
import com.adobe.pdfjt.pdf.contentmodify.ContentWriter;
import com.adobe.pdfjt.pdf.contentmodify.ModifiableContent;
import com.adobe.pdfjt.pdf.digsig.PDFBuildProp;
import com.adobe.pdfjt.pdf.digsig.PDFDocMDPPermissions;
import com.adobe.pdfjt.pdf.digsig.PDFFieldAction;
import com.adobe.pdfjt.pdf.digsig.PDFFieldLock;
import com.adobe.pdfjt.pdf.digsig.PDFFilterBuildData;
import com.adobe.pdfjt.pdf.digsig.PDFSignature;
import com.adobe.pdfjt.pdf.digsig.PDFSignatureReference;
import com.adobe.pdfjt.pdf.digsig.PDFSignatureReferenceList;
import com.adobe.pdfjt.pdf.digsig.PDFSignatureSubFilter;
import com.adobe.pdfjt.pdf.digsig.PDFTransformParametersFieldMDP;
import com.adobe.pdfjt.pdf.digsig.PDFTransformParametersUR;
import com.adobe.pdfjt.pdf.digsig.PDFURAnnots;
import com.adobe.pdfjt.pdf.digsig.PDFURDocument;
import com.adobe.pdfjt.pdf.digsig.PDFUREmbeddedFiles;
import com.adobe.pdfjt.pdf.digsig.PDFURForm;
import com.adobe.pdfjt.pdf.digsig.PDFURSignature;
import com.adobe.pdfjt.pdf.document.PDFDocument;
import com.adobe.pdfjt.pdf.document.PDFResources;
import com.adobe.pdfjt.pdf.graphics.xobject.PDFXObjectForm;
import com.adobe.pdfjt.pdf.graphics.xobject.PDFXObjectMap;
import com.adobe.pdfjt.pdf.interactive.annotation.PDFAnnotation;
import com.adobe.pdfjt.pdf.interactive.annotation.PDFAnnotationWidget;
import com.adobe.pdfjt.pdf.interactive.forms.PDFField;
import com.adobe.pdfjt.pdf.interactive.forms.PDFFieldList;
import com.adobe.pdfjt.pdf.interactive.forms.PDFFieldNode;
import com.adobe.pdfjt.pdf.interactive.forms.PDFFieldSignature;
import com.adobe.pdfjt.pdf.interactive.forms.PDFFieldUtils;
import com.adobe.pdfjt.pdf.interchange.structure.PDFStructureContentArray;
import com.adobe.pdfjt.pdf.interchange.structure.PDFStructureElement;
import com.adobe.pdfjt.pdf.interchange.structure.PDFStructureUtils;
import com.adobe.pdfjt.pdf.page.PDFPage;
import com.adobe.pdfjt.services.digsig.cryptoprovider.CertJNonFIPSProvider;
import com.adobe.pdfjt.services.digsig.digsigframework.SignatureHandler;
import com.adobe.pdfjt.services.digsig.digsigframework.impl.SignatureHandlerFactory;
import com.adobe.pdfjt.services.digsig.digsigframework.impl.XFADigSigWorkFlow;
import com.adobe.pdfjt.services.digsig.impl.SigningUtils;
import com.adobe.pdfjt.services.digsig.spi.CryptoContext;
import com.adobe.pdfjt.services.digsig.spi.SignatureServiceProvider;
import com.adobe.pdfjt.services.xfa.XFAService;
import com.adobe.pdfjt.services.xfa.form.FieldMDP;
import com.adobe.pdfjt.services.xfa.impl.SOMExpressionUtils;

import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;

public class SignatureUtils
{
    public static byte[] getContents(PDFSignature sig) throws PDFInvalidDocumentException,
                                                              PDFIOException,
                                                              PDFSecurityException
    {
        // This uses CosDictionary.getCosString so that the encrypt flag can be set as needed
        CosString signString = sig.getCosDictionary().getCosString(ASName.k_Contents);
        byte[] hexContents = null;

        if (signString != null)
        {
            // UR signature contents are treated as encrypted; all others are treated as unencrypted
            if (isURSignature(sig))
                {
                // The encrypt flag is set before byteArrayValue so the bytes are read under that
                // treatment. Only UR counts as encrypted here. UR3 and every other signature do
                // not.
                signString.setIsEncrypted(true);
            }
            else
            {
                signString.setIsEncrypted(false);
            }
            hexContents = signString.byteArrayValue();
        }

        // The result is null when the dictionary has no Contents entry.
        return hexContents;
    }

    public static boolean hasCertificates(PDFSignature sig)
    {
        // sig must not be null. Unlike hasReferences, this does not check for it.
        return sig.getCosDictionary().containsKey(ASName.k_Cert);
    }

    public static boolean hasReferences(PDFSignature sig)
    {
        if (sig == null)
        {
            return false;
        }
        // Use CosDictionary.containsKey here to avoid parsing SignatureReferences yet
        return sig.getCosDictionary().containsKey(ASName.k_Reference);
    }

    public static Iterator getReferencesIterator(PDFSignature sig)
        throws PDFInvalidDocumentException,
               PDFIOException,
               PDFSecurityException
    {
        // When there are no references, or sig is null, this returns null rather than an empty
        // iterator.
        if (hasReferences(sig))
            return sig.getSignatureReferences().iterator();

        return null;
    }

    /**
     * Is the given <code>sig</code> a recipient signature or not.
     *
     * @param sig Given signature.
     * @return <code>true</code>, if the given sig is a recipient signature, <code>false</code> otherwise.
     * @throws PDFInvalidDocumentException
     * @throws PDFIOException
     * @throws PDFSecurityException
     */
    public static boolean isRecipientSignature(final PDFSignature sig)
        throws PDFInvalidDocumentException,
               PDFIOException,
               PDFSecurityException
    {
        // A signature with no Reference entry, or a null sig, counts as a recipient signature,
        // because both other checks return false.
        return !(isAuthorSignature(sig) || isUsageRightsSignature(sig));
    }

    public static boolean isAuthorSignature(PDFSignature sig)
        throws PDFInvalidDocumentException,
               PDFIOException,
               PDFSecurityException
    {
        // Look for DocMDP in Reference array
        return hasTransformMethod(PDFSignature.k_DocMDP, sig);
    }

    /**
     * Given ETSI document time stamp signature or not.
     *
     * @param sig Given signature.
     * @return <code>true</code> if the signature is ETSI document time stamp signature, <code>false</code> otherwise.
     * @throws PDFInvalidDocumentException
     * @throws PDFIOException
     * @throws PDFSecurityException
     */
    public static boolean isDocumentTimeStampSignature(final PDFSignature sig)
        throws PDFInvalidDocumentException,
               PDFIOException,
               PDFSecurityException
    {
        ASName subFilter = sig.getSubFilterName();

        // asString(true) keeps the leading slash, so the subfilter string must be written with a
        // slash to compare equal.
        if ((subFilter != null) && (subFilter.asString(true /*includeSlash*/).equals(PDFSignatureSubFilter.ETSIRFC3161.toString())))
        {
            return true;
        }

        return false;
    }

    /**
     * @param sig Given signature.
     * @return <code>true</code> if the signature is CADES signature, <code>false</code> otherwise.
     * @throws PDFInvalidDocumentException
     * @throws PDFIOException
     * @throws PDFSecurityException
     */
    public static boolean isCADESSignature(final PDFSignature sig)
        throws PDFInvalidDocumentException,
               PDFIOException,
               PDFSecurityException
    {
        ASName subFilter = sig.getSubFilterName();

        if ((subFilter != null) && (subFilter.asString(true /*includeSlash*/).equals(PDFSignatureSubFilter.ETSICADESDetached.toString())))
        {
            return true;
        }

        return false;
    }

    public static boolean isUsageRightsSignature(PDFSignature sig)
        throws PDFInvalidDocumentException,
               PDFIOException,
               PDFSecurityException
    {
        // Look for UR and UR3 in Reference array
        return (hasTransformMethod(PDFSignature.k_UR, sig) || hasTransformMethod(PDFSignature.k_UR3, sig));
    }

    public static boolean isUR3Signature(PDFSignature sig)
        throws PDFInvalidDocumentException,
               PDFIOException,
               PDFSecurityException
    {
        // Look for UR3 in Reference array
        return (hasTransformMethod(PDFSignature.k_UR3, sig));
    }

    public static boolean isURSignature(PDFSignature sig)
        throws PDFInvalidDocumentException,
               PDFIOException,
               PDFSecurityException
    {
        // Look for UR in Reference array
        return (hasTransformMethod(PDFSignature.k_UR, sig));
    }

    public static boolean hasFieldMDPRestrictions(PDFSignature sig)
        throws PDFInvalidDocumentException,
               PDFIOException,
               PDFSecurityException
    {
        // Look for FieldMDP in Reference array
        return hasTransformMethod(PDFSignature.k_FieldMDP, sig);
    }

    public static boolean hasIdentityTransform(PDFSignature sig)
        throws PDFInvalidDocumentException,
               PDFIOException,
               PDFSecurityException
    {
        // Look for Identity in Reference array
        return hasTransformMethod(PDFSignature.k_Identity, sig);
    }

    private static boolean hasTransformMethod(ASName methodName, PDFSignature sig)
        throws PDFInvalidDocumentException,
               PDFIOException,
               PDFSecurityException
    {
        // Look for the given transform method in Reference array
        if (!hasReferences(sig))
            return false;

        // The first matching reference decides, and the order of the references does not matter.
        for (PDFSignatureReference psr : sig.getSignatureReferences())
        {
            // Names are compared by reference with ==, not with equals.
            if (psr.getTransformMethodName() == methodName)
                return true;
        }
        return false;
    }

    // Returns the PreRelease entry of the filter dictionary in the signature's build properties,
    // or false if there is none.
    public static boolean isPreReleaseSignature(PDFSignature sig)
        throws PDFInvalidDocumentException,
               PDFIOException,
               PDFSecurityException
    {
        PDFBuildProp pdfBPropDict = sig.getPDFBuildPropDictionary();

        if (pdfBPropDict != null)
        {
            PDFFilterBuildData filterDict = pdfBPropDict.getFilterDict();

            if (filterDict != null)
            {
            	// return pre-release value
                return filterDict.getPreRelease();
            }
        }
        return false;
    }

    /**
     * Check if the signature covers the entire document
     * @throws PDFInvalidParameterException 
     */
    public static boolean coversEntireDocument(final PDFSignature sig)
        throws PDFInvalidDocumentException,
               PDFIOException,
               PDFSecurityException, PDFInvalidParameterException
    {
        final PDFDocument doc = sig.getPDFDocument();
        InputByteStream docstream = null;
        long actualLength = -1;

        try
        {
            docstream = doc.getCosDocument().getStream();
            actualLength = docstream.length();
            // Only the length is needed, so the stream is closed straight away.
            docstream.close();
            docstream = null;

            long[] brs = sig.getByteRanges();
            if (brs == null)
                throw new PDFInvalidParameterException("Missing byterange entry for signature");

            // The end of the second byte range must equal the stream length. For example,
            // ByteRange [0 840 960 240] ends at 960 + 240 = 1200, so it covers the file only if
            // the file is 1200 bytes long. At least four entries are assumed.
            long endOffsetOfLastBR = brs[2] + brs[3];
            if (endOffsetOfLastBR != actualLength)
            {
                return false;
            }
            else
            {
                // End of byte range equal to end of file, but if cosdoc is dirty it means the file might have changed
                if (!doc.getCosDocument().isDirty())
                {
                	return true;
                }
                else
                {
                	return false;
                }
            }

        }
        catch (IOException ex)
        {
            throw new PDFIOException("IO exception when computing signature coverage", ex);
        }
    }

    /**
     * Check if the signature object's position lies inside one of the signature's byte ranges.
     */
	private static boolean isObjectInSignedRange(PDFSignature sig)
            throws PDFInvalidDocumentException,
            PDFIOException,
            PDFSecurityException, PDFInvalidParameterException
    {

        final long signatureOffset = sig.getCosObject().getObjPos();
        long[] brs = sig.getByteRanges();
        if (brs == null)
            throw new PDFInvalidParameterException("Missing byterange entry for signature");

        long frag1begin = brs[0];
        long frag1end = brs[0] + brs[1];
        long frag2begin = brs[2];
        long frag2end = brs[2] + brs[3];

        // Both bounds are strict. With ByteRange [0 840 960 240], offsets 1 to 839 and 961 to 1199
        // count, but offsets 0, 840, 960 and 1200 do not.
        return ((signatureOffset > frag1begin && signatureOffset < frag1end)
                || (signatureOffset > frag2begin && signatureOffset < frag2end));
    }

    /**
     * Returns the FieldMDP param for a signature
     *
     * @return The FieldMDP PDFTransformParameters or null if this signature's references do
     *         not have FieldMDP
     */
    private static PDFTransformParametersFieldMDP getFieldMDPParameters(PDFSignature sig)
    throws PDFInvalidDocumentException,
           PDFIOException,
           PDFSecurityException
    {
        if (sig == null)
            return null;

        PDFSignatureReferenceList refs = sig.getSignatureReferences();
        if (refs == null)
            return null;

        // The first FieldMDP reference wins, and null entries are skipped. Its parameters are
        // assumed to be FieldMDP parameters.
        for (PDFSignatureReference ref : refs)
        {
             if (ref == null)
                continue;

            if ( ref.getTransformMethodName() == PDFSignature.k_FieldMDP )
            {
                return (PDFTransformParametersFieldMDP) ref.getPDFTransformParameters();
            }
        }
        return null;
    }

    /**
     * Place the specified appearance onto the actual page.
     *
     * @param sigField SignatureFieldInterface
     * @param doc PDFDocument
     */

   static void applyAppearanceToPage (final SignatureFieldInterface sigField, final PDFDocument doc)
    throws PDFInvalidDocumentException,
           PDFIOException,
           PDFFontException,
           PDFSecurityException,
           PDFCosParseException,
           PDFConfigurationException, PDFInvalidParameterException
    {

        final SignatureFieldPDF sigPDF = sigField.getPDFField();
        if (sigPDF == null)
            return;

        final PDFAnnotationWidget annot = sigPDF.getPDFFieldSignature().getAnnotation();

        PDFPage page = annot.getPage();

         // If the page already had contents ensure any dangling graphics state is not applied to
        // the signature or any subsequent additions.
        ModifiableContent content = ModifiableContent.newInstance(page);
        ContentWriter cw = ContentWriter.newInstance(content);
        if (content.getContents().hasContents())
        {
            // The GSave goes before the existing content and the GRestore after it, before the
            // appearance is added. Any state the old content leaves open is then closed before the
            // XObject is drawn.
            cw.prepend(InstructionFactory.newGSave());
            cw.write(InstructionFactory.newGRestore());
        }

        // Retrieve the "StructParents" array, if present:
        PDFStructureContentArray structParentArray = PDFStructureUtils.getStructParentArray(page);

        // Only signature fields are placed on the page:
        if (!(annot.getField() instanceof PDFFieldSignature))
            return;

        final int flags = annot.getFlags();

        // Hidden (2) and NoView (0x20) annotations are not placed
        if (((flags & PDFAnnotation.kHidden) != 0) || ((flags & PDFAnnotation.kNoView) != 0))
            return;

        final PDFXObjectForm normalOFrm = annot.getNormalStateAppearance();

        if (normalOFrm == null)
            return;

        final ASMatrix transformMatrix = annot.getTransformationMatrix(doc, normalOFrm);

        // A singular matrix places nothing, but the page content is still written back
        if (transformMatrix.geta() * transformMatrix.getd() - transformMatrix.getb()*transformMatrix.getc() != 0)
        {
            // Ensure that the Subtype entry is set to Form, if not present currently
            if (!normalOFrm.dictionaryContains(ASName.k_Subtype))
                normalOFrm.setDictionaryNameValue(ASName.k_Subtype, ASName.k_Form);

            // If the Annotation is a part of a structure, draw the XObject as marked content
            PDFStructureElement structElem = PDFStructureUtils.getStructParentElement(annot);
            if (structElem != null)
            {
                // Create the structure array if there is none present
                if (structParentArray == null)
                {
                    // A new array must also be registered for the page through
                    // setStructParentsInTree, or the MCIDs added below have no parent tree entry.
                    structParentArray = PDFStructureContentArray.newInstance(page.getPDFDocument(), null);
                    PDFStructureUtils.setStructParentsInTree(structParentArray, page);
                }

                // Remove the OBJ reference:
                PDFStructureUtils.removeOBJReference(annot);

                // Add a content item to the structure array:
                int newContentItemIndex = structParentArray.size();
                final MarkedContentOperands props = new MarkedContentOperands(structElem, newContentItemIndex);
                ContentModifier.addXObject(cw,
                                           null, // no smask needed since it will be composited on the page
                                           transformMatrix, // Transformations to position XObject on page
                                           normalOFrm, // The XObject in need of placing.
                                           props);

                // Register the new content item with the structure array:
                structElem.addMCID(structParentArray, newContentItemIndex );
                structElem.setPage(page);
            }
            else
            {
                // Just create the content without marked content
                ContentModifier.addXObject(cw,
                                           null, // no smask needed since it will be composited on the page
                                           transformMatrix, // Transformations to position XObject on page
                                           normalOFrm);
            }
        }

        // Replace the appearance with the new content (if any)
        final Content newcontent = cw.close();
        // A null result from close leaves the page contents and resources untouched.
        if (newcontent != null)
        {
            page.setContents(newcontent.getContents());
            page.setResources(newcontent.getResources());
        }
    }

    /**
     * Creates an instance of PDFTransformParametersUR
     * @param docUR
     * @param annotUR
     * @param efUR
     * @param formUR
     * @param signUR
     * @param message
     * @param restrictPerms
     * @param doc
     * @return PDFTransformParametersUR
     * @throws PDFInvalidDocumentException
     * @throws PDFIOException
     * @throws PDFSecurityException
     */
    static PDFTransformParametersUR createUsageRightsParameters(final PDFURDocument[] docUR,
                                                                final PDFURAnnots[] annotUR,
                                                                final PDFUREmbeddedFiles[] efUR,
                                                                final PDFURForm[] formUR,
                                                                final PDFURSignature[] signUR,
                                                                final String message,
                                                                final boolean restrictPerms,
                                                                final PDFDocument doc)
        throws PDFInvalidDocumentException,
               PDFIOException,
               PDFSecurityException
    {
        // Every rights array and the message are set on the parameters as passed. This method does
        // no filtering.
        PDFTransformParametersUR params = PDFTransformParametersUR.newInstance(doc);

        // Set the Msg
        params.setMessage(message);

        // Set the Document related UR's
        params.setDocumentUsageRights(docUR);

        // Set the Annotation related UR's
        params.setAnnotationUsageRights(annotUR);

        // Set the Form related UR's
        params.setFormUsageRights(formUR);

        // Set the Signature related UR's
        params.setSignatureUsageRights(signUR);

        // Set the RestrictPermission
        params.setRestrictPermissions(restrictPerms);

        // Set the Embedded Files related UR's
        params.setEFUsageRights(efUR);

        return params;
    }

    /**
     * Checks if a field in the document has been locked by a signature. Returns 'true' if there is at least
     * one signature, which locks this field. Returns FALSE if there are NO signatures locking the field.
     * The given signature itself is not considered.
     */
    private static boolean isFieldLockedBySignature(PDFSignature sigField, String field, Iterator<SignatureFieldInterface> anIterator)
            throws PDFInvalidDocumentException,
                   PDFIOException,
                   PDFSecurityException
    {
        // This consumes the iterator passed in, so it cannot be reused for another field.
        while (anIterator.hasNext())
        {
            SignatureFieldInterface sigFieldInt = anIterator.next();
            boolean lockedByAnotherSignature;

            if (sigFieldInt.isSigned())
            {
                PDFSignature sig = sigFieldInt.getPDFField().getPDFFieldSignature().getSignature();

                // The given signature is skipped by comparing COS object identity, not by
                // comparing names.
                if (sig.getCosObject() != sigField.getCosObject())
                {
                    PDFTransformParametersFieldMDP tpfm = getFieldMDPParameters(sig);

                    // A signed field without FieldMDP parameters locks nothing here.
                    if (tpfm == null)
                    {
                        continue;
                    }

                    // FieldMDP was specified for signature
                    PDFFieldAction action = tpfm.getAction();

                    // All locks every field. Include locks only listed names, and Exclude locks
                    // every name that is not listed. Names match ignoring case. Include and
                    // Exclude need a non-null field name array.
                    if (action == PDFFieldAction.All)
                    {
                        return true;
                    }
                    else if (action == PDFFieldAction.Include)
                    {
                        String[] fieldNames = tpfm.getFieldNames();

                        for (int i = 0; i < fieldNames.length; i++)
                        {
                            if (fieldNames[i].equalsIgnoreCase(field))
                            {
                                return true;
                            }
                        }
                    }
                    else if (action == PDFFieldAction.Exclude)
                    {
                        String[] fieldNames = tpfm.getFieldNames();
                        lockedByAnotherSignature = false;

                        for (int i = 0; i < fieldNames.length; i++)
                        {
                            if (fieldNames[i].equalsIgnoreCase(field))
                            {
                                lockedByAnotherSignature = true;
                            }
                        }

                        if (!lockedByAnotherSignature)
                        {
                            return true;
                        }
                    }
                }
            }
        }

        return false;
    }

    /**
     * Unlocks a signature by removing the signature's FieldMDP locking the signature.
     */
    static void unlockSignatureField (PDFFieldSignature psf, PDFDocument doc,boolean removeFieldMDPSig)
      throws PDFInvalidDocumentException,
             PDFIOException,
             PDFSecurityException
    {
        PDFSignature sig = psf.getSignature();

        // First unlock the signature field
        PDFFieldLock pfl = psf.getPDFFieldLock();

        if (pfl != null)
        {
            pfl.setLockPermissions(null);
        }

        PDFTransformParametersFieldMDP tpfm = getFieldMDPParameters(sig);

        if (tpfm == null)
        {
            return; // No FieldMDP signature so nothing to unlock
        }

        // Fields that another signature still locks are already left out, so they stay read-only.
        Set   s = collectLockedFieldNames(psf, tpfm);
        if (s != null)
        {
            String[] fieldsUnlocked = (String[])s.toArray(new String[s.size()]);
            for (int i = 0; i < fieldsUnlocked.length ; i++)
            {
    	        // Names are trimmed as SOM expressions before the search so XFA-style names can be
    	        // found as AcroForm fields.
    	        fieldsUnlocked[i] = SOMExpressionUtils.trimSomExpression(fieldsUnlocked[i]);
            }

            PDFFieldNode[] fns = fieldsUnlocked != null ? PDFFieldUtils.searchFields(fieldsUnlocked, doc) : null;

            if (fns != null)
            {
                PDFFieldList fields = null;

                for (int i = 0; i < fns.length; i++)
                {
                    fields = PDFFieldList.newInstance(doc);

                    // A matched terminal field is unlocked alone. Any other node has all its
                    // descendant fields unlocked.
                    if ((fns[i] != null) && (fns[i] instanceof PDFField))
                    {
                        fields.add(fns[i]);
                    }
                    else
                    {
                        fields = fns[i].getChildren(true);
                    }

                    for (int j = 0; j < fields.size(); j++)
                    {
                        PDFField fld = (PDFField) fields.get(j);
                        // Clear the read-only flag (bit 1) where the Ff entry is defined
                        PDFFieldNode pfn = fld.getInheritableValueFieldNode(ASName.k_Ff);
                        // The flag is cleared on the node that defines Ff, so an inherited
                        // read-only bit is removed at its source. The new value is built from the
                        // field's effective flags.
                        if (pfn != null)
                        {
                            pfn.setFlags(fld.getFlags() & (~PDFFieldNode.kReadOnly));
                        }
                        else
                        {
                            fld.setFlags(fld.getFlags() & (~PDFFieldNode.kReadOnly));
                        }
                    }
                }
            }
        }

        // Also remove field mdp
        if (removeFieldMDPSig)
        {
            try
            {
                // Static non-shell XFA documents drop FieldMDP only when the field has an XFA
                // counterpart. Dynamic XFA documents always drop it, and other document types do
                // nothing here.
                if (XFAService.getDocumentType(doc) == PDFDocument.PDFDocumentType.StaticNonShellXFA)
            	{
                    SignatureFieldPDF fieldPDF = new SignatureFieldPDF(psf);
                    if (fieldPDF.getXFAField() != null)
                    {
                        new FieldMDP(doc, fieldPDF).removeFieldMDP();
                    }
        		} else if (XFAService.getDocumentType(doc).isDynamic())
        		{
        	        SignatureFieldPDF fieldPDF = new SignatureFieldPDF(psf);
        			new FieldMDP(doc, fieldPDF).removeFieldMDP();
        		}
           }
            catch (PDFInvalidParameterException e)
            {
                // Parameter errors from the XFA layer are reported as an invalid document.
                throw new PDFInvalidDocumentException(e);
            }
        }
    }

    /**
     * Collect the locked field names from the FieldMDP parameters of the given signature.
     * @param psf
     * @param tpmdp
     * @return field names locked by this signature's FieldMDP parameters that no other signature locks,
     *         or null if there are none
     * @throws PDFInvalidDocumentException
     * @throws PDFIOException
     * @throws PDFSecurityException
     */
    private static Set<String> collectLockedFieldNames(
        PDFFieldSignature psf, PDFTransformParametersFieldMDP tpmdp)
            throws PDFInvalidDocumentException,
                   PDFIOException,
                   PDFSecurityException
    {
        Set  s = null;
        String[] fieldNames = tpmdp.getFieldNames();
        Iterator<SignatureFieldInterface> anIterator = null;

        s = new HashSet();

        PDFFieldAction action = tpmdp.getAction();

        if ((action == PDFFieldAction.Include) && (fieldNames != null))
        {
            for (int i = 0; i < fieldNames.length; i++)
            {
                s.add(fieldNames[i]);
            }
        }
        else
        if ((action == PDFFieldAction.All) || (action == PDFFieldAction.Exclude))
        {
            // For All and Exclude, the set starts from the qualified name of every field in the
            // interactive form.
            for (Iterator iter = psf.getPDFDocument().getInteractiveForm().iterator(); iter.hasNext();)
            {
                PDFField field = (PDFField) iter.next();
                s.add(field.getQualifiedName());
            }

            if ((action == PDFFieldAction.Exclude) && (fieldNames != null))
            {
                for (int i = 0; i < fieldNames.length; i++)
                {
                    // Removal here is case-sensitive, while isFieldLockedBySignature compares
                    // names ignoring case.
                    s.remove(fieldNames[i]);
                }
            }
        }


        String fld = null;
        SignatureManager sigMgr = SignatureManager.newInstance(psf.getPDFDocument());

        for (Iterator iter = s.iterator(); iter.hasNext(); )
        {
            fld = (String)iter.next();
            anIterator = sigMgr.getPDFSignatureFieldIterator();

            // Each call consumes the iterator, so a fresh one is fetched for every field name. The
            // cost is fields times signature fields.
            if (isFieldLockedBySignature(psf.getSignature(), fld, anIterator))
            {
                iter.remove();
            }
        }

        // An empty set becomes null, so callers test for null rather than for emptiness.
        if ((s != null) && s.isEmpty())
        {
            s = null;
        }

        return s;
    }

    static void verifyFieldInDocument(SignatureFieldInterface sigField, final PDFDocument doc)
    throws PDFInvalidParameterException
    {

        // The field must belong to this exact document instance. An equal copy is not enough.
        if (sigField.getPDFDocument() != doc)
        {
            throw new PDFInvalidParameterException("Signature field not found in PDF document");
        }
    }

    //Remove the XObjects (appearance handlers) from the AcroForm Dictionary's Resources Dictionary
    static void removeSignatureXObjects(PDFDocument pdDoc) throws PDFIOException, PDFInvalidDocumentException, PDFSecurityException {
        PDFResources defResDict = pdDoc.requireCatalog().procureInteractiveForm().procureResources();
        PDFXObjectMap xObjXXMap = defResDict.procureXObjectMap();

        if(xObjXXMap.containsKey(ASName.create("DSx"))) {
            xObjXXMap.remove(ASName.create("DSx"));
        }

        if(xObjXXMap.containsKey(ASName.create("DSy"))) {
            xObjXXMap.remove(ASName.create("DSy"));
        }

        if(xObjXXMap.containsKey(ASName.create("DSy"))) {
            xObjXXMap.remove(ASName.create("DSy"));
        }

        if(xObjXXMap.containsKey(ASName.create("DSz"))) {
            xObjXXMap.remove(ASName.create("DSz"));
        }

        // The whole XObject entry is removed from the default resources at the end, so any other
        // XObjects there are dropped along with these names.
        defResDict.removeValue(ASName.k_XObject);
    }

    //The sig parameter must be given when signatureField is null AND will be used when said field is non-null
    static SignatureValidationStatus validateSignature(
        final XFADigSigWorkFlow workflow,
        PDFSignature sig,
        final SignatureOptions options,
        final SignatureServiceProvider cryptoProvider)
    throws PDFInvalidParameterException,
    PDFInvalidDocumentException,
    PDFIOException,
    PDFSecurityException,
    PDFConfigurationException,
    PDFSignatureException
    {
        SignatureFieldInterface sigField = workflow.getSignatureField();
        // An explicit sig takes priority, and the field's signature is used only when sig is null.
        if (sigField != null && sig == null)
        {
            SignatureFieldPDF pdfField = sigField.getPDFField();
            sig = (pdfField != null) ? pdfField.getPDFFieldSignature().getSignature() : null;
        }

        if (sig == null)
        {
            throw new PDFInvalidParameterException("signature parameter can not be null");
        }
        PDFDocument doc = sig.getPDFDocument();
        SignatureServiceProvider ssp = null;
        if (cryptoProvider == null)
        {
            // With no provider given, validation uses a non-FIPS crypto context.
            CryptoContext cryptoCtx = new CryptoContext(CryptoMode.NON_FIPS_MODE, null, null);
            ssp = new CertJNonFIPSProvider(cryptoCtx, options);
        }
        else
        {
            ssp = cryptoProvider;
        }

        // The handler factory is always the one for Adobe.PPKLite, whatever the signature's Filter
        // is. Only the subfilter selects the handler.
        SignatureHandlerFactory shFactory = SignatureHandlerFactory.getSignatureHandlerFactory(PDFSignature.k_Adobe_PPKLite.asString(true));

        ASName subFilter = sig.getSubFilterName();
        if (subFilter == null)
        {
            throw new PDFConfigurationException("No subfilter present for Filter " + sig.getFilterName()) ;
        }

        SignatureHandler sh = shFactory.getSignatureHandler(subFilter.asString(true));
        if (sh == null)
        {
            throw new PDFConfigurationException("The subfilter " + subFilter + " is not supported.");
        }

        // If the signature object does NOT lie inside the signed byte ranges, this validation entry point is not usable
        if (!isObjectInSignedRange(sig)) {
            return (sigField != null) ? new SignatureValidationStatus(sig) : new SignatureValidationStatus(null);
        }

        return workflow.validate(sh, doc, sigField, sig, options, ssp);
    }

    /**
     * Checks that the current field is not locked with NoChanges permissions and that
     * its signature field interface permits signing.
     */

    public static boolean isSigningPermitted(PDFFieldSignature sigFld)
    throws PDFInvalidDocumentException,
    PDFIOException,
    PDFSecurityException
    {
        PDFFieldLock fldLock = sigFld.getPDFFieldLock();
        // A NoChanges lock forbids signing before the field interface is consulted.
        if (fldLock != null && fldLock.getLockPermissions() == PDFDocMDPPermissions.NoChanges)
        {
            return false;
        }
        try {
            return SigningUtils.getSignatureFieldInterface(sigFld).isSigningPermitted();
        } catch (PDFInvalidParameterException e) {
            throw new PDFInvalidDocumentException(e);
        }
    }

    public static boolean isCertifyPermitted(PDFFieldSignature sigFld)
            throws PDFInvalidDocumentException,
                PDFIOException,
                PDFSecurityException
    {
        try {
	        return SigningUtils.getSignatureFieldInterface(sigFld).isCertifyingPermitted();
        } catch (PDFInvalidParameterException e) {
	        throw new PDFInvalidDocumentException(e);
        }
    }

    public static boolean isVisible(PDFFieldSignature sigFld)
        throws PDFInvalidDocumentException,
            PDFIOException,
            PDFSecurityException, PDFInvalidParameterException
    {
        // Unlike its neighbours, this lets PDFInvalidParameterException through unwrapped.
        return SigningUtils.getSignatureFieldInterface(sigFld).isVisible();
    }

    public static boolean isSigned(PDFFieldSignature sigFld)
        throws PDFInvalidDocumentException,
        PDFIOException,
        PDFSecurityException
    {
        try {
	        return SigningUtils.getSignatureFieldInterface(sigFld).isSigned();
        } catch (PDFInvalidParameterException e) {
	        throw new PDFInvalidDocumentException(e);
        }
    }


    public static String getAlgorithmName(ASN1ObjectIdentifier algId) throws IOException  {
    	return getAlgorithmName(algId.getId());
    }

    public static String getAlgorithmName(String oid) throws IOException {
        String ret = null;
        // The primary table is checked first. An OID in neither table gives null.
        if (oidToAlgorithmName.containsKey(oid))
        {
                ret = oidToAlgorithmName.get(oid);
        }
        else ret = legacyOidToAlgorithmName.get(oid);

        return ret;
    }

    public static String getAlgorithmId(String name) throws IOException, NoSuchAlgorithmException  {
        // Only names that normalizeAlgorithmName recognises can map to an OID. For example,
        // "sha-256" becomes "SHA256" and gives 2.16.840.1.101.3.4.2.1. "RSA" normalises to null,
        // which no key matches, so the result is null. A null name throws NullPointerException.
        String truncatedName = normalizeAlgorithmName(name);
        String foundAlgOid = algorithmNameToOid.get(truncatedName);
        return foundAlgOid;
    }


    private static HashMap<String,String> oidToAlgorithmName = new HashMap<String,String>();
    private static HashMap<String,String> legacyOidToAlgorithmName = new HashMap<String,String>();
    private static HashMap<String,String> algorithmNameToOid = new HashMap<String,String>();
    static
    {
        oidToAlgorithmName.put("1.2.840.113549.2.5","MD5");
        oidToAlgorithmName.put("1.2.840.113549.2.2","MD2");
        oidToAlgorithmName.put("1.2.840.10045.2.1","EC");
        oidToAlgorithmName.put("1.2.840.10045.4.3.1","SHA224withECDSA");
        oidToAlgorithmName.put("1.2.840.10045.4.3.2","SHA256withECDSA");
        oidToAlgorithmName.put("1.2.840.10045.4.3.3","SHA384withECDSA");
        oidToAlgorithmName.put("1.2.840.10045.4.3.4","SHA512withECDSA");
        oidToAlgorithmName.put("1.3.14.3.2.12","DSA");
        oidToAlgorithmName.put("1.2.840.113549.1.1.11","SHA256withRSA");
        oidToAlgorithmName.put("1.2.840.113549.1.1.12","SHA384withRSA");
        oidToAlgorithmName.put("1.2.840.113549.1.1.13","SHA512withRSA");
        oidToAlgorithmName.put("1.2.840.113549.1.5.3","PBEWithMD5AndDES");
        oidToAlgorithmName.put("1.2.840.113549.1.5.6","PBEWithMD5AndRC2");
        oidToAlgorithmName.put("1.2.840.113549.1.5.10","PBEWithSHA1AndDES");
        oidToAlgorithmName.put("1.2.840.113549.1.5.11","PBEWithSHA1AndRC2");
        oidToAlgorithmName.put("1.2.840.113549.1.12.1.3","PBEWithSHA1AndDESede");
        oidToAlgorithmName.put("1.2.840.113549.1.12.1.6","PBEWithSHA1AndRC2_40");
        oidToAlgorithmName.put("1.3.14.3.2.26","SHA");
        oidToAlgorithmName.put("2.16.840.1.101.3.4.2.1","SHA256");
        oidToAlgorithmName.put("2.16.840.1.101.3.4.2.2","SHA384");
        oidToAlgorithmName.put("2.16.840.1.101.3.4.2.3","SHA512");
        oidToAlgorithmName.put("1.2.840.113549.1.1.4","MD5withRSA");
        oidToAlgorithmName.put("1.2.840.113549.1.1.2","MD2withRSA");
        oidToAlgorithmName.put("1.2.840.10040.4.3","SHA1withDSA");
        oidToAlgorithmName.put("1.2.840.113549.1.1.5","SHA1withRSA");
        oidToAlgorithmName.put("1.2.840.10045.4.1","SHA1withECDSA");
        oidToAlgorithmName.put("1.2.840.113549.1.1.1","RSA");

        // Legacy OIDs are consulted only when the primary table has no entry. Two of them map to
        // the same name.
        legacyOidToAlgorithmName.put("2.5.8.1.1","RSA");
        legacyOidToAlgorithmName.put("1.3.14.3.2.27","SHA1withDSA");
        legacyOidToAlgorithmName.put("1.3.14.3.2.13","SHA1withDSA");
        legacyOidToAlgorithmName.put("1.3.14.3.2.29","SHA1withRSA");

        // Populate algorithm name to OID map

        for (Map.Entry<String, String> objectObjectEntry : oidToAlgorithmName.entrySet())
        {
            @SuppressWarnings("unchecked")
            final Map.Entry entry = objectObjectEntry;
            algorithmNameToOid.put((String) entry.getValue(), (String) entry.getKey());
        }
    }

    /**
     * Normalize the given algorithm name. If we do not recognize the given name, we return null.
     *
     * @param name Given algorithm name.
     * @return A normalized algorithm name.
     */
    private static String normalizeAlgorithmName(final String name)
    {
        // Matching ignores case. Each result must be a value in oidToAlgorithmName, or the lookup
        // in getAlgorithmId finds nothing. For example, "DSS" gives "SHA1withDSA".
        String ret = null;

        if (name.equalsIgnoreCase("SHA") ||
            name.equalsIgnoreCase("SHA1") ||
            name.equalsIgnoreCase("SHA-1"))
        {
            ret = "SHA";
        }
        else if (name.equalsIgnoreCase("SHA-256") ||
                 name.equalsIgnoreCase("SHA256"))
        {
            ret =  "SHA256";
        }
        else if (name.equalsIgnoreCase("SHA-384") ||
                 name.equalsIgnoreCase("SHA384"))
        {
            ret = "SHA384";
        }
        else if (name.equalsIgnoreCase("SHA-512") ||
                 name.equalsIgnoreCase("SHA512"))
        {
            ret = "SHA512";
        }
        else if (name.equalsIgnoreCase("MD5withRSA") ||
                 name.equalsIgnoreCase("MD5/RSA"))
        {
            ret = "MD5withRSA";
        }
        else if (name.equalsIgnoreCase("MD2withRSA") ||
                 name.equalsIgnoreCase("MD2/RSA"))
        {
            ret = "MD2withRSA";
        }
        else if (name.equalsIgnoreCase("SHAwithDSA") ||
                 name.equalsIgnoreCase("SHA1withDSA") ||
                 name.equalsIgnoreCase("SHA/DSA") ||
                 name.equalsIgnoreCase("SHA1/DSA") ||
                 name.equalsIgnoreCase("DSAWithSHA1") ||
                 name.equalsIgnoreCase("DSS") ||
                 name.equalsIgnoreCase("SHA-1/DSA"))
        {
            ret = "SHA1withDSA";
        }
            else if (name.equalsIgnoreCase("SHA1WithRSA") ||
                name.equalsIgnoreCase("SHA1/RSA"))
        {
            ret = "SHA1withRSA";
        }
        else if (name.equalsIgnoreCase("SHA1withECDSA") ||
                 name.equalsIgnoreCase("ECDSA"))
        {
            ret = "SHA1withECDSA";
        }
        return ret;
    }


    public static PDFDocMDPPermissions getPossiblePermissionsAllowed(
            PDFDocument doc, PDFDocMDPPermissions docMDPPermissions)
            throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
        // A null request returns null without looking at the document.
        if (docMDPPermissions == null) {
               return null;
        }
        // Prefer the DocMDP permissions already present in the document, if any.
        final SignatureManager sigMgr = SignatureManager.newInstance(doc);

        PDFDocMDPPermissions existingDocMDP = docMDPPermissions;
    	PDFDocMDPPermissions sigMgrDocMDP = sigMgr.getPDFDocMDPPermissions();

        if (sigMgrDocMDP != null)
        {
        	existingDocMDP = sigMgrDocMDP;
        }

        // The lower permission value wins. The result is the document's existing DocMDP permission
        // or the requested one, whichever is lower. For example, existing 2 and requested 3 give
        // 2. With no existing entry, the requested value is returned unchanged.
        existingDocMDP = PDFDocMDPPermissions.getInstance(Math.min(existingDocMDP.getValue(),
                                                                   docMDPPermissions.getValue()));

        return existingDocMDP;
    }
}
