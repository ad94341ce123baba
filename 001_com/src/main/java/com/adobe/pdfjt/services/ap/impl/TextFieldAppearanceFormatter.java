/*
 * Builds caption appearance attributes for a variable-text field widget by combining the field's
 * COS-derived attributes with overrides from its matching XFA field. Attributes are taken from COS
 * first, then overlaid with the XFA caption style, margins and rich-text caption. When no XFA
 * field matches, the result is null, not the COS-only attributes. getOptions sizes the layout from
 * the widget's bounding box, or from the annotation's rectangle moved to the origin. It uses
 * emergency wrapping and chooses the overflow mode from the auto-size flag.
 */
package com.adobe.pdfjt.services.ap.impl;

import com.adobe.pdfjt.core.exceptions.PDFConfigurationException;
import com.adobe.pdfjt.core.exceptions.PDFCosParseException;
import com.adobe.pdfjt.core.exceptions.PDFFontException;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidParameterException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.exceptions.PDFUnableToCompleteOperationException;
import com.adobe.pdfjt.pdf.document.PDFDocument;
import com.adobe.pdfjt.pdf.document.PDFResources;
import com.adobe.pdfjt.pdf.graphics.PDFRectangle;
import com.adobe.pdfjt.pdf.interactive.annotation.PDFAnnotation;
import com.adobe.pdfjt.pdf.interactive.annotation.PDFAnnotationWidget;
import com.adobe.pdfjt.pdf.interactive.forms.PDFField;
import com.adobe.pdfjt.pdf.interactive.forms.PDFVariableText;
import com.adobe.pdfjt.services.ap.AppearanceAttributes;
import com.adobe.pdfjt.services.ap.TextFormatterImpl;
import com.adobe.pdfjt.services.rcg.RCGOptions;
import com.adobe.pdfjt.services.rcg.RCGOverflowMode;
import com.adobe.pdfjt.services.rcg.RCGWrapOption;
import com.adobe.xfa.template.containers.Field;

import java.util.Locale;

class TextFieldAppearanceFormatter extends TextFormatterImpl
{
  TextFieldAppearanceFormatter(final PDFDocument document) throws PDFInvalidDocumentException, PDFIOException,
      PDFSecurityException, PDFConfigurationException, PDFInvalidParameterException
  {
    super(document);
  }

  @Override
  public AppearanceAttributes fetchAppearanceAttributes(final PDFAnnotation annotation, final PDFResources resources,
      final Locale locale) throws PDFInvalidDocumentException, PDFIOException,
      PDFSecurityException, PDFCosParseException, PDFInvalidParameterException, PDFFontException
  {
    // The same COS object is viewed both as a generic field and as a variable-text field for the
    // inherited COS reader.
    final PDFField parentFld = PDFField.getInstance(annotation.getCosObject());
    final PDFVariableText field = PDFVariableText.getInstance(parentFld.getCosObject());

    final AppearanceAttributes aAttr;
    // COS attributes are read first so the XFA values applied next overwrite them.
    aAttr = super.getAppearanceAttributesFromCOS(annotation, parentFld, parentFld.getPDFDocument(), resources, locale,
        field);

    boolean captionOverriden = false;

    try
    {
      // Passes false for ignoreTextXFA, although the override below does not read that flag.
      captionOverriden = getAppearanceAttributesFromXFA(annotation, parentFld, aAttr, false);
    }
    catch (final PDFUnableToCompleteOperationException e)
    {
      // The operation failure is rewrapped as an invalid-document error, keeping the original as
      // the cause.
      throw new PDFInvalidDocumentException("Error fetching attributes from XFA", e);
    }
    // With no matching XFA field the COS attributes are discarded and null is returned, so callers
    // must handle null.
    if (!captionOverriden)
    {
      // no XFA field found
      return null;
    }
    else
    {
      // Multi-line and rich-text are forced on because the text value now holds the XFA rich-text
      // caption.
      aAttr.setMultiLine(true);
      aAttr.setRichText(true);
      aAttr.setField(parentFld);

      // Alignment is adjusted only after the XFA overrides so it works on the final style
      // attributes.
      super.adjustAlignment(aAttr.getStyleAttributes());
    }

    return aAttr;
  }

  /*
   * Builds the options from the annotation's box. If auto size is needed, the overflow mode is ShrinkToFit, otherwise Auto.
   */
  @Override
  protected RCGOptions getOptions(final PDFAnnotation annotation, final PDFField field, final boolean needAutoSize)
      throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
  {
    // Widgets use their appearance bounding box; any other annotation uses its rectangle shifted
    // to the origin, so a rect from (100,200) to (300,250) becomes 0,0 to 200,50.
    PDFRectangle rect = null;
    if (annotation instanceof PDFAnnotationWidget)
    {
      PDFAnnotationWidget widget = (PDFAnnotationWidget) annotation;
      rect = AppearanceUtils.getBBoxRectangle(widget);
    }
    else
    {
      rect = annotation.getRect();
      rect = PDFRectangle.newInstance(annotation.getPDFDocument(), 0, 0, rect.width(), rect.height());
    }
    final RCGOptions options = new RCGOptions(rect.width(), rect.height());
    // Emergency wrapping is always used here, whatever the field's own settings.
    options.setWrap(RCGWrapOption.Emergency);
    options.setOverflow(needAutoSize ? RCGOverflowMode.ShrinkToFit : RCGOverflowMode.Auto);
    return options;
  }

  @Override
  protected boolean getAppearanceAttributesFromXFA(final PDFAnnotation annotation, final PDFField field,
      final AppearanceAttributes aAttr, final boolean ignoreTextXFA) throws PDFCosParseException,
      PDFInvalidParameterException, PDFInvalidDocumentException, PDFIOException, PDFSecurityException,
      PDFUnableToCompleteOperationException, PDFFontException
  {

    // Looks up the field in the inherited XFA DOM; no match ends the method with false before any
    // attribute is changed.
    Field xfaField = XFAAttributesUtils.getXFAField(this.xfaDom, field);
    if (xfaField == null)
    {
      return false;
    }
    // Get caption style overrides from XFA
    XFAAttributesUtils.applyCaptionStyle(aAttr, xfaField);
    // Margins and padding are applied after the caption style, on the same attributes object.
    XFAAttributesUtils.applyMarginPadding(xfaField, aAttr);
    // The caption is fetched as rich text and replaces the text value taken from COS.
    String rtValue = XFAAttributesUtils.getCaptionRichText(xfaField, aAttr);
    aAttr.setTextValue(rtValue);

    return true;
  }
}
