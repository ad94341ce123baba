// Stand-in for com.adobe.internal.afml.AFMLException (the AFML text layout engine of Adobe, not served by any
// registry): the engine's exception.
package com.adobe.internal.afml;

public class AFMLException extends Exception {
    private static final long serialVersionUID = 1L;

    public AFMLException(String message) {
        super(message);
    }

    public AFMLException(Throwable cause) {
        super(cause);
    }
}
