// Stand-in for com.adobe.fontengine.inlineformatting.PDF16PlainTextFormatter (Adobe's font engine AFE, not served by any registry):
// the plain-text formatter of PDF 1.6 forms; the toolkit uses only its key for the start of a new comb cell.
package com.adobe.fontengine.inlineformatting;

public final class PDF16PlainTextFormatter {
    /** Set (Boolean) before a glyph that starts a new comb cell. */
    public static final InterElementAttribute newComb = new InterElementAttribute("newComb");

    private PDF16PlainTextFormatter() {
    }
}
