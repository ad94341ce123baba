/*
 * Abstract root of a key/value tree kept in a COS dictionary. The root holds its entries in one of
 * two forms: directly in its own dictionary under the name-dictionary key, read through a leaf
 * view, or under a Kids array of child nodes. Most lookups and edits call hasChildren() and then
 * either defer to the PDFTreeNode traversal or to that leaf view. Subclasses supply four hooks
 * that convert between external keys and values and their COS forms. EntryListIterator and
 * KeyIterator walk the flattened entries and throw when a key's object number repeats. Inserts
 * that overflow are absorbed by adding a level under the root.
 */
package com.adobe.pdfjt.pdf.document;

import com.adobe.pdfjt.core.cos.CosDictionary;
import com.adobe.pdfjt.core.cos.CosObject;
import com.adobe.pdfjt.core.cos.CosScalar;
import com.adobe.pdfjt.core.exceptions.PDFException;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidParameterException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.types.ASName;

import java.util.HashSet;
import java.util.Iterator;
import java.util.ListIterator;
import java.util.NoSuchElementException;
import java.util.Set;

@SuppressWarnings("unchecked")
public abstract class PDFTree<K, V> extends PDFTreeNode<K, V> 
{
    /**
     * The key stays in its COS form, and each getKey call converts it again through
     * makeExternalKeyType. The value is converted once, when the entry is built.
     */
    public class Entry
    {
        private final CosScalar key;
        private final V value;

        protected Entry(CosScalar key, V value)
        {
            this.key = key;
            this.value = value;
        }

        public K getKey() throws PDFInvalidDocumentException, PDFIOException,
                PDFSecurityException
        {
            return makeExternalKeyType(key);
        }

        public V getValue()
        {
            return value;
        }

        /**
         * A failed key conversion makes toString return null instead of throwing.
         */
        @Override
        public String toString()
        {
            StringBuilder sb;
            try
            {
                sb = new StringBuilder();
                sb.append("[");
                sb.append(getKey());
                sb.append(", ");
                sb.append(getValue());
                sb.append("]");
                return sb.toString();
            }
            catch (Exception e)
            {
                return null;
            }
        }
    }

    /**
     * Adapts the tree's ListIterator of InternalEntry into Entry objects, converting values
     * through makeValueType when reading and through toCosObject when writing. Because it
     * implements the raw ListIterator, next and previous return Object and callers must cast to
     * Entry.
     */
    private class EntryListIterator implements ListIterator {


        private final ListIterator<InternalEntry> nodeIterator;
        /**
         * Holds the object numbers of keys already returned by nextEntry. Meeting one of them
         * again is reported as a cycle.
         */
        private Set<Integer> seenObjNums;
        private Integer lastObjNum;


        public EntryListIterator(ListIterator<PDFTreeNode<K, V>.InternalEntry> internalIterator)
        {
            nodeIterator = internalIterator;
            seenObjNums = new HashSet<Integer>();
        }

        @Override
        public boolean hasNext() {
            return nodeIterator.hasNext();
        }

        public Entry nextEntry() {
            InternalEntry entry = nodeIterator.next();
            CosScalar key = entry.getKey();
            lastObjNum = key.getObjNum();
            // Keys whose object number is 0 are never recorded, so repeats of them do not trigger
            // the cycle check.
            if (0 != lastObjNum)
            {
                if (seenObjNums.contains(lastObjNum))
                {
                    throw new RuntimeException("Cycle has been detected in PDF Tree");
                }
                seenObjNums.add(lastObjNum);
            }

            Entry retEntry = null;

            // ListIterator.next cannot throw checked exceptions, so a conversion PDFException is
            // rethrown as NoSuchElementException with the original attached as its cause.
            try
            {
                retEntry = new Entry(
                        key, makeValueType(entry.getValue()));
            }
            catch (PDFException e)
            {
                NoSuchElementException nsee =
                        new NoSuchElementException("Error generating next PDF object.");
                nsee.initCause(e);
                throw nsee;
            }

            return retEntry;
        }

        /**
         * Also forgets the object number recorded by the most recent nextEntry, so that key can be
         * met again later without counting as a cycle.
         */
        @Override
        public void remove() 
        {
            nodeIterator.remove();
            seenObjNums.remove(lastObjNum);
        }

        @Override
        public void add(Object obj) 
        {
            insertEntry((Entry) obj);
        }

        /**
         * A null value is stored as a new COS null object. A PDFException is rethrown as
         * IllegalArgumentException.
         */
        public void insertEntry(Entry entry)
        {
            try 
            {
                nodeIterator.add(new InternalEntry(
                        entry.key, toCosObject(entry.value)));
            }
            catch (PDFException e)
            {
                IllegalArgumentException iae =
                        new IllegalArgumentException("Error generating next PDF object.");
                iae.initCause(e);
                throw iae;
            }
        }


        @Override
        public boolean hasPrevious() 
        {
            return nodeIterator.hasPrevious();
        }

        @Override
        public Object next() 
        {
            return nextEntry();
        }

        @Override
        public int nextIndex() 
        {
            return nodeIterator.nextIndex();
        }

        /**
         * Walks backwards without touching seenObjNums, so stepping back never counts as a cycle.
         */
        public Entry previousEntry() 
        {
            InternalEntry entry = nodeIterator.previous();
            Entry retEntry = null;
            try
            {
                retEntry = new Entry(
                        entry.getKey(), makeValueType(entry.getValue()));
            }
            catch (PDFException e)
            {
                NoSuchElementException nsee =
                        new NoSuchElementException("Error generating next PDF object.");
                nsee.initCause(e);
                throw nsee;
            }
            return retEntry; 
        }

        
        @Override
        public Object previous() 
        {
            return previousEntry();
        }

        @Override
        public int previousIndex()
        {
            return nodeIterator.previousIndex();
        }

        @Override
        public void set(Object obj)
        {
            setEntry((PDFTree<K, V>.Entry) obj);
        }

        /**
         * Replaces the entry last returned by the underlying iterator, keeping the new entry's COS
         * key unchanged.
         */
        public void setEntry(Entry entry)
        {
            try
            {
                nodeIterator.set(new InternalEntry(
                        entry.key,toCosObject(entry.value)));
            }
            catch (PDFException e)
            {
                IllegalArgumentException iae =
                        new IllegalArgumentException("Error generating next PDF object.");
                iae.initCause(e);
                throw iae;
            }
        }
    }

    /**
     * nameDictionaryKey is the dictionary key under which leaf entries are stored. The same key is
     * passed to every child node this class creates.
     */
    protected PDFTree(CosObject cosObject, ASName nameDictionaryKey) throws
            PDFInvalidDocumentException
    {
        super(cosObject, nameDictionaryKey);
    }

    /**
     * Turns a stored COS value into the external value type. It is used by getEntry and by both
     * iterator directions.
     */
    abstract protected V makeValueType(CosObject cosObject)
            throws PDFInvalidDocumentException, PDFIOException,
                   PDFSecurityException;
    abstract protected CosScalar makeInternalKeyType(K keyObj)
            throws PDFInvalidDocumentException, PDFIOException,
                   PDFSecurityException;
    abstract protected K makeExternalKeyType(CosScalar cosObject)
            throws PDFInvalidDocumentException, PDFIOException,
                   PDFSecurityException;

    /**
     * Only called through toCosObject, which handles null first, so implementations never receive
     * null.
     */
    abstract protected CosObject getCosObjectFromValue(V v)
            throws PDFInvalidDocumentException, PDFIOException,
                   PDFSecurityException;

    /**
     * Used on the first insert into a root that has neither Kids nor entries. It builds a
     * one-entry leaf, wraps it in a one-element list, and stores that list as the root's Kids, so
     * from then on the root uses the Kids form.
     */
    private void createRootWithLeaf(CosScalar key, CosObject value)
	throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException,
               PDFInvalidParameterException
    {
	PDFDocument pdfDoc = getPDFDocument();
	ASName nameDictionaryKey = getNameDictionaryKey();
	PDFTreeLeaf leaf = PDFTreeLeaf.newInstance(pdfDoc, null, nameDictionaryKey,
						   key, value);
	PDFTreeList list = PDFTreeList.newInstance(pdfDoc, null, nameDictionaryKey,
						   leaf);
	getCosDictionary().put(ASName.k_Kids, list.getCosObject());
    }

    /**
     * Overwrites any existing Kids entry in a single put.
     */
    private void setKids(PDFTreeList<K, V> kids) throws
            PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        getCosDictionary().put(ASName.k_Kids, kids.getCosObject());
    }

    /**
     * Callers treat a null result as a root that holds no entries.
     */
    private PDFTreeLeaf<K, V> getLeaf() throws PDFInvalidDocumentException
    {
        // A root without kids keeps its entries in its own dictionary.
        PDFTreeLeaf leaf =
                PDFTreeLeaf.getInstance(getCosObject(), null, getNameDictionaryKey());
        return leaf;
    }

    // The root of a tree has no limits.
    @Override
    protected void resetLimits()
    {
    }

    @Override
    protected void setLimitLower(CosScalar key)
    {
    }

    @Override
    protected void setLimitUpper(CosScalar key)
    {
    }

    /**
     * Returns -1 when the root holds no entries at all.
     */
    @Override
    protected int inRange(CosScalar key)
            throws PDFInvalidDocumentException, PDFIOException,
                   PDFSecurityException
    {
	if (hasChildren())
        {
	    return super.inRange(key);
	}

	PDFTreeLeaf leaf = getLeaf();
	if (leaf == null)
        {
	    return -1;
	}
	return leaf.inRange(key);
    }

    /**
     * Returns null when the root has neither Kids nor entries.
     */
    @Override
    protected CosObject keyValue(CosScalar key)
            throws PDFInvalidDocumentException, PDFIOException,
                   PDFSecurityException
    {
	if (hasChildren())
        {
	    return super.keyValue(key);
	}
	PDFTreeLeaf leaf = getLeaf();
	if (leaf == null)
        {
	    return null;
	}
	return leaf.keyValue(key);
    }

    /**
     * Returns null when the root is entirely empty.
     */
    @Override
    protected CosScalar previousKey(CosScalar key)
            throws PDFInvalidDocumentException, PDFIOException,
                   PDFSecurityException
    {
	if (hasChildren())
        {
	    return super.previousKey(key);
	}

	PDFTreeLeaf leaf = getLeaf();
	if (leaf == null)
        {
	    return null;
	}
	return leaf.previousKey(key);
    }

    /**
     * A root with neither Kids nor entries counts as empty.
     */
    @Override
    public boolean isEmpty()
            throws PDFInvalidDocumentException, PDFIOException,
                   PDFSecurityException
    {
	if (hasChildren())
        {
	    return super.isEmpty();
	}

	PDFTreeLeaf leaf = getLeaf();
	if (leaf == null)
        {
	    return true;
	}
	return leaf.isEmpty();
    }

    /**
     * After deleting, on either path, any Limits entry is stripped from the root's dictionary, so
     * a Limits entry read from a document does not remain on the root.
     */
    @Override
    protected boolean deleteValue(CosScalar key)
            throws PDFInvalidDocumentException, PDFIOException,
                   PDFSecurityException
    {
        boolean rc;

	if (hasChildren())
        {
	    rc = super.deleteValue(key);
	    removeLimits();
	    return rc;
	}

	PDFTreeLeaf leaf = getLeaf();
	if (leaf == null)
        {
	    return false;
	}

	rc = leaf.deleteValue(key);
	removeLimits();
	return rc;
    }

    private void removeLimits() throws PDFInvalidDocumentException, PDFIOException,
            PDFSecurityException
    {
	CosDictionary dict = getCosDictionary();
	if (dict.containsKey(ASName.k_Limits))
	    dict.remove(ASName.k_Limits);
    }

    /**
     * Inserts a key and keeps the root as the top node. Every non-throwing path returns null, so
     * the root never passes a split up to a caller.
     */
    @Override
    protected PDFTreeNode<K, V> putValue(CosScalar key, CosObject value, boolean doreplace)
	throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException,
               PDFInvalidParameterException
    {
	if (hasChildren()) 
        {
	    PDFTreeList kids = getChildren();
	    // A non-null result holds kids that did not fit in the current list.
	    PDFTreeList leftOverKids = kids.addValue(key, value, doreplace);
	    if (leftOverKids != null) 
            {
		// The old kids and the overflow are each wrapped in a new intermediate node, and a
		// two-element Kids array replaces the old one. The tree grows by one level, for example
		// from kids [A..Z] to [node(A..M), node(N..Z)].
		PDFTreeNode<K, V> kidNode =  PDFTreeNode.newInstance(getPDFDocument(),
								     getNameDictionaryKey(),
								     kids);
		PDFTreeNode<K, V> leftOverKidsNode =  PDFTreeNode.newInstance(getPDFDocument(),
                                                                              getNameDictionaryKey(),
                                                                              leftOverKids);
		PDFTreeList<K, V> newKids = 
		    PDFTreeList.newInstance(getPDFDocument(), this, getNameDictionaryKey());
		newKids.add(kidNode);
		newKids.add(leftOverKidsNode);
		setKids(newKids);
	    }
	    return null;
	}

	PDFTreeLeaf leaf = getLeaf();
	if (leaf == null)
        {
	    createRootWithLeaf(key, value);
	    return null;
	}
	
	// A non-null resultNode means the root's own entry array overflowed and had to be split.
	PDFTreeNode<K, V> resultNode = leaf.putValue(key, value, doreplace);
	if (resultNode != null) 
        {
	    PDFTreeList<K, V> newKids = PDFTreeList.newInstance(getPDFDocument(),
                                                                this, getNameDictionaryKey());
	    // Create a node (leaf) with the existing entries and add it
	    PDFTreeLeaf newKidNode = PDFTreeLeaf.newInstance(getPDFDocument(),
							     this, getNameDictionaryKey(),
							     getDictionaryArrayValue(getNameDictionaryKey()));
            
	    newKids.add(newKidNode);
	    newKids.add(resultNode);
	    setKids(newKids);
	    getCosDictionary().remove(getNameDictionaryKey());
	}
	removeLimits();
	return null;
    }

    /**
     * Inserts without replacing. A PDFInvalidParameterException from putValue becomes a false
     * return, while other exceptions still propagate.
     */
    private boolean addValue(CosScalar key, V value)
	throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException,
               PDFInvalidParameterException
    {
	try 
        {
	    putValue(key, toCosObject(value), false);
	}
	catch (PDFInvalidParameterException exc) 
        {
	    return false;
	}
	return true;
    }

    /**
     * Same as addValue but with doreplace set, so an existing key is overwritten.
     */
    private boolean replaceValue(CosScalar key, V value)
	throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException,
               PDFInvalidParameterException
    {
	try 
        {
	    putValue(key, toCosObject(value), true);
	}
	catch (PDFInvalidParameterException exc) 
        {
	    return false;
	}
	return true;
    }

    public Iterator<K> keyIterator()
            throws PDFInvalidDocumentException, PDFIOException,
                   PDFSecurityException
    {
        return new KeyIterator();
    }

    public Iterator<Entry> iterator()
            throws PDFInvalidDocumentException, PDFIOException,
                   PDFSecurityException
    {
        return listIterator();
    }

    /**
     * Collects values into a HashSet, so values equal under equals() collapse to one and tree
     * order is lost.
     */
    public  Set<V> values() throws
                             PDFInvalidDocumentException, PDFIOException,
                             PDFSecurityException {
        Set<V> s = new HashSet<V>();
        Iterator i = this.listIterator();
        Entry entry = null;
        while (i.hasNext()) 
        {
          entry = (Entry) i.next();
          s.add(entry.getValue());
        }
        return s;
    }

    public ListIterator<Entry> listIterator() throws
                                              PDFInvalidDocumentException, PDFIOException,
                                              PDFSecurityException {
        return new EntryListIterator(this.internalIterator());
    }

    /**
     * With Kids present, iterates across the child nodes. Otherwise it iterates the entries held
     * in the root's own dictionary.
     */
    ListIterator<InternalEntry> internalIterator()
            throws PDFInvalidDocumentException, PDFIOException,
                   PDFSecurityException 
    {
        if (this.getChildren() != null) 
        {
            return super.treeNodeListIterator();
        }
        else 
        {
            return getLeaf().treeNodeListIterator();
        }
    }

    /**
     * Yields converted keys. When a converted key is itself a CosObject, it applies its own
     * object-number cycle check, on top of the one inside EntryListIterator.
     */
    class KeyIterator implements Iterator<K> 
    {
        private final Iterator<Entry> entryIterator;
        private Set<Integer> seenObjNums;
        private Integer lastObjNum;

        public KeyIterator()
                throws PDFInvalidDocumentException, PDFIOException,
                       PDFSecurityException
        {
            entryIterator = listIterator();
            seenObjNums = new HashSet<Integer>();
        }

        @Override
        public void remove() 
        {
            entryIterator.remove();
            seenObjNums.remove(lastObjNum);
        }

        @Override
        public boolean hasNext() 
        {
            return entryIterator.hasNext();
        }

        @Override
        public K next() 
        {
            // Conversion failures are rethrown as NoSuchElementException with the cause attached.
            Entry entry = entryIterator.next();
            Object retObj = null;
            try 
            {
                retObj = entry.getKey();
                if (retObj instanceof CosObject)
                {
                    lastObjNum = ((CosObject) retObj).getObjNum();
                    if (0 != lastObjNum)
                    {
                        if (seenObjNums.contains(lastObjNum))
                        {
                            throw new RuntimeException("Cycle has been detected in PDF Tree");
                        }
                        seenObjNums.add(lastObjNum);
                    }
                }
            }
            catch (PDFException e)
            {
                NoSuchElementException nsee =
                        new NoSuchElementException("Error generating next PDF object.");
                nsee.initCause(e);
                throw nsee;
            }
            return (K) retObj;
        }
    }

    /**
     * A null value becomes a new COS null object owned by this document, so a null can be stored
     * as an entry.
     */
    private CosObject toCosObject(V value)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        CosObject cosValue;
        if (value != null)
        {
            cosValue = getCosObjectFromValue(value);
        }
        else 
        {
            cosValue = newCosNull(getPDFDocument());
        }
        return cosValue;
    }

    /**
     * The key is converted to its COS form and looked up. When checkNullCosObject rejects the
     * stored value, the result is null, so a missing key and a stored COS null look the same to
     * callers.
     */
    public V getEntry(K key)
	throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
	CosObject value = keyValue(makeInternalKeyType(key));
	if (checkNullCosObject(value) == null)
        {
	    return null;
	}
	return makeValueType(value);
    }

    /**
     * Uses the same test as getEntry, so a key whose stored value checkNullCosObject rejects
     * reports false.
     */
    public boolean hasEntry(K key)
	throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
	if (checkNullCosObject(keyValue(makeInternalKeyType(key))) == null)
        {
	    return false;
	}
	return true;
    }

    /**
     * Returns false rather than throwing when putValue raises PDFInvalidParameterException.
     */
    public boolean addEntry(K key, V value)
	throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException,
               PDFInvalidParameterException
    {
        return addValue(makeInternalKeyType(key), value);
    }

    /**
     * Goes through deleteValue, which also strips any Limits entry from the root.
     */
    public boolean removeEntry(K key)
	throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
	return deleteValue(makeInternalKeyType(key));
    }

    public boolean replaceEntry(K key, V value)
	throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException,
               PDFInvalidParameterException
    {
	return replaceValue(makeInternalKeyType(key), value);
    }

    /**
     * Returns null when no key comes before the given one. Otherwise the preceding COS key is
     * converted back to the external type.
     */
    public K previousKey(K key)
	throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException,
               PDFInvalidParameterException
    {
	CosScalar previousKey = previousKey((CosScalar)makeInternalKeyType(key));
	if (previousKey == null)
        {
	    return null;
	}
	return makeExternalKeyType(previousKey);
    }
}
