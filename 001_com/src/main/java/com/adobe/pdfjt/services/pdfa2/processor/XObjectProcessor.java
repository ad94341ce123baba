/*
 * Checks XObjects against PDF/A-2 rules and, when a conversion handler is supplied, repairs what
 * the options allow. processXObjects walks the XObject names recorded with their graphics states
 * and guards recursion with the document's cycle detector. Each XObject then goes to
 * processXObject, which dispatches on its kind. Forms get associated-file, metadata, group color
 * space, OPI and PostScript checks, and their content is processed once per graphics state. Images
 * get metadata, alternates, OPI, interpolation, intent, transparency, color space and JPEG2000
 * checks, while PostScript XObjects are reported as errors. Findings collect in a per-XObject
 * error set sent to the validation handler, and a false return from any handler or nested step
 * stops the whole scan.
 */
package com.adobe.pdfjt.services.pdfa2.processor;

import com.adobe.pdfjt.core.cos.CosArray;
import com.adobe.pdfjt.core.cos.CosName;
import com.adobe.pdfjt.core.cos.CosObject;
import com.adobe.pdfjt.core.cos.CosStream;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.types.ASName;
import com.adobe.pdfjt.pdf.content.Content;
import com.adobe.pdfjt.pdf.content.XObjectsCycleDetector;
import com.adobe.pdfjt.pdf.document.PDFResources;
import com.adobe.pdfjt.pdf.graphics.colorspaces.PDFColorSpace;
import com.adobe.pdfjt.pdf.graphics.colorspaces.PDFColorSpaceFactory;
import com.adobe.pdfjt.pdf.graphics.colorspaces.PDFColorSpaceMap;
import com.adobe.pdfjt.pdf.graphics.colorspaces.PDFRenderingIntent;
import com.adobe.pdfjt.pdf.graphics.xobject.PDFGroupAttributes;
import com.adobe.pdfjt.pdf.graphics.xobject.PDFXObject;
import com.adobe.pdfjt.pdf.graphics.xobject.PDFXObjectForm;
import com.adobe.pdfjt.pdf.graphics.xobject.PDFXObjectImage;
import com.adobe.pdfjt.pdf.graphics.xobject.PDFXObjectMap;
import com.adobe.pdfjt.pdf.graphics.xobject.PDFXObjectPostScript;
import com.adobe.pdfjt.pdf.interchange.metadata.PDFMetadata;
import com.adobe.pdfjt.pdf.utils.ContentUtil;
import com.adobe.pdfjt.services.pdfa.common.PDFXobjectImageColorSpaceAdapter;
import com.adobe.pdfjt.services.pdfa2.PDFA2ConformanceLevel;
import com.adobe.pdfjt.services.pdfa2.PDFA2ConversionOptions;
import com.adobe.pdfjt.services.pdfa2.PDFA2ValidationOptions;
import com.adobe.pdfjt.services.pdfa2.error.PDFA2ErrorSet;
import com.adobe.pdfjt.services.pdfa2.error.PDFA2XMPErrorCollector;
import com.adobe.pdfjt.services.pdfa2.error.codes.PDFA2XObjectErrorAFEntryInXobjectNoValid;
import com.adobe.pdfjt.services.pdfa2.error.codes.PDFA2XObjectErrorAlternateImagesNotAllowed;
import com.adobe.pdfjt.services.pdfa2.error.codes.PDFA2XObjectErrorInterpolationNotAllowed;
import com.adobe.pdfjt.services.pdfa2.error.codes.PDFA2XObjectErrorInvalidRenderingIntent;
import com.adobe.pdfjt.services.pdfa2.error.codes.PDFA2XObjectErrorOPINotAllowed;
import com.adobe.pdfjt.services.pdfa2.error.codes.PDFA2XObjectErrorPDFGeneralFailure;
import com.adobe.pdfjt.services.pdfa2.error.codes.PDFA2XObjectErrorPSNotAllowed;
import com.adobe.pdfjt.services.pdfa2.error.codes.PDFA2XObjectErrorPostScriptXObjectNotAllowed;
import com.adobe.pdfjt.services.pdfa2.error.codes.PDFA2XObjectErrorReferenceXObjectNotAllowed;
import com.adobe.pdfjt.services.pdfa2.error.codes.PDFA2XObjectErrorSubtype2KeyWithPSValueNotAllowed;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

class XObjectProcessor {
    /**
     * Iterates gsmap rather than xobjects, so only XObjects recorded with graphics states are
     * visited. A name missing from xobjects gives a null XObject, which processXObject accepts as
     * success. The method returns true at once when either map is null or empty.
     */
    static boolean processXObjects(PDFXObjectMap xobjects, LinkedHashMap<ASName,ArrayList<GState>> gsmap, DocumentProcessor processor, PDFResources resources, PDFA2ConformanceLevel a2Profile, PDFA2ConversionOptions a2ProcOpts, TrackingConversionHandler conversionHandler, PDFA2ValidationOptions a2ValidOpts, TrackingValidationHandler earlyExitReporter, TransparencyState transpState) throws PDFIOException, PDFSecurityException, PDFInvalidDocumentException {
        if (xobjects == null || xobjects.isEmpty()) {
            return true;
        }
        XObjectsCycleDetector xobjCycleDetector = XObjectsCycleDetector.getInstance(xobjects.getPDFDocument());
        if (gsmap == null || gsmap.isEmpty()) {
            return true;
        }
        ASName xobjName = null;
        PDFXObject xobj = null;
        ArrayList<GState> gstates = null;
        for (Map.Entry<ASName, ArrayList<GState>> entry : gsmap.entrySet()) {
            xobjName = entry.getKey();
            gstates = entry.getValue();
            xobj = xobjects.get(xobjName);
            // The detector tracks the chain of XObjects currently being processed. A form that
            // reaches itself again through nested content makes the document invalid, and this
            // exception is not caught here.
            if (xobjCycleDetector.cycleDetected(xobj)) {
                throw new PDFInvalidDocumentException("Cyclic dependency found while processing xobjects.");
            }
            // Pushing before processing and popping in finally keeps the detector balanced, even
            // on an early false return or a thrown exception.
            xobjCycleDetector.push(xobj);
            try {
                if (!processXObject(xobjName, xobj, processor, resources, a2Profile, a2ProcOpts, conversionHandler, a2ValidOpts, earlyExitReporter, gstates, transpState)) {
                    // The first false return abandons the remaining entries.
                    return false;
                }
            } finally {
                xobjCycleDetector.pop();
            }
        }
        return true;
    }

    /**
     * Returns false only when a handler or nested step asks to stop; otherwise it returns the
     * result of endXObjectScan. beginXObjectScan runs before any check. A
     * PDFInvalidDocumentException raised inside the checks is turned into a general-failure error
     * instead of propagating.
     */
    static boolean processXObject(ASName xobjName, PDFXObject xobj, DocumentProcessor processor, PDFResources resources, PDFA2ConformanceLevel a2Profile, PDFA2ConversionOptions a2ProcOpts, TrackingConversionHandler conversionHandler, PDFA2ValidationOptions a2ValidOpts, TrackingValidationHandler earlyExitReporter, ArrayList<GState> gstates, TransparencyState transpState) throws PDFIOException, PDFSecurityException {
        if (xobj == null) {
            return true;
        }
        if (!earlyExitReporter.beginXObjectScan(xobjName, xobj)) {
            return false;
        }
        PDFA2ErrorSet xobjErrors = new PDFA2ErrorSet();
        try {
            if (xobj instanceof PDFXObjectForm) {
                // Associated files are collected for forms only at Level 3b, whereas images
                // collect them at every level.
                if (a2Profile == PDFA2ConformanceLevel.Level_3b) {
                    if (!processor.collectFileSpecs(xobj.getAssociatedFiles())) {
                        xobjErrors.addErrorCode(new PDFA2XObjectErrorAFEntryInXobjectNoValid(xobj.getCosObject().getObjNum(), xobj.getCosObject().getObjGen()));
                    }
                }
                PDFMetadata md = ((PDFXObjectForm) xobj).getMetadata();
                if (md != null) {
                    // Only streams typed Metadata with subtype XML go through XMP processing.
                    // Errors found there are handed to type1FormXMPError, which can stop the scan.
                    if (md.getType() == ASName.k_Metadata && md.getSubtype() == ASName.k_XML) {
                        PDFA2XMPErrorCollector err = new PDFA2XMPErrorCollector();
                        if (!MetadataProcessor.processXMP(processor, xobj.getPDFDocument(), xobj, null, null, null, earlyExitReporter, a2ValidOpts, err)) {
                            return false;
                        } else if (err.hasErrors() && !earlyExitReporter.type1FormXMPError(err)) {
                            return false;
                        }
                    }
                }
                PDFXObjectForm form = (PDFXObjectForm) xobj;
                // A reference XObject is reported, and all of its remaining checks, including
                // content processing, are skipped.
                if (form.isReferenceXObject()) {
                    xobjErrors.addErrorCode(new PDFA2XObjectErrorReferenceXObjectNotAllowed(form.getCosObject().getObjNum(), form.getCosObject().getObjGen()));
                } else {
                    if (form.isGroupXObject()) {
                        PDFGroupAttributes ga = form.getGroup();
                        if (ga.getSubType() == ASName.k_Transparency) {
                            // A Transparency group marks the shared transparency state, which
                            // stays set for the rest of the scan.
                            transpState.setDetected(true);
                        }
                        CosObject csObj = ga.getDictionaryCosObjectValue(ASName.k_CS);
                        // only array color spaces and the device color spaces are validated
                        if (csObj instanceof CosArray || csObj instanceof CosName
                                && (csObj.nameValue() == ASName.k_DeviceRGB || csObj.nameValue() == ASName.k_DeviceCMYK || csObj.nameValue() == ASName.k_DeviceGray)) {
                            PDFColorSpace cs = PDFColorSpaceFactory.getInstance(csObj);
                            // No image adapter is passed because a group has no image dictionary
                            // to rewrite.
                            if (!ColorSpaceValidator.validateColorSpace(null, cs.getName(), cs, processor, earlyExitReporter, resources, a2ProcOpts, conversionHandler, gstates)) {
                                return false;
                            }
                        }
                    }

                    if (form.dictionaryContains(ASName.k_OPI)) {
                        // Removal needs both a conversion handler and the matching option;
                        // otherwise the key is recorded as an error. The key is removed before the
                        // handler is notified, so a stop request still leaves the dictionary
                        // changed.
                        if (conversionHandler != null && a2ProcOpts.getRemoveXObjectOPI()) {
                            form.removeValue(ASName.k_OPI);
                            if (!conversionHandler.opiRemovedFromXObject(form)) {
                                return false;
                            }
                        } else {
                            xobjErrors.addErrorCode(new PDFA2XObjectErrorOPINotAllowed(form.getCosObject().getObjNum(), form.getCosObject().getObjGen()));
                        }
                    }
                    if (form.getCosDictionary().containsKey(ASName.k_Subtype2)) {
                        // A Subtype2 entry with any other name value is left alone.
                        if (form.getDictionaryNameValue(ASName.k_Subtype2).equals(ASName.k_PS)) {
                            if (conversionHandler != null && a2ProcOpts.getRemoveFormXObjectPSData()) {
                                form.removeValue(ASName.k_Subtype2);
                                if (!conversionHandler.psRemovedFromXObject(form, ASName.k_Subtype2)) {
                                    return false;
                                }
                            } else {
                                xobjErrors.addErrorCode(new PDFA2XObjectErrorSubtype2KeyWithPSValueNotAllowed(form.getCosObject().getObjNum(), form.getCosObject().getObjGen()));
                            }
                        }
                    }
                    if (form.getCosDictionary().containsKey(ASName.k_PS)) {
                        if (conversionHandler != null && a2ProcOpts.getRemoveFormXObjectPSData()) {
                            form.removeValue(ASName.k_PS);
                            if (!conversionHandler.psRemovedFromXObject(form, ASName.k_PS)) {
                                return false;
                            }
                        } else {
                            xobjErrors.addErrorCode(new PDFA2XObjectErrorPSNotAllowed(form.getCosObject().getObjNum(), form.getCosObject().getObjGen()));
                        }
                    }
                    Content content = ContentUtil.getContent(conversionHandler != null, form, resources);
                    if (content != null) {
                        // Without graphics states the content is processed once with a null state.
                        // Otherwise it is processed once per state; for example, a form drawn
                        // under three different states is processed three times, so checks that
                        // depend on inherited state see each one.
                        if (gstates == null || gstates.isEmpty()) {
                            if (!ContentProcessor.process(content, form, null, processor, a2Profile, a2ProcOpts, conversionHandler, a2ValidOpts, earlyExitReporter, null, transpState)) {
                                return false;
                            }
                        } else {
                            for (int i = 0; i < gstates.size(); i++) {
                                if (!ContentProcessor.process(content, form, null, processor, a2Profile, a2ProcOpts, conversionHandler, a2ValidOpts, earlyExitReporter, gstates.get(i), transpState)) {
                                    return false;
                                }
                            }
                        }
                        // During conversion, resources detached by content processing are written
                        // back to the form only when they are non-empty; empty ones leave the
                        // form's original resources in place.
                        if (conversionHandler != null) {
                            if (content.resourcesDetached()) {
                                if (!content.getResources().isEmpty()) {
                                    form.setResources(content.getResources());
                                }
                            }
                        }
                    }
                }
            } else if (xobj instanceof PDFXObjectImage) {
                if (!processor.collectFileSpecs(xobj.getAssociatedFiles())) {
                    xobjErrors.addErrorCode(new PDFA2XObjectErrorAFEntryInXobjectNoValid(xobj.getCosObject().getObjNum(), xobj.getCosObject().getObjGen()));
                }
                PDFMetadata metadata = xobj.getMetadata();
                PDFA2XMPErrorCollector err = new PDFA2XMPErrorCollector();
                // When there is no metadata, XMP processing is skipped and err stays empty, so no
                // image XMP error is reported.
                if (metadata != null && !MetadataProcessor.processXMP(processor, xobj.getPDFDocument(), xobj, null, null, null, earlyExitReporter, a2ValidOpts, err)) {
                    return false;
                } else {
                    if (err.hasErrors() && !earlyExitReporter.imageXMPError(err)) {
                        return false;
                    }
                }
                PDFXObjectImage image = (PDFXObjectImage) xobj;
                if (image.dictionaryContains(ASName.k_Alternates)) {
                    if (conversionHandler != null && a2ProcOpts.getRemoveImageAlternates()) {
                        image.removeValue(ASName.k_Alternates);
                        if (!conversionHandler.alternatesRemovedFromImage(image)) {
                            return false;
                        }
                    } else {
                        xobjErrors.addErrorCode(new PDFA2XObjectErrorAlternateImagesNotAllowed(image.getCosObject().getObjNum(), image.getCosObject().getObjGen()));
                    }
                }
                if (image.dictionaryContains(ASName.k_OPI)) {
                    if (conversionHandler != null && a2ProcOpts.getRemoveXObjectOPI()) {
                        image.removeValue(ASName.k_OPI);
                        if (!conversionHandler.opiRemovedFromXObject(image)) {
                            return false;
                        }
                    } else {
                        xobjErrors.addErrorCode(new PDFA2XObjectErrorOPINotAllowed(image.getCosObject().getObjNum(), image.getCosObject().getObjGen()));
                    }
                }
                if (image.dictionaryContains(ASName.k_Interpolate)) {
                    // An Interpolate key that is present but false is allowed.
                    if (image.getDictionaryBooleanValue(ASName.k_Interpolate)) {
                        if (conversionHandler != null && a2ProcOpts.getRemoveIllegalInterpolation()) {
                            image.removeValue(ASName.k_Interpolate);
                            if (!conversionHandler.illegalInterpolationRemoved()) {
                                return false;
                            }
                        } else {
                            xobjErrors.addErrorCode(new PDFA2XObjectErrorInterpolationNotAllowed(image.getCosObject().getObjNum(), image.getCosObject().getObjGen()));
                        }
                    }
                }
                ASName intent = image.getIntent();
                // An intent outside the PDF/A set is replaced by the override from the options
                // when one is set, and the handler is told both the old and the new value;
                // otherwise it is recorded as an error.
                if (intent != null && !PdfaConstants.renderingIntents.contains(intent)) {
                    if (conversionHandler != null && a2ProcOpts.getOverrideRenderingIntent() != null) {
                        PDFRenderingIntent newIntent = a2ProcOpts.getOverrideRenderingIntent();
                        image.setIntent(newIntent.getValue());
                        if (!conversionHandler.renderingIntentOverridden(intent, newIntent.getValue())) {
                            return false;
                        }
                    } else {
                        xobjErrors.addErrorCode(new PDFA2XObjectErrorInvalidRenderingIntent(intent.asString(), image.getCosObject().getObjNum(), image.getCosObject().getObjGen()));
                    }
                }
                CosObject smask = image.getDictionaryCosObjectValue(ASName.k_SMask);
                // Either a soft-mask stream or an SMaskInData value above zero marks transparency.
                if (smask instanceof CosStream || image.getMaskInData() > 0) {
                    transpState.setDetected(true);
                }
                PDFColorSpace pdfCs = null;
                CosObject csObj = image.getDictionaryCosObjectValue(ASName.k_ColorSpace);
                // only array color spaces and the device color spaces are validated
                if (csObj instanceof CosArray || csObj instanceof CosName
                        && (csObj.nameValue() == ASName.k_DeviceRGB || csObj.nameValue() == ASName.k_DeviceCMYK || csObj.nameValue() == ASName.k_DeviceGray)) {
                    pdfCs = PDFColorSpaceFactory.getInstance(csObj);
                    PDFXobjectImageColorSpaceAdapter csHelper = new PDFXobjectImageColorSpaceAdapter(image);
                    // The adapter wraps the image so the validator can act on the image's own
                    // color space entry.
                    if (!ColorSpaceValidator.validateColorSpace(csHelper, pdfCs.getName(), pdfCs, processor, earlyExitReporter, resources, a2ProcOpts, conversionHandler, gstates)) {
                        return false;
                    }
                }
                // The default color spaces come from the enclosing resources, not from the image,
                // and are passed to the JPEG2000 check so it can take them into account.
                boolean hasDefaultRgb = false;
                boolean hasDefaultCmyk = false;
                boolean hasDefaultGray = false;
                PDFColorSpaceMap colorSpaceMap = resources.getColorSpaceMap();
                if (colorSpaceMap != null) {
                    hasDefaultRgb = colorSpaceMap.get(ASName.k_DefaultRGB) != null ? true : false;
                    hasDefaultCmyk = colorSpaceMap.get(ASName.k_DefaultCMYK) != null ? true : false;
                    hasDefaultGray = colorSpaceMap.get(ASName.k_DefaultGray) != null ? true : false;
                }
                // The JPEG2000 check runs only when JPXDecode is among the image's input filters,
                // matched by its string name.
                if (image.getInputFilters().contains(ASName.k_JPXDecode.asString())) {
                    Jpeg2000ImageProcessor jpeg2000Processor = new Jpeg2000ImageProcessor();
                    PDFA2ErrorSet jpegErrors = new PDFA2ErrorSet();
                    if (!jpeg2000Processor.processImage(image.getCosStream().getStreamEncoded(), processor, hasDefaultGray, hasDefaultRgb, hasDefaultCmyk, pdfCs, jpegErrors, a2ValidOpts, earlyExitReporter, a2ProcOpts, conversionHandler, image, resources, gstates)) {
                        return false;
                    }
                    // A separate set keeps the JPEG2000 findings apart until they are merged into
                    // this XObject's errors.
                    if (jpegErrors.hasErrors()) {
                        xobjErrors.mergeErrorSet(jpegErrors);
                    }
                }
            } else if (xobj instanceof PDFXObjectPostScript) {
                // No conversion is attempted here; any PostScript XObject is only reported.
                xobjErrors.addErrorCode(new PDFA2XObjectErrorPostScriptXObjectNotAllowed(xobj.getCosObject().getObjNum(), xobj.getCosObject().getObjGen()));
            }

        } catch (PDFInvalidDocumentException e) {
            // The failing object is unknown at this point, so the error uses object 0, 0. Errors
            // gathered before the exception are kept.
            xobjErrors.addErrorCode(new PDFA2XObjectErrorPDFGeneralFailure(0, 0));
        }

        // Errors are reported once per XObject after all checks have run. Early false returns
        // above skip both this report and endXObjectScan.
        if (xobjErrors.hasErrors() && !earlyExitReporter.xObjectError(xobjErrors)) {
            return false;
        } else {
            return earlyExitReporter.endXObjectScan();
        }
    }
}
