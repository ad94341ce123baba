/*
 * Wraps a 3D annotation dictionary and reads or writes its 3D entries. newInstance makes a fresh
 * dictionary with Subtype 3D. getInstance wraps an existing object, reusing a cached wrapper where
 * one exists. The two 3DD getters split that one entry by its object type, so at most one of them
 * returns a wrapper for a given annotation. Reads of 3DI and 3DB fall back to defaults when the
 * key is absent, and transform changes only the rectangle and the appearances.
 */
package com.adobe.pdfjt.pdf.interactive.annotation;

import com.adobe.pdfjt.core.cos.CosDictionary;
import com.adobe.pdfjt.core.cos.CosObject;
import com.adobe.pdfjt.core.cos.CosStream;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidParameterException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.types.ASMatrix;
import com.adobe.pdfjt.core.types.ASName;
import com.adobe.pdfjt.pdf.document.PDFCosObject;
import com.adobe.pdfjt.pdf.document.PDFDocument;
import com.adobe.pdfjt.pdf.graphics.PDFRectangle;
import com.adobe.pdfjt.pdf.multimedia.PDF3DDDict;
import com.adobe.pdfjt.pdf.multimedia.PDF3DDStream;
import com.adobe.pdfjt.pdf.multimedia.PDF3DVDict;

/**
 * A 3D annotation: its artwork (3DD, a 3D stream or a reference dictionary holding one), the
 * initial view (3DV), whether it is interactive (3DI) and the 3D view box (3DB).
 */
public class PDFAnnotation3D extends PDFAnnotation
{
    /**
     * Keys used only by this class; 3DD and 3DV use the shared ASName constants.
     */
    private static final ASName k_3DI = ASName.create("3DI");
    private static final ASName k_3DB = ASName.create("3DB");

    /**
     * Wraps an existing dictionary as is; only getInstance calls it, after the null and cache
     * checks.
     */
    private PDFAnnotation3D(CosObject cosObject) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        super(cosObject);
    }

    /**
     * Used for new annotations; the Subtype is written here, so every object from newInstance is
     * already marked as 3D.
     */
    private PDFAnnotation3D(PDFDocument pdfDocument) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        super(pdfDocument);
        setSubtype(ASName.k_3D);
    }

    public static PDFAnnotation3D newInstance(PDFDocument pdfDocument)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        return new PDFAnnotation3D(pdfDocument);
    }

    /**
     * Null gives null; a wrapper made before for the same object is reused.
     */
    public static PDFAnnotation3D getInstance(CosObject cosObject)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        if (PDFCosObject.checkNullCosObject(cosObject) == null)
        {
            return null;
        }
        // Reusing the cached wrapper keeps one wrapper per object, so repeated lookups of the same
        // annotation share a single instance.
        PDFAnnotation3D annot = PDFCosObject.getCachedInstance(cosObject, PDFAnnotation3D.class);
        if (annot == null)
        {
            annot = new PDFAnnotation3D(cosObject);
        }
        return annot;
    }

    /**
     * The 3D artwork when 3DD is a stream, otherwise null.
     */
    public PDF3DDStream get3DDictOrStreamAsStream() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // Both 3DD getters read the raw value and decide by its Java type, without converting it.
        CosObject value = getDictionaryCosObjectValue(ASName.k_3DD);
        return value instanceof CosStream ? PDF3DDStream.getInstance(value) : null;
    }

    /**
     * The reference dictionary when 3DD is one (not a stream), otherwise null.
     */
    public PDF3DDDict get3DDictOrStreamAsDict() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        CosObject value = getDictionaryCosObjectValue(ASName.k_3DD);
        // Streams are excluded explicitly, so a stream value goes only to the stream getter and
        // this one returns null for it. Any other non-dictionary value also gives null.
        return (value instanceof CosDictionary && !(value instanceof CosStream)) ? PDF3DDDict.getInstance(value) : null;
    }

    /**
     * The initial view when 3DV is a view dictionary, otherwise null.
     */
    public PDF3DVDict get3DViewAsDict() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        CosObject value = getDictionaryCosObjectValue(ASName.k_3DV);
        // Any 3DV value that is not a dictionary gives null here rather than an error.
        return value instanceof CosDictionary ? PDF3DVDict.getInstance(value) : null;
    }

    public boolean hasInteractive() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // Tells an absent 3DI apart from an explicit false, which getInteractive alone cannot do.
        return dictionaryContains(k_3DI);
    }

    /**
     * True when absent.
     */
    public boolean getInteractive() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // The || short-circuits, so the boolean is read only when the key exists. For example,
        // absent gives true and an explicit false gives false.
        return !hasInteractive() || getDictionaryBooleanValue(k_3DI);
    }

    public void setInteractive(Boolean interactive) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // Writes the key on this annotation's own dictionary.
        setDictionaryBooleanValue(k_3DI, interactive);
    }

    /**
     * The 3D view box (3DB); the annotation rectangle when absent.
     */
    public PDFRectangle getBox() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // getBox falls back to getRect, so after transform the box follows the moved rectangle
        // only while 3DB is absent. An explicit 3DB keeps the values it held before.
        return dictionaryContains(k_3DB) ? PDFRectangle.getInstance(getDictionaryCosObjectValue(k_3DB)) : getRect();
    }

    /**
     * The rectangle and the appearances take the matrix.
     */
    @Override
    public void transform(ASMatrix matrix, double liftHeight)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, PDFInvalidParameterException
    {
        // The rectangle is moved before the appearances are transformed.
        transformRect(matrix);
        transformAppearances(matrix, liftHeight);
    }
}
