/*
 * DSMException subtype for token errors, carrying only a reason message.
 */
package net.normelia.dsm.token;

import net.normelia.dsm.DSMException;

public class TokenException extends DSMException {

    public TokenException(final String reason) {
        super(reason);
    }
}
