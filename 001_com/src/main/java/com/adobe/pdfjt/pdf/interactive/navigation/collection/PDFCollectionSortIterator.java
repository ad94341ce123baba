package com.adobe.pdfjt.pdf.interactive.navigation.collection;

import com.adobe.pdfjt.core.cos.CosArray;
import com.adobe.pdfjt.core.cos.CosObject;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.types.ASName;

/** The iterator used to traverse through all the CollectionSortItems collection sort entry. The collection sort entry can be
  *  a single entry or an array of entries.
  */
public class PDFCollectionSortIterator
{
    /**
     * When S is present, exactly one of nameArray and singleName is set. If S is absent, sortCount
     * stays 0 and hasNext is false from the start.
     */
    private CosArray nameArray = null;
    private ASName singleName = null;
    private int sortCount = 0;
    private int index = 0;

    private CosArray orderArray = null;
    private Boolean singleOrder = null;
    private int orderCount = 0;

    PDFCollectionSortIterator( CosObject nameObj, CosObject orderObj )
    {
        // Names and flags are counted separately. Their counts may differ, and nextItem handles a
        // flag count shorter than the name count.
        if ( nameObj != null )
        {
            // type 5 is a COS array
            if (nameObj.getType() == CosObject.t_Array)
            {
                this.nameArray = (CosArray) nameObj;
                this.sortCount = ((CosArray) nameObj).size();
            }
            else
            {
                this.singleName = nameObj.nameValue();
                this.sortCount = 1;
            }
        }
        if ( orderObj != null )
        {
            if ( orderObj.getType() == CosObject.t_Array )
            {
                this.orderArray = (CosArray) orderObj;
                this.orderCount = ((CosArray) orderObj).size();
            }
            else
            {
                this.singleOrder = orderObj.booleanValue();
                this.orderCount = 1;
            }
        }
    }

    /** This function removes the name entry and its order flag last returned by nextItem. */
    public void remove()
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        if ( this.index - 1 < this.orderCount )
        {
            if ( this.orderArray != null )
            {
                this.orderArray.remove( this.index - 1 );
            }
            this.orderCount--;
        }
        if ( this.nameArray != null )
        {
            this.nameArray.remove( --this.index );
            this.sortCount--;
        }
    }

    /** This function checks whether next item is available in the collection or not. */
    public boolean hasNext()
    {
        return ( this.index < this.sortCount );
    }

    /** This function returns the next item in the collection. */
    public PDFCollectionSortItem nextItem()
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        ASName name;
        // Ascending is the default for any position beyond the flags in A. For example, with three
        // names and a single flag, the first name uses that flag and the other two sort ascending.
        boolean order = true;

        if ( this.nameArray != null )
        {
            name =  this.nameArray.get( this.index ).nameValue();
        }
        else
        {
            name = this.singleName;
        }
        // The single name and flag are cleared after the first call. With a single S or A, only
        // index 0 ever reads them, because sortCount or orderCount is 1.
        this.singleName = null;

        if ( this.index < this.orderCount )
        {
            if ( this.orderArray != null )
            {
                order = this.orderArray.get( this.index ).booleanValue();
            }
            else
            {
                order = this.singleOrder.booleanValue();
            }
        }
        this.singleOrder = null;

        this.index++;
        return( new PDFCollectionSortItem(name, order) );
    }

    /** This function returns size of this iterator. */
    public int size()
    {
        // This counts only the names in S, not the flags in A, and it is fixed when the iterator
        // is built.
        return this.sortCount;
    }
}
