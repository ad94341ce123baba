/*
 * Pulls encoded bytes from a source into inBuf and hands out the decoded bytes that a subclass's
 * fill() writes to outBuf. ensureOutput calls fill() only once outBuf has been read to its end,
 * and resets outPos and outCount first, so each fill starts writing at 0. End and error states set
 * during fill() are acted on only when no decoded bytes are waiting, so readers get every byte
 * decoded before a failure.
 */
package com.adobe.pdfjt.core.filter;

import java.io.IOException;
import java.io.InputStream;

/**
 * Base of the decoding filter streams. A subclass implements fill(), which decodes from inBuf
 * (refilled by fillInputBuffer) into outBuf, adding to outCount, and stops when outBuf has no
 * room for one more decoding step, at the end of the data (pendingEOF) or at an error
 * (pendingException). Reading hands out outBuf and calls fill() again when it is used up; an error
 * is thrown once the bytes decoded before it have been read.
 *
 * The filter parameter AvoidInOverrun (Boolean) makes the stream read its source one byte at a
 * time, so that it never reads past the end of the encoded data; CloseSource (Boolean, default
 * true) tells whether close() closes the source.
 */
public abstract class DecodeInputStream extends InputStream
{
    private static final int DEFAULT_BUFFER_SIZE = 4096;

    /**
     * close() sets this to null, after which fillInputBuffer returns false.
     */
    private InputStream source;
    private final boolean avoidInOverrun;
    private final boolean closeSource;

    /** Encoded input: bytes inPos..inCount-1 are not yet consumed. */
    protected byte[] inBuf;
    protected int inPos;
    protected int inCount;

    /** Decoded output: bytes outPos..outCount-1 are not yet read. */
    protected byte[] outBuf;
    protected int outCount;
    private int outPos;

    /** Set by fill() when the end of the encoded data is reached. */
    protected boolean pendingEOF;

    /** Set by fill() at a decoding error; thrown once the bytes before it are read. */
    protected Exception pendingException;

    /** Bytes read from the source so far. */
    private long sourceCount;

    /**
     * @param source the encoded data
     * @param inBufferSize size of the input buffer (0 or less for the default)
     * @param outBufferSize size of the output buffer (0 or less for the default)
     * @param stepOutput the most bytes one decoding step of the subclass adds to outBuf; the
     *        output buffer is never smaller
     * @param params the filter parameters, or null
     */
    protected DecodeInputStream(InputStream source, int inBufferSize, int outBufferSize, int stepOutput, FilterParams params)
    {
        this.source = source;
        this.avoidInOverrun = booleanParam(params, FilterParams.AvoidInOverrun_K, false);
        this.closeSource = booleanParam(params, FilterParams.CloseSource_K, true);
        this.inBuf = new byte[inBufferSize > 0 ? inBufferSize : DEFAULT_BUFFER_SIZE];
        // The buffer is never smaller than stepOutput, so a fill() that checks for room before
        // each step can always make at least one step on an empty buffer.
        this.outBuf = new byte[Math.max(outBufferSize > 0 ? outBufferSize : DEFAULT_BUFFER_SIZE, stepOutput)];
    }

    protected DecodeInputStream(InputStream source, int stepOutput, FilterParams params)
    {
        this(source, 0, 0, stepOutput, params);
    }

    private static boolean booleanParam(FilterParams params, String key, boolean dflt)
    {
        if (params != null && params.get(key) instanceof Boolean)
        {
            return ((Boolean) params.get(key)).booleanValue();
        }
        return dflt;
    }

    /**
     * Decodes more data into outBuf.
     */
    public abstract void fill();

    /**
     * Reads more encoded data into inBuf, after the bytes not yet consumed (which move to the
     * front).
     *
     * @return false when the source has no more data (or fails; the failure is kept in
     *         pendingException)
     */
    protected boolean fillInputBuffer()
    {
        if (source == null)
        {
            return false;
        }
        // Unconsumed bytes move to the front. inBuf doubles when they already fill it, so a
        // decoder that still needs input always gets room for more.
        int left = inCount - inPos;
        if (left > 0 && inPos > 0)
        {
            System.arraycopy(inBuf, inPos, inBuf, 0, left);
        }
        inPos = 0;
        inCount = Math.max(left, 0);
        if (inCount == inBuf.length)
        {
            byte[] bigger = new byte[inBuf.length * 2];
            System.arraycopy(inBuf, 0, bigger, 0, inCount);
            inBuf = bigger;
        }
        try
        {
            // With AvoidInOverrun, only one byte is asked for, so the source is never read beyond
            // what the decoder has asked for.
            int want = avoidInOverrun ? 1 : inBuf.length - inCount;
            int n = source.read(inBuf, inCount, want);
            // A read that returns zero bytes also counts as the end.
            if (n <= 0)
            {
                return false;
            }
            inCount += n;
            sourceCount += n;
            return true;
        }
        catch (IOException e)
        {
            // The first error is kept and later ones are dropped.
            if (pendingException == null)
            {
                pendingException = e;
            }
            return false;
        }
    }

    /**
     * The number of encoded bytes the decoder has consumed.
     */
    public long getInPos()
    {
        // This is the bytes read from the source minus those still unconsumed in inBuf. Bytes a
        // subclass has taken out of inBuf count as consumed even if they are not yet decoded.
        return sourceCount - (inCount - inPos);
    }

    /**
     * Makes sure decoded bytes are waiting, unless the data ended.
     *
     * @return false at the end of the data
     */
    private boolean ensureOutput() throws IOException
    {
        while (outPos >= outCount)
        {
            // The pending error stays set, so every later read throws it again. Errors that are
            // not IOExceptions are wrapped with their message.
            if (pendingException != null)
            {
                Exception e = pendingException;
                if (e instanceof IOException)
                {
                    throw (IOException) e;
                }
                throw new IOException(e.getMessage(), e);
            }
            if (pendingEOF)
            {
                return false;
            }
            outPos = 0;
            outCount = 0;
            fill();
            // Without this check, a fill() that made no progress would make this loop call it
            // forever.
            if (outCount == 0 && !pendingEOF && pendingException == null)
            {
                // A step that produced nothing and set no state has nothing more to give.
                pendingEOF = true;
            }
        }
        return true;
    }

    @Override
    public int read() throws IOException
    {
        if (!ensureOutput())
        {
            return -1;
        }
        return outBuf[outPos++] & 0xff;
    }

    @Override
    public int read(byte[] b, int off, int len) throws IOException
    {
        if (len == 0)
        {
            return 0;
        }
        int total = 0;
        while (total < len)
        {
            // Once some bytes have been copied, the read stops instead of decoding more. An error
            // or the end is therefore reported only on a call that has returned nothing yet, and
            // bytes already copied are never lost to an exception.
            if (total > 0 && outPos >= outCount)
            {
                break;
            }
            if (!ensureOutput())
            {
                break;
            }
            int n = Math.min(len - total, outCount - outPos);
            System.arraycopy(outBuf, outPos, b, off + total, n);
            outPos += n;
            total += n;
        }
        // The result is -1 only when no byte was read at all.
        return total == 0 ? -1 : total;
    }

    @Override
    public int available()
    {
        // This counts only bytes already decoded and never calls fill().
        return outCount - outPos;
    }

    @Override
    public void close() throws IOException
    {
        if (source != null)
        {
            InputStream s = source;
            // Clearing source first makes a second close() do nothing.
            source = null;
            if (closeSource)
            {
                s.close();
            }
        }
    }
}
