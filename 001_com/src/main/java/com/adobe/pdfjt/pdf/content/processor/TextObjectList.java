/*
 * Holds an ordered list of TextObject items and exposes them only through an iterator that walks
 * forward and backward but rejects remove, set and add. Items enter only through add, which
 * appends to the end. The copy constructor walks the original with that same iterator and builds a
 * new TextObject from each one with the given ignoreErrors flag, so the copy holds its own
 * TextObject instances.
 */
package com.adobe.pdfjt.pdf.content.processor;

import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.ListIterator;

public class TextObjectList
{
    public TextObjectList(boolean ignoreErrors)
    {
        this.ignoreErrors = ignoreErrors;
    }
    
    /**
     * The argument replaces the original's ignoreErrors value. Document, I/O and security
     * exceptions from the TextObject copy constructor pass straight to the caller.
     */
    public TextObjectList(TextObjectList original, boolean ignoreErrors) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        this.ignoreErrors = ignoreErrors;
        for (Iterator iter = original.iterator(); iter.hasNext(); )
        {
            TextObject originalObject = (TextObject)iter.next();
            
            textObjects.add(new TextObject(originalObject, ignoreErrors));
        }
    }
    
    public void add(TextObject textObject)
    {
        textObjects.add(textObject);
    }

    /**
     * iterator and listIterator return the same kind of read-only iterator, each positioned before
     * the first element.
     */
    public Iterator iterator()
    {
        return new TextObjectListIterator();
    }

    public ListIterator listIterator()
    {
        return new TextObjectListIterator();
    }

    public String toString()
    {
        return textObjects.toString();
    }
    
    private boolean ignoreErrors;

    private ArrayList<TextObject> textObjects = new ArrayList<TextObject>();
  
    /**
     * Read-only iterator over the text objects of this list.
     */
    public class TextObjectListIterator implements ListIterator 
    {
        /**
         * Each iterator opens its own ListIterator on the backing ArrayList, so calling add on the
         * list during iteration makes the iterator's next call throw
         * ConcurrentModificationException.
         */
        TextObjectListIterator()
        {
            this.delegate = textObjects.listIterator();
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
    
        public void set(Object o)
        {
            throw new UnsupportedOperationException();
        }
    
        public void add(Object o)
        {
            throw new UnsupportedOperationException();
        }
        
        private ListIterator delegate;
    }
}
