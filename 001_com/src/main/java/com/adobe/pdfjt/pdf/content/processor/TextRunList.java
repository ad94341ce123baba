/*
 * Holds the ordered text runs of a text object and hands them out only through a read-only,
 * bidirectional iterator whose remove, set and add throw UnsupportedOperationException. The copy
 * constructor rebuilds each run with the TextRun copy constructor. It drops any run whose copy
 * throws MissingResourceException, so a copy can be shorter than its original.
 */
package com.adobe.pdfjt.pdf.content.processor;

import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.ListIterator;
import java.util.MissingResourceException;

public class TextRunList
{
    public TextRunList() { }
    
    public TextRunList(TextRunList original) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        for (Iterator iter = original.iterator(); iter.hasNext(); )
        {
            TextRun originalRun = (TextRun)iter.next();
            
            // Only MissingResourceException is caught here, so copying continues with the next
            // run. Document, I/O and security exceptions propagate and end the whole copy.
            try
            {
                runs.add(new TextRun(originalRun));
            }
            catch (MissingResourceException unrl)
            {
                // A run that cannot be copied is skipped.
            }
        }
    }

    public void add(TextRun run)
    {
        runs.add(run);
    }

    /**
     * Returns a new iterator positioned before the first run, independent of any other iterator.
     */
    public Iterator iterator()
    {
        return new TextRunIterator();
    }
    
    public String toString()
    {
        return runs.toString();
    }

    private ArrayList<TextRun> runs = new ArrayList<TextRun>();

    /**
     * Read-only iterator over the text runs of this list.
     */
    class TextRunIterator implements ListIterator 
    {
        /**
         * A fresh ListIterator per call keeps iterators independent. Like any ArrayList iterator,
         * it fails fast if add is called while it is in use.
         */
        TextRunIterator()
        {
            this.delegate = runs.listIterator();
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
