package com.adobe.pdfjt.services.digsig.digsigframework.impl.objectdigest;

import java.io.FileOutputStream;

/**
 * Static state for dumping object digest values while debugging.
 */
class DigestDebugLog {
    /**
     * These fields are static, so one state is shared by every digester in the JVM.
     */
    static int counter = 0;

    private static final byte[] separator = ("::").getBytes();

    private static FileOutputStream dumpStream = null;

}
