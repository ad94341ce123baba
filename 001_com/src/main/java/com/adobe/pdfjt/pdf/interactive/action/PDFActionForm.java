/*
 * Resolves a COS object to the form-related action class named by its S entry, which is
 * SubmitForm, ResetForm, ImportData or JavaScript. getInstance returns null when there is no
 * object, no S entry or a non-form subtype. It throws only when the object is not a dictionary.
 */
package com.adobe.pdfjt.pdf.interactive.action;

import com.adobe.pdfjt.core.cos.CosDictionary;
import com.adobe.pdfjt.core.cos.CosObject;
import com.adobe.pdfjt.core.exceptions.PDFCosParseException;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.types.ASName;
import com.adobe.pdfjt.pdf.document.PDFCosObject;
import com.adobe.pdfjt.pdf.document.PDFDocument;

/**
 * Shared base of the SubmitForm, ResetForm, ImportData and JavaScript wrappers; it adds no entries
 * of its own.
 */
public abstract class PDFActionForm extends PDFAction
{
    protected PDFActionForm(CosObject cosObject) throws PDFInvalidDocumentException
    {
        super(cosObject);
    }

    protected PDFActionForm(PDFDocument pdfDocument)
            throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        super(pdfDocument);
    }

    /**
     * Returns a valid PDF Action Form class corresponding to the provided cosObject.
     *
     * @param cosObject
     * @return A valid PDF Action Form if the cosObject is a form action, else null.
     * @throws PDFCosParseException
     * @throws PDFInvalidDocumentException
     * @throws PDFIOException
     * @throws PDFSecurityException
     */
    public static PDFActionForm getInstance(CosObject cosObject)
            throws PDFCosParseException, PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // When checkNullCosObject gives null there is no action, so null is returned rather than
        // an error.
        if (PDFCosObject.checkNullCosObject(cosObject) == null) {
            return null;
        }

        if (cosObject instanceof CosDictionary) {
            CosDictionary dict = (CosDictionary)cosObject;
            if (dict.containsKey(ASName.k_S)) {
                // Each match delegates to that class's getInstance, which can reuse a cached
                // wrapper for the same object.
                ASName subtype = dict.getName(ASName.k_S);
                if (subtype == ASName.k_SubmitForm) {
                    return PDFActionFormSubmit.getInstance(cosObject);
                }
                if (subtype == ASName.k_ResetForm) {
                    return PDFActionFormReset.getInstance(cosObject);
                }
                if (subtype == ASName.k_ImportData) {
                    return PDFActionFormImportData.getInstance(cosObject);
                }
                if (subtype == ASName.k_JavaScript) {
                    return PDFActionJavaScript.getInstance(cosObject);
                }
            }
        }
        else {
            // Only a non-null object that is not a dictionary gets here; a dictionary without a
            // form subtype yields null instead.
            throw new PDFInvalidDocumentException("CosDictionary expected");
        }

        // Reached for a dictionary with no S entry or with a subtype such as GoTo;
        // PDFActionFactory instead falls back to a generic action.
        return null;
    }
}
