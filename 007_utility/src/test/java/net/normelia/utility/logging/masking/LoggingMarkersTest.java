/*
 * Writes a logging-markers.yml into a temporary directory, loads a fresh copy of LoggingMarkers
 * that sees only that file, and asks it for a marker by name. The cases cover no file at all, an
 * entry with an invalid pattern, and a key without an underscore.
 */
package net.normelia.utility.logging.masking;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.slf4j.Marker;

/**
 * LoggingMarkers keeps its markers in static fields read once from logging-markers.yml, so each
 * case loads the class afresh in a class loader that sees only the file written for that case.
 */
class LoggingMarkersTest {

    /**
     * JUnit gives each test a new empty directory, so no file carries over from another case.
     */
    @TempDir
    Path dir;

    /** Returns the name of the marker getLogMarker gives for name, with the given file (none when null). */
    private String logMarkerName(String yaml, String name) throws Exception {
        // With null nothing is written, so the loader finds no configuration file.
        if (yaml != null) {
            Files.writeString(dir.resolve("logging-markers.yml"), yaml);
        }
        // The directory or jar holding the compiled LoggingMarkers class.
        URL classes = LoggingMarkers.class.getProtectionDomain().getCodeSource().getLocation();
        // The temporary directory comes first so its file is found. Everything this loader does
        // not define itself comes from the test's own class loader.
        try (URLClassLoader loader = new URLClassLoader(new URL[] {dir.toUri().toURL(), classes}, getClass().getClassLoader()) {
            @Override
            protected Class<?> loadClass(String className, boolean resolve) throws ClassNotFoundException {
                synchronized (getClassLoadingLock(className)) {
                    // Classes outside the package are delegated to the parent, so slf4j types such
                    // as Marker stay shared with the test and the cast below works.
                    if (!className.startsWith("net.normelia.utility.")) {
                        return super.loadClass(className, resolve);
                    }
                    // Classes of the package are defined by this loader, so their static state
                    // starts fresh. findLoadedClass stops a class from being defined twice.
                    Class<?> loaded = findLoadedClass(className);
                    return loaded != null ? loaded : findClass(className);
                }
            }

            @Override
            public URL getResource(String resource) {
                // Resources are looked up only in this loader's own URLs, never in the parent's,
                // so a logging-markers.yml on the test classpath cannot be seen.
                return findResource(resource);
            }
        }) {
            // Reflection is needed because the freshly loaded class is a different Class from the
            // one compiled against. getLogMarker is static, so the target is null.
            Object marker = loader.loadClass(LoggingMarkers.class.getName()).getMethod("getLogMarker", String.class).invoke(null, name);
            return ((Marker) marker).getName();
        }
    }

    @Test
    void withoutAConfigurationFileEveryNameGivesTheNullMarker() throws Exception {
        // Without the file, any name gives the marker called NULL.
        assertEquals("NULL", logMarkerName(null, "ALL_HEADER"));
    }

    @Test
    void markerWithAnInvalidMatchRegexIsSkippedAndTheOthersAreLoaded() throws Exception {
        String yaml = "config:\n"
                + "  rawMarkerMap:\n"
                + "    HEADER_BROKEN:\n"
                + "      matchRegex: '(unclosed'\n"
                + "      maskRegex: '****'\n"
                + "    HEADER_COOKIE:\n"
                + "      matchRegex: '(cookie = )[^,]*'\n"
                + "      maskRegex: '$1****'\n";

        // The unparsable pattern does not stop the valid entry from being loaded.
        assertEquals("HEADER_COOKIE", logMarkerName(yaml, "HEADER_COOKIE"));
    }

    @Test
    void markerNameWithoutAnUnderscoreIsCollatedUnderItsWholeName() throws Exception {
        String yaml = "config:\n"
                + "  rawMarkerMap:\n"
                + "    PASSWORD:\n"
                + "      matchRegex: '(password=)[^,]*'\n"
                + "      maskRegex: '$1****'\n";

        // A key without an underscore has no prefix to group by. It is still reachable as ALL_
        // followed by the whole key.
        assertEquals("ALL_PASSWORD", logMarkerName(yaml, "ALL_PASSWORD"));
    }
}
