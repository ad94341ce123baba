package com.adobe.pdfjt.pdf.interactive.annotation;

import com.adobe.pdfjt.core.cos.CosArray;
import com.adobe.pdfjt.core.cos.CosObject;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.pdf.document.PDFCosArrayList;
import com.adobe.pdfjt.pdf.document.PDFDocument;

import java.util.List;

/**
 * <p>
 * Ink List of a InkAnnotation.
 * </p>
 */
public class PDFInkList  extends PDFCosArrayList<PDFInk> 
{
    /**
     * Private; instances come only from getInstance or newInstance.
     */
    private PDFInkList(CosObject cos) throws PDFInvalidDocumentException
    {
        super(cos);
    }
    
    /**
     * Get a PDF InkList object.
     * @param cos A CosArray.
     * @return A PDF Ink List object or null if inputting a null cos object.
     * @throws PDFInvalidDocumentException If inputting a non-cos array object.
     */
    public static PDFInkList getInstance(CosObject cos) throws PDFInvalidDocumentException
    {
        // A null cos gives null. A wrapper already cached for the same array is reused.
        if (checkNullCosObject(cos) == null) { return null; }
        PDFInkList instance = getCachedInstance(cos, PDFInkList.class);
        if (instance == null) {
            instance  = new PDFInkList(cos);
        }
        return instance;
    }
    /**
     * Each element of the ink list is itself an array of numbers, wrapped as PDFInk.
     */
    @Override
    protected PDFInk itemInstantiator(CosObject cos)
    throws PDFInvalidDocumentException
    {
        return PDFInk.getInstance(cos);
    }
    
    /**
     * Create a new PDF ink list object.
     * @param doc A PDF doc for which the new PDF InK List belongs to.
     * @return A new PDF ink InkList object.
     * @throws PDFInvalidDocumentException 
     * @throws PDFIOException 
     * @throws PDFSecurityException
     */
    public static PDFInkList newInstance(PDFDocument doc) 
    throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        CosArray cos = newCosArray(doc);
        PDFInkList instance  = new PDFInkList(cos);
        return instance;
    }
    
    /**
     * Add an PDF Ink to the pdf ink list.
     * @param inkpath An array with ordered numbers representing the coordinates of 
     *    a path on the ink.
     * @throws PDFInvalidDocumentException
     * @throws PDFIOException
     * @throws PDFSecurityException
     */
    public void addPath(List<? extends Number> inkpath)
    throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        PDFInk pdfink = PDFInk.getInstance(makeCosArray(getPDFDocument(),inkpath));
        super.add(pdfink);
    }
    
    /**
     * Add one PDF Ink per path to the pdf ink list.
     * @param inkpaths A list of paths, each with ordered numbers representing the coordinates of 
     *    a path on the ink.
     * @throws PDFInvalidDocumentException
     * @throws PDFIOException
     * @throws PDFSecurityException
     */
    public void setPaths(List<List<? extends Number>> inkpaths)
    throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        for (List<? extends Number> inkpath: inkpaths) {
            PDFInk pdfink = PDFInk.getInstance(makeCosArray(getPDFDocument(),inkpath));
            super.add(pdfink);
        }
    }

}
