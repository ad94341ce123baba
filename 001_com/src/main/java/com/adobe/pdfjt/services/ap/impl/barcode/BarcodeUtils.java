/*
 * Fits one line of text into a rectangle and writes it into a PDF content stream. writeFittedText
 * is the entry point: it picks a font size by bisection in computeFontSize, selects the font
 * through the resource name Helv, and then has writeTextAt position, centre and show the text.
 * Widths for both fitting and centring come from the built-in Helvetica metrics, which are loaded
 * on first use and kept in a soft-reference cache that is refilled if the JVM reclaims it. The
 * bytes shown come from the character codes of the supplied font. When measuring for centring,
 * trailing spaces and break or combining characters are left out of the width; they are found by a
 * classifier that maps a character's high byte through lineBreakIndex to a slice of the sorted
 * rangeTable and binary-searches that slice.
 */
package com.adobe.pdfjt.services.ap.impl.barcode;

import com.adobe.fontengine.font.Base14;
import com.adobe.fontengine.font.FontData;
import com.adobe.fontengine.font.FontImpl;
import com.adobe.fontengine.font.FontLoadingException;
import com.adobe.fontengine.font.InvalidFontException;
import com.adobe.fontengine.font.UnsupportedFontException;
import com.adobe.pdfjt.core.exceptions.PDFFontException;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidParameterException;
import com.adobe.pdfjt.core.exceptions.PDFParseException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.types.ASHexString;
import com.adobe.pdfjt.core.types.ASName;
import com.adobe.pdfjt.core.types.ASRectangle;
import com.adobe.pdfjt.pdf.content.InstructionFactory;
import com.adobe.pdfjt.pdf.contentmodify.ContentWriter;
import com.adobe.pdfjt.pdf.graphics.font.PDFFontSimple;

import java.lang.ref.SoftReference;

/**
 * Package-private holder of static helpers only; every field is static and shared by all callers.
 */
class BarcodeUtils
{
    
    /**
     * Name given to the Tf operator; it must resolve to a font in the resources of the stream
     * being written, and this class does not create that mapping.
     */
    private static final ASName fontResourceName = ASName.create("Helv");

    /**
     * Returns the Helvetica metrics used by measureWidth, loading them again whenever the soft
     * reference is empty. The three font-engine failures are rethrown as PDFFontException so
     * callers handle one exception type.
     */
    private static FontData getHelveticaFontData() throws PDFFontException 
    {
        // get() yields null both before the first load, because the field starts as a reference to
        // null, and after the garbage collector has cleared it.
        FontData helveticaFontData = fontDataCache.get();
        if (helveticaFontData == null) 
        {
            try {
                // Base14.helveticaRegular is cast to FontImpl because getFontData is reached
                // through that type.
                helveticaFontData = ((FontImpl)Base14.helveticaRegular).getFontData();
                // Storing a fresh reference lets later calls reuse this object for as long as it
                // stays softly reachable, so a long string is not reloaded once per character.
                fontDataCache = new SoftReference<>(helveticaFontData);
            }
            catch (InvalidFontException ife)
            {
                throw new PDFFontException(ife);
            }
            catch (UnsupportedFontException ufe)
            {
                throw new PDFFontException(ufe);
            }
            catch (FontLoadingException fle)
            {
                throw new PDFFontException(fle);
            }
        }
        return helveticaFontData;        
    }

    // Held through a SoftReference, so the JVM can reclaim the FontData if needs be
    private static SoftReference<FontData> fontDataCache = new SoftReference<>(null);
                                             
    /**
     * Lower bound of the size search, and the size writeFittedText falls back to when
     * computeFontSize returns -1.
     */
    private static double minFontSize = 4;
    /**
     * Upper bound of the size search; computeFontSize returns it directly when the text fits even
     * at this size.
     */
    private static double maxFontSize = 144;


    /**
     * Writes text at the given font size.
     */
    private static void writeText(String text, 
        PDFFontSimple fontInfo,
        ASRectangle rect, 
        double fontSize,
        ContentWriter writer) 
        throws PDFIOException, 
        PDFInvalidDocumentException, 
        PDFSecurityException,
        PDFParseException, 
        PDFInvalidParameterException,
        PDFFontException
    {
        // Simple delegation: the font size must already be set with a Tf before this point,
        // because writeTextAt emits no font operator of its own.
        writeTextAt(text, fontInfo, rect, fontSize, writer);
    }

    /**
     * Fits and writes text.
     * 
     * @param writer the content stream writer.
     * @param text the text to write
     * @param fontInfo the configured font.
     * @param rect the bounding box in which to write the text. 
     * @throws PDFIOException if an I/O error occurs writing the text.
     * @throws PDFInvalidDocumentException if an problem occurs using the font. 
     * @throws PDFSecurityException @ignore
     * @throws PDFParseException @ignore
     * @throws PDFInvalidParameterException @ignore
     * @throws PDFFontException @ignore
     */
    static void writeFittedText(ContentWriter writer,
        String text,
        PDFFontSimple fontInfo, 
        ASRectangle rect) 
        throws PDFIOException, 
        PDFInvalidDocumentException, 
        PDFSecurityException, 
        PDFParseException, 
        PDFInvalidParameterException,
        PDFFontException
    {
        // A tolerance of 1/16 ends the bisection once the bracket of candidate sizes is narrower
        // than 0.0625 units of font size.
        double fontSize = computeFontSize(text, fontInfo, rect.width(), 
            rect.height(), 1 / 16.0);
        // -1 means the text is too wide even at size 4; it is then drawn at size 4 anyway and may
        // spill outside rect.
        if (fontSize < 0)
        {
            fontSize = minFontSize;
        }

        // The Tf must come before the Tj that writeTextAt writes, so these two steps cannot be
        // swapped. No begin-text or end-text operator is written anywhere in this class.
        writer.write(InstructionFactory.newTextFont(fontResourceName, fontSize));
        // Passes the same size that went into Tf, so the line height and centring are computed for
        // the size actually drawn.
        writeText(text, fontInfo, rect, fontSize, writer);
    }

    /** 
     * Writes text, centering horizontally in the given rectangle.
     */
    private static void writeTextAt(String text,
        PDFFontSimple fontInfo, 
        ASRectangle rect,                     
        double fontSize,
        ContentWriter writer) 
        throws PDFIOException, 
        PDFInvalidDocumentException,        
        PDFSecurityException, 
        PDFParseException, 
        PDFInvalidParameterException,
        PDFFontException
    {

        // Only the height of the font bounding box is used, as the line height; its width and
        // origin play no part.
        ASRectangle bbox = fontInfo.getBBox();
        // The font bounding box height is used as the line height
        double fontHeight = bbox.height();                        
        double targetWidth = rect.width(); 
        // Bounding box height is scaled from 1000-unit glyph space to the font size; for example,
        // size 10 with a box 1000 units tall gives a line height of 10.
        double lineHeight = fontSize * (fontHeight / 1000.0);
        // This is the descent at a font size of 1; it enters only the short-rectangle adjustment
        // below.
        double descent = fontInfo.getDescent() / 1000.0;
        // By default the baseline is placed one line height below the top edge of the rectangle.
        double yShift = rect.top();
        // When the rectangle is shorter than one line, the start point is raised. Example: bottom
        // 0, top 8, line height 10 and descent -0.2 give yShift = 8 + 2 + 0.2 = 10.2, so the
        // baseline lands at 0.2. Without the raise it would sit at -2, below the rectangle.
        if ((rect.top() - rect.bottom()) < lineHeight) 
        {
            // The rectangle is shorter than a line, so shift the text up to fit
            yShift += lineHeight - (rect.top() - rect.bottom()) - descent;
        }        
        // Td moves relative to the start of the current text line, so these values are absolute
        // page coordinates only if the line matrix is at the origin when this runs.
        writer.write(
            InstructionFactory.newTextPosition(rect.left(), 
                yShift - lineHeight));

        // Width comes from Helvetica metrics with trailing spaces and break characters left out,
        // so those characters do not pull the visible text off centre.
        double textWidth = fontSize * textWidth(text, false); 
        // Half the spare width. For example, a rectangle 100 wide and text 60 wide give a shift of
        // 20. Text wider than the rectangle gives a negative shift, so it overflows equally on
        // both sides.
        double shiftx = (targetWidth - textWidth) / 2; 
        // Sets the leading to the line height; the single Tj written below does not use it.
        writer.write(InstructionFactory.newTextLeading(lineHeight));
        // A second Td is needed only when the text is not already flush; this one is relative to
        // the point set just above.
        if (shiftx != 0)
        {
            writer.write(InstructionFactory.newTextPosition(shiftx, 0));
        }
                
        // One code per UTF-16 char, so a surrogate pair becomes two codes. The codes come from
        // fontInfo, not from the Helvetica data used to measure width.
        int[] codes = new int[text.length()];
        for (int j = 0; j < text.length(); ++j)
        {
            int c = text.charAt(j);
            // Each char is mapped through the supplied font's encoding to the code that the font's
            // glyph selection expects.
            codes[j] = fontInfo.getCharCode((char)c);
        }
         
        // The codes go out as one hex string operand of a single Tj, drawing the whole text on one
        // line.
        writer.write(InstructionFactory.newShowText(new ASHexString(
            codes, 1, 0)));
    }

    /**
     * Searches by bisection for the largest font size at which the text fits
     * the given width and height; returns -1 if it is too wide even at the
     * minimum size.
     */
    private static double computeFontSize(
        String text,
        PDFFontSimple fontInfo,
        double width,
        double height,
        double interpolationTolerance)
        throws PDFInvalidDocumentException,
        PDFIOException,
        PDFSecurityException,
        PDFFontException                
    {
        // A zero tolerance falls back to 1/16.
        if (interpolationTolerance == 0.0) 
        {
            interpolationTolerance = 1.0 / 16.0;
        }
                
        // Despite their names, hLow holds the text height and hHigh the text width at the current
        // trial size.
        double hLow = 0.0; 
        double hHigh = 0.0; 
        // The post-decrement test stops the loop on the 33rd pass at the latest, even if the
        // bracket has not closed.
        int numIterations = 32;

        // As in writeTextAt, line height is bounding-box height times size divided by 1000.
        ASRectangle bbox = fontInfo.getBBox();
        // The font bounding box height is used as the line height
        double fontHeight = bbox.height();        
        double targetHeight = height;
        double targetWidth = width;
        
        double low = minFontSize; 
        // Starting one tolerance above the maximum lets low get within reach of 144 before the
        // bracket closes; any overshoot past 144 is clamped at the end.
        double high = maxFontSize + interpolationTolerance;
        
        // Width per unit of font size with trailing spaces counted, so the fit reserves room for
        // them even though centring ignores them.
        double textWidth1 = textWidth(text, true);
        double textWidth2 = textWidth1 * maxFontSize;
        // Height of one line at the maximum size, checked against the target height for the early
        // return below.
        double height2 = (fontHeight / 1000.0) * maxFontSize;
                
        // Example: text 0.5 wide per unit and a 1000-unit box fit a 100 by 100 rectangle at 144,
        // because 72 ≤ 100 and 144 ≤ 100 fails. So the first test fails and the search continues.
        if (height2 <= targetHeight && textWidth2 <= targetWidth)
        {                            
            // Text is smaller than the field, return the maximum font size
            return maxFontSize;
        }
                
        // Text does not fit even at the minimum font size.
        textWidth2 = textWidth1 * minFontSize;
        // Only width is tested at the minimum size; a rectangle that is too short instead drives
        // the loop down towards size 4.
        if (textWidth2 > targetWidth)
        {
            return -1;                
        }                       
                                                                                    
        // Extra headroom when the maximum font size is 10.5.
        if (maxFontSize == 10.5)
        {
            high += 0.5;
        }
       
        // Each pass clears both flags, so the decision depends only on the current trial size.
        double size = 0;
        boolean hPassed = false;            
        boolean wPassed = false;
        
        for (;;)
        {
            hPassed = false;            
            wPassed = false;
            // Midpoint of the bracket. Example with width 0.5 per unit, target 20 by 100 and a
            // 1000-unit box: the first trial size is (4 + 144.0625) / 2 ≈ 74.03, whose width 37
            // fails, so high drops to 74.03.
            size = (low + high) / 2.0;
                            
            // Both measures grow linearly with size, which is what makes bisection valid here: a
            // size that fails means every larger size fails too.
            hLow = (fontHeight / 1000.0) * size;
            hHigh = textWidth1 * size;
            
            // A negative height, which could come from an inverted bounding box, is treated as a
            // failure, the same as one that is too tall.
            if (hLow < 0.0 || hLow > targetHeight)
                hPassed = true;
            
            if (hHigh < 0.0 || hHigh > targetWidth)
                wPassed = true;

            // Failure shrinks the bracket from above and success from below, so low always holds
            // the largest size known to fit, or 4 if none has yet.
            if (hPassed || wPassed)
                high = size;
            else
                low = size;
            
            // Ends on the iteration cap or once the bracket is narrower than the tolerance; low
            // has already been updated for this pass.
            if (numIterations-- <= 0 || high - low < interpolationTolerance)
                break;
            
            // After a failure the near-limit checks below do not apply, because the trial size did
            // not fit.
            if (hPassed || wPassed)
                continue;                                 

            // A fitting size within one tolerance of either limit cannot grow much further, so the
            // loop stops early. In the width-20 example this happens near 39.97, since 19.985 +
            // 0.0625 exceeds 20.
            if (hLow + interpolationTolerance > targetHeight)
                break;

            if (hHigh + interpolationTolerance > targetWidth)
                break;
        }
        
        // The answer is the last fitting size, not the final midpoint, so the result never exceeds
        // a size that was checked to fit.
        size = low;
        
        // Clamps the result into 4 to 144; the upper clamp catches low having moved past 144 into
        // the extra headroom above the maximum.
        if (size < minFontSize)
            size = minFontSize;
        
        else if (size > maxFontSize)
            size = maxFontSize;
        
        return size;
    }
    
    /**
     * Returns the width at font size 1, so callers multiply by a font size to get the width at
     * that size.
     */
    private static double textWidth(String text,  boolean assumeJustification)
        throws PDFInvalidDocumentException,
        PDFIOException,
        PDFSecurityException,
        PDFFontException
    {         
        // Glyph advances are summed in 1000-unit glyph space; dividing by 1000 scales them to one
        // unit of font size.
        double widthx = measureWidth(assumeJustification, text);
        return widthx / 1000.0;
    }   

    /**
     * Sums Helvetica advances for every char. When assumeJustification is false, it subtracts the
     * width of the trailing run of spaces and ignorable characters. An empty string gives 0.
     */
    private static double measureWidth(
        boolean assumeJustification, 
        String actualText)
        throws PDFInvalidDocumentException,
        PDFIOException,
        PDFSecurityException,
        PDFFontException
    {
        // Running total of the advances of all chars, including trailing ones.
        double widthx = 0.0;
        // Width of the current trailing run of spaces and ignorable characters; it resets to zero
        // at any other character, so only the run at the very end survives to the subtraction.
        double skiplast = 0.0;
        

        try
        {
            // Iterates UTF-16 units, so each half of a surrogate pair is looked up and measured on
            // its own.
            for (int i = 0; i < actualText.length(); i++)
            {
                int ch = actualText.charAt(i);
                // Both lookups go through the cache accessor, and each reloads the data if the
                // soft reference has been cleared in the meantime.
                int glyphID = getHelveticaFontData().getGlyphForChar(ch);
                double advance = getHelveticaFontData().getHorizontalAdvance(glyphID);
                widthx += advance;
                // The classifier runs only when trailing characters are to be dropped; with
                // assumeJustification true, every char counts.
                if (! assumeJustification)
                {
                    // Example: for "Hi \n" the space and the line feed are both added to skiplast,
                    // so the result is the width of "Hi" alone.
                    CClass cclass = classifyCodePoint(ch);
                    if (isIgnorableClass(cclass) || 
                        cclass == CClass.kSP)
                    {                    
                        skiplast += advance;
                    }
                    else
                    {
                        // Any other character ends the run, so spaces inside the text are never
                        // subtracted.
                        skiplast = 0;
                    }
                }
            }
        }
        catch (InvalidFontException ife)
        {
            // Errors from the glyph lookup or advance query are rethrown as PDFFontException, the
            // same type getHelveticaFontData throws.
            throw new PDFFontException(ife);    
        }
        catch (UnsupportedFontException ufe)
        {
            throw new PDFFontException(ufe);     
        }
                
        
        // The subtraction is applied only in the non-justified case, which is the one that tracked
        // skiplast.
        return assumeJustification ? widthx : widthx - skiplast;
    }
        
    /**
     * Classes that add no visible width at the end of a line: carriage return, line feed,
     * mandatory break and combining mark. In rangeTable the C0 and C1 control characters other
     * than tab, line feed, form feed and carriage return are marked kCM, so they count here too.
     */
    private static boolean isIgnorableClass(CClass cclass)
    {
        return cclass == CClass.kCR || 
            cclass == CClass.kLF ||
            cclass == CClass.kBK || 
            cclass == CClass.kCM;
    }

    /*
     * Looks up the line break class of a character by binary search in the
     * range table; kAL when no range matches.
     */
    static CClass classifyCodePoint(int ch)
    {
        // The high byte selects a row of lineBreakIndex holding the first and last rangeTable
        // indices to search. Example: 300 has high byte 1, whose row {52, 52} points only at the
        // entry 188..544, class kAL.
        int low = lineBreakIndex[(ch >> 8) & 0xff][0];
        int high = lineBreakIndex[(ch >> 8) & 0xff][1];
        // A row of {0, -1} skips the loop entirely, so characters in blocks with no entries fall
        // through to kAL.
        while (low <= high)
        {
            // The search needs rangeTable sorted by start with no overlaps; an entry placed out of
            // order would make some characters miss their class.
            int mid = (low + high) / 2;
            if (ch < rangeTable[mid].start)
            {
                high = mid - 1;
                continue;
            }
            if (ch <= rangeTable[mid].end)
            {
                return rangeTable[mid].lineBreakClass;
            }
            low = mid + 1;
        }
        // Characters that fall into a gap between ranges also get kAL, the ordinary-alphabetic
        // class.
        return CClass.kAL;
    }
    
    /*
     * Line break classes (not all are actually used).
     */
    enum CClass
    {
        kOP,            // (reg) opening punctuation
        kCL,            // (reg) closing punctuation
        kQU,            // (reg) ambiguous quotation
        kGL,            // (res) glue -- do not break on either side
        kNS,            // (reg) no breaks -- continuation characters
        kEX,            // (reg) exclamation and interrogation
        kSY,            // (res) break allowed only on the left
        kIS,            // (res) infix separator
        kPR,            // (reg) prefix numeric and currency
        kPO,            // (reg) postfix numeric and percent
        kNU,            // (res) numeric base
        kAL,            // (reg) ordinary alphabetic and symobol
        kID,            // (reg) ideographic, generally reg
        kIN,            // (res) conditional ?
        kHY,            // (res) hyphen -- discretionary
        kBA,            // (reg) free line break after
        kBB,            // (reg) free line break before
        kB2,            // (res) break before and after
        kZW,            // (res) zero width space
        kCM,            // (res) combining mark -- continuous
        /**
         * Marks the end of the first group; its ordinal, 20, equals the number of classes above
         * it.
         */
        kClassCount,
        
        // extra classes
        kSP,            // (res) no break for breaking SPaces
        /**
         * kCR, kLF and kBK are all in isIgnorableClass, so trailing breaks add no width.
         */
        kCR,            // (res) carriage return (always mandatory break)
        kLF,            // (res) line feed      
        kBK,            // (res) mandatory break
        /**
         * kHS and kLS are given to the high-surrogate (55296..56319) and low-surrogate
         * (56320..57343) ranges in rangeTable.
         */
        kHS,            // (res) surrogate first
        kLS,            // (res) surrogate second
        kXX             // (res) space holder 
    }

    /**
     * One rangeTable entry: every char from start to end, both inclusive, has lineBreakClass.
     */
    static class CodePointRange
    {
        /**
         * Inclusive upper bound; classifyCodePoint compares with <= against it.
         */
        int end;
        int start;
        CClass lineBreakClass;
        
        /**
         * Takes start before end, though the fields are declared in the other order.
         */
        CodePointRange(int start, int end, CClass lineBreakClass) 
        { 
            this.end = end;
            this.start = start;
            this.lineBreakClass = lineBreakClass;
        }
    }

    /**
     * Sorted by start, non-overlapping and inclusive at both ends, as classifyCodePoint's binary
     * search requires. Values absent from every range, such as 545, are classified kAL.
     */
    static CodePointRange rangeTable[] = 
    {
        new CodePointRange(0, 8, CClass.kCM),
        new CodePointRange(9, 9, CClass.kBA),
        new CodePointRange(10, 10, CClass.kLF),
        new CodePointRange(11, 11, CClass.kCM),
        new CodePointRange(12, 12, CClass.kBK),
        new CodePointRange(13, 13, CClass.kCR),
        new CodePointRange(14, 31, CClass.kCM),
        new CodePointRange(32, 32, CClass.kSP),
        new CodePointRange(33, 33, CClass.kEX),
        new CodePointRange(34, 34, CClass.kQU),
        new CodePointRange(35, 35, CClass.kAL),
        new CodePointRange(36, 36, CClass.kPR),
        new CodePointRange(37, 37, CClass.kPO),
        new CodePointRange(38, 38, CClass.kAL),
        new CodePointRange(39, 39, CClass.kQU),
        new CodePointRange(40, 40, CClass.kOP),
        new CodePointRange(41, 41, CClass.kCL),
        new CodePointRange(42, 42, CClass.kAL),
        new CodePointRange(43, 43, CClass.kPR),
        new CodePointRange(44, 44, CClass.kIS),
        new CodePointRange(45, 45, CClass.kHY),
        new CodePointRange(46, 46, CClass.kIS),
        new CodePointRange(47, 47, CClass.kSY),
        new CodePointRange(48, 57, CClass.kNU),
        new CodePointRange(58, 59, CClass.kIS),
        new CodePointRange(60, 62, CClass.kAL),
        new CodePointRange(63, 63, CClass.kEX),
        new CodePointRange(64, 90, CClass.kAL),
        new CodePointRange(91, 91, CClass.kOP),
        new CodePointRange(92, 92, CClass.kPR),
        new CodePointRange(93, 93, CClass.kCL),
        new CodePointRange(94, 122, CClass.kAL),
        new CodePointRange(123, 123, CClass.kOP),
        new CodePointRange(124, 124, CClass.kBA),
        new CodePointRange(125, 125, CClass.kCL),
        new CodePointRange(126, 126, CClass.kAL),
        new CodePointRange(127, 159, CClass.kCM),
        new CodePointRange(160, 160, CClass.kGL),
        new CodePointRange(161, 161, CClass.kAL),
        new CodePointRange(162, 162, CClass.kPO),
        new CodePointRange(163, 165, CClass.kPR),
        new CodePointRange(166, 170, CClass.kAL),
        new CodePointRange(171, 171, CClass.kQU),
        new CodePointRange(172, 172, CClass.kAL),
        new CodePointRange(173, 173, CClass.kBA),
        new CodePointRange(174, 175, CClass.kAL),
        new CodePointRange(176, 176, CClass.kPO),
        new CodePointRange(177, 177, CClass.kPR),
        new CodePointRange(178, 179, CClass.kAL),
        new CodePointRange(180, 180, CClass.kBB),
        new CodePointRange(181, 186, CClass.kAL),
        new CodePointRange(187, 187, CClass.kQU),
        new CodePointRange(188, 544, CClass.kAL),
        new CodePointRange(546, 563, CClass.kAL),
        new CodePointRange(592, 685, CClass.kAL),
        new CodePointRange(688, 711, CClass.kAL),
        new CodePointRange(712, 712, CClass.kBB),
        new CodePointRange(713, 715, CClass.kAL),
        new CodePointRange(716, 716, CClass.kBB),
        new CodePointRange(717, 750, CClass.kAL),
        new CodePointRange(768, 847, CClass.kCM),
        new CodePointRange(864, 879, CClass.kCM),
        new CodePointRange(884, 885, CClass.kAL),
        new CodePointRange(890, 890, CClass.kAL),
        new CodePointRange(894, 894, CClass.kAL),
        new CodePointRange(900, 906, CClass.kAL),
        new CodePointRange(908, 908, CClass.kAL),
        new CodePointRange(910, 929, CClass.kAL),
        new CodePointRange(931, 974, CClass.kAL),
        new CodePointRange(976, 1014, CClass.kAL),
        new CodePointRange(1024, 1154, CClass.kAL),
        new CodePointRange(1155, 1158, CClass.kCM),
        new CodePointRange(1160, 1161, CClass.kCM),
        new CodePointRange(1162, 1230, CClass.kAL),
        new CodePointRange(1232, 1269, CClass.kAL),
        new CodePointRange(1272, 1273, CClass.kAL),
        new CodePointRange(1280, 1295, CClass.kAL),
        new CodePointRange(4352, 4441, CClass.kID),
        new CodePointRange(4447, 4447, CClass.kID),
        new CodePointRange(4448, 4514, CClass.kCM),
        new CodePointRange(4520, 4601, CClass.kCM),
        new CodePointRange(7680, 7835, CClass.kAL),
        new CodePointRange(7840, 7929, CClass.kAL),
        new CodePointRange(7936, 7957, CClass.kAL),
        new CodePointRange(7960, 7965, CClass.kAL),
        new CodePointRange(7968, 8005, CClass.kAL),
        new CodePointRange(8008, 8013, CClass.kAL),
        new CodePointRange(8016, 8023, CClass.kAL),
        new CodePointRange(8025, 8025, CClass.kAL),
        new CodePointRange(8027, 8027, CClass.kAL),
        new CodePointRange(8029, 8029, CClass.kAL),
        new CodePointRange(8031, 8061, CClass.kAL),
        new CodePointRange(8064, 8116, CClass.kAL),
        new CodePointRange(8118, 8132, CClass.kAL),
        new CodePointRange(8134, 8147, CClass.kAL),
        new CodePointRange(8150, 8155, CClass.kAL),
        new CodePointRange(8157, 8175, CClass.kAL),
        new CodePointRange(8178, 8180, CClass.kAL),
        new CodePointRange(8182, 8190, CClass.kAL),
        new CodePointRange(8192, 8198, CClass.kBA),
        new CodePointRange(8199, 8199, CClass.kGL),
        new CodePointRange(8200, 8202, CClass.kBA),
        new CodePointRange(8203, 8203, CClass.kZW),
        new CodePointRange(8204, 8207, CClass.kCM),
        new CodePointRange(8208, 8208, CClass.kBA),
        new CodePointRange(8209, 8209, CClass.kGL),
        new CodePointRange(8210, 8211, CClass.kBA),
        new CodePointRange(8212, 8212, CClass.kB2),
        new CodePointRange(8213, 8215, CClass.kAL),
        new CodePointRange(8216, 8217, CClass.kQU),
        new CodePointRange(8218, 8218, CClass.kOP),
        new CodePointRange(8219, 8221, CClass.kQU),
        new CodePointRange(8222, 8222, CClass.kOP),
        new CodePointRange(8223, 8223, CClass.kQU),
        new CodePointRange(8224, 8227, CClass.kAL),
        new CodePointRange(8228, 8230, CClass.kIN),
        new CodePointRange(8231, 8231, CClass.kBA),
        new CodePointRange(8232, 8233, CClass.kBK),
        new CodePointRange(8234, 8238, CClass.kCM),
        new CodePointRange(8239, 8239, CClass.kGL),
        new CodePointRange(8240, 8247, CClass.kPO),
        new CodePointRange(8248, 8248, CClass.kAL),
        new CodePointRange(8249, 8250, CClass.kQU),
        new CodePointRange(8251, 8251, CClass.kAL),
        new CodePointRange(8252, 8252, CClass.kNS),
        new CodePointRange(8253, 8259, CClass.kAL),
        new CodePointRange(8260, 8260, CClass.kNS),
        new CodePointRange(8261, 8261, CClass.kOP),
        new CodePointRange(8262, 8262, CClass.kCL),
        new CodePointRange(8263, 8274, CClass.kAL),
        new CodePointRange(8279, 8279, CClass.kAL),
        new CodePointRange(8287, 8287, CClass.kBA),
        new CodePointRange(8288, 8288, CClass.kGL),
        new CodePointRange(8289, 8291, CClass.kAL),
        new CodePointRange(8298, 8303, CClass.kCM),
        new CodePointRange(8304, 8305, CClass.kAL),
        new CodePointRange(8308, 8316, CClass.kAL),
        new CodePointRange(8317, 8317, CClass.kOP),
        new CodePointRange(8318, 8318, CClass.kCL),
        new CodePointRange(8319, 8332, CClass.kAL),
        new CodePointRange(8333, 8333, CClass.kOP),
        new CodePointRange(8334, 8334, CClass.kCL),
        new CodePointRange(8352, 8358, CClass.kPR),
        new CodePointRange(8359, 8359, CClass.kPO),
        new CodePointRange(8360, 8369, CClass.kPR),
        new CodePointRange(8400, 8426, CClass.kCM),
        new CodePointRange(8448, 8450, CClass.kAL),
        new CodePointRange(8451, 8451, CClass.kPO),
        new CodePointRange(8452, 8456, CClass.kAL),
        new CodePointRange(8457, 8457, CClass.kPO),
        new CodePointRange(8458, 8469, CClass.kAL),
        new CodePointRange(8470, 8470, CClass.kPR),
        new CodePointRange(8471, 8485, CClass.kAL),
        new CodePointRange(8486, 8486, CClass.kPO),
        new CodePointRange(8487, 8506, CClass.kAL),
        new CodePointRange(8509, 8523, CClass.kAL),
        new CodePointRange(8531, 8579, CClass.kAL),
        new CodePointRange(8592, 8721, CClass.kAL),
        new CodePointRange(8722, 8723, CClass.kPR),
        new CodePointRange(8724, 9000, CClass.kAL),
        new CodePointRange(9001, 9001, CClass.kOP),
        new CodePointRange(9002, 9002, CClass.kCL),
        new CodePointRange(9003, 9139, CClass.kAL),
        new CodePointRange(9140, 9140, CClass.kOP),
        new CodePointRange(9141, 9141, CClass.kCL),
        new CodePointRange(9142, 9142, CClass.kQU),
        new CodePointRange(9143, 9166, CClass.kAL),
        new CodePointRange(9216, 9254, CClass.kAL),
        new CodePointRange(9280, 9290, CClass.kAL),
        new CodePointRange(9312, 9470, CClass.kAL),
        new CodePointRange(9472, 9747, CClass.kAL),
        new CodePointRange(9750, 9751, CClass.kAL),
        new CodePointRange(9753, 9853, CClass.kAL),
        new CodePointRange(9856, 9865, CClass.kAL),
        new CodePointRange(9985, 9988, CClass.kAL),
        new CodePointRange(9990, 9993, CClass.kAL),
        new CodePointRange(9996, 10023, CClass.kAL),
        new CodePointRange(10025, 10059, CClass.kAL),
        new CodePointRange(10061, 10061, CClass.kAL),
        new CodePointRange(10063, 10066, CClass.kAL),
        new CodePointRange(10070, 10070, CClass.kAL),
        new CodePointRange(10072, 10074, CClass.kAL),
        new CodePointRange(10075, 10078, CClass.kQU),
        new CodePointRange(10081, 10081, CClass.kAL),
        new CodePointRange(10082, 10083, CClass.kEX),
        new CodePointRange(10084, 10087, CClass.kAL),
        new CodePointRange(10088, 10088, CClass.kOP),
        new CodePointRange(10089, 10089, CClass.kCL),
        new CodePointRange(10090, 10090, CClass.kOP),
        new CodePointRange(10091, 10091, CClass.kCL),
        new CodePointRange(10092, 10092, CClass.kOP),
        new CodePointRange(10093, 10093, CClass.kCL),
        new CodePointRange(10094, 10094, CClass.kOP),
        new CodePointRange(10095, 10095, CClass.kCL),
        new CodePointRange(10096, 10096, CClass.kOP),
        new CodePointRange(10097, 10097, CClass.kCL),
        new CodePointRange(10098, 10098, CClass.kOP),
        new CodePointRange(10099, 10099, CClass.kCL),
        new CodePointRange(10100, 10100, CClass.kOP),
        new CodePointRange(10101, 10101, CClass.kCL),
        new CodePointRange(10102, 10132, CClass.kAL),
        new CodePointRange(10136, 10159, CClass.kAL),
        new CodePointRange(10161, 10174, CClass.kAL),
        new CodePointRange(10192, 10213, CClass.kAL),
        new CodePointRange(10214, 10214, CClass.kOP),
        new CodePointRange(10215, 10215, CClass.kCL),
        new CodePointRange(10216, 10216, CClass.kOP),
        new CodePointRange(10217, 10217, CClass.kCL),
        new CodePointRange(10218, 10218, CClass.kOP),
        new CodePointRange(10219, 10219, CClass.kCL),
        new CodePointRange(10224, 10626, CClass.kAL),
        new CodePointRange(10627, 10627, CClass.kOP),
        new CodePointRange(10628, 10628, CClass.kCL),
        new CodePointRange(10629, 10629, CClass.kOP),
        new CodePointRange(10630, 10630, CClass.kCL),
        new CodePointRange(10631, 10631, CClass.kOP),
        new CodePointRange(10632, 10632, CClass.kCL),
        new CodePointRange(10633, 10633, CClass.kOP),
        new CodePointRange(10634, 10634, CClass.kCL),
        new CodePointRange(10635, 10635, CClass.kOP),
        new CodePointRange(10636, 10636, CClass.kCL),
        new CodePointRange(10637, 10637, CClass.kOP),
        new CodePointRange(10638, 10638, CClass.kCL),
        new CodePointRange(10639, 10639, CClass.kOP),
        new CodePointRange(10640, 10640, CClass.kCL),
        new CodePointRange(10641, 10641, CClass.kOP),
        new CodePointRange(10642, 10642, CClass.kCL),
        new CodePointRange(10643, 10643, CClass.kOP),
        new CodePointRange(10644, 10644, CClass.kCL),
        new CodePointRange(10645, 10645, CClass.kOP),
        new CodePointRange(10646, 10646, CClass.kCL),
        new CodePointRange(10647, 10647, CClass.kOP),
        new CodePointRange(10648, 10648, CClass.kCL),
        new CodePointRange(10649, 10711, CClass.kAL),
        new CodePointRange(10712, 10712, CClass.kOP),
        new CodePointRange(10713, 10713, CClass.kCL),
        new CodePointRange(10714, 10714, CClass.kOP),
        new CodePointRange(10715, 10715, CClass.kCL),
        new CodePointRange(10716, 10747, CClass.kAL),
        new CodePointRange(10748, 10748, CClass.kOP),
        new CodePointRange(10749, 10749, CClass.kCL),
        new CodePointRange(10750, 11007, CClass.kAL),
        new CodePointRange(11904, 11929, CClass.kID),
        new CodePointRange(11931, 12019, CClass.kID),
        new CodePointRange(12032, 12245, CClass.kID),
        new CodePointRange(12272, 12283, CClass.kID),
        new CodePointRange(12288, 12288, CClass.kID),
        new CodePointRange(12289, 12290, CClass.kCL),
        new CodePointRange(12291, 12292, CClass.kID),
        new CodePointRange(12293, 12293, CClass.kNS),
        new CodePointRange(12294, 12295, CClass.kID),
        new CodePointRange(12296, 12296, CClass.kOP),
        new CodePointRange(12297, 12297, CClass.kCL),
        new CodePointRange(12298, 12298, CClass.kOP),
        new CodePointRange(12299, 12299, CClass.kCL),
        new CodePointRange(12300, 12300, CClass.kOP),
        new CodePointRange(12301, 12301, CClass.kCL),
        new CodePointRange(12302, 12302, CClass.kOP),
        new CodePointRange(12303, 12303, CClass.kCL),
        new CodePointRange(12304, 12304, CClass.kOP),
        new CodePointRange(12305, 12305, CClass.kCL),
        new CodePointRange(12306, 12307, CClass.kID),
        new CodePointRange(12308, 12308, CClass.kOP),
        new CodePointRange(12309, 12309, CClass.kCL),
        new CodePointRange(12310, 12310, CClass.kOP),
        new CodePointRange(12311, 12311, CClass.kCL),
        new CodePointRange(12312, 12312, CClass.kOP),
        new CodePointRange(12313, 12313, CClass.kCL),
        new CodePointRange(12314, 12314, CClass.kOP),
        new CodePointRange(12315, 12315, CClass.kCL),
        new CodePointRange(12316, 12316, CClass.kNS),
        new CodePointRange(12317, 12317, CClass.kOP),
        new CodePointRange(12318, 12319, CClass.kCL),
        new CodePointRange(12320, 12329, CClass.kID),
        new CodePointRange(12330, 12335, CClass.kCM),
        new CodePointRange(12336, 12346, CClass.kID),
        new CodePointRange(12347, 12348, CClass.kNS),
        new CodePointRange(12349, 12351, CClass.kID),
        new CodePointRange(12353, 12353, CClass.kNS),
        new CodePointRange(12354, 12354, CClass.kID),
        new CodePointRange(12355, 12355, CClass.kNS),
        new CodePointRange(12356, 12356, CClass.kID),
        new CodePointRange(12357, 12357, CClass.kNS),
        new CodePointRange(12358, 12358, CClass.kID),
        new CodePointRange(12359, 12359, CClass.kNS),
        new CodePointRange(12360, 12360, CClass.kID),
        new CodePointRange(12361, 12361, CClass.kNS),
        new CodePointRange(12362, 12386, CClass.kID),
        new CodePointRange(12387, 12387, CClass.kNS),
        new CodePointRange(12388, 12418, CClass.kID),
        new CodePointRange(12419, 12419, CClass.kNS),
        new CodePointRange(12420, 12420, CClass.kID),
        new CodePointRange(12421, 12421, CClass.kNS),
        new CodePointRange(12422, 12422, CClass.kID),
        new CodePointRange(12423, 12423, CClass.kNS),
        new CodePointRange(12424, 12429, CClass.kID),
        new CodePointRange(12430, 12430, CClass.kNS),
        new CodePointRange(12431, 12436, CClass.kID),
        new CodePointRange(12437, 12438, CClass.kNS),
        new CodePointRange(12441, 12442, CClass.kCM),
        new CodePointRange(12443, 12446, CClass.kNS),
        new CodePointRange(12447, 12447, CClass.kID),
        new CodePointRange(12448, 12449, CClass.kNS),
        new CodePointRange(12450, 12450, CClass.kID),
        new CodePointRange(12451, 12451, CClass.kNS),
        new CodePointRange(12452, 12452, CClass.kID),
        new CodePointRange(12453, 12453, CClass.kNS),
        new CodePointRange(12454, 12454, CClass.kID),
        new CodePointRange(12455, 12455, CClass.kNS),
        new CodePointRange(12456, 12456, CClass.kID),
        new CodePointRange(12457, 12457, CClass.kNS),
        new CodePointRange(12458, 12482, CClass.kID),
        new CodePointRange(12483, 12483, CClass.kNS),
        new CodePointRange(12484, 12514, CClass.kID),
        new CodePointRange(12515, 12515, CClass.kNS),
        new CodePointRange(12516, 12516, CClass.kID),
        new CodePointRange(12517, 12517, CClass.kNS),
        new CodePointRange(12518, 12518, CClass.kID),
        new CodePointRange(12519, 12519, CClass.kNS),
        new CodePointRange(12520, 12525, CClass.kID),
        new CodePointRange(12526, 12526, CClass.kNS),
        new CodePointRange(12527, 12532, CClass.kID),
        new CodePointRange(12533, 12534, CClass.kNS),
        new CodePointRange(12535, 12538, CClass.kID),
        new CodePointRange(12539, 12542, CClass.kNS),
        new CodePointRange(12543, 12543, CClass.kID),
        new CodePointRange(12549, 12588, CClass.kID),
        new CodePointRange(12593, 12686, CClass.kID),
        new CodePointRange(12688, 12727, CClass.kID),
        new CodePointRange(12784, 12799, CClass.kNS),
        new CodePointRange(12800, 12828, CClass.kID),
        new CodePointRange(12832, 12867, CClass.kID),
        new CodePointRange(12881, 12923, CClass.kID),
        new CodePointRange(12927, 13003, CClass.kID),
        new CodePointRange(13008, 13054, CClass.kID),
        new CodePointRange(13056, 13174, CClass.kID),
        new CodePointRange(13179, 13277, CClass.kID),
        new CodePointRange(13280, 13310, CClass.kID),
        new CodePointRange(13312, 19893, CClass.kID),
        new CodePointRange(19968, 40869, CClass.kID),
        new CodePointRange(40960, 42124, CClass.kID),
        new CodePointRange(42128, 42182, CClass.kID),
        new CodePointRange(44032, 55203, CClass.kID),
        new CodePointRange(55296, 56319, CClass.kHS),
        new CodePointRange(56320, 57343, CClass.kLS),
        new CodePointRange(63744, 64045, CClass.kID),
        new CodePointRange(64048, 64106, CClass.kID),
        new CodePointRange(64256, 64262, CClass.kAL),
        new CodePointRange(65056, 65059, CClass.kCM),
        new CodePointRange(65072, 65076, CClass.kID),
        new CodePointRange(65077, 65077, CClass.kOP),
        new CodePointRange(65078, 65078, CClass.kCL),
        new CodePointRange(65079, 65079, CClass.kOP),
        new CodePointRange(65080, 65080, CClass.kCL),
        new CodePointRange(65081, 65081, CClass.kOP),
        new CodePointRange(65082, 65082, CClass.kCL),
        new CodePointRange(65083, 65083, CClass.kOP),
        new CodePointRange(65084, 65084, CClass.kCL),
        new CodePointRange(65085, 65085, CClass.kOP),
        new CodePointRange(65086, 65086, CClass.kCL),
        new CodePointRange(65087, 65087, CClass.kOP),
        new CodePointRange(65088, 65088, CClass.kCL),
        new CodePointRange(65089, 65089, CClass.kOP),
        new CodePointRange(65090, 65090, CClass.kCL),
        new CodePointRange(65091, 65091, CClass.kOP),
        new CodePointRange(65092, 65092, CClass.kCL),
        new CodePointRange(65093, 65094, CClass.kID),
        new CodePointRange(65097, 65103, CClass.kID),
        new CodePointRange(65104, 65104, CClass.kCL),
        new CodePointRange(65105, 65105, CClass.kID),
        new CodePointRange(65106, 65106, CClass.kCL),
        new CodePointRange(65108, 65109, CClass.kNS),
        new CodePointRange(65110, 65111, CClass.kEX),
        new CodePointRange(65112, 65112, CClass.kID),
        new CodePointRange(65113, 65113, CClass.kOP),
        new CodePointRange(65114, 65114, CClass.kCL),
        new CodePointRange(65115, 65115, CClass.kOP),
        new CodePointRange(65116, 65116, CClass.kCL),
        new CodePointRange(65117, 65117, CClass.kOP),
        new CodePointRange(65118, 65118, CClass.kCL),
        new CodePointRange(65119, 65126, CClass.kID),
        new CodePointRange(65128, 65128, CClass.kID),
        new CodePointRange(65129, 65129, CClass.kPR),
        new CodePointRange(65130, 65130, CClass.kPO),
        new CodePointRange(65131, 65131, CClass.kID),
        new CodePointRange(65279, 65279, CClass.kGL),
        new CodePointRange(65281, 65281, CClass.kEX),
        new CodePointRange(65282, 65283, CClass.kID),
        new CodePointRange(65284, 65284, CClass.kPR),
        new CodePointRange(65285, 65285, CClass.kPO),
        new CodePointRange(65286, 65287, CClass.kID),
        new CodePointRange(65288, 65288, CClass.kOP),
        new CodePointRange(65289, 65289, CClass.kCL),
        new CodePointRange(65290, 65291, CClass.kID),
        new CodePointRange(65292, 65292, CClass.kCL),
        new CodePointRange(65293, 65293, CClass.kID),
        new CodePointRange(65294, 65294, CClass.kCL),
        new CodePointRange(65295, 65305, CClass.kID),
        new CodePointRange(65306, 65307, CClass.kNS),
        new CodePointRange(65308, 65310, CClass.kID),
        new CodePointRange(65311, 65311, CClass.kEX),
        new CodePointRange(65312, 65338, CClass.kID),
        new CodePointRange(65339, 65339, CClass.kOP),
        new CodePointRange(65340, 65340, CClass.kID),
        new CodePointRange(65341, 65341, CClass.kCL),
        new CodePointRange(65342, 65370, CClass.kID),
        new CodePointRange(65371, 65371, CClass.kOP),
        new CodePointRange(65372, 65372, CClass.kID),
        new CodePointRange(65373, 65373, CClass.kCL),
        new CodePointRange(65374, 65374, CClass.kID),
        new CodePointRange(65375, 65375, CClass.kOP),
        new CodePointRange(65376, 65377, CClass.kCL),
        new CodePointRange(65378, 65378, CClass.kOP),
        new CodePointRange(65379, 65380, CClass.kCL),
        new CodePointRange(65381, 65381, CClass.kNS),
        new CodePointRange(65382, 65382, CClass.kAL),
        new CodePointRange(65383, 65392, CClass.kNS),
        new CodePointRange(65393, 65437, CClass.kAL),
        new CodePointRange(65438, 65439, CClass.kNS),
        new CodePointRange(65440, 65470, CClass.kAL),
        new CodePointRange(65474, 65479, CClass.kAL),
        new CodePointRange(65482, 65487, CClass.kAL),
        new CodePointRange(65490, 65495, CClass.kAL),
        new CodePointRange(65498, 65500, CClass.kAL),
        new CodePointRange(65504, 65504, CClass.kPO),
        new CodePointRange(65505, 65505, CClass.kPR),
        new CodePointRange(65506, 65508, CClass.kID),
        new CodePointRange(65509, 65510, CClass.kPR),
        new CodePointRange(65512, 65518, CClass.kAL),
        new CodePointRange(65529, 65531, CClass.kCM),
        new CodePointRange(65532, 65532, CClass.kB2),
        new CodePointRange(65533, 65533, CClass.kAL),
    };

    /**
     * One row per high byte, giving the first and last rangeTable indices whose ranges can contain
     * characters of that 256-character block. A range that crosses a block boundary appears in
     * several rows: for example, entry 52 (188..544) is the last index of row 0, the only index of
     * row 1 and the first index of row 2. An empty row is written as {0, -1}.
     */
    private static int lineBreakIndex[][] = 
    {
        { 0, 52 },
        { 52, 52 },
        { 52, 59 },
        { 60, 69 },
        { 70, 75 },
        { 76, 76 },
        { 0, -1 },
        { 0, -1 },
        { 0, -1 },
        { 0, -1 },
        { 0, -1 },
        { 0, -1 },
        { 0, -1 },
        { 0, -1 },
        { 0, -1 },
        { 0, -1 },
        { 0, -1 },
        { 77, 80 },
        { 0, -1 },
        { 0, -1 },
        { 0, -1 },
        { 0, -1 },
        { 0, -1 },
        { 0, -1 },
        { 0, -1 },
        { 0, -1 },
        { 0, -1 },
        { 0, -1 },
        { 0, -1 },
        { 0, -1 },
        { 81, 82 },
        { 83, 98 },
        { 99, 145 },
        { 146, 157 },
        { 157, 159 },
        { 159, 166 },
        { 167, 169 },
        { 170, 170 },
        { 170, 173 },
        { 174, 210 },
        { 210, 210 },
        { 210, 241 },
        { 241, 241 },
        { 0, -1 },
        { 0, -1 },
        { 0, -1 },
        { 242, 243 },
        { 244, 245 },
        { 246, 325 },
        { 326, 329 },
        { 330, 334 },
        { 335, 337 },
        { 338, 338 },
        { 338, 338 },
        { 338, 338 },
        { 338, 338 },
        { 338, 338 },
        { 338, 338 },
        { 338, 338 },
        { 338, 338 },
        { 338, 338 },
        { 338, 338 },
        { 338, 338 },
        { 338, 338 },
        { 338, 338 },
        { 338, 338 },
        { 338, 338 },
        { 338, 338 },
        { 338, 338 },
        { 338, 338 },
        { 338, 338 },
        { 338, 338 },
        { 338, 338 },
        { 338, 338 },
        { 338, 338 },
        { 338, 338 },
        { 338, 338 },
        { 338, 338 },
        { 339, 339 },
        { 339, 339 },
        { 339, 339 },
        { 339, 339 },
        { 339, 339 },
        { 339, 339 },
        { 339, 339 },
        { 339, 339 },
        { 339, 339 },
        { 339, 339 },
        { 339, 339 },
        { 339, 339 },
        { 339, 339 },
        { 339, 339 },
        { 339, 339 },
        { 339, 339 },
        { 339, 339 },
        { 339, 339 },
        { 339, 339 },
        { 339, 339 },
        { 339, 339 },
        { 339, 339 },
        { 339, 339 },
        { 339, 339 },
        { 339, 339 },
        { 339, 339 },
        { 339, 339 },
        { 339, 339 },
        { 339, 339 },
        { 339, 339 },
        { 339, 339 },
        { 339, 339 },
        { 339, 339 },
        { 339, 339 },
        { 339, 339 },
        { 339, 339 },
        { 339, 339 },
        { 339, 339 },
        { 339, 339 },
        { 339, 339 },
        { 339, 339 },
        { 339, 339 },
        { 339, 339 },
        { 339, 339 },
        { 339, 339 },
        { 339, 339 },
        { 339, 339 },
        { 339, 339 },
        { 339, 339 },
        { 339, 339 },
        { 339, 339 },
        { 339, 339 },
        { 339, 339 },
        { 339, 339 },
        { 339, 339 },
        { 339, 339 },
        { 339, 339 },
        { 339, 339 },
        { 339, 339 },
        { 339, 339 },
        { 339, 339 },
        { 339, 339 },
        { 339, 339 },
        { 339, 339 },
        { 339, 339 },
        { 339, 339 },
        { 339, 339 },
        { 339, 339 },
        { 339, 339 },
        { 339, 339 },
        { 339, 339 },
        { 339, 339 },
        { 339, 339 },
        { 339, 339 },
        { 339, 339 },
        { 339, 339 },
        { 339, 339 },
        { 339, 339 },
        { 339, 339 },
        { 339, 339 },
        { 339, 339 },
        { 339, 339 },
        { 339, 339 },
        { 339, 339 },
        { 340, 340 },
        { 340, 340 },
        { 340, 340 },
        { 340, 340 },
        { 340, 341 },
        { 0, -1 },
        { 0, -1 },
        { 0, -1 },
        { 0, -1 },
        { 0, -1 },
        { 0, -1 },
        { 0, -1 },
        { 342, 342 },
        { 342, 342 },
        { 342, 342 },
        { 342, 342 },
        { 342, 342 },
        { 342, 342 },
        { 342, 342 },
        { 342, 342 },
        { 342, 342 },
        { 342, 342 },
        { 342, 342 },
        { 342, 342 },
        { 342, 342 },
        { 342, 342 },
        { 342, 342 },
        { 342, 342 },
        { 342, 342 },
        { 342, 342 },
        { 342, 342 },
        { 342, 342 },
        { 342, 342 },
        { 342, 342 },
        { 342, 342 },
        { 342, 342 },
        { 342, 342 },
        { 342, 342 },
        { 342, 342 },
        { 342, 342 },
        { 342, 342 },
        { 342, 342 },
        { 342, 342 },
        { 342, 342 },
        { 342, 342 },
        { 342, 342 },
        { 342, 342 },
        { 342, 342 },
        { 342, 342 },
        { 342, 342 },
        { 342, 342 },
        { 342, 342 },
        { 342, 342 },
        { 342, 342 },
        { 342, 342 },
        { 342, 342 },
        { 343, 343 },
        { 343, 343 },
        { 343, 343 },
        { 343, 343 },
        { 344, 344 },
        { 344, 344 },
        { 344, 344 },
        { 344, 344 },
        { 0, -1 },
        { 0, -1 },
        { 0, -1 },
        { 0, -1 },
        { 0, -1 },
        { 0, -1 },
        { 0, -1 },
        { 0, -1 },
        { 0, -1 },
        { 0, -1 },
        { 0, -1 },
        { 0, -1 },
        { 0, -1 },
        { 0, -1 },
        { 0, -1 },
        { 0, -1 },
        { 0, -1 },
        { 0, -1 },
        { 0, -1 },
        { 0, -1 },
        { 0, -1 },
        { 0, -1 },
        { 0, -1 },
        { 0, -1 },
        { 0, -1 },
        { 345, 345 },
        { 345, 346 },
        { 347, 347 },
        { 0, -1 },
        { 0, -1 },
        { 348, 385 },
        { 386, 431 },
    };

};
