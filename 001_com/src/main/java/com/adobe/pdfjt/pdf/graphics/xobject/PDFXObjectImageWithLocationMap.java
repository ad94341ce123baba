/*
 * Collects images with their drawing locations keyed by name, keeping the order in which names
 * were first added.
 */
package com.adobe.pdfjt.pdf.graphics.xobject;

import com.adobe.pdfjt.core.types.ASName;

import java.util.LinkedHashMap;

/**
 * Images found in content with where they were drawn, by name, in the order they were found.
 */
public class PDFXObjectImageWithLocationMap extends LinkedHashMap<ASName, PDFXObjectImageWithLocation>
{
    private static final long serialVersionUID = 1L;

    public PDFXObjectImageWithLocationMap()
    {
    }

    /**
     * Puts the image under the name, replacing one there was.
     */
    public void set(ASName name, PDFXObjectImageWithLocation image)
    {
        // Replacing an existing name keeps its original place in the order, because LinkedHashMap
        // insertion order ignores re-insertion.
        put(name, image);
    }
}
