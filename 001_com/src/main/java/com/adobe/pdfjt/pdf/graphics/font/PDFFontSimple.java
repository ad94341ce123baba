package com.adobe.pdfjt.pdf.graphics.font;

import com.adobe.fontengine.FontEngineException;
import com.adobe.fontengine.font.Font;
import com.adobe.fontengine.font.FontData;
import com.adobe.fontengine.font.FontImpl;
import com.adobe.fontengine.font.FontLoadingException;
import com.adobe.fontengine.font.InvalidFontException;
import com.adobe.fontengine.font.PDFFontDescription;
import com.adobe.fontengine.font.Rect;
import com.adobe.fontengine.font.UnsupportedFontException;
import com.adobe.pdfjt.core.cos.CosArray;
import com.adobe.pdfjt.core.cos.CosCloneMgr;
import com.adobe.pdfjt.core.cos.CosDictionary;
import com.adobe.pdfjt.core.cos.CosObject;
import com.adobe.pdfjt.core.exceptions.PDFFontException;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidParameterException;
import com.adobe.pdfjt.core.exceptions.PDFRuntimeException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.types.ASName;
import com.adobe.pdfjt.core.types.ASRectangle;
import com.adobe.pdfjt.pdf.document.PDFCosObject;
import com.adobe.pdfjt.pdf.document.PDFDocument;
import com.adobe.pdfjt.pdf.graphics.font.encodings.CharSetEncoding;
import com.adobe.pdfjt.pdf.graphics.font.encodings.StandardCharSetEncodings;
import com.adobe.pdfjt.pdf.graphics.font.encodings.StandardEncoding;
import com.adobe.pdfjt.pdf.graphics.font.impl.PDFCMapUtils;
import com.adobe.pdfjt.pdf.graphics.font.impl.PDFFontUtils;
import com.adobe.pdfjt.pdf.graphics.font.impl.StandardFontUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * PDFFontType1 and its derivatives share a common format.
 *
 * <br>See PDF Reference for details on writing mode and metrics information.
 */
public
class PDFFontSimple
    extends PDFFont
{
    /**
     * Hidden constructor - use the factory methods to create these objects.
     *
     * @param cosObject The underlying cosObject that makes up this object
     *
     * @exclude
     */
    protected PDFFontSimple(CosObject cosObject)
        throws PDFInvalidDocumentException
    {
        super(cosObject);
    }

    public PDFFontSimple(PDFDocument document)
    throws PDFInvalidDocumentException,
           PDFIOException,
           PDFSecurityException
    {
        super(document);
    }

    public PDFFontSimple(PDFDocument document, Font font)
    throws PDFInvalidDocumentException,
           PDFIOException,
           PDFSecurityException
    {
        super(document, font);
    }

    /**
     * Convenience routine for creating instances of PDFFontSimple derived
     * objects.
     *
     * @param document Owner document for this object
     * @param baseFont The base font name
     * @param subType The PDF font subtype
     */
    public static PDFFontSimple newInstance(PDFDocument document,
                                            ASName baseFont, ASName subType)
        throws PDFInvalidDocumentException,
               PDFIOException,
               PDFSecurityException
    {
        // create the object
        PDFFontSimple result = new PDFFontSimple(document);

        // Subtype is set before BaseFont, and BaseFont is given by the caller without checks.
        result.setDictionaryNameValue(ASName.k_Subtype, subType);
        result.setBaseFont(baseFont);

        return result;
    }

    /**
     * Convenience routine for creating instances of PDFFontSimple derived
     * objects with embedding the font.
     *
     * @param document The owner PDF document.
     * @param font The AFE font object.
     * @param subType The PDF font subtype
     */
    public static PDFFontSimple newInstance(PDFDocument document, Font font,
                                           ASName subType)
    throws
        PDFInvalidDocumentException,
        PDFIOException,
        PDFSecurityException,
        InvalidFontException,
        UnsupportedFontException,
        FontLoadingException
    {
        PDFFontSimple result;
        String postscriptName = font.getPDFFontDescription().getPostscriptName();
        // BaseFont is taken from the font's PostScript name.
        ASName baseFontName = ASName.create(postscriptName);

        result = new PDFFontSimple(document, font);

        result.setDictionaryNameValue(ASName.k_Subtype, subType);
        result.setBaseFont(baseFontName);

        return result;
    }

    /**
     * Convenience routine for retrieving an instance of a PDFFontSimple derived
     * object from an already existing cosObject.  If the cosObject was
     * previously associated with a PDFFontSimple derived object then
     * the pointer to that object is returned.  Otherwise, a new instance
     * is created, and associated with the object.
     *
     * @param cosObject The <code>cosObject</code> associated with the
     * resultant object.
     *
     * @param subType The PDF font subtype
     */
    public static PDFFontSimple getInstance(CosObject cosObject, ASName subType)
        throws PDFInvalidDocumentException
    {
        // A null or COS null object yields null rather than a font.
        if (PDFCosObject.checkNullCosObject(cosObject) == null)
        {
            return null;
        }

        // if this is Type3 subtype, return a PDFFontType3 instance
        if (subType == ASName.k_Type3)
        {
            return PDFFontType3.getInstance(cosObject);
        }

        // if the cosObject is already associated with a constructed version
        // of PDFFontSimple then return it, otherwise fallthrough to construct
        // a new one.
        PDFFontSimple result =
            PDFCosObject.getCachedInstance(
                                                cosObject,
                                                PDFFontSimple.class);

        if (result == null)
        {
            result = new PDFFontSimple(cosObject);
        }

        return result;
    }

    /**
     * Provides an mechanism for cloning a PDFCosObject.
     * @param cloneMgr The CosCloneMgr object used in the cloning process
     * @return The font object for this font's cosObject
     * @exception com.adobe.pdfjt.core.exceptions.PDFIOException Thrown
     * if an I/O error occurs.
     * @exception com.adobe.pdfjt.core.exceptions.PDFSecurityException
     * Thrown if a security error occurs.
     * @exception com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException
     * Thrown if this document is not a well-formed PDF document
     */
    @Override
    public PDFFontCommon cloneTo(
                CosCloneMgr cloneMgr
                ) throws PDFIOException,
                         PDFSecurityException,
                         PDFInvalidDocumentException
    {
        CosObject clonedObject = cloneMgr.clone(getCosObject());

        return PDFFontSimple.getInstance(clonedObject, getSubType());
    }

    /**
     * Cached standard widths for this font, held weakly. Only getStandardFontWidths reads or
     * writes it.
     */
    private WeakReference<int[]> standardWidthsRef = null;

    public void removeFirstChar()
        throws PDFInvalidDocumentException,
        PDFIOException,
        PDFSecurityException
    {
        this.removeValue(ASName.k_FirstChar);
    }

    public void setFirstChar(int i)
        throws PDFInvalidDocumentException,
        PDFIOException,
        PDFSecurityException
    {
        this.setDictionaryIntValue(ASName.k_FirstChar, i);
    }

    public void removeLastChar()
        throws PDFInvalidDocumentException,
        PDFIOException,
        PDFSecurityException
    {
        this.removeValue(ASName.k_LastChar);
    }

    public void setLastChar(int i)
        throws PDFInvalidDocumentException,
        PDFIOException,
        PDFSecurityException
    {
        this.setDictionaryIntValue(ASName.k_LastChar, i);
    }

    public int getFirstChar()
        throws PDFInvalidDocumentException,
        PDFIOException,
        PDFSecurityException
    {
        CosDictionary dictionary = getCosDictionary();

        if (dictionary.containsKey(ASName.k_FirstChar))
        {
            return dictionary.getInt(ASName.k_FirstChar);
        }

        // Standard fonts may omit FirstChar. 0 together with the LastChar default of 255 covers
        // every single-byte code, which is 256 entries.
        if (PDFFontUtils.isStandardFont(getBaseFont()))
        {
            // pick a default value
            return 0;
        }
        else
        {
            throw new PDFInvalidDocumentException(
                "simple font dictionary missing required FirstChar entry");
        }
    }

    public int getLastChar()
        throws PDFInvalidDocumentException,
        PDFIOException,
        PDFSecurityException
    {
        CosObject firstCharObj =
            getCosDictionary().get(ASName.k_LastChar);

        if (firstCharObj != null)
        {
            return firstCharObj.intValue();
        }

        // With the FirstChar default of 0, this spans all 256 single-byte codes.
        if (PDFFontUtils.isStandardFont(getBaseFont()))
        {
            // pick a default value
            return 255;
        }
        else
        {
            throw new PDFInvalidDocumentException(
                "simple font dictionary missing required LastChar entry");
        }
    }

    public void removeWidths()
        throws PDFInvalidDocumentException,
        PDFIOException,
        PDFSecurityException
    {
        this.removeValue(ASName.k_Widths);
    }

    // set /FirstChar, /LastChar and Widths
    public void buildWidths(int firstChar, int lastChar, Font afeFont)
        throws PDFIOException,
        PDFSecurityException,
        PDFInvalidDocumentException,
        PDFFontException,
        PDFInvalidParameterException
    {
        if (afeFont == null)
        {
            throw new PDFInvalidParameterException(
                "buildWidths method called with a null font");
        }

        try
        {
            CosArray widths =
                getCosObject().getDocument().createCosArray(CosObject.INDIRECT);

            // Standard fonts without an embedded font file take their
            // widths from the built-in standard font metrics
            if (hasBaseFont()
                || (StandardFontUtils.getStandardFontProperName(getBaseFont())
                                     == null))
            {
                // Build up the widths
                PDFFontDescription pdfFontDescription =
                    afeFont.getPDFFontDescription();

                FontData afeFontData = getAFEFontData();

                if (afeFontData == null)
                {
                    // The passed font's data is used only when this font has none of its own. In
                    // that case afeFont must be a FontImpl, or the cast throws ClassCastException.
                    afeFontData = ((FontImpl) afeFont).getFontData();
                }

                for (int charIndex = firstChar; charIndex <= lastChar;
                     charIndex++)
                {
                    // compute the glyph index
                    int gid = getGidFromCharCode(charIndex, afeFontData);

                    // Adding 0.5 and casting rounds non-negative advances to the nearest integer,
                    // for example 277.5 becomes 278 and 277.4 becomes 277. The cast truncates
                    // toward zero, so -3.7 becomes -3. A negative gid means no glyph and gets
                    // width 0. Entries are indexed from firstChar, so with firstChar 32 entry 0 is
                    // code 32.
                    widths.addInt(charIndex - firstChar,
                                  (int) ((gid < 0)? 0 :
                                         pdfFontDescription.getAdvance(gid)
                                         + 0.5));
                }
            }
            else
            {
                int [] stdWidths = StandardFontUtils.getStandardFontWidths(this);

                // A single-entry table gives every code the same width, so no range check applies.
                // Otherwise every code in a non-empty range must index into the table.
                if ((stdWidths.length != 1)
                    && (firstChar <= lastChar)
                    && ((firstChar < 0) || (lastChar >= stdWidths.length)))
                {
                    throw new PDFInvalidParameterException(
                        "buildWidths method called with a char code range outside the standard font widths");
                }

                for (int charIndex = firstChar; charIndex <= lastChar;
                     charIndex++)
                {
                    widths.addInt(charIndex - firstChar,
                                  (stdWidths.length == 1)?
                                    stdWidths[0] :
                                    stdWidths[charIndex]);
                }
            }

            // FirstChar, LastChar and Widths are written only after every width has been computed,
            // so an exception in either branch leaves the dictionary as it was. An empty range
            // (firstChar greater than lastChar) still writes both bounds with an empty Widths
            // array.
            setDictionaryIntValue(ASName.k_FirstChar, firstChar);
            setDictionaryIntValue(ASName.k_LastChar, lastChar);
            setDictionaryArrayValue(ASName.k_Widths, widths);
        }
        catch (FontEngineException fee)
        {
            // Font engine failures surface as PDFFontException, so callers need not handle the
            // engine's exception types.
            throw new PDFFontException(fee);
        }
    }

    /**
     * Set the Widths entry from the given range of a widths array.
     *
     * @param widths Array where index is the char code and contents is width
     *   for that char code.  The entries from firstChar to lastChar are
     *   set as the font's Widths entry.
     */
    public void setWidths(int[] widths, int firstChar, int lastChar)
        throws PDFInvalidDocumentException,
        PDFIOException,
        PDFSecurityException,
        PDFInvalidParameterException
    {
        if (widths == null)
        {
            throw new PDFInvalidParameterException(
                "setWidths method called with null widths");
        }

        // make a CosArray from the array Widths
        CosArray widthsCosObj =
             makeCosArray(getPDFDocument(), widths, firstChar, lastChar);

        // add the Widths array to the font dict as the Widths value
        this.setDictionaryArrayValue(ASName.k_Widths, widthsCosObj);
    }

    /**
     * Set the Widths entry
     *
     * @param widths A list of width values
     */
    public void setWidths(List widths)
        throws PDFInvalidDocumentException,
        PDFIOException,
        PDFSecurityException
    {
        if (widths == null)
        {
            // Unlike the array overload, a null list is reported as IllegalArgumentException.
            throw new IllegalArgumentException(
                "setWidths method called with null widths");
        }

        // make a CosArray from the List Widths
        CosArray widthsCosObj = makeCosArray(getPDFDocument(), widths);

        // add the Widths array to the font dict as the Widths value
        this.setDictionaryArrayValue(ASName.k_Widths, widthsCosObj);
    }

    /**
     *
     * @return an array of widths for the char codes FirstChar through
     * LastChar, indexed from 0 (that is, for /FirstChar 32, /LastChar 35,
     * and /Widths [1 2 3 4], the return array is [1, 2, 3, 4]).
     */
    public int[] getWidths()
        throws PDFInvalidDocumentException,
               PDFIOException,
               PDFSecurityException
    {
        CosDictionary dictionary = getCosDictionary();

        int lastChar = getLastChar();
        int firstChar = getFirstChar();

        // The count is computed in long so extreme bounds cannot wrap. For example, LastChar
        // Integer.MAX_VALUE with FirstChar -1 needs 2^31 entries, which would overflow int.
        // LastChar equal to FirstChar - 1 gives 0 and an empty result. Anything lower is negative
        // and rejected.
        long numWidthsNeededLong = (long) lastChar - (long) firstChar + 1;
        if ((numWidthsNeededLong < 0) || (numWidthsNeededLong > Integer.MAX_VALUE))
        {
            throw new PDFInvalidDocumentException(
                "invalid FirstChar/LastChar range in font dictionary");
        }
        int numWidthsNeeded = (int) numWidthsNeededLong;
        int[] result;

        // check if W array is present
        CosArray widthsCosArray = dictionary.getCosArray(ASName.k_Widths);
        if (widthsCosArray != null)
        {
            int numWidths = widthsCosArray.size();

            // A Widths array longer than LastChar - FirstChar + 1 is accepted, and the extra
            // entries are ignored. A shorter one is rejected.
            if (numWidths < numWidthsNeeded)
            {
                throw new PDFInvalidDocumentException(
                    "invalid widths table in font dictionary");
            }

            result = new int[numWidthsNeeded];
            for (int i=0; i<numWidthsNeeded; i++)
            {
                result[i] = widthsCosArray.getInt(i);
            }
        }
        else
        {
            // check if this is a standard font
            if (PDFFontUtils.isStandardFont(getBaseFont()))
            {
                // This array is the one held in the weak cache. A caller that changes it changes
                // what later calls return for as long as the array stays reachable.
                int[] stdWidths = getStandardFontWidths();

                // A length-1 standard table is a single default width for every code, not a
                // per-code table. It is returned as is, regardless of FirstChar/LastChar, so
                // callers must accept a one-element result.
                if (stdWidths.length == 1)
                {
                    // return an array of length 1 containing the default width
                    return stdWidths;
                }

                // The bounds check runs only for a non-empty range, so an empty range never
                // indexes stdWidths. For FirstChar 32 and LastChar 34 the copy below takes
                // stdWidths[32..34] into result[0..2].
                if ((numWidthsNeeded > 0)
                    && ((firstChar < 0) || (lastChar >= stdWidths.length)))
                {
                    throw new PDFInvalidDocumentException(
                        "invalid FirstChar/LastChar range in font dictionary");
                }

                // the standard widths are indexed by char code; copy the
                // range from FirstChar to LastChar
                result = new int[numWidthsNeeded];
                for (int i=0; i<result.length; i++)
                {
                    result[i] = stdWidths[i + firstChar];
                }
            }
            else
            {
                throw new PDFInvalidDocumentException(
                    "simple font dictionary missing required Widths entry");
            }
        }

        return result;
    }

    /**
     * Extract the default widths array from the given standard font
     */
    public int[] getStandardFontWidths()
        throws PDFInvalidDocumentException,
               PDFIOException,
               PDFSecurityException
    {
        if (standardWidthsRef != null)
        {
            int[] stdWidths = standardWidthsRef.get();

            if (stdWidths != null)
            {
                return stdWidths;
            }
        }

        // A weak reference lets the garbage collector drop the table under memory pressure. It is
        // rebuilt on the next call after being cleared.
        int[] stdWidths =
            StandardFontUtils.getStandardFontWidths(this);

        // keep a weak reference as a cache
        standardWidthsRef = new WeakReference<int[]>(stdWidths);

        return stdWidths;
    }

    /**
     * Returns the standard font descriptor if the FontDescriptor entry is
     * not present
     */
    @Override
    public PDFFontDescriptor getFontDescriptor()
        throws PDFInvalidDocumentException,
               PDFIOException,
               PDFSecurityException
    {
        CosDictionary desc = getCosDictionary().getCosDictionary(
                                                 ASName.k_FontDescriptor);

        if (desc != null)
        {
            return PDFFontDescriptor.getInstance(desc);
        }

        // the key is not present - check if this is a standard font
        return getStandardFontFontDescriptor(getBaseFont());
    }

    @Override
    public void setFontDescriptor(PDFFontDescriptor fontDescriptor)
        throws PDFInvalidDocumentException,
               PDFIOException,
               PDFSecurityException
    {
        // The descriptor's own COS object is stored, not a copy, and fontDescriptor must be
        // non-null.
        CosObject cosObject =
            fontDescriptor.getPDFCosDescriptor().getCosObject();

        getCosDictionary().put(ASName.k_FontDescriptor, cosObject);
    }

    /**
     * @return The font encoding
     */
    public com.adobe.pdfjt.pdf.graphics.font.PDFSimpleFontEncoding
        getEncoding()
        throws PDFInvalidDocumentException,
               PDFIOException,
               PDFSecurityException
    {
        PDFSimpleFontEncoding result = null;

        // read the encoding value, if present
        CosObject enc =
            getCosDictionary().get(ASName.k_Encoding);

        if (enc != null)
        {
            result = PDFSimpleFontEncoding.getInstance(enc);
        }

        return result;
    }


    public void setEncoding(PDFSimpleFontEncoding newEncoding)
        throws PDFInvalidDocumentException,
               PDFIOException,
               PDFSecurityException
    {
        setDictionaryValue(ASName.k_Encoding, newEncoding);
    }

    /**
     * Given a character code, return the corresponding glyph name.
     * If the font's Type 1 'implicit' base encoding is to be used,
     * don't rely on the Encoding dictionary entry.
     */
    public String getGlyphNameFromImplicitBaseEncoding(int charCode)
        throws PDFInvalidDocumentException,
               PDFIOException,
               PDFSecurityException
    {
        String result = null;

        CharSetEncoding baseEncoding = getImplicitBaseEncoding();
        if (baseEncoding != null)
        {
            result = baseEncoding.getGlyphName(charCode);
        }

        return result;
    }

    /**
     * Return the default charset encoding for the base font of a font
     * without an embedded font file. Return null for embedded and Type3
     * fonts, and for symbolic fonts other than Symbol and ZapfDingbats.
     */
    public CharSetEncoding getImplicitBaseEncoding()
        throws PDFInvalidDocumentException,
               PDFIOException,
               PDFSecurityException
    {
        // assume non symbolic
        boolean isSymbolicFont = false;

        // if symbolic flag is set in descriptor then font is symbolic
        if (getFontDescriptor() != null)
        {
            // Flag value 4 is the Symbolic bit of the font descriptor Flags.
            isSymbolicFont =
                (getFontDescriptor().getFlags() & PDFFontDescriptor.kSymbolic) != 0;
        }

        ASName baseFontName = getBaseFont();

        // symbolic fonts other than Symbol and ZapfDingbats, and fonts
        // with their own glyph definitions, have no implicit encoding
        if ((baseFontName != ASName.k_Symbol
             && baseFontName != ASName.k_ZapfDingbats
             && isSymbolicFont)
            || hasBaseFont())
        {
            return null;
        }

        // default to the 'standard encoding'
        // (handling symbolic case)
        return StandardCharSetEncodings.getDefaultCharsetForFont(baseFontName);
    }

    /**
     * Provides a PDFFontCommon.WRITINGMODE attribute telling whether the font
     * is to be written horizontally or vertically.
     *
     * @return PDFWritingMode.HORIZONTAL.
     */
    @Override
    public PDFWritingMode getWritingMode()
    {
        // Simple fonts are always horizontal.
        return PDFWritingMode.HORIZONTAL;
    }

    /**
     * Returns true if the glyph width is zero or the char code lies
     * outside FirstChar..LastChar.
     */
    public boolean hasZeroWidth(int charCode)
        throws PDFInvalidDocumentException,
               PDFIOException,
               PDFSecurityException
    {
        // char codes outside the range have no width
        if ((charCode < getFirstChar()) || (charCode > getLastChar()))
        {
            return true;
        }
        // Rounding means widths below 0.5 count as zero, for example 0.4 rounds to 0 and 0.5
        // rounds to 1.
        return Math.round(getGlyphWidth(charCode, false)) == 0;
    }

    /**
     * @param charCode The charCode value as represented as big-endian
     *                 bytes on the page, 1 byte for Type1 and up to
     *                 4 bytes for a type0 font.
     */
    @Override
    public double getGlyphWidth(byte[] charCode)
        throws PDFInvalidDocumentException,
               PDFIOException,
               PDFSecurityException
    {
        // The big-endian bytes become a single code. For a simple font this is one byte, which
        // fits in an int.
        return getGlyphWidth((int) PDFCMapUtils.getCharCode(charCode), false);
    }

    /**
     * @param charCode The charCode value as represented as big-endian
     *                 bytes on the page, 1 byte for Type1 and up to
     *                 4 bytes for a type0 font.
     */
    public double getGlyphWidthDefaultMissingWidth(byte[] charCode)
        throws PDFInvalidDocumentException,
               PDFIOException,
               PDFSecurityException
    {
        return getGlyphWidth((int) PDFCMapUtils.getCharCode(charCode), true);
    }

    /**
     * @return width, measured in text space units, of corresponding char code
     */
    @Override
    public double getGlyphWidth(int charCode)
        throws PDFInvalidDocumentException,
               PDFIOException,
               PDFSecurityException
    {
        return getGlyphWidth(charCode, false);
    }

    /**
     * @return width, measured in text space units, of corresponding char code
     */
    public double getGlyphWidthDefaultMissingWidth(int charCode)
        throws PDFInvalidDocumentException,
               PDFIOException,
               PDFSecurityException
    {
        return getGlyphWidth(charCode, true);
    }

    /**
     * @return width, measured in text space units, of corresponding char code
     */
    public double getGlyphWidth(int charCode, boolean defaultMissingWidth)
        throws PDFInvalidDocumentException,
               PDFIOException,
               PDFSecurityException
    {
        return PDFFontUtils.getGlyphWidth(defaultMissingWidth, this, charCode)[0];
    }

    /**
     * @return width, measured in text space units, of corresponding char code
     * from the embedded font
     */
    public double getGlyphWidthFromEmbeddedFontFile(byte[] charCode)
        throws PDFInvalidDocumentException,
               PDFIOException,
               PDFSecurityException
    {
        // Only the first byte is used, so charCode must hold at least one byte.
        return PDFFontUtils.getGlyphWidthFromEmbeddedFontFile(charCode[0], this);
    }

    /**
     * The size of byte[] required for indexing characters can vary, returning
     * byte[] of size 1 for Simple font, byte[] of size 2 for
     * PDFCIDFont with Identity CMap, and even higher sized byte[] for PDFCIDFont
     * with custom CMaps.
     *
     * @return number of bytes required to index an entry in this font.
     */
    public int getCharCodeSize(byte[] charCode)
    {
        // Simple fonts always use one byte per char code.
        return 1;
    }

    @Override
    public double getGlyphHeight(byte[] glyph)
    throws PDFInvalidDocumentException,
           PDFIOException,
           PDFSecurityException
    {
        double ascent = getAscent();
        // The absolute value gives the same height whether descent is stored negative or positive.
        // For example, ascent 718 and descent -207 give 925. The glyph argument does not affect
        // the result.
        double descent = Math.abs(getDescent());
        return ascent + descent;
    }

    @Override
    public double getGlyphDisplacement(int charCode)
    throws PDFInvalidDocumentException,
           PDFIOException,
           PDFSecurityException
    {
        return getGlyphWidth(charCode, false);
    }

    @Override
    public double getAscent()
    throws PDFInvalidDocumentException,
           PDFIOException,
           PDFSecurityException
    {
        double ascent = getFontDescriptor(). getAscent();

        // A zero Ascent in the descriptor is treated as absent. The top of the font bbox is then
        // used, rounded up, for example 717.3 becomes 718. Without a font, 0 is returned.
        if (ascent == 0)
        {
            try
            {
                Font afeFont = getAFEFont();
                if (afeFont != null)
                {
                    Rect afeRect = afeFont.getPDFFontDescription().getFontBBox();
                    if (afeRect != null)
                    {
                        ascent = Math.ceil(getRectangleCoords(afeRect).top());
                    }
                }
            }
            catch (InvalidFontException ife)
            {
                // Font engine load failures are reported as I/O errors.
                throw new PDFIOException(ife);
            }
            catch (UnsupportedFontException ufe)
            {
                throw new PDFIOException(ufe);
            }
            catch (FontLoadingException fle)
            {
                throw new PDFIOException(fle);
            }
        }

        return ascent;
    }

    @Override
    public double getDescent()
    throws PDFInvalidDocumentException,
           PDFIOException,
           PDFSecurityException
    {
        double descent = getFontDescriptor().getDescent();

        // A zero Descent is treated as absent. The bottom of the font bbox is then used, rounded
        // down, for example -207.2 becomes -208.
        if (descent == 0)
        {
            try
            {
                Font afeFont = getAFEFont();
                if (afeFont != null)
                {
                    Rect afeRect = afeFont.getPDFFontDescription().getFontBBox();

                    descent = Math.floor(getRectangleCoords(afeRect).bottom());
                }
            }
            catch (InvalidFontException ife)
            {
                throw new PDFIOException(ife);
            }
            catch (UnsupportedFontException ufe)
            {
                throw new PDFIOException(ufe);
            }
            catch (FontLoadingException fle)
            {
                throw new PDFIOException(fle);
            }
        }

        return descent;
    }

    @Override
    public ASRectangle getBBox()
        throws PDFInvalidDocumentException,
               PDFIOException,
               PDFSecurityException
    {
        ASRectangle bboxFromFontDescriptor = null;

        PDFFontDescriptor desc = getFontDescriptor();
        if (desc != null)
        {
            bboxFromFontDescriptor = desc.getFontBBox();
        }

        // The descriptor bbox wins when present. Otherwise the font data's bbox is used, and null
        // is returned when there is no font data.
        if (bboxFromFontDescriptor == null)
        {
            // fall back to the bbox of the font data
            try
            {
                FontData afeFontData = getAFEFontData();

                if (afeFontData == null)
                {
                    return null;
                }

                Rect afeRect = afeFontData.getFontBBox();

                return new ASRectangle(afeRect.xmin, afeRect.ymin,
                                     afeRect.xmax, afeRect.ymax);
            }
            catch (InvalidFontException ife)
            {
                throw new PDFIOException(ife);
            }
            catch (UnsupportedFontException ufe)
            {
                throw new PDFIOException(ufe);
            }
        }
        else
        {
            return bboxFromFontDescriptor;
        }
    }

    @Override
    public char[] getUnicode(long charCode)
        throws PDFInvalidDocumentException,
               PDFIOException,
               PDFSecurityException
    {
        // check for ToUnicode entry - if present use it to get the Unicode,
        // otherwise use the encoding object (if present), else use
        // StandardEncoding.
        PDFToUnicodeCMap toUnic = getToUnicodeCMap();
        // Precedence is ToUnicode first, then the Encoding entry, then StandardEncoding. A present
        // ToUnicode map is used even if it has no mapping for this code.
        if (toUnic != null)
        {
            return toUnic.toUnicode((int) charCode);
        }


        PDFSimpleFontEncoding enc = getEncoding();
        if (enc != null)
        {
            // The cast keeps only the low 8 bits, for example 0x1E9 becomes 0xE9. This matches the
            // single-byte codes of simple fonts. The ToUnicode path above passes the full value as
            // an int instead.
            return enc.toUnicode((byte) charCode, getBaseFont());
        }

        return StandardEncoding.getEncoding().toUnicode((byte) charCode);
    }

    public int getCharCode(String glyphName)
        throws PDFInvalidDocumentException,
               PDFIOException,
               PDFSecurityException
    {
        PDFSimpleFontEncoding enc = getEncoding();
        if (enc != null)
        {
            // The proper name is null for base fonts that are not standard fonts, and the encoding
            // lookup receives it as is.
            return enc.fromGlyphName(glyphName,
                                     StandardFontUtils.getStandardFontProperName(getBaseFont()));
        }
        return StandardEncoding.getEncoding().fromGlyphName(glyphName);

    }

    public int getCharCode(char c)
        throws PDFInvalidDocumentException,
               PDFIOException,
               PDFSecurityException
    {

        PDFToUnicodeCMap toUnic = getToUnicodeCMap();
        int chr = -1;
        if (toUnic != null)
        {
            chr = toUnic.fromUnicode(c);
        }
        // -1 from the ToUnicode map means no mapping, and the lookup falls through to the Encoding
        // entry. A code genuinely equal to -1 cannot be told apart from that.
        if (chr != -1)
        {
            return chr;
        }

        PDFSimpleFontEncoding enc = getEncoding();
        if (enc != null)
        {
            try
            {
                return enc.fromUnicodeForName(
                                        c,
                                        StandardFontUtils.getStandardFontProperName(getBaseFont()));
            }
            catch (PDFInvalidDocumentException idoce)
            {
                // deliberately fall through to use StandardEncoding
            }
        }

        return StandardEncoding.getEncoding().fromUnicode(c);
    }

    /**
     * Char code of the space character. -1 means not yet computed.
     */
    private int spaceCharCodeCache = -1;

    @Override
    public byte[] getSpaceCharCode()
        throws PDFInvalidDocumentException,
               PDFIOException,
               PDFSecurityException
    {
        // cache the char code of the space character
        if (spaceCharCodeCache == -1) {
            spaceCharCodeCache = getCharCode(' ');
        }

        // The cached code is returned as one byte, matching getCharCodeSize for simple fonts.
        return PDFCMapUtils.numToByteArray(spaceCharCodeCache, 1);
    }

    /**
     * Implementation for non-CID fonts
     */
    @Override
    public List getCharCodes(
        byte[] stringAsBytes,
        boolean includeUnicode
    )
    throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        List results = new ArrayList();
        for (int i = 0; i < stringAsBytes.length; i++)
        {
            List thisCharCodeList = new ArrayList(2);
            thisCharCodeList.add(new byte[] {stringAsBytes[i]});
            if (includeUnicode)
            {
                char[] ch = getUnicode(
                    PDFCMapUtils.getCharCode(new byte[] {stringAsBytes[i]}));
                int[] codes = new int[ch.length];
                for (int j = 0; j < ch.length; j++)
                {
                    // Each char is converted separately, and the result has exactly one entry per
                    // char of the Unicode value.
                    codes[j] = Character.codePointAt(ch, j);
                }
                thisCharCodeList.add(codes);
            }
            results.add(thisCharCodeList);
        }
        return results;
    }

    public List getCharCodes(byte[] stringAsBytes, boolean includeUnicode, Map<Long, int[]> unicodeCache) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        List results = new ArrayList();
        for (int i = 0; i < stringAsBytes.length; i++)
        {
            List thisCharCodeList = new ArrayList(2);
            thisCharCodeList.add(new byte[]{stringAsBytes[i]});
            if (includeUnicode)
            {
                long charCode = PDFCMapUtils.getCharCode(new byte[]{stringAsBytes[i]});
                // The cache is keyed by char code and filled from this font's getUnicode, so it
                // must only be shared among calls on the same font. It must be non-null whenever
                // includeUnicode is true.
                int[] codes = unicodeCache.get(charCode);
                if (codes == null)
                {
                    char[] ch = getUnicode((PDFCMapUtils.getCharCode(new byte[]{stringAsBytes[i]})));
                    int[] newCodes = new int[ch.length];
                    for (int j = 0; j < ch.length; j++)
                    {
                        newCodes[j] = Character.codePointAt(ch, j);
                    }
                    codes = newCodes;
                    unicodeCache.put(charCode, codes);
                }
                thisCharCodeList.add(codes);
            }
            results.add(thisCharCodeList);
        }

        return results;
    }

    /**
     * @return true for Type3 fonts and for fonts whose font descriptor
     * has an embedded font file
     */
    private boolean hasBaseFont()
        throws PDFInvalidDocumentException,
               PDFIOException,
               PDFSecurityException
    {
        // Type3 fonts are always treated as having their own glyphs
        if (this instanceof PDFFontType3)
        {
            return true;
        }
        PDFFontDescriptor fontDescriptor = getFontDescriptor();
        // A descriptor without a font file, including the standard-font descriptor supplied when
        // FontDescriptor is absent, counts as not embedded.
        if ((fontDescriptor != null) &&
            (PDFFontUtils.getFontFileFromFontDescriptor(fontDescriptor) != null))
        {
            return true;
        }
        return false;
    }

    /**
     * Returns the font descriptor for the given standard font name
     */
    public static PDFFontDescriptor getStandardFontFontDescriptor(ASName baseFont)
        throws PDFInvalidDocumentException,
               PDFIOException,
               PDFSecurityException
    {
        try
        {
            // getStandardFontProperName returns null for names that are not standard fonts. That
            // null is passed on as is.
            return PDFFontDescriptor.newInstance(
                   StandardFontUtils.getStandardFontProperName(baseFont));
        }
        catch (PDFInvalidParameterException e)
        {
            throw new PDFInvalidDocumentException(e);
        }
    }

    /**
     * Return the glyph name corresponding to the given charCode, or null
     * if none can be determined.
     */
    public String charCode2glyphName(int charCode)
        throws PDFInvalidDocumentException,
               PDFIOException,
               PDFSecurityException,
               PDFFontException
    {
        return lookupGlyphName(charCode, null);
    }

    private String lookupGlyphName(int charCode, FontData afeFontData)
        throws PDFInvalidDocumentException,
               PDFIOException,
               PDFSecurityException,
               PDFFontException
    {
        if (afeFontData == null)
        {
            afeFontData = getAFEFontData();
        }

        String glyphName = null;
        try
        {
            glyphName= PDFFontUtils.charCode2glyphName(
                                                    charCode,
                                                    this,
                                                    afeFontData);
        }
        catch (Exception e)
        {
            // no glyph name available
        }
        return glyphName;
    }
    private int getGidFromCharCode(int charCode, FontData afeFontData)
        throws PDFInvalidDocumentException,
               PDFIOException,
               PDFSecurityException,
               PDFFontException
    {
        String glyphName = lookupGlyphName(charCode, afeFontData);

        // The glyph name may be null here. Resolution then relies on the char code, encoding and
        // descriptor alone.
        return PDFFontUtils.getSimpleFontGidFromCharCode(charCode,
                                                         glyphName,
                                                         getEncoding(),
                                                         afeFontData,
                                                         getFontDescriptor());
    }

    /**
     * Implementation for simple fonts (Type1, TrueType...)
     */
    @Override
    public int charCode2gid(int charCode)
        throws PDFInvalidDocumentException,
               PDFIOException,
               PDFSecurityException,
               PDFFontException
    {
        int gid = 0;
        FontData afeFontData = getAFEFontData();

        // Without font data, 0 is returned rather than a negative gid.
        if (afeFontData == null)
        {
            return gid;
        }

        gid = getGidFromCharCode(charCode, afeFontData);

        return gid;
    }

    public int charCode2CodePoint(int charCode)
        throws PDFInvalidDocumentException,
               PDFIOException,
               PDFSecurityException,
               InvalidFontException,
               UnsupportedFontException,
               FontLoadingException
    {
        return PDFFontUtils.charCode2CodePoint(charCode, this);
    }

    @Override
    public PDFCIDFont getDescendantFont()
        throws PDFInvalidDocumentException,
               PDFIOException,
               PDFSecurityException
    {
        return null;
    }

    @Override
    public void setDescendantFont(PDFCIDFont descendantFont)
        throws PDFInvalidDocumentException,
               PDFIOException,
               PDFSecurityException
    {
        // Simple fonts have no descendant, so setting one always fails, matching getDescendantFont
        // returning null.
        throw new PDFRuntimeException("font type does not accept DescendantFont");
    }

}
