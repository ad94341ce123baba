/*
 * Holds what a content scan learns about one embedded font: its PDF font, the font-engine font
 * loaded from it, and the char codes seen with their glyph ids and Unicode values. Each
 * addGlyphIdentifiers call adds one char code's entry to all three collections, and the getters
 * hand out the collections themselves rather than copies.
 */
package com.adobe.pdfjt.services.optimizer.fontimpl;

import com.adobe.fontengine.font.Font;
import com.adobe.fontengine.font.FontLoadingException;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.pdf.graphics.font.PDFFont;
import com.adobe.pdfjt.pdf.graphics.font.impl.PDFCMapUtils;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;

/**
 *  Holds the font information of a font obtained from scanning the PDF content.
 *
 */
public class EmbeddedFontDetails {
	private PDFFont pdfFont;
	/**
	 * A set of int arrays compares them by identity, so two arrays with the same values added by
	 * separate calls are both kept.
	 */
	private HashSet<int[]> unicodeValues;

	private HashMap<Integer, Integer> charCodeToGlyphIdMap;
	private HashMap<Integer, int[]> charCodeToUnicodeMap;


	private Font afeFont;

	/**
	 * The font-engine font is loaded once here, and a FontLoadingException is rethrown as
	 * PDFInvalidDocumentException, so a font that cannot be loaded never yields a details object.
	 */
	public EmbeddedFontDetails(PDFFont pdfFont) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
		super();
		this.pdfFont = pdfFont;
		try {
			this.afeFont = pdfFont.getAFEFont(false);
		} catch (FontLoadingException e) {
			throw new PDFInvalidDocumentException("Exception occuring while getting AFEFont for " +  pdfFont, e);
		}
		this.unicodeValues = new HashSet<int[]>();

		this.charCodeToGlyphIdMap = new HashMap<Integer, Integer>();
		this.charCodeToUnicodeMap = new HashMap<Integer, int[]>();
	}

	public PDFFont getPdfFont() {
		return pdfFont;
	}

	public Font getAfeFont() {
		return this.afeFont;
	}

	public void addGlyphIdentifiers(byte[] charCodeByteArray, int[] unicodeValueArray, Integer glyphId) {

		this.unicodeValues.add(unicodeValueArray);

		// The key is the numeric char code read from the bytes, not a Unicode value, so a one-byte
		// code 0x41 and a two-byte code 0x0041 share key 65. A later call with the same code
		// replaces both map entries.
		Integer unicodeNumber = (int)PDFCMapUtils.getCharCode(charCodeByteArray);

		this.charCodeToGlyphIdMap.put(unicodeNumber, glyphId);
		this.charCodeToUnicodeMap.put(unicodeNumber, unicodeValueArray);
	}

	/**
	 * The result is the map's live values view, so a glyph id reached by two char codes appears
	 * twice.
	 */
	public Collection<Integer> getGlyphIds(){
		return this.charCodeToGlyphIdMap.values();

	}

	public HashSet<int[]> getUnicodeValues() {
		return this.unicodeValues;
	}


	public HashMap<Integer, Integer> getCharCodeToGlyphIdMap() {
		return charCodeToGlyphIdMap;
	}


	public HashMap<Integer, int[]> getCharCodeToUnicodeMap() {
		return charCodeToUnicodeMap;
	}
}
