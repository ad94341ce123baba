package com.adobe.pdfjt.pdf.graphics.font;

import com.adobe.fontengine.font.Font;
import com.adobe.fontengine.font.FontLoadingException;
import com.adobe.fontengine.font.InvalidFontException;
import com.adobe.fontengine.font.UnsupportedFontException;
import com.adobe.pdfjt.core.cos.CosArray;
import com.adobe.pdfjt.core.cos.CosCloneMgr;
import com.adobe.pdfjt.core.cos.CosObject;
import com.adobe.pdfjt.core.exceptions.PDFFontException;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidParameterException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.exceptions.PDFUnableToCompleteOperationException;
import com.adobe.pdfjt.core.types.ASName;
import com.adobe.pdfjt.core.types.ASRectangle;
import com.adobe.pdfjt.pdf.document.PDFCosObject;
import com.adobe.pdfjt.pdf.document.PDFDocument;
import com.adobe.pdfjt.pdf.document.listener.DocumentListenerRegistryBase;
import com.adobe.pdfjt.pdf.document.listener.DocumentMessage;
import com.adobe.pdfjt.pdf.graphics.font.impl.PDFCMapUtils;
import com.adobe.pdfjt.pdf.graphics.font.impl.PDFFontUtils;

import java.util.List;
import java.util.MissingResourceException;

/**
 * This class represents PDF Font Type 0 objects. When the data structure for
 * Type 0 font is created, it only implies a composite font that is composed
 * of multiple CID fonts to be added later.
 */
public class PDFFontType0 extends PDFFont {

    /**
     * Constructor from an existing {@code CosObject}.
     *
     * @param cosObject A {@code CosObject} that represents an existing Type0
     *                  font dictionary.
     * @throws PDFInvalidDocumentException Thrown when the {@code CosObject}'s
     *                                     file does not support the
     *                                     creation of PDF objects.
     */
    private PDFFontType0(final CosObject cosObject)
            throws PDFInvalidDocumentException {
        // No Subtype is written here, unlike the constructors for new fonts.
        super(cosObject);
    }

    /**
     * Constructor for a new Type0 font with the given base font.
     *
     * @param pdfDocument The document in which the newly created font will be
     *                    placed.
     * @throws PDFInvalidDocumentException Thrown when {@code pdfDocument} does
     *                                     not support the creation of new
     *                                     PDF objects.
     * @throws com.adobe.pdfjt.core.exceptions.PDFIOException Thrown when the
     *             {@code pdfDocument}'s underlying file is non-existent or
     *             corrupted.
     * @throws com.adobe.pdfjt.core.exceptions.PDFSecurityException Thrown when
     *         the Type0 font could not be created for security reasons.
     */
    private PDFFontType0(final PDFDocument pdfDocument)
            throws PDFInvalidDocumentException, PDFIOException,
                   PDFSecurityException {

        super(pdfDocument);

        // Marks the new dictionary as Type0. BaseFont is set by the factory methods; Encoding and
        // DescendantFonts are left to the caller.
        setDictionaryNameValue(ASName.k_Subtype, ASName.k_Type0);
    }

    /**
     * Constructor.
     *
     * @param pdfDocument {@code PDFDocument}.
     * @param font {@code Font}.
     * @throws PDFInvalidDocumentException Thrown when {@code pdfDocument} does
     *                                     not support the creation of new
     *                                     PDF objects.
     * @throws com.adobe.pdfjt.core.exceptions.PDFIOException Thrown when the
     *             {@code pdfDocument}'s underlying file is non-existent or
     *             corrupted.
     * @throws com.adobe.pdfjt.core.exceptions.PDFSecurityException Thrown when
     *         the Type0 font could not be created for security reasons.
     */
    private PDFFontType0(final PDFDocument pdfDocument, final Font font)
            throws PDFInvalidDocumentException, PDFIOException,
                   PDFSecurityException {

        super(pdfDocument, font);

        // Same Subtype as the name-only constructor; the Font itself is handed to the base class.
        setDictionaryNameValue(ASName.k_Subtype, ASName.k_Type0);
    }

    ///////////////////////////////////////////////////////////////////////////
    // Public Methods
    ///////////////////////////////////////////////////////////////////////////
    /**
     * Returns a {@code String} representation of the type 0 font. This is
     * typically used for debugging.
     *
     * @return A {@code String} representation of the type 0 font.
     */
    @Override
    public String toString()
    {
        return "Type0 Font: " + super.toString();
    }

    ///////////////////////////////////////////////////////////////////////////
    // Public Factory Methods
    ///////////////////////////////////////////////////////////////////////////
    /**
     * Returns a {@code PDFFontType0} instance corresponding to the given
     * instance of {@code CosObject}. If the provided {@code CosObject} instance
     * is indirect and corresponds to a previously instantiated
     * {@code PDFFontType0} instance, then the corresponding
     * {@code PDFFontType0} instance is returned.
     *
     * @param cosObject {@code CosObject} used to construct a new
     *                  {@code PDFFontType0} object.
     * @return The {@code PDFFontType0} instance corresponding to the given
     *         {@code CosObject} instance; {@code null} if the provided
     *         {@code CosObject} instance is null or closed.
     * @throws PDFInvalidDocumentException Thrown when the {@code CosObject}'s
     *                                     file does not support the creation
     *                                     of new {@code PDFFontType0}
     *                                     objects.
     */
    public static PDFFontType0 getInstance(final CosObject cosObject)
            throws PDFInvalidDocumentException {

        // A null or closed object yields null rather than an exception.
        final CosObject checkedCosObj = PDFCosObject.checkNullCosObject(cosObject);
        if (checkedCosObj == null) return null;

        // Reuses the wrapper already made for this object, so repeated lookups return the same
        // instance.
        PDFFontType0 pdfFontType0 =
            PDFCosObject.getCachedInstance(cosObject, PDFFontType0.class);

        if (pdfFontType0 == null) {
            pdfFontType0 = new PDFFontType0(cosObject);
        }

        return pdfFontType0;
    }

    /**
     * Creates a Type 0 font object given its base font name.
     *
     * @param pdfDocument The document which will contain this newly created
     *                    Type 0 font.
     * @param baseFont The base font name of the font.
     * @return A newly created Type 0 font.
     * @throws PDFInvalidDocumentException Thrown when {@code pdfDocument} does
     *                                     not support the creation of new
     *                                     PDF objects.
     * @throws com.adobe.pdfjt.core.exceptions.PDFIOException Thrown when the
     *             {@code pdfDocument}'s underlying file is non-existent or
     *             corrupted.
     * @throws com.adobe.pdfjt.core.exceptions.PDFSecurityException Thrown when
     *         the Type 0 font could not be created for security reasons.
     */
    public static PDFFont newInstance(final PDFDocument pdfDocument,
                                      final ASName baseFont)
            throws PDFInvalidDocumentException, PDFIOException,
                   PDFSecurityException {

        final PDFFontType0 pdfFontType0 = new PDFFontType0(pdfDocument);
        // BaseFont is stored as given and no subset tag is added, so a subset name must be passed
        // in already tagged.
        pdfFontType0.setBaseFont(baseFont);

        return pdfFontType0;
    }

    /**
     * Creates a Type 0 font object from a {@code Font} instance.
     *
     * @param pdfDocument The document which will contain the newly
     *                    created font.
     * @param font The {@code Font} from which the PDF Font is created.
     * @return A {@code PDFFont} instance created from a {@code Font}
     *         instance.
     * @throws PDFInvalidDocumentException Thrown when {@code pdfDocument} does
     *                                     not support the creation of new
     *                                     PDF objects.
     * @throws com.adobe.pdfjt.core.exceptions.PDFIOException Thrown when the
     *             {@code pdfDocument}'s underlying file is non-existent or
     *             corrupted.
     * @throws com.adobe.pdfjt.core.exceptions.PDFSecurityException Thrown when
     *         the font could not be created for security reasons.
     * @throws com.adobe.fontengine.font.InvalidFontException Thrown when the
     *         Adobe Font Engine library has been passed an invalid font.
     * @throws com.adobe.fontengine.font.UnsupportedFontException Thrown when the
     *         font passed to the Adobe Font Engine library is of an
     *         unsupported type.
     * @throws com.adobe.fontengine.font.FontLoadingException Thrown when the
     *         Adobe Font Engine library was unable to load the
     *         provided Font.
     */
    public static PDFFont newInstance(final PDFDocument pdfDocument,
                                      final Font font)
            throws PDFInvalidDocumentException, PDFIOException,
                   PDFSecurityException, InvalidFontException,
                   UnsupportedFontException, FontLoadingException {

        // Uses the bare PostScript name. Unlike PDFFontTagRegistry.createFontASName with isSubset
        // true, no subset tag is prefixed here.
        final ASName baseFont =
            ASName.create(font.getPDFFontDescription().getPostscriptName());

        final PDFFontType0 pdfFontType0 = new PDFFontType0(pdfDocument, font);
        pdfFontType0.setBaseFont(baseFont);

        return pdfFontType0;
    }

    @Override
    public PDFFontCommon cloneTo(CosCloneMgr cloneMgr)
            throws PDFIOException, PDFSecurityException, PDFInvalidDocumentException {
        // The cloned object is wrapped through getInstance, so a clone that already has a wrapper
        // reuses it.
        return PDFFontType0.getInstance(cloneMgr.clone(getCosObject()));
    }


    ///////////////////////////////////////////////////////////////////////////
    // Public Accessors / Mutators
    ///////////////////////////////////////////////////////////////////////////
    /**
     * Returns this font's encoding.
     *
     * @return A {@code PDFType0FontEncoding} instance; {@code null} if this Type 0
     *         font does not define an Encoding.
     * @throws PDFInvalidDocumentException Thrown when a {@code COSNull} instance
     *                                     cannot be created when trying to
     *                                     retrieve the encoding.
     * @throws com.adobe.pdfjt.core.exceptions.PDFIOException Thrown when the
     *             {@code COSNull} does not exist.
     * @throws com.adobe.pdfjt.core.exceptions.PDFSecurityException Thrown when
     *         the {@code COSNull} could not be created for security reasons.
     * @see #setEncoding
     */
    public PDFType0FontEncoding getEncoding() throws
            PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
        // Null when the Encoding entry is absent. The width, height and writing-mode methods call
        // into the result directly, so they require an Encoding.
        return PDFType0FontEncoding.getInstance(getCosDictionary().get(
                ASName.k_Encoding));
    }

    /**
     * Sets the font encoding.
     *
     * @param type0FontEncoding The Type 0 font encoding.
     * @throws PDFInvalidDocumentException Thrown when a new {@code COSName} cannot
     *                                     be created.
     * @throws com.adobe.pdfjt.core.exceptions.PDFIOException Thrown when the
     *             {@code COSName} does not exist.
     * @throws com.adobe.pdfjt.core.exceptions.PDFSecurityException Thrown when
     *         the {@code COSName} could not be created for security reasons.
     * @see #getEncoding()
     */
    public void setEncoding(final PDFType0FontEncoding type0FontEncoding)
            throws PDFInvalidDocumentException, PDFIOException,
                   PDFSecurityException {
        setDictionaryValue(ASName.k_Encoding, type0FontEncoding);
    }

    /**
     * Returns the CID font for this Type 0 font. Type0 fonts must have exactly
     * one CID font, but this returns only one.
     *
     * @return The first CID font for this Type 0 font.
     * @throws PDFInvalidDocumentException Thrown when a DescendantFonts entry
     *                                     does not exist.
     * @throws com.adobe.pdfjt.core.exceptions.PDFIOException Thrown when the
     *             DescendantFonts entry does not exist.
     * @throws com.adobe.pdfjt.core.exceptions.PDFSecurityException Thrown when
     *         the DescendantFonts entry could not be created for security
     *         reasons.
     * @see #setDescendantFont
     */
    @Override
    public PDFCIDFont getDescendantFont() throws PDFInvalidDocumentException,
            PDFIOException, PDFSecurityException {
        CosArray cosDescendantFonts = getCosDictionary().getCosArray(
                ASName.k_DescendantFonts);

        // A Type0 font built in this session may not have its descendant written yet. FLUSH_FONTS
        // asks listeners to write pending font data; on its first flush PDFFontTagRegistry also
        // makes all subset tags in the document unique.
        if (cosDescendantFonts == null) {
            try {
                PDFDocument pdfDocument = getPDFDocument();

                // Ask the document's listeners to flush the pending fonts
                ((DocumentListenerRegistryBase) pdfDocument.getListenerRegistry())
                        .sendMessage(new DocumentMessage(DocumentMessage.FLUSH_FONTS, pdfDocument), true);
            } catch (PDFUnableToCompleteOperationException ignored) { }

            // Read again after the flush. A failed flush is ignored and the lookup is simply
            // retried.
            cosDescendantFonts = getCosDictionary().getCosArray(ASName.k_DescendantFonts);
        }

        if (cosDescendantFonts == null) {
            throw new PDFInvalidDocumentException(
                "DescendantFonts entry does not exist for Type0 font");
        }

        // Only the first array element is used; any further descendants are ignored.
        return (PDFCIDFont)PDFFontFactory.getInstance(cosDescendantFonts.get(0));
    }

    /**
     * Sets the DescendantFont entry.
     *
     * @param pdfCIDFont The CID font to be used for this Type 0 font.
     * @throws PDFInvalidDocumentException Thrown when a new
     *                                     DescendantFont array cannot be
     *                                     created.
     * @throws com.adobe.pdfjt.core.exceptions.PDFIOException Thrown when
     *             the DescendantFont array does not exist.
     * @throws com.adobe.pdfjt.core.exceptions.PDFSecurityException Thrown
     *         when the DescendantFont array could not be created for
     *         security reasons.
     * @see #getDescendantFont
     */
    @Override
    public void setDescendantFont(final PDFCIDFont pdfCIDFont)
            throws PDFInvalidDocumentException, PDFIOException,
                   PDFSecurityException {

        // Only allow 1 descendant
        final CosArray cosDescendantFonts =
            PDFCosObject.newCosArray(getPDFDocument());

        // A fresh one-element array replaces any existing DescendantFonts, so earlier descendants
        // are dropped.
        cosDescendantFonts.add(pdfCIDFont.getCosObject());

        setDictionaryArrayValue(ASName.k_DescendantFonts, cosDescendantFonts);
    }

    /** {@inheritDoc} */
    @Override
    public PDFToUnicodeCMap getToUnicodeCMap() throws
            PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
        // Null when ToUnicode is absent; getSpaceCharCode then falls back to the encoding CMap.
        return PDFToUnicodeCMap.getInstance(
            getCosDictionary().get(ASName.k_ToUnicode));
    }

    /** {@inheritDoc} */
    @Override
    public PDFWritingMode getWritingMode() throws PDFInvalidDocumentException,
            PDFIOException, PDFSecurityException {
        // The writing mode comes from the encoding CMap's WMode, not from the descendant font.
        return getEncoding().getWMode();
    }

    /**
     * Returns the font descriptor that belongs to the only descendant CID font
     * of this Type 0 font.
     *
     * @return The {@code PDFFontDescriptor} for this Type 0 font.
     * @throws PDFInvalidDocumentException Thrown when a font descriptor does
     *                                     not exist.
     * @throws com.adobe.pdfjt.core.exceptions.PDFIOException Thrown when the
     *             {@code PDFDocument}'s underlying file is non-existent or
     *             corrupted.
     * @throws com.adobe.pdfjt.core.exceptions.PDFSecurityException Thrown when
     *         the {@code PDFDocument}'s underlying file does not allow
     *         retrieving a font descriptor.
     * @see #setFontDescriptor
     */
    @Override
    public PDFFontDescriptor getFontDescriptor() throws
            PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
        // A Type0 dictionary carries no descriptor of its own; it lives on the descendant CIDFont.
        final PDFCIDFont pdfCIDFont = getDescendantFont();
        if (pdfCIDFont != null) return pdfCIDFont.getFontDescriptor();
        
        return null;
    }

    /**
     * Sets the font descriptor for the single CID font that belongs to
     * this Type 0 font.
     *
     * @param pdfFontDescriptor The descriptor for this Type 0 font.
     * @throws PDFInvalidDocumentException Thrown when a CID font does not exist.
     * @throws com.adobe.pdfjt.core.exceptions.PDFIOException Thrown when the
     *             {@code PDFDocument}'s underlying file is non-existent or
     *             corrupted, or if the CID font does not exist.
     * @throws com.adobe.pdfjt.core.exceptions.PDFSecurityException Thrown when
     *         the {@code PDFDocument}'s underlying file does not allow
     *         setting a font descriptor.
     * @throws PDFInvalidParameterException Thrown when the {@code char} values
     *                                      in pdfFontDescriptor cannot be
     *                                      encoded by the PDFDocEncoding
     *                                      font.
     * @see #getFontDescriptor
     */
    @Override
    public void setFontDescriptor(final PDFFontDescriptor pdfFontDescriptor)
            throws PDFInvalidDocumentException, PDFIOException,
                   PDFSecurityException, PDFInvalidParameterException {
        // Stored on the descendant CIDFont, where getFontDescriptor reads it back.
        final PDFCIDFont pdfCIDFont = getDescendantFont();

        if (pdfCIDFont != null) pdfCIDFont.setFontDescriptor(pdfFontDescriptor);
    }

    /**
     * Returns the glyph width for this font.
     *
     * @param charCodeBytes The char code as a byte array.
     * @return The glyph width for this font.
     * @throws PDFInvalidDocumentException Thrown when the descendant CID font
     *                                     does not exist.
     * @throws com.adobe.pdfjt.core.exceptions.PDFIOException Thrown when the
     *             {@code PDFDocument}'s underlying file is non-existent.
     * @throws com.adobe.pdfjt.core.exceptions.PDFSecurityException Thrown when
     *         the document's underlying file does not allow retrieving the
     *         descendant CID font object.
     */
    @Override
    public double getGlyphWidth(final byte[] charCodeBytes)
            throws PDFInvalidDocumentException, PDFIOException,
                   PDFSecurityException {
        // Two steps: the encoding CMap maps the code bytes to a CID, then the width is looked up
        // by CID.
        return getGlyphWidthFromCID(getEncoding().getCIDFromCharBytes(
                charCodeBytes));
    }

    /**
     * Returns the glyph width for this font.
     *
     * @param charCode The char code as an integer.
     * @return The glyph width for this font.
     * @throws PDFInvalidDocumentException Thrown when the {@code PDFFont}'s
     *                                     CID associated with charCode does
     *                                     not exist.
     * @throws com.adobe.pdfjt.core.exceptions.PDFIOException Thrown when the
     *             {@code PDFDocument}'s underlying file is non-existent.
     * @throws com.adobe.pdfjt.core.exceptions.PDFSecurityException Thrown when
     *         the document's underlying file does not allow retrieving the
     *         descendant CID font object.
     */
    @Override
    public double getGlyphWidth(int charCode)
            throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
        // Same route as the byte overload, starting from a numeric code.
        return getGlyphWidthFromCID(getEncoding().getCID(charCode));
    }

    /**
     * Returns the glyph width for this font.
     *
     * @param cid The character code as a CID value.
     * @return The glyph width for this font.
     * @throws PDFInvalidDocumentException Thrown when the descendant CID font
     *                                     does not exist.
     * @throws com.adobe.pdfjt.core.exceptions.PDFIOException Thrown when the
     *             {@code PDFDocument}'s underlying file is non-existent.
     * @throws com.adobe.pdfjt.core.exceptions.PDFSecurityException Thrown when
     *         the document's underlying file does not allow retrieving the
     *         descendant CID font object.
     */
    public double getGlyphWidthFromCID(final int cid)
            throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
        final PDFCIDFont pdfCIDFont = getDescendantFont();
        final PDFCIDFontWidths pdfCIDFontWidths = pdfCIDFont.getW();

        // An explicit W entry wins, and any CID it does not cover gets DW. With W [10 [500]] and
        // DW 1000, CID 10 is 500 wide and CID 11 is 1000.
        if ((pdfCIDFontWidths != null) && pdfCIDFontWidths.containsWidth(cid)) {
            return pdfCIDFontWidths.getWidth(cid);
        }

        return pdfCIDFont.getDW();
    }

    /**
     * Returns the widths of the descendant CID font.
     *
     * @return The {@code PDFCIDFontWidths}
     * @throws PDFInvalidDocumentException Thrown when the descendant CID font
     *                                     does not exist.
     * @throws com.adobe.pdfjt.core.exceptions.PDFIOException Thrown when the
     *             {@code PDFDocument}'s underlying file is non-existent.
     * @throws com.adobe.pdfjt.core.exceptions.PDFSecurityException Thrown when
     *         the document's underlying file does not allow retrieving the
     *         descendant CID font object.
     */
    public PDFCIDFontWidths getPDFCIDFontWidths()
            throws PDFInvalidDocumentException, PDFIOException,
                   PDFSecurityException {
        // May be null when the descendant has no W entry. getGlyphWidthFromCID treats that as "use
        // DW".
        final PDFCIDFont pdfCIDFont = getDescendantFont();
        return pdfCIDFont.getW();
    }

    /**
     * Returns the glyph height for this font.
     *
     * @param charCodeBytes The bytes for this character code.
     * @return The glyph height for this font.
     * @throws PDFInvalidDocumentException Thrown when the {@code CosNull} object
     *                                     does not exist.
     * @throws com.adobe.pdfjt.core.exceptions.PDFIOException Thrown when the
     *             {@code PDFDocument}'s underlying file is non-existent or
     *             corrupted.
     * @throws com.adobe.pdfjt.core.exceptions.PDFSecurityException Thrown when
     *         the {@code PDFDocument}'s underlying file does not allow
     *         retrieving the {@code CosNull} object.
     */
    @Override
    public double getGlyphHeight(final byte[] charCodeBytes)
            throws PDFInvalidDocumentException, PDFIOException,
                   PDFSecurityException {
        // The bytes are folded into one numeric code before the CMap lookup. This path always uses
        // vertical metrics, whatever the writing mode.
        return getVerticalGlyphDisplacement((int)PDFCMapUtils.getCharCode(
                                                charCodeBytes));
    }

    /**
     * Returns the glyph vertical displacement for the given character code.
     *
     * @param charCode The character code.
     * @return The glyph vertical displacement for the given character code.
     * @throws PDFInvalidDocumentException Thrown when the descendant CID font
     *                                     does not exist.
     * @throws com.adobe.pdfjt.core.exceptions.PDFIOException Thrown when the
     *             {@code PDFDocument}'s underlying file is non-existent.
     * @throws com.adobe.pdfjt.core.exceptions.PDFSecurityException Thrown when
     *         the document's underlying file does not allow retrieving the
     *         descendant CID font object.
     */
    private double getVerticalGlyphDisplacement(final int charCode)
            throws PDFInvalidDocumentException, PDFIOException,
                   PDFSecurityException {

        final PDFCIDFont pdfCIDFont = getDescendantFont();
        final PDFCIDVerticalMetrics pdfCIDVerticalMetrics = pdfCIDFont.getW2();
        final int cid = getEncoding().getCID(charCode);

        // W2 gives per-CID vertical metrics; DW2 is the fallback for CIDs not listed.
        if ((pdfCIDVerticalMetrics != null) &&
                pdfCIDVerticalMetrics.containsMetric(cid)) {
            return pdfCIDVerticalMetrics.getVerticalDisplacement(cid);
        }

        // DW2 holds two numbers, the vertical origin position and the vertical displacement. With
        // the PDF default [880 -1000] this returns -1000.
        final int[] dw2 = pdfCIDFont.getDW2();

        return dw2[1]; // The second element is the default vertical displacement
    }

    /**
     * Returns the glyph displacement for the character code represented by
     * this font.
     *
     * @param charCode The character code.
     * @return The glyph displacement for the character code represented by
     *         this font.
     * @throws PDFInvalidDocumentException Thrown when a descendant CID font
     *                                     object does not exist.
     * @throws com.adobe.pdfjt.core.exceptions.PDFIOException Thrown when the
     *             {@code PDFDocument}'s underlying file is non-existent.
     * @throws com.adobe.pdfjt.core.exceptions.PDFSecurityException Thrown when
     *         the document's underlying file does not allow retrieving the
     *         descendant CID font object.
     */
    @Override
    public double getGlyphDisplacement(int charCode) throws
            PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
        // Horizontal mode advances by width; any other mode advances by the W2/DW2 vertical
        // displacement.
        if (getWritingMode() == PDFWritingMode.HORIZONTAL) {
            return getGlyphWidth(charCode);
        }

        return getVerticalGlyphDisplacement(charCode);
    }

    /**
     * Gets the font ascent from the font descriptor of the descendant CID
     * font object.
     *
     * @return The font ascent.
     * @throws PDFInvalidDocumentException Thrown when the font descriptor
     *                                     does not exist.
     * @throws com.adobe.pdfjt.core.exceptions.PDFIOException Thrown when the
     *             {@code PDFDocument}'s underlying file is non-existent or
     *             corrupted.
     * @throws com.adobe.pdfjt.core.exceptions.PDFSecurityException Thrown when
     *         the document's underlying file does not allow accessing the
     *         font descriptor.
     */
    @Override
    public double getAscent() throws PDFInvalidDocumentException,
            PDFIOException, PDFSecurityException {
        // Ascent, descent and BBox all come from the descendant's font descriptor, so these calls
        // require the descendant to have one.
        final PDFCIDFont pdfCIDFont = getDescendantFont();
        return pdfCIDFont.getFontDescriptor().getAscent();
    }

    /**
     * Gets the font descent from the font descriptor of the descendant CID
     * font object.
     *
     * @return The font descent.
     * @throws PDFInvalidDocumentException Thrown when a descendant CID font
     *                                     object does not exist.
     * @throws com.adobe.pdfjt.core.exceptions.PDFIOException Thrown when the
     *             {@code PDFDocument}'s underlying file is non-existent or
     *             corrupted.
     * @throws com.adobe.pdfjt.core.exceptions.PDFSecurityException Thrown when
     *         the document's underlying file does not allow accessing the
     *         descendant CID font object.
     */
    @Override
    public double getDescent() throws PDFInvalidDocumentException,
            PDFIOException, PDFSecurityException {
        final PDFCIDFont pdfCIDFont = getDescendantFont();
        return pdfCIDFont.getFontDescriptor().getDescent();
    }

    /**
     * Gets the font bounding box from the font descriptor of the descendant
     * CID font object.
     *
     * @return The font bounding box.
     * @throws PDFInvalidDocumentException Thrown when a descendant CID font
     *                                     object does not exist.
     * @throws com.adobe.pdfjt.core.exceptions.PDFIOException Thrown when the
     *             {@code PDFDocument}'s underlying file is non-existent or
     *             corrupted.
     * @throws com.adobe.pdfjt.core.exceptions.PDFSecurityException Thrown when
     *         the document's underlying file does not allow accessing the
     *         descendant CID font object.
     */
    @Override
    public ASRectangle getBBox() throws PDFInvalidDocumentException,
            PDFIOException, PDFSecurityException {
        final PDFCIDFont pdfCIDFont = getDescendantFont();
        return pdfCIDFont.getFontDescriptor().getFontBBox();
    }


    /**
     * Returns a Unicode value for the given character code.
     *
     * @param charCode The character code.
     * @return A Unicode {@code char[]} object.
     * @throws PDFInvalidDocumentException Thrown when the {@code PDFFont} object
     *                                     does not support creating a new
     *                                     PDF object or if the {@code PDFFont}
     *                                     object does not have a Unicode value
     *                                     defined for {@code charCode}.
     * @throws com.adobe.pdfjt.core.exceptions.PDFIOException Thrown when the
     *             {@code PDFDocument}'s underlying file is non-existent or
     *             corrupted.
     * @throws com.adobe.pdfjt.core.exceptions.PDFSecurityException Thrown when
     *         the {@code PDFDocument}'s underlying file does not allow 
     *         creating a new PDF object.
     */
    @Override
    public char[] getUnicode(final long charCode)
            throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {

        // Need to know the number of bytes for the charCode.
        List charCodes = getCharCodes(
                            PDFCMapUtils.numToByteArray(charCode, PDFFontUtils.getMinCharCodeBytes(this)),
                            true);

        // The code was first padded to the font's minimum code length, e.g. 0x41 with a two-byte
        // minimum becomes {0x00, 0x41}. A null result means no Unicode mapping exists, and this is
        // reported as an error rather than as an empty array.
        if (charCodes == null) {
            throw new PDFInvalidDocumentException(
                "Unicode cannot be found for char code " + charCode);
        }
        // Element 1 of the list holds the Unicode values as int[]; each one becomes one char.
        int[] unicode = (int[]) charCodes.get(1);
        char[] result = new char[unicode.length];

        for (int i=0; i < unicode.length; ++i) {
            result[i] = (char)unicode[i];
        }

        return result;
    }

    /**
     * Gets the character code for a space char.
     *
     * @return A byte[] representing the char code for a space char.
     * @throws PDFInvalidDocumentException Thrown when a descendant CID font
     *                                     object does not exist.
     * @throws com.adobe.pdfjt.core.exceptions.PDFIOException Thrown when the
     *             {@code PDFDocument}'s underlying file is non-existent or
     *             corrupted.
     * @throws com.adobe.pdfjt.core.exceptions.PDFSecurityException Thrown when
     *         the document's underlying file does not allow accessing the
     *         descendant CID font object.
     */
    @Override
    public byte[] getSpaceCharCode() throws PDFInvalidDocumentException,
            PDFIOException, PDFSecurityException {
        long spaceCharCode;
        final PDFType0FontEncoding type0FontEncoding = getEncoding();
        final PDFCMap pdfCMap = type0FontEncoding.getPDFCMap();
        PDFToUnicodeCMap toUnicodeCMap;
        ASName cmapName = type0FontEncoding.getCMapName();

        toUnicodeCMap = getToUnicodeCMap();

        // Lookup order: the ToUnicode reverse mapping first, then for Identity-H/V a table chosen
        // by Registry and Ordering, and otherwise the encoding CMap's own space code.
        if (toUnicodeCMap != null) {
            spaceCharCode = toUnicodeCMap.fromUnicode(' ');
        } else if ((cmapName == ASName.k_Identity_H) || (cmapName == ASName.k_Identity_V)) {
            // An Identity CMap says nothing about which CID is a space, so the descendant's
            // character collection decides.
            final PDFCIDSystemInfo cidSystemInfo =
                getDescendantFont().getCIDSystemInfo();
            String ordering = "";
            String registry = "";
            try {
                registry = cidSystemInfo.getRegistry().toString();
                ordering = cidSystemInfo.getOrdering().toString();
                spaceCharCode = pdfCMap.getSpaceCharCodeIdentity(registry, ordering);
            } catch (MissingResourceException ex) {
                // A collection with no known space entry falls back to code 0x20.
                spaceCharCode = 0x20;
            }
        } else {
            spaceCharCode = pdfCMap.getSpaceCharCode();
        }

        // Padded to the font's minimum code length: 0x20 with a two-byte minimum becomes {0x00,
        // 0x20}.
        return PDFCMapUtils.numToByteArray(spaceCharCode, PDFFontUtils.getMinCharCodeBytes(this));
    }

    /** {@inheritDoc} */
    @Override
    public List getCharCodes(final byte[] chars, boolean fromText)
            throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
        // getUnicode relies on element 1 of the returned list being an int[] of Unicode values.
        return PDFFontUtils.getCharCodes(chars, fromText, true, this, false);
    }

    /** {@inheritDoc} */
    @Override
    public int charCode2gid(int charCode)
        throws PDFInvalidDocumentException,
        PDFIOException,
        PDFSecurityException,
        PDFFontException
    {
        // Uses this font's AFE font data for the code-to-glyph mapping.
        return PDFFontUtils.charCode2gid(charCode, this, this.getAFEFontData());
    }

}
