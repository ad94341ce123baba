/*
 * Builds and draws the text appearance of form-field annotations in two calls.
 * fetchAppearanceAttributes collects style, layout options, padding and the rich-text value from
 * the field's default style or default appearance, and, when the constructor kept XFA options,
 * overrides parts of them from the bound XFA form field. formatAndRenderText formats that value
 * into the target region, re-formats it as needed to fix width, alignment, line height, overflow
 * or a list box's top index, then renders the result on a port. The XFA options, set once in the
 * constructor, are the only instance state. Everything else travels in the AppearanceAttributes
 * object, so fetchAppearanceAttributes must run before formatAndRenderText.
 */
package com.adobe.pdfjt.legacy.services.ap.es3;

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
import com.adobe.pdfjt.core.exceptions.PDFInvalidXMLException;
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
import com.adobe.pdfjt.services.xfa.XFADOM;
import com.adobe.pdfjt.services.xfa.XFADOMService;
import com.adobe.pdfjt.services.xfa.XFAProcessingOptions;
import com.adobe.pdfjt.services.xfa.XFAService;
import com.adobe.pdfjt.services.xfa.acroform.PDDoc2CPDFields;
import com.adobe.pdfjt.services.xfa.form.DocumentContext;
import com.adobe.pdfjt.services.xfatext.FormatXFAResultInfo;
import com.adobe.pdfjt.services.xfatext.FormatXFAText;
import com.adobe.pdfjt.services.xfatext.RegionAndAnnotInfo;
import com.adobe.xfa.Element;
import com.adobe.xfa.Measurement;
import com.adobe.xfa.XFA;
import com.adobe.xfa.form.FormField;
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
 * <code>TextFormatterES3Impl</code> implements the <code>TextFormatter</code> interface.
 * This class is responsible for formatting and rendering text.
 */
public class TextFormatterES3Impl implements TextFormatter
{
    /**
     * XFA Processing Options.
     */
    private XFAProcessingOptions xfaOptions;

    /**
     * A null options field later makes fetchAppearanceAttributes skip every XFA step, so documents
     * without static non-shell XFA are handled from PDF data alone. The check runs once per
     * formatter instance, not per field.
     */
    public TextFormatterES3Impl(final PDFDocument aDoc, final XFAProcessingOptions someXFAOptions) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, PDFConfigurationException
    {
        // Only pass the options passed in if this document is an XFA
        // document that is XFA static non-shell.  This check can bypass
        // a lot work later in the processing if the document is not XFA.
        XFAProcessingOptions xfaOptionsToSet = null;
        try
        {
            // The conditions short-circuit left to right, so isStaticXFANonShell is only asked
            // about documents that are known to carry XFA.
            if (someXFAOptions != null && aDoc.getInteractiveForm().hasXFA() && XFAService.isStaticXFANonShell(aDoc))
            {
                xfaOptionsToSet = someXFAOptions;
            }
        }
        catch (final PDFInvalidXMLException e)
        {
            // XML errors from the XFA check are reported as an invalid document, so callers see
            // only the exceptions this constructor declares.
            throw new PDFInvalidDocumentException(e);
        }
        this.xfaOptions = xfaOptionsToSet;
    }

    /**
     * Returns the attributes that formatAndRenderText consumes. It builds base attributes from PDF
     * data, then applies XFA overrides for text and choice fields if the XFA DOM has a form model.
     * It then supplies a default font size, sets the multiline flag, overrides line height,
     * computes the clip padding, resolves the text value and sets trailing-space rules. Later
     * steps read values set by earlier ones, such as the style's font name, alignment and the RCG
     * paddings.
     */
    @Override
    public AppearanceAttributes fetchAppearanceAttributes(PDFAnnotation annotation, PDFResources resources, final Locale locale)
            throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException,
            PDFCosParseException, PDFInvalidParameterException, PDFFontException
    {

        // The field and its variable-text view are both built over the annotation's own COS
        // object, so the annotation dictionary must also carry the field entries such as flags,
        // value and default appearance.
        final PDFField field = PDFField.getInstance(annotation.getCosObject());
        PDFVariableText pdfVariableText = PDFVariableText.getInstance(field.getCosObject());

        final PDFDocument document = field.getPDFDocument();
        // createAppearanceAttributes records auto-size from a zero font size. The flag therefore
        // stays true even after the zero size is replaced by a locale default further down.
        final AppearanceAttributes appearanceAttributes = createAppearanceAttributes(annotation, field, document, resources, locale,
                pdfVariableText);
        final StyleAttributes styleAttributes = appearanceAttributes.getStyleAttributes();
        boolean applyXFA = false;
        boolean useLegacyXfa = false;
        if (xfaOptions != null && (field instanceof PDFFieldText || field instanceof PDFFieldChoice))
        {
            try
            {
                final XFADOM xfaDom = XFADOMService.getXFADOM(
                        annotation.getPDFDocument(), xfaOptions, false, true);
                // A missing DOM or form model leaves applyXFA false, and the field keeps the
                // purely PDF-derived attributes and border-based clip padding.
                if (xfaDom != null && xfaDom.getFormModel() != null)
                {
                    // The result is passed into the parameter that applyXfaAttributes calls
                    // isSyncXFADOM. When it is true, that method skips UI margins, vertical
                    // alignment, line height, text indent and letter spacing, and the clip padding
                    // below falls back to the border width.
                    useLegacyXfa = shouldUseLegacyXfa(document, resources, styleAttributes.getFontName());
                    applyXFA = applyXfaAttributes(annotation, field, appearanceAttributes, xfaOptions, useLegacyXfa);
                }
            }
            catch (final PDFUnableToCompleteOperationException e)
            {
                // Failures inside the XFA lookup surface as an invalid document rather than as the
                // checked exception of the XFA layer.
                throw new PDFInvalidDocumentException(
                        "Error fetching attributes from XFA", e);
            }
        }

        // A zero size is the auto-size marker. The formatter still needs a concrete starting size,
        // so the locale default is used, while the auto-size flag set earlier keeps the original
        // intent.
        if (styleAttributes.getFontSize() == 0.0)
        {
            styleAttributes.setFontSize(DefaultFont.getDefaultSize(locale));
        }

        int flags = 0;
        if (field != null && field.hasFlags())
        {
            // Fields without a flags entry are treated as flags 0, which means single-line.
            flags = field.getFlags();
        }

        // 0x1000 is the multiline field flag
        appearanceAttributes.setMultiLine((flags & 0x1000) != 0);
        // Multiline fields with a fixed font size that were not configured from XFA, and every
        // redaction annotation regardless of its flags, get line height equal to the font size.
        if ((appearanceAttributes.isMultiLine() & !appearanceAttributes.isAutoSize() && !applyXFA) || annotation instanceof PDFAnnotationRedaction)
        {
            styleAttributes.setLineHeightPrecedenceOverride("use-font-size");
        }

        double[] clipPadding = null;
        // With XFA attributes applied in non-legacy mode, the clip inset equals the RCG paddings,
        // which may be XFA UI margins. Otherwise the clip inset is the border width on all four
        // sides, in the order left, right, top, bottom. For example, border width 2 gives {2, 2,
        // 2, 2}.
        if (applyXFA && !useLegacyXfa)
        {
            clipPadding = new double[]
                    {
                            appearanceAttributes.getRcgOptions().getPaddingLeft(),
                            appearanceAttributes.getRcgOptions().getPaddingRight(),
                            appearanceAttributes.getRcgOptions().getPaddingTop(),
                            appearanceAttributes.getRcgOptions().getPaddingBottom()
                    };
        }
        else
        {
            final PDFBorderStyle borderStyle = annotation.getBorderStyle();
            // A border width of 1 is assumed when the annotation has no border style or its style
            // has no width.
            double borderWidth = 1;
            if (borderStyle != null && borderStyle.hasWidth())
            {
                borderWidth = borderStyle.getWidth();
            }

            clipPadding = new double[]
                    {
                            borderWidth, borderWidth, borderWidth, borderWidth
                    };
        }

        appearanceAttributes.setClipPadding(clipPadding);
        // The sync flag is only read from xfaOptions when applyXFA is true, and that can only
        // happen when xfaOptions is non-null, so the short-circuit keeps this call free of a null
        // dereference.
        final String textValue = resolveTextValue(document, field, pdfVariableText, styleAttributes.getStyleString(), appearanceAttributes.getPasswordChar(), applyXFA && xfaOptions.xfaCosSyncEnabled(), appearanceAttributes);
        appearanceAttributes.setTextValue(textValue);

        // The field is stored so that formatAndRenderText can recognise list boxes and read their
        // selection and top index.
        appearanceAttributes.setField(field);
        // Trailing-space handling depends on the alignment value and is skipped for choice fields.
        // Alignment 0 keeps trailing spaces. Values 1 and 2 collapse and delete them, and only 1
        // also counts them when an automatic font size is computed. Any other value leaves the
        // style defaults.
        if (!(field instanceof PDFFieldChoice))
        {
            if (styleAttributes.getTextAlignment() == 0)
            {
                styleAttributes.setCollapsibleTrailingSpaces(false);
            }
            else if (styleAttributes.getTextAlignment() == 1)
            {
                styleAttributes.setCollapsibleTrailingSpaces(true);
                styleAttributes.setDeleteTrailingSpaces(true);
                styleAttributes.setIncludeTrailingSpacesToComputeFontSize(true);
            }
            else if (styleAttributes.getTextAlignment() == 2)
            {
                styleAttributes.setCollapsibleTrailingSpaces(true);
                styleAttributes.setDeleteTrailingSpaces(true);
            }
        }

        return appearanceAttributes;
    }

    /**
     * Chooses legacy XFA handling only when resources with a font map exist, the field's font is
     * not a Type0 font in that map, and the document context reports a legacy XFA document. In
     * every other case it returns false.
     */
    private static boolean shouldUseLegacyXfa(final PDFDocument document,
                                              final PDFResources resources,
                                              final String fontName) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        if (resources != null && resources.getFontMap() != null)
        {
            final ASName fontNameValue = ASName.create(fontName);
            // A Type0 font in the map always selects non-legacy handling, whatever the document
            // context says.
            if (resources.getFontMap().get(fontNameValue) instanceof PDFFontType0)
            {
                return false;
            }
            return DocumentContext.isLegacyXFADoc(document);
        }

        return false;
    }


    /**
     * Builds base attributes from one of two sources. If the variable text has a default style
     * string, that string is used directly and auto-size stays false. Otherwise a default
     * appearance string, taken from the field or else from the interactive form, is parsed by
     * makeStyle together with the quadding. Only this second path can turn on auto-size or adjust
     * comb-field font sizes.
     */
    private static AppearanceAttributes createAppearanceAttributes(PDFAnnotation annotation, PDFField field, PDFDocument document,
                                                                   PDFResources resources, Locale locale, PDFVariableText pdfVariableText) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {

        // Check for richText for use later
        final boolean isRichText = (pdfVariableText.getRichText() != null);
        // The quadding is only used by makeStyle. The default-style branch ignores it, so
        // alignment then comes from the style string alone.
        final int quadding = pdfVariableText.getQuadding();

        // Get the style attributes
        StyleAttributes styleAttributes = null;
        RCGOptions rcgOptions = null;

        final String defaultStyle = pdfVariableText.getDefaultStyle();
        boolean isAutoSize = false;

        if (defaultStyle == null)
        {
            String defaultAppearanceStr = null;

            if (pdfVariableText != null)
            {
                if (pdfVariableText.getDefaultAppearance() != null)
                {
                    defaultAppearanceStr = pdfVariableText.getDefaultAppearance().asString();
                }
            }
            if (defaultAppearanceStr == null)
            {
                // The form-level default appearance is the fallback when the field has none of its
                // own.
                defaultAppearanceStr = document.getInteractiveForm().getDefaultAppearance();
            }

            styleAttributes = AppearanceUtils.makeStyle(document, styleAttributes, defaultAppearanceStr, quadding, resources, locale);
            // A parsed size of 0 selects auto-size. That flag also decides in createRcgOptions
            // between shrink-to-fit and automatic overflow.
            isAutoSize = (styleAttributes.getFontSize() == 0.0);
            // The options are created before the comb adjustment because addCombFontSize receives
            // them along with the style.
            rcgOptions = createRcgOptions(annotation, field, isAutoSize);

            //need to determine the mem font size of the comb field
            if (field instanceof PDFFieldText)
            {
                final PDFFieldText fieldText = (PDFFieldText) field;
                if (fieldText.isComb())
                {
                    // Comb sizing needs the widget's geometry, so comb fields on other annotation
                    // types keep the parsed size.
                    if (annotation instanceof PDFAnnotationWidget)
                    {
                        AppearanceUtils.addCombFontSize(fieldText, (PDFAnnotationWidget) annotation, isAutoSize, rcgOptions, styleAttributes);
                    }               
                }    
             }  
        }
        else
        {
            styleAttributes = new StyleAttributes(defaultStyle);
            // isAutoSize is still false here, so this branch always gets automatic overflow from
            // createRcgOptions.
            rcgOptions = createRcgOptions(annotation, field, isAutoSize);
        }

        // Create text options
        final AppearanceAttributes appearanceAttributes = new AppearanceAttributes(styleAttributes, rcgOptions);

        // Set the rich text value and HTML flag
        appearanceAttributes.setRichText(isRichText);
        appearanceAttributes.setAutoSize(isAutoSize);

        return appearanceAttributes;
    }


    /**
     * Picks the string to format, which is always non-null. Rich-text fields that have a value
     * list are checked or regenerated by getRichTextValue. Rich-text fields without a value use
     * the stored rich text unchanged. Plain fields get rich text generated from their value, the
     * password character and the attributes.
     */
    private static String resolveTextValue(final PDFDocument document,
                                           final PDFField field,
                                           final PDFVariableText pdfVariableText,
                                           final String styleString,
                                           final char passwordChar,
                                           final boolean isSynXFADOM,
                                           final AppearanceAttributes attributes)
            throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, PDFInvalidParameterException
    {
        // Get the text value
        String textValue = null;
        if (attributes.isRichText())
        {
            // There is a rich text value, check to see if we need to generate it for fields that have a list of values
            // but no normal value
            if (field.getValueList() != null)
            {
                textValue = getRichTextValue(document, field, pdfVariableText,
                        styleString, passwordChar, isSynXFADOM);
            }
            else
            {
                textValue = pdfVariableText.getRichText();
            }
        }
        else
        {
            // Generate a rich text value from the plain text value
            textValue = RichTextHandler.getRichTextForValue(field, passwordChar, isSynXFADOM, attributes);
        }

        // Fall back if the rich text is null
        if (textValue == null)
        {
            // processText encodes this string with getBytes, so null is replaced by an empty
            // string here.
            textValue = "";
        }

        return textValue;
    }

    /**
     * Derives the layout region, wrapping, vertical alignment, overflow mode and padding for the
     * formatter. Flag bit 0x1000 selects multiline behaviour and bit 0x2000000 sets
     * hasRichTextFlag. The region comes from the normal appearance's BBox if one exists, then from
     * the widget bounding box, and otherwise from the annotation rectangle moved to the origin.
     */
    private static RCGOptions createRcgOptions(final PDFAnnotation annotation, final PDFField field, final boolean isAutoSize) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        RCGOptions rcgOptions = null;
        PDFRectangle targetRegion = null;
        if (annotation.getNormalStateAppearance() != null)
        {
            targetRegion = annotation.getNormalStateAppearance().getBBox();
        }
        else if (annotation instanceof PDFAnnotationWidget)
        {
            final PDFAnnotationWidget widgetAnn = (PDFAnnotationWidget) annotation;
            targetRegion = AppearanceUtils.getBBoxRectangle(widgetAnn);
        }
        else
        {
            final PDFRectangle rect = annotation.getRect();
            // Only the width and height of the rectangle are kept, placed at (0, 0), so the region
            // is always in local coordinates.
            targetRegion = PDFRectangle.newInstance(annotation.getPDFDocument(), 0, 0, rect.width(), rect.height());
        }

        rcgOptions = new RCGOptions(targetRegion.width(), targetRegion.height());

        final double borderWidth = AppearanceUtils.getBorderWidth(annotation);

        int flags = 0;
        if (field != null && field.hasFlags())
        {
            flags = field.getFlags();
        }
        final boolean isMultiline = (flags & 0x1000) != 0;
        final boolean hasRichTextFlag = (flags & 0x2000000) != 0;
        // Single-line text is centred vertically and never wraps. Multiline text starts at the top
        // and uses the emergency wrap option.
        if (!isMultiline)
        {
            rcgOptions.setVerticalAlignment(RCGAlignment.Middle);
            rcgOptions.setWrap(RCGWrapOption.NoWrap);
        }
        else
        {
            rcgOptions.setVerticalAlignment(RCGAlignment.Top);
            rcgOptions.setWrap(RCGWrapOption.Emergency);
        }

        if (field instanceof PDFFieldChoice)
        {
            final PDFFieldChoice choiceField = (PDFFieldChoice) field;
            // List boxes, which are choice fields that are not combo boxes, are top-aligned even
            // when the field is not multiline.
            if (!choiceField.isComboBox())
            {
                rcgOptions.setVerticalAlignment(RCGAlignment.Top);
            }
        }

        // Shrink-to-fit is used only for auto-sized, single-line fields without the rich-text
        // flag. All other fields overflow automatically.
        if (isAutoSize && !isMultiline && !hasRichTextFlag)
        {
            rcgOptions.setOverflow(RCGOverflowMode.ShrinkToFit);
        }
        else
        {
            rcgOptions.setOverflow(RCGOverflowMode.Auto);
        }

        if (field instanceof PDFFieldText)
        {
            final PDFFieldText fieldText = (PDFFieldText) field;
            if (fieldText.isComb())
            {
                // No shrinking of the font size for comb fields
                rcgOptions.setOverflow(RCGOverflowMode.Auto);
            }
        }

        // Set up paddings. left and right pad set to 2 * border width.
        // top and bottom pad set to border width.
        double rightPadding = 0.0;
        double leftPadding = 0.0;
        double topPadding = 0.0;
        double bottonPadding = 0.0;
        leftPadding = borderWidth * 2;
        rightPadding = borderWidth * 2;
        topPadding = borderWidth;
        bottonPadding = borderWidth;
        // Multiline text doubles the top padding. Auto-sized multiline fields without the
        // rich-text flag also double the bottom padding. For example, border width 1 with
        // multiline auto-size gives left 2, right 2, top 2 and bottom 2. With a fixed size the
        // bottom stays 1.
        if (isMultiline)
        {
            topPadding = topPadding * 2;

            if (isAutoSize && !hasRichTextFlag)
            {
                // for Emergency wrap we need a bit larger bottom
                // padding not to cut off text in nested paragraphs
                bottonPadding = bottonPadding * 2;
            }
        }

        try
        {
            // Padding is dropped per axis when it would leave no positive space. For example,
            // width 4 with border width 1 gives 4 - 2 - 2 = 0, which is not greater than 0, so the
            // left and right padding both become 0.
            if (targetRegion.width() - leftPadding - rightPadding > 0.0)
            {
                rcgOptions.setPaddingLeft(leftPadding);
                rcgOptions.setPaddingRight(rightPadding);
            }
            else
            {
                rcgOptions.setPaddingLeft(0.0);
                rcgOptions.setPaddingRight(0.0);
            }

            if (targetRegion.height() - topPadding - bottonPadding > 0.0)
            {
                rcgOptions.setPaddingTop(topPadding);
                rcgOptions.setPaddingBottom(bottonPadding);
            }
            else
            {
                rcgOptions.setPaddingTop(0.0);
                rcgOptions.setPaddingBottom(0.0);
            }
        }
        catch (final PDFInvalidParameterException e)
        {
            // A rejected padding value is reported as an invalid document, so the caller deals
            // with only the document-level exception.
            final PDFInvalidDocumentException err = new PDFInvalidDocumentException("Cannot set RCGOptions." , e);
            throw err;
        }

        return rcgOptions;
    }

    /**
     * Copies XFA formatting onto the attributes and returns whether a bound XFA form field was
     * found. Horizontal alignment is applied for every field type. Text fields and combo boxes
     * also get the password character, UI margins and vertical alignment unless the flag is set,
     * and the font and paragraph styles. List boxes get alignment only but still return true. A
     * missing para element, or a missing font element for text fields and combo boxes, is an
     * error.
     */
    private static boolean applyXfaAttributes(final PDFAnnotation annotation,
                                              final PDFField field,
                                              final AppearanceAttributes attributes,
                                              final XFAProcessingOptions options,
                                              final boolean isSyncXFADOM)
            throws PDFCosParseException, PDFInvalidParameterException,
            PDFInvalidDocumentException, PDFIOException, PDFSecurityException,
            PDFUnableToCompleteOperationException, PDFFontException
    {
        // Look up the XFA form field bound to this annotation
        final PDDoc2CPDFields ptrDoc2CPDFields = PDDoc2CPDFields.GetCPDFieldsFromPDDoc(annotation.getPDFDocument(), true);
        final FormField xfaField = (FormField) ptrDoc2CPDFields.getCPDField(annotation.getCosDictionary(), true).getXFAField(true);

        // Without a bound XFA field nothing is changed and the caller keeps the PDF-based clip
        // padding.
        if (xfaField == null)
        {
            return false;
        }

        // Get the paragraph and font elements
        Element paraElement = xfaField.peekElement(XFA.PARATAG, true, 0);
        if (paraElement == null)
        {
            throw new PDFInvalidDocumentException("Para element not found");
        }

        // Use the paragraph alignment for all field types
        applyHorizontalAlignment(attributes.getStyleAttributes(), paraElement);

        // Only text fields and combo boxes reach the font-dependent steps. List boxes never need a
        // font element here.
        if (field instanceof PDFFieldText || (field instanceof PDFFieldChoice && ((PDFFieldChoice) field).isComboBox()))
        {
            // Get the font element
            Element fontElement = xfaField.peekElement(XFA.FONTTAG, true, 0);
            if (fontElement == null)
            {
                throw new PDFInvalidDocumentException("Font element not found");
            }

            // Apply password char
            applyPasswordChar(xfaField, attributes);
            // When the flag is false, the XFA margins replace the paddings computed in
            // createRcgOptions, and the caller then clips to those margins.
            if (!isSyncXFADOM)
            {
                // Apply the UI margin and the vertical alignment
                applyXfaOptions(attributes.getRcgOptions(), xfaField, paraElement);
            }

            // Apply styles
            applyXfaStyles(annotation, attributes.getStyleAttributes(), paraElement, fontElement, isSyncXFADOM);
        }

        return true;
    }

    /**
     * Sets the vertical alignment from the para element, then overwrites all four paddings with
     * the UI margin insets when present. These values skip the zero-padding guard used in
     * createRcgOptions.
     */
    private static void applyXfaOptions(final RCGOptions rcgOptions, final FormField xfaField, final Element paraElement) throws PDFInvalidParameterException
    {
        // Apply the vertical alignment from the para element
        applyVerticalAlignment(rcgOptions, paraElement);

        // Apply the margin tag of the UI/edit item
        applyUiMargins(rcgOptions, xfaField);
    }

    /**
     * Underline and strike-through are always copied. Line height, text indent and letter spacing
     * are copied only when the flag is false, so otherwise the style keeps its PDF-derived values
     * for those properties.
     */
    private static void applyXfaStyles(PDFAnnotation annotation, final StyleAttributes styleAttributes, final Element paraElement, final Element fontElement, boolean isSyncXFADOM)
            throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // Apply the underline and line-through of the font element
        applyUnderline(styleAttributes, fontElement);
        applyStrikeThrough(styleAttributes, fontElement);

        if (!isSyncXFADOM)
        {
            // Apply the line height and text indent tags of the para element
            applyLineHeight(styleAttributes, paraElement);
            applyTextIndent(styleAttributes, paraElement);

            // Apply the letter spacing attribute of the font element
            applyLetterSpacing(styleAttributes, fontElement, annotation.getPDFDocument());
        }
    }

    /**
     * Maps the font element's underline enum onto a text-decoration string. One underline code
     * gives a single underline and another gives a double one. The underline-period enum equal to
     * its listed code selects the whole-text form, and any other period value selects the word
     * form. Other underline codes leave the decoration unset.
     */
    private static void applyUnderline(final StyleAttributes styleAttributes, final Element fontElement)
    {
        final boolean isUnderlinePeriodAll = (fontElement.getEnum(XFA.UNDERLINEPERIODTAG) == 1245184);

        final int underlineStyle = fontElement.getEnum(XFA.UNDERLINETAG);
        if (underlineStyle == 1179649)
        {
            styleAttributes.setTextDecorationUnderline(isUnderlinePeriodAll ? "underline" : "word");
        }
        else if (underlineStyle == 1179650)
        {
            styleAttributes.setTextDecorationUnderline(isUnderlinePeriodAll ? "double" : "double word");
        }
    }

    /**
     * Two line-through codes map to single or double strike-through. Any other code leaves the
     * style unchanged.
     */
    private static void applyStrikeThrough(final StyleAttributes styleAttributes, final Element fontElement)
    {
        final int strikeThroughType = fontElement.getEnum(XFA.LINETHROUGHTAG);
        if (strikeThroughType == 786433)
        {
            styleAttributes.setTextDecorationStrikeThrough("line-through");
        }
        else if (strikeThroughType == 786434)
        {
            styleAttributes.setTextDecorationStrikeThrough("double-line-through");
        }
    }

    /**
     * Copies letter spacing according to the unit type of the measurement. Type 0 is converted
     * through Measurement to the same unit code used for the other XFA lengths in this class. Type
     * 2 is scaled by the width of the font's space glyph divided by 1000. Any other type uses the
     * raw scale. An unspecified property resets spacing to "0" with unit 0.
     */
    private static void applyLetterSpacing(final StyleAttributes styleAttributes, final Element fontElement, PDFDocument document) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        if (fontElement.isPropertySpecified(XFA.LETTERSPACINGTAG, true, 0))
        {
            final TextMeasurement measurement = TextMeasurement.fromString(fontElement.getAttribute(XFA.LETTERSPACINGTAG).getAttrValue());
            final int unit = measurement.getType();
            styleAttributes.setLetterSpacingUnit(unit);
            if (unit == 0)
            {
                final String letterSpacing = String.valueOf(new Measurement(fontElement.getAttribute(XFA.LETTERSPACINGTAG))
                        .getValueAsUnit(3932160));
                styleAttributes.setLetterSpacing(letterSpacing);
            }
            else if (unit == 2)
            {
                final String fontName = styleAttributes.getFontName();
                final ASName fontNameValue = ASName.create(fontName);
                // The font is looked up by the style's font name in the interactive form's
                // resources, so the type-2 case needs that font to be registered there.
                PDFResources resources = document.getInteractiveForm().procureResources();
                final PDFFont pdfFont = resources.getFont(fontNameValue);
                // get width of font space character
                final double fontSpaceGalyphWidth = pdfFont.getGlyphWidth(pdfFont.getSpaceCharCode());
                // convert measurement value to length units
                final double letterSpacingValue = measurement.getScale() * fontSpaceGalyphWidth / 1000.0;
                styleAttributes.setLetterSpacing(String.valueOf(letterSpacingValue));
            }
            else
            {
                styleAttributes.setLetterSpacing(String.valueOf(measurement.getScale()));
            }
        }
        else
        {
            styleAttributes.setLetterSpacing("0");
            styleAttributes.setLetterSpacingUnit(0);
        }
    }


    /**
     * Replaces left, top, right and bottom padding with the insets of the margin on the field's UI
     * element. The margin is only read when the UI element exists and reports a valid margin
     * property. Otherwise the paddings from createRcgOptions stay unchanged.
     */
    private static void applyUiMargins(final RCGOptions rcgOptions, final FormField xfaField) throws PDFInvalidParameterException
    {
        final Element tag = xfaField.peekElement(XFA.UITAG, false, 0);
        if (tag != null)
        {
            final UI uiItem = (UI) tag;
            Element uiElement = uiItem.getUIElement (true);
            if (uiElement != null) 
            {
                if (uiElement.isPropertyValid(XFA.MARGINTAG))
                {
                    final Element margin = uiElement.peekElement(XFA.MARGINTAG, true, 0);

                    // Get the margin settings
                    double value = ((Measurement) margin.getAttribute(XFA.LEFTINSETTAG)).getValueAsUnit(3932160);
                    rcgOptions.setPaddingLeft(value);

                    value = ((Measurement) margin.getAttribute(XFA.TOPINSETTAG)).getValueAsUnit(3932160);
                    rcgOptions.setPaddingTop(value);

                    value = ((Measurement) margin.getAttribute(XFA.RIGHTINSETTAG)).getValueAsUnit(3932160);
                    rcgOptions.setPaddingRight(value);

                    value = ((Measurement) margin.getAttribute(XFA.BOTTOMINSETTAG)).getValueAsUnit(3932160);
                    rcgOptions.setPaddingBottom(value);
                }
            }
        }
    }

    /**
     * Three para alignment codes map to top, middle and bottom. Any other value keeps the
     * alignment chosen in createRcgOptions, which is middle for single-line fields and top for
     * multiline fields and list boxes.
     */
    private static void applyVerticalAlignment(final RCGOptions rcgOptions, final Element paraElement)
    {
        final int vAlign = paraElement.getEnum(XFA.VALIGNTAG);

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
        }
    }

    /**
     * Only a password-edit UI element changes the password character, which becomes the first
     * character of its passwordChar attribute. Without such an element the attributes keep
     * whatever password character they had, and that value is later passed to the rich-text
     * generation.
     */
    private static void applyPasswordChar(final FormField xfaField, final AppearanceAttributes attributes)
    {
        final Element uiTag = xfaField.peekElement(XFA.UITAG, false, 0);
        if (uiTag != null)
        {
            final UI uiItem = (UI) uiTag;
            Element uiElement = uiItem.getUIElement(true);
            if (uiElement != null) 
            {
                if (uiElement.isSameClass(XFA.PASSWORDEDITTAG))
                {
                    final String aCharSet = uiElement.getAttribute(XFA.PASSWORDCHARTAG).getAttrValue();

                    // A blank or whitespace-only attribute leaves the existing password character
                    // in place.
                    if (!aCharSet.trim().equals(""))
                    {
                        attributes.setPasswordChar(aCharSet.charAt(0));
                    }            
                }
            }    
        }
    }

    /**
     * Three para codes map to text alignment 0, 1 and 2. Any other code keeps the alignment parsed
     * from the default appearance or default style.
     */
    private static void applyHorizontalAlignment(final StyleAttributes styleAttributes, final Element paraElement)
    {
        final int hAlign = paraElement.getEnum(XFA.HALIGNTAG);
        switch (hAlign)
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
        }
    }

    /**
     * Line height is only overwritten when the para element explicitly specifies it. It is stored
     * as the decimal string of the converted measurement.
     */
    private static void applyLineHeight(final StyleAttributes styleAttributes, final Element paraElement)
    {
        if (paraElement.isPropertySpecified(XFA.LINEHEIGHTTAG, true, 0))
        {
            final String lineHeight = String.valueOf(((Measurement) paraElement.getAttribute(XFA.LINEHEIGHTTAG)).getValueAsUnit(3932160));
            styleAttributes.setLineHeight(lineHeight);
        }
    }

    /**
     * Text indent follows the same rule as line height. It is copied only when explicitly
     * specified, as a decimal string.
     */
    private static void applyTextIndent(final StyleAttributes styleAttributes, final Element paraElement)
    {
        if (paraElement.isPropertySpecified(XFA.TEXTINDENTTAG, true, 0))
        {
            final String textIndent = String.valueOf(((Measurement) paraElement.getAttribute(XFA.TEXTINDENTTAG)).getValueAsUnit(3932160));
            styleAttributes.setTextIndent(textIndent);
        }
    }

    /**
     * Decides whether stored rich text still matches the plain value of a text field. Both sides
     * are normalised by dropping line breaks, bringing them to one string encoding and, when the
     * rich side was not UTF-16, mapping non-breaking spaces to spaces. On a match the stored rich
     * text is returned. On a mismatch, or when either side is empty, rich text is regenerated from
     * the value and stored back with the default style. Choice fields are always regenerated.
     */
    private static String getRichTextValue(final PDFDocument document,
                                           final PDFField field,
                                           final PDFVariableText pdfVariableText,
                                           final String styleString,
                                           final char passwordChar,
                                           final boolean isSynXFADOM)
            throws PDFIOException, PDFInvalidDocumentException, PDFInvalidParameterException, PDFSecurityException
    {
        boolean generateFromValue = false;
        String richText = null;
        // Check if the rich text was changed
        if (pdfVariableText.getRichText() != null && field.getValueList() != null && field instanceof PDFFieldText)
        {
            richText = pdfVariableText.getRichText();

            final RichTextHandler richTextHandler = new RichTextHandler();
            final String richRawText = richTextHandler.getRawContent(pdfVariableText.getRichText());
            final List valueList = field.getValueList();
            // If the plain text value is empty, but there is some rich text, that means the rich text changed
            if (valueList == null || valueList.isEmpty() || richRawText == null || richRawText.length() == 0)
            {
                generateFromValue = true;
            }
            // Compare the plain text value with the value for the rich text
            else
            {
                // Do not compare characters within control characters
                boolean richTextCompatibleWithNonRichValue = false;

                // A text field holds at most one value, so a longer value list is reported as an
                // invalid document.
                if (valueList.size() > 1)
                    throw new PDFInvalidDocumentException("A text field has more than one value.");
                else
                {
                    // The pattern removes CRLF, LFCR, lone CR and lone LF. For example, a value
                    // "Hello\r\nWorld" and rich raw text "HelloWorld" compare as equal.
                    String nonRichTextValue = ((String) valueList.get(0)).replaceAll("(\n\r)|(\r\n)|[\n]|[\r]", "");
                    String richTextValue = richRawText.replaceAll("(\n\r)|(\r\n)|[\n]|[\r]", "");

                    final boolean richTextValueIsCOSString = !PDFText.isUTF16(richTextValue); // well - not UTF 16 then
                    final boolean nonRichTextValueIsCOSString = !PDFText.isUTF16(nonRichTextValue); // well - not UTF 16 then

                    // PDF COS Strings can be either PDF-encoded, or UTF-16
                    // In either local state for each of richText/nonRichText,
                    // we need to move each to common representation for
                    // valid character-by-character equality test
                    if (richTextValueIsCOSString && !nonRichTextValueIsCOSString)
                    {
                        // plain text is now UTF-16. Move richTextValue to UTF-16
                        richTextValue = PDFText.newInstance(richTextValue, true, document).stringValue();
                    }

                    if (!richTextValueIsCOSString && nonRichTextValueIsCOSString)
                    {
                        // rich text is now UTF-16. Move nonRichTextValue to UTF-16
                        nonRichTextValue = PDFText.newInstance(nonRichTextValue, true, document).stringValue();
                    }

                    // The non-breaking space mapping depends on the rich side's encoding as it was
                    // before any conversion above.
                    if (richTextValueIsCOSString)
                    {
                        // Non-breaking spaces are compared as plain spaces
                        richTextValue  = richTextValue.replaceAll("\u00A0", " ");
                        nonRichTextValue = nonRichTextValue.replaceAll("\u00A0", " ");
                    }

                    // Now that both strings share a common representation,
                    // compare them character by character.

                    if (nonRichTextValue.equals(richTextValue))
                    {
                        richTextCompatibleWithNonRichValue = true;
                    }
                }

                if (!richTextCompatibleWithNonRichValue)
                {
                    generateFromValue = true;
                }
            }
        }

        // Regeneration uses the three-argument form of getRichTextForValue, unlike
        // resolveTextValue, which also passes the attributes.
        if (generateFromValue || pdfVariableText.getRichText() == null || field instanceof PDFFieldChoice)
        {
            richText = RichTextHandler.getRichTextForValue(field, passwordChar, isSynXFADOM);

            // Add the default style, without quotes, as a style attribute of the first tag starting with "<b"
            if (richText != null && generateFromValue && styleString != null && styleString.trim().length() > 0)
            {
                // Quotes are stripped so the style fits inside a double-quoted attribute. For
                // example, font-family:"X";font-size:12pt becomes
                // style="font-family:X;font-size:12pt".
                String unquotedStyle = styleString.replaceAll("\"", "");
                String styleAttribute = " style=" + "\"" + unquotedStyle + "\"";
                richText = insertAttributeBeforeBold(richText, styleAttribute);

                if (richText != null)
                {
                    // Writing the styled rich text back to the field changes the document, so a
                    // later call finds matching rich text and skips regeneration.
                    pdfVariableText.setRichText(richText);
                }

            }

        }

        return richText;
    }

    /**
     * <code>insertAttributeBeforeBold</code> inserts an attribute into the first tag starting with "&lt;b",
     * right before its closing bracket.
     *
     * @param text           the original text
     * @param styleAttribute the style attribute string to insert
     * @return the updated text, or null if no such tag is found
     */
    static String insertAttributeBeforeBold(final String text, final String styleAttribute)
    {

        // Find the end of the first tag starting with "<b"
        String updatedText = null;
        final int boldTagIndex = text.indexOf("<b");
        // The search for the closing bracket starts at the "<b" match. For example, "<body><p>"
        // with " style=\"a\"" finds "<b" at 0 and ">" at 5, giving "<body style=\"a\"><p>".
        final int insertionIndex = text.indexOf(">", boldTagIndex);
        if (text.indexOf("<b") > -1 && insertionIndex > -1)
        {
            // Insert the style attribute before the closing bracket of that tag
            updatedText = text.substring(0, insertionIndex)
                    + styleAttribute
                    + text.substring(insertionIndex);
        }
        return updatedText;
    }

    /**
     * Formats the text value in the given attributes and draws it on the port. List boxes are
     * first highlighted and, at a fixed size, trimmed to a top index. A result wider than the
     * region causes a left-aligned retry. Vertical overflow is then handled in one of three ways
     * depending on alignment, multiline mode and auto-size. Each retry formats the whole text
     * again. The attributes' style, RCG options and the field's top index may be left changed
     * afterwards. Font-engine and layout exceptions are converted to PDF exceptions.
     */
    @Override
    public void formatAndRenderText(AppearanceAttributes attributes, PDFFontSet pdfFontSet, Font font, AGMPort port)
            throws PDFConfigurationException, PDFFontException, PDFInvalidDocumentException, PDFIOException,
            PDFSecurityException
    {
        try
        {
            final PDFField pdfField = attributes.getField();
            final boolean isListBox = pdfField instanceof PDFFieldChoice && !((PDFFieldChoice) pdfField).isComboBox();
            String textValue = attributes.getTextValue();

            // Format the text
            final FormatXFAText fmtText = new FormatXFAText();
            final RCGOptions rcgOptions = attributes.getRcgOptions();
            final StyleAttributes styleAttributes = attributes.getStyleAttributes();
            List rawValuesList = null;

            if (isListBox)
            {
                // for list fields highlight selected items in the text
                rawValuesList = collectRawValues(attributes);
                textValue = highlightSelectedChoices(textValue, (PDFFieldChoice) pdfField);

                // Auto-sized list boxes are formatted whole. Only fixed-size lists drop leading
                // items so that the selection stays visible.
                if (!attributes.isAutoSize())
                {
                    // fixed font size, need to trim the text value
                    textValue = trimToTopIndex(textValue, attributes, fmtText, font, pdfFontSet, rawValuesList);
                }
            }

            FormatXFAResultInfo resultInfo = processText(fmtText, font, pdfFontSet, textValue, attributes);

            // Check to see if the text is bigger than the field in the vertical or the horizontal direction
            if (exceedsWidth(resultInfo, rcgOptions))
            {
                // Get rid of auto size, use left aligment
                if (isListBox)
                {
                    // If it is a list box, need to consider a line by line format.

                    int line = 0;
                    // Each item is formatted on its own as rich text. Items too wide for the
                    // region get left alignment at their line position. The line counter advances
                    // for null entries too, so positions stay aligned with the list's paragraphs.
                    // The whole text is then formatted again.
                    for (final Object o : rawValuesList)
                    {
                        final String rawValue = (String) o;
                        if (rawValue != null)
                        {
                            final List rawvaluelist = new ArrayList();
                            rawvaluelist.add(rawValue);
                            final String richText = RichTextHandler.convertString2RichText(rawvaluelist);

                            final FormatXFAResultInfo resultInfoline = processText(fmtText, font, pdfFontSet, richText, attributes);
                            if (exceedsWidth(resultInfoline, rcgOptions))
                            {
                                textValue = AppearanceUtils.insertStyleAttribute(textValue, "; text-align:left", " text-align = \"left\"", new int[]{line}, 0);
                            }
                        }
                        line++;
                    }
                    resultInfo = processText(fmtText, font, pdfFontSet, textValue, attributes);

                }
                else if (!attributes.isMultiLine())
                {
                    styleAttributes.setTextAlignment(0);
                    resultInfo = processText(fmtText, font, pdfFontSet, textValue, attributes);
                }
            }

            // The fit adjustments below run for middle or bottom alignment, and also for rich text
            // whose own text-valign declaration is middle. getTextValign compares its value
            // ignoring case.
            if (rcgOptions.getVerticalAlignment().equals(RCGAlignment.Middle)
                    || rcgOptions.getVerticalAlignment().equals(RCGAlignment.Bottom)
                    || (attributes.isRichText() && getTextValign(textValue).equalsIgnoreCase("middle")))
            {
                // If the field is top-aligned the text is expected to overflow the box
                // No need to do any adjustments
                if (rcgOptions.getOverflowMode().equals(RCGOverflowMode.Auto))
                {
                    // test the normal state
                    final String oldLineHeight = attributes.getStyleAttributes().getLineHeight();
                    final double oldBaselineScale = rcgOptions.getAdjustmentBelowBaselineFactor();

                    // For a single-line field that overflows, the text is formatted with line
                    // height equal to the font size and no extra below-baseline scale. For
                    // example, font size 12 gives line height "12.0". The trial result is kept
                    // even though the settings are restored afterwards.
                    if (!attributes.isMultiLine() && exceedsHeight(resultInfo, rcgOptions, textValue, attributes.isRichText()))
                    {
                        final String tempString = String.valueOf(styleAttributes.getFontSize());
                        // set the line height to font size
                        styleAttributes.setLineHeight(tempString);

                        // eliminate EXBS extra vertical scale
                        rcgOptions.setAdjustmentBelowBaselineFactor(0.0);

                        resultInfo = processText(fmtText, font, pdfFontSet, textValue, attributes);
                    }

                    styleAttributes.setLineHeight(oldLineHeight);
                    rcgOptions.setAdjustmentBelowBaselineFactor(oldBaselineScale);

                    // If the text still overflows, the field is switched to top alignment, and any
                    // text-valign in the text is rewritten to top before the last formatting pass.
                    // The top alignment stays set in the RCG options.
                    if (exceedsHeight(resultInfo, rcgOptions, textValue, attributes.isRichText()))
                    {
                        // Option normal state of the multiline text is not allowed
                        rcgOptions.setVerticalAlignment(RCGAlignment.Top);
                        final String finalTextValue = replaceTextValign(textValue, "top");

                        resultInfo = processText(fmtText, font, pdfFontSet, finalTextValue, attributes);
                    }
                }
            }
            else if (attributes.isMultiLine() && rcgOptions.getOverflowMode().equals(RCGOverflowMode.Auto) && attributes.isAutoSize())
            {
                // don't allow the multi line text to flow outside of the box
                // to prevent concealing of originally intended content
                if (exceedsHeight(resultInfo, rcgOptions, textValue, attributes.isRichText()))
                {
                    // Option normal state of the multiline text is not allowed
                    rcgOptions.setOverflow(RCGOverflowMode.ShrinkToFit);

                    resultInfo = processText(fmtText, font, pdfFontSet, textValue, attributes);
                }
            }
            else if (attributes.isMultiLine() && rcgOptions.getOverflowMode().equals(RCGOverflowMode.Auto))
            {
                // bounds for the below-baseline adjustment factor
                final double originalFactor = 1.0;
                double lowerFactor = 0.0;
                double upperFactor = originalFactor;
                if (exceedsHeight(resultInfo, rcgOptions, textValue, attributes.isRichText()))
                {

                    // eliminate EXBS extra vertical scale
                    rcgOptions.setAdjustmentBelowBaselineFactor(0.0);

                    final FormatXFAResultInfo noScaleResultInfo = processText(fmtText, font, pdfFontSet, textValue, attributes);
                    if (!exceedsHeight(noScaleResultInfo, rcgOptions, textValue, attributes.isRichText()))
                    {
                        resultInfo = noScaleResultInfo;

                        // search the largest factor for which the text still fits the annotation
                        for (int i = 0; i < 4; i++)
                        {
                            rcgOptions.setAdjustmentBelowBaselineFactor((upperFactor + lowerFactor) / 2);
                            final FormatXFAResultInfo tempResultInfo = processText(fmtText, font, pdfFontSet, textValue, attributes);

                            if (exceedsHeight(tempResultInfo, rcgOptions, textValue, attributes.isRichText()))
                            {
                                upperFactor = (upperFactor + lowerFactor) / 2;
                            }
                            else
                            {
                                lowerFactor = (upperFactor + lowerFactor) / 2;
                                resultInfo = tempResultInfo;
                            }
                        }
                    }
                }
            }

            // Render the text region
            resultInfo.renderRegion(port, 0, 0);
        }
        catch (final InvalidFontException e)
        {
            final PDFFontException error = new PDFFontException("Invalid Font in the Font Set.", e);
            throw error;
        }
        catch (final UnsupportedFontException e)
        {
            final PDFUnsupportedFeatureException error = new PDFUnsupportedFeatureException("Attempt to use unsupported font type.", e);
            throw error;
        }
        catch (final FontLoadingException e)
        {
            final PDFFontException error = new PDFFontException("Error loading a font.", e);
            throw error;
        }
        catch (final AFMLExceptionInvalidParameter e)
        {
            final PDFInvalidDocumentException error = new PDFInvalidDocumentException("Invalid document, error during text formatting. ", e);
            throw error;
        }
        catch (final AGMException e)
        {
            final PDFInvalidDocumentException error = new PDFInvalidDocumentException("Formatting error. " + e.getMessage(), e);
            throw error;
        }
        catch (final AFMLException e)
        {
            final PDFInvalidDocumentException error = new PDFInvalidDocumentException("Formatting error. " + e.getMessage(), e);
            throw error;
        }
        catch (final PDFInvalidParameterException e)
        {
            final PDFInvalidDocumentException error = new PDFInvalidDocumentException("Formatting error. " + e.getMessage(), e);
            throw error;
        }
    }

    /**
     * Turns the raw values of the attributes into one string per entry. A String is used as is. A
     * list of one or two elements gives its first element. Anything else gives null, which is
     * still added so that positions match list lines. For example, [["a","A"], "b", 5] gives ["a",
     * "b", null].
     */
    private static List<String> collectRawValues(final AppearanceAttributes attributes)
    {
        final List<String> rawValuesList = new ArrayList<String>();
        final List rawList = attributes.getRawValuesList();
        final Iterator iterator = rawList.iterator();
        if (iterator != null)
        {
            while (iterator.hasNext())
            {
                final Object o = iterator.next();
                String rawValue = null;
                if (o instanceof String)
                {
                    rawValue = (String) o;
                }
                else if (o instanceof List)
                {
                    final List l = (List) o;
                    if (l.size() == 1)
                    {
                        rawValue = (String) l.get(0);
                    }
                    else if (l.size() == 2)
                    {
                        rawValue = (String) l.get(0);
                    }
                }
                rawValuesList.add(rawValue);
            }
        }
        return rawValuesList;
    }

    /**
     * Runs one complete formatting pass over the UTF-8 bytes of the given string within the target
     * region and style string of the attributes. Rich text goes to processXFAText with the font
     * set. Plain text goes to processPlainText with the given font and the font set's fallback
     * set. The result is never null: a null result is reported as an invalid document.
     */
    private static FormatXFAResultInfo processText(final FormatXFAText fmtText,
                                                   final Font font,
                                                   final PDFFontSet pdfFontSet,
                                                   final String richText,
                                                   final AppearanceAttributes attributes)
            throws PDFConfigurationException, PDFFontException, PDFInvalidDocumentException,
            PDFIOException, PDFInvalidParameterException
    {
        FormatXFAResultInfo resultInfo = null;
        try
        {
            final ByteArrayInputStream is;
            try
            {
                is = new ByteArrayInputStream(richText.getBytes("UTF-8"));
            }
            catch (final UnsupportedEncodingException e)
            {
                // The  encoding is supported by spec. 
                // Wrap this in a RuntimeException so that it doesn't need to be expicitly catch.
                final RuntimeException runtimeException = new RuntimeException("Error decoding a rich text string: ", e);
                throw runtimeException;
            }

            // The choice depends only on the attributes' rich-text flag, not on the string. List
            // items converted with convertString2RichText therefore go through the plain path when
            // the field is not marked as rich text.
            if (attributes.isRichText())
            {
                resultInfo = fmtText.processXFAText(
                        attributes.getRcgOptions().getTargetRegion().toString(),
                        attributes.getStyleAttributes().getStyleString(),
                        is,
                        null,
                        pdfFontSet
                );
            }
            else
            {
                resultInfo = fmtText.processPlainText(
                        attributes.getRcgOptions().getTargetRegion().toString(),
                        attributes.getStyleAttributes().getStyleString(),
                        is,
                        null,
                        font,
                        pdfFontSet.getFallbackFontSet()
                );
            }
        }
        catch (final IOException e)
        {
            final PDFIOException error = new PDFIOException("IO Exception FormatXFAText.processXFAText().", e);
            throw error;
        }
        catch (final ParserConfigurationException e)
        {
            final PDFConfigurationException error = new PDFConfigurationException("Parser Configuration Exception FormatXFAText.processXFAText().", e);
            throw error;
        }
        catch (final SAXException e)
        {
            final PDFConfigurationException error = new PDFConfigurationException("SAX Exception FormatXFAText.processXFAText()", e);
            throw error;
        }
        catch (final InvalidFontException e)
        {
            final PDFFontException error = new PDFFontException("Invalid Font in the Font Set.", e);
            throw error;
        }
        catch (final UnsupportedFontException e)
        {
            final PDFUnsupportedFeatureException error = new PDFUnsupportedFeatureException("Attempt to use unsupported font type.", e);
            throw error;
        }
        catch (final FontLoadingException e)
        {
            final PDFFontException error = new PDFFontException("Error loading a font.", e);
            throw error;
        }
        catch (final FormattingException e)
        {
            final PDFFontException error = new PDFFontException("Error formatting with a fontset.", e);
            throw error;
        }
        catch (final AFMLExceptionInvalidParameter e)
        {
            final PDFInvalidDocumentException error = new PDFInvalidDocumentException("Invalid document, error during text formatting.", e);
            throw error;
        }
        catch (final AFMLExceptionUnsupportedFeature e)
        {
            final PDFUnsupportedFeatureException error = new PDFUnsupportedFeatureException("Feature not supported, error during text formatting.", e);
            throw error;
        }
        catch (final AGMException e)
        {
            final PDFInvalidDocumentException error = new PDFInvalidDocumentException("Formatting error.", e);
            throw error;
        }
        catch (final FontException e)
        {
            final PDFFontException error = new PDFFontException("Error during text formatting.", e);
            throw error;
        }
        catch (final PDFFontException e)
        {
            final PDFFontException error = new PDFFontException("Error while gettin fallback font set", e);
            throw error;
        }

        if (resultInfo == null)
            throw new PDFInvalidDocumentException("FormatXFAText returns invalid Null object.");

        return resultInfo;
    }


    /**
     * Returns the trimmed value after the first "text-valign:" up to the next semicolon, or to the
     * end of the string if no semicolon follows. It returns an empty string when the marker is
     * absent. For example, "text-valign:middle;color:red" gives "middle".
     */
    private static String getTextValign(final String value)
    {
        String textValign = "";
        final String marker = "text-valign:";
        final int index = value.indexOf(marker);
        if (index > -1)
        {
            int end = index + marker.length();
            // Look for the end of the value.
            // If there is no semicolon, the value runs to the end of the string.
            int semicolon = value.indexOf(";", end);
            if (semicolon == -1)
            {
                textValign = value.substring(end).trim();
            }
            else
            {
                textValign = value.substring(end, semicolon).trim();
            }
        }
        return textValign;
    }

    /**
     * Update style string with a new text-valign style.
     *
     * @param text     string with text style
     * @param replacement new value for style
     * @return string with updated text style
     */
    private static String replaceTextValign(final String text, final String replacement)
    {
        // Replaces the value of the first "text-valign:" declaration. The declaration ends at
        // whichever comes first, a closing quote or apostrophe or the next semicolon. For example,
        // style="color:red;text-valign:middle" becomes style="color:red;text-valign:top;". Because
        // String.replace is used, every identical copy of that declaration in the text is
        // replaced.
        final String marker = "text-valign:";
        final int index = text.indexOf(marker);
        if (index > -1)
        {
            String toReplace = null;
            // Get the style tag. - Look for semicolumn
            final int end = text.indexOf(";", index);
            // A last declaration ends at the quote closing its style attribute
            int quote = text.indexOf("\"", index);
            final int apos = text.indexOf("'", index);
            if (apos != -1 && (quote == -1 || apos < quote))
            {
                quote = apos;
            }
            // If a quote comes first, it ends the match without being included, so the closing
            // quote of the attribute is kept after the new semicolon.
            if (quote != -1 && (end == -1 || quote < end))
            {
                toReplace = text.substring(index, quote);
            }
            else if (end == -1)
            {
                toReplace = text.substring(index);
            }
            else
            {
                toReplace = text.substring(index, end + 1);
            }
            return text.replace(toReplace, marker + replacement + ";");
        }
        return text;
    }

    /**
     * Compares the width of a single result region with the option width minus the left and right
     * padding. For example, width 100 with padding 2 and 2 allows 96, so a region of 98 exceeds
     * it. Results with any other number of regions report no overflow.
     */
    private static boolean exceedsWidth(final FormatXFAResultInfo resultInfo, final RCGOptions rcgOptions) throws AFMLException, PDFInvalidDocumentException
    {
        final ArrayList rectangleSizes = resultInfo.getRegionSizes();
        boolean exceedsWidth = false;
        if (rectangleSizes != null && rectangleSizes.size() == 1)
        {
            final RegionAndAnnotInfo resultRectangleDimensions = (RegionAndAnnotInfo) rectangleSizes.get(0);
            final double resultWidth = resultRectangleDimensions.getRight() - resultRectangleDimensions.getLeft();
            final double allowedWidth = rcgOptions.getWidth() - rcgOptions.getPaddingRight() - rcgOptions.getPaddingLeft();
            if (resultWidth > allowedWidth)
            {
                exceedsWidth = true;
            }
        }
        return exceedsWidth;
    }

    /**
     * Compares the height of a single result region with the option height minus the top and
     * bottom padding. An empty result counts as fitting only for rich text whose raw content is
     * null. Every other shape of result, including several regions, raises an invalid-document
     * exception.
     */
    private static boolean exceedsHeight(final FormatXFAResultInfo resultInfo, final RCGOptions rcgOptions, final String textValue, final boolean isRichText) throws AFMLException, PDFInvalidDocumentException
    {
        final ArrayList rectangleSizes = resultInfo.getRegionSizes();
        if (rectangleSizes != null)
        {
            if ((rectangleSizes.size() == 1))
            {
                final RegionAndAnnotInfo resultRectangleDimensions = (RegionAndAnnotInfo) rectangleSizes.get(0);
                final double resultHeight = resultRectangleDimensions.getTop() - resultRectangleDimensions.getBottom();
                final double allowedHeight = rcgOptions.getHeight() - rcgOptions.getPaddingBottom() - rcgOptions.getPaddingTop();
                return resultHeight > allowedHeight;
            }
            else if (rectangleSizes.isEmpty() && isRichText)
            {
                RichTextHandler textHandler = new RichTextHandler();
                final String rawText = textHandler.getRawContent(textValue);
                if (rawText == null)
                {
                    // rich text without raw content has no size to exceed
                    return false;
                }
            }
        }
        throw new PDFInvalidDocumentException("FormatXFAText returns invalid region sizes arraylist object.");
    }


    // Highlighting selected list box items.
    // NB: This method may change text value, but doesn't change any other attributes.
    // Second pass of modifying of text attributes for proper font size computation will
    // be performed in the trimToTopIndex() method if needed.
    //
    private static String highlightSelectedChoices(final String textValue, final PDFFieldChoice field) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        String updatedTextValue = textValue;

        if (field.getValueList() != null)
        {

            if (field.getValueList().size() == 0)
            {
                return updatedTextValue;
            }

            // get choice field selection
            int[] selectionIndexes = new int[1];
            if (field.getValueList().size() == 1)
            {
                selectionIndexes[0] = PDFFieldUtils.getSelectedIndexForChoiceField((String) field.getValueList().get(0), field.getOptionList(), field.getQualifiedName());
                if (selectionIndexes[0] == -1)
                {
                    // no selection exists
                    return updatedTextValue;
                }
            }
            else if (field.hasIndexArray())
            {
                selectionIndexes = field.getIndexArray();
            }
            else
            {
                // no index array to tell which items are selected
                return updatedTextValue;
            }

            // An empty index array inserts no styling.
            if (selectionIndexes.length > 0)
            {
                final int defaultStartIndex = 0;
                final String selectionColor = "background-color=\"rgb(153,193,218)\" color=\"rgb(0,0,0)\"";
                // Both a CSS style form and an attribute form of the same colours are passed, and
                // insertStyleAttribute chooses between them.
                final String selectionStyle = "background-color:rgb(153,193,218);;color:#000000";
                updatedTextValue = AppearanceUtils.insertStyleAttribute(updatedTextValue, selectionStyle, selectionColor, selectionIndexes, defaultStartIndex);
            }
        }
        return updatedTextValue;
    }

    // Trim list box text to fixed top index.
    // Returns trimmed rich text string.
    // Note: The list box topIndex may change in this method
    //
    private static String trimToTopIndex(final String textValue, final AppearanceAttributes attributes, final FormatXFAText fmtText, final Font font, final PDFFontSet pdfFontSet, final List<String> rawValuesList) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, PDFConfigurationException, PDFFontException, PDFInvalidParameterException, AFMLException
    {

        // Fits a fixed-size list box so its selection is visible and writes the resulting top
        // index back to the field. For example, with items 10 high, an allowed height of 35,
        // selection [3] and stored top index 0, the downward pass measures item 3 (10), and the
        // upward pass adds items 2 (20), 1 (30) and 0 (40 > 35). The top index becomes 1, and the
        // first paragraph is removed.
        final PDFFieldChoice field = (PDFFieldChoice) attributes.getField();
        if (field.getValueList() == null)
        {
            return textValue;
        }
        if (field.getValueList().size() == 0)
        {
            return textValue;
        }

        //get field selection indexes
        int[] selectionIndexes = null;
        if (field.getValueList().size() == 1)
        {
            selectionIndexes = new int[1];
            selectionIndexes[0] = PDFFieldUtils.getSelectedIndexForChoiceField((String) field.getValueList().get(0), field.getOptionList(), field.getQualifiedName());
        }
        else
        {
            // With several values the selection comes from the field's index array, which may be
            // absent. That case is caught below.
            selectionIndexes = field.getIndexArray();
        }

        if (selectionIndexes == null)
        {
            return textValue;
        }
        if (selectionIndexes.length == 0)
        {
            return textValue;
        }
        if (selectionIndexes.length == 1)
        {
            if (selectionIndexes[0] == -1)
            {
                return textValue;
            }
        }

        // The first and last array entries are used as the ends of the selection, so the array's
        // order decides which lines must fit.
        final int firstSelectedIndex = selectionIndexes[0];
        final int lastSelectedIndex = selectionIndexes[selectionIndexes.length - 1];

        int topIndex = field.getTopIndex();
        // A stored top index that is negative or below the first selection is replaced by the
        // first selected index. That also skips the upward pass.
        if (topIndex > firstSelectedIndex || topIndex < 0)
        {
            // adjust the top index if it is out of bounds
            topIndex = firstSelectedIndex;
        }
        // Trimming a text to fit a field by removing lines from top
        // Trimming top index to fit a field.:
        // 1. Evaluate the lines sizes.
        // 2. If the selected line is not cut, remember the current top index.
        // 3. Upward, up to the top, accumulate the line size and 
        //    see if there are lines can be added
        // 4. Save the found top index
        // Return the trimmed text.

        final RCGOptions rcgOptions = attributes.getRcgOptions();
        // The allowed height uses the same padding subtraction as exceedsHeight.
        final double heightAllowed = attributes.getRcgOptions().getHeight() - rcgOptions.getPaddingBottom() - rcgOptions.getPaddingTop();
        double currentHeight = 0;

        boolean allowedHeightIsExceeded = false;

        int i;

        // The downward pass adds item heights from the first selected item and stops at the last
        // selected item or as soon as the total exceeds the allowed height.
        for (i = firstSelectedIndex; i < rawValuesList.size(); i++)
        {

            final List singleRawValue = new ArrayList<String>();
            singleRawValue.add(rawValuesList.get(i));
            final String richTextItem = RichTextHandler.convertString2RichText(singleRawValue);
            currentHeight += measureTextHeight(fmtText, font, pdfFontSet, richTextItem, attributes);
            // When the selection itself does not fit, the list starts at the first selected item
            // and no upward search happens.
            if (currentHeight > heightAllowed)
            {
                // oops - selected item won't fit into the list box
                // weasel out by setting topIndex to the first selected item
                topIndex = firstSelectedIndex;
                allowedHeightIsExceeded = true;
                break;
            }
            if (i == lastSelectedIndex)
            {
                // the last selected index is reached, and seems it still fits into the view
                // no top index shift is needed, bail out
                break;
            }
        }
        if (!allowedHeightIsExceeded)
        {
            if (topIndex != firstSelectedIndex)
            {
                // try to accomodate as much of non-selected items as possible
                // by shifting top index to top
                for (i = firstSelectedIndex - 1; i >= topIndex; i--)
                {
                    final List singleRawValue = new ArrayList<String>();
                    singleRawValue.add(rawValuesList.get(i));
                    final String richTextItem = RichTextHandler.convertString2RichText(singleRawValue);
                    currentHeight += measureTextHeight(fmtText, font, pdfFontSet, richTextItem, attributes);
                    if (currentHeight > heightAllowed)
                    {
                        // no more room upwards
                        // top index will be trimmed based on the list box top indexing rule:
                        // indexes start with 0 for the top of the box.
                        topIndex = i + 1;
                        break;
                    }
                }
            }
        }

        // The top index is written to the field itself, so the document changes along with the
        // appearance.
        field.setTopIndex(topIndex);

        // Exactly topIndex leading paragraph nodes are removed from the rich text, which makes the
        // list start at the chosen item.
        return RichTextHandler.removeFirstNParaNodesFromRichText(topIndex, textValue);
    }

    // measure text element height
    //
    private static double measureTextHeight(final FormatXFAText fmtText, final Font font, final PDFFontSet pdfFontSet, final String richText, final AppearanceAttributes attributes) throws PDFConfigurationException, PDFFontException, PDFInvalidDocumentException, PDFIOException, PDFInvalidParameterException, AFMLException
    {

        // The item is formatted with the same attributes as the whole list. A result with no
        // region or with several regions counts as height 0 in the running totals of
        // trimToTopIndex.
        final FormatXFAResultInfo resultInfo = processText(fmtText, font, pdfFontSet, richText, attributes);
        final ArrayList rectangleSizes = resultInfo.getRegionSizes();
        double resultHeight = 0.0;
        if (rectangleSizes != null)
        {
            if ((rectangleSizes.size() == 1))
            {
                final RegionAndAnnotInfo resultRectangleDimensions = (RegionAndAnnotInfo) rectangleSizes.get(0);
                resultHeight = resultRectangleDimensions.getTop() - resultRectangleDimensions.getBottom();
            }
        }
        return resultHeight;
    }

}
