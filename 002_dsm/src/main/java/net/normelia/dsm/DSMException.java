package net.normelia.dsm;

/**
 * Exception which wraps all the non runtime Java checked exceptions.
 */
public class DSMException extends Exception {

    /**
     * The message is a String.format pattern; a literal '%' must be written '%%'.
     */
    public DSMException(String message, Object... args) {
        super(String.format(message, args));
    }

    public DSMException(String message, Throwable cause) {
        super(message, cause);
    }

    public DSMException(Exception e) {
        super(e);
    }
}
