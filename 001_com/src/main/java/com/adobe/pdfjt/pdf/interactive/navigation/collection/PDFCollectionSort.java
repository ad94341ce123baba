package com.adobe.pdfjt.pdf.interactive.navigation.collection;

import com.adobe.pdfjt.core.cos.CosArray;
import com.adobe.pdfjt.core.cos.CosDictionary;
import com.adobe.pdfjt.core.cos.CosObject;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidParameterException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.types.ASName;
import com.adobe.pdfjt.pdf.document.PDFCosDictionary;
import com.adobe.pdfjt.pdf.document.PDFCosObject;
import com.adobe.pdfjt.pdf.document.PDFDocument;

/** Container class for an collection sort dictionary.*/
public class PDFCollectionSort extends PDFCosDictionary
{
    /** The key string used to identify this dictionary. */
    public static final ASName k_CollectionSort = ASName.create("CollectionSort");

    //--------------------
    //  Constructor
    //--------------------
    private PDFCollectionSort( final CosObject cosObject )
        throws PDFInvalidDocumentException
    {
        super( cosObject );
    }

    /** This function creates a new instance of this PDF Object from a COS object.
     *  This function can also convert a CosNull object into a null reference.
     *  You can pass a CosNull object in without checking it and the function will
     *  return a null reference to you.
     */
    public static PDFCollectionSort getInstance( final CosObject cosObject )
        throws PDFInvalidDocumentException
    {
        // A null or CosNull object yields null, and the cache is checked before a new wrapper is
        // built, so one sort dictionary maps to one instance.
        if ( PDFCosObject.checkNullCosObject( cosObject ) == null )
        {
            return null;
        }

        PDFCollectionSort inst =
            PDFCosObject.getCachedInstance( cosObject, PDFCollectionSort.class );
        if ( inst == null )
        {
            inst = new PDFCollectionSort( cosObject );
        }
        return inst;
    }

    /** This function creates a new instance of this PDF Object.
     * @param pdfDoc The PDFDocument indirect reference for PDFCollectionSort object.
     * @param fieldNames An array containing an ordered list of key field names,
     * determining how the collection items should be sorted in the navigator.
     * @return the new instance.
     */
    public static PDFCollectionSort newInstance( final PDFDocument pdfDoc, ASName[] fieldNames )
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, PDFInvalidParameterException
    {
        CosDictionary dictObj = PDFCosObject.newCosDictionary( pdfDoc );

        // Type is written first, then S. A null fieldNames makes setNames throw after the
        // dictionary has already been created in pdfDoc.
        PDFCollectionSort dict = new PDFCollectionSort( dictObj );
        dict.setDictionaryNameValue( ASName.k_Type, k_CollectionSort );
        dict.setNames( fieldNames );
        return dict;
    }

    /** This function is used to Get an iterator of the entries and its corresponding sort flag. A name entry
     *  is supposed to be mapped with a corresponding flag. If the number of entries is not equal to the
     *  number of flags, then if only the entries or flags is specified, the sort is done in ascending order.
     *  @return the iterator over the sort entries.
     */
    public PDFCollectionSortIterator getSortIterator()
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // Both entries go to the iterator as they are, and either may be null. The iterator pairs
        // names and flags by index and uses ascending for any name without a flag.
        return new PDFCollectionSortIterator( getDictionaryValue( ASName.k_S ), getDictionaryValue( ASName.k_A ) );
    }

    /** This function returns the key field names in a PDCollectionSort object.
     * @return An ordered list of key field names.
     */
    public ASName[] getNames()
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // A missing S gives null, not an empty array. Callers must tell these two cases apart.
        CosObject nameObj = getDictionaryValue(ASName.k_S);
        if ( nameObj == null )
        {
            return null;
        }
        ASName[] names;
        // type 5 is a COS array
        if ( nameObj.getType() == CosObject.t_Array )
        {
            int nameSize = ( (CosArray) nameObj ).size();
            names = new ASName[nameSize];
            for( int i = 0; i < nameSize; i++ )
            {
                names[i] = ( (CosArray) nameObj ).getName( i );
            }
        }
        else
        {
            // Any S that is not an array is read as a single name and returned as a one-element
            // array, so callers get the same shape for both stored forms.
            names = new ASName[1];
            names[0] = nameObj.nameValue();
        }
        return names;

    }

    /** This function sets the key field names in the PDFCollectionSort dictionary object.
     * @param names An ordered list of key field names.
     * @throws PDFInvalidParameterException if the name array is null.
     */
    public void setNames( ASName[] names )
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, PDFInvalidParameterException
    {
        if ( names != null )
        {
            CosObject nameObj;
            int nameObjSize = names.length;
            // One name is written as a bare name, not as a one-element array. For example, {Size}
            // becomes /Size and {Name, Size} becomes [/Name /Size]. An empty array takes the array
            // branch and writes an empty S array.
            if ( nameObjSize == 1 )
            {
                nameObj = PDFCosObject.newCosName( getPDFDocument(), names[0] );
            }
            else
            {
                nameObj = PDFCosObject.newCosArray( getPDFDocument() );
                for ( int i = 0; i < nameObjSize; i++ )
                {
                    ( (CosArray) nameObj ).addName( i, names[i] );
                }
            }
            // This replaces any earlier S entry as a whole; old names are not merged in.
            setDictionaryValue( ASName.k_S, nameObj );
        }
        else
        {
            // The name must be a valid name entry
            throw new PDFInvalidParameterException( "S entry of PDFCollectionSort dictionary cant be null" );
        }

    }

    /** This function checks whether the S entry in collection sort dictionary exists,
     *  which can be a single entry or an array of entries.
     */
    public boolean hasNames()
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        return dictionaryContains( ASName.k_S );
    }

    /** This function returns boolean array that identifies the sorting order for the corresponding name in the
     * name array.
     *  @return an array of booleans of size corresponding to the size of the name array. A true value in array
     * signifies that the corresponding field must be sorted in ascending order. A false value denotes a sort in
     * descending order.
     */
    public boolean[] getOrder()
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // A missing A gives null, in which case every key sorts ascending, as the class
        // documentation describes.
        CosObject orderObj = getDictionaryValue(ASName.k_A);
        if ( orderObj == null )
        {
            return null;
        }
        boolean[] orders;
        // type 5 is a COS array
        if ( orderObj.getType() == CosObject.t_Array )
        {
            int orderSize = ( (CosArray) orderObj ).size();
            orders  = new boolean[orderSize];
            for( int i = 0; i < orderSize; i++ )
            {
                orders[i] = ( (CosArray) orderObj ).getBoolean( i );
            }
        }
        else
        {
            // Any A that is not an array is read as one boolean and returned as a one-element
            // array, mirroring getNames.
            orders = new boolean[1];
            orders[0] = orderObj.booleanValue();
        }
        return orders;
    }

    /** This function sets the order of the sort keys in the PDFCollectionSort dictionary.
    *  @param orders An array of booleans of size(same size as of names entry) specifying the sort order for
    *  the corresponding name at the array index. If the number of entries is not equal to the number of flags, then
    *  if only the name entries or flags is specified, the sort is done in ascending order.
    */
    public void setOrder( final boolean[] orders )
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        if ( orders != null )
        {
            CosObject orderObj;
            int orderObjSize = orders.length;
            // This mirrors setNames: one flag is stored as a bare boolean, otherwise as an array.
            // For example, {true, false} becomes [true false]. The length is not checked against
            // S.
            if ( orderObjSize ==1 )
            {
                orderObj = PDFCosObject.newCosBoolean( getPDFDocument(), orders[0] );
            }
            else
            {
                orderObj = PDFCosObject.newCosArray( getPDFDocument() );
                for ( int i = 0; i < orderObjSize; i++ )
                {
                    ( (CosArray) orderObj ).addBoolean( i, orders[i] );
                }
            }
            setDictionaryValue( ASName.k_A, orderObj );
        }
        else
        {
            // Unlike setNames, a null argument is allowed here and deletes A entirely, so every
            // key falls back to ascending.
            removeValue( ASName.k_A );
        }
    }

    /** This function checks whether the A order entry in collection sort dictionary exists or not.
     *  @return true if the entry exist.
     *  @return false if the entry does not exists.
    */
    public boolean hasOrder()
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        return dictionaryContains( ASName.k_A );
    }
}
