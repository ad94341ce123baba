package com.adobe.pdfjt.services.fdf.impl;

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
import com.adobe.pdfjt.pdf.document.PDFCosObject;
import com.adobe.pdfjt.pdf.document.PDFFileSpecification;
import com.adobe.pdfjt.pdf.interactive.annotation.PDFAnnotationList;
import com.adobe.pdfjt.pdf.interactive.forms.PDFFieldList;

/**
 * FDFContent represents the content of a FDF catalog.
 * This class directly inherits from PDFCosDictionary.
 */
public final class FDFContent
    extends PDFCosDictionary
{

    /** Status ASName. */
    public static final ASName k_Status = ASName.create("Status");
    /** Target ASName. */
    public static final ASName k_Target = ASName.create("Target");

    /**
     * Private constructor for FDFContent.
     *
     * @param inCosObject CosObject representing the FDFContent.
     * @throws PDFInvalidDocumentException on bad PDF.
     */
    private FDFContent(
        final CosObject inCosObject)
            throws PDFInvalidDocumentException
    {
        super(inCosObject);
    }

    /**
     * Returns an instance of FDFContent that maps to the specified CosObject.
     *
     * @param cosObject [in]
     *           A CosObject that represents an FDFContent.
     *
     * @return (FDFContent) an FDFContent that maps to the specified CosObject.
     * @throws PDFInvalidDocumentException on bad PDF.
     */
    public static FDFContent
    getInstance(final CosObject cosObject) throws PDFInvalidDocumentException
    {
    	// A Cos object that checkNullCosObject treats as null gives null. addToCache turns that
    	// case into an exception.
    	if (PDFCosObject.checkNullCosObject(cosObject)==null)
    	{
    		return null;
    	}
        // Reuses the cached wrapper so one Cos dictionary maps to one FDFContent.
        FDFContent fdfContent = PDFCosObject.getCachedInstance(cosObject, FDFContent.class);
        if (fdfContent == null)
        {
            fdfContent = new FDFContent(cosObject);
        }
        return (fdfContent);
    }

    /**
     * Performs the same lookup as getInstance, but null input raises PDFInvalidParameterException.
     * FDFCatalog.requireContent rethrows that as a document error.
     */
    static FDFContent addToCache(final CosObject cosObject)
        throws PDFInvalidParameterException, PDFInvalidDocumentException
    {
        final FDFContent inst = getInstance(cosObject);
        if (inst == null)
        {
            throw new PDFInvalidParameterException(
               "Required instance unable to be constructed.");
        }
        return inst;
    }

    /**
     * Creates a new dictionary in the given FDF document without attaching it.
     * FDFCatalog.procureContent attaches it through setContent.
     */
    static FDFContent
    newInstance(final FDFDocumentImpl fdfDocumentImpl)
        throws
            PDFInvalidDocumentException,
            PDFIOException,
            PDFSecurityException
    {
        final CosDictionary cosDictionary = PDFCosObject.newCosDictionary(fdfDocumentImpl);
        return new FDFContent(cosDictionary);
    }

    /**
     * Only a name string is stored under /F, not the file specification itself. The first non-null
     * of the plain, DOS, Unix and Mac names is used, checked in that order. inFS must not be null.
     */
    public void
    setFileSpecification(final PDFFileSpecification inFS)
        throws
            PDFInvalidDocumentException,
            PDFIOException,
            PDFSecurityException
    {
        ASString name = inFS.getFilename();
        if (name == null)
        {
            name = inFS.getDOSFilename();
        }
        if (name == null)
        {
            name = inFS.getUnixFilename();
        }
        if (name == null)
        {
            name = inFS.getMacFilename();
        }

        // When every name is null, /F is left as it was and any earlier value stays.
        if (name != null)
        {
            this.setDictionaryASStringValue(
                ASName.k_F,
                name);
        }
    }

    public void
    setID(final CosArray inID)
        throws
            PDFInvalidDocumentException,
            PDFIOException,
            PDFSecurityException
    {
        // The array is stored under /ID as passed, with no check on its length or contents.
        this.setDictionaryArrayValue(
            ASName.k_ID,
            inID);
    }

    /**
     * The array of fields in the FDFContent. 
     */
    public PDFFieldList
    getFields()
        throws
            PDFInvalidDocumentException,
            PDFIOException,
            PDFSecurityException
    {
        // /Fields is read back as a PDFFieldList, although setFields takes an FDFFieldList. Both
        // share the underlying Cos array.
        return (
            PDFFieldList.getInstance(
                this.getDictionaryArrayValue(
                    ASName.k_Fields)));
    }

    public void
    setFields(final FDFFieldList inFields)
        throws
            PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // inFields must not be null, because getCosArray is called on it.
        this.setDictionaryArrayValue(
            ASName.k_Fields,
            inFields.getCosArray());
    }

    /**
     * Returns the annotation list of this FDFContent.
     *
     * @return PDFAnnotationList
     * @throws PDFInvalidDocumentException on bad PDF.
     * @throws PDFIOException if there is I/O trouble.
     * @throws PDFSecurityException if there is security trouble.
     */
    public PDFAnnotationList
    getAnnotationList()
        throws
            PDFInvalidDocumentException,
            PDFIOException,
            PDFSecurityException
    {
        // /Annots is read as a generic Cos object, while setAnnotationList always writes an array.
        return (
            PDFAnnotationList.getInstance(
                this.getDictionaryCosObjectValue(
                    ASName.k_Annots)));
    }

    /**
     * Sets the annotation list for the FDFContent.
     *
     * @param annotationList [in] the PDFAnnotationList instance.
     * @throws PDFInvalidDocumentException on bad PDF.
     * @throws PDFIOException if there is I/O trouble.
     * @throws PDFSecurityException if there is security trouble.
     */
    public void
    setAnnotationList(final PDFAnnotationList annotationList)
    		throws
            PDFInvalidDocumentException,
            PDFIOException,
            PDFSecurityException
    {
        // annotationList must not be null, because getCosArray is called on it.
        this.setDictionaryArrayValue(
            ASName.k_Annots,
            annotationList.getCosArray());
    }

    /**
     * Returns the FDFJavaScript.
     *
     * @return          FDFJavaScript
     * @exception       PDFInvalidDocumentException
     * @exception       PDFIOException
     * @exception       PDFSecurityException
     */
    public FDFJavaScript
    getFDFJavaScript()
        throws
            PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // /JavaScript is read as a dictionary and wrapped by FDFJavaScript.getInstance.
        return (
            FDFJavaScript.getInstance(
                this.getDictionaryDictionaryValue(
                    ASName.k_JavaScript)));
    }

}
