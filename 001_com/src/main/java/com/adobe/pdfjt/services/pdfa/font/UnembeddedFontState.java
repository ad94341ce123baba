/*
 * Holds the PDF/A font error set for one unembedded font, together with a link to a previous
 * state. getLastFontInfo exposes that link to the base class.
 */
package com.adobe.pdfjt.services.pdfa.font;

import com.adobe.pdfjt.core.types.ASName;
import com.adobe.pdfjt.services.pdfa.PDFAErrorSetFont;
import com.adobe.pdfjt.services.pdfa.common.BaseUnembeddedFontInfo;

import java.util.Set;

class UnembeddedFontState extends BaseUnembeddedFontInfo
{
    /**
     * The getter returns this object itself, so callers change the state's errors directly.
     */
    private PDFAErrorSetFont errorSet;
    /**
     * The previous state is null until setPrevious is called.
     */
    private UnembeddedFontState previous;

    UnembeddedFontState() {
        charCodes = null;
        errorSet = new PDFAErrorSetFont();
    }

    /**
     * Resets every inherited font-program field, and uses -1 for both platform IDs to mean none is
     * chosen.
     */
    UnembeddedFontState(Set charCodes, PDFAErrorSetFont errorSet, ASName lastFontName)
    {
        this.charCodes = charCodes;
        this.errorSet = errorSet;
        this.name = lastFontName;
        lastFontInstance = null;
        fontFile = null;
        fontDataType = 0;
        glyphNames = null;
        codePoints = null;
        postNames = null;
        charNamesMap = null;
        charcodeCidGidMap = null;
        subsetFontName = null;
        platformID = -1;
        platformSpecificID = -1;
    }

    public PDFAErrorSetFont getErrorSet() {
        return errorSet;
    }

    public UnembeddedFontState getPrevious() {
        return previous;
    }

    public void setPrevious(UnembeddedFontState previous) {
        this.previous = previous;
    }

    /**
     * Returns whatever setPrevious stored, which is null if it was never called.
     */
    @Override
    public BaseUnembeddedFontInfo getLastFontInfo() {
        return getPrevious();
    }

}
