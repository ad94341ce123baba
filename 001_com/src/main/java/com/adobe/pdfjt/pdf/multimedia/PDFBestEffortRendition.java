/*
 * Wraps a COS dictionary whose handled entry, C, holds a PDFMediaCriteria. getC and hasC read the
 * entry and setC writes it. procureC combines them into a get-or-create step that leaves the entry
 * present afterwards. newInstance starts an empty dictionary in the document, and getInstance
 * wraps an existing object, preferring a wrapper from getCachedInstance.
 */
package com.adobe.pdfjt.pdf.multimedia;

import com.adobe.pdfjt.core.cos.CosDictionary;
import com.adobe.pdfjt.core.cos.CosObject;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidParameterException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.types.ASName;
import com.adobe.pdfjt.pdf.document.PDFCosDictionary;
import com.adobe.pdfjt.pdf.document.PDFCosObject;
import com.adobe.pdfjt.pdf.document.PDFDocument;

public class PDFBestEffortRendition extends PDFCosDictionary
{

    private PDFBestEffortRendition(CosObject fBase)
        throws PDFInvalidDocumentException
    {
        super(fBase);
    }

    public static PDFBestEffortRendition newInstance(PDFDocument fDoc)
        throws PDFInvalidDocumentException, PDFIOException,
               PDFSecurityException
    {
        CosDictionary dict = PDFCosObject.newCosDictionary(fDoc);
        PDFBestEffortRendition querier = new PDFBestEffortRendition(dict);
        return querier;
    }

    public static PDFBestEffortRendition getInstance(CosObject fBase)
        throws PDFInvalidDocumentException, PDFIOException,
               PDFSecurityException
    {
        if (PDFCosObject.checkNullCosObject(fBase) == null)
        {
            return null;
        }

        PDFBestEffortRendition querier =
            PDFCosObject.getCachedInstance(fBase, PDFBestEffortRendition.class);

        if (querier == null)
        {
            querier = new PDFBestEffortRendition(fBase);
        }

        return querier;
    }

    public PDFMediaCriteria getC()
        throws PDFInvalidDocumentException, PDFIOException,
               PDFSecurityException
    {
        return PDFMediaCriteria.getInstance(
            getDictionaryCosObjectValue(ASName.k_C));
    }

    public void setC(PDFMediaCriteria mc)
        throws PDFInvalidDocumentException, PDFIOException,
               PDFSecurityException, PDFInvalidParameterException
    {
        setDictionaryValue(ASName.k_C, mc);
    }

    /**
     * Checks hasC first. When C is absent, a new empty PDFMediaCriteria is built in this
     * dictionary's own document and stored before it is returned, so later reads find it. When C
     * exists, the stored value comes back through getC and nothing is written. Two calls in a row
     * therefore create at most one criteria dictionary.
     */
    public PDFMediaCriteria procureC()
        throws PDFInvalidParameterException, PDFInvalidDocumentException,
               PDFIOException, PDFSecurityException
    {
        PDFMediaCriteria c = null;

        if (!hasC())
        {
            c = PDFMediaCriteria.newInstance(getPDFDocument());
            setC(c);
        }
        else
        {
            c = getC();
        }

        return c;
    }

    public boolean hasC()
        throws PDFInvalidDocumentException, PDFIOException,
               PDFSecurityException
    {
        return dictionaryContains(ASName.k_C);
    }

}
