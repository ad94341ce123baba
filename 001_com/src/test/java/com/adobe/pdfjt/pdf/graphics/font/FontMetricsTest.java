/*
 * Exercises font code that needs no PDF document: decoding simple-font codes to Unicode, reading
 * standard font metrics, reading TrueType descriptor values, subsetting a font while mapping glyph
 * ids, and outlining a CFF glyph. The load helper turns a byte array into a Font through
 * FontLoader. The TrueType tests start from a font file on the test classpath taken from PDFBox's
 * resources, and one of them edits the bytes before loading.
 */
package com.adobe.pdfjt.pdf.graphics.font;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.adobe.fontengine.font.Font;
import com.adobe.fontengine.font.FontData;
import com.adobe.fontengine.font.FontImpl;
import com.adobe.fontengine.font.PDFFontDescription;
import com.adobe.fontengine.fontmanagement.FontLoader;
import com.adobe.pdfjt.graphicsDOM.utils.GraphicsUtils;
import com.adobe.pdfjt.pdf.graphics.font.encodings.MacRomanEncoding;
import com.adobe.pdfjt.pdf.graphics.font.encodings.WinAnsiEncoding;
import com.adobe.pdfjt.pdf.graphics.font.impl.StandardFontUtils;
import com.adobe.pdfjt.services.fontresources.FontResources;

import java.awt.geom.Rectangle2D;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.HexFormat;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.Test;

/**
 * The font jobs that run without a document: the simple encodings' Unicode values, the standard fonts'
 * metrics, a TrueType font's descriptor values and embedded glyph ids (PDFBox's LiberationSans) and the
 * outline of a CFF program made here.
 */
class FontMetricsTest
{
    private static Font load(byte[] program) throws Exception
    {
        // The whole array is the font program, and its length is passed as the size to read.
        return new FontLoader().load(new ByteArrayInputStream(program), program.length, true);
    }

    private static byte[] liberationSans() throws Exception
    {
        // getResourceAsStream returns null when the resource is missing, and readAllBytes then
        // fails with a NullPointerException.
        try (InputStream in = FontMetricsTest.class.getResourceAsStream("/org/apache/pdfbox/resources/ttf/LiberationSans-Regular.ttf"))
        {
            return in.readAllBytes();
        }
    }

    @Test
    void simpleEncodingsDecodeThroughTheGlyphList()
    {
        // The same four codes give different characters in each encoding, so a mix-up between the
        // two tables shows.
        byte[] codes = {(byte) 0x80, (byte) 0x93, (byte) 0xA5, (byte) 0xE9};
        // as windows-1252 and Mac OS Roman decode them
        assertEquals("\u20ac\u201c\u00a5\u00e9", WinAnsiEncoding.getEncoding().toUnicode(codes, 0, codes.length));
        assertEquals("\u00c4\u00ec\u2022\u00c8", MacRomanEncoding.getEncoding().toUnicode(codes, 0, codes.length));
    }

    @Test
    void standardFontsHaveTheirAfmMetrics() throws Exception
    {
        // The request is for Arial, but the expected numbers are Helvetica's, so the base-14
        // lookup must resolve this name to Helvetica.
        Font helvetica = StandardFontUtils.getBase14Font("Arial", true);
        FontData data = ((FontImpl) helvetica).getFontData();
        PDFFontDescription description = helvetica.getPDFFontDescription();
        double[] widths = new double[5];
        for (int i = 0; i < widths.length; i++)
        {
            // Each width goes from char to glyph id and then from glyph id to advance, in
            // 1000-unit glyph space; l appears twice, so 222 is expected twice.
            widths[i] = description.getAdvance(data.getGlyphForChar("Hello".charAt(i)));
        }
        // Helvetica.afm: WX of H e l l o, FontBBox -166 -225 1000 931, CapHeight 718
        assertArrayEquals(new double[] {722, 556, 222, 222, 556}, widths);
        assertEquals(-225, description.getFontBBox().ymin);
        assertEquals(718, description.getCapHeight());
    }

    @Test
    void trueTypeDescriptorValuesComeFromPostAndOs2() throws Exception
    {
        byte[] font = liberationSans();
        // The post table's italicAngle (a 16.16 number) set to -12 degrees.
        ByteBuffer b = ByteBuffer.wrap(font);
        // numTables is the 16-bit count at offset 4 of the offset table; table records start at
        // offset 12 and are 16 bytes each (tag, checksum, offset, length).
        for (int rec = 12; rec < 12 + 16 * b.getShort(4); rec += 16)
        {
            if (new String(font, rec, 4, StandardCharsets.ISO_8859_1).equals("post"))
            {
                // getInt(rec + 8) is the post table's offset; italicAngle is the Fixed field after
                // the 4-byte version, and -12 << 16 is -12.0 in 16.16.
                b.putInt(b.getInt(rec + 8) + 4, -12 << 16);
            }
        }
        PDFFontDescription description = load(font).getPDFFontDescription();
        // OS/2 sCapHeight 1409 and sxHeight 1082 in a 2048-unit em
        assertEquals(-12, description.getItalicAngle());
        // Values are scaled to 1000 units per em: 1409 * 1000 / 2048 = 687.988..., and for xHeight
        // 1082 * 1000 / 2048 = 528.3203125.
        assertEquals(1409 * 1000 / 2048.0, description.getCapHeight());
        assertEquals(1082 * 1000 / 2048.0, description.getXHeight());
    }

    @Test
    void embeddedGlyphIdsSelectTheGlyphsInTheEmbeddedProgram() throws Exception
    {
        Font font = load(liberationSans());
        // The glyph id of H in the full font, used as the key for the subset.
        int h = ((FontImpl) font).getFontData().getGlyphForChar('H');
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Writes a subset holding only that glyph to out and returns a map from original glyph ids
        // to their ids in the subset.
        Map<Integer, Integer> ids = FontResources.getSubsettedCIDFontStream(Set.of(h), font, out, false);
        FontData embedded = ((FontImpl) load(out.toByteArray())).getFontData();
        // Loading the subset back and looking up H through its own character lookup must give the
        // id that the map reported, so the map and the written program agree.
        assertEquals(embedded.getGlyphForChar('H'), ids.get(h).intValue());
    }

    @Test
    void cffProgramsHaveOutlines() throws Exception
    {
        // A bare CFF program whose glyph 1 is the triangle 0 0 rmoveto 100 0 rlineto 0 100 rlineto.
        Font font = load(HexFormat.of().parseHex("01000401000101010241000101010a1c001c118d1c002d1200000000"
            + "00020101020c0e8b8b15ef8b058bef050e8b14"));
        // Outline of glyph id 1, the triangle.
        Rectangle2D bounds = GraphicsUtils.getGlyphsOulines(1, font).getBounds2D();
        // The triangle spans 100 units each way; 0.1 means the outline is scaled by 1/1000, the
        // default CFF font matrix.
        assertEquals(0.1, bounds.getWidth(), 1e-6);
        assertEquals(0.1, bounds.getHeight(), 1e-6);
    }
}
