/*
 * Wraps a visibility expression array and reads its operator from the first element. getInstance
 * returns a cached wrapper of the same COS object when there is one and builds a new one
 * otherwise.
 */
package com.adobe.pdfjt.pdf.graphics.optionalcontent;

import com.adobe.pdfjt.core.cos.CosArray;
import com.adobe.pdfjt.core.cos.CosName;
import com.adobe.pdfjt.core.cos.CosObject;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.types.ASName;
import com.adobe.pdfjt.pdf.document.PDFCosObject;

/**
 * A visibility expression (VE of an OCMD): an array [operator operand ...] whose operator is
 * And, Or or Not and whose operands are groups or nested expressions.
 */
public class PDFOCVExpression extends PDFCosObject
{
    private PDFOCVExpression(CosObject cosObject) throws PDFInvalidDocumentException
    {
        super(cosObject);
    }

    public static PDFOCVExpression getInstance(CosObject cosObject) throws PDFInvalidDocumentException
    {
        if (PDFCosObject.checkNullCosObject(cosObject) == null)
        {
            return null;
        }
        PDFOCVExpression instance = PDFCosObject.getCachedInstance(cosObject, PDFOCVExpression.class);
        if (instance == null)
        {
            instance = new PDFOCVExpression(cosObject);
        }
        return instance;
    }

    /**
     * The operator (the array's first element), or null when it is not a name.
     */
    public ASName getOperator() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        CosArray array = getCosArray();
        // This guards against both an empty array and a first element that is not a name, so
        // getName(0) is reached only for a name. [/Or g1 g2] gives Or, while [g1] gives null.
        if (array.size() == 0 || !(array.get(0) instanceof CosName))
        {
            return null;
        }
        return array.getName(0);
    }
}
