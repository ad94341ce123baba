/*
 * Checked exception the utility classes use to report failures, with the standard message and
 * cause constructors passed straight to Exception.
 */
package net.normelia.utility.exception;

public class NormeliaException extends Exception {
    private static final long serialVersionUID = 3391692842743821106L;

    public NormeliaException() {
        super();
    }

    public NormeliaException(String msg) {
        super(msg);
    }

    public NormeliaException(String msg, Throwable cause) {
        super(msg, cause);
    }

    public NormeliaException(Throwable cause) {
        super(cause);
    }
}
