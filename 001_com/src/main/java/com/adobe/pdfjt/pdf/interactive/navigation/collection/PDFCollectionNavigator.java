/*
 * Presents a COS dictionary that describes a collection navigator as typed properties. The
 * constants are the dictionary keys. Each getter reads its key as text, a name, or a wrapped
 * sub-object, and each setter writes that key back. Most setters remove their key when given null;
 * setSWF, setName and setID instead pass null on to setDictionaryStringValue. Instances come from
 * getInstance, which wraps an existing dictionary, or from newInstance, which creates an empty one
 * in a document.
 */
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

import java.util.Locale;

/**
 * All state lives in the underlying COS dictionary, so two wrappers over the same dictionary see
 * each other's changes.
 */
public
class PDFCollectionNavigator extends PDFCosDictionary
{
    static public final ASName k_SWF = ASName.create( "SWF" );

    static public final ASName k_Name = ASName.create( "Name" );
    static public final ASName k_Desc = ASName.create( "Desc" );
    static public final ASName k_Category = ASName.create( "Category" );

    static public final ASName k_APIVersion = ASName.create( "APIVersion" );
    static public final ASName k_Icon = ASName.create( "Icon" );
    static public final ASName k_Locale = ASName.create( "Locale" );
    static public final ASName k_LoadType = ASName.create( "LoadType" );

    static public final ASName k_Strings = ASName.create( "Strings" );

    static public final ASName k_InitialFields = ASName.create( "InitialFields" );
    static public final ASName k_Resources = ASName.create( "Resources" );

    /**
     * Private so that callers go through getInstance, which reuses a cached wrapper, or through
     * newInstance.
     */
    private
    PDFCollectionNavigator( CosObject cos )
      throws PDFInvalidDocumentException
    {
        super( cos );
    }

    /**
     * Returns the wrapper already cached for this COS object when there is one, so repeated
     * lookups of the same dictionary hand back the same Java object; otherwise it builds a new
     * wrapper.
     */
    static public
    PDFCollectionNavigator getInstance( CosObject cos )
      throws PDFInvalidDocumentException
    {
        // A COS object that checkNullCosObject reports as null yields null rather than a wrapper.
        if (PDFCosObject.checkNullCosObject(cos) == null)
            return null;

        PDFCosObject obj = PDFCosObject.getCachedInstance( cos,
                                                           PDFCollectionNavigator.class );

        return obj != null ?
               (PDFCollectionNavigator) obj :
               new PDFCollectionNavigator(cos);
    }

    /**
     * The new dictionary has no keys set; callers fill in the properties through the setters.
     */
    static public
    PDFCollectionNavigator newInstance( PDFDocument document )
      throws PDFInvalidDocumentException,
             PDFIOException,
             PDFSecurityException
    {
        CosDictionary dict = PDFCosObject.newCosDictionary( document );

        return new PDFCollectionNavigator( dict );
    }

    public
    String getSWF()
      throws PDFInvalidDocumentException,
             PDFIOException,
             PDFSecurityException
    {
        return getDictionaryTextStringValue( k_SWF );
    }

    /**
     * Unlike most setters here, this one has no null branch, so null goes straight to
     * setDictionaryStringValue.
     */
    public
    void setSWF( String swf )
      throws PDFInvalidDocumentException,
             PDFIOException,
             PDFSecurityException
    {
        setDictionaryStringValue( k_SWF, swf );
    }

    public
    String getName()
      throws PDFInvalidDocumentException,
             PDFIOException,
             PDFSecurityException
    {
        return getDictionaryTextStringValue( k_Name );
    }

    public
    void setName( String name )
      throws PDFInvalidDocumentException,
             PDFIOException,
             PDFSecurityException
    {
        setDictionaryStringValue( k_Name, name );
    }

    public
    String getDesc()
      throws PDFInvalidDocumentException,
             PDFIOException,
             PDFSecurityException
    {
        return getDictionaryTextStringValue( k_Desc );
    }

    /**
     * Null removes the Desc key instead of storing an empty or null value, so getDesc reads back
     * whatever getDictionaryTextStringValue yields for a missing key.
     */
    public
    void setDesc( String desc )
      throws PDFInvalidDocumentException,
             PDFIOException,
             PDFSecurityException
    {
        if ( desc == null )
            removeValue( k_Desc );
        else
            setDictionaryStringValue( k_Desc, desc );
    }

    public
    String getCategory()
      throws PDFInvalidDocumentException,
             PDFIOException,
             PDFSecurityException
    {
        return getDictionaryTextStringValue( k_Category );
    }

    public
    void setCategory( String category )
      throws PDFInvalidDocumentException,
             PDFIOException,
             PDFSecurityException
    {
        if ( category == null )
            removeValue( k_Category );
        else
            setDictionaryStringValue( k_Category, category );
    }

    public
    String getID()
      throws PDFInvalidDocumentException,
             PDFIOException,
             PDFSecurityException
    {
        return getDictionaryTextStringValue( ASName.k_ID );
    }

    /**
     * Uses the shared ASName.k_ID key rather than a local constant, and like setSWF and setName it
     * does not remove the key on null.
     */
    public
    void setID( String id )
      throws PDFInvalidDocumentException,
             PDFIOException,
             PDFSecurityException
    {
        setDictionaryStringValue( ASName.k_ID, id );
    }

    public
    String getVersion()
      throws PDFInvalidDocumentException,
             PDFIOException,
             PDFSecurityException
    {
        return getDictionaryTextStringValue( ASName.k_Version );
    }

    public
    void setVersion( String version )
      throws PDFInvalidDocumentException,
             PDFIOException,
             PDFSecurityException
    {
        if ( version == null )
            removeValue( ASName.k_Version );
        else
            setDictionaryStringValue( ASName.k_Version, version );
    }

    public
    String getAPIVersion()
      throws PDFInvalidDocumentException,
             PDFIOException,
             PDFSecurityException
    {
        return getDictionaryTextStringValue( k_APIVersion );
    }

    public
    void setAPIVersion( String apiVersion )
      throws PDFInvalidDocumentException,
             PDFIOException,
             PDFSecurityException
    {
        if ( apiVersion == null )
            removeValue( k_APIVersion );
        else
            setDictionaryStringValue( k_APIVersion, apiVersion );
    }

    public
    String getIcon()
      throws PDFInvalidDocumentException,
             PDFIOException,
             PDFSecurityException
    {
        return getDictionaryTextStringValue( k_Icon );
    }

    public
    void setIcon( String icon )
      throws PDFInvalidDocumentException,
             PDFIOException,
             PDFSecurityException
    {
        if ( icon == null )
            removeValue( k_Icon );
        else
            setDictionaryStringValue( k_Icon, icon );
    }

    /**
     * Tests only whether the key exists, not whether it holds readable text, so it can be true
     * while getLocale still gets no string.
     */
    public
    boolean hasLocale()
    {
        return super.getCosDictionary().containsKey(k_Locale);
    }

    /**
     * The stored string goes whole into the language slot of the Locale and is not split into a
     * country or variant.
     */
    public
    Locale getLocale()
      throws PDFInvalidDocumentException,
             PDFIOException,
             PDFSecurityException
    {
        String localeStr = getDictionaryTextStringValue( k_Locale );

        return localeStr == null ?
               null : new Locale( localeStr );
    }

    public
    void setLocale( Locale locale )
      throws PDFInvalidDocumentException,
             PDFIOException,
             PDFSecurityException
    {
        // Only the language code is written, so a round trip drops the country: Locale.US is
        // stored as "en" and read back as Locale("en").
        if ( locale == null )
            removeValue( k_Locale );
        else
            setDictionaryStringValue( k_Locale, locale.getLanguage() );
    }

    /**
     * A missing LoadType key gives defaultSWF. So does any name other than Module, because of how
     * PDFCollectionSWFLoadType.getInstance maps names.
     */
    public
    PDFCollectionSWFLoadType getLoadType()
      throws PDFInvalidDocumentException,
             PDFIOException,
             PDFSecurityException
    {
        ASName loadTypeName = getDictionaryNameValue( k_LoadType );

        return loadTypeName == null ?
               PDFCollectionSWFLoadType.defaultSWF : PDFCollectionSWFLoadType.getInstance( loadTypeName );
    }

    public
    void setLoadType( PDFCollectionSWFLoadType loadType )
      throws PDFInvalidDocumentException,
             PDFIOException,
             PDFSecurityException
    {
        if ( loadType == null )
            removeValue( k_LoadType );
        else
            setDictionaryNameValue( k_LoadType, loadType.getLoadType() );
    }

    /**
     * Wraps whatever is stored under Strings. The result is null when checkNullCosObject reports
     * that value as null.
     */
    public
    PDFCollectionNavigatorStringsTree getStrings()
      throws PDFInvalidDocumentException,
             PDFIOException,
             PDFSecurityException
    {
        return PDFCollectionNavigatorStringsTree.getInstance( getDictionaryValue( k_Strings ) );
    }

    public
    void setStrings( PDFCollectionNavigatorStringsTree strings )
      throws PDFInvalidDocumentException,
             PDFIOException,
             PDFSecurityException
    {
        if ( strings == null )
            removeValue( k_Strings );
        else
            setDictionaryValue( k_Strings, strings );
    }

    /**
     * The stored dictionary is read as a collection schema, the same type used for a collection's
     * field definitions.
     */
    public
    PDFCollectionSchema getInitialFields()
      throws PDFInvalidDocumentException,
             PDFIOException,
             PDFSecurityException
    {
        return PDFCollectionSchema.getInstance( getDictionaryValue( k_InitialFields ) );
    }

    /**
     * The argument is stored as the dictionary value itself, so later changes to the schema object
     * show up in this navigator.
     */
    public
    void setInitialFields( PDFCollectionSchema mandatoryFields )
      throws PDFInvalidDocumentException,
             PDFIOException,
             PDFSecurityException
    {
        if ( mandatoryFields == null )
            removeValue( k_InitialFields );
        else
            setDictionaryValue( k_InitialFields, mandatoryFields );
    }

    /**
     * Wraps the Resources value as a name tree of streams. The result is null under the same
     * condition as getStrings.
     */
    public
    PDFCollectionResourcesTree getResources()
      throws PDFInvalidDocumentException,
             PDFIOException,
             PDFSecurityException
    {
        return PDFCollectionResourcesTree.getInstance( getDictionaryValue( k_Resources ) );
    }

    public
    void setResources( PDFCollectionResourcesTree resources )
      throws PDFInvalidDocumentException,
             PDFIOException,
             PDFSecurityException
    {
        if ( resources == null )
            removeValue( k_Resources );
        else
            setDictionaryValue( k_Resources, resources );
    }
}
