/*
 * Keeps one process-wide context behind synchronized accessors. It is created at class load unless
 * the environment runs at security level 2.
 */
package com.peldevo.shaded.com.rsa.cryptoj.core;

/** Holds the global FIPS140 context for callers that do not supply
 * their own context.
 */
public class GlobalFipsContext {
    private static FipsContext currentContext = createDefaultContext();

    public synchronized static void setCurrentContext(FipsContext ctx) {
        currentContext = ctx;
    }

    public synchronized static FipsContext getCurrentContext() {
        // The level check reads the module configuration, not FipsEnvironment, and runs on every
        // call, so a context set earlier is refused once that level is 2.
        if (ModuleConfigHolder.getConfig().getSecurityLevel() == 2) {
            throw new SecurityException("Cannot use a global FIPS140 context in level 2 authentication mode.");
        }

        return currentContext;
    }

    private static FipsContext createDefaultContext() {
        if (FipsEnvironment.getFips140SecurityLevel() == 2) {
            return null;
        } else {
            return FipsContext.createContext(
                FipsEnvironment.getInitialMode(),
                FipsContext.ROLE_USER);
        }
    }
}
