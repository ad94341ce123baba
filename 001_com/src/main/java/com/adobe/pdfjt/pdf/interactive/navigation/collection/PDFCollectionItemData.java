/*
 * Wraps one field value of a collection item together with the name of its field, and answers what
 * kind of value it is. The flag fields are package-private, so
 * PDFCollectionUtil.checkItemFieldType, which isText, isDate and isNumber call first, can fill
 * them. getInstance clears fieldTypeEvaluated when a cached wrapper is reused under a different
 * field name. getText, getDate and getNumber ignore the flags and look only at the stored object's
 * class. The newInstance methods make the value object in the document but attach it to no item.
 */
package com.adobe.pdfjt.pdf.interactive.navigation.collection;

import com.adobe.pdfjt.core.cos.CosNumeric;
import com.adobe.pdfjt.core.cos.CosObject;
import com.adobe.pdfjt.core.cos.CosString;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.types.ASDate;
import com.adobe.pdfjt.core.types.ASName;
import com.adobe.pdfjt.pdf.document.PDFCosObject;
import com.adobe.pdfjt.pdf.document.PDFDocument;
import com.adobe.pdfjt.pdf.document.PDFText;

/**
 * The value of a collection item's field: a text string, a date string or a number. Which of
 * them it is depends on the field's type in the collection schema; it is worked out once (see
 * PDFCollectionUtil.checkItemFieldType) and kept in the flags here.
 */
public class PDFCollectionItemData extends PDFCosObject implements PDFCollectionData
{
    /**
     * The field the value belongs to.
     */
    ASName fieldName;

    /**
     * Cleared by getInstance whenever the field name changes, so flags worked out for the old
     * field are not taken as valid for the new one.
     */
    boolean fieldTypeEvaluated;
    /**
     * Kind flags; the is methods read them only after checkItemFieldType has run on this wrapper.
     */
    boolean userDefinedField;
    boolean textField;
    boolean dateField;
    boolean numberField;

    private PDFCollectionItemData(CosObject cosObject, ASName fieldName) throws PDFInvalidDocumentException
    {
        super(cosObject);
        this.fieldName = fieldName;
    }

    /**
     * Wraps the value of the named field; null gives null. A wrapper made before is reused
     * with the given name.
     */
    public static PDFCollectionItemData getInstance(CosObject cosObject, ASName fieldName)
        throws PDFInvalidDocumentException
    {
        if (PDFCosObject.checkNullCosObject(cosObject) == null)
        {
            return null;
        }
        PDFCollectionItemData instance = PDFCosObject.getCachedInstance(cosObject, PDFCollectionItemData.class);
        if (instance == null)
        {
            instance = new PDFCollectionItemData(cosObject, fieldName);
        }
        else if (instance.fieldName != fieldName)
        {
            // Field names are compared with ==. When they differ, the name is replaced and the
            // evaluated flag cleared, while the kind flags keep their old values until
            // checkItemFieldType runs again.
            instance.fieldName = fieldName;
            instance.fieldTypeEvaluated = false;
        }
        return instance;
    }

    public static PDFCollectionItemData newInstance(PDFDocument pdfDocument, ASDate date, ASName fieldName)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // Stored as the date's string form from asString, which getDate reads back through
        // CosString.asDate.
        return new PDFCollectionItemData(pdfDocument.getCosDocument().createCosString(date.asString()), fieldName);
    }

    public static PDFCollectionItemData newInstance(PDFDocument pdfDocument, Number number, ASName fieldName)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // Stored as a numeric object, so getText and getDate give null for it.
        return new PDFCollectionItemData(pdfDocument.getCosDocument().createCosNumeric(number), fieldName);
    }

    public static PDFCollectionItemData newInstance(PDFDocument pdfDocument, String text, ASName fieldName)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // Built through PDFText.createString, the same class that getText reads it back with.
        return new PDFCollectionItemData(PDFText.createString(pdfDocument, text).getCosObject(), fieldName);
    }

    public boolean isText() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // The check runs on every call, and the answer is the flag it leaves set; isDate and
        // isNumber work the same way.
        PDFCollectionUtil.checkItemFieldType(this.fieldName, this);
        return this.textField;
    }

    public boolean isDate() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        PDFCollectionUtil.checkItemFieldType(this.fieldName, this);
        return this.dateField;
    }

    public boolean isNumber() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        PDFCollectionUtil.checkItemFieldType(this.fieldName, this);
        return this.numberField;
    }

    /**
     * The value as text, or null when it is not a string.
     */
    public String getText() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // Any string object yields text, a date string included, since only the object's class is
        // tested.
        return getCosObject() instanceof CosString ? PDFText.getInstance(getCosObject()).stringValue() : null;
    }

    /**
     * The value as a date, or null when it is not a string.
     */
    public ASDate getDate() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // Any string is handed to asDate whatever the field's type; the result for text that is
        // not a date comes from CosString.
        return getCosObject() instanceof CosString ? ((CosString)getCosObject()).asDate() : null;
    }

    /**
     * The value as a number, or null when it is not one.
     */
    public Number getNumber() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // A string value gives null here even when it holds digits.
        return getCosObject() instanceof CosNumeric ? ((CosNumeric)getCosObject()).numberValue() : null;
    }
}
