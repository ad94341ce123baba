/*
 * Builds the normal appearance of push-button widget annotations as a new form XObject, then lays
 * out and draws the button's icon and caption inside it. generateAppearance passes each widget to
 * buildAppearance. buildAppearance sizes and rotates the form, writes the characteristics layer
 * and calls drawButtonContent. drawButtonContent clips and insets the content area, picks a layout
 * mode and either hands a caption-only static XFA button to the text-field formatter or uses
 * computeLayout, drawIcon and renderCaptionText. The AcroForm resources, font map, system font set
 * and locale are captured once by getInstance and shared by every measuring and rendering step.
 */
package com.adobe.pdfjt.services.ap.impl;

import com.adobe.fontengine.font.Font;
import com.adobe.fontengine.font.FontLoadingException;
import com.adobe.fontengine.font.InvalidFontException;
import com.adobe.fontengine.font.UnsupportedFontException;
import com.adobe.fontengine.inlineformatting.css20.CSS20FontDescription;
import com.adobe.internal.afml.AFMLException;
import com.adobe.pdfjt.core.exceptions.PDFConfigurationException;
import com.adobe.pdfjt.core.exceptions.PDFCosParseException;
import com.adobe.pdfjt.core.exceptions.PDFFontException;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidParameterException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidXMLException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.exceptions.PDFUnsupportedFeatureException;
import com.adobe.pdfjt.core.fontset.PDFFontSet;
import com.adobe.pdfjt.core.fontset.impl.PDFFontSetImpl;
import com.adobe.pdfjt.core.types.ASMatrix;
import com.adobe.pdfjt.core.types.ASName;
import com.adobe.pdfjt.core.types.ASRectangle;
import com.adobe.pdfjt.pdf.content.InstructionFactory;
import com.adobe.pdfjt.pdf.contentmodify.ContentModifier;
import com.adobe.pdfjt.pdf.contentmodify.ContentWriter;
import com.adobe.pdfjt.pdf.document.PDFDocument;
import com.adobe.pdfjt.pdf.document.PDFResources;
import com.adobe.pdfjt.pdf.graphics.PDFRectangle;
import com.adobe.pdfjt.pdf.graphics.font.PDFFont;
import com.adobe.pdfjt.pdf.graphics.xobject.PDFXObjectForm;
import com.adobe.pdfjt.pdf.interactive.annotation.PDFAnnotation;
import com.adobe.pdfjt.pdf.interactive.annotation.PDFAnnotationIterator;
import com.adobe.pdfjt.pdf.interactive.annotation.PDFAnnotationWidget;
import com.adobe.pdfjt.pdf.interactive.annotation.PDFAppearance;
import com.adobe.pdfjt.pdf.interactive.annotation.PDFAppearanceCharacteristics;
import com.adobe.pdfjt.pdf.interactive.annotation.PDFAppearanceCharacteristics.CaptionPosition;
import com.adobe.pdfjt.pdf.interactive.annotation.PDFIconFit;
import com.adobe.pdfjt.pdf.interactive.forms.PDFFieldButton;
import com.adobe.pdfjt.pdf.interactive.forms.PDFInteractiveForm;
import com.adobe.pdfjt.services.ap.AppearanceAttributes;
import com.adobe.pdfjt.services.ap.extension.APExtensionException;
import com.adobe.pdfjt.services.ap.extension.ButtonApProvider;
import com.adobe.pdfjt.services.ap.spi.APResources;
import com.adobe.pdfjt.services.ap.spi.TextFormatter;
import com.adobe.pdfjt.services.fontresources.FontResources;
import com.adobe.pdfjt.services.pdfport.PDFPort;
import com.adobe.pdfjt.services.rcg.RCGAlignment;
import com.adobe.pdfjt.services.rcg.impl.RichTextHandler;
import com.adobe.pdfjt.services.xfa.XFAService;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;

/**
 * Button appearance provider class for buttons
 */
public class PushButtonApProviderImpl implements ButtonApProvider
{
    /**
     * The interactive form's resources, passed with the locale whenever appearance attributes are
     * fetched from a widget.
     */
    private PDFResources resources;
    private PDFDocument document;
    /**
     * Font map and system font set from the APResources provider, used by every
     * FontResources.findFont call; the font set is cast to PDFFontSetImpl at each lookup.
     */
    private HashMap<Font, PDFFont> fontMap = null;
    private PDFFontSet systemFonts = null;
    private Locale locale;
    /**
     * Fraction passed to the caption formatter as the height multiplier when the caption is above
     * or below the icon, and as the width multiplier when it is left or right of it.
     */
    private static double captionRatio = 0.3333333333333333;

    private PushButtonApProviderImpl(APResources resourceProvider,
                                     PDFDocument pdfDoc,
                                     PDFResources pdfRes) throws PDFIOException, PDFSecurityException, PDFInvalidDocumentException {
        this.fontMap = resourceProvider.getAfePDFFontMap();
        this.systemFonts = resourceProvider.getSystemFonts();
        this.document = pdfDoc;
        this.locale = resourceProvider.getLocale();
        this.resources = pdfRes;
    }

    /**
     * Throws for a null document but returns null when the document has no interactive form, so
     * callers must check for null before using the provider.
     */
    public static PushButtonApProviderImpl getInstance(APResources resourceProvider,
                                                   PDFDocument doc) throws PDFIOException, PDFSecurityException,
                                                                           PDFInvalidDocumentException, PDFInvalidParameterException {
        if (null == doc) {
            throw new PDFInvalidParameterException("PDFDocument cant be passed as null");
        }
        PDFInteractiveForm acroForm = doc.getInteractiveForm();
        if (null == acroForm)
            return null;

        // The AcroForm's resources, not a page's, become the resources used when appearance
        // attributes are fetched.
        return new PushButtonApProviderImpl(resourceProvider,doc,acroForm.getResources());
    }

    @Override
    public void generateAppearance(PDFFieldButton field) throws APExtensionException {
        try {
            // Null fields and buttons that are not push buttons are ignored without error.
            if (null == field || !field.isPushButton())
                return;

            PDFAnnotationIterator iterator = field.getAnnotationsIterator();
            while (iterator.hasNext())
            {
                PDFAnnotation annot = iterator.next();
                // Only widget annotations carry an appearance to build; other annotation kinds
                // attached to the field are skipped.
                if (annot instanceof PDFAnnotationWidget) {
                    buildAppearance((PDFAnnotationWidget) annot);
                }
            }
        } catch (Exception e) {
            // Every failure, checked or not, is wrapped with the field's object number so the
            // caller can tell which button failed.
            throw new APExtensionException("Error generating appearance for button field (Object number: " +
    							field.getCosObject().getObjNum(), e);
        }
    }

    
    private void buildAppearance(PDFAnnotationWidget widgetAnnot)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException,
               PDFInvalidParameterException, PDFConfigurationException, PDFFontException, 
               AFMLException, PDFInvalidXMLException
    {

        // The annotation's bounding box, which also becomes the form's BBox and the basis of all
        // later layout sizes.
        PDFRectangle bBoxRectangle = AppearanceUtils.getBBoxRectangle(widgetAnnot);

        PDFAppearanceCharacteristics appearanceCharacteristics =
                widgetAnnot.getAppearanceCharacteristics();
        // Without appearance characteristics nothing is built and any existing appearance is left
        // untouched.
        if (appearanceCharacteristics == null) return;

        // A fresh form with its own empty resources is created each time; the icon form is
        // registered in these resources later.
        PDFXObjectForm xForm = PDFXObjectForm.newInstance(document); // Create a Form for Normal Appearance
        PDFResources xFormResources = PDFResources.newInstance(document);
       
        xForm.setResources( xFormResources ); // Resources for Form XObject
        /*
         * Set up appearance stream.
         */
        PDFAppearance appearance = widgetAnnot.getAppearance();
        // An existing appearance dictionary is reused and only its normal entry is replaced; a new
        // one is created only when none exists.
        if (appearance == null)
        {
            appearance = PDFAppearance.newInstance(document);
            widgetAnnot.setAppearance(appearance);
        }
         appearance.setNormalAppearance(xForm);
         ASMatrix identityMatrix = ASMatrix.createIdentityMatrix();
         // Rotation is applied through the form's Matrix rather than in the content, so the
         // content is drawn in unrotated bounding-box coordinates.
         ASMatrix rotMatrix = AppearanceUtils.getRotationMatrix(identityMatrix,appearanceCharacteristics, bBoxRectangle );
         xForm.setMatrix(rotMatrix.getValues());
         xForm.setBBox(bBoxRectangle);
        

        // create a content writer
        ContentWriter contentWriter = ContentWriter.newInstance(document);

        // The characteristics layer is written first so that the icon and caption drawn afterwards
        // appear on top of it.
        TextAppearance.buildAppearanceCharacteristics(appearanceCharacteristics,
                                                      bBoxRectangle,
                                                      widgetAnnot.getBorderStyle(),
                                                      null,
                                                      null,
                                                      contentWriter);
        drawButtonContent(xForm, contentWriter, widgetAnnot, appearanceCharacteristics, bBoxRectangle);
        // The writer must be closed only after all drawing has finished; its contents then become
        // the form's stream.
        xForm.setContents(contentWriter.close().getContents());

    }

    /**
     * Result of computeLayout; a null rectangle means that part is not drawn.
     */
    private class ButtonLayout {
        ASRectangle captionRect;
        ASRectangle iconRect;
        ButtonLayout(ASRectangle capRect, ASRectangle icnRect) {
            captionRect = capRect;
            iconRect = icnRect;
        }
    }

    private void drawButtonContent(PDFXObjectForm xForm,
                                   ContentWriter contentWriter,
                                   PDFAnnotationWidget widgetAnnot,
                                   PDFAppearanceCharacteristics appearanceCharacteristics,
                                   PDFRectangle bBoxRectangle)
                                           throws PDFInvalidDocumentException, PDFIOException,
                                                  PDFSecurityException, PDFConfigurationException,
                                                  PDFInvalidParameterException, PDFFontException,
                                                  AFMLException, PDFInvalidXMLException {
	    
	    // Everything below is clipped to the box inset by the border width on every side, so
	    // content cannot paint over the border.
	    double borderWidth = AppearanceUtils.getBorderWidth(widgetAnnot);
        double[] xFormBBox = new double[] { borderWidth, borderWidth, borderWidth, borderWidth};
        ContentModifier.addClippingPath(contentWriter, xForm.getBBox(),
                                        xFormBBox[0], xFormBBox[1], xFormBBox[2], xFormBBox[3]);

        // Content rectangle in local coordinates, starting at the origin with the bounding box's
        // size.
        ASRectangle rect = new ASRectangle(0.0, 0.0, bBoxRectangle.width(), bBoxRectangle.height());
        PDFIconFit iconFit = appearanceCharacteristics.getIconFit();
        // Without an icon fit, or when the fit does not ask for fit-to-bounds scaling, the content
        // area is inset further.
        if (iconFit == null || (!iconFit.getScaleFit())) {
	  //inset the content rectangle by twice the border width when it fits
            double deduction = borderWidth * 2.0;
            // Inset by twice the border only when it is less than half the shorter side: a 100 by
            // 40 box with border 2 gives 4 < 20 and becomes (4,4,96,36); with border 12 and height
            // 20, 24 is not below 10, so no inset is applied.
            if (deduction < (Math.min(rect.width() / 2.0, rect.height() / 2.0))) {
                rect = new ASRectangle(rect.left() + deduction, rect.bottom() + deduction,
                                       rect.right() - deduction, rect.top() - deduction);
            }
	}
        // Width and height after any inset; computeLayout works from these rather than from the
        // bounding box.
        double width = rect.width();
	double height = rect.height();

        // A null or whitespace-only caption is treated as no caption; any other caption is wrapped
        // as rich text for the formatters.
        String caption = appearanceCharacteristics.getNormalCaption();
        if (null != caption && caption.trim().length() > 0) {
            caption = RichTextHandler.convertString2RichText(Arrays.asList(new String[]{caption}));
        } else {
            caption = null;
        }

	// The mode stays null when there is neither icon nor caption, so only the clip and the
	// characteristics layer end up in the stream.
	CaptionPosition layoutMode = null;
	boolean hasIcon = appearanceCharacteristics.hasNormalIcon();
	// Caption-only and icon-only layouts are chosen from what is present, ignoring the stored
	// caption position, which is used only when both exist.
	if (hasIcon || caption != null) {
		if (caption == null) {
			layoutMode = CaptionPosition.kNoCaption_IconOnly;			
		} else if (!hasIcon) {
			layoutMode = CaptionPosition.kNoIcon_CaptionOnly;
		} else {
			layoutMode = appearanceCharacteristics.getCaptionPosition();
		}
	}
        /*
         * For static non-shell XFA documents a caption-only button is
         * formatted and rendered with the text field formatter.
         */
          if ((layoutMode == PDFAppearanceCharacteristics.CaptionPosition.kNoIcon_CaptionOnly) &&
              (XFAService.getDocumentType(document) == PDFDocument.PDFDocumentType.StaticNonShellXFA)) {
                 // Static non-shell XFA caption-only buttons are laid out by the text-field
                 // formatter, which reads its own attributes from the widget.
                 TextFormatter formatter = new TextFieldAppearanceFormatter(document);
                 AppearanceAttributes attributes = 
                     formatter.fetchAppearanceAttributes(widgetAnnot, resources, this.locale);
                 // When no attributes are found, control falls through to the generic caption-only
                 // layout below.
                 if (null != attributes) {
                     // The port writes into the same content writer and registers fonts in the
                     // form's own resources.
                     PDFPort pdfPort = new PDFPort(contentWriter, xForm.getResources(), new HashMap());
                     try {
                         Font defaultFont = 
                                 FontResources.findFont(attributes.getStyleAttributes().getFontName(),
                                                        document,
                                                        (PDFFontSetImpl)systemFonts,
                                                        fontMap);
                         // for rich text, take the font's preferred CSS description when
                         // the found font matches the requested font name.
                         if (attributes.isRichText()) {
                             // For rich text, when the found font's PostScript name matches the
                             // requested name ignoring case, its preferred CSS family, style,
                             // weight, stretch and variant are copied into the style attributes.
                             if (null != defaultFont) {
                                 if (attributes.getStyleAttributes().getFontName().equalsIgnoreCase(defaultFont.getPDFFontDescription().getPostscriptName())) {
                                     CSS20FontDescription fd = defaultFont.getPreferredCSS20FontDescription();
                                     if (fd != null) {
                                         attributes.getStyleAttributes().setFontFamily(fd.getFamilyName());
                                         attributes.getStyleAttributes().setFontStyle(fd.getStyle().toString());
                                         attributes.getStyleAttributes().setFontWeight(fd.getWeight());
                                         attributes.getStyleAttributes().setFontStretchFactor(fd.getStretch().toString());
                                         attributes.getStyleAttributes().setFontVariant(fd.getVariant().toString());
                                     }
                                 }
                             }
                         }
                         formatter.formatAndRenderText(
                                    attributes, systemFonts,
                                    defaultFont,
                                    pdfPort);
                     } catch (InvalidFontException e) {
                        // Font-engine exceptions are rethrown as the library's PDF exceptions.
                        throw new PDFFontException("Invalid Font in the Font Set.", e);
                     } catch (UnsupportedFontException e) {
                        throw new PDFUnsupportedFeatureException("Attempt to use unsupported font type.", e);
                     } catch (FontLoadingException e) {
                        throw new PDFFontException("Error loading a font.", e);
                     } finally {
                         // The port is closed whether or not rendering succeeded.
                         pdfPort.closePDFPort();
                     }
                     // Returning here skips the generic layout, so the caption is not drawn twice.
                     return;
                 }
         }
         // The icon is drawn before the caption so that a caption overlaid on the icon paints on
         // top.
         if (layoutMode != null) {
             ButtonLayout layout = computeLayout(borderWidth, rect, width, height,
                                                 caption, layoutMode, widgetAnnot);
             if(layout.iconRect != null) {
                 drawIcon(xForm, layout.iconRect, iconFit, contentWriter, appearanceCharacteristics);
             }
             if(layout.captionRect != null) {
                 renderCaptionText(xForm, contentWriter, layout.captionRect, caption, widgetAnnot);
             }
         }
    }

    /**
     * Returns caption and icon rectangles in content coordinates for the given mode; w and h are
     * the content rectangle's width and height, and borderWidth is also used as the gap between
     * icon and caption.
     */
    private ButtonLayout computeLayout(double borderWidth, ASRectangle rect,
				       double w, double h,
				       String caption, CaptionPosition layoutMode,
				       PDFAnnotationWidget widgetAnnot)
	throws PDFInvalidDocumentException, PDFIOException,
	   PDFSecurityException, PDFConfigurationException,
	   PDFCosParseException, PDFInvalidParameterException,
	   PDFFontException, AFMLException
    {
		
    	double iconW = 0.0;
    	double iconH = 0.0;
    	double iconX = 0.0;
    	double iconY = 0.0;
		boolean drawIconFlag = false;
    	double scaleX = 0.0;
    	double scaleY = 0.0;
		ASRectangle captionRect = null;

		switch (layoutMode) {
			// The icon fills the whole content rectangle and there is no caption rectangle.
			case kNoCaption_IconOnly:
				iconW = w;
				iconH = h;
				iconX = rect.left();
				iconY = rect.bottom();
				drawIconFlag = true;
				break;
			case kCaptionAboveIcon:
				{
					// The caption is measured against a third of the height.
					TextSize textSize = measureCaption(w, h, caption, scaleX = 1.0, scaleY = captionRatio, widgetAnnot);
					double captionWidth = textSize.getWidth();
					double captionHeight = textSize.getHeight();
					iconW = w;
					// The icon gets the height left after the caption and a border-width gap; if
					// none is left, the icon is dropped and only the caption is drawn.
					iconH = h - borderWidth - captionHeight;

					//If the rect dimensions allow for an overlap draw only the text
					if (iconH <= 0.0) {
						iconH = 0;
						iconW = 0;
					}
					iconX = rect.left();
					iconY = rect.bottom();
					
					// The content rectangle is shrunk to a centred block as wide as the caption
					// and as tall as caption plus icon, and the caption takes its top. With w 92,
					// h 32, border 2, left and bottom 4 and a 40 by 10 caption: icon height 20,
					// pads 26 and 1, caption rect (30,25,70,35), icon (4,4,96,24).
					double centerPadEastWest = (w - captionWidth) / 2.0;
					double centerPadNorthSouth = (h - captionHeight - iconH) / 2.0;
					rect = new ASRectangle(rect.left() + centerPadEastWest, rect.bottom() + centerPadNorthSouth,
								 rect.right() - centerPadEastWest, rect.top() - centerPadNorthSouth);
					captionRect = new ASRectangle(rect.left(), rect.top() - captionHeight, rect.right(), rect.top());
					drawIconFlag = (iconW != 0);
					break;
				}
			case kCaptionBelowIcon:
				{
					TextSize textSize = measureCaption(w, h, caption, scaleX = 1.0, scaleY = captionRatio, widgetAnnot);
					double captionWidth = textSize.getWidth();
					double captionHeight = textSize.getHeight();
					iconW = w;
					// Same height split as above, but the icon sits above the caption, starting
					// one caption height plus the gap from the bottom.
					iconH = h - borderWidth - captionHeight;
					//If the rect dimensions allow for an overlap draw only the text
					if (iconH <= 0.0) {
						iconH = 0;
						iconW = 0;
					}
					iconX = rect.left();
					iconY = rect.bottom() + captionHeight + borderWidth; 
					double centerPadEastWest = (w - captionWidth) / 2.0;
					// With w 92, h 32, border 2, left and bottom 4 and a 40 by 10 caption: icon
					// (4,16,96,36), vertical pad 0, caption rect (30,4,70,14) at the bottom of the
					// centred block.
					double centerPadNorthSouth = (h - captionHeight - iconH - borderWidth) / 2.0;
					rect = new ASRectangle(rect.left() + centerPadEastWest, rect.bottom() + centerPadNorthSouth,
								 rect.right() - centerPadEastWest, rect.top() - centerPadNorthSouth);
					captionRect = new ASRectangle(rect.left(), rect.bottom(), rect.right(),rect.bottom() + captionHeight);
					drawIconFlag = true;
					break;
				}
			case kNoIcon_CaptionOnly:
				{
					// The caption is measured against the full content rectangle.
					TextSize textSize = measureCaption(w, h, caption, scaleX = 1.0, scaleY = 1.0, widgetAnnot);
					double captionWidth = textSize.getWidth();
					double captionHeight = textSize.getHeight();
					double centerPadEastWest = (w - captionWidth) / 2.0;
					// The border width is taken from the vertical space, so with w 92, h 32,
					// border 2, left and bottom 4 and a 40 by 10 caption the rectangle is
					// (30,14,70,26), 12 units tall.
					double centerPadNorthSouth = (h - captionHeight - borderWidth) / 2.0;
					captionRect = new ASRectangle(rect.left() + centerPadEastWest, rect.bottom() + centerPadNorthSouth,
								 rect.right() - centerPadEastWest, rect.top() - centerPadNorthSouth);
					break;
				}
			case kCaptionRightOfIcon:
				{
					// The caption is measured against a third of the width.
					TextSize textSize = measureCaption(w, h, caption, scaleX = captionRatio, scaleY = 1.0, widgetAnnot);
					double captionWidth = textSize.getWidth();
					double captionHeight = textSize.getHeight();
					// The icon gets the width left after the caption and a border-width gap; if
					// none is left, both icon dimensions are zeroed and only the caption is drawn.
					iconW = w - borderWidth - captionWidth;
					iconH = h;
		
					//If the rect dimensions allow for an overlap draw only the text
					if (iconW <= 0.0) {
						iconH = 0;
						iconW = 0;
					}
					iconX = rect.left();
					iconY = rect.bottom();	
					// The block is centred horizontally on the spare width and vertically on the
					// caption height, and the caption takes its right end, starting one border
					// width in.
					double centerPadEastWest = (w - iconW - captionWidth - borderWidth) / 2.0;
					double centerPadNorthSouth = (h - captionHeight) / 2.0;
					rect = new ASRectangle(rect.left() + centerPadEastWest, rect.bottom() + centerPadNorthSouth,
								 rect.right() - centerPadEastWest, rect.top() - centerPadNorthSouth);
					// With w 92, h 32, border 2, left and bottom 4 and a 20 by 10 caption: icon
					// (4,4,74,36), block (4,15,96,25), caption rect (80,15,96,25).
					captionRect = new ASRectangle(rect.right() - captionWidth + borderWidth,
								 			      rect.bottom(),
                                      	          rect.right(),
												  rect.top());
					drawIconFlag = (iconW != 0);
					break;
			    }
			case kCaptionLeftOfIcon:
				{
					// Mirror of the right-of-icon case: the caption takes the left part and the
					// icon starts after the caption width plus the gap.
					TextSize textSize = measureCaption(w, h, caption, scaleX = captionRatio, scaleY = 1.0, widgetAnnot);
					double captionWidth = textSize.getWidth();
					double captionHeight = textSize.getHeight();
					iconW = w - borderWidth - captionWidth;
					iconH = h;
						
					//If the rect dimensions allow for an overlap draw only the text
					if (iconW <= 0.0) {
						iconH = 0;
						iconW = 0;
					}
					iconX = rect.left() + captionWidth + borderWidth;
					iconY = rect.bottom();	
					// With the same numbers, the horizontal pad is (92-70-20)/2 = 1, so the block
					// is (5,15,95,25), the caption rect is (7,15,23,25) and the icon is
					// (26,4,96,36).
					double centerPadEastWest = (w - iconW - captionWidth)/2.0;
					double centerPadNorthSouth = (h - captionHeight)/2.0;
						
					rect = new ASRectangle(rect.left() + centerPadEastWest,
	 						     rect.bottom() + centerPadNorthSouth,
							     rect.right() - centerPadEastWest,
						 		 rect.top()-centerPadNorthSouth);
					
					// The caption rectangle is inset by one border width at both ends of the
					// caption's measured width.
					captionRect = new ASRectangle(rect.left() + borderWidth,
	 						     rect.bottom(),
							     rect.left() + captionWidth - borderWidth,
						 		 rect.top());
						
					drawIconFlag = (iconW != 0);
					break;
				}
			case kCaptionOverlaidOnIcon:
				{
					// The icon fills the whole content rectangle, and the caption is measured
					// against the full box and padded horizontally by half the spare width.
					TextSize textSize = measureCaption(w, h, caption, scaleX = 1.0, scaleY = 1.0, widgetAnnot);
					double captionWidth = textSize.getWidth();
					double captionHeight = textSize.getHeight();
					iconW = w;
					iconH = h;
					iconX = rect.left();
					iconY = rect.bottom();
					double centerPadEastWest = (w - captionWidth)/2.0;
					double centerPadNorthSouth = (h - captionHeight - iconH - borderWidth)/2.0;
					captionRect = new ASRectangle(rect.left() + centerPadEastWest,
	 						     rect.bottom() + centerPadNorthSouth,
							     rect.right() - centerPadEastWest,
						 		 rect.top()-centerPadNorthSouth);
					
					drawIconFlag = true;
					break;
				}
			// Any other caption position leaves both rectangles null, so nothing is drawn.
			default:
				break;
		}
    	// The icon rectangle is built from origin and size only for modes that set the flag.
    	ASRectangle iconRect = null;
		if (drawIconFlag) {
			iconRect = new ASRectangle(iconX, iconY, iconX + iconW, iconY + iconH);
		}
	    return new ButtonLayout(captionRect,iconRect);
    }

    /**
     * Measures the caption inside a w by h box scaled by the multipliers, using a new formatter,
     * the widget's own appearance attributes and its named font.
     */
    private TextSize measureCaption(double w, double h,
				    String caption, double widthMultiplier,
				    double heightMultiplier,
				    PDFAnnotationWidget widgetAnnot)
	throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException,
	       PDFConfigurationException, PDFCosParseException, PDFInvalidParameterException,
	       PDFFontException, AFMLException
    {
		ButtonTextFormatter captionFormatter = new ButtonTextFormatter(w, h, widthMultiplier, heightMultiplier);
		AppearanceAttributes attributes = 
            captionFormatter.fetchAppearanceAttributes(widgetAnnot, resources, locale);

		Font defaultFont = FontResources.findFont(
            attributes.getStyleAttributes().getFontName(), document, (PDFFontSetImpl)systemFonts, fontMap);
		return captionFormatter.measureFormattedSize(defaultFont, systemFonts, caption, attributes);
    }

    /**
     * Renders the caption into the given rectangle as horizontally and vertically aligned text
     * with the widget's style.
     */
    private void renderCaptionText(PDFXObjectForm xForm,
				   ContentWriter contentWriter, ASRectangle rect,
				   String caption, PDFAnnotationWidget widgetAnnot)
	throws PDFInvalidParameterException, PDFIOException,
	   PDFInvalidDocumentException, PDFSecurityException,
	   PDFConfigurationException, PDFCosParseException,
	   PDFFontException
    {
		/*
		 * We have the caption position in terms of the non-translated, non-rotated position in
		 * XForm BBox co-ordinates, but text append is real world. So we get the matrix, and
		 * write that to the content writer.
		 */
		double[] captionMatrix = (new ASMatrix(new double[] {1,0,0,1,-rect.left(),-rect.bottom()})).getInverse().getValues();
		// The inverse of a translation by minus left and minus bottom is a translation by left and
		// bottom, so a caption rect at (30,25) gives cm 1 0 0 1 30 25 and the formatter lays out
		// text from the origin. No save and restore surrounds it, so the translation stays in
		// effect for anything written later; the caption is the last thing drawn.
		contentWriter.write(
			InstructionFactory.newConcatMatrix(captionMatrix[0],
											   captionMatrix[1],
											   captionMatrix[2],
											   captionMatrix[3],
											   captionMatrix[4],
											   captionMatrix[5]));
		// The formatter is sized to the caption rectangle, since the matrix has moved the origin
		// to its lower-left corner.
		ButtonTextFormatter captionFormatter
			= new ButtonTextFormatter(rect.width(), rect.height());

		AppearanceAttributes attributes = 
            captionFormatter.fetchAppearanceAttributes(widgetAnnot, resources, locale);
		// The caption set by drawButtonContent replaces the text value fetched from the widget.
		attributes.setTextValue(caption);
		// Text alignment is forced to value 1 and vertical alignment to middle, overriding what
		// the widget's attributes supplied.
		attributes.getStyleAttributes().setTextAlignment(1);
		attributes.getRcgOptions().setVerticalAlignment(RCGAlignment.Middle);
                
                PDFPort pdfPort = new PDFPort(contentWriter, xForm.getResources(), new HashMap());
                try {
                    Font defaultFont = 
                        FontResources.findFont(attributes.getStyleAttributes().getFontName(),
                                                     document,
                                                     (PDFFontSetImpl)systemFonts,
                                                     fontMap);
                    captionFormatter.formatAndRenderText(
                            attributes, systemFonts,
                            defaultFont,
                            pdfPort);
                } finally {
                    // The port is always closed, even when font lookup or rendering fails.
                    pdfPort.closePDFPort();
                }
    }

    /**
     * Draws the normal icon form scaled and placed into rect, inside a save and restore pair; it
     * is reached only in layouts chosen when hasNormalIcon() was true.
     */
    private void drawIcon(PDFXObjectForm xForm,
			  ASRectangle rect, PDFIconFit fit, ContentWriter contentWriter, 
                          PDFAppearanceCharacteristics appearanceCharacteristics)
	throws PDFIOException, PDFInvalidDocumentException, PDFSecurityException 
    {
		PDFXObjectForm iconForm = appearanceCharacteristics.getNormalIcon();
		ASMatrix matrix;
		// The icon's extent is its BBox transformed by its own matrix, or by the identity when it
		// has none, then normalized.
		if (iconForm.getMatrix() != null) {
			matrix = new ASMatrix(iconForm.getMatrix());
		} else {
			matrix = ASMatrix.createIdentityMatrix();
		}
		ASRectangle iconRect = iconForm.getBBox().getRectangle().transform(matrix).normalized();
		
		ASMatrix iconXForm = computeIconMatrix(fit, rect, iconRect);
		contentWriter.write(InstructionFactory.newGSave());
		// Only when a fit exists and does not request fit-to-bounds scaling is the drawing clipped
		// to the icon rectangle.
		if (fit != null && !fit.getScaleFit()) {
			contentWriter.write(InstructionFactory.newRectangle(rect.left(), rect.bottom(),
								        rect.width(), rect.height()));
			contentWriter.write(InstructionFactory.newClipPath());
			contentWriter.write(InstructionFactory.newEndPathNoOp());
		}
		contentWriter.write(InstructionFactory.newConcatMatrix(iconXForm.geta(),iconXForm.getb(),
                                                               iconXForm.getc(),iconXForm.getd(),
                                                               iconXForm.getx(),iconXForm.gety()));
		// Black fill and stroke, cap style 0 and line width 1 are set before the icon is invoked.
		contentWriter.write(InstructionFactory.newDeviceGrayFill(0.0));
		contentWriter.write(InstructionFactory.newDeviceGrayStroke(0.0));
		contentWriter.write(InstructionFactory.newLineCapStyle(0));
		contentWriter.write(InstructionFactory.newLineWidth(1.0));
		contentWriter.write(InstructionFactory.newLineCapStyle(0));
		
		// The icon is always invoked under the fixed name FRM, so each appearance holds one icon
		// entry.
		contentWriter.write(InstructionFactory.newInvokeNamedXObject(ASName.create("FRM")));
		contentWriter.write(InstructionFactory.newGRestore());
		
	    PDFResources xRes = xForm.getResources();
		// The name is registered in the form's resources after the content that uses it is
		// written; this works because the stream is only finalized when buildAppearance closes the
		// writer.
		xRes.procureXObjectMap().put(ASName.create("FRM"), iconForm);
    }

    /**
     * Builds a matrix that maps the icon's extent (iconRect) into the target rect according to the
     * icon fit: when to scale, whether proportionally, and where to place the spare space.
     */
    private static ASMatrix computeIconMatrix(PDFIconFit fit, ASRectangle rect,
				      ASRectangle iconRect)
	throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {

		double llx1 = rect.left();
		double lly1 = rect.bottom();
		double iw1 = rect.right() - rect.left();
		double ih1 = rect.top() - rect.bottom();

		double llx2 = iconRect.left();
		double lly2 = iconRect.bottom();
		double iw2 = iconRect.right() - iconRect.left();
		double ih2 = iconRect.top() - iconRect.bottom();

		// With no fit, or no condition value, the icon is always scaled.
		ASName scaleCond = (fit == null) ? ASName.k_A : fit.getIconScaleCondition().getValue();
		//Default value A
		if (scaleCond == null) {
			scaleCond = ASName.k_A;
		}

		// With no fit, scaling is proportional and the spare space is split evenly on both axes.
		ASName scaleType = (fit == null) ? ASName.k_P : fit.getIconScaleType().getValue();
		double[] align = (fit == null) ? new double[] { 0.5, 0.5 } : fit.getIconScalePosition();

		// Here we handle both the scaling and the translation
		if (iw1 == iw2 && ih1 == ih2) {
			//The image and the annotation dimensions are the same. Only
			//do translation
			return new ASMatrix(1.0, 0.0, 0.0, 1.0, llx1 - llx2, lly1 - lly2);
		}
		
		// Each axis scales only when the icon's size differs from the target in a direction the
		// condition allows: A for either direction, S when the icon is smaller, B when it is
		// bigger.
		boolean scaleHorizontal = false;
		boolean scaleVertical = false;

		if (iw2 < iw1) {
			//Discrepancy in widths	
			if (scaleCond == ASName.k_A || scaleCond == ASName.k_S) {
				//Always or smaller, do scaling
				scaleHorizontal = true;
			}
		} else if (iw2 > iw1) {
			//Discrepancy in widths	
			if (scaleCond == ASName.k_A || scaleCond == ASName.k_B) {
				//Always or bigger, do scaling
				scaleHorizontal = true;
			}
		}
		if (ih2 < ih1) {
			//Discrepancy in heights	
			if (scaleCond == ASName.k_A || scaleCond == ASName.k_S) {
				//Always or smaller, do scaling	
				scaleVertical = true;
			}
		} else if (ih2 > ih1) {
			//Discrepancy in heights	
			if (scaleCond == ASName.k_A || scaleCond == ASName.k_B) {
				//Always or bigger, do scaling	
				scaleVertical = true;
			}
		}
		// For proportional scaling, when the icon is neither bigger nor smaller on both axes, both
		// flags follow whether the condition is A or B; when one side matches and the other is
		// smaller, nothing scales.
		if (scaleType == ASName.k_P) {
			//Scaling the aspect ratio
			if (!((iw2 > iw1 && ih2 > ih1) || (iw2 < iw1 && ih2 < ih1))) {
				//The case when one of the dimensions is bigger and
				//the other is smaller. Treat as though the cases are split
				scaleHorizontal = scaleVertical = (scaleCond == ASName.k_B) ||
												  (scaleCond == ASName.k_A);
		
			}
			if ((iw2 == iw1 && ih2 < ih1) || (ih2 == ih1 && iw2 < iw1)) {
				//A case requiring no scaling
			scaleHorizontal = scaleVertical = false;
			}
		}
		// dw and dh hold the spare width and height that the alignment distributes.
		double scaleH = 1.0;
		double scaleV = 1.0;
		double dw = 0.0;
		double dh = 0.0;
		// Proportional scaling uses the smaller of the two ratios and leaves the rest of the other
		// dimension as spare space. An icon 184 by 32 in a 92 by 32 target at (4,4) gives scale
		// 0.5, dh 16 and matrix (0.5,0,0,0.5,4,12).
		if (scaleHorizontal) {
			scaleH = iw1 / iw2;
			if (scaleType == ASName.k_P) {
				scaleV = ih1 / ih2;
				if (scaleH < scaleV) {
					scaleV = scaleH;
					dh = ih1 - scaleV * ih2;
				} else if (scaleV < scaleH) {
					scaleH = scaleV;
					dw = iw1 - scaleH * iw2;
				}
			} else if (scaleVertical) {
				scaleV = ih1 / ih2;
			} else {
				// When only the width is scaled non-proportionally, the height difference is left
				// as spare space.
				dh = ih1 - ih2;
			}
		} else if (scaleVertical) {
			// Only the height is scaled; the width difference is left as spare space.
			scaleV = ih1 / ih2;
			dw = iw1 - iw2;
		} else {
			//Scale neither
			dw = iw1 - iw2;
			// With no scaling, for example a 46 by 32 icon at the origin in a 92 by 32 target at
			// (4,4), dw is 46 and the icon is shifted to x 27, centred.
			dh = ih1 - ih2;
		}

		// The translation moves the scaled icon origin onto the target's lower-left corner and
		// then adds the alignment fraction of the spare space.
		double dx = llx1 - scaleH * llx2 + align[0] * dw;
		double dy = lly1 - scaleV * lly2 + align[1] * dh;
		ASMatrix retMatrix = new ASMatrix(scaleH, 0, 0, scaleV, dx, dy);
		return retMatrix;
    }
}
