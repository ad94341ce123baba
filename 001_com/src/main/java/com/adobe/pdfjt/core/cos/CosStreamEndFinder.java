/*
 * Locates the endstream keyword in the document's raw bytes, either by scanning forward from a
 * stream's start or by checking that it appears at a given offset. Both methods read through a
 * 4096-byte CosParseBuffer over the stream obtained from the document and close that stream when
 * done. Any exception becomes a not-found result: -1 or false.
 */
package com.adobe.pdfjt.core.cos;

import com.adobe.internal.io.stream.InputByteStream;

import java.io.IOException;

/**
 * Utility functions to find end of stream
 */
class CosStreamEndFinder
{

    /**
     * Finds the "end of stream" marker for a stream that begins at the
     * specified offset.
     * 
     * @param doc
     *            doc the cos document containing the stream.
     * @param start
     *            start offset for the beginning of the stream.
     * @return the offset from start at which the end of stream marker
     *         ("endstream") starts or -1 if the "endstream" marker is not
     *         found.
     */
    static long findEndStream(CosDocument doc, long start)
    {
        InputByteStream in = null;
        try
        {
            in = doc.getStream();
            in.seek(start);

            CosParseBuffer buf = new CosParseBuffer(in, 4096);

            // On a partial match, the byte that broke it stays in b, so the outer loop tests it
            // again; for the input eendstream, the second e starts a fresh match.
            int b = buf.read();
            while (b != -1)
            {
                if (b == 'e')
                {
                    b = buf.read();
                    if (b == 'n')
                    {
                        b = buf.read();
                        if (b == 'd')
                        {
                            b = buf.read();
                            if (b == 's')
                            {
                                b = buf.read();
                                if (b == 't')
                                {
                                    b = buf.read();
                                    if (b == 'r')
                                    {
                                        b = buf.read();
                                        if (b == 'e')
                                        {
                                            b = buf.read();
                                            if (b == 'a')
                                            {
                                                b = buf.read();
                                                if (b == 'm')
                                                {
                                                    // The position is one past the final m, so
                                                    // subtracting the 9 keyword bytes and start gives
                                                    // the keyword's offset relative to start. With start
                                                    // 100 and endstream beginning at 150, the position
                                                    // is 159 and the result is 50.
                                                    return buf.getPosition() - start - 9; // position - 9 for endstream
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                else
                {
                    b = buf.read();
                }
            }

            // Input ran out without a full match.
            return -1;
        }
        catch (Exception e)
        {
            return -1;
        }
        finally
        {
            if (in != null)
            {
                try
                {
                    // Errors on close are ignored so they cannot replace the result already
                    // computed.
                    in.close();
                }
                catch (IOException t)
                {
                }
            }
        }

    }

    /**
     * Accepts an optional line end of CR LF, CR or LF at start, then requires the nine bytes of
     * endstream; nothing after the m is checked.
     */
    static boolean isEndStreamAt(CosDocument doc, long start)
    {
        InputByteStream in = null;
        try
        {
            in = doc.getStream();

            in.seek(start);

            CosParseBuffer buf = new CosParseBuffer(in, 4096);

            int b = buf.read();
            if (b == '\r')
            {
                b = buf.read();
                if (b != '\n')
                {
                    // A CR not followed by LF is itself the line end, so the byte read after it is
                    // pushed back to begin the keyword.
                    b = buf.unget();
                }
            }
            else
            // else the format is "\nendstream" or "endstream"
            {
                // The first byte was not CR. Stepping back and reading it again lets the LF test
                // below consume it only when it is a line feed.
                b = buf.unget();
                b = buf.read();
                if (b != '\n')
                {
                    b = buf.unget();
                }
            }

            if ((b = buf.read()) != 'e')
            {
                return false;
            }
            if ((b = buf.read()) != 'n')
            {
                return false;
            }
            if ((b = buf.read()) != 'd')
            {
                return false;
            }
            if ((b = buf.read()) != 's')
            {
                return false;
            }
            if ((b = buf.read()) != 't')
            {
                return false;
            }
            if ((b = buf.read()) != 'r')
            {
                return false;
            }
            if ((b = buf.read()) != 'e')
            {
                return false;
            }
            if ((b = buf.read()) != 'a')
            {
                return false;
            }
            if ((b = buf.read()) == 'm')
            {
                return true;
            }

            return false;
        }
        catch (Exception e)
        {
            // Seek or read failures are reported as no match rather than thrown.
            return false;
        }
        finally
        {
            if (in != null)
            {
                try
                {
                    in.close();
                }
                catch (IOException t)
                {
                }
            }
        }
    }
}
