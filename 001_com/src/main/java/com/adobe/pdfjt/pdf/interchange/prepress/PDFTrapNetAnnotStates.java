/*
 * Wraps a PDF array whose entries are read back as PDFCosName objects, so it can be used as a
 * typed list of names. An instance comes from one of two places: getInstance wraps an existing
 * CosArray and reuses a cached wrapper for that object when one exists, and newInstance creates an
 * empty array inside a document. Names are appended with add(ASName), which first builds the name
 * object in the list's own document.
 */
package com.adobe.pdfjt.pdf.interchange.prepress;

import com.adobe.pdfjt.core.cos.CosArray;
import com.adobe.pdfjt.core.cos.CosObject;
import com.adobe.pdfjt.core.exceptions.PDFCosParseException;
import com.adobe.pdfjt.core.exceptions.PDFException;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.types.ASName;
import com.adobe.pdfjt.pdf.document.PDFCosArrayList;
import com.adobe.pdfjt.pdf.document.PDFCosName;
import com.adobe.pdfjt.pdf.document.PDFCosObject;
import com.adobe.pdfjt.pdf.document.PDFDocument;

/**
 *  An ordered collection of objects
 */
public class PDFTrapNetAnnotStates extends PDFCosArrayList<PDFCosName>
{

    /**
     * Private, so instances come only from getInstance or newInstance, which handle null input and
     * cache reuse.
     */
    private PDFTrapNetAnnotStates(CosObject obj)
    throws PDFInvalidDocumentException
    {
        super(obj);
    }

    /**
     * The list base class calls this to turn each stored array entry into its typed item, and here
     * every entry is read as a name object.
     */
    protected PDFCosName
    itemInstantiator(CosObject cosObject)
    throws PDFCosParseException, PDFIOException,
           PDFInvalidDocumentException, PDFSecurityException
    {
        return PDFCosName.getInstance(cosObject);
    }

    /**
     * Construct a PDFTrapNetAnnotStates object from the corresponding CosArray
     *
     * @param cosObject is the CosArray object
     * @return a PDFTrapNetAnnotStates object
     * @throws PDFInvalidDocumentException
     */
    public static PDFTrapNetAnnotStates
    getInstance(CosObject cosObject)
    throws PDFInvalidDocumentException
    {
        PDFTrapNetAnnotStates retVal = null;

        // A null input gives a null result, not a wrapper; otherwise a cached wrapper for this
        // CosObject is used before a new one is built.
        if(checkNullCosObject(cosObject) != null)
        {
            retVal = getCachedInstance(cosObject, PDFTrapNetAnnotStates.class);
            if (retVal == null)
                retVal = new PDFTrapNetAnnotStates(cosObject);
        }

        return retVal;
    }

    /**
     * Construct a new empty PDFTrapNetAnnotStates object.
     *
     * @param pdfDoc PDF document for which this object belongs to.
     * @return a PDFTrapNetAnnotStates object
     * @throws PDFInvalidDocumentException
     */
    public static PDFTrapNetAnnotStates newInstance(PDFDocument pdfDoc)
    throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // The backing array is created in pdfDoc and starts empty.
        CosArray cosArray = newCosArray(pdfDoc);

        PDFTrapNetAnnotStates retVal = new PDFTrapNetAnnotStates(cosArray);

        return retVal;
    }

    public void add(ASName name)
    {
        try
        {
            // The name object is created in the same document this list belongs to before it is
            // appended.
            super.add(PDFCosName.getInstance(newCosName(getPDFDocument(), name)));
        }
        catch(PDFException e)
        {
            // Checked PDF exceptions are rethrown as an unchecked IllegalArgumentException,
            // keeping the original as the cause, so add needs no throws clause.
            throw new IllegalArgumentException("Error while adding state " + name.toString()
                                        + " to TrapNetAnnotStateList ", e);
        }
    }
}
