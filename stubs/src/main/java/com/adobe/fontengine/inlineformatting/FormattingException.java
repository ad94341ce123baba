// Stand-in for com.adobe.fontengine.inlineformatting.FormattingException (Adobe's font engine AFE, not served by any registry): text could not be formatted.
package com.adobe.fontengine.inlineformatting;

public class FormattingException extends com.adobe.fontengine.FontEngineException {
    private static final long serialVersionUID = 1L;

    public FormattingException() {
        super();
    }

    public FormattingException(String message) {
        super(message);
    }

    public FormattingException(String message, Throwable cause) {
        super(message, cause);
    }

    public FormattingException(Throwable cause) {
        super(cause);
    }
}
