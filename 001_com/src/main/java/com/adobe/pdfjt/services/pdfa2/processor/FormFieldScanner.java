/*
 * Checks an interactive form and its fields against PDF/A-2 rules on appearances and actions, and
 * repairs what it can through the conversion handler when one is given. scanForm walks the fields
 * and passes each one to scanField with a single shared error set, so field problems pile up and
 * reach the validation handler in one formFieldError call. Any handler callback that returns false
 * stops the scan, and the false is passed back up the chain.
 */
package com.adobe.pdfjt.services.pdfa2.processor;

import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.types.ASName;
import com.adobe.pdfjt.pdf.interactive.action.PDFAction;
import com.adobe.pdfjt.pdf.interactive.action.PDFActionFactory;
import com.adobe.pdfjt.pdf.interactive.action.PDFAdditionalActions;
import com.adobe.pdfjt.pdf.interactive.annotation.PDFAnnotation;
import com.adobe.pdfjt.pdf.interactive.annotation.PDFAnnotationIterator;
import com.adobe.pdfjt.pdf.interactive.annotation.PDFAppearance;
import com.adobe.pdfjt.pdf.interactive.forms.PDFField;
import com.adobe.pdfjt.pdf.interactive.forms.PDFInteractiveForm;
import com.adobe.pdfjt.services.pdfa2.PDFA2ConversionHandler;
import com.adobe.pdfjt.services.pdfa2.PDFA2ConversionOptions;
import com.adobe.pdfjt.services.pdfa2.PDFA2ValidationHandler;
import com.adobe.pdfjt.services.pdfa2.error.PDFA2ErrorSet;
import com.adobe.pdfjt.services.pdfa2.error.codes.PDFA2AbstractFieldErrorCode;
import com.adobe.pdfjt.services.pdfa2.error.codes.PDFA2FieldErrorActionNotAllowed;
import com.adobe.pdfjt.services.pdfa2.error.codes.PDFA2FieldErrorAdditionalActionsNotAllowed;
import com.adobe.pdfjt.services.pdfa2.error.codes.PDFA2FieldErrorAppearanceMissing;
import com.adobe.pdfjt.services.pdfa2.error.codes.PDFA2FieldErrorNeedAppearancesSet;
import com.adobe.pdfjt.services.pdfa2.error.codes.PDFA2FieldErrorPDFGeneralFailure;

import java.util.Iterator;

class FormFieldScanner {
   /**
    * A null form passes and fires no callbacks. If a field scan returns false, the method returns
    * before the error report and before endFormFieldTreeScan, so the errors collected up to then
    * are never reported.
    */
   static boolean scanForm(PDFInteractiveForm form, PDFA2ConversionOptions options, PDFA2ConversionHandler conversionHandler, PDFA2ValidationHandler errorHandler) throws PDFIOException, PDFSecurityException {
      if (form == null) {
         return true;
      } else if (!errorHandler.beginFormFieldTreeScan()) {
         return false;
      } else {
         PDFA2ErrorSet<PDFA2AbstractFieldErrorCode> formErrors = new PDFA2ErrorSet<>();

         try {
            if (form.getNeedAppearances()) {
               formErrors.addErrorCode(new PDFA2FieldErrorNeedAppearancesSet(form.getCosObject().getObjNum(), form.getCosObject().getObjGen()));
            }

            Iterator fieldIterator = form.iterator();

            while(fieldIterator.hasNext()) {
               PDFField field = (PDFField)fieldIterator.next();
               if (!scanField(field, options, conversionHandler, errorHandler, formErrors)) {
                  return false;
               }
            }
         } catch (PDFInvalidDocumentException e) {
            // Iteration stops at the first structural failure and the remaining fields are not
            // scanned. The failure is recorded under the form's object number, and the errors
            // gathered so far are still reported below.
            formErrors.addErrorCode(new PDFA2FieldErrorPDFGeneralFailure(form.getCosObject().getObjNum(), form.getCosObject().getObjGen()));
         }

         if (formErrors.hasErrors()) {
            if (!errorHandler.formFieldError(formErrors)) {
               return false;
            }
         }

         return errorHandler.endFormFieldTreeScan();
      }
   }

   /**
    * Adds this field's errors to the caller's formErrors instead of reporting them itself. It
    * returns false only when a handler callback asks to stop, and on that path endFormFieldScan is
    * not called.
    */
   static boolean scanField(PDFField field, PDFA2ConversionOptions options, PDFA2ConversionHandler conversionHandler, PDFA2ValidationHandler errorHandler, PDFA2ErrorSet<PDFA2AbstractFieldErrorCode> formErrors) throws PDFIOException, PDFSecurityException {
      if (field == null) {
         return true;
      } else if (!errorHandler.beginFormFieldScan(field)) {
         return false;
      } else {
         // These are read before the try block so that the catch block can tag a general failure
         // with them.
         int xRefStreamNumber = field.getCosObject().getObjNum();
         int xRefStreamVersion = field.getCosObject().getObjGen();

         try {
            if (field.hasAnnotations()) {
               // check becomes true once any one annotation already has an appearance, receives
               // one here, or needs none. That single annotation is enough for the whole field to
               // pass.
               boolean check = false;
               PDFAnnotationIterator annotationIter = field.getAnnotationsIterator();

               while(annotationIter.hasNext()) {
                  PDFAnnotation nextAnnotation = annotationIter.next();
                  PDFAppearance appearance = nextAnnotation.getAppearance();
                  double[] coordinates = nextAnnotation.getRect().getValues();
                  // Because && binds tighter than ||, the rectangle test counts as one case: both
                  // corners are equal. For example, [10 20 10 20] has neither width nor height and
                  // is skipped, while [10 20 10 50] still needs an appearance.
                  if (appearance != null || nextAnnotation.getSubtype() == ASName.k_Popup || coordinates[0] == coordinates[2] && coordinates[1] == coordinates[3]) {
                     check = true;
                     continue;
                  }

                  // The new appearance is attached only when the conversion handler fills it and
                  // returns true. With no handler, or a false answer, it goes unused and check
                  // stays as it was.
                  PDFAppearance newAppearance = PDFAppearance.newInstance(nextAnnotation.getPDFDocument());
                  if (conversionHandler != null && conversionHandler.getAnnotationAppearance(nextAnnotation, newAppearance)) {
                     nextAnnotation.setAppearance(newAppearance);
                     check = true;
                     if (!conversionHandler.annotationAppearanceSet(nextAnnotation)) {
                        return false;
                     }
                  }
               }

               if (!check) {
                  formErrors.addErrorCode(new PDFA2FieldErrorAppearanceMissing(xRefStreamNumber, xRefStreamVersion));
               }
            } else {
               formErrors.addErrorCode(new PDFA2FieldErrorAppearanceMissing(xRefStreamNumber, xRefStreamVersion));
            }

            if (field.getCosDictionary().containsKey(ASName.k_A)) {
               if (conversionHandler != null && options.getRemoveIllegalActions()) {
                  // The action is built from the entry before the entry is removed, so the handler
                  // still receives it.
                  PDFAction action = PDFActionFactory.getInstance(field.getCosDictionary().get(ASName.k_A));
                  field.getCosDictionary().remove(ASName.k_A);
                  if (!conversionHandler.illegalActionRemoved(action)) {
                     return false;
                  }
               } else {
                  formErrors.addErrorCode(new PDFA2FieldErrorActionNotAllowed(xRefStreamNumber, xRefStreamVersion));
               }
            }

            if (field.getAdditionalActions() != null) {
               if (conversionHandler != null && options.getRemoveIllegalAdditionalActions()) {
                  PDFAdditionalActions aa = field.getAdditionalActions();
                  // When the field's own dictionary holds no AA dictionary but additional actions
                  // were found and isAcrobatAnnotation is true, the entry is removed from the
                  // parent's dictionary instead.
                  if (field.getDictionaryDictionaryValue(ASName.k_AA) == null && field.isAcrobatAnnotation()) {
                     field.getParent().getCosDictionary().remove(ASName.k_AA);
                  } else {
                     field.getCosDictionary().remove(ASName.k_AA);
                  }

                  if (!conversionHandler.illegalAdditionalActionsRemoved(aa)) {
                     return false;
                  }
               } else {
                  formErrors.addErrorCode(new PDFA2FieldErrorAdditionalActionsNotAllowed(xRefStreamNumber, xRefStreamVersion));
               }
            }
         } catch (PDFInvalidDocumentException e) {
            // The remaining checks for this field are skipped, but endFormFieldScan is still
            // called below.
            formErrors.addErrorCode(new PDFA2FieldErrorPDFGeneralFailure(xRefStreamNumber, xRefStreamVersion));
         }

         return errorHandler.endFormFieldScan();
      }
   }
}
