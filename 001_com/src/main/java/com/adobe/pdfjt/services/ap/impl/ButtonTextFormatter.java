/*
 * Lays out and measures caption text for a button widget inside a box given as a width and height.
 * fetchAppearanceAttributes reads the field's default appearance string through
 * buildButtonAttributes to get a style. A font size of zero marks auto-sizing, and in that case
 * the stored box is scaled and the overflow mode becomes ShrinkToFit. buildOptions then builds the
 * layout options from that box. measureFormattedSize runs the inherited formatter on a caption and
 * returns the width and height of the single resulting region. handleOverflow is overridden to do
 * nothing.
 */
package com.adobe.pdfjt.services.ap.impl;

import com.adobe.fontengine.font.Font;
import com.adobe.internal.afml.AFMLException;
import com.adobe.pdfjt.core.exceptions.PDFConfigurationException;
import com.adobe.pdfjt.core.exceptions.PDFCosParseException;
import com.adobe.pdfjt.core.exceptions.PDFFontException;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidParameterException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.fontset.PDFFontSet;
import com.adobe.pdfjt.pdf.document.PDFResources;
import com.adobe.pdfjt.pdf.interactive.annotation.PDFAnnotation;
import com.adobe.pdfjt.pdf.interactive.forms.PDFDefaultAppearance;
import com.adobe.pdfjt.pdf.interactive.forms.PDFField;
import com.adobe.pdfjt.pdf.interactive.forms.PDFFieldButton;
import com.adobe.pdfjt.pdf.interactive.forms.PDFVariableText;
import com.adobe.pdfjt.services.ap.AppearanceAttributes;
import com.adobe.pdfjt.services.ap.StyleAttributes;
import com.adobe.pdfjt.services.ap.TextFormatterImpl;
import com.adobe.pdfjt.services.rcg.RCGAlignment;
import com.adobe.pdfjt.services.rcg.RCGOptions;
import com.adobe.pdfjt.services.rcg.RCGOverflowMode;
import com.adobe.pdfjt.services.rcg.RCGWrapOption;
import com.adobe.pdfjt.services.xfatext.FormatXFAResultInfo;
import com.adobe.pdfjt.services.xfatext.FormatXFAText;
import com.adobe.pdfjt.services.xfatext.RegionAndAnnotInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * A TextFormatterImpl for formatting and rendering text into a button widget. This class formats text by taking the width and
 * height of the widget element as input arguments.
 */
class ButtonTextFormatter extends TextFormatterImpl
{
  /**
   * Layout box for the caption; buildOptions reads these fields directly, so any scaling applied
   * before it runs is what the layout sees.
   */
  private double width;
  private double height;
  /**
   * Both default to 1.0, so the two-argument constructor leaves the box unchanged even when
   * auto-sizing scales it.
   */
  private double widthScale = 1.0;
  private double heightScale = 1.0;

  /**
   * Constructor
   * 
   * @param width
   * @param height
   * @throws PDFConfigurationException
   */
  ButtonTextFormatter(final double width, final double height) throws PDFInvalidDocumentException, PDFIOException,
      PDFSecurityException, PDFConfigurationException
  {
    this.height = height;
    this.width = width;
  }

  ButtonTextFormatter(final double width, final double height, final double widthScale, final double heightScale) throws PDFInvalidDocumentException,
      PDFIOException, PDFSecurityException, PDFConfigurationException
  {
    // Delegates to the two-argument constructor, then replaces the 1.0 scales that
    // buildButtonAttributes applies only when the font size is zero.
    this(width, height);
    this.widthScale = widthScale;
    this.heightScale = heightScale;
  }

  TextSize measureFormattedSize(final com.adobe.fontengine.font.Font zapfDingbats, final PDFFontSet set, final String DICaptionString,
      final AppearanceAttributes attributes) throws PDFConfigurationException, PDFFontException, PDFInvalidDocumentException,
      PDFIOException, PDFInvalidParameterException, AFMLException
  {
    // Formats the caption with the LATEST compatibility mode, using the given font, font set and
    // attributes, and keeps only the list of region sizes.
    final ArrayList listOfRegions = this.getFormattedTextRegion(new FormatXFAText(
        TextFormatterCompatibility.LATEST), zapfDingbats, set, DICaptionString, attributes).getRegionSizes();
    RegionAndAnnotInfo theRegion = null;
    // A null list, an empty list or more than one region all fall into the exception branch, so a
    // result is only produced for exactly one region.
    if (listOfRegions != null && listOfRegions.size() == 1)
    {
      theRegion = (RegionAndAnnotInfo) listOfRegions.get(0);
    }
    else
    {
      throw new PDFInvalidDocumentException("FormatXFAText returns invalid region sizes arraylist object.");
    }
    // Width is right minus left and height is top minus bottom; for example, a region with left 2,
    // right 50, bottom 3 and top 15 gives a TextSize of 48 by 12.
    return new TextSize(theRegion.getRight() - theRegion.getLeft(), theRegion.getTop() - theRegion.getBottom());
  }

  /**
   * Build the button attributes from the field and the width/height of the widget
   * 
   * @param button
   * @param locale
   * @return
   * @throws PDFInvalidDocumentException
   * @throws PDFIOException
   * @throws PDFSecurityException
   * @throws PDFInvalidParameterException
   */
  private AppearanceAttributes buildButtonAttributes(final PDFFieldButton button, final Locale locale)
      throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, PDFInvalidParameterException
  {
    final PDFVariableText field = PDFVariableText.getInstance(button.getCosObject());
    final PDFDefaultAppearance da = field.getDefaultAppearance();
    // Without a DA string the default style is built, so the callers always get attributes.
    final PDFResources resources = button.getPDFDocument().getInteractiveForm().getResources();
    // The resources come from the document's interactive form, not from the resources passed to
    // fetchAppearanceAttributes.
    final StyleAttributes attributes = AppearanceUtils.makeStyle(button.getPDFDocument(), null, (da == null) ? null : da.asString(), 0, resources, locale);

    boolean needAutoSize = false;
    
    // A font size of zero means auto-size, and the stored box is multiplied in place; for example,
    // width 100 with widthScale 0.8 becomes 80.
    if (attributes.getFontSize() == 0f)
    {
      needAutoSize = true;
      this.width = this.width * widthScale;
      this.height = this.height * heightScale;
    }
    
    // This must run after the scaling above because buildOptions reads the width and height
    // fields.
    final RCGOptions rcgParams = buildOptions();
    if (needAutoSize)
    {
      // ShrinkToFit replaces the Auto overflow mode that buildOptions set.
      rcgParams.setOverflow(RCGOverflowMode.ShrinkToFit);
    }
    final AppearanceAttributes aAttr = new AppearanceAttributes(attributes, rcgParams);
    aAttr.setAutoSize(needAutoSize);
    return aAttr;
  }

  /**
   * Build a default rcg parameter assuming that the caption will be at the vertical middle
   * 
   * @return
   * @throws PDFInvalidDocumentException
   * @throws PDFIOException
   * @throws PDFSecurityException
   * @throws PDFInvalidParameterException
   */
  private RCGOptions buildOptions() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException,
      PDFInvalidParameterException
  {
    // The defaults are middle vertical alignment, no wrapping, Auto overflow and zero padding on
    // every side.
    final RCGOptions rcgParams = new RCGOptions(width, height);
    rcgParams.setVerticalAlignment(RCGAlignment.Middle);
    rcgParams.setWrap(RCGWrapOption.NoWrap);
    rcgParams.setOverflow(RCGOverflowMode.Auto);
    rcgParams.setPaddingAll(0.0);
    return rcgParams;
  }

  @Override
  public com.adobe.pdfjt.services.ap.AppearanceAttributes fetchAppearanceAttributes(final PDFAnnotation annotation,
      final PDFResources resources, final Locale locale) throws PDFInvalidDocumentException, PDFIOException,
      PDFSecurityException, PDFCosParseException, PDFInvalidParameterException, PDFFontException
  {
    // The annotation's COS object is read as a button field; the resources argument is not used by
    // this override.
    final PDFFieldButton button = PDFFieldButton.getInstance(annotation.getCosObject());
    final AppearanceAttributes aAttr = buildButtonAttributes(button, locale);
    // if font size is zero(auto sized), reset it to default font size.
    if (aAttr.getStyleAttributes().getFontSize() == 0)
    {
      // After this step the returned font size is never zero, but the autoSize flag set in
      // buildButtonAttributes stays true, so shrinking can still apply.
      aAttr.getStyleAttributes().setFontSize(DefaultFont.getDefaultSize(locale));
    }
    aAttr.setField(button);
    return aAttr;
  }

  /**
   * Returns the given chain unchanged and ignores every other argument.
   */
  @Override
  protected FormatXFAResultInfo handleOverflow(AppearanceAttributes aAttr, PDFFontSet pdfFontSet, Font resolvedFont, PDFField field,
      boolean autoSize, String dicValue, FormatXFAText formatFlag, RCGOptions options, StyleAttributes attrs, List<String> dicoptions,
      FormatXFAResultInfo chain)
  {
    // No overflow handling for button captions.
    return chain;
  }
}
