package com.adobe.pdfjt.services.textextraction.impl;

import com.adobe.pdfjt.core.exceptions.PDFRuntimeException;

import java.util.ArrayList;

/**
 * The  text extractor treats contiguous runs of characters of the same "type"
 * (i.e. all printable characters, all whitespace characters etc.) as a group.
 * CharTypeRanges is a helper class which is used to determine the group/range
 * a particular character falls into.
 *
 */
class CharTypeRanges
{

    /**
     * Stores character ranges, in ascending order
     */
    private ArrayList<GlyphInfo> ranges;


    /**
     * Constructor to create CharTypeRanges object.
     *
     * @param ranges An arraylist of ranges of character types
     */
    CharTypeRanges(ArrayList<GlyphInfo> ranges)
    {
        // The list must be sorted by range and non-overlapping, because findRange binary-searches
        // it; it is kept by reference, not copied.
        this.ranges = ranges;
    }

    /**
     * Find the range of character types that this character falls in(i.e all
     * printable characters, all whitespace characters etc.) by a binary search.
     *
     * @param c the character for which to find the containing range.
     * @return range of character type that the character falls in, or null
     */
    private GlyphInfo findRange(char c)
    {
        // An entry matches when glyph <= c <= unicode. An empty list gives hi = -1, so the loop
        // never runs and null is returned.
        int lo = 0;
        int hi = ranges.size() - 1;
        int mid = 0;
        while (lo <= hi)
        {
            mid = (lo + hi) / 2;
            GlyphInfo range = ranges.get(mid);
            if (c > range.unicode || c < range.glyph)
            {
                if ((c < range.glyph) && (c < range.unicode))
                {
                    hi = mid - 1;
                }
                else if ((c > range.glyph) && (c > range.unicode))
                {
                    lo = mid + 1;
                }
                else
                {
                    // Reached when c is above one bound of the entry and not above the other, so
                    // the search cannot tell which half to drop.
                    throw new PDFRuntimeException("Ranges for chartypes either overlap or are not in ascending order.");
                }
            }
            else
            {
                return range;
            }
        }
        return null;
    }

    /**
     * Check if the character belongs to the same character type
     *
     * @param c the character to check for.
     * @return true if the given character belongs to the type of range
     */
    boolean matches(char c)
    {
        GlyphInfo range = findRange(c);
        if (range != null)
        {
            // A character outside every range never matches.
            return range.hasFlag();
        }
        else
        {
            return false;
        }
    }

    /**
     * Checks if the specified character is a whitespace. Blanks, tab, carriage
     * return, new line, form feed, horizontal and vertical tabulations, etc. are
     * considered as whitespace characters.
     *
     * @param c the character
     * @return true if c is a whitespace
     */
    boolean isWhitespace(char c)
    {
        // Code 0 is excluded, while every other control code below 32 counts, as do the listed
        // blocks that reach past the plain space characters.
        return (((c >= 1) && (c <= 31)) ||
                (c == 32) ||
                (c == 160) ||
                ((c >= 0x2000) && (c <= 0x200F)) ||
                ((c >= 0x2028) && (c <= 0x202F)) ||
                ((c >= 0x206A) && (c <= 0x206F)));
    }
}
