/*
 * Builds and renders the appearance text of PDF form field widgets and redaction annotations
 * through the XFA text formatter, as one TextFormatter implementation. fetchAppearanceAttributes
 * runs first: it reads the field's style, default appearance, flags and border, and packs the
 * style, layout options and resolved text into an AppearanceAttributes. formatAndRenderText then
 * takes those attributes and lays the text out one or more times, adjusting vertical alignment,
 * line height, anchor adjustment or overflow mode until the result fits the box, and draws it to
 * an AGM port. The RCGOptions and StyleAttributes inside the attributes are changed in place while
 * these layout passes run. Rich text values may be rebuilt from the field value and written back
 * into the field's rich text entry.
 */
package com.adobe.pdfjt.legacy.services.ap.es2;

import com.adobe.fontengine.font.Font;
import com.adobe.fontengine.font.FontException;
import com.adobe.fontengine.font.FontLoadingException;
import com.adobe.fontengine.font.InvalidFontException;
import com.adobe.fontengine.font.UnsupportedFontException;
import com.adobe.fontengine.inlineformatting.FormattingException;
import com.adobe.internal.afml.AFMLException;
import com.adobe.internal.afml.AFMLExceptionInvalidParameter;
import com.adobe.internal.afml.AFMLExceptionUnsupportedFeature;
import com.adobe.pdfjt.agm.AGMException;
import com.adobe.pdfjt.agm.AGMPort;
import com.adobe.pdfjt.core.exceptions.PDFConfigurationException;
import com.adobe.pdfjt.core.exceptions.PDFCosParseException;
import com.adobe.pdfjt.core.exceptions.PDFFontException;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidParameterException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.exceptions.PDFUnsupportedFeatureException;
import com.adobe.pdfjt.core.fontset.PDFFontSet;
import com.adobe.pdfjt.legacy.services.xfatext.es2.FormatXFAResultInfo;
import com.adobe.pdfjt.legacy.services.xfatext.es2.FormatXFAText;
import com.adobe.pdfjt.legacy.services.xfatext.es2.RegionAndAnnotInfo;
import com.adobe.pdfjt.pdf.document.PDFDocument;
import com.adobe.pdfjt.pdf.document.PDFResources;
import com.adobe.pdfjt.pdf.document.PDFText;
import com.adobe.pdfjt.pdf.graphics.PDFRectangle;
import com.adobe.pdfjt.pdf.interactive.annotation.PDFAnnotation;
import com.adobe.pdfjt.pdf.interactive.annotation.PDFAnnotationRedaction;
import com.adobe.pdfjt.pdf.interactive.annotation.PDFAnnotationWidget;
import com.adobe.pdfjt.pdf.interactive.annotation.PDFBorderStyle;
import com.adobe.pdfjt.pdf.interactive.forms.PDFField;
import com.adobe.pdfjt.pdf.interactive.forms.PDFFieldChoice;
import com.adobe.pdfjt.pdf.interactive.forms.PDFFieldText;
import com.adobe.pdfjt.pdf.interactive.forms.PDFFieldUtils;
import com.adobe.pdfjt.pdf.interactive.forms.PDFVariableText;
import com.adobe.pdfjt.services.ap.AppearanceAttributes;
import com.adobe.pdfjt.services.ap.StyleAttributes;
import com.adobe.pdfjt.services.ap.impl.AppearanceUtils;
import com.adobe.pdfjt.services.ap.impl.DefaultFont;
import com.adobe.pdfjt.services.ap.spi.TextFormatter;
import com.adobe.pdfjt.services.rcg.RCGAlignment;
import com.adobe.pdfjt.services.rcg.RCGOptions;
import com.adobe.pdfjt.services.rcg.RCGOverflowMode;
import com.adobe.pdfjt.services.rcg.RCGWrapOption;
import com.adobe.pdfjt.services.rcg.impl.RichTextHandler;
import com.adobe.pdfjt.services.xfa.XFADOMService;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Shared by both interface methods; the only instance state is the XFA switch given at
 * construction.
 */
public class TextFormatterES2Impl implements TextFormatter {

    /**
     * When true, an XFA form in the document has its DOM loaded before the text is resolved, and
     * the flag is passed on to the rich text builder.
     */
    private boolean xfaEnabled;

    public TextFormatterES2Impl(boolean xfaEnabled) {
	this.xfaEnabled = xfaEnabled;
    }

    @Override
    public AppearanceAttributes fetchAppearanceAttributes(
	    PDFAnnotation annot, 
	    PDFResources pdfResources, 
	    Locale locale)
	    throws PDFInvalidDocumentException, PDFIOException,
	    PDFSecurityException, PDFCosParseException,
	    PDFInvalidParameterException, PDFFontException{


	// The annotation's own COS object is read as a field, so the widget is treated as merged with
	// its field.
	PDFField field = PDFField.getInstance(annot.getCosObject());
	PDFVariableText vtText = PDFVariableText.getInstance(field.getCosObject());
	PDFDocument doc = field.getPDFDocument();
	AppearanceAttributes attributes = createAppearanceAttributes(annot, field, doc, pdfResources, locale, vtText);
	
	// The XFA DOM is only loaded here, not used; its parameter error is rethrown as an IO error to
	// fit this method's declared exceptions.
	if (xfaEnabled && doc.getInteractiveForm().hasXFA()) {
	    try {
		XFADOMService.getXFADOM(doc,null,false, true);
	    } catch (PDFInvalidParameterException e) {
		throw new PDFIOException(e);
	    }
        }

	// A size of 0 has already marked the attributes as auto size in createAppearanceAttributes,
	// and that flag stays set after the default size for the locale is filled in here.
	if (attributes.getStyleAttributes().getFontSize() == 0.0) {
	    attributes.getStyleAttributes().setFontSize(DefaultFont.getDefaultSize(locale));
	}

	int flags = 0;
	if ((field != null) && field.hasFlags()) {
	    flags = field.getFlags();
	}
	// Uses the same bit that buildRcgOptions reads as the multiline flag, so these attributes and
	// the options agree on the line mode.
	attributes.setMultiLine(((flags & 0x1000) !=0));
    	// Fixed-size multiline text and every redaction annotation get line height taken from the
    	// font size rather than from the font metrics.
    	if ((attributes.isMultiLine() & !attributes.isAutoSize()) || (annot instanceof PDFAnnotationRedaction)) {
  	    attributes.getStyleAttributes().setLineHeightPrecedenceOverride("use-font-size");
	}

    	//clippadding
	PDFBorderStyle bs = null;
	bs = annot.getBorderStyle();
    	// With no border style or no width entry, the clip padding falls back to 1 on each of the
    	// four sides.
    	double bw = 1;
    	if ((bs != null) && bs.hasWidth()) {
    	    bw = bs.getWidth();
    	}
    	attributes.setClipPadding(new double[] { bw, bw, bw, bw });

	// The text is resolved last because it needs the rich text flag, the style string and the
	// password character that the steps above set.
	attributes.setTextValue(resolveTextValue(attributes.isRichText(), doc, field, vtText, attributes.getStyleAttributes().getStyleString(), attributes.getPasswordChar(), xfaEnabled));
	attributes.setField(field);

	return attributes;
    }

    /**
     * When the field has no default style string, the style comes from the field's default
     * appearance, falling back to the form-wide one. The style string, when present, is parsed
     * directly and auto size stays false.
     */
    private static AppearanceAttributes createAppearanceAttributes(PDFAnnotation annot, PDFField field, PDFDocument doc, PDFResources pdfResources, Locale locale, PDFVariableText vtText) throws PDFInvalidDocumentException, PDFIOException,
	    PDFSecurityException {
	//handle richText
    	boolean isRichText = vtText.getRichText() != null;
    	int qlen = vtText.getQuadding();
	String vStyle = vtText.getDefaultStyle();
    	StyleAttributes sa = null;

	boolean isAutoSize = false;
	RCGOptions options;
    	if (vStyle == null) {
	    String da = null;
	    if ((vtText != null) && (vtText.getDefaultAppearance() != null)) {
			da = vtText.getDefaultAppearance().asString();
	    }
	    if (da == null) {
			da = doc.getInteractiveForm().getDefaultAppearance();
	    }
	    sa = AppearanceUtils.makeStyle(doc, sa, da, qlen, pdfResources, locale);
				
	    // a font size of 0 means auto size
	    isAutoSize = (sa.getFontSize() == 0);
    	    //construct rcgoptions parameter
    	    options = buildRcgOptions(annot, field, isAutoSize);


    	    // Comb text fields get a font size chosen by AppearanceUtils for their cells, which
    	    // may change sa and options.
    	    if ((field instanceof PDFFieldText)&& (((PDFFieldText)field).isComb()) && (annot instanceof PDFAnnotationWidget)) {
    		AppearanceUtils.addCombFontSize((PDFFieldText)field, (PDFAnnotationWidget)annot, isAutoSize, options, sa);
	    }		
				
    	} else //vStyle != null
    	{
    	    sa = new StyleAttributes(vStyle);
    	    options = buildRcgOptions(annot, field, isAutoSize);
    	}
	AppearanceAttributes attributes = new AppearanceAttributes(sa, options);
	attributes.setRichText(isRichText);
	attributes.setAutoSize(isAutoSize);
	return attributes;
    }

    /**
     * Picks the text source: rich text with a field value goes through fetchRichTextValue, rich
     * text with no value uses the stored rich text as is, and plain fields get rich text built
     * from their value. A null result becomes an empty string, so callers never receive null.
     */
    private static String resolveTextValue(boolean isRichText, PDFDocument doc, PDFField field, PDFVariableText vtText, String styleAttrs, char passwordChar, boolean xfaEnabled) throws PDFInvalidDocumentException,
	    PDFIOException, PDFSecurityException, PDFInvalidParameterException
    {
    	//fetch text value;
    	String textValue = null;
    	if (isRichText) {
	    if (field.getValueList()!=null) {
		textValue = fetchRichTextValue(doc, field, vtText, styleAttrs, passwordChar,xfaEnabled);
	    }
	    else  {
		textValue = vtText.getRichText();
	    }
        }
	else {
	    textValue = RichTextHandler.getRichTextForValue(field, passwordChar, xfaEnabled);
	}
	if (textValue == null) {
	    textValue = "";
	}
	return textValue;
    }


    /**
     * Lays out the box and wrap, alignment, overflow and padding settings from the annotation
     * geometry and field flags.
     */
    private static RCGOptions buildRcgOptions(PDFAnnotation annot, PDFField field, boolean isAutoSize) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
	PDFAnnotationWidget widget = null;
	PDFRectangle bBoxRect = null;
	// The box comes from the normal appearance's BBox if there is one, then from the widget's box,
	// else from the annotation rectangle moved to the origin; for a rectangle 100 wide and 20 high
	// that gives (0,0,100,20).
	if (annot.getNormalStateAppearance() != null) {
	    bBoxRect = annot.getNormalStateAppearance().getBBox();
	}
	else {
	    if (annot instanceof PDFAnnotationWidget) {
		widget = (PDFAnnotationWidget)annot;
		bBoxRect = AppearanceUtils.getBBoxRectangle(widget);
	    }
	    else {
		PDFRectangle ar = annot.getRect();
		bBoxRect = PDFRectangle.newInstance(annot.getPDFDocument(), 0, 0, ar.width(), ar.height());
	    }
        }
	RCGOptions options = new RCGOptions(bBoxRect.width(), bBoxRect.height());
	double border = AppearanceUtils.getBorderWidth(annot);
	RCGAlignment valign;
	int flags = 0;
	if ((field != null) && field.hasFlags()) {
	    flags = field.getFlags();
	}
	boolean isMultiLine = ( (flags & 0x1000) != 0);
	boolean doNotScroll = ( (flags & 0x2000000) != 0);
	// Single-line text is centred vertically and never wraps; multiline text starts at the top and
	// uses emergency wrapping.
	if (!isMultiLine) {
	    //single line
	    valign = RCGAlignment.Middle;
	    options.setWrap(RCGWrapOption.NoWrap);
	}
	else {
	    valign = RCGAlignment.Top;
	    options.setWrap(RCGWrapOption.Emergency);
	}
	// List boxes, meaning choice fields that are not combo boxes, are top aligned whatever their
	// line flag.
	if (field instanceof PDFFieldChoice && !((PDFFieldChoice)field).isComboBox()) {
	    valign = RCGAlignment.Top;
	}
	options.setVerticalAlignment(valign);
	//handle overflow handling
	if (isAutoSize && !isMultiLine && !doNotScroll) {
	    options.setOverflow(RCGOverflowMode.ShrinkToFit);
	}
	else {
	    options.setOverflow(RCGOverflowMode.Auto);
	}
	// Comb fields always keep Auto overflow, overriding the shrink choice above.
	if (field instanceof PDFFieldText && ((PDFFieldText)field).isComb()) {
	    options.setOverflow(RCGOverflowMode.Auto);
        }
	//handle padding
	double leftPadding, rightPadding, topPadding, bottomPadding;
	// Worked example with a border of 1: left and right padding are 2. For multiline auto size
	// scrollable text, top and bottom become 2 each; for fixed-size multiline text only the top
	// doubles, giving top 2 and bottom 1.
	leftPadding = rightPadding = 2 * border;
	topPadding = bottomPadding = border;
	if (isMultiLine) {
	    topPadding *= 2;
	    if (isAutoSize && !doNotScroll) {
		bottomPadding *= 2;
	    }
	}
		
	try {
	    // Padding in a direction is dropped to 0 when it would leave no positive width or height;
	    // with a 3-wide box and padding 2 on each side, both sides become 0.
	    if ((bBoxRect.width() - leftPadding - rightPadding) > 0) {
		options.setPaddingLeft(leftPadding);
		options.setPaddingRight(rightPadding);
	    }
	    else {
		options.setPaddingLeft(0);
		options.setPaddingRight(0);
	    }
	    if ((bBoxRect.height() - topPadding - bottomPadding) > 0) {
		options.setPaddingTop(topPadding);
		options.setPaddingBottom(bottomPadding);
	    }
	    else {
		options.setPaddingTop(0);
		options.setPaddingBottom(0);
	    }
	}
	catch (PDFInvalidParameterException e) {
	    throw new PDFInvalidDocumentException("Cannot set RCGOptions.",e);
	}

	return options;

    }
    /**
     * Checks whether the stored rich text still matches the text field's value and, if not,
     * rebuilds it from the value. Both strings have their line breaks removed before the
     * comparison, so a change that only differs in CR/LF style does not trigger a rebuild.
     */
    private static String fetchRichTextValue(PDFDocument doc, PDFField field, PDFVariableText text, String styleAttrs, char passwordChar, boolean isXfaEnabled) throws PDFIOException, PDFInvalidDocumentException,  PDFInvalidParameterException, PDFSecurityException {
	//see if RV value is in synch with V value
	//fetch the rich text value
	String richTextValue = null;
	boolean isNeedRebuiltXHTML = false;
	if (text.getRichText()!=null && (field instanceof PDFFieldText)) {
            if (field.getValueList() != null) {
		richTextValue = text.getRichText();
		String rawRtTxt = new RichTextHandler().getRawContent(text.getRichText());
		List<String> fieldValues = field.getValueList();
		String fieldValue = null;
		// A missing value or rich text with no raw content also forces a rebuild.
		if (fieldValues !=null && !fieldValues.isEmpty() && rawRtTxt!=null && rawRtTxt.length()!=0) {
		    // A text field with more than one value is rejected as an invalid document rather than
		    // compared.
		    if (fieldValues.size() > 1) {
			throw new PDFInvalidDocumentException("A text field has more than one value.");
		    }
		    
		    fieldValue =  fieldValues.get(0);
		    fieldValue = fieldValue.replaceAll("(\n\r)|(\r\n)|[\n]|[\r]",""); // remove line delimiters
		    rawRtTxt = rawRtTxt.replaceAll("(\n\r)|(\r\n)|[\n]|[\r]",""); // remove line delimiters
		    // When PDFText.isUTF16 judges only one of the two strings not UTF-16, that one's
		    // partner is run through PDFText and back, so both are in the same form before they
		    // are compared.
		    boolean isMustUseUtf8 = !PDFText.isUTF16(rawRtTxt);
		    boolean isValueMustUseUtf8 = !PDFText.isUTF16(fieldValue);
		    if (isMustUseUtf8 && !isValueMustUseUtf8) {
			PDFText textEncoderDecoder = PDFText.newInstance(rawRtTxt, true/*keepIdeogra*/, doc);
			rawRtTxt = textEncoderDecoder.stringValue();
		    }
		    else if (!isMustUseUtf8 && isValueMustUseUtf8) {
			PDFText textEncoderDecoder = PDFText.newInstance(fieldValue, true/*keepIdeogra*/, doc);
			fieldValue = textEncoderDecoder.stringValue();
		    }
		    // In the non-UTF-16 case no-break spaces in both strings become plain spaces before
		    // they are compared.
		    if (isMustUseUtf8) {
			//nbsp's are screwed up for PDFEncoding. So, we replace them by spaces
			rawRtTxt = rawRtTxt.replaceAll("\u00A0", " ");
			fieldValue = fieldValue.replaceAll("\u00A0", " ");
		    }
		    if (!fieldValue.equals(rawRtTxt)) {
			isNeedRebuiltXHTML = true;
		    }
		    
		}
		else {
		    //rich text has no raw content or the field has no value
		    isNeedRebuiltXHTML = true;
		}
            }
	}
	// Choice fields and fields with no stored rich text are always rebuilt, but only a rebuild
	// caused by a mismatch has its style written back.
	if (isNeedRebuiltXHTML || text.getRichText()==null || field instanceof PDFFieldChoice) {
	    //reconstruct the richtext
	    richTextValue = RichTextHandler.getRichTextForValue(field, passwordChar, isXfaEnabled);
	    if (richTextValue!=null) {
		if (isNeedRebuiltXHTML && styleAttrs!=null && styleAttrs.trim().length() > 0) {
		    //ensure rebuilt rich text is persistent:
		    //update RV with the generated xhtml style
		    persistStyle: {
			// Double quotes are removed from the style so it can sit inside the quoted attribute;
			// font:"Arial" gives style="font:Arial".
			String newStyleAttr = " style=\"" + styleAttrs.replaceAll("\"", "") + "\"";
			richTextValue = insertIntoBoldTag(richTextValue, newStyleAttr);
			// When insertIntoBoldTag finds no tag the result is null, the labeled break skips
			// writing the rich text entry, and null is returned, which resolveTextValue turns into
			// an empty string.
			if (richTextValue == null) {
			    break persistStyle;
			}
			text.setRichText(richTextValue);
		    }		
		}
	    }
        }
	return richTextValue;
    }

    /**
     * Inserts the attribute just before the '>' that closes the first tag starting with "<b",
     * which also matches a body tag. For "<body><p>x</p></body>" and " style=\"a\"" the result is
     * "<body style=\"a\"><p>x</p></body>". Returns null when there is no "<b" or no '>' after it.
     */
    static String insertIntoBoldTag(String richTextValue, String newStyleAttr) {
	String s = null;
	int ti = -1;
	int bi = -1;
	bi = richTextValue.indexOf("<b");
	if (bi != -1) {
	    ti = richTextValue.indexOf(">", bi);
	}
	if (ti > -1 && bi > -1) {
	    s = richTextValue.substring(0, ti) + newStyleAttr + richTextValue.substring(ti);
	}
	return s;
    }

    /**
     * Runs one layout pass, then may run more through the branches below, and renders only the
     * last accepted result.
     */
    @Override
    public void formatAndRenderText(AppearanceAttributes attributes, PDFFontSet pdfFontSet, Font textFont, AGMPort aGMPort) throws PDFConfigurationException, PDFFontException, PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
	try {
	    PDFField field = attributes.getField();
	    String txtValue = attributes.getTextValue();
			
	    com.adobe.pdfjt.legacy.services.xfatext.es2.FormatXFAText fXFAText = new FormatXFAText();
	    FormatXFAResultInfo formatXFAResultInfo;
	    RCGOptions options = attributes.getRcgOptions();
	    StyleAttributes styleAttrs = attributes.getStyleAttributes();

	    // Selected list box items get highlight styling before layout, so every pass below uses
	    // the highlighted text.
	    if (field instanceof PDFFieldChoice && !((PDFFieldChoice)field).isComboBox()) {
		txtValue = applyChoiceHighlight(txtValue, field);
	    }
	    formatXFAResultInfo = formatTextWithFonts(fXFAText, textFont, pdfFontSet, txtValue, attributes);

	    
	    // This branch runs for middle or bottom alignment, or for rich text whose markup asks for
	    // middle alignment, but only with Auto overflow. Single-line auto size scrollable text
	    // gets ShrinkToFit from buildRcgOptions and so never reaches it.
	    if ((options.getVerticalAlignment().equals(RCGAlignment.Middle) || options.getVerticalAlignment().equals(RCGAlignment.Bottom) || (attributes.isRichText() && getTextValign(txtValue).equalsIgnoreCase("middle")))
		    && options.getOverflowMode().equals(RCGOverflowMode.Auto)
		) {
		String orginalLineHeight = attributes.getStyleAttributes().getLineHeight();
		double anchorAdjust = options.getAdjustmentBelowBaselineFactor();
		// When a single line overflows, it is laid out again with line height equal to the font
		// size and no below-baseline adjustment, so the line takes less height.
		if (!attributes.isMultiLine()) { 
		    //a single line text needs to be bottom aligned
		    if (needsShrinkToFit(formatXFAResultInfo, options, txtValue, attributes.isRichText())) {
			//one line only, set line height equal to font size and anchor adjust = 0
			styleAttrs.setLineHeight(String.valueOf(styleAttrs.getFontSize()));
			options.setAdjustmentBelowBaselineFactor(0);
			formatXFAResultInfo = formatTextWithFonts(fXFAText, textFont, pdfFontSet, txtValue, attributes);
		    }
		}
		// reset lineheight and RCGOPtion
		styleAttrs.setLineHeight(orginalLineHeight);
		options.setAdjustmentBelowBaselineFactor(anchorAdjust);
		//top align when no room for align
		if (needsShrinkToFit(formatXFAResultInfo, options, txtValue, attributes.isRichText())) {
		    options.setVerticalAlignment(RCGAlignment.Top);
		    txtValue = replaceTextValign(txtValue, "top");
		    formatXFAResultInfo = formatTextWithFonts(fXFAText, textFont, pdfFontSet, txtValue, attributes);
		}	
	    }
	    else if (attributes.isMultiLine() && 
		options.getOverflowMode().equals(RCGOverflowMode.Auto) && attributes.isAutoSize()) {
		// auto size multiline text that does not fit is formatted again with shrink to fit
		if (needsShrinkToFit(formatXFAResultInfo, options, txtValue, attributes.isRichText())) {
		    options.setOverflow(RCGOverflowMode.ShrinkToFit);
		    formatXFAResultInfo = formatTextWithFonts(fXFAText, textFont, pdfFontSet, txtValue, attributes);
		}
	    }
	    else if (attributes.isMultiLine() && 
		options.getOverflowMode().equals(RCGOverflowMode.Auto)
		) {
		// multiline text: try to make it fit by lowering the anchor adjustment
		double highSf = 1.0;
		double lowSf = 0.0;
		int iter = 4;
		if (needsShrinkToFit(formatXFAResultInfo, options, txtValue, attributes.isRichText())) {
		    // the adjustment to set anchor point to 0
		    options.setAdjustmentBelowBaselineFactor(0);
		    FormatXFAResultInfo formatXFAResultInfoTmp = formatTextWithFonts(fXFAText, textFont, pdfFontSet, txtValue, attributes);
		    if (!needsShrinkToFit(formatXFAResultInfoTmp, options, txtValue, attributes.isRichText())) {
			formatXFAResultInfo = formatXFAResultInfoTmp;
			//a binary search to find the suitable adjustment factor
			for (int i = 0; i<iter; i++) {
			    double testSf = (highSf+lowSf)/2;
			    options.setAdjustmentBelowBaselineFactor(testSf);
			    FormatXFAResultInfo formatXFAResultInfoL = formatTextWithFonts(fXFAText, textFont, pdfFontSet, txtValue, attributes);
			    if (needsShrinkToFit(formatXFAResultInfoL, options, txtValue, attributes.isRichText())) {
				highSf = testSf;
			    }
			    else { // the case formatted field is in a acceptable range
				formatXFAResultInfo = formatXFAResultInfoL;
				lowSf = testSf;
			    }
			}
		    }
		}
	    }
						
	    // The kept result is drawn with no offset, at the port's origin.
	    formatXFAResultInfo.renderRegion(aGMPort, 0, 0);
        } catch (InvalidFontException inFontExc) {
	    throw new PDFFontException("Invalid Font in the Font Set.",inFontExc);
        } catch (UnsupportedFontException unsuppFontExc) {
	    throw new PDFUnsupportedFeatureException("Attempt to use unsupported font type.",unsuppFontExc);
        } catch (FontLoadingException fontLoadExc) {
	    throw new PDFFontException("Error loading a font.",fontLoadExc);
        } catch (AFMLExceptionInvalidParameter afmlExcParInv) {
	    throw new PDFInvalidDocumentException("Invalid document, error during text formatting. ",afmlExcParInv);
        } catch (AGMException agmExc) {
	    throw new PDFInvalidDocumentException("Formatting error. "+agmExc.getMessage(),agmExc);
        } catch (AFMLException afmlExc) {
	    throw new PDFInvalidDocumentException("Formatting error. "+afmlExc.getMessage(),afmlExc);
        } catch (PDFInvalidParameterException ret) {
    	    throw  new PDFInvalidDocumentException("Formatting error. "+ret.getMessage(),ret);
	}
    }
    
    /**
     * Each pass re-encodes the text as UTF-8 and formats it in the target region from the options
     * with the current style string. Rich text is parsed as XFA markup with the font set; plain
     * text uses the given font and the font set's fallback fonts.
     */
    private static FormatXFAResultInfo formatTextWithFonts(FormatXFAText fXFAText, Font font, PDFFontSet fontSet, String txtValue, AppearanceAttributes attributes) throws PDFConfigurationException, PDFFontException, PDFInvalidDocumentException, PDFIOException, PDFInvalidParameterException {
	FormatXFAResultInfo formatXFAResultInfo = null;       
	try {
	    ByteArrayInputStream byteArrayInputStream;
	    try {
		byteArrayInputStream = new ByteArrayInputStream(txtValue.getBytes("UTF-8"));
	    } catch (java.io.UnsupportedEncodingException e) {
		// UTF-8 support is required of every Java platform, so this branch is not expected to run.
		throw new RuntimeException("Error decoding a rich text string: ", e);
	    }
	    if (attributes.isRichText()) {
		formatXFAResultInfo = fXFAText.processXFAText(attributes.getRcgOptions().getTargetRegion().toString(), attributes.getStyleAttributes().getStyleString(), byteArrayInputStream, null, fontSet);
	    }
	    else {
		formatXFAResultInfo = fXFAText.processPlainText(attributes.getRcgOptions().getTargetRegion().toString(), attributes.getStyleAttributes().getStyleString(), byteArrayInputStream, null, font, fontSet.getFallbackFontSet());
	    }
	} catch (java.io.IOException ioExc) {
	    throw new PDFIOException("IO Exception FormatXFAText.processXFAText().",ioExc);
	} catch (javax.xml.parsers.ParserConfigurationException parsErr) {
	    throw new PDFConfigurationException("Parser Configuration Exception FormatXFAText.processXFAText().",parsErr);
	} catch (org.xml.sax.SAXException saxErr) {
	    throw new PDFConfigurationException("SAX Exception FormatXFAText.processXFAText()",saxErr);
	} catch (InvalidFontException inFontExc) {
	    throw new PDFFontException("Invalid Font in the Font Set.",inFontExc);
	} catch (UnsupportedFontException unsuppFontExc) {
	    throw new PDFUnsupportedFeatureException("Attempt to use unsupported font type.",unsuppFontExc);
	} catch (FontLoadingException fontLoadExc) {
	    throw new PDFFontException("Error loading a font.",fontLoadExc);
	} catch (FormattingException formExc) {
	    throw new PDFFontException("Error formatting with a fontset.",formExc);
	} catch (AFMLExceptionInvalidParameter afmlExcParInv) {
	    throw new PDFInvalidDocumentException("Invalid document, error during text formatting.",afmlExcParInv);
	} catch (AFMLExceptionUnsupportedFeature afmlExcParInv) {
	    throw new PDFUnsupportedFeatureException("Feature not supported, error during text formatting.",afmlExcParInv);
	} catch (AGMException agmExc) {
	    throw new PDFInvalidDocumentException("Formatting error.",agmExc);
	} catch (FontException fontExc) {
	    throw new PDFFontException("Error during text formatting.",fontExc);
	} catch (PDFFontException ret) {
	    throw new PDFFontException("Error while gettin fallback font set",ret);
	}
	// A null formatter result is reported as an invalid document, so callers always get a result
	// to test and render.
	if (formatXFAResultInfo == null) {
	    throw new PDFInvalidDocumentException("FormatXFAText returns invalid Null object.");
	}
	return formatXFAResultInfo;

    }

    /**
    * extracts the value of the "text-valign" specifier in plain or html markup
    *
    * @param formattedValue plain or html markup string
    * @return the trimmed text align value, or an empty string if there is none
    */
    private static String getTextValign(String formattedValue) {

	// Example: "color:red;text-valign: middle ;x" gives "middle"; with no ';' after the value the
	// rest of the string is used.
	String vAlign="";
	int vAlignIdx = formattedValue.indexOf("text-valign:");
	if (vAlignIdx >-1) {
	    int vAlignValIdx=  vAlignIdx+"text-valign:".length();
	    int vAlignValLastIdx = formattedValue.indexOf(";", vAlignValIdx);
	    if (vAlignValLastIdx == -1) {
		vAlign = formattedValue.substring(vAlignValIdx).trim();
	    }
	    else {
		vAlign = formattedValue.substring(vAlignValIdx, vAlignValLastIdx).trim();
	    }
	}
	return vAlign;
    }


    /**
    * replace "text-valign" specifiers in plain or html markup in formattedValue
    *
    * @param formattedValue plain or html markup string
    * @param textValignValue text align value to put in
    * @return updated markup
    */
    private static String replaceTextValign(String formattedValue, String textValignValue) {
	// Replaces the spec including its ';', or up to a closing quote or the end when there is none:
	// "text-valign:middle;color:red" with "top" gives "text-valign:top;color:red".
	int vAlignIdx = formattedValue.indexOf("text-valign:");
	if (vAlignIdx >-1) {
	    int vAlignValLastIdx = formattedValue.indexOf(";", vAlignIdx);
	    int quoteIdx = formattedValue.indexOf("\"", vAlignIdx);
	    int aposIdx = formattedValue.indexOf("'", vAlignIdx);
	    // The closing quote is the first double quote or apostrophe after the spec, whichever
	    // comes first.
	    if (aposIdx != -1 && (quoteIdx == -1 || aposIdx < quoteIdx)) {
		quoteIdx = aposIdx;
	    }
	    String oldStr = null;
	    // Quote case example: "text-valign:middle\">" with "top" gives "text-valign:top;\">",
	    // since the quote itself is not part of the replaced text.
	    if (quoteIdx != -1 && (vAlignValLastIdx == -1 || quoteIdx < vAlignValLastIdx)) {
		oldStr = formattedValue.substring(vAlignIdx, quoteIdx);
	    }
	    else if (vAlignValLastIdx == -1) {
		oldStr = formattedValue.substring(vAlignIdx); 
	    }
	    else {
		oldStr = formattedValue.substring(vAlignIdx, vAlignValLastIdx+1);
	    }
	    // String.replace changes every occurrence of the old spec text, not only the first.
	    formattedValue = formattedValue.replace(oldStr, "text-valign:"+textValignValue+";");
	}
	return formattedValue;
    }

    /**
    * checks whether the formatted content fits into the height allowed by rcgOptions
    *
    * @param formatXFAResultInfo formatted content object
    * @param rcgOptions appearance options
    * @param formattedValue text value that was formatted
    * @param isRichText whether the text value is rich text
    * @return true if text value doesn't fit into bounds imposed by rcgOptions
    * @throws AFMLException 
    * @throws PDFInvalidDocumentException if the formatted result has no usable region sizes
    */
    private static boolean needsShrinkToFit(FormatXFAResultInfo formatXFAResultInfo, RCGOptions rcgOptions, String formattedValue, boolean isRichText) throws AFMLException, PDFInvalidDocumentException {
	ArrayList<RegionAndAnnotInfo> regionSizes = formatXFAResultInfo.getRegionSizes();
	if (regionSizes != null) {
	    // Fits are judged on a single region: height 20 with padding 1 top and bottom allows 18,
	    // so content from top 19 to bottom 0 needs shrinking.
	    if (regionSizes.size() == 1) {
		RegionAndAnnotInfo regionAndAnnotInfo = regionSizes.get(0);
		double contentHeight = regionAndAnnotInfo.getTop() - regionAndAnnotInfo.getBottom();
		double allowedHeight = rcgOptions.getHeight() - rcgOptions.getPaddingBottom() - rcgOptions.getPaddingTop();			
		return contentHeight > allowedHeight;
	    }
	    else if (regionSizes.isEmpty() && isRichText) {
		RichTextHandler rtHandler = new RichTextHandler();
		String rawContent = rtHandler.getRawContent(formattedValue);
		//text missing, field value don't need any fit
		if (rawContent == null) {
		    return false;
		}
	    }
	}
		
	throw new PDFInvalidDocumentException("FormatXFAText returns invalid region sizes arraylist object.");

    }

    /**
     * Styles the selected items of a list box, starting from its top index. A single value is
     * mapped to its option index; several values rely on the field's index array. An unmatched
     * single value, no values, or several values without an index array leave the text unchanged.
     */
    private static String applyChoiceHighlight(String txtValue, PDFField field)
	throws PDFInvalidDocumentException, PDFIOException,
	PDFSecurityException {
	if (field instanceof PDFFieldChoice && !((PDFFieldChoice)field).isComboBox() && (field.getValueList() != null))  {//do highlighting
	    int [] allIdx = new int[1];
	    if (field.getValueList().size() == 0) {
		return txtValue;
	    }
	    else if (field.getValueList().size() == 1) {
		String valueText = (String) field.getValueList().get(0);
		allIdx[0] = PDFFieldUtils.getSelectedIndexForChoiceField(valueText, ((PDFFieldChoice)field).getOptionList(), field.getQualifiedName());
		if (allIdx[0] == -1) {
		    return txtValue;
		}
	    }
	    else if (((PDFFieldChoice)field).hasIndexArray()) {
		allIdx = ((PDFFieldChoice)field).getIndexArray();
	    }
	    else {
		// no index array to tell which items are selected
		return txtValue;
	    }
	    if (allIdx.length > 0) {
		//get the top index
		int topIdx = ((PDFFieldChoice)field).getTopIndex();
		// A top index beyond the last option is rejected before any styling.
		if (topIdx > (((PDFFieldChoice)field).getOptionList().size()-1)) {
		    throw new PDFInvalidDocumentException("Top index TI is greater than the maximum of option index options for field " +field.getQualifiedName()+".");
		}
		// The selection color is given twice, as a CSS style string and as attribute-style markup,
		// and AppearanceUtils receives both forms.
		String styleStr = "background-color:rgb(153,193,218);;color:#000000";
		String styleStrFragment = "background-color=\"rgb(153,193,218)\" color=\"rgb(0,0,0)\"";
		txtValue = AppearanceUtils.insertStyleAttribute(txtValue, styleStr, styleStrFragment, allIdx, topIdx);		
	    }
	}
	return txtValue;
    }
}
