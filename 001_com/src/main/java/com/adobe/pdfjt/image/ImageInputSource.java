package com.adobe.pdfjt.image;

import java.io.IOException;
import java.io.InputStream;

/**
 * A source of encoded image data that can be read more than once.
 */
public interface ImageInputSource
{
    /**
     * Returns a stream over the image data, positioned at its start.
     *
     * @return the image data
     * @throws IOException if the data cannot be read
     */
    public InputStream getImageInputStream() throws IOException;

    /**
     * Releases the stream and the source.
     *
     * @throws IOException if closing the stream fails
     */
    public void close() throws IOException;
}
