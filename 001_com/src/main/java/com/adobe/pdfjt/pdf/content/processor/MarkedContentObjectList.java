/*
 * Keeps MarkedContentObject items in insertion order and exposes them through raw, read-only list
 * iterators. Each iterator wraps the ArrayList's own list iterator, so it can move both ways but
 * throws UnsupportedOperationException on remove, set and add. Calling this list's add while an
 * iterator is in use typically makes that iterator's next move throw
 * ConcurrentModificationException.
 */
package com.adobe.pdfjt.pdf.content.processor;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.ListIterator;

public class MarkedContentObjectList
{
    public void add(final MarkedContentObject markedContentObject)
    {
        objects.add(markedContentObject);
    }

    /**
     * Both iterator and listIterator return the same iterator type, positioned before the first
     * element.
     */
    public Iterator iterator()
    {
        return new MarkedContentObjectListIterator();
    }

    public ListIterator listIterator()
    {
        return new MarkedContentObjectListIterator();
    }

    public String toString()
    {
        return objects.toString();
    }

	/**
	 * A non-static inner class, so each instance walks the enclosing list's objects through a
	 * delegate created when the iterator is constructed.
	 */
	public class MarkedContentObjectListIterator implements ListIterator
	{
        MarkedContentObjectListIterator()
        {
        	delegate = objects.listIterator();
        }
        
		public int previousIndex()
		{
			return delegate.previousIndex();
		}
		
		public int nextIndex()
		{
			return delegate.nextIndex();
		}
		
		public boolean hasNext()
		{
			return delegate.hasNext();
		}
		
		public Object next()
		{
			return delegate.next();
		}
		
		public boolean hasPrevious()
		{
			return delegate.hasPrevious();
		}
		
		public Object previous()
		{
			return delegate.previous();
		}
		
		public void remove()
		{
			throw new UnsupportedOperationException();
		}
		
		public void set(Object arg0)
		{
			throw new UnsupportedOperationException();
		}
		
		public void add(Object arg0)
		{
			throw new UnsupportedOperationException();
		}

		private ListIterator	delegate;
	}
    
    private ArrayList<MarkedContentObject> objects = new ArrayList<MarkedContentObject>();
}
