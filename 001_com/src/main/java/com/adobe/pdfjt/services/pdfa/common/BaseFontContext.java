package com.adobe.pdfjt.services.pdfa.common;

import com.adobe.pdfjt.core.cos.CosStream;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.types.ASName;
import com.adobe.pdfjt.pdf.document.PDFDocument;
import com.adobe.pdfjt.pdf.document.PDFResources;
import com.adobe.pdfjt.pdf.graphics.font.PDFCIDFont;
import com.adobe.pdfjt.pdf.graphics.font.PDFFont;
import com.adobe.pdfjt.pdf.graphics.font.PDFFontMap;
import com.adobe.pdfjt.pdf.graphics.font.PDFFontSimple;
import com.adobe.pdfjt.pdf.interactive.forms.PDFInteractiveForm;

import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * Container class for all types of font contexts. Classes that needs a fontContext, will use it to
 * publish results on and have some common Font-related classes in one place.
 */
public abstract class BaseFontContext {

    /**
     * Map containing the CMaps used in the document, and are embedded.
     */
    protected Map<ASName, CosStream> cMapsEmbedded = new LinkedHashMap<ASName, CosStream>();
    /**
     * The Default Resources Font Map from the acro form dictionary.
     */
    private PDFFontMap drFonts;
    /**
     * A map of {@link CharacterWidthHolder}  with PDFFont as key.
     */
    protected Map<PDFFont, CharacterWidthHolder> fontWidthMap = new HashMap<PDFFont, CharacterWidthHolder>();
    /**
     * Map containing the Cid which is used in a Font
     */
    protected Map<PDFCIDFont, HashSet<Integer>> fontCidArrayMap;
    /**
     * Buffer for tracking the fonts which need font subsetting.
     */
    protected Map<PDFFontSimple, HashSet<Integer>> trueTypeFontCharcodes = new HashMap<PDFFontSimple, HashSet<Integer>>();
    /**
     * Buffer for tracking the fonts which are used without using the TextShowing operators.
     */
    protected Set<PDFFont> fontsWithoutTextShowString;
    
    /**
     * Both sets are created before initDRFonts runs, so they are never null once the constructor
     * returns; drFonts stays null when there is no form or no form resources.
     */
    public BaseFontContext(PDFDocument document) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
        this.fontCidArrayMap = new HashMap<PDFCIDFont, HashSet<Integer>>();
        this.fontsWithoutTextShowString = new HashSet<PDFFont>();
        this.initDRFonts(document);
    }

    /**
     * Null when the document has no interactive form, or its form has no default resources.
     */
    public PDFFontMap getDrFonts() {
        return drFonts;
    }
    
    /**
     * Returns the field itself, so entries a caller adds are seen by every user of this context.
     */
    public Map<ASName, CosStream> getCMapsEmbedded() {
        return cMapsEmbedded;
    }

    /**
     * Fetches the DR-fonts from the Acroform (if present).
     */
    protected void initDRFonts(PDFDocument pdfDocument) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
        // Each level may be absent; a missing form or missing resources leaves drFonts untouched
        // instead of failing.
        PDFInteractiveForm form = pdfDocument.getInteractiveForm();
        if (form != null) {
            PDFResources resources = form.getResources();
            if (resources != null) {
                this.drFonts = resources.getFontMap();
            }
        }
    }

    /**
     * Returns mapping of PDFFont to its corresponding CharacterWidthHolder.
     * @return map
     */
    public Map<PDFFont, CharacterWidthHolder> getFontWidthMap() {
        return fontWidthMap;
    }

    /**
     * Adds CIDS of the glyphs from the passed set to the passed font.
     * 
     * @param font CIDFont whose Cids are being added
     * @param set Cids to add to the font.
     * @return Complete set of CIDs associated with the passed font, after adding the passed set.
     */
    public HashSet<Integer> addCidSetToFont(PDFCIDFont font, HashSet<Integer> set) {
        // The stored set is created once per font and each call merges into it, so duplicate CIDs
        // collapse.
        HashSet<Integer> fontCids = fontCidArrayMap.get(font);
        if (fontCids == null) {
            fontCids = new HashSet<Integer>();
            fontCidArrayMap.put(font, fontCids);
        }
        // The returned set is the stored one, so changing it changes the map entry as well.
        fontCids.addAll(set);
        return fontCids;
    }

    /**
     * Add charcodes used by the passed simple font.
     *
     * @param font_ PDFFont used
     * @param charCodeArray charcodes  of glyphs that we added to the font. Is passed by reference
     * @throws PDFIOException
     * @throws PDFSecurityException
     * @throws PDFInvalidDocumentException
     */
    public void addCharcodesForsimpleFont(PDFFontSimple font_, Set<Integer> charCodeArray) throws PDFIOException,
                                                     PDFSecurityException,
                                                     PDFInvalidDocumentException {
        // The passed codes are copied into the font's own set, so later changes to charCodeArray
        // by the caller do not reach it.
        HashSet<Integer> charCodeSet = trueTypeFontCharcodes.get(font_);
        if (charCodeSet == null) {
            charCodeSet = new HashSet<Integer>();
            trueTypeFontCharcodes.put(font_, charCodeSet);
        }
        charCodeSet.addAll(charCodeArray);
    }
    /**
     * Returns the charcode set corresponding to the passed font if any.
     *
     * @param font font
     * @return corresponding set
     */
    public  Set<Integer> getCharCodesForSimpleFonts(PDFFontSimple font) {
        // Null for a font that never had charcodes added; callers must check before use.
        return trueTypeFontCharcodes.get(font);
    }
    
    /**
     * Returns set containing fonts which are used without using the TextShowing operators
     * @return fonts set
     */
    public Set<PDFFont> getFontsWithoutTextShowString() {
        // The live set is returned, not a copy.
        return fontsWithoutTextShowString;
    }
}
