/*
 * Drives private helpers of ImageRedactor by reflection: one merges tiles into per-row spans, the
 * other clears the redacted bits of a one-bit image mask. Nested Tile and Span objects are built
 * through their no-argument constructors. The spans map, keyed by row number, is the shape both
 * helpers work with.
 */
package com.adobe.pdfjt.services.redaction.impl;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;

import com.adobe.internal.io.ByteWriterFactory;
import com.adobe.internal.io.SimpleByteWriterFactory;
import com.adobe.internal.io.stream.InputByteStream;
import com.adobe.internal.io.stream.OutputByteStream;
import com.adobe.internal.io.stream.StreamManager;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

/**
 * Clears redacted spans in image data through the private helpers of ImageRedactor.
 */
class ImageRedactorTest
{
    /**
     * JUnit builds a new test instance per method by default, so each test gets its own redactor.
     */
    private final ImageRedactor redactor = new ImageRedactor(null, null);

    private static Object newInstance(String nestedClass) throws Exception
    {
        // Nested classes are loaded by binary name: the outer name, then $, then the nested name.
        Constructor<?> c = Class.forName(ImageRedactor.class.getName() + "$" + nestedClass).getDeclaredConstructor();
        c.setAccessible(true);
        return c.newInstance();
    }

    private static Object call(Object target, String name, Object... args) throws Exception
    {
        // Takes the first declared method with the name and ignores parameter types, so an
        // overloaded name would pick whichever one reflection lists first. Inherited methods are
        // not searched.
        for (Method m : target.getClass().getDeclaredMethods())
        {
            if (m.getName().equals(name))
            {
                m.setAccessible(true);
                // invoke unboxes the boxed Integer arguments to int parameters.
                return m.invoke(target, args);
            }
        }
        throw new NoSuchMethodException(name);
    }

    private static int[] range(Object span) throws Exception
    {
        Method start = span.getClass().getDeclaredMethod("getStart");
        Method end = span.getClass().getDeclaredMethod("getEnd");
        start.setAccessible(true);
        end.setAccessible(true);
        return new int[] {(Integer) start.invoke(span), (Integer) end.invoke(span)};
    }

    @Test
    void tileToTheRightOfATallerTileWidensOnlyItsOwnRows() throws Exception
    {
        // Tile A covers columns 0..2 in rows 0 and 1; tile B continues it in row 1 only.
        Object a = newInstance("Tile");
        call(a, "setBounds", 0, 0, 2, 2);
        Object b = newInstance("Tile");
        call(b, "setBounds", 2, 1, 4, 2);
        ArrayList<Object> tiles = new ArrayList<>(List.of(a, b));
        Map<Integer, ArrayList<Object>> spans = new HashMap<>();

        // Row 0 holds only A, while row 1 holds A and B side by side, which merge into one span.
        call(redactor, "indexTiles", tiles, spans);

        // B adds nothing to row 0, so that row keeps A's width alone.
        assertArrayEquals(new int[] {0, 2}, range(spans.get(0).get(0)));
        assertArrayEquals(new int[] {0, 4}, range(spans.get(1).get(0)));
    }

    @Test
    void unalignedMaskSpanInSecondRowClearsOnlyItsOwnBits() throws Exception
    {
        // A 16 x 2 image mask, two bytes a row: row 0 is all 0, row 1 all 1. Pixels 3 to 12 of
        // row 1 are redacted.
        byte[] data = {0, 0, (byte) 0xFF, (byte) 0xFF};
        Object span = newInstance("Span");
        Method setRange = span.getClass().getDeclaredMethod("setRange", int.class, int.class);
        setRange.setAccessible(true);
        // The span ends at 13, one past the last redacted pixel, 12.
        setRange.invoke(span, 3, 13);
        Map<Integer, ArrayList<Object>> spans = new HashMap<>();
        spans.put(1, new ArrayList<>(List.of(span)));

        StreamManager manager = StreamManager.newInstance(new SimpleByteWriterFactory(), null);
        // The output starts as a copy of the image bytes, and the mask step writes its changes
        // into it.
        OutputByteStream out = manager.getOutputByteStreamClearTemp(ByteWriterFactory.Fixed.GROWABLE, data.length);
        out.write(data, 0, data.length);
        InputByteStream orig = manager.getInputByteStream(data);

        // Pixels are packed most significant bit first. Clearing pixels 3 to 7 leaves 11100000,
        // which is 0xE0, in the row's first byte. Clearing pixels 8 to 12 leaves 00000111, which
        // is 0x07, in its second byte.
        out = (OutputByteStream) call(redactor, "applyRedactionMask", out, orig, 16, 2, 1, 1, spans, true);
        InputByteStream result = out.closeAndConvert();
        byte[] bytes = new byte[(int) result.length()];
        // Seeking to 0 makes the read start at the first byte, wherever the stream was left.
        result.seek(0);
        result.read(bytes);

        // Pixels 0 to 2 and 13 to 15 of row 1 keep their bits; row 0 is untouched.
        assertArrayEquals(new byte[] {0, 0, (byte) 0xE0, 0x07}, bytes);
    }
}
