package com.adobe.pdfjt.services.pdfa.processor;

import com.adobe.pdfjt.core.cos.CosDictionary;
import com.adobe.pdfjt.core.cos.CosName;
import com.adobe.pdfjt.core.cos.CosObject;
import com.adobe.pdfjt.core.cos.CosStream;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.types.ASName;
import com.adobe.pdfjt.pdf.document.PDFCatalog;
import com.adobe.pdfjt.pdf.document.PDFResources;
import com.adobe.pdfjt.pdf.graphics.colorspaces.PDFICCProfile;
import com.adobe.pdfjt.pdf.graphics.optionalcontent.PDFOCObject;
import com.adobe.pdfjt.pdf.graphics.xobject.PDFXObjectForm;
import com.adobe.pdfjt.pdf.interactive.action.PDFAction;
import com.adobe.pdfjt.pdf.interactive.action.PDFActionNamed;
import com.adobe.pdfjt.pdf.interactive.action.PDFAdditionalActions;
import com.adobe.pdfjt.pdf.interactive.annotation.PDFAnnotation;
import com.adobe.pdfjt.pdf.interactive.annotation.PDFAnnotationIterator;
import com.adobe.pdfjt.pdf.interactive.annotation.PDFAnnotationList;
import com.adobe.pdfjt.pdf.interactive.annotation.PDFAnnotationMarkup;
import com.adobe.pdfjt.pdf.interactive.annotation.PDFAnnotationPopup;
import com.adobe.pdfjt.pdf.interactive.annotation.PDFAnnotationText;
import com.adobe.pdfjt.pdf.interactive.annotation.PDFAnnotationUnknown;
import com.adobe.pdfjt.pdf.interactive.annotation.PDFAnnotationWidget;
import com.adobe.pdfjt.pdf.interactive.annotation.PDFAppearance;
import com.adobe.pdfjt.pdf.interchange.prepress.PDFOutputIntent;
import com.adobe.pdfjt.pdf.interchange.prepress.PDFOutputIntentsList;
import com.adobe.pdfjt.pdf.page.PDFPage;
import com.adobe.pdfjt.services.pdfa.PDFAConformanceLevel;
import com.adobe.pdfjt.services.pdfa.PDFAConversionHandler;
import com.adobe.pdfjt.services.pdfa.PDFAConversionOptions;
import com.adobe.pdfjt.services.pdfa.PDFAErrorSetAnnotation;
import com.adobe.pdfjt.services.pdfa.PDFAValidationHandler;
import com.adobe.pdfjt.services.pdfa.PDFAValidationOptions;
import com.adobe.pdfjt.services.pdfa.error.PDFAAnnotationErrorCode;

import java.awt.color.ColorSpace;
import java.util.HashSet;
import java.util.Iterator;

class AnnotationChecker
{
  /**
   * Annotation subtypes accepted for PDF/A. Any other subtype is removed or reported as
   * annotNotAllowed.
   */
  private static HashSet allowedSubtypes = new HashSet();

  static
  {

    allowedSubtypes.add(ASName.k_Text);
    allowedSubtypes.add(ASName.k_Link);
    allowedSubtypes.add(ASName.k_FreeText);
    allowedSubtypes.add(ASName.k_Line);
    allowedSubtypes.add(ASName.k_Square);
    allowedSubtypes.add(ASName.k_Circle);
    allowedSubtypes.add(ASName.k_Highlight);
    allowedSubtypes.add(ASName.k_Underline);
    allowedSubtypes.add(ASName.k_Squiggly);
    allowedSubtypes.add(ASName.k_StrikeOut);
    allowedSubtypes.add(ASName.k_Stamp);
    allowedSubtypes.add(ASName.k_Ink);
    allowedSubtypes.add(ASName.k_Popup);
    allowedSubtypes.add(ASName.k_Widget);
    allowedSubtypes.add(ASName.k_PrinterMark);
    allowedSubtypes.add(ASName.k_TrapNet);
  }

  /**
   * Scans one page's annotations. A non-null conversionHandler selects conversion (repair) mode,
   * otherwise only validation is done. A false return means the caller must stop scanning. A null
   * page is skipped and returns true.
   */
  static boolean scanPageAnnotations(
    PDFPage page,
    DocumentProcessor dp,
    PDFResources pageRsrc,
    PDFAConformanceLevel level,
    PDFAConversionOptions conversionOptions,
    PDFAConversionHandler conversionHandler,
    PDFAValidationOptions validationOptions,
    PDFAValidationHandler validationHandler)
    throws PDFIOException, PDFSecurityException
  {
    boolean continueScanning = true;
    if (page == null)
    {
      return continueScanning;
    }
    continueScanning = validationHandler.beginAnnotationsScan();
    if (continueScanning == false)
    {
      return continueScanning;
    }
    try
    {
      // Queue Of Popup annots to be removed if corresponding parent annotation has
      // off Optional Content.
      HashSet offOCPopupAnnotSet = null;
      // The queue exists only in conversion mode. It stays null during validation, and every add
      // to it is on a conversion-only path.
      if (conversionHandler != null)
      {
        offOCPopupAnnotSet = new HashSet();
      }
      PDFAnnotationIterator iter = page.getAnnotationsIterator();
      while (iter.hasNext())
      {
        PDFAnnotation annot = iter.next();
        continueScanning = scanAnnotation(
          annot,
          iter,
          offOCPopupAnnotSet,
          dp,
          pageRsrc,
          level,
          conversionOptions,
          conversionHandler,
          validationOptions,
          validationHandler);
        // Stopping early skips both the queued popup removal and endAnnotationsScan.
        if (continueScanning == false)
        {
          return continueScanning;
        }
      }
      // Remove the off ocg Popup annotations
      if (conversionHandler != null && !offOCPopupAnnotSet.isEmpty())
      {
        PDFAnnotationList annotList = page.getAnnotationList();
        Iterator iterator = offOCPopupAnnotSet.iterator();
        while (iterator.hasNext())
        {
          PDFAnnotation annot = (PDFAnnotation) iterator.next();
          // A queued annotation may already be gone, for example when it was itself removed during
          // the scan, so membership is checked before removal.
          if (annotList.contains(annot))
          {
            annotList.remove(annot);
          }
        }
      }
    }
    catch (PDFInvalidDocumentException e)
    {
      PDFAErrorSetAnnotation annotSet = new PDFAErrorSetAnnotation(PDFAAnnotationErrorCode.pdfGeneralFailure);
      if (validationHandler.annotationError(annotSet) == false)
      {
        continueScanning = false;
      }
    }
    if (continueScanning == false)
    {
      return continueScanning;
    }
    continueScanning = validationHandler.endAnnotationsScan();

    return continueScanning;
  }

  /**
   * Checks one annotation and, in conversion mode, repairs or removes it. A false return means
   * stop. Paths that remove the annotation return early, so later checks do not run on it.
   */
  static boolean scanAnnotation(
    PDFAnnotation annot,
    PDFAnnotationIterator iterator,
    HashSet offOCPopupAnnotSet,
    DocumentProcessor documentProcessor,
    PDFResources pageRsrc,
    PDFAConformanceLevel level,
    PDFAConversionOptions conversionOptions,
    PDFAConversionHandler conversionHandler,
    PDFAValidationOptions validationOptions,
    PDFAValidationHandler validationHandler)
    throws PDFIOException, PDFSecurityException
  {
    boolean continueScanning = true;
    if (annot == null)
    {
      return continueScanning;
    }
    continueScanning = validationHandler.beginAnnotationScan(annot);
    if (continueScanning == false)
    {
      return continueScanning;
    }
    // Errors are collected for the whole annotation and reported once, through annotationError, at
    // the end.
    PDFAErrorSetAnnotation annotErrorSet = new PDFAErrorSetAnnotation();
    try
    {
      ASName subtypeName = annot.getSubtype();
      //  See if subtype is allowed in PDF/A
      boolean allowed = allowedSubtypes.contains(subtypeName);
      if (!allowed)
      {
        // Subtype not allowed in PDF/A
        // See if removal of annotations is allowed, and if so
        // remove the annotation and log it
        if (conversionHandler != null
          && conversionOptions.getRemoveIllegalAnnotations())
        {
          // This removes the annotation just returned by next() from the page's list. The scan of
          // this annotation then ends without recording any errors.
          iterator.remove();
          continueScanning =
            conversionHandler.illegalAnnotationRemoved(annot);
          if (continueScanning == false)
          {
            return continueScanning;
          }
          else
          {
            continueScanning = validationHandler.endAnnotationScan();
            return continueScanning;
          }
        }
        else
        {
          annotErrorSet.addErrorCode(
            PDFAAnnotationErrorCode.annotNotAllowed);
        }
      }
      else
      {
        // Subtype is allowed in PDF/A
        if (PDFOCObject.hasOC(annot))
        {
          // Optional Content not allowed in PDF/A
          // See if PDFA Conversion and removal of optional content is allowed
          if (conversionHandler != null
            && conversionOptions.getRemoveOptionalContent())
          {
            // See if the annot has OCG or OCMD objects
            PDFOCObject oco = PDFOCObject.getOC(annot);
            boolean visible = documentProcessor.isVisible(oco);
            if (visible == false)
            {
              if (annot instanceof PDFAnnotationMarkup)
              {
                // If the markup annot has a popup annotation which
                // may not have been processed add it to the queue.
                PDFAnnotationMarkup markupAnnot =
                  (PDFAnnotationMarkup) annot;
                if (markupAnnot.hasPopup()
                  && null != offOCPopupAnnotSet)
                {
                  // The popup may come earlier or later in the page list than its parent, so it is
                  // queued rather than removed now.
                  offOCPopupAnnotSet.add(markupAnnot.getPopup());
                }
              }
              else if (annot instanceof PDFAnnotationPopup)
              {
                // If the parent has not yet processed then
                // add it to the queue
                PDFAnnotationPopup popupAnnot =
                  (PDFAnnotationPopup) annot;
                if (popupAnnot.hasParent())
                {
                  offOCPopupAnnotSet.add(popupAnnot.getParent());
                }
              }
              // OCG or OCMD is off so remove annotation
              iterator.remove();
              // This path returns the handler's answer directly, without calling
              // endAnnotationScan.
              continueScanning =
                conversionHandler.annotWithOffOCRemoved(annot);
              return continueScanning;
            }
            else
            {
              // OCG or OCMD is set on so remove only the OC entry
              // Notify the adapter about the occurence
              PDFOCObject.removeOC(annot);
              continueScanning =
                conversionHandler.annotOnOCEntryRemoved(annot, oco);
              if (continueScanning == false)
              {
                return continueScanning;
              }
            }
          }
          else
          {
            annotErrorSet.addErrorCode(
              PDFAAnnotationErrorCode.annotIsOptionalContent);
          }
        }
        if (annot instanceof PDFAnnotationMarkup)
        {
          PDFAnnotationMarkup markupAnnot = (PDFAnnotationMarkup) annot;
          if (markupAnnot.hasOpacity())
          {
            Number opacity = markupAnnot.getOpacity();
            // Any opacity other than 1.0 is reported, for example 0.5. An integer 1 passes because
            // it is compared as a double. Opacity is never corrected, even during conversion.
            if (opacity != null && opacity.doubleValue() != 1.0)
            {
              annotErrorSet.addErrorCode(
                PDFAAnnotationErrorCode.markupAnnotHasNonAllowedOpacity);
            }
          }
        }
        // Hidden, Invisible and NoView flags not allowed in PDF/A
        if (conversionHandler != null)
        {
          int oldFlags = 0;
          if (annot.hasFlags())
          {
            oldFlags = annot.getFlags();
          }

          boolean hideAnnot = false;
          // If the Invisible flag is set and the option to remove non standard
          // invisible annotations is on, remove the annotation if it is
          // not of a standard annotation type
          if ((oldFlags & PDFAnnotation.kInvisible) == PDFAnnotation.kInvisible)
          {
            if (conversionOptions.getRemoveInvisibleNonStandardAnnots()
              && annot instanceof PDFAnnotationUnknown)
            {
              hideAnnot = true;
            }
          }
          if ((oldFlags & PDFAnnotation.kHidden) == PDFAnnotation.kHidden
            && conversionOptions.getRemoveHiddenAnnots())
          {
            hideAnnot = true;
          }
          if ((oldFlags & PDFAnnotation.kNoView) == PDFAnnotation.kNoView
            && conversionOptions.getRemoveNoViewAnnots())
          {
            hideAnnot = true;
          }
          if (hideAnnot)
          {
            //OK, the annotation is hidden, invisible or noview
            // so we can remove the annotation entirely
            iterator.remove();
            continueScanning =
              conversionHandler.invisibleHiddenOrNoViewAnnotRemoved(annot);
            if (continueScanning == false)
            {
              return continueScanning;
            }
            continueScanning = validationHandler.endAnnotationScan();
            return continueScanning;
          }

          // If not removing set the Print flag and unset
          // the Invisible, Hidden, NoView flag
          // While setting these bits remember that
          // the NoZoom(bit 4) and NoRotate(bit 5) bits are only
          // set for Text annotations
          if (conversionOptions.getOverrideAnnotationFlags()
            || !annot.hasFlags())
          {
            // Clear the invisible, hidden and noview bits
            int newFlags = (oldFlags | PDFAnnotation.kPrint) & (~(PDFAnnotation.kInvisible | PDFAnnotation.kHidden | PDFAnnotation.kNoView));
            // Set the NoZoom, NoRotate flags
            if (annot instanceof PDFAnnotationText)
            {
              newFlags = newFlags | PDFAnnotation.kNoZoom | PDFAnnotation.kNoRotate;
            }
            // Flags are written and reported only when they change, so an annotation that already
            // complies raises no annotationFlagsSet event.
            if (newFlags != oldFlags)
            {
              annot.setFlags(newFlags);
              continueScanning =
                conversionHandler.annotationFlagsSet(
                  annot,
                  oldFlags,
                  newFlags);
              if (continueScanning == false)
              {
                return continueScanning;
              }
            }
          }
        }
        else
        {
          // A missing F entry is an error in validation, because Print must be set.
          if (annot.hasFlags())
          {
            int flags = annot.getFlags();
            // Check the print bit
            if ((flags & PDFAnnotation.kPrint) != PDFAnnotation.kPrint)
            {
              annotErrorSet.addErrorCode(
                PDFAAnnotationErrorCode.annotFlagPrintNotSet);
            }
            // Check the hidden bit
            if ((flags & PDFAnnotation.kHidden) == PDFAnnotation.kHidden)
            {
              annotErrorSet.addErrorCode(
                PDFAAnnotationErrorCode.annotFlagHiddenSet);
            }
            // Check the Invisible bit
            if ((flags & PDFAnnotation.kInvisible) == PDFAnnotation.kInvisible)
            {
              annotErrorSet.addErrorCode(
                PDFAAnnotationErrorCode.annotFlagInvisibleSet);
            }
            // Check the NoView bit
            if ((flags & PDFAnnotation.kNoView) == PDFAnnotation.kNoView)
            {
              annotErrorSet.addErrorCode(
                PDFAAnnotationErrorCode.annotFlagNoViewSet);
            }
            if (annot instanceof PDFAnnotationText)
            {
              if ((flags & PDFAnnotation.kNoZoom) != PDFAnnotation.kNoZoom)
              {
                annotErrorSet.addErrorCode(
                  PDFAAnnotationErrorCode.textAnnotFlagNoZoomNotSet);
              }
              if ((flags & PDFAnnotation.kNoRotate) != PDFAnnotation.kNoRotate)
              {
                annotErrorSet.addErrorCode(
                  PDFAAnnotationErrorCode.textAnnotFlagNoRotateNotSet);
              }
            }
          }
          else
          {
            annotErrorSet.addErrorCode(
              PDFAAnnotationErrorCode.annotFlagsMissing);
          }
        } // if-else (conversionHandler != null)

        // Color entries (C or IC) require the document to have a PDF/A output intent with a
        // qualifying destination profile.
        if (annot.dictionaryContains(ASName.k_C)
          || annot.dictionaryContains(ASName.k_IC))
        {
          PDFAErrorSetAnnotation colErrorSet =
            checkOutputIntents(annot);
          if (colErrorSet.hasErrors())
          {
            if (conversionHandler != null)
            {
              PDFOutputIntent pdfaOI =
                conversionOptions.getPDFAOutputIntent();
              // If the client set the output intent and is
              // requesting to overwrite the PDF/A
              // OutputIntent, let's try setting it now

              // also, ensure that if we have already tried setting the outputIntent...we don't
              // try this again yet...
              if (pdfaOI != null
                && conversionOptions.overWritePDFAOutputIntentSet()
                && !documentProcessor.outputIntentSet)
              {
                // Set the PDF/A output intent
                PDFOutputIntentsList oiList =
                  PDFOutputIntentsList.newInstance(documentProcessor.document);
                oiList.add(pdfaOI);
                PDFCatalog catalog =
                  documentProcessor.document.requireCatalog();
                catalog.setOutputIntents(oiList);
                // Notify the adapter
                conversionHandler.pdfaOutputIntentSet(pdfaOI);
                // Now the thing is, is the PDF conformant?
                // Let's see if that is the case
                PDFAErrorSetAnnotation colErrorSet1 =
                  checkOutputIntents(annot);
                if (colErrorSet1.hasErrors())
                {
                  // Let's feed those errors back to the main error set
                  annotErrorSet.mergeErrorSet(colErrorSet1);

                }
              }
              else
              {
                // No install was attempted, so the original output intent errors stand.
                annotErrorSet.mergeErrorSet(colErrorSet);
              }
            }
            else
            {
              annotErrorSet.mergeErrorSet(colErrorSet);
            }
          }
        }

        // Normal Appearance stream needs to be present
        // The normal appearance stream may be an appearance dictionary
        // with states
        // If the Normal appearance stream is present it may have
        // resources that may not be available
        // We'll process the Xobject as if it is called directly from the page
        // Let's get the normal appearance
        PDFAppearance app = annot.getAppearance();
        // An annotation with no appearance dictionary at all records no appearance error here.
        if (app != null)
        {
          if (app.dictionaryContains(ASName.k_N))
          {
            // Check if the appearance dictionary contains a state info
            CosObject obj = app.getCosDictionary().get(ASName.k_N);
            // During validation a state dictionary is never resolved, so an N dictionary is
            // reported as normalAppearanceMissing.
            if (!(obj instanceof CosStream) && conversionHandler != null)
            {
              if (obj instanceof CosDictionary)
              {
                // Normal appearance stream is an appearance dictionary
                // Get the XObjectForm which will be a state object
                CosObject stateObj = null;
                CosDictionary stateDict = (CosDictionary) obj;
                // A state dictionary with exactly one entry uses that entry. Otherwise the
                // annotation's AS name selects the state, and if neither yields a stream the
                // appearance is reported as missing.
                if (stateDict.size() == 1)
                {
                  stateObj = stateDict.get(stateDict.getKeys().get(0));
                }
                else if (annot.dictionaryContains(ASName.k_AS))
                {
                  // Next see if the AS value in the annot dict is the key for the N dict
                  CosObject obj2 = annot.getCosDictionary().get(ASName.k_AS);
                  if (obj2 instanceof CosName)
                  {
                    CosName annotAppState = (CosName) obj2;
                    stateObj = stateDict.get(annotAppState.nameValue());
                  }
                }
                // At this point if stateObj is a CosStream that is our appearance
                if (stateObj instanceof CosStream)
                {
                  // Set the obj to be the new normal appearance
                  obj = stateObj;
                  // Set the current N in the Appearance dictionary to use
                  app.getCosDictionary().put(ASName.k_N, obj);
                  // Now let's notify the adapter about this conversion
                  boolean cont =
                    conversionHandler.normalAPDictConvertedToStream(annot);
                  if (cont == false)
                  {
                    return cont;
                  }
                }

              }
            } // if obj is not stream

            // If after above processing the normal appearance is not a stream
            if (obj.getType() != CosObject.t_Stream)
            {
              annotErrorSet.addErrorCode(PDFAAnnotationErrorCode.normalAppearanceMissing);
            }
            else
            {
              // The normal appearance form is validated against the page's resources, as if the
              // page drew it directly.
              PDFXObjectForm xObj = PDFXObjectForm.getInstance(obj);
              boolean cont =
                XObjectValidator.processXObject(
                  ASName.k_N,
                  xObj,
                  documentProcessor,
                  pageRsrc,
                  level,
                  conversionOptions,
                  conversionHandler,
                  validationOptions,
                  validationHandler);
              if (cont == false)
              {
                return cont;
              }
            }
          }
          else
          {
            annotErrorSet.addErrorCode(PDFAAnnotationErrorCode.normalAppearanceMissing);
          }

          // Other appearances D and R may be defined

          if (app.dictionaryContains(ASName.k_D)
            || app.dictionaryContains(ASName.k_R))
          {

            if (conversionHandler != null && conversionOptions.getRemoveNonNormalAnnotApperances())
            {
              if (app.dictionaryContains(ASName.k_D))
              {
                app.removeValue(ASName.k_D);
                boolean cont = conversionHandler.nonNormalAnnotAppearanceRemoved(annot, ASName.k_D);
                if (cont == false)
                {
                  return cont;
                }
              }
              if (app.dictionaryContains(ASName.k_R))
              {
                app.removeValue(ASName.k_R);
                boolean cont = conversionHandler.nonNormalAnnotAppearanceRemoved(annot, ASName.k_R);
                if (cont == false)
                {
                  return cont;
                }
              }
            }
            else
            {
              annotErrorSet.addErrorCode(PDFAAnnotationErrorCode.nonNormalAppearancesPresent);
            }
          }
        }

        // Actions of some/any types are not allowed

        if (annot.hasAction())
        {
          // In case the Annot has actions ensure that
          // these are not of the illegal types.
          // Only non-widget annotations have their action tree traversed;
          // widget annotation actions are not allowed at all.
          if (!(annot instanceof PDFAnnotationWidget))
          {
            // The tree iterator also visits actions chained from the first one, so every action in
            // the chain is checked.
            PDFAction.TreeIterator treeItr =
              annot.getAction().treeIterator();
            while (treeItr.hasNext())
            {
              PDFAction action = treeItr.next();
              ASName actionType = action.getSubtype();
              PDFAAnnotationErrorCode code = null;
              if (actionType == ASName.k_Named)
              {
                // Need to see what the type is
                PDFActionNamed nameAction = (PDFActionNamed) action;
                ASName nameActionVal = nameAction.getName();
                // These comparisons use ==, so they rely on ASName giving the same instance for
                // the same name. Only these four page-navigation names are accepted.
                if (nameActionVal == ASName.create("NextPage")
                  || nameActionVal == ASName.create("PrevPage")
                  || nameActionVal == ASName.create("FirstPage")
                  || nameActionVal == ASName.create("LastPage"))
                {
                  // Allowed do nothing
                }
                else
                {
                  if (conversionHandler != null
                    && conversionOptions.getRemoveIllegalActions())
                  {
                    // Removing A drops the whole chain, but iteration continues over the chain
                    // already fetched. A later illegal action in it triggers another removal and
                    // another illegalActionRemoved call.
                    annot.removeValue(ASName.k_A);
                    boolean cont =
                      conversionHandler.illegalActionRemoved(action);
                    if (cont == false)
                    {
                      return cont;
                    }
                  }
                  else
                  {
                    annotErrorSet.addErrorCode(
                      PDFAAnnotationErrorCode.namedActionNotAllowed);
                  }
                }
              }
              else if (null != (code = PDFAAnnotationErrorCode.getErrorCode(actionType)))
              {
                if (conversionHandler != null
                  && conversionOptions.getRemoveIllegalActions())
                {
                  annot.removeValue(ASName.k_A);
                  boolean cont =
                    conversionHandler.illegalActionRemoved(action);
                  if (cont == false)
                  {
                    return cont;
                  }
                }
                else
                {
                  annotErrorSet.addErrorCode(code);
                }
              }
            }
          }
          else
          {
            // This is a Widget Annotation
            // Widget annotation actions are specifically not allowed
            if (conversionHandler != null
              && conversionOptions.getRemoveIllegalActions())
            {
              PDFAction action = annot.getAction();
              annot.removeValue(ASName.k_A);
              boolean cont = conversionHandler.illegalActionRemoved(action);
              if (cont == false)
              {
                return cont;
              }
            }
            else
            {
              annotErrorSet.addErrorCode(PDFAAnnotationErrorCode.actionNotAllowed);
            }
          } // if annotation is a widget 
        } // if annotation has an action

        // Widget annotations may not have additional actions
        if (annot instanceof PDFAnnotationWidget)
        {
          PDFAdditionalActions aa = annot.getAdditionalActions();
          if (aa != null)
          {
            if (conversionHandler != null && conversionOptions.getRemoveIllegalAdditionalActions())
            {
              annot.getCosDictionary().remove(ASName.k_AA);
              boolean cont = conversionHandler.illegalAdditionalActionsRemoved(aa);
              if (cont == false)
              {
                return cont;
              }
            }
            else
            {
              annotErrorSet.addErrorCode(PDFAAnnotationErrorCode.additionalActionsNotAllowed);
            }
          }
        }
      }
    }
    catch (PDFInvalidDocumentException e)
    {
      annotErrorSet.addErrorCode(
        PDFAAnnotationErrorCode.pdfGeneralFailure);
    }
    if (annotErrorSet.hasErrors())
    {
      // If the handler declines to continue, endAnnotationScan is skipped.
      if (validationHandler.annotationError(annotErrorSet) == false)
      {
        continueScanning = false;
      }
    }
    if (continueScanning == false)
    {
      return continueScanning;
    }
    continueScanning = validationHandler.endAnnotationScan();
    return continueScanning;
  }

  /**
   * Collects output intent errors for colored annotations: no intent list, a PDF/A intent without
   * a destination profile, or no PDF/A intent whose profile has color space type 5. The same code
   * may be added more than once.
   */
  private static PDFAErrorSetAnnotation checkOutputIntents(
    PDFAnnotation annot)
    throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
  {
    // Check and ensure that Output intents are kosher
    PDFAErrorSetAnnotation annotErrorSet = new PDFAErrorSetAnnotation();
    PDFCatalog catalog = annot.getPDFDocument().requireCatalog();
    PDFOutputIntentsList oiList = catalog.getOutputIntents();
    if (oiList == null)
    {
      annotErrorSet.addErrorCode(PDFAAnnotationErrorCode.rgbPDFA1DestOuputProfileNotFound);
    }
    else
    {
      // Go thru' the list and check if an icc profile with nominal DeviceRGB colorspace
      // exists for a PDF/A output intent
      Iterator oiItr = oiList.iterator();
      boolean rgbDestProfFound = false;
      while (oiItr.hasNext())
      {
        PDFOutputIntent oi = (PDFOutputIntent) oiItr.next();
        // Ensure that the colorspace is device rgb and subtype is pdfa, else record an error
        if (oi.getSubType().equals(OutputIntentConstants.pdfaOutputIntentName))
        {
          PDFICCProfile profStream = oi.getDestOutputProfile();
          if (profStream == null)
          {
            annotErrorSet.addErrorCode(PDFAAnnotationErrorCode.rgbPDFA1DestOuputProfileNotFound);
          }
          else
          {
            if (profStream.getColorSpace().getType() == ColorSpace.TYPE_RGB)
            {
              rgbDestProfFound = true;
            }
          }
        }
      }
      if (!rgbDestProfFound)
      {
        annotErrorSet.addErrorCode(PDFAAnnotationErrorCode.rgbPDFA1DestOuputProfileNotFound);
      }
    }
    return annotErrorSet;
  }

}
