package com.adobe.pdfjt.services.ap.impl;

import com.adobe.internal.io.ByteWriterFactory;
import com.adobe.internal.io.stream.InputByteStream;
import com.adobe.internal.io.stream.OutputByteStream;
import com.adobe.pdfjt.core.exceptions.PDFConfigurationException;
import com.adobe.pdfjt.core.exceptions.PDFFontException;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidParameterException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.exceptions.PDFUnableToCompleteOperationException;
import com.adobe.pdfjt.core.fontset.PDFFontSet;
import com.adobe.pdfjt.core.types.ASMatrix;
import com.adobe.pdfjt.core.types.ASName;
import com.adobe.pdfjt.core.types.ASString;
import com.adobe.pdfjt.pdf.contentmodify.ContentWriter;
import com.adobe.pdfjt.pdf.document.PDFDocument;
import com.adobe.pdfjt.pdf.document.PDFResources;
import com.adobe.pdfjt.pdf.document.PDFText;
import com.adobe.pdfjt.pdf.graphics.PDFRectangle;
import com.adobe.pdfjt.pdf.graphics.PDFRotation;
import com.adobe.pdfjt.pdf.graphics.font.PDFFont;
import com.adobe.pdfjt.pdf.graphics.font.PDFFontDescriptor;
import com.adobe.pdfjt.pdf.graphics.font.PDFFontMap;
import com.adobe.pdfjt.pdf.graphics.font.impl.PDFFontUtils;
import com.adobe.pdfjt.pdf.graphics.xobject.PDFXObjectForm;
import com.adobe.pdfjt.pdf.interactive.annotation.PDFAnnotation;
import com.adobe.pdfjt.pdf.interactive.annotation.PDFAnnotationWidget;
import com.adobe.pdfjt.pdf.interactive.annotation.PDFAppearanceCharacteristics;
import com.adobe.pdfjt.pdf.interactive.annotation.PDFBorderStyle;
import com.adobe.pdfjt.pdf.interactive.forms.PDFDefaultAppearance;
import com.adobe.pdfjt.pdf.interactive.forms.PDFField;
import com.adobe.pdfjt.pdf.interactive.forms.PDFFieldText;
import com.adobe.pdfjt.pdf.interactive.forms.PDFInteractiveForm;
import com.adobe.pdfjt.pdf.interactive.forms.PDFVariableText;
import com.adobe.pdfjt.pdf.interactive.forms.impl.PDFDefaultAppearanceWrapper;
import com.adobe.pdfjt.services.ap.AppearanceAttributes;
import com.adobe.pdfjt.services.ap.StyleAttributes;
import com.adobe.pdfjt.services.ap.TextFormatterImpl;
import com.adobe.pdfjt.services.ap.spi.TextFormatter;
import com.adobe.pdfjt.services.fontresources.PDFFontSetUtil;
import com.adobe.pdfjt.services.impl.ServicesUtil;
import com.adobe.pdfjt.services.rcg.RCGOptions;

import java.io.IOException;
import java.util.HashMap;
import java.util.Locale;

/**
 * Utility methods used from the Appearance Generator Module
 */
public class AppearanceUtils {
    public static final String BACKGROUND_HIGHLIGHT_COLOR_RED = "153";
    public static final String BACKGROUND_HIGHLIGHT_COLOR_GREEN = "193";
    public static final String BACKGROUND_HIGHLIGHT_COLOR_BLUE = "218";

    private AppearanceUtils() {
    }

    /**
     * Gets the rotation matrix.
     *
     * @param rotateMatrix the initial matrix to cat to
     * @param ac characteristics of annotation/field which contains the rotation DICT
     * @param onRect the annot rect for which we're generating the AP
     * @return the matrix that cats the rotation command to rotateMatrix
     * @throws PDFInvalidDocumentException
     *             if the document is invalid
     * @throws PDFIOException
     *             if a read or write error occurs
     * @throws PDFSecurityException
     *             if the document is encrypted, and is not
     *             authorized to perform the operation
     */
    public static ASMatrix getRotationMatrix(ASMatrix rotateMatrix, PDFAppearanceCharacteristics ac, PDFRectangle onRect)
            throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
        // The same matrix instance is returned when there is no characteristics dictionary or no
        // rotation entry.
        if ( (ac == null) || (!ac.hasRotation()) ) {
            return rotateMatrix;
        }
        PDFRotation rotation = ac.getRotation();
        // Only 90, 180 and 270 add a rotation. A rotation of 0 leaves the matrix unchanged.
        if ( !(rotation == PDFRotation.ROTATE_90 ||
                rotation == PDFRotation.ROTATE_180 ||
                rotation == PDFRotation.ROTATE_270) ) {
            return rotateMatrix;
        }
        // Moves the rect centre to the origin so the rotation turns about the centre. For example,
        // rect (10,20)-(110,60) has its centre at (60,40).
        rotateMatrix = rotateMatrix.translate(-(onRect.left()+onRect.right())/2.0,
                -(onRect.bottom()+onRect.top())/2.0);
        rotateMatrix = rotateMatrix.rotate(Math.toRadians(rotation.getValue()));
        // At 180 degrees width and height keep their orientation, so the same centre is translated
        // back. At 90 and 270 they swap, so the centre's x and y swap too: (60,40) becomes
        // (40,60).
        if (rotation == PDFRotation.ROTATE_180) {
            rotateMatrix = rotateMatrix.translate((onRect.left()+onRect.right())/2.0,
                    (onRect.bottom()+onRect.top())/2.0);
        } else {
            rotateMatrix = rotateMatrix.translate((onRect.bottom()+onRect.top())/2.0,
                    (onRect.left()+onRect.right())/2.0);
        }

        // The last shift is relative to the rect's lower-left corner. This matches
        // getBBoxRectangle, whose origin is always (0,0).
        rotateMatrix = rotateMatrix.translate(-onRect.left(), -onRect.bottom());

        return rotateMatrix;
    }

    /**
     * Create a style attributes instance for a default appearance of an annotation or field.
     *
     * @param pdfDoc the PDF document
     * @param faf the field which contains the default attributes
     * @param widget the widget annotation we're going to format
     * @param locale the locale for which we're going to format the annot
     * @param options services options
     * @return an Attributes instance for this default appearance
     * @throws PDFInvalidDocumentException
     *             if the field is not from the pdfDoc document
     * @throws PDFIOException
     *             if a read or write error occurs
     * @throws PDFSecurityException
     *             if the document is encrypted, and is not
     *             authorized to perform the operation
     */
    public static StyleAttributes makeStyle(PDFDocument pdfDoc,
            PDFField faf, PDFAnnotationWidget widget, Locale locale, RCGOptions options)
        throws PDFIOException, PDFInvalidDocumentException, PDFSecurityException
    {
        // Styles are layered from the form-level DA, to the field's own DA, to the field's DS.
        // Each later layer starts from the one before it.
        PDFInteractiveForm interactiveForm = pdfDoc.getInteractiveForm();
        PDFResources afResources = interactiveForm.getResources();
        // get stored default resources of (inheritable) FA
        StyleAttributes mostOuterStyle = makeStyle(pdfDoc, null,
            interactiveForm.getDefaultAppearance(), 0, afResources, locale);
        // get stored FA of specific annotation, if exists
        PDFVariableText varText = PDFVariableText.getInstance(faf.getCosObject());
        // If the field is not variable text, the form-level style is dropped and the locale
        // default is returned.
        if (varText == null) {
            return getDefaultStyle(locale);
        }
        String faString = "";
        StyleAttributes mostInnerStyle = null;

        if (varText.getDefaultAppearance() != null) {
            faString = varText.getDefaultAppearance().asString();
            mostInnerStyle = makeStyle(pdfDoc, mostOuterStyle, faString,
                                       varText.getQuadding(), afResources, locale);
        }
        // When the field has no DA, the DS is layered onto a null parent, so the form-level style
        // is not carried into the result.
        StyleAttributes result = makeStyle(pdfDoc, mostInnerStyle,
                                           varText.getDefaultStyle(), varText.getQuadding(), afResources, locale);

        // A font size of 0 means auto size. Only the colour and font names are kept, and every
        // other attribute comes from the locale default.
        boolean autoSize = (result.getFontSize() == 0);
        if(autoSize) {
            // Get default attributes and override them with the color and font names of the result.
            StyleAttributes rootStyle = getDefaultStyle(locale);
            rootStyle.setFontColor(result.getFontColor());
            rootStyle.setFontName(result.getFontName());
            rootStyle.setRealFontName(result.getRealFontName());
            result = rootStyle;
        }

        // Comb fields need a size per cell. The call below also zeroes the left and right padding
        // in options.
        if (faf instanceof PDFFieldText) {
            PDFFieldText faft = (PDFFieldText) faf;
            if ( faft.isComb() ) {
                addCombFontSize(faft, widget, autoSize, options, result);
            }
        }

        return result;
    }

    /**
     * Create an Attributes instance for a certain default appearance.
     *
     * @param pdfDoc the PDF document
     * @param parentStyle appearance attributes for this point of view
     * @param styleStr a string describing the new style (the default appearance)
     * @param quadding the quadding for this point of view
     * @param resources the resources needed for toUnicode operations
     * @param locale the locale for which we're going to format the annot
     * @return a StyleAttributes instance for this default appearance
     * @throws PDFInvalidDocumentException
     *             if the field is not from the pdfDoc document
     * @throws PDFIOException
     *             if a read or write error occurs
     * @throws PDFSecurityException
     *             if the document is encrypted, and is not
     *             authorized to perform the operation
     */
    public static StyleAttributes makeStyle(PDFDocument pdfDoc,
                                             StyleAttributes parentStyle, String styleStr, int quadding,
                                             PDFResources resources, Locale locale)
            throws PDFIOException, PDFInvalidDocumentException, PDFSecurityException {
        // An empty or whitespace-only style changes only the alignment. The result copies the
        // parent, or uses the default font names when there is no parent.
        if ( (styleStr == null) || (styleStr.trim().length() == 0) ) {
            StyleAttributes res = null;
            if (parentStyle != null) {
                // derive from parent style
                res = new StyleAttributes(parentStyle);
            } else {
                // create a new StyleAttributes instance
                res = new StyleAttributes();
                res.setFontName(DefaultFont.getDefaultFontName());
                res.setRealFontName(DefaultFont.getDefaultRealFontName());
            }
            res.setTextAlignment(quadding);
            return res;
        }

        PDFDefaultAppearance defaultAppearance = PDFDefaultAppearance.newInstance(pdfDoc, styleStr);
        PDFDefaultAppearanceWrapper da = null;

        // Parse failures surface as PDFInvalidDocumentException so callers see a single error type
        // for a bad /DA.
        try {
            da = new PDFDefaultAppearanceWrapper(defaultAppearance);
        } catch (PDFUnableToCompleteOperationException e) {
            throw new PDFInvalidDocumentException("Can't parse default appearance /DA.", e);
        }

        // A size of -1 is treated as absent and later replaced by the locale's default size.
        double fontSize = -1;
        String fontColor;
        String fontName;
        String realFontName = null;
        double[] colors;

        try {
            fontName = da.getFontName();
            fontSize = da.getFontSize();
            colors = da.getFontColor();
        } catch (PDFUnableToCompleteOperationException e) {
            throw new PDFInvalidDocumentException("Can't parse default appearance /DA.", e);
        }

        // The real font name is resolved in this order: descriptor family, then BaseFont, then the
        // default. A missing resource dictionary, font map or font entry goes straight to the
        // default.
        if (resources != null) {
            PDFFontMap fontMap = resources.getFontMap();
            if (fontMap != null) {
                PDFFont currentFont = fontMap.get(ASName.create(fontName));
                if (currentFont != null) {
                    // Use title from PDFFontDescriptor if it exists
                    PDFFontDescriptor pdfFontDescriptor = PDFFontUtils.getPDFFontDescriptor(currentFont);
                    ASString fontFamily = null;
                    if (pdfFontDescriptor != null) {
                        fontFamily = pdfFontDescriptor.getFontFamily();
                        // Check if we have language, if so use fontset language
                        if (pdfFontDescriptor.getLang() != null) {
                            // The descriptor's language replaces the locale argument for the rest
                            // of this call. This affects the default size and the locale stored on
                            // the result.
                            locale = convertStringToLocale(pdfFontDescriptor.getLang().asString(true));
                        }
                    }
                    // Use the asString of fontFamily
                    if (fontFamily != null) {
                        PDFText pdfTitle = PDFText.newInstance(currentFont.getPDFDocument(), fontFamily);
                        if (pdfTitle != null) {
                            realFontName = pdfTitle.stringValue();
                        }
                    }
                    // If there is no fontFamily, Use base font
                    if (realFontName == null) {
                        ASName baseFont = currentFont.getBaseFont();
                        if (baseFont != null) {
                            realFontName = baseFont.asString(true);
                        }
                    }
                    // If we don't have font family and baseFont, use defaultRealFontName
                    if (realFontName == null) {
                        realFontName = DefaultFont.getDefaultRealFontName();
                    }
                } else {
                    realFontName = DefaultFont.getDefaultRealFontName();
                }
            }
            else {
                realFontName = DefaultFont.getDefaultRealFontName();
            }
        }
        else {
            realFontName = DefaultFont.getDefaultRealFontName();
        }
        if (fontSize == -1) {
            // A function taking locale as input parameter and returns the font size.
            fontSize = DefaultFont.getDefaultSize(locale);
        }
        // With no colour operands, all three components get the same default gray.
        if (colors == null) {
            // Use the default color if color parameters are not present.
            colors = new double[3];
            double color = DefaultFont.getDefaultColor();
            colors[0] = color;
            colors[1] = color;
            colors[2] = color;
        }
        // Expand a single gray value to three components
        if (colors.length == 1) {
            double[] newColors = new double[3];
            newColors[0] = colors[0];
            newColors[1] = colors[0];
            newColors[2] = colors[0];
            colors = newColors;
        }
        // A four-component colour is marked by a leading "$" on the hex string so it can be told
        // apart from three-component RGB.
        boolean hasAlpha = (colors.length == 4);
        byte[] bytes = new byte[colors.length];
        for (int i = 0; i < colors.length; i++) {
            // Each component is scaled from 0..1 to 0..255 and truncated, so 0.5 becomes 127. The
            // byte cast keeps the low 8 bits, so 255 is stored as -1 with the same bit pattern.
            bytes[i] = (byte)(colors[i]*255);
        }
        fontColor = ServicesUtil.toHexString(bytes);
        if (hasAlpha) {
            fontColor = "$" + fontColor;
        }

        StyleAttributes res = new StyleAttributes(fontSize, fontName, realFontName);
        res.setFontName(fontName);
        res.setRealFontName(realFontName);

        res.setFontColor(fontColor);
        res.setFontSize(fontSize);
        res.setTextAlignment(quadding);

        // Word spacing below is relative to the font size, so use a nonzero size for it.
        if ( fontSize == 0.0 ) {
            // Only the local variable changes here. The result keeps size 0, so auto-size
            // detection in the caller still sees it.
            fontSize = DefaultFont.getDefaultSize(locale);
        }

        String tmpFormat;
        if (da.getRise() != null) {
            tmpFormat = da.getRise() + "";
            res.setBaselineShift(tmpFormat);
        }
        if (da.getLeading() != null) {
            tmpFormat = da.getLeading() + "";
            res.setLineHeight(tmpFormat);
        }
        if (da.getCharSpacing() != null) {
            res.setLetterSpacing(String.valueOf(da.getCharSpacing()));
        }
        if (da.getWordSpacing() != null) {
            // Word spacing is stored relative to the font size. Tw 2 at size 10 is stored as
            // "0.2".
            res.setWordSpacing(String.valueOf((double)da.getWordSpacing() / fontSize)) ;
        }
        if (da.getScale() != null) {
            res.setFontStretchFactor(da.getScale().toString());
        }
        // This may be the font descriptor's language rather than the locale passed in.
        if (locale != null) {
            res.setLocale(locale.toString());
        }

        return res;
    }

    /**
     * Updates the style with a calculated fontsize for combed text fields.
     * The monospace pitch is the width of a cell; with auto size the fontsize is
     *    fontsize = min(w * 0.8, available height) (where w is the width of a cell)
     * This is always based on cell size and not box size.
     *
     * @param field                 the PDF field
     * @param widget                the PDF Widget
     * @param autoSize              force auto size for font
     * @param options               services options
     * @param attrs                 the style
     * @throws PDFInvalidDocumentException
     * @throws PDFIOException
     * @throws PDFSecurityException
     */
    public static void addCombFontSize(PDFFieldText field, PDFAnnotationWidget widget,
            boolean autoSize, RCGOptions options, StyleAttributes attrs)
            throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
        if (!field.isComb())
            return;

        // Get max len and width of annot, not the padded rect
        double cellW = getCombCellWidth(field, widget);
        // Uses the full widget rect height minus top and bottom padding. The result can be
        // negative if the padding exceeds the height.
        double avaiableH = widget.getRect().height() - (options.getPaddingTop() + options.getPaddingBottom());

        // Example: width 100 with MaxLen 10 gives 10-unit cells, so the size is min(8, available
        // height).
        if ( autoSize ) {
            // calculate fontsize as the width of a cell * 0.8, limited by the available height
            attrs.setFontSize(Math.min(cellW * 0.8, avaiableH));
        }

        // The pitch is set even when the size is not auto, so characters always sit one per cell.
        attrs.setFontForceMonospacePitch(String.valueOf(cellW));
        // This changes the shared options object, so every later use of it also has zero left and
        // right padding.
        try {
            // text starts at top left and adds as many chars it can fit without padding
            options.setPaddingLeft(0);
            options.setPaddingRight(0);
        } catch (PDFInvalidParameterException e) {
            throw new PDFInvalidDocumentException("Cannot set RCGOptions.", e);
        }
    }

    static StyleAttributes getDefaultStyle(final Locale locale) {
        return DefaultFont.getDefaultFont(locale);
    }

    public static Locale convertStringToLocale(String code) {
        // The whole code is taken as a language, which Locale lowercases. A region part such as
        // "-US" is not split out into a country.
        return new Locale(code); // deprecated Locale constructor
    }

    /**
     * get cell width of the text of a field annot for comb text field
     *
     * @param field the field
     * @param annot the annotation
     * @return the cell width of annot, or 0 if annot is not a comb text field
     * @throws PDFInvalidDocumentException
     * @throws PDFIOException
     * @throws PDFSecurityException
     */
    static double getCombCellWidth(PDFField field, PDFAnnotation annot)
            throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {

        double cellWidth = 0;
        if (field instanceof PDFFieldText && annot instanceof PDFAnnotationWidget) {
            PDFFieldText ftf = (PDFFieldText) field;
            if (ftf.isComb()) {
                double width = ((PDFAnnotationWidget) annot).getRect().width();
                // This is double division, so a MaxLen of 0 gives Infinity (NaN when the width is
                // also 0) rather than an exception.
                cellWidth = width / ftf.getMaxLen();
            }
        }

        return cellWidth;
    }

    /**
     * Return the get rect of the PDFAnnotationWidget as a non-rotated bbox rectangle:
     * If annot is rotated (based on the rotation from the DICT), so that the
     * height of width are reversed, it creates a rectangle with width and height
     * reversed.
     *
     * @param widget the widget to read the rect from
     * @return the rect of the widget rotated if necessary
     * @throws PDFInvalidDocumentException
     *             if the document is invalid
     * @throws PDFIOException
     *             if a read or write error occurs
     * @throws PDFSecurityException
     *             if the document is encrypted, and is not
     *             authorized to perform the operation
     */
    public static PDFRectangle getBBoxRectangle(PDFAnnotationWidget widget)
            throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
        PDFAppearanceCharacteristics ac = null;
        PDFRectangle widgetRect = widget.getRect();
        double width = widgetRect.width();
        double height = widgetRect.height();
        if (widget.hasAppearanceCharacteristics()) {
            ac = widget.getAppearanceCharacteristics();
            if (ac.hasRotation()) {
                PDFRotation rotation = ac.getRotation();
                // At 90 and 270 the bbox swaps width and height to match the unrotated content.
                // For example, a 100x40 rect gives a 40x100 bbox.
                if (rotation == PDFRotation.ROTATE_90 || rotation == PDFRotation.ROTATE_270) {
                    double temp = width;
                    width = height;
                    height = temp;
                }
            }
        }
        return PDFRectangle.newInstance(widget.getPDFDocument(), 0, 0, width, height);
    }

    /**
     * Get the width of the border of annot.
     *
     * @param annot the annot to read the border width from
     * @return the PDFAnnotationWidget's border width
     * @throws PDFInvalidDocumentException
     *             if the document is invalid
     * @throws PDFIOException
     *             if a read or write error occurs
     * @throws PDFSecurityException
     *             if the document is encrypted, and is not
     *             authorized to perform the operation
     */
    public static double getBorderWidth(PDFAnnotation annot)
            throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
        // only for widget annotations
        if (!(annot instanceof PDFAnnotationWidget) ) {
            // Non-widget annotations get no border width.
            return 0;
        }
        double borderW = 1;
        PDFBorderStyle.Style borderStyleType = PDFBorderStyle.Style.Solid;
        PDFBorderStyle borderStyle = annot.getBorderStyle();
        if (borderStyle != null) {
            if (borderStyle.hasWidth()) {
                borderW = borderStyle.getWidth();
            }
            if (borderStyle.hasStyle()) {
                borderStyleType = borderStyle.getStyle();
            }
        }
        // A missing, zero or negative width falls back to 1, so the result is never below 1.
        if(borderW <= 0) {
            borderW = 1;
        }
        // Beveled and inset styles draw a second edge, so the width is doubled: a width of 1
        // becomes 2.
        if (borderStyleType == PDFBorderStyle.Style.Beveled || borderStyleType == PDFBorderStyle.Style.Inset) {
            borderW *= 2;
        }

        return borderW;
    }

    /**
     * Utility method to insert the specified style attribute into the selected paragraphs
     * of the given RichText XHTML.
     *
     * @param textXHTML
     *            The original RichText XHTML.
     * @param styleAttribute
     *            To be added to an existing style attribute of a paragraph.
     * @param paragraphAttr
     *            To be added to a paragraph without a style attribute.
     * @param pIndices
     *            Indices of the paragraphs to modify.
     * @param bodyIndex
     *            Index after which the paragraphs are appended to the result.
     * @return new xhtml with styleAttribute.
     */
    public static String insertStyleAttribute(final String textXHTML,
            final String styleAttribute, final String paragraphAttr,
            final int[] pIndices,
            final int bodyIndex) {
        StringBuilder builder = new StringBuilder();
        String [] paragraphs = null;
        // Split removes the "<p" delimiter. Element 0 is the text before the first paragraph, and
        // paragraph n is at index n+1.
        paragraphs = textXHTML.split("<p");
        builder.append(paragraphs[0]);
        for (int i=0; i<pIndices.length; i++) {
            // A paragraph index beyond the split result throws ArrayIndexOutOfBoundsException.
            String paragraph = paragraphs[pIndices[i]+1];
            if (paragraph.indexOf("style=\"") > -1) {
                int beginIndex = paragraph.indexOf('>');
                if ( beginIndex > -1 ) {
                    // Cuts just before the character preceding '>'. This assumes the style
                    // attribute's closing quote is last in the tag, then reopens it: `
                    // style="a:b">x` becomes ` style="a:b NEW">x`.
                    paragraph = paragraph.substring(0, beginIndex-1) + " " +
                            styleAttribute + "\">" + paragraph.substring(beginIndex+1);
                }
            }
            else {
                int beginIndex = paragraph.indexOf(">");

                if ( beginIndex > -1 ) {
                    // Without a style attribute, paragraphAttr is inserted just before '>'.
                    paragraph = paragraph.substring(0, beginIndex) +
                            " " + paragraphAttr + ">" + paragraph.substring(beginIndex+1);
                }
            }

            paragraphs[pIndices[i]+1] = paragraph;
        }
        // Only elements after bodyIndex follow the leading text. Paragraphs at or below bodyIndex,
        // other than element 0, are left out.
        for (int i=bodyIndex+1; i<paragraphs.length; i++) {
            // Restores the "<p" that split removed.
            builder.append("<p" + paragraphs[i]);
        }

        return builder.toString();
    }

    public static PDFXObjectForm generateTextLayout(PDFDocument doc,
            PDFFontSet fontSet, RCGOptions opt,
            StyleAttributes textFieldStyle, String value, Locale locale,
            boolean isRichText, boolean processSystemFonts, HashMap fontMap, boolean multiLine,
            boolean autoSize, TextFormatter textFormatter)
            throws PDFInvalidDocumentException, PDFIOException, PDFFontException, PDFSecurityException,
            PDFConfigurationException, PDFInvalidParameterException {
        try {
            PDFFontSet pfs = null;
            // Only this branch adds system fonts for the fonts the field uses. Otherwise the given
            // font set is used as is.
            if (processSystemFonts) {
                // get current PDFFontSet and shim in any system fonts for fonts used in current field
                pfs = PDFFontSetUtil.buildWorkingFontSet(doc, fontSet, locale, fontMap);
            } else {
                pfs = fontSet;
            }

            //set textFormatter to TextFormatterImpl if not set
            if (textFormatter == null) {
                textFormatter = new TextFormatterImpl(doc);
            }

            final PDFXObjectForm xForm = PDFXObjectForm.newInstance(doc);

            PDFResources xresources = PDFResources.newInstance(doc);
            // The content is written to a separate stream and set on the form afterwards.
            final OutputByteStream bodyStream = doc.getStreamManager().getOutputByteStreamClearDocument(
                    ByteWriterFactory.Fixed.GROWABLE, -1);
            final ContentWriter cWriter = ContentWriter.newInstance(doc, bodyStream);

            AppearanceAttributes attrs = new AppearanceAttributes(textFieldStyle, opt);
            attrs.setAutoSize(autoSize);
            attrs.setMultiLine(multiLine);
            attrs.setRichText(isRichText);
            attrs.setTextValue(value);

            TextAppearance.formatText(cWriter, doc, xresources, pfs, fontMap, attrs, textFormatter);
            // No output means no appearance. The stream is closed and null is returned, so callers
            // must handle null.
            if (bodyStream.length() == 0) {
                bodyStream.close();
                return null;
            }
            // Closes the output stream, which must not be written to after this call.
            final InputByteStream inputStream = bodyStream.closeAndConvert();
            xForm.setResources(xresources);
            xForm.setStream(inputStream);
            return xForm;
        } catch (IOException e) {
            // Stream IOExceptions are wrapped so callers only see PDF exception types.
            throw new PDFIOException(e);
        }
    }
}
