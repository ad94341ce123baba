package com.adobe.pdfjt.pdf.graphics.optionalcontent;

import com.adobe.pdfjt.core.cos.CosArray;
import com.adobe.pdfjt.core.cos.CosObject;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.pdf.document.PDFCosArrayList;
import com.adobe.pdfjt.pdf.document.PDFDocument;

/**
 * A list of <code>PDFOCConfig</code> objects contained within a CosArray.
 * This class will iterate over and ensure that all contained items
 * are <code>PDFOCConfig</code> objects. This object is an array of
 * configuration dictionaries each of which is a possible graphical element
 * layout that could be used with the document.
 */

public class PDFOCConfigList extends PDFCosArrayList<PDFOCConfig>
{
    private PDFOCConfigList(CosObject object)
            throws PDFInvalidDocumentException
    {
        super(object);
    }

    public static PDFOCConfigList getInstance(CosObject object)
            throws PDFInvalidDocumentException
    {
        // A null result from checkNullCosObject yields null. Otherwise the same CosArray always
        // maps to the same cached list object.
        if (checkNullCosObject(object) == null)
            return null;
        PDFOCConfigList list = getCachedInstance(object,
                PDFOCConfigList.class);

        if (list == null)
        {
            list = new PDFOCConfigList(object);
        }

        return list;
    }

    @Override
    protected PDFOCConfig itemInstantiator(CosObject value)
            throws PDFInvalidDocumentException
    {
        // Each element is wrapped through PDFOCConfig.getInstance, so a config dictionary reached
        // from elsewhere is the same cached object here.
        return PDFOCConfig.getInstance(value);
    }

    /**
     * The <code>newInstance</code> method returns an empty
     * <code>PDFOCConfigList</code> list.
     *
     * @param document
     *            a <code>PDFDocument</code> passed in to create properly owned
     *            cos objects.
     */
    static public PDFOCConfigList newInstance(PDFDocument document)
            throws PDFInvalidDocumentException, PDFIOException,
            PDFSecurityException
    {
        // The new array is empty and owned by document. Configs are added through the list
        // methods.
        CosArray configs = newCosArray(document);
        return new PDFOCConfigList(configs);
    }

}
