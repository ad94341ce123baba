/*
 * Models an object stream, a stream of Type ObjStm that packs several objects into one body. When
 * one is read from a file, the constructor parses its header of N number pairs into object numbers
 * and absolute offsets, and openObjectReader uses these tables to hand out a parse buffer bounded
 * to one object. When saving, objects are queued with addObject or setObjects, rebuildStream
 * serializes them behind a newly built header and keeps the new tables aside, and
 * restoreSavedState later installs those tables while clearState drops the queue, the cache and
 * the saved tables.
 */
package com.adobe.pdfjt.core.cos;

import com.adobe.internal.io.ByteWriterFactory;
import com.adobe.internal.io.stream.IO;
import com.adobe.internal.io.stream.InputByteStream;
import com.adobe.internal.io.stream.OutputByteStream;
import com.adobe.pdfjt.core.exceptions.PDFCosParseException;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.types.ASName;
import com.adobe.pdfjt.core.util.StringOps;

import java.io.IOException;
import java.lang.ref.SoftReference;
import java.util.Iterator;
import java.util.Map;

public class CosObjectStream extends CosStream
{
    /** list of objects added to this OST since last save */
    private CosList objects;

    /** object numbers and offsets from the last rebuild, applied by restoreSavedState */
    private int[] savedObjNums;
    private int[] savedOffsets;

    /** object numbers of objects contained in stream */
    private int[] objNums;

    /** offsets to objects contained in stream */
    private int[] offsets;

    /** cached access to object stream */
    private Object streamCache;

    /**
     * When set, rebuildStream ends the header with a space so that the last offset number is
     * separated from the first object's bytes.
     */
    private static boolean writeSpaces = true;

    /*
     * Constructor
     */

    CosObjectStream(final CosDocument document)
            throws PDFCosParseException, PDFIOException, PDFSecurityException, IOException
    {
        // A new stream takes a freshly allocated object info from the document; its info is
        // flagged as an object stream.
        super(document, document.allocateObjectInfo());

        put(ASName.k_Type, ASName.k_ObjStm);
        getObjectInfo().setObjectStream(true);
    }

    CosObjectStream(final CosDocument document, final Map entries,
            final CosObjectInfo info, final long pos)
                    throws PDFCosParseException, IOException,
                                PDFSecurityException, PDFIOException
    {
        super(document, entries, info, pos);

        // N is the object count and First the offset where object data starts; both are checked
        // against the decoded length before arrays are sized from N, so N can never exceed the
        // stream length.
        final int numObjs = get(ASName.k_N).intValue();
        final int first = get(ASName.k_First).intValue();

        final InputByteStream is = getStream();
        final long streamLen = is.length();
        if (numObjs < 0 || numObjs > streamLen || first < 0 || first > streamLen)
        {
            throw new PDFCosParseException("Invalid object stream header");
        }
        is.seek(0);
        // The header is parsed from position 0 of the decoded stream, with First passed as the
        // buffer's length.
        final CosParseBuffer buffer = new CosParseBuffer(is, first);

        objNums = new int[numObjs];
        offsets = new int[numObjs];
        int offset;

        for (int idx=0; idx<numObjs; idx++)
        {
             objNums[idx] = CosToken.readNumber(buffer,
                     CosToken.skipWhitespace(buffer)).intValue();
             offset = CosToken.readNumber(buffer,
                     CosToken.skipWhitespace(buffer)).intValue();
            // Header offsets are relative to First and are stored here as absolute positions; for
            // example, with First 20 the pair "7 15" records object 7 at 35. The sum is formed in
            // long so that a large offset cannot overflow int.
            if (offset < 0 || (long) first + offset > streamLen)
            {
                throw new PDFCosParseException("Invalid object offset in object stream");
            }
            offsets[idx] = first + offset;
        }

        info.setObjectStream(true);
    }

    /**
     * Looks an object up by linear search; its bytes run from its offset to the next object's
     * offset, or to the stream end for the last one. For example, offsets 35 and 60 give a length
     * of 25, and offsets that fall in header order are rejected as corrupt. Returns null when the
     * number is not in this stream.
     */
    InputByteStream openObjectReader(final int objNum)
            throws PDFCosParseException, IOException, PDFSecurityException,
                        PDFIOException
    {
        for (int idx=0; idx<objNums.length; idx++)
        {
            if (objNums[idx] == objNum)
            {
                final InputByteStream is = getStream();
                is.seek(offsets[idx]);
                int       end;
                if (idx == (objNums.length-1))
                {
                    end = (int)is.length();
                }
                else
                {
                    end = offsets[idx+1];
                }
                final int         length = end - offsets[idx];
                if (length < 0)
                {
                    throw new PDFCosParseException("Invalid object offset in object stream");
                }

                return (new CosParseBuffer(is, length+1, true));
            }
        }

        return null;
    }

    /**
     * streamCache holds either a strong InputByteStream or a SoftReference to one; when nothing is
     * cached or the referent has been collected, the decoded data is reopened and cached softly
     * again.
     */
    InputByteStream getStream() throws PDFCosParseException, IOException,
            PDFSecurityException, PDFIOException
    {
        InputByteStream is = null;

        if (streamCache instanceof InputByteStream)
        {
            is = (InputByteStream) streamCache;
        }
        else
        {
            if (streamCache instanceof SoftReference)
            {
                is = (InputByteStream) ((SoftReference)streamCache).get();
            }
            if (is == null)
            {
                is = openByteStream(false, false, false);
                streamCache = new SoftReference(is);
            }
        }

        return is;
    }

    /**
     * This stream is marked dirty before the object's info, not the object itself, is queued; the
     * queue is created on first use.
     */
    void addObject(final CosObject object) throws PDFCosParseException,
            IOException, PDFIOException, PDFSecurityException
    {
        getObjectInfo().markDirty();

        if (objects == null)
        {
            objects = new CosList();
        }

        objects.add(object.getObjectInfo());
    }

    /**
     * Replaces the whole queue rather than appending to it, and marks this stream dirty first.
     */
    void setObjects(final CosList objects) throws PDFCosParseException,
            IOException, PDFIOException, PDFSecurityException
    {
        getObjectInfo().markDirty();

        this.objects = objects;
    }

    /**
     * Acts only while a queue exists: it installs the tables built by the last rebuildStream in
     * place of the ones read from the file, then clears the queue, the cache and the saved tables.
     */
    void restoreSavedState()
    {
        if (objects != null)
        {
            objNums = savedObjNums;
            offsets = savedOffsets;

            clearState();
        }
    }

    /**
     * Dropping streamCache makes the next getStream reopen the decoded data.
     */
    void clearState()
    {
        objects = null;
        streamCache = null;
        savedObjNums = null;
        savedOffsets = null;
    }

    void rebuildStream()
            throws PDFCosParseException, PDFIOException, PDFSecurityException,
                    IOException
    {
         // With nothing queued, the stream and its tables are left untouched.
         if (objects == null || objects.isEmpty())
         {
             return;
         }

         int                idx     = 0;
         int[]              tempNums  = new int[objects.count()];
         int[]              tempOffs = new int[objects.count()];
         Iterator           it;
         CosObjectInfo      info;
         CosObject          object;
         InputByteStream is;

         // Object bodies go into their own growable buffer first, because the header that precedes
         // them needs their offsets, which are known only after each body is written.
         OutputByteStream os = getStreamManager().getOutputByteStreamClearDocument(
                 ByteWriterFactory.Fixed.GROWABLE, -1);

         for (it = objects.iterator(); it.hasNext(); )
         {
             info = (CosObjectInfo) it.next();
             object = info.getObject();
             // Each info's position becomes its offset within the body area. Generation is set to
             // 0 because objects stored in an object stream carry generation 0 in PDF.
             info.updatePos(os.getPosition());
             info.setObjGen(0);
             tempNums[idx] = info.getObjNum();
             tempOffs[idx] = (int) info.getPos();
             // saving is true only while the body is written, since setStreamInfo below resets it
             // to false.
             info.setSaving(true);
             object.writeTo(os);
             // A space separates each body from the next.
             os.write(' ');
             info.setStreamInfo(getObjectInfo());
             // The index within this stream is what writeXrefStreamEntry emits, after type 2 and
             // this stream's object number, for the packed object.
             info.setStreamNdx(idx);
             idx++;
         }

         /*
          Build the header listing object numbers and offsets of the objects in the object stream.
         */
         OutputByteStream hdr =
                 getStreamManager().getOutputByteStreamClearDocument(
                         ByteWriterFactory.Fixed.GROWABLE, -1);
         it = objects.iterator();
         boolean first = true;
         // The header is a space-separated list of "number offset" pairs whose offsets are
         // relative to First.
         while (it.hasNext())
         {
             if (!first)
             {
                 hdr.write(' ');
             }
             info = (CosObjectInfo) it.next();
             String str = Integer.toString(info.getObjNum());
             hdr.write(StringOps.toByteArray(str));
             hdr.write(' ');
             str = Long.toString(info.getPos());
             hdr.write(StringOps.toByteArray(str));
             first = false;
         }
         if (writeSpaces)
         {
             hdr.write(' ');
         }

         final long hdrLen = hdr.getPosition();
         // First is the header length. For example, objects 5 and 8 at body offsets 0 and 40 give
         // the header "5 0 8 40 ", which is 9 bytes, so First is 9.
         put(ASName.k_First, (int)hdrLen);

         // The saved offsets are made absolute, the form the constructor stores; in the example
         // above they become 9 and 49.
         for (int i = 0; i < idx; ++i)
         {
             tempOffs[i] += hdrLen;
         }

         put(ASName.k_N, idx);
         is = os.closeAndConvert();
         os = null;
         // The bodies are appended after the header, so the new decoded data is the header
         // followed by the objects.
         IO.copy(is, hdr);
         is.close();
         is = null;

         /* save the info for extracting objects */
         streamCache = getStream();

         // The old decoded data was pinned in streamCache just above, before it is replaced here,
         // so reads through objNums and offsets, which still describe the old layout until
         // restoreSavedState, keep matching the data they index.
         newDataDecoded(hdr.closeAndConvert());
         hdr = null;
         savedObjNums = tempNums;
         savedOffsets = tempOffs;

         // Declares Flate compression as the stream's filter.
         put(ASName.k_Filter, ASName.k_FlateDecode);
    }
}
