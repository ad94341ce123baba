/*
 * Collects the distinct structure type names used anywhere in the structure tree under one
 * structure root. The root is given at construction, and getStructureNames walks its content depth
 * first. Elements contribute their own type name and are then descended into. Content arrays are
 * iterated item by item, and any other kind of content adds nothing.
 */
package com.adobe.pdfjt.services.pdfa2.processor;

import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.types.ASName;
import com.adobe.pdfjt.pdf.interchange.structure.PDFStructureContentArray;
import com.adobe.pdfjt.pdf.interchange.structure.PDFStructureContentInterface;
import com.adobe.pdfjt.pdf.interchange.structure.PDFStructureContentIterator;
import com.adobe.pdfjt.pdf.interchange.structure.PDFStructureElement;
import com.adobe.pdfjt.pdf.interchange.structure.PDFStructureRoot;

import java.util.HashSet;

class StructureNameCollector
{
    private PDFStructureRoot root;
    
    public StructureNameCollector(PDFStructureRoot root)
    {
        this.root = root;
    }
    
    /**
     * Builds a new set on each call, so the tree is walked again every time; an empty set comes
     * back when the root has no content.
     */
    HashSet<ASName> getStructureNames()
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        HashSet<ASName> names = new HashSet<ASName>();
        PDFStructureContentInterface contentParent = root.getContent();
        if (contentParent != null)
        {
            collectStructureNames(contentParent, names);
        }
        return names;
    }
    
    /**
     * Recursive helper that adds names into the shared set; recursion depth follows the nesting
     * depth of the structure tree.
     */
    private void collectStructureNames(PDFStructureContentInterface content, HashSet<ASName> names)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        if (content == null)
        {
            return;
        }
        // Only elements and content arrays are followed; any other content item falls through both
        // branches and contributes no name.
        if (content instanceof PDFStructureElement)
        {
            PDFStructureElement element = (PDFStructureElement) content;
            // Adding to a HashSet drops duplicates, so a type used by many elements appears once.
            names.add(element.getStructureNameType());
            collectStructureNames(element.getContent(), names);            
        }
        else if (content instanceof PDFStructureContentArray)
        {
            // Each array item goes back through the same dispatch, so arrays nested inside arrays
            // and elements inside arrays are all reached.
            PDFStructureContentIterator contentIter = content.contentIterator();
            while (contentIter.hasNext())
            {
                PDFStructureContentInterface contentItem = contentIter.next();
                collectStructureNames(contentItem, names);            
            }
        }        
    }
}
