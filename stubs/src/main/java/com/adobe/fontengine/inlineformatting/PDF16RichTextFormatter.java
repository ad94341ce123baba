// Stand-in for com.adobe.fontengine.inlineformatting.PDF16RichTextFormatter (Adobe's font engine AFE, not served by any registry):
// the rich-text formatter of PDF 1.6 forms; the toolkit uses it to make CSS font sets.
package com.adobe.fontengine.inlineformatting;

import com.adobe.fontengine.inlineformatting.css20.CSS20FontSet;

public final class PDF16RichTextFormatter {
    private PDF16RichTextFormatter() {
    }

    public static CSS20FontSet getFontSetInstance() {
        return new CSS20FontSet(null);
    }

    /** A copy of the set, with the same fonts, generic families and priority. */
    public static CSS20FontSet getFontSetInstance(CSS20FontSet other) {
        return new CSS20FontSet(other);
    }
}
