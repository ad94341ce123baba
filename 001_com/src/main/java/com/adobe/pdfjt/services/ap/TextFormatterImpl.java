/*
 * Builds the appearance attributes of a form-field or redaction annotation and then formats and
 * renders that annotation's text. fetchAppearanceAttributes first derives style and layout options
 * from the PDF dictionaries (DA/DS, quadding, field flags, border width). For text and choice
 * fields it then overlays settings from the matching XFA field, and at the end it fixes the clip
 * padding and the text value. formatAndRenderText reads those attributes back, prepares the rich
 * text, including list-box highlighting and scrolling, and formats it with FormatXFAText.
 * handleOverflow re-formats it while changing the shared RCGOptions and StyleAttributes in place,
 * and the final region is drawn to the AGM port. The attributes must come from
 * fetchAppearanceAttributes first, because formatting takes the field, text value and flags from
 * them.
 */
package com.adobe.pdfjt.services.ap;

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
import com.adobe.pdfjt.core.exceptions.PDFUnableToCompleteOperationException;
import com.adobe.pdfjt.core.exceptions.PDFUnsupportedFeatureException;
import com.adobe.pdfjt.core.fontset.PDFFontSet;
import com.adobe.pdfjt.core.types.ASName;
import com.adobe.pdfjt.pdf.document.PDFDocument;
import com.adobe.pdfjt.pdf.document.PDFResources;
import com.adobe.pdfjt.pdf.document.PDFText;
import com.adobe.pdfjt.pdf.graphics.PDFRectangle;
import com.adobe.pdfjt.pdf.graphics.font.PDFFont;
import com.adobe.pdfjt.pdf.graphics.font.PDFFontType0;
import com.adobe.pdfjt.pdf.interactive.annotation.PDFAnnotation;
import com.adobe.pdfjt.pdf.interactive.annotation.PDFAnnotationRedaction;
import com.adobe.pdfjt.pdf.interactive.annotation.PDFAnnotationWidget;
import com.adobe.pdfjt.pdf.interactive.annotation.PDFBorderStyle;
import com.adobe.pdfjt.pdf.interactive.forms.PDFField;
import com.adobe.pdfjt.pdf.interactive.forms.PDFFieldChoice;
import com.adobe.pdfjt.pdf.interactive.forms.PDFFieldText;
import com.adobe.pdfjt.pdf.interactive.forms.PDFFieldUtils;
import com.adobe.pdfjt.pdf.interactive.forms.PDFVariableText;
import com.adobe.pdfjt.services.ap.impl.AppearanceUtils;
import com.adobe.pdfjt.services.ap.impl.DefaultFont;
import com.adobe.pdfjt.services.ap.impl.TextFormatterCompatibility;
import com.adobe.pdfjt.services.ap.impl.XFAAttributesUtils;
import com.adobe.pdfjt.services.ap.spi.TextFormatter;
import com.adobe.pdfjt.services.rcg.RCGAlignment;
import com.adobe.pdfjt.services.rcg.RCGOptions;
import com.adobe.pdfjt.services.rcg.RCGOverflowMode;
import com.adobe.pdfjt.services.rcg.RCGWrapOption;
import com.adobe.pdfjt.services.rcg.impl.RichTextHandler;
import com.adobe.pdfjt.services.xfa.XFADOM;
import com.adobe.pdfjt.services.xfa.XFADOMService;
import com.adobe.pdfjt.services.xfa.XFAProcessingOptions;
import com.adobe.pdfjt.services.xfa.XFAService;
import com.adobe.pdfjt.services.xfa.form.DocumentContext;
import com.adobe.pdfjt.services.xfatext.FormatXFAResultInfo;
import com.adobe.pdfjt.services.xfatext.FormatXFAText;
import com.adobe.pdfjt.services.xfatext.RegionAndAnnotInfo;
import com.adobe.xfa.Element;
import com.adobe.xfa.Measurement;
import com.adobe.xfa.XFA;
import com.adobe.xfa.template.containers.Field;
import com.adobe.xfa.template.ui.UI;
import com.adobe.xfa.text.TextMeasurement;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

/**
 * Implements the TextFormatter SPI; the only instance state is the XFA DOM used to overlay XFA
 * field settings on the dictionary-derived attributes.
 */
public class TextFormatterImpl implements TextFormatter
{
    /**
     * Stays null unless the public constructor saw a static non-shell XFA document; the protected
     * constructor never sets it, so subclasses built that way get no XFA overlay unless they
     * assign it.
     */
    protected XFADOM xfaDom;

    public TextFormatterImpl(PDFDocument pdfDoc) throws PDFSecurityException, PDFInvalidParameterException, PDFInvalidDocumentException, PDFIOException
    {
        // A null document is rejected up front, before the document type is inspected.
        if (pdfDoc == null)
        {
            throw new PDFInvalidParameterException("pdfDoc is a required parameter");
        }

        if (XFAService.getDocumentType(pdfDoc) == PDFDocument.PDFDocumentType.StaticNonShellXFA)
        {
            // The XFA DOM is only needed for static non-shell XFA documents
            xfaDom = XFADOMService.ensureXFADOMCreated(pdfDoc);
        }
    }

    protected TextFormatterImpl() { }

    /**
     * Requires the annotation to be a field itself or a widget with a parent field. The XFA
     * overlay runs before the clip padding and the text value are computed, because both read
     * state it may have changed (paddings, password character).
     */
    @Override
    public AppearanceAttributes fetchAppearanceAttributes(PDFAnnotation annot, PDFResources screenFlattenResources, Locale locale) throws
            PDFInvalidDocumentException, PDFIOException, PDFSecurityException, PDFCosParseException, PDFInvalidParameterException, PDFFontException
    {
        // determine if annotation or parent field
        PDFField field = PDFField.getInstance(annot.getCosObject());
        // A merged field/widget dictionary resolves directly; otherwise the annotation is treated
        // as a widget whose parent holds the field entries.
        if (field == null)
        {
            // The annotation is not itself a field; use the widget's parent field.
            field = ((PDFAnnotationWidget)annot).getParentField();
        }
        if (field == null)
        {
            throw new PDFInvalidDocumentException("Parent field can not be foudn for the annotation");
        }

        // The variable-text view of the same dictionary supplies DA, DS, quadding and the rich
        // value used below.
        PDFVariableText variableTextField = PDFVariableText.getInstance(field.getCosObject());

        PDFDocument pdfDoc = field.getPDFDocument();
        AppearanceAttributes appearanceAttributes = getAppearanceAttributesFromCOS(annot, field, pdfDoc, screenFlattenResources, locale, variableTextField);

        boolean xfaOptionsApplied = false;
        boolean isLegacyXfaFont = false;

        // Apply XFA options
        if (field instanceof PDFFieldText || field instanceof PDFFieldChoice)
        {
            try
            {
                // The legacy check looks up the font named by the dictionary-derived style, so it
                // has to run after getAppearanceAttributesFromCOS and before the XFA overlay,
                // which it restricts.
                isLegacyXfaFont = isLegacyXfaFont(pdfDoc, screenFlattenResources, appearanceAttributes.getStyleAttributes().getFontName());
                // True only when an XFA field was found for this field; that result decides below
                // whether line height is forced and where clip padding comes from.
                xfaOptionsApplied = getAppearanceAttributesFromXFA(annot, field, appearanceAttributes, isLegacyXfaFont);
            }
            catch (PDFUnableToCompleteOperationException e)
            {
                // A failure inside the XFA overlay is reported as an invalid document, so callers
                // see the same exception type as for missing para or font elements.
                throw new PDFInvalidDocumentException("Error fetching attributes from XFA", e);
            }
        }

        // Now that we have made the RCGOptions and StyleAttributes objects, we edit them further per options
        // set in the document's Dictionary for this field.
        int ff = 0;
        if (field != null)
        {
            if (field.hasFlags())
                ff = field.getFlags();
        }

        // Bit 0x00001000 of the field flags is the one the code reads as multi-line; getOptions
        // reads the same bit to choose wrapping and padding.
        appearanceAttributes.setMultiLine((ff & 0x00001000) != 0);

        // Multi-line text with a fixed font size (and redactions) uses the font size as line height
        if ( (appearanceAttributes.isMultiLine() & !appearanceAttributes.isAutoSize() && xfaOptionsApplied == false) || annot instanceof PDFAnnotationRedaction )
        {
            appearanceAttributes.getStyleAttributes().setLineHeightPrecedenceOverride("use-font-size");
        }

        // The clip padding is the border width on each side, unless the padding was taken from XFA.
        double[] clipPadding = null;
        double defaultBorderWidth;
        // Legacy XFA fonts fall back to the border-based padding even when XFA was applied,
        // because for them applyXfaOptions was skipped and the XFA insets were never copied into
        // the RCG options.
        if (!xfaOptionsApplied || isLegacyXfaFont)
        {
            PDFBorderStyle borderStyle = annot.getBorderStyle();
            if (borderStyle != null && borderStyle.hasWidth())
            {
                defaultBorderWidth = borderStyle.getWidth();
            }
            else
            {
                // A missing border style or width counts as 1, so the clip padding is 1 on every
                // side.
                defaultBorderWidth = 1.0;
            }
            // The array order is left, right, top, bottom, the same order the XFA branch below
            // uses.
            clipPadding = new double[]{defaultBorderWidth, defaultBorderWidth, defaultBorderWidth, defaultBorderWidth};
        }
        else
        {
            clipPadding = new double[] { appearanceAttributes.getRcgOptions().getPaddingLeft(), appearanceAttributes.getRcgOptions().getPaddingRight(),
                                          appearanceAttributes.getRcgOptions().getPaddingTop(), appearanceAttributes.getRcgOptions().getPaddingBottom()};
        }

        appearanceAttributes.setClipPadding(clipPadding);

        // Detect if the text should be rendered as normal text or as a combination of symbols.
        // Use the field's value to determine if we should enter into the password mode and format
        // the text via appending it with the password symbol.
        XFAProcessingOptions xfaProcessingOptions = XFADOMService.getXFAProcessingOptions(pdfDoc);
        // The password character passed here may have just been replaced by applyPasswordChar; the
        // formatted value is appended only when the XFA processing options exist and have COS sync
        // enabled.
        appearanceAttributes.setTextValue(
                formatFieldValue(pdfDoc, field, variableTextField, appearanceAttributes.getStyleAttributes().getStyleString(), appearanceAttributes.getPasswordChar(),
                        xfaProcessingOptions != null && xfaProcessingOptions.xfaCosSyncEnabled(), appearanceAttributes));
        appearanceAttributes.setField(field);
        StyleAttributes styleAttrs = appearanceAttributes.getStyleAttributes();

        // Choice fields keep trailing-space behaviour at its defaults, while every other field
        // gets adjustAlignment applied.
        if(!(field instanceof PDFFieldChoice)) {
            adjustAlignment(styleAttrs);

        }
        return appearanceAttributes;
    }

    /*
     * Left aligned text keeps its trailing white space; centered and right aligned text
     * collapses and deletes it so the glyphs can be aligned.
     */
    protected void adjustAlignment(StyleAttributes styleAttributes)
    {
        // Alignment 0, 1 and 2 are the values applyHorizontalAlignment and the dictionary quadding
        // produce; any other value leaves the trailing-space flags untouched.
        if (styleAttributes.getTextAlignment() == 0)
        {
            styleAttributes.setCollapsibleTrailingSpaces(false);
        }
        else if (styleAttributes.getTextAlignment() == 1)
        {
            styleAttributes.setCollapsibleTrailingSpaces(true);
            styleAttributes.setDeleteTrailingSpaces(true);
            // Only this alignment also counts trailing spaces when the font size is computed.
            styleAttributes.setIncludeTrailingSpacesToComputeFontSize(true);
        }
        else if (styleAttributes.getTextAlignment() == 2)
        {
            styleAttributes.setCollapsibleTrailingSpaces(true);
            styleAttributes.setDeleteTrailingSpaces(true);
        }
    }

    /**
     * Returns true only when the named font exists in the screen-flatten resources' font map (or
     * is absent but the map exists), is not Type 0, and the document is a legacy XFA document.
     */
    private static boolean isLegacyXfaFont(PDFDocument pdfDoc, PDFResources screenFlattenResources, String fontName) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // Without screen-flatten resources or a font map, nothing counts as legacy and the full
        // XFA overlay applies.
        if (screenFlattenResources == null || screenFlattenResources.getFontMap() == null)
        {
            return false;
        }

        // Type 0 fonts are never treated as legacy XFA fonts
        Object font = screenFlattenResources.getFontMap().get(ASName.create(fontName));
        if (font instanceof PDFFontType0)
        {
            return false;
        }
        return DocumentContext.isLegacyXFADoc(pdfDoc);
    }

    /**
     * Builds the style from DS when present, otherwise from DA, falling back to the form-level DA.
     * Auto-size is detected only on the DA path, as a font size of 0, and is captured before the
     * size is replaced by a locale default, so a DS-styled field is never auto-sized.
     */
    protected AppearanceAttributes getAppearanceAttributesFromCOS(PDFAnnotation annot, PDFField field, PDFDocument pdfDoc, PDFResources screenFlattenResources,
            Locale locale, PDFVariableText variableTextField)
            throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // Get Formatting Setting
        StyleAttributes styleAttrs = null;
        RCGOptions options = null;

        // Any rich value (RV), even an empty one, marks the attributes as rich text, which later
        // selects processXFAText over processPlainText.
        String richText = variableTextField.getRichText();
        boolean isRichText = (richText != null);

        // Text Alignment (quadding)
        int quadding = variableTextField.getQuadding();


        //
        // Make style default string
        // DA : Default Appearance
        // DS : Default Style

        String ds = variableTextField.getDefaultStyle();
        boolean autoSize = false;
        if (ds == null)
        {
            String da = null;
            if (variableTextField != null)
            {
                if (variableTextField.getDefaultAppearance() != null)
                    da = variableTextField.getDefaultAppearance().asString();
            }

            if (da == null)
            {
                da = pdfDoc.getInteractiveForm().getDefaultAppearance();
            }

            // The quadding is passed to makeStyle, so the DA path folds the dictionary alignment
            // into the style.
            styleAttrs = AppearanceUtils.makeStyle(pdfDoc, styleAttrs, da, quadding, screenFlattenResources, locale);
            // The auto-size flag is read from the DA result before the default size is applied
            // below.
            autoSize = (styleAttrs.getFontSize() == 0.0);

            options = getOptions(annot, field, autoSize);

            // Handle comb and bitmap font size computation problem
            if (field instanceof PDFFieldText && ((PDFFieldText)field).isComb() && annot instanceof PDFAnnotationWidget)
            {
                // Comb fields on widgets get a font size derived from the comb layout; it runs
                // after getOptions, since it receives the options just built.
                AppearanceUtils.addCombFontSize((PDFFieldText)field, (PDFAnnotationWidget)annot, autoSize, options, styleAttrs);
            }
        }
        else
        {
            styleAttrs = new StyleAttributes(ds);
            // Here autoSize is still false, so getOptions never picks ShrinkToFit for a DS-styled
            // field.
            options = getOptions(annot, field, autoSize);
        }

        // If no font size has been set (or font size == 0) then we have to set it to the correct default.
        if (styleAttrs.getFontSize() == 0)
        {
            // For example, a DA of "/Helv 0 Tf" leaves autoSize true and the font size at the
            // locale default, which later acts as the upper bound of the auto-size search in
            // handleOverflow.
            styleAttrs.setFontSize(DefaultFont.getDefaultSize(locale));
        }
        AppearanceAttributes appearanceAttributes = new AppearanceAttributes(styleAttrs, options);

        appearanceAttributes.setRichText(isRichText);
        appearanceAttributes.setAutoSize(autoSize);

        return appearanceAttributes;
    }

    /**
     * Produces the string that is later formatted: a rich value when the attributes are rich text,
     * otherwise the value converted to rich text by RichTextHandler. A null result becomes the
     * empty string.
     */
    private static String formatFieldValue (PDFDocument pdfDoc, PDFField pdfField, PDFVariableText pdfVarText, String pdfFieldStyleStr, char passwordChar, boolean appendFormattedValue, AppearanceAttributes appearanceAttributes)
            throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, PDFInvalidParameterException
    {
        String textValue = null;
        String formattedValue = pdfField.getFormattedValue();
        if (appearanceAttributes.isRichText())
        {
            // A rich text field with a value goes through getRichTextValue, which may rebuild and
            // store the RV; without a value the stored RV is used as is.
            if (pdfField.getValueList() != null)
            {
                textValue = getRichTextValue(pdfDoc, pdfField, pdfVarText, pdfFieldStyleStr, passwordChar, appendFormattedValue);
            }
            else
            {
                textValue = pdfVarText.getRichText();
            }
        }
        else
        {
            textValue = RichTextHandler.getRichTextForValue(pdfField, passwordChar, appendFormattedValue, appearanceAttributes);
        }

        if (textValue == null)
        {
            return ("");
        }

        // Every occurrence of the trimmed V string in the text is replaced by the formatted value;
        // for example, with V "1000" and a formatted value "1,000.00", the text shows the
        // formatted form.
        if (formattedValue != null)
        {
            textValue = textValue.replace(pdfField.getDictionaryTextStringOrStreamValue(ASName.k_V).trim(), formattedValue);
        }

        return textValue;
    }

    /**
     * Sets the box size, vertical alignment, wrapping, overflow mode and padding from the
     * annotation and the field flags. Padding is derived from the border width: twice the width
     * left and right, once top and bottom, with extra top (and sometimes bottom) padding for
     * multi-line text.
     */
    protected RCGOptions getOptions(PDFAnnotation annot, PDFField field, boolean autoSize) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        RCGOptions rcgOptions;
        PDFRectangle boundingRectangle;

        if(annot instanceof PDFAnnotationWidget)
        {
            // Widgets use their appearance bounding box; other annotations use their Rect moved to
            // the origin, keeping only its width and height.
            boundingRectangle = AppearanceUtils.getBBoxRectangle((PDFAnnotationWidget)annot);
        }
        else
        {
            PDFRectangle bboxRect = annot.getRect();
            boundingRectangle = PDFRectangle.newInstance(annot.getPDFDocument(), 0,0, bboxRect.width(), bboxRect.height());
        }
        rcgOptions = new RCGOptions(boundingRectangle.width(), boundingRectangle.height());

        double borderWidth = AppearanceUtils.getBorderWidth(annot);
        int ff = 0;
        if (field != null)
        {
            if (field.hasFlags())
                ff = field.getFlags();
        }

        boolean isMultiLine = (ff & 0x00001000) != 0;
        // Bit 0x02000000 is the one the code reads as do-not-scroll; it disables shrink-to-fit and
        // the extra bottom padding.
        boolean doNotScroll = (ff & 0x02000000) != 0;

        if (!isMultiLine)
        {
            rcgOptions.setVerticalAlignment(RCGAlignment.Middle);
            rcgOptions.setWrap(RCGWrapOption.NoWrap);
        }
        else
        {
            rcgOptions.setVerticalAlignment(RCGAlignment.Top);
            rcgOptions.setWrap(RCGWrapOption.Emergency);
        }

        // List boxes (choice fields that are not combo boxes) are top aligned like multi-line
        // text, whatever their flags.
        if (field instanceof PDFFieldChoice && !((PDFFieldChoice)field).isComboBox())
        {
            rcgOptions.setVerticalAlignment(RCGAlignment.Top);
        }

        // Only single-line, scrollable auto-sized fields shrink to fit here; multi-line auto-sized
        // text is handled later by handleOverflow's own font-size search.
        if (autoSize && !isMultiLine && !doNotScroll)
            rcgOptions.setOverflow(RCGOverflowMode.ShrinkToFit);
        else
            rcgOptions.setOverflow(RCGOverflowMode.Auto);

        if (field instanceof PDFFieldText &&  ((PDFFieldText)field).isComb())
        {
            // Comb fields never shrink to fit
            rcgOptions.setOverflow(RCGOverflowMode.Auto);
        }

        double mLeft = borderWidth * 2;
        double mRight = borderWidth * 2;
        double mTop = borderWidth;
        double mBottom = borderWidth;

        // Multi-line text gets extra top padding
        if (isMultiLine)
        {
            // For example, border width 1 gives left 2, right 2, top 1, bottom 1; a multi-line
            // field raises top to 2, and an auto-sized scrollable one raises bottom to 2 as well.
            mTop *= 2;

            // Fit to box height but allow for descent of last line
            if (autoSize && !doNotScroll)
            {
                mBottom *= 2;
            }
        }

        // Margins are minimum sized rects. Use nominal box dims to control.
        try
        {
            // Each axis is checked on its own; for example, a 3-unit-wide box with 2+2 horizontal
            // padding gets zero left and right padding while keeping its vertical padding.
            if(boundingRectangle.width() - mLeft - mRight > 0)
            {
                rcgOptions.setPaddingLeft(mLeft);
                rcgOptions.setPaddingRight(mRight);
            }
            else
            {
                // Since padding should not be negative in case of :
                // bounding rectangle's height and width is less than the total padding.
                rcgOptions.setPaddingLeft(0);
                rcgOptions.setPaddingRight(0);
            }
            if(boundingRectangle.height() - mTop - mBottom > 0)
            {
                rcgOptions.setPaddingTop(mTop);
                rcgOptions.setPaddingBottom(mBottom);
            }
            else
            {
                rcgOptions.setPaddingTop(0);
                rcgOptions.setPaddingBottom(0);
            }
        }
        catch (PDFInvalidParameterException e)
        {
            // The setters' parameter exception is reported as an invalid document, because the
            // values come from the document's border and box.
            throw new PDFInvalidDocumentException("Cannot set RCGOptions.", e);
        }
        return rcgOptions;
    }

    /**
     * Returns false when no XFA field maps to this field, leaving the dictionary settings
     * untouched; otherwise it applies horizontal alignment for all such fields and the rest of the
     * overlay only to text fields and combo boxes. A missing para or font element is treated as an
     * invalid document.
     */
    protected boolean getAppearanceAttributesFromXFA(PDFAnnotation annot, PDFField field, AppearanceAttributes appearanceAttributes, boolean isLegacyXfaFont)
            throws PDFCosParseException, PDFInvalidParameterException, PDFInvalidDocumentException, PDFIOException, PDFSecurityException, PDFUnableToCompleteOperationException, PDFFontException
    {
        Field xfaField = XFAAttributesUtils.getXFAField(xfaDom, field);
        if(xfaField == null)
        {
            return false;
        }

        Element xfaParaElement = xfaField.peekElement(XFA.PARATAG, true, 0);
        if(xfaParaElement == null)
        {
            throw new PDFInvalidDocumentException("Para element not found");
        }

        applyHorizontalAlignment(appearanceAttributes.getStyleAttributes(), xfaParaElement);

        // List boxes stop after horizontal alignment; they keep the dictionary padding, vertical
        // alignment and decoration settings.
        if(field instanceof PDFFieldText || (field instanceof PDFFieldChoice && ((PDFFieldChoice)field).isComboBox()))
        {
            Element xfaFontElement = xfaField.peekElement(XFA.FONTTAG, true, 0);
            if(xfaFontElement == null)
            {
                throw new PDFInvalidDocumentException("Font element not found");
            }

            // The password character is set before the caller builds the text value, which reads
            // it.
            applyPasswordChar(xfaField, appearanceAttributes);

            // For legacy XFA fonts the XFA vertical alignment and margins are skipped, which is
            // why the caller then uses border-based clip padding.
            if (!isLegacyXfaFont)
                applyXfaOptions(appearanceAttributes.getRcgOptions(), xfaField, xfaParaElement, appearanceAttributes.isRichText());

            applyXfaStyle(annot, appearanceAttributes.getStyleAttributes(), xfaParaElement, xfaFontElement, isLegacyXfaFont);
        }

        return true;
    }

    /**
     * Vertical alignment is applied before the UI margins; the margins replace the padding
     * getOptions computed from the border width.
     */
    private static void applyXfaOptions(RCGOptions rcgOptions, Field xfaField, Element xfaParaElement, boolean isRichText) throws PDFInvalidParameterException
    {
        applyVerticalAlignment(rcgOptions, xfaParaElement);
        applyUiMargins(rcgOptions, xfaField, !isRichText);
    }

    /**
     * Underline and strike-through always come from XFA; line height, indent and letter spacing
     * only when the font is not legacy.
     */
    private static void applyXfaStyle(PDFAnnotation annot, StyleAttributes styleAttributes, Element xfaParaElement, Element xfaFontElement, boolean isLegacyXfaFont) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        applyUnderline(styleAttributes, xfaFontElement);
        applyStrikeThrough(styleAttributes, xfaFontElement);
        if (!isLegacyXfaFont)
        {
            applyLineHeight(styleAttributes, xfaParaElement);
            applyTextIndent(styleAttributes, xfaParaElement);
            applyLetterSpacing(styleAttributes, xfaFontElement, annot.getPDFDocument());
        }
    }

    private static void applyUnderline(StyleAttributes styleAttributes, Element xfaFontElement)
    {
        // The period enum decides between the whole-text and word-only forms of each underline
        // style.
        boolean underlinePeriod = xfaFontElement.getEnum(XFA.UNDERLINEPERIODTAG) == 1245184;
        int underlineProperty = xfaFontElement.getEnum(XFA.UNDERLINETAG);

        // One enum value selects single and the other selects double underline; any other value
        // leaves the decoration as the dictionary style set it.
        if(underlineProperty == 1179649)
        {
            styleAttributes.setTextDecorationUnderline(underlinePeriod ? "underline" : "word");
        }
        else if(underlineProperty == 1179650)
        {
            styleAttributes.setTextDecorationUnderline(underlinePeriod ? "double" : "double word");
        }
    }

    private static void applyStrikeThrough(StyleAttributes styleAttributes, Element xfaFontElement)
    {
        // One enum value selects a single strike-through line and the other a double one; other
        // values change nothing.
        int strikeProperty = xfaFontElement.getEnum(XFA.LINETHROUGHTAG);

        if(strikeProperty == 786433)
        {
            styleAttributes.setTextDecorationStrikeThrough("line-through");
        }
        else if(strikeProperty == 786434)
        {
            styleAttributes.setTextDecorationStrikeThrough("double-line-through");
        }
    }

    /**
     * Stores the letter spacing and its unit in the style. Lengths are converted with Measurement,
     * percentages are scaled by the width of the font's space glyph, and other units store the raw
     * scale. When XFA does not specify it, spacing is reset to "0" as a length.
     */
    private static void applyLetterSpacing(StyleAttributes styleAttributes, Element xfaFontElement, PDFDocument doc) throws PDFInvalidDocumentException, PDFIOException,
            PDFSecurityException
    {
        if(xfaFontElement.isPropertySpecified(XFA.LETTERSPACINGTAG, true, 0))
        {
            TextMeasurement textMeasurement = TextMeasurement.fromString(xfaFontElement.getAttribute(XFA.LETTERSPACINGTAG).getAttrValue());
            int unit = textMeasurement.getType();
            styleAttributes.setLetterSpacingUnit(unit);
            if (unit == TextMeasurement.LENGTH)
            {
                Measurement ptMeasurement = new Measurement(xfaFontElement.getAttribute(XFA.LETTERSPACINGTAG));
                styleAttributes.setLetterSpacing(String.valueOf(ptMeasurement.getValueAsUnit(3932160)));
            }
            else if (unit == TextMeasurement.PERCENT)
            {
                // Scale relative to the width of the space glyph
                String fontName = styleAttributes.getFontName();
                // The font is looked up by the style's font name in the interactive form's
                // resources; its space glyph width provides the base for percentage spacing.
                PDFFont font = doc.getInteractiveForm().procureResources().getFont(ASName.create(fontName));
                double glyphWidth = font.getGlyphWidth(font.getSpaceCharCode());
                // For example, getScale() 2 and a space glyph width of 250 give 2 * 250 / 1000 =
                // 0.5.
                double letterSpacing = ((textMeasurement.getScale() * glyphWidth) / 1000);
                styleAttributes.setLetterSpacing(String.valueOf(letterSpacing));
            }
            else
            {
                styleAttributes.setLetterSpacing(String.valueOf(textMeasurement.getScale()));
            }
        }
        else
        {
            styleAttributes.setLetterSpacing("0");
            styleAttributes.setLetterSpacingUnit(StyleAttributes.TEXT_MEASUREMENT_TYPE_LENGTH);
        }
    }

    /**
     * Copies each inset that the UI element's margin provides into the matching RCG padding,
     * leaving other sides at their getOptions values. validateInsets is inverted before being
     * passed to getAttribute, so plain text and rich text fetch the insets with opposite flags.
     */
    private static void applyUiMargins(RCGOptions rcgOptions, Field xfaField, boolean validateInsets) throws PDFInvalidParameterException
    {
        // A field without a UI element, or whose UI element has no valid margin property, keeps
        // the border-based padding.
        UI ui = (UI)xfaField.peekElement(XFA.UITAG, false, 0);
        if(ui != null)
        {
            Element uiElement = ui.getUIElement(true);
            if(uiElement != null && uiElement.isPropertyValid(XFA.MARGINTAG))
            {
                Element marginElement = uiElement.peekElement(XFA.MARGINTAG, true, 0);

                Measurement marginL = (Measurement)marginElement.getAttribute(XFA.LEFTINSETTAG, !validateInsets, false);
                if(marginL != null)
                {
                    rcgOptions.setPaddingLeft(marginL.getValueAsUnit(3932160));
                }

                Measurement marginT = (Measurement)marginElement.getAttribute(XFA.TOPINSETTAG, !validateInsets, false);
                if(marginT != null)
                {
                    rcgOptions.setPaddingTop(marginT.getValueAsUnit(3932160));
                }

                Measurement marginR = (Measurement)marginElement.getAttribute(XFA.RIGHTINSETTAG, !validateInsets, false);
                if(marginR != null)
                {
                    rcgOptions.setPaddingRight(marginR.getValueAsUnit(3932160));
                }

                Measurement marginB = (Measurement)marginElement.getAttribute(XFA.BOTTOMINSETTAG, !validateInsets, false);
                if(marginB != null)
                {
                    rcgOptions.setPaddingBottom(marginB.getValueAsUnit(3932160));
                }
            }
        }
    }

    /**
     * Maps three XFA vertical-alignment enum values to Top, Middle and Bottom; any other value
     * keeps the alignment getOptions chose from the multi-line flag.
     */
    private static void applyVerticalAlignment(RCGOptions rcgOptions, Element xfaParaElement)
    {
        int vAlign = xfaParaElement.getEnum(XFA.VALIGNTAG);

        switch (vAlign)
        {
            case 4063232:
                rcgOptions.setVerticalAlignment(RCGAlignment.Top);
                break;

            case 4063233:
                rcgOptions.setVerticalAlignment(RCGAlignment.Middle);
                break;

            case 4063234:
                rcgOptions.setVerticalAlignment(RCGAlignment.Bottom);
                break;

            default:
                // Do nothing
                break;
        }
    }

    /**
     * Only a password-edit UI element changes the character; a blank or all-space passwordChar
     * attribute keeps the current one, otherwise its first character is used.
     */
    private static void applyPasswordChar(Field xfaField, AppearanceAttributes appearanceAttributes)
    {
        UI ui = (UI)xfaField.peekElement(XFA.UITAG, false, 0);
        if(ui != null)
        {
            Element uiElement = ui.getUIElement(true);
            if(uiElement != null && uiElement.isSameClass(XFA.PASSWORDEDITTAG))
            {
                String xfaPasswordChar = uiElement.getAttribute(XFA.PASSWORDCHARTAG).getAttrValue();

                if(!xfaPasswordChar.trim().equals(""))
                {
                    appearanceAttributes.setPasswordChar(xfaPasswordChar.charAt(0));
                }
            }
        }
    }

    /**
     * Maps three XFA horizontal-alignment enum values to alignments 0, 1 and 2, which
     * adjustAlignment later turns into trailing-space rules; any other value keeps the dictionary
     * quadding.
     */
    private static void applyHorizontalAlignment(StyleAttributes styleAttributes, Element xfaParaElement)
    {
        switch(xfaParaElement.getEnum(XFA.HALIGNTAG))
        {
            case 1441792:
                styleAttributes.setTextAlignment(0);
                break;

            case 1441793:
                styleAttributes.setTextAlignment(1);
                break;

            case 1441794:
                styleAttributes.setTextAlignment(2);
                break;

            default:
                break;
        }
    }

   /**
    * Only an explicitly specified line height is stored, converted with getValueAsUnit; otherwise
    * the dictionary style keeps its own.
    */
   private static void applyLineHeight(StyleAttributes styleAttributes, Element xfaParaElement)
    {
        if(xfaParaElement.isPropertySpecified(XFA.LINEHEIGHTTAG, true, 0))
        {
            styleAttributes.setLineHeight(String.valueOf(((Measurement)xfaParaElement.getAttribute(XFA.LINEHEIGHTTAG)).getValueAsUnit(3932160)));
        }
    }

    /**
     * Like the line height, the indent is stored only when specified, as a string of the converted
     * measurement.
     */
    private static void applyTextIndent(StyleAttributes styleAttributes, Element xfaParaElement)
    {
        if(xfaParaElement.isPropertySpecified(XFA.TEXTINDENTTAG, true, 0))
        {
            styleAttributes.setTextIndent(String.valueOf(((Measurement)xfaParaElement.getAttribute(XFA.TEXTINDENTTAG)).getValueAsUnit(3932160)));
        }
    }

    /**
     * Returns the text field's existing RV when its raw content still matches V. Otherwise, and
     * for choice fields, it rebuilds rich text from the value, and when the RV had to be reset and
     * a style string exists, adds that style to the body element and writes the result back to RV.
     */
    private static String getRichTextValue (PDFDocument pdfDoc, PDFField pdfField, PDFVariableText pdfVarText, String pdfFieldStyleStr, char passwordChar, boolean appendFormattedValue)
        throws PDFIOException, PDFInvalidDocumentException, PDFInvalidParameterException, PDFSecurityException
    {
        // Need to reset the richText if rich value is changed
        // The DV and V can also be an array of string and this the case,
        // treat as changed.
        boolean needResetDV = false;
        String textValue = null;
        // The comparison runs only for text fields that have both an RV and a value; choice fields
        // skip it and are always rebuilt below.
        if (pdfVarText.getRichText() != null &&
            pdfField.getValueList() != null && pdfField instanceof PDFFieldText)
        {
            textValue = pdfVarText.getRichText();
            RichTextHandler rh = new RichTextHandler();
            // The raw content is the RV with its markup removed, which makes it comparable to the
            // plain V string.
            String dv = rh.getRawContent(pdfVarText.getRichText());
            List value = pdfField.getValueList();
            // An empty value list or empty raw content counts as changed.
            if (value != null && !value.isEmpty() && dv != null && dv.length() != 0)
            {
                if (value.size() > 1)
                {
                    throw new PDFInvalidDocumentException("A text field has more than one value.");
                }

                boolean vHasUTF16 = false;
                boolean dvHasUTF16 = false;

                // Compare the value list with the dv string.
                String v = (String) value.get(0);
                // Line breaks are removed from both strings, so RV paragraphs and V line endings
                // of any kind (\n, \r, \r\n, \n\r) do not cause a mismatch.
                v = v.replaceAll("(\n\r)|(\r\n)|[\n]|[\r]", "");
                dv = dv.replaceAll("(\n\r)|(\r\n)|[\n]|[\r]", "");

                // When PDFText.isUTF16 holds for exactly one of the two strings, the other one is
                // run through PDFText.newInstance(..., true, pdfDoc).stringValue() so both are
                // compared in the same form.
                vHasUTF16 = !PDFText.isUTF16(dv);
                dvHasUTF16 = !PDFText.isUTF16(v);

                if (vHasUTF16 && !dvHasUTF16)
                {
                    // Convert dv to a PDF text string value
                    PDFText pdfText = PDFText.newInstance(dv, true, pdfDoc);
                    dv = pdfText.stringValue();
                }

                if (!vHasUTF16 && dvHasUTF16)
                {
                    // Convert v to a PDF text string value
                    PDFText pdfText = PDFText.newInstance(v, true, pdfDoc);
                    v  = pdfText.stringValue();
                }

                // Non-breaking spaces are turned into plain spaces in both strings only on this
                // branch, so a value typed with ordinary spaces still matches an RV that holds
                // U+00A0.
                if (vHasUTF16)
                {
                    // Replace non-breaking spaces with plain spaces
                    dv = dv.replaceAll("\u00A0"," ");
                    v = v.replaceAll("\u00A0"," ");
                }

                if (!v.equals(dv))
                {
                    needResetDV =  true;
                }
            }
            else
            {
                needResetDV = true;
            }
        }
        // A text field whose RV still matches V keeps that RV; choice fields always fall through
        // to the rebuild.
        if (!needResetDV && pdfVarText.getRichText() != null && !(pdfField instanceof PDFFieldChoice))
        {
            // keep the existing rich text
        }
        else
        {
            // build the rich text from the field's value
            textValue  = RichTextHandler.getRichTextForValue(pdfField, passwordChar, appendFormattedValue);

            String fontStyleStr = pdfFieldStyleStr;
            if(needResetDV && textValue != null &&
               fontStyleStr != null && fontStyleStr.trim().length() > 0)
            {
                //
                // Rewrite the DV that makes it match with the font DA
                //
                String styleStr = "style=\"" + fontStyleStr.replaceAll("\"", "") +"\"";

                // insertRichTextAttribute returns null when the markup has no "<b" tag followed by
                // ">", and in that case nothing is written back.
                textValue = insertRichTextAttribute(textValue, " " + styleStr);

                // Save back to dict
                if (textValue != null)
                {
                    pdfVarText.setRichText(textValue);
                }
            }
        }

        return textValue;
    }

    /**
     * Inserts the attribute just before the ">" that closes the first tag beginning with "<b",
     * normally the body tag. For example, "<body x='1'><p>a</p></body>" with " style=\"s\""
     * becomes "<body x='1' style=\"s\"><p>a</p></body>". Returns null when no such tag is found.
     */
    static String insertRichTextAttribute(String richTextString, String attribute)
    {
        String modifiedString = null;
        int bPosition = richTextString.indexOf("<b");
        int insertPosition = richTextString.indexOf(">", bPosition);

        // indexOf with -1 searches from the start, so the "<b" position must be checked as well as
        // the ">" position.
        if ((bPosition > -1) && (insertPosition > -1))
        {
            String strSub1 = richTextString.substring(0, insertPosition);
            String strSub2 = richTextString.substring(insertPosition);
            modifiedString = strSub1 + attribute + strSub2;
        }

        return modifiedString;
    }


    // ------------------------------
    // Format and Render the low level text formatting output object.
    // ------------------------------
    @Override
    public void formatAndRenderText(AppearanceAttributes appearanceAttributes, PDFFontSet fontSet, Font fallbackFont, AGMPort outport) throws PDFConfigurationException,
            PDFFontException, PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        try
        {
            // Create our variables
            String richText = "";
            PDFField pdfField = appearanceAttributes.getField();
            boolean isListBox = (pdfField instanceof PDFFieldChoice && !((PDFFieldChoice)pdfField).isComboBox());

            FormatXFAResultInfo regionInfo = null;

            richText = appearanceAttributes.getTextValue();
            // Only rich text fields have their RV passed through processRichTextString; choice
            // fields use the text value unchanged.
            if (pdfField instanceof PDFFieldText && appearanceAttributes.isRichText() && richText != null)
            {
                richText = RichTextHandler.processRichTextString(richText);
            }

            // One formatter instance is reused for every re-format made during overflow handling.
            FormatXFAText formatXFAText = new FormatXFAText(TextFormatterCompatibility.LATEST);
            RCGOptions rcgOptions = appearanceAttributes.getRcgOptions();
            StyleAttributes styleAttrs = appearanceAttributes.getStyleAttributes();

            List listValues = null;
            
            if(isListBox)
            {
                // The raw option strings stay aligned with option indices; they provide the option
                // count for the line-height estimate and the single options for the width checks.
                listValues = getRawValueStrings(appearanceAttributes);
                // Highlighting runs before scrolling, so paragraph indices still match option
                // indices when the highlight is inserted.
                richText = applySelectionHighlight(richText, (PDFFieldChoice)pdfField);
                if(!appearanceAttributes.isAutoSize())
                {
                    // Auto-sized list boxes are not scrolled, so their top index and paragraphs
                    // stay as they are.
                    richText = applyChoiceTopIndex(richText, appearanceAttributes, formatXFAText, fallbackFont, fontSet, listValues);
                }
            }

            regionInfo = getFormattedTextRegion(formatXFAText, fallbackFont, fontSet, richText, appearanceAttributes);

            // handleOverflow may change the alignment, line height, overflow mode, font size and
            // below-baseline factor in the shared options and style, and those changes stay in the
            // attributes after rendering.
            regionInfo = handleOverflow(appearanceAttributes, fontSet, fallbackFont, pdfField, isListBox, richText, formatXFAText, rcgOptions, styleAttrs, listValues, regionInfo);

            regionInfo.renderRegion(outport, 0, 0);
        }
        catch(InvalidFontException ex)
        {
            throw new PDFFontException ("Invalid Font in the Font Set.", ex);
        }
        catch(UnsupportedFontException ex)
        {
            throw new PDFUnsupportedFeatureException ("Attempt to use unsupported font type.", ex);
        }
        catch(FontLoadingException ex)
        {
            throw new PDFFontException("Error loading a font.", ex);
        }
        catch (AFMLExceptionInvalidParameter ex)
        {
            throw new PDFInvalidDocumentException("Invalid document, error during text formatting. ", ex);
        }
        catch (AGMException e)
        {
            throw new PDFInvalidDocumentException("Formatting error. " + e.getMessage(), e);
        }
        catch (AFMLException e)
        {
            throw new PDFInvalidDocumentException("Formatting error. " + e.getMessage(), e);
        }
        catch (PDFInvalidParameterException e)
        {
            throw new PDFInvalidDocumentException("Formatting error. " + e.getMessage(), e);
        }

    }

    /**
     * Re-formats the text until it fits, in three stages. Width overflow left-aligns the too-wide
     * list options, or the whole single-line text. Height overflow for middle or bottom text first
     * forces the line height down and then top-aligns, while multi-line text shrinks or trims the
     * space below its baseline. Plain multi-line auto-sized text finally bisects its font size.
     * Each stage reads the region left by the previous one.
     */
    protected FormatXFAResultInfo handleOverflow(AppearanceAttributes appearanceAttributes, PDFFontSet fontSet, Font fallbackFont,
                                               PDFField pdfField, boolean isListBox, String richText, FormatXFAText formatXFAText,
                                               RCGOptions rcgOptions, StyleAttributes styleAttrs, List<String> listValues, FormatXFAResultInfo regionInfo)
            throws AFMLException, PDFInvalidDocumentException, PDFIOException, PDFSecurityException, PDFConfigurationException, PDFFontException, PDFInvalidParameterException
    {
        //
        // Width handling
        //
        if (isWidthOverflowing(regionInfo, rcgOptions))
        {
            if (isListBox)
            {
                // Left align every visible option that is too wide on its own
                int topIndex = ((PDFFieldChoice) pdfField).getTopIndex();
                for(int j = topIndex; j < listValues.size(); j++)
                {
                    // Entries can be null when an option had an unexpected shape; those are
                    // skipped.
                    String listValue = listValues.get(j);
                    if(listValue != null)
                    {
                        List strList = new ArrayList();
                        strList.add(listValue);
                        String richTextList = RichTextHandler.convertString2RichText(strList);

                        FormatXFAResultInfo regionInfoList = getFormattedTextRegion(formatXFAText, fallbackFont, fontSet, richTextList,
                                                                                      appearanceAttributes);
                        if(isWidthOverflowing(regionInfoList, rcgOptions))
                        {
                            // The index is relative to the top index because applyChoiceTopIndex
                            // removed the paragraphs above it; for example, top index 3 and option
                            // 5 style paragraph 2.
                            richText = AppearanceUtils.insertStyleAttribute(richText, "; text-align:left", " text-align = \"left\"",
                                                                                          new int[] { j - topIndex }, 0);
                        }
                    }
                }
                regionInfo = getFormattedTextRegion(formatXFAText, fallbackFont, fontSet, richText, appearanceAttributes);
            }
            else
            {
                // If the field was not multi-line, and the box overflows, set text align to left and rerender
                if(!appearanceAttributes.isMultiLine())
                {
                    // Single-line text that is too wide is left aligned so its start stays
                    // visible; multi-line text wraps instead and is left alone.
                    styleAttrs.setTextAlignment(0);
                    regionInfo = getFormattedTextRegion(formatXFAText, fallbackFont, fontSet, richText, appearanceAttributes);
                }
            }
        }

        //
        // Height handling
        //
        if (((rcgOptions.getVerticalAlignment().equals(RCGAlignment.Middle) || rcgOptions.getVerticalAlignment().equals(RCGAlignment.Bottom))
                || (appearanceAttributes.isRichText() && getTextValign(richText).equalsIgnoreCase("middle")))
                && rcgOptions.getOverflowMode().equals(RCGOverflowMode.Auto))
        {
            // Middle or bottom aligned text that does not shrink
            String lineHeight = appearanceAttributes.getStyleAttributes().getLineHeight();
            double adjPercent = rcgOptions.getAdjustmentBelowBaselineFactor();
            if (!appearanceAttributes.isMultiLine())
            {
                // Check for height overflow
                if (isHeightOverflowing(regionInfo, rcgOptions, richText, appearanceAttributes.isRichText()))
                {
                    // Force the line height to equal the font size, middle aligned text will move up into view
                    // and then if need be we top align.
                    double fontSize = styleAttrs.getFontSize();

                    // The line height becomes the font size as a string, for example "12.0" for a
                    // 12-point font, and the space below the baseline is dropped.
                    styleAttrs.setLineHeight(String.valueOf(fontSize));
                    rcgOptions.setAdjustmentBelowBaselineFactor(0.0);
                    regionInfo = getFormattedTextRegion(formatXFAText, fallbackFont, fontSet, richText, appearanceAttributes);
                }
            }

            // Reset Line height to default.
            styleAttrs.setLineHeight(lineHeight);
            rcgOptions.setAdjustmentBelowBaselineFactor(adjPercent);

            // Text that is still too tall is top aligned.
            if (isHeightOverflowing(regionInfo, rcgOptions, richText, appearanceAttributes.isRichText()))
            {
                rcgOptions.setVerticalAlignment(RCGAlignment.Top);

                // We need to edit the text-valign element if present to top in the rich text string
                richText = replaceTextValign(richText, "top");

                regionInfo = getFormattedTextRegion(formatXFAText, fallbackFont, fontSet, richText, appearanceAttributes);
            }
        }
        else
        {
            if (appearanceAttributes.isMultiLine() && rcgOptions.getOverflowMode().equals(RCGOverflowMode.Auto) && appearanceAttributes.isAutoSize())
            {
                // Multi-line auto-size text that overflows is shrunk to fit
                if (isHeightOverflowing(regionInfo, rcgOptions, richText, appearanceAttributes.isRichText()))
                {
                    // Overflow is switched to ShrinkToFit here; if the text still overflows, the
                    // font-size search further down switches it back to Auto.
                    rcgOptions.setOverflow(RCGOverflowMode.ShrinkToFit);
                    regionInfo = getFormattedTextRegion(formatXFAText, fallbackFont, fontSet, richText, appearanceAttributes);
                }
            }
            else if (appearanceAttributes.isMultiLine() && rcgOptions.getOverflowMode().equals(RCGOverflowMode.Auto))
            {
                // Multi-line text with a fixed size first checks whether dropping the space below
                // the baseline makes it fit; only then does it bisect the factor between 0 and 1.
                double upperFactor = 1.0;
                if (isHeightOverflowing(regionInfo, rcgOptions, richText, appearanceAttributes.isRichText()))
                {
                    // Drop the space below the last baseline; if the text then fits,
                    // search for the largest factor that still fits
                    rcgOptions.setAdjustmentBelowBaselineFactor(0.0);
                    FormatXFAResultInfo noAdjustmentInfo = getFormattedTextRegion(formatXFAText, fallbackFont, fontSet, richText, appearanceAttributes);
                    if (!isHeightOverflowing(noAdjustmentInfo, rcgOptions, richText, appearanceAttributes.isRichText()))
                    {
                        regionInfo = noAdjustmentInfo;
                        double lowerFactor = 0.0;
                        // Four halvings try 0.5, then 0.75 or 0.25, and so on, keeping the last
                        // fitting region. The option is left at the last factor tried even when
                        // that one overflowed.
                        for (int step = 0; step < 4; step++)
                        {
                            double factor = (upperFactor + lowerFactor) / 2.0;
                            rcgOptions.setAdjustmentBelowBaselineFactor(factor);
                            FormatXFAResultInfo adjustedInfo = getFormattedTextRegion(formatXFAText, fallbackFont, fontSet, richText, appearanceAttributes);
                            if (isHeightOverflowing(adjustedInfo, rcgOptions, richText, appearanceAttributes.isRichText()))
                            {
                                upperFactor = factor;
                            }
                            else
                            {
                                regionInfo = adjustedInfo;
                                lowerFactor = factor;
                            }
                        }
                    }
                }
            }
        }

        // Rich text is excluded and keeps whatever the stages above produced.
        if ((!appearanceAttributes.isRichText()) && (appearanceAttributes.isAutoSize()) && (appearanceAttributes.isMultiLine()))
        {
            // We have to implement our own Auto size loop
            if (isHeightOverflowing(regionInfo, rcgOptions, richText, appearanceAttributes.isRichText()))
            {
                // The font size itself is searched below, so shrinking by the formatter is turned
                // off.
                rcgOptions.setOverflow(RCGOverflowMode.Auto);

                double lowerBound = 0;
                double upperBound = appearanceAttributes.getStyleAttributes().getFontSize();
                int maxPercent = 10;
                // The loop continues while the smaller of two successive sizes is below 99.9% of
                // the larger and stops after at most 10 steps.
                final double EPSILON = .999;
                double lastCurrentFontSize = upperBound;

                boolean lastHeightOverFlowing = true;

                // Bisect the font size between the last fitting and the last overflowing size
                for (int currentPercent = 0; currentPercent < maxPercent; currentPercent++)
                {
                    // A fitting size raises the lower bound and an overflowing size lowers the
                    // upper bound. For example, from 12 the sizes tried are 6, then 9 if 6 fits,
                    // then 7.5 if 9 overflows.
                    if (lastHeightOverFlowing)
                        upperBound = lastCurrentFontSize;
                    else
                        lowerBound = lastCurrentFontSize;

                    double newCurrentFontSize = (upperBound + lowerBound) / 2;

                    // Stop once the size changes by less than 0.1%
                    if (Math.min(newCurrentFontSize, lastCurrentFontSize) / Math.max(newCurrentFontSize, lastCurrentFontSize) < EPSILON)
                    {
                        // Set the value{s) that we need to compare for lastCurrentFontSize here.
                        lastCurrentFontSize = newCurrentFontSize;
                        appearanceAttributes.getStyleAttributes().setFontSize(lastCurrentFontSize);

                        // The font size stays at the last size tried, and the region from that try
                        // is returned, whether or not it fits.
                        regionInfo = getFormattedTextRegion(formatXFAText, fallbackFont, fontSet, richText, appearanceAttributes);

                        lastHeightOverFlowing = isHeightOverflowing(regionInfo, rcgOptions, richText, appearanceAttributes.isRichText());
                    }
                    else
                    {
                        // Nothing changed from the last call
                        break;
                    }
                }
            }
        }

        return regionInfo;

    }

    /**
     * Turns each option entry into its display string. A plain string is used directly, and a one-
     * or two-element list contributes its first element. Any other shape adds null, so list
     * positions stay equal to option indices.
     */
    private static List<String> getRawValueStrings(AppearanceAttributes appearanceAttributes)
    {
        List rawListValues = new ArrayList();
        Iterator iter = appearanceAttributes.getRawValuesList().iterator();

        if(iter != null)
        {
            while(iter.hasNext())
            {
                Object optionValue = iter.next();
                
                String stringValue = null;
                if(optionValue instanceof String)
                {
                    stringValue = (String)optionValue;
                }
                else if(optionValue instanceof List)
                {
                    List subList = (List)optionValue;
                    if(subList.size() == 1)
                    {
                        stringValue = (String)subList.get(0);
                    }
                    else if(subList.size() == 2)
                    {
                        stringValue = (String)subList.get(0);
                    }
                }
                
                rawListValues.add(stringValue);
            }
        }
        
        return rawListValues;
    }

    /*
     * Formats the text into the target region of the appearance attributes.
     */
    protected FormatXFAResultInfo getFormattedTextRegion(FormatXFAText formatXFAText, Font fallbackFont, PDFFontSet fontSet, String richText,
                                                        AppearanceAttributes appearanceAttributes) throws PDFConfigurationException,
                PDFFontException, PDFInvalidDocumentException, PDFIOException, PDFInvalidParameterException
    {
        FormatXFAResultInfo ret = null;
        ByteArrayInputStream richTextBytes = null;
        try
        {
            try
            {
                richTextBytes = new ByteArrayInputStream(richText.getBytes("UTF-8"));
            }
            catch (UnsupportedEncodingException e1)
            {
                throw new RuntimeException("Error decoding a rich text string: ", e1);
            }

            if (appearanceAttributes.isRichText())
            {
                // The target region and style string are read on each call, so changes made by
                // handleOverflow between calls take effect.
                ret = formatXFAText.processXFAText(appearanceAttributes.getRcgOptions().getTargetRegion().toString(),
                                                          appearanceAttributes.getStyleAttributes().getStyleString(), richTextBytes, null, fontSet);
            }
            else
            {
                ret = formatXFAText.processPlainText(appearanceAttributes.getRcgOptions().getTargetRegion().toString(), appearanceAttributes.getStyleAttributes().getStyleString(), richTextBytes, null, fallbackFont, fontSet.getFallbackFontSet());
            }
        }
        catch (IOException e)
        {
            throw new PDFIOException("IO Exception FormatXFAText.processXFAText().", e);
        }
        catch (ParserConfigurationException e)
        {
            throw new PDFConfigurationException("Parser Configuration Exception FormatXFAText.processXFAText().", e);
        }
        catch (SAXException e)
        {
            throw new PDFConfigurationException("SAX Exception FormatXFAText.processXFAText()", e);
        }
        catch(InvalidFontException ex)
        {
            throw new PDFFontException ("Invalid Font in the Font Set.", ex);
        }
        catch(UnsupportedFontException ex)
        {
            throw new PDFUnsupportedFeatureException ("Attempt to use unsupported font type.", ex);
        }
        catch(FontLoadingException ex)
        {
            throw new PDFFontException("Error loading a font.", ex);
        }
        catch(FormattingException ex)
        {
            throw new PDFFontException("Error formatting with a fontset.", ex);
        }
        catch (AFMLExceptionInvalidParameter ex)
        {
            throw new PDFInvalidDocumentException("Invalid document, error during text formatting.", ex);
        }
        catch (AFMLExceptionUnsupportedFeature ex)
        {
            throw new PDFUnsupportedFeatureException("Feature not supported, error during text formatting.", ex);
        }
        catch (AGMException e)
        {
            throw new PDFInvalidDocumentException("Formatting error.", e);
        }
        catch(FontException ex)
        {
            throw new PDFFontException("Error during text formatting.", ex);
        }
        catch (PDFFontException e)
        {
            throw new PDFFontException("Error while gettin fallback font set", e);
        }

        if (ret == null)
        {
            throw new PDFInvalidDocumentException("FormatXFAText returns invalid Null object.");
        }

        return ret;
    }

    /*
     * Get the text-valign element from standardized RV string
     */
    private static String getTextValign (String richText)
    {
        String key = "text-valign:";
        int offset = key.length();
        String textValign = null;
        int start = richText.indexOf(key);
        if (start > -1)
        {
            int end = richText.indexOf(";", start + offset);
            if (end == -1)
                textValign  = richText.substring(start + offset).trim();
            else
                textValign  = richText.substring(start + offset, end).trim();
        }

        return (textValign == null? "" : textValign);
    }


    /**
     * Replaces the whole declaration including its ';', for example "text-valign:middle;" becomes
     * "text-valign:top;". Without a ';' it ends at the quote closing the style attribute, or at the end.
     */
    private static String replaceTextValign (String richText, String valign)
    {
        String key = "text-valign:";
        String textValign = null;
        int start = richText.indexOf(key);
        if (start > -1)
        {
            int end = richText.indexOf(";", start);
            // A last declaration ends at the quote closing its style attribute
            int quote = richText.indexOf("\"", start);
            int apos = richText.indexOf("'", start);
            if (apos != -1 && (quote == -1 || apos < quote))
                quote = apos;
            // For example, in style="a:b;text-valign:middle" the quote comes before any ';', so
            // "text-valign:middle" is replaced by "text-valign:top;".
            if (quote != -1 && (end == -1 || quote < end))
                textValign  = richText.substring(start, quote);
            else if (end == -1)
                textValign  = richText.substring(start);
            else
                textValign  = richText.substring(start, end + 1);
        }

        if (textValign != null)
        {
            // String.replace changes every occurrence of the matched declaration, not only the
            // first one.
            richText = richText.replace(textValign, "text-valign:" + valign + ";");
        }

        return richText;
    }

    /*
     * Whether the single formatted region is wider than the padded box.
     */
    private static boolean isWidthOverflowing(FormatXFAResultInfo regionInfo, RCGOptions rcgOptions) throws AFMLException, PDFInvalidDocumentException
    {
        boolean widthFit = false;
        ArrayList regionSizes = regionInfo.getRegionSizes();
        if (regionSizes != null && regionSizes.size() == 1)
        {
            RegionAndAnnotInfo r = (RegionAndAnnotInfo) regionSizes.get(0);

            double rendWidth = r.getRight() - r.getLeft();
            double prefWidth = rcgOptions.getWidth() - rcgOptions.getPaddingRight() - rcgOptions.getPaddingLeft();

            widthFit = (rendWidth > prefWidth);
        }
        return widthFit;
    }

    /*
     * Whether the single formatted region is taller than the padded box.
     */
    private static boolean isHeightOverflowing(FormatXFAResultInfo regionInfo, RCGOptions rcgOptions, String richText, boolean isRichText) throws AFMLException, PDFInvalidDocumentException
    {
        boolean heightFit = false;
        ArrayList regionSizes = regionInfo.getRegionSizes();
        if (regionSizes != null)
        {
            if (regionSizes.size() == 1)
            {
                RegionAndAnnotInfo r = (RegionAndAnnotInfo) regionSizes.get(0);

                double rendHeight = r.getTop() - r.getBottom();
                double prefHeight = rcgOptions.getHeight() - rcgOptions.getPaddingBottom() - rcgOptions.getPaddingTop();

                heightFit = (rendHeight > prefHeight);
            }
            else if (regionSizes.size() == 0 && (isRichText) && new RichTextHandler().getRawContent(richText) == null)
            {
                // Empty rich text without raw content, e.g. <b></b>
                heightFit = false;
            }
            else
            {
                // No region for content, or more than one region
                throw new PDFInvalidDocumentException("FormatXFAText returns invalid region sizes arraylist object.");
            }
        }
        else
        {
            // Null
            throw new PDFInvalidDocumentException("FormatXFAText returns invalid region sizes arraylist object.");
        }

        return heightFit;
    }


    /*
     * Insert the select highlight text in the rich value, ONLY if a selection action
     * is applied.
     */
    private static String applySelectionHighlight (String richText, PDFFieldChoice choiceField)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // If there is selection defined, we need to check if highlight is required.
        // If the rich text string is affected by the selection.
        if (choiceField.getValueList() != null)
        {
            if (choiceField.getValueList().size() == 0)
                return richText;
            else
            {
                int indexArray[]  = new int[1];
                if (choiceField.getValueList().size() == 1)
                {
                    // Find the index of the option list which match the V entry
                    indexArray[0] = PDFFieldUtils.getSelectedIndexForChoiceField(
                            (String) choiceField.getValueList().get(0), choiceField.getOptionList(), choiceField.getQualifiedName());
                    if (indexArray[0] == -1)
                        return richText;
                }
                else
                {
                    // Get the index from the list index array
                    if (choiceField.hasIndexArray())
                    {
                        indexArray = choiceField.getIndexArray();
                    }
                    else
                    {
                        indexArray = new int[0];
                    }
                }

                if (indexArray.length > 0)
                {
                    // The two style strings are passed together, and the final 0 is the paragraph
                    // offset, since no paragraphs have been removed at this point.
                    richText = AppearanceUtils.insertStyleAttribute(richText,
                            "background-color:rgb(153,193,218);;color:#000000",
                            "background-color=\"rgb(153,193,218)\" color=\"rgb(0,0,0)\"",
                            indexArray, 0);
                }
            }
        }

        return richText;
    }

    /*
     * Scroll the list box so that the selection is visible, store the new top index
     * and drop the options above it from the rich value.
     */
    private String applyChoiceTopIndex (String richText, AppearanceAttributes appearanceAttributes, FormatXFAText formatXFAText,
            Font fallbackFont, PDFFontSet fontSet, List<String> choiceOptionValues)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, PDFConfigurationException, PDFFontException, PDFInvalidParameterException, AFMLException
    {
        PDFFieldChoice choiceField = (PDFFieldChoice)appearanceAttributes.getField();
        List valueList = choiceField.getValueList();
        if (valueList != null)
        {
            if (choiceField.getValueList().size() == 0)
                return richText;
            else
            {
                int indexArray[]  = new int[1];
                if (choiceField.getValueList().size() == 1)
                {
                    // Single select case


                    // Find the index of the option list which match the V entry
                    indexArray[0] = PDFFieldUtils.getSelectedIndexForChoiceField((String) choiceField.getValueList().get(0),
                            choiceField.getOptionList(), choiceField.getQualifiedName());
                }
                else
                {
                    // Multi select case


                    // Get the index from the list index array
                    indexArray = choiceField.getIndexArray();
                }

                if(indexArray == null || indexArray.length == 0 || (indexArray.length == 1 && indexArray[0] == -1))
                {
                    return richText;
                }


                int selectedIndex = indexArray[0];
                int lastIndex = indexArray[indexArray.length - 1];

                int topIndex = choiceField.getTopIndex();
                // For example, a stored top index of 7 with selection starting at 4 resets it to
                // 4; a negative top index is reset the same way.
                if(topIndex > selectedIndex || topIndex < 0)
                {
                    topIndex = selectedIndex;   // top index didn't exist, or is located below last selection
                }

                RCGOptions options = appearanceAttributes.getRcgOptions();
                // The visible height is the box height minus the vertical padding from getOptions
                // or the XFA margins.
                double visibleHeight = appearanceAttributes.getRcgOptions().getHeight() - options.getPaddingBottom() - options.getPaddingTop();

                String lineHeightStr = appearanceAttributes.getStyleAttributes().getLineHeight();
                double lineHeight;

                if(lineHeightStr != null)
                {
                    // A line height from XFA or the style is used as given; it is parsed as a
                    // double.
                    lineHeight = Double.parseDouble(lineHeightStr);
                }
                else
                {
                    // derive the line height from the visible height and the option count
                    double lineHeightActual = visibleHeight / choiceOptionValues.size();
                    double fontSize = appearanceAttributes.getStyleAttributes().getFontSize();
                    double lineHeightMax = appearanceAttributes.getStyleAttributes().getFontSize() * 1.2;
                    if(lineHeightActual > lineHeightMax)
                    {
                        lineHeight = lineHeightMax;
                    }
                    else if(lineHeightActual >= fontSize)
                    {
                        lineHeight = lineHeightActual;
                    }
                    else
                    {
                        lineHeight = lineHeightMax;
                    }
                }

                int newTopIndex = computeTopIndex(selectedIndex, lastIndex, topIndex, visibleHeight, lineHeight);
                choiceField.setTopIndex(newTopIndex);

                // Removing the first newTopIndex paragraphs makes the formatter start at the top
                // visible option; handleOverflow relies on this when it indexes paragraphs
                // relative to the top index.
                return RichTextHandler.removeFirstNParaNodesFromRichText(newTopIndex, richText);
            }
        }

        return richText;
    }

    /*
     * Top index at which the selected range is visible within the visible height.
     */
    private int computeTopIndex (int selectedIndex, int lastIndex, int topIndex, double visibleHeight, double lineHeight)
            throws PDFConfigurationException, PDFFontException, PDFInvalidDocumentException, PDFIOException,
            PDFInvalidParameterException, AFMLException
    {
        double selectionHeight =  (lastIndex - selectedIndex + 1) * lineHeight;
        if (topIndex != selectedIndex)
        {
            // Select may not start as the top index
            if(selectionHeight > visibleHeight)
            {
                topIndex = selectedIndex;
            }
            else
            {
                // Up to what index we can start
                int visibleSelected = (int)((visibleHeight - selectionHeight)/lineHeight);
                if(topIndex < selectedIndex - visibleSelected)
                {
                    topIndex = selectedIndex - visibleSelected;
                }
            }
        }

        return topIndex;
    }

}
