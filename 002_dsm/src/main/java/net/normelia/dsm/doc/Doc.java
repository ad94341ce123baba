/*
 * Abstract base that keeps a document's name and mime type and implements writeTo on top of
 * openStream, which subclasses supply. getAbsolutePath stays null unless a subclass overrides it.
 */
package net.normelia.dsm.doc;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import net.normelia.dsm.MimeType;

import org.apache.commons.io.IOUtils;

/**
 * Base of the documents: keeps the name and the mime type. A document has no absolute path
 * unless it is read from a file, see {@link FileDoc}.
 */
public abstract class Doc implements DocOutStream {

    private String name;

    private MimeType mimeType;

    @Override
    public String getName() {
        return name;
    }

    @Override
    public void setName(String name) {
        this.name = name;
    }

    /**
     * Null here: only a file-backed document has a path.
     */
    @Override
    public String getAbsolutePath() {
        return null;
    }

    @Override
    public MimeType getMimeType() {
        return mimeType;
    }

    @Override
    public void setMimeType(MimeType mimeType) {
        this.mimeType = mimeType;
    }

    /**
     * Copies openStream to os. The caller's stream is left open.
     */
    @Override
    public void writeTo(OutputStream os) throws IOException {
        // try-with-resources closes only the stream opened here, even if the copy fails, and each
        // call takes a new stream from openStream.
        try (InputStream inputStream = openStream()) {
            IOUtils.copy(inputStream, os);
        }
    }
}
