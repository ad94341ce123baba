/*
 * Checks file specification dictionaries for PDF/A-2. validateObject picks out dictionaries whose
 * Type is Filespec and reports missing F and UF keys. When the dictionary has an EF entry, it
 * hands it to validateDictionary. validateDictionary decodes the embedded F stream, opens it as a
 * separate PDFDocument and validates it against PDF/A-2b, and against PDF/A-1b only if that fails;
 * one error is added when neither level passes. Errors from both methods end up in the caller's
 * PDFA2ErrorSet, each carrying the object and generation number of the dictionary or stream it
 * concerns.
 */
package com.adobe.pdfjt.services.pdfa2.processor;

import com.adobe.internal.io.ByteReader;
import com.adobe.internal.io.InputStreamByteReader;
import com.adobe.internal.io.stream.InputByteStream;
import com.adobe.pdfjt.core.cos.CosDictionary;
import com.adobe.pdfjt.core.cos.CosName;
import com.adobe.pdfjt.core.cos.CosObject;
import com.adobe.pdfjt.core.cos.CosStream;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.exceptions.PDFUnableToCompleteOperationException;
import com.adobe.pdfjt.core.types.ASName;
import com.adobe.pdfjt.pdf.document.PDFDocument;
import com.adobe.pdfjt.pdf.document.PDFOpenOptions;
import com.adobe.pdfjt.services.pdfa.PDFAConformanceLevel;
import com.adobe.pdfjt.services.pdfa.PDFAService;
import com.adobe.pdfjt.services.pdfa.PDFAValidationOptions;
import com.adobe.pdfjt.services.pdfa2.EmbeddedFilePDFA1ValidationHandler;
import com.adobe.pdfjt.services.pdfa2.EmbeddedFilePDFA2ValidationHandler;
import com.adobe.pdfjt.services.pdfa2.PDFA2ConformanceLevel;
import com.adobe.pdfjt.services.pdfa2.PDFA2ConversionHandler;
import com.adobe.pdfjt.services.pdfa2.PDFA2Service;
import com.adobe.pdfjt.services.pdfa2.PDFA2ValidationHandler;
import com.adobe.pdfjt.services.pdfa2.PDFA2ValidationOptions;
import com.adobe.pdfjt.services.pdfa2.error.PDFA2ErrorSet;
import com.adobe.pdfjt.services.pdfa2.error.codes.PDFA2AbstractFileStructureErrorCode;
import com.adobe.pdfjt.services.pdfa2.error.codes.PDFA2FileStructureErrorEmbeddedFileNotPDFACompliantButFileSpecDictContainsEF;
import com.adobe.pdfjt.services.pdfa2.error.codes.PDFA2FileStructureErrorFileSpecDictFKeyNotPresent;
import com.adobe.pdfjt.services.pdfa2.error.codes.PDFA2FileStructureErrorFileSpecDictUFKeyNotPresent;
import com.adobe.pdfjt.services.pdfa2.error.codes.PDFA2FileStructureErrorPDFGeneralFailure;

import java.io.IOException;
import java.util.HashSet;

class PDFA2EmbeddedFileProcessor extends EmbeddedFileProcessor
{
    /**
     * Built once by the static initializer; the private constructor keeps other classes from
     * making more, so every caller shares this processor.
     */
    private static PDFA2EmbeddedFileProcessor instance;

    static {
        PDFA2EmbeddedFileProcessor.instance = new PDFA2EmbeddedFileProcessor();
    }

    private PDFA2EmbeddedFileProcessor() {
    }

    static PDFA2EmbeddedFileProcessor getInstance() {
        return PDFA2EmbeddedFileProcessor.instance;
    }

    /**
     * Objects that are not dictionaries, and dictionaries not typed Filespec, add nothing. A
     * PDFInvalidDocumentException from any of these reads becomes a single general-failure error
     * for the dictionary instead of being thrown. objectsVisited is not used here, and null is
     * passed on to validateDictionary.
     */
    @Override
    void validateObject(final CosObject object, final PDFA2ErrorSet<PDFA2AbstractFileStructureErrorCode> errors, final PDFA2ValidationHandler handler, final PDFA2ConversionHandler conversionHandler, final HashSet<CosObject> objectsVisited) throws PDFIOException, PDFSecurityException, IOException {
        // Read before the type test so any error, including the general failure from the catch,
        // can name this object.
        final int oN = object.getObjNum();
        final int oG = object.getObjGen();
        if (object instanceof CosDictionary) {
            final CosDictionary objCosDict = (CosDictionary)object;
            try {
                final CosObject typeCosName = objCosDict.get(ASName.k_Type);
                // Type must be a name object; a missing Type, or one stored in another form, skips
                // every check below.
                if (typeCosName instanceof CosName && typeCosName.nameValue() == ASName.k_Filespec) {
                    if (objCosDict.containsKey(ASName.k_EF)) {
                        errors.mergeErrorSet(this.validateDictionary(objCosDict, handler, conversionHandler, null));
                    }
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
    
    @Override
    PDFA2ErrorSet<PDFA2AbstractFileStructureErrorCode> validateDictionary(final CosDictionary fileSpecDict, final PDFA2ValidationHandler handler, final PDFA2ConversionHandler conversionHandler, final HashSet<CosObject> objectsVisited) throws PDFIOException, PDFSecurityException, IOException, PDFInvalidDocumentException {
        // A fresh set on each call; it stays empty when EF has no F stream, so the caller's merge
        // then adds nothing.
        final PDFA2ErrorSet<PDFA2AbstractFileStructureErrorCode> errors = (PDFA2ErrorSet<PDFA2AbstractFileStructureErrorCode>)new PDFA2ErrorSet();
        // Only the F entry of EF is examined; an embedded file stored only under UF yields no
        // stream here and no errors from this method.
        final CosStream embeddedFile = fileSpecDict.getCosDictionary(ASName.k_EF).getCosStream(ASName.k_F);
        if (embeddedFile != null) {
            final int oN = embeddedFile.getObjNum();
            final int oG = embeddedFile.getObjGen();
            // Declared outside the try so the finally block can close whatever was opened before a
            // failure.
            InputByteStream inputByteStream = null;
            ByteReader byteReader = null;
            PDFDocument pdfDocument = null;
            try {
                // The embedded file must itself conform to PDF/A-2 or, failing that, PDF/A-1.
                inputByteStream = embeddedFile.getStreamDecoded();
                byteReader = new InputStreamByteReader(inputByteStream.toInputStream());
                pdfDocument = PDFDocument.newInstance(byteReader, PDFOpenOptions.newInstance());
                // The caller's handler may supply its own embedded-file handler; when it returns
                // null, a default one is used so validation always has somewhere to report.
                EmbeddedFilePDFA2ValidationHandler embeddedFileHandler = handler.getEmbeddedFilePDFA2ValidationHandler();
                if (embeddedFileHandler == null) {
                    embeddedFileHandler = new DefaultEmbeddedFilePDFA2ValidationHandler();
                }
                PDFA2ValidationOptions pdfaOptions = embeddedFileHandler.getEmbeddedFilePDFA2ValidationOptions();
                if (pdfaOptions == null) {
                    pdfaOptions = new PDFA2ValidationOptions();
                }
                // Nothing is returned here; the handler records the findings and errorsFound is
                // read afterwards.
                PDFA2Service.validate(pdfDocument, PDFA2ConformanceLevel.Level_2b, pdfaOptions, embeddedFileHandler);
                // PDF/A-1b is only a fallback, so a file that passes PDF/A-2b is never checked
                // against it; its handler and options are resolved the same way as for the first
                // pass.
                if (embeddedFileHandler.errorsFound()) {
                    EmbeddedFilePDFA1ValidationHandler embeddedFilePDFA1ValidationHandler = handler.getEmbeddedFilePDFA1ValidationHandler();
                    if (embeddedFilePDFA1ValidationHandler == null) {
                        embeddedFilePDFA1ValidationHandler = new DefaultEmbeddedFilePDFA1ValidationHandler();
                    }
                    PDFAValidationOptions pdfa1Options = embeddedFilePDFA1ValidationHandler.getEmbeddedFilePDFA1ValidationOptions();
                    if (pdfa1Options == null) {
                        pdfa1Options = new PDFAValidationOptions();
                    }
                    PDFAService.validate(pdfDocument, PDFAConformanceLevel.Level_1b, pdfa1Options, embeddedFilePDFA1ValidationHandler);
                    if (embeddedFilePDFA1ValidationHandler.errorsFound()) {
                        // Reached only when both levels fail, and one error is added however many
                        // problems the two passes found.
                        errors.addErrorCode(new PDFA2FileStructureErrorEmbeddedFileNotPDFACompliantButFileSpecDictContainsEF(oN, oG));
                    }
                }
            }
            catch (Exception e) {
                errors.addErrorCode(new PDFA2FileStructureErrorEmbeddedFileNotPDFACompliantButFileSpecDictContainsEF(oN, oG));
            }
            finally {
                // Each close sits in the finally of the one before, so the reader and the document
                // are still closed if an earlier close throws. A
                // PDFUnableToCompleteOperationException from closing is dropped, while other
                // exceptions from close still propagate.
                try {
                    try {
                        if (inputByteStream != null) {
                            inputByteStream.close();
                        }
                    }
                    finally {
                        try {
                            if (byteReader != null) {
                                byteReader.close();
                            }
                        }
                        finally {
                            if (pdfDocument != null) {
                                pdfDocument.close();
                            }
                        }
                    }
                }
                catch (PDFUnableToCompleteOperationException ex) {}
            }
        }
        return errors;
    }
}
