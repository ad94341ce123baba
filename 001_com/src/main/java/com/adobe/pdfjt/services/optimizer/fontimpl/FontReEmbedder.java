/*
 * Builds one subset of an installed font that is shared by several PDF fonts, and points each of
 * those fonts at it. Callers add each font with its char-code-to-glyph and char-code-to-Unicode
 * maps, then call rembed. For every font, rembed swaps in a stripped clone of the font descriptor.
 * Type0 fonts get the new FontFile2, widths and a tagged BaseFont, and simple fonts go through
 * Type0FontConverter. The first font processed triggers createSubset, which maps every added
 * font's old glyph IDs to subset IDs, records widths and ToUnicode entries and writes a
 * Flate-filtered font file. Later fonts reuse the subset, width array, ToUnicode CMap and font
 * file, and per-font ContentRewriteInfo objects are exposed through getRewriteInfoMap.
 */
package com.adobe.pdfjt.services.optimizer.fontimpl;

import com.adobe.fontengine.FontEngineException;
import com.adobe.fontengine.font.Font;
import com.adobe.fontengine.font.FontLoadingException;
import com.adobe.fontengine.font.InvalidFontException;
import com.adobe.fontengine.font.PDFFontDescription;
import com.adobe.fontengine.font.Subset;
import com.adobe.fontengine.font.UnsupportedFontException;
import com.adobe.internal.io.ByteWriterFactory;
import com.adobe.internal.io.stream.InputByteStream;
import com.adobe.internal.io.stream.OutputByteStream;
import com.adobe.pdfjt.core.cos.CosCloneMgr;
import com.adobe.pdfjt.core.cos.CosDictionary;
import com.adobe.pdfjt.core.exceptions.PDFFontException;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidParameterException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.types.ASName;
import com.adobe.pdfjt.pdf.filters.PDFFilterFlate;
import com.adobe.pdfjt.pdf.graphics.font.PDFCIDFont;
import com.adobe.pdfjt.pdf.graphics.font.PDFCIDFontWidths;
import com.adobe.pdfjt.pdf.graphics.font.PDFFont;
import com.adobe.pdfjt.pdf.graphics.font.PDFFontDescriptor;
import com.adobe.pdfjt.pdf.graphics.font.PDFFontFile;
import com.adobe.pdfjt.pdf.graphics.font.PDFFontSimple;
import com.adobe.pdfjt.pdf.graphics.font.PDFFontTagRegistry;
import com.adobe.pdfjt.pdf.graphics.font.PDFFontType0;
import com.adobe.pdfjt.pdf.graphics.font.PDFToUnicodeCMap;
import com.adobe.pdfjt.pdf.graphics.font.impl.PDFFontUtils;
import com.adobe.pdfjt.services.fontresources.FontResources;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.TreeMap;

public class FontReEmbedder {
	/**
	 * Holds one entry per addPDFFont call, so a font added twice appears twice here, while the
	 * maps below merge its data under one dictionary key.
	 */
	private ArrayList<PDFFont> fonts;
	private Font font;
	/**
	 * Per font dictionary, character code to glyph ID in the font's old embedded program.
	 */
	private HashMap<CosDictionary, HashMap<Integer, Integer>> charCodeToGlyphIdMaps;
	/**
	 * Per font dictionary, character code to the code points it stands for.
	 */
	private HashMap<CosDictionary, HashMap<Integer, int[]>> charCodeToUnicodeMaps;
	private PDFFontDescription fontDescription;
	/**
	 * This field and the three below are built once by createSubset and shared by every font in
	 * the group.
	 */
	private PDFFontFile fontFile;
	private PDFCIDFontWidths widths;
	private Subset subset;
	private PDFToUnicodeCMap toUnicodeCMap;
	private HashMap<CosDictionary, ContentRewriteInfo> rewriteInfoMap;
	private HashSet<CosDictionary> simpleTypeFonts;
	/**
	 * Per font dictionary, old glyph ID to subset glyph ID; filled by createSubset and handed to
	 * each ContentRewriteInfo.
	 */
	private HashMap<CosDictionary, HashMap<Integer, Integer>> oldGlyphIdMaps;

	public FontReEmbedder(Font font) throws PDFInvalidDocumentException {
		this.font = font;
		fonts = new ArrayList<PDFFont>();
		charCodeToGlyphIdMaps = new HashMap<CosDictionary, HashMap<Integer, Integer>>();
		charCodeToUnicodeMaps = new HashMap<CosDictionary, HashMap<Integer, int[]>>();
		rewriteInfoMap = new HashMap<CosDictionary, ContentRewriteInfo>();
		oldGlyphIdMaps = new HashMap<CosDictionary, HashMap<Integer, Integer>>();
		simpleTypeFonts = new HashSet<CosDictionary>();

		// The description supplies glyph advances for the width array; any failure here is wrapped
		// as PDFInvalidDocumentException.
		try {
			fontDescription = font.getPDFFontDescription();
		} catch (Exception e) {
			throw new PDFInvalidDocumentException(
					"Exception occured while getting PDFFontdescription.", e);
		}
	}

	/**
	 * Merges the given maps into any already stored for the same dictionary; where a character
	 * code is in both, the later call's value wins.
	 */
	public void addPDFFont(PDFFont pdfFont,
			HashMap<Integer, Integer> charCodeToGlyphIdMap,
			HashMap<Integer, int[]> charCodeToUnicodeMap) {
		fonts.add(pdfFont);
		HashMap<Integer, Integer> charCodeToGlyphId = charCodeToGlyphIdMaps
				.get(pdfFont.getCosDictionary());
		if (charCodeToGlyphId == null) {
			charCodeToGlyphId = new HashMap<Integer, Integer>();
			charCodeToGlyphIdMaps.put(pdfFont.getCosDictionary(),
					charCodeToGlyphId);
		}
		charCodeToGlyphId.putAll(charCodeToGlyphIdMap);

		HashMap<Integer, int[]> charCodeToUnicode = charCodeToUnicodeMaps
				.get(pdfFont.getCosDictionary());
		if (charCodeToUnicode == null) {
			charCodeToUnicode = new HashMap<Integer, int[]>();
			charCodeToUnicodeMaps.put(pdfFont.getCosDictionary(),
					charCodeToUnicode);
		}
		charCodeToUnicode.putAll(charCodeToUnicodeMap);
	}

	public void rembed(FontSuperSetCheck checker)
			throws PDFInvalidDocumentException, PDFIOException,
			PDFSecurityException, PDFFontException {
		// Fewer than two added fonts leaves every font unchanged.
		if (fonts.size() <= 1)
			return;

		String actualFontName;
		for (PDFFont pdfFont : fonts) {
			// Read before resetFontDescriptor replaces the descriptor; resetFontDescriptor also
			// sits outside the try, so its exceptions pass through unwrapped.
			actualFontName = PDFFontUtils.getActualBaseFontName(pdfFont);
			resetFontDescriptor(pdfFont);
			try {
				if (pdfFont instanceof PDFFontType0) {
					embedType0Font((PDFFontType0) pdfFont, actualFontName,
							checker);
				} else if (pdfFont instanceof PDFFontSimple) {
					embedSimpleFont((PDFFontSimple) pdfFont, actualFontName,
							checker);
				}
			} catch (InvalidFontException e) {
				throw new PDFInvalidDocumentException(
						"Exception occured while embedding font " + pdfFont, e);
			} catch (UnsupportedFontException e) {
				throw new PDFInvalidDocumentException(
						"Exception occured while embedding font " + pdfFont, e);
			} catch (FontLoadingException e) {
				throw new PDFInvalidDocumentException(
						"Exception occured while embedding font " + pdfFont, e);
			} catch (Exception e) {
				throw new PDFIOException(
						"Exception occured while embedding font " + pdfFont, e);
			}
		}
	}

	private void embedSimpleFont(PDFFontSimple pdfFont, String fontName,
			FontSuperSetCheck checker) throws IOException,
			PDFInvalidDocumentException, PDFIOException, PDFSecurityException,
			PDFInvalidParameterException, FontEngineException {

		ContentRewriteInfo rewriteInfo = new ContentRewriteInfo(pdfFont);
		rewriteInfoMap.put(pdfFont.getCosDictionary(), rewriteInfo);
		// Marks this font as converted from a simple font for the content rewriter.
		simpleTypeFonts.add(pdfFont.getCosDictionary());
		// One width array serves all fonts and is created from the first font's document.
		if (widths == null) {
			widths = PDFCIDFontWidths.newInstance(pdfFont.getPDFDocument());
		}
		// The subset is built once, on the first font processed, from the glyphs of every added
		// font; later fonts reuse it. A simple font passes 1000 as the default width.
		if (subset == null) {
			createSubset(checker, pdfFont, 1000);
		}

		rewriteInfo.setOldGlyphIdToNewGlyphIdMap(oldGlyphIdMaps
				.get(pdfFont.getCosObject()));
		// Every font's rewrite info receives the whole per-dictionary map, not only its own entry.
		rewriteInfo
				.setPerFontDictOldCharCodeToOldglyphIdMap(charCodeToGlyphIdMaps);

		Type0FontConverter.convertToType0(this.font, pdfFont,
				subset, this.fontFile, this.widths, fontName);
		// Set after conversion so the converted font uses the shared CMap built from all fonts'
		// glyphs.
		pdfFont.setToUnicodeCMap(toUnicodeCMap);
	}

	private void embedType0Font(PDFFontType0 pdfFont, String fontName,
			FontSuperSetCheck checker) throws InvalidFontException,
			UnsupportedFontException, FontLoadingException, IOException,
			PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
		ContentRewriteInfo rewriteInfo = new ContentRewriteInfo(pdfFont);
		rewriteInfoMap.put(pdfFont.getCosDictionary(), rewriteInfo);
		if (widths == null) {
			widths = PDFCIDFontWidths.newInstance(pdfFont.getPDFDocument());
		}
		// The old CMap is dropped. If createSubset runs, it builds the new CMap on this font;
		// otherwise the line below assigns the one already built.
		pdfFont.setToUnicodeCMap(null); 
		// Create a subset
		if (subset == null) {
			// Widths are recorded explicitly for every glyph of the subset.
			createSubset(checker, pdfFont, pdfFont.getDescendantFont().getDW());
		}
		// reget the tounicode cmap
		pdfFont.setToUnicodeCMap(toUnicodeCMap);
		rewriteInfo.setOldGlyphIdToNewGlyphIdMap(oldGlyphIdMaps
				.get(pdfFont.getCosObject()));
		rewriteInfo
				.setPerFontDictOldCharCodeToOldglyphIdMap(charCodeToGlyphIdMaps);

		// Each font gets its own freshly tagged name, applied to both the Type0 font and its
		// descendant.
		ASName baseFontName = PDFFontTagRegistry.getInstance(
				pdfFont.getPDFDocument()).generateSubsetFontName(fontName);

		// All fonts are given the same PDFFontFile object.
		pdfFont.getFontDescriptor().setFontFile2(this.fontFile);
		pdfFont.setBaseFont(baseFontName);
		PDFCIDFont descendantFont = pdfFont.getDescendantFont();
		descendantFont.setBaseFont(baseFontName);
		descendantFont.setW(this.widths);
	}

	/**
	 * Each old glyph becomes a subset glyph through the full-font ID. For example, old glyph 5 of
	 * font A maps to full glyph 36, which gets subset glyph 3: A's map gains 5→3, width slot 3
	 * gets the advance of glyph 36, and subset glyph 3 gets the code points of the code that used
	 * glyph 5.
	 */
	private void createSubset(FontSuperSetCheck checker, PDFFont pdfFont, int dw)
			throws InvalidFontException, UnsupportedFontException,
			FontLoadingException, PDFInvalidDocumentException, PDFIOException,
			PDFSecurityException, IOException {
		
		subset = font.createSubset();
		// One reused slot, since each addWidths call covers just the range subsetGid to subsetGid.
		double[] advances = new double[1];

		// Keyed by subset glyph ID, so the ToUnicode CMap is written in ascending glyph order.
		TreeMap<Integer, byte[]> newGlyIdPlusUniMap = new TreeMap<Integer, byte[]>();

		// write subset for font
		for (Map.Entry<CosDictionary, HashMap<Integer, Integer>> entry : charCodeToGlyphIdMaps
				.entrySet()) {
			CosDictionary dictionary = entry.getKey();
			HashMap<Integer, Integer> map = new HashMap<Integer, Integer>();
			// Every added dictionary gets a map, even one with no character codes.
			oldGlyphIdMaps.put(dictionary, map);
			HashMap<Integer, Integer> innerMap = entry.getValue();
			HashMap<Integer, int[]> innerMap2 = charCodeToUnicodeMaps
					.get(dictionary);

			for (Map.Entry<Integer, Integer> innerEntry : innerMap.entrySet()) {
				Integer oldGid = innerEntry.getValue();
				Integer charCode = innerEntry.getKey();

				// The same glyph ID can mean different glyphs in different embedded fonts, so the
				// checker translates per dictionary.
				Integer fullGid = checker.getFullFontGid(dictionary, oldGid);
				int subsetGid = subset.getSubsetGid(fullGid);

				map.put(oldGid, subsetGid);

				// Add width for glyph.
				advances[0] = fontDescription.getAdvance(fullGid);

				// Every advance is written, so no font sharing the width array relies on its own
				// default width.
				widths.addWidths(advances, subsetGid, subsetGid);
				if (innerMap2 != null) {
					// A code with no code points adds no entry; when two fonts reach the same
					// subset glyph, the one iterated later sets its entry.
					byte[] unicodeVal = toUtf16Bytes(innerMap2.get(charCode));
					if (unicodeVal != null) {
						newGlyIdPlusUniMap.put(subsetGid, unicodeVal);
					}
				}
			}
		}
		// write tounicode mapping and set in pdffont and update tounicodecmap
		// reference as well
		FontResources.createToUnicodeCMap(pdfFont, newGlyIdPlusUniMap);
		// The CMap is created on the font being processed and then kept for reuse by the other
		// fonts.
		toUnicodeCMap = pdfFont.getToUnicodeCMap();

		// write out subsetted font file
		OutputByteStream outputStream = null;

		try {
			outputStream = pdfFont
					.getStreamManager()
					.getOutputByteStreamClearDocument(
							ByteWriterFactory.Fixed.GROWABLE,
							-1L);
			FontResources.getSubsettedCIDFontStream(this.font,
					outputStream.toOutputStream(), this.subset, true);
		} finally {
			if (outputStream != null) {
				// closeAndConvert turns the written bytes into the data of a new font file, which
				// is given a Flate filter before the fonts are pointed at it.
				InputByteStream inputStream = outputStream.closeAndConvert();
				outputStream = null;
				this.fontFile = PDFFontFile.newInstance(
						pdfFont.getPDFDocument(), inputStream);
				PDFFilterFlate filter = PDFFilterFlate.newInstance(
						this.fontFile.getPDFDocument(), null);
				this.fontFile.setFilter(filter);
				inputStream = null;
			}
		}

	}

	/**
	 * Casts each int to a char and encodes the result as UTF-16BE, so {0x41} yields the bytes 00
	 * 41; null input gives null.
	 */
	private static byte[] toUtf16Bytes(int[] is) {
		if (is == null) {
			return null;
		}
		char[] chars = new char[is.length];
		for (int i = 0; i < is.length; i++) {
			chars[i] = (char) is[i];
		}
		try {
			return new String(chars).getBytes("UTF-16BE");
		} catch (UnsupportedEncodingException e) {

		}
		return null;
	}

	/**
	 * Gives the font its own clone of its descriptor, so changes do not reach the original
	 * dictionary. CharSet, CIDSet and all three font-file keys are then stripped from the clone,
	 * detaching the old embedded program; removing them after the clone is attached still works
	 * because the font holds that same dictionary.
	 */
	private void resetFontDescriptor(PDFFont pdfFont)
			throws PDFInvalidDocumentException, PDFIOException,
			PDFSecurityException {
		CosCloneMgr cosCloneMgr = new CosCloneMgr(pdfFont.getPDFDocument()
				.getCosDocument());
		CosDictionary cloned = (CosDictionary) cosCloneMgr.clone(pdfFont
				.getFontDescriptor().getPDFCosDescriptor().getCosObject());
		PDFFontDescriptor pdfDescriptor = PDFFontDescriptor.getInstance(cloned);

		// For Type0 fonts CIDToGIDMap is set to Identity on the descendant CID font.
		if (pdfFont instanceof PDFFontType0) {
			PDFCIDFont pdfCidFont = ((PDFFontType0) pdfFont).getDescendantFont();
			pdfCidFont.setDictionaryNameValue(
					ASName.k_CIDToGIDMap, ASName.k_Identity);
			try {
				pdfCidFont.setFontDescriptor(pdfDescriptor);
			} catch (PDFInvalidParameterException e) {
				throw new PDFInvalidDocumentException(
						"Exception occured while setting fontdescriptor.", e);
			}

		} else if (pdfFont instanceof PDFFontSimple) {
			((PDFFontSimple) pdfFont).setFontDescriptor(pdfDescriptor);
			pdfFont.resetAFEFont();
		}

		// remove unwanted entries from copied fontdescriptor.
		cloned.remove(ASName.k_CharSet);
		cloned.remove(ASName.k_CIDSet);
		cloned.remove(ASName.k_FontFile);
		cloned.remove(ASName.k_FontFile2);
		cloned.remove(ASName.k_FontFile3);
	}

	/**
	 * Returns the internal map itself; EmbeddedFontOptimizer copies its entries.
	 */
	public HashMap<CosDictionary, ContentRewriteInfo> getRewriteInfoMap() {
		return rewriteInfoMap;
	}

	public HashSet<CosDictionary> getSimpleTypeFonts() {
		return simpleTypeFonts;
	}

}
