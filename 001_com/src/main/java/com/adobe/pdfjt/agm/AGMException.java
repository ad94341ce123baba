// Stand-in for com.adobe.pdfjt.agm.AGMException (Adobe's AGM renderer interface, not served by any registry; kept in the toolkit's module because AGMText hands out the toolkit's ASMatrix):
// a rendering request failed.
package com.adobe.pdfjt.agm;

/**
 * A checked exception, so every AGMPort call must catch or declare it.
 */
public class AGMException extends Exception {
    private static final long serialVersionUID = 1L;

    public AGMException() {
        super();
    }

    public AGMException(String message) {
        super(message);
    }

    public AGMException(String message, Throwable cause) {
        super(message, cause);
    }

    /**
     * Given only a cause, Exception uses the cause's toString as the message.
     */
    public AGMException(Throwable cause) {
        super(cause);
    }
}
