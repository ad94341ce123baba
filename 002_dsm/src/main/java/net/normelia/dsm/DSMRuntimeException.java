package net.normelia.dsm;

/**
 * Exception which wraps all the runtime Java exceptions.
 */
public class DSMRuntimeException extends RuntimeException {

    /**
     * The message is a String.format pattern; a literal '%' must be written '%%'.
     */
    public DSMRuntimeException(String message, Object... args) {
        super(String.format(message, args));
    }

    public DSMRuntimeException(Throwable cause, String message, Object... args) {
        super(String.format(message, args), cause);
    }

}
