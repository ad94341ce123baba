/*
 * Keeps page labels in a number tree keyed by page index, where each key marks the start of a
 * label range and holds that range's PDFPageLabel. makeValueType and getCosObjectFromValue convert
 * between stored objects and label wrappers for the inherited tree code. split makes a range begin
 * exactly at a given page by copying the governing label and shifting its starting number.
 */
package com.adobe.pdfjt.pdf.page;

import com.adobe.pdfjt.core.cos.CosDictionary;
import com.adobe.pdfjt.core.cos.CosObject;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidParameterException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.pdf.document.PDFDocument;
import com.adobe.pdfjt.pdf.document.PDFNumberTree;

public class PDFPageLabels extends PDFNumberTree<PDFPageLabel>
{
    private PDFPageLabels(CosObject cosPageLabels)
        throws PDFInvalidDocumentException
    {
        super(cosPageLabels);
    }

    public static PDFPageLabels getInstance(CosObject cosPageLabels)
        throws PDFInvalidDocumentException
    {
        if (checkNullCosObject(cosPageLabels) == null)
            return null;
        PDFPageLabels labels = getCachedInstance(cosPageLabels, com.adobe.pdfjt.pdf.page.PDFPageLabels.class);
        if (labels == null)
            labels = new PDFPageLabels(cosPageLabels);
        return labels;
    }

    public static PDFPageLabels newInstance(PDFDocument ownerDocument)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        CosDictionary catalogDict = newCosDictionary(ownerDocument);
        PDFPageLabels labels = new PDFPageLabels(catalogDict);
        return labels;
    }

    protected PDFPageLabel makeValueType(CosObject cosObj)
        throws PDFInvalidDocumentException
    {
        // Null objects short-circuit here, and non-dictionary values also come back as null
        // through PDFPageLabel.getInstance.
        if (checkNullCosObject(cosObj) == null)
            return null;
        else
            return PDFPageLabel.getInstance(cosObj);
    }

    protected CosObject getCosObjectFromValue(PDFPageLabel label)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        return label.getCosObject();
    }

    public PDFPageLabel split(int pageIndex)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, PDFInvalidParameterException
    {
        // The label covering pageIndex is found from the preceding key. With no such key, no label
        // governs the page and null is returned.
        Number preIndex = previousKey(pageIndex);
        if (preIndex == null)
            return null;
        PDFPageLabel pl = getEntry(preIndex.intValue());
        if (pl == null)
            return null;
        if (preIndex.intValue() == pageIndex)
            return pl;
        try {
            if (getEntry(pageIndex) == null) {
                pl = PDFPageLabel.newInstance(getPDFDocument(), pl);
                // Example: a range at key 3 with St 1, split at page 7, gives a new label at key 7
                // with St (7 - 3) + 1 = 5. Page 7 therefore still shows number 5, as it did before
                // the split.
                pl.setStartingNumber((pageIndex - preIndex.intValue()) + pl.getStartingNumber());
                replaceEntry(pageIndex, pl);
            }
        } catch (PDFInvalidParameterException x) {
            // Invalid-parameter failures from replaceEntry are rethrown as invalid-document
            // errors, with the original as the cause.
            throw new PDFInvalidDocumentException("Page label cannot be replaced", x);
        }
        return pl;
    }
}
