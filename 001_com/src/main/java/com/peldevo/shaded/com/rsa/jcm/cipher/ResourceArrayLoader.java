/*
 * Reads arrays of byte arrays or int arrays from a binary resource stored beside this class. Each
 * call opens the code source as a jar if it is one and reads the named entry under this package's
 * path; otherwise it asks the class loader for the resource relative to this class. The stream
 * holds an unsigned 16-bit count, then for each array an unsigned 16-bit byte size and that many
 * bytes, read as big-endian ints for the int variant. Missing resources and read failures return
 * null, and the jar is closed on every path.
 */
package com.peldevo.shaded.com.rsa.jcm.cipher;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.security.AccessController;
import java.security.CodeSource;
import java.security.PrivilegedAction;
import java.security.ProtectionDomain;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

public class ResourceArrayLoader {

    /**
     * Resolved once at class load. It is null when the protection domain is null. When classes
     * load from a folder it is a directory, so openJar fails and load falls back to the class
     * loader.
     */
    private static final File CODE_LOCATION = getCodeLocation();

    /**
     * The package name as a slash path ending in '/', so a bare resource name maps to the same jar
     * entry that getResourceAsStream resolves relative to this class.
     */
    private static final String RESOURCE_PREFIX = ResourceArrayLoader.class.getPackage().getName().replace('.', '/').concat("/");

    public static byte[][] loadByteArrays(String uri) {
        return (byte[][]) load(uri, 1);
    }

    public static int[][] loadIntArrays(String uri) {
        return (int[][]) load(uri, 4);
    }

    /**
     * type is 1 for byte arrays or 4 for int arrays; the jar is opened again on each call rather
     * than kept.
     */
    private static Object load(String uri, int type) {
        InputStream in = null;
        JarFile jar = openJar(CODE_LOCATION);
        if (jar == null) {
            in = ResourceArrayLoader.class.getResourceAsStream(uri);
        } else {
            JarEntry entry = jar.getJarEntry(RESOURCE_PREFIX + uri);
            try {
                in = entry == null ? null : jar.getInputStream(entry);
            } catch (IOException e) {
            }
        }
        if (in == null) {
            if (jar != null) {
                try {
                    jar.close();
                } catch (IOException e) {
                }
            }
            return null;
        }
        DataInputStream dataIn = new DataInputStream(in);
        try {
            try {
                int length = dataIn.readUnsignedShort();
                Object data = type == 1 ? new byte[length][] : new int[length][];
                for (int i = 0; i < length; i++) {
                    int size = dataIn.readUnsignedShort();
                    if (type == 1) {
                        ((byte[][]) data)[i] = new byte[size];
                        dataIn.readFully(((byte[][]) data)[i]);
                    } else if (type == 4) {
                        // The size is a byte count, so for example size 8 yields an int[2] filled
                        // by two big-endian readInt calls.
                        int[] array = new int[size / 4];
                        for (int j = 0; j < array.length; j++) {
                            array[j] = dataIn.readInt();
                        }
                        ((int[][]) data)[i] = array;
                    }
                }
                try {
                    in.close();
                } catch (IOException ignored) {
                }
                try {
                    if (jar != null) {
                        jar.close();
                    }
                } catch (IOException ignored) {
                }
                return data;
            } catch (EOFException e) {
                // A stream shorter than its declared counts ends here and yields null rather than
                // a partial result.
                try {
                    in.close();
                } catch (IOException ignored) {
                }
                try {
                    if (jar != null) {
                        jar.close();
                    }
                } catch (IOException ignored) {
                }
                return null;
            } catch (IOException e) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
                try {
                    if (jar != null) {
                        jar.close();
                    }
                } catch (IOException ignored) {
                }
                return null;
            }
        } catch (Throwable t) {
            // Any other error still closes the stream and jar before it is rethrown; in cannot be
            // null at this point because the null case returned earlier.
            try {
                in.close();
            } catch (IOException ignored) {
            }
            try {
                if (jar != null) {
                    jar.close();
                }
            } catch (IOException ignored) {
            }
            throw t;
        }
    }

    private static File getCodeLocation() {
        return (File) AccessController.doPrivileged(new PrivilegedAction() {
            @Override
            public Object run() {
                ProtectionDomain pd = ResourceArrayLoader.class.getProtectionDomain();
                if (pd != null) {
                    CodeSource cs = pd.getCodeSource();
                    return new File(cs.getLocation().getPath());
                }
                return null;
            }
        });
    }

    private static JarFile openJar(File file) {
        if (file == null) {
            return null;
        }
        try {
            return new JarFile(file, false);
        } catch (IOException e) {
            return null;
        }
    }
}
