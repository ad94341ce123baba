/*
 * Classifies characters for text extraction by finding the first inclusive range that contains
 * them and testing that range's flag bits. Word breaks and white space are separate bits, so one
 * range may carry both.
 */
package com.adobe.pdfjt.services.textextraction.impl;

import java.util.ArrayList;

/**
 * Looks characters up in a list of character ranges (GlyphInfo entries from glyph
 * to unicode, inclusive), and answers from the flags of the
 * range a character falls in. A character in no range has no flags.
 */
class RangeTable {

	private static final int WORD_BREAK = 1;
	private static final int WHITE_SPACE = 2;

	/**
	 * The list passed in is kept by reference, so later changes to it affect later lookups.
	 */
	private final ArrayList<GlyphInfo> ranges;

	RangeTable(ArrayList<GlyphInfo> ranges) {
		this.ranges = ranges;
	}

	/**
	 * Whether a new word starts after the character.
	 */
	boolean matches(char c) {
		GlyphInfo range = find(c);
		return range != null && range.hasFlag(WORD_BREAK);
	}

	/**
	 * Whether the character is white space.
	 */
	boolean isWhitespace(char c) {
		GlyphInfo range = find(c);
		return range != null && range.hasFlag(WHITE_SPACE);
	}

	/**
	 * The first range holding c; the list is searched in order, as it need not be sorted.
	 */
	private GlyphInfo find(char c) {
		for (GlyphInfo range : ranges) {
			// Both ends are inclusive: a range from 0x20 to 0x20 matches only the space, and a
			// range whose glyph exceeds its unicode matches nothing.
			if (c >= range.glyph && c <= range.unicode) {
				return range;
			}
		}
		return null;
	}
}
