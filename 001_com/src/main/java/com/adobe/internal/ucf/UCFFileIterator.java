/*
 * Iterates straight over the container's own file list rather than a copy, so a remove through
 * this iterator deletes the file from that list and, just before, from the container's upper-cased
 * name index, keeping the two in step.
 */
package com.adobe.internal.ucf;

import java.util.Iterator;

/**
 * I/O Library UCF Container - an iterator over the files of a UCF container
 */
public class UCFFileIterator implements Iterator<UCFFile>
{
    private UCFContainer container;

    private Iterator iterator;

    private UCFFile current;

    public UCFFileIterator( UCFContainer container ) throws UCFInvalidStateException
    {
        this.container = container;
        iterator = this.container.getFiles().iterator();
    }

    @Override
    public boolean hasNext()
    {
        return iterator.hasNext();
    }

    @Override
    public UCFFile next()
    {
        current = ( UCFFile )iterator.next();
        return current;
    }

    @Override
    public void remove()
    {
        if ( current != null )
        {
            try
            {
                container.unindexFile( current.getPathName() );
            }
            catch( UCFException e )
            {
                //unexpected!
                throw new RuntimeException( e );
            }
            iterator.remove();
            // Clearing current makes a second remove before the next call to next do nothing
            // instead of unindexing again.
            current = null;
        }
    }
}
