// Stand-in for flash.swf.MovieEncoder (the SWF encoder of Adobe's Flex swfutils, not served by any
// registry): encodes a Movie as an uncompressed SWF file. It writes the header, and for each frame the
// definitions the placed objects need (shapes, bitmaps, sprites, fonts, texts, each once, before use),
// the PlaceObject tags and ShowFrame, then End.
package flash.swf;

import flash.swf.TagEncoder.Bits;
import flash.swf.tags.DefineBits;
import flash.swf.tags.DefineBitsLossless;
import flash.swf.tags.DefineShape;
import flash.swf.tags.DefineSprite;
import flash.swf.tags.DefineTag;
import flash.swf.tags.PlaceObject;
import flash.swf.tags.j;
import flash.swf.tags.o;
import flash.swf.types.CurvedEdgeRecord;
import flash.swf.types.FillStyle;
import flash.swf.types.LineStyle;
import flash.swf.types.Matrix;
import flash.swf.types.Rect;
import flash.swf.types.ShapeWithStyle;
import flash.swf.types.StraightEdgeRecord;
import flash.swf.types.StyleChangeRecord;
import flash.swf.types.ae;
import flash.swf.types.s;
import flash.swf.types.z;

import java.io.ByteArrayOutputStream;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.Deflater;

public class MovieEncoder
{
    private final TagEncoder encoder;
    private final Map<DefineTag, Integer> ids = new IdentityHashMap<DefineTag, Integer>();
    private Bits tags;

    public MovieEncoder(TagEncoder encoder)
    {
        this.encoder = encoder;
    }

    /** Encodes the movie into the tag encoder. */
    public void a(Movie movie)
    {
        tags = new Bits();
        int frameCount = 0;
        if (movie.l != null)
        {
            for (Object f : movie.l)
            {
                Frame frame = (Frame) f;
                for (Object t : frame.b)
                {
                    if (t instanceof PlaceObject && ((PlaceObject) t).k != null)
                        define(((PlaceObject) t).k);
                }
                // Only the frame's PlaceObject tags are written here, and every other tag in the
                // list is silently dropped. The swfutils encoder instead writes each control tag
                // of a frame.
                for (Object t : frame.b)
                {
                    if (t instanceof PlaceObject)
                        writeTag(tags, (PlaceObject) t);
                }
                tag(tags, 1, new byte[0]); // ShowFrame
                frameCount++;
            }
        }
        tag(tags, 0, new byte[0]); // End

        Bits header = new Bits();
        Rect size = (movie.d != null) ? movie.d : new Rect(movie.n * 20, movie.o * 20);
        rect(header, size);
        header.ui16(movie.a << 8);
        header.ui16(frameCount);
        byte[] head = header.toByteArray();
        byte[] body = tags.toByteArray();

        Bits file = new Bits();
        file.ui8('F');
        file.ui8('W');
        file.ui8('S');
        file.ui8(movie.e);
        file.ui32(8 + head.length + body.length);
        file.bytes(head);
        file.bytes(body);
        encoder.write(file.toByteArray());
    }

    /** Writes the definition of the character, and first those it uses, once. */
    private int define(DefineTag def)
    {
        Integer known = ids.get(def);
        if (known != null)
            return known.intValue();
        if (def instanceof DefineSprite)
        {
            DefineSprite sprite = (DefineSprite) def;
            if (sprite.b != null)
                for (Object t : sprite.b.a)
                    if (t instanceof PlaceObject && ((PlaceObject) t).k != null)
                        define(((PlaceObject) t).k);
        }
        else if (def instanceof DefineShape)
        {
            ShapeWithStyle sws = ((DefineShape) def).b;
            if (sws != null && sws.b_3 != null)
                for (Object fs : sws.b_3)
                    if (((FillStyle) fs).d != null)
                        define(((FillStyle) fs).d);
        }
        else if (def instanceof o)
        {
            for (Object r : ((o) def).c)
                if (((ae) r).a != null)
                    define(((ae) r).a);
        }
        int id = ids.size() + 1;
        ids.put(def, Integer.valueOf(id));
        Bits b = new Bits();
        b.ui16(id);
        if (def instanceof DefineSprite)
            sprite(b, (DefineSprite) def);
        else if (def instanceof DefineShape)
            shape(b, (DefineShape) def);
        else if (def instanceof DefineBitsLossless)
            lossless(b, (DefineBitsLossless) def);
        else if (def instanceof DefineBits)
            b.bytes(((DefineBits) def).b != null ? ((DefineBits) def).b : new byte[0]);
        else if (def instanceof j)
            font(b, (j) def);
        else if (def instanceof o)
            text(b, (o) def);
        tag(tags, def.code, b.toByteArray());
        return id;
    }

    private void sprite(Bits b, DefineSprite sprite)
    {
        b.ui16(Math.max(1, sprite.a));
        Bits control = new Bits();
        if (sprite.b != null)
            for (Object t : sprite.b.a)
                if (t instanceof PlaceObject)
                    writeTag(control, (PlaceObject) t);
        tag(control, 1, new byte[0]);
        tag(control, 0, new byte[0]);
        b.bytes(control.toByteArray());
    }

    private void writeTag(Bits out, PlaceObject p)
    {
        Bits b = new Bits();
        int flags = 0;
        if (p.l != 0)
            flags |= 0x40;
        if (p.m != 0)
            flags |= 0x10;
        if (p.i != null)
            flags |= 0x04;
        if (p.k != null)
            flags |= 0x02;
        b.ui8(flags);
        if (p.code == 70)
            b.ui8(0);
        b.ui16(p.h);
        if (p.k != null)
            b.ui16(ids.get(p.k).intValue());
        if (p.i != null)
            matrix(b, p.i);
        if (p.m != 0)
            b.ui16(p.m);
        if (p.l != 0)
            b.ui16(p.l < 0 ? 0xFFFF : p.l);
        tag(out, p.code, b.toByteArray());
    }

    private void shape(Bits b, DefineShape shape)
    {
        rect(b, shape.a != null ? shape.a : new Rect());
        boolean shape4 = shape.code == 83;
        if (shape4)
        {
            rect(b, shape.g != null ? shape.g : (shape.a != null ? shape.a : new Rect()));
            b.ub(5, 0);
            b.ub(1, shape.c ? 1 : 0);
            b.ub(1, 0);
            b.ub(1, 1);
        }
        ShapeWithStyle sws = shape.b;
        List fills = (sws != null) ? sws.b_3 : null;
        List lines = (sws != null) ? sws.c : null;
        int nFills = (fills == null) ? 0 : fills.size();
        int nLines = (lines == null) ? 0 : lines.size();
        count(b, nFills);
        for (int i = 0; i < nFills; i++)
            fill(b, (FillStyle) fills.get(i));
        count(b, nLines);
        for (int i = 0; i < nLines; i++)
            line(b, (LineStyle) lines.get(i), shape4);
        records(b, (sws != null) ? sws.a : null, Bits.ubits(nFills), Bits.ubits(nLines));
    }

    private static void count(Bits b, int n)
    {
        if (n < 0xFF)
            b.ui8(n);
        else
        {
            b.ui8(0xFF);
            b.ui16(n);
        }
    }

    private void fill(Bits b, FillStyle fs)
    {
        b.ui8(fs.a);
        if (fs.a == 0)
            rgba(b, fs.b);
        else if (fs.a >= 0x40 && fs.a <= 0x43)
        {
            b.ui16(fs.d != null ? ids.get(fs.d).intValue() : 0xFFFF);
            matrix(b, fs.c != null ? fs.c : new Matrix());
        }
    }

    private static void line(Bits b, LineStyle ls, boolean lineStyle2)
    {
        b.ui16(ls.a);
        if (lineStyle2)
        {
            int join = (ls.c >> 4) & 3;
            b.ub(2, (ls.c >> 6) & 3);
            b.ub(2, join);
            b.ub(1, 0);
            b.ub(1, 0);
            b.ub(1, 0);
            b.ub(1, 0);
            b.ub(5, 0);
            b.ub(1, 0);
            b.ub(2, (ls.c >> 8) & 3);
            if (join == 2)
                b.ui16(ls.d);
        }
        rgba(b, ls.b);
    }

    /** Writes the shape records and the end record; each record starts right after the last. */
    private static void records(Bits b, List records, int fillBits, int lineBits)
    {
        b.ub(4, fillBits);
        b.ub(4, lineBits);
        if (records != null)
        {
            for (Object r : records)
            {
                if (r instanceof StyleChangeRecord)
                {
                    StyleChangeRecord sc = (StyleChangeRecord) r;
                    if (!(sc.a || sc.d || sc.e || sc.g))
                        continue;
                    b.ub(1, 0);
                    b.ub(1, 0);
                    b.ub(1, sc.g ? 1 : 0);
                    b.ub(1, sc.d ? 1 : 0);
                    b.ub(1, sc.e ? 1 : 0);
                    b.ub(1, sc.a ? 1 : 0);
                    if (sc.a)
                    {
                        int n = Bits.sbits(sc.b, sc.c);
                        b.ub(5, n);
                        b.sb(n, sc.b);
                        b.sb(n, sc.c);
                    }
                    if (sc.e)
                        b.ub(fillBits, sc.f);
                    if (sc.d)
                        b.ub(fillBits, sc.h);
                    if (sc.g)
                        b.ub(lineBits, sc.i);
                }
                else if (r instanceof StraightEdgeRecord)
                {
                    StraightEdgeRecord se = (StraightEdgeRecord) r;
                    int n = Math.max(2, Bits.sbits(se.a, se.b));
                    b.ub(1, 1);
                    b.ub(1, 1);
                    b.ub(4, n - 2);
                    b.ub(1, 1);
                    b.sb(n, se.a);
                    b.sb(n, se.b);
                }
                else if (r instanceof CurvedEdgeRecord)
                {
                    CurvedEdgeRecord ce = (CurvedEdgeRecord) r;
                    int n = Math.max(2, Bits.sbits(ce.a, ce.b, ce.c, ce.d));
                    b.ub(1, 1);
                    b.ub(1, 0);
                    b.ub(4, n - 2);
                    b.sb(n, ce.a);
                    b.sb(n, ce.b);
                    b.sb(n, ce.c);
                    b.sb(n, ce.d);
                }
            }
        }
        b.ub(6, 0);
        b.align();
    }

    private static void lossless(Bits b, DefineBitsLossless bits)
    {
        b.ui8(bits.f);
        b.ui16(bits.c);
        b.ui16(bits.e);
        Deflater deflater = new Deflater();
        deflater.setInput(bits.b != null ? bits.b : new byte[0]);
        deflater.finish();
        ByteArrayOutputStream zipped = new ByteArrayOutputStream();
        byte[] chunk = new byte[8192];
        while (!deflater.finished())
        {
            int n = deflater.deflate(chunk);
            zipped.write(chunk, 0, n);
        }
        deflater.end();
        b.bytes(zipped.toByteArray());
    }

    /** DefineFont3: wide offsets and codes, glyph outlines as SHAPEs with one fill bit. */
    private static void font(Bits b, j font)
    {
        z[] glyphs = (font.t != null) ? font.t : new z[0];
        b.ui8(0x0C);
        b.ui8(0);
        byte[] name = (font.F != null ? font.F : "").getBytes(java.nio.charset.StandardCharsets.UTF_8);
        b.ui8(Math.min(255, name.length));
        b.bytes(java.util.Arrays.copyOf(name, Math.min(255, name.length)));
        b.ui16(glyphs.length);
        byte[][] shapes = new byte[glyphs.length][];
        for (int i = 0; i < glyphs.length; i++)
        {
            Bits g = new Bits();
            records(g, glyphs[i] != null ? glyphs[i].a : null, 1, 0);
            shapes[i] = g.toByteArray();
        }
        long offset = 4L * (glyphs.length + 1);
        for (int i = 0; i < glyphs.length; i++)
        {
            b.ui32(offset);
            offset += shapes[i].length;
        }
        b.ui32(offset);
        for (byte[] shape : shapes)
            b.bytes(shape);
        for (int i = 0; i < glyphs.length; i++)
            b.ui16((font.p != null && i < font.p.length) ? font.p[i] : 0);
    }

    /** DefineText2: text records with RGBA colours. */
    private void text(Bits b, o text)
    {
        rect(b, text.a != null ? text.a : new Rect());
        matrix(b, text.b != null ? text.b : new Matrix());
        int maxIndex = 0;
        int[] advances = new int[] {0};
        for (Object r : text.c)
        {
            ae rec = (ae) r;
            if (rec.g == null)
                continue;
            for (s entry : rec.g)
            {
                maxIndex = Math.max(maxIndex, entry.b);
                advances = java.util.Arrays.copyOf(advances, advances.length + 1);
                advances[advances.length - 1] = entry.a;
            }
        }
        int glyphBits = Bits.ubits(maxIndex);
        int advanceBits = Bits.sbits(advances);
        b.ui8(glyphBits);
        b.ui8(advanceBits);
        for (Object r : text.c)
        {
            ae rec = (ae) r;
            s[] entries = (rec.g != null) ? rec.g : new s[0];
            for (int start = 0; start < Math.max(1, entries.length); start += 255)
            {
                boolean first = start == 0;
                boolean hasFont = first && rec.a != null;
                b.ui8(0x80 | (hasFont ? 0x08 : 0) | (first && rec.f ? 0x04 : 0) | (first && rec.i ? 0x02 : 0)
                    | (first && rec.h ? 0x01 : 0));
                if (hasFont)
                    b.ui16(ids.get(rec.a).intValue());
                if (first && rec.f)
                    rgba(b, rec.c);
                if (first && rec.h)
                    b.ui16(rec.d);
                if (first && rec.i)
                    b.ui16(rec.e);
                if (hasFont)
                    b.ui16(rec.b);
                int n = Math.min(255, entries.length - start);
                b.ui8(n);
                for (int i = start; i < start + n; i++)
                {
                    b.ub(glyphBits, entries[i].b);
                    b.sb(advanceBits, entries[i].a);
                }
                b.align();
            }
        }
        b.ui8(0);
    }

    private static void rect(Bits b, Rect r)
    {
        int n = Bits.sbits(r.a, r.b, r.c, r.d);
        b.ub(5, n);
        b.sb(n, r.a);
        b.sb(n, r.b);
        b.sb(n, r.c);
        b.sb(n, r.d);
        b.align();
    }

    private static void matrix(Bits b, Matrix m)
    {
        b.ub(1, m.a ? 1 : 0);
        if (m.a)
        {
            int n = Bits.sbits(m.b, m.c);
            b.ub(5, n);
            b.sb(n, m.b);
            b.sb(n, m.c);
        }
        b.ub(1, m.d ? 1 : 0);
        if (m.d)
        {
            int n = Bits.sbits(m.e, m.f);
            b.ub(5, n);
            b.sb(n, m.e);
            b.sb(n, m.f);
        }
        int n = (m.g == 0 && m.h == 0) ? 0 : Bits.sbits(m.g, m.h);
        b.ub(5, n);
        if (n > 0)
        {
            b.sb(n, m.g);
            b.sb(n, m.h);
        }
        b.align();
    }

    /** Colour as RGBA from ARGB. */
    private static void rgba(Bits b, int argb)
    {
        b.ui8(argb >> 16);
        b.ui8(argb >> 8);
        b.ui8(argb);
        b.ui8(argb >>> 24);
    }

    private static void tag(Bits out, int code, byte[] body)
    {
        if (body.length < 0x3F)
            out.ui16((code << 6) | body.length);
        else
        {
            out.ui16((code << 6) | 0x3F);
            out.ui32(body.length);
        }
        out.bytes(body);
    }
}
