// Stand-in for com.adobe.agl.text.UCharacterIterator (Adobe's AGL text library, its repackaging of ICU, not served by any registry):
// wraps an icu4j UCharacterIterator.
package com.adobe.agl.text;

public final class UCharacterIterator {
    final com.ibm.icu.text.UCharacterIterator icu;

    private UCharacterIterator(com.ibm.icu.text.UCharacterIterator icu) {
        this.icu = icu;
    }

    public static UCharacterIterator getInstance(String source) {
        return new UCharacterIterator(com.ibm.icu.text.UCharacterIterator.getInstance(source));
    }
}
