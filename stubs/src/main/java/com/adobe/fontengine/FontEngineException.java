// Stand-in for com.adobe.fontengine.FontEngineException (Adobe's font engine AFE, not served by any registry): the root of the font engine's checked exceptions.
package com.adobe.fontengine;

public class FontEngineException extends Exception {
    private static final long serialVersionUID = 1L;

    public FontEngineException() {
        super();
    }

    public FontEngineException(String message) {
        super(message);
    }

    public FontEngineException(String message, Throwable cause) {
        super(message, cause);
    }

    public FontEngineException(Throwable cause) {
        super(cause);
    }
}
