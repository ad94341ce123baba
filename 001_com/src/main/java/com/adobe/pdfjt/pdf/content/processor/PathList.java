/*
 * Collects Path objects in the order they are added. PathListIterator forwards index and movement
 * calls to a ListIterator and refuses any change.
 */
package com.adobe.pdfjt.pdf.content.processor;

import java.util.ArrayList;
import java.util.ListIterator;

public class PathList
{
    private ArrayList <Path> paths = new ArrayList<Path>();


    public void add( Path path )
    {
        paths.add( path );
    }

    public class PathListIterator implements ListIterator
    {
        private ListIterator delegate;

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

        /**
         * remove, set and add all throw UnsupportedOperationException, so within this class paths
         * can only be appended through PathList.add.
         */
        public void remove()
        {
            throw new UnsupportedOperationException();
        }

        public void set(Object e)
        {
            throw new UnsupportedOperationException();
        }

        public void add(Object e)
        {
            throw new UnsupportedOperationException();
        }
    }

}
