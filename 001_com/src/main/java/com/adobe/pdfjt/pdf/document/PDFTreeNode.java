package com.adobe.pdfjt.pdf.document;

import com.adobe.pdfjt.core.cos.CosArray;
import com.adobe.pdfjt.core.cos.CosDictionary;
import com.adobe.pdfjt.core.cos.CosObject;
import com.adobe.pdfjt.core.cos.CosScalar;
import com.adobe.pdfjt.core.cos.CosScalarOps;
import com.adobe.pdfjt.core.exceptions.PDFException;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidParameterException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.types.ASName;

import java.util.Iterator;
import java.util.ListIterator;

/**
 * PDFTreeNode represents an intermediate node of a PDFTree.
 */
class PDFTreeNode<K, V> extends PDFCosDictionary
{
    /**
     * Node dictionary key handed unchanged to child lists and to nodes created on a split, so
     * every node of one tree uses the same key.
     */
    protected static final int SPLIT_NUMBER = 64;
    private final ASName dictionaryKey;

    /**
     * InternalEntry represents an entry within the tree. The entries
     * are stored at the tree nodes.
     */
    public class InternalEntry
    {
        private final CosScalar key;
        private final CosObject value;

        protected InternalEntry(CosScalar key, CosObject value)
        {
            this.key = key;
            this.value = value;
        }

        public CosScalar getKey()
        {
            return key;
        }

        public CosObject getValue()
        {
            return value;
        }
    }

    protected PDFTreeNode<K,V> mParentNode = null;

    /**
     *
     * @param object
     * @throws PDFInvalidDocumentException
     */
    protected PDFTreeNode(CosObject object, ASName dictionaryKey) throws PDFInvalidDocumentException
    {
        super(object);

        this.dictionaryKey = dictionaryKey;
    }

    protected static <K,V> PDFTreeNode<K,V> getInstance(
        CosObject object,
        PDFTreeNode<K,V> parent,
        ASName dictionaryKey
    ) throws PDFInvalidDocumentException
    {
        // A missing child yields null rather than a node, so callers can test for an absent Kids
        // entry.
        if (PDFCosObject.checkNullCosObject(object) == null)
            return null;
        PDFTreeNode<K,V> result = new PDFTreeNode<K,V>(object, dictionaryKey);
        result.setParent(parent);
        return result;
    }

    protected static <K,V> PDFTreeNode<K,V> newInstance(
        PDFDocument document,
        ASName dictionaryKey,
        PDFTreeList<K,V> list
    ) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // Builds a new intermediate node above a split-off child list. It takes over the list's
        // old parent, and the list is re-parented under it.
        CosDictionary dict = PDFCosObject.newCosDictionary(document);
        PDFTreeNode<K,V> result = new PDFTreeNode<K,V>(dict, dictionaryKey);
        result.setParent(list.getParent());
        // Kids must be stored before resetLimits, because resetLimits reads the limits from the
        // first and last child.
        result.getCosDictionary().put(ASName.k_Kids, list.getCosObject());
        list.setParent(result);
        result.resetLimits();
        return result;
    }

    protected ASName getNameDictionaryKey()
    {
        return dictionaryKey;
    }

    /**
     *
     * @return
     * @throws PDFInvalidDocumentException
     * @throws PDFIOException
     * @throws PDFSecurityException
     */
    @SuppressWarnings("unchecked")
    protected PDFTreeList<K,V> getChildren() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        return PDFTreeList.<K,V>getInstance(
            getDictionaryCosObjectValue(ASName.k_Kids), this, getNameDictionaryKey()
        );
    }

    /**
     *
     * @return
     * @throws PDFInvalidDocumentException
     * @throws PDFIOException
     * @throws PDFSecurityException
     */
    protected boolean hasChildren() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        return containsKey(ASName.k_Kids);
    }

    /**
     *
     * @return
     */
    protected PDFTreeNode<K,V> getParent()
    {
        return mParentNode;
    }

    /**
     *
     * @param parent
     */
    protected void setParent(PDFTreeNode<K,V> parent)
    {
        mParentNode = parent;
    }

    /**
     * Resets the lower and upper limits of the node, based on its children.
     *
     * @throws PDFInvalidDocumentException
     * @throws PDFIOException
     * @throws PDFSecurityException
     */
    protected void resetLimits() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // Without Kids the limits are left as they are.
        PDFTreeList<K,V> children = getChildren();
        if (children == null)
            return;
        // Children are kept in ascending key order, so the first child's lower limit and the last
        // child's upper limit bound the whole node.
        setLimitLower(children.get(0).getLimitLower());
        setLimitUpper(children.get(children.size() - 1).getLimitUpper());
        // Propagates the change upward so every ancestor's Limits keep enclosing this node's keys.
        mParentNode.resetLimits();
    }

    /**
     * Returns the lower limit of the node. The lower limit must be the
     * smallest key of any child node's entry within this
     * node.
     *
     * @throws PDFInvalidDocumentException
     * @throws PDFIOException
     * @throws PDFSecurityException
     * @return the lower limit, or null.
     */
    protected CosScalar getLimitLower() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        CosArray limits = getDictionaryArrayValue(ASName.k_Limits);
        if (limits == null)
            return null;
        return (CosScalar)limits.get(0);
    }

    /**
     * Returns the upper limit of the node. The upper limit must be the
     * largest key of any child node's entry within this node.
     *
     * @throws PDFInvalidDocumentException
     * @throws PDFIOException
     * @throws PDFSecurityException
     * @return the upper limit, or null.
     */
    protected CosScalar getLimitUpper() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        CosArray limits = getDictionaryArrayValue(ASName.k_Limits);
        if (limits == null)
            return null;
        return (CosScalar)limits.get(1);
    }

    /**
     * Sets the upper and lower limits to the values provided.
     *
     * @param lower The new lower limit.
     * @param upper The new upper limit.
     * @throws PDFInvalidDocumentException
     * @throws PDFIOException
     * @throws PDFSecurityException
     */
    protected void setLimits(CosScalar lower, CosScalar upper) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        setLimitLower(lower);
        setLimitUpper(upper);
    }

    /**
     * Sets the lower limit of the node. See
     * {@link #getLimitLower getLimitLower()} for a look at the
     * semantics of a node's limits.
     */
    protected void setLimitLower(CosScalar blimit) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // Limits is a two-element array: lower at index 0, upper at index 1.
        CosArray limits = getDictionaryArrayValue(ASName.k_Limits);

        if (limits != null)
        {
            limits.set(0, blimit);
        } else
        {
            // Make a new one if there wasn't
            limits = PDFCosObject.newCosArray(getPDFDocument());
            // Adds the value twice so index 1 exists and a later setLimitUpper can set it.
            limits.add(blimit);
            limits.add(blimit);
            setDictionaryValue(ASName.k_Limits, limits);
        }
    }

    /**
     *
     * Sets the upper limit of the node. See
     * {@link #getLimitUpper getLimitUpper()} for a look at the
     * semantics of a node's limits.
     */
    protected void setLimitUpper(CosScalar limit) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        CosArray limits = getDictionaryArrayValue(ASName.k_Limits);

        if (limits != null)
        {
            limits.set(1, limit);

        } else
        {
            // Make a new one if there wasn't
            limits = PDFCosObject.newCosArray(getPDFDocument());
            limits.set(0, limit);
            limits.set(1, limit);
            setDictionaryValue(ASName.k_Limits, limits);
        }
    }

    /**
     * Returns whether the key lies within the range of the node's key
     * range.
     *
     * @throws PDFInvalidDocumentException
     * @throws PDFIOException
     * @throws PDFSecurityException
     * @return 0 if the key lies within the node's range, -1 if it is
     *         below the range, and +1 if it lies above the range.
     */
    protected int inRange(CosScalar key) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // A missing bound leaves that side open, so a node without Limits reports every key as in
        // range. With limits [b, d], key a gives -1, c gives 0 and e gives 1.
        CosScalar t = getLimitLower();
        if (t != null)
                if (CosScalarOps.compareTo(key, t) < 0)
                    return -1;

        t = getLimitUpper();
        if (t != null)
                if (CosScalarOps.compareTo(key, t) > 0)
                    return 1;

        return 0;
    }

    /**
     * Returns the value for a specified key.
     *
     * @param key
     * @throws PDFInvalidDocumentException
     * @throws PDFIOException
     * @throws PDFSecurityException
     * @return a CosObject instance, or null.
     */
    protected CosObject keyValue(CosScalar key) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // Descends into the first child whose range holds the key and returns null when no child's
        // range holds it.
        PDFTreeList<K,V> nodeList = getChildren();

        for (PDFTreeNode<K,V> node : nodeList)
        {
            if (node.inRange(key) == 0)
                return node.keyValue(key);
        }

        return null;
    }

    /**
     *
     * @param key
     * @throws PDFInvalidDocumentException
     * @throws PDFIOException
     * @throws PDFSecurityException
     * @return a CosScalar instance, or null
     */
    protected CosScalar previousKey(CosScalar key)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // Walks children in ascending order and remembers the upper limit of the last child lying
        // wholly below the key. If a child contains the key, the search continues inside it.
        // Returns null when the key is below every child.
        CosScalar prevLimit = null;
        PDFTreeList<K,V> nodeList = getChildren();

        for (PDFTreeNode<K,V> node : nodeList)
        {
            int in_range = node.inRange(key);
            if (in_range == 0)
            {
                return node.previousKey(key);
            } else if (in_range > 0)
            {
                prevLimit = node.getLimitUpper();
            }
        }

        return prevLimit;
    }

    /**
     *
     * @param node
     *            A instance of PDFTreeNode
     * @throws PDFInvalidDocumentException
     * @throws PDFIOException
     * @throws PDFSecurityException
     * @return true if the node was found and removed
     */
    protected boolean removeKid(PDFTreeNode<K,V> node) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        PDFTreeList<K,V> pdftreelist = getChildren();
        // No Kids array means there is nothing to remove.
        if (pdftreelist == null)
            // No kids to remove from
            return false;
        return pdftreelist.remove(node);
    }

    /**
     * Returns whether this PDFTree is empty.
     *
     * @return true if the tree is empty, false otherwise.
     * @throws PDFInvalidDocumentException
     * @throws PDFIOException
     * @throws PDFSecurityException
     */
    @Override
    public boolean isEmpty() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        PDFTreeList<K,V> pdftreelist = getChildren();
        // A node with no Kids array counts as empty, the same state that the iterator's remove
        // leaves behind.
        if (pdftreelist == null)
            return true;
        return pdftreelist.isEmpty();
    }

    /**
     *
     * @param key
     * @throws PDFInvalidDocumentException
     * @throws PDFIOException
     * @throws PDFSecurityException
     * @return true if the key was found and value deleted, false otherwise
     */
    @SuppressWarnings("unchecked")
    protected boolean deleteValue(CosScalar key) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        PDFTreeList pdftreelist = getChildren();
        if (pdftreelist == null)
            return false;
        Iterator<PDFTreeNode<K,V>> nodeIterator = pdftreelist.iterator();
        while (nodeIterator.hasNext())
        {
            PDFTreeNode<K,V> node = nodeIterator.next();
            // The && skips the recursive delete for children whose range cannot hold the key. The
            // first successful delete ends the search.
            if (node.inRange(key) == 0 && node.deleteValue(key))
            {
                // This is the interior node in the path to the PDFTreeNode
                // containing this entry.
                if (node.isEmpty())
                {
                    // Remove the child node
                    removeKid(node);

                    // Recalculate the limits for this node
                    if (!this.isEmpty())
                        this.resetLimits();
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Puts the supplied (key,value) pair into the tree. If the children
     * split, the split-off part is wrapped in a new node and added to
     * the children.
     *
     * @param key
     *            The CosScalar representing the key.
     * @param value
     *            The CosObject representing the value.
     * @return always null.
     * @throws PDFInvalidDocumentException
     * @throws PDFIOException
     * @throws PDFSecurityException
     */
    protected PDFTreeNode<K,V> putValue(CosScalar key, CosObject value, boolean isValPdfObject)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, PDFInvalidParameterException
    {
        // addValue returns the part split off from the children, or null when no split happened.
        PDFTreeList<K,V> splitNode = getChildren().addValue(key, value, isValPdfObject);

        /* Recalculate the limits for this node, based on the changes
           made to the children. */
        resetLimits();

        if (splitNode == null)
            // No split occurred
            return null;

        // Wraps the split-off list as the Kids of a fresh node. newInstance re-parents the list to
        // that node.
        PDFTreeNode<K,V> newNode = PDFTreeNode.<K,V>newInstance(
            getPDFDocument(), getNameDictionaryKey(), splitNode
        );
        // Re-reads Kids so the new node is appended to the current children array.
        PDFTreeList<K,V> childNodes = getChildren();
        childNodes.add(newNode);
        // A second reset covers the keys that now sit under the new node.
        resetLimits();
        // Splits are absorbed at this level, so callers always get null.
        return null;
    }

    /**
     * Returns an iterator over the TreeNode's entries.
     *
     * @return an iterator in the order defined by the PDFTree scheme
     * @throws PDFInvalidDocumentException
     * @throws PDFIOException
     * @throws PDFSecurityException
     */
    protected ListIterator<InternalEntry> treeNodeListIterator()
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        return new TreeNodeIterator(getChildren());
    }

    /**
     * Flattens the entries of all children into one sequence in child order. Each child supplies
     * its own entry iterator.
     */
    private class TreeNodeIterator implements ListIterator
    {
        private ListIterator<PDFTreeNode<K,V>> nodeIterator;
        private PDFTreeNode<K,V> currentNode;
        private ListIterator<PDFTreeNode<K,V>.InternalEntry> entryIterator;

        TreeNodeIterator(PDFTreeList<K,V> nodeList)
            throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
        {
            // A null list leaves currentNode null, so hasNext and hasPrevious both report false.
            if (nodeList == null)
                return;

            currentNode = null;
            nodeIterator = nodeList.listIterator();
            if (nodeIterator.hasNext())
            {
                currentNode = nodeIterator.next();
                entryIterator = currentNode.treeNodeListIterator();
            }
        }

        public boolean hasNext()
        {
            if (currentNode == null)
                return false;
            // Reports true while any child node remains, even when the current child's entries are
            // used up.
            if (nodeIterator.hasNext())
                return true;
            return entryIterator.hasNext();
        }

        /**
         * Returns null at the end and on a PDFException, instead of throwing
         * NoSuchElementException.
         */
        public PDFTreeNode<K,V>.InternalEntry nextEntry()
        {
            try
            {
                if (entryIterator.hasNext())
                    return entryIterator.next();
                else if (!nodeIterator.hasNext())
                    return null;
                else
                {
                    // Moves to the next child and starts at its first entry.
                    currentNode = nodeIterator.next();
                    entryIterator = currentNode.treeNodeListIterator();
                    return entryIterator.next();
                }
            } catch (PDFException e)
            {
                return null;
            }
        }

        /**
         * Removes the last returned entry. An emptied child is then removed. If that leaves this
         * node with no children, Kids and Limits are stripped so isEmpty reports true.
         */
        public void remove()
        {
            try
            {
                entryIterator.remove();
                if (currentNode.isEmpty())
                {
                    nodeIterator.remove();
                    if (!isEmpty())
                    {
                        resetLimits();
                    } else
                    {
                        PDFTreeNode<K,V> thisNode = PDFTreeNode.this;
                        CosDictionary nodeDict = (CosDictionary) thisNode.getCosObject();
                        nodeDict.remove(ASName.k_Kids);
                        nodeDict.remove(ASName.k_Limits);
                    }
                }
            } catch (PDFException e)
            {
                // ListIterator.remove cannot throw checked exceptions, so PDFException is wrapped
                // and kept as the cause.
                IllegalStateException e2 = new IllegalStateException(
                    "Error during PDFTreeNodeIterator.remove()."
                );

                e2.initCause(e);
                throw e2;
            }
        }

        /**
         * There is no single running index across the children, so index queries are unsupported.
         */
        public int nextIndex()
        {
            throw new UnsupportedOperationException();
        }

        public int previousIndex()
        {
            throw new UnsupportedOperationException();
        }

        public boolean hasPrevious()
        {
            if (currentNode == null)
                return false;
            // The child cursor sits just after currentNode, so previousIndex is currentNode's index.
            if (nodeIterator.previousIndex() > 0)
                return true;
            return entryIterator.hasPrevious();
        }

        public PDFTreeNode<K,V>.InternalEntry previousEntry()
        {
            try
            {
                if (entryIterator.hasPrevious())
                    return entryIterator.previous();
                if (!nodeIterator.hasPrevious())
                    return null;
                // The child cursor sits just after currentNode, so step over currentNode first.
                nodeIterator.previous();
                if (!nodeIterator.hasPrevious())
                {
                    nodeIterator.next();
                    return null;
                }
                // When stepping back to another child, a fresh iterator is run to its end to
                // return that child's last entry. This leaves entryIterator at the end for further
                // backward steps.
                currentNode = nodeIterator.previous();
                nodeIterator.next();
                entryIterator = currentNode.treeNodeListIterator();
                Iterator<PDFTreeNode<K,V>.InternalEntry> iter = entryIterator;
                PDFTreeNode<K,V>.InternalEntry prevValue = null;
                while (iter.hasNext())
                    prevValue = iter.next();
                return prevValue;
            } catch (PDFException e)
            {
                return null;
            }
        }

        /**
         * The sequence is read-only apart from remove. Adding and replacing entries are
         * unsupported.
         */
        public void addEntry(PDFTreeNode<K,V>.InternalEntry value)
        {
            throw new UnsupportedOperationException();
        }

        public void setEntry(PDFTreeNode<K,V>.InternalEntry value)
        {
            throw new UnsupportedOperationException();
        }

        public void add(Object o)
        {
            addEntry((InternalEntry) o);
        }

        public void set(Object o)
        {
            setEntry((InternalEntry) o);
        }

        public Object previous()
        {
            return previousEntry();
        }

        public Object next()
        {
            return nextEntry();
        }
    }
}
