/*
 * Maps a navigator's LoadType name to one of two shared constants, defaultSWF and moduleSWF, with
 * the constructor kept private.
 */
package com.adobe.pdfjt.pdf.interactive.navigation.collection;

import com.adobe.pdfjt.core.types.ASName;

public
class PDFCollectionSWFLoadType
{
    static public final ASName k_Default = ASName.create( "Default" );
    static public final ASName k_Module  = ASName.create( "Module" );

    static public final PDFCollectionSWFLoadType defaultSWF = new PDFCollectionSWFLoadType( k_Default );
    static public final PDFCollectionSWFLoadType moduleSWF  = new PDFCollectionSWFLoadType( k_Module );

    private final ASName loadType;

    private
    PDFCollectionSWFLoadType( ASName loadType )
    {
        this.loadType = loadType;
    }

    /**
     * Any name other than Module, including null, maps to defaultSWF.
     */
    static
    PDFCollectionSWFLoadType getInstance( ASName loadType )
    {
        return k_Default.equals( loadType ) ? defaultSWF :
               k_Module.equals(  loadType ) ? moduleSWF  : defaultSWF;
    }

    public
    ASName getLoadType()
    {
        return loadType;
    }

    /**
     * Overloads rather than overrides Object.equals, so hash-based collections still compare these
     * by identity.
     */
    public
    boolean equals( PDFCollectionSWFLoadType type )
    {
        return loadType.equals( type.getLoadType() );
    }
}
