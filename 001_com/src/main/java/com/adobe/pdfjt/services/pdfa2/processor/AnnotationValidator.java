/*
 * Checks each annotation on a page against PDF/A rules and, when a conversion handler is supplied,
 * repairs or removes what breaks them. checkPageAnnotations walks the page's annotation iterator,
 * marks the shared TransparencyState while each annotation is processed, and hands each one to
 * checkAnnotation, which tests subtype, flags, appearance dictionary, actions and additional
 * actions in that order. Problems are gathered into one error set per annotation and reported
 * through the validation handler at the end, while repairs are announced through the conversion
 * handler as they happen; a false return from any handler callback stops the whole scan. Normal
 * appearance streams are passed to XObjectProcessor to be validated as form XObjects, and
 * getActionErrorCode maps forbidden action types to error codes.
 */
package com.adobe.pdfjt.services.pdfa2.processor;

import com.adobe.pdfjt.core.cos.CosDictionary;
import com.adobe.pdfjt.core.cos.CosName;
import com.adobe.pdfjt.core.cos.CosObject;
import com.adobe.pdfjt.core.cos.CosStream;
import com.adobe.pdfjt.core.exceptions.PDFCosParseException;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.types.ASName;
import com.adobe.pdfjt.pdf.document.PDFResources;
import com.adobe.pdfjt.pdf.graphics.xobject.PDFXObjectForm;
import com.adobe.pdfjt.pdf.interactive.action.PDFAction;
import com.adobe.pdfjt.pdf.interactive.action.PDFActionNamed;
import com.adobe.pdfjt.pdf.interactive.action.PDFAdditionalActions;
import com.adobe.pdfjt.pdf.interactive.annotation.PDFAnnotation;
import com.adobe.pdfjt.pdf.interactive.annotation.PDFAnnotation3D;
import com.adobe.pdfjt.pdf.interactive.annotation.PDFAnnotationIterator;
import com.adobe.pdfjt.pdf.interactive.annotation.PDFAnnotationMovie;
import com.adobe.pdfjt.pdf.interactive.annotation.PDFAnnotationScreen;
import com.adobe.pdfjt.pdf.interactive.annotation.PDFAnnotationSound;
import com.adobe.pdfjt.pdf.interactive.annotation.PDFAnnotationText;
import com.adobe.pdfjt.pdf.interactive.annotation.PDFAnnotationWidget;
import com.adobe.pdfjt.pdf.interactive.annotation.PDFAppearance;
import com.adobe.pdfjt.pdf.interactive.forms.PDFFieldButton;
import com.adobe.pdfjt.pdf.page.PDFPage;
import com.adobe.pdfjt.services.pdfa2.PDFA2ConformanceLevel;
import com.adobe.pdfjt.services.pdfa2.PDFA2ConversionHandler;
import com.adobe.pdfjt.services.pdfa2.PDFA2ConversionOptions;
import com.adobe.pdfjt.services.pdfa2.PDFA2ValidationOptions;
import com.adobe.pdfjt.services.pdfa2.error.PDFA2ErrorSet;
import com.adobe.pdfjt.services.pdfa2.error.codes.PDFA2AbstractAnnotationErrorCode;
import com.adobe.pdfjt.services.pdfa2.error.codes.PDFA2AnnotationErrorAFEntryInAnnotationNotValid;
import com.adobe.pdfjt.services.pdfa2.error.codes.PDFA2AnnotationErrorActionGoTo3DViewNotAllowed;
import com.adobe.pdfjt.services.pdfa2.error.codes.PDFA2AnnotationErrorActionHideNotAllowed;
import com.adobe.pdfjt.services.pdfa2.error.codes.PDFA2AnnotationErrorActionImportDataNotAllowed;
import com.adobe.pdfjt.services.pdfa2.error.codes.PDFA2AnnotationErrorActionJavaScriptNotAllowed;
import com.adobe.pdfjt.services.pdfa2.error.codes.PDFA2AnnotationErrorActionLaunchNotAllowed;
import com.adobe.pdfjt.services.pdfa2.error.codes.PDFA2AnnotationErrorActionMovieNotAllowed;
import com.adobe.pdfjt.services.pdfa2.error.codes.PDFA2AnnotationErrorActionNoOpNotAllowed;
import com.adobe.pdfjt.services.pdfa2.error.codes.PDFA2AnnotationErrorActionNotAllowed;
import com.adobe.pdfjt.services.pdfa2.error.codes.PDFA2AnnotationErrorActionRenditionNotAllowed;
import com.adobe.pdfjt.services.pdfa2.error.codes.PDFA2AnnotationErrorActionResetFormNotAllowed;
import com.adobe.pdfjt.services.pdfa2.error.codes.PDFA2AnnotationErrorActionSetOCGStateNotAllowed;
import com.adobe.pdfjt.services.pdfa2.error.codes.PDFA2AnnotationErrorActionSetStateNotAllowed;
import com.adobe.pdfjt.services.pdfa2.error.codes.PDFA2AnnotationErrorActionSoundNotAllowed;
import com.adobe.pdfjt.services.pdfa2.error.codes.PDFA2AnnotationErrorActionTransNotAllowed;
import com.adobe.pdfjt.services.pdfa2.error.codes.PDFA2AnnotationErrorAdditionalActionsNotAllowed;
import com.adobe.pdfjt.services.pdfa2.error.codes.PDFA2AnnotationErrorAppearanceNotPresent;
import com.adobe.pdfjt.services.pdfa2.error.codes.PDFA2AnnotationErrorFlagHiddenSet;
import com.adobe.pdfjt.services.pdfa2.error.codes.PDFA2AnnotationErrorFlagInvisibleSet;
import com.adobe.pdfjt.services.pdfa2.error.codes.PDFA2AnnotationErrorFlagNoRotateNotSet;
import com.adobe.pdfjt.services.pdfa2.error.codes.PDFA2AnnotationErrorFlagNoViewSet;
import com.adobe.pdfjt.services.pdfa2.error.codes.PDFA2AnnotationErrorFlagNoZoomNotSet;
import com.adobe.pdfjt.services.pdfa2.error.codes.PDFA2AnnotationErrorFlagPrintNotSet;
import com.adobe.pdfjt.services.pdfa2.error.codes.PDFA2AnnotationErrorFlagToggleNoViewSet;
import com.adobe.pdfjt.services.pdfa2.error.codes.PDFA2AnnotationErrorFlagsMissing;
import com.adobe.pdfjt.services.pdfa2.error.codes.PDFA2AnnotationErrorNonNormalAppearancesPresent;
import com.adobe.pdfjt.services.pdfa2.error.codes.PDFA2AnnotationErrorNonPermittedNamedActionFound;
import com.adobe.pdfjt.services.pdfa2.error.codes.PDFA2AnnotationErrorNormalAppearanceAsStreamExpected;
import com.adobe.pdfjt.services.pdfa2.error.codes.PDFA2AnnotationErrorNormalAppearanceAsSubDictionaryExpected;
import com.adobe.pdfjt.services.pdfa2.error.codes.PDFA2AnnotationErrorNormalAppearanceMissing;
import com.adobe.pdfjt.services.pdfa2.error.codes.PDFA2AnnotationErrorNotAllowed;
import com.adobe.pdfjt.services.pdfa2.error.codes.PDFA2AnnotationErrorPDFGeneralFailure;
import com.adobe.pdfjt.services.pdfa2.error.codes.PDFA2AnnotationErrorUnknownUsed;

import java.util.HashSet;
import java.util.NoSuchElementException;

/**
 * Holds only static state and static methods; the subtype set below is filled once when the class
 * loads and is only read afterwards.
 */
class AnnotationValidator {
  /**
   * Subtypes accepted as they are; an annotation whose subtype is not in this set is removed or
   * reported by checkAnnotation. That includes one with no subtype at all, since null is never
   * added and HashSet.contains(null) is then false.
   */
  static private HashSet<ASName> allowedAnnotationSubtypes = new HashSet<ASName>();

  static {
    // Insertion order has no effect because the set is used only for membership tests.
    allowedAnnotationSubtypes.add(ASName.k_Text);
    allowedAnnotationSubtypes.add(ASName.k_Link);
    allowedAnnotationSubtypes.add(ASName.k_FreeText);
    allowedAnnotationSubtypes.add(ASName.k_Line);
    allowedAnnotationSubtypes.add(ASName.k_Square);
    allowedAnnotationSubtypes.add(ASName.k_Circle);
    allowedAnnotationSubtypes.add(ASName.k_Polygon);
    allowedAnnotationSubtypes.add(ASName.k_PolyLine);
    allowedAnnotationSubtypes.add(ASName.k_Highlight);
    allowedAnnotationSubtypes.add(ASName.k_Underline);
    allowedAnnotationSubtypes.add(ASName.k_Squiggly);
    allowedAnnotationSubtypes.add(ASName.k_StrikeOut);
    allowedAnnotationSubtypes.add(ASName.k_Stamp);
    allowedAnnotationSubtypes.add(ASName.k_Caret);
    allowedAnnotationSubtypes.add(ASName.k_Ink);
    allowedAnnotationSubtypes.add(ASName.k_Popup);
    allowedAnnotationSubtypes.add(ASName.k_FileAttachment);
    allowedAnnotationSubtypes.add(ASName.k_Widget);
    allowedAnnotationSubtypes.add(ASName.k_PrinterMark);
    allowedAnnotationSubtypes.add(ASName.k_TrapNet);
    allowedAnnotationSubtypes.add(ASName.k_Watermark);
    allowedAnnotationSubtypes.add(ASName.k_Redact);
  }

  /**
   * Returns false as soon as the validation or conversion handler asks to stop, and true
   * otherwise. A null page also returns true, and in that case no handler is called.
   */
  static boolean checkPageAnnotations(PDFPage page,
                                      DocumentProcessor documentProcessor,
                                      PDFResources parentResources,
                                      PDFA2ConformanceLevel targetPDFAPartConformance,
                                      PDFA2ConversionOptions conversionOptions,
                                      TrackingConversionHandler conversionHandler,
                                      PDFA2ValidationOptions validationOptions,
                                      TrackingValidationHandler validationHandler,
                                      TransparencyState transparencyState) throws PDFIOException, PDFSecurityException {
    if (page == null)
      return true;

    // The begin and end scan calls bracket every per-annotation call; a false from either one ends
    // the scan with false.
    if (!validationHandler.beginAnnotationsScan())
      return false;

    // validate annotations
    try {
      PDFAnnotationIterator annotationIterator = page.getAnnotationsIterator();
      while (annotationIterator.hasNext()) {
        PDFAnnotation annotation = annotationIterator.next();

        // The flag is raised for each annotation and cleared in the finally block, so an exception
        // or early return while checking one annotation never leaves later content treated as
        // annotation content.
        transparencyState.setAnnotationBeingProcessed(true);
        try {
          // checkAnnotation may remove the current annotation through this same iterator, so it is
          // handed the live iterator and not the annotation alone.
          if (!checkAnnotation(annotation,
                               annotationIterator,
                               documentProcessor,
                               parentResources,
                               targetPDFAPartConformance,
                               conversionOptions,
                               conversionHandler,
                               validationOptions,
                               validationHandler,
                               transparencyState))
            return false;
        } finally {
          transparencyState.setAnnotationBeingProcessed(false);
        }
      }
    } catch (PDFInvalidDocumentException e) {
      // The try wraps the whole loop, so a failure here stops checking the rest of this page's
      // annotations. The error names no annotation, hence the null subtype and zero object
      // numbers. If the handler accepts the error, the scan still ends normally through
      // endAnnotationsScan.
      if (!validationHandler.annotationError(new PDFA2ErrorSet<>(new PDFA2AnnotationErrorPDFGeneralFailure(null, 0, 0, 0))))
        return false;
    } catch (NoSuchElementException ex) {
      /*
       if there was a problem parsing an annotation dictionary report a general failure.
       */
      if (ex.getCause() instanceof PDFCosParseException) {
        // Only iterator failures caused by a parse error become a general failure; any other
        // NoSuchElementException is rethrown unchanged.
        if (!validationHandler.annotationError(new PDFA2ErrorSet<>(new PDFA2AnnotationErrorPDFGeneralFailure(null, 0, 0, 0))))
          return false;
      } else {
        throw ex;
      }
    }

    if (!validationHandler.endAnnotationsScan())
      return false;

    return true;
  }

  /**
   * Validates the specified annotation.
   *
   * @param annotation          the annotation
   * @param annotationIterator  the iterator the annotation came from; used to remove it
   * @param parentResources     the resources passed on when validating the normal appearance stream
   * @return true to continue validating this and any other remaining annotations; otherwise false
   */
  static boolean checkAnnotation(PDFAnnotation annotation,
                                 PDFAnnotationIterator annotationIterator,
                                 DocumentProcessor documentProcessor,
                                 PDFResources parentResources,
                                 PDFA2ConformanceLevel targetPDFAPartConformance,
                                 PDFA2ConversionOptions conversionOptions,
                                 TrackingConversionHandler conversionHandler,
                                 PDFA2ValidationOptions validationOptions,
                                 TrackingValidationHandler validationHandler,
                                 TransparencyState transparencyState) throws PDFIOException, PDFSecurityException, PDFInvalidDocumentException {
    // A null annotation is skipped without any begin or end callback.
    if (annotation == null)
      return true;

    if (!validationHandler.beginAnnotationScan(annotation))
      return false;

    // Every problem found for this annotation is collected here and reported in one
    // annotationError call at the end, and only if at least one was found.
    PDFA2ErrorSet annotationErrors = new PDFA2ErrorSet<>();

    // Set up annotation error parameters.
    int annotObjNum = annotation.getCosObject().getObjNum();
    int annotObjGen = annotation.getCosObject().getObjGen();
    // flags and subtype start as -1 and null, so an error raised before they are read, for example
    // by getFlags itself, is still reported with these placeholder values.
    int flags = -1;
    String subtype = null;
    try {
      flags = annotation.getFlags();
      subtype = (annotation.getSubtype() != null) ? annotation.getSubtype().asString() : null;

      // A false result from collectFileSpecs for the annotation's associated files records an AF
      // error. This check runs only when the target is level 3b.
      if (targetPDFAPartConformance == PDFA2ConformanceLevel.Level_3b) { // AF entry is checked by PDF/A-3b only.
        if (!documentProcessor.collectFileSpecs(annotation.getAssociatedFiles())) {
          annotationErrors.addErrorCode(
              new PDFA2AnnotationErrorAFEntryInAnnotationNotValid(subtype, flags, annotObjNum, annotObjGen));
        }
      }

      // Example: a Sound annotation is not in the set. With a conversion handler and removal
      // enabled it is dropped; otherwise it gets a NotAllowed error. A subtype the library has no
      // class for gets UnknownUsed instead.
      if (!allowedAnnotationSubtypes.contains(annotation.getSubtype())) {
        // conversionHandler is tested before conversionOptions is read. conversionOptions may
        // therefore be null only in validation-only runs, where the handler is null, and the same
        // order is kept for every repair below.
        if ((conversionHandler != null)
            && (conversionOptions.getRemoveIllegalAnnotations())) {
          // After removal the method returns at once, so no further checks run on this annotation
          // and errors already gathered, such as an AF error, are not reported.
          annotationIterator.remove();
          if (!conversionHandler.illegalAnnotationRemoved(annotation))
            return false;
          // The scan still ends through endAnnotationScan, so begin and end calls stay paired for
          // the removed annotation.
          return validationHandler.endAnnotationScan();
        } else {
          // known but forbidden subtypes such as Sound or Movie get their own error
          if ((annotation instanceof PDFAnnotationSound)
              || (annotation instanceof PDFAnnotationMovie)
              || (annotation instanceof PDFAnnotation3D)
              || (annotation instanceof PDFAnnotationScreen)) {
            annotationErrors.addErrorCode(new PDFA2AnnotationErrorNotAllowed(subtype, flags, annotObjNum, annotObjGen));
          } else {  // If not allowed and not one of those subtypes
            annotationErrors.addErrorCode(new PDFA2AnnotationErrorUnknownUsed(subtype, flags, annotObjNum, annotObjGen));
          }
        }
      } else {
        /*
        The F key is required for every annotation except popups.
         */
        if ((annotation.getSubtype() != ASName.k_Popup) && !annotation.hasFlags()) {
          if ((conversionHandler != null)
              && (conversionOptions.getOverrideAnnotationFlags())) {
            // With no F entry the current flags are taken as 0, so the required flags are built
            // from scratch.
            if (!applyRequiredFlags(annotation, 0, conversionHandler))
              return false;
          } else {
            annotationErrors.addErrorCode(new PDFA2AnnotationErrorFlagsMissing(subtype, flags, annotObjNum, annotObjGen));
          }
        } else {  // flags is present
          if (annotation.hasFlags()) {
            int currentFlags = flags;
            // Each flag rule below does one of two things. It marks the annotation for removal
            // when the matching remove option is on and a handler exists; otherwise it adds an
            // error to the local errorSet. Removal takes priority over every collected error, so
            // one removable violation discards the others. Example: Print clear and Hidden set,
            // with only removeHiddenAnnots on, gives a PrintNotSet error plus a removal mark, and
            // the annotation is removed without reporting it.
            boolean hasInvalidCurrentFlags = false;

            // check the flag values; collect errors or mark the annotation for removal
            PDFA2ErrorSet errorSet = new PDFA2ErrorSet<>();
            // Print
            if ((currentFlags & PDFAnnotation.kPrint) != PDFAnnotation.kPrint) {
              if ((conversionHandler != null)
                  && (conversionOptions.getRemoveNonPrintableAnnots())) {
                hasInvalidCurrentFlags = true;
              } else {
                errorSet.addErrorCode(new PDFA2AnnotationErrorFlagPrintNotSet(subtype, flags, annotObjNum, annotObjGen));
              }
            }
            // Invisible
            if ((currentFlags & PDFAnnotation.kInvisible) == PDFAnnotation.kInvisible) {
              if ((conversionHandler != null)
                  && (conversionOptions.getRemoveInvisibleAnnots())) {
                hasInvalidCurrentFlags = true;
              } else {
                errorSet.addErrorCode(new PDFA2AnnotationErrorFlagInvisibleSet(subtype, flags, annotObjNum, annotObjGen));
              }
            }
            // Hidden
            if ((currentFlags & PDFAnnotation.kHidden) == PDFAnnotation.kHidden) {
              if ((conversionHandler != null)
                  && (conversionOptions.getRemoveHiddenAnnots())) {
                hasInvalidCurrentFlags = true;
              } else {
                errorSet.addErrorCode(new PDFA2AnnotationErrorFlagHiddenSet(subtype, flags, annotObjNum, annotObjGen));
              }
            }
            // ToggleNoView
            if ((currentFlags & PDFAnnotation.kToggleNoView) == PDFAnnotation.kToggleNoView) {
              if ((conversionHandler != null)
                  && (conversionOptions.getRemoveToggleNoViewAnnots())) {
                hasInvalidCurrentFlags = true;
              } else {
                errorSet.addErrorCode(new PDFA2AnnotationErrorFlagToggleNoViewSet(subtype, flags, annotObjNum, annotObjGen));
              }
            }
            // NoView
            if ((currentFlags & PDFAnnotation.kNoView) == PDFAnnotation.kNoView) {
              if ((conversionHandler != null)
                  && (conversionOptions.getRemoveNoViewAnnots())) {
                hasInvalidCurrentFlags = true;
              } else {
                errorSet.addErrorCode(new PDFA2AnnotationErrorFlagNoViewSet(subtype, flags, annotObjNum, annotObjGen));
              }
            }
            // NoZoom and NoRotate are required only on Text annotations; other subtypes may leave
            // them clear.
            if (annotation instanceof PDFAnnotationText) {
              // NoZoom
              if ((currentFlags & PDFAnnotation.kNoZoom) != PDFAnnotation.kNoZoom) {
                if ((conversionHandler != null)
                    && (conversionOptions.getRemoveTextAnnotsWithZoom())) {
                  hasInvalidCurrentFlags = true;
                } else {
                  errorSet.addErrorCode(new PDFA2AnnotationErrorFlagNoZoomNotSet(subtype, flags, annotObjNum, annotObjGen));
                }
              }
              // NoRotate
              if ((currentFlags & PDFAnnotation.kNoRotate) != PDFAnnotation.kNoRotate) {
                if ((conversionHandler != null)
                    && (conversionOptions.getRemoveTextAnnotsWithRotate())) {
                  hasInvalidCurrentFlags = true;
                } else {
                  errorSet.addErrorCode(new PDFA2AnnotationErrorFlagNoRotateNotSet(subtype, flags, annotObjNum, annotObjGen));
                }
              }
            }

            if (hasInvalidCurrentFlags) {
              // hasInvalidCurrentFlags is only ever set when conversionHandler is non-null, so the
              // handler call below always has a handler. As with a removed subtype, no further
              // checks run.
              annotationIterator.remove();
              if (!conversionHandler.annotWithInvalidFlagValueRemoved(annotation))
                return false;

              return validationHandler.endAnnotationScan();
            } else if (errorSet.hasErrors()) {
              // The flag errors are either all fixed at once by rewriting the flags or all
              // reported together; they are never split. Example: Print clear, no removal option,
              // override on leads applyRequiredFlags to set Print, and no error is recorded.
              if ((conversionHandler != null)
                  && (conversionOptions.getOverrideAnnotationFlags())) {
                if (!applyRequiredFlags(annotation, currentFlags, conversionHandler)) {
                  return false;
                }
              } else {
                annotationErrors.mergeErrorSet(errorSet);
              }
            }
          }
        }

        // If there is no appearance dictionary, the handler is asked for a default
        // appearance which is inserted into the document if one is supplied.
        // Popups, links and annotations with an empty rectangle need no appearance.
        double[] rectArray = annotation.getRect().getValues();

        // The rectangle counts as empty only when both x values are equal and both y values are
        // equal. For example, [10 10 10 50] has zero width yet still needs an appearance, while
        // [10 10 10 10] does not.
        PDFAppearance APNDict = annotation.getAppearance();

        // An appearance is required for any subtype other than Popup and Link whose rectangle is
        // not empty.
        if ((annotation.getSubtype() != ASName.k_Popup) &&
            (annotation.getSubtype() != ASName.k_Link) &&
            ((rectArray[0] != rectArray[2]) || (rectArray[1] != rectArray[3])) && (APNDict == null)) {
          // create a new appearance dictionary.
          PDFAppearance annotAppearance;

          // A blank PDFAppearance is created before asking the handler, which fills it in. If the
          // handler declines or no handler exists, the blank object is discarded and an
          // AppearanceNotPresent error is recorded.
          annotAppearance = PDFAppearance.newInstance(annotation.getPDFDocument());
          // if the handler supplies an annotation appearance then use it
          if ((conversionHandler != null) && conversionHandler.getAnnotationAppearance(annotation, annotAppearance)) {
            annotation.setAppearance(annotAppearance);
            if (!conversionHandler.annotationAppearanceSet(annotation))
              return false;
          } else {
            annotationErrors.addErrorCode(new PDFA2AnnotationErrorAppearanceNotPresent(subtype, flags, annotObjNum, annotObjGen));
          }
        }
        else if (APNDict != null) {
          // Set when the handler replaces the whole appearance dictionary. APNDict still points to
          // the old dictionary afterwards, so the Down and Rollover checks further on are skipped
          // for it.
          boolean developerSuppliesAppearances = false;

          // An empty dictionary is dropped only when no appearance is needed and a handler exists,
          // and no handler callback reports the drop. An empty dictionary where an appearance is
          // needed goes on to the missing-N repair or error instead.
          if (APNDict.isEmpty() &&
              ((annotation.getSubtype() == ASName.k_Popup) ||
                  (annotation.getSubtype() == ASName.k_Link) || ((rectArray[0] == rectArray[2]) && (rectArray[1] == rectArray[3]))) &&
              (conversionHandler != null)) {
            // empty appearance dictionary where none is required, remove it.
            annotation.removeAppearance();
          } else {
            if (!APNDict.dictionaryContains(ASName.k_N)) {
              PDFAppearance annotAppearance;

              annotAppearance = PDFAppearance.newInstance(annotation.getPDFDocument());
              // if the handler supplies an annotation appearance then use it
              if ((conversionHandler != null) && (conversionHandler.getAnnotationAppearance(annotation, annotAppearance))) {
                developerSuppliesAppearances = true;
                // The handler's appearance replaces the existing dictionary as a whole, not just
                // its N entry.
                annotation.setAppearance(annotAppearance);

                if (!conversionHandler.annotationAppearanceSet(annotation)) {
                  return false;
                }


              } else {
                annotationErrors.addErrorCode(new PDFA2AnnotationErrorNormalAppearanceMissing(subtype, flags, annotObjNum, annotObjGen));
              }
            } else {  // N entry exists so check its contents
              CosDictionary APCosDict = APNDict.getCosDictionary();
              CosObject APNStream = APCosDict.get(ASName.k_N);
              // A widget whose field is a button must have N as a sub-dictionary of state
              // appearances; every other annotation must have N as a single stream.
              if (annotation.getSubtype() == ASName.k_Widget && ((PDFAnnotationWidget) annotation).getField() instanceof PDFFieldButton) {
                // 6: dictionary
                if (APNStream.getType() != CosObject.t_Dictionary) {
                  annotationErrors.addErrorCode(new PDFA2AnnotationErrorNormalAppearanceAsSubDictionaryExpected(subtype, flags, annotObjNum, annotObjGen));
                }
              } else {
                // 7: stream
                if (APNStream.getType() != CosObject.t_Stream) {
                  // a sub-dictionary may be replaced by the single or currently selected stream it holds
                  if (conversionHandler != null && APNStream instanceof CosDictionary) {
                    // Attempted only during conversion. If a stream is found, it is written back
                    // into the AP dictionary under N before the type is checked again.
                    CosObject streamEntry = getStreamFromDictionary((CosDictionary) APNStream, annotation);
                    if (streamEntry instanceof CosStream) {
                      APNStream = streamEntry;
                      // Storing the stream under N replaces the sub-dictionary, so any other
                      // states it held are no longer reachable from N.
                      APCosDict.put(ASName.k_N, APNStream);
                      if (!conversionHandler.normalAPDictConvertedToStream(annotation)) {
                        return false;
                      }
                    }
                  }
                  // The type is checked again because the substitution may not have happened:
                  // there may be no handler, several states with no usable AS entry, or a chosen
                  // entry that is not a stream.
                  if (APNStream.getType() != CosObject.t_Stream) {
                    annotationErrors.addErrorCode(new PDFA2AnnotationErrorNormalAppearanceAsStreamExpected(subtype, flags, annotObjNum, annotObjGen));
                  }
                }
              }

              // if it's a valid stream then validate it like a form.
              if (APNStream.getType() == CosObject.t_Stream) {
                // Any N that is a stream at this point is validated like a form XObject against
                // the parent resources, including one substituted above or a stream used by a
                // button widget; a false result stops the scan.
                PDFXObjectForm formXObject = PDFXObjectForm.getInstance(APNStream);
                if (!XObjectProcessor.processXObject(
                    ASName.k_N,
                    formXObject,
                    documentProcessor,
                    parentResources,
                    targetPDFAPartConformance,
                    conversionOptions,
                    conversionHandler,
                    validationOptions,
                    validationHandler,
                    null,
                    transparencyState))
                  return false;
              }
            }

            // unless the handler supplied a new appearance, check for down/rollover appearances.
            if (!developerSuppliesAppearances) {
              // either one must cause non-normal error
              if (APNDict.dictionaryContains(ASName.k_D) || APNDict.dictionaryContains(ASName.k_R)) {
                // Down and Rollover are removed one at a time, each with its own callback, so a
                // dictionary holding both produces two notifications. Without the option, one
                // NonNormalAppearancesPresent error covers both.
                if ((conversionHandler != null)
                    && (conversionOptions.getRemoveNonNormalAnnotApperances())) {

                  if (APNDict.dictionaryContains(ASName.k_D)) {
                    APNDict.removeValue(ASName.k_D);
                    if (!conversionHandler.nonNormalAnnotAppearanceRemoved(annotation, ASName.k_D))
                      return false;
                  }
                  if (APNDict.dictionaryContains(ASName.k_R)) {
                    APNDict.removeValue(ASName.k_R);
                    if (!conversionHandler.nonNormalAnnotAppearanceRemoved(annotation, ASName.k_R))
                      return false;
                  }
                } else {
                  annotationErrors.addErrorCode(new PDFA2AnnotationErrorNonNormalAppearancesPresent(subtype, flags, annotObjNum, annotObjGen));
                }
              }
            }
          }
        }

        if (annotation.hasAction()) {
          // Make sure only permitted actions are used.
          if (!(annotation instanceof PDFAnnotationWidget)) {
            // Widgets are left out of this walk because any action on a widget is handled by the
            // block below. The whole action tree is walked, so a forbidden action reached from a
            // permitted one is also caught.
            PDFAction.TreeIterator actionIterator = annotation.getAction().treeIterator();
            while (actionIterator.hasNext()) {
              PDFAction action = actionIterator.next();
              ASName action_type = action.getSubtype();

              if (action_type == ASName.k_Named) {
                // only page navigation named actions are permitted
                ASName namedType = ((PDFActionNamed) action).getName();
                // Names are compared by reference, the same way as the k_ constants. Example: a
                // Named action for NextPage passes, while one for Print is either removed or
                // reported with its name.
                if ((namedType != ASName.create("NextPage")) && (namedType != ASName.create("PrevPage")) &&
                    (namedType != ASName.create("FirstPage")) && (namedType != ASName.create("LastPage"))) {
                  if ((conversionHandler != null)
                      && (conversionOptions.getRemoveIllegalActions())) {
                    // Removing A drops the annotation's entire action, permitted parts included.
                    // Iteration continues over the tree already obtained, so each further illegal
                    // action in it triggers another removal call and callback.
                    annotation.removeValue(ASName.k_A);
                    if (!conversionHandler.illegalActionRemoved(action))
                      return false;
                  } else
                    annotationErrors.addErrorCode(new PDFA2AnnotationErrorNonPermittedNamedActionFound((namedType != null) ? namedType.toString() : null, subtype, flags, annotObjNum, annotObjGen));
                }
              } else {
                // A null result means the action type is permitted here, for example GoTo or URI,
                // which getActionErrorCode does not list.
                PDFA2AbstractAnnotationErrorCode disallowedActionCode = getActionErrorCode(action_type, annotObjNum, annotObjGen, flags, subtype);
                if (disallowedActionCode != null) {
                  if ((conversionHandler != null)
                      && (conversionOptions.getRemoveIllegalActions())) {
                    annotation.removeValue(ASName.k_A);
                    if (!conversionHandler.illegalActionRemoved(action)) {
                      return false;
                    }
                  } else {
                    annotationErrors.addErrorCode(disallowedActionCode);
                  }
                }
              }
            }
          }

          // if a Widget sub-type possesses an A entry record an error
          if (annotation instanceof PDFAnnotationWidget) {
            // For widgets the type of action does not matter: any A entry is either removed or
            // reported with one ActionNotAllowed error.
            if ((conversionHandler != null)
                && (conversionOptions.getRemoveIllegalActions())) {
              // The action is read before removal so the handler receives the object that was
              // taken out.
              PDFAction oldAction = annotation.getAction();
              annotation.removeValue(ASName.k_A);
              if (!conversionHandler.illegalActionRemoved(oldAction))
                return false;
            } else {
              annotationErrors.addErrorCode(new PDFA2AnnotationErrorActionNotAllowed(subtype, flags, annotObjNum, annotObjGen));
            }
          }
        }

        // Additional actions are not permitted on widget annotations.
        if (annotation instanceof PDFAnnotationWidget) {
          // Only widget annotations are checked for AA; other subtypes keep their additional
          // actions untouched here.
          PDFAdditionalActions AADict = annotation.getAdditionalActions();
          if (AADict != null) {
            if ((conversionHandler != null)
                && (conversionOptions.getRemoveIllegalAdditionalActions())) {
              // remove the addition actions from this dictionary.
              annotation.getCosDictionary().remove(ASName.k_AA);
              // call handler
              if (!conversionHandler.illegalAdditionalActionsRemoved(AADict))
                return false;
            } else
              annotationErrors.addErrorCode(new PDFA2AnnotationErrorAdditionalActionsNotAllowed(subtype, flags, annotObjNum, annotObjGen));
          }
        }
      }
    } catch (PDFInvalidDocumentException e) {
      // A document error part-way through keeps any errors already collected and adds a general
      // failure tagged with whatever subtype and flags had been read by then.
      annotationErrors.addErrorCode(new PDFA2AnnotationErrorPDFGeneralFailure(subtype, flags, annotObjNum, annotObjGen));
    } catch (NoSuchElementException ex) {
      /*
       if there was a problem parsing the annotation dictionary mark the annotation.
       */
      if (ex.getCause() instanceof PDFCosParseException) {
        // Same parse-error rule as in checkPageAnnotations; any other NoSuchElementException is
        // rethrown.
        annotationErrors.addErrorCode(new PDFA2AnnotationErrorPDFGeneralFailure(subtype, flags, annotObjNum, annotObjGen));
      } else {
        throw ex;
      }
    }

    // The error set is reported only when it is non-empty. If the handler rejects it, the method
    // returns false and endAnnotationScan is not called.
    if (annotationErrors.hasErrors() && !validationHandler.annotationError(annotationErrors))
      return false;

    return validationHandler.endAnnotationScan();
  }

  /**
   * Picks the stream that can stand in for a sub-dictionary of appearance states, or returns null
   * when none can. With a single entry, that entry's value is used whatever its key; with several,
   * the annotation's AS name selects the entry. Example: {/On s1 /Off s2} with AS /Off gives s2,
   * while the same dictionary without AS, or with an AS that is not a name, gives null.
   */
  private static CosObject getStreamFromDictionary(CosDictionary dictionary, PDFAnnotation annot)
      throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
    CosObject target = null;
    if (dictionary.size() == 1) {
      target = dictionary.get((ASName) dictionary.getKeys().get(0));
    } else if (annot.dictionaryContains(ASName.k_AS)) {
      CosObject asEntry = annot.getCosDictionary().get(ASName.k_AS);
      if (asEntry instanceof CosName) {
        target = dictionary.get(((CosName) asEntry).nameValue());
      }
    }
    // A chosen entry that is not a stream, such as a nested dictionary, also yields null, so the
    // caller keeps its StreamExpected error.
    return (target instanceof CosStream) ? target : null;
  }


  /**
   * Applies the required flags based on the annotation's current flags.
   *
   * @param annotation        the annotation whose flags are set
   * @param currentFlags      the annotation's current flags
   * @param conversionHandler the handler notified of the change
   * @return true to continue processing; otherwise false
   */
  private static boolean applyRequiredFlags(PDFAnnotation annotation, int currentFlags, PDFA2ConversionHandler conversionHandler) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
    // set Print and clear Invisible, Hidden, NoView and ToggleNoView
    // text annotations also get NoZoom and NoRotate
    int newFlags = ((currentFlags | PDFAnnotation.kPrint) & ~0x123);
    // The masks change only the bits named in the comment above; all other bits of currentFlags
    // are carried over unchanged.
    if (annotation instanceof PDFAnnotationText) {
      newFlags |= 0x18;
    }

    // When the flags already meet the requirements, nothing is written and the handler is not
    // called, so the method returns true with no side effect.
    if (newFlags != currentFlags) {
      annotation.setFlags(newFlags);
      if (!conversionHandler.annotationFlagsSet(annotation, currentFlags, newFlags)) {
        return false;
      }
    }
    return true;
  }

  /**
   * Maps an action subtype to the error code for a forbidden action, or returns null when the type
   * is allowed. Named actions get null here because the caller checks their names separately.
   */
  public static PDFA2AbstractAnnotationErrorCode getActionErrorCode(ASName actionSubtype, int annotObjNum, int annotObjGen, int flags, String subtype) {
    if (actionSubtype == ASName.k_Launch)
      return new PDFA2AnnotationErrorActionLaunchNotAllowed(subtype, flags, annotObjNum, annotObjGen);
    if (actionSubtype == ASName.k_Sound)
      return new PDFA2AnnotationErrorActionSoundNotAllowed(subtype, flags, annotObjNum, annotObjGen);
    if (actionSubtype == ASName.k_Movie)
      return new PDFA2AnnotationErrorActionMovieNotAllowed(subtype, flags, annotObjNum, annotObjGen);
    if (actionSubtype == ASName.k_ResetForm)
      return new PDFA2AnnotationErrorActionResetFormNotAllowed(subtype, flags, annotObjNum, annotObjGen);
    if (actionSubtype == ASName.k_ImportData)
      return new PDFA2AnnotationErrorActionImportDataNotAllowed(subtype, flags, annotObjNum, annotObjGen);
    if (actionSubtype == ASName.k_Hide)
      return new PDFA2AnnotationErrorActionHideNotAllowed(subtype, flags, annotObjNum, annotObjGen);
    if (actionSubtype == ASName.k_SetOCGState)
      return new PDFA2AnnotationErrorActionSetOCGStateNotAllowed(subtype, flags, annotObjNum, annotObjGen);
    if (actionSubtype == ASName.k_Rendition)
      return new PDFA2AnnotationErrorActionRenditionNotAllowed(subtype, flags, annotObjNum, annotObjGen);
    if (actionSubtype == ASName.k_Trans)
      return new PDFA2AnnotationErrorActionTransNotAllowed(subtype, flags, annotObjNum, annotObjGen);
    if (actionSubtype == ASName.k_GoTo3DView)
      return new PDFA2AnnotationErrorActionGoTo3DViewNotAllowed(subtype, flags, annotObjNum, annotObjGen);
    if (actionSubtype == ASName.k_JavaScript)
      return new PDFA2AnnotationErrorActionJavaScriptNotAllowed(subtype, flags, annotObjNum, annotObjGen);
    // The last two checks compare strings case-insensitively and accept both hyphenated and
    // unhyphenated spellings, e.g. "SetState" or "NOP". actionSubtype must be non-null by this
    // point, since asString is called on it.
    String actionSubtypeString = actionSubtype.asString();
    if ("set-state".equalsIgnoreCase(actionSubtypeString) ||
        "setstate".equalsIgnoreCase(actionSubtypeString))
      return new PDFA2AnnotationErrorActionSetStateNotAllowed(subtype, flags, annotObjNum, annotObjGen);
    if ("no-op".equalsIgnoreCase(actionSubtypeString) ||
        "nop".equalsIgnoreCase(actionSubtypeString))
      return new PDFA2AnnotationErrorActionNoOpNotAllowed(subtype, flags, annotObjNum, annotObjGen);

    // Every other type, including GoTo, URI and Named, gets no error code.
    return null;
  }
}
