/*
 * Binds the name tree to file specifications: makeValueType and getCosObjectFromValue convert each
 * tree value, while findKey and getFolderFileKey read keys as text decoded with
 * PDFDocEncoding.toAcrobatString rather than as raw bytes.
 */
package com.adobe.pdfjt.pdf.document;

import com.adobe.pdfjt.core.cos.CosDictionary;
import com.adobe.pdfjt.core.cos.CosObject;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.types.ASString;
import com.adobe.pdfjt.core.util.PDFDocEncoding;

import java.util.Iterator;

/**
 * The Names/EmbeddedFiles tree: file specifications by name. In a portable collection the files
 * of a folder are keyed "<folder id>file name".
 */
public class PDFNamedEmbeddedFiles extends PDFNameTree<PDFFileSpecification>
{
    private PDFNamedEmbeddedFiles(CosObject cosObject) throws PDFInvalidDocumentException
    {
        super(cosObject);
    }

    /**
     * Null gives null; a wrapper made before for the same object is reused.
     */
    public static PDFNamedEmbeddedFiles getInstance(CosObject cosObject) throws PDFInvalidDocumentException
    {
        if (checkNullCosObject(cosObject) == null)
        {
            return null;
        }
        PDFNamedEmbeddedFiles instance = getCachedInstance(cosObject, PDFNamedEmbeddedFiles.class);
        if (instance == null)
        {
            instance = new PDFNamedEmbeddedFiles(cosObject);
        }
        return instance;
    }

    /**
     * A new empty tree.
     */
    public static PDFNamedEmbeddedFiles newInstance(PDFDocument pdfDocument)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        CosDictionary dict = newCosDictionary(pdfDocument);
        return new PDFNamedEmbeddedFiles(dict);
    }

    @Override
    protected PDFFileSpecification makeValueType(CosObject cosObject)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // An empty entry yields null instead of a file specification.
        if (checkNullCosObject(cosObject) == null)
        {
            return null;
        }
        return PDFFileSpecification.getInstance(cosObject);
    }

    @Override
    protected CosObject getCosObjectFromValue(PDFFileSpecification value)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // The specification's own COS object is stored in the tree, so a null value here throws
        // NullPointerException.
        return value.getCosObject();
    }

    /**
     * The bytes of the key whose text is the name, however it is encoded; an empty array when
     * there is none.
     */
    public byte[] findKey(String name) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // Scans every key in order, decoding each and comparing it with the name; the first match
        // wins, so the cost grows with the size of the tree.
        for (Iterator<ASString> keys = keyIterator(); keys.hasNext();)
        {
            ASString key = keys.next();
            if (name.equals(PDFDocEncoding.toAcrobatString(key.getBytes())))
            {
                // The stored bytes are returned, not the name's, so the caller can address the
                // entry exactly as it is encoded. A null name throws NullPointerException at the
                // comparison above.
                return key.getBytes();
            }
        }
        return new byte[0];
    }

    /**
     * The file name part of a key: the text after the "<folder id>" prefix, or the whole text
     * when the key has no such prefix.
     */
    public static String getFolderFileKey(ASString key)
    {
        String text = PDFDocEncoding.toAcrobatString(key.getBytes());
        if (text.startsWith("<"))
        {
            // Because the text starts with '<', a found '>' is at index 1 or later, so end > 0
            // fails only when there is no '>'. For "<3>report.pdf" end is 2 and "report.pdf" is
            // returned; "<3report.pdf" is returned whole.
            int end = text.indexOf('>');
            if (end > 0)
            {
                return text.substring(end + 1);
            }
        }
        return text;
    }
}
