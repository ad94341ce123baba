package com.adobe.pdfjt.pdf.interactive.forms;

import com.adobe.pdfjt.core.cos.CosObject;
import com.adobe.pdfjt.core.cos.CosStream;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.pdf.document.PDFCosObject;
import com.adobe.pdfjt.pdf.document.PDFCosStream;
import com.adobe.pdfjt.pdf.document.PDFDocument;

/**
 * The XFAStream object represents XFA content held in a single stream,
 * as opposed to the PDFXFAArray which consists of an array of packet
 * names and stream references.
 *
 * @see PDFInteractiveForm
 * @see PDFXFAArray
 */
public class PDFXFAStream
    extends PDFCosStream
{

    /**
     * Create a PDF/XFA stream from a Cos Object.
     *
     * @param  cosObj     a Cos object such as a stream or reference
     * @throws PDFInvalidDocumentException
     *         if not a stream.
     *
     * @return PDFXFAStream, or null if cosObj is null
     */

    public static PDFXFAStream getInstance(CosObject cosObj)
            throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
    	// A null Cos object, or one that is null-valued, returns null instead of an exception.
    	if (PDFCosObject.checkNullCosObject(cosObj) == null)
    	{
        	return null;
    	}

    	// The cached wrapper for this stream is reused when present. A new one is built only when
    	// none is cached.
    	PDFXFAStream instance = PDFCosObject.getCachedInstance(cosObj,
                                                   PDFXFAStream.class);

		if(instance == null) {
			instance = new PDFXFAStream(cosObj);
    	}

	    return instance;
    }

    
    /**
     * Create a new PDF/XFA Stream.
     *
     * @param  doc            PDFDocument
     * @throws PDFInvalidDocumentException
     *             if could not make a stream
     *
     * @return PDFXFAStream
     */
    public static PDFXFAStream newInstance(PDFDocument doc)
            throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // This always makes a fresh empty stream in doc without a cache lookup, so each call
        // returns a distinct object.
        CosStream cosObj =
            PDFCosObject.newCosStream(doc);

        return new PDFXFAStream(cosObj);
    }

    /**
     * Constructor for PDFXFAStream.
     *
     * @param  cosObj the base stream object
     * @throws PDFInvalidDocumentException if cosObj is not a valid stream
     */
    private PDFXFAStream(CosObject cosObj)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // Stream validation is left to PDFCosStream, and this class adds no check of its own. That
        // is also why getInstance declares the IO and security exceptions.
        super(cosObj);
    }
}
