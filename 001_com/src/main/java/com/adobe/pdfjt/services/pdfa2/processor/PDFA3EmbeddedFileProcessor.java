/*
 * Checks file specification dictionaries for PDF/A-3 and, when a conversion handler is given,
 * repairs part of what it finds. validateObject selects dictionaries typed Filespec and requires
 * AFRelationship, F and UF. Those with an EF entry go on to validateDictionary, which checks the
 * embedded stream itself: the file spec must already be reachable as an associated file, Params
 * must be a dictionary with a parseable ModDate, and Subtype must be a valid MIME type. Without a
 * conversion handler each problem becomes an error code. With one, a missing AFRelationship, an
 * unlisted file spec and a bad Subtype are fixed in place, while missing F, UF, Params and dates
 * are still reported. The embedded file's content is not opened or validated.
 */
package com.adobe.pdfjt.services.pdfa2.processor;

import com.adobe.pdfjt.core.cos.CosDictionary;
import com.adobe.pdfjt.core.cos.CosName;
import com.adobe.pdfjt.core.cos.CosObject;
import com.adobe.pdfjt.core.cos.CosStream;
import com.adobe.pdfjt.core.cos.CosString;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.types.ASName;
import com.adobe.pdfjt.pdf.document.PDFCatalog;
import com.adobe.pdfjt.pdf.document.PDFDocument;
import com.adobe.pdfjt.pdf.document.PDFFileSpecification;
import com.adobe.pdfjt.pdf.document.PDFFileSpecificationList;
import com.adobe.pdfjt.services.pdfa2.PDFA2ConversionHandler;
import com.adobe.pdfjt.services.pdfa2.PDFA2ValidationHandler;
import com.adobe.pdfjt.services.pdfa2.error.PDFA2ErrorSet;
import com.adobe.pdfjt.services.pdfa2.error.codes.PDFA2AbstractFileStructureErrorCode;
import com.adobe.pdfjt.services.pdfa2.error.codes.PDFA2FileStructureErrorEmbeddedFileAFNotPresent;
import com.adobe.pdfjt.services.pdfa2.error.codes.PDFA2FileStructureErrorEmbeddedFileMIMETypeNotPresent;
import com.adobe.pdfjt.services.pdfa2.error.codes.PDFA2FileStructureErrorEmbeddedFileMIMETypeNotValid;
import com.adobe.pdfjt.services.pdfa2.error.codes.PDFA2FileStructureErrorEmbeddedFileParamsDictNotPresent;
import com.adobe.pdfjt.services.pdfa2.error.codes.PDFA2FileStructureErrorEmbeddedFileParamsHasInvalidDate;
import com.adobe.pdfjt.services.pdfa2.error.codes.PDFA2FileStructureErrorFileSpecDictAFRelationshipNotPresent;
import com.adobe.pdfjt.services.pdfa2.error.codes.PDFA2FileStructureErrorFileSpecDictFKeyNotPresent;
import com.adobe.pdfjt.services.pdfa2.error.codes.PDFA2FileStructureErrorFileSpecDictUFKeyNotPresent;
import com.adobe.pdfjt.services.pdfa2.error.codes.PDFA2FileStructureErrorPDFGeneralFailure;

import java.io.IOException;
import java.util.HashSet;

import javax.activation.MimeType;
import javax.activation.MimeTypeParseException;

class PDFA3EmbeddedFileProcessor extends EmbeddedFileProcessor
{
    /**
     * The single shared processor, built by the static initializer and returned by getInstance.
     */
    private static PDFA3EmbeddedFileProcessor instance;
    
    static {
        PDFA3EmbeddedFileProcessor.instance = new PDFA3EmbeddedFileProcessor();
    }
    
    private PDFA3EmbeddedFileProcessor() {
    }
    
    public static PDFA3EmbeddedFileProcessor getInstance() {
        return PDFA3EmbeddedFileProcessor.instance;
    }
	
	/**
	 * Dictionaries not typed Filespec add nothing, and a PDFInvalidDocumentException becomes one
	 * general-failure error. objectsVisited is passed through so validateDictionary can tell
	 * whether this file spec was already reached as an associated file.
	 */
	@Override
    void validateObject(final CosObject object, final PDFA2ErrorSet<PDFA2AbstractFileStructureErrorCode> errors, final PDFA2ValidationHandler handler, final PDFA2ConversionHandler conversionHandler, final HashSet<CosObject> objectsVisited) throws PDFIOException, PDFSecurityException, IOException {
        final int oN = object.getObjNum();
        final int oG = object.getObjGen();
        if (object instanceof CosDictionary) {
            final CosDictionary objCosDict = (CosDictionary)object;
            try {
                final CosObject typeCosName = objCosDict.get(ASName.k_Type);
                if (typeCosName instanceof CosName && typeCosName.nameValue() == ASName.k_Filespec) {
                    if (objCosDict.containsKey(ASName.k_EF)) {
                        errors.mergeErrorSet(this.validateDictionary(objCosDict, handler, conversionHandler, objectsVisited));
                    }
                    // A missing AFRelationship is an error only when validating; when converting
                    // it is set to Unspecified and no error is recorded for it.
                    if (objCosDict.getName(ASName.k_AFRelationship) == null) {
                        if (conversionHandler == null) {
                            errors.addErrorCode(new PDFA2FileStructureErrorFileSpecDictAFRelationshipNotPresent(oN, oG));
                        }
                        else {
                            objCosDict.put(ASName.k_AFRelationship, ASName.k_Unspecified);
                        }
                    }
                    // F and UF are reported even when converting, because no value is filled in
                    // for them.
                    if (!objCosDict.containsKey(ASName.k_F)) {
                        errors.addErrorCode(new PDFA2FileStructureErrorFileSpecDictFKeyNotPresent(oN, oG));
                    }
                    if (!objCosDict.containsKey(ASName.k_UF)) {
                        errors.addErrorCode(new PDFA2FileStructureErrorFileSpecDictUFKeyNotPresent(oN, oG));
                    }
                }
            }
            catch (PDFInvalidDocumentException e) {
                errors.addErrorCode(new PDFA2FileStructureErrorPDFGeneralFailure(oN, oG));
            }
        }
    }
    
    /**
     * Requires EF to contain an F stream, or a UF stream when F is absent, because the stream's
     * object number is read before any other check.
     */
    @Override
    PDFA2ErrorSet<PDFA2AbstractFileStructureErrorCode> validateDictionary(final CosDictionary fileSpecDict, final PDFA2ValidationHandler handler, final PDFA2ConversionHandler conversionHandler, final HashSet<CosObject> objectsVisited) throws PDFIOException, PDFSecurityException, IOException, PDFInvalidDocumentException {
        final PDFA2ErrorSet<PDFA2AbstractFileStructureErrorCode> errors = (PDFA2ErrorSet<PDFA2AbstractFileStructureErrorCode>)new PDFA2ErrorSet();
        final CosDictionary efDict = fileSpecDict.getCosDictionary(ASName.k_EF);
        // F is preferred; UF is read only when F holds no stream.
        final CosStream embeddedFile = efDict.getCosStream(ASName.k_F) != null ? efDict.getCosStream(ASName.k_F) : efDict.getCosStream(ASName.k_UF);
        final int oN = embeddedFile.getObjNum();
        final int oG = embeddedFile.getObjGen();
        // A file spec not yet referenced as an associated file is reported, or added to the catalog's AF list when converting.
        if (objectsVisited != null && !objectsVisited.contains(fileSpecDict)) {
            if (conversionHandler == null) {
                errors.addErrorCode(new PDFA2FileStructureErrorEmbeddedFileAFNotPresent(oN, oG));
            }
            else {
                // The owning PDFDocument is reached through the file spec's own COS document, so
                // the entry lands in the catalog of the file being checked.
                final PDFDocument pdfDocument = (PDFDocument)fileSpecDict.getDocument().getPdfDocument();
                final PDFCatalog catalog = pdfDocument.requireCatalog();
                PDFFileSpecificationList result = catalog.getAssociatedFiles();
                // The catalog's AF list is created and attached only when absent; an existing list
                // is appended to.
                if (result == null) {
                    result = PDFFileSpecificationList.newInstance(pdfDocument);
                    catalog.setAssociatedFiles(result);
                }
                result.add(PDFFileSpecification.getInstance(fileSpecDict));
                // Marking the dictionary visited keeps a later call for the same file spec from
                // adding it to the AF list a second time.
                objectsVisited.add(fileSpecDict);
            }
        }
        final CosObject paramsCosObject = embeddedFile.get(ASName.k_Params);
        // A missing Params and a Params that is not a dictionary give the same error, and no date
        // check follows for either.
        if (paramsCosObject == null) {
            errors.addErrorCode(new PDFA2FileStructureErrorEmbeddedFileParamsDictNotPresent(oN, oG));
        }
        else if (!(paramsCosObject instanceof CosDictionary)) {
            errors.addErrorCode(new PDFA2FileStructureErrorEmbeddedFileParamsDictNotPresent(oN, oG));
        }
        else {
            final CosDictionary paramsCosDict = (CosDictionary)paramsCosObject;
            final CosObject modDateCosObject = paramsCosDict.get(ASName.k_ModDate);
            // Date errors carry the Params dictionary's numbers rather than the stream's, so they
            // point at the object that holds ModDate.
            final int oN2 = paramsCosDict.getObjNum();
            final int oG2 = paramsCosDict.getObjGen();
            if (modDateCosObject == null) {
                errors.addErrorCode(new PDFA2FileStructureErrorEmbeddedFileParamsHasInvalidDate(oN2, oG2));
            }
            else if (!(modDateCosObject instanceof CosString)) {
                errors.addErrorCode(new PDFA2FileStructureErrorEmbeddedFileParamsHasInvalidDate(oN2, oG2));
            }
            else {
                final CosString modDateCosString = (CosString)modDateCosObject;
                try {
                    // Only whether asDate succeeds matters; the parsed value is discarded, and any
                    // exception counts as an invalid date.
                    modDateCosString.asDate();
                }
                catch (Exception e) {
                    errors.addErrorCode(new PDFA2FileStructureErrorEmbeddedFileParamsHasInvalidDate(oN2, oG2));
                }
            }
        }
        final CosObject subType = embeddedFile.get(ASName.k_Subtype);
        // Starts as invalid and is cleared only when Subtype is a name that MimeType accepts; a
        // name such as text/plain clears it, while a missing or non-name Subtype leaves it set.
        boolean invalid = true;
        if (subType instanceof CosName) {
            final String subTypeName = subType.nameValue().asString();
            try {
                new MimeType(subTypeName);
                invalid = false;
            }
            catch (MimeTypeParseException pe) {
            }
        }
        if (invalid) {
            if (conversionHandler == null) {
                // The error separates a Subtype name that fails to parse from one that is absent
                // or not a name.
                if (subType instanceof CosName) {
                    errors.addErrorCode(new PDFA2FileStructureErrorEmbeddedFileMIMETypeNotValid(oN, oG));
                }
                else {
                    errors.addErrorCode(new PDFA2FileStructureErrorEmbeddedFileMIMETypeNotPresent(oN, oG));
                }
            }
            else {
                // When converting, no error is added; Subtype is overwritten with
                // application/octet-stream whatever it held before.
                embeddedFile.put(ASName.k_Subtype, ASName.create("application/octet-stream"));
            }
        }
        return errors;
    }
}
