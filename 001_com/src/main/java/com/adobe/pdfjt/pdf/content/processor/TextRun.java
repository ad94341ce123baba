/*
 * Lays out one run of PDF text: a list of encoded string segments, mixed with numeric position
 * adjustments, drawn with a single font and text state. The constructors keep their own matrix and
 * state objects. initialize() then derives the font size, scaled spacing, text-to-device matrix
 * and device scale factors, and calls layoutCharacters(). Layout walks the segments in order and
 * fills three offset lists and the PDFCharacter list. Every rectangle and quad query later reads
 * those lists together with the font's bounding box. Unicode text is worked out on demand from a
 * ToUnicode CMap, the font encoding or a CID CMap, and is cached in unicodeString.
 */
package com.adobe.pdfjt.pdf.content.processor;

import com.adobe.fontengine.font.FontLoadingException;
import com.adobe.fontengine.font.InvalidFontException;
import com.adobe.fontengine.font.UnsupportedFontException;
import com.adobe.pdfjt.core.exceptions.PDFException;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.types.ASArray;
import com.adobe.pdfjt.core.types.ASCoordinate;
import com.adobe.pdfjt.core.types.ASMatrix;
import com.adobe.pdfjt.core.types.ASName;
import com.adobe.pdfjt.core.types.ASNumber;
import com.adobe.pdfjt.core.types.ASObject;
import com.adobe.pdfjt.core.types.ASQuad;
import com.adobe.pdfjt.core.types.ASRectangle;
import com.adobe.pdfjt.core.types.ASString;
import com.adobe.pdfjt.pdf.document.PDFDocument;
import com.adobe.pdfjt.pdf.graphics.font.PDFCIDSystemInfo;
import com.adobe.pdfjt.pdf.graphics.font.PDFCMap;
import com.adobe.pdfjt.pdf.graphics.font.PDFFont;
import com.adobe.pdfjt.pdf.graphics.font.PDFFontSimple;
import com.adobe.pdfjt.pdf.graphics.font.PDFFontType0;
import com.adobe.pdfjt.pdf.graphics.font.PDFFontType3;
import com.adobe.pdfjt.pdf.graphics.font.PDFSimpleFontEncoding;
import com.adobe.pdfjt.pdf.graphics.font.PDFToUnicodeCMap;
import com.adobe.pdfjt.pdf.graphics.font.PDFType0FontEncoding;
import com.adobe.pdfjt.pdf.graphics.font.PDFWritingMode;
import com.adobe.pdfjt.pdf.graphics.font.encodings.StandardCharSetEncodings;
import com.adobe.pdfjt.pdf.graphics.font.impl.PDFCMapUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

/**
 * A StringContainer whose encoded string, Unicode text and min/max bounding quads all come from
 * the same segment list and layout.
 */
public class TextRun implements StringContainer
{
    /**
     * Cached angle of the baseline; null until getTsBaselineAngle() first computes it.
     */
    private Double tsBaselineAngle = null;

    
    /**
     * Computes the angle from baselineStart to baselineEnd once, then returns the cached value.
     * The two points are the images of (0,0) and (0,1) under the text matrix, set in initialize().
     * isTextPerpendicularToWritingDirection() tests this angle against π/2.
     */
    public double getTsBaselineAngle()
    {
    	if (tsBaselineAngle == null)
    		tsBaselineAngle = baselineStart.angleTo(baselineEnd);
        return tsBaselineAngle;
    }
    

    /**
     * Ordered mix of ASString segments (encoded text) and ASNumber segments (position
     * adjustments). Layout and getEncodedString() both iterate it in order.
     */
    private ASArray segments;

    /**
     * The run's own ASMatrix, built from the caller's text matrix at construction.
     */
    private ASMatrix textMatrix;

    /**
     * The run's own GState, used for the CTM and for clipping tests during layout.
     */
    private GState gState;

    // Snapshot of text state. Contrast with gState.getTextState()
    private TextState textState;


    /**
     * Taken from textState in initialize(), which throws if it is null, so after construction it
     * is non-null.
     */
    protected PDFFont font;

    /**
     * Font size from the text state, in text space units and without horizontal scaling; vertical
     * layout and bounding boxes use it directly.
     */
    public double fs;

    /**
     * Stored as a fraction: the text state gives a percentage, so 100 becomes 1.0 and 50 becomes
     * 0.5.
     */
    private double horizScaling;

    private double charSpacing;

    private double rise;

    /**
     * For Type 3 fonts, glyph sizes are scaled by fontMatrix entries instead of being divided by
     * 1000.
     */
    private boolean isType3Font;

    /**
     * Set only for Type 3 fonts and null otherwise; every use sits behind an isType3Font check.
     */
    private ASMatrix fontMatrix;

    /**
     * fs times horizScaling; for example fs 12 at 50% gives 6. Horizontal advances and horizontal
     * position adjustments use this value.
     */
    private double scaledFontSize;

    /**
     * Character spacing already multiplied by horizScaling; layout adds it after each glyph.
     */
    private double scaledCharSpacing;

    /**
     * Word spacing already multiplied by horizScaling; layout adds it only after glyphs whose code
     * points pass isSpace().
     */
    private double scaledWordSpacing;

    /**
     * Decides whether layoutCharacters() runs the horizontal or the vertical layout.
     */
    private PDFWritingMode writingMode;

    /**
     * textMatrix concatenated with the CTM, computed once in initialize() before layout. Layout
     * uses it to map character endpoints to device space, and the bounding-quad methods use it to
     * map quads.
     */
    private ASMatrix textSpaceToDeviceSpaceCTM;


    /**
     * Guards layoutCharacters() so the offset and character lists are built only once.
     */
    private boolean layoutDone = false;


    /**
     * Only characters whose device-space endpoints pass isInsideClip(), so this list can be
     * shorter than the offset lists.
     */
    private ArrayList<PDFCharacter> characters;

    /**
     * Filled during layout with one entry per laid-out glyph, inserted at the running character
     * index. The entries are the advance-direction offset where the glyph starts, where its
     * advance ends, and where it ends once character and word spacing are added.
     */
    private ArrayList <Double> startOffsets, endOffsets, spacingEnds;

    // If non-null, provides unicode interpretation of the string.

    private String unicodeString;

    // Actual text of the marked content containing this run, if any.

    private ActualText actualText;

    /**
     * Length of the image of the unit x vector under the text-to-device matrix. For example, a
     * text matrix scaling x by 2 under an identity CTM gives 2.0.
     */
    private double horizontalDeviceScale;

    /**
     * Length of the image of the unit y vector under the same matrix; it scales glyph heights and
     * the vertical font size.
     */
    private double verticalDeviceScale;

    /**
     * Images of (0,0) and (0,1) under the text matrix alone, without the CTM or the font size.
     */
    private ASCoordinate baselineStart, baselineEnd;

  // These values hold the total horizontal (totalXShift) and vertical (totalYShift) distances between the text space origin and the end of the text run.
  //
  // see {getTotalXShift(), getTotalYShift()}.

    double totalXShift, totalYShift;

    /**
     * Passed in by the constructors and only returned by ignoreErrors().
     */
    private boolean ignoreErrorsFlag;

    /**
     * Per-document generator that gives each PDFCharacter created during layout its ID.
     */
    private CharacterIDGenerator characterIdGenerator;

    
    /**
     * Per-document cache. When it is enabled, glyph widths, space heuristics and char-code
     * splitting for simple fonts go through it instead of the font.
     */
    private SimpleFontDataCache fontDataCache;

    /**
     * Set and read only through the accessors below; layout does not consult it.
     */
    private Double spaceCharWidth;

    
    /**
     * Wraps the single string in a one-element segment list and builds its own matrix and state
     * objects. It does not lay out; the public and package constructors call initialize()
     * afterwards.
     */
    private TextRun(ASString str, ASMatrix tm, GState gs, boolean systemText, PDFDocument pdfDoc, boolean ignoreErrors) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        super();
        segments = new ASArray();
        segments.add(str);
        textMatrix = new ASMatrix(tm);
        gState = new GState(gs);
        // The text state is built from the caller's gs, beside the GState built on the line above.
        textState = new TextState(gs.getTextState());
        this.ignoreErrorsFlag = ignoreErrors;
        characterIdGenerator = CharacterIDGenerator.getInstance(pdfDoc);
        fontDataCache = SimpleFontDataCache.getInstance(pdfDoc);
    }

    /**
     * Same as the string form, but keeps the caller's ASArray object as the segment list instead
     * of building a new one.
     */
    private TextRun(ASArray segments, ASMatrix tm, GState gs, boolean systemText, PDFDocument pdfDoc, boolean ignoreErrors) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        super();
        this.segments = segments;

        this.textMatrix = new ASMatrix(tm);

        this.gState = new GState(gs);

        this.textState = new TextState(gs.getTextState());

        this.ignoreErrorsFlag = ignoreErrors;
        this.characterIdGenerator = CharacterIDGenerator.getInstance(pdfDoc);
        this.fontDataCache = SimpleFontDataCache.getInstance(pdfDoc);
    }

    /**
     * Single-string run with no actual text; the run is fully laid out when construction returns.
     */
    protected TextRun(ASString str, ASMatrix tm, GState gs, PDFDocument pdfDoc, boolean ignoreErrors) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        this(str, tm, gs, true, pdfDoc, ignoreErrors);
        initialize();
    }

    /**
     * actualText must be set before initialize(), because layout reads getActualTextString() to
     * decide whether each string segment becomes a single character. The run is also counted
     * against that ActualText.
     */
    TextRun(ASString str, ASMatrix tm, GState gs, ActualText actualText, PDFDocument pdfDoc, boolean ignoreErrors) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        this(str, tm, gs, true, pdfDoc, ignoreErrors);
        this.actualText = actualText;
        if (actualText != null) actualText.incrementTextRunCount();
        initialize();
    }

    /**
     * Segment-list run with no actual text, laid out at construction.
     */
    protected TextRun(ASArray segments, ASMatrix tm, GState gs, PDFDocument pdfDoc, boolean ignoreErrors) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        this(segments, tm, gs, true, pdfDoc, ignoreErrors);
        initialize();
    }

    /**
     * Segment-list form of the ActualText constructor; the ordering reason is the same.
     */
    TextRun(ASArray segments, ASMatrix tm, GState gs, ActualText actualText, PDFDocument pdfDoc, boolean ignoreErrors) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        this(segments, tm, gs, true, pdfDoc, ignoreErrors);
        this.actualText = actualText;
        if (actualText != null) actualText.incrementTextRunCount();
        initialize();
    }

    /**
     * Builds a new run from another one: new segment objects built from the strings' bytes and
     * numbers, a new matrix and GState, and the same ID generator and font cache. actualText and
     * ignoreErrorsFlag are not taken over, so the copy lays out without actual text.
     */
    TextRun(TextRun otherTR) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        super();
        this.segments = new ASArray();
        // Any segment that is not an ASString is cast to ASNumber, so the source list is expected
        // to hold only these two kinds.
        for (Object it: otherTR.segments)
        {
            if (it instanceof ASString)
                segments.add(new ASString(((ASString)it).getBytes()));
            else
                segments.add(new ASNumber((ASNumber)it));
        }

        this.textMatrix = new ASMatrix(otherTR.getTextMatrix());

        this.gState = new GState(otherTR.getGState());

        // Here the text state comes from the GState just built, not from the other run's textState
        // field.
        this.textState = new TextState(gState.getTextState());

        this.characterIdGenerator = otherTR.characterIdGenerator;

        this.fontDataCache = otherTR.fontDataCache;

        initialize();
    }

    /**
     * Derives every layout parameter in a fixed order. The font comes first (and throws if it is
     * missing), then the sizes and spacing, then the text-to-device matrix and device scales.
     * Layout runs last because it needs all of them.
     */
    private void initialize() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        this.font = textState.getFont();
        if (this.font == null)
        {
            throw new PDFInvalidDocumentException("No font available in the text state");
        }

        fs = textState.getFontSize();
        // Example: a horizontal scaling of 80 becomes 0.8.
        horizScaling = textState.getHorizScaling() / 100.0;
        charSpacing = textState.getCharSpacing();
        double wordSpacing = textState.getWordSpacing();
        rise = textState.getRise();

        this.isType3Font = (this.font instanceof PDFFontType3);
        if (this.isType3Font)
        {
            fontMatrix = ((PDFFontType3)this.font).getFontMatrix();
        }

        // Example: fs 10, Tc 1, Tw 3, Tz 80 gives scaledFontSize 8, scaledCharSpacing 0.8 and
        // scaledWordSpacing 2.4.
        this.scaledFontSize = fs * horizScaling;
        this.scaledCharSpacing = charSpacing * horizScaling;
        this.scaledWordSpacing = wordSpacing * horizScaling;

        this.writingMode = font.getWritingMode();

        // Must be set before the scale computation below and before layout, both of which
        // transform points with it.
        textSpaceToDeviceSpaceCTM = getTextSpaceToDeviceSpaceCTM();

        ASCoordinate O = new ASCoordinate(0, 0);
        ASCoordinate A = new ASCoordinate(1, 0);
        ASCoordinate B = new ASCoordinate(0, 1);

        ASCoordinate P0 = O.transform(textSpaceToDeviceSpaceCTM);
        ASCoordinate PA = A.transform(textSpaceToDeviceSpaceCTM);
        ASCoordinate PB = B.transform(textSpaceToDeviceSpaceCTM);

        // Example: text matrix [2 0 0 3 0 0] with an identity CTM maps O, A and B to (0,0), (2,0)
        // and (0,3), so the horizontal scale is 2 and the vertical scale is 3.
        this.horizontalDeviceScale = PA.distanceTo(P0);
        this.verticalDeviceScale = PB.distanceTo(P0);

        // The baseline is taken in text space, without the font size.
        ASCoordinate baselineStartTS = O.transform(textMatrix);
        ASCoordinate baselineEndTS = B.transform(textMatrix);

        this.baselineStart = baselineStartTS;
        this.baselineEnd = baselineEndTS;

        // Layout happens inside construction, so getCharacters() and the offset-based queries are
        // ready as soon as the object exists.
        layoutCharacters();
    }

    @Override
    public String toString()
    {
    	// Falls back to an empty string when decoding throws a PDFException, so toString() never
    	// propagates it.
    	try
    	{
    		return getUnicodeString();
    	}
    	catch (PDFException e)
    	{
    		return "";
    	}
    }

    /**
     * Returns the field itself, holding only the characters kept by the clip test.
     */
    public ArrayList<PDFCharacter> getCharacters() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        return characters;
    }


    /**
     * Joins the bytes of every ASString segment and skips the numbers. For example, segments "AB",
     * -120, "C" give the bytes of "ABC".
     */
    @Override
    public ASString getEncodedString()
    {
        if (segments.size() > 1)
        {
            // First pass sizes the buffer; the second pass copies each segment's bytes in order.
            int totalLength = 0;

            for (Object seg: segments)
            {
                if (seg instanceof ASString)
                {
                    byte[] segbytes = ((ASString)seg).getBytes();
                    totalLength += segbytes.length;
                }
            }

            byte[] totalBytes = new byte[totalLength];
            int pos = 0;

            for (Object seg: segments)
            {
                if (seg instanceof ASString)
                {
                    byte[] segbytes = ((ASString)seg).getBytes();
                    int l = segbytes.length;
                    System.arraycopy(segbytes, 0, totalBytes, pos, l);
                    pos += l;
                }
            }

            return new ASString(totalBytes);
        }
        else if (segments.size() == 0)
        {
            // An empty segment list yields an empty string instead of failing.
            return new ASString("");
        }
        else // if (segments.size() == 1)
        {
            // With one segment, a string is returned as the same object, and a lone number yields
            // an empty string.
            ASObject as = segments.get(0);
            if (as instanceof ASString)
            {
                return (ASString)as;
            }
            else
            {
                return new ASString("");
            }
        }
    }

    /**
     * A value set here is returned by getUnicodeString() instead of decoding.
     */
    public void setUnicodeString(String unicodeString)
    {
        this.unicodeString = unicodeString;
    }

    /**
     * Decodes in according to the font type and, as a side effect, stores the result in
     * unicodeString, so later calls to getUnicodeString() return it. For a font that is neither
     * simple nor Type 0, it returns the current field value unchanged.
     */
    public String getUnicodeString(byte[] in) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        String us = "";

        if (font instanceof PDFFontSimple)
        {
            // Simple fonts try the ToUnicode CMap first.
            PDFToUnicodeCMap cmap = ((PDFFontSimple)font).getToUnicodeCMap();

            if (cmap != null)
            {
                unicodeString = cmap.toUnicode(in, 0, in.length);
            }
            // check for cmap failure
            if (cmap == null || unicodeString.equals("\uFFFD"))
            {
                PDFSimpleFontEncoding enc = ((PDFFontSimple)font).getEncoding();

                // Without an encoding, the default charset for the base font decodes the bytes.
                // This result is returned without being stored in unicodeString.
                if (enc == null)
                {
                    us = StandardCharSetEncodings.getDefaultCharsetForFont(font.getBaseFont()).toUnicode(in, 0, in.length);
                    return us;
                }
                unicodeString = enc.toUnicode(in, 0, in.length, font.getBaseFont());
            }
        }
        else if (font instanceof PDFFontType0)
        {
            PDFToUnicodeCMap cmap = ((PDFFontType0)font).getToUnicodeCMap();
            PDFType0FontEncoding encoding = ((PDFFontType0)font).getEncoding();

            // Type 0 with a ToUnicode CMap: the CMap is applied to the single char code
            // PDFCMapUtils.getCharCode derives from the whole input.
            if (cmap != null)
            {
                long cc1 = PDFCMapUtils.getCharCode(in);
                char[] us1 = cmap.toUnicode((int)cc1);
                unicodeString = new String(us1, 0, us1.length);
            }
            else
            {
                PDFCMap pdfCMap = encoding.getPDFCMap();
                ASName name = encoding.getCMapName();
                // Identity-H and Identity-V map bytes to CIDs directly, so the Unicode lookup also
                // needs the descendant font's registry and ordering.
                boolean isIdentity = (name == ASName.k_Identity_H) || (name == ASName.k_Identity_V) ;

                String registry="";
                String ordering="";

                if (isIdentity)
                {
                    PDFCIDSystemInfo info = ((PDFFontType0)font).getDescendantFont().getCIDSystemInfo();
                    registry = info.getRegistry().toString();
                    ordering = info.getOrdering().toString();
                    unicodeString = pdfCMap.getUnicodeStringIdentity(registry, ordering, in);
                }
                else
                {
                    // Other CMaps convert the bytes through the encoding's own PDFCMap.
                    unicodeString = pdfCMap.getUnicodeString(in);
                }
            }
        }

        return unicodeString;
    }

    @Override
    public String getUnicodeString() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // Decodes the whole encoded string only while nothing is cached; the decoding call usually
        // fills the cache.
        if (unicodeString == null)
        {
            return getUnicodeString(getEncodedString().getBytes());
        }
        else
        {
            return unicodeString;
        }
    }

    public boolean isHorizontalWritingMode()
    {
        return writingMode == PDFWritingMode.HORIZONTAL;
    }

    /**
     * Number of char codes the font splits the joined encoded string into, with segment=false. It
     * sets the character count for the run-wide bounding quads.
     */
    private int charCount() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        return charCount(getEncodedString().getBytes());
    }

    private int charCount(byte[] encodedStr) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        return getCharCodesFromFont(encodedStr, false).size();
    }

    /**
     * Glyph width in the font's units for one encoded char code, taken from the cache or the font.
     */
    double getGlyphWidth(byte[] encodedStr) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
    	try
        {
            return getGlyphWidthFromFont(font, encodedStr);
        }
        catch (PDFIOException e)
        {
        	throw e;
        }
    }

    /**
     * Glyph height in the font's units; vertical layout uses it as the advance.
     */
    private double glyphHeight(byte[] encodedStr) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        return font.getGlyphHeight(encodedStr);
    }
    
    public Double getSpaceCharacterWidth()
    {
    	return spaceCharWidth;
    }
    
    public void setSpaceCharWidth(Double _spaceCharWidth)
    {
    	this.spaceCharWidth = _spaceCharWidth;
    }
    
    /**
     * Get the scaled character width. For the space character of a simple
     * font that needs heuristics for its width, an estimated width is used
     * when one is available.
     *
     * @param encodedStr
     *            the encoded string.
     * @return the width of the character in device space.
     * @throws PDFIOException
     * @throws PDFInvalidDocumentException
     * @throws PDFSecurityException
     */
    public double getScaledCharWidth(byte[] encodedStr
                                    ) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // Result in device space; every path below ends scaled by horizontalDeviceScale.
        double letterWidth = 0;

        // The estimate path applies only when the font is simple and the bytes equal the font's
        // space code exactly.
        byte[] spaceCharCode = font.getSpaceCharCode();
        if (font instanceof PDFFontSimple && Arrays.equals(spaceCharCode, encodedStr))
        {
            // Whether to estimate comes from the cached font data when the cache is enabled, and
            // from the font itself otherwise.
            if((fontDataCache.isEnabled()
        	&& fontDataCache.getPDFSimpleFontData((PDFFontSimple)font).shouldApplySpaceWidthHeuristics((PDFFontSimple)font))
        	|| (!fontDataCache.isEnabled()
        	&& font.applyHeuristicsToGetSpaceCharWidth()))
            {
            	try {
					// The estimate is in 1000-unit glyph space. Example: an estimate of 250 with
					// fs 10, Tc 0, Tz 100% and a horizontal device scale of 2 gives
					// (0.25×10+0)×1×2 = 5.
					double tempWidth = fontDataCache.getCharacterWidthEstimator().estimateWidth((int)PDFCMapUtils.getCharCode(spaceCharCode), (PDFFontSimple)font);
            		// a negative estimate falls back to the regular width computation
            		if(tempWidth >= 0)
            			return ((tempWidth / 1000) * fs + charSpacing) * horizScaling * horizontalDeviceScale;
            	}
                catch (InvalidFontException e) {new PDFInvalidDocumentException(e);}
                catch (UnsupportedFontException e) {new PDFInvalidDocumentException(e);}
        		catch (FontLoadingException e) {new PDFInvalidDocumentException(e);}
            }
        }

        // Type 3 widths are scaled by the font matrix's a entry instead of being divided by 1000.
        // Example: width 500, a 0.001, fs 12, Tc 0, Tz 100% gives 6.
        if (this.isType3Font)
        {
            double x = fontMatrix.geta();
            letterWidth = (font.getGlyphWidth(encodedStr) * x * fs + charSpacing) * horizScaling;
            // The fallback is 0.3 × bbox width × a. For example, a bbox width of 1000 with a 0.001
            // gives 0.3.
            if (letterWidth == 0)
            {
                // fall back to a fraction of the font bounding box width
                letterWidth = ((PDFFontType3)this.font).getBBox().width() * x * 0.3;
            }
        }
        else
        {
        	double tilde = 0;
        	try
            {
                // tilde is the glyph width in 1000-unit glyph space; for a simple font, a zero
                // width is retried from the embedded font file.
                tilde = getGlyphWidthFromFont(font, encodedStr);
                
                if(tilde == 0 && font instanceof PDFFontSimple)
                {
                	tilde = ((PDFFontSimple)font).getGlyphWidthFromEmbeddedFontFile(encodedStr);
                }
            }
            catch (PDFIOException e)
            {
            	// the glyph width stays as far as it was read
            }
            // Example: tilde 600, fs 10, Tc 1, Tz 80% gives (6+1)×0.8 = 5.6 before the device
            // scale.
            letterWidth = ((tilde / 1000) * fs + charSpacing) * horizScaling;
        }        

        letterWidth *= horizontalDeviceScale;

        return letterWidth;
    }

    /**
     * Glyph height in text space times the vertical device scale; character spacing is not added.
     * Example: height 700, fs 10, scale 1 gives 7.
     */
    public double getScaledCharHeight(byte[] encodedStr) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        double characterHeight = 0.0;

        if (isType3Font)
        {
            characterHeight = font.getGlyphHeight(encodedStr) * fontMatrix.getd() * fs;
        }
        else
        {
            characterHeight = (font.getGlyphHeight(encodedStr) / 1000) * fs;
        }

        characterHeight *= verticalDeviceScale;

        return characterHeight;
    }

    /**
     * Top of the glyph box in font units: the larger of the bbox top and the font ascent. For
     * example, top 900 and ascent 750 give 900. Without a bbox the result is 0, whatever the
     * ascent.
     */
    private double getBoundingAscent() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        ASRectangle bbox = font.getBBox();
        if (bbox == null)
        {
            return 0.0;
        }
        double bboxTop = bbox.top();
        double fontAscent = font.getAscent();
        double unScaledDeviceSpaceTop = (bboxTop > fontAscent) ? bboxTop : fontAscent;
        return unScaledDeviceSpaceTop;
    }

    /**
     * Bottom of the glyph box in font units: the smaller of the bbox bottom and the font descent.
     * For example, -250 and -200 give -250. Without a bbox the result is 0.
     */
    private double getBoundingDescent() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        ASRectangle bbox = font.getBBox();
        if (bbox == null)
        {
            return 0.0;
        }

        double bboxBottom = bbox.bottom();
        double fontDescent = font.getDescent();
        double unScaledDeviceSpaceBottom = (bboxBottom < fontDescent) ? bboxBottom : fontDescent;
        return unScaledDeviceSpaceBottom;
    }


    /**
     * Absolute bbox width in font units; for example, left -100 and right 900 give 1000. The
     * vertical-mode rectangles center on x=0 using half of it.
     */
    private double getBoundingWidth() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        ASRectangle bbox = font.getBBox();
        if (bbox == null)
        {
            return 0.0;
        }
        return Math.abs(bbox.right() - bbox.left());
    }

    /**
     * Font size mapped to device space along the text y axis.
     */
    public double getScaledFontSizeVertical()
    {
        return (fs * verticalDeviceScale);
    }

    /**
     * Font size mapped to device space along the text x axis; horizontal scaling is not included.
     */
    public double getScaledFontSizeHorizontal()
    {
        return (fs * horizontalDeviceScale);
    }


    /**
     * Recomputed from the stored text matrix and GState on each call; initialize() caches the
     * result in textSpaceToDeviceSpaceCTM.
     */
    public ASMatrix getTextSpaceToDeviceSpaceCTM()
    {
    	return textMatrix.concat(getGState().getCTM());
    }

    /**
     * True when either off-diagonal entry of the text-to-device matrix is nonzero, which covers
     * both rotation and shear.
     */
    public boolean isRotatedOrSkewed()
    {
        return (textSpaceToDeviceSpaceCTM.getb() != 0 || textSpaceToDeviceSpaceCTM.getc() != 0);
    }

    /**
     * Compares the cached baseline angle, in radians, with π/2 in absolute value; a difference
     * under 0.0001 counts as perpendicular, in either direction.
     */
    public boolean isTextPerpendicularToWritingDirection()
    {
        double degrees = Math.abs(Math.abs(getTsBaselineAngle()) - Math.PI / 2);
        if (degrees < .0001) return true;
        return false;
    }


    // ---------------------------------------------------------------------------
    //
    // GEOMETRY
    //
    // ---------------------------------------------------------------------------

    private void layoutCharacters() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // initialize() is the only caller, so this guard keeps the lists from being rebuilt.
        if (layoutDone) return;

        if (isHorizontalWritingMode())
            layoutHorizontal();
        else
            layoutVertical();

        layoutDone = true;
    }

    /**
     * Splits bytes into per-character entries. Each entry is a List whose element 0 is the encoded
     * bytes; with segment=true, element 1 is an int[] of Unicode code points. Simple fonts use the
     * cache when it is enabled.
     */
    protected List getCharCodesFromFont(byte[] charCode, boolean segment) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
    	try
        {
            if(font instanceof PDFFontSimple)
            {
            	if(fontDataCache.isEnabled())
            	{
            		return fontDataCache.getPDFSimpleFontData((PDFFontSimple)font).getCharCodes(charCode, segment, (PDFFontSimple)font);
            	}
            }
            return font.getCharCodes(charCode, segment);
        }
        catch (PDFIOException e)
        {
        	throw e;
        }
    }

    /**
     * Walks the segments along the text x axis. Numbers move the pen, and each character records
     * its start, end and spacing-end offsets in unscaled text space. Kept characters get
     * device-space endpoints and a PDFCharacter. totalXShift finishes at the run's full advance.
     */
    private void layoutHorizontal() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        characters = new ArrayList<PDFCharacter>();
        startOffsets = new ArrayList<Double>();
        endOffsets = new ArrayList<Double>();
        spacingEnds = new ArrayList<Double>();

        //Distances between text space origin and the end of the text run.
        totalXShift = 0.0;
        totalYShift = 0.0;

        double dx_ts;
        double aa =0.0, bb = 0.0;
        double theWidth, charShift;
        int index = 0;

        double charEnd;
        Iterator iter = segments.iterator();
        ASCoordinate A;
        ASCoordinate B;

        char[] str_actualText = null;
        // Actual text is ignored in position-only mode.
        String tmpStr_ActualText = processOnlyCharacterPosition() ? null : getActualTextString();
        if (tmpStr_ActualText != null)
        	str_actualText = tmpStr_ActualText.toCharArray();

        while (iter.hasNext())
        {
            Object item = iter.next();
            if (item instanceof ASNumber)
            {
                // A number n moves the pen by -n/1000 × scaledFontSize. Example: -250 with fs 10
                // at 100% moves it 2.5 forward; a positive number moves it back.
                dx_ts = ((ASNumber)item).intValue();

                dx_ts = (-dx_ts / 1000);
                totalXShift += dx_ts * scaledFontSize;
            }
            else if (item instanceof ASString)
            {
                List unicodeList;
                // Unicode code points are requested only when they will be used: for character
                // objects, or for the word-spacing test.
                if (processOnlyCharacterPosition() && scaledWordSpacing == 0)
                    unicodeList = getCharCodesFromFont(((ASString)item).getBytes(), false);
                else
                    unicodeList = getCharCodesFromFont(((ASString)item).getBytes(), true);

                // With actual text, the whole string becomes a single character.
                int ssize = 0;
                // With actual text, each string segment yields one character. Its bytes come from
                // the first entry and its width is the sum over all entries.
                if (tmpStr_ActualText != null)
                	ssize = 1;
                else
                	ssize = unicodeList.size();

                for (int i = 0; i < ssize; i ++)
                {
                    byte[] encodedBytes = (byte[])((List)unicodeList.get(i)).get(0);
                    int[] code = null; 
                    
                    // This condition is exactly the one under which segment=true was passed, so
                    // element 1 is present whenever it is read here.
                    if (tmpStr_ActualText == null && (!processOnlyCharacterPosition() || scaledWordSpacing != 0))
                    	code = (int[])((List)unicodeList.get(i)).get(1);
                    else
                    {
                        // Code points come from the actual text's UTF-16 chars one by one, so a
                        // surrogate pair becomes two entries. In position-only mode the array is
                        // empty.
                        code = new int[str_actualText==null?0:str_actualText.length];
                        for (int c = 0; c < code.length; c ++)
                            code[c] = str_actualText[c];
                    }

                    if (totalXShift < aa) aa = totalXShift;

                    // Start offset of this glyph, before its advance.
                    startOffsets.add(index, new Double(totalXShift));
                    A = new ASCoordinate(totalXShift, 0.0);

                    if (tmpStr_ActualText != null)
                    {
                        theWidth = 0;
                        for (int j = 0; j < unicodeList.size(); j ++)
                        {
                            byte[] enc = (byte[])((List)unicodeList.get(j)).get(0);
                            theWidth += glyphWidthInTextSpace(enc);
                        }
                    }
                    else
                    {
                        theWidth = glyphWidthInTextSpace(encodedBytes);
                    }

                    // Example: width 0.5 (500/1000) with scaledFontSize 12 moves the pen from 0 to
                    // 6, which is recorded as the end offset.
                    totalXShift += theWidth * scaledFontSize;
                    charShift = 0;
                    charEnd = totalXShift;
                    B = new ASCoordinate(totalXShift, 0.0);
                    endOffsets.add(index, new Double(charEnd));

                    if (totalXShift > bb) bb = totalXShift;

                    // Character spacing follows every glyph. Word spacing is added as well when
                    // the code points form a single space separator. Example: Tc 1 and Tw 3 after
                    // the glyph above give a spacing end of 10.
                    totalXShift += scaledCharSpacing;

                    if (code != null && this.isSpace(code))
                        totalXShift += scaledWordSpacing;

                    spacingEnds.add(index, new Double(totalXShift));

                    if (!processOnlyCharacterPosition()) 
                    {
                        PDFCharacter pdfChar;
                        // Both ends of the glyph's advance, on the baseline, mapped to device
                        // space for the clip test and the PDFCharacter.
                        ASCoordinate AD = A.transform(textSpaceToDeviceSpaceCTM);
                        ASCoordinate BD = B.transform(textSpaceToDeviceSpaceCTM);

                        // only characters inside the clipping path are kept
                        if (isInsideClip(AD, BD)) {
                        	// The index advances only for kept characters, so PDFCharacter indices
                        	// are consecutive among those kept.
                        	pdfChar = new PDFCharacter(this, index++, encodedBytes, code, AD, BD, characterIdGenerator.getNewCharacterID());
                        	pdfChar.setUnicodeString(new String(code, 0, code.length));
                        	characters.add(pdfChar);
                        }
                    }
                    else
                    {
                    	// Position-only mode numbers every glyph but creates no PDFCharacter
                    	// objects.
                    	index++;
                    }
                }
            }
        }
    }

    /**
     * Converts a glyph width to text space per unit font size: × a for Type 3 fonts, /1000
     * otherwise. For example, 500 becomes 0.5.
     */
    private double glyphWidthInTextSpace(byte[] enc) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        double theWidth = 0;
        if (isType3Font)
            theWidth = getGlyphWidth(enc) * fontMatrix.geta();
        else
            theWidth = (getGlyphWidth(enc) / 1000);
        return theWidth;
    }

    /**
     * Both device-space endpoints must lie inside the clipping path, so a glyph crossing the clip
     * edge is dropped.
     */
    private boolean isInsideClip(ASCoordinate a, ASCoordinate b){
    	if(gState.pointInsideClippingPath(a) && gState.pointInsideClippingPath(b))
    		return true;
    	
    	return false;
    }
    /**
     * Same walk as layoutHorizontal, but along the text y axis. Numbers move by -n/1000 × fs
     * without horizontal scaling, and each glyph advances by its height × fs. The spacing terms
     * are the scaled values that horizontal layout uses.
     */
    private void layoutVertical() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        characters = new ArrayList<PDFCharacter>();
        startOffsets = new ArrayList<Double>();
        endOffsets = new ArrayList<Double>();
        spacingEnds = new ArrayList<Double>();
        double dy_ts;
        double theWidth;
        double aa = 0.0, bb = 0.0;  
        int index = 0;
        double charEnd;
        ASCoordinate A;
        ASCoordinate B;
        totalXShift = 0.0; 
        totalYShift = 0.0;
        
        char[] str_actualText = null;
        int str_actualTextLen = 0;
        String tmpStr_ActualText = processOnlyCharacterPosition() ? null : getActualTextString();
        if (tmpStr_ActualText != null)
        {
        	str_actualText = tmpStr_ActualText.toCharArray();
        	str_actualTextLen = str_actualText.length;
        }

        for (Iterator it = segments.iterator(); it.hasNext();)
        {
            int cvalue = 0;
            Object item = it.next();
            if (item instanceof ASNumber) {
                dy_ts = ((ASNumber)item).intValue();
                dy_ts = (-dy_ts / 1000);
                // Example: -500 with fs 10 moves the pen 5 along y.
                totalYShift += dy_ts * fs;
            } else if (item instanceof ASString) {
                List unicodeList ;
                if (processOnlyCharacterPosition() && scaledWordSpacing == 0)
                    unicodeList = getCharCodesFromFont(((ASString)item).getBytes(), false);
                else
                    unicodeList = getCharCodesFromFont(((ASString)item).getBytes(), true);
                
                // With actual text, the whole string becomes a single character.
                int ssize = 0;
                // With actual text, each string segment again becomes one character; here its
                // advance comes from the first entry's height only.
                if (tmpStr_ActualText != null)
                	ssize = 1;
                else
                	ssize = unicodeList.size();

                for (int i = 0; i < ssize; i ++)
                {
                    byte[] enCharCode = (byte[])((List)unicodeList.get(i)).get(0);
                    int[] code = null;
                    
                    if (tmpStr_ActualText == null && (!processOnlyCharacterPosition() || scaledWordSpacing != 0))
                    	code = (int[])((List)unicodeList.get(i)).get(1);
                    else
                    {
                        code = new int[str_actualTextLen];
                        for (int c = 0; c < str_actualTextLen; c ++)
                            code[c] = str_actualText[c];
                    }

                    if (totalYShift > aa) aa = totalYShift;

                    startOffsets.add(index, new Double(totalYShift));
                    A = new ASCoordinate(0.0, totalYShift);

                    if (isType3Font)
                    {
                        // Type 3 heights use the font matrix's d entry; other fonts divide by
                        // 1000. Example: height 1000 with fs 10 advances 10.
                        theWidth = glyphHeight(enCharCode) * fontMatrix.getd();
                    } else
                    {
                        theWidth = glyphHeight(enCharCode) / 1000.0;
                    }
                    totalYShift += theWidth * fs;
                    charEnd = totalYShift;
                    B = new ASCoordinate(0.0, totalYShift);
                    endOffsets.add(index, new Double(charEnd));

                    if (totalYShift < bb)
                        bb = totalYShift;

                    totalYShift += scaledCharSpacing;

                    // Word spacing is applied after single space separators, as in horizontal
                    // layout.
                    if (code != null && this.isSpace(code))
                        totalYShift += scaledWordSpacing;

                    spacingEnds.add(index, new Double(totalYShift));

                    if (!processOnlyCharacterPosition()) 
                    {
                        PDFCharacter pdfChar;
                        ASCoordinate AD = A.transform(textSpaceToDeviceSpaceCTM);
                        ASCoordinate BD = B.transform(textSpaceToDeviceSpaceCTM);

                        // only characters inside the clipping path are kept
                        if (isInsideClip(AD, BD)) {
                        	// Kept characters get consecutive indices, as in horizontal layout.
                        	pdfChar = new PDFCharacter(this, index++, enCharCode, code, AD,  BD, characterIdGenerator.getNewCharacterID());
                        	pdfChar.setUnicodeString(new String(code, 0, code.length));
                        	characters.add(pdfChar);
                        }
                    } 
                    else
                    	index++;
                }
            }
        }
    }

    /**
     * Hook for subclasses. Returning true skips actual text and PDFCharacter creation, and when
     * word spacing is 0 it also skips Unicode splitting. Here it is always false.
     */
    protected boolean processOnlyCharacterPosition()
    {
        return false;
    }

    /**
     * Text-space box of the glyph at position index in the offset lists. Horizontally it spans
     * start to end in x and the scaled descent to ascent in y; for example, ascent 900, descent
     * -250 and fs 10 give y from -2.5 to 9. Vertically it spans ±half the bbox width in x and end
     * to start in y.
     */
    public ASRectangle getRectangleForCharCodeIndex(int index) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        double ts_bboxTopScaled, ts_bboxBottomScaled, ts_bboxWidthScaled2;
        if (isHorizontalWritingMode())
        {
            if (isType3Font)
            {
                double scale = fontMatrix.getd();
                ts_bboxTopScaled = getBoundingAscent() * scale * fs;
                ts_bboxBottomScaled = getBoundingDescent() * scale * fs;
            } else
            {
                ts_bboxTopScaled = ((getBoundingAscent()) / 1000) * fs;
                ts_bboxBottomScaled = (getBoundingDescent() / 1000) * fs;
            }

            ASCoordinate A = new ASCoordinate((double)startOffsets.get(index), ts_bboxBottomScaled);
            ASCoordinate B = new ASCoordinate((double)endOffsets.get(index), ts_bboxTopScaled);
            ASRectangle tsCharacterBounds = new ASRectangle(A, B);
            return tsCharacterBounds;
        } else
        {
            if (isType3Font)
            {
                // Type 3 vertical widths use the a entry, while the horizontal extents use d.
                ts_bboxWidthScaled2 = getBoundingWidth() * fontMatrix.geta() / 2.0 * fs;
            } else
            {
                ts_bboxWidthScaled2 = ((getBoundingWidth() / 1000) / 2) * fs;
            }

            ASCoordinate A = new ASCoordinate(-ts_bboxWidthScaled2, (double)endOffsets.get(index));
            ASCoordinate B = new ASCoordinate(ts_bboxWidthScaled2, (double)startOffsets.get(index));
            ASRectangle tsCharacterBounds = new ASRectangle(A, B);
            return tsCharacterBounds;
        }
    }
    
    /*  Function to get the rectangle bound of the entire run
     */
    public ASRectangle getRectangleForTextRun(boolean gettingTSRectFirstTSFullRun, boolean apply_extended_bounds
    										) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // Each laid-out glyph adds one entry to every offset list, so these sizes match.
        int curr = spacingEnds.size();
        int endlast = endOffsets.size();

        double ts_bboxTopScaled, ts_bboxBottomScaled, ts_bboxWidthScaled2;

        if (isHorizontalWritingMode())
        {
            if (isType3Font)
            {
                double scale = fontMatrix.getd();
                ts_bboxTopScaled = getBoundingAscent() * scale * fs;
                ts_bboxBottomScaled = getBoundingDescent() * scale * fs;
            } else
            {
                ts_bboxTopScaled = ((getBoundingAscent()) / 1000) * fs;
                ts_bboxBottomScaled = (getBoundingDescent() / 1000) * fs;
            }

            if (gettingTSRectFirstTSFullRun)
            {
            	ASCoordinate A = new ASCoordinate((double)startOffsets.get(0), ts_bboxBottomScaled);
                ASCoordinate B = null;
                if (apply_extended_bounds)
                {
                    B = new ASCoordinate((double)spacingEnds.get(curr-1), ts_bboxTopScaled);
                } else
                {
                    B = new ASCoordinate((double)endOffsets.get(endlast-1), ts_bboxTopScaled);
                }
                return new ASRectangle(A, B);
            }
            else
                return computeHorizontalRectangle (0, endlast, false, ts_bboxTopScaled, ts_bboxBottomScaled);
        }
        //vertical
        else
        {
            if (isType3Font)
            {
                ts_bboxWidthScaled2 = getBoundingWidth() * fontMatrix.geta() / 2.0 * fs;
            } else
            {
                ts_bboxWidthScaled2 = ((getBoundingWidth() / 1000) / 2) * fs;
            }

            // Vertical runs are centered on x=0 with half the bbox width on each side.
            double llx = -ts_bboxWidthScaled2, urx = ts_bboxWidthScaled2;

            if (gettingTSRectFirstTSFullRun)
            {
            	ASCoordinate A = new ASCoordinate(urx , (double)startOffsets.get(0));
            	ASCoordinate B = null;
                if (apply_extended_bounds)
                {
                    B = new ASCoordinate(llx, (double)spacingEnds.get(curr-1));
                } else
                {
                    B = new ASCoordinate(llx, (double)endOffsets.get(endlast-1));
                }
                // The corner order puts llx first, so A and B are passed swapped.
                return new ASRectangle(B, A);
            } else
            {
                return computeVerticalRectangle (0, endlast, false, llx, urx);
            }
        }
    }
    
    /**
     * Scans charCount entries from index and keeps the smallest start, largest end and largest
     * spacing end. Backward position adjustments can make a later glyph start before an earlier
     * one. Example: starts 0,6; ends 6,12; spacing ends 7,13 give x 0..12, or 0..13 when extended.
     * index+charCount must not exceed the list size.
     */
    private ASRectangle computeHorizontalRectangle
    (
        int index,
        int charCount,
        boolean apply_extended_bounds,
        double ts_bboxTopScaled,
        double ts_bboxBottomScaled
    ) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        double startMin = (double)startOffsets.get(index);
        double endMax = (double)endOffsets.get(index);
        double spaceEndMax = spacingEnds.get(index);
        if (charCount > 1)
        {
            for (int i = index + 1; i < index + charCount; i ++)
            {
                if ((double)startOffsets.get(i) < startMin)
                    startMin = (double)startOffsets.get(i);
                if ((double)endOffsets.get(i) > endMax)
                    endMax = (double)endOffsets.get(i);
                if ((double)spacingEnds.get(i) > spaceEndMax)
                    spaceEndMax = (double)spacingEnds.get(i);
            }
        }
        if (!apply_extended_bounds) {
            ASCoordinate A = new ASCoordinate(startMin, ts_bboxBottomScaled);
            ASCoordinate B = new ASCoordinate(endMax, ts_bboxTopScaled);
            return new ASRectangle(A, B);
        } else {
            ASCoordinate A = new ASCoordinate(startMin, ts_bboxBottomScaled);
            ASCoordinate B = new ASCoordinate(spaceEndMax, ts_bboxTopScaled);
            return new ASRectangle(A, B);
        }
    }

    /**
     * Vertical counterpart: it keeps the largest start and the smallest end and spacing end, so
     * the run extends from startMax down to endMin. With extension the lower edge is the smallest
     * spacing end.
     */
    private ASRectangle computeVerticalRectangle
    (
        int index,
        int charCount,
        boolean apply_extended_bounds,
        double llx,
        double urx
    ) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        double startMax = (double)startOffsets.get(index);
        double endMin = (double)endOffsets.get(index);
        double spaceEndMin = (double)spacingEnds.get(index);
        
        if (charCount > 1)
        {
            for (int i = index + 1; i < index + charCount; i ++)
            {
                if ((double)startOffsets.get(i) > startMax)
                    startMax = (double)startOffsets.get(i);
                if ((double)endOffsets.get(i) < endMin)
                    endMin = (double)endOffsets.get(i);
                if ((double)spacingEnds.get(i) < spaceEndMin)
                    spaceEndMin = (double)spacingEnds.get(i);
            }
        }
        if (!apply_extended_bounds) {
            ASCoordinate A = new ASCoordinate(llx, endMin);
            ASCoordinate B = new ASCoordinate(urx , startMax);
            return new ASRectangle(A, B);
        } else {
            ASCoordinate A = new ASCoordinate(llx, spaceEndMin);
            ASCoordinate B = new ASCoordinate(urx , startMax);
            return new ASRectangle(A, B);
        }
    }
    
    /**
     * Text-space quad over charCount glyphs from index: the font's vertical extents (horizontal
     * mode) or half-width (vertical mode) scaled by fs, combined with the offset scan above.
     */
    public ASQuad getTextSpaceBoundingQuad(int index, int charCount, boolean apply_extended_bounds
                                          ) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        if (isHorizontalWritingMode())
        {
            double A0, B0;

            if (isType3Font)
            {
                double M22 = fontMatrix.getd();

                A0 = getBoundingAscent() * M22 * fs;

                B0 = getBoundingDescent() * M22 * fs;
            }
            else
            {
                A0 = ((getBoundingAscent()) / 1000) * fs;

                B0 = (getBoundingDescent() / 1000) * fs;
            }
            // The ascent is passed as the top and the descent as the bottom, matching the
            // parameter order.
            ASRectangle rect = computeHorizontalRectangle (index, charCount, apply_extended_bounds, A0, B0);
            ASQuad quad = new ASQuad(rect);
            return quad;
        } else
        {
            double shift;
            if (isType3Font)
            {
                shift = getBoundingWidth() * fontMatrix.geta() / 2.0 * fs;
            } else
            {
                shift = ((getBoundingWidth() / 1000) / 2) * fs;
            }
            ASRectangle rect = computeVerticalRectangle (index, charCount, apply_extended_bounds, -shift, shift);
            ASQuad quad = new ASQuad(rect);
            return quad;
        }
    }

    public ASQuad getTextSpaceBoundingQuadMin() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // Tight quad: covers charCount() entries from 0 up to the end offsets, without trailing
        // spacing.
        return getTextSpaceBoundingQuad(0, charCount(), false);
    }

    public ASQuad getTextSpaceBoundingQuadMax() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // Loose quad: same range, but extended to the spacing ends, so trailing character and word
        // spacing is included.
        return getTextSpaceBoundingQuad(0, charCount(), true);
    }

    @Override
    public List<ASQuad> getBoundingQuadsMin() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // A single quad for the whole run, mapped from text space to device space.
        ArrayList<ASQuad> tsBoundingQuads = new ArrayList<ASQuad>(1);        
        tsBoundingQuads.add(getTextSpaceBoundingQuadMin().transform(textSpaceToDeviceSpaceCTM));
        return tsBoundingQuads;
    }

    @Override
    public List<ASQuad> getBoundingQuadsMax() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        ArrayList<ASQuad> tsBoundingQuads = new ArrayList<ASQuad>(1);        
        tsBoundingQuads.add(getTextSpaceBoundingQuadMax().transform(textSpaceToDeviceSpaceCTM));
        return tsBoundingQuads;
    }
    
    /**
     * Determines if the int[] array of Unicodes constitutes a space
     * character, based on the Unicode character type.
     *
     * @param unicodes
     *            the Unicode code points
     * @return <code>true</code> if the code points represent a space,
     *         <code>false</code> otherwise
     */
    public boolean isSpace(int[] unicodes)
    {
        // Example: U+0020 and U+00A0 are space separators and count, while a tab (a control
        // character) does not. Two code points never count. A null array is not checked here;
        // layout checks for null before calling.
        if (unicodes.length != 1)
        {
            return false; // space is a single Unicode
        }

        return Character.getType(unicodes[0]) == Character.SPACE_SEPARATOR;
    }

    /**
     * Determines if the int[] array of Unicodes constitutes a single
     * combining mark.
     */
    public boolean isMe(int[] unicodes)
    {
    	// Null or anything other than exactly one code point returns false. Otherwise enclosing,
    	// non-spacing and combining spacing marks return true; for example, U+0301 is a
    	// non-spacing mark.
    	if (unicodes == null)
    		return false;
    	
        if (unicodes.length != 1)
        {
            return false;
        }

        final int type = Character.getType(unicodes[0]);
        return type == Character.ENCLOSING_MARK||
                type == Character.NON_SPACING_MARK||
                type == Character.COMBINING_SPACING_MARK;
    }

    public static boolean isCharacterRTL(int[] cps)
    {
    	// Only the first code point decides. Right-to-left and Arabic letter directionality count,
    	// as do the RLE and RLO embedding controls; for example, U+05D0 is right-to-left. Null and
    	// empty arrays return false.
    	if (cps == null) return false;
        if (cps.length == 0)
        {
            return false;
        }

        final byte dir = Character.getDirectionality(cps[0]);
        return
        	(
                dir == Character.DIRECTIONALITY_RIGHT_TO_LEFT ||
                dir == Character.DIRECTIONALITY_RIGHT_TO_LEFT_ARABIC ||
                dir == Character.DIRECTIONALITY_RIGHT_TO_LEFT_EMBEDDING ||
                dir == Character.DIRECTIONALITY_RIGHT_TO_LEFT_OVERRIDE
           );       
    }

    public ASMatrix getTextMatrix()
    {
        // Returns the run's own matrix object.
        return textMatrix;
    }

    public TextState getTextState()
    {
        return textState;
    }


    public GState getGState()
    {
        return gState;
    }

    public ActualText getActualText()
    {
        return actualText;
    }

    public String getActualTextString()
    {
        // Null when the run has no ActualText.
        return actualText == null ? null : actualText.getActualTextString();
    }
    
    public ArrayList <Double> getSpacingEnds(){
    	// Returns the live spacing-end list built by layout.
    	return spacingEnds;
    }
    
    public double getTotalXShift(){
    	// After layout: the pen position in x where horizontal layout ended, including spacing and
    	// adjustments; it stays 0 in vertical mode.
    	return totalXShift;
    }
    
    public double getTotalYShift(){
    	// After layout: the pen position in y where vertical layout ended; it stays 0 in
    	// horizontal mode.
    	return totalYShift;
    }
    
    public boolean ignoreErrors()
    {
        return ignoreErrorsFlag;
    }
    
    private double getGlyphWidthFromFont(PDFFont font, byte[] encodedStr) throws PDFIOException, PDFInvalidDocumentException, PDFSecurityException
    {
    	// With the cache enabled, simple fonts look up the width by the single integer char code
    	// that PDFCMapUtils derives from all the bytes. Other fonts, or a disabled cache, ask the
    	// font with the raw bytes.
    	if(font instanceof PDFFontSimple && fontDataCache.isEnabled())
    	{
    		long charCode = PDFCMapUtils.getCharCode(encodedStr);
    		return fontDataCache.getPDFSimpleFontData((PDFFontSimple)font).getGlyphWidth((int)charCode, (PDFFontSimple) font);
    	}
    	else
    		return font.getGlyphWidth(encodedStr);
    }
}
