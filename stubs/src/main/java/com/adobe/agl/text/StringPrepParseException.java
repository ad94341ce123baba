// Stand-in for com.adobe.agl.text.StringPrepParseException (Adobe's AGL text library, its repackaging of ICU, not served by any registry):
// the input was rejected by a StringPrep profile.
package com.adobe.agl.text;

public class StringPrepParseException extends java.text.ParseException {
    private static final long serialVersionUID = 1L;

    public StringPrepParseException(String message, int errorOffset) {
        super(message, errorOffset);
    }
}
