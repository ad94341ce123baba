package com.adobe.pdfjt.pdf.interactive.action;

import com.adobe.pdfjt.core.cos.CosDictionary;
import com.adobe.pdfjt.core.cos.CosObject;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidParameterException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.types.ASName;
import com.adobe.pdfjt.pdf.document.PDFCosObject;
import com.adobe.pdfjt.pdf.document.PDFDocument;
import com.adobe.pdfjt.pdf.document.PDFFileSpecification;

/**
 * An action that causes the form data file specified to be imported into the current form.
 */
public class PDFActionFormImportData extends PDFActionForm
{
    /**
     * Wraps an existing dictionary as is; the F entry is not checked.
     */
    private PDFActionFormImportData(CosObject cosObject)
            throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        super(cosObject);
    }

    /**
     * Creates a new import data action with the given file specification.
     *
     * @param document
     * @param fileSpecification
     * @throws PDFInvalidDocumentException
     * @throws PDFIOException
     */
    private PDFActionFormImportData(PDFDocument document, PDFFileSpecification fileSpecification)
            throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException,
                   PDFInvalidParameterException
    {
        // Order matters. The base constructor writes Type, then S is set, then F, so a new
        // instance is complete once constructed.
        super(document);
        this.setSubtype(ASName.k_ImportData);
        this.setFileSpecification(fileSpecification);
    }

    public static PDFActionFormImportData newInstance(
            final PDFDocument document,
            final PDFFileSpecification fileSpecification
    ) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, PDFInvalidParameterException
    {
        // Null is rejected before any dictionary is created, so a failed call adds nothing to the
        // document.
        if (fileSpecification == null) { // the file specification is required for a import data action
            throw new PDFInvalidDocumentException("F is required when creating newInstance of PDFActionImportData.");
        }

        return new PDFActionFormImportData(document, fileSpecification);
    }

    /**
     * Returns the import data action corresponding to the provided cosObject
     *
     * @param cosObject
     * @return the import data action, or null if the cosObject is null.
     * @throws PDFInvalidDocumentException
     * @throws PDFIOException
     * @throws PDFSecurityException
     */
    public static PDFActionFormImportData getInstance(CosObject cosObject)
            throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        if (PDFCosObject.checkNullCosObject(cosObject) == null) {
            return null;
        }

        // Returns the cached wrapper for this object when one exists, so repeated lookups can
        // share an instance; otherwise a new wrapper is built.
        PDFActionFormImportData action =
                PDFCosObject.getCachedInstance(cosObject, PDFActionFormImportData.class);
        if (action == null) {
            action = new PDFActionFormImportData(cosObject);
        }
        return action;
    }

    /**
     * Returns a skeleton instance of this class.
     *
     * @return a skeleton object of this class.
     * @throws PDFInvalidDocumentException
     * @throws PDFIOException
     * @throws PDFSecurityException
     */
    public static PDFActionFormImportData newSkeletonInstance(final PDFDocument document)
            throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // Writes Type and S straight into the dictionary, bypassing the constructors. The result
        // has no F entry until setFileSpecification is called.
        CosDictionary cosDict = PDFCosObject.newCosDictionary(document);
        cosDict.put(ASName.k_Type, ASName.k_Action);
        cosDict.put(ASName.k_S, ASName.k_ImportData); // force subtype to /ImportData

        return getInstance(cosDict);
    }

    /**
     * @return the name ImportData
     * @throws PDFInvalidDocumentException
     * @throws PDFIOException
     * @throws PDFSecurityException
     */
    @Override
    public ASName getSubtype() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // Returns the stored S entry as is; nothing here checks that it is ImportData.
        return super.getSubtype();
    }

    /**
     * Returns the file specification which contains the path and filename of the data file to import
     * into this document.
     *
     * @return the file specification which can be used to retrieve the data path.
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
     * Sets the file specification that contains the filename and path of the data file to import
     * into this document.
     *
     * @param fileSpec the file specification used to set the data path.
     * @throws PDFInvalidDocumentException
     * @throws PDFIOException
     * @throws PDFSecurityException
     */
    public void setFileSpecification(PDFFileSpecification fileSpec)
            throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException,
                   PDFInvalidParameterException
    {
        // Null is refused, so this setter can replace F but never remove it.
        if (fileSpec == null) { // the file specification is actually required for the action to do something :)
            throw new PDFInvalidParameterException("F is a required key therefore cannot be removed.");
        }
        this.setDictionaryValue(ASName.k_F, fileSpec);
    }

    /**
     * Check if a file specification is present
     *
     * @return boolean value indicating if a file specification is present.
     * @throws PDFInvalidDocumentException
     * @throws PDFIOException
     * @throws PDFSecurityException
     */
    public boolean hasFileSpecification()
            throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // Skeleton instances and wrapped dictionaries may lack F, so check this before relying on
        // getFileSpecification.
        return this.dictionaryContains(ASName.k_F);
    }
}
