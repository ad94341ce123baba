// Stand-in for com.adobe.fontengine.fontmanagement.Base14Font (Adobe's font engine AFE, not served by any registry):
// one of the 14 standard PDF fonts. The stand-in engine ships no font programs for them; their metrics (glyphs,
// advances, codes, bounding box, italic angle, StemV, cap height, x-height) are PDFBox's standard 14 AFM files,
// read with fontbox's AFM parser. There is nothing to embed and no outline.
package com.adobe.fontengine.fontmanagement;

import com.adobe.fontengine.font.FontData;
import com.adobe.fontengine.font.FontImpl;
import com.adobe.fontengine.font.FontLoadingException;
import com.adobe.fontengine.font.type1.Type1Font;

import org.apache.fontbox.afm.AFMParser;

import java.io.IOException;
import java.io.InputStream;

public class Base14Font extends FontImpl {
    private static final long serialVersionUID = 1L;
    private static final String AFM = "/org/apache/pdfbox/resources/afm/";

    private final String psName;
    private final String familyName;
    private final boolean symbolic;

    public Base14Font(String psName, String familyName, boolean symbolic) {
        this.psName = psName;
        this.familyName = familyName;
        this.symbolic = symbolic;
    }

    @Override
    protected FontData retrieveFontData() throws FontLoadingException {
        try (InputStream in = Base14Font.class.getResourceAsStream(AFM + psName + ".afm")) {
            if (in == null) {
                throw new FontLoadingException("No AFM metrics for " + psName + ".");
            }
            return new Type1Font(new AFMParser(in).parse(true), psName, familyName, symbolic);
        } catch (IOException e) {
            throw new FontLoadingException("The AFM metrics of " + psName + " cannot be read.", e);
        }
    }

    @Override
    protected String getBase14Name() {
        return psName;
    }
}
