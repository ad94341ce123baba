// Stand-in for com.adobe.fontengine.font.InvalidGlyphException (Adobe's font engine AFE, not served by any registry): a glyph of the font is corrupt or absent.
package com.adobe.fontengine.font;

public class InvalidGlyphException extends InvalidFontException {
    private static final long serialVersionUID = 1L;

    public InvalidGlyphException() {
        super();
    }

    public InvalidGlyphException(String message) {
        super(message);
    }

    public InvalidGlyphException(String message, Throwable cause) {
        super(message, cause);
    }

    public InvalidGlyphException(Throwable cause) {
        super(cause);
    }
}
