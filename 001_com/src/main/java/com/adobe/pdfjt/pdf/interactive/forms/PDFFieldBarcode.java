package com.adobe.pdfjt.pdf.interactive.forms;

import com.adobe.pdfjt.core.cos.CosDictionary;
import com.adobe.pdfjt.core.cos.CosObject;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidParameterException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.types.ASName;
import com.adobe.pdfjt.pdf.document.PDFCosObject;
import com.adobe.pdfjt.pdf.graphics.PDFRectangle;
import com.adobe.pdfjt.pdf.interactive.annotation.PDFAnnotationWidget;
import com.adobe.pdfjt.pdf.interactive.annotation.PDFPaperMetaData;
import com.adobe.pdfjt.pdf.page.PDFPage;

import java.util.HashMap;
import java.util.Map;

/**
 * Barcode form field stored with field type /Tx and carrying an optional /DataPrep integer entry.
 */
public class PDFFieldBarcode extends PDFFieldText
{
    /**
     * Enumeration for data preparation key for barcode form field entries
     * @see PDFFieldBarcode#getDataPrep()
     * @see PDFFieldBarcode#setDataPrep(DataPrep)
     */
    public enum DataPrep
    {
        DATA_SENT_TO_ENCODER_DIRECTLY(0),
        DATA_COMPRESSED_FIRST(1);
        private int code;
        /**
         * Maps stored codes back to constants. get returns null for any code other than 0 or 1.
         */
        private static final Map<Integer,DataPrep> lookup = new HashMap<Integer,DataPrep>();

        /**
         * Enum constants are created before the static fields, so the map is filled here and not
         * in the constructor, where it would still be null.
         */
        static
        {
            lookup.put(0, DATA_SENT_TO_ENCODER_DIRECTLY);
            lookup.put(1, DATA_COMPRESSED_FIRST);
        }

        DataPrep(int code)
        {
            this.code = code;
        }

        public int getCode()
        {
            return code;
        }

        public static DataPrep get(int code)
        {
            return lookup.get(code);
        }
    }

    public static final ASName k_DataPrep = ASName.create("DataPrep");

    private PDFFieldBarcode(CosObject obj) throws PDFInvalidDocumentException
    {
        super(obj);
    }

    /**
     * Returns the wrapper already cached for this COS object if there is one, otherwise a new
     * wrapper. A null COS object gives null.
     */
    public static PDFFieldBarcode
        getInstance(CosObject obj) throws PDFInvalidDocumentException
    {
        if (PDFCosObject.checkNullCosObject(obj) == null)
        {
            return null;
        }
        PDFFieldBarcode result =
            PDFCosObject.getCachedInstance(obj,
                                    PDFFieldBarcode.class);

        if (result == null)
        {
            result = new PDFFieldBarcode(obj);
        }

        return result;
    }

    /**
     * Creates a new form field with its associated widget annotation.
     * Specify an intermediate field node as @c parent to place the new widget
     * in the hierarchical field structure.
     *
     * @param parent    The field node above the widget or null.
     * @param page      The page to add the widget annotation to.
     * @param rect      The widget annotation rectangle.
     * @param pmd       Paper Meta Data or null.
     *
     * @return          The created new form field node
     *
     * @throws PDFInvalidDocumentException
     * @throws PDFIOException
     * @throws PDFSecurityException
     * @throws PDFInvalidParameterException
     */
    public static PDFFieldNode newInstance(PDFPage page,
                                           PDFRectangle rect,
                                           PDFFieldNode parent,
                                           PDFPaperMetaData pmd)
            throws PDFInvalidDocumentException, PDFIOException,
                   PDFSecurityException, PDFInvalidParameterException
    {
        // The dictionary belongs to the page's document. /DataPrep is written before setup, so
        // every field made here starts with code 0.
        CosDictionary obj = PDFCosObject.newCosDictionary(page.getPDFDocument());
        PDFFieldBarcode field = new PDFFieldBarcode(obj);
        field.setDataPrep(DataPrep.DATA_SENT_TO_ENCODER_DIRECTLY);
        field.setupBarcode(parent, null, page, rect, true, pmd);
        return field;
    }

    /**
     * Sets up the field dictionary and the widget annotation of the newly
     * created field node.
     *
     * @param parent
     * @param barcode
     * @param page
     * @param rect
     * @param asTopKid
     * @param pmd
     *
     * @throws PDFInvalidDocumentException
     * @throws PDFIOException
     * @throws PDFSecurityException
     * @throws PDFInvalidParameterException
     */
    private void setupBarcode(PDFFieldNode parent,
                              String barcode,
                              PDFPage page,
                              PDFRectangle rect,
                              boolean asTopKid,
                              PDFPaperMetaData pmd)
            throws PDFInvalidDocumentException, PDFIOException,
                   PDFSecurityException, PDFInvalidParameterException
    {
        // No partial name is passed, so the field gets none from this call.
        init(parent, barcode, "Barcode", null, false);

        PDFAnnotationWidget widget = (PDFAnnotationWidget) createWidgetAnnotation(page, rect,
                                                                asTopKid);

        // The barcode is stored with the text field type /Tx. It is set after init and after the
        // widget is created.
        setDictionaryNameValue(ASName.k_FT, ASName.k_Tx);

        // The paper metadata is attached to the widget, not to the field dictionary, and may be
        // null.
        widget.setPMD(pmd);
    }

    /**
     * Gets /DataPrep field.
     * the associated data. This Flag is available for barcode form field entries
     * @return  dtataPrep enum
     * @throws PDFInvalidDocumentException
     * @throws PDFIOException
     * @throws PDFSecurityException
     */
    public DataPrep getDataPrep()
            throws PDFInvalidDocumentException, PDFIOException,
                   PDFSecurityException
    {
        // Returns null when the stored integer is not a known code.
        return DataPrep.get(getDictionaryIntValue(k_DataPrep));
    }

    /**
     * Sets /DataPrep field.
     * This Flag is available for barcode form field entries
     * @param dataPrep The dataPrep enum
     * @throws PDFInvalidDocumentException
     * @throws PDFIOException
     * @throws PDFSecurityException
     */
    public void setDataPrep(DataPrep dataPrep)
            throws PDFInvalidDocumentException, PDFIOException,
                   PDFSecurityException
    {
        // A null argument throws NullPointerException before anything is written.
        setDictionaryIntValue(k_DataPrep, dataPrep.getCode());
    }

    /**
     * Test if field has a data preparation key
     * @return True if field has a data preparation key, otherwise false.
     * @throws PDFInvalidDocumentException The PDF document object is invalid
     * @throws PDFIOException An IO error occurred during operation
     * @throws PDFSecurityException occurs
     */

    public boolean hasDataPrep()
            throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
        // Tells an absent /DataPrep key apart from a stored value. getDataPrep alone does not show
        // which case applies.
        return dictionaryContains(k_DataPrep);
    }
}
