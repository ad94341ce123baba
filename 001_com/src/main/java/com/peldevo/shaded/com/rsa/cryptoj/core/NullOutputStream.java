/*
 * OutputStream that discards every byte while keeping the bounds check on array writes.
 */
package com.peldevo.shaded.com.rsa.cryptoj.core;

import java.io.OutputStream;

/**
 * An output stream that discards what is written to it.
 */
public final class NullOutputStream extends OutputStream
{
    @Override
    public void write(int b)
    {
    }

    @Override
    public void write(byte[] b, int off, int len)
    {
        // Written this way so that off + len cannot overflow an int.
        if (off < 0 || len < 0 || off > b.length - len) {
            throw new IndexOutOfBoundsException();
        }
    }
}
