/*
 * Interface for a document being signed or verified. Its content can be read two ways: as a fresh
 * InputStream from openStream, or pushed into a caller's OutputStream by writeTo. The name and
 * MimeType can be changed, and save writes the document to a file path. The signature services
 * handle documents only through this interface.
 */
package net.normelia.dsm.doc;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import net.normelia.dsm.MimeType;

/**
 * Abstraction for an document to be signed or verified
 */
public interface DocOutStream {

    /**
     * @return the InputStream to the document
     * @throws IOException
     */
    java.io.InputStream openStream() throws java.io.IOException;

    /**
     * Queries the document and writes the data to the output stream.
     * 
     * @param os the outputstream to write to
     * @throws IOException
     */
    void writeTo(OutputStream os) throws IOException;

    /**
     * @return - the name of the underlying document
     */
    String getName();

    /**
     * Sets the name of the document.
     * 
     * @param name - the name of the document
     */
    void setName(String name);

    String getAbsolutePath();

    /**
     * @return - the MimeType of the document
     */
    MimeType getMimeType();

    /**
     * @param mimeType - the MimeType of the document
     */
    void setMimeType(MimeType mimeType);

    /**
     * saves the document to the given path
     * 
     * @param toFile
     * @throws IOException
     */
    void save(String toFile) throws IOException;
}
