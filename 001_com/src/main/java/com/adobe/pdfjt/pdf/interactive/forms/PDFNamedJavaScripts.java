package com.adobe.pdfjt.pdf.interactive.forms;

import com.adobe.pdfjt.core.cos.CosDictionary;
import com.adobe.pdfjt.core.cos.CosObject;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.exceptions.PDFUnsupportedFeatureException;
import com.adobe.pdfjt.pdf.document.PDFCosObject;
import com.adobe.pdfjt.pdf.document.PDFDocument;
import com.adobe.pdfjt.pdf.document.PDFNameTree;
import com.adobe.pdfjt.pdf.interactive.action.PDFActionJavaScript;

/**
 * A Named Tree of JavaScript actions.
 *
 * @see PDFDocument
 * @see PDFNameTree
 */
public class PDFNamedJavaScripts extends PDFNameTree<PDFActionJavaScript> {
    /**
     * Private constructor.
     *
     * @param nameTreeCosObject  the base object for this PDFNamedJavaScripts.
     *
     * @throws PDFInvalidDocumentException
     *             if the specified object is not a dictionary or reference.
     */
    private PDFNamedJavaScripts(CosObject nameTreeCosObject)
        throws PDFInvalidDocumentException
    {
        super(nameTreeCosObject);
    }

    /**
     * Gets a PDFNamedJavaScripts for a CosObject, reusing a cached instance if there is one.
     *
     * @param cosObj  the base object for this PDFNamedJavaScripts.
     * @return PDFNamedJavaScripts -- null if cosObj is null
     * @throws PDFInvalidDocumentException
     *             if the specified object is not a dictionary or reference.
     */
    public static PDFNamedJavaScripts getInstance(CosObject cosObj)
        throws PDFInvalidDocumentException
    {
        // A null Cos object, or one that is null-valued, yields null instead of an exception, so
        // callers must check the result.
        if (PDFCosObject.checkNullCosObject(cosObj) == null)
        {
            return null;
        }
        // The wrapper already cached for this Cos object is reused so repeated lookups share one
        // instance. A new wrapper is built only when none of this class is cached.
        PDFNamedJavaScripts instance = PDFCosObject.getCachedInstance(cosObj, PDFNamedJavaScripts.class);
        if (instance == null)
        {
            instance = new PDFNamedJavaScripts(cosObj);
        }
        return instance;
    }

    /**
     * Create a new PDFNamedJavaScripts.
     */
    public static PDFNamedJavaScripts newInstance(PDFDocument doc)
        throws PDFInvalidDocumentException, PDFIOException,
        PDFUnsupportedFeatureException, PDFSecurityException
    {
        // This always makes a fresh empty dictionary in doc and skips the cache, so every call
        // returns a distinct, empty tree.
        CosDictionary cosObj = PDFCosObject.newCosDictionary(doc);

        return new PDFNamedJavaScripts(cosObj);
    }

    /*
     * Overrides super.makeValueType in order to construct the appropriate kind of value type
     * object for this tree. Node values for named JavaScripts are JavaScript actions.
     *
     * @param obj Old CosObject owned by this tree that is to be used to keep an object alive in
     * cache.
     *
     * @return a Java type object representing the dictionary value wrapping the
     * passed-in dictionary CosObject or reference CosObject.
     */
    @Override
    protected PDFActionJavaScript makeValueType(CosObject obj)
        throws PDFInvalidDocumentException
    {
        // Null or null-valued entries in the tree come back as null values instead of raising an
        // error.
        if (PDFCosObject.checkNullCosObject(obj) == null)
        {
            return null;
        }
        return PDFActionJavaScript.getInstance(obj);
    }

    /**
     * Get the CosObject to use for the value in the tree.
     *
     * @param value the value
     *
     * @return the CosObject
     */
    @Override
    protected CosObject getCosObjectFromValue(PDFActionJavaScript value)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // value must not be null; a null value fails here with NullPointerException.
        return value.getCosObject();
    }

}
