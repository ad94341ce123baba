/*
 * Stores objects at sparse non-negative int indices in a radix tree of 64-slot arrays, using six
 * bits of the index per level with the highest bits at the root. A tree of depth levels holds
 * indices below 1 << 6*depth; the root grows by wrapping when an index exceeds this and shrinks
 * again on delete. count is the number of stored entries, firstIndex the lowest occupied index (-1
 * when empty) and length one past the highest, so size is a bound rather than a count. Null cannot
 * be stored: adding null deletes. findNext and iteration skip empty slots, and findNext leaves the
 * leaf it reached in cachedLeaf for iterators.
 */
package com.adobe.pdfjt.core.cos;

import java.util.Iterator;

public final class CosList
{
    private int depth = 0;

    private int firstIndex = 0;
    
    private int length = 0;

    private int count = 0;

    /**
     * Leaf array holding the last index found by findNext, shared by all iterators; each iterator
     * copies it right after its own findNext call.
     */
    private Object[] root = null;

    private Object[] cachedLeaf = null;

    /**
     * Starts as a single 64-slot leaf with capacity 64 and no first index.
     */
    public CosList()
    {
        this.depth = 1;
        this.firstIndex = -1;
        this.root = new Object[64];
    }

    public void add(Object e)
    {
        add(this.length, e);
    }

    /**
     * Negative indices are ignored, and a null element deletes instead of storing. Example: adding
     * at index 100 to a depth-1 list wraps the root once, giving depth 2 and capacity 4096, and
     * the old root becomes slot 0 of the new one because all existing indices are below 64. Index
     * 100 then lands in root slot 100 >> 6 = 1, leaf slot 100 & 63 = 36.
     */
    public void add(int i, Object e)
    {
        if (i < 0)
            return;

        if (e == null) {
            delete(i);
            return;
        }

        while (i >= 1 << 6*depth) {
            Object[] o = new Object[64];
            o[0] = this.root;
            this.root = o;
            this.depth++;
        }

        Object[] node = this.root;

        for (int level = 0; level < depth-1; level++) {
            int slot = (i >> 6*(depth-level-1)) & 63;
            if (node[slot] == null) {
                node[slot] = new Object[64];
            }
            
            node = (Object[])node[slot];
        }

        int slot = i & 63;
        // Only a newly filled slot changes count and the bounds; replacing an existing element
        // leaves them as they are.
        if (node[slot] == null) {
            this.count++;

            if (this.count == 1) {
                this.firstIndex = i;
                this.length = i + 1;
            } else {
                if (i >= this.length) {
                    this.length = i + 1;
                } else if (i < this.firstIndex) {
                    this.firstIndex = i;
                }
            }
        }
        node[slot] = e;
    }

    /**
     * Appends each element after this list's current last index, so the input's positions and gaps
     * are not kept.
     */
    public void addAll(CosList input)
    {
        for (Iterator it = input.iterator(); it.hasNext();) {
            Object e = it.next();
            add(e);
        }
    }

    /**
     * Out-of-range indices and empty slots are ignored. The path from root to leaf is recorded so
     * that, after the slot is cleared, each node left empty is unlinked from its parent, working
     * upward until a node still holds something.
     */
    public void delete(int i)
    {
        if (i < 0 || i >= 1 << 6*this.depth)
            return;

        Object[] objs = new Object[this.depth];
        int[] slots = new int[this.depth];

        Object[] node = this.root;
        int level;
        for (level = 0; level < this.depth-1; level++) {
            objs[level] = node;
            int slot = (i >> 6*(this.depth-level-1)) & 63;
            slots[level] = slot;
            node = (Object[])node[slot];
            if (node == null)
                return;
        }

        objs[level] = node;
        int slot = i & 63;
        slots[level] = slot;
        if (node[slot] == null)
            return;

        this.count--;
        // Removing the last entry resets the list to its initial single-leaf state.
        if (this.count == 0) {
            this.depth = 1;
            this.firstIndex = -1;
            this.length = 0;
            this.root = new Object[64];
            return;
        }

        for (int k = this.depth-1; k >= 0; k--) {
            Object[] o = (Object[])objs[k];
            o[slots[k]] = null;
            int j;
            for (j = 0; j < 64; j++) {
                if (o[j] != null)
                    break;
            }

            if (j != 64)
                break;
        }

        // An else-if suffices: count is still positive here, so the removed index cannot have been
        // both the first and the last.
        if (i == this.firstIndex) {
            this.firstIndex = findNext(i);
        } else if (i == this.length-1) {
            this.length = findPrevious(i)+1;
        }

        // Collapses the root while every index fits in one level less, since all entries then sit
        // under root slot 0. Example: depth 2 with length 50 becomes depth 1.
        while (this.length <= 1 << 6*(depth-1) && this.depth > 1) {
            this.root = (Object[])this.root[0];
            this.depth--;
        }
    }

    public Object get(int i)
    {
        if (i < 0 || i >= 1 << 6*depth)
            return null;

        Object[] node = this.root;
        
        for (int level = 0; level < depth-1; level++) {
            int slot = (i >> 6*(depth-level-1)) & 63;
            node = (Object[])node[slot];

            if (node == null)
                return null;
        }

        return node[i & 63];
    }

    public int size()
    {
        return this.length;
    }

    public int count()
    {
        return this.count;
    }

    public boolean isEmpty()
    {
        return this.length == 0;
    }

    /**
     * Null is never stored, so a non-null get means the index is occupied.
     */
    public boolean containsIndex(int i)
    {
        return get(i) != null;
    }

    /**
     * Entries are appended in order, so the copy is compacted: elements at 3 and 10 end up at 0
     * and 1.
     */
    public CosList copy()
    {
        CosList copy = new CosList();
        for (Iterator it = iterator(); it.hasNext();) {
            Object e = it.next();
            copy.add(e);
        }

        return copy;
    }

    /**
     * When the list is empty, firstIndex is -1 and get returns null.
     */
    public Object first()
    {
        return get(this.firstIndex);
    }

    public Object last()
    {
        if (this.length == 0)
            return null;
        
        return get(this.length-1);
    }

    /**
     * Returns the smallest occupied index above i, or -1, and sets cachedLeaf to its leaf. The
     * walk descends by the digits of i. An empty slot moves on to the next slot and sets i to 0,
     * so deeper levels start at slot 0; passing slot 63 climbs to the parent and moves on there.
     * Example: at depth 2 with entries 5 and 200, findNext(5) scans leaf 0 from slot 6, climbs,
     * skips root slots 1 and 2, and finds slot 8 under root slot 3, giving 3 << 6 | 8 = 200.
     */
    public int findNext(int i)
    {
        i++;
        if (i >= this.length)
            return -1;

        if (i < this.firstIndex)
            i = this.firstIndex;

        Object[] node = this.root;

        int level = 0;
        int slot = i >> 6*(depth-1);
        Object[] parents = new Object[depth-1];
        int[] parentSlots = new int[depth-1];
        while (slot == 64 || node[slot] == null) {
            while (slot == 64) {
                level--;
                if (level < 0)
                    return -1;

                node = (Object[])parents[level];
                slot = parentSlots[level];
                slot++;
            }

            if (node[slot] == null) {
                i = 0;
                slot++;
                continue;
            }
        }

        // In a depth-1 list the root is the leaf, so the slot itself is the index.
        if (level == this.depth-1) {
            int j = 0;
            for (int k = 0; k < this.depth-1; k++)
                j = (j | parentSlots[k]) << 6;

            j |= slot;

            this.cachedLeaf = node;

            return j;
        }

        parents[level] = node;
        parentSlots[level] = slot;
        node = (Object[])node[slot];

        level++;
        slot = (i >> 6*(this.depth-level-1)) & 63;
        
        while (true) {
            if (slot == 64 || node[slot] == null) {
                while (slot == 64) {
                    level--;
                    if (level < 0)
                        return -1;

                    node = (Object[])parents[level];
                    slot = parentSlots[level];
                    slot++;
                }

                if (node[slot] == null) {
                    i = 0;
                    slot++;
                    continue;
                }
            }

            if (level == this.depth-1) {
                int j = 0;
                for (int k = 0; k < this.depth-1; k++)
                    j = (j | parentSlots[k]) << 6;

                j |= slot;

                this.cachedLeaf = node;

                return j;
            }

            parents[level] = node;
            parentSlots[level] = slot;
            node = (Object[])node[slot];

            level++;
            slot = (i >> 6*(this.depth-level-1)) & 63;
        }
    }

    /**
     * Mirror of findNext that returns the largest occupied index below i, or -1. Setting i to -1
     * after an empty slot makes (i >> n) & 63 equal 63, so deeper levels start from their last
     * slot. Unlike findNext, it does not update cachedLeaf.
     */
    public int findPrevious(int i)
    {
        i--;
        if (i < this.firstIndex)
            return -1;

        if (i > this.length-1)
            i = this.length-1;

        Object[] node = this.root;

        int level = 0;
        int slot = i >> 6*(depth-1);
        Object[] parents = new Object[depth-1];
        int[] parentSlots = new int[depth-1];
        while (slot == -1 || node[slot] == null) {
            while (slot == -1) {
                level--;
                if (level < 0)
                    return -1;

                node = (Object[])parents[level];
                slot = parentSlots[level];
                slot--;
            }

            if (node[slot] == null) {
                i = -1;
                slot--;
                continue;
            }
        }

        if (level == this.depth-1) {
            int j = 0;
            for (int k = 0; k < this.depth-1; k++)
                j = (j | parentSlots[k]) << 6;

            j |= slot;

            return j;
        }

        parents[level] = node;
        parentSlots[level] = slot;
        node = (Object[])node[slot];

        level++;
        slot = (i >> 6*(this.depth-level-1)) & 63;

        while (true) {
            if (slot == -1 || node[slot] == null) {
                while (slot == -1) {
                    level--;
                    if (level < 0)
                        return -1;

                    node = (Object[])parents[level];
                    slot = parentSlots[level];
                    slot--;
                }

                if (node[slot] == null) {
                    i = -1;
                    slot--;
                    continue;
                }
            }

            if (level == this.depth-1) {
                int j = 0;
                for (int k = 0; k < this.depth-1; k++)
                    j = (j | parentSlots[k]) << 6;

                j |= slot;

                return j;
            }

            parents[level] = node;
            parentSlots[level] = slot;
            node = (Object[])node[slot];

            level++;
            slot = (i >> 6*(this.depth-level-1)) & 63;
        }
    }

    /**
     * Iterators visit occupied indices in increasing order, and next returns null once none
     * remain.
     */
    public Iterator iterator()
    {
        return new CosListIterator();
    }

    class CosListIterator implements Iterator
    {
        /**
         * Index of the last element returned; it is -1 before the first call.
         */
        private int position;

        /**
         * Leaf holding position, kept per iterator.
         */
        private Object[] leaf = null;

        CosListIterator()
        {
            this.position = -1;
            CosList.this.cachedLeaf = null;
        }

        @Override
        public boolean hasNext()
        {
            // length - 1 is the highest occupied index, so any position below it has a later
            // entry.
            if (this.position < CosList.this.length-1)
                return true;
            else
                return false;
        }

        @Override
        public Object next()
        {
            // Fast path: scan the rest of the current leaf after position. A next slot of 0 means
            // position was the leaf's last slot, so the search falls through to findNext. Example:
            // position 70 scans slots 7 to 63 of the leaf covering 64 to 127, and a hit at slot 9
            // gives (70 & ~63) + 9 = 73.
            if (this.leaf != null) {
                int slot = (this.position+1) & 63;
                if (slot != 0) {
                    for (; slot <= 63; slot++) {
                        if (this.leaf[slot] != null) {
                            this.position = (this.position & ~63) + slot;
                            return this.leaf[slot];
                        }
                    }
                }
            }

            // findNext also records the leaf it reached, which becomes this iterator's fast-path
            // leaf.
            this.position = CosList.this.findNext(this.position);
            if (this.position < 0)
                return null;
            
            this.leaf = CosList.this.cachedLeaf;
            return this.leaf[this.position & 63];
        }

        @Override
        public void remove()
        {
            // Both leaf caches are dropped because delete may unlink or replace tree nodes, so the
            // next call walks from the root.
            CosList.this.delete(this.position);
            CosList.this.cachedLeaf = null;
            this.leaf = null;
        }
    }
}
