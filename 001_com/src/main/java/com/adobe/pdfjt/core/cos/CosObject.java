/*
 * Base for every COS value. It keeps the owning document and, for indirect objects, a
 * CosObjectInfo that supplies object number, generation, dirty flag and object-stream status. The
 * constructor attaches an info only when its object number is nonzero and binds the info back to
 * the object, so isIndirect, getObjNum and the dirty checks all depend on that field. Direct
 * objects answer position, revision and EOF queries through their enclosing object. Typed
 * accessors throw unless a subclass overrides them, and toString serializes through writeTo into a
 * temporary stream.
 */
package com.adobe.pdfjt.core.cos;

import com.adobe.internal.io.ByteWriterFactory;
import com.adobe.internal.io.stream.InputByteStream;
import com.adobe.internal.io.stream.OutputByteStream;
import com.adobe.internal.io.stream.StreamManager;
import com.adobe.pdfjt.core.exceptions.PDFCosParseException;
import com.adobe.pdfjt.core.exceptions.PDFCosUnexpectedTypeException;
import com.adobe.pdfjt.core.exceptions.PDFException;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.types.ASHexString;
import com.adobe.pdfjt.core.types.ASName;
import com.adobe.pdfjt.core.types.ASString;
import com.adobe.pdfjt.core.util.ByteOps;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicLong;

public abstract class CosObject
{
    private CosDocument document;
    private CosObjectInfo objectInfo;
    /**
     * Codes returned by each subclass's getType.
     */
    public static final int t_Null = 0;
    public static final int t_Numeric = 1;
    public static final int t_Boolean = 2;
    public static final int t_Name = 3;
    public static final int t_String = 4;
    public static final int t_Array = 5;
    public static final int t_Dictionary = 6;
    public static final int t_Stream = 7;
    public static final int t_ObjectRef = 8;
    public static final int t_KeyAbsent = 9;
    public static final int DIRECT = 0;
    public static final int INDIRECT = 1;
    /**
     * One counter for the whole process, shared by all objects and documents; see getDirtyCount.
     */
    private static AtomicLong dirtyCounter;
    protected boolean repaired = false;
    
    CosObject(final CosDocument document, final CosObjectInfo objInfo)
    {
        this.document = document;
        // An info with object number 0 is ignored, which leaves the object direct.
        if (objInfo != null && objInfo.getObjNum() != 0)
        {
            this.objectInfo = objInfo;
            this.objectInfo.setObject(this);
        }
    }
    
    /**
     * Each subclass interprets ignoreIndirect and useEncryption. The one-argument overload passes
     * false for both, and toString passes ignoreIndirect true.
     */
    abstract void writeTo(OutputByteStream stream, boolean ignoreIndirect, boolean useEncryption) throws PDFCosParseException, IOException, PDFSecurityException, PDFIOException;
    
    void writeTo(final OutputByteStream stream) throws PDFCosParseException, IOException, PDFSecurityException, PDFIOException
    {
        this.writeTo(stream, false, false);
    }
    
    void detach() throws IOException
    {
        // After detaching, isIndirect is false, getObjNum is 0 and toString returns the empty
        // string. getStreamManager and setRepaired need a document, so they must not be called
        // afterwards.
        this.document = null;
        this.objectInfo = null;
    }
    
    void markClean() throws IOException
    {
        this.markNotDirty();
    }
    
    public abstract int getType();
    
    public abstract Object getValue() throws PDFCosParseException, PDFIOException, PDFSecurityException;
    
    public boolean isIndirect()
    {
        return this.objectInfo != null;
    }
    
    public int getObjNum()
    {
        if (this.objectInfo != null)
        {
            return this.objectInfo.getObjNum();
        }
        // Direct objects report object number 0 and, below, generation -1.
        return 0;
    }
    
    public int getObjGen()
    {
        if (this.objectInfo != null)
        {
            return this.objectInfo.getObjGen();
        }
        return -1;
    }
    
    public long getObjEOF()
    {
        // A direct object has no offset of its own, so the query is answered for the enclosing
        // object: a container's parent or a string's container. Direct objects with neither return
        // 0. getObjRevision and getObjPos follow the same pattern, returning -1 and 0.
        if (this.objectInfo == null)
        {
            CosContainer container = null;
            if (this instanceof CosContainer)
            {
                container = ((CosContainer)this).getParentObj();
            }
            if (this instanceof CosString)
            {
                container = ((CosString)this).getContainer();
            }
            if (container != null)
            {
                return this.document.getObjEOF(container);
            }
            return 0L;
        }
        else
        {
            return this.document.getObjEOF(this);
        }
    }
    
    public int getObjRevision()
    {
        if (this.objectInfo == null)
        {
            CosContainer container = null;
            if (this instanceof CosContainer)
            {
                container = ((CosContainer)this).getParentObj();
            }
            if (this instanceof CosString)
            {
                container = ((CosString)this).getContainer();
            }
            if (container != null)
            {
                return this.document.getObjRevision(container);
            }
            return -1;
        }
        else
        {
            return this.document.getObjRevision(this);
        }
    }
    
    public long getObjPos()
    {
        if (this.objectInfo == null)
        {
            CosContainer container = null;
            if (this instanceof CosContainer)
            {
                container = ((CosContainer)this).getParentObj();
            }
            if (this instanceof CosString)
            {
                container = ((CosString)this).getContainer();
            }
            if (container != null)
            {
                return this.document.getObjectOffset(container);
            }
            return 0L;
        }
        else
        {
            return this.document.getObjectOffset(this);
        }
    }
    
    public long getSizeInBytes() throws PDFCosParseException, PDFIOException, PDFSecurityException
    {
        // Estimates the written size from toString's character count plus one, adding the obj
        // header and endobj trailer for indirect objects: object 12 generation 0 with content
        // "<<>>" gives 5 + 3 + 2 + 4 + 8 = 22.
        long size = 0L;
        final String content = this.toString();
        size += content.length() + 1;
        if (this.isIndirect())
        {
            size += (this.getObjNum() + " ").length() + (this.getObjGen() + " ").length() + "obj\n".length();
            size += "\nendobj\n".length();
        }
        return size;
    }
    
    public boolean isCompressed()
    {
        if (this.objectInfo == null)
        {
            return false;
        }
        return this.objectInfo.isInObjectStream();
    }
    
    boolean markNotDirty()
    {
        // Direct objects have no dirty flag, so nothing is cleared and false is returned.
        if (this.objectInfo == null)
        {
            return false;
        }
        return this.objectInfo.clearDirty();
    }
    
    public int intValue()
    {
        // The default accessors throw the unchecked PDFCosUnexpectedTypeException; each subclass
        // overrides only those matching its type, as CosNumeric does for the number getters.
        throw new PDFCosUnexpectedTypeException("expected CosNumeric");
    }
    
    public long longValue()
    {
        throw new PDFCosUnexpectedTypeException("expected CosNumeric");
    }
    
    public double doubleValue()
    {
        throw new PDFCosUnexpectedTypeException("expected CosNumeric");
    }
    
    public Number numberValue()
    {
        throw new PDFCosUnexpectedTypeException("expected CosNumeric");
    }
    
    public boolean booleanValue()
    {
        throw new PDFCosUnexpectedTypeException("expected CosBoolean");
    }
    
    public ASName nameValue()
    {
        throw new PDFCosUnexpectedTypeException("expected CosName");
    }
    
    public ASString stringValue() throws PDFSecurityException
    {
        throw new PDFCosUnexpectedTypeException("expected CosString");
    }
    
    public ASHexString hexStringValue() throws PDFSecurityException
    {
        throw new PDFCosUnexpectedTypeException("expected CosString");
    }
    
    public String textValue() throws PDFSecurityException
    {
        throw new PDFCosUnexpectedTypeException("expected CosString or CosName");
    }
    
    // 3 bytes object number followed by 2 bytes generation
    byte[] objectIdBytes(final boolean ignoreLinearization)
    {
        // Requires an object info, so it is meant for indirect objects only. Unless
        // ignoreLinearization is set, the numbers of any object other than a CosObjectStream are
        // remapped through the document's linearization before being split into bytes.
        final byte[] result = new byte[5];
        int objnum = this.getObjectInfo().getObjNum();
        int gen = this.getObjectInfo().getObjGen();
        if (!ignoreLinearization)
        {
            final CosLinearization lin = this.getDocument().getLinearization();
            if (lin != null && !(this instanceof CosObjectStream))
            {
                objnum = lin.mapPrimary(objnum);
                gen = lin.mapSecondary(objnum);
            }
        }
        System.arraycopy(ByteOps.splitInt2Bytes(objnum, 3), 0, result, 0, 3);
        System.arraycopy(ByteOps.splitInt2Bytes(gen, 2), 0, result, 3, 2);
        return result;
    }
    
    public CosDocument getDocument()
    {
        return this.document;
    }
    
    public StreamManager getStreamManager()
    {
        return this.getDocument().getStreamManager();
    }
    
    CosObjectInfo getObjectInfo()
    {
        return this.objectInfo;
    }
    
    void setObjectInfo(final CosObjectInfo objInfo)
    {
        this.objectInfo = objInfo;
    }
    
    public boolean isDirty()
    {
        if (this.objectInfo != null)
        {
            return this.objectInfo.isDirty();
        }
        return false;
    }
    
    public long getDirtyCount()
    {
        // Each call advances the shared counter and returns the new value, so calls from any
        // object yield increasing numbers; it does not count this object's own changes.
        return CosObject.dirtyCounter.incrementAndGet();
    }
    
    @Override
    public String toString()
    {
        return this.toString(false);
    }
    
    /**
     * Writes the object with ignoreIndirect true and noDecrypt as useEncryption into a growable
     * temporary stream, then turns each byte read back into one char. A detached object or a
     * document without a stream manager yields "". A PDFException or IOException is returned as
     * its text instead of being thrown.
     */
    protected String toString(final boolean noDecrypt)
    {
        OutputByteStream temp_os = null;
        InputByteStream temp_is = null;
        try
        {
            final CosDocument doc = this.getDocument();
            if (doc == null)
            {
                return "";
            }
            final StreamManager mgr = doc.getStreamManager();
            if (mgr == null)
            {
                return "";
            }
            temp_os = this.getStreamManager().getOutputByteStreamClearTemp(ByteWriterFactory.Fixed.GROWABLE, 10000L);
            this.writeTo(temp_os, true, noDecrypt);
            temp_is = temp_os.closeAndConvert();
            final StringBuilder sb = new StringBuilder((int)temp_is.length());
            while (temp_is.bytesAvailable() > 0L)
            {
                sb.append((char)temp_is.read());
            }
            return sb.toString();
        }
        catch (PDFException pdfe)
        {
            return pdfe.toString();
        }
        catch (IOException ioe)
        {
            return ioe.toString();
        }
        finally
        {
            if (temp_is != null)
            {
                // A failure while closing returns its text from the finally block, which replaces
                // whatever the try or catch was returning.
                try
                {
                    temp_is.close();
                }
                catch (IOException ioe2)
                {
                    return ioe2.toString();
                }
            }
        }
    }
    
    public abstract boolean equals(final CosObject p0);
    
    @Override
    public boolean equals(final Object obj)
    {
        // Routes Object equality to each subclass's equals(CosObject), so any non-CosObject
        // argument is unequal.
        return obj instanceof CosObject && this.equals((CosObject)obj);
    }
    
    void setRepaired(final boolean flag)
    {
        // The object must still be attached to a document; flagging repair also enables that
        // document's repair list.
        this.repaired = flag;
        this.document.enableRepairList();
    }
    
    static
    {
        CosObject.dirtyCounter = new AtomicLong();
    }
}
