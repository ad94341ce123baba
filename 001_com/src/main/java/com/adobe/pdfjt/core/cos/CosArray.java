/*
 * Holds a PDF array as an ordered list of COS objects that all belong to one document. An indirect
 * member is stored as an object reference and is resolved when it is read. Reads go through get,
 * which replaces a CosObjectRef with the object it points to; the typed getters, array converters,
 * searches and iterators all build on get. Every insert or replacement goes through insertOrSet.
 * It stores indirect values as references, copies direct containers or strings that already have
 * an owner, gives direct members an owner and marks the owning object dirty. Removal and clear
 * apply the same dirty rule, and writeTo writes the list between square brackets.
 */
package com.adobe.pdfjt.core.cos;

import com.adobe.internal.io.stream.InputByteStream;
import com.adobe.internal.io.stream.OutputByteStream;
import com.adobe.pdfjt.core.exceptions.PDFCosParseException;
import com.adobe.pdfjt.core.exceptions.PDFException;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.types.ASHexString;
import com.adobe.pdfjt.core.types.ASName;
import com.adobe.pdfjt.core.types.ASString;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.ListIterator;
import java.util.NoSuchElementException;

public class CosArray extends CosContainer
{
    /**
     * Backing list in document order. Entries added through insertOrSet are CosObjectRef for
     * indirect values, and extendIfNecessaryAndSet can leave null slots in it.
     */
    protected ArrayList<CosObject> mData;

    protected CosArray(CosDocument doc,
                       ArrayList data,
                       CosObjectInfo objInfo)
    {   
        super(doc, objInfo);

        mData = data;

        // Only an indirect array becomes the owner of its direct members here. A direct array
        // wires nothing at construction; setParentObj passes an owner down when one is assigned.
        if (!mData.isEmpty() && this.isIndirect())
        {   
            for (Iterator i = mData.iterator(); i.hasNext(); )
            {   
                CosObject o = (CosObject)i.next();
                // Indirect members keep their own ownership, so only direct strings and containers
                // are pointed at this array.
                if (!o.isIndirect())
                {  
                    if (o instanceof CosString)
                    {  
                        ((CosString)o).setContainer(this);
                    }
                    else if (o instanceof CosContainer)
                    {   
                        ((CosContainer)o).setParentObj(this);
                    }
                }
            }
        }
    }

    /**
     * Returns this unchanged when the array is indirect, because indirect objects are shared by
     * reference. Otherwise it builds a new direct array: direct arrays, dictionaries and strings
     * are copied recursively, while indirect members and other scalars are added as the same
     * objects.
     */
    CosArray deepCopy()
        throws PDFCosParseException, PDFIOException, PDFSecurityException
    {
        if (this.isIndirect())
            return this;
        
          // The copy starts with no parent. insertOrSet sees a null parent when the copy is later
          // added somewhere, so it sets the owner instead of copying the copy again.
          CosArray nc = getDocument().createCosArray(CosObject.DIRECT);
        for (Iterator i = iterator(); i.hasNext(); )
        {
              CosObject no = (CosObject)i.next();

            // The iterator returns resolved objects, so an indirect member reaches add as a plain
            // indirect object and insertOrSet turns it back into a reference.
            if (!no.isIndirect())
            {
                if (no instanceof CosArray)
                {
                      no = ((CosArray)no).deepCopy();
                }
                else if (no instanceof CosDictionary)
                {
                      no = ((CosDictionary)no).copy();
                }
                else if (no instanceof CosString)
                {
                      no = ((CosString) no).makeDirectCopy();
                }
            }
            nc.add(no);
        }

        return nc;
    }

    public int getType()
    {
        return t_Array;
    }

    public int size()
    {
        return mData.size();
    }

    public boolean isEmpty()
    {
        return mData.isEmpty();
    }

    public Iterator<CosObject> iterator()
    {
        return new CosArrayListIterator();
    }

    public ListIterator<CosObject> listIterator()
    {
        return new CosArrayListIterator();
    }

    /**
     * Snapshots the current entries into a new Java array, so later changes to this CosArray do
     * not reach the returned iterator. References in the snapshot are resolved only as the
     * iterator advances.
     */
    public CosContainerValuesIterator getValuesIterator()
    {
        CosObject[] objArray = new CosObject[this.size()];
        return new CosArrayValuesIterator(mData.toArray(objArray));
    }

    /**
     * Converts each stored entry with its own getValue, in order, into a plain list. A null
     * backing list gives an empty list.
     */
    public Object getValue()
        throws PDFCosParseException, PDFIOException, PDFSecurityException
    {
        ArrayList<Object> result = new ArrayList<Object>();
        if (mData != null)
        {
            for (CosObject entry : mData)
            {
                result.add(entry.getValue());
            }
        }

        result.trimToSize();
        return result;
    }

    /**
     * Checks the stored entries as they are, without resolving references.
     */
    public boolean contains(CosObject o)
    {
        return mData.contains(o);
    }

    /**
     * Scans from index 0 through get, so references are resolved first. Returns the index of the
     * first CosName equal to name, or -1 when there is none or the array is empty.
     */
    public int findName(ASName name)
        throws PDFCosParseException, PDFIOException, PDFSecurityException
    {
        int rv = -1;
        for (int i = 0; i < size(); i++)
        {
            CosObject obj = get(i);

            if ((obj instanceof CosName) &&
                ((CosName)obj).nameValue().equals(name))
            {       
                rv = i;
                break;
            }
        }
        return rv;
    }

    /**
     * Same scan as findName, but for the first CosString whose string value equals num; returns -1
     * when nothing matches.
     */
    public int findString(ASString num)
        throws PDFCosParseException, PDFIOException, PDFSecurityException
    {
        int rv = -1;
        for (int i = 0; i < size(); i++)
        {
            CosObject obj = get(i);

            if ((obj instanceof CosString) &&
                ((CosString)obj).stringValue().equals(num))
            {
                rv = i;
                break;
            }
        }
        return rv;
    }   

    /**
     * An indirect array keeps no parent and passes nothing down. A direct one records container
     * and hands that same container, not itself, to its direct strings and containers, so the
     * whole direct subtree shares one owner.
     */
    @Override
    void setParentObj(CosContainer container)
    {
        if (this.isIndirect())
            return ;

        mParentObj = container;

        for (Iterator i = mData.iterator(); i.hasNext(); )
        {
            CosObject o = (CosObject)i.next();
            if (!o.isIndirect())
            {
                if (o instanceof CosString)
                {
                    ((CosString)o).setContainer(container);
                }
                else if (o instanceof CosContainer)
                {
                    ((CosContainer)o).setParentObj(container);
                }
            }
        }
    }
 
    /**
     * Returns the stored entry, or, for a CosObjectRef, the object it resolves to in this
     * document. An IOException from resolving is wrapped as PDFIOException, a null slot comes back
     * as null, and an index out of range throws the list's IndexOutOfBoundsException.
     */
    public CosObject get(int pos)
        throws PDFCosParseException, PDFIOException, PDFSecurityException
    {
        try
        {
            CosObject obj = mData.get(pos);

            if (obj instanceof CosObjectRef)
            {
                obj = getDocument().resolveObjectRef((CosObjectRef)obj);
            }

            return obj;
        }
        catch (IOException e)
        {
            throw new PDFIOException(e);
        }
    }

    /**
     * Gives the raw reference at pos without resolving it, or null when the entry is direct.
     */
    CosObjectRef getObjectRef(int pos)
    {
        CosObject o = mData.get(pos);

        if (o instanceof CosObjectRef)
        {
            return (CosObjectRef)o;
        }

        return null;
    };

    /**
     * Reads the type from the stored entry without resolving it. A null slot, such as padding from
     * extendIfNecessaryAndSet, reports t_Null.
     */
    public int getType(int pos)
    {
        CosObject obj = mData.get(pos);

        if (obj == null)
        {
            return t_Null;
        }

        return obj.getType();
    }

    public ASName getName(int pos)
        throws PDFCosParseException, PDFIOException, PDFSecurityException
    {
        // Each typed getter resolves through get and then asks the element for the value, so the
        // conversion is done by that element's own accessor.
        return get(pos).nameValue();
    }

    public boolean getBoolean(int pos)
        throws PDFCosParseException, PDFIOException, PDFSecurityException
    {
        return get(pos).booleanValue();
    }

    public double getDouble(int pos)
        throws PDFCosParseException, PDFIOException, PDFSecurityException
    {
        return get(pos).doubleValue();
    }

    /**
     * Converts every element with getDouble, so each one must resolve to a number. An empty array
     * gives an empty result.
     */
    public double[] getArrayDouble()
        throws PDFCosParseException, PDFIOException, PDFSecurityException
    {
        double[] reVal = new double[size()];
        for (int i=0; i < size() ;i++)
            reVal[i] = getDouble(i);
        return reVal;
    }

    /**
     * Reads length values from startIndex on. For example, startIndex 2 and length 3 reads
     * positions 2, 3 and 4. A range past the end throws from the backing list.
     */
    public double[] getArrayDouble(int startIndex , int length)
        throws PDFCosParseException, PDFIOException, PDFSecurityException
    {        
        double[] reVal = new double[length];
        for (int i=0; i < length; i++)
            reVal[i] = getDouble(startIndex + i);
        return reVal;
    }

    public long getLong(int pos)
        throws PDFCosParseException, PDFIOException, PDFSecurityException
    {
        return get(pos).longValue();
    }

    public int getInt(int pos)
        throws PDFCosParseException, PDFIOException, PDFSecurityException
    {
        return get(pos).intValue();
    }

    public ASName[] getArrayName()
        throws PDFCosParseException, PDFIOException, PDFSecurityException
    {
        ASName[] reVal = new ASName[size()];
        for (int m=0; m < size() ;m++)
            reVal[m] = getName(m);
        return reVal;
    }

    public long[] getArrayLong()
        throws PDFCosParseException, PDFIOException, PDFSecurityException
    {
        long[] reVal = new long[size()];
        for (int j=0; j < size() ;j++)
            reVal[j] = getLong(j);
        return reVal;
    }

    public int[] getArrayInt()
        throws PDFCosParseException, PDFIOException, PDFSecurityException
    {
        int[] reVal = new int[size()];
        for (int k=0; k < size() ;k++)
            reVal[k] = getInt(k);
        return reVal;
    }

    /**
     * Every element must resolve to a string. Each row holds that string's bytes, one row per
     * element.
     */
    public byte[][] getArrayBytes()
        throws PDFCosParseException, PDFIOException, PDFSecurityException
    {
        int l = size();
        byte[][] reVal = new byte[l][];
        for (int m=0; m<l; m++)
            reVal[m] = getString(m).getBytes();

        return reVal;
    }

    public ASString getString(int pos)
        throws PDFCosParseException, PDFIOException, PDFSecurityException
    {
        return get(pos).stringValue();
    }

    public ASHexString getHexString(int pos)
        throws PDFCosParseException, PDFIOException, PDFSecurityException
    {
        return get(pos).hexStringValue();
    }

    public String getText(int pos)
        throws PDFCosParseException, PDFIOException, PDFSecurityException
    {
        return get(pos).textValue();
    }

    /**
     * Casts the resolved element, so an element of another kind throws ClassCastException, and a
     * null slot returns null.
     */
    public CosString getCosString(int pos)
        throws PDFCosParseException, PDFIOException, PDFSecurityException
    {
        return (CosString)get(pos);
    }

    public CosArray getCosArray(int pos)
        throws PDFCosParseException, PDFIOException, PDFSecurityException
    {
        return (CosArray)get(pos);
    }

    public CosDictionary getCosDictionary(int pos)
        throws PDFCosParseException, PDFIOException, PDFSecurityException
    {
        return (CosDictionary)get(pos);
    }

    public CosStream getCosStream(int pos)
        throws PDFCosParseException, PDFIOException, PDFSecurityException
    {
        return (CosStream)get(pos);
    }

    /**
     * Obtain the decoded stream from a CosArray index as an InputByteStream.
     * 
     * @param pos the index
	 * @throws PDFCosParseException in case of a corrupted PDF.
	 * @throws PDFIOException in case of an error reading from the underlying source
	 * @throws PDFSecurityException in case of an error in the security handler
	 */
    public InputByteStream getStream(int pos)
        throws PDFCosParseException, PDFIOException, PDFSecurityException
    {
        return ((CosStream)get(pos)).getStreamDecoded();
    }

    /**
     * Returns early on an empty array, so nothing is marked dirty. Otherwise the array itself is
     * marked when indirect, or its parent's object when it is direct and attached; a direct array
     * with no parent marks nothing.
     */
    public void clear()
        throws PDFCosParseException, PDFIOException, PDFSecurityException
    {
        try
        {
            if (mData.isEmpty())
                return;

            mData.clear();

            if (isIndirect())
            {
                getObjectInfo().markDirty();
            }
            else
            {
                if (mParentObj != null)
                    mParentObj.getObjectInfo().markDirty();
            }
        }
        catch (IOException e)
        {
            throw new PDFIOException(e);
        }
    }

    /**
     * Removes the entry at pos and returns it resolved, so callers get the object rather than its
     * reference. Dirty marking follows the same rule as clear.
     */
    public CosObject remove(int pos)
        throws PDFCosParseException, PDFIOException, PDFSecurityException
    {
        try
        {
              CosObject obj = mData.remove(pos);

            if (obj instanceof CosObjectRef)
            {
                obj = getDocument().resolveObjectRef((CosObjectRef) obj);
            }

            if (this.isIndirect())
            {
                getObjectInfo().markDirty();
            }
            else
            {
                if (mParentObj != null)
                    mParentObj.getObjectInfo().markDirty();
            }
            
            return obj;
        }
        catch (IOException e)
        {
            throw new PDFIOException(e);
        }
    }

    /**
     * Compares o by identity with each element as get returns it and removes the positions that
     * match. Returns true if any matched.
     */
    public boolean remove(CosObject o)  //delete a object from the array
        throws PDFCosParseException, PDFIOException, PDFSecurityException
    {
        try
        {
            boolean ret = false;
            for (int i = 0; i < this.size(); i++)
            {
                CosObject obj = get(i);

                if (obj instanceof CosObjectRef)
                {
                    obj = getDocument().resolveObjectRef((CosObjectRef)obj);
                }

                if (o == obj)
                {
                    this.remove(i);
                    ret = true;
                }
            }
            return ret;
        }

        catch (IOException e)
        {
            throw new PDFIOException(e);
        }
    }

    /**
     * Appends at the current size through insertOrSet and always returns true. A value from
     * another document throws PDFCosParseException, and an IOException is wrapped as
     * PDFIOException.
     */
    public boolean add(CosObject value)
        throws PDFCosParseException, PDFIOException, PDFSecurityException
    {
        try
        {
            insertOrSet(size(), value, false);
        }
        catch (IOException e)
        {
            throw new PDFIOException(e);
        }
        return true;
    }

    public boolean addName(ASName pdName)
        throws PDFCosParseException, PDFIOException, PDFSecurityException
    {
        // The convenience appenders create the value through this array's document and then append
        // it with add.
        return (add(getDocument().createCosName(pdName)));
    }

    public boolean addBoolean(boolean flag)
        throws PDFCosParseException, PDFIOException, PDFSecurityException
    {
        return (add(getDocument().createCosBoolean(flag)));
    }

    public boolean addDouble(double pdNumber)
        throws PDFCosParseException, PDFIOException, PDFSecurityException
    {
        return (add(getDocument().createCosNumeric(pdNumber)));
    }

    public boolean addLong(long num)
        throws PDFCosParseException, PDFIOException, PDFSecurityException
    {
        return (add(getDocument().createCosNumeric(num)));
    }

    public boolean addInt(int num)
        throws PDFCosParseException, PDFIOException, PDFSecurityException
    {
        return (add(getDocument().createCosNumeric(num)));
    }

	/**
	 * Add the text to the array as a CosString.
	 * @param text the text to place in the PDF string
	 * @return true if array add was successful
	 */
    public boolean addText(String text)
        throws PDFCosParseException, PDFIOException, PDFSecurityException
    {
        // The new string's owner is set before add. When that owner is not null, insertOrSet finds
        // the string already owned and stores a copy from makeDirectCopy, not dataValue itself.
        CosString dataValue = getDocument().createCosString(text);
        dataValue.setContainer(this.isIndirect()? this : mParentObj);

        return add(dataValue);
    }

    public boolean addString(ASString text)
        throws PDFCosParseException, PDFIOException, PDFSecurityException
    {
        CosString dataValue = getDocument().createCosString(text);
        dataValue.setContainer(this.isIndirect()? this : mParentObj);

        return add(dataValue);
    }

    public void add(int pos,
                    CosObject value)
        throws PDFCosParseException, PDFIOException, PDFSecurityException
    {
        try
        {
            insertOrSet(pos, value, false);
        }
        catch (IOException e)
        {
            throw new PDFIOException(e);
        }
    }

    /**
     * Shared by add and set. With doSet the entry at pos is replaced, which requires pos to exist;
     * otherwise the value is inserted at pos and later entries shift right. A value from another
     * document is rejected before the list is touched.
     */
    private void insertOrSet(int pos, CosObject value, boolean doSet)
        throws PDFCosParseException, PDFIOException, PDFSecurityException, IOException
    {
        if (getDocument() != value.getDocument())
        {
            throw new PDFCosParseException("Object and container must be in same document");
        }

        if (value.isIndirect())
        {
            if (!(value instanceof CosObjectRef))
            {
                // A plain indirect object is swapped for its reference from the document, so the
                // list holds references for indirect members.
                value = getDocument().getObjectRef(value.getObjectInfo());
            }

            if (doSet)
            {
                mData.set(pos, value);
            }
            else
            {
                mData.add(pos, value);
            }
        }
        else
        {
            // Direct members get this array as owner when it is indirect, otherwise the parent
            // recorded for this array, which may be null.
            CosContainer parent = this.isIndirect()? this : mParentObj;
    
            if (value instanceof CosContainer)
            {
                // A container that already has a parent is replaced by a copy, so the instance
                // placed elsewhere is not shared; the copy is then given the new owner.
                if (((CosContainer)value).getParentObj() != null)
                {
                    if (value instanceof CosArray)
                    {
                        value = ((CosArray)value).deepCopy();
                    }
                    else
                    {
                        // Any container that is not a CosArray is treated as a CosDictionary by
                        // this cast.
                        value = ((CosDictionary)value).copy();
                    }
                }

                ((CosContainer)value).setParentObj(parent);
            }
            else if (value instanceof CosString)
            {
                // A string that already has a container is likewise copied before its container is
                // set.
                if (((CosString)value).getContainer() != null)
                {
                    value = ((CosString)value).makeDirectCopy();
                }

                ((CosString)value).setContainer(parent);
            }

            if (doSet)
            {
                mData.set(pos, value);
            }
            else
            {
                mData.add(pos, value);
            }

            if (isIndirect())
            {
                getObjectInfo().markDirty();
            }
            else
            {
                if (mParentObj != null)
                    mParentObj.getObjectInfo().markDirty();
            }
        }

        // Records the change on this array when indirect, or on its parent's object when direct.
        // Nothing is marked for a direct array with no parent.
        if (isIndirect())
        {
            getObjectInfo().markDirty();
        }
        else
        {
            if (mParentObj != null)
                mParentObj.getObjectInfo().markDirty();
        }
    }

    public void addName(int pos, ASName pdName)
        throws PDFCosParseException, PDFIOException, PDFSecurityException
    {
        // The positional inserters create the value through this array's document and insert it at
        // pos with add; pos may equal size to append.
        add(pos, getDocument().createCosName(pdName));
    }

    public void addBoolean(int pos, boolean flag)
        throws PDFCosParseException, PDFIOException, PDFSecurityException
    {
        add(pos, getDocument().createCosBoolean(flag));
    }

    public void addDouble(int pos, double pdNumber)
        throws PDFCosParseException, PDFIOException, PDFSecurityException
    {
        add(pos, getDocument().createCosNumeric(pdNumber));
    }

    public void addLong(int pos, long num)
        throws PDFCosParseException, PDFIOException, PDFSecurityException
    {
        add(pos, getDocument().createCosNumeric(num));
    }

    public void addInt(int pos, int num)
        throws PDFCosParseException, PDFIOException, PDFSecurityException
    {
        add(pos, getDocument().createCosNumeric(num));
    }

    public void addText(int pos, String text)
        throws PDFCosParseException, PDFIOException, PDFSecurityException
    {
        CosString dataValue = getDocument().createCosString(text);
        dataValue.setContainer(this.isIndirect()? this : mParentObj);

        add(pos, dataValue);
    }

    public void addString(int pos, ASString text)
        throws PDFCosParseException, PDFIOException, PDFSecurityException
    {
        CosString dataValue = getDocument().createCosString(text);
        dataValue.setContainer(this.isIndirect()? this : mParentObj);

        add(pos, dataValue);
    }

    /**
     * Replaces an existing position and always returns true; an index at or past size throws. Use
     * extendIfNecessaryAndSet to grow the array first.
     */
    public boolean set(int pos, CosObject value)
        throws PDFCosParseException, PDFIOException, PDFSecurityException
    {
        try
        {
            insertOrSet(pos, value, true);
        }
        catch (IOException e)
        {
            throw new PDFIOException(e);
        }
        return true;
    }

    /**
     * Pads with null entries up to pos, then replaces pos. For example, on a size-2 array with pos
     * 4, slots 2, 3 and 4 are added as null, and slot 4 is then set, which leaves 2 and 3 null.
     */
    public void extendIfNecessaryAndSet(int pos, CosObject value)
        throws PDFCosParseException, PDFIOException, PDFSecurityException
    {
        while (mData.size() <= pos)
        {
            mData.add(null);
        }

        set(pos, value);
    }

    public boolean setName(int pos, ASName pdName)
        throws PDFCosParseException, PDFIOException, PDFSecurityException
    {
        return set(pos, getDocument().createCosName(pdName));
    }
    /**
     * Builds the name from a Java string with ASName.create before setting it.
     */
    public boolean setName(int pos, String name)
        throws PDFCosParseException, PDFIOException, PDFSecurityException
    {
        return set(pos, getDocument().createCosName(ASName.create(name)));
    }

    public boolean setBoolean(int pos, boolean flag)
        throws PDFCosParseException, PDFIOException, PDFSecurityException
    {
        return set(pos, getDocument().createCosBoolean(flag));
    }

    public boolean setDouble(int pos, double pdNumber)
        throws PDFCosParseException, PDFIOException, PDFSecurityException
    {
        return set(pos, getDocument().createCosNumeric(pdNumber));
    }

    public boolean setInt(int pos, int num)
        throws PDFCosParseException, PDFIOException, PDFSecurityException
    {
        return set(pos, getDocument().createCosNumeric(num));
    }

    public boolean setLong(int pos, long num)
        throws PDFCosParseException, PDFIOException, PDFSecurityException
    {
        return set(pos, getDocument().createCosNumeric(num));
    }

    public boolean setString(int pos, ASString text)
        throws PDFCosParseException, PDFIOException, PDFSecurityException
    {
        CosString dataValue = getDocument().createCosString(text);
        dataValue.setContainer(this.isIndirect()? this : mParentObj);

        return set(pos, dataValue);
    }

    public boolean setText(int pos, String text)
        throws PDFCosParseException, PDFIOException, PDFSecurityException
    {
        CosString dataValue = getDocument().createCosString(text);
        dataValue.setContainer(this.isIndirect()? this : mParentObj);

        return set(pos, dataValue);
    }

    /**
     * Structural comparison that starts with an empty record of the object-number pairs visited so
     * far.
     */
    public boolean equals(CosObject objTwo)
    {
        return collectObjectPairs(objTwo, new HashMap<Integer,HashSet<Integer>>());
    }

    /**
     * Does the work of equals(CosObject objTwo) by
     * collecting the pairs of CosObjects starting with 'this' and objTwo
     * as we walk thru the data structures
     * @param objTwo the current object being compared with this
     * @param objectPairs the cumulative pairs of objNums already compared
     * @return true if objTwo matches this, false otherwise
     */
    boolean collectObjectPairs(CosObject objTwo,
                               HashMap<Integer,HashSet<Integer>> objectPairs)
    {
        // A non-array, or an array from another document, never matches.
        if (!(objTwo instanceof CosArray) ||
            (objTwo.getDocument() != getDocument()))
        {
            return false;
        }

        if (objTwo == this)
        {
            return true;
        }

        // When addCosObjectPair reports false for this pair, the arrays count as matching without
        // their elements being compared.
        if (!addCosObjectPair(objTwo.getObjNum(), objectPairs))
        {
            return true;
        }

        CosArray other = (CosArray)objTwo;
        if (other.size() != size())
        {
            return false;
        }

        ArrayList<Integer> idxInd = new ArrayList<Integer>();

        try
        {
            // The first pass compares scalars and returns at the first mismatch. The indices of
            // non-scalar elements are kept for a second pass, which recurses with the same pair
            // record.
            for (int i=0; i < other.size(); i++)
            {
                CosObject val = get(i);
    
                // containers are compared at the very end
                if (!(val instanceof CosScalar))
                {
                    idxInd.add(i);
                }
                //scalar
                else
                {
                    if (!val.equals(other.get(i)))
                    {
                        return false;
                    }
                }
            }
    
            for (int i=0; i < idxInd.size(); i++)
            {
                CosContainer val = (CosContainer)get(idxInd.get(i));
                if (!val.collectObjectPairs(other.get(idxInd.get(i).intValue()),
                                            objectPairs))
                {
                    return false;
                }
            }
    
            return true;
        }
        catch (Exception e)
        {
            // Any failure during the comparison, including PDF exceptions from resolving elements,
            // surfaces as an unchecked RuntimeException.
            throw new RuntimeException("problem occured while equating " +
                                       objTwo.getObjNum() + " with " +
                                       getObjNum(), e);
        }
    }

    //Sets the encryption state of the contained objects recursively.
    public void setEncryptionState(boolean encryptionState)
        throws PDFCosParseException, PDFIOException, PDFSecurityException
    {
        try
        {
            for (Iterator i = iterator(); i.hasNext(); )
            {
                CosObject obj = (CosObject)i.next();
                // Elements come resolved from the iterator, so strings and streams reached through
                // references are updated too. Names, numbers and other scalars are left as they
                // are.
                if (obj.getType() == CosObject.t_String)
                {
                    ((CosString) obj).setIsEncrypted(encryptionState);
                    ((CosString) obj).setToEncrypt(encryptionState);
                }
                else if (obj.getType() == CosObject.t_Stream)
                {
                    ((CosStream) obj).setDecryptOnRead(encryptionState);
                    ((CosStream) obj).setEncryptOnWrite(encryptionState);
                }
                else if (obj.getType() == CosObject.t_Dictionary)
                {
                    ((CosDictionary) obj).setEncryptionState(encryptionState);
                }
                else if (obj.getType() == CosObject.t_Array)
                {
                    ((CosArray) obj).setEncryptionState(encryptionState);
                }
            }
        }
        catch (IOException e)
        {
            throw new PDFIOException(e);
        }
    }

    /**
     * Moves the entries from idx to the end into a new array with the same directness and returns
     * it, leaving this array with positions 0 to idx-1. For example, a size-5 array split at 2
     * keeps 2 entries and returns 3. A direct result is given this array's parent.
     */
    public CosArray splitBefore(int idx)
        throws PDFCosParseException, PDFIOException, PDFSecurityException
    {
        CosArray replace = null;

        if (this.isIndirect())
        {
            replace = getDocument().createCosArray(CosObject.INDIRECT);
        }
        else
        {
            replace = getDocument().createCosArray(CosObject.DIRECT);
            replace.setParentObj(mParentObj);
        }

        int size = size();

        for (int i = idx; i < size; i++)
        {
            // All entries are copied before any are removed. add copies direct containers and
            // strings that already have an owner, so moved direct members may be copies.
            replace.add(get(i));
        }

        for (int i = idx; i < size; i++)
        {
            // Removing at idx once per moved entry drops the whole tail, because each removal
            // shifts the next entry down into idx.
            this.remove(idx);
        }

        return replace;
    }

    @Override
    void writeTo(OutputByteStream w, boolean encrypt,
                 boolean suppressClose)
        throws PDFCosParseException, IOException, PDFSecurityException, PDFIOException
    {
        // A space goes before an element only when it is not the first and is indirect, boolean,
        // numeric or null. Other types are written with no separator, relying on the opening
        // delimiter of their own PDF syntax.
        w.write('[');

        boolean firstOne = true;

        for (CosObject obj : mData)
        {
            if (!firstOne && (obj.isIndirect() ||
                              ((obj instanceof CosBoolean) ||
                               (obj instanceof CosNumeric) ||
                               (obj instanceof CosNull))))
            {
                w.write(' ');
            }
            obj.writeTo(w, encrypt, suppressClose);

            firstOne = false;
        }

        w.write(']');
    }

    /**
     * List iterator over the live array with a cursor that sits between elements. next returns the
     * element at the cursor and advances; previous steps back and returns that element. Both
     * resolve references through get. The cursor is a plain index with no modification check, so
     * changes made through the array itself during iteration shift what the iterator sees.
     */
    public class CosArrayListIterator implements ListIterator<CosObject>
    {
        private int index;

        /**
         * Together with lastWasPrevious, records which move came last, so remove and set know
         * whether their target is just before the cursor or at it. add and remove clear both
         * flags.
         */
        private boolean lastWasNext = false;

        private boolean lastWasPrevious = false;

        CosArrayListIterator()
        {
            index = 0;
        }

        public int nextIndex()
        {
            return index;
        }

        public int previousIndex()
        {
            return (index -1);
        }

        public void remove()
        {
            if (!lastWasNext && !lastWasPrevious)
            {
                 throw new IllegalStateException(
                    "neither next nor previous have been called, or " +
                    "remove or add have been called after the last call to " +
                    "* next or previous.");
            }
            try
            {
                if (lastWasNext)
                {
                     // After next, the last returned element sits just before the cursor, so the
                     // cursor steps back and that element is removed. After previous, the element
                     // sits at the cursor, which stays put.
                     CosArray.this.remove(--index);
                }
                else
                {
                     CosArray.this.remove(index);
                }
                lastWasNext = false;
                lastWasPrevious = false;
            }
            catch (PDFException e)
            {
                // PDF exceptions are wrapped in unchecked IllegalArgumentException because the
                // ListIterator methods declare no checked exceptions.
                IllegalArgumentException iae = new IllegalArgumentException();
                iae.initCause(e);
                throw iae;
            }
        }

        public boolean hasNext()
        {
            return (index < CosArray.this.size());
        }

        public boolean hasPrevious()
        {
            return (index > 0);
        }

        public CosObject next()
        {
            // The bound is checked here; a resolution failure is also reported as
            // NoSuchElementException, with the PDF exception as its cause.
            if (index >= CosArray.this.size())
            {
                throw new NoSuchElementException();
            }
            try
            {
                lastWasNext = true;
                lastWasPrevious = false;
                return CosArray.this.get(index++);
            }
            catch (PDFException e)
            {
                NoSuchElementException nsee = new NoSuchElementException();
                nsee.initCause(e);
                throw nsee;
            }
        }

        public CosObject previous()
        {
            try
            {
                lastWasPrevious = true;
                lastWasNext = false;
                // Decrements before reading, so right after a next, previous returns the same
                // element again.
                return CosArray.this.get(--index);
            }
            catch (PDFException e)
            {                 
                NoSuchElementException nsee = new NoSuchElementException();
                nsee.initCause(e);
                throw nsee;
            }
        }

        public void add(CosObject cosObj)
        {
            try
            {
                 // Inserts at the cursor and moves past the new element, so a following next
                 // returns the element that was at the cursor.
                 CosArray.this.add(index++, cosObj);
                lastWasNext = false;
                lastWasPrevious = false;
            }
            catch (PDFException e)
            {
                IllegalArgumentException iae = new IllegalArgumentException();
                iae.initCause(e);
                throw iae;
            }
        }

        public void set(CosObject cosObj)
        {
            if (!lastWasNext && !lastWasPrevious)
            {
                 throw new IllegalStateException(
                    "neither next nor previous have been called, " +
                    "or remove or add have been called after the last call " +
                    "to next or previous");
            }

            try
            {
                // Uses the same position rule as remove but leaves the cursor and flags unchanged,
                // so set can be repeated on the same element.
                if (lastWasNext)
                {
                     CosArray.this.set(index-1,cosObj);
                }
                else
                {
                     CosArray.this.set(index,cosObj);
                }            
            }
            catch (PDFException e)
            {
                IllegalArgumentException iae = new IllegalArgumentException();
                iae.initCause(e); 
                throw iae;
            }
        }
    }
}
