/*
 * Wraps the catalog's Extensions dictionary and converts it to and from a plain map of prefix to
 * extension map. getInstance wraps an existing dictionary, newInstance builds one from a map, and
 * asMap reads one back. Each value is passed through PDFExtension, so the shape of the inner maps
 * is whatever PDFExtension.newInstance accepts and asMap produces.
 */
package com.adobe.pdfjt.pdf.document;

import com.adobe.pdfjt.core.cos.CosObject;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.types.ASName;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * The catalog's Extensions dictionary: for each developer prefix (such as ADBE) the extension of
 * the PDF version the document uses. As a map, each prefix maps to the extension's own map
 * (BaseVersion and ExtensionLevel, see PDFExtension).
 */
public class PDFExtensions extends PDFCosDictionary
{
    private PDFExtensions(CosObject cosObject) throws PDFInvalidDocumentException
    {
        super(cosObject);
    }

    public static PDFExtensions getInstance(CosObject cosObject) throws PDFInvalidDocumentException
    {
        // A null from checkNullCosObject means there is no dictionary, so callers get null instead
        // of an empty wrapper; otherwise a wrapper found by getCachedInstance is returned before a
        // new one is built.
        if (PDFCosObject.checkNullCosObject(cosObject) == null)
        {
            return null;
        }
        PDFExtensions instance = PDFCosObject.getCachedInstance(cosObject, PDFExtensions.class);
        if (instance == null)
        {
            instance = new PDFExtensions(cosObject);
        }
        return instance;
    }

    /**
     * An Extensions dictionary with an entry for each prefix of the map (prefix to extension
     * map); extensions without a base version or level are left out.
     */
    public static PDFExtensions newInstance(PDFDocument pdfDocument, Map extensions)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // Keys must be ASName and values Map, or the casts below throw ClassCastException; an
        // empty map gives an empty dictionary.
        PDFExtensions result = new PDFExtensions(PDFCosObject.newCosDirectDictionary(pdfDocument));
        for (Iterator it = extensions.entrySet().iterator(); it.hasNext();)
        {
            Map.Entry entry = (Map.Entry)it.next();
            PDFExtension extension = PDFExtension.newInstance(pdfDocument, (Map)entry.getValue());
            if (extension != null)
            {
                result.setDictionaryValue((ASName)entry.getKey(), extension);
            }
        }
        return result;
    }

    /**
     * Each prefix mapped to its extension's map.
     */
    public Map asMap() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        Map result = new HashMap();
        for (ASName prefix : getCosDictionary().getKeys())
        {
            // Type is not a developer prefix, so it is skipped rather than read as an extension.
            if (prefix == ASName.k_Type)
            {
                continue;
            }
            PDFExtension extension = PDFExtension.getInstance(getDictionaryCosObjectValue(prefix));
            if (extension != null)
            {
                result.put(prefix, extension.asMap());
            }
        }
        return result;
    }
}
