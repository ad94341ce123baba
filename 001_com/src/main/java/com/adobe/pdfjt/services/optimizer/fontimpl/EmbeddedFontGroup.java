/*
 * Gathers the details of fonts that share a grouping key. For each added font it records the
 * object number of its embedded font file and keeps the font-engine font that has the most glyphs.
 * These two records let callers ask whether the group spans more than one font file and which font
 * is largest.
 */
package com.adobe.pdfjt.services.optimizer.fontimpl;

import com.adobe.fontengine.font.Font;
import com.adobe.fontengine.font.FontData;
import com.adobe.fontengine.font.FontImpl;
import com.adobe.fontengine.font.FontLoadingException;
import com.adobe.fontengine.font.InvalidFontException;
import com.adobe.fontengine.font.UnsupportedFontException;
import com.adobe.pdfjt.core.exceptions.PDFFontException;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.pdf.graphics.font.PDFFontFile;
import com.adobe.pdfjt.pdf.graphics.font.impl.PDFFontUtils;

import java.util.ArrayList;
import java.util.HashSet;

public class EmbeddedFontGroup {

	private ArrayList<EmbeddedFontDetails> details;
	private Font largestAfeFont;
	/**
	 * Starting at -1 lets the first font with font data be chosen even if it reports zero glyphs.
	 */
	private int largestGlyphCount = -1;
	/**
	 * Object numbers of the font file streams, kept as a set so that fonts sharing one stream
	 * count once.
	 */
	private HashSet<Integer> fontFileObjNums;

	EmbeddedFontGroup() {
		details = new ArrayList<EmbeddedFontDetails>();
		fontFileObjNums = new HashSet<Integer>();
	}

	/**
	 * The detail is appended before any lookups, and errors from the font engine are rethrown as
	 * PDFFontException.
	 */
	void addDetails(EmbeddedFontDetails detail) throws PDFFontException, PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
		details.add (detail);
		//Adding Font file obj number
		PDFFontFile fontFile;

		fontFile = PDFFontUtils.getFontFileFromFontDescriptor(detail.getPdfFont().getFontDescriptor());

		fontFileObjNums.add(fontFile.getCosObject().getObjNum());
		//End-Adding Font file obj number

		Font afeFont = detail.getAfeFont();
		if(afeFont != null) {
			try {
				FontData data = ((FontImpl)afeFont).getFontData();
				if(data != null) {
					int glyphCount = data.getNumGlyphs();
					// The comparison is strict, so when two fonts have equal glyph counts the one
					// added first stays. For example, counts 300, 450 and 450 keep the font added
					// second.
					if(glyphCount > largestGlyphCount) {
						largestAfeFont = afeFont;
						largestGlyphCount = glyphCount;
					}
				}
			} catch(InvalidFontException e) {
				throw new PDFFontException("InvalidFontException occured while getting fontdata from AFE.", e);
			}catch(UnsupportedFontException e) {
				throw new PDFFontException("UnsupportedFontException occured while getting fontdata from AFE.", e);
			}catch(FontLoadingException e) {
				throw new PDFFontException("FontLoadingException occured while getting fontdata from AFE.", e);
			}
		}

	}
	/**Method Returns true if this group holds more than one distinct Font File obj number
	 * 
	 */
	public boolean  groupContainsDistinctFontFiles()
	{
		boolean isDistinctFontFile = false;

		// For example, three fonts whose font files are all object 12 leave one entry and give
		// false, while objects 12 and 15 give true.
		if((fontFileObjNums!= null) && (fontFileObjNums.size() > 1)) 
		{
			isDistinctFontFile = true;
		}

		return isDistinctFontFile;
	}

	public Font getLargestAFEFont() {
		return largestAfeFont;
	}

	public ArrayList<EmbeddedFontDetails> getEmbeddedFontDetailList(){
		return details;
	}


	@Override
	public String toString() {	
		StringBuilder sb = new StringBuilder();

		// Names are joined with a trailing " - ", and a font whose base-font lookup throws is
		// skipped.
		for (EmbeddedFontDetails detail : this.details) {
			try {
				sb.append(detail.getPdfFont().getBaseFont() + " - ");
			} catch (Exception e) {	
				continue;
			} 
		}

		return sb.toString();
	}

}
