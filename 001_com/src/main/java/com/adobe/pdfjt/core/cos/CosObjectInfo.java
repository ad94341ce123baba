package com.adobe.pdfjt.core.cos;

import com.adobe.internal.io.stream.IO;
import com.adobe.internal.io.stream.OutputByteStream;
import com.adobe.pdfjt.core.exceptions.PDFCosParseException;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.types.ASName;
import com.adobe.pdfjt.core.util.StringOps;

import java.io.IOException;
import java.lang.ref.SoftReference;

/**
 * Cross-reference entry for one object: number, generation, file position, lifecycle state and
 * cached value. The state is one of FREE, ASSIGNED, ADDRESSED, LOADED or DIRTY. The cached value
 * is null, a strong CosObject, or a SoftReference to one. Dirty objects are pinned strongly so
 * their edits are not lost to garbage collection.
 */
public final class CosObjectInfo
{
    /** object is on free list */
    private static final int k_FREE = 0;

    /** object not yet loaded (only entry info) */
    private static final int k_ASSIGNED = 1;

    /** object entry has been accessed */
    private static final int k_ADDRESSED = 2;

    /** object values live in cache */
    private static final int k_LOADED = 3;

    /** object has been modified */
    private static final int k_DIRTY = 4;


    /** current state of object */
    private int state;

    /** number of times this object has been modified */
    private int dirtyCount;

    /** object number of object */
    private int objNum;

    /** generation number of object */
    private int objGen;

    /** position of object within the file */
    private long pos;

    /** document to which object belongs */
    private CosDocument document;

    /** cached copy of object's value */
    private Object cached;

    /** pointer to this object info */
    private CosObjectRef ref;

    /** pointer to enclosing OST object info */
    private CosObjectInfo streamInfo;

    /** location of object within enclosing OST */
    private int streamNdx;

    /** object is itself an object stream */
    private boolean isObjectStream;

    /** is in process of being saved to disk */
    private boolean saving;

    /** upper limit on bytes to be read for stream */
    private long streamLimit = Long.MAX_VALUE;

    /*
     * Constructor
     */

    CosObjectInfo(final CosDocument document, final int objNum,
            final int objGen)
    {
        this.document = document;

        // A new entry knows its number but has read nothing yet.
        state = k_ASSIGNED;

        this.objNum = objNum;
        this.objGen = objGen;

        pos = 0;
    }

    CosObjectInfo()
    {
        state = k_FREE;

        // A free entry is object 0 with generation 65535, the same values the xref writers emit
        // for free objects.
        objNum = 0;
        objGen = 65535;

        pos = 0;
    }

    public int getObjNum()
    {
        return objNum;
    }

    void setObjNum(final int objNum)
    {
        this.objNum = objNum;
    }

    public int getObjGen()
    {
        return objGen;
    }

    void setObjectStream(final boolean isObjectStream)
    {
        this.isObjectStream = isObjectStream;
    }

    boolean isObjectStream()
    {
        return isObjectStream;
    }

    void setSaving(final boolean saving)
    {
        this.saving = saving;
    }

    boolean isSaving()
    {
        return saving;
    }

    void setObjGen(final int objGen)
    {
        this.objGen = objGen;
    }

    boolean isInObjectStream()
    {
        return (streamInfo != null);
    }

    /**
     * Returns CosObject instance associated with this CosObjectInfo instance.
     *
     * @return object
     *
     * @throws PDFCosParseException
     * @throws IOException
     * @throws PDFSecurityException
     * @throws PDFIOException
     */
    public CosObject getObject() throws PDFCosParseException, IOException,
            PDFSecurityException, PDFIOException
    {
        return getObject(true);
    }

    /**
     * Returns CosObject instance associated with this CosObjectInfo instance.
     *
     * @param loadIfCollected
     *          if true, will read object contents from document if object
     *          has been garbage collected.
     *
     * @return object
     *
     * @throws PDFCosParseException
     * @throws IOException
     * @throws PDFSecurityException
     * @throws PDFIOException
     */
    public CosObject getObject(final boolean loadIfCollected)
            throws PDFCosParseException, IOException, PDFSecurityException, PDFIOException
    {
        /* Check for entry in repair list */
        CosObject obj = document!= null ?
                document.getFromRepairList(Integer.valueOf(getObjNum())) : null;
        // A repaired replacement always takes precedence over the cached or stored value.
        if (obj != null)
        {
            return obj;
        }
        else if (cached == null || cached instanceof CosObject)
        {
            // A null cache returns null without reading from the file. Only a SoftReference whose
            // referent has been collected can trigger a reload.
            return (CosObject)cached;
        }
        else
        {
            obj = (CosObject) ((SoftReference)cached).get();
            // With loadIfCollected false, a collected object comes back as null.
            if (loadIfCollected && obj == null)
            {
                state = k_ADDRESSED;

                obj = document.getXrefTable().readObject(this);

                // The reloaded object is held softly again, so it can be collected again later.
                cached = new SoftReference(obj);
            }

            return obj;
        }
    }

    void setObject(final CosObject object)
    {
        // The document is taken from the object and replaces any earlier document.
        document = object.getDocument();

        if (document.isCacheEnabled())
        {
            cached = new SoftReference(object);
        }
        else
        {
            // With caching disabled the object is held strongly and is never collected.
            cached = object;
        }
    }

    void clearObject()
    {
        cached = null;
    }

    public long getPos()
    {
        return pos;
    }

    void setPos(final long pos)
    {
        this.pos = pos;
    }

    /**
     * Position 0 means "not yet placed", so there is nothing to shift. Otherwise a loaded stream
     * is moved by the difference: old 1000, new 1200 gives adjustPos(200).
     */
    void updatePos(final long pos)
    {
        if (this.pos != pos)
        {
            if (this.pos != 0)
            {
                Object obj = cached;
                if (obj instanceof SoftReference)
                {
                    obj = ((SoftReference)cached).get();
                }
                if (obj instanceof CosStream)
                {
                    ((CosStream)obj).adjustPos(pos-this.pos);
                }
            }
            this.pos = pos;
        }
    }

    void setStreamLimit(final long streamLimit)
    {
        this.streamLimit = streamLimit;
    }

    long getStreamLimit()
    {
        return streamLimit;
    }

    public int getStreamNdx()
    {
        return streamNdx;
    }

    void setStreamNdx(final int streamNdx)
    {
        this.streamNdx = streamNdx;
    }

    public CosObjectInfo getStreamInfo()
    {
        return streamInfo;
    }

    void setStreamInfo(final CosObjectInfo streamInfo)
    {
        this.streamInfo = streamInfo;
        // Attaching the entry to an object stream, or detaching it, also ends any saving flag.
        saving = false;
    }

    public CosObjectRef getRef()
    {
        return ref;
    }

    void setRef(final CosObjectRef ref)
    {
        this.ref = ref;
    }

    boolean isFree()
    {
        return (state == k_FREE);
    }

    void setFree()
    {
        state = k_FREE;
        // A freed entry drops its value, so getObject then returns null unless a repair entry
        // exists.
        cached = null;
    }

    boolean isAssigned()
    {
        return (state == k_ASSIGNED);
    }

    boolean isAddressed()
    {
        return (state == k_ADDRESSED);
    }

    void setAddressed()
    {
        state = k_ADDRESSED;
    }

    boolean isLoaded()
    {
        return (state == k_LOADED);
    }

    void setLoaded()
    {
        state = k_LOADED;
    }

    boolean isDirty()
    {
        return (state == k_DIRTY);
    }

    /**
     * Each call increments dirtyCount, even if the entry is already dirty. State and count change
     * before getObject runs, so they stay changed if that read throws.
     */
    void markDirty() throws PDFCosParseException, IOException, PDFSecurityException, PDFIOException
    {
        state = k_DIRTY;
        dirtyCount++;

        if (document != null)
        {
            document.markDirty();
        }

        // Ensure that we don't garbage collect an object that is dirty.
        if (cached == null || (cached instanceof SoftReference))
        {
            // This replaces a soft or empty cache with a strong reference for as long as the entry
            // is dirty.
            cached = getObject();
        }
    }

    public int getDirtyCount()
    {
        return dirtyCount;
    }

    public int getState()
    {
        return state;
    }

    void setState(final int state)
    {
        this.state = state;
    }

    /**
     * Returns false, with the cache untouched, when the entry is not dirty. Otherwise the entry
     * becomes LOADED and a strong reference is softened again.
     */
    boolean clearDirty()
    {
        if (isDirty())
        {
            setLoaded();
            if (cached instanceof CosObject)
            {
                cached = new SoftReference(cached);
            }
        }
        else
        {
            return false;
        }
        return true;
    }

    long writeObject(final OutputByteStream os, final long pos)
            throws PDFCosParseException, PDFIOException, IOException,
            PDFSecurityException
    {
        return writeObject(os, pos, false);
    }

    /**
     * Writes "num gen obj\n", the body and "\nendobj\n", and returns the position after them. A
     * free entry writes nothing and returns pos unchanged.
     */
    long writeObject(final OutputByteStream os, final long pos,
                     final boolean forceWriting)
            throws PDFCosParseException, PDFIOException, IOException,
            PDFSecurityException
    {
        CosObject        object = null;
        long             retVal = 0;

        if (!isFree())
        {
            /* write out object header */
            String str = Integer.toString(objNum);
            os.write(StringOps.toByteArray(str));

            os.write(' ');
            str = Integer.toString(objGen);
            os.write(StringOps.toByteArray(str));

            os.write(StringOps.toByteArray(" obj\n"));

            /* write object out */
            object = getObject();
            // The header is already in os, so a corrupt-string exception here leaves a partial
            // object in the output.
            repairObject(object, null, null);
            setPos(pos);
            // The object is written as a top-level object, so every object-stream link is reset.
            setStreamInfo(null);
            setSaving(false);
            setStreamNdx(0);
            setStreamLimit(Long.MAX_VALUE);

            if (object instanceof CosStream)
            {
                CosStream   stream = (CosStream)object;
                stream.writeStream(os, false, false, forceWriting);
            }
            else
            {
                object.writeTo(os);
            }


            /* write out object footer */
            os.write(StringOps.toByteArray("\nendobj\n"));

            /* Return the stream position of the end of the object. */
            retVal = os.getPosition();
        }
        else
        {
            retVal = pos;
        }

        return retVal;
    }

    /**
     * Checks an object before it is written. Encrypted strings inside a
     * dictionary that cannot be decoded are replaced by empty strings when
     * corrupt objects are to be skipped; direct elements of arrays and
     * dictionaries are checked recursively.
     *
     * @param object the object to check
     * @param container the dictionary holding the object, or null
     * @param key the key of the object within the container
     * @throws PDFCosParseException
     * @throws PDFIOException
     * @throws IOException
     * @throws PDFSecurityException
     */
    void repairObject(final CosObject object, final CosObject container, final ASName key)
            throws PDFCosParseException, PDFIOException, IOException, PDFSecurityException
    {
        // Only encrypted strings held directly in a dictionary can be replaced, and only when
        // skipCorruptObjects is set. Strings elsewhere are decoded and throw if corrupt.
        if (object instanceof CosString)
        {
            if ((container != null) &&
                ((CosString) object).getIsEncrypted() && document.getOptions().skipCorruptObjects())
            {
                try
                {
                    ((CosString) object).byteArrayValue();
                }
                catch (Exception exc)
                {
                    /* catch any exception thrown */
                    CosString repairedItem = new CosString(document, new byte[0],
                            0, 0, false, null);
                    // The cast holds because container is non-null only when the call comes from
                    // the dictionary branch below.
                    repairedItem.setContainer((CosDictionary)container);
                    ((CosDictionary)container).setRepairedValue(key, repairedItem);
                }
            }
            else
            {
                // touch all strings stored as byte arrays.  This will force
                // throwing a parse exception if a string is corrupted.
                ((CosString)object).byteArrayValue();
            }
        }
        else if (object instanceof CosArray)
        {
            for (int idx = 0; idx < ((CosArray) object).size(); idx++)
            {
                /* Entries held as references are skipped; only direct objects are checked. */
                if (((CosArray) object).getObjectRef(idx) == null)
                {
                    CosObject element = ((CosArray) object).get(idx);
                    if (!element.isIndirect())
                    {
                        // Array elements get no container, so a corrupt string inside an array is
                        // never replaced.
                        repairObject(element, null, null);
                    }
                }
            }
        }
        else
        {
            if (object instanceof CosDictionary)
            {
                for (ASName key1 : ((CosDictionary) object).getKeys())
                {
                    /* Entries held as references are skipped; only direct objects are checked. */
                    if (((CosDictionary) object).getRef(key1) == null)
                    {
                        CosObject element = ((CosDictionary) object).get(key1);
                        if (!element.isIndirect())
                        {
                            repairObject(element, object, key1);
                        }
                    }
                }
            }
        }
    }

    /**
     * Each entry is exactly 20 bytes: a 10-digit offset, a space, a 5-digit generation, a space,
     * the type letter and CR LF. Offset 1234 with generation 0 gives "0000001234 00000 n\r\n".
     */
    void writeXrefEntry(final OutputByteStream os) throws IOException
    {
        if (isFree())
        {
            long pos = 0;
            int  gen = 65535;

            writeFixedDigits(os, pos, 10);
            os.write(' ');
            writeFixedDigits(os, gen, 5);
            os.write(StringOps.toByteArray(" f\r\n"));
        }
        else
        {
            writeFixedDigits(os, pos, 10);
            os.write(' ');
            writeFixedDigits(os, objGen, 5);
            os.write(StringOps.toByteArray(" n\r\n"));
        }
    }

    /**
     * Formats val as 10 zero-padded decimal digits and writes only the last cnt of them; cnt is
     * capped at 10. For example, 42 with cnt 5 gives "00042".
     */
    void writeFixedDigits(final OutputByteStream os, long val, int cnt)
            throws IOException
    {
        final int max = 10;
        if (cnt > max)
        {
            cnt = max;
        }
        char[]     digits = new char[max];
        int        place  = 1000000000;
        int        numDigits = max;
        for (int i = 0; i < numDigits-1; i++) {
            digits[i] = (char)('0' + (val/place));
            val %= place;
            place /= 10;
        }
        digits[numDigits-1] = (char)('0' + val);

        for (int i = max-cnt; i < max; i++)
        {
            os.write(digits[i]);
        }
    }

    /**
     * fieldLen holds the byte width of each of the three fields. The object-stream check runs
     * first, so any entry with streamInfo is written as type 2 (stream number, index) even if it
     * is free.
     */
    void writeXrefStreamEntry(final OutputByteStream os,
                              final int[] fieldLen)
            throws PDFCosParseException, IOException, PDFSecurityException
    {
        if (isInObjectStream())
        {
            os.write(IO.longToByteArray(2, fieldLen[0]));
            os.write(IO.longToByteArray(streamInfo.getObjNum(), fieldLen[1]));
            os.write(IO.longToByteArray(streamNdx, fieldLen[2]));
        }
        else if (isFree())
        {
            os.write(IO.longToByteArray(0, fieldLen[0]));
            os.write(IO.longToByteArray(0, fieldLen[1]));
            os.write(IO.longToByteArray(65535, fieldLen[2]));
        }
        else
        {
            os.write(IO.longToByteArray(1, fieldLen[0]));
            os.write(IO.longToByteArray(pos, fieldLen[1]));
            os.write(IO.longToByteArray(objGen, fieldLen[2]));
        }
    }

    /**
     * Every field except dirtyCount is copied. The cached value, ref and streamInfo become shared
     * between both entries.
     */
    public void copyValuesFrom(final CosObjectInfo embeddedObjectsEntry)
    {
        this.state        = embeddedObjectsEntry.state;
        this.objNum       = embeddedObjectsEntry.objNum;
        this.objGen       = embeddedObjectsEntry.objGen;
        this.pos          = embeddedObjectsEntry.pos;
        this.document     = embeddedObjectsEntry.document;
        this.cached       = embeddedObjectsEntry.cached;
        this.ref          = embeddedObjectsEntry.ref;
        this.streamInfo   = embeddedObjectsEntry.streamInfo;
        this.streamNdx    = embeddedObjectsEntry.streamNdx;
        this.isObjectStream = embeddedObjectsEntry.isObjectStream;
        this.saving       = embeddedObjectsEntry.saving;
        this.streamLimit  = embeddedObjectsEntry.streamLimit;
    }

    /**
     * Produces, for example, "[12:0] = loaded at 0x1f4".
     */
    public String toString()
    {
        final StringBuilder buf = new StringBuilder();
        buf.append("[");
        buf.append(objNum);
        buf.append(":");
        buf.append(objGen);
        buf.append("] = ");

        switch (state)
        {
            case k_FREE:
                buf.append("free");
                break;
            case k_ASSIGNED:
                buf.append("assigned");
                break;
            case k_ADDRESSED:
                buf.append("addressed");
                break;
            case k_LOADED:
                buf.append("loaded");
                break;
            case k_DIRTY:
                buf.append("dirty");
                break;
        }

        buf.append(" at 0x");
        buf.append(Long.toHexString(pos));

        return buf.toString();
    }
}
