/*
 * Wraps a page label dictionary holding a numbering style, a prefix and a starting number.
 * getInstance wraps an existing object but rejects anything that is not a dictionary. newInstance
 * builds a fresh dictionary tagged with Type PageLabel and can copy the three fields from another
 * label. Each field's reader and writer share one key: P for the prefix, St for the starting
 * number and S for the style.
 */
package com.adobe.pdfjt.pdf.page;

import com.adobe.pdfjt.core.cos.CosDictionary;
import com.adobe.pdfjt.core.cos.CosObject;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.types.ASName;
import com.adobe.pdfjt.pdf.document.PDFCosDictionary;
import com.adobe.pdfjt.pdf.document.PDFDocument;

public class PDFPageLabel extends PDFCosDictionary
{
    private PDFPageLabel(CosObject cosPageLabel)
        throws PDFInvalidDocumentException
    {
        super(cosPageLabel);
    }

    public static PDFPageLabel getInstance(CosObject cosPageLabel)
        throws PDFInvalidDocumentException
    {
        if (checkNullCosObject(cosPageLabel) == null)
            return null;
        // A non-dictionary object, such as a number or string stored where a label is expected,
        // gives null rather than an exception.
        if (!(cosPageLabel instanceof CosDictionary))
            return null;
        PDFPageLabel pageLabel = getCachedInstance(cosPageLabel, com.adobe.pdfjt.pdf.page.PDFPageLabel.class);
        if (pageLabel == null)
            pageLabel = new PDFPageLabel(cosPageLabel);
        return pageLabel;
    }

    public static PDFPageLabel newInstance(PDFDocument ownerDocument)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        CosDictionary cosPageLabel = newCosDictionary(ownerDocument);
        PDFPageLabel pageLabel = new PDFPageLabel(cosPageLabel);
        pageLabel.setDictionaryNameValue(ASName.k_Type, ASName.k_PageLabel);
        return pageLabel;
    }

    /**
     * The copy always writes St, because getStartingNumber returns 1 when the source has none, so
     * a source without St yields a copy with St 1. Prefix and style are copied only when present.
     */
    public static PDFPageLabel newInstance(PDFDocument ownerDocument, PDFPageLabel existingPageLabel)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        PDFPageLabel pageLabel = newInstance(ownerDocument);
        if (existingPageLabel != null) {
            pageLabel.setStartingNumber(existingPageLabel.getStartingNumber());
            String prefix = existingPageLabel.getPrefix();
            if (prefix != null)
                pageLabel.setPrefix(prefix);
            PDFPageLabelStyle style = existingPageLabel.getPageLabelStyle();
            if (style != null)
                pageLabel.setPageLabelStyle(style);
        }
        return pageLabel;
    }

    public String getPrefix()
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        return getDictionaryTextStringValue(ASName.k_P);
    }

    public void setPrefix(String prefix)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        setDictionaryStringValue(ASName.k_P, prefix);
    }

    /**
     * A missing St means numbering starts at 1. A stored value is returned as is, with no range
     * check, so zero or negative values pass through.
     */
    public int getStartingNumber()
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        if (!dictionaryContains(ASName.k_St))
            return 1;
        else
            return getDictionaryIntValue(ASName.k_St);
    }

    public void setStartingNumber(int startingNumber)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        setDictionaryIntValue(ASName.k_St, startingNumber);
    }

    public PDFPageLabelStyle getPageLabelStyle()
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        return PDFPageLabelStyle.getInstance(getDictionaryNameValue(ASName.k_S));
    }

    public void setPageLabelStyle(PDFPageLabelStyle style)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // Passing null deletes the S key instead of storing a name.
        if (style == null)
            removeValue(ASName.k_S);
        else
            setDictionaryNameValue(ASName.k_S, style.getValue());
    }
}
