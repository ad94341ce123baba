/*
 * Copies another ResponseStatusException's status and reason into a type that
 * GlobalNormeliaErrorPageExceptionHandler catches and renders as an error page.
 */
package net.normelia.utility.web.component.exception;

import org.springframework.web.server.ResponseStatusException;

public class NormeliaErrorPageException extends ResponseStatusException {

    private static final long serialVersionUID = 1681609566996121540L;

    /**
     * Constructor for the NormeliaErrorPageException
     */
    public NormeliaErrorPageException(ResponseStatusException ex) {
    super(ex.getStatusCode(), ex.getReason());
    }
}
