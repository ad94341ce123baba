/*
 * Turns AGMText runs into PDF text-showing content and tracks the fonts those runs need until
 * finalizeFonts writes them into the page resources. showText picks a font path for each run:
 * outside PDF/A, a font that may not or cannot be embedded goes through a simple or composite font
 * builder; otherwise obtainSubset creates or reuses a Type0 subset font with Identity-H encoding.
 * writeTextObject then emits q, the graphics state, BT, Tf, Tm, Td-plus-show runs, ET and Q, and
 * records which Unicode bytes each glyph code stands for in each PDF font. finalizeFonts must
 * follow all showText calls for a resource set: it uses those bytes to embed subsets or build
 * ToUnicode CMaps, then clears the per-resource maps so font indices restart at 0.
 */
package com.adobe.pdfjt.services.pdfport.impl;

import com.adobe.fontengine.font.Font;
import com.adobe.fontengine.font.FontLoadingException;
import com.adobe.fontengine.font.InvalidFontException;
import com.adobe.fontengine.font.PDFFontDescription;
import com.adobe.fontengine.font.Subset;
import com.adobe.fontengine.font.UnsupportedFontException;
import com.adobe.internal.xmp.XMPMeta;
import com.adobe.internal.xmp.XMPMetaFactory;
import com.adobe.internal.xmp.options.ParseOptions;
import com.adobe.internal.xmp.properties.XMPProperty;
import com.adobe.pdfjt.agm.AGMGState;
import com.adobe.pdfjt.agm.AGMGlyphDescription;
import com.adobe.pdfjt.agm.AGMText;
import com.adobe.pdfjt.core.cos.CosToken;
import com.adobe.pdfjt.core.exceptions.PDFCosParseException;
import com.adobe.pdfjt.core.exceptions.PDFFontException;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidContentException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidParameterException;
import com.adobe.pdfjt.core.exceptions.PDFParseException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.exceptions.PDFUnableToCompleteOperationException;
import com.adobe.pdfjt.core.exceptions.PDFUnsupportedFeatureException;
import com.adobe.pdfjt.core.types.ASMatrix;
import com.adobe.pdfjt.core.types.ASName;
import com.adobe.pdfjt.pdf.content.Instruction;
import com.adobe.pdfjt.pdf.content.InstructionFactory;
import com.adobe.pdfjt.pdf.contentmodify.ContentWriter;
import com.adobe.pdfjt.pdf.document.PDFDocument;
import com.adobe.pdfjt.pdf.document.PDFResources;
import com.adobe.pdfjt.pdf.graphics.font.PDFFont;
import com.adobe.pdfjt.pdf.graphics.font.PDFFontMap;
import com.adobe.pdfjt.pdf.graphics.font.PDFFontSimple;
import com.adobe.pdfjt.pdf.graphics.font.PDFFontTagRegistry;
import com.adobe.pdfjt.pdf.graphics.font.PDFFontType0;
import com.adobe.pdfjt.pdf.graphics.font.PDFType0FontEncoding;
import com.adobe.pdfjt.pdf.interchange.metadata.PDFMetadata;
import com.adobe.pdfjt.services.fontresources.FontResources;
import com.adobe.pdfjt.services.fontresources.PDFCompositeFontBuilder;
import com.adobe.pdfjt.services.fontresources.PDFFontBuilder;
import com.adobe.pdfjt.services.fontresources.PDFFontListener;
import com.adobe.pdfjt.services.fontresources.PDFSimpleFontBuilder;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class PDFPortShowText
{
    /**
     * Per-resource-set number of each font, handed out in first-use order by assignFontIndex and
     * used in resource names such as F0 or F0_1.
     */
    private Map<Font, Integer> fontIndices = new HashMap<>();
    /**
     * Resource name to the font it stands for; bindFont keeps one name from naming two different
     * fonts, and finalizeFonts uses this map to find the font behind each font-map entry.
     */
    private Map<ASName, Font> fontsByName = new HashMap<>();
    /**
     * Subset of each embedded font, shared by all runs of that font in the same resource set so
     * their glyph ids land in one subset.
     */
    private Map<Font, Subset> subsets = new HashMap<>();

    /**
     * Every PDF font known for a font: entries from the constructor map plus whatever is added to
     * the live lists handed out by fontsFor; unlike the maps above it is not cleared by
     * finalizeFonts.
     */
    private PdfFontListsByFont pdfFontLists = new PdfFontListsByFont();
    private PDFPortGState gState;
    /**
     * For each PDF font, glyph code to the UTF-16 bytes (high byte first) of the text that code
     * shows; filled by writeTextObject, read by finalizeFonts, with codes kept in ascending order
     * by the TreeMap.
     */
    private Map<PDFFont, TreeMap<Integer, byte[]>> glyphBytesByFont;
    /**
     * When true, showText always takes the embedding path, whatever the font's embedding rights or
     * the document's do-not-embed option.
     */
    private boolean pdfaCompliant;
    private boolean doNotEmbedFonts = false;

    public PDFPortShowText(PDFPortGState pdfPortGState, Map<Font, PDFFont> fontMap,
                           PDFDocument pdfDocument)
    {
        this.gState = pdfPortGState;
        this.glyphBytesByFont = new HashMap<>();

        // Seeds pdfFontLists so runs of these fonts find their PDF fonts already listed.
        if (fontMap != null) {
            registerFonts(fontMap);
        }
        // isPdfaDocument returns false for a null document, so only the option read below needs
        // the null guard.
        pdfaCompliant = isPdfaDocument(pdfDocument);
        if (pdfDocument != null) {
          doNotEmbedFonts = pdfDocument.getCosDocument().getOptions().getDoNotEmbedFonts();
        }
    }

    /**
     * Shares, rather than copies, every map of o, so both instances add to and clear the same
     * state; finalizeFonts on one also empties the other's maps.
     */
    PDFPortShowText(PDFPortShowText o)
    {
        this.fontIndices = o.fontIndices;
        this.fontsByName = o.fontsByName;
        this.subsets = o.subsets;
        this.pdfFontLists = o.pdfFontLists;
        this.gState = o.gState;
        this.glyphBytesByFont = o.glyphBytesByFont;
        this.pdfaCompliant = o.pdfaCompliant;
        this.doNotEmbedFonts = o.doNotEmbedFonts;
    }

    /**
     * Appends each PDF font to the list of its key font; map keys are unique, so one call adds at
     * most one PDF font per font, while repeated calls keep appending.
     */
    private void registerFonts(Map<Font, PDFFont> fontMap)
    {
        if (fontMap != null) {
            Iterator<Map.Entry<Font, PDFFont>> iterator = fontMap.entrySet().iterator();
            Map.Entry<Font, PDFFont> entry;
            while (iterator.hasNext()) {
                entry = iterator.next();
                Font font = entry.getKey();
                PDFFont pdfFont = entry.getValue();
                pdfFontLists.addFont(font, pdfFont);
            }
        }
    }

    /**
     * Multimap from a font to the PDF fonts that carry its glyphs.
     */
    private static class PdfFontListsByFont
    {
        private Map<Font, List<PDFFont>> fontLists = new HashMap<>();

        void addFont(Font font, PDFFont pdfFont)
        {
            fontsFor(font).add(pdfFont);
        }

        /**
         * Never returns null: a missing font gets an empty list that is stored before it is
         * returned, so callers adding to the returned list change the stored one.
         */
        List<PDFFont> fontsFor(Font font)
        {
            List<PDFFont> list = fontLists.get(font);
            if (list == null) {
                list = new ArrayList<>();
                fontLists.put(font, list);
            }
            return list;
        }
    }

    /**
     * Walks every entry of the resource font map, including entries not created here, whose names
     * resolve to no font. Type0 fonts are handed with their glyph bytes to the document's font
     * listener cache or, with no listener, embedded from the recorded subset when font and subset
     * are both known. Other fonts get a ToUnicode CMap when one is required, and if they report a
     * Base14 name their width entries are removed. Font-engine exceptions are rethrown as PDF
     * exceptions.
     */
    public void finalizeFonts(PDFResources resources)
            throws PDFInvalidDocumentException, PDFIOException, PDFFontException,
            PDFSecurityException {
        PDFFontListener pdfFontListener = PDFFontListener.getFontListener(resources.getPDFDocument());
        PDFFontMap pdfFontMap = resources.getFontMap();
        if (pdfFontMap != null) {
            Iterator<Map.Entry<ASName, PDFFont>> iterator = pdfFontMap.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<ASName, PDFFont> entry = iterator.next();
                ASName resourceName = entry.getKey();
                PDFFont pdfFont = entry.getValue();

                try {
                    if (pdfFont instanceof PDFFontType0) {

                        Font font = fontsByName.get(resourceName);

                        if (pdfFontListener != null) {
                            pdfFontListener.addToFontCache(font, glyphBytesByFont.get(pdfFont));
                        } else if (font != null) {

                            Subset subset = subsets.get(font);
                            if (subset != null) {
                                FontResources.embedFont((PDFFontType0) pdfFont, font, subset, glyphBytesByFont.get(pdfFont));
                            }
                        }
                    } else {
                        if (FontResources.isToUnicodeCmapRequired(pdfFont)) {
                            FontResources.createToUnicodeCMap(pdfFont, glyphBytesByFont.get(pdfFont));
                        }

                        Font font = fontsByName.get(resourceName);

                        if (font != null) {
                            PDFFontDescription pdfFontDescription = font.getPDFFontDescription();
                            Object base14fontName = pdfFontDescription.getBase14Name();

                            // The casts take every non-Type0 font in this map to be a
                            // PDFFontSimple.
                            if (base14fontName != null) {
                                ((PDFFontSimple) pdfFont).removeWidths();
                                ((PDFFontSimple) pdfFont).removeFirstChar();
                                ((PDFFontSimple) pdfFont).removeLastChar();
                            }
                        }
                    }
                } catch (UnsupportedFontException e) {
                    throw new PDFUnsupportedFeatureException("Attempt to use unsupported font.", e);
                } catch (InvalidFontException e) {
                    throw new PDFFontException("Invalid Font in the Font Set.", e);
                } catch (FontLoadingException e) {
                    throw new PDFFontException("Font loading failed.", e);
                } catch (PDFInvalidParameterException e) {
                    throw new PDFIOException("PDFInvalidParameterException while finalizing fonts.", e);
                }

            }
        }

        // Ends this resource set: indices, names, subsets and glyph bytes start over for the next
        // one, while pdfFontLists is kept.
        fontIndices.clear();
        fontsByName.clear();
        subsets.clear();
        glyphBytesByFont.clear();
    }

    /**
     * Left-pads a hex string with zeros to four digits, e.g. "41" becomes "0041"; longer strings
     * pass unchanged, and a char value never needs more than four digits.
     */
    private static String padHexCode(String code)
    {
        final int length = code.length();
        if (length == 1) {
            return "000" + code;
        } else if (length == 2) {
            return "00" + code;
        } else if (length == 3) {
            return "0" + code;
        } else {
            return code;
        }
    }

    /**
     * Decodes hexBytes two digits per byte, high digit first, and returns a new array of the old
     * bytes followed by the decoded ones; e.g. "0041" after {0x00, 0x66} gives {0x00, 0x66, 0x00,
     * 0x41}. A null bytes starts from empty, and hexBytes must hold an even number of hex digits.
     */
    private byte[] appendHexBytes(String hexBytes, byte[] bytes) throws PDFParseException {
        byte[] temp = hexBytes.getBytes();
        byte[] result = new byte[(temp.length / 2) + (bytes == null ? 0 : bytes.length)];
        int x = 0;

        if (bytes != null) {
            x = bytes.length;
            System.arraycopy(bytes, 0, result, 0, bytes.length);
        }

        for (int i = 0; i < temp.length; i += 2) {
            final byte a, b;
            try
            {
                a = CosToken.toHexDigit(temp[i]);
                b = CosToken.toHexDigit(temp[i + 1]);
            }
            catch (PDFCosParseException e)
            {
                throw new PDFParseException(e);
            }
            // Packs two digits into one byte: 'D' and '8' give 13 * 16 + 8 = 216, which the cast
            // stores as 0xD8.
            result[x++] = (byte) (a * 16 + b);
        }

        return result;
    }

    /**
     * Binding a name again to the same font is allowed; binding it to a different font throws, so
     * one resource name never stands for two fonts within a resource set.
     */
    private void bindFont(ASName name, Font font)
    {
        Font other = this.fontsByName.get(name);
        if (other == null || other.equals(font)) {
            this.fontsByName.put(name, font);
        } else {
            throw new RuntimeException(
                    "Expected Font was not available.");
        }
    }

    /**
     * Builds F<index> when fontIndex is -1 and F<index>_<fontIndex> otherwise; font index 2 with
     * subfont 1 gives F2_1. The index is only read here, so assignFontIndex must already have run
     * for this font. The name is bound to the font before it is returned.
     */
    private ASName createFontName(Font font, int fontIndex)
            throws InvalidFontException, UnsupportedFontException, FontLoadingException
    {
        Integer i = this.fontIndices.get(font);

        final ASName name;
        if (fontIndex != -1) {
            name = ASName.create("F" + i + "_" + fontIndex);
        } else {
            name = ASName.create("F" + i);
        }

        bindFont(name, font);

        return name;
    }

    /**
     * A new font gets the current map size as its index, so the first font gets 0 and the second
     * 1; a font already present keeps its index.
     */
    private void assignFontIndex(Font font)
    {
        Integer n = this.fontIndices.get(font);
        if (n == null) {
            n = this.fontIndices.size();
            this.fontIndices.put(font, n);
        }
    }

    public void showText(AGMText text, ContentWriter contentWriter,
                         PDFResources resources)
            throws PDFInvalidDocumentException, PDFIOException, PDFFontException,
            PDFSecurityException, PDFParseException, PDFInvalidParameterException,
            FontLoadingException, InvalidFontException, UnsupportedFontException,
            PDFUnableToCompleteOperationException
    {
        AGMGState agmgState = text.getAGMGState();
        final ASMatrix matrix = text.getCharMatrix();
        final int[] unicodes = text.getUnicodeValues();
        // Kept for writeTextObject; the builder below asks the text for its own iterator instead
        // of consuming this one.
        Iterator<AGMGlyphDescription> glyphDescriptionIterator = text.getGlyphPointsIterator();
        Font font = text.getFont();
        Subset subset = null;
        PDFFontDescription pdfFontDescription = font.getPDFFontDescription();
        // Live list from pdfFontLists; the builder receives this same list, and its size later
        // decides between single-font and multi-font output.
        List<PDFFont> fontList = pdfFontLists.fontsFor(font);

        boolean embeddedFont = false;
        boolean nameKeyedFont = false;

        PDFDocument pdfDocument = resources.getPDFDocument();
        PDFFontMap pdfFontMap = resources.getFontMap();
        // Creates and attaches a font map when the resources have none, so fonts can be registered
        // by name below.
        if (pdfFontMap == null) {
            pdfFontMap = PDFFontMap.newInstance(pdfDocument);
            resources.setFontMap(pdfFontMap);
        }

        // Must precede every createFontName call for this font.
        assignFontIndex(font);

        // Receives the Type0 font on the embedding path and stays empty on the other.
        ArrayList<PDFFont> pdfFontList = new ArrayList<>();

        // Non-embedded fonts are used only outside PDF/A and only when the document asks not to
        // embed or the font cannot be embedded; every other case embeds a subset.
        if (!pdfaCompliant &&
                (doNotEmbedFonts ||
                        !FontResources.isAFEFontEmbeddable(font))) {
            PDFFontBuilder pdfFontBuilder;
            // Name-keyed fonts become simple fonts whose codes come from glyph names; the others
            // become composite fonts addressed by CID.
            if (FontResources.isNameKeyedFont(pdfFontDescription)) {
                nameKeyedFont = true;
                pdfFontBuilder = new PDFSimpleFontBuilder(pdfDocument);
            } else {
                pdfFontBuilder = new PDFCompositeFontBuilder(pdfDocument);
            }
            pdfFontBuilder.buildFonts(text.getGlyphPointsIterator(), font, fontList);

            // Registers each built font under a name: name-keyed fonts get names by list position,
            // such as F0_0 and F0_1, while composite fonts use the plain name F0.
            for (int i = 0; i < fontList.size(); i++) {
                PDFFont pdfFont = fontList.get(i);
                int fontNameIndex = -1;
                if (nameKeyedFont) {
                    fontNameIndex = i;
                }
                pdfFontMap.set(createFontName(font, fontNameIndex), pdfFont);
            }
        } else{
            embeddedFont = true;
            subset = obtainSubset(pdfDocument, font, pdfFontDescription, pdfFontMap, pdfFontList);
        }

        // The last argument is the Type0 font from obtainSubset, or null on the non-embedded path.
        this.writeTextObject(contentWriter, agmgState, matrix,
                glyphDescriptionIterator,
                new ContentGenerationParams(pdfFontDescription, subset, embeddedFont, nameKeyedFont),
                font, fontList, unicodes,
                pdfFontList.isEmpty() ? null : pdfFontList.get(0));
    }

    /**
     * Returns the subset for an embedded font and adds its Type0 font, registered as F<index>, to
     * pdfFontList. If the document's font listener already caches the font, both come from that
     * cache. Otherwise the subset and Type0 font of this resource set are reused when present or
     * created, and the pair is offered to the listener.
     */
    private Subset obtainSubset(PDFDocument pdfDocument, Font font, PDFFontDescription pdfFontDescription,
                                PDFFontMap pdfFontMap, ArrayList<PDFFont> pdfFontList) throws PDFInvalidDocumentException, PDFIOException, PDFFontException, PDFSecurityException, InvalidFontException, UnsupportedFontException, FontLoadingException {
        Subset subset = null;
        PDFFontType0 pdfFont = null;
        ASName fontName = createFontName(font, -1);
        PDFFontListener pdfFontListener = PDFFontListener.getFontListener(pdfDocument);
        if (pdfFontListener != null && pdfFontListener.hasMappingInFontCache(font)) {
            subset = pdfFontListener.getSubsetObjFromFontCache(font);
            pdfFont = pdfFontListener.getPDFFontFromFontCache(font);
            subsets.put(font, subset);
            pdfFontMap.set(fontName, pdfFont);
        } else {

            // One subset per font per resource set, so every run of the font maps its glyphs into
            // the same subset.
            subset = this.subsets.get(font);
            if (subset == null) {
                subset = font.createSubset();
                this.subsets.put(font, subset);
            }

            // A Type0 font stored under this name by an earlier run is reused rather than created
            // a second time.
            pdfFont = (PDFFontType0) pdfFontMap.get(fontName);
            if (pdfFont == null) {
                try {
                    // A new Type0 font gets a subset-tagged name built from the PostScript name
                    // and Identity-H encoding, under which each two-byte code maps one to one onto
                    // a CID.
                    pdfFont = (PDFFontType0) PDFFontType0
                            .newInstance(
                                    pdfDocument,
                                    PDFFontTagRegistry
                                            .getInstance(pdfDocument)
                                            .generateSubsetFontName(
                                                    pdfFontDescription
                                                            .getPostscriptName()));

                    PDFType0FontEncoding pdfType0FontEncoding = PDFType0FontEncoding
                            .newInstance(pdfDocument,
                                    ASName.k_Identity_H);
                    pdfFont.setEncoding(pdfType0FontEncoding);
                } catch (UnsupportedFontException e) {
                    throw new PDFUnsupportedFeatureException("Attempt to use unsupported font.", e);
                } catch (InvalidFontException e) {
                    throw new PDFFontException("Invalid Font in the Font Set.", e);
                }
                pdfFontMap.set(fontName, pdfFont);
            }
            if (pdfFontListener != null) {
                pdfFontListener.addToFontCache(font, subset, pdfFont);
            }
        }
        pdfFontList.add(pdfFont);
        return subset;
    }

    /**
     * Moves the line start with Td by (x, y), measured from the previous line start, then shows
     * the buffered codes as one string.
     */
    private void writeTextRun(double x, double y,
                              int[] glyphCodes, int glyphCount, int glyphSize, ContentWriter cw)
            throws PDFIOException, PDFParseException
    {
        cw.write(InstructionFactory.newTextPosition(x, y));
        Instruction t = createShowInstruction(glyphCodes, glyphCount, glyphSize);
        if (t != null) {
            cw.write(t);
        }
    }

    /**
     * Stores the code for glyph gd at glyphCodes[glyphCount] and returns the code width in bytes:
     * the subset glyph id (2) for embedded fonts, the simple font's encoding code for the glyph's
     * name (1) for name-keyed fonts, or the font's CID (2) otherwise. The name-keyed case needs
     * pdfFont to be a PDFFontSimple.
     */
    private int fillGlyphCodes(ContentGenerationParams params, AGMGlyphDescription gd, int[] glyphCodes, int glyphCount, PDFFont pdfFont) throws FontLoadingException, PDFInvalidDocumentException, PDFIOException, PDFSecurityException, PDFFontException {
        int glyphSize;
        try {
            if (params.isEmbeddedFont()) {
                glyphCodes[glyphCount] = params.getFontSubset().getSubsetGid(gd.getGlyphID());
                glyphSize = 2;
            } else if (params.isNameKeyedFont()) {
                glyphSize = 1;
                int unicode = 0;
                String glyphName = null;
                int unicdoes[] = null;
                int glyphID = gd.getGlyphID();
                glyphName = params.getFontDescription().getGlyphName(glyphID);
                glyphCodes[glyphCount] = ((PDFFontSimple) pdfFont).getEncoding()
                        .fromGlyphName(glyphName, pdfFont.getBaseFont());
            } else {
                glyphSize = 2;
                glyphCodes[glyphCount] = params.getFontDescription().getGlyphCid(gd.getGlyphID());
            }
        } catch (UnsupportedFontException e) {
            throw new PDFUnsupportedFeatureException("Attempt to use unsupported font.", e);
        } catch (InvalidFontException e) {
            throw new PDFFontException("Invalid Font in the Font Set.", e);
        }
        return glyphSize;
    }

    /**
     * Emits one text object for the run. A run of glyphs continues while each glyph sits where the
     * previous advance ended; it breaks on a gap, on a change of y, once 19 codes are buffered, or
     * at every glyph when fontList holds several fonts. Each run becomes a Td and one show
     * instruction, and each new glyph code's Unicode bytes are recorded under the current PDF
     * font.
     */
    private void writeTextObject(ContentWriter cw, AGMGState agmgState,
                                 ASMatrix charMatrix,
                                 Iterator<AGMGlyphDescription> gdi,
                                 ContentGenerationParams params, Font font, List<PDFFont> fontList, int[] unicodes,
                                 PDFFont pdfFontSetExtended) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException,
            PDFParseException, PDFFontException, FontLoadingException, InvalidFontException, UnsupportedFontException, PDFInvalidParameterException {
        PDFFont pdfFont = null;
        // Code buffer; the flush test glyphCount + 1 >= 20 keeps writes below index 20.
        int[] glyphCodes = new int[20];
        int glyphCount = 0;
        int fontSize = 0;

        double textPositionX = 0;
        double textPositionY = 0;
        // Read only after the first glyph, which always starts a run, so the initial 1000 never
        // takes part in a comparison.
        double prevGlyphWidth = 1000;
        double prevGlydefXpos = 0;
        double prevGlypDefYpos = 0;

        // Position of the glyph that started the current run; later Td operands are taken relative
        // to it because Td moves from the previous line start.
        double glyphRunStartPosX = 0;
        double glyphRunStartPosY = 0;
        // Constant offsets added to every text position
        double originOffsetX = 0;
        double originOffsetY = 0;
        boolean newTextRun = true;

        // With several fonts, consecutive glyphs may need different fonts, so each glyph becomes
        // its own run, preceded by Tf whenever the font changes.
        boolean multiFont = fontList.size() > 1;

        cw.write(InstructionFactory.newGSave());
        try
        {
            gState.writeGraphicsState(cw, agmgState);
        }
        catch (PDFParseException e)
        {
            throw new PDFInvalidContentException(e);
        }
        cw.write(InstructionFactory.newBeginText());
        // One font: Tf is written once at size 1, naming F<index>_0 for name-keyed fonts, which
        // matches the name showText gave the first built font, and F<index> otherwise.
        if (!multiFont) {
            ASName fontName = createFontName(font, params.isEmbeddedFont() ? -1 : (params.isNameKeyedFont() ? 0 : -1));
            cw.write(InstructionFactory.newTextFont(fontName, 1));
        }
        // Tm sets the character matrix, so the Td offsets below are in the units of this matrix.
        cw.write(InstructionFactory.newTextMatrix(charMatrix.geta(),
                charMatrix.getb(), charMatrix.getc(), charMatrix.getd(),
                charMatrix.getx(), charMatrix.gety()));

        // With exactly one font in the list, glyph bytes are recorded under that font rather than
        // under the passed Type0 font.
        if (fontList.size() == 1) {
            pdfFont = fontList.get(0);
        }

        if(pdfFont != null){
            pdfFontSetExtended = pdfFont;
        }

        while (gdi.hasNext()) {
            AGMGlyphDescription gd = gdi.next();
            int gid = gd.getGlyphID();
            double defXpos = gd.getXPosition();
            double defYpos = gd.getYPosition();

            // The first run starts at the glyph's own position, e.g. x 10, y 0 gives Td 10 0.
            if (newTextRun)
            {
                textPositionX = defXpos + originOffsetX;
                textPositionY = defYpos + originOffsetY;
            }

            if (newTextRun
                    || !isWithinTolerance(defXpos, defYpos,
                    prevGlyphWidth,
                    prevGlydefXpos,
                    prevGlypDefYpos)
                    || multiFont
                    || glyphCount + 1 >= 20)
            {
                // Flushes the finished run, then expresses the new start relative to the old one:
                // a run that began at x 10 followed by one at x 50 gives Td 40 0.
                if (!newTextRun)
                {
                    writeTextRun(textPositionX, textPositionY,
                            glyphCodes, glyphCount - 1, fontSize, cw);
                    glyphCount = 0;
                    textPositionX = defXpos - glyphRunStartPosX + originOffsetX;
                    textPositionY = defYpos - glyphRunStartPosY + originOffsetY;
                    glyphRunStartPosX = defXpos;
                    glyphRunStartPosY = defYpos;
                } else
                {
                    if (defXpos < 0)
                    {
                        glyphRunStartPosX = defXpos;
                        glyphRunStartPosY = defYpos;
                    } else
                    {
                        // The first Td moves the line start to the first glyph's position.
                        glyphRunStartPosX = defXpos;
                        glyphRunStartPosY = defYpos;
                    }
                }
            }
            // The current glyph becomes the reference for the next contiguity test.
            prevGlydefXpos = defXpos;
            prevGlypDefYpos = defYpos;
            newTextRun = false;

            if (multiFont)
            {
                // Picks which of the font's PDF fonts carries this glyph; Tf is written, with the
                // name F<index>_<fontIndex>, only when that font differs from the current one.
                int fontIndex = FontResources.getFontIndexForGlyph(gid, font, fontList);
                PDFFont pdfFontI = fontList.get(fontIndex);

                if (pdfFont == null ||
                        !pdfFont.equals(pdfFontI)) {
                    pdfFont = pdfFontI;
                    pdfFontSetExtended = pdfFont;
                    ASName fontName = createFontName(font, fontIndex);
                    cw.write(InstructionFactory.newTextFont(fontName, 1));
                }
            }

            // fontSize holds the code width in bytes, not a point size; the value from the last
            // glyph decides 1- or 2-byte output for the run.
            fontSize = fillGlyphCodes(params, gd, glyphCodes, glyphCount, pdfFont);

            Subset subsetObj = null;
            // Each PDF font gets its own code-to-text table on first use.
            if(this.glyphBytesByFont.get(pdfFontSetExtended) == null){
                this.glyphBytesByFont.put(pdfFontSetExtended, new TreeMap<Integer, byte[]>());
            }

            TreeMap<Integer, byte[]> glyphBytes = this.glyphBytesByFont.get(pdfFontSetExtended);
            Integer gc = glyphCodes[glyphCount];

            // Only the first glyph seen with a given code fills its text bytes; later glyphs with
            // that code keep the first mapping. A glyph with no character occurrences stores
            // nothing, so a later glyph with the same code may still fill it.
            if(glyphBytes.get(gc) == null) {
                Iterator<Integer> iterator = gd.getGlyphToCharacterOccurrences();

                byte[] bytes = null;
                if(iterator != null) {
                    while (iterator.hasNext()) {
                        // Each character index of the glyph becomes UTF-16 units of four hex
                        // digits, appended in order: a glyph for 'f' and 'i' yields 00 66 00 69,
                        // and U+1F600 yields the surrogate pair D8 3D DE 00.
                        for (char c : Character.toChars(unicodes[iterator.next()])) {
                            String hexCode = padHexCode(Integer.toHexString(c));
                            bytes = appendHexBytes(hexCode, glyphBytes.get(gc));
                            glyphBytes.put(gc, bytes);
                        }
                    }
                }
            }

            ++glyphCount;
            // Sets where the next glyph must sit to stay in this run; isWithinTolerance compares
            // it against positions scaled by 1000.
            prevGlyphWidth = params.getFontDescription().getAdvance(
                    gid);
        }
        // Flushes the last run; an empty glyph iterator writes no Td or show at all.
        if (glyphCount != 0)
        {
            writeTextRun(textPositionX, textPositionY,
                    glyphCodes, glyphCount - 1, fontSize, cw);
        }
        cw.write(InstructionFactory.newEndText());
        cw.write(InstructionFactory.newGRestore());
    }

    /**
     * True when the glyph sits where the previous glyph's advance ends: positions are scaled by
     * 1000 to match the advance and each difference must round to 0. With previous x 0.2 and
     * advance 500, x 0.7 gives 700 - (500 + 200) = 0 and continues the run, while x 0.71 gives 10
     * and breaks it; y must match under the same rounding.
     */
    private static boolean isWithinTolerance(final double defXpos,
                                             final double defYpos, final double prevGlyphWidth,
                                             final double prevGlydefXpos, final double prevGlypDefYpos)
    {
        // # This is a hack to compare double values for equality
        if (Math.round(defXpos * 1000 - (prevGlyphWidth + prevGlydefXpos * 1000)) != 0) {
            return false;
        }
        if (Math.round(defYpos * 1000 - prevGlypDefYpos * 1000) != 0) {
            return false;
        }
        return true;
    }

    /**
     * A width of 2 selects two-byte codes; any other value, including 1, selects one-byte codes.
     */
    private Instruction createShowInstruction(int[] glyphCodes, int glyphCount,
                                              int fontSize) throws PDFIOException, PDFParseException
    {
        Instruction t = null;

        if (fontSize == 2)
        {
            t = InstructionFactory.newShow2ByteCCodes(glyphCodes, 0, glyphCount);
        } else
        {
            t = InstructionFactory.newShow1ByteCCodes(glyphCodes, 0, glyphCount);
        }
        return t;
    }

    /**
     * Reads the catalog's XMP metadata and reports PDF/A when pdfaid:part is 1, 2 or 3 and
     * pdfaid:conformance is A, B or U. A null document, missing metadata, an unparsable packet or
     * any exception gives false.
     */
    private boolean isPdfaDocument(PDFDocument pdfDocument)
    {
        try {
            if (pdfDocument == null) return false;

            PDFMetadata pdfMetadata = pdfDocument.requireCatalog().getMetadata();
            XMPMeta meta = parseXmpMetadata(pdfMetadata);

            if (meta == null) return false;

            final String NS_PDFA_ID = "http://www.aiim.org/pdfa/ns/id/";
            final String PART = "part";
            final String CONFORMANCE = "conformance";

            XMPProperty part = meta.getProperty(NS_PDFA_ID, PART);
            XMPProperty conformance = meta.getProperty(NS_PDFA_ID, CONFORMANCE);
            String ps = part == null ? null : part.getValue();
            String cs = conformance == null ? null : conformance.getValue();

            if (("1".equals(ps) || "2".equals(ps) || "3".equals(ps)) &&
                    ("A".equals(cs) || "B".equals(cs) || "U".equals(cs))) {
                return true;
            }
        } catch (Exception pde) {
            return false;
        }
        return false;
    }

    /**
     * Copies the metadata stream into memory and parses it as XMP; a null stream or any read or
     * parse failure gives null.
     */
    private XMPMeta parseXmpMetadata(PDFMetadata pdfMetadata) throws IOException {
        ByteArrayInputStream bais = null;
        ByteArrayOutputStream baos = null;
        try {
            if (pdfMetadata == null) return null;
            // The initial buffer size is the stream length, capped at Integer.MAX_VALUE so the int
            // cast cannot wrap.
            baos = new ByteArrayOutputStream((pdfMetadata.getLength() > Integer.MAX_VALUE) ? Integer.MAX_VALUE : (int) pdfMetadata.getLength());
            pdfMetadata.getStreamData(baos);
            bais = new ByteArrayInputStream(baos.toByteArray());
            ParseOptions options = new ParseOptions();
            // Parses strictly: no Latin-1 fallback, control characters left as they are, and no
            // normalization of the parsed tree.
            options.setAcceptLatin1(false);
            options.setFixControlChars(false);
            options.setOmitNormalization(true);
            return XMPMetaFactory.parse(bais, options);
        } catch (Exception e) {
        } finally {
            // The nested finally closes baos even if closing bais throws.
            try {
                if (bais != null) bais.close();
            } finally {
                if (baos != null) baos.close();
            }
        }
        return null;
    }
}
