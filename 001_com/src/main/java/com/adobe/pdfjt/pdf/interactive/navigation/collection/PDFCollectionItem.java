/*
 * Wraps a collection item dictionary and reads field values from it. getItemData fetches the entry
 * for a field and, when that entry is a subitem dictionary, takes its D value instead. It hands
 * that value, with the field name, to PDFCollectionItemData, which later works out the value's
 * kind from the schema. newInstance marks the new dictionary with Type CollectionItem.
 */
package com.adobe.pdfjt.pdf.interactive.navigation.collection;

import com.adobe.pdfjt.core.cos.CosDictionary;
import com.adobe.pdfjt.core.cos.CosObject;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.types.ASName;
import com.adobe.pdfjt.pdf.document.PDFCosDictionary;
import com.adobe.pdfjt.pdf.document.PDFCosObject;
import com.adobe.pdfjt.pdf.document.PDFDocument;

/**
 * A file's collection item dictionary (CI): the values of the collection's fields for that
 * file, each given directly or in a subitem dictionary (under D).
 */
public class PDFCollectionItem extends PDFCosDictionary
{
    /**
     * The Type value written by newInstance.
     */
    public static final ASName k_CollectionItem = ASName.create("CollectionItem");

    private PDFCollectionItem(CosObject cosObject) throws PDFInvalidDocumentException
    {
        super(cosObject);
    }

    public static PDFCollectionItem getInstance(CosObject cosObject) throws PDFInvalidDocumentException
    {
        if (PDFCosObject.checkNullCosObject(cosObject) == null)
        {
            return null;
        }
        PDFCollectionItem instance = PDFCosObject.getCachedInstance(cosObject, PDFCollectionItem.class);
        if (instance == null)
        {
            instance = new PDFCollectionItem(cosObject);
        }
        return instance;
    }

    public static PDFCollectionItem newInstance(PDFDocument pdfDocument)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        CosDictionary dict = PDFCosObject.newCosDictionary(pdfDocument);
        PDFCollectionItem item = new PDFCollectionItem(dict);
        // Written as a name value, so a new item carries its Type from the start.
        item.setDictionaryNameValue(ASName.k_Type, k_CollectionItem);
        return item;
    }

    /**
     * The value of the field, taken from its subitem when it has one; null when absent.
     */
    public PDFCollectionItemData getItemData(ASName field)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        CosObject value = getDictionaryCosObjectValue(field);
        if (value instanceof CosDictionary)
        {
            // Only D is read, so any other entry of the subitem, such as its prefix, is not part
            // of the result.
            value = ((CosDictionary)value).get(ASName.k_D);
        }
        // The field name travels with the value so that isText, isDate and isNumber can check it
        // against the schema.
        return PDFCollectionItemData.getInstance(value, field);
    }

    /**
     * True when the item holds an entry for the given schema field.
     */
    @Override
    public boolean containsKey(ASName field)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // Tests the item's own keys, so a field whose value sits in a subitem counts as present
        // even when that subitem lacks D.
        return super.containsKey(field);
    }
}
