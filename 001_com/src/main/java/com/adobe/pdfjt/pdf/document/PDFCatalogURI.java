package com.adobe.pdfjt.pdf.document;

import com.adobe.pdfjt.core.cos.CosDictionary;
import com.adobe.pdfjt.core.cos.CosObject;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidParameterException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.types.ASName;
import com.adobe.pdfjt.core.types.ASString;

/**
 * Wraps the dictionary that holds the Base entry; every accessor reads or writes that one key.
 */
public class PDFCatalogURI extends PDFCosDictionary
{
    /**
     * Private so that callers go through newInstance or getInstance, and getInstance can hand back
     * a wrapper already cached for the object.
     */
    private PDFCatalogURI (final CosObject cosObj)
        throws PDFInvalidDocumentException
    {
        super(cosObj);
    }

    /**
     *  Creates a new instance of a PDFCatalogURI object. The Cos Dictionary for
     *  this object is created internally.
     * 
     *  @return  An instance of the PDFCatalogURI entry
     *  @exception  PDFInvalidDocumentException
     *  @exception  PDFIOException
     *  @exception  PDFSecurityException
     */
    public static PDFCatalogURI newInstance(final PDFDocument doc)
        throws PDFInvalidDocumentException, PDFIOException,
            PDFSecurityException
    {
      final CosDictionary cosDict = PDFCosObject.newCosDictionary(doc);
      return new PDFCatalogURI(cosDict);
    }

    public static PDFCatalogURI getInstance(final CosObject cosObj)
        throws PDFInvalidDocumentException, PDFIOException,
            PDFSecurityException
    {
        // When checkNullCosObject gives null for the input, the caller gets null, not a wrapper
        // around nothing.
        if (PDFCosObject.checkNullCosObject(cosObj) == null)
        {
            return null;
        }
        // A wrapper already cached for this CosObject is reused, so repeated calls on one
        // dictionary give the same instance. A new one is built only when the cache has none.
        PDFCatalogURI catalogURI = PDFCosObject.
            getCachedInstance(cosObj, PDFCatalogURI.class);
        if (catalogURI == null)
        {
            catalogURI = new PDFCatalogURI(cosObj);
        }
        return catalogURI;
    }

    /**
     *  Returns the base URI.
     *  
     *  @return  An instance of the base ASString object if it exists,
     *           otherwise null
     *  @exception  PDFInvalidDocumentException
     *  @exception  PDFIOException
     *  @exception  PDFSecurityException
     */
    public ASString getBase()
        throws PDFInvalidDocumentException, PDFIOException,
            PDFSecurityException
    {
        return getDictionaryStringValue(ASName.k_Base);
    }

    /**
     *  
     *  Sets the base URI.
     *  
     *  @param base An ASString that specifies the base URI
     *  @exception  PDFInvalidParameterException
     *  @exception  PDFInvalidDocumentException
     *  @exception  PDFIOException
     *  @exception  PDFSecurityException
     */
    public void setBase(final ASString base)
        throws PDFInvalidDocumentException, PDFIOException,
            PDFSecurityException, PDFInvalidParameterException
    {
        setDictionaryASStringValue(ASName.k_Base, base);
    }

    /**
     *  
     *  Sets the base URI.
     *  
     *  @param base A byte array that specifies the base URI
     *  @exception  PDFInvalidParameterException
     *  @exception  PDFInvalidDocumentException
     *  @exception  PDFIOException
     *  @exception  PDFSecurityException
     */
    public void setBase(final byte [] base)
        throws PDFInvalidDocumentException, PDFIOException,
            PDFSecurityException, PDFInvalidParameterException
    {
        // Writes under the same Base key as the ASString overload, so whichever setter runs last
        // wins.
        setDictionaryByteArrayValue(ASName.k_Base, base);
    }

    /**
     *  
     *  Returns a boolean indicating if the Base key exists
     *  
     *  @return A boolean value indicating the existence of the base URI 
     *  @exception  PDFInvalidDocumentException
     *  @exception  PDFIOException
     *  @exception  PDFSecurityException
     */
    public boolean hasBase()
        throws PDFInvalidDocumentException, PDFIOException,
            PDFSecurityException
    {
        return dictionaryContains(ASName.k_Base);
    }
}
