// Stand-in for com.adobe.fontengine.font.FontException (Adobe's font engine AFE, not served by any registry): a fault in a font.
package com.adobe.fontengine.font;

public class FontException extends com.adobe.fontengine.FontEngineException {
    private static final long serialVersionUID = 1L;

    public FontException() {
        super();
    }

    public FontException(String message) {
        super(message);
    }

    public FontException(String message, Throwable cause) {
        super(message, cause);
    }

    public FontException(Throwable cause) {
        super(cause);
    }
}
