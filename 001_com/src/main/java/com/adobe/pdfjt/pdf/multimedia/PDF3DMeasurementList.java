/*
 * Wraps a PDF array as a typed list of PDF3DMeasurement items. Callers get the wrapper from
 * getInstance for an existing array or from newInstance for a new one. The base list calls
 * itemInstantiator to turn each stored element into a measurement. The constructor is private, so
 * these two factories are the only ways in.
 */
package com.adobe.pdfjt.pdf.multimedia;

import com.adobe.pdfjt.core.cos.CosObject;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.pdf.document.PDFCosArrayList;
import com.adobe.pdfjt.pdf.document.PDFCosObject;
import com.adobe.pdfjt.pdf.document.PDFDocument;

/**
 * An array of 3D measurements.
 */
public class PDF3DMeasurementList extends PDFCosArrayList<PDF3DMeasurement>
{
    private PDF3DMeasurementList(CosObject cosObject) throws PDFInvalidDocumentException
    {
        super(cosObject);
    }

    /**
     * Wraps the given object; null gives null and a wrapper made before is reused.
     */
    public static PDF3DMeasurementList getInstance(CosObject cosObject)
        throws PDFInvalidDocumentException
    {
        // checkNullCosObject screens the input before the cache is asked, so a missing array ends
        // here.
        if (PDFCosObject.checkNullCosObject(cosObject) == null)
        {
            return null;
        }
        // Asks for a wrapper of this exact class already bound to the array.
        PDF3DMeasurementList instance = PDFCosObject.getCachedInstance(cosObject, PDF3DMeasurementList.class);
        if (instance == null)
        {
            instance = new PDF3DMeasurementList(cosObject);
        }
        return instance;
    }

    /**
     * Makes a new empty array in the document.
     */
    public static PDF3DMeasurementList newInstance(PDFDocument pdfDocument)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        return new PDF3DMeasurementList(PDFCosObject.newCosArray(pdfDocument));
    }

    @Override
    protected PDF3DMeasurement itemInstantiator(CosObject cosObject)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // Every element goes through PDF3DMeasurement.getInstance, so elements get its null
        // handling and caching, and the class that comes back is decided there.
        return PDF3DMeasurement.getInstance(cosObject);
    }
}
