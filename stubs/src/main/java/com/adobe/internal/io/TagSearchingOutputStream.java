// Stand-in for com.adobe.internal.io.TagSearchingOutputStream (Adobe's internal I/O library, not
// served by any registry): passes bytes on to another stream and calls back when a given byte
// sequence (the tag) goes through.
package com.adobe.internal.io;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;

/**
 * Bytes that may be the start of the tag are held back until it is clear whether the tag follows.
 * When the whole tag has been written, the callback is called (everything before the tag has been
 * passed on by then); it tells whether the tag itself is passed on. Searching goes on after it.
 */
public class TagSearchingOutputStream extends OutputStream
{
    public interface Callback
    {
        /**
         * Called when the tag has been written.
         *
         * @return true to pass the tag on, false to drop it
         */
        boolean tagFound(TagSearchingOutputStream stream) throws IOException;
    }

    private final OutputStream out;
    private final byte[] tag;
    private final Callback callback;
    /** The bytes held back: the first matched bytes of the tag. */
    private int matched;

    public TagSearchingOutputStream(OutputStream out, byte[] tag, Callback callback)
    {
        this.out = out;
        this.tag = tag.clone();
        this.callback = callback;
    }

    @Override
    public void write(int b) throws IOException
    {
        if (tag.length == 0)
        {
            out.write(b);
            return;
        }
        byte v = (byte) b;
        while (true)
        {
            if (tag[matched] == v)
            {
                matched++;
                if (matched == tag.length)
                {
                    matched = 0;
                    if (callback.tagFound(this))
                    {
                        out.write(tag);
                    }
                }
                return;
            }
            if (matched == 0)
            {
                out.write(b);
                return;
            }
            // The held bytes do not go on to the tag: pass on as many as cannot start it and try
            // again with the rest.
            int shift = nextShift(v);
            out.write(tag, 0, shift);
            matched -= shift;
            if (matched == 0 && tag[0] != v)
            {
                out.write(b);
                return;
            }
        }
    }

    /**
     * The smallest number of held bytes to let go so that the rest (plus v) can still be the
     * start of the tag.
     */
    private int nextShift(byte v)
    {
        byte[] held = Arrays.copyOf(tag, matched + 1);
        held[matched] = v;
        for (int s = 1; s <= matched; s++)
        {
            if (Arrays.equals(held, s, matched + 1, tag, 0, matched + 1 - s))
            {
                return s;
            }
        }
        return matched;
    }

    @Override
    public void flush() throws IOException
    {
        out.flush();
    }

    /**
     * Passes on the bytes still held back and closes the stream it writes to.
     */
    @Override
    public void close() throws IOException
    {
        if (matched > 0)
        {
            out.write(tag, 0, matched);
            matched = 0;
        }
        out.close();
    }
}
