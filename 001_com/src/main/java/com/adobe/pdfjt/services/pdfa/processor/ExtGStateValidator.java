/*
 * Checks the entries of an ExtGState resource map against PDF/A rules for TR, TR2, rendering
 * intent, soft mask, blend mode and the stroke and fill opacities. The same map-level selection as
 * for color spaces decides which entries are checked. Each state gathers its codes in one
 * PDFAErrorSetExtGState, which is passed to extGStateError only when non-empty. When a conversion
 * handler and the matching options are present, TR and named TR2 entries are removed and a
 * disallowed rendering intent is replaced before the handler is told. Unlike the color space
 * checks, there are no begin or end scan callbacks here.
 */
package com.adobe.pdfjt.services.pdfa.processor;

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
import com.adobe.pdfjt.services.pdfa.PDFAConversionHandler;
import com.adobe.pdfjt.services.pdfa.PDFAConversionOptions;
import com.adobe.pdfjt.services.pdfa.PDFAErrorSetExtGState;
import com.adobe.pdfjt.services.pdfa.PDFAValidationHandler;
import com.adobe.pdfjt.services.pdfa.PDFAValidationOptions;
import com.adobe.pdfjt.services.pdfa.error.PDFAExtGStateErrorCode;

import java.util.Set;

class ExtGStateValidator
{
    /**
     * Returns false at the first state whose check returns false; otherwise it returns true. A
     * null or empty map passes without any callback.
     */
    static boolean validateExtGStateMap(PDFExtGStateMap extGStateMap,
                                        Set names,
                                        PDFAConversionOptions conversionOptions,
                                        PDFAConversionHandler conversionHandler,
                                        PDFAValidationOptions validationOptions,
                                        PDFAValidationHandler validationHandler)
        throws PDFIOException, PDFSecurityException
    {
        if (extGStateMap != null && !extGStateMap.isEmpty())
        {
            // When unused-resource validation is on, every key is checked; otherwise only the
            // supplied names are checked.
            if (validationOptions.validateUnusedResourcesEnabled())
            {
                for (ASName name : extGStateMap.keySet())
                {
                    if (!validateExtGState(name, extGStateMap.get(name),
                                           conversionOptions, conversionHandler,
                                           validationOptions, validationHandler))
                    {
                        return false;
                    }
                }
            }
            else
            {
                // With no names supplied and unused-resource validation off, nothing is checked.
                if (names == null || names.isEmpty())
                {
                    return true;
                }

                for (Object object : names)
                {
                    // The raw Set must hold ASName values. A name absent from the map yields null,
                    // which validateExtGState accepts.
                    ASName name = (ASName) object;
                    if (!validateExtGState(name, extGStateMap.get(name),
                                           conversionOptions, conversionHandler,
                                           validationOptions, validationHandler))
                    {
                        return false;
                    }
                }
            }
        }

        return true;
    }

    /**
     * Returns false only when a conversion handler notification or extGStateError returns false.
     * Any change made before that, such as a removed TR, stays in the dictionary.
     */
    static boolean validateExtGState(ASName name,
                                     PDFExtGState extGState,
                                     PDFAConversionOptions conversionOptions,
                                     PDFAConversionHandler conversionHandler,
                                     PDFAValidationOptions validationOptions,
                                     PDFAValidationHandler validationHandler)
        throws PDFIOException, PDFSecurityException
    {
        if (extGState == null)
        {
            return true;
        }

        // Codes are collected across all checks below and reported together once.
        PDFAErrorSetExtGState errorSet = new PDFAErrorSetExtGState();

        try
        {
            // Any TR value counts, whatever its type. It is removed only when there is a handler
            // and the remove-transfer-functions option is set.
            if (extGState.getCosDictionary().containsKey(ASName.k_TR))
            {
                if (conversionHandler != null && conversionOptions.getRemoveTransferFunctions())
                {
                    extGState.removeValue(ASName.k_TR);
                    if (!conversionHandler.transferFunctionRemovedOrReset(extGState, ASName.k_TR))
                    {
                        return false;
                    }
                }
                else
                {
                    errorSet.addErrorCode(PDFAExtGStateErrorCode.transferFunctionNotAllowed);
                }
            }

            if (extGState.getCosDictionary().containsKey(ASName.k_TR2))
            {
                // Only a name TR2 other than Default can be removed. A function or array value is
                // always recorded as an error, even with removal enabled.
                CosObject object = extGState.getDictionaryCosObjectValue(ASName.k_TR2);

                if (object.getType() == CosObject.t_Name) // name object
                {
                    if (!extGState.getDictionaryNameValue(ASName.k_TR2).equals(ASName.k_Default))
                    {
                        if (conversionHandler != null && conversionOptions.getRemoveTransferFunctions())
                        {
                            extGState.removeValue(ASName.k_TR2);
                            if (!conversionHandler.transferFunctionRemovedOrReset(extGState, ASName.k_TR2))
                            {
                                return false;
                            }
                        }
                        else
                        {
                            errorSet.addErrorCode(PDFAExtGStateErrorCode.transferFunction2ValueNotAllowed);
                        }
                    }
                }
                else
                {
                    errorSet.addErrorCode(PDFAExtGStateErrorCode.transferFunction2ValueNotAllowed);
                }
            }

            if (extGState.hasRenderingIntent())
            {
                ASName renderingIntent = extGState.getRenderingIntent();
                // A rendering intent outside OutputIntentConstants.renderingIntents is replaced
                // only when there is a handler and an override intent is configured. The handler
                // receives the old name and the new value.
                if (!OutputIntentConstants.renderingIntents.contains(renderingIntent))
                {
                    if (conversionHandler != null && conversionOptions.getOverrideRenderingIntent() != null)
                    {
                        PDFRenderingIntent newIntent = conversionOptions.getOverrideRenderingIntent();
                        // The intent is changed before the handler is asked, so it remains changed
                        // even if the handler returns false.
                        extGState.setRenderingIntent(newIntent);

                        if (!conversionHandler.renderingIntentOverridden(renderingIntent, newIntent.getValue()))
                        {
                            return false;
                        }
                    }
                    else
                    {
                        errorSet.addErrorCode(PDFAExtGStateErrorCode.renderingIntentValueNotAllowed);
                    }
                }
            }

            if (extGState.hasSoftMask())
            {
                CosObject object = extGState.getCosDictionary().get(ASName.k_SMask);
                // Only the name None is allowed. A soft mask dictionary or any other non-name
                // value is recorded as not allowed.
                if (object.getType() == CosObject.t_Name) // name object
                {
                    if (!((CosName) object).nameValue().equals(ASName.k_None))
                    {
                        errorSet.addErrorCode(PDFAExtGStateErrorCode.softMaskValueNotAllowed);
                    }
                }
                else
                {
                    errorSet.addErrorCode(PDFAExtGStateErrorCode.softMaskValueNotAllowed);
                }
            }

            if (extGState.hasBlendMode())
            {
                CosObject object = extGState.getCosDictionary().get(ASName.k_BM);

                // A single name must be Normal or Compatible. An array is checked entry by entry,
                // and any other type gets the type-invalid code instead.
                if (object.getType() == CosObject.t_Name) // name object
                {
                    ASName bmName = object.nameValue();
                    if (bmName != ASName.k_Normal && bmName != ASName.create("Compatible"))
                    {
                        errorSet.addErrorCode(PDFAExtGStateErrorCode.blendModeNotAllowed);
                    }
                }
                else if (object.getType() == CosObject.t_Array) // array object
                {
                    CosArray bmArray = (CosArray) object;

                    // At most one blend-mode code is recorded per array. For example, [/Normal
                    // /Multiply] fails at index 1 and the loop stops there.
                    for (int bmIndex = 0; bmIndex < bmArray.size(); bmIndex++)
                    {
                        // getName gives null for an entry that is not a name, which is reported
                        // as not allowed.
                        ASName bmName = bmArray.getName(bmIndex);
                        if (bmName != ASName.k_Normal && bmName != ASName.create("Compatible"))
                        {
                            errorSet.addErrorCode(PDFAExtGStateErrorCode.blendModeNotAllowed);
                            break;
                        }
                    }
                }
                else
                {
                    errorSet.addErrorCode(PDFAExtGStateErrorCode.blendModeTypeInvalid);
                }
            }

            if (extGState.hasOpacityStroke())
            {
                double opacity = extGState.getOpacityStroke();
                // The test is exact equality, so a value such as 0.999 is recorded as not allowed;
                // only 1.0 passes. The fill check below follows the same rule.
                if (opacity != 1.0)
                {
                    errorSet.addErrorCode(PDFAExtGStateErrorCode.strokeOpacityValueNotAllowed);
                }
            }

            if (extGState.hasOpacityFill())
            {
                double opacity = extGState.getOpacityFill();
                if (opacity != 1.0)
                {
                    errorSet.addErrorCode(PDFAExtGStateErrorCode.fillOpacityValueNotAllowed);
                }
            }
        }
        catch (PDFInvalidDocumentException ex)
        {
            // A document read failure ends the remaining checks for this state. Codes added before
            // it are kept and reported together with the general-failure code.
            errorSet.addErrorCode(PDFAExtGStateErrorCode.pdfGeneralFailure);
        }

        if (errorSet.hasErrors())
        {
            if (!validationHandler.extGStateError(extGState, errorSet))
            {
                return false;
            }
        }

        // A state that has no errors, or whose errors the handler accepts, passes.
        return true;
    }
}
