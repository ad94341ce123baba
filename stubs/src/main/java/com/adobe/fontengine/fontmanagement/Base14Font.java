// Stand-in for com.adobe.fontengine.fontmanagement.Base14Font (Adobe's font engine AFE, not served by any registry):
// one of the 14 standard PDF fonts. The stand-in engine ships no font programs or metrics for them, so they
// have names only: one glyph (.notdef), no advances, nothing to embed.
package com.adobe.fontengine.fontmanagement;

import com.adobe.fontengine.font.FontData;
import com.adobe.fontengine.font.FontImpl;
import com.adobe.fontengine.font.type1.Type1Font;

public class Base14Font extends FontImpl {
    private static final long serialVersionUID = 1L;

    private final String psName;
    private final String familyName;
    private final boolean symbolic;

    public Base14Font(String psName, String familyName, boolean symbolic) {
        this.psName = psName;
        this.familyName = familyName;
        this.symbolic = symbolic;
    }

    @Override
    protected FontData retrieveFontData() {
        return new Type1Font(null, psName, familyName, 1, 1000, symbolic);
    }

    @Override
    protected String getBase14Name() {
        return psName;
    }
}
