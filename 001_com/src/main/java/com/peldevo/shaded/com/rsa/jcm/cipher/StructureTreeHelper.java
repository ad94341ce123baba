/*
 * Checks the module jar by opening it with verification on and reading every entry to its end; any
 * failure to read ends as a SecurityException.
 */
package com.peldevo.shaded.com.rsa.jcm.cipher;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

/**
 * Checks the integrity of the module's jar file before the power-up self tests run.
 */
final class StructureTreeHelper {

    private StructureTreeHelper() {
    }

    /**
     * Reads every entry of the jar with signature verification on, so an entry whose contents do
     * not match its signed digest throws SecurityException. With no jar (the module was loaded
     * from a class directory) there is nothing to check.
     */
    static void verify(File jar) {
        if (jar == null) {
            return;
        }
        byte[] buffer = new byte[8192];
        // The true argument turns on signature checking, and try-with-resources closes the jar on
        // every path.
        try (JarFile file = new JarFile(jar, true)) {
            Enumeration<JarEntry> entries = file.entries();
            while (entries.hasMoreElements()) {
                JarEntry entry = entries.nextElement();
                try (InputStream in = file.getInputStream(entry)) {
                    // One 8 KB buffer serves every entry, and the bytes read are discarded.
                    while (in.read(buffer) != -1) {
                        // reading the whole entry triggers its verification
                    }
                }
            }
        } catch (IOException e) {
            // An IOException from opening or reading is rethrown as a SecurityException with the
            // cause kept; a SecurityException from verification passes through as it is.
            throw new SecurityException("Could not verify the module file " + jar + ".", e);
        }
    }
}
