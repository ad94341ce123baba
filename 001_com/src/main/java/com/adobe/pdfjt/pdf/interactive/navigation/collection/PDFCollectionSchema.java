package com.adobe.pdfjt.pdf.interactive.navigation.collection;

import com.adobe.pdfjt.core.cos.CosDictionary;
import com.adobe.pdfjt.core.cos.CosObject;
import com.adobe.pdfjt.core.exceptions.PDFCosParseException;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.types.ASName;
import com.adobe.pdfjt.pdf.document.PDFCosDictionaryMap;
import com.adobe.pdfjt.pdf.document.PDFCosObject;
import com.adobe.pdfjt.pdf.document.PDFDocument;

/** A collection schema dictionary that stores the datas of collection.*/
public class PDFCollectionSchema extends PDFCosDictionaryMap<PDFCollectionField>
{
    /** The key string used to identify this dictionary. */
    public static final ASName k_CollectionSchema = ASName.create("CollectionSchema");

    //--------------------
    //  Constructor
    //--------------------
    private PDFCollectionSchema( CosObject cosObject )
        throws PDFInvalidDocumentException
    {
        super( cosObject );
    }

    /** This function creates a new instance of this PDF Object from a COS object.
     */
    public static PDFCollectionSchema getInstance( CosObject cosObject )
        throws PDFInvalidDocumentException
    {
        // A null or CosNull object yields null instead of a wrapper, so an entry fetched from
        // another dictionary can be passed in without checking it first.
        if ( PDFCosObject.checkNullCosObject( cosObject ) == null )
        {
            return null;
        }
        // The wrapper already held for this COS object is reused, so repeated lookups of the same
        // dictionary return the same instance. A new wrapper is built only when the cache has
        // none.
        PDFCollectionSchema inst =
            PDFCosObject.getCachedInstance( cosObject, PDFCollectionSchema.class );
        if ( inst == null )
        {
            inst = new PDFCollectionSchema( cosObject );
        }
        return inst;
    }

    /** This function is used to get a new instance of PDFCollectionSchema dictionary and set its Type entry
     *  to "CollectionSchema".
     *  @param pdfDocument The PDFDocument indirect reference for PDFCollectionSchema object.
     *  @return the new instance.
     */
    public static PDFCollectionSchema newInstance( PDFDocument pdfDocument )
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // Delegates with setType true, so a schema made this way always carries Type
        // /CollectionSchema.
        return newInstance( pdfDocument, true );
    }

    /** This function creates a new instance of PDFCollectionSchema dictionary.
     *  @param pdfDocument The PDFDocument indirect reference for PDFCollectionSchema object.
     *  @param setType if true, this function sets the Type entry of the dictionary to
     *  "CollectionSchema".
     *  @return the new instance.
     */
    public static PDFCollectionSchema newInstance( PDFDocument pdfDocument, boolean setType )
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // The dictionary is created in the given document before it is wrapped. With setType false
        // it starts with no entries at all.
        CosDictionary dictObj = PDFCosObject.newCosDictionary( pdfDocument );
        PDFCollectionSchema dict = new PDFCollectionSchema( dictObj );
        if ( setType )
        {
            dict.setDictionaryNameValue( ASName.k_Type, k_CollectionSchema );
        }
        return dict;
    }

    /** @see com.adobe.pdfjt.pdf.document.PDFCosDictionaryMap#itemInstantiator  */
    @Override
    protected PDFCollectionField itemInstantiator( CosObject cosObject )
        throws PDFCosParseException, PDFIOException, PDFInvalidDocumentException, PDFSecurityException
    {
        // The map calls this when it reads a value, so every entry of the schema is handed back as
        // a PDFCollectionField.
        return ( PDFCollectionField.getInstance( cosObject ) );
    }

    /** This function returns an iterator of keys.
     *  @return the key iterator.
     */
    public PDFCollectionNameIterator getKeyIterator()
    {
        return new PDFCollectionNameIterator( this );
    }

    /** This function returns PDFCollectionField object corresponding to the key.
     * @param key Key string.
     * @return the PDFCollectionField corresponding to key.
     */
    public PDFCollectionField get( final ASName key )
    {
        return super.get( key );
    }

    /** This function sets/adds the value for the given key.
     *  @param key Key string.
     *  @param collectionField A PDFCollectionField.
     *  @throws PDFInvalidDocumentException if key is null.
     */
    public void set( final ASName key, final PDFCollectionField collectionField )
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // A null key is rejected before anything changes. A null field is never stored; it becomes
        // a removal, so set(key, null) clears that key.
        if ( key == null )
        {
            throw new PDFInvalidDocumentException( "Key cannot be null" );
        }
        else if ( collectionField != null )
        {
            super.put( key, collectionField );
        }
        else
        {
            remove( key );
        }
    }

    /** This function removes a key-value pair from the dictionary for the given key.
     *  If the key does not exist, no action is taken.
     *  @param key Key string.
     *  @return the PDFCollectionField that corresponds to the key
     *  @throws PDFInvalidDocumentException if dictionary is read-only or if operation is unsupported.
     */
    public PDFCollectionField remove( final ASName key )
        throws PDFInvalidDocumentException
    {
        return super.remove( key );
    }
}
