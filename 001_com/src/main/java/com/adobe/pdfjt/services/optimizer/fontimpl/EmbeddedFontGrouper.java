package com.adobe.pdfjt.services.optimizer.fontimpl;

import com.adobe.pdfjt.core.exceptions.PDFFontException;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.types.ASName;
import com.adobe.pdfjt.core.types.ASString;
import com.adobe.pdfjt.pdf.graphics.font.PDFCIDSystemInfo;
import com.adobe.pdfjt.pdf.graphics.font.PDFFont;
import com.adobe.pdfjt.pdf.graphics.font.PDFFontType0;
import com.adobe.pdfjt.pdf.graphics.font.impl.PDFFontUtils;

import java.util.Collection;
import java.util.HashMap;

/**
 * EmbeddedFontGrouper is responsible to group EmbeddedFontDetails based on FontKey.
 * FontKey has the following elements in order to group EmbeddedFontDetails with the same characteristics based on each key
 *
 * key characteristics	    Purpose
 * -----------------------------------
 * Font Name	            To differentiate fonts of different family uses base font name attribute
 * CID System Info	        To differentiate Type0 fonts by registry, ordering and supplement
 * Font Type	            To differentiate different font type -Type0, Type1, Truetype
 * 			
 */

public class EmbeddedFontGrouper {
	private HashMap<FontKey, EmbeddedFontGroup> groupsByKey;
	private Collection<EmbeddedFontDetails> details;

	public EmbeddedFontGrouper(Collection<EmbeddedFontDetails> details) {
		super();
		this.details = details;
		this.groupsByKey = new HashMap<FontKey, EmbeddedFontGroup>();
	}

	/**
	 * Groups persist between calls, so calling again adds every detail a second time to the
	 * existing groups.
	 */
	public Collection<EmbeddedFontGroup> getEmbeddedFontGroups() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, PDFFontException{

		for(EmbeddedFontDetails detail : details) {
			FontKey key = keyOf(detail);
			// Details whose keys are equal under FontKey's equals and hashCode end up in one
			// group.
			EmbeddedFontGroup group = groupsByKey.get(key);
			if(group == null) {
				group = new EmbeddedFontGroup();
				groupsByKey.put(key, group);
			}
			group.addDetails(detail);
		}

		return groupsByKey.values();
	}

	FontKey keyOf (EmbeddedFontDetails detail) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException{
		PDFFont pdfFont = detail.getPdfFont();
		String baseFont = PDFFontUtils.getActualBaseFontName(pdfFont);
		// Stays null except for Type0 fonts. Other fonts are keyed only by base font name and
		// subtype.
		ASString postScriptName = null;
		ASName type = pdfFont.getSubtype();

		FontKey fontKey = new FontKey (baseFont, postScriptName, type);
		// key postScriptName for Type0 fonts is the CID System Info String {registry}:{ordering}:{supplement}
		if(pdfFont instanceof PDFFontType0) {
			PDFCIDSystemInfo cidSysInfo = ((PDFFontType0) pdfFont).getDescendantFont().getCIDSystemInfo();
			// For example, registry Adobe, ordering Japan1 and supplement 6 give "Adobe:Japan1:6".
			fontKey.setPostScriptName(cidSysInfo.getRegistry() + ":" + cidSysInfo.getOrdering() + ":" + cidSysInfo.getSupplement());
		}
		return fontKey;
	}

}
