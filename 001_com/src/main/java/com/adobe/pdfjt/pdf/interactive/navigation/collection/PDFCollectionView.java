/*
 * Pairs each collection view constant with the PDF name stored for it, and maps a name read from a
 * document back to its constant.
 */
package com.adobe.pdfjt.pdf.interactive.navigation.collection;

import com.adobe.pdfjt.core.types.ASName;

public enum PDFCollectionView
{
    details(ASName.k_D),
    tiles(ASName.k_T),
    hidden(ASName.k_H),
    custom(ASName.k_C);

    private ASName mView;

    private PDFCollectionView(ASName view)
    {
        mView = view;
    }

    static PDFCollectionView getInstance(ASName view)
    {
        // Any name other than the four known ones, including null, falls back to details rather
        // than failing.
        return ASName.k_D.equals(view) ? details : ASName.k_T.equals(view) ? tiles :
               ASName.k_C.equals(view) ? custom :
               ASName.k_H.equals(view) ? hidden :
               details;
    }

    ASName getView()
    {
        return mView;
    }

    /**
     * This overloads rather than overrides Object.equals, so it matches constants by their stored
     * names.
     */
    public boolean equals(final PDFCollectionView fieldType)
    {
        return mView.equals(fieldType.getView());
    }
}
