package com.adobe.pdfjt.services.textextraction.impl;

class GlyphInfo {
	char glyph;
	char unicode;
	private int flags;
	
	GlyphInfo(char gl, char uni, int fl) {
		glyph = gl;
		unicode = uni;
		flags = fl;		
	}
	
	/**
	 * Tests only the 0x0800 bit; every other flag bit is ignored.
	 */
	boolean hasFlag() {
		return (flags & 0x0800) != 0;
	}

	/**
	 * Tests the given flag bits: 1 marks a character after which a new word starts, 2 a
	 * white-space character.
	 */
	boolean hasFlag(int mask) {
		return (flags & mask) != 0;
	}
	
}
