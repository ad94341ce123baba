package com.peldevo.shaded.com.rsa.certj.internal;

/**
 * This class is used to access CertJ debugging properties. Certification path
 * debugging is enabled when the system property java.security.debug is set to
 * "all" or "certpath".
 */

public final class Debug {
    
    private static boolean certpath = false;
    
    static {
        // Read once when the class loads. Changing the property later has no effect on
        // isCertPathSet.
        String tmpLogLevel = System.getProperty("java.security.debug", "");
        tmpLogLevel = tmpLogLevel.toLowerCase();
        
        // Only the whole value matches, in any letter case. A list such as "certpath,ssl" leaves
        // debugging off.
        if ("all".equals(tmpLogLevel) || "certpath".equals(tmpLogLevel)) {
            certpath = true;
        }
    }

    public static boolean isCertPathSet() {
        return certpath;
    }

    
    /**
     * Parts are joined with no separator. Nothing is built when print is false.
     */
    public static void println(boolean print, String... messageParts) {
        if (print) {
            StringBuilder stringBuilder = new StringBuilder();
            for (String part : messageParts) {
                stringBuilder.append(part);
            }
            System.err.println(stringBuilder.toString()); 
        }
    }
    
    public static void println (String message) {
        System.err.println(message);
    }
}
