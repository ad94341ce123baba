package com.adobe.pdfjt.pdf.interactive.navigation.collection;

import com.adobe.pdfjt.pdf.document.PDFCosObjectContainer;

/**
 * A value of a collection item's field: the data itself or a subitem dictionary holding it with
 * a prefix.
 */
public interface PDFCollectionData extends PDFCosObjectContainer
{
}
