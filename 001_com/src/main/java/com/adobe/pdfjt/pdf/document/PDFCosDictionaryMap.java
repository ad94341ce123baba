/*
 * Presents a PDF dictionary as a java.util.Map from ASName keys to typed values, where a subclass
 * decides through itemInstantiator how each raw CosObject becomes a V. Every operation reads or
 * writes the dictionary from getCosDictionary() live, so the map, its entry set and its values
 * view share that one dictionary's state and hold no copies. Reads convert values on each access,
 * while writes go through put, which stores value.getPDFCosObject() with setDictionaryValue.
 * Depending on the method, a checked PDFException ends up as null, false, no action, a
 * PDFRuntimeException or an IllegalArgumentException.
 */
package com.adobe.pdfjt.pdf.document;

import com.adobe.pdfjt.core.cos.CosContainerValuesIterator;
import com.adobe.pdfjt.core.cos.CosObject;
import com.adobe.pdfjt.core.exceptions.PDFCosParseException;
import com.adobe.pdfjt.core.exceptions.PDFException;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidParameterException;
import com.adobe.pdfjt.core.exceptions.PDFRuntimeException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.types.ASName;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Set;

abstract public class PDFCosDictionaryMap<V extends PDFCosObjectContainer>
  extends PDFCosDictionary
  implements Map<ASName, V> {

  protected PDFCosDictionaryMap(
    final CosObject inDict)
  throws PDFInvalidDocumentException {
    super(inDict);
  }

  /**
   * get and remove pass in whatever the dictionary returned for the key without a null check, so
   * an implementation decides what an absent entry maps to.
   */
  protected abstract V itemInstantiator(final CosObject item)
  throws PDFCosParseException,
    PDFIOException,
    PDFInvalidDocumentException,
    PDFSecurityException,
    PDFInvalidParameterException;

  // ----------------- Map<ASName, V> methods ----------------- //

  public int size()
  {
    return getCosDictionary().size();
  }

  public void clear()
  {
    try
    {
      getCosDictionary().clear();
    }
    catch (PDFException e)
    {
      //Unable to clear the dictionary. Do nothing.
    }
  }

  public boolean isEmpty()
  {
    return getCosDictionary().isEmpty();
  }

  public boolean containsKey(final Object key)
  {
    // Only a null key is rejected here; a key that is not an ASName is handed to the dictionary
    // unchecked.
    if (null == key)
    {
      throw new IllegalArgumentException(
        "PDFCosDictionaryMap:containsKey Key cannot be null");
    }
    return getCosDictionary().containsKey(key);
  }

  /**
   * Finds the key a value is stored under, accepting a raw CosObject or a PDFCosObject (unwrapped
   * to its CosObject); null throws IllegalArgumentException, any other type throws
   * ClassCastException, a PDFException during lookup yields null, and caller only labels the
   * messages.
   */
  final ASName keyForValue(final Object value, final String caller)
  {
    try
    {
      if (null == value)
      {
        throw new IllegalArgumentException(caller + ": value cannot be null");
      }
      else if (value instanceof CosObject)
      {
        return getCosDictionary().getKeyForValue((CosObject) value);
      }
      else if (value instanceof PDFCosObject)
      {
        final CosObject cosValue = ((PDFCosObject) value).getCosObject();
        return getCosDictionary().getKeyForValue(cosValue);
      }

      throw new ClassCastException(caller + ": "
        + "value is not of CosObject or PDFCosObject");
    }
    catch (final PDFException pdfException)
    {
    }
    return null;
  }

  public boolean containsValue(final Object value)
  {
    return keyForValue(value, "PDFCosDictionaryMap.containsValue") != null;
  }
  
  /**
   * Adapts the dictionary's values iterator to map entries, wrapping each one in
   * PDFCosDictMapEntry so that its setValue writes back through put.
   */
  private final class EntryIterator implements Iterator
  {
    // wraps the dictionary's own values iterator
    private CosContainerValuesIterator valuesIterator;
    
    
    EntryIterator()
    {
      // The iterator is taken once at construction, so each EntryIterator walks the dictionary
      // from its start.
      valuesIterator = getCosDictionary().getValuesIterator();
    }

    
    public boolean hasNext()
    {
      return valuesIterator.hasNext();
    }
    
    public PDFCosDictMapEntry nextEntry()
    {
      try
      {
        // map to a specialized entry which overrides the setValue functionality
        return new PDFCosDictMapEntry(valuesIterator.next());
      }
      catch (PDFException e)
      {
        // A PDFException while advancing is rethrown as NoSuchElementException, the unchecked
        // exception Iterator.next is allowed to throw, with the original attached as its cause.
        NoSuchElementException nsee = new NoSuchElementException();
        nsee.initCause(e);
        throw nsee;
      }
    }


    public void remove()
    {
      // The values() view's iterator delegates its remove here, so removal through either view's
      // iterator throws.
      throw new UnsupportedOperationException(
        "Remove not supported");
    }
    
    public String toString()
    {
      return valuesIterator.toString();
    }

    public Object next()
    {
      return nextEntry();
    }
  }
  
  /* Set views must implement all these methods except add() and addAll()
  * since we won't support these (Maps view Key/Values pairs).
  * See the Java API docs for details. */
  private abstract class AbstractSetView<T> implements Set<T>
  {
    public boolean add (T o)
    {
      throw new UnsupportedOperationException(
              "Value/Entry Sets of Maps do not have this supported");
    }
    
    public boolean addAll(Collection arg0)
    {
      throw new UnsupportedOperationException(
              "Value/Entry Sets of Maps do not have this supported");
    }
    
    public boolean containsAll (Collection<?> c)
    {
      for (Object o : c)
      {
        if (!contains(o))
          return false;
      }
      return true;
    }
    
    public boolean removeAll(Collection<?> c)
    {
      boolean changed = false;
      
      for (Object o : c)
      {
        changed |= remove(o);
      }
      return changed;
    }

    public boolean retainAll(Collection<?> c)
    {
      boolean changed = false;
      
      // Entries to drop are collected first and removed after the loop, so the dictionary is not
      // changed while this set's own iterator is still walking it.
      List<T> toRemove = new ArrayList<T>();
      
      for (T t : this)
      {
        if (!c.contains(t))
        {
          toRemove.add(t);
        }
      }
      
      for (Object o : toRemove)
      {
        changed |= remove(o);
      }
      return changed;
    }
    
    public Object[] toArray()
    {
      return toArray(new Object[size()]);
    }
    
    public Object[] toArray(Object[] arg0)
    {
      // A too-small array is replaced by a new one of the same component type and exact size via
      // reflection; a larger array is filled from index 0 and slots after the last element are
      // left untouched.
      if (arg0.length < this.size())
        arg0 = (Object[])Array.newInstance(arg0.getClass().getComponentType(), size());
     
      int i = 0;
      for (Object o : this)
      {
        arg0[i++] = o;
      }
      return arg0;
    }
  }

  /**
   * Builds a view over entrySet(): size, isEmpty and clear go through the entry set, while
   * contains and remove search by value through keyForValue.
   */
  public Collection values()
  {
    return new AbstractSetView() {    
      
       private Set entries = entrySet();
      
      public void clear() {
        entries.clear();
      }

      public boolean contains(Object o) {
        return containsValue(o);
      }

      public boolean isEmpty() {
        return entries.isEmpty();
      }

      public Iterator iterator() {
        final Iterator iterator = entries.iterator();
        return new Iterator() {
          public boolean hasNext() {
            return iterator.hasNext();
          }
          public Object next() {
            // Each value comes from the entry's getValue, so it is converted by itemInstantiator
            // at that moment and is null if conversion fails.
            return ((PDFCosDictMapEntry) iterator.next()).getValue();
          }
          public void remove() {
            iterator.remove();
          }
        };
      }

      public boolean remove(Object o) {
        final ASName key =
          keyForValue(o, "PDFCosDictionaryMap.ValueSet.remove");
        if (key != null)
        {
          try
          {
            // Only the single key returned by keyForValue is removed, so if the same object is
            // stored under several keys the other entries stay.
            return getCosDictionary().remove(key) != null;
          }
          catch (final PDFException pdfException)
          {
          }
        }
        return false;
      }

      public int size() {
        return entries.size();
      }
    };
  }




  public void putAll(Map<? extends ASName, ? extends V> arg0) {
    // Each entry goes through put, so a null key or value, or a failed store, throws midway and
    // leaves the entries before it already written.
    for (Entry<? extends ASName, ? extends V> entry : arg0.entrySet())
    {
      put(entry.getKey(), entry.getValue());
    }
  }
  
  
  /**
   * Holds only the iterator's raw entry; the key and the converted value are read from it on every
   * call.
   */
  protected class PDFCosDictMapEntry implements Map.Entry<ASName, V>
  {
    private final CosContainerValuesIterator.Entry entry;
    
    protected PDFCosDictMapEntry(CosContainerValuesIterator.Entry entry)
    {
      this.entry = entry;
    }
    
    public ASName getKey()
    {
      return entry.getKey();
    }
    
    public V getValue()
    {
      try
      {
        return itemInstantiator(entry.getValue());
      }
      catch (PDFException e)
      {
      }
      // A PDFException from conversion yields null rather than an exception.
      return null;
    }
    
    public boolean equals(Object o)
    {
      if (o instanceof PDFCosDictionaryMap.PDFCosDictMapEntry)
      {
        // Keys and values are compared with ==, so two entries are equal only when both getValue
        // calls return the identical object, which depends on itemInstantiator returning the same
        // instance for the same CosObject.
        return ((PDFCosDictMapEntry)o).getKey() == getKey() &&
                ((PDFCosDictMapEntry)o).getValue() == getValue();
      }
      return false;
    }
    
    public V setValue(V value)
    {
      // simply overwrite the old value and return it
      return PDFCosDictionaryMap.this.put(entry.getKey(), value);
    }
    
    public String toString()
    {
      return entry.toString();
    }
  }
  
  /**
   * A new stateless view on each call; contains and remove look only at the key of a
   * PDFCosDictMapEntry, ignore its value, and return false for any other Map.Entry type.
   */
  public Set<Map.Entry<ASName, V>> entrySet()
  {
    return new AbstractSetView()
    {
      public void clear()
      {
        try
        {
          getCosDictionary().clear();
        }
        catch (PDFException e)
        {
          //Unable to clear the dictionary. Do nothing.
        }
      }
      public boolean contains(Object o)
      {
        if (o instanceof PDFCosDictionaryMap.PDFCosDictMapEntry)
        {
          return getCosDictionary().containsKey(
                  ((PDFCosDictMapEntry) o).getKey());
        }
        return false;
      }
      public boolean isEmpty()
      {
        return getCosDictionary().isEmpty();
      }
      public Iterator iterator()
      {
        return new EntryIterator();
      }
      public boolean remove(Object o)
      {
        if (o instanceof PDFCosDictionaryMap.PDFCosDictMapEntry)
        {
          try
          {
            // The entry's key alone decides what is removed, even if the dictionary now holds a
            // different value under it.
            return getCosDictionary().remove(
                    ((PDFCosDictMapEntry) o).getKey()) != null;
          }
          catch (final PDFException pdfException)
          {
          }
        }
        return false;
      }
      public int size()
      {
        return getCosDictionary().size();
      }
    };
  }




  public Set<ASName> keySet()
  {
    // Returns whatever set the dictionary provides for its keys.
    return getCosDictionary().keySet();
  }

  public V get(Object key)
  {
    try
    {
      if(null == key){
        throw new IllegalArgumentException("PDFCosDictionaryMap.get: key cannot be null");
      }

      if(!(key instanceof ASName)){
        throw new ClassCastException("PDFCosDictionaryMap.get: key is not of type ASName");
      }
      final CosObject value = getCosDictionary().get((ASName)key);
      return itemInstantiator(value);
    }
    catch(PDFException e){
      // Unlike remove, a failure here is not hidden: the PDFException is wrapped in an unchecked
      // PDFRuntimeException.
      throw new PDFRuntimeException(e);
    }
  }

  public V remove(Object key)
  {
    try
    {
      if(null == key){
        throw new IllegalArgumentException("PDFCosDictionaryMap.remove: key cannot be null");
      }

      if(!(key instanceof ASName)){
        throw new ClassCastException("PDFCosDictionaryMap.remove: key is not of type ASName");
      }

      // The entry is removed before conversion, so if itemInstantiator fails the entry is already
      // gone and null is returned.
      final CosObject value = getCosDictionary().remove((ASName)key);
      return itemInstantiator(value);
    }
      catch(PDFException e){
      return null;
    }
  }

  /*
    Puts the key, value pair into the dictionary and returns the value
    previously associated with the key, if any.
    Throws IllegalArgumentException if the key or value is null,
    or if the value cannot be stored.
  */

  public V put(ASName key, V value)
  {
    if(null == key || null == value){
      throw new IllegalArgumentException("PDFCosDictionaryMap.put: key or value cannot be null");
    }

    try
    {
      V returnedValue = null;
      // Reading the old value first lets it be returned; the containsKey check means an absent key
      // gives null without calling itemInstantiator.
      if(containsKey(key)){
        returnedValue = get(key);
      }
      // The dictionary stores the value's underlying PDFCosObject, not the wrapper itself.
      setDictionaryValue(key, value.getPDFCosObject());
      return returnedValue;
    }
    catch(PDFException pdfException)
    {
      // Only a failure while storing reaches here; a failure inside get surfaces as
      // PDFRuntimeException, because get wraps it.
      throw new IllegalArgumentException("PDFCosDictionaryMap.put: "
        + "Unable to put key:" + key
        + "/value:" + value
        + " into the map", pdfException);
    }
  }
}
