/*
 * A name tree whose values are streams; the navigator stores it under its Resources key. The base
 * PDFNameTree class calls the two overrides: makeValueType wraps each stored COS value as a
 * PDFStream, and getCosObjectFromValue returns a stream's COS object for storage. Instances come
 * from getInstance, which reuses a cached wrapper for an existing dictionary, or from newInstance,
 * which creates an empty tree dictionary in a document.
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
import com.adobe.pdfjt.pdf.document.PDFStream;

public
class PDFCollectionResourcesTree extends PDFNameTree<PDFStream>
{
    /**
     * Private, so every instance comes from one of the two factories.
     */
    private
    PDFCollectionResourcesTree( CosObject cosPage )
      throws PDFInvalidDocumentException
    {
        super( cosPage );
    }

    /**
     * A null COS object gives null, and an object that has already been wrapped gives back its
     * cached wrapper.
     */
    static public
    PDFCollectionResourcesTree getInstance( CosObject cos )
      throws PDFInvalidDocumentException
    {
        if (PDFCosObject.checkNullCosObject(cos) == null)
            return null;

        PDFCosObject obj = PDFCosObject.getCachedInstance( cos,
                                                           PDFCollectionResourcesTree.class );

        return obj != null ?
               (PDFCollectionResourcesTree) obj :
               new PDFCollectionResourcesTree(cos);
    }

    static public
    PDFCollectionResourcesTree newInstance( PDFDocument document )
      throws PDFInvalidDocumentException,
             PDFIOException,
             PDFUnsupportedFeatureException,
             PDFSecurityException
    {
        CosDictionary dict = PDFCosObject.newCosDictionary( document );

        return new PDFCollectionResourcesTree( dict );
    }

    /**
     * A value that checkNullCosObject reports as null maps to a null entry; any other value is
     * handed to PDFStream.getInstance.
     */
    @Override
    protected PDFStream
    makeValueType(CosObject cosValue)
      throws PDFInvalidDocumentException,
             PDFIOException,
             PDFSecurityException
    {
        if (PDFCosObject.checkNullCosObject(cosValue) == null)
            return null;
        return PDFStream.getInstance( cosValue );
    }

    /**
     * The tree stores the stream's own COS object, not a copy made here.
     */
    @Override
    protected CosObject
    getCosObjectFromValue(PDFStream value)
      throws PDFInvalidDocumentException,
             PDFIOException,
             PDFSecurityException
    {
        return value.getCosObject();
    }
}
