/*
 * Wraps one step of the path that a go-to-embedded action follows to reach its target document. R
 * says whether the step goes up to the parent or down into a child. For a child, N names the file
 * in the EmbeddedFiles tree, or P and A locate the file attachment annotation that holds it. T
 * links to the next step, so the whole path is read by calling getEmbeddedTarget again and again
 * until it returns null.
 */
package com.adobe.pdfjt.pdf.interactive.action;

import com.adobe.pdfjt.core.cos.CosNumeric;
import com.adobe.pdfjt.core.cos.CosObject;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.types.ASName;
import com.adobe.pdfjt.core.types.ASString;
import com.adobe.pdfjt.pdf.document.PDFCosDictionary;
import com.adobe.pdfjt.pdf.document.PDFCosObject;
import com.adobe.pdfjt.pdf.document.PDFDocument;

/**
 * The target of a go-to-embedded action (T): the relationship to the current document (R, P
 * for the parent or C for a child), the embedded file's name (N), the page (P, an index) and
 * the file attachment annotation (A, an index or a name) that hold the child, and the next
 * target along the path (T).
 */
public class PDFEmbeddedTarget extends PDFCosDictionary
{
    private PDFEmbeddedTarget(CosObject cosObject) throws PDFInvalidDocumentException
    {
        super(cosObject);
    }

    public static PDFEmbeddedTarget getInstance(CosObject cosObject) throws PDFInvalidDocumentException
    {
        if (PDFCosObject.checkNullCosObject(cosObject) == null)
        {
            return null;
        }
        PDFEmbeddedTarget instance = PDFCosObject.getCachedInstance(cosObject, PDFEmbeddedTarget.class);
        if (instance == null)
        {
            instance = new PDFEmbeddedTarget(cosObject);
        }
        return instance;
    }

    public static PDFEmbeddedTarget newInstance(PDFDocument pdfDocument)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        return new PDFEmbeddedTarget(PDFCosObject.newCosDictionary(pdfDocument));
    }

    /**
     * P (the parent) or C (a child).
     */
    public ASName getRelationship() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // Read as a name entry; any other value type is not converted here.
        return getDictionaryNameValue(ASName.k_R);
    }

    public void setRelationship(ASName relationship) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        setDictionaryNameValue(ASName.k_R, relationship);
    }

    /**
     * The embedded file's name in the EmbeddedFiles tree, or null.
     */
    public ASString getName() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        return getDictionaryStringValue(ASName.k_N);
    }

    public void setName(ASString name) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        setDictionaryASStringValue(ASName.k_N, name);
    }

    /**
     * The index of the page holding the attachment, or -1 when not given as an index.
     */
    public int getPageIndex() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // P is read through indexValue, so a page given any way other than a number reads as -1.
        return indexValue(ASName.k_P);
    }

    public void setPageIndex(int index) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        setDictionaryIntValue(ASName.k_P, index);
    }

    /**
     * The index of the file attachment annotation on its page, or -1 when not given as an index.
     */
    public int getAnnotationIndex() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // A can hold a number or a string; when it holds a string this returns -1, and
        // getAnnotationName reads that same key instead.
        return indexValue(ASName.k_A);
    }

    public void setAnnotationIndex(int index) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // Both this and setAnnotationName write A, so whichever runs last decides whether A holds
        // an index or a name.
        setDictionaryIntValue(ASName.k_A, index);
    }

    /**
     * The name (NM) of the file attachment annotation, or null when not given as a name.
     */
    public String getAnnotationName() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        return getDictionaryTextStringValue(ASName.k_A);
    }

    public void setAnnotationName(String name) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        setDictionaryStringValue(ASName.k_A, name);
    }

    /**
     * The next target along the path, or null.
     */
    public PDFEmbeddedTarget getEmbeddedTarget() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // Wraps T with this class's own getInstance, so every step of the chain is the same type
        // and cached the same way.
        return getInstance(getDictionaryCosObjectValue(ASName.k_T));
    }

    public void setEmbeddedTarget(PDFEmbeddedTarget target) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        setDictionaryValue(ASName.k_T, target);
    }

    /**
     * Returns the int value when the entry is numeric, and -1 when it is missing or of another
     * type; for example A = 2 gives 2, and an A holding a text string gives -1.
     */
    private int indexValue(ASName key) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        CosObject value = getDictionaryCosObjectValue(key);
        return value instanceof CosNumeric ? ((CosNumeric)value).intValue() : -1;
    }
}
