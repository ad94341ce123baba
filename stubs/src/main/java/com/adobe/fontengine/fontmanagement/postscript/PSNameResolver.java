// Stand-in for com.adobe.fontengine.fontmanagement.postscript.PSNameResolver (Adobe's font engine AFE, not served by any registry):
// a font set that finds fonts by PostScript name.
package com.adobe.fontengine.fontmanagement.postscript;

import com.adobe.fontengine.font.Font;
import com.adobe.fontengine.font.FontLoadingException;
import com.adobe.fontengine.font.InvalidFontException;
import com.adobe.fontengine.font.UnsupportedFontException;
import com.adobe.fontengine.fontmanagement.FontResolutionPriority;

import java.io.Serializable;

public interface PSNameResolver extends Serializable {
    FontResolutionPriority setResolutionPriority(FontResolutionPriority priority);

    /** Files the font under each of its PostScript names. */
    void addFont(Font font) throws UnsupportedFontException, InvalidFontException, FontLoadingException;

    void addFont(PostscriptFontDescription description, Font font);

    /** The font with the name, or null. */
    Font findFont(PostscriptFontDescription description);
}
