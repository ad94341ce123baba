/*
 * Checked exception for failures with detached signed content, with or without a cause.
 */
package net.normelia.dsm;

public class DetachedContentException extends DSMException {

    public DetachedContentException(String message) {
        // Goes through DSMException's format-string constructor, so a literal % must be written as
        // %%.
        super(message);
    }

    public DetachedContentException(String message, Throwable throwable) {
        super(message, throwable);
    }

}
