/*
 * Fixes the key type of PDFTree to strings: keys go into the COS tree as string objects and come
 * out as ASString, while value conversion is left to subclasses.
 */
package com.adobe.pdfjt.pdf.document;

import com.adobe.pdfjt.core.cos.CosObject;
import com.adobe.pdfjt.core.cos.CosScalar;
import com.adobe.pdfjt.core.cos.CosString;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.types.ASName;
import com.adobe.pdfjt.core.types.ASString;

/**
 * A name tree: a tree whose keys are strings, kept sorted, with the leaf entries under Names.
 * Subclasses convert between the COS values and V.
 */
public abstract class PDFNameTree<V> extends PDFTree<ASString, V>
{
    protected PDFNameTree(CosObject cosObject) throws PDFInvalidDocumentException
    {
        // Names is the array that holds the key/value pairs in leaf nodes.
        super(cosObject, ASName.k_Names);
    }

    @Override
    protected CosScalar makeInternalKeyType(ASString key)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        return getPDFDocument().getCosDocument().createCosString(key);
    }

    @Override
    protected ASString makeExternalKeyType(CosScalar cosObject)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // A stored key that is not a string makes this cast throw ClassCastException.
        return ((CosString)cosObject).stringValue();
    }
}
