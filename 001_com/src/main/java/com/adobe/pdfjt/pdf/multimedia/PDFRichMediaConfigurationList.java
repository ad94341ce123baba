package com.adobe.pdfjt.pdf.multimedia;

import com.adobe.pdfjt.core.cos.CosArray;
import com.adobe.pdfjt.core.cos.CosObject;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.pdf.document.PDFCosArrayList;
import com.adobe.pdfjt.pdf.document.PDFCosObject;
import com.adobe.pdfjt.pdf.document.PDFDocument;

/**
 * Typed list over a CosArray. Each element is read as a PDFRichMediaConfiguration through
 * itemInstantiator.
 */
public class PDFRichMediaConfigurationList extends PDFCosArrayList<PDFRichMediaConfiguration> {
	private PDFRichMediaConfigurationList(final CosObject o) throws PDFInvalidDocumentException {
        // Private, so instances come only from getInstance or the newInstance factories.
        super(o);
    }

    /**
     * Gets a <code>PDFRichMediaConfigurationList</code> object
     * from the specified <code>CosObject</code>.
     *
     * @param cosObject
     *     A <code>CosObject</code>.
     *
     * @return A
     *         <code>PDFRichMediaConfigurationList</code> object.
     *
     * @exception PDFInvalidDocumentException
     *          If the document is invalid.
     */
    public static PDFRichMediaConfigurationList getInstance(final CosObject cosObject)
        throws PDFInvalidDocumentException {
    	// When checkNullCosObject yields null, null is returned rather than an empty list.
    	if (PDFCosObject.checkNullCosObject(cosObject) == null)
            return null;
    	// A cached wrapper for this array is reused when one exists.
    	PDFRichMediaConfigurationList c = PDFCosObject
                .getCachedInstance(cosObject, PDFRichMediaConfigurationList.class);
        if (c == null) {
            c = new PDFRichMediaConfigurationList(cosObject);
        }
        return c;
    }

    /**
     * Instantiator for <code>PDFRichMediaConfiguration</code> object.
     *
     * @param cosObject
     *     The specified <code>CosObject</code>.
     *
     * @return
     *     An instance of a <code>PDFRichMediaConfiguration</code> object.
     *
     * @exception PDFInvalidDocumentException
     *          If the document is invalid.
     * @exception PDFIOException
     *          If an I/O error occurs.
     * @exception PDFSecurityException
     *          If there is a security failure.
     */
    @Override
    protected PDFRichMediaConfiguration itemInstantiator(final CosObject cosObject)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
        // The base list calls this to turn an array element into a PDFRichMediaConfiguration.
        // Wrapping goes through getInstance, so the same null and cache rules apply as for a
        // direct call.
        return PDFRichMediaConfiguration.getInstance(cosObject);
    }

    /**
     * Creates a new instance of the
     * <code>PDFRichMediaConfigurationList</code> class with no
     * <code>PDFRichMediaConfiguration</code> objects.
     *
     * @param doc
     *     A <code>PDFDocument</code> object.
     *
     * @return The
     *         <code>PDFRichMediaConfigurationList</code>.
     *
     * @exception PDFInvalidDocumentException
     *          If the document is invalid.
     * @exception PDFIOException
     *          If an I/O error occurs.
     * @exception PDFSecurityException
     *          If there is a security failure.
     */
    public static PDFRichMediaConfigurationList newInstance(final PDFDocument doc)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
        // Starts with an empty array created in doc.
        final CosArray a = PDFCosObject.newCosArray(doc);
        return new PDFRichMediaConfigurationList(a);
    }

    /**
     * Creates a new instance of the
     * <code>PDFRichMediaConfigurationList</code> class
     * starting off life with a default set of
     * <code>PDFRichMediaConfiguration</code> objects.
     *
     * @param doc
     *     A <code>PDFDocument</code> object.
     *
     * @param listvals
     *     A <code>PDFRichMediaConfigurationList</code> object
     *     containing a default list of <code>PDFRichMediaConfiguration</code>
     *     objects.
     *
     * @return The <code>PDFRichMediaConfigurationList</code>.
     *
     * @exception PDFInvalidDocumentException
     *          If the document is invalid.
     * @exception PDFIOException
     *          If an I/O error occurs.
     * @exception PDFSecurityException
     *          If there is a security failure.
     */
    public static PDFRichMediaConfigurationList newInstance(
        final PDFDocument doc,
        final PDFRichMediaConfigurationList listvals)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
        // listvals must not be null. An empty list takes the plain path and gives a fresh empty
        // array. Only a non-empty list is passed to makeCosArray.
        if (listvals.size() > 0) {
            final CosObject o = PDFCosObject.makeCosArray(doc, listvals);
            // The new array goes through getInstance, so its wrapper is looked up in the cache
            // like any other.
            return getInstance(o);
        }

        return newInstance(doc);
    }

}
