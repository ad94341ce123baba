/*
 * Wraps a PDF action dictionary of subtype Named, whose N entry carries the name of the action to
 * perform. Instances come from three factories. getInstance wraps an existing object and reuses a
 * cached wrapper when one exists. newInstance builds a fresh action through the document
 * constructor and sets subtype and name at once. newSkeletonInstance fills in only Type and S.
 * hasName, getName and setName then read and write the N entry of the wrapped dictionary.
 */
package com.adobe.pdfjt.pdf.interactive.action;

import com.adobe.pdfjt.core.cos.CosDictionary;
import com.adobe.pdfjt.core.cos.CosObject;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.types.ASName;
import com.adobe.pdfjt.pdf.document.PDFCosObject;
import com.adobe.pdfjt.pdf.document.PDFDocument;

public class PDFActionNamed extends PDFAction
{
    private PDFActionNamed(final CosObject cosObject) throws PDFInvalidDocumentException
    {
        super(cosObject);
    }

    private PDFActionNamed(final PDFDocument document, final ASName name) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // Subtype and name are written only after the base action exists in the document; a null
        // name makes setName throw from inside the constructor, so newInstance never returns an
        // action without N.
        super(document);
        setSubtype(ASName.k_Named);
        setName(name);
    }

    /** Get (possibly cached) instance. */
    public static PDFActionNamed getInstance(final CosObject cosObject) throws PDFInvalidDocumentException
    {
        if (PDFCosObject.checkNullCosObject(cosObject) == null)
            return null;

        PDFActionNamed j = PDFCosObject.getCachedInstance(cosObject,
                PDFActionNamed.class);

        return (j != null) ? j : new PDFActionNamed(cosObject);
    }

    public static PDFActionNamed newSkeletonInstance(final PDFDocument document) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
        final CosDictionary dictionary = PDFCosObject.newCosDictionary(document);
        dictionary.put(ASName.k_Type, ASName.k_Action);
        // No N entry is written here, so hasName reports false until setName is called.
        dictionary.put(ASName.k_S, ASName.k_Named);

        return new PDFActionNamed(dictionary);
    }

    public static PDFActionNamed newInstance(final PDFDocument document, final ASName name) throws PDFIOException, PDFInvalidDocumentException, PDFSecurityException {
        return new PDFActionNamed(document, name);
    }
    
    /**
     * Does this PDFActionNamed have a name? 
     */
    public boolean hasName() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        return dictionaryContains(ASName.k_N);
    }
    
    /** Returns name. 
     * 
     * @throws PDFSecurityException 
     * @throws PDFIOException 
     * @throws PDFInvalidDocumentException */
    public ASName getName() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        return getDictionaryNameValue(ASName.k_N);
    }
    
    /** Sets name. 
     * @throws PDFSecurityException 
     * @throws PDFIOException 
     * @throws PDFInvalidDocumentException */
    public void setName(ASName name) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // A null name throws instead of removing N, because the key is required.
        if (name == null)
            throw new PDFInvalidDocumentException("Name can't be null, it's a required key");
        setDictionaryNameValue(ASName.k_N, name);
    }
}
