// Stand-in for com.adobe.internal.afml.AFMLExceptionUnsupportedFeature (the AFML text layout engine of Adobe, not served by any
// registry): thrown for a feature the engine does not support.
package com.adobe.internal.afml;

public class AFMLExceptionUnsupportedFeature extends AFMLException {
    private static final long serialVersionUID = 1L;

    public AFMLExceptionUnsupportedFeature(String message) {
        super(message);
    }

    public AFMLExceptionUnsupportedFeature(Throwable cause) {
        super(cause);
    }
}
