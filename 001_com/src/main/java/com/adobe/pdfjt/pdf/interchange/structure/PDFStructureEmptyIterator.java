/*
 * An iterator that never holds an item: both the constructor and getIterator hand null to
 * SingleItemIterator, whatever argument is given.
 */
package com.adobe.pdfjt.pdf.interchange.structure;

/**
 *  Iterator an empty Iterator, where contentItem is NOT set.
 */

public class PDFStructureEmptyIterator extends SingleItemIterator
{
    /** Create an iterator from PDFStructureContentInterface
     * 
     *  @param cObj a PDFStructureContentInterface
     */
    PDFStructureEmptyIterator(PDFStructureContentInterface cObj)
    {
        super(null);
    }
	
    /**
     * Return an instance a current PDFStructureEmptyIterator
     */
    public static PDFStructureEmptyIterator getIterator() {
    	return new PDFStructureEmptyIterator(null);
    }
}
