/*
 * Presents a PDF array as a typed list of fonts, turning each entry into a font object through the
 * font factory. An entry the factory does not produce as a PDFFont comes back as null and raises
 * no error. getInstance wraps an existing CosArray, returns null for null input and reuses a
 * cached wrapper when one exists; newInstance creates an empty array inside a document.
 */
package com.adobe.pdfjt.pdf.interchange.prepress;

import com.adobe.pdfjt.core.cos.CosArray;
import com.adobe.pdfjt.core.cos.CosObject;
import com.adobe.pdfjt.core.exceptions.PDFCosParseException;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.pdf.document.PDFCosArrayList;
import com.adobe.pdfjt.pdf.document.PDFCosObject;
import com.adobe.pdfjt.pdf.document.PDFDocument;
import com.adobe.pdfjt.pdf.graphics.font.PDFFont;
import com.adobe.pdfjt.pdf.graphics.font.PDFFontFactory;

/**
 * Trap network fonts faking substitutes
 *
 * An ordered collection of objects
 */
public class PDFTrapNetFontFauxingList extends PDFCosArrayList<PDFFont>
{

    /**
     * Private, so instances are built only by the two static factories.
     */
    private PDFTrapNetFontFauxingList(CosObject obj)
    throws PDFInvalidDocumentException
    {
        super(obj);
    }

    protected PDFFont
    itemInstantiator(CosObject cosObject)
    throws PDFCosParseException, PDFIOException,
           PDFInvalidDocumentException, PDFSecurityException
    {
        // Starts as null, so any factory result that is not a PDFFont, null included, becomes a
        // null item.
        PDFFont retval = null;
        Object obj = PDFFontFactory.getInstance(cosObject);
        // If the factory returns some other object type for an entry, this test fails and the
        // caller sees null at that index.
        if (obj instanceof PDFFont)
        {
            retval = (PDFFont)obj;
        }

        return retval;
    }

    /**
     * Construct a PDFTrapNetFontFauxingList object from the corresponding CosArray
     *
     * @param cosObject is the CosArray object
     * @return a PDFTrapNetFontFauxingList object
     * @throws PDFInvalidDocumentException
     */
    public static PDFTrapNetFontFauxingList
    getInstance(CosObject cosObject)
    throws PDFInvalidDocumentException
    {
        PDFTrapNetFontFauxingList retVal = null;

        // Null input returns null at once; a cached wrapper is used before a new one is built.
        if(checkNullCosObject(cosObject) != null)
        {
            retVal = getCachedInstance(cosObject, PDFTrapNetFontFauxingList.class);
            if (retVal == null)
                retVal = new PDFTrapNetFontFauxingList(cosObject);
        }

        return retVal;
    }

    public static PDFTrapNetFontFauxingList
    newInstance(PDFDocument pdfDoc)
    throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // The backing array is created in pdfDoc, and the list stays empty until items are added
        // through the base class.
        CosArray cosArray = newCosArray(pdfDoc);

        PDFTrapNetFontFauxingList retVal = new PDFTrapNetFontFauxingList(cosArray);

        return retVal;
    }

}
