/*
 * Implements a single-byte encoding backed by a char array indexed by the unsigned byte code, with
 * an optional parallel array of glyph names. Decoding reads that array directly, one char per
 * byte. Encoding from a char or a glyph name scans the arrays linearly, or runs a binary search
 * when a subclass supplies the matching sorted index array. Subclasses hand over every table
 * through one of the protected constructors, and nothing here changes the tables afterward.
 */
package com.adobe.pdfjt.pdf.graphics.font.encodings;

import com.adobe.pdfjt.core.types.ASName;
import com.adobe.pdfjt.core.types.ASString;

public abstract class CharSetEncoding implements Encoding
{
    private ASName m_name;

    /**
     * Indexed by byte code after masking to 0..255 and holding that code's Unicode char, so it
     * must cover every code that gets decoded.
     */
    private char[] m_chars;
    /**
     * Glyph name per byte code, parallel to m_chars; it stays null when the two-argument
     * constructor is used, and the glyph-name methods then cannot run.
     */
    private String[] m_glyphNames;
    /**
     * Code positions ordered by ascending String.compareTo of their glyph names; when null,
     * fromGlyphName falls back to a linear scan.
     */
    private short[] m_revSortedStringIndex;
    /**
     * Code positions ordered by ascending m_chars value, which the binary search in fromUnicode
     * depends on.
     */
    private short[] m_unicodeSortedCharIndex;

    protected CharSetEncoding(final ASName name, final char[] chars)
    {
        m_name = name;
        m_chars = chars;
    }

    protected CharSetEncoding(final ASName name, final char[] chars,
            final String[] glyphNames)
    {
        this(name, chars);
        m_glyphNames = glyphNames;
    }

    protected CharSetEncoding(final ASName name, final char[] chars,
            final String[] glyphNames, final short[] revSortedStringIndex,
            final short[] forwSortedCharIndex)
    {
        this(name, chars, glyphNames);
        m_revSortedStringIndex = revSortedStringIndex;
        m_unicodeSortedCharIndex = forwSortedCharIndex;
    }

    public ASName getName()
    {
        return m_name;
    }

    @Override
    public String toUnicode(final ASString code)
    {
        final byte[] bytes = code.getBytes();
        return toUnicode(bytes, 0, bytes.length);
    }

    /**
     * @param bytes
     *            bytes
     * @param start
     *            start index
     * @param length
     *            length
     * @return unicode text
     */
    @Override
    public String toUnicode(final byte[] bytes, int start, int length)
    {
        // Null bytes or a non-positive length give null, not an empty string; otherwise each byte
        // from start to start+length-1 adds exactly the chars that toUnicode(byte) returns.
        if (length > 0 && bytes != null)
        {
            final StringBuilder sb = new StringBuilder(bytes.length);
            for (int i = start; i < start + length; i++)
            {
                sb.append(toUnicode(bytes[i]));
            }
            return sb.toString();
        }
        return null;
    }

    @Override
    public char[] toUnicode(final byte value)
    {
        final char[] ucValue = new char[1];
        // Masking turns the signed byte into 0..255, so byte -61 reads m_chars[195].
        ucValue[0] = m_chars[value & 0xFF];
        return ucValue;
    }

    @Override
    public char[] toUnicode(final byte value, final ASName fontName)
    {
        // The font name plays no part here; the same table serves every font.
        return toUnicode(value);
    }

    @Override
    public int fromUnicode(final char code)
    {
        final int charCount;

        // Without an index, codes are tried in ascending order, so the lowest matching code wins;
        // a miss returns 0, the same value a match at code 0 gives.
        if (m_unicodeSortedCharIndex == null)
        {
            // check all chars
            charCount = m_chars.length;
            for (int i = 0; i < charCount; i++)
            {
                if (m_chars[i] == code)
                {
                    return i;
                }
            }

            return 0;
        }

        // binary search
        int low = 0;
        int high = m_unicodeSortedCharIndex.length - 1;
        int middle;
        short ret = 0;
        while (low <= high)
        {
            middle = (low + high) / 2;
            if (m_chars[m_unicodeSortedCharIndex[middle]] == code)
            {
                // After a hit the search keeps narrowing to the left, so ties end on the leftmost
                // matching position in the index; ret holds the last hit, or 0 if there was none.
                ret = m_unicodeSortedCharIndex[middle];
                // keep seeking for lower index number
                high = middle - 1;
            }
            else if (m_chars[m_unicodeSortedCharIndex[middle]] > code)
            {
                high = middle - 1;
            }
            else
            {
                low = middle + 1;
            }
        }
        return ret;
    }

    public int fromGlyphName(final String glyphName)
    {
        final int glyphCount;

        // Uses the same two strategies as fromUnicode: either the first code whose name equals
        // glyphName, or a leftmost binary search over the name-sorted index, with 0 on a miss in
        // both cases.
        if (m_revSortedStringIndex == null)
        {
            // no index, step over array
            glyphCount = m_glyphNames.length;
            for (int i = 0; i < glyphCount; i++)
            {
                if (glyphName.equals(m_glyphNames[i]))
                {
                    return i;
                }
            }

            return 0;
        }

        int low = 0;
        int high = m_revSortedStringIndex.length - 1;
        int middle;
        short ret = 0;
        while (low <= high)
        {
            middle = (low + high) / 2;
            if (m_glyphNames[m_revSortedStringIndex[middle]].equals(glyphName))
            {
                ret = m_revSortedStringIndex[middle];
                // keep seeking for lower index number
                high = middle - 1;
            }
            else if (m_glyphNames[m_revSortedStringIndex[middle]]
                    .compareTo(glyphName) > 0)
            {
                high = middle - 1;
            }
            else
            {
                low = middle + 1;
            }
        }
        return ret;
    }

    @Override
    public String getGlyphName(final int ch)
    {
        // Codes outside 0..m_glyphNames.length-1 give null instead of an exception.
        if (ch >= m_glyphNames.length || ch < 0) // bounds check
        {
            return null;
        }
        return m_glyphNames[ch];
    }

}
