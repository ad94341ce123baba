/*
 * Fixes the key type of PDFTree to integers: keys are written as COS numerics and read back as
 * Integer, with value conversion left to subclasses.
 */
package com.adobe.pdfjt.pdf.document;

import com.adobe.pdfjt.core.cos.CosNumeric;
import com.adobe.pdfjt.core.cos.CosObject;
import com.adobe.pdfjt.core.cos.CosScalar;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.types.ASName;

/**
 * A number tree: a tree whose keys are integers, kept sorted, with the leaf entries under Nums.
 * Subclasses convert between the COS values and V.
 */
public abstract class PDFNumberTree<V> extends PDFTree<Integer, V>
{
    /**
     * Names the array of key/value pairs in leaf nodes, passed to PDFTree by the constructor.
     */
    private static final ASName k_Nums = ASName.create("Nums");

    protected PDFNumberTree(CosObject cosObject) throws PDFInvalidDocumentException
    {
        super(cosObject, k_Nums);
    }

    @Override
    protected CosScalar makeInternalKeyType(Integer key)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // Unboxing throws NullPointerException for a null key.
        return getPDFDocument().getCosDocument().createCosNumeric(key.intValue());
    }

    @Override
    protected Integer makeExternalKeyType(CosScalar cosObject)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // A key that is not numeric makes this cast throw ClassCastException.
        return Integer.valueOf(((CosNumeric)cosObject).intValue());
    }
}
