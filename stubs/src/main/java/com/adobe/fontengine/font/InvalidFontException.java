// Stand-in for com.adobe.fontengine.font.InvalidFontException (Adobe's font engine AFE, not served by any registry): the font data is corrupt.
package com.adobe.fontengine.font;

public class InvalidFontException extends FontException {
    private static final long serialVersionUID = 1L;

    public InvalidFontException() {
        super();
    }

    public InvalidFontException(String message) {
        super(message);
    }

    public InvalidFontException(String message, Throwable cause) {
        super(message, cause);
    }

    public InvalidFontException(Throwable cause) {
        super(cause);
    }
}
