package com.adobe.pdfjt.services.ap.impl;

import com.adobe.pdfjt.pdf.content.Content;
import com.adobe.fontengine.font.Base14;
import com.adobe.fontengine.font.Font;
import com.adobe.fontengine.font.FontLoadingException;
import com.adobe.pdfjt.core.exceptions.PDFConfigurationException;
import com.adobe.pdfjt.core.exceptions.PDFCosParseException;
import com.adobe.pdfjt.core.exceptions.PDFFontException;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidParameterException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.exceptions.PDFUnableToCompleteOperationException;
import com.adobe.pdfjt.core.fontset.PDFFontSet;
import com.adobe.pdfjt.core.types.ASMatrix;
import com.adobe.pdfjt.core.types.ASName;
import com.adobe.pdfjt.core.types.ASRectangle;
import com.adobe.pdfjt.pdf.contentmodify.ContentModifier;
import com.adobe.pdfjt.pdf.contentmodify.ContentWriter;
import com.adobe.pdfjt.pdf.contentmodify.ModifiableContent;
import com.adobe.pdfjt.pdf.document.PDFContents;
import com.adobe.pdfjt.pdf.document.PDFDocument;
import com.adobe.pdfjt.pdf.document.PDFResources;
import com.adobe.pdfjt.pdf.graphics.PDFRectangle;
import com.adobe.pdfjt.pdf.graphics.PDFRotation;
import com.adobe.pdfjt.pdf.graphics.xobject.PDFXObjectForm;
import com.adobe.pdfjt.pdf.interactive.annotation.PDFAnnotation;
import com.adobe.pdfjt.pdf.interactive.annotation.PDFAnnotationIterator;
import com.adobe.pdfjt.pdf.interactive.annotation.PDFAnnotationWidget;
import com.adobe.pdfjt.pdf.interactive.annotation.PDFAppearance;
import com.adobe.pdfjt.pdf.interactive.annotation.PDFAppearanceCharacteristics;
import com.adobe.pdfjt.pdf.interactive.forms.PDFDefaultAppearance;
import com.adobe.pdfjt.pdf.interactive.forms.PDFFieldButton;
import com.adobe.pdfjt.pdf.interactive.forms.PDFVariableText;
import com.adobe.pdfjt.pdf.interactive.forms.impl.PDFDefaultAppearanceWrapper;
import com.adobe.pdfjt.services.ap.AppearanceAttributes;
import com.adobe.pdfjt.services.ap.spi.APResources;
import com.adobe.pdfjt.services.pdfport.PDFPort;
import com.adobe.pdfjt.services.rcg.RCGAlignment;
import com.adobe.pdfjt.services.rcg.impl.RichTextHandler;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * Base class for generating button widget appearances.
 */
abstract class ButtonAppearanceGenerator
{
  /**
   * Constructor
   * 
   * @param services The required APResources object
   * @param ourDoc The required PDFDocument object
   * @param defResources The default resources
   */
  protected ButtonAppearanceGenerator(final APResources services, final PDFDocument ourDoc, PDFResources defResources)
      throws PDFIOException, PDFSecurityException, PDFInvalidDocumentException
  {
    pdfFontSet = services.getSystemFonts();
    pdfDoc = ourDoc;
    locale = services.getLocale();
    this.defResources = defResources;
  }

  /**
   * Call this method of the instantiated object to perform the field appearance generation. The caller must have instantiated this object
   * using a subclasses' constructor.
   * 
   * @exception PDFInvalidDocumentException
   * @exception PDFIOException
   * @exception PDFSecurityException
   * @exception FontLoadingException
   * @exception PDFUnableToCompleteOperationException
   */
  protected void generateFieldAppearance(final PDFFieldButton button) throws PDFInvalidDocumentException, PDFIOException,
      PDFSecurityException, FontLoadingException, PDFUnableToCompleteOperationException, PDFInvalidParameterException,
      PDFConfigurationException, PDFFontException
  {
    // Iterates every annotation of the button. Only widgets get an appearance.
    final PDFAnnotationIterator annotIt = button.getAnnotationsIterator();

    // Scan for widget annotations
    int optionIndex = -1;
    if (button.hasOptionList())
      optionIndex = 0;

    while (annotIt.hasNext())
    {
      final PDFAnnotation annot = annotIt.next();
      if (annot instanceof PDFAnnotationWidget)
      {
        final PDFAnnotationWidget widget = (PDFAnnotationWidget) annot;
        generateWidgetAppearance(widget, optionIndex);
      }

      // The option index counts every annotation, widget or not, so it follows the iterator
      // position; e.g. widgets at positions 0 and 2 get the states "0" and "2".
      if (optionIndex != -1)
        optionIndex++;
    }
  }

  /**
   * Generate a widget appearance based on the caption and setup caption attributes
   * 
   * @param widget
   * @exception PDFInvalidDocumentException
   * @exception PDFIOException
   * @exception PDFSecurityException
   * @exception PDFUnableToCompleteOperationException
   */
  protected void generateWidgetAppearance(final PDFAnnotationWidget widget, final int strIndex)
      throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, PDFUnableToCompleteOperationException,
      PDFInvalidParameterException, PDFConfigurationException, PDFCosParseException, PDFFontException, FontLoadingException
  {
    final PDFRectangle bBox = AppearanceUtils.getBBoxRectangle(widget);
    final PDFAppearanceCharacteristics mTMAppCharacteristics = widget.getAppearanceCharacteristics();
    PDFAppearance appearance = widget.getAppearance();

    if (appearance == null)
    {
      appearance = PDFAppearance.newInstance(pdfDoc);
      widget.setAppearance(appearance);
    }

    final boolean hasCircularBorder = circularBorderForCircleStyle;

    final ASMatrix defaultMatrix = ASMatrix.createIdentityMatrix();
    // A single rotation matrix from the appearance characteristics is applied to every state form
    // of this widget.
    final ASMatrix mat = AppearanceUtils.getRotationMatrix(defaultMatrix, mTMAppCharacteristics, bBox);

    // Without characteristics or a normal caption, buttonDefaultStyle is used. It must then be
    // non-null, since buildStateContent calls equals on the style.
    String buttonStyle = mTMAppCharacteristics == null ? null : mTMAppCharacteristics.getNormalCaption();

    if (buttonStyle == null)
      buttonStyle = buttonDefaultStyle;

    // The on state is written first, then the optional neutral state, then the off state. Each
    // registers its own form in the normal appearance under its state name.
    writeStateAppearance(widget, strIndex, bBox, mTMAppCharacteristics, appearance, mat, buttonStyle);
    
    if (neutralAppearance)
    {
      writeNeutralStateAppearance(widget, strIndex, bBox, mTMAppCharacteristics, appearance, mat, buttonStyle);
    }

    // A circular border is drawn in the off state only for the circle style, and only when
    // circularBorderForCircleStyle is set.
    final boolean cricleCheck = hasCircularBorder && BUTTON_STYLE_CIRCLE.equals(buttonStyle); // circle
    generateWidgetOFFStateAppearance(widget, bBox, appearance, mat, cricleCheck);
  }

  private void writeStateAppearance(PDFAnnotationWidget widget, int strIndex, PDFRectangle bBox,
      PDFAppearanceCharacteristics mTMAppCharacteristics, PDFAppearance appearance, ASMatrix mat, String buttonStyle)
      throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, PDFUnableToCompleteOperationException,
      PDFInvalidParameterException, PDFConfigurationException, PDFCosParseException, PDFFontException,
      FontLoadingException
  {
    ASName onStateName = getOnStateName(widget, strIndex);
    final PDFXObjectForm form = PDFXObjectForm.newInstance(pdfDoc);

    final ContentWriter writer = buildStateContent(widget, bBox, mTMAppCharacteristics, appearance, mat, buttonStyle, onStateName, form);

    // The writer must be closed before its content can be attached to the form.
    final Content contents = writer.close();

    form.setContents(contents.getContents());

  }

  private void writeNeutralStateAppearance(PDFAnnotationWidget widget, int strIndex, PDFRectangle bBox,
      PDFAppearanceCharacteristics mTMAppCharacteristics, PDFAppearance appearance, ASMatrix mat, String buttonStyle)
      throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, PDFUnableToCompleteOperationException,
      PDFInvalidParameterException, PDFConfigurationException, PDFCosParseException, PDFFontException,
      FontLoadingException
  {
    final PDFXObjectForm form = PDFXObjectForm.newInstance(pdfDoc);

    // The neutral state reuses the on-state drawing under the neutralState name, then fills a
    // background.
    final ContentWriter writer = buildStateContent(widget, bBox, mTMAppCharacteristics, appearance, mat, buttonStyle, PDFFieldButton.neutralState, form);
    
    // for the Neutral appearance, add a background
    // A white background at the opacity given by the fixed-point value 0xC000 (about 0.75).
    double bgOpacity = BorderAppearanceUtils.fixedToDouble(0xC000);
    BorderAppearanceUtils.fillBackground(writer, bgOpacity, null, false, widget, AppearanceUtils.getBorderWidth(widget));
    
    final Content contents = writer.close();

    form.setContents(contents.getContents());

  }

  /**
   * Depending on the button style, generate the content stream data in the content writer.
   * @throws PDFFontException 
   * 
   */
  private ContentWriter buildStateContent(PDFAnnotationWidget widget, PDFRectangle bBox,
      PDFAppearanceCharacteristics mTMAppCharacteristics, PDFAppearance appearance, ASMatrix mat, String buttonStyle,
      ASName onStateName, PDFXObjectForm form) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException,
      PDFUnableToCompleteOperationException, PDFInvalidParameterException, PDFConfigurationException,
      PDFCosParseException, PDFFontException
  {
    // The form gets a fresh resource dictionary before the writer is created below, because the
    // writer and PDFPort add fonts to form.getResources().
    form.setResources(PDFResources.newInstance(pdfDoc)); // Need to add an empty resource

    // The form is registered now; its content is attached only after the writer is closed.
    appearance.setNormalStateAppearance(onStateName, form);

    // Set up the form properties
    form.setMatrix(mat.getValues());
    form.setBBox(bBox);

    final ContentWriter writer = ContentWriter.newInstance(ModifiableContent.newInstance(PDFContents.newInstance(pdfDoc), form
        .getResources()));

    final PDFVariableText field = PDFVariableText.getInstance(widget.getCosObject());
    final PDFDefaultAppearance da = field.getDefaultAppearance();
    // The mark is drawn in the DA font colour, or in black when the DA gives none.
    double[] fontColor = (new PDFDefaultAppearanceWrapper(da)).getFontColor();

    if (fontColor == null)
    {
      // black by default
      fontColor = new double[] { 0.0, 0.0, 0.0 };
    }

    final double borderWidth = AppearanceUtils.getBorderWidth(widget);
    final boolean hasCircularBorder = this.circularBorderForCircleStyle;
    ASRectangle clippingRect = null;

    // Without characteristics there is no rotation.
    final PDFRotation rotValue = mTMAppCharacteristics == null ? PDFRotation.ROTATE_0 : mTMAppCharacteristics.getRotation();

    switch (rotValue)
    {
    case ROTATE_0:
    case ROTATE_180:
      // coordinate system has default orientation
      clippingRect = new ASRectangle(borderWidth, borderWidth, bBox.width() - borderWidth, bBox.height() - borderWidth);
      break;
    // Under a 90 or 270 degree rotation the matrix swaps the axes, so width and height swap too.
    // For a 20 x 10 box with border 1 this gives (1, 1, 9, 19) instead of (1, 1, 19, 9).
    case ROTATE_90:
    case ROTATE_270:
      // coordinate system is rotated by 90 degrees
      clippingRect = new ASRectangle(borderWidth, borderWidth, bBox.height() - borderWidth, bBox.width() - borderWidth);
      break;
    }

    // The cross is drawn as vector paths and the circle as a filled shape. Every other style is
    // rendered as its caption string in ZapfDingbats.
    if (buttonStyle.equals(BUTTON_STYLE_CROSS))
    {
      // draw a cross mark
      BorderAppearanceUtils.writeAppearance(writer, false, false, false, widget); // border independent of caption
      BorderAppearanceUtils.drawCrossMark(writer, clippingRect, fontColor);
    }
    else if (hasCircularBorder && buttonStyle.equals(BUTTON_STYLE_CIRCLE)) // circle
    {
      // Half the inner diameter, e.g. a 20 x 16 box with border 1 gives (8 - 1) / 2 = 3.5.
      final double radius = (Math.min(bBox.width(), bBox.height()) / 2d - borderWidth) / 2d;

      // draw a filled circle
      BorderAppearanceUtils.writeAppearance(writer, false, true, false, widget); // draw the circular border and fill content
      BorderAppearanceUtils.drawCircle(bBox.width() / 2d, bBox.height() / 2d, radius, fontColor,
          BorderAppearanceUtils.PathOperation.FILL, writer);
    }
    else
    {
      // ok, draw the border as it is
      BorderAppearanceUtils.writeAppearance(writer, false, false, false, widget);

      // create the clipping path
      ContentModifier.addClippingPath(writer, form.getBBox(), borderWidth, borderWidth, borderWidth, borderWidth);
      // The text is clipped to the box inset by the border width on every side.
      final ButtonTextFormatter textFormatter = new ButtonTextFormatter(bBox.width(), bBox.height());
      final AppearanceAttributes aAttr = textFormatter.fetchAppearanceAttributes(widget, defResources, locale);

      // The caption is centred both ways, and its text value is the style string itself, turned
      // into rich text.
      aAttr.getRcgOptions().setAdjustmentBelowBaselineFactor(0.3d);
      aAttr.getRcgOptions().setVerticalAlignment(RCGAlignment.Middle);
      aAttr.getStyleAttributes().setTextAlignment(1);
      aAttr.getStyleAttributes().setDiscardLineHeightConditionality(false);
      final List<String> values = Arrays.asList(new String[] { buttonStyle });
      aAttr.setTextValue(RichTextHandler.convertString2RichText(values));
      final PDFPort pdfPort = new PDFPort(writer, form.getResources(), new HashMap());

      Font font = Base14.zapfDingbats;

      textFormatter.formatAndRenderText(aAttr, pdfFontSet, font, pdfPort);
      // The port must be closed before the caller closes the writer.
      pdfPort.closePDFPort();
    }
    return writer;
  }

  /**
   * Either return the option index (option list case) or, if strIndex is -1, get the default "on" name for this value of the
   * button widget
   * 
   * @param widget
   * @param strIndex
   * 
   * @return
   * @throws PDFInvalidDocumentException
   * @throws PDFIOException
   * @throws PDFSecurityException
   */
  protected com.adobe.pdfjt.core.types.ASName getOnStateName(final PDFAnnotationWidget widget, final int strIndex)
      throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
  {
    // In the option-list case the index becomes the state name, e.g. 2 gives "2".
    if (strIndex != -1)
    {
      return ASName.create(Integer.valueOf(strIndex).toString());
    }

    // Lookup order: the current appearance state unless it is Off, then the first normal
    // appearance state that is not Off, then the default on name.
    com.adobe.pdfjt.core.types.ASName onStateName = widget.getAppearanceState();

    if (onStateName != null && onStateName != PDFFieldButton.offState)
    {
      return onStateName;
    }

    List<ASName> normalAppearanceStateNames = null;

    final PDFAppearance appearance = widget.getAppearance();
    if (appearance != null)
    {
      normalAppearanceStateNames = appearance.getNormalAppearanceStates();
    }

    if (normalAppearanceStateNames != null)
    {
      for (com.adobe.pdfjt.core.types.ASName value : normalAppearanceStateNames)
      {
        if (value != PDFFieldButton.offState)
        {
          return value;
        }
      }
    }

    return PDFFieldButton.DEFAULT_ON_STATE_NAME;
  }

  /**
   * Generate an "Off" state appearance stream for the button widget.
   * 
   * @param widget
   * @throws PDFInvalidDocumentException
   * @throws PDFIOException
   * @throws PDFSecurityException
   */
  protected void generateWidgetOFFStateAppearance(final PDFAnnotationWidget widget, final PDFRectangle bBox,
      final PDFAppearance appearance, final ASMatrix mat, final boolean circularBorderInOFFState)
      throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, PDFInvalidParameterException
  {

    final PDFXObjectForm offStateForm = PDFXObjectForm.newInstance(pdfDoc);
    offStateForm.setResources(PDFResources.newInstance(pdfDoc)); // Need to add an empty resource
    appearance.setNormalStateAppearance(PDFFieldButton.offState, offStateForm);

    // Set up the form properties
    offStateForm.setMatrix(mat.getValues());
    offStateForm.setBBox(bBox);

    // This writer is not bound to the form's resources; only a border is drawn, so no resources
    // are needed.
    final ContentWriter writer = ContentWriter.newInstance(pdfDoc);

    // Now add a border (if any)
    BorderAppearanceUtils.writeAppearance(writer, false, circularBorderInOFFState, false, widget);

    final Content contents = writer.close();

    offStateForm.setContents(contents.getContents());
  }

  // The PDF document as passed in the constructor
  protected PDFDocument pdfDoc;

  // The font set to be used when creating appearance streams for buttons
  protected PDFFontSet pdfFontSet;

  // The default resources as specified in the calling API
  protected PDFResources defResources;

  // The locale to be used if a default font/style must be created
  protected Locale locale;

  // The button style
  protected String buttonDefaultStyle;

  // Flag - use a circular border for the circle style
  protected boolean circularBorderForCircleStyle;
  
  // Flag - if neutral appearance is to be included
  protected boolean neutralAppearance;

  /**
   * These are compared with the widget's normal caption. Any other caption is rendered as text.
   */
  private static final String BUTTON_STYLE_CROSS = "8";
  private static final String BUTTON_STYLE_CIRCLE = "l";
}
