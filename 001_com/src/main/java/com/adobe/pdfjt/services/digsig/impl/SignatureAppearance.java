/*
 * Builds the normal appearance of a PDF signature field's widget from the signer's certificate and
 * a set of appearance options. createSignatureAppearance settles the signer name and the DN.
 * buildAppearance then picks a bounding box, registers a Helv font in the AcroForm font map, and
 * asks buildAppearanceForm to lay out the graphic, name text, detail text and logo in one form
 * XObject. That form and an optional border/background form are nested inside two wrapper forms,
 * and the outer one becomes the widget's normal appearance. Text reaches the page through
 * createTextForm or createNameForm, then createTextLayoutForm. The right-to-left decision from
 * isRightToLeft is made once and passed down to every layout step.
 */
package com.adobe.pdfjt.services.digsig.impl;

import com.adobe.internal.io.ByteWriterFactory;
import com.adobe.internal.io.stream.InputByteStream;
import com.adobe.internal.io.stream.OutputByteStream;
import com.adobe.pdfjt.core.cos.CosDictionary;
import com.adobe.pdfjt.core.exceptions.PDFConfigurationException;
import com.adobe.pdfjt.core.exceptions.PDFCosParseException;
import com.adobe.pdfjt.core.exceptions.PDFFontException;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidParameterException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.types.ASDate;
import com.adobe.pdfjt.core.types.ASMatrix;
import com.adobe.pdfjt.core.types.ASName;
import com.adobe.pdfjt.core.types.ASRectangle;
import com.adobe.pdfjt.pdf.contentmodify.ContentWriter;
import com.adobe.pdfjt.pdf.digsig.PDFSignature;
import com.adobe.pdfjt.pdf.document.PDFDocument;
import com.adobe.pdfjt.pdf.document.PDFResources;
import com.adobe.pdfjt.pdf.graphics.PDFRectangle;
import com.adobe.pdfjt.pdf.graphics.PDFRotation;
import com.adobe.pdfjt.pdf.graphics.font.PDFFontMap;
import com.adobe.pdfjt.pdf.graphics.font.PDFFontSimple;
import com.adobe.pdfjt.pdf.graphics.xobject.PDFXObjectForm;
import com.adobe.pdfjt.pdf.graphics.xobject.PDFXObjectMap;
import com.adobe.pdfjt.pdf.interactive.annotation.PDFAnnotationWidget;
import com.adobe.pdfjt.pdf.interactive.annotation.PDFAppearance;
import com.adobe.pdfjt.pdf.interactive.annotation.PDFAppearanceCharacteristics;
import com.adobe.pdfjt.pdf.interactive.annotation.PDFBorderStyle;
import com.adobe.pdfjt.pdf.interactive.forms.PDFVariableText;
import com.adobe.pdfjt.services.ap.StyleAttributes;
import com.adobe.pdfjt.services.ap.impl.AppearanceUtils;
import com.adobe.pdfjt.services.ap.impl.BorderAppearanceUtils;
import com.adobe.pdfjt.services.ap.impl.DefaultFont;
import com.adobe.pdfjt.services.ap.impl.TextAppearance;
import com.adobe.pdfjt.services.digsig.SignatureAppearanceDirectionality;
import com.adobe.pdfjt.services.digsig.SignatureAppearanceDisplayItemsSet;
import com.adobe.pdfjt.services.digsig.SignatureAppearanceOptions;
import com.adobe.pdfjt.services.digsig.SignatureFieldInterface;
import com.adobe.pdfjt.services.rcg.RCGAlignment;
import com.adobe.pdfjt.services.rcg.RCGOptions;
import com.adobe.pdfjt.services.rcg.RCGOverflowMode;
import com.adobe.pdfjt.services.rcg.RCGWrapOption;
import com.adobe.pdfjt.services.rcg.impl.RichTextHandler;
import com.adobe.pdfjt.services.xfa.XFAService;
import com.adobe.pdfjt.services.xobjhandler.PageContentXObject;
import com.adobe.pdfjt.services.xobjhandler.XObjectApplyOptions;
import com.adobe.pdfjt.services.xobjhandler.XObjectUseOptions;
import com.peldevo.shaded.com.rsa.certj.cert.X509Certificate;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * Holds only static helpers; the private constructor keeps it from being instantiated.
 */
public final class SignatureAppearance {

  /**
   * NONE is what detectDirectionality returns when no character has a strong direction.
   */
  private enum DirectionalityType { LTR, RTL, NONE };

  private SignatureAppearance() {}

  /**
   * Key under which ensureHelvFont registers or adjusts the Helvetica font in the AcroForm font
   * map.
   */
  private static final ASName helvFontName =
      ASName.create("Helv");
  /**
   * Resource name of the border/background form inside the intermediate form built by
   * buildAppearance.
   */
  private static final ASName normalFormName =
      ASName.create("n0");
  /**
   * Resource name of the laid-out content form (graphic, text, logo) inside the intermediate form.
   */
  private static final ASName textFormName =
      ASName.create("n2");

  // create the appearance of a sig field associated with a certain certificate
  public static void createSignatureAppearance(final SignatureFieldInterface sf,
      final X509Certificate certificate,
      final SignatureAppearanceOptions options,
      final ASRectangle bbox) throws PDFInvalidParameterException,
                                     PDFInvalidDocumentException,
                                     PDFIOException,
                                     PDFFontException,
                                     PDFSecurityException,
                                     PDFConfigurationException
  {
    // A user name set in the options takes precedence; the certificate's signer name is used only
    // when that option is null or empty.
    String name = null;
    String suserName = options.getSignatureUserName();
    if (suserName == null || suserName.isEmpty()) {
      name = DNUtils.getSignerName(certificate);
    } else {
      name = suserName;
    }
    // The display DN is always taken from the certificate, even when a user name overrides the
    // signer name.
    final String dn = DNUtils.getDisplayDN(certificate);
    buildAppearance(sf, options, bbox, name, dn);
  }

  private static void buildAppearance(final SignatureFieldInterface sf,
      final SignatureAppearanceOptions options, final ASRectangle optBBox,
      final String name, final String dn) throws PDFInvalidDocumentException,
          PDFIOException, PDFSecurityException, PDFInvalidParameterException,
          PDFCosParseException, PDFConfigurationException, PDFFontException
  {
    // If no name was given, use the name in the Signature dictionary.
    String extractedName = name;
    // The signature dictionary supplies the fallback name; createTextForm reads its reason,
    // location and date again later.
    final PDFSignature pdfSignature =
        sf.getPDFField().getPDFFieldSignature().getSignature();
    // Trimming makes a name of only spaces count as missing, so it is replaced by the dictionary's
    // Name entry.
    if (extractedName == null || extractedName.trim().equals("")) {
      extractedName = pdfSignature.getName();
    }

    // Direction is computed from the final name, so a fallback name from the dictionary also takes
    // part in the Auto heuristic.
    final boolean isRTL  = (isRightToLeft(extractedName, dn, options,
        sf.getPDFField().getPDFFieldSignature().getSignature()));

    // create the appearances
    final ASName references[] = new ASName[1];
    // The widget annotation's Rect supplies the size when no explicit bounding box is given.
    final PDFDocument doc = sf.getPDFDocument();
    final PDFAnnotationWidget annot =
        sf.getPDFField().getPDFFieldSignature().getAnnotation();
    final PDFRectangle r2 = annot.getRect();
    // Size priority: explicit bbox, then a non-empty widget Rect, then the options' invisible
    // appearance size. Only width and height are used after this, so the Rect's position on the
    // page does not matter.
    ASRectangle bboxRectangle = null;
    if (optBBox != null) {
      bboxRectangle = optBBox;
    } else if (r2.hasNonZeroDimensions()) {
      bboxRectangle = new ASRectangle(r2.getValues());
    } else {
      bboxRectangle = options.getInvisibleAppearanceSize();
    }

    // Runs before buildAppearanceForm, whose text layout reads its resources from the AcroForm, so
    // Helv is present when the text is generated.
    ensureHelvFont(doc);

    final PDFXObjectForm appearance = buildAppearanceForm(sf, bboxRectangle, options, extractedName, dn, isRTL);
    // Every wrapper form uses a box at the origin with the chosen size; for example, a Rect from
    // (100,100) to (300,150) gives a BBox of 0,0,200,50.
    final PDFRectangle bboxToUse = PDFRectangle.newInstance(doc,
                                                            0,
                                                            0,
                                                            bboxRectangle.width(),
                                                            bboxRectangle.height());

    // The background form gets its own resources with only the Text procset.
    final ASName procSetNames[] = new ASName[1];
    procSetNames[0] = ASName.k_Text;
    final PDFResources trsrc = PDFResources.newInstance(doc);
    trsrc.setProcSetList(procSetNames);
    // May return null when the border/background drawing produced no bytes; in that case n0 is not
    // registered.
    final PDFXObjectForm bgFm =
        createBackgroundForm(doc, bboxToUse, annot, sf, trsrc);
    // Intermediate form that paints the background and then the content, so the content is drawn
    // on top of the border.
    final PDFXObjectForm frm = PDFXObjectForm.newInstance(doc);
    frm.setBBox(bboxToUse);
    final PDFResources rs = PDFResources.newInstance(doc);
    // The same PDF procset array is reused for the intermediate form and the holder form.
    references[0] = ASName.k_PDF;
    rs.setProcSetList(references);
    final PDFXObjectMap map = PDFXObjectMap.newInstance(doc);
    if (bgFm != null) {
      map.set(normalFormName, bgFm);
    }
    map.set(textFormName, appearance);
    rs.setXObjectMap(map);
    frm.setResources(rs);
    // An identity matrix keeps the intermediate form in the same coordinates as its BBox.
    frm.setMatrix(ASMatrix.createIdentityMatrix().getValues());

    // create an appearance stream for N
    String value = "q 1 0 0 1 0 0 cm /" + normalFormName.asString(true) + " Do Q\r";
    value = value +"q 1 0 0 1 0 0 cm /" + textFormName.asString(true) + " Do Q\r";

    // The stream paints n0 and then n2, each inside q/Q with an identity cm, so neither call
    // leaves graphics state behind. UTF-8 is a standard charset on every Java platform, so the
    // RuntimeException branch only satisfies the checked exception.
    try {
    frm.setStream(sf.getPDFDocument().getStreamManager().
        getInputByteStream(value.getBytes("UTF-8")));
    } catch (final UnsupportedEncodingException e) {
      throw new RuntimeException("UTF8 encoding is not supported.", e);
    } catch (final IOException e) {
      throw new PDFIOException("IO exception encountered when creating signature appearances", e);
    }

    // create a holder form that keeps the appearances in a form
    final PDFXObjectForm holder = PDFXObjectForm.newInstance(doc);
    // The holder form wraps the intermediate form under the name FRM, and the holder is what the
    // widget finally shows.
    holder.setBBox(bboxToUse);
    final PDFResources rsHolder = PDFResources.newInstance(doc);
    rsHolder.setProcSetList(references);
    final PDFXObjectMap formMap = PDFXObjectMap.newInstance(doc);
    formMap.set(ASName.create("FRM"), frm);
    rsHolder.setXObjectMap(formMap);
    holder.setResources(rsHolder);
    // The holder's whole content is one Do of FRM in its own q/Q block.
    value = "q 1 0 0 1 0 0 cm /FRM Do Q\r";
    try {
      holder.setStream(sf.getPDFDocument().getStreamManager().getInputByteStream(value.getBytes("UTF-8")));
    } catch (final UnsupportedEncodingException e) {
      throw new RuntimeException("Encoding exception encountered when creating signature appearances", e);
    } catch (final PDFIOException e) {
      throw new PDFIOException("IO exception encountered when creating signature appearances", e);
    } catch (final IOException e) {
      throw new PDFIOException("IO exception encountered when creating signature appearances", e);
    }

    final PDFAppearance appearance2 = PDFAppearance.newInstance(doc);
    // The holder is set as the normal appearance for the widget's current appearance state, and
    // the resulting appearance dictionary is attached to the widget.
    annot.setAppearance(appearance2.setNormalStateAppearance(annot.getAppearanceState(), holder));
  }

  /**
   * Lays out the content form in the chosen box, swapping axes for 90° and 270° rotations. It
   * chooses one of three layouts: graphic only, text only, or graphic plus text split into halves.
   * It adds an optional logo behind everything and finally sets a rotation matrix. The options
   * object may be modified here when it has no display items.
   */
  private static PDFXObjectForm buildAppearanceForm(final SignatureFieldInterface sf,
                                                    final ASRectangle bboxRectangle,
                                                    final SignatureAppearanceOptions options,
                                                    final String name,
                                                    final String dn, final boolean isRTL)
      throws PDFInvalidParameterException, PDFInvalidDocumentException,
      PDFIOException, PDFFontException, PDFSecurityException,
      PDFConfigurationException {

    final PDFDocument doc = sf.getPDFDocument();
    final PDFAnnotationWidget annot = sf.getPDFField().getPDFFieldSignature().getAnnotation();
    // Width and height come from the chosen box and may be swapped below; every later layout uses
    // the swapped values.
    double width = bboxRectangle.width();
    double height = bboxRectangle.height();
    double leftX = 0.0;
    double leftY = 0.0;

    final PDFXObjectForm appearance = PDFXObjectForm.newInstance(doc);

    // Get rotation
    PDFRotation rotDegree = PDFRotation.ROTATE_0;
    // Rotation comes only from the widget's MK dictionary; without one, or without an R entry, the
    // form is unrotated.
    if (annot.hasAppearanceCharacteristics()) {
      final PDFAppearanceCharacteristics appearanceCharacteristics = annot.getAppearanceCharacteristics();
      if (appearanceCharacteristics.getRotation() != null) {
        rotDegree = appearanceCharacteristics.getRotation();
      }
    }
    // Handle rotated size, for form's BBox
    if (rotDegree.equals(PDFRotation.ROTATE_90) ||
        rotDegree.equals(PDFRotation.ROTATE_270)) {
      // For 90 or 270 degrees the form is laid out in unrotated space. For example, a 200x50 box
      // becomes 50x200 and so uses the portrait layout.
      final double temp = width;
      width = height;
      height = temp;
    }

    // The form's BBox uses the possibly swapped size; the rotation matrix at the end maps it back
    // onto the widget.
    appearance.setBBox(PDFRectangle.newInstance(doc, leftX, leftY, width, height));

    // If width >= height, the image and name are side by side. Otherwise, they
    // are one on top of the other.
    final boolean isLandScape = (width >= height);

    // position of the image and offset of the text
    double tw = 0.0;
    // tw/th place the graphic and xOffset/yOffset place the text. xBBox/yBBox is the area given to
    // the text, which is halved when a graphic shares the box.
    double th = 0.0;
    double dx = 0.0;
    double dy = 0.0;
    double ratio = 0.0;
    // One apply-options object is reused for the graphic and the graphic name, so each use resets
    // position, scale and opacity before drawing.
    final XObjectApplyOptions applyDrawOptions = new XObjectApplyOptions();
    double yOffset = 0.0;
    double xOffset = 0.0;
    double xBBox = width;
    double yBBox = height;

    // When the options carry no display items, the caller's options object is changed to show
    // every item and to use the graphic name. The change stays on that object after this call
    // returns.
    if (!options.hasDisplayItems()) {
      options.setDisplayItems(SignatureAppearanceDisplayItemsSet.newInstance(SignatureAppearanceDisplayItemsSet.kShowAll));
      options.setGraphicName();
    }

    // Graphic-only layout: the image is scaled uniformly to fill as much of the whole box as fits
    // and is centered. No text form is drawn in this layout.
    if (isGraphicOnly(options)) {

      final PDFXObjectForm imageXObjectForGraphicOnly = createGraphicImageForm(options, doc);

      ratio = 1.0;
      double gratio = 1.0;
      final double xImage = imageXObjectForGraphicOnly.getBBox().width();
      final double yImage = imageXObjectForGraphicOnly.getBBox().height();

      // Both scale factors are kept equal to the smaller one, so the aspect ratio is preserved and
      // the image fits both ways. For example, a 100x100 image in a 200x50 box gives 0.5 and 2,
      // both become 0.5, tw=(200-50)/2=75 and th=0.
      gratio = height / yImage;
      ratio = width / xImage;

      if (gratio > ratio) {
        gratio = ratio;
      } else {
        ratio = gratio;
      }

      tw = (width - xImage * ratio) / 2;
      th = (height - yImage * gratio) / 2;

      applyDrawOptions.setHScale(ratio);
      applyDrawOptions.setVScale(gratio);
      applyDrawOptions.setOpacity(options.getGraphicsOpacity());
      applyDrawOptions.setPosition(tw, th);
      final XObjectUseOptions avoptsForGraphicOnly = new XObjectUseOptions();
      avoptsForGraphicOnly.makeForeground();
      applyDrawOptions.applyXObjectForm(appearance, 
                                        imageXObjectForGraphicOnly,
                                        avoptsForGraphicOnly);
    } else {

      // Graphic-plus-text layout. It needs at least one visible text item and a graphic; otherwise
      // offsets stay 0 and the text gets the whole box.
      if (hasVisibleDisplayItems(options) && options.hasGraphic()) {

        // position of the image and offset of the text
        tw = 0.0;
        // Landscape puts the graphic in the left half and starts the text at width/2. Portrait
        // puts the graphic in the top half (th=height/2) and the text in the bottom half at y=0.
        yOffset = 0.0;

        // In landscape mode, linear distribution between image and name
        if (isLandScape) {
          th = 0.0;
          xOffset = width / 2;
        } else {
          // portrait mode linear distribution between image and name
          th = height / 2;
          xOffset = 0.0;
        }

        // Clip bounding box for appearance
        if (isLandScape) {
          // The text area is the half the graphic does not occupy.
          xBBox = width / 2;
        } else {
          yBBox = height / 2;
        }

        // An image is drawn only when the graphic is not the signer's name; with a graphic name
        // the name text fills the graphic half instead.
        if (options.hasGraphicImage() && !options.hasGraphicName()) {

          final PDFXObjectForm drawingXObject = createGraphicImageForm(options, doc);

          ratio = 1.0;
          double gratio = 1.0;
          final double xImage = drawingXObject.getBBox().width();
          final double yImage = drawingXObject.getBBox().height();

          // get the ratio for the image
          gratio = height / yImage;
          // The raw scale factors fit the image to the whole box before being halved for the half
          // it actually gets.
          ratio = width / xImage;
          // In landscape the horizontal factor is halved for the half width. For example, a
          // 100x100 image in a 200x50 box gives ratio 1 and gratio 0.5, both become 0.5,
          // tw=(100-50)/2=25 and th=0.
          if (isLandScape) {
            // landscape mode
            ratio /= 2;

            if (gratio > ratio) {
              gratio = ratio;
            } else {
              ratio = gratio;
            }

            // as we are on an image (left side in landscape mode) do not
            // take the xOffset into account
            tw = (width / 2 - xImage * ratio) / 2;
            th = (height - yImage * gratio) / 2;
          } else {
            // portrait mode
            gratio /= 2;

            // In portrait the vertical factor was halved, and th centers the image in the top
            // half. For example, a 100x100 image in a 50x200 box gives 0.5 for both, tw=0 and
            // th=100+(100-50)/2=125.
            if (gratio > ratio) {
              gratio = ratio;
            } else {
              ratio = gratio;
            }

            tw = (width - xImage * ratio) / 2;
            th = height / 2 + (height / 2 - yImage * gratio) / 2;
          }

          // swap (RTL)
          if (isRTL && isLandScape) {
            // For RTL landscape, the graphic moves right by width/2 and the text offset drops to
            // 0, so the graphic and text swap sides. yOffset is already 0 here.
            tw += xOffset;
            th += yOffset;
            xOffset = 0.0;
            yOffset = 0.0;
          }
           
          // The scale factors found above are applied to the image, with the options' graphics
          // opacity.
          applyDrawOptions.setHScale(ratio);
          applyDrawOptions.setVScale(gratio);
          applyDrawOptions.setOpacity(options.getGraphicsOpacity());
          applyDrawOptions.setPosition(tw, th);
          final XObjectUseOptions avoptsDrawingXObject2AppearanceDirect = new XObjectUseOptions();
          avoptsDrawingXObject2AppearanceDirect.makeForeground();
          applyDrawOptions.applyXObjectForm(appearance,
                                            drawingXObject,
                                            avoptsDrawingXObject2AppearanceDirect);
        }

        // Graphic name in merged text and image (graphicName = true)
        if (options.hasGraphicName()) {
          // The name is laid out at the text area's size, and its BBox is inset by half a unit
          // from the origin.
          final PDFXObjectForm drawingXObjectForAppearance1 =
              createNameForm(sf, name, options, doc, xBBox, yBBox, isRTL);
          drawingXObjectForAppearance1.setBBox(PDFRectangle.newInstance(doc, 0.5, 0.5, xBBox, yBBox));

          // swap (RTL)
          if (isRTL && isLandScape) {
            // This swap and the one in the image branch never both run, because the image branch
            // needs hasGraphicName to be false. xOffset is therefore still width/2 when this one
            // runs.
            tw += xOffset;
            th += yOffset;
            xOffset = 0.0;
            yOffset = 0.0;
          }
          // The name form is drawn unscaled and opaque at the graphic position: (0,0) in landscape
          // or (0,height/2) in portrait, before any RTL shift.
          applyDrawOptions.setPosition(tw, th);
          applyDrawOptions.setHScale(1.0);
          applyDrawOptions.setVScale(1.0);
          applyDrawOptions.setOpacity(1.0);
          final XObjectUseOptions avoptsDrawingXObject2Appearance1 = new XObjectUseOptions();
          avoptsDrawingXObject2Appearance1.makeForeground();
          applyDrawOptions.applyXObjectForm(appearance,
                                            drawingXObjectForAppearance1,
                                            avoptsDrawingXObject2Appearance1);
        }
      }

      // Draw text on top of the image
      final XObjectApplyOptions applyDrawTextOptions = new XObjectApplyOptions();

      // The text goes at xOffset/yOffset, which is width/2 in landscape, 0 for RTL after the swap,
      // or 0 with no graphic. It is unscaled and opaque; createTextLayoutForm fits it to xBBox by
      // yBBox instead.
      applyDrawTextOptions.setPosition(xOffset, yOffset);
      applyDrawTextOptions.setHScale(1.0);
      applyDrawTextOptions.setVScale(1.0);
      applyDrawTextOptions.setOpacity(1.0);

      final PDFXObjectForm textXObject = createTextForm(sf, options, doc, xBBox, yBBox, name, dn, isRTL);

      if (textXObject != null) {
        // The text BBox uses the same half-unit inset as the graphic name, which clips the text to
        // its share of the box.
        textXObject.setBBox(PDFRectangle.newInstance(doc, 0.5, 0.5, xBBox, yBBox));
        final XObjectUseOptions useOptions = new XObjectUseOptions();
        useOptions.makeForeground();
        applyDrawTextOptions.applyXObjectForm(appearance, textXObject, useOptions);
      }
    }
    // Handle logo
    dx = 0.0;
    // The logo is scaled uniformly to fit the whole box regardless of layout, and it is centered
    // along the axis that has space left over.
    dy = 0.0;
    ratio = 1.0;

    final XObjectApplyOptions applyDrawLogoOptions = new XObjectApplyOptions();
    if (options.hasLogo()) {
      final PDFXObjectForm drawingXObjectForLogo = createLogoForm(options, doc);

      final double width2 = drawingXObjectForLogo.getBBox().width();
      final double height2 = drawingXObjectForLogo.getBBox().height();

      ratio = 1.0;
      double gratio = 1.0;
      dx = 0.0;
      dy = 0.0;

      // get the ratio for the image
      gratio = height / height2;
      // For example, a 100x100 logo in a 200x50 box gives gratio 0.5 and ratio 2, both become 0.5,
      // and dx=(200-50)/2=75 centers it horizontally while dy stays 0.
      ratio = width / width2;

      // try gratio to full image and then ratio
      if (gratio > ratio) {
        gratio = ratio;
        dy = (height - height2 * gratio) / 2;
      } else {
        ratio = gratio;
        dx = (width - width2 * ratio) / 2;
      }

      applyDrawLogoOptions.setPosition(dx, dy);
      applyDrawLogoOptions.setHScale(ratio);
      applyDrawLogoOptions.setVScale(gratio);
      applyDrawLogoOptions.setOpacity(options.getLogoOpacity());

      final XObjectUseOptions avoptsDrawingXObjectForLogo = new XObjectUseOptions();
      // The logo is drawn as background, so the graphic and text added earlier stay on top of it.
      avoptsDrawingXObjectForLogo.makeBackground();
      applyDrawLogoOptions.applyXObjectForm(appearance, drawingXObjectForLogo, avoptsDrawingXObjectForLogo);
    }

    // Rotate the XObject
    if (!rotDegree.equals(PDFRotation.ROTATE_0)) {
      // The rotation starts from the form's existing Matrix, or from identity when there is none.
      // It uses the widget's own BBox rectangle from AppearanceUtils rather than the laid-out
      // size.
      final double[] cosDictMatrix = appearance.getMatrix();

      ASMatrix m = null;
      if (cosDictMatrix == null) {
        m = ASMatrix.createIdentityMatrix();
      } else {
        m = new ASMatrix(cosDictMatrix);
      }
      // The steps are: move the widget box's center to the origin, rotate by the MK angle, move
      // back, then shift by the box's lower-left corner.
      final PDFRectangle bbox = AppearanceUtils.getBBoxRectangle(annot);
      // Translate to center  
      m = m.translate(
          -(bbox.left() + bbox.right()) / 2,
          -(bbox.bottom() + bbox.top()) / 2);
      // Rotate
      m = m.rotate(Math.toRadians(rotDegree.getValue()));
      // Translate back
      if (rotDegree == PDFRotation.ROTATE_180) {
        // At 180 degrees the axes do not swap, so the center returns to the same point. At 90 or
        // 270 degrees width and height trade places, so the two center coordinates are swapped
        // when moving back.
        m =  m.translate(
            (bbox.left() + bbox.right()) / 2,
            (bbox.bottom() + bbox.top()) / 2);
      } else {
        m =  m.translate(
            (bbox.bottom() + bbox.top()) / 2,
            (bbox.left() + bbox.right()) / 2);
      }
      // Translate by BBox lower-left corner
      m = m.translate(
          -bbox.left(),
          -bbox.bottom());
      
      // The Matrix is written only when rotated; unrotated forms keep whatever Matrix the new form
      // had.
      appearance.setMatrix(m.getValues());
    }
    return appearance;
  }


  /**
   * Returns null when no logo is set; buildAppearanceForm checks hasLogo before calling, so it
   * always gets a form there.
   */
  private static PDFXObjectForm createLogoForm(final SignatureAppearanceOptions options,
                                               final PDFDocument doc) throws
      PDFInvalidDocumentException, PDFIOException, PDFSecurityException
  {
    PDFXObjectForm drawingXObjectForLogo = null;
    if (options.hasLogo()) {
      drawingXObjectForLogo =  PageContentXObject.generateContentXObject(doc, options.getLogo(), null);
    }
    return drawingXObjectForLogo;
  }

  /**
   * Turns the options' graphic image into a form XObject whose BBox size is used for scaling by
   * the callers.
   */
  private static PDFXObjectForm createGraphicImageForm(
      final SignatureAppearanceOptions options, final PDFDocument doc)
          throws PDFInvalidDocumentException, PDFIOException,
          PDFSecurityException {
    PDFXObjectForm drawingXObjectForAppearance2 = null;
    drawingXObjectForAppearance2 = PageContentXObject.generateContentXObject(doc, options.getGraphicImage(), null);
    return drawingXObjectForAppearance2;
  }

  /**
   * Collects the text lines to show, adds labels when requested, and hands them to
   * createTextLayoutForm. It returns null in the graphic-only case, which has no text area.
   */
  private static PDFXObjectForm createTextForm(final SignatureFieldInterface sf,
      final SignatureAppearanceOptions options, final PDFDocument doc,
      final double xBBox, final double yBBox,
      final String name, String dn,
      final boolean isRTL)
          throws PDFInvalidParameterException, PDFInvalidDocumentException,
          PDFIOException, PDFFontException, PDFSecurityException,
          PDFConfigurationException {
    final List<String> textList = new ArrayList<String>();

    final boolean isGraphicOnly = isGraphicOnly(options);
    if (isGraphicOnly) {
      return null;
    }
    final PDFSignature pdfSignature = sf.getPDFField().getPDFFieldSignature().getSignature();
    String extractedName = name;
    String dateStr = null;
    if (extractedName == null) {
      extractedName = "<none>";
    }
    String reason = pdfSignature.getReason();
    String location = pdfSignature.getLocation();
    // The date is formatted only when the signature dictionary has one; otherwise no date line
    // appears.
    final ASDate date = pdfSignature.getDate();
    if (date != null) {
      dateStr = formatDate(date);
    }

    SignatureAppearanceDisplayItemsSet displayItems = options.getDisplayItems();

    boolean isLabelMerged = false; // Label and name in the same line

    // With no visible text items and not graphic-only, a local display set is substituted and the
    // options are left unchanged. With a graphic name, only the name is shown; otherwise the name
    // is shown with labels, merged into one line.
    if (!hasVisibleDisplayItems(options) && !isGraphicOnly(options)) {
      if (options.hasGraphicName()) {
        displayItems = SignatureAppearanceDisplayItemsSet.newInstance(null);
        displayItems.enable(SignatureAppearanceDisplayItemsSet.kShowName);
      } else {
        displayItems = SignatureAppearanceDisplayItemsSet.newInstance(null);
        displayItems.enable(SignatureAppearanceDisplayItemsSet.kShowName);
        displayItems.enable(SignatureAppearanceDisplayItemsSet.kShowLabels);
        isLabelMerged = true;
      }
    }
    // Labels prefix each value, and the name is formatted through the options' label pattern. For
    // example, a pattern "By: {0}" with name N gives "By: N". MessageFormat treats single quotes
    // in the pattern as quoting characters.
    if (displayItems.contains(SignatureAppearanceDisplayItemsSet.kShowLabels)) {
      if (!isLabelMerged) {
        if (extractedName != null && extractedName.length() > 0) {
          extractedName = MessageFormat.format(options.getSignatureLabel(), extractedName);
        }
        if (dn != null && dn.length() > 0) {
          dn = "DN: " + dn;
        }
        if (reason != null && reason.length() > 0) {
          reason = "Reason: " + reason;
        }
        if (location != null && location.length() > 0) {
          location = "Location: " + location;
        }
        if (dateStr != null && dateStr.length() > 0) {
          dateStr = "Date: " + dateStr;
        }
      } else {
        // Show the label and the name in one line
        extractedName = MessageFormat.format(options.getSignatureLabel(), extractedName);
      }
    }
    // Lines are added in a fixed order: name, DN, reason, location, date. Each null or empty value
    // is skipped.
    if (displayItems.contains(SignatureAppearanceDisplayItemsSet.kShowName)) {
      if (extractedName != null && extractedName.length() > 0) {
        textList.add(extractedName);
      }
    }
    if (displayItems.contains(SignatureAppearanceDisplayItemsSet.kShowDN)) {
      if (dn.length() > 0) {
        textList.add(dn);
      }
    }
    if (displayItems.contains(SignatureAppearanceDisplayItemsSet.kShowReason)) {
      if (reason != null && reason.length() > 0) {
        textList.add(reason);
      }
    }
    if (displayItems.contains(SignatureAppearanceDisplayItemsSet.kShowLocation)) {
      if (location != null && location.length() > 0) {
        textList.add(location);
      }
    }
    if (displayItems.contains(SignatureAppearanceDisplayItemsSet.kShowDate)) {
      if (dateStr != null && dateStr.length() > 0) {
        textList.add(dateStr);
      }
    }

    // if no text is shown in this case
    if (textList.isEmpty() && !isGraphicOnly) {
      // Fallback when nothing was collected: with visible items and no labels, show the
      // label-formatted name; otherwise show the DN.
      if (hasVisibleDisplayItems(options) && !displayItems.contains(SignatureAppearanceDisplayItemsSet.kShowLabels)) {
        textList.add(MessageFormat.format(options.getSignatureLabel(), extractedName));
      } else {
        textList.add(dn);
      }
    }

    return createTextLayoutForm(sf, options, doc, xBBox, yBBox, textList, isRTL);
  }

  /**
   * The Z pattern gives an offset such as +0530, which formatTimeZoneOffset turns into +05'30'.
   * The formatter uses the date's own time zone, so the time is shown as recorded, not in the
   * local zone.
   */
  private static String formatDate(final ASDate date) {
    final SimpleDateFormat sdf =
        new SimpleDateFormat("yyyy.MM.dd HH:mm:ss Z");
    sdf.setTimeZone(date.getTimeZone());
    return formatTimeZoneOffset(sdf.format(date.toDate()));
  }

  private static PDFXObjectForm createNameForm(final SignatureFieldInterface sf,
      final String name,
      final SignatureAppearanceOptions options, final PDFDocument doc,
      final double xBBox, final double yBBox, final boolean isRTL)
          throws PDFInvalidParameterException, PDFInvalidDocumentException,
          PDFIOException, PDFFontException, PDFSecurityException,
          PDFConfigurationException {

    // Assemble the text to show in the graphic
    List<String> textList = null;
    String textToShow = name;
    if (textToShow == null) {
      textToShow = "<none>";
    }
    textList = new ArrayList<String>();
    textList.add(textToShow);
    return createTextLayoutForm(sf, options, doc, xBBox, yBBox, textList, isRTL);
  }

  /**
   * Makes sure the AcroForm font map has a Helv entry. If it is missing, a Type1 Helvetica font is
   * created. If it exists, its Name entry is removed, and the exceptions from the removal are
   * rethrown with a message about signature appearances.
   */
  private static void ensureHelvFont(final PDFDocument doc)
      throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException,
      PDFConfigurationException {
    // if needed add the helvetica
    final PDFFontMap fontMap =
        doc.requireCatalog().procureInteractiveForm().procureResources().procureFontMap();
    // containsKey decides between creating the font and adjusting the existing entry; the font is
    // never replaced.
    if (!fontMap.containsKey(helvFontName)) {
      final PDFFontSimple helvetica =
          PDFFontSimple.newInstance(doc, ASName.k_Helvetica, ASName.k_Type1);
      fontMap.set(helvFontName, helvetica);
    } else {
      // remove the Name entry from the existing font
      final CosDictionary helv =
          fontMap.get(ASName.create("Helv")).getCosDictionary();
      if (helv.containsKey(ASName.k_Name)) {
        try {
          helv.remove(ASName.k_Name);
        } catch (final PDFCosParseException e) {
          throw new PDFInvalidDocumentException("Invalid PDF document encountered when creating signature appearances", e);
        } catch (final PDFIOException e) {
          throw new PDFIOException("IO exception encountered when creating signature appearances", e);
        } catch (final PDFSecurityException e) {
          throw new PDFSecurityException("Security exception encountered when creating signature appearances", e);
        }
      }
    }
  }

  //create a blank form to be used as appearance form
  private static PDFXObjectForm createBlankForm(final PDFDocument doc,
      final PDFRectangle bbox, final PDFResources resources)
      throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
    // Produces a form with a valid stream that draws nothing; its only content is the PDF comment
    // "% DSBlank".
    try {
      final PDFXObjectForm afld = PDFXObjectForm.newInstance(doc);
      afld.setBBox(bbox);
      afld.setResources(resources);
      afld.setMatrix(ASMatrix.createIdentityMatrix().getValues());

      //indicate the create form is a dummy stream xobject
      final String value = "% DSBlank";
      afld.setStream(doc.getStreamManager().getInputByteStream(value.getBytes("UTF-8")));
      return afld;
    } catch (final UnsupportedEncodingException e) {
      throw new RuntimeException("UTF-8 encoding not supported.", e);
    } catch (final IOException ioe) {
      throw new PDFIOException(ioe);
    }
  }

  //create background form content
  private static PDFXObjectForm createBackgroundForm(final PDFDocument doc,
      final PDFRectangle bbox, final PDFAnnotationWidget widget,
      final SignatureFieldInterface sf, final PDFResources resources) throws
          PDFInvalidDocumentException, PDFIOException, PDFSecurityException,
          PDFInvalidParameterException, PDFConfigurationException
  {
    // Starts with an empty form; it is replaced with a blank form, filled with border drawing, or
    // dropped as null.
    PDFXObjectForm bg = PDFXObjectForm.newInstance(doc);
    bg.setBBox(bbox);
    bg.setResources(resources);
    bg.setMatrix(ASMatrix.createIdentityMatrix().getValues());
    final PDFRectangle rect = widget.getRect();
    final PDFAppearanceCharacteristics mk = widget.getAppearanceCharacteristics();
    // Blank when the widget has no MK, or when MK has neither background nor border color and the
    // widget has no border style. mk is dereferenced only after hasAppearanceCharacteristics has
    // short-circuited.
    if (!widget.hasAppearanceCharacteristics() ||
        (!mk.hasBackgroundColor() && !mk.hasBorderColor() && !widget.hasBorderStyle())) {
      bg = createBlankForm(doc, bbox, resources);
    } else {
      // The drawing box is the widget Rect's size moved to the origin, which can differ from the
      // bbox passed in when an explicit size was given.
      final PDFRectangle adjustRect =
          PDFRectangle.newInstance(doc, 0.0, 0.0, rect.width(), rect.height());
      final PDFBorderStyle bs = widget.getBorderStyle();
      try {
        // A growable in-memory stream with no preset length collects the drawing operators.
        final OutputByteStream outputStream =
            doc.getStreamManager().getOutputByteStreamClearDocument(ByteWriterFactory.Fixed.GROWABLE, -1L);
        final ContentWriter cw = ContentWriter.newInstance(doc, outputStream);
        // Non-dynamic XFA and plain forms draw MK background and border through TextAppearance,
        // with padding twice the border width. Dynamic XFA documents use BorderAppearanceUtils
        // instead.
        if (!XFAService.getDocumentType(doc).isDynamic()) {
          final double borderPadding = getBorderPadding(widget);
          final RCGOptions rcgBorderOptions = new RCGOptions(0, 0);
          rcgBorderOptions.setPaddingAll(borderPadding);
          TextAppearance.buildAppearanceCharacteristics(mk,
                                                        adjustRect,
                                                        bs,
                                                        sf.getPDFField().getPDFFieldSignature(),
                                                        rcgBorderOptions,
                                                        cw);
        } else {
          BorderAppearanceUtils.writeAppearance(cw, false, false, false,
                                                widget);
        }
        final InputByteStream is = outputStream.closeAndConvert();
        // An empty result means nothing was drawn, so null is returned and buildAppearance does
        // not register n0.
        if (is.length() != 0) {
          bg.setStream(is);
        } else {
          bg = null;
        }
      } catch (final PDFIOException pio) {
        throw new PDFIOException("IO exception encountered when creating signature appearances", pio);
      } catch (final IOException e) {
        throw new PDFIOException("IO exception encountered when creating signature appearances", e);
      }
    }
    return bg;
  }

  /**
   * Create the RCG options to be used for text display.
   *
   * @param widthMax         The width of the field.
   * @param heightMax        The height of the field.
   * @param annot            The widget annotation
   * @return The RCGOptions to be used.
   * @throws PDFInvalidDocumentException
   * @throws PDFIOException
   * @throws PDFSecurityException
   * @throws PDFInvalidParameterException
   */
  private static RCGOptions createRichTextOptions(final double widthMax, final double heightMax,
      final PDFAnnotationWidget annot) throws PDFInvalidDocumentException,
      PDFIOException, PDFSecurityException, PDFInvalidParameterException {
    // Text shrinks to fit, starts at the top and wraps at word breaks within widthMax by
    // heightMax.
    final RCGOptions options = new RCGOptions(widthMax, heightMax);
    options.setOverflow(RCGOverflowMode.ShrinkToFit);
    options.setVerticalAlignment(RCGAlignment.Top);
    options.setWrap(RCGWrapOption.SoftWrap);
    final double borderWidth = getBorderPadding(annot);
    // If the box is too small, the border does not matter.
    if ((widthMax - (2 * borderWidth)) > 0) {
      // Padding is applied per axis only when the box is larger than twice the padding. For
      // example, a border width of 1 gives padding 2, so a width of 3 (3-4<0) gets no left or
      // right padding.
      options.setPaddingLeft(borderWidth);
      options.setPaddingRight(borderWidth);
    } else {
      options.setPaddingLeft(0.0);
      options.setPaddingRight(0.0);
    }
    if ((heightMax - (2 * borderWidth)) > 0) {
      options.setPaddingTop(borderWidth);
      options.setPaddingBottom(borderWidth);
    } else {
      options.setPaddingTop(0.0);
      options.setPaddingBottom(0.0);
    }
    return options;
  }

  /**
   * Calculate the padding based on the thickness of the border.
   * 
   * @param annot            The annotation.
   * @return The padding to use.
   * @throws PDFInvalidDocumentException
   * @throws PDFIOException
   * @throws PDFSecurityException
   */
  private static double getBorderPadding(PDFAnnotationWidget annot) throws
    PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
    // Padding is twice the border width reported by AppearanceUtils, so a zero-width border gives
    // no padding.
    double padding = 0.0;
    final double borderWidth = AppearanceUtils.getBorderWidth(annot);
    // A multiplier of 2.0 leaves a small white margin around the border.
    padding = borderWidth * 2.0;
    return padding;
  }

  /**
   * Builds a DA string of the form "/font size Tf gray g" from DefaultFont. For example, a font F,
   * size 10 and gray 0 give "/F 10 Tf 0 g".
   */
  private static String getDefaultAppearanceString(final Locale locale){
    final StringBuilder da = new StringBuilder();
    da.append("/");
    da.append(DefaultFont.getDefaultFontName());
    da.append(" ");
    da.append(DefaultFont.getDefaultSize(locale));
    da.append(" Tf ");
    da.append(DefaultFont.getDefaultColor());
    da.append(" g");
    return da.toString();
  }

  private static double getDefaultFontSize(final Locale locale){
    return DefaultFont.getDefaultSize(locale);
  }
  
  /**
   * Turns the lines into rich text and generates a form XObject sized widthMax by heightMax. A
   * null, empty or all-empty list gives a new empty form instead of running the layout.
   */
  private static PDFXObjectForm createTextLayoutForm(final  SignatureFieldInterface sf,
                                                     final SignatureAppearanceOptions options,
                                                     final PDFDocument doc,
                                                     final double widthMax, final double heightMax,
                                                     final List<String> textList, final boolean isRTL)
      throws PDFInvalidParameterException, PDFInvalidDocumentException,
      PDFIOException, PDFFontException, PDFSecurityException,
      PDFConfigurationException {

    if (textList == null || textList.isEmpty()) {
      return PDFXObjectForm.newInstance(sf.getPDFDocument());
    }

    // Only exact empty strings count as blank; a line of spaces still goes to the layout.
    boolean allEmptyStrings = true;
    for (int k = 0; k < textList.size(); k++) {
      if (!textList.get(k).equals("")) {
        allEmptyStrings = false;
        break;
      }
    }
    if (allEmptyStrings) {
      return PDFXObjectForm.newInstance(sf.getPDFDocument());
    }

    //convert the strings into rich text
    final String richText = RichTextHandler.convertString2RichText(textList);

    PDFXObjectForm contentXObjectForm = null;
    // Padding comes from the field's own widget border, so the text keeps clear of the frame drawn
    // by createBackgroundForm.
    final RCGOptions rcgOptions = createRichTextOptions(widthMax, heightMax, sf.getPDFField().getPDFFieldSignature().getAnnotation());
    String defaultAppearanceString = null;
    final PDFVariableText vt = sf.getPDFField().getPDFFieldSignature().getVariableText();
    // DA priority: the field's own DA, then the AcroForm DA, then the locale default from
    // getDefaultAppearanceString.
    if (vt == null || vt.getDefaultAppearance() == null) {
      // Field does not have its own DA: check if the AcroForm has one
      if (doc.getInteractiveForm() != null &&
          doc.getInteractiveForm().getDefaultAppearance()!=null) {
        defaultAppearanceString = doc.getInteractiveForm().getDefaultAppearance();
      } else {
        // otherwise use the default DA string
        defaultAppearanceString =
            getDefaultAppearanceString(options.getLocale());
      }
    } else {
      if (vt.getDefaultAppearance() != null) {
          defaultAppearanceString = vt.getDefaultAppearance().asString();
      }
    }

    // creates defaults style attributes for the field
    final StyleAttributes styles = AppearanceUtils.makeStyle(doc,
        null,                                                              
        defaultAppearanceString, 0,
        doc.getInteractiveForm().getResources(), options.getLocale());
    // Replace font size 0 with the default size
    if(styles.getFontSize() == 0){
      // A DA size of 0 is replaced by the locale default before layout, and the ShrinkToFit
      // overflow mode can then reduce it to fit.
      styles.setFontSize(getDefaultFontSize(options.getLocale()));
    }
    // right-align the text
    if (isRTL) {
      // Text alignment value 2 is applied only for RTL; otherwise the alignment from the
      // DA-derived style stays.
      styles.setTextAlignment(2);
    }
    final boolean fitToBorder = false;
    final HashMap<String, String> substituteFonts = new HashMap<String, String>();
    final boolean hasFixup = true;
    final boolean excludeGraphicsState = true;
    final com.adobe.pdfjt.services.ap.spi.TextFormatter outputWriter = null;
    // The AcroForm resources and the options' font set are passed in, so fonts named in the DA,
    // such as Helv, can be resolved.
    contentXObjectForm =
        AppearanceUtils.generateTextLayout(doc, options.getFontSet(), rcgOptions, styles, richText,
                                           options.getLocale(), fitToBorder, hasFixup, substituteFonts,
                                           excludeGraphicsState, true, outputWriter);
    return contentXObjectForm;
  }

  /**
   * Puts an apostrophe before the last two characters and appends one after them, turning "-0800"
   * into "-08'00'". The input must be at least two characters long.
   */
  private static String formatTimeZoneOffset(final String s) {
    final StringBuilder sb = new StringBuilder();
    sb.append(s.substring(0, s.length()-2));
    sb.append('\'');
    sb.append(s.substring(s.length()-2));
    sb.append('\'');
    return sb.toString();
  }

  /**
   * True only when no text item is visible, a graphic is set, and the graphic is not the name.
   * Labels alone do not count as visible text.
   */
  private static boolean isGraphicOnly(final SignatureAppearanceOptions options) {
    boolean isGraphicOnly = false;
    if (!(hasVisibleDisplayItems(options)) && (options.hasGraphic()) && (!options.hasGraphicName())) {
      isGraphicOnly = true;
    }
    return isGraphicOnly;
  }

  /**
   * Only the five value items count. A set holding just kShowLabels, or no set at all, gives
   * false.
   */
  private static boolean hasVisibleDisplayItems(final SignatureAppearanceOptions options) {
    boolean hasVisibleDisplayItems = false;
    final SignatureAppearanceDisplayItemsSet displayItems = options.getDisplayItems();
    
    // Check whether any text has been set by the display setup
    if (displayItems != null &&
        (displayItems.contains(SignatureAppearanceDisplayItemsSet.kShowName) ||
         displayItems.contains(SignatureAppearanceDisplayItemsSet.kShowDN) ||
         displayItems.contains(SignatureAppearanceDisplayItemsSet.kShowReason) ||
         displayItems.contains(SignatureAppearanceDisplayItemsSet.kShowLocation) ||
         displayItems.contains(SignatureAppearanceDisplayItemsSet.kShowDate))) {
      hasVisibleDisplayItems = true;
    }

    return hasVisibleDisplayItems;
  }

  /**
   * Determine if we should render in right-to-left mode based on the options.
   *
   * We need to determine based on the directionality property the name,DN,reason,location
   * or date, whatever exists, is used to draw.
   *
   * @param name The signer name.
   * @param dn The DN from the certificate.
   * @param options The set of options for drawing.
   * @param pdfSignature The signature dictionary.
   * @return A boolean indicating whether or not we should render in right-to-left mode.
   * @throws PDFInvalidDocumentException
   * @throws PDFIOException
   * @throws PDFSecurityException
   */
  private static boolean isRightToLeft(final String name, final String dn,
      final SignatureAppearanceOptions options, final PDFSignature pdfSignature) throws
    PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
    // Explicit RTL forces right-to-left. Explicit LTR, and any value other than RTL or Auto, falls
    // to the default branch and gives false.
    boolean isRightToLeft = false;
    final SignatureAppearanceDirectionality directionality = options.getDirectionality();
    switch (directionality){
    case RTL:
      isRightToLeft = true;
      break;
    // Auto use heuristic based on whether we will draw the name or not.
    case Auto:
      // With no display set, or with a graphic name, only the name's first strong character
      // decides.
      if (options.getDisplayItems() == null) {
        if (detectDirectionality(name) == DirectionalityType.RTL) {
          isRightToLeft = true;
        }
      } else if (options.hasGraphicName()) {
        if (detectDirectionality(name) == DirectionalityType.RTL) {
          isRightToLeft = true;
        }
      } else {
        // We need to check that labels are not being drawn. If they are
        // ignore any strong directionality in the individual elements.
        // They will be merged in the common label.
        final SignatureAppearanceDisplayItemsSet displayItems = options.getDisplayItems();
        // With labels shown, the result is LTR, because every line starts with a label. Without
        // labels, the first shown item that has a strong direction decides, checked in display
        // order.
        if (!displayItems.contains(SignatureAppearanceDisplayItemsSet.kShowLabels)) {
          DirectionalityType type = null;
          // Otherwise check in the order name, DN, reason, location, date and
          // return ASAP if strong directionality it set.
          if (displayItems.contains(SignatureAppearanceDisplayItemsSet.kShowName)) {
            type = detectDirectionality(name);
            if (type==DirectionalityType.LTR) {
              return false;
            } else if (type==DirectionalityType.RTL) {
              return true;
            }
          }
          if (displayItems.contains(SignatureAppearanceDisplayItemsSet.kShowDN)) {
            type = detectDirectionality(dn);
            if (type==DirectionalityType.LTR) {
              return false;
            } else if (type==DirectionalityType.RTL) {
              return true;
            }
          }
          if (displayItems.contains(SignatureAppearanceDisplayItemsSet.kShowReason)) {
            // A null reason leaves type at its earlier null or NONE value, so neither branch
            // returns and the check moves to the next item. The same holds for a null location or
            // date below.
            String reason = pdfSignature.getReason();
            if (reason != null) {
              type = detectDirectionality(reason);
            }
            if (type==DirectionalityType.LTR) {
              return false;
            } else if (type==DirectionalityType.RTL) {
              return true;
            }
          }
          if (displayItems.contains(SignatureAppearanceDisplayItemsSet.kShowLocation)) {
            String location = pdfSignature.getLocation();
            if (location != null) {
              type = detectDirectionality(location);
            }
            if (type==DirectionalityType.LTR) {
              return false;
            } else if (type==DirectionalityType.RTL) {
              return true;
            }
          }
          if (displayItems.contains(SignatureAppearanceDisplayItemsSet.kShowDate)) {
            ASDate date = pdfSignature.getDate();
            if (date != null) {
              type = detectDirectionality(formatDate(date));
            }
            if (type==DirectionalityType.LTR) {
              return false;
            } else if (type==DirectionalityType.RTL) {
              return true;
            }
          }
        }
        // default is LTR.
        isRightToLeft = false;
      }
      // Items with no strong characters, such as a date made of digits and punctuation, do not
      // decide; if none decides, the result is LTR.
      break;
    default:
      break;
    }
    return isRightToLeft;
  }

  /**
   * Determine directionality from the first character with a strong direction.
   *
   * @param text The string to inspect.
   * @return A DirectionalityType that indicates the directionality of the string.
   */
  private static DirectionalityType detectDirectionality(final String text) {
    // The text must not be null. Characters are checked in order and the first one with a strong
    // direction decides.
    DirectionalityType type = null;
    // Digits, spaces and punctuation have weak or neutral direction and are skipped. For example,
    // "12 ab" is LTR because of 'a', and an empty string gives NONE.
    for (int k = 0; k < text.length(); k++) {
      final byte directionality = Character.getDirectionality(text.charAt(k));
      switch (directionality) {
      case Character.DIRECTIONALITY_LEFT_TO_RIGHT:
      case Character.DIRECTIONALITY_LEFT_TO_RIGHT_EMBEDDING:
      case Character.DIRECTIONALITY_LEFT_TO_RIGHT_OVERRIDE:
        type = DirectionalityType.LTR;
        break;
      case Character.DIRECTIONALITY_RIGHT_TO_LEFT:
      case Character.DIRECTIONALITY_RIGHT_TO_LEFT_ARABIC:
      case Character.DIRECTIONALITY_RIGHT_TO_LEFT_EMBEDDING:
      case Character.DIRECTIONALITY_RIGHT_TO_LEFT_OVERRIDE:
        type = DirectionalityType.RTL;
        break;
      default:
        break;
      }
      // type is set only by a strong character, so a non-null value here means the scan can stop.
      if (type!=null) {
        return type;
      }
    }
    return DirectionalityType.NONE;
  }
}
