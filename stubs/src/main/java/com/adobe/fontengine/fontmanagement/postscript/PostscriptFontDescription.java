// Stand-in for com.adobe.fontengine.fontmanagement.postscript.PostscriptFontDescription (Adobe's font engine AFE, not served by any registry):
// a font as named in PostScript.
package com.adobe.fontengine.fontmanagement.postscript;

import java.io.Serializable;

public class PostscriptFontDescription implements Serializable {
    private static final long serialVersionUID = 1L;

    private final String psName;

    public PostscriptFontDescription(String psName) {
        this.psName = psName;
    }

    public String getPSName() {
        return psName;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof PostscriptFontDescription && java.util.Objects.equals(psName, ((PostscriptFontDescription) o).psName);
    }

    @Override
    public int hashCode() {
        return java.util.Objects.hashCode(psName);
    }

    @Override
    public String toString() {
        return psName;
    }
}
