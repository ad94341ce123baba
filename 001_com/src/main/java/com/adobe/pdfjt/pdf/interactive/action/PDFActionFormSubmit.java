package com.adobe.pdfjt.pdf.interactive.action;

import com.adobe.pdfjt.core.cos.CosArray;
import com.adobe.pdfjt.core.cos.CosObject;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidParameterException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.types.ASName;
import com.adobe.pdfjt.pdf.document.PDFCosObject;
import com.adobe.pdfjt.pdf.document.PDFDocument;
import com.adobe.pdfjt.pdf.document.PDFFileSpecification;
import com.adobe.pdfjt.pdf.document.PDFValueContainer;
import com.adobe.pdfjt.pdf.interactive.forms.PDFFieldList;
import com.adobe.pdfjt.pdf.interactive.forms.PDFFieldNode;

/**
 * Submit-form action whose target is held in F, with optional Flags and Fields entries.
 */
public class PDFActionFormSubmit extends PDFActionForm
{
    /**
     * Wraps an existing dictionary as is; F is not checked.
     */
    private PDFActionFormSubmit(CosObject cosObject)
            throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        super(cosObject);
    }
    private PDFActionFormSubmit(PDFDocument document, PDFFileSpecification fileSpecification)
            throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // The base constructor writes Type, then S is set, then F.
        super(document);
        this.setSubtype(ASName.k_SubmitForm);
        this.setFileSpecification(fileSpecification);
    }

    public static PDFActionFormSubmit newInstance(
            final PDFDocument document,
            final PDFFileSpecification fileSpecification
    ) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, PDFInvalidParameterException
    {
        // Only creation demands a file specification; setFileSpecification below accepts null.
        if (fileSpecification == null) { // File specification is a required key; thus it cannot be null.
            throw new PDFInvalidParameterException("File specification should not be null, it is a required key");
        }

        return new PDFActionFormSubmit(document, fileSpecification);
    }

    /**
     * Returns the submit form action corresponding to the provided cosObject
     *
     * @param cosObject
     * @return the submit form action, or null if the cosObject is null.
     * @throws PDFInvalidDocumentException
     * @throws PDFIOException
     * @throws PDFSecurityException
     */
    public static PDFActionFormSubmit getInstance(CosObject cosObject)
            throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        if (PDFCosObject.checkNullCosObject(cosObject) == null) {
            return null;
        }

        // Reuses the cached wrapper for this object when one exists, otherwise builds a new one.
        PDFActionFormSubmit action =
                PDFCosObject.getCachedInstance(cosObject, PDFActionFormSubmit.class);
        if (action == null) {
            action = new PDFActionFormSubmit(cosObject);
        }
        return action;
    }

    /**
     * The URL of the script at the web server that will process the submission, stored in the F key.
     *
     * @return a file specification describing the URL.
     * @throws PDFInvalidDocumentException
     * @throws PDFIOException
     * @throws PDFSecurityException
     */
    public PDFFileSpecification getFileSpecification()
            throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        return PDFFileSpecification.getInstance(this.getDictionaryCosObjectValue(ASName.k_F));
    }

    /**
     * Sets the F key of the action dictionary.
     */
    public void setFileSpecification(PDFFileSpecification fileSpec)
            throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // Unlike the import-data action, null is passed on here without a check.
        this.setDictionaryValue(ASName.k_F, fileSpec);
    }

    /**
     * A set of flags specifying the various characteristics of the action represented by the bits.
     *
     * @return the flags set for the current action.
     * @throws PDFInvalidDocumentException
     * @throws PDFIOException
     * @throws PDFSecurityException
     */
    public int getFlags()
            throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        return this.getDictionaryIntValue(ASName.k_Flags);
    }

    /**
     * Sets the flags of the current action.
     *
     * @param flags the flags replacing the existing ones.
     * @throws PDFInvalidDocumentException
     * @throws PDFIOException
     * @throws PDFSecurityException
     */
    public void setFlags(int flags) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // Replaces the whole flag word. To change a single bit, read getFlags first and combine
        // the values.
        this.setDictionaryIntValue(ASName.k_Flags, flags);
    }

    /**
     * An array of the names of fields to be submitted or not submitted (and included in the Fields
     * array) along with the Intent flag. Otherwise, all fields are submitted.
     *
     * @return the list of fields that are subject to the submit.
     * @throws PDFInvalidDocumentException
     * @throws PDFIOException
     * @throws PDFSecurityException
     */
    public PDFValueContainer<PDFValueContainer.Type, Object> getFields()
            throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        CosArray cosArray = this.getDictionaryArrayValue(ASName.k_Fields);
        // A missing Fields array and an empty one both give null, so callers cannot tell them
        // apart.
        if (cosArray == null || cosArray.isEmpty()) {
            return null;
        }

        PDFValueContainer<PDFValueContainer.Type, Object> container = null;

        // Determine type of field in list
        CosObject firstItem = cosArray.get(0);
        int size = cosArray.size();

        // The first entry decides how every entry is read. With type 4, all items are read as text
        // into a string array; with type 6, all items are read as field dictionaries into a field
        // list. Any other first type gives null.
        if (firstItem.getType() == CosObject.t_String) {
            String[] fieldNames = new String[size];
            for (int i = 0; i < size; ++i) {
                fieldNames[i] = cosArray.getText(i);
            }

            container = new PDFValueContainer<PDFValueContainer.Type, Object>(
                    PDFValueContainer.Type.StringArray, fieldNames
            );
        }
        else if (firstItem.getType() == CosObject.t_Dictionary) {
            // The list is created in this action's document, not taken from the dictionary.
            PDFFieldList fieldList = PDFFieldList.newInstance(this.getPDFDocument());
            for (int i = 0; i < size; ++i) {
                fieldList.add(PDFFieldNode.getInstance(cosArray.getCosDictionary(i)));
            }
            container = new PDFValueContainer<PDFValueContainer.Type, Object>(
                    PDFValueContainer.Type.FieldList, fieldList
            );
        }

        return container;
    }

    /**
     * Sets the field list to be submitted or not submitted and intent.
     *
     * @param fieldList
     * @throws PDFInvalidDocumentException
     * @throws PDFIOException
     * @throws PDFSecurityException
     */
    public void setFields(PDFFieldList fieldList)
            throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        this.setDictionaryArrayValue(ASName.k_Fields, fieldList);
    }

    /**
     * Sets the field list, which is an array of strings, to be submitted or not submitted and intent.
     *
     * @param   fieldStrings
     * @throws PDFInvalidDocumentException
     * @throws PDFIOException
     * @throws PDFSecurityException
     */
    public void setFields(String[] fieldStrings)
            throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // A null argument stores null for Fields.
        CosArray cosArray = null;

        if (fieldStrings != null) {
            cosArray = PDFCosObject.newCosArray(this.getPDFDocument());
            // Null names are skipped, and j advances only when a name is stored, so the written
            // array stays dense. Example: {"a", null, "b"} stores two entries, with "b" at index
            // 1.
            for (int i = 0, j = 0; i < fieldStrings.length; ++i) {
                final String fieldString = fieldStrings[i];
                if (fieldString != null) {
                    cosArray.addText(j++, fieldString);
                }
            }
        }

        this.setDictionaryArrayValue(ASName.k_Fields, cosArray);
    }
}
