/*
 * Document whose content is a byte array held in memory. Each openStream call wraps that same
 * array in a new ByteArrayInputStream, and save copies such a stream into a file at the given
 * path.
 */
package net.normelia.dsm.doc;

import java.io.ByteArrayInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/** Providing in-memory access to it's byte array (not name and mime-type!). */
public class InMemoryDoc extends Doc {

    private byte[] byteArray;

    public InMemoryDoc(byte[] byteArray) {
        // The array is stored as passed, without a copy, so later changes by the caller show
        // through openStream, save and byteArray.
        this.byteArray = byteArray;
    }

    @Override
    public InputStream openStream() throws IOException {
        return new ByteArrayInputStream(byteArray);
    }

    @Override
    public void save(String filePath) throws IOException {
        InputStream inputStream = openStream();
        FileOutputStream fileOutputStream = new FileOutputStream(filePath);
        try {
            IOUtils.copy(inputStream, fileOutputStream);
        } finally {

            // Only the file stream is closed here, because closing a ByteArrayInputStream has no
            // effect.
            IOUtils.closeQuietly(fileOutputStream);
        }
    }

    public byte[] byteArray() {
        return byteArray;
    }
}
