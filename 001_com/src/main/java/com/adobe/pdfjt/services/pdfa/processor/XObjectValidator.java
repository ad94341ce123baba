/*
 * Validates XObjects against PDF/A rules and, when a conversion handler is present, repairs some
 * violations in place. processXObjects decides which names of an XObject map to visit and keeps
 * the document's cycle detector's stack in step with the traversal. It calls processXObject for
 * each name. processXObject brackets its work with beginXObjectScan and endXObjectScan on the
 * validation handler, collects findings for one XObject in a PDFAErrorSetXObject, and reports them
 * in a single xObjectError call. Every handler callback returns a boolean; false means stop, and
 * that false is returned straight up through both methods. Form XObject content is handed to
 * ContentProcessor with the same options and handlers.
 */
package com.adobe.pdfjt.services.pdfa.processor;

import com.adobe.pdfjt.core.cos.CosArray;
import com.adobe.pdfjt.core.cos.CosObject;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.types.ASName;
import com.adobe.pdfjt.pdf.content.Content;
import com.adobe.pdfjt.pdf.content.XObjectsCycleDetector;
import com.adobe.pdfjt.pdf.document.PDFResources;
import com.adobe.pdfjt.pdf.graphics.colorspaces.PDFColorSpace;
import com.adobe.pdfjt.pdf.graphics.colorspaces.PDFColorSpaceDeviceCMYK;
import com.adobe.pdfjt.pdf.graphics.colorspaces.PDFColorSpaceDeviceGray;
import com.adobe.pdfjt.pdf.graphics.colorspaces.PDFColorSpaceDeviceRGB;
import com.adobe.pdfjt.pdf.graphics.colorspaces.PDFColorSpaceMap;
import com.adobe.pdfjt.pdf.graphics.colorspaces.PDFRenderingIntent;
import com.adobe.pdfjt.pdf.graphics.optionalcontent.PDFOCObject;
import com.adobe.pdfjt.pdf.graphics.xobject.PDFXObject;
import com.adobe.pdfjt.pdf.graphics.xobject.PDFXObjectForm;
import com.adobe.pdfjt.pdf.graphics.xobject.PDFXObjectImage;
import com.adobe.pdfjt.pdf.graphics.xobject.PDFXObjectMap;
import com.adobe.pdfjt.pdf.graphics.xobject.PDFXObjectPostScript;
import com.adobe.pdfjt.pdf.utils.ContentUtil;
import com.adobe.pdfjt.services.pdfa.PDFAConformanceLevel;
import com.adobe.pdfjt.services.pdfa.PDFAConversionHandler;
import com.adobe.pdfjt.services.pdfa.PDFAConversionOptions;
import com.adobe.pdfjt.services.pdfa.PDFAErrorSetXObject;
import com.adobe.pdfjt.services.pdfa.PDFAValidationHandler;
import com.adobe.pdfjt.services.pdfa.PDFAValidationOptions;
import com.adobe.pdfjt.services.pdfa.common.PDFXobjectImageColorSpaceAdapter;
import com.adobe.pdfjt.services.pdfa.error.PDFAXObjectErrorCode;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

class XObjectValidator {
  /**
   * Returns true when there is nothing to visit or every XObject passed through its handlers. It
   * returns false as soon as any callback asks to stop. resourcesXObjectMap names the XObjects to
   * visit when unused-resource validation is off.
   */
  static boolean processXObjects(PDFXObjectMap xobjects_,
                                 Set resourcesXObjectMap, DocumentProcessor docProcessor_,
                                 PDFResources xpResources,
                                 PDFAConformanceLevel conformanceLevel,
                                 PDFAConversionOptions conversionOptions,
                                 PDFAConversionHandler conversionHandler_,
                                 PDFAValidationOptions validationOptions,
                                 PDFAValidationHandler validationHandler_)
          throws PDFIOException, PDFSecurityException,
          PDFInvalidDocumentException {
    if (xobjects_ == null || xobjects_.isEmpty()) {
      return true;
    }

    // Analyze and convert embedded XObjects

    // Use this object to detect cyclic dependencies, if any.
    XObjectsCycleDetector cycleDetector = XObjectsCycleDetector.getInstance(xobjects_.getPDFDocument());

    // A copy of the names to visit is built before the loop. With unused-resource validation on,
    // every key in the map is visited. Otherwise only the given names are visited. With neither,
    // the method returns true without visiting anything.
    List<ASName> xobjectsTobeProcessed = new ArrayList<ASName>();
    // Process all XObjects when unused resources are validated, otherwise only the given ones.
    if (validationOptions.validateUnusedResourcesEnabled()) {
      xobjectsTobeProcessed.addAll(xobjects_.keySet());
    } else if (resourcesXObjectMap != null && !resourcesXObjectMap.isEmpty()) {
        xobjectsTobeProcessed.addAll(resourcesXObjectMap) ;
    } else{
      return true;
    }
    for (Iterator<ASName> iterator = xobjectsTobeProcessed.iterator();
         iterator.hasNext(); ) {
      ASName name = iterator.next();
      PDFXObject xo = xobjects_.get(name);
      // A cycle aborts the whole scan with an exception rather than a false return, because
      // callers treat false as a handler's request to stop.
      if (cycleDetector.cycleDetected(xo)) {
        throw new PDFInvalidDocumentException(
                "Cyclic dependency found while processing xobjects.");
      }
      // push happens before processing and pop happens in finally. This keeps the detector's stack
      // balanced when processXObject returns false or throws.
      cycleDetector.push(xo);
      try {
        if (!processXObject(name, xo, docProcessor_, xpResources,
                conformanceLevel, conversionOptions, conversionHandler_,
                validationOptions, validationHandler_)) {
          return false;
        }
      } finally {
        cycleDetector.pop();
      }
    }

    return true;
  }

  /**
   * Returns false when a handler callback asks to stop, and otherwise the result of
   * endXObjectScan. A null XObject counts as passing and triggers no handler calls.
   */
  static boolean processXObject(ASName name, PDFXObject xo,
                                DocumentProcessor docProcessor_,
                                PDFResources xObjectResources,
                                PDFAConformanceLevel conformanceLevel,
                                PDFAConversionOptions conversionOptions,
                                PDFAConversionHandler conversionHandler_,
                                PDFAValidationOptions validationOptions,
                                PDFAValidationHandler validationHandler_)
          throws PDFIOException, PDFSecurityException {
    if (xo == null) {
      return true;
    }

    // If the handler declines the scan, the method returns at once: no checks run and
    // endXObjectScan is not called.
    if (!validationHandler_.beginXObjectScan(name, xo)) {
      return false;
    }
    PDFAErrorSetXObject pdfaErrorSet = new PDFAErrorSetXObject();
    try {
      // Optional content is checked only when the catalog has OCProperties and the XObject carries
      // an OC entry.
      if (xo.getPDFDocument().requireCatalog().getOCProperties() != null &&
              PDFOCObject.hasOC(xo)) {
        if (conversionHandler_ != null && conversionOptions.getRemoveOptionalContent()) {
          PDFOCObject oc = PDFOCObject.getOC(xo);
          // If true, remove OC entry from the XObject. Conversion fails for non-visible optional contents.
          if (docProcessor_.isVisible(oc)) {
            PDFOCObject.removeOC(xo);
            if (!conversionHandler_.xObjectOnOCEntryRemoved(xo, oc)) {
              return false;
            }
          } else {
            pdfaErrorSet.addErrorCode(PDFAXObjectErrorCode.xObjectIsOptionalContent);
            docProcessor_.collectOcGroups(oc);
          }
        } else {
          // Reached when validating only or when OC removal is not enabled; the finding is
          // reported without any change.
          pdfaErrorSet.addErrorCode(PDFAXObjectErrorCode.xObjectIsOptionalContent);
        }
      }
      if (xo instanceof PDFXObjectForm) {
        if (!MetadataProcessor.processDictionaryXMP(xo, conversionHandler_)) {
          pdfaErrorSet.addErrorCode(PDFAXObjectErrorCode.objectXMPMetadataInvalid);
        }
        PDFXObjectForm form = (PDFXObjectForm) xo;
        // A reference XObject gets only this error. The transparency, OPI and PS checks and
        // content processing are skipped for it.
        if (form.isReferenceXObject()) {
          pdfaErrorSet.addErrorCode(PDFAXObjectErrorCode.referenceXObjectNotAllowed);
        } else {
          // A transparency group is reported but never repaired here.
          if (form.isGroupXObject() &&
                  form.getGroup().getSubType() == ASName.k_Transparency) {
            pdfaErrorSet.addErrorCode(PDFAXObjectErrorCode.transparencyGroupNotAllowed);
          }
          // OPI dictionaries are not allowed.
          if (form.dictionaryContains(ASName.k_OPI)) {
            if (conversionHandler_ != null && conversionOptions.getRemoveXObjectOPI()) {
              form.removeValue(ASName.k_OPI);
              if (!conversionHandler_.opiRemovedFromXObject(form)) {
                return false;
              }
            } else {
              pdfaErrorSet.addErrorCode(PDFAXObjectErrorCode.opiNotAllowed);
            }
          }
          // PS attribute is not allowed.
          if (form.getCosDictionary().containsKey(ASName.k_Subtype2)
                  && form.getDictionaryNameValue(ASName.k_Subtype2).
                  equals(ASName.k_PS)) {
            if (conversionHandler_ != null && conversionOptions.getRemoveFormXObjectPSData()) {
              form.removeValue(ASName.k_Subtype2);
              if (!conversionHandler_.psRemovedFromXObject(form, ASName.k_Subtype2)) {
                return false;
              }
            } else {
              pdfaErrorSet.addErrorCode(PDFAXObjectErrorCode.subtype2ValueNotAllowed);
            }
          }
          // PS dictionary is not allowed.
          if (form.getCosDictionary().containsKey(ASName.k_PS)) {
            if (conversionHandler_ != null && conversionOptions.getRemoveFormXObjectPSData()) {
              form.removeValue(ASName.k_PS);
              if (!conversionHandler_.psRemovedFromXObject(form, ASName.k_PS)) {
                return false;
              }
            } else {
              pdfaErrorSet.addErrorCode(PDFAXObjectErrorCode.psNotAllowed);
            }
          }
          
          // The first argument is true when converting, so ContentUtil can prepare the content for
          // changes.
          Content xoContent = ContentUtil.getContent(conversionHandler_ != null, form, xObjectResources);
          if (xoContent != null) {
              if (    !ContentProcessor.process(xoContent, form, null, docProcessor_, conformanceLevel,
	                  conversionOptions, conversionHandler_,
	                  validationOptions, validationHandler_))
	                return false;
	          else{
	        	  // After a successful pass during conversion, non-empty resources that
	        	  // ContentProcessor detached from the form are written back onto it.
	        	  if (conversionHandler_ != null && xoContent.resourcesDetached() && !xoContent.getResources().isEmpty())
	              {
	            	  form.setResources(xoContent.getResources());
	              }
	          }
          }
        }
      } else if (xo instanceof PDFXObjectImage) {
        if (!MetadataProcessor.processDictionaryXMP(xo, conversionHandler_)) {
          pdfaErrorSet.addErrorCode(PDFAXObjectErrorCode.objectXMPMetadataInvalid);
        }
        PDFXObjectImage image = (PDFXObjectImage) xo;
        if (image.dictionaryContains(ASName.k_Alternates)) {
          if (conversionHandler_ != null && conversionOptions.getRemoveImageAlternates()) {
            image.removeValue(ASName.k_Alternates);
            if (!conversionHandler_.alternatesRemovedFromImage(image)) {
              return false;
            }
          } else {
            pdfaErrorSet.addErrorCode(PDFAXObjectErrorCode.alternateImagesNotAllowed);
          }
        }
        if (image.dictionaryContains(ASName.k_OPI)) {
          if (conversionHandler_ != null && conversionOptions.getRemoveXObjectOPI()) {
            image.removeValue(ASName.k_OPI);
            if (!conversionHandler_.opiRemovedFromXObject(image)) {
              return false;
            }
          } else {
            pdfaErrorSet.addErrorCode(PDFAXObjectErrorCode.opiNotAllowed);
          }
        }
        // Only an explicit true value of Interpolate is a violation; a false entry is left alone.
        if (image.dictionaryContains(ASName.k_Interpolate) &&
                (image.getDictionaryBooleanValue(ASName.k_Interpolate) == true)) {
          if (conversionHandler_ != null && conversionOptions.getRemoveIllegalInterpolation()) {
            image.removeValue(ASName.k_Interpolate);
            if (!conversionHandler_.illegalInterpolationRemoved()) {
              return false;
            }
          } else {
            pdfaErrorSet.addErrorCode(PDFAXObjectErrorCode.interpolationNotAllowed);
          }
        }
        // An intent outside OutputIntentConstants.renderingIntents is replaced with the configured
        // override when converting. The handler receives both the old and new values. With no
        // override, the intent is reported.
        if (image.dictionaryContains(ASName.k_Intent)) {
          if (!OutputIntentConstants.renderingIntents.contains(
                  image.getIntent())) {
            if (conversionHandler_ != null && conversionOptions.getOverrideRenderingIntent() != null) {
              ASName oldIntent = image.getIntent();
              PDFRenderingIntent overrideRenderingIntent = conversionOptions.getOverrideRenderingIntent();
              image.setIntent(overrideRenderingIntent.getValue());
              if (!conversionHandler_.renderingIntentOverridden(oldIntent, overrideRenderingIntent.getValue())) {
                return false;
              }
            } else {
              pdfaErrorSet.addErrorCode(PDFAXObjectErrorCode.renderingIntentValueNotAllowed);
            }
          }
        }
        // Soft mask dictionary is not allowed.
        if (image.dictionaryContains(ASName.k_SMask)) {
          pdfaErrorSet.addErrorCode(PDFAXObjectErrorCode.softMaskNotAllowed);
        }
        // images with more than 8 bpc are not allowed.
        if (image.dictionaryContains(ASName.k_BitsPerComponent) &&
                image.getBitsPerComponent() > 8) {
          pdfaErrorSet.addErrorCode(PDFAXObjectErrorCode.imageWithMoreThan8BPCNotAllowed);
        }
        // These record whether xObjectResources' color space map already holds DefaultRGB,
        // DefaultCMYK or DefaultGray.
        boolean hasRGB = false, hasCMYK = false, hasGray = false;
        PDFColorSpace cs = image.getColorSpace();
        if (cs != null) {
          if (cs instanceof PDFColorSpaceDeviceRGB ||
                  cs instanceof PDFColorSpaceDeviceCMYK ||
                  cs instanceof PDFColorSpaceDeviceGray) {
            // For the device spaces, an existing default color space of the matching family
            // satisfies the rule.
            PDFColorSpaceMap map = null;
            if (xObjectResources != null) {
              map = xObjectResources.getColorSpaceMap();
              if (map != null) {
                hasRGB = (map.get(ASName.k_DefaultRGB) != null);
                hasCMYK = (map.get(ASName.k_DefaultCMYK) != null);
                hasGray = (map.get(ASName.k_DefaultGray) != null);
              }
            }
            if (cs instanceof PDFColorSpaceDeviceRGB) {
              // A DefaultRGB is installed only when converting, none exists, hasTransparency is
              // false, a default RGB space is configured and resources exist. A missing map is
              // created and attached first. For example, a DeviceRGB image with resources that
              // have no color space map gets a new map holding the configured space.
              if (conversionHandler_ != null && !hasRGB && !docProcessor_.hasTransparency) {
                PDFColorSpace colorSpace = conversionOptions.getDefaultRGBColorSpace();
                if (colorSpace != null && xObjectResources != null) {
                  if (map == null) {
                    map = PDFColorSpaceMap.newInstance(docProcessor_.document);
                    xObjectResources.setColorSpaceMap(map);
                  }
                  map.set(ASName.k_DefaultRGB, colorSpace);
                  hasRGB = true;
                  if (!conversionHandler_.defaultColorSpaceSet(ASName.k_DefaultRGB, colorSpace)) {
                    return false;
                  }
                }
              }
              // Checked after any repair, so an installed default clears the finding. Without a
              // default, and with hasTransparency false, the image is reported as using
              // device-dependent color.
              if (!hasRGB && !docProcessor_.hasTransparency) {
                pdfaErrorSet.addErrorCode(PDFAXObjectErrorCode.deviceDependentColorUsed);
              }
            } else if (cs instanceof PDFColorSpaceDeviceCMYK) {
              // Same pattern as the RGB case, but gated on docProcessor_.hasLayers and using
              // DefaultCMYK and the configured CMYK space.
              if (conversionHandler_ != null && !hasCMYK && !docProcessor_.hasLayers) {
                PDFColorSpace colorSpace = conversionOptions.getDefaultCMYKColorSpace();
                if (colorSpace != null && xObjectResources != null) {
                  if (map == null) {
                    map = PDFColorSpaceMap.newInstance(docProcessor_.document);
                    xObjectResources.setColorSpaceMap(map);
                  }
                  map.set(ASName.k_DefaultCMYK, colorSpace);
                  hasCMYK = true;
                  if (!conversionHandler_.defaultColorSpaceSet(ASName.k_DefaultCMYK, colorSpace)) {
                    return false;
                  }
                }
              }
              if (!hasCMYK && !docProcessor_.hasLayers) {
                pdfaErrorSet.addErrorCode(PDFAXObjectErrorCode.deviceDependentColorUsed);
              }
            } else if (cs instanceof PDFColorSpaceDeviceGray) {
              // Same pattern again, gated on docProcessor_.hasEmbeddedFiles and using DefaultGray
              // and the configured gray space.
              if (conversionHandler_ != null && !hasGray && !docProcessor_.hasEmbeddedFiles) {
                PDFColorSpace colorSpace = conversionOptions.getDefaultGrayColorSpace();
                if (colorSpace != null && xObjectResources != null) {
                  if (map == null) {
                    map = PDFColorSpaceMap.newInstance(docProcessor_.document);
                    xObjectResources.setColorSpaceMap(map);
                  }
                  map.set(ASName.k_DefaultGray, colorSpace);
                  hasGray = true;
                  if (!conversionHandler_.defaultColorSpaceSet(ASName.k_DefaultGray, colorSpace)) {
                    return false;
                  }
                }
              }
              if (!hasGray && !docProcessor_.hasEmbeddedFiles) {
                pdfaErrorSet.addErrorCode(PDFAXObjectErrorCode.deviceDependentColorUsed);
              }
            }
          } else {
            // Only array-form color spaces go to ColorSpaceValidator, with the array's first
            // element as the family name. Only the RGB and CMYK defaults are looked up here.
            CosObject colorSpace = image.getDictionaryValue(ASName.k_ColorSpace);
            // type 5 is a COS array
            if (colorSpace != null && colorSpace.getType() == CosObject.t_Array) {
              ASName csFamily = ((CosArray) colorSpace).getName(0);
              PDFColorSpaceMap map = (xObjectResources == null) ? null : xObjectResources.getColorSpaceMap();
              if (map != null) {
                hasRGB = (map.get(ASName.k_DefaultRGB) != null);
                hasCMYK = (map.get(ASName.k_DefaultCMYK) != null);
              }
              if (!ColorSpaceValidator.validateColorSpace(new PDFXobjectImageColorSpaceAdapter(
                              image), csFamily, cs, docProcessor_, hasRGB, hasCMYK,
                      conformanceLevel, validationHandler_, conversionHandler_)) {
                return false;
              }
            }
          }
        }
      } else if (xo instanceof PDFXObjectPostScript) {
        // PostScript XObjects are always reported; no conversion option applies to them.
        pdfaErrorSet.addErrorCode(PDFAXObjectErrorCode.postScriptXObjectNotAllowed);
      }
    } catch (PDFInvalidDocumentException e) {
      pdfaErrorSet.addErrorCode(PDFAXObjectErrorCode.pdfGeneralFailure);
    }
    // All findings for this XObject go to the handler in one call. A handler that returns false
    // ends the scan before endXObjectScan.
    if (pdfaErrorSet.hasErrors()) {
      if (!validationHandler_.xObjectError(pdfaErrorSet)) {
        return false;
      }
    }
    return validationHandler_.endXObjectScan();
  }
}
