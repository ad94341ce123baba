package com.adobe.pdfjt.pdf.page;

import com.adobe.pdfjt.core.cos.CosDictionary;
import com.adobe.pdfjt.core.cos.CosObject;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.types.ASName;
import com.adobe.pdfjt.pdf.document.PDFCosObject;
import com.adobe.pdfjt.pdf.document.PDFDocument;
import com.adobe.pdfjt.pdf.graphics.PDFRectangle;

/**
 * Represents a Template in a PDF document.
 * 
 */
public class PDFTemplate extends PDFPage
{

    /**
     * This name is written as the Type of every new template dictionary. That is what separates a
     * template from an ordinary page dictionary.
     */
    private static final ASName TEMPLATE_TYPE_NAME = ASName.create("Template");

    private PDFTemplate(CosObject object) throws PDFInvalidDocumentException
    {
        super(object);

    }

    /**
     * Construct an <code>PDFTemplate</code> object based on an underlying cosObject of type
     * <code>CosDictionary</code>.
     * 
     * @param object
     *            The raw cos object.
     * @return the template, or <code>null</code> if the cos object is null.
     * @throws PDFInvalidDocumentException
     *             if the underlying cos object is invalid.
     */

    public static PDFTemplate getInstance(CosObject object) throws PDFInvalidDocumentException
    {
        // A null argument, or a null cos object, yields null instead of a template.
        if(checkNullCosObject(object) == null) {
            return null;
        }

        // A wrapper already cached for this cos object is reused, so repeated calls on one
        // dictionary give the same instance. A new wrapper is built only on a cache miss.
        PDFTemplate page = getCachedInstance(object, PDFTemplate.class);
        if(page == null) {
            page = new PDFTemplate(object);
        }
        return page;
    }

    /**
     * Creates a Template in the given PDFDocument with the specified PDFRectangle applied as its media box.
     * 
     * @param document
     *            The PDFDocument instance to associate the resulting object.
     * @param mediaBox
     *            Rectangle object for establishing the Media Box for the specified Template.
     * @exception PDFInvalidDocumentException
     *                if the Cos document is invalid.
     * @exception PDFIOException
     *                if an I/O error occurs processing the request.
     * @exception PDFSecurityException
     *                if the document does not have modify rights.
     */
    public static PDFPage newInstance(PDFDocument document, PDFRectangle mediaBox)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // The dictionary is created in the given document. Type and MediaBox are set before
        // wrapping, so the new template has both from the start.
        CosDictionary cosObject = PDFCosObject.newCosDictionary(document);
        cosObject.put(ASName.k_Type, TEMPLATE_TYPE_NAME);
        cosObject.put(ASName.k_MediaBox, mediaBox.getCosObject());

        // This path skips the cache lookup, because the dictionary was just created and cannot
        // have a wrapper yet.
        return new PDFTemplate(cosObject);
    }

    /**
     * Gets the flag indicating whether this Template is Visible.
     * 
     * Not currently supported returns false.
     * 
     * @return
     *         <code>false</code>
     */
    public boolean isVisible()
    {
        // isVisible always returns false, whatever the dictionary holds.
        return false;
    }

    /**
     * Indicates whether the Template is visible. Not currently supported
     * 
     * @param flag
     *            <code>true</code> if visible.
     */
    public void setVisisble(boolean flag)
    {
    }

    /**
     * Gets the name for this Template. Not currently supported.
     * 
     * @return
     *         <code>null</code>.
     */
    public String getName()
    {
        // getName always returns null, and setName stores nothing, so a name passed to setName is
        // not read back.
        return null;
    }

    /**
     * set the name of the Template. Not currently supported.
     * 
     * @param name
     *            the name of the Template.
     */
    public void setName(String name)
    {
    }

}
