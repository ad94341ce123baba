// Stand-in for com.adobe.internal.afml.AFMLExceptionInvalidParameter (the AFML text layout engine of Adobe, not served by any
// registry): thrown for an invalid parameter.
package com.adobe.internal.afml;

public class AFMLExceptionInvalidParameter extends AFMLException {
    private static final long serialVersionUID = 1L;

    public AFMLExceptionInvalidParameter(String message) {
        super(message);
    }

    public AFMLExceptionInvalidParameter(Throwable cause) {
        super(cause);
    }
}
