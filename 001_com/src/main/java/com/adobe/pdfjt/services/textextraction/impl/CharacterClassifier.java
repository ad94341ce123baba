/*
 * Classifies extracted PDF characters for word building by looking up the first UTF-16 unit of
 * each character's Unicode string in a fixed table of character ranges, each tagged with an
 * integer. The static initializer builds the table once, and every instance shares it. Each
 * instance wraps the shared list in its own RangeTable when it is constructed, and both overridden
 * tests hand their lookup to that RangeTable. What the tags mean and how a character in no range
 * is treated is therefore decided by RangeTable, not here.
 */
package com.adobe.pdfjt.services.textextraction.impl;

import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.pdf.content.processor.PDFCharacter;

import java.util.ArrayList;

class CharacterClassifier extends CharacterMatcher
{
    /**
     * The decision uses only the previous character; currChar is never read. preChar's Unicode
     * string must be non-empty, because charAt(0) on an empty string throws
     * StringIndexOutOfBoundsException. Only its first char is tested, so a surrogate pair or a
     * multi-char string is classified by its first unit.
     */
    @Override
	boolean startsNewWord(PDFCharacter preChar, PDFCharacter currChar) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        return rangeTable.matches(preChar.getUnicodeString().charAt(0));
    }

    @Override
	boolean isWordChar(PDFCharacter currChar) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // An empty Unicode string gives false without consulting the table; otherwise the answer
        // is whatever rangeTable.isWhitespace reports for the first char.
        String s = currChar.getUnicodeString();
        if (s.length() == 0)
        {
            return false;
        } else
        {
            char c = s.charAt(0);
            return rangeTable.isWhitespace(c);
        }
    }

    /**
     * Each GlyphInfo holds a start char, an end char (the same char for single-character entries
     * such as ' ') and an integer tag. Entries are appended in the order of the static block and
     * handed to RangeTable in that order.
     */
    private static final ArrayList<GlyphInfo> charRanges;
    /**
     * Instance initializers run after class initialization, so the static block has already filled
     * charRanges when this field is set.
     */
    RangeTable rangeTable = new RangeTable(CharacterClassifier.charRanges);

    static {
        // Some code points fall in no entry, for example U+007F to U+009F and the span from U+2400
        // to U+3020; the result for them depends on RangeTable.
        charRanges = new ArrayList<GlyphInfo>();
        charRanges.add(new GlyphInfo('\001', '\037', 3));
        charRanges.add(new GlyphInfo(' ', ' ', 3));
        charRanges.add(new GlyphInfo('!', '$', 5));
        charRanges.add(new GlyphInfo('%', '%', 4));
        charRanges.add(new GlyphInfo('&', '+', 5));
        charRanges.add(new GlyphInfo(',', ',', 13));
        charRanges.add(new GlyphInfo('-', '-', 21));
        charRanges.add(new GlyphInfo('.', '.', 37));
        charRanges.add(new GlyphInfo('/', '/', 5));
        charRanges.add(new GlyphInfo('0', '9', 64));
        charRanges.add(new GlyphInfo(':', '@', 5));
        charRanges.add(new GlyphInfo('A', 'Z', 384));
        charRanges.add(new GlyphInfo('[', '`', 5));
        charRanges.add(new GlyphInfo('a', 'z', 128));
        charRanges.add(new GlyphInfo('{', '~', 5));
        // The no-break space and the soft hyphen each get their own single-character entry, with
        // tags that differ from those of the plain space and '-' entries.
        charRanges.add(new GlyphInfo('\u00a0', '\u00a0', 2));
        charRanges.add(new GlyphInfo('\u00ad', '\u00ad', 516));
        charRanges.add(new GlyphInfo('\u00c0', '\u00d6', 128));
        charRanges.add(new GlyphInfo('\u00d8', '\u00f6', 128));
        charRanges.add(new GlyphInfo('\u00f8', '\u02b8', 128));
        charRanges.add(new GlyphInfo('\u0300', '\u036f', 128));
        charRanges.add(new GlyphInfo('\u0391', '\u0588', 128));
        charRanges.add(new GlyphInfo('\u0590', '\u05af', 128));
        charRanges.add(new GlyphInfo('\u05b0', '\u05c2', 2176));
        charRanges.add(new GlyphInfo('\u05c3', '\u060f', 128));
        charRanges.add(new GlyphInfo('\u0610', '\u0615', 2176));
        charRanges.add(new GlyphInfo('\u0616', '\u064a', 128));
        charRanges.add(new GlyphInfo('\u064b', '\u0652', 2176));
        charRanges.add(new GlyphInfo('\u0653', '\u065e', 2048));
        charRanges.add(new GlyphInfo('\u0670', '\u0670', 2048));
        charRanges.add(new GlyphInfo('\u0660', '\u0669', 64));
        charRanges.add(new GlyphInfo('\u066a', '\u066d', 5));
        charRanges.add(new GlyphInfo('\u0671', '\u06d5', 128));
        charRanges.add(new GlyphInfo('\u06d6', '\u06dc', 2176));
        charRanges.add(new GlyphInfo('\u06dd', '\u06de', 128));
        charRanges.add(new GlyphInfo('\u06df', '\u06e8', 2176));
        charRanges.add(new GlyphInfo('\u06e9', '\u06e9', 128));
        charRanges.add(new GlyphInfo('\u06ea', '\u06ed', 2176));
        charRanges.add(new GlyphInfo('\u06ee', '\u06f9', 128));
        charRanges.add(new GlyphInfo('\u0900', '\u1fff', 128));
        charRanges.add(new GlyphInfo('\u2000', '\u200f', 3));
        charRanges.add(new GlyphInfo('\u2010', '\u2010', 21));
        charRanges.add(new GlyphInfo('\u2011', '\u2011', 20));
        charRanges.add(new GlyphInfo('\u2012', '\u2027', 5));
        charRanges.add(new GlyphInfo('\u2028', '\u202f', 3));
        charRanges.add(new GlyphInfo('\u2030', '\u204d', 5));
        charRanges.add(new GlyphInfo('\u206a', '\u206f', 3));
        charRanges.add(new GlyphInfo('\u2070', '\u209f', 128));
        charRanges.add(new GlyphInfo('\u20a0', '\u20cf', 64));
        charRanges.add(new GlyphInfo('\u20d0', '\u20ff', 128));
        charRanges.add(new GlyphInfo('\u2190', '\u23ff', 5));
        charRanges.add(new GlyphInfo('\u3021', '\u3029', 64));
        charRanges.add(new GlyphInfo('\u302a', '\u302f', 128));
        charRanges.add(new GlyphInfo('\u3031', '\u3035', 128));
        charRanges.add(new GlyphInfo('\u3099', '\u309c', 4));
        charRanges.add(new GlyphInfo('\u3100', '\u318f', 128));
        charRanges.add(new GlyphInfo('\u3371', '\u3376', 1152));
        charRanges.add(new GlyphInfo('\u3380', '\u33dd', 1152));
        charRanges.add(new GlyphInfo('\uac00', '\ud7af', 128));
        charRanges.add(new GlyphInfo('\ufb00', '\ufb06', 1152));
        charRanges.add(new GlyphInfo('\ufb1f', '\ufb1f', 1152));
        charRanges.add(new GlyphInfo('\ufb20', '\ufbe7', 128));
        charRanges.add(new GlyphInfo('\ufbea', '\ufbf8', 1152));
        charRanges.add(new GlyphInfo('\ufbfc', '\ufbff', 128));
        charRanges.add(new GlyphInfo('\ufc00', '\ufdfd', 1152));
        charRanges.add(new GlyphInfo('\ufe70', '\ufef4', 128));
        charRanges.add(new GlyphInfo('\ufef5', '\ufefc', 1152));

        // Most fullwidth forms reuse the tags of their ASCII counterparts: U+FF10 to U+FF19 take
        // 64 like '0' to '9', and U+FF21 to U+FF3A take 384 like 'A' to 'Z'. U+FF3B to U+FF3F have
        // no entry.
        charRanges.add(new GlyphInfo('\uff01', '\uff0b', 5));
        charRanges.add(new GlyphInfo('\uff0c', '\uff0c', 13));
        charRanges.add(new GlyphInfo('\uff0d', '\uff0d', 21));
        charRanges.add(new GlyphInfo('\uff0e', '\uff0e', 13));
        charRanges.add(new GlyphInfo('\uff0f', '\uff0f', 5));
        charRanges.add(new GlyphInfo('\uff10', '\uff19', 64));
        charRanges.add(new GlyphInfo('\uff1a', '\uff20', 5));
        charRanges.add(new GlyphInfo('\uff21', '\uff3a', 384));
        charRanges.add(new GlyphInfo('\uff40', '\uff40', 5));
        charRanges.add(new GlyphInfo('\uff41', '\uff5a', 128));
        charRanges.add(new GlyphInfo('\uff5b', '\uff5e', 5));
    }
}
