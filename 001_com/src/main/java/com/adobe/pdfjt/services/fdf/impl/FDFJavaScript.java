/*
 * Wraps the JavaScript dictionary of an FDF file and turns its Doc array, a flat list that
 * alternates script names and scripts, into pairs of name and text. getInstance reuses a wrapper
 * already cached for the same CosObject before making a new one. getDoc reads the array again on
 * every call and hands each script to scriptText, which accepts either a string or a stream.
 */
package com.adobe.pdfjt.services.fdf.impl;

import com.adobe.internal.io.stream.IO;
import com.adobe.internal.io.stream.InputByteStream;
import com.adobe.pdfjt.core.cos.CosArray;
import com.adobe.pdfjt.core.cos.CosObject;
import com.adobe.pdfjt.core.cos.CosStream;
import com.adobe.pdfjt.core.cos.CosString;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.types.ASName;
import com.adobe.pdfjt.core.util.PDFDocEncoding;
import com.adobe.pdfjt.pdf.document.PDFCosDictionary;
import com.adobe.pdfjt.pdf.document.PDFCosObject;

import java.io.IOException;
import java.util.ArrayList;

/**
 * The JavaScript dictionary of an FDF file: the document-level scripts (Doc) that
 * importing the FDF adds to the document.
 * This class directly inherits from PDFCosDictionary.
 */
public final class FDFJavaScript
    extends PDFCosDictionary
{
    /**
     * Key of the flat name and script array that getDoc reads.
     */
    private static final ASName k_Doc = ASName.create("Doc");

    private FDFJavaScript(final CosObject inCosObject)
            throws PDFInvalidDocumentException
    {
        super(inCosObject);
    }

    /**
     * Returns an instance of FDFJavaScript that maps to the specified CosObject, or null
     * for a null object.
     */
    public static FDFJavaScript
    getInstance(final CosObject cosObject) throws PDFInvalidDocumentException
    {
        if (PDFCosObject.checkNullCosObject(cosObject) == null)
        {
            return null;
        }
        // The constructor is private, so this is the only path that creates wrappers.
        FDFJavaScript fdfJavaScript = PDFCosObject.getCachedInstance(cosObject, FDFJavaScript.class);
        if (fdfJavaScript == null)
        {
            fdfJavaScript = new FDFJavaScript(cosObject);
        }
        return fdfJavaScript;
    }

    /**
     * The document-level scripts of the Doc array, one entry per name and script pair:
     * index 0 holds the name and index 1 the script text. Empty when there is no Doc
     * array; a pair whose script is neither a string nor a stream is left out.
     */
    public ArrayList<ArrayList<Object>>
    getDoc()
        throws
            PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        ArrayList<ArrayList<Object>> result = new ArrayList<ArrayList<Object>>();
        CosObject doc = getCosDictionary().get(k_Doc);
        if (!(doc instanceof CosArray))
        {
            return result;
        }
        CosArray pairs = (CosArray) doc;
        // Steps by two and needs both elements, so an unpaired last entry is ignored: with 5
        // entries, pairs 0-1 and 2-3 are read and entry 4 is dropped.
        for (int i = 0; i + 1 < pairs.size(); i += 2)
        {
            CosObject name = pairs.get(i);
            CosObject script = pairs.get(i + 1);
            String text = scriptText(script);
            // A pair is skipped, not failed, when its name is not a string or its script gives no
            // text, and the next pair is still read.
            if (!(name instanceof CosString) || text == null)
            {
                continue;
            }
            ArrayList<Object> pair = new ArrayList<Object>(2);
            pair.add(((CosString) name).textValue());
            pair.add(text);
            result.add(pair);
        }
        return result;
    }

    /**
     * Gives a string's text value, or a stream's decoded bytes read whole and mapped from
     * PDFDocEncoding; any other object gives null.
     */
    private static String scriptText(CosObject script)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        if (script instanceof CosString)
        {
            return ((CosString) script).textValue();
        }
        if (script instanceof CosStream)
        {
            InputByteStream in = ((CosStream) script).getStreamDecoded();
            try
            {
                return PDFDocEncoding.toUnicodeString(IO.inputByteStreamToArray(in));
            }
            catch (IOException e)
            {
                // Read failures are rethrown as the library's PDFIOException, matching the
                // declared exceptions.
                throw new PDFIOException(e);
            }
            finally
            {
                // Closing runs whether the read returned or threw.
                try
                {
                    in.close();
                }
                catch (IOException e)
                {
                    // the script was read already
                }
            }
        }
        return null;
    }
}
