/*
 * Wraps a type 1 shading dictionary and adds readers for its Domain and Matrix entries, with the
 * defaults used when they are absent. Instances come only from getInstance, which reuses a wrapper
 * already made for the object. The two public setFunctionArray overrides delegate to the shared
 * helpers in PDFShadingNoMeshes with asArray false, so a single function is written as the
 * Function entry itself rather than inside an array.
 */
package com.adobe.pdfjt.pdf.graphics.shading;

import com.adobe.pdfjt.core.cos.CosArray;
import com.adobe.pdfjt.core.cos.CosObject;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidParameterException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.types.ASMatrix;
import com.adobe.pdfjt.core.types.ASName;
import com.adobe.pdfjt.pdf.document.PDFCosObject;
import com.adobe.pdfjt.pdf.graphics.PDFFunction;
import com.adobe.pdfjt.pdf.graphics.PDFFunctionsArray;

/**
 * A function-based shading (type 1): the colour at each point of the Domain rectangle is the
 * function's value there, the rectangle being placed by Matrix.
 */
public class PDFShadingFunction extends PDFShadingNoMeshes
{
    private PDFShadingFunction(CosObject cosObject) throws PDFInvalidDocumentException
    {
        super(cosObject);
    }

    public static PDFShadingFunction getInstance(CosObject cosObject)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        if (PDFCosObject.checkNullCosObject(cosObject) == null)
        {
            return null;
        }
        PDFShadingFunction instance = PDFCosObject.getCachedInstance(cosObject, PDFShadingFunction.class);
        if (instance == null)
        {
            instance = new PDFShadingFunction(cosObject);
        }
        return instance;
    }

    /**
     * [xmin xmax ymin ymax]; [0 1 0 1] when absent.
     */
    public CosArray getDomain() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // When Domain is absent, a default array is built on each call; it is made in the document
        // but never put into the dictionary, so the entry stays absent.
        CosArray domain = getDictionaryArrayValue(ASName.k_Domain);
        if (domain == null)
        {
            domain = PDFCosObject.newCosArray(getPDFDocument());
            // addDouble takes an index and a value, so the four calls fill slots 0 to 3 with 0, 1,
            // 0, 1.
            domain.addDouble(0, 0);
            domain.addDouble(1, 1);
            domain.addDouble(2, 0);
            domain.addDouble(3, 1);
        }
        return domain;
    }

    /**
     * The mapping of the domain into the shading's space; the identity when absent.
     */
    public ASMatrix getMatrix() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        CosArray matrix = getDictionaryArrayValue(ASName.k_Matrix);
        if (matrix == null)
        {
            // The six numbers are a b c d e f; with a and d set to 1 and the rest 0, every point
            // maps to itself.
            return new ASMatrix(new double[] { 1, 0, 0, 1, 0, 0 });
        }
        // Whatever numbers the array holds are passed to ASMatrix as read, without a length check
        // here.
        return new ASMatrix(matrix.getArrayDouble());
    }

    @Override
    public void setFunctionArray(PDFFunction function)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, PDFInvalidParameterException
    {
        // With false, a lone function is stored bare, not as a one-element array.
        setFunctionArray(function, false);
    }

    @Override
    public void setFunctionArray(PDFFunctionsArray functionsArray)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, PDFInvalidParameterException
    {
        // With false, a one-element array is stored as its single function, while two or more
        // functions are stored as the array.
        setFunctionArray(functionsArray, false);
    }
}
