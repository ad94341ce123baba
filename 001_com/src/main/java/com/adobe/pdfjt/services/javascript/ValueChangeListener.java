package com.adobe.pdfjt.services.javascript;

import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.pdf.interactive.forms.PDFField;

/**
 * Interface that allows the tracking of field value changes made by scripts.
 */
public interface ValueChangeListener {
    /**
     * Notifies the listener that a script is about to change the value of a field. Implementations
     * must not modify the field.
     * 
     * @param field
     *            The field whose value changes.
     * @param currentValue
     *            The value before the change, or null.
     * @param newValue
     *            The value the script sets, or null when the value is removed.
     */
    void beforeChange(PDFField field, String currentValue, String newValue) throws PDFInvalidDocumentException,
            PDFIOException, PDFSecurityException;

    /**
     * Notifies the listener that a script has changed the value of a field.
     * 
     * @param field
     *            The field whose value changed.
     * @param oldValue
     *            The value before the change, or null.
     * @param newValue
     *            The value the script set, or null when the value was removed.
     */
    void afterChange(PDFField field, String oldValue, String newValue) throws PDFInvalidDocumentException,
            PDFIOException, PDFSecurityException;
}
