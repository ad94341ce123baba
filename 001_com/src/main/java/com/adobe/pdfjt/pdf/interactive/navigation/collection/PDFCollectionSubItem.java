package com.adobe.pdfjt.pdf.interactive.navigation.collection;

import com.adobe.pdfjt.core.cos.CosDictionary;
import com.adobe.pdfjt.core.cos.CosObject;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.types.ASName;
import com.adobe.pdfjt.pdf.document.PDFCosDictionary;
import com.adobe.pdfjt.pdf.document.PDFCosObject;
import com.adobe.pdfjt.pdf.document.PDFDocument;

/** A Collection subitem dictionary that stores the data of a subitem within item. */
public class PDFCollectionSubItem extends PDFCosDictionary implements PDFCollectionData
{
    /** The key string used to identify this dictionary. */
    public static final ASName k_CollectionSubitem = ASName.create("CollectionSubitem");

    /**
     * getData passes this name to PDFCollectionItemData.getInstance. It stays null for instances
     * made by newInstance until getInstance sets it.
     */
    ASName dataName = null;

    //--------------------
    //  Constructor
    //--------------------
    private PDFCollectionSubItem( final CosObject cosObject )
        throws PDFInvalidDocumentException
    {
        super( cosObject );
    }

    /** This function creates a new instance of this PDF Object from a COS object.
     *  This function can also convert a CosNull object into a null reference.
     *  You can pass a CosNull object in without checking it and the function will
     *  return a null reference to you.
     */
    public static PDFCollectionSubItem getInstance( final CosObject cosObject, final ASName dataName )
        throws PDFInvalidDocumentException
    {
        // A null or CosNull object yields null before dataName is touched.
        if ( PDFCosObject.checkNullCosObject( cosObject ) == null )
        {
            return null;
        }

        PDFCollectionSubItem inst =
            PDFCosObject.getCachedInstance( cosObject, PDFCollectionSubItem.class );
        if ( inst == null )
        {
            inst = new PDFCollectionSubItem( cosObject );
        }
        // This is written even when a cached wrapper is returned. The latest getInstance call
        // therefore decides which dataName every holder of that instance uses in getData.
        inst.dataName = dataName;
        return inst;
    }

    /** This function is used to set a new instance of PDFCollectionSubItem.
     *  @param pdfDocument The PDFDocument indirect reference for PDFCollectionSubItem object.
     *  @return the new instance.
     *  @throws PDFIOException - when a primitive object value cannot be retrieved.
     *  @throws PDFInvalidDocumentException - when the document instance representing the
     *   argument 'pdfDocument' is in a read-only state.
     *  @throws PDFSecurityException - when the document associated with this object and an indirect
     *   reference object fails a security authorization check.
     */
    public static PDFCollectionSubItem newInstance( PDFDocument pdfDocument, PDFCollectionItemData data,
            String prefix, ASName type )
            throws PDFInvalidDocumentException, PDFIOException,
            PDFSecurityException
    {
        CosDictionary dictObj = PDFCosObject.newCosDictionary( pdfDocument );
        PDFCollectionSubItem dict = new PDFCollectionSubItem( dictObj );
        // Type is always set. D and P are written only when given, so null arguments leave those
        // entries absent rather than empty.
        dict.setDictionaryNameValue( ASName.k_Type, k_CollectionSubitem );
        if ( data != null )
        {
            dict.setDictionaryValue( ASName.k_D, data );
        }
        if ( prefix != null )
        {
            dict.setDictionaryStringValue( ASName.k_P, prefix );
        }
        return dict;
    }

    /** This function returns the data related to the subitem dictionary. The data for this dictionary is
     *  a dictionary. However, depending on the application specified in the dictionary, the data may be a
     *  specialized dictionary or a stream object.
     *  @return PDFCollectionItemData of this subitem dictionary.
     *  @throws PDFInvalidDocumentException - The D entry of the dictionary contains dictionary
     *  with unknown items.
     *  @throws PDFIOException - when a primitive object value cannot be retrieved.
     *  @throws PDFSecurityException - when the document associated with this object and an indirect
     *   reference object fails a security authorization check.
     */
    public PDFCollectionItemData getData()
            throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // D is read again on each call and interpreted with dataName as last set, so a later
        // getInstance on the same COS object changes the result.
        return PDFCollectionItemData.getInstance( getDictionaryValue( ASName.k_D ), dataName );
    }

    /** This function sets the item data related to the subitem dictionary. The value can be either
     *  be a dictionary or a stream object. A null value removes the entry.
     *  @param data Data related to the subitem.
     *  @throws PDFIOException - when a primitive object value cannot be retrieved.
     *  @throws PDFInvalidDocumentException - when the document is in a read-only state.
     *  @throws PDFSecurityException - when the document associated with this object and an indirect
     *   reference object fails a security authorization check.
     */
    public void setData( final PDFCollectionItemData data )
            throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // A null argument removes D instead of storing a null value.
        if ( data != null )
        {
            setDictionaryValue( ASName.k_D, data );
        }
        else
        {
            removeValue( ASName.k_D );
        }
    }

    /** This function returns the human readable prefix associated with this subitem dictionary.
     *  This helps to distinguish multiple subitem dictionaries associated with an item with each
     *  other. Examples for such prefixes are: "Version : ", "First edit : ", "Second edit : ".
     *  @return the prefix of this subitem.
     *  @throws PDFSecurityException - when the document associated with this object and an indirect
     *   reference object fails a security authorization check.
     *  @throws PDFIOException - when a primitive object value cannot be retrieved.
     * @throws PDFInvalidDocumentException
     */
    public String getPrefix() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        return getDictionaryTextStringValue( ASName.k_P );
    }

    /** This function sets the human readable prefix associated with this subitem dictionary.
     *  This helps to distinguish multiple subitem dictionaries associated with an item with each
     *  other. Examples for such prefixes are: "Version : ", "First edit : ", "Second edit : ".
     *  @param prefix Subitem prefix.
     *  @throws PDFSecurityException - when the document associated with this object and an indirect
     *   reference object fails a security authorization check.
     *  @throws PDFIOException - when a primitive object value cannot be retrieved.
     * @throws PDFInvalidDocumentException
     */
    public void setPrefix( final String prefix ) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // A null argument removes P. An empty string is stored as is and is not treated as a
        // removal.
        if ( prefix != null )
        {
            setDictionaryStringValue( ASName.k_P, prefix );
        }
        else
        {
            removeValue( ASName.k_P );
        }
    }

}
