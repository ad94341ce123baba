package com.adobe.pdfjt.core.fontset;

import com.adobe.fontengine.fontmanagement.FontResolutionPriority;
import com.adobe.pdfjt.core.exceptions.PDFFontException;
import com.adobe.pdfjt.core.fontset.impl.PDFFontSetImpl;

/**
 * Use this class to create instances of font sets.
 */
public class PDFFontSetManager
{
    /**
     *
     * Creates an instance of PDFFontSet.
     *
     */
    public static final PDFFontSet getPDFFontSetInstance() throws PDFFontException
    {
        // Each call builds a new, independent font set.
        return new PDFFontSetImpl();
    }
    
    /**
     *
     * Creates an instance of PDFFontSet with the provided FontResolutionPriority.
     *
     */
    public static final PDFFontSet getPDFFontSetInstance(FontResolutionPriority priority) throws PDFFontException
    {
        return new PDFFontSetImpl(priority);
    }

    /**
     *
     * Creates a copy of an instance of PDFFontSet with its underlying font set.
     *
     * @param fontSet the PDFFontSet to copy.
     * @return the copy, or null if the font set is not of a supported type.
     */
    public static final PDFFontSet getPDFFontSetInstance(PDFFontSet fontSet) throws PDFFontException
    {
        // Only the built-in implementation can be copied; any other PDFFontSet, or null, yields
        // null, so callers must check the result.
        if (fontSet instanceof PDFFontSetImpl)
        {
            return new PDFFontSetImpl((PDFFontSetImpl)fontSet);
        }        
        return null;
    }
    
}
