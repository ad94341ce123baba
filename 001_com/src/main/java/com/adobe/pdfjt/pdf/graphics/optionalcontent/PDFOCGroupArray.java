/*
 * Wraps a COS array as a typed list of optional content groups; itemInstantiator converts each
 * array item into a PDFOCGroup. Instances come from getInstance, which reuses the wrapper cached
 * for the same COS object, or from newInstance, which creates a fresh empty array in the given
 * document. getOCGByName walks the list and returns the first group whose name matches.
 */
package com.adobe.pdfjt.pdf.graphics.optionalcontent;

import com.adobe.pdfjt.core.cos.CosArray;
import com.adobe.pdfjt.core.cos.CosObject;
import com.adobe.pdfjt.core.exceptions.PDFCosParseException;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.pdf.document.PDFCosArrayList;
import com.adobe.pdfjt.pdf.document.PDFCosObject;
import com.adobe.pdfjt.pdf.document.PDFDocument;

import java.util.Iterator;

public class PDFOCGroupArray extends PDFCosArrayList<PDFOCGroup>
{
    /**
     * Private constructor to control instantiation
     *
     * @param obj
     *            the CosObject represented by the PDFOCGroupArray.
     */
    private PDFOCGroupArray(CosObject obj) throws PDFInvalidDocumentException
    {
        super(obj);
    }

    public static PDFOCGroupArray getInstance(CosObject obj)
        throws PDFInvalidDocumentException
    {
        // A null COS object yields null rather than a wrapper, so callers must check the result.
        if (PDFCosObject.checkNullCosObject(obj) == null)
        {
            return null;
        }

        // Reusing the cached wrapper keeps one instance per COS array. A new wrapper is built only
        // when the cache has none.
        PDFOCGroupArray arr = PDFCosObject.getCachedInstance(obj,
                            PDFOCGroupArray.class);
        if (arr == null)
        {
            arr = new PDFOCGroupArray(obj);
        }

        return arr;
    }

    /*
     * Create a new, empty PDFOCGroupArray for the document specified
     */
    public static PDFOCGroupArray newInstance(PDFDocument doc)
        throws PDFInvalidDocumentException, PDFIOException,
               PDFSecurityException
    {
        CosArray cosObject = PDFCosObject.newCosArray(doc);

        return new PDFOCGroupArray(cosObject);
    }

    /*
     * Create a new PDFOCGroupArray for the document specified, with the group specified
     */
    public static PDFOCGroupArray newInstance(PDFDocument doc, PDFOCGroup group)
        throws PDFInvalidDocumentException, PDFIOException,
               PDFSecurityException
    {
        // Builds on the empty-array factory and then appends the group, so the new array starts
        // out holding just that group.
        PDFOCGroupArray newArray = PDFOCGroupArray.newInstance(doc);
        newArray.add(group);
        return newArray;
    }

    @Override
    protected PDFOCGroup itemInstantiator(CosObject obj)
        throws PDFCosParseException, PDFIOException,
               PDFInvalidDocumentException, PDFSecurityException
    {
        return PDFOCGroup.getInstance(obj);
    }

    public boolean contains(PDFOCGroup group)
    {
        return super.contains(group);
    }

    public PDFOCGroup getOCGByName(String name) throws
                            PDFInvalidDocumentException, PDFIOException,
                            PDFSecurityException
    {
        PDFOCGroup capturedGroup = null;
        Iterator itr = this.iterator();

        while (itr.hasNext())
        {
            PDFOCGroup ocg = (PDFOCGroup) itr.next();
            // Null entries are skipped. Matching uses String.equals, so it is case-sensitive
            // ("Layer" does not match "layer"), and a null name never matches.
            if (ocg != null && ocg.getName().equals(name))
            {
                capturedGroup = ocg;
                // The first match wins; any later groups with the same name are never examined.
                break;
            }
        }
        // Null when the list is empty or no group's name matched.
        return capturedGroup;
    }
}
