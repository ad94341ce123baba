/*
 * Wraps a content source so that every octet a caller reads also updates each digest and then the
 * MAC, in read order. Octets that are never read are never fed, so the digests cover all the
 * content only once the source has been read to its end. After close, reads fail and available
 * reports 0.
 */
package com.peldevo.shaded.com.rsa.cryptoj.core;

import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import javax.crypto.Mac;

/**
 * The content of a CMS object as a decoder hands it out: the octets are read from their source
 * (the encapsulated content, or the detached content stream) and fed to the digests and the MAC
 * the decoder needs for checking the object. The stream counts as open until it is closed; the
 * decoders give their results only after that.
 */
public final class ContentStream extends InputStream
{
    private final InputStream source;

    private final MessageDigest[] digests;

    private final Mac mac;

    private boolean open = true;

    /**
     * @param source where the content octets come from
     * @param digests the digests to feed with the content; may be empty
     */
    public ContentStream(InputStream source, MessageDigest... digests)
    {
        // The MAC is null, so only the digests are fed.
        this(source, null, digests);
    }

    /**
     * @param source where the content octets come from
     * @param mac a MAC to feed with the content as well, or {@code null}
     * @param digests the digests to feed with the content; may be empty
     */
    public ContentStream(InputStream source, Mac mac, MessageDigest... digests)
    {
        this.source = source;
        this.mac = mac;
        // The varargs array itself is kept, so the digests fed are exactly the ones in the
        // caller's array.
        this.digests = digests;
    }

    @Override
    public int read() throws IOException
    {
        ensureOpen();
        int b = source.read();
        // -1 marks the end of the source and is passed on without updating anything.
        if (b >= 0) {
            for (MessageDigest digest : digests) {
                digest.update((byte) b);
            }
            if (mac != null) {
                mac.update((byte) b);
            }
        }
        return b;
    }

    @Override
    public int read(byte[] buffer, int offset, int length) throws IOException
    {
        ensureOpen();
        int n = source.read(buffer, offset, length);
        // Only a positive count is fed. Both -1 at the end and 0 for an empty request leave the
        // digests and the MAC unchanged.
        if (n > 0) {
            for (MessageDigest digest : digests) {
                digest.update(buffer, offset, n);
            }
            if (mac != null) {
                mac.update(buffer, offset, n);
            }
        }
        return n;
    }

    @Override
    public int available() throws IOException
    {
        // After close the source is not asked, since it has already been closed.
        return open ? source.available() : 0;
    }

    private void ensureOpen() throws IOException
    {
        if (!open) {
            throw new IOException("The content stream is closed.");
        }
    }

    /**
     * Closes the stream; the source is closed with it.
     */
    @Override
    public void close() throws IOException
    {
        // A second close does nothing, so the source is closed only once.
        if (open) {
            open = false;
            source.close();
        }
    }

    /**
     * @return whether the stream has not been closed yet
     */
    public boolean isOpen()
    {
        return open;
    }
}
