/*
 * Presents a PDF CosArray as a java.util.List of typed wrapper objects. The array stores only the
 * underlying CosObjects, and each entry is wrapped on read by the subclass's itemInstantiator.
 * Writes unwrap the given container to its CosObject before handing it to the CosArray. Membership
 * tests (indexOf, contains, remove) compare those CosObjects by reference, while lastIndexOf
 * compares wrappers with equals. Checked PDFExceptions are rethrown as RuntimeException,
 * IllegalArgumentException or NoSuchElementException, because List methods cannot declare them.
 * Two inner iterators walk the array: a ListIterator over every entry and a forward-only iterator
 * that skips entries a PDFObjectFilter rejects.
 */
package com.adobe.pdfjt.pdf.document;

import com.adobe.pdfjt.core.cos.CosArray;
import com.adobe.pdfjt.core.cos.CosObject;
import com.adobe.pdfjt.core.exceptions.PDFCosParseException;
import com.adobe.pdfjt.core.exceptions.PDFException;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;

import java.lang.reflect.Array;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.NoSuchElementException;

public abstract class PDFCosArrayList<V extends PDFCosObjectContainer>
  extends PDFCosObject
  implements List<V>
{
  protected PDFCosArrayList(CosObject paramCosObject) throws PDFInvalidDocumentException
  {
    super(paramCosObject);
    // Any object that is not a CosArray is rejected at construction, with its class and object
    // number in the message, so every later method works on an array.
    if (!(paramCosObject instanceof CosArray))
      throw new PDFInvalidDocumentException("CosArray expected, found" + paramCosObject.getClass() + ". Object number of invalid cosObject:" + paramCosObject.getObjNum());
  }

  /**
   * Builds the wrapper for one stored CosObject. get, toArray and both iterators all go through
   * it, so it decides what callers see as elements.
   */
  protected abstract V itemInstantiator(CosObject paramCosObject)
    throws PDFCosParseException, PDFIOException, PDFInvalidDocumentException, PDFSecurityException;

  public int size()
  {
    return getCosArray().size();
  }

  public void clear()
  {
    // All entries are read into a snapshot before any is removed, because removing while indexing
    // would shift positions. With three entries, removing index 0 and then reading index 1 would
    // skip the original second entry. A failed read or remove is ignored and the loop moves on.
    CosObject[] arrayOfCosObject = new CosObject[size()];
    for (int i = 0; i < size(); i++)
      try
      {
        arrayOfCosObject[i] = getCosArray().get(i);
      }
      catch (PDFException localPDFException1)
      {
      }
    for (int i = 0; i < arrayOfCosObject.length; i++)
      try
      {
        getCosArray().remove(arrayOfCosObject[i]);
      }
      catch (PDFException localPDFException2)
      {
      }
  }

  public boolean isEmpty()
  {
    return size() == 0;
  }

  public Object[] toArray()
  {
    Object[] arrayOfObject = new Object[size()];
    for (int i = 0; i < size(); i++)
      arrayOfObject[i] = get(i);

    return arrayOfObject;
  }

  public V get(int paramInt)
  {
    PDFCosObjectContainer localPDFCosObjectContainer = null;
    try
    {
      // Any PDFException from reading or wrapping the entry becomes a RuntimeException that names
      // the index.
      localPDFCosObjectContainer = itemInstantiator(getCosArray().get(paramInt));
    }
    catch (PDFException localPDFException)
    {
      throw new RuntimeException("Error fetching PDFCosObject at index " + paramInt, localPDFException);
    }
    return (V)localPDFCosObjectContainer;
  }

  public V remove(int paramInt)
  {
    // The entry is wrapped first so it can be returned, then removed by its CosObject rather than
    // by position.
    PDFCosObjectContainer localPDFCosObjectContainer = get(paramInt);
    if (localPDFCosObjectContainer == null)
      return null;
    try
    {
      getCosArray().remove(localPDFCosObjectContainer.getPDFCosObject().getCosObject());
    }
    catch (PDFException localPDFException)
    {
      throw new RuntimeException("Error deleting PDFCosObject at index " + paramInt, localPDFException);
    }
    return (V)localPDFCosObjectContainer;
  }

  public void add(int paramInt, V paramV)
  {
    CosObject localCosObject = paramV.getPDFCosObject().getCosObject();
    try
    {
      // A PDFException from the insert is passed on as an IllegalArgumentException with the
      // original as its cause.
      getCosArray().add(paramInt, localCosObject);
    }
    catch (PDFException localPDFException)
    {
      IllegalArgumentException localIllegalArgumentException = new IllegalArgumentException("Error during add to the PDFCosArrayList.");
      localIllegalArgumentException.initCause(localPDFException);
      throw localIllegalArgumentException;
    }
  }

  public int indexOf(Object paramObject)
  {
    // Anything that is not a PDFCosObjectContainer cannot be stored, so the answer is -1. Entries
    // are matched by CosObject reference, and the first match wins. A failed read stops the search
    // with -1.
    if (!(paramObject instanceof PDFCosObjectContainer))
      return -1;
    CosObject localCosObject = ((PDFCosObjectContainer)paramObject).getPDFCosObject().getCosObject();
    CosArray localCosArray = getCosArray();
    for (int i = 0; i < localCosArray.size(); i++)
      try
      {
        if (localCosObject == localCosArray.get(i))
          return i;
      }
      catch (PDFException localPDFException)
      {
        return -1;
      }
    return -1;
  }

  public int lastIndexOf(Object paramObject)
  {
    int i = size();

    // Unlike indexOf, this scans backwards and compares wrappers with equals. With size 4 it tries
    // j = 3, 2, 1, 0. A null argument matches a position whose get returns null.
    int j = i - 1;
    if (paramObject == null)
      for (; j >= 0; j--)
        if (get(j) == null)
          return j;
        else;
    else
      for (; j >= 0; j--)
        if (paramObject.equals(get(j)))
          return j;
        else;
    return -1;
  }

  public boolean add(V paramV)
  {
    CosObject localCosObject = paramV.getPDFCosObject().getCosObject();
    try
    {
      return getCosArray().add(localCosObject);
    }
    catch (PDFException localPDFException)
    {
      IllegalArgumentException localIllegalArgumentException = new IllegalArgumentException("Error during add to the PDFCosArrayList.");
      localIllegalArgumentException.initCause(localPDFException);
      throw localIllegalArgumentException;
    }
  }

  public void addList(PDFCosArrayList<V> paramPDFCosArrayList)
  {
    // A null list is a no-op. Otherwise each element is appended in iteration order.
    if (paramPDFCosArrayList == null)
      return;
    for (PDFCosObjectContainer localPDFCosObjectContainer : paramPDFCosArrayList)
      add((V)localPDFCosObjectContainer);
  }

  public boolean contains(Object paramObject)
  {
    // Uses the same reference scan as indexOf, except that a failed read of one entry is skipped
    // and the scan goes on.
    if (!(paramObject instanceof PDFCosObjectContainer))
      return false;
    CosObject localCosObject = ((PDFCosObjectContainer)paramObject).getPDFCosObject().getCosObject();
    CosArray localCosArray = getCosArray();
    for (int i = 0; i < localCosArray.size(); i++)
      try
      {
        if (localCosObject == localCosArray.get(i))
          return true;
      }
      catch (PDFException localPDFException)
      {
      }
    return false;
  }

  public boolean remove(Object paramObject)
  {
    if (!(paramObject instanceof PDFCosObjectContainer))
      return false;
    CosObject localCosObject = ((PDFCosObjectContainer)paramObject).getPDFCosObject().getCosObject();
    try
    {
      // Removal is by CosObject reference. A PDFException yields false.
      return getCosArray().remove(localCosObject);
    }
    catch (PDFException localPDFException)
    {
    }
    return false;
  }

  public boolean addAll(int paramInt, Collection<? extends V> paramCollection)
  {
    // The insert index is bumped after each element so the collection keeps its order. Inserting
    // [a, b] at 1 into [x, y] gives [x, a, b, y]. The result is true for any non-empty collection.
    Iterator localIterator = paramCollection.iterator();
    while (localIterator.hasNext())
      add(paramInt++, (V)(PDFCosObjectContainer)localIterator.next());
    return !paramCollection.isEmpty();
  }

  public boolean addAll(Collection<? extends V> paramCollection)
  {
    return addAll(size(), paramCollection);
  }

  public boolean containsAll(Collection<?> paramCollection)
  {
    // An empty collection yields true.
    for (Object localObject : paramCollection)
      if (!contains(localObject))
        return false;
    return true;
  }

  public boolean removeAll(Collection<?> paramCollection)
  {
    return filterElements(paramCollection, true);
  }

  // Removes the elements whose membership in the collection equals paramBoolean.
  private boolean filterElements(Collection<?> paramCollection, boolean paramBoolean)
  {
    // removeAll passes true and retainAll passes false. An element is removed when its membership
    // equals the flag. For removeAll with a member: true ^ true is false, and the negation is
    // true, so it is removed. For retainAll with a non-member: false ^ false is false, so it is
    // also removed.
    boolean bool = false;
    Iterator localIterator = iterator();
    while (localIterator.hasNext())
      if (!(paramCollection.contains(localIterator.next()) ^ paramBoolean))
      {
        // Removing through the iterator keeps the cursor's position consistent with the shrinking
        // array.
        localIterator.remove();
        bool = true;
      }
    return bool;
  }

  public boolean retainAll(Collection<?> paramCollection)
  {
    return filterElements(paramCollection, false);
  }

  public Iterator<V> iterator()
  {
    return new PDFCosArrayListIterator();
  }

  protected Iterator<V> iterator(PDFObjectFilter paramPDFObjectFilter)
  {
    // The filter sees raw CosObjects, so rejected entries are never wrapped.
    return new FilteredIterator(paramPDFObjectFilter);
  }

  public Iterator<V> iterator(int paramInt)
  {
    // Starts after skipping the given number of entries; see the int constructor of
    // PDFCosArrayListIterator.
    return new PDFCosArrayListIterator(paramInt);
  }

  public List subList(int paramInt1, int paramInt2)
  {
    return null;
  }

  public ListIterator<V> listIterator()
  {
    return new PDFCosArrayListIterator();
  }

  public ListIterator<V> listIterator(int paramInt)
  {
    return new PDFCosArrayListIterator(paramInt);
  }

  public V set(int paramInt, V paramV)
  {
    CosObject localCosObject = paramV.getPDFCosObject().getCosObject();
    try
    {
      // A PDFException from the replacement becomes an IllegalArgumentException with the original
      // as its cause.
      getCosArray().set(paramInt, localCosObject);
    }
    catch (PDFException localPDFException)
    {
      IllegalArgumentException localIllegalArgumentException = new IllegalArgumentException("Error during set on the PDFCosArrayList.");
      localIllegalArgumentException.initCause(localPDFException);
      throw localIllegalArgumentException;
    }
    return null;
  }

  public Object[] toArray(Object[] paramArrayOfObject) {
    // A new array of the same component type is made only when the given one is too short.
    // Otherwise entries are written from index 0 into the caller's array.
    if (paramArrayOfObject.length < size()) {
      paramArrayOfObject = (Object[])Array.newInstance(paramArrayOfObject.getClass().getComponentType(), size());
    }
    for (int i = 0; i < size(); i++) {
      paramArrayOfObject[i] = get(i);
    }
    return paramArrayOfObject;
  }

  public static abstract interface PDFObjectFilter
  {
    public abstract boolean accept(CosObject paramCosObject)
      throws PDFCosParseException, PDFInvalidDocumentException, PDFIOException, PDFSecurityException;
  }

  public class PDFCosArrayListIterator
    implements ListIterator<V>
  {
    /**
     * Position, index and removal state all live in this iterator over the raw CosArray; this
     * class only wraps and unwraps entries.
     */
    private final ListIterator<CosObject> cursor;

    PDFCosArrayListIterator()
    {
      this.cursor = PDFCosArrayList.this.getCosArray().listIterator();
    }

    PDFCosArrayListIterator(int paramInt) {
      this.cursor = PDFCosArrayList.this.getCosArray().listIterator();

      // Advances at most paramInt steps and stops early at the end. An index past the end leaves
      // the cursor at the end without throwing, and a negative index leaves it at 0.
      for (int i = paramInt; (this.cursor.hasNext()) && (i > 0); i--)
        this.cursor.next();
    }

    /**
     * Walks the given CosArray, but its entries are still wrapped by this list's itemInstantiator.
     */
    public PDFCosArrayListIterator(CosArray paramCosArray) {
      this.cursor = paramCosArray.listIterator();
    }

    public boolean hasNext() {
      return this.cursor.hasNext(); } 
    public V next() {
      V localObject = null;
      try {
        // Wrapping failures surface as NoSuchElementException with the PDFException as cause,
        // since next cannot declare checked exceptions.
        localObject = PDFCosArrayList.this.itemInstantiator(this.cursor.next());
      } catch (PDFException localPDFException) {
        NoSuchElementException localNoSuchElementException = new NoSuchElementException("Error during add to the PDFCosArrayList.");

        localNoSuchElementException.initCause(localPDFException);
        throw localNoSuchElementException;
      }
      return localObject;
    }

    public void remove() {
      // Removes directly from the CosArray through the underlying cursor.
      this.cursor.remove();
    }
    public int nextIndex() {
      return this.cursor.nextIndex(); } 
    public int previousIndex() {
      return this.cursor.previousIndex(); } 
    public boolean hasPrevious() {
      return this.cursor.hasPrevious(); } 
    public V previous() {
      V localObject = null;
      try {
        localObject = PDFCosArrayList.this.itemInstantiator(this.cursor.previous());
      } catch (PDFException localPDFException) {
        NoSuchElementException localNoSuchElementException = new NoSuchElementException("Error during add to the PDFCosArrayList.");

        localNoSuchElementException.initCause(localPDFException);
        throw localNoSuchElementException;
      }
      return localObject;
    }

    public void add(V paramV) {
      CosObject localCosObject = paramV.getPDFCosObject().getCosObject();
      // add and set hand the cursor the wrapper's CosObject, not the wrapper itself.
      this.cursor.add(localCosObject);
    }

    public void set(V paramV) {
      CosObject localCosObject = paramV.getPDFCosObject().getCosObject();
      this.cursor.set(localCosObject);
    }
  }

  private class FilteredIterator
    implements Iterator<V>
  {
    private final PDFCosArrayList.PDFObjectFilter filter;
    private final ListIterator<CosObject> cursor;
    /**
     * Holds one entry that hasNext has read ahead and accepted; null means nothing is buffered.
     */
    private CosObject pending;
    /**
     * Cursor index just past the entry last returned by nextValue. remove uses it to step back.
     */
    private int lastIndex = -1;

    private FilteredIterator(PDFCosArrayList.PDFObjectFilter paramPDFObjectFilter) {
      this.cursor = PDFCosArrayList.this.getCosArray().listIterator();
      this.filter = paramPDFObjectFilter;
    }

    public boolean hasNext() {
      try {
        // With no filter every entry is accepted, so pending takes the next entry of the cursor.
        if (this.filter == null) {
          if (this.pending == null && this.cursor.hasNext())
            this.pending = this.cursor.next();
          return this.pending != null;
        }
        if (this.pending != null)
          return true;
        // Look ahead to the next element the filter accepts.
        do {
          if (!this.cursor.hasNext())
            return false;
          this.pending = this.cursor.next();
        } while (!this.filter.accept(this.pending));
        return true;
      } catch (PDFException localPDFException) {
        // Failures from the cursor or from accept are wrapped unchecked, because hasNext cannot
        // declare them.
        throw new RuntimeException(localPDFException);
      }
    }

    public V next() {
      return nextValue();
    }

    public V nextValue() {
      try {
        // When no accepted entry remains, the result is null rather than an exception. pending is
        // cleared so the next hasNext reads further.
        if (!hasNext())
          return null;
        CosObject localCosObject = this.pending;
        this.pending = null;
        // At this point nextIndex is one past the entry just returned. An entry at index 2 gives
        // lastIndex 3.
        this.lastIndex = this.cursor.nextIndex();
        return PDFCosArrayList.this.itemInstantiator(localCosObject);
      }
      catch (PDFException localPDFException) {
        NoSuchElementException localNoSuchElementException = new NoSuchElementException("Error during next() of the PDFCosArrayList.");

        localNoSuchElementException.initCause(localPDFException);
        throw localNoSuchElementException;
      }
    }

    // Steps back over any look-ahead before removing.
    public void remove()
    {
      // With lastIndex 3 and a look-ahead that reached index 5, nextIndex is 6. previous() then
      // runs for i = 6, 5, 4 and 3, and the last call returns index 2, which is the entry removed.
      // Without look-ahead, one previous() reaches index 2.
      for (int i = this.cursor.nextIndex(); i >= this.lastIndex; i--)
        this.cursor.previous();
      this.cursor.remove();
      // The cursor has moved back, so the buffered entry is dropped and the next hasNext rescans
      // from the removal point.
      this.pending = null;
    }
  }
}
