// Stand-in for com.adobe.fontengine.fontmanagement.platform.PlatformFontResolver (Adobe's font engine AFE, not served by any registry):
// a font set that finds fonts by their operating-system names.
package com.adobe.fontengine.fontmanagement.platform;

import com.adobe.fontengine.font.Font;
import com.adobe.fontengine.font.FontLoadingException;
import com.adobe.fontengine.font.InvalidFontException;
import com.adobe.fontengine.font.UnsupportedFontException;
import com.adobe.fontengine.fontmanagement.FontResolutionPriority;

import java.io.Serializable;

public interface PlatformFontResolver extends Serializable {
    FontResolutionPriority setResolutionPriority(FontResolutionPriority priority);

    void addFont(Font font) throws UnsupportedFontException, InvalidFontException, FontLoadingException;

    /** The font that answers to the attributes, or null. */
    Font findFont(PlatformFontSearchAttributes attributes);
}
