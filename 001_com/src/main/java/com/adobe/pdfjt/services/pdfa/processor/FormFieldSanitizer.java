/*
 * Checks an interactive form and each of its fields against PDF/A rules and, when a conversion
 * handler is given and the options allow it, removes the field actions PDF/A forbids. Problems are
 * gathered into PDFAErrorSetField objects and passed to the validation handler, whose boolean
 * replies decide whether processing goes on. processForm opens the tree scan, checks the
 * form-level NeedAppearances flag, then hands each field to processField, and closes the scan
 * last. Any callback that returns false makes both methods return false at once, which skips the
 * remaining steps, including the matching end callback.
 */
package com.adobe.pdfjt.services.pdfa.processor;

import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.types.ASName;
import com.adobe.pdfjt.pdf.interactive.action.PDFAction;
import com.adobe.pdfjt.pdf.interactive.action.PDFActionFactory;
import com.adobe.pdfjt.pdf.interactive.action.PDFAdditionalActions;
import com.adobe.pdfjt.pdf.interactive.annotation.PDFAnnotation;
import com.adobe.pdfjt.pdf.interactive.annotation.PDFAnnotationIterator;
import com.adobe.pdfjt.pdf.interactive.forms.PDFField;
import com.adobe.pdfjt.pdf.interactive.forms.PDFInteractiveForm;
import com.adobe.pdfjt.services.pdfa.PDFAConversionHandler;
import com.adobe.pdfjt.services.pdfa.PDFAConversionOptions;
import com.adobe.pdfjt.services.pdfa.PDFAErrorSetColorSpace;
import com.adobe.pdfjt.services.pdfa.PDFAErrorSetField;
import com.adobe.pdfjt.services.pdfa.PDFAValidationHandler;
import com.adobe.pdfjt.services.pdfa.error.PDFAColorSpaceErrorCode;
import com.adobe.pdfjt.services.pdfa.error.PDFAFieldErrorCode;

import java.util.Iterator;

/**
 * Form field operations required to make a document PDF/A compliant. 
 *  
 */
class FormFieldSanitizer
{
    /**
     * Iterate over the PDF Fields in the specified from object and perform
     * the sanitization steps required for PDF/A.
     * 
     * @param form the PDF Form object.
     * @param conversionOptions
     * @param conversionHandler
     * @param validationHandler will receive fixup related error callbacks. 
     * @return true if processing should continue (even if no error was found).
     * false if processing should stop.
     * @throws PDFSecurityException 
     * @throws PDFIOException 
     */
    static boolean processForm(PDFInteractiveForm form,
        PDFAConversionOptions conversionOptions, 
        PDFAConversionHandler conversionHandler,
        PDFAValidationHandler validationHandler) 
        throws PDFIOException, PDFSecurityException
    {
        // A document without a form passes. Returning true lets the caller go on, and no begin or
        // end callbacks are made.
        if (form == null) return true;
        
        //Scan the top level form structure.
        if (! validationHandler.beginFormFieldTreeScan())
             return false;
        
        // Form-level problems are collected here and reported in one formFieldError call.
        PDFAErrorSetField errorSet = new PDFAErrorSetField();
        try
        {
            // At form level this is the only rule checked. A form that asks viewers to build
            // appearances yields needAppearancesSet.
            if (form.getNeedAppearances())
            {
                errorSet.addErrorCode(PDFAFieldErrorCode.needAppearancesSet);
            }
            
        }
        catch (PDFInvalidDocumentException pidd)
        {
           // A malformed form dictionary becomes a general-failure code instead of an exception,
           // so the field loop below still runs.
           errorSet.addErrorCode(PDFAFieldErrorCode.pdfGeneralFailure);
        }
        
        if (errorSet.hasErrors())
        {
            // If the handler declines to continue, the fields are never visited and
            // endFormFieldTreeScan is not called.
            if (!validationHandler.formFieldError(errorSet))
                return false;
        }
        
        //Iterate over the members of the tree
        try
        {
            // Fields are processed in iterator order. The first false from processField stops the
            // loop and the method.
            for (Iterator<PDFField> itr = form.iterator(); itr.hasNext(); )
            {
                PDFField field = itr.next();
                if (! processField(field, conversionOptions, conversionHandler, 
                    validationHandler))
                {
                    return false;
                }
            }
        }
        catch (PDFInvalidDocumentException pidd)
        {
            // A malformed tree found while iterating is reported through colorSpaceError with a
            // general-failure code. If the handler accepts it, the scan is still closed normally.
            PDFAErrorSetColorSpace errors = new PDFAErrorSetColorSpace(
                PDFAColorSpaceErrorCode.pdfGeneralFailure);
            if (! validationHandler.colorSpaceError(errors))
               return false;
        }
        
        // The end callback's answer becomes the method's result.
        return validationHandler.endFormFieldTreeScan();
    }
    
    /**
     * Validate and fix the field.
     */
    static boolean processField(PDFField field, 
        PDFAConversionOptions conversionOptions,
        PDFAConversionHandler conversionHandler,
        PDFAValidationHandler validationHandler) 
        throws PDFIOException, PDFSecurityException
    {
        // A null field counts as success, and no callbacks are made for it.
        if (field == null)
        {
            return true;
        }
        
        // The begin callback always comes before any check on this field.
        if (! validationHandler.beginFormFieldScan(field))
        {
            return false;
        }
        
        PDFAErrorSetField errorSet =
            new PDFAErrorSetField();

        try
        {
            // A field with no annotations cannot carry an appearance, so it is flagged straight
            // away.
            if (! field.hasAnnotations())
            {
                errorSet.addErrorCode(PDFAFieldErrorCode.appearanceMissing);
            }
            else
            {
                // One annotation with an appearance is enough. For two widgets where only the
                // second has one, hasAppearance ends true and no error is added.
                boolean hasAppearance = false;
                for (PDFAnnotationIterator itr = field.getAnnotationsIterator();
                        itr.hasNext();)
                {
                    PDFAnnotation annotation = itr.next();
                    if (annotation.getAppearance() != null)
                    {
                        hasAppearance = true;
                    }
                }
                if (! hasAppearance)
                {
                    errorSet.addErrorCode(PDFAFieldErrorCode.appearanceMissing);
                }
            }
    
            // Only the A key in the field's own dictionary is checked here.
            if (field.getCosDictionary().containsKey(ASName.k_A))
            {
                // Removal needs both a handler and the option; otherwise the action is only
                // reported. When conversionHandler is non-null, conversionOptions must be non-null
                // too.
                if ((conversionHandler != null) &&
                    (conversionOptions.getRemoveIllegalActions()))
                {
                    // The action object is built before its key is removed, so the handler
                    // receives what was taken out.
                    PDFAction removedAction = 
                        PDFActionFactory.getInstance(field.getCosDictionary().get(ASName.k_A));
                    field.getCosDictionary().remove(ASName.k_A);
                    // A false reply stops at once: the removal stays, but pending errors are not
                    // reported and endFormFieldScan is not called.
                    if (! conversionHandler.illegalActionRemoved(removedAction))
                    {
                        return false;
                    }
                }
                else
                {
                    errorSet.addErrorCode(PDFAFieldErrorCode.actionNotAllowed);
                }
            }
            if (field.getAdditionalActions() != null )
            {
                // This uses the same gating as the A key, but with its own option for additional
                // actions.
                if ( (conversionHandler == null) ||
                     (! conversionOptions.getRemoveIllegalAdditionalActions()))
                {
                    errorSet.addErrorCode(
                        PDFAFieldErrorCode.additionalActionsNotAllowed);
                }
                else
                {
                    // The actions are captured before removal so they can be passed to the handler
                    // afterwards.
                    PDFAdditionalActions removedAA = 
                        field.getAdditionalActions();
                    // When the field's own dictionary holds no AA dictionary and
                    // isAcrobatAnnotation is true, the AA key is removed from the parent's
                    // dictionary; in all other cases it is removed from the field's own
                    // dictionary.
                    if ((field.getDictionaryDictionaryValue(ASName.k_AA)==null) 
                            && field.isAcrobatAnnotation()) 
                    {
                        field.getParent().getCosDictionary().remove(ASName.k_AA);
                    }
                    else
                    {
                        field.getCosDictionary().remove(ASName.k_AA);
                    }
                    if (! conversionHandler.illegalAdditionalActionsRemoved(
                        removedAA))
                    {
                        return false;
                    }
                }
            }
        }
        catch (PDFInvalidDocumentException pide)
        {
            // Errors added before the failure are kept, and general failure is added to them.
            errorSet.addErrorCode(PDFAFieldErrorCode.pdfGeneralFailure);                        
        }
    
        if (errorSet.hasErrors())
        {
            // As in processForm, the handler's reply decides whether the end callback is reached.
            if (!validationHandler.formFieldError(errorSet))
                return false;
        }

        return validationHandler.endFormFieldScan();
    }
}
