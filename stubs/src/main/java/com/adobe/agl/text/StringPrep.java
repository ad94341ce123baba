// Stand-in for com.adobe.agl.text.StringPrep (Adobe's AGL text library, its repackaging of ICU, not served by any registry):
// RFC 3454 string preparation with a profile read from a stream, handed on to com.ibm.icu.text.StringPrep.
package com.adobe.agl.text;

import java.io.IOException;
import java.io.InputStream;

public final class StringPrep {
    private final com.ibm.icu.text.StringPrep icu;

    public StringPrep(InputStream profile) throws IOException {
        if (profile == null) {
            throw new IOException("No StringPrep profile data.");
        }
        icu = new com.ibm.icu.text.StringPrep(profile);
    }

    public StringBuffer prepare(UCharacterIterator src, int options) throws StringPrepParseException {
        try {
            return icu.prepare(src.icu, options);
        } catch (com.ibm.icu.text.StringPrepParseException e) {
            StringPrepParseException ex = new StringPrepParseException(e.getMessage(), e.getErrorOffset());
            ex.initCause(e);
            throw ex;
        }
    }
}
