package com.adobe.pdfjt.core.cos;

import com.adobe.internal.io.stream.InputByteStream;
import com.adobe.internal.io.stream.OutputByteStream;
import com.adobe.pdfjt.core.exceptions.PDFCosParseException;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.types.ASName;
import com.adobe.pdfjt.core.types.ASString;
import com.adobe.pdfjt.pdf.document.PDFEncryption;
import com.adobe.pdfjt.pdf.document.PDFEncryptionType;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/// This class models a PDF Cos Dictionary objects. It encapsulates a map which
/// stores (ASName, CosObject) entries.
///
public class CosDictionary extends CosContainer
{
    Map<ASName, CosObject> entries;
    /**
     * Set only when a null key was dropped during construction.
     */
    boolean invalid = false;
    
    /**
     * Dictionaries already handled during the outermost setEncryptionState call on this thread.
     */
    private static final ThreadLocal<IdentityHashMap<CosDictionary, Boolean>> encStateVisited =
        new ThreadLocal<IdentityHashMap<CosDictionary, Boolean>>();
    
    /**
     * Dictionaries whose getValue result is being built on this thread, with their result maps.
     */
    private static final ThreadLocal<IdentityHashMap<CosDictionary, Map>> valueInProgress =
        new ThreadLocal<IdentityHashMap<CosDictionary, Map>>();
    
    public boolean isInvalidDict()
    {
        return invalid;
    }
    
    /// Creates a dictionary holding the given entries. A null key is dropped
    /// and marks the dictionary as invalid.
    /// @param document document in which this object is to be created
    ///
    CosDictionary(CosDocument document, Map<ASName, CosObject> mapTable, CosObjectInfo objInfo)
    {
        super(document, objInfo);
    
        // The caller's map is adopted, not copied. The null key is removed from that same map, and
        // later changes to it show in this dictionary.
        if (mapTable.containsKey(null))
        {
        	mapTable.remove(null);
        	invalid = true;
        }
        entries = mapTable;
        // Repaired only when the document's repair list is in use and names this object number.
        // From then on, get consults the repair list before the stored entries.
        repaired = (objInfo != null && document.isRepairListInUse()
                        && document.getRepairList() != null
                        && document.getRepairList().contains(objInfo.getObjNum()));
        // Only an indirect dictionary claims its direct values here. A direct one gets its parent
        // later, through setParentObj or put.
        if (!entries.isEmpty() && isIndirect())
        {
            Iterator<CosObject> iter = entries.values().iterator();
            while (iter.hasNext())
            {
                CosObject val = iter.next();
                if (!val.isIndirect())
                {
                    if (val instanceof CosString)
                        ((CosString)val).setContainer(this);
                    else if (val instanceof CosContainer)
                    {
                        if (val instanceof CosArray)
                            ((CosArray)val).setParentObj(this);
                        else
                            ((CosDictionary)val).setParentObj(this);
                    }
                }
            }
        }
    }

    /// Creates a copy of the CosDict (self) and returns it. The copy
    /// contains the same entries as the original.
    /// <p>
    /// If the dict is indirect, the dict itself is returned.
    /// <p>
    /// The copy is direct.
    /// <p>
    /// @return <code class="input">CosDictionary</code> object
    /// @exception PDFCosParseException in case of inconsistencies
    ///            in the way the CosDocument is represented in
    ///            memory
    /// @exception PDFIOException in case of I/O and system errors
    public CosDictionary copy() throws PDFCosParseException, PDFIOException,
            PDFSecurityException
    {
        // An indirect dictionary is shared by reference, so returning it keeps its identity; only
        // direct dictionaries are duplicated.
        if (isIndirect())
            return this;
        CosDictionary result = getDocument()
                .createCosDictionary(CosObject.DIRECT);
        for (Iterator<ASName> iter = keyIterator(); iter.hasNext();)
        {
            ASName key = iter.next();
            CosObject val = get(key);
            // Direct containers and strings are copied so the copy owns none of the original's
            // direct objects. Indirect values are passed to put and end up as shared references.
            if (!val.isIndirect())
            {
                if (val instanceof CosArray)
                    val = ((CosArray) val).deepCopy();
                else if (val instanceof CosDictionary)
                    val = ((CosDictionary) val).copy();
                else if (val instanceof CosString)
                    val = ((CosString) val).makeDirectCopy();
            }
            result.put(key, val);
        }
        return result;
    }

    public List<ASName> getKeys()
    {
        // A snapshot copy, so callers may change the dictionary while walking the list.
        List<ASName> result = new ArrayList<ASName>();
        for (Iterator<ASName> iter = keyIterator(); iter.hasNext();)
            result.add(iter.next());
        return result;
    }
    
    /**
     * 6 is the dictionary code, matching the codes tested in setEncryptionState.
     */
    @Override
	public int getType() { return t_Dictionary; }
    
    public boolean isEmpty() { return entries.isEmpty(); }
    
    
    public int size() { return entries.size(); }
    
    /// @see java.util.Map#containsKey
    public boolean containsKey(Object ikey)
    {
        return entries.containsKey(ikey);
    }
    
    
    ///////////////////////////////////////////////
    //       Overridden methods                 //
    /////////////////////////////////////////////


    /// @see CosContainer#setParentObj
    @Override
    void setParentObj(CosContainer parent)
    {
        // An indirect dictionary stays the parent of its own direct values, so a new parent does
        // not propagate into it.
        if (isIndirect())
            return;
        mParentObj = parent; // no need to use set and mark dirty
        // Direct values take the same parent as this dictionary, not this dictionary itself. Dirty
        // marking therefore reaches the indirect object that owns the whole tree.
        Iterator<CosObject> iter = values().iterator();
        while (iter.hasNext())
        {
            CosObject val = iter.next();
            if (!val.isIndirect())
            {
                if (val instanceof CosString)
                    ((CosString)val).setContainer(parent);
                else if (val instanceof CosContainer)
                {
                    if (val instanceof CosArray)
                        ((CosArray) val).setParentObj(parent);
                    else
                        ((CosDictionary) val).setParentObj(parent);
                }
            }
        }
    }

    ///  Sets the encryption state for all the strings
    ///  and streams under current dictionary.
    ///  <em><b>Note:</b> This is only meant for internal use of the
    ///  PDF DOM library</em>
    ///  @param encState The encryption state for current dictionary
    ///         hierarchy
    ///  @exception PDFCosParseException in case of inconsistencies
    ///             in the way the CosDocument is represented in
    ///             memory
    ///  @exception PDFIOException in case of I/O and system errors
    ///  @exception PDFSecurityException in case of security and
    ///             authorization failures
    ///
    public void setEncryptionState(boolean encState)
            throws PDFCosParseException, PDFIOException, PDFSecurityException
    {
    	CosObject val;
        // Dictionaries already handled during the outermost call are skipped, so reference
        // cycles such as a page and its parent end.
        IdentityHashMap<CosDictionary, Boolean> visited = encStateVisited.get();
        boolean outer = visited == null;
        if (outer)
        {
            visited = new IdentityHashMap<CosDictionary, Boolean>();
            encStateVisited.set(visited);
        }
        if (visited.put(this, Boolean.TRUE) != null)
            return;
        try{
            for (Iterator<ASName> iter = keyIterator(); iter.hasNext();)
            {
                // get resolves references, so indirect strings, streams and containers reached
                // from this dictionary are updated too. Values of any other type code are left
                // alone.
                val = get(iter.next());
                // 4: string, 7: stream, 6: dictionary, 5: array
                if (val.getType() == CosObject.t_String)
                {
                    ((CosString)val).setIsEncrypted(encState);
                    ((CosString)val).setToEncrypt(encState);
                }
                else if (val.getType() == CosObject.t_Stream)
                {
                    ((CosStream)val).setDecryptOnRead(encState);
                    ((CosStream)val).setEncryptOnWrite(encState);
                }
                else if (val.getType() == CosObject.t_Dictionary)
                    ((CosDictionary)val).setEncryptionState(encState);
                else if (val.getType() == CosObject.t_Array)
                    ((CosArray)val).setEncryptionState(encState);
            }
        }
        catch (IOException e)
        {
            throw new PDFIOException(e);
        }
        finally
        {
            if (outer)
                encStateVisited.remove();
        }
    }
    
    
    ///////////////////////////////////////////////
    //        Accessors and Mutators           //
    /////////////////////////////////////////////
    /// @see java.util.Map#get
    /// @exception PDFCosParseException in case of inconsitencies
    ///            in the way the CosDocument is represented in
    ///            memory
    /// @exception PDFIOException in case of I/O and system errors
    /// @exception PDFSecurityException in case of security and
    ///            authorization failures
    ///
    public /* CosObject */ CosObject get(ASName ikey) throws PDFCosParseException,
            PDFIOException, PDFSecurityException
    {
        CosObject result = null;
        try
        {
            // The repair list takes precedence; the stored entry is used only when it has no value
            // for this key.
            if (repaired) {
                result = getDocument().getFromRepairList(getObjNum(), ikey);
            }
            if (result == null) {
                result = entries.get(ikey);
            }
            // A missing key yields null. A reference is resolved, so callers receive the target
            // object rather than the reference.
            if (result instanceof CosObjectRef)
            {
            	result = getDocument().resolveObjectRef((CosObjectRef)result);
            }
        }
        catch (IOException e)
        {
            throw new PDFIOException(e);
        }
        catch (PDFSecurityException e)
        {
        	// handleSecurityException throws on every path, so get never returns normally after a
        	// security failure.
        	handleSecurityException(e);
        }
        return result;
    }

    /// Returns the CosObjectRef that refers to the CosObject
    /// identified by <code class="input">ASName</code>
    /// key in this dictionary.
    /// <p>
    /// @param key key of the object in this dictionary for which
    ///        the reference is to be returned.
    /// @return CosObjectRef for the object
    ///
    CosObjectRef getRef(ASName ikey)
    {
        // Reads the raw entry without resolving it. Returns null both for a missing key and for a
        // direct value.
        CosObject result = entries.get(ikey);
        return result instanceof CosObjectRef ? (CosObjectRef)result : null;
    }

    /// Returns the CosObject type of the requested object without
    /// resolving and decrypting it (as the method get() does). If
    /// no entry exists for the <code class="input">ASName</code>
    /// key, 9 (undefined) is returned; a null entry yields 0.
    ///
    public int /* CosObjEnum */ getType(ASName ikey)
    {
        if (!entries.containsKey(ikey))
            return t_KeyAbsent;

        CosObject val = entries.get(ikey);
        return val == null ? t_Null : val.getType();
    }
    
    
    
    /// Returns the specified object as an ASName.
    ///
    /// @param ikey key
    /// @return ASName object corresponding to ikey
    /// @exception PDFCosParseException in case of inconsitencies
    ///            in the way the CosDocument is represented in
    ///            memory
    /// @exception PDFIOException in case of I/O and system errors
    /// @exception PDFSecurityException in case of security and
    ///            authorization failures
    ///
    public ASName getName(ASName ikey) throws PDFCosParseException,
            PDFIOException, PDFSecurityException
    {
        CosObject obj = get(ikey);
        // A missing key yields null rather than a default; the other typed getters behave the same
        // way.
        return obj == null ? null : obj.nameValue();
    }
    
    
    
    /// Returns the specified object as a boolean.
    ///
    /// @param ikey key
    /// @return boolean object corresponding to ikey
    /// @exception PDFCosParseException in case of inconsitencies
    ///            in the way the CosDocument is represented in
    ///            memory
    /// @exception PDFIOException in case of I/O and system errors
    /// @exception PDFSecurityException in case of security and
    ///            authorization failures
    ///
    public Boolean getBoolean(ASName ikey) throws PDFCosParseException,
        PDFIOException, PDFSecurityException
    {
        CosObject obj = get(ikey);
        return obj == null ? null : (obj.booleanValue() ? Boolean.TRUE
                : Boolean.FALSE);
    }
    
    
    
    /// Returns the specified object as a double.
    ///
    /// @param ikey key
    /// @return Double object corresponding to ikey
    /// @exception PDFCosParseException in case of inconsitencies
    ///            in the way the CosDocument is represented in
    ///            memory
    /// @exception PDFIOException in case of I/O and system errors
    /// @exception PDFSecurityException in case of security and
    ///            authorization failures
    ///
    public Double getDouble(ASName ikey) throws PDFCosParseException,
            PDFIOException, PDFSecurityException
    {
        CosObject obj = get(ikey);
        return obj == null ? null : new Double(obj.doubleValue());
    }
    
    
    
    /// Returns the specified object as an integer.
    ///
    /// @param ikey key
    /// @return Integer object corresponding to ikey
    /// @exception PDFCosParseException in case of inconsitencies
    ///            in the way the CosDocument is represented in
    ///            memory
    /// @exception PDFIOException in case of I/O and system errors
    /// @exception PDFSecurityException in case of security and
    ///            authorization failures
    ///
    public Integer getInt(ASName ikey) throws PDFCosParseException,
            PDFIOException, PDFSecurityException
    {
        CosObject obj = get(ikey);
        return obj == null ? null : Integer.valueOf(obj.intValue());
    }
    
    
    
    /// Returns the specified object as a long.
    ///
    /// @param ikey key
    /// @return Long object corresponding to ikey
    /// @exception PDFCosParseException in case of inconsitencies
    ///            in the way the CosDocument is represented in
    ///            memory
    /// @exception PDFIOException in case of I/O and system errors
    /// @exception PDFSecurityException in case of security and
    ///            authorization failures
    ///
    public Long getLong(ASName ikey) throws PDFCosParseException,
            PDFIOException, PDFSecurityException
    {
        CosObject obj = get(ikey);
        return obj == null ? null : Long.valueOf(obj.longValue());
    }
    
    
    
    /// Returns the specified object as an ASString object.
    ///
    /// @param ikey key
    /// @return ASString object corresponding to <code class="input">
    /// ikey</code>
    /// @exception PDFCosParseException in case of inconsitencies
    ///            in the way the CosDocument is represented in
    ///            memory
    /// @exception PDFIOException in case of I/O and system errors
    /// @exception PDFSecurityException in case of security and
    ///            authorization failures
    ///
    public ASString getString(ASName ikey)
    		throws PDFCosParseException, PDFIOException, PDFSecurityException
    {
        CosObject obj = get(ikey);
        return obj == null ? null : obj.stringValue();
    }
    
    
    
    /// Returns the specified object as a CosString object.
    ///
    /// @param ikey key
    /// @return CosString object corresponding to <code class="input">ikey
    /// </code>
    /// @exception PDFCosParseException in case of inconsitencies
    ///            in the way the CosDocument is represented in
    ///            memory
    /// @exception PDFIOException in case of I/O and system errors
    /// @exception PDFSecurityException in case of security and
    ///            authorization failures
    ///
    public CosString getCosString(ASName ikey) throws PDFCosParseException,
            PDFIOException, PDFSecurityException
    {
        CosObject obj = get(ikey);
        // A CosNull value maps to null. Any other value that is not a CosString raises
        // ClassCastException.
        return obj == null || obj instanceof CosNull ? null
                : (CosString) get(ikey);
    }
    
    
    
    
    /// Returns the specified object as a CosArray object.
    ///
    /// @param ikey key
    /// @return CosArray object corresponding to <code class="input">ikey
    /// </code>
    /// @exception PDFCosParseException in case of inconsitencies
    ///            in the way the CosDocument is represented in
    ///            memory
    /// @exception PDFIOException in case of I/O and system errors
    /// @exception PDFSecurityException in case of security and
    ///            authorization failures
    ///
    public CosArray getCosArray(ASName ikey) throws PDFCosParseException,
           PDFIOException, PDFSecurityException
    {
        CosObject obj = get(ikey);
        return obj == null || obj instanceof CosNull ? null
                : (CosArray) get(ikey);
    }
    
    
    
    /// Returns the specified object as a CosDictionary object.
    ///
    /// @param ikey key
    /// @return CosDictionary object corresponding to <code class="input">ikey
    /// </code>
    /// @exception PDFCosParseException in case of inconsitencies
    ///            in the way the CosDocument is represented in
    ///            memory
    /// @exception PDFIOException in case of I/O and system errors
    /// @exception PDFSecurityException in case of security and
    ///            authorization failures
    ///
    public CosDictionary getCosDictionary(ASName ikey)
         throws PDFCosParseException, PDFIOException, PDFSecurityException
    {
        CosObject obj = get(ikey);
        return obj == null || obj instanceof CosNull ? null
                : (CosDictionary) get(ikey);
    }
    
    
    
    /// Returns the specified object as a CosStream object.
    ///
    /// @param ikey key
    /// @return CosStream object corresponding to <code class="input">ikey
    /// </code>
    /// @exception PDFCosParseException in case of inconsitencies
    ///            in the way the CosDocument is represented in
    ///            memory
    /// @exception PDFIOException in case of I/O and system errors
    /// @exception PDFSecurityException in case of security and
    ///            authorization failures
    ///
    public CosStream getCosStream(ASName ikey) throws PDFCosParseException,
           PDFIOException, PDFSecurityException
    {
        CosObject obj = get(ikey);
        return obj == null || obj instanceof CosNull ? null
                : (CosStream) get(ikey);
    }
    
    
    
    /// Returns the decoded stream object from CosStream object at
    /// ikey.
    ///
    /// @param ikey key
    /// @return InputByteStream
    /// @exception PDFCosParseException in case of inconsitencies
    ///            in the way the CosDocument is represented in
    ///            memory
    /// @exception PDFIOException in case of I/O and system errors
    /// @exception PDFSecurityException in case of security and
    ///            authorization failures
    ///
    public InputByteStream getStream(ASName ikey) throws PDFCosParseException,
           PDFIOException, PDFSecurityException
    {
        CosObject val = get(ikey);
        // Unlike getCosStream, a CosNull value is not mapped to null here. Any value that is not a
        // stream raises ClassCastException.
        return val == null ? null
                : ((CosStream) val).getStreamDecoded();
    }
    
    
    
    /// Marks this dictionary as repaired and registers the repaired
    /// value for the key with the document.
    ///
    /// @param ikey key
    /// @param val repaired value for ikey
    ///
    public void setRepairedValue(ASName ikey, CosObject val)
    {
        // The stored entry is left unchanged. get and writeTo read the repaired value from the
        // document from now on.
        repaired = true;
        getDocument().addToRepairList(this, ikey, val);
    }
    
    
    
    /// @see java.util.Map#put
    ///
    /// @param ikey key
    /// @param val CosObject corresponding to ikey
    /// @return CosObject object corresponding to <code class="input">ikey
    /// </code>
    /// @exception PDFCosParseException in case of inconsitencies
    ///            in the way the CosDocument is represented in
    ///            memory
    /// @exception PDFIOException in case of I/O and system errors
    /// @exception PDFSecurityException in case of security and
    ///            authorization failures
    ///
    public CosObject put(ASName ikey, CosObject val)
            throws PDFCosParseException, PDFIOException, PDFSecurityException
    {
    	try{
            // Objects from another document are rejected before any state changes.
            if (getDocument() != val.getDocument())
                throw new PDFCosParseException("Object and container "
                                        + "must be in same document");
            if (val.isIndirect())
            {
                // Indirect values are always stored as CosObjectRef, and get resolves them on
                // read.
                if (!(val instanceof CosObjectRef))
                    val = getDocument().getObjectRef(val.getObjectInfo());
                entries.put(ikey, val);     // store reference
            }
            else
            {
                // Direct children point to the nearest indirect container. That is this dictionary
                // when it is indirect, otherwise this dictionary's own parent, which may be null.
                CosContainer parent = isIndirect() ? this : mParentObj;
                if (val instanceof CosContainer)
                {
                    // A direct container that already has a parent is copied, so one direct object
                    // never sits under two parents. Marking its single owner dirty then covers
                    // every change to it.
                    if (((CosContainer)val).getParentObj() != null)
                    {
                        if (val instanceof CosArray)
                            val = ((CosArray)val).deepCopy();
                        else
                            val = ((CosDictionary)val).copy();
                    }
                    ((CosContainer)val).setParentObj(parent);
                } else if (val instanceof CosString) {
                    if (((CosString) val).getContainer() != null)
                        val = ((CosString)val).makeDirectCopy();
                    ((CosString)val).setContainer(parent);
                }
                entries.put(ikey, val);
            }
            // Changes are recorded on this object when it is indirect, otherwise on the enclosing
            // indirect container. A direct dictionary with no parent marks nothing.
            if (isIndirect())
                getObjectInfo().markDirty();
            else if (mParentObj != null)
                mParentObj.getObjectInfo().markDirty();
            // Returns the object actually stored, which may be a reference, a copy or val itself.
            // It is not the previous value, as Map.put would return.
            return val;
        }
        catch (IOException e)
        {
            throw new PDFIOException(e);
        }
    }
    
    
    
    /// @see CosDictionary#put
    ///
    /// @param ikey key
    /// @param val ASName corresponding to ikey
    /// @return CosObject object corresponding to <code class="input">ikey
    /// </code>
    /// @exception PDFCosParseException in case of inconsitencies
    ///            in the way the CosDocument is represented in
    ///            memory
    /// @exception PDFIOException in case of I/O and system errors
    /// @exception PDFSecurityException in case of security and
    ///            authorization failures
    ///
    public CosObject put(ASName ikey, ASName val) throws PDFCosParseException,
            PDFIOException, PDFSecurityException
    {
        return put(ikey, getDocument().createCosName(val));
    }
    
    
    
    /// @see CosDictionary#put
    ///
    /// @param ikey key
    /// @param val boolean corresponding to ikey
    /// @return CosObject object corresponding to <code class="input">ikey
    /// </code>
    /// @exception PDFCosParseException in case of inconsitencies
    ///            in the way the CosDocument is represented in
    ///            memory
    /// @exception PDFIOException in case of I/O and system errors
    /// @exception PDFSecurityException in case of security and
    ///            authorization failures
    ///
    public CosObject put(ASName ikey, boolean val) 
    		throws PDFCosParseException, PDFIOException, PDFSecurityException
    {
        return put(ikey, getDocument().createCosBoolean(val));
    }
    
    
    
    /// @see CosDictionary#put
    ///
    /// @param ikey key
    /// @param val double corresponding to ikey
    /// @return CosObject object corresponding to <code class="input">ikey
    /// </code>
    /// @exception PDFCosParseException in case of inconsitencies
    ///            in the way the CosDocument is represented in
    ///            memory
    /// @exception PDFIOException in case of I/O and system errors
    /// @exception PDFSecurityException in case of security and
    ///            authorization failures
    ///
    public CosObject put(ASName ikey, double val)
    		throws PDFCosParseException, PDFIOException, PDFSecurityException
    {
        return put(ikey, getDocument().createCosNumeric(val));
    }
    
    
    
    /// @see CosDictionary#put
    ///
    /// @param ikey key
    /// @param val long corresponding to ikey
    /// @return CosObject object corresponding to <code class="input">ikey
    /// </code>
    /// @exception PDFCosParseException in case of inconsitencies
    ///            in the way the CosDocument is represented in
    ///            memory
    /// @exception PDFIOException in case of I/O and system errors
    /// @exception PDFSecurityException in case of security and
    ///            authorization failures
    ///
    public CosObject put(ASName ikey, long val)
    		throws PDFCosParseException, PDFIOException, PDFSecurityException
    {
        return put(ikey, getDocument().createCosNumeric(val));
    }
    
    
    
    /// @see CosDictionary#put
    ///
    /// @param ikey key
    /// @param val integer corresponding to ikey
    /// @return CosObject object corresponding to <code class="input">ikey
    /// </code>
    /// @exception PDFCosParseException in case of inconsitencies
    ///            in the way the CosDocument is represented in
    ///            memory
    /// @exception PDFIOException in case of I/O and system errors
    /// @exception PDFSecurityException in case of security and
    ///            authorization failures
    ///
    public CosObject put(ASName ikey, int val)
    		throws PDFCosParseException, PDFIOException, PDFSecurityException
    {
        return put(ikey, getDocument().createCosNumeric(val));
    }
    
    
    
    /// @see CosDictionary#put
    ///
    /// @param ikey key
    /// @param val ASString corresponding to ikey
    /// @return CosObject object corresponding to <code class="input">ikey
    /// </code>
    /// @exception PDFCosParseException in case of inconsitencies
    ///            in the way the CosDocument is represented in
    ///            memory
    /// @exception PDFIOException in case of I/O and system errors
    /// @exception PDFSecurityException in case of security and
    ///            authorization failures
    ///
    public CosObject put(ASName ikey, ASString val)
    		throws PDFCosParseException, PDFIOException, PDFSecurityException
    {
        CosString cstring = getDocument().createCosString(val);
        cstring.setContainer(isIndirect() ? this : mParentObj);
        return put(ikey, cstring);
    }
    
    
    
    /// Takes a string <code class="input">val</code> as content for a
    /// new CosName object and then calls put
    ///
    /// @param ikey key
    /// @param val String corresponding to ikey
    /// @return CosObject object corresponding to <code class="input">ikey
    /// </code>
    /// @exception PDFCosParseException in case of inconsitencies
    ///            in the way the CosDocument is represented in
    ///            memory
    /// @exception PDFIOException in case of I/O and system errors
    /// @exception PDFSecurityException in case of security and
    ///            authorization failures
    ///
    public CosObject put(ASName ikey, String val) throws PDFCosParseException,
           PDFIOException, PDFSecurityException
    {
        return put(ikey, getDocument().createCosName(ASName.create(val)));
    }
    
    
    
    /// Takes an array of doubles <code class="input">vals</code> as content
    /// for a new CosArray object and then calls put on the
    /// key paired to it.
    ///
    /// @param ikey key
    /// @param vals double[]
    /// @return CosObject object corresponding to <code class="input">ikey
    /// </code>
    /// @exception PDFCosParseException in case of inconsitencies
    ///            in the way the CosDocument is represented in
    ///            memory
    /// @exception PDFIOException in case of I/O and system errors
    /// @exception PDFSecurityException in case of security and
    ///            authorization failures
    ///
    public CosObject put(ASName ikey, double[] vals)
    		throws PDFCosParseException, PDFIOException, PDFSecurityException
    {
        CosArray array = getDocument().createCosArray(CosObject.DIRECT);
        // An empty input array stores an empty CosArray under the key.
        for (int i = 0; i < vals.length; i++)
            array.addDouble(vals[i]);
        return put(ikey, array);
    }
    
    
    
    /// Takes an array of longs <code class="input">vals</code> as content
    /// for a new CosArray object and then calls put on the
    /// key paired to it.
    ///
    /// @param ikey key
    /// @param vals long[]
    /// @return CosObject object corresponding to <code class="input">ikey
    /// </code>
    /// @exception PDFCosParseException in case of inconsitencies
    ///            in the way the CosDocument is represented in
    ///            memory
    /// @exception PDFIOException in case of I/O and system errors
    /// @exception PDFSecurityException in case of security and
    ///            authorization failures
    ///
    public CosObject put(ASName ikey, long[] vals)
    		throws PDFCosParseException, PDFIOException, PDFSecurityException
    {
        CosArray array = getDocument().createCosArray(CosObject.DIRECT);
        for (int i = 0; i < vals.length; i++)
            array.addLong(vals[i]);
        return put(ikey, array);
    }
    
    
    
    /// Takes an array of ASName <code class="input">vals</code> as content
    /// for a new CosArray object and then calls put on the
    /// key paired to it.
    ///
    /// @param ikey key
    /// @param vals ASName[]
    /// @return CosObject object corresponding to <code class="input">ikey
    /// </code>
    /// @exception PDFCosParseException in case of inconsitencies
    ///            in the way the CosDocument is represented in
    ///            memory
    /// @exception PDFIOException in case of I/O and system errors
    /// @exception PDFSecurityException in case of security and
    ///            authorization failures
    ///
    public CosObject put(ASName ikey, ASName[] vals)
    		throws PDFCosParseException, PDFIOException, PDFSecurityException
    {
        CosArray array = getDocument().createCosArray(CosObject.DIRECT);
        for (int i = 0; i < vals.length; i++)
            array.addName(vals[i]);
        return put(ikey, array);
    }
    
    
    
    /// Takes an array of integers <code class="input">vals</code> as content
    /// for a new CosArray object and then calls put on the
    /// key paired to it.
    ///
    /// @param ikey key
    /// @param vals int[]
    /// @return CosObject object corresponding to <code class="input">ikey
    /// </code>
    /// @exception PDFCosParseException in case of inconsitencies
    ///            in the way the CosDocument is represented in
    ///            memory
    /// @exception PDFIOException in case of I/O and system errors
    /// @exception PDFSecurityException in case of security and
    ///            authorization failures
    ///
    public CosObject put(ASName ikey, int[] vals)
    		throws PDFCosParseException, PDFIOException, PDFSecurityException
    {
        CosArray array = getDocument().createCosArray(CosObject.DIRECT);
        for (int i = 0; i < vals.length; i++)
            array.addInt(vals[i]);
        return put(ikey, array);
    }
    
    
    
    /// Takes an array of strings <code class="input">vals</code> as content
    /// for a new CosArray object and then calls put on the
    /// key paired to it.
    ///
    /// @param ikey key
    /// @param vals String[]
    /// @return CosObject object corresponding to <code class="input">ikey
    /// </code>
    /// @exception PDFCosParseException in case of inconsitencies
    ///            in the way the CosDocument is represented in
    ///            memory
    /// @exception PDFIOException in case of I/O and system errors
    /// @exception PDFSecurityException in case of security and
    ///            authorization failures
    ///
    public CosObject put(ASName ikey, String[] vals)
    		throws PDFCosParseException, PDFIOException, PDFSecurityException
    {
        CosArray array = getDocument().createCosArray(CosObject.DIRECT);
        array.setParentObj(isIndirect() ? this : mParentObj);
        for (int i = 0; i < vals.length; i++)
            array.addName(ASName.create(vals[i]));
        return put(ikey, array);
    }
    
    
    
    /// Takes an array of boolean <code class="input">vals</code> as content
    /// for a new CosArray object and then calls put on the
    /// key paired to it.
    ///
    /// @param ikey key
    /// @param vals boolean[]
    /// @return CosObject object corresponding to <code class="input">ikey
    /// </code>
    /// @exception PDFCosParseException in case of inconsitencies
    ///            in the way the CosDocument is represented in
    ///            memory
    /// @exception PDFIOException in case of I/O and system errors
    /// @exception PDFSecurityException in case of security and
    ///            authorization failures
    ///
    public CosObject put(ASName ikey, boolean[] vals)
    		throws PDFCosParseException, PDFIOException, PDFSecurityException
    {
        CosArray array = getDocument().createCosArray(CosObject.DIRECT);
        for (int i = 0; i < vals.length; i++)
            array.addBoolean(vals[i]);
        return put(ikey, array);
    }
    
    
    
    /// Removes all of the mappings from this dictionary.
    ///
    /// @exception PDFCosParseException in case of inconsitencies
    ///            in the way the CosDocument is represented in
    ///            memory
    /// @exception PDFIOException in case of I/O and system errors
    /// @exception PDFSecurityException in case of security and
    ///            authorization failures
    ///
    public void clear() throws PDFCosParseException, PDFIOException,
          PDFSecurityException
    {
    	try{
            if (entries.isEmpty())
                return;     // avoid dirtying needlessly
            entries.clear();
            if (isIndirect())
                getObjectInfo().markDirty();
            else if (mParentObj != null)
                mParentObj.getObjectInfo().markDirty();
        }
    	catch (IOException e)
        {
            throw new PDFIOException(e);
        }
    }
    
    
    
    /// Removes the mapping for this key from this dictionary if present.
    ///
    /// @param ikey key
    /// @return The previous value associated with <code class="input">ikey
    /// </code>, or <code class="varname">null</code>
    /// if there is no mapping for <code class="input">ikey</code>
    /// @exception PDFCosParseException in case of inconsitencies
    ///            in the way the CosDocument is represented in
    ///            memory
    /// @exception PDFIOException in case of I/O and system errors
    /// @exception PDFSecurityException in case of security and
    ///            authorization failures
    ///
    public CosObject remove(ASName ikey) throws PDFCosParseException,
    			PDFIOException, PDFSecurityException
    {
    	try{
            // A stored reference is resolved, so the caller gets the removed object rather than
            // the reference. Nothing is marked dirty when the key was absent.
            CosObject val = entries.remove(ikey);
            if (val != null)
            {
                if (val instanceof CosObjectRef)
                	val = getDocument().resolveObjectRef((CosObjectRef)val);
                if (isIndirect())
                    getObjectInfo().markDirty();
                else if (mParentObj != null)
                    mParentObj.getObjectInfo().markDirty();
            }
            return val;
        }
    	catch (IOException e)
        {
            throw new PDFIOException(e);
        }
    }
    
    
    
    /// @see CosDictionary#keySet
    public Set<ASName> keySet() { return entries.keySet(); }

    /**
     * Live entry set of stored values, with references left unresolved.
     */
    Set<Map.Entry<ASName, CosObject>> getEntries() { return entries.entrySet(); }
    
    /// @see CosDictionary#keyIterator
    public Iterator<ASName> keyIterator()
    {
        // Live iterator over the stored keys. A key removed through it bypasses remove, so nothing
        // is marked dirty.
        return entries.keySet().iterator();
    }

    @Override
	public CosContainerValuesIterator getValuesIterator()
    {
        // The entry set is copied to an array, so keys added or removed after this call do not
        // change which entries the iterator visits.
        Map.Entry[] mapArray = new Map.Entry[size()];
        mapArray = entries.entrySet().toArray(mapArray);
        return new CosDictionaryValuesIterator(mapArray);
    }
    
    /// @see java.util.Map.values
    public List<CosObject> values()
    {
        // A snapshot list of the stored values. They are unresolved, so the list may hold
        // CosObjectRef entries.
        return new ArrayList<CosObject>(entries.values());
    }
    
    
    
    /// Returns the value of this dictionary as a generic Object:
    /// a map from the key strings to the values of the entries.
    ///
    /// @return an Object representing the value of this object
    /// @exception PDFCosParseException in case of inconsistencies
    ///            in the way the CosDocument is represented in
    ///            memory
    /// @exception PDFIOException in case of I/O and system errors
    /// @exception PDFSecurityException in case of security and
    ///            authorization failures
    ///
    @Override
	public Object getValue() throws PDFCosParseException, PDFIOException,
		 PDFSecurityException
    {
        // LinkedHashMap keeps the dictionary's iteration order. Keys become strings via
        // asString(true), and values are resolved through get.
        Map result = new LinkedHashMap();
        // A dictionary reached again while its own map is being built yields that same map, so
        // reference cycles end.
        IdentityHashMap<CosDictionary, Map> inProgress = valueInProgress.get();
        boolean outer = inProgress == null;
        if (outer)
        {
            inProgress = new IdentityHashMap<CosDictionary, Map>();
            valueInProgress.set(inProgress);
        }
        Map pending = inProgress.get(this);
        if (pending != null)
            return pending;
        inProgress.put(this, result);
        try
        {
            if (entries != null)
            {
                CosObject val;
                ASName key;
                for (Iterator<ASName> iter = keyIterator(); iter.hasNext();)
                {
                    key = iter.next();
                    val = get(key);
                    result.put(key.asString(true), val.getValue());
                }
            }
        }
        finally
        {
            inProgress.remove(this);
            if (outer)
                valueInProgress.remove();
        }
        return result;
    }


    /// Returns the key whose associated object is
    /// <code class="input">obj</code>.
    ///
    /// @param obj the CosObject whose key is being sought
    /// @return the ASName object under whose mapping this CosObject
    /// <code class="input">obj</code> can be retrieved
    /// @exception PDFCosParseException in case of inconsistencies
    ///            in the way the CosDocument is represented in
    ///            memory
    /// @exception PDFIOException in case of I/O and system errors
    /// @exception PDFSecurityException in case of security and
    ///            authorization failures
    ///
    public ASName getKeyForValue(CosObject obj) throws PDFCosParseException,
            PDFIOException, PDFSecurityException
    {
    	try{
            CosObject val;
            for (Iterator<Map.Entry<ASName,CosObject>> iter = entries
                    .entrySet().iterator(); iter.hasNext();)
            {
                Map.Entry<ASName,CosObject> entry = iter.next();
		        // Values are compared by identity after resolving references. The first matching
		        // key in iteration order is returned, or null if none matches.
		        val = entry.getValue();
		        if (val instanceof CosObjectRef)
            		val = getDocument().resolveObjectRef((CosObjectRef)val);
		        if (obj == val)
		            return entry.getKey();
            }
        }
    	catch (IOException e)
        {
            throw new PDFIOException(e);
        }
        return null;
    }
    
    
    
    
    ///////////////////////////////////////////////
    //           Misc public methods           //
    /////////////////////////////////////////////
    /// Writes this object and all its subobjects to the output stream.
    ///
    /// @param os_p the output stream
    /// @exception PDFCosParseException in case of inconsistencies
    ///            in the way the CosDocument is represented in
    ///            memory
    /// @exception java.io.IOException in case of I/O and system
    ///            errors (other than those related to tokens,
    ///            files etc.)
    /// @exception PDFSecurityException in case of security and
    ///            authorization failures
    /// @exception PDFIOException in case of I/O and system errors
    ///            related to tokens, file structure etc.
    ///
    
    @Override
    void writeTo(OutputByteStream os_p, boolean encrypt, boolean compress)
            throws PDFCosParseException, IOException, PDFSecurityException,
            PDFIOException
    {
        os_p.write('<');
        os_p.write('<');
        CosObject val;
        for (Iterator<Map.Entry<ASName,CosObject>> iter = entries
                .entrySet().iterator(); iter.hasNext();)
        {
            Map.Entry<ASName,CosObject> entry = iter.next();
            entry.getKey().write(os_p);
            // Once repaired, values are read through get, so values from the repair list replace
            // the stored ones in the output.
            val = repaired ? get(entry.getKey())
                    : entry.getValue();
            // A name token runs into a following token unless a delimiter separates them.
            // References, booleans, numbers and null begin with regular characters, so they get a
            // leading space. Strings, names, arrays and dictionaries start with a delimiter and
            // are written directly.
            if (val.isIndirect() || val instanceof CosBoolean
                || val instanceof CosNumeric || val instanceof CosNull)
                os_p.write(' ');
            val.writeTo(os_p, encrypt, compress);
        }
        os_p.write('>');
        os_p.write('>');
    }

    //////////////////////////////////////////////
    //         Overriden Object methods        //
    ////////////////////////////////////////////
    /// Returns true if the CosObjects are equal. The CosObject is
    /// equal to current object if the type is same and (for
    /// indirect objects) they are references to the same object in
    /// the same document, (for direct objects) the values are equal.
    /// <p>
    ///
    /// @param obj the CosObject with which this object is being
    ///        compared
    /// @return true if the two dictionaries have the same
    ///         entries
    ///
    
    @Override
	public boolean equals(CosObject obj)
    {
        // A fresh map per top-level call, so cycle tracking never carries over between
        // comparisons.
        return collectObjectPairs(obj, new HashMap<Integer, HashSet<Integer>>());
    }


    /// Recursive comparison behind equals(CosObject obj); processed
    /// records the object pairs already being compared.
    ///
    @Override
    boolean collectObjectPairs(CosObject left, HashMap<Integer, HashSet<Integer>> processed)
    {
    	// Dictionaries from different documents never compare equal, even with identical entries.
    	if (!(left instanceof CosDictionary && left.getDocument() == getDocument()))
            return false;
        if (left == this)
            return true;
        // The processed map records object pairs already being compared. When this pair was seen
        // before, true is returned so that cyclic references end the recursion instead of looping.
        // The result then rests on the entries still being compared.
        if (!addCosObjectPair(left.getObjNum(), processed))
            return true;
        CosDictionary rdict = (CosDictionary)left;
        Iterator<Map.Entry<ASName,CosObject>> liter, riter;
        liter = entries.entrySet().iterator();
        riter = rdict.entries.entrySet().iterator();
        // Only values that are not CosNull are counted, so a key mapped to null counts the same as
        // a missing key. Left values are resolved through get, while right values are counted as
        // stored.
        int larsz = 0, rarsz = 0;
        List<ASName> recOp = new ArrayList<ASName>();

        try{
            // Scalars are compared in the first pass and fail fast. Containers are only collected,
            // and are compared after the counts match.
            ASName key = null;
            //calculate the size of the 2 dictionaries
            while (liter.hasNext())
            {
                key = liter.next().getKey();
                CosObject obj = get(key);
                if(!(obj instanceof CosNull))
                {
                    larsz++;
                    if (obj instanceof CosScalar)
                    {
                        if (!obj.equals(rdict.get(key)))
                            return false;
                    }
                    else
                    {
                        //add to the list of containers
                        recOp.add(key);
                    }
                }
            }
            while (riter.hasNext())
            {
                CosObject obj = riter.next().getValue();
                if(!(obj instanceof CosNull))
                {
                    rarsz++;
                }
            }
            if (larsz != rarsz)
                return false;
            else
            {
                for (Iterator<ASName> iter = recOp.iterator(); iter.hasNext();)
                {
                    ASName curKey = iter.next();
                    CosContainer cont = (CosContainer)get(curKey);
                    CosObject par = rdict.get(curKey);
                    if(!cont.collectObjectPairs(par, processed))
                        return false;

                }
                //Only if all the entries in the containers and all the
                //scalars are equal, are these dictionaries equal
                return true;
            }
        }
        catch(Exception e)
        {
            // equals cannot throw checked exceptions, so any failure while resolving entries
            // surfaces as an unchecked exception naming both object numbers.
            throw new RuntimeException("problem occured while equating " + left.getObjNum() + " with " + getObjNum(), e);
        }
    }


    /**
     * Get the value of the specified key in this dictionary or
     * the value of the corresponding key in the specified parent dictionary,
     * as defined by the attribute inheritance, whichever exists.
     * 
     * @param preferredkey the preferred key
     * @param parentkey the parent key
     * @return the preferred field's value or the parent's value,
     * according to the inheritance, or null if none of them is present
     * @throws PDFCosParseException
     * @throws PDFIOException
     * @throws PDFSecurityException
     */
    public CosObject getInheritable(ASName preferredkey, ASName parentkey) throws PDFCosParseException, PDFIOException, PDFSecurityException
    {
        // A missing or CosNull entry falls back to the dictionary under parentkey, which searches
        // preferredkey again, recursively. For example, with parentkey /Parent, a key absent here
        // and in the parent is read from the grandparent. When no level has it, the result is what
        // this level held: null or CosNull.
        CosObject result = get(preferredkey);
        if (result == null || result instanceof CosNull)
        {
            CosObject parent = get(parentkey);
            if (parent instanceof CosDictionary)
            	result = ((CosDictionary) parent).getInheritable(preferredkey, parentkey);
        }
        return result;
    }



    /**
     * @return <code class="input">ASName</code>matching the value of the key /Type<br>
     * <code class="input">null</code> if the Type field is missing or not an ASName object.
     * @throws PDFCosParseException in case of inconsistencies in the way the CosDocument is represented in memory
     * @throws PDFIOException in case of I/O and system errors
     * @throws PDFSecurityException in case of security and  authorization failures
     */
    public ASName getTypeName() throws PDFCosParseException, PDFIOException, PDFSecurityException{
    	final ASName TYPE_KEY = ASName.k_Type;
    	// The type code is checked on the raw entry before get, so a /Type that is not a name
    	// yields null instead of being converted.
    	ASName type = null;
    	List<ASName> keys = getKeys();
    	// 3: name type
    	if (keys.contains(TYPE_KEY) && (this.getType(TYPE_KEY) == CosObject.t_Name))
    	    type = getName(TYPE_KEY);
    	return type;	
    }


    /**
     * @return <code class="input">ASName</code> matching the key<br>
     * /SubType<br>
     * in case it is missing<br>
     * /Subtype<br>
     * <code class="input">null</code> if the SubType field is missing or not an ASName object.
     * @throws PDFCosParseException in case of inconsistencies in the way the CosDocument is represented in memory
     * @throws PDFIOException in case of I/O and system errors
     * @throws PDFSecurityException in case of security and  authorization failures
     */
    public ASName getSubTypeName() throws PDFCosParseException, PDFIOException, PDFSecurityException{
    	final ASName SUBTYPE_KEY1 = ASName.k_SubType;
        final ASName SUBTYPE_KEY2 = ASName.k_Subtype;
        ASName result = null;
        List<ASName> keys = getKeys();
        // 3: name type
        if( keys.contains(SUBTYPE_KEY1) ){
        	if( this.getType(SUBTYPE_KEY1) == CosObject.t_Name )
        		result = getName(SUBTYPE_KEY1);
        } else if( keys.contains(SUBTYPE_KEY2) ){
        	if( this.getType(SUBTYPE_KEY2) == CosObject.t_Name )
        		result = getName(SUBTYPE_KEY2);
        }
        return result;
    }

    /**
     * Throws the exception given as parameter if the encryption used is not password protected, otherwise it throws a PDFSecurityException stating that a password is required.
     * 
     * @param e The exception that will be thrown if the encryption is not password protected
     * @throws PDFSecurityException The exception that will contain an error message describing that a password is required
     */
    private void handleSecurityException(PDFSecurityException e) throws PDFSecurityException{
    	try{
    		// Every path ends in a throw. The new exceptions carry the cause of e, not e itself.
    		PDFEncryption encryption = PDFEncryption.getInstance(this.getDocument().getEncryption().getEncryption());
    		// An encrypted, password-protected document reports a missing password
    		if( this.getDocument().isEncrypted() && encryption.getEncryptionType() == PDFEncryptionType.Password ){
    			throw new PDFSecurityException("Document requires a password, but none was provided", e.getCause());//$NON-NLS-1$
    		} else {
    			throw e;
    		}
    	} catch (PDFInvalidDocumentException ide){
    		throw new PDFSecurityException("Encountered security exception, but could not determine encryption type", e.getCause());//$NON-NLS-1$
    	} catch (PDFIOException ioe){
    		throw new PDFSecurityException("Encountered security exception, but could not determine encryption type", e.getCause());//$NON-NLS-1$
    	} 
    }

}
