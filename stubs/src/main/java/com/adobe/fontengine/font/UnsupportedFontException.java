// Stand-in for com.adobe.fontengine.font.UnsupportedFontException (Adobe's font engine AFE, not served by any registry): the font or the operation asked of it is not supported.
package com.adobe.fontengine.font;

public class UnsupportedFontException extends FontException {
    private static final long serialVersionUID = 1L;

    public UnsupportedFontException() {
        super();
    }

    public UnsupportedFontException(String message) {
        super(message);
    }

    public UnsupportedFontException(String message, Throwable cause) {
        super(message, cause);
    }

    public UnsupportedFontException(Throwable cause) {
        super(cause);
    }
}
