package com.adobe.pdfjt.services.digsig.digsigframework.impl.objectdigest;

import com.adobe.pdfjt.core.cos.CosDictionary;
import com.adobe.pdfjt.core.cos.CosObject;
import com.adobe.pdfjt.core.exceptions.PDFCosParseException;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidParameterException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.types.ASName;
import com.adobe.pdfjt.pdf.document.PDFDocument;
import com.adobe.pdfjt.pdf.interactive.action.PDFActionFactory;
import com.adobe.pdfjt.pdf.interactive.action.PDFAdditionalActions;
import com.adobe.pdfjt.pdf.interactive.action.PDFAdditionalActionsPage;
import com.adobe.pdfjt.pdf.interactive.forms.PDFFieldSignature;
import com.adobe.pdfjt.pdf.page.PDFPage;
import com.adobe.pdfjt.services.digsig.impl.MessageDigestFactory;

import java.util.HashMap;

/**
 * This class calculates the MessageDigest for a PDF document
 * page.
 * <p>
 * Digest Page = MediaBox & CropBox & Resources & Contents & Rotate entries &
 *              the page's Additional Actions, if they are valid.
 */
public final class PageDigester extends ObjectDigester {

    /**
     * the PDF document page
     */
    private PDFPage page;

    /**
     * PageDigester constructor.
     * 
     * @param pdfDoc
     *            the PDF document to be digested
     * @param page
     *            the PDF document page
     * @param digestFactory
     *            the MessageDigest factory
     * @param digestCache
     *            the object digest cache
     * @param selector
     *            the object selector
     * @param signatureField
     *            the signature field
     */
    public PageDigester(PDFDocument pdfDoc, PDFPage page, MessageDigestFactory digestFactory,
            HashMap digestCache, ObjectSelector selector, PDFFieldSignature signatureField) 
            throws PDFInvalidParameterException
    {
        super(pdfDoc, digestFactory, digestCache, selector, signatureField);
        this.page = page;
    }

 
    /**
     * digest the PDF document page
     * 
     * @return the page digest
     * @throws PDFInvalidDocumentException 
     * @throws PDFIOException 
     * @throws PDFSecurityException 
     */
    @Override
    public byte[] digest() throws PDFInvalidDocumentException, PDFIOException, 
            PDFSecurityException, PDFInvalidParameterException
    {
        byte[] pageDigest = null;

        CosDictionary pageObjDict = page.getCosDictionary();

        // see if we've calculated one already.
        if (!isDigestCached(pageObjDict)) {
            // Calculate the MessageDigest for this object. Currently, we
            // support
            // the following page keys:
            // MediaBox/CropBox, Resources, Contents, Rotate
            // - in that order
            
            // Note : when no CropBox is present, the MediaBox is digested
            // in its place.
            
            ASName[] keys = new ASName[5];
            keys[0] = ASName.k_MediaBox;
            keys[1] = ASName.k_CropBox;
            keys[2] = ASName.k_Resources;
            keys[3] = ASName.k_Contents;
            keys[4] = ASName.k_Rotate;
            if( !page.getCosDictionary().containsKey(ASName.k_CropBox))
            {
                keys[1] = ASName.k_MediaBox;
            }
            updateValuesOnly(pageObjDict, keys, false);

            // digest the Page AA entries if present and valid
            PDFAdditionalActionsPage pageAA = page.getAdditionalActions();
            // Additional actions count only when both O and C are present and valid; otherwise the
            // page digest covers the page entries alone.
            if (pageAA != null) {
                if (hasValidActions(pageAA)) {
                    AdditionalActionsDigester aaDigester = new AdditionalActionsDigester(pdfDoc, pageAA,
                            digesterFactory, digestCache, selector, sigField);
                    // The nested digest shares this digester's cache, so an actions dictionary
                    // already digested elsewhere is not rehashed.
                    byte[] nestedDigest = aaDigester.digest();
                    // Only the finished nested digest bytes are fed in, so any change to the
                    // actions changes this page digest.
                    digester.update(nestedDigest);
                }
            }

            // finalize the digest using the current Digester
            pageDigest = super.digest();

            // cache the digest
            cacheDigest(pageObjDict, pageDigest);
        } else {
            pageDigest = getCachedDigest(pageObjDict);
        }

        return pageDigest;
    }

    /**
     * 
     * @param pageAA
     *            the PDF page AdditionalActions dictionary
     * @return true if the dictionary has valid O and C actions, false otherwise
     * @throws PDFInvalidDocumentException 
     * @throws PDFIOException 
     * @throws PDFSecurityException 
     */
    private static boolean hasValidActions(PDFAdditionalActions pageAA)
            throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException 
    {
        // make sure that the Page AdditionalActions dict has valid O and C actions
        CosObject pageAAActions = pageAA.getCosObject();
        // type 6 is a dictionary
        boolean valid = pageAAActions.getType() == CosObject.t_Dictionary;
        try {
            if (valid) {
                CosDictionary pageAADict = (CosDictionary) pageAAActions;
                if (!pageAADict.containsKey(ASName.k_O)) {
                    return false;
                } else {
                    CosObject camObject = pageAADict.get(ASName.k_O);
                    valid = PDFActionFactory.getInstance(camObject).isValid();
                }
            } 

            // C is read only after O has passed; an invalid O returns false without touching C.
            if (valid) {
                CosDictionary pageAADict = (CosDictionary) pageAAActions;
                if (!pageAADict.containsKey(ASName.k_C)) {
                    return false;
                } else {
                    CosObject camObject = pageAADict.get(ASName.k_C);
                    valid = PDFActionFactory.getInstance(camObject).isValid();
                }
            }

        } catch (PDFCosParseException e) {
            valid = false;
        } catch (PDFIOException e1) {
            valid = false;
        } catch (PDFSecurityException e2) {
            valid = false;
        }

        return valid;
    }
}
