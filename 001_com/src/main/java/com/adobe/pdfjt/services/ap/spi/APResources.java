/*
 * Holds the font set, locale and map from font-engine fonts to PDF fonts used during appearance
 * generation. The map is never null, because both the constructor and its setter substitute an
 * empty map for null.
 */
package com.adobe.pdfjt.services.ap.spi;

import com.adobe.fontengine.font.Font;
import com.adobe.pdfjt.core.fontset.PDFFontSet;
import com.adobe.pdfjt.pdf.graphics.font.PDFFont;

import java.util.HashMap;
import java.util.Locale;

public class APResources {
	private PDFFontSet systemFonts;
	private Locale locale;
	private HashMap<Font, PDFFont> afePDFFontMap;
	public APResources(PDFFontSet systemFonts, Locale locale, HashMap<Font, PDFFont> afePDFFontMap) {
		this.systemFonts = systemFonts;
		this.locale = locale;
		this.afePDFFontMap=afePDFFontMap;
		if (afePDFFontMap==null)
			this.afePDFFontMap = new HashMap<Font,PDFFont>();
	}
	
	public void setSystemFonts(PDFFontSet systemFonts) {
		this.systemFonts = systemFonts;
	}
	
	public PDFFontSet getSystemFonts() {
		return this.systemFonts;
	}
	
	public void setLocale(Locale locale) {
		this.locale = locale;
	}

	public Locale getLocale() {
		return this.locale;
	}
	
	public void setAfePDFFontMap(HashMap<Font, PDFFont> afePDFFontMap) {
		if (afePDFFontMap==null)
			afePDFFontMap = new HashMap<Font,PDFFont>();
		this.afePDFFontMap = afePDFFontMap;
	}

	/**
	 * Returns the stored map itself, so entries a caller adds are seen by every other holder of
	 * this object.
	 */
	public HashMap<Font, PDFFont> getAfePDFFontMap() {
		return this.afePDFFontMap;
	}


}
