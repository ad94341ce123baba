// Stand-in for com.adobe.fontengine.font.FontLoadingException (Adobe's font engine AFE, not served by any registry): the font data could not be read.
package com.adobe.fontengine.font;

public class FontLoadingException extends FontException {
    private static final long serialVersionUID = 1L;

    public FontLoadingException() {
        super();
    }

    public FontLoadingException(String message) {
        super(message);
    }

    public FontLoadingException(String message, Throwable cause) {
        super(message, cause);
    }

    public FontLoadingException(Throwable cause) {
        super(cause);
    }
}
