// Stand-in for com.adobe.internal.afml.AFMLAnomalies (the AFML text layout engine of Adobe, not served by
// any registry): reports design errors and invalid input. Callers go on after the report, so it
// only logs.
package com.adobe.internal.afml;

import java.util.logging.Logger;

public class AFMLAnomalies {
    private static final Logger LOG = Logger.getLogger(AFMLAnomalies.class.getName());

    /** Reports a state the engine should never reach. */
    public static void AFMLErrorStop(String message) {
        LOG.severe(message);
    }

    /** Reports invalid input; the caller leaves the offending input out. */
    public static void AFMLInvalidParameterStop(String message) {
        LOG.warning(message);
    }
}
