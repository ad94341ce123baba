/*
 * Reads a BER or DER stream one element at a time, without building a tree. Header fields are
 * cached until the element's content is consumed. A running byte position is compared against a
 * stack of end offsets to detect the end of each definite-length constructed element, while
 * end-of-contents octets close indefinite ones. hasNext drives traversal into and across children.
 * getContent and getEncoded consume an element and reset the cached header, so the next query
 * parses the following header.
 */
package com.peldevo.shaded.com.rsa.cryptoj.core;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PushbackInputStream;
import java.nio.ByteBuffer;
import java.util.ArrayDeque;
import java.util.Deque;

/**
 * A pull reader of BER encodings. The reader stands on one element at a time: its header is
 * read on demand ({@link #getTag()}, {@link #parse()}), its content is read whole with
 * {@link #getContent()}, or, for a constructed element, {@link #hasNext()} steps into it and
 * onto its first child, and on to each further child; it returns {@code false} once the
 * children are used up and the reader is back at the level of the constructed element.
 *
 * <p>Tags are in the form made by {@link Asn1Codec#makeTag(int, int)}.
 */
public final class Asn1InputStream
{
    /**
     * Stored both in the length field and on the end stack; getLength reports it as -1. It comes
     * from a length octet of exactly 0x80.
     */
    private static final long INDEFINITE = -1L;

    /**
     * The pushback lets the reader peek a byte for end-of-input or end-of-contents detection and
     * put it back. Each peek unreads at most one byte.
     */
    private final PushbackInputStream in;
    /**
     * Counts bytes consumed from the stream: header bytes, content bytes, and end-of-contents
     * pairs. Peeked bytes that are unread are not counted. The end offsets on the stack are in the
     * same units.
     */
    private long position;

    /**
     * True from the moment a header is parsed until the element's content is consumed or the
     * reader steps into it. While true, parse is a no-op and the cached tag, length and header
     * describe the current element.
     */
    private boolean headerRead;
    private boolean entered;
    private int tag;
    private boolean constructed;
    private long length;
    /**
     * The raw header octets are kept so getEncoded can re-emit the element exactly as read.
     */
    private byte[] header;

    /** End positions of the constructed elements stepped into; INDEFINITE for indefinite ones. */
    private final Deque<Long> ends = new ArrayDeque<Long>();

    private Asn1InputStream(InputStream in)
    {
        this.in = new PushbackInputStream(in, 2);
    }

    /**
     * @param in the encoding
     * @return a reader of the stream
     */
    public static Asn1InputStream wrap(InputStream in)
    {
        if (in == null) {
            throw new IllegalArgumentException("inputStream parameter is null.");
        }
        return new Asn1InputStream(in);
    }

    /**
     * @param buffer the encoding; the reader reads its remaining bytes
     * @return a reader of the buffer
     */
    public static Asn1InputStream wrap(ByteBuffer buffer)
    {
        // The buffer is duplicated, so only the duplicate's position is advanced; the caller's
        // buffer keeps its position.
        return new Asn1InputStream(new ByteArrayInputStream(ByteUtil.readBuffer(buffer.duplicate())));
    }

    /**
     * @param encoding the encoding
     * @return a reader of the array
     */
    public static Asn1InputStream open(byte[] encoding)
    {
        return new Asn1InputStream(new ByteArrayInputStream(encoding));
    }

    /**
     * Same as {@link #open(byte[])}.
     */
    public static Asn1InputStream fromBytes(byte[] encoding)
    {
        return open(encoding);
    }

    /**
     * Whether an element follows at the current level.
     *
     * @return {@code false} at the end of the input or of the enclosing definite-length element
     * @throws IOException if reading fails
     */
    public boolean hasData() throws IOException
    {
        if (headerRead) {
            return true;
        }
        // At a definite-length level, reaching the recorded end means no more children, and this
        // is decided without touching the stream. Otherwise one byte is peeked and put back.
        if (!ends.isEmpty() && ends.peek() != INDEFINITE && position >= ends.peek()) {
            return false;
        }
        int b = in.read();
        if (b < 0) {
            return false;
        }
        in.unread(b);
        return true;
    }

    /**
     * Reads the header of the element the reader stands on, if not read yet.
     *
     * @throws IOException if reading fails
     */
    public void parse() throws IOException
    {
        if (headerRead) {
            return;
        }
        ByteArrayOutputStream h = new ByteArrayOutputStream(8);
        // The first octet holds the class in bits 8-7, the constructed flag in bit 6, and the tag
        // number in bits 5-1. The value 0x1F there means the tag number follows in base-128
        // octets.
        int first = readByte(h);
        int number = first & 0x1F;
        // Example: the octets 1F 81 00 give number = 1 after 0x81 (high bit set, continue), then
        // (1 << 7) | 0 = 128. The check before each shift keeps the number below 2^22, so the
        // shifted result stays below 2^29 and cannot overflow an int.
        if (number == 0x1F) {
            number = 0;
            int b;
            do {
                b = readByte(h);
                if ((number >>> 22) != 0) {
                    throw new Asn1DecodeException("Tag number too large.");
                }
                number = (number << 7) | (b & 0x7F);
            } while ((b & 0x80) != 0);
        }
        int lenByte = readByte(h);
        long len;
        // Short form: for example 0x05 means 5 content octets.
        if (lenByte < 0x80) {
            len = lenByte;
        } else if (lenByte == 0x80) {
            len = INDEFINITE;
        } else {
            int n = lenByte & 0x7F;
            if (n > 7) {
                throw new Asn1DecodeException("Length too large.");
            }
            len = 0;
            for (int i = 0; i < n; i++) {
                len = (len << 8) | readByte(h);
            }
        }
        this.constructed = (first & 0x20) != 0;
        // BER allows indefinite length only on constructed encodings.
        if (len == INDEFINITE && !constructed) {
            throw new Asn1DecodeException("Indefinite length on a primitive element.");
        }
        // Shifting right by 6 leaves the two class bits, a value from 0 to 3.
        this.tag = Asn1Codec.makeTag(first >>> 6, number);
        this.length = len;
        this.header = h.toByteArray();
        this.headerRead = true;
        this.entered = false;
    }

    /**
     * Same as {@link #parse()}.
     */
    public void readHeader() throws IOException
    {
        parse();
    }

    /**
     * @return the tag of the element the reader stands on
     * @throws IOException if reading its header fails
     */
    public int getTag() throws IOException
    {
        parse();
        return tag;
    }

    /**
     * @return whether the element the reader stands on is constructed
     * @throws IOException if reading its header fails
     */
    public boolean isConstructed() throws IOException
    {
        parse();
        return constructed;
    }

    /**
     * @return the content length of the element, -1 for indefinite length
     * @throws IOException if reading its header fails
     */
    public long getLength() throws IOException
    {
        parse();
        return length;
    }

    /**
     * Moves to the next child: on a constructed element not yet stepped into, to its first
     * child; otherwise, after skipping what is left of the current element, to the next element
     * of the enclosing level.
     *
     * @return {@code true} if the reader now stands on a child; {@code false} when the enclosing
     *         element has no more children (the reader then stands after it)
     * @throws IOException if reading fails
     */
    public boolean hasNext() throws IOException
    {
        if (headerRead && constructed && !entered) {
            // Stepping into a constructed element records where its content ends. The position is
            // already just past the header here, so position + length is the end offset.
            // headerRead is cleared so that the element's content is not skipped and the next
            // parse reads the first child's header.
            ends.push(length == INDEFINITE ? INDEFINITE : position + length);
            headerRead = false;
        } else if (headerRead) {
            // The current element was not stepped into, so its whole content is read and
            // discarded. This is also how a constructed child is skipped.
            skipContent();
        }
        // At top level there is no enclosing end, so the answer depends only on whether more input
        // exists. No header is parsed here.
        if (ends.isEmpty()) {
            return hasData();
        }
        long end = ends.peek();
        // Inside an indefinite element, a first octet of 0 can only begin the end-of-contents
        // pair, since tag 0 is reserved for it. Any other octet is put back as the start of the
        // next child.
        if (end == INDEFINITE) {
            int b1 = in.read();
            if (b1 < 0) {
                throw new Asn1DecodeException("Unexpected end of input.");
            }
            if (b1 == 0) {
                int b2 = in.read();
                if (b2 != 0) {
                    throw new Asn1DecodeException("Invalid end-of-contents octets.");
                }
                position += 2;
                ends.pop();
                return false;
            }
            in.unread(b1);
        } else if (position >= end) {
            if (position > end) {
                throw new Asn1DecodeException("Element overruns its enclosing element.");
            }
            ends.pop();
            return false;
        }
        // The reader now stands on a child, and its header is parsed so getTag and the other
        // queries are answered from the cache.
        parse();
        return true;
    }

    /**
     * Reads the content of the element the reader stands on; for a constructed element, the
     * encodings of all its children. The reader then stands after the element.
     *
     * @return the content octets
     * @throws IOException if reading fails
     */
    public byte[] getContent() throws IOException
    {
        parse();
        byte[] content;
        // An indefinite-length element is rebuilt child by child, and the end-of-contents octets
        // are left out of the result. For a constructed definite element, the children's encodings
        // are read as raw bytes. This must be called before hasNext steps into the element;
        // afterwards the cached header is that of a child.
        if (length == INDEFINITE) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            readIndefinite(out);
            content = out.toByteArray();
        } else {
            content = readFully(length);
        }
        // Clearing the flag makes the next query parse the header of the following element.
        headerRead = false;
        return content;
    }

    /**
     * Reads the whole element the reader stands on, header and content. The reader then stands
     * after the element.
     *
     * @return the encoding of the element
     * @throws IOException if reading fails
     */
    public byte[] getEncoded() throws IOException
    {
        parse();
        // The header and the indefinite flag are captured before getContent, because getContent
        // resets the state.
        byte[] h = header;
        boolean indefinite = length == INDEFINITE;
        byte[] content = getContent();
        ByteArrayOutputStream out = new ByteArrayOutputStream(h.length + content.length + 2);
        out.write(h, 0, h.length);
        out.write(content, 0, content.length);
        // The end-of-contents octets that getContent drops are restored. For example, 30 80 02 01
        // 05 00 00 comes back byte for byte.
        if (indefinite) {
            out.write(0);
            out.write(0);
        }
        return out.toByteArray();
    }

    private void skipContent() throws IOException
    {
        getContent();
    }

    /** Reads the children of an indefinite-length element up to and including its end octets. */
    private void readIndefinite(ByteArrayOutputStream out) throws IOException
    {
        // The flag is cleared first so that getEncoded on each child parses that child's own
        // header rather than returning the parent's cached one. Nested indefinite children recurse
        // through getEncoded.
        headerRead = false;
        while (true) {
            int b1 = in.read();
            if (b1 < 0) {
                throw new Asn1DecodeException("Unexpected end of input.");
            }
            if (b1 == 0) {
                int b2 = in.read();
                if (b2 != 0) {
                    throw new Asn1DecodeException("Invalid end-of-contents octets.");
                }
                position += 2;
                return;
            }
            in.unread(b1);
            byte[] child = getEncoded();
            out.write(child, 0, child.length);
        }
    }

    private byte[] readFully(long len) throws IOException
    {
        // Arrays are int-indexed, so larger declared lengths are rejected.
        if (len > Integer.MAX_VALUE) {
            throw new Asn1DecodeException("Element too large.");
        }
        // Reading in chunks of at most 8192 bytes means a large declared length allocates memory
        // only as bytes actually arrive. For example, a length of 20000 is read as 8192, 8192 and
        // 3616, and short reads simply loop.
        int chunk = (int) Math.min(len, 8192);
        ByteArrayOutputStream out = new ByteArrayOutputStream(chunk);
        byte[] buf = new byte[chunk];
        long off = 0;
        while (off < len) {
            int n = in.read(buf, 0, (int) Math.min(buf.length, len - off));
            if (n < 0) {
                throw new Asn1DecodeException("Unexpected end of input.");
            }
            out.write(buf, 0, n);
            off += n;
        }
        position += len;
        return out.toByteArray();
    }

    private int readByte(ByteArrayOutputStream h) throws IOException
    {
        int b = in.read();
        if (b < 0) {
            throw new Asn1DecodeException("Unexpected end of input.");
        }
        // Every header octet advances the position and is recorded, so getEncoded can replay the
        // header.
        position++;
        h.write(b);
        return b;
    }
}
