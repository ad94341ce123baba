/*
 * Wraps a COS dictionary of movie settings and reads and writes its Poster, Aspect, F and Rotate
 * entries through the inherited typed dictionary helpers. Instances come from two factories:
 * newInstance builds a fresh dictionary in a document and stores the F entry at once, while
 * getInstance wraps an existing object and reuses a cached wrapper when there is one. Poster and F
 * each have accessors for more than one value kind on the same key, so callers pick the accessor
 * that matches what is stored. The has-methods test whether a key is present without reading it.
 */
package com.adobe.pdfjt.pdf.multimedia;

import com.adobe.pdfjt.core.cos.CosArray;
import com.adobe.pdfjt.core.cos.CosDictionary;
import com.adobe.pdfjt.core.cos.CosObject;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidParameterException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.types.ASName;
import com.adobe.pdfjt.core.types.ASString;
import com.adobe.pdfjt.pdf.document.PDFCosDictionary;
import com.adobe.pdfjt.pdf.document.PDFDocument;
import com.adobe.pdfjt.pdf.document.PDFFileSpecification;
import com.adobe.pdfjt.pdf.graphics.xobject.PDFXObjectImage;

public class PDFMovie extends PDFCosDictionary
{
    /**
     * Private so that wrappers are made only through newInstance and getInstance, which do the
     * null checks and the caching.
     */
    private PDFMovie(CosObject cosObject) throws PDFInvalidDocumentException
    {
        super(cosObject);
    }

    public static PDFMovie newInstance(PDFDocument pdfDocument, PDFFileSpecification f)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException,
               PDFInvalidParameterException
    {
        // The check runs before any dictionary is created, so a null F fails without creating
        // anything in the document.
        if (f == null)
            throw new PDFInvalidParameterException("F is required when creating newInstance of PDFMovie.");

        CosDictionary cosDictionary = newCosDictionary(pdfDocument);
        PDFMovie movie = new PDFMovie(cosDictionary);
        // Going through setFileSpecification applies the same non-null rule, and a freshly built
        // movie already has its F entry.
        movie.setFileSpecification(f);
        return movie;
    }

    public static PDFMovie getInstance(CosObject cosObject)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // A null result from checkNullCosObject makes this return null instead of a wrapper, so
        // callers must handle null.
        if (checkNullCosObject(cosObject) == null)
            return null;

        // Repeated lookups of the same COS object share one cached wrapper; a new one is built
        // only on a cache miss.
        PDFMovie movie = getCachedInstance(cosObject, PDFMovie.class);
        if (movie == null)
            movie = new PDFMovie(cosObject);
        return movie;
    }

    public PDFXObjectImage getPosterAsStream()
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // This reads Poster as an image stream, while getPosterAsBool reads the same key as a
        // boolean, so the caller must use the getter that matches the stored kind.
        CosObject cosObject = getDictionaryCosObjectValue(ASName.k_Poster);
        return PDFXObjectImage.getInstance(cosObject);
    }

    public void setPoster(PDFXObjectImage value)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException,
               PDFInvalidParameterException
    {
        setDictionaryValue(ASName.k_Poster, value);
    }

    public boolean getPosterAsBool()
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        return getDictionaryBooleanValue(ASName.k_Poster);
    }

    /**
     * Both setPoster overloads write the one Poster key, so this replaces any image stream stored
     * there, and the image overload likewise replaces a stored boolean.
     */
    public void setPoster(boolean value)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        setDictionaryBooleanValue(ASName.k_Poster, Boolean.valueOf(value));
    }

    public boolean hasPoster()
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        return dictionaryContains(ASName.k_Poster);
    }

    /**
     * The array is returned raw; its entries are neither checked nor converted here.
     */
    public CosArray getAspect()
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        return getDictionaryArrayValue(ASName.k_Aspect);
    }

    public void setAspect(CosArray value)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException,
               PDFInvalidParameterException
    {
        setDictionaryValue(ASName.k_Aspect, value);
    }

    public boolean hasAspect()
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        return dictionaryContains(ASName.k_Aspect);
    }

    /**
     * Reads F in its dictionary form; getFileSpecificationAsString reads the same key when it
     * holds a string.
     */
    public PDFFileSpecification getFileSpecificationAsDict()
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        CosObject cosObject = getDictionaryCosObjectValue(ASName.k_F);
        return PDFFileSpecification.getInstance(cosObject);
    }

    public void setFileSpecification(PDFFileSpecification value)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException,
               PDFInvalidParameterException
    {
        // Every setFileSpecification overload rejects null, because, as the message says, writing
        // null would remove the required F entry.
        if (value == null)
            throw new PDFInvalidParameterException("F is a required key therefore cannot be removed.");

        setDictionaryValue(ASName.k_F, value);
    }

    public ASString getFileSpecificationAsString()
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        ASString busASString = getDictionaryStringValue(ASName.k_F);
        return busASString;
    }

    public void setFileSpecification(ASString value)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException,
               PDFInvalidParameterException
    {
        if (value == null)
            throw new PDFInvalidParameterException("F is a required key therefore cannot be removed.");

        setDictionaryASStringValue(ASName.k_F, value);
    }

    /**
     * Gives a third way to fill F, storing raw bytes through the byte-array helper instead of an
     * ASString or a file specification dictionary.
     */
    public void setFileSpecification(byte[] value)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException,
               PDFInvalidParameterException
    {
        if (value == null)
            throw new PDFInvalidParameterException("F is a required key therefore cannot be removed.");

        setDictionaryByteArrayValue(ASName.k_F, value);
    }

    public boolean hasFileSpecification()
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        return dictionaryContains(ASName.k_F);
    }

    /**
     * Rotate is read as a plain int, with no range check.
     */
    public int getRotate()
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        return getDictionaryIntValue(ASName.k_Rotate);
    }

    /**
     * Any int is stored as given. For example, setRotate(45) stores 45 unchanged.
     */
    public void setRotate(int value)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        setDictionaryIntValue(ASName.k_Rotate, value);
    }

    public boolean hasRotate()
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        return dictionaryContains(ASName.k_Rotate);
    }

}
