/*
 * Passes written bytes through an optional predictor and then through an LZWCodec, which writes
 * the encoded output to the wrapped stream. Bytes enter through entry: either a TIFFOutputStream
 * that feeds the anonymous adapter, or the adapter itself, which hands each byte to codec.encode.
 * close() must end the sequence: it finishes the predictor, sends -1 as the end signal, then
 * flushes and possibly closes the target.
 */
package com.adobe.pdfjt.core.filter;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Encodes data with LZW (LZWDecode). A Predictor other than 1 in the parameters is applied before
 * the LZW encoding. CloseSource (Boolean, default true) tells whether close() closes the stream
 * the encoded data goes to. The end-of-data code is written by close().
 */
public class LZWOutputStream extends FilterOutputStream
{
    private final LZWCodec codec;
    private final boolean closeSource;
    /** Where the bytes written go first: the predictor, or the codec directly. */
    private final OutputStream entry;
    private boolean closed;

    public LZWOutputStream(OutputStream out, FilterParams params)
    {
        super(out);
        // The codec writes directly to out. The predictor and the adapter never write to the
        // target themselves.
        codec = new LZWCodec(out);
        codec.setEarlyChange(LZWInputStream.intParam(params, FilterParams.EarlyChange_K, 1));
        // Only an explicit Boolean.FALSE keeps the target open. Null params, a missing entry or
        // any other value mean it is closed.
        closeSource = !(params != null && Boolean.FALSE.equals(params.get(FilterParams.CloseSource_K)));
        OutputStream toCodec = new OutputStream()
        {
            @Override
            public void write(int b) throws IOException
            {
                // The mask keeps every data byte in 0..255, so no data byte can be taken for the
                // -1 that close() sends as the end signal.
                codec.encode(b & 0xff);
            }
        };
        if (LZWInputStream.intParam(params, FilterParams.Predictor_K, 1) != 1)
        {
            entry = new TIFFOutputStream(toCodec, params);
        }
        else
        {
            entry = toCodec;
        }
    }

    public LZWOutputStream(OutputStream out)
    {
        this(out, null);
    }

    @Override
    public void write(int b) throws IOException
    {
        entry.write(b & 0xff);
    }

    @Override
    public void write(byte[] b, int off, int len) throws IOException
    {
        // Bytes are passed one at a time so that each goes through the predictor in order.
        for (int i = 0; i < len; i++)
        {
            entry.write(b[off + i] & 0xff);
        }
    }

    /**
     * The number of encoded bytes written so far.
     */
    public long getBytesWritten()
    {
        return codec.getBytesWritten();
    }

    @Override
    public void close() throws IOException
    {
        // A second close() does nothing, so the end code is written only once.
        if (closed)
        {
            return;
        }
        closed = true;
        // The predictor is finished first so that a pending half sample reaches the codec before
        // the end code.
        if (entry != null && entry != out && entry instanceof TIFFOutputStream)
        {
            ((TIFFOutputStream) entry).finish();
        }
        codec.encode(-1);
        out.flush();
        // The target is flushed whether or not it is then closed.
        if (closeSource)
        {
            out.close();
        }
    }
}
