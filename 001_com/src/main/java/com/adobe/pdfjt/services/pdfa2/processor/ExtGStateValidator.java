/*
 * Checks the ExtGState dictionaries that a resource map actually uses against PDF/A-2 rules and,
 * when a correction handler and matching conversion options are given, repairs some of them in
 * place. validateExtGStateMap walks the set of used names and hands each looked-up dictionary to
 * validateExtGState, stopping at the first false result. Each check either removes or overrides an
 * offending value and notifies the correction handler, or records an error code. All recorded
 * codes go to the validation handler in one set at the end, and a false reply from any handler
 * callback ends validation immediately.
 */
package com.adobe.pdfjt.services.pdfa2.processor;

import com.adobe.pdfjt.core.cos.CosArray;
import com.adobe.pdfjt.core.cos.CosName;
import com.adobe.pdfjt.core.cos.CosObject;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.types.ASName;
import com.adobe.pdfjt.pdf.graphics.PDFExtGState;
import com.adobe.pdfjt.pdf.graphics.PDFExtGStateMap;
import com.adobe.pdfjt.pdf.graphics.colorspaces.PDFRenderingIntent;
import com.adobe.pdfjt.pdf.rendering.PDFHalftone;
import com.adobe.pdfjt.services.pdfa2.PDFA2ConversionHandler;
import com.adobe.pdfjt.services.pdfa2.PDFA2ConversionOptions;
import com.adobe.pdfjt.services.pdfa2.PDFA2ValidationHandler;
import com.adobe.pdfjt.services.pdfa2.PDFA2ValidationOptions;
import com.adobe.pdfjt.services.pdfa2.error.PDFA2ErrorSet;
import com.adobe.pdfjt.services.pdfa2.error.codes.PDFA2AbstractExtGStateErrorCode;
import com.adobe.pdfjt.services.pdfa2.error.codes.PDFA2ExtGStateErrorHTPKeyNotAllowed;
import com.adobe.pdfjt.services.pdfa2.error.codes.PDFA2ExtGStateErrorHalfToneNameKeyPresent;
import com.adobe.pdfjt.services.pdfa2.error.codes.PDFA2ExtGStateErrorHalfToneTypeNotAllowed;
import com.adobe.pdfjt.services.pdfa2.error.codes.PDFA2ExtGStateErrorInvalidBlendMode;
import com.adobe.pdfjt.services.pdfa2.error.codes.PDFA2ExtGStateErrorInvalidRenderingIntent;
import com.adobe.pdfjt.services.pdfa2.error.codes.PDFA2ExtGStateErrorPDFGeneralFailure;
import com.adobe.pdfjt.services.pdfa2.error.codes.PDFA2ExtGStateErrorTransferFunction2ValueNotAllowed;
import com.adobe.pdfjt.services.pdfa2.error.codes.PDFA2ExtGStateErrorTransferFunctionUsed;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * ExtGState error detection and correction.
 * 
 * The series of tests done for ExtGStateMap entries.
 */
class ExtGStateValidator {
    /**
     * The 17 blend mode names accepted for the BM entry; filled once by the static block below and
     * only read afterwards.
     */
    static private HashSet<ASName> blendModes = new HashSet();

    /**
     * populate blend mode HashSet.
     */
    static {
        blendModes.add(ASName.k_Normal);
        blendModes.add(ASName.k_Compatible);
        blendModes.add(ASName.k_Multiply);
        blendModes.add(ASName.k_Screen);
        blendModes.add(ASName.k_Overlay);
        blendModes.add(ASName.k_Darken);
        blendModes.add(ASName.k_Lighten);
        blendModes.add(ASName.k_ColorDodge);
        blendModes.add(ASName.k_ColorBurn);
        blendModes.add(ASName.k_HardLight);
        blendModes.add(ASName.k_SoftLight);
        blendModes.add(ASName.k_Difference);
        blendModes.add(ASName.k_Exclusion);
        blendModes.add(ASName.k_Hue);
        blendModes.add(ASName.k_Saturation);
        blendModes.add(ASName.k_Color);
        blendModes.add(ASName.k_Luminosity);
    }

    /**
     * Tests whether the used entries of an ExtGStateMap are valid.
     *
     * @param extGStateMap
     * @param usedExtGStateMap names of the used ExtGState entries
     * @return whether ExtGStateMap is valid
     * @throws PDFIOException
     * @throws PDFSecurityException
     */

    static boolean validateExtGStateMap(PDFExtGStateMap extGStateMap, Set usedExtGStateMap, PDFA2ConversionOptions conversionOptions,
                PDFA2ConversionHandler correctionHandler, PDFA2ValidationOptions validationOptions, PDFA2ValidationHandler validationHandler)
                throws PDFIOException, PDFSecurityException {

        // A null or empty map or name set leaves nothing to check, so the result is valid without
        // calling any handler.
        if (extGStateMap == null || extGStateMap.isEmpty() || usedExtGStateMap == null || usedExtGStateMap.isEmpty()) {
            return true;
        }

        Iterator itName = usedExtGStateMap.iterator();
        while (itName.hasNext()) {
            ASName extGStateName = (ASName) itName.next();
            // If the map has no entry for a used name and get returns null, validateExtGState
            // treats that null as valid.
            PDFExtGState extGState = extGStateMap.get(extGStateName);
            // Stops at the first ExtGState whose validation returns false, leaving later names
            // unchecked.
            if (!validateExtGState(extGState,conversionOptions,
                    correctionHandler, validationOptions, validationHandler)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Tests whether a single ExtGState is valid.
     *
     * @param extGState
     * @return whether ExtGState is valid
     * @throws PDFIOException
     * @throws PDFSecurityException
     */
    static boolean validateExtGState(PDFExtGState extGState, PDFA2ConversionOptions conversionOptions,
                PDFA2ConversionHandler correctionHandler, PDFA2ValidationOptions validationOptions, PDFA2ValidationHandler validationHandler)
                throws PDFIOException, PDFSecurityException {

        if (extGState == null) {
            return true;
        }

        // Collects every reportable problem for this ExtGState so the validation handler gets a
        // single call with all of them rather than one call per check.
        PDFA2ErrorSet<PDFA2AbstractExtGStateErrorCode> extGStateErrors = new PDFA2ErrorSet();
        // Object number and generation are read once and attached to each error code that concerns
        // the dictionary itself.
        int exGStateObjNum = extGState.getCosDictionary().getObjNum();
        int exGStateObjGen = extGState.getCosDictionary().getObjGen();
        try {
            /* HTP key is removed when correcting, otherwise reported */
            if (extGState.getCosDictionary().containsKey(ASName.k_HTP)) {
                // Correction needs both a correction handler and the option; conversionOptions is
                // only read when correctionHandler is non-null. The key is removed before the
                // handler is told, and a false reply aborts validation with the change already
                // made.
                if (correctionHandler != null && conversionOptions.getRemoveExtGStateHTPKey()) {
                    extGState.removeValue(ASName.k_HTP);
                    if (!correctionHandler.extGStateHTPKeyRemoved(extGState)) {
                        return false;
                    }
                } else {
                    extGStateErrors.addErrorCode(new PDFA2ExtGStateErrorHTPKeyNotAllowed(
                            exGStateObjNum, exGStateObjGen));
                }
            }

            /* TR key is removed when correcting, otherwise reported */
            if (extGState.getCosDictionary().containsKey(ASName.k_TR)) {
                if (correctionHandler != null && conversionOptions.getRemoveTransferFunctions()) {
                    extGState.removeValue(ASName.k_TR);
                    if (!correctionHandler.transferFunctionRemoved(extGState, ASName.k_TR)) {
                        return false;
                    }
                } else {
                    extGStateErrors.addErrorCode(new PDFA2ExtGStateErrorTransferFunctionUsed(
                            exGStateObjNum, exGStateObjGen));
                }
            }

            /* we allow a key value of name and if its value is k_Default*/
            ASName valofTR2 = null;
            CosObject tr2CosObj = extGState.getDictionaryCosObjectValue(ASName.k_TR2);
            // TR2 passes only when it is a name equal to Default, and valofTR2 is assigned inside
            // the test only for names. So Default is skipped, any other name is reported with its
            // string, and any non-name value is reported with null as the value.
            if (tr2CosObj != null && (!(tr2CosObj instanceof CosName) || ((valofTR2 = tr2CosObj.nameValue()) != ASName.k_Default))) {
                // TR2 removal is governed by the same transfer-function option as TR.
                if (correctionHandler != null && conversionOptions.getRemoveTransferFunctions()) {
                    extGState.removeValue(ASName.k_TR2);
                    if (!correctionHandler.transferFunctionRemoved(extGState, ASName.k_TR2)) {
                        return false;
                    }
                } else {
                    extGStateErrors.addErrorCode(new PDFA2ExtGStateErrorTransferFunction2ValueNotAllowed(
                            valofTR2 != null ? valofTR2.asString() : null, exGStateObjNum, exGStateObjGen));
                }
            }

            /* if there is an invalid RenderingIntent call correctionHandler */
            ASName ri = extGState.getRenderingIntent();
            // A missing rendering intent is accepted; only a present value outside
            // PdfaConstants.renderingIntents is acted on.
            if (ri != null && !PdfaConstants.renderingIntents.contains(ri)) {
                if (correctionHandler != null && conversionOptions.getOverrideRenderingIntent() != null) {
                    PDFRenderingIntent ombr = conversionOptions.getOverrideRenderingIntent();
                    // The override value replaces the intent first, then the handler receives both
                    // the original name and the replacement's value.
                    extGState.setRenderingIntent(ombr);
                    if (!correctionHandler.renderingIntentOverridden(ri, ombr.getValue())) {
                        return false;
                    }
                } else {
                    extGStateErrors.addErrorCode(new PDFA2ExtGStateErrorInvalidRenderingIntent(
                            ri.asString(), exGStateObjNum, exGStateObjGen));
                }
            }

            /*
                1. if HT is not set to Default
                    HTTypes != [1,5] not allowed
                    HTName key present not allowed
            */
            if (!extGState.isHalftoneDefault()) {
                PDFHalftone ht = extGState.getHalfTone();
                if (ht != null) {
                    // Only halftone types 1 and 5 pass, so a type 6 halftone adds one error.
                    // Halftone problems are only reported, never corrected here, and they carry
                    // the halftone object's own number and generation rather than the ExtGState's.
                    if (ht.getHalftoneType() != 1 && ht.getHalftoneType() != 5) {
                        extGStateErrors.addErrorCode(new PDFA2ExtGStateErrorHalfToneTypeNotAllowed(ht.getHalftoneType(), ht.getCosObject().getObjNum(),
                                        ht.getCosObject().getObjGen()));
                    }
                    // Any HalftoneName adds an error independently of the type check, so one
                    // halftone can add two codes.
                    if (ht.getHalftoneName() != null) {
                        extGStateErrors.addErrorCode(new PDFA2ExtGStateErrorHalfToneNameKeyPresent(
                                ht.getCosObject().getObjNum(), ht.getCosObject().getObjGen()));
                    }
                }
            }				

            /*
                1. report each blend mode name, single or in an array, that is not allowed
            */
            ASName bv = null;
            // BM may be a single name or an array; any other type, or no entry at all, adds
            // nothing.
            CosObject bmCosObj = extGState.getCosDictionary().get(ASName.k_BM);
            if (bmCosObj instanceof CosName) {
                bv = bmCosObj.nameValue();
                if (!blendModes.contains(bv)) {
                    extGStateErrors.addErrorCode(new PDFA2ExtGStateErrorInvalidBlendMode(bv.asString(), exGStateObjNum, exGStateObjGen));
                }
            } else if (bmCosObj instanceof CosArray) {
                Iterator itBMArrayValues = ((CosArray) bmCosObj).iterator();
                Object oBMA = null;
                while (itBMArrayValues.hasNext()) {
                    // Non-name array elements are skipped, and each disallowed name adds its own
                    // code: an array holding Multiply and one unlisted name yields exactly one
                    // error.
                    if ((oBMA = itBMArrayValues.next()) instanceof CosName) {
                        bv = ((CosName) oBMA).nameValue();
                        if (!blendModes.contains(bv)) {
                            extGStateErrors.addErrorCode(new PDFA2ExtGStateErrorInvalidBlendMode(bv.asString(), exGStateObjNum, exGStateObjGen));
                        }
                    }
                }
            }
        } catch (PDFInvalidDocumentException ide) {
            // A malformed document aborts the remaining checks of this dictionary and adds one
            // general failure code; corrections already applied above stay in place, and codes
            // collected before the exception are still reported.
            extGStateErrors.addErrorCode(new PDFA2ExtGStateErrorPDFGeneralFailure(exGStateObjNum, exGStateObjGen));
        }

        // The validation handler is called only when at least one code was collected, once with
        // the whole set; a false reply makes this ExtGState, and so the map, invalid.
        if (extGStateErrors.hasErrors()) {
            if (!validationHandler.extGStateError(extGState, extGStateErrors)) {
                return false;
            }
        }
        return true;
    }

}
