/*
 * A name tree whose values are text objects; the navigator stores it under its Strings key. The
 * base PDFNameTree class calls the two overrides to convert values in each direction:
 * makeValueType wraps a stored COS value as PDFText, and getCosObjectFromValue unwraps it for
 * storage. getInstance reuses a cached wrapper for an existing dictionary, and newInstance starts
 * an empty tree dictionary in a document.
 */
package com.adobe.pdfjt.pdf.interactive.navigation.collection;

import com.adobe.pdfjt.core.cos.CosDictionary;
import com.adobe.pdfjt.core.cos.CosObject;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.exceptions.PDFUnsupportedFeatureException;
import com.adobe.pdfjt.pdf.document.PDFCosObject;
import com.adobe.pdfjt.pdf.document.PDFDocument;
import com.adobe.pdfjt.pdf.document.PDFNameTree;
import com.adobe.pdfjt.pdf.document.PDFText;

public
class PDFCollectionNavigatorStringsTree extends PDFNameTree<PDFText>
{
    /**
     * Private, so callers must go through getInstance or newInstance.
     */
    private
    PDFCollectionNavigatorStringsTree( CosObject cosPage )
      throws PDFInvalidDocumentException
    {
        super( cosPage );
    }

    /**
     * A null COS object gives null; otherwise the cached wrapper for that object is returned if
     * one exists, so the same tree is not wrapped twice.
     */
    static public
    PDFCollectionNavigatorStringsTree getInstance( CosObject cos )
      throws PDFInvalidDocumentException
    {
        if (PDFCosObject.checkNullCosObject(cos) == null)
            return null;

        PDFCosObject obj = PDFCosObject.getCachedInstance( cos,
                                                           PDFCollectionNavigatorStringsTree.class );

        return obj != null ?
               (PDFCollectionNavigatorStringsTree) obj :
               new PDFCollectionNavigatorStringsTree(cos);
    }

    static public
    PDFCollectionNavigatorStringsTree newInstance( PDFDocument document )
      throws PDFInvalidDocumentException,
             PDFIOException,
             PDFUnsupportedFeatureException,
             PDFSecurityException
    {
        CosDictionary dict = PDFCosObject.newCosDictionary( document );

        return new PDFCollectionNavigatorStringsTree( dict );
    }

    /**
     * A leaf value that checkNullCosObject reports as null becomes a null entry instead of a
     * PDFText wrapper.
     */
    @Override
    protected PDFText
    makeValueType(CosObject valueCosObj)
      throws PDFInvalidDocumentException
    {
        if (PDFCosObject.checkNullCosObject(valueCosObj) == null)
            return null;
        return PDFText.getInstance( valueCosObj );
    }

    /**
     * Returns the value's own COS object, so a stored value and the PDFText passed in refer to the
     * same underlying object.
     */
    @Override
    protected CosObject
    getCosObjectFromValue( PDFText value )
      throws PDFInvalidDocumentException,
             PDFIOException,
             PDFSecurityException
    {
        return value.getCosObject();
    }
}
