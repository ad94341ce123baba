// Stand-in for flash.swf.TagEncoder (the SWF writer of Adobe's Flex swfutils, not served by any registry):
// collects the bytes MovieEncoder encodes and writes them out. Also the bit-level writer the encoding uses.
package flash.swf;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class TagEncoder
{
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();

    /** Writes the encoded bytes to the stream. */
    public void a(OutputStream os) throws IOException
    {
        out.writeTo(os);
    }

    void write(byte[] bytes)
    {
        out.write(bytes, 0, bytes.length);
    }

    /**
     * Writes SWF values: little-endian integers, and bit fields filled from the high bit of each
     * byte, byte-aligned before any integer.
     */
    static final class Bits
    {
        private final ByteArrayOutputStream buf = new ByteArrayOutputStream();
        private int current;
        private int used;

        void ub(int bits, long value)
        {
            for (int i = bits - 1; i >= 0; i--)
            {
                current = (current << 1) | (int) ((value >> i) & 1);
                if (++used == 8)
                {
                    buf.write(current);
                    current = 0;
                    used = 0;
                }
            }
        }

        void sb(int bits, int value)
        {
            ub(bits, value & ((bits >= 32) ? 0xFFFFFFFFL : ((1L << bits) - 1)));
        }

        void align()
        {
            if (used > 0)
                ub(8 - used, 0);
        }

        void ui8(int v)
        {
            align();
            buf.write(v & 0xFF);
        }

        void ui16(int v)
        {
            ui8(v);
            ui8(v >> 8);
        }

        void ui32(long v)
        {
            ui16((int) v);
            ui16((int) (v >> 16));
        }

        void bytes(byte[] b)
        {
            align();
            buf.write(b, 0, b.length);
        }

        int size()
        {
            return buf.size();
        }

        byte[] toByteArray()
        {
            align();
            return buf.toByteArray();
        }

        /** The number of bits a signed field needs for all the values. */
        static int sbits(int... values)
        {
            int n = 1;
            for (int v : values)
            {
                int x = (v < 0) ? ~v : v;
                n = Math.max(n, 33 - Integer.numberOfLeadingZeros(x));
            }
            return n;
        }

        /** The number of bits an unsigned field needs for the value. */
        static int ubits(int value)
        {
            return Math.max(1, 32 - Integer.numberOfLeadingZeros(value));
        }
    }
}
