/*
 * Finds the jar file that holds ModuleLoader and returns it as a File. Under Java Web Start it
 * uses the URL of the class's own .class resource; elsewhere it uses the class's code source
 * location, read inside a privileged action. The URL is opened as a JarFile, its name becomes the
 * result and the jar is closed. A null URL or any open failure ends in SecurityException.
 */
package com.peldevo.shaded.com.rsa.cryptoj.core;

import com.peldevo.shaded.com.rsa.crypto.jcm.ModuleLoader;

import java.io.File;
import java.io.IOException;
import java.net.JarURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.jar.JarFile;

public class ModuleJarLocator {
    private static Class<?> moduleClass = ModuleLoader.class;

    public static File getJcmJarFile() {
        URL location = null;

        if (FipsEnvironment.isJnlp()) {
            location = moduleClass.getResource(toResourcePath(moduleClass.getName()));
        } else {
            // The lookup runs in doPrivileged because getProtectionDomain needs permission under a
            // security manager. A SecurityException gives a null URL, which then ends in the "not
            // found" exception.
            location = (URL) AccessController.doPrivileged(new PrivilegedAction() {
                public URL locateCodeSource() {
                    try {
                        return moduleClass.getProtectionDomain().getCodeSource().getLocation();
                    } catch (final SecurityException e) {
                        return null;
                    }
                }

                public Object run() {
                    return locateCodeSource();
                }
            });
        }

        final JarFile jar = openJarFile(location);
        if (jar == null) {
            throw new SecurityException("Required jcm jar file not found.");
        }
        final File jarFile = new File(jar.getName());
        closeQuietly(jar);
        return jarFile;
    }

    private static JarFile openJarFile(final URL location) {
        if (location == null) {
            return null;
        }
        // A URL with the jar: protocol is opened through a JarURLConnection. Any other URL is
        // treated as a file path.
        if (location.getProtocol().equals("jar")) {
            return openJarConnection(location);
        }
        try {
            // URLDecoder turns '+' into a space, so '+' is escaped first. For example,
            // "/opt/a+b/x.jar" becomes "/opt/a%2Bb/x.jar", which decodes back to "/opt/a+b/x.jar",
            // while "%20" still decodes to a space.
            return new JarFile(new File(URLDecoder.decode(location.getPath().replace("+", "%2B"), "UTF-8")));
        } catch (final IOException e) {
            return null;
        }
    }

    private static JarFile openJarConnection(final URL location) {
        try {
            return ((JarURLConnection) location.openConnection()).getJarFile();
        } catch (final Throwable t) {
            return null;
        }
    }

    private static String toResourcePath(final String className) {
        // The regex escapes the dot, so "a.b.C" becomes "/a/b/C.class". The leading slash makes
        // getResource treat the path as absolute.
        return "/" + className.replaceAll("\\.", "/") + ".class";
    }

    private static void closeQuietly(final JarFile file) {
        if (file != null) {
            try {
                file.close();
            } catch (final IOException e) {
                // do nothing
            }
        }
    }
}
