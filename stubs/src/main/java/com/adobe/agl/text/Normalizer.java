// Stand-in for com.adobe.agl.text.Normalizer (Adobe's AGL text library, its repackaging of ICU, not served by any registry):
// Unicode normalization, handed on to icu4j.
package com.adobe.agl.text;

public final class Normalizer {
    public static final Mode NFKC = new Mode(com.ibm.icu.text.Normalizer2.getNFKCInstance());

    /** A normalization form. */
    public static final class Mode {
        private final com.ibm.icu.text.Normalizer2 normalizer;

        private Mode(com.ibm.icu.text.Normalizer2 normalizer) {
            this.normalizer = normalizer;
        }
    }

    private Normalizer() {
    }

    public static String normalize(String str, Mode mode) {
        return mode.normalizer.normalize(str);
    }
}
