/*
 * Walks a dictionary's entries, taken as an array when the iterator was made, and returns each as
 * an entry of key and value. An indirect reference is resolved through its document before it is
 * returned.
 */
package com.adobe.pdfjt.core.cos;

import com.adobe.pdfjt.core.exceptions.PDFCosParseException;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.types.ASName;

import java.io.IOException;
import java.util.Arrays;
import java.util.Map;

public class CosDictionaryValuesIterator extends CosContainerValuesIterator
{
	private Map.Entry[] entries;
	/**
	 * Index of the next entry to return. With three entries, hasNext holds for 0, 1 and 2.
	 */
	int ind;

	public CosDictionaryValuesIterator(Map.Entry[] entries_p)
	{
		entries = entries_p;;
		ind = 0;
	}
	
	/**
	 * @return <code class="varname">true</code> if the iteration has more elements
	 */
	@Override
	public boolean hasNext()
	{		
		return ind < entries.length;
	}
	
    /**
     * @return the next object on the <code class="varname">PDFContainer</code>.
     *
     * @exception PDFIOException
     *                if an I/O error occurs.
     * @exception PDFCosParseException 
     */    
	@Override
	public Entry next()
	throws PDFCosParseException, PDFIOException, PDFSecurityException
	{
        try
        {
        	  CosObject val = (CosObject)entries[ind].getValue();
              if (val instanceof CosObjectRef)
                  val = val.getDocument().resolveObjectRef((CosObjectRef)val);
    	
              return createEntry((ASName) entries[ind].getKey(), -1, val);
        }
        catch (IOException e)
        {
            throw new PDFIOException(e);
        }
        finally
        {
        	// The index advances in finally, so an entry whose resolution throws is skipped by the
        	// next call rather than tried again.
        	ind++;
        }

	}	

	@Override
	public String toString()
	{
		StringBuilder builder = new StringBuilder();
		builder.append(CosDictionaryValuesIterator.class.getSimpleName());
		builder.append(" [mInd="); //$NON-NLS-1$
		builder.append(ind);
		builder.append(", mEntries="); //$NON-NLS-1$
		// Shows at most the first five entries, so long dictionaries stay readable.
		builder.append(entries != null ? Arrays.asList(entries).subList(0, Math.min(entries.length, 5)) : null);
		builder.append("]"); //$NON-NLS-1$
		return builder.toString();
	}

}
