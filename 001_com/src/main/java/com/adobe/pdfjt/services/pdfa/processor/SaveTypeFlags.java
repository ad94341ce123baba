package com.adobe.pdfjt.services.pdfa.processor;

import com.adobe.pdfjt.services.pdfa.PDFASaveTypes;

/**
 * Bit flags are 1 structure, 2 metadata, 4 content and 8 partial. A new instance starts with 1, 2
 * and 4 set.
 */
class SaveTypeFlags
{
    private int     flags;
    private boolean linearizationBlocking = true;
    
    SaveTypeFlags()
    {
        // initially structure, metadata and content are all flagged
        setFlag(1);
        setFlag(2);
        setFlag(4);
    }

    public boolean
    hasStructureFlag()
    {
        return hasFlags(1);
    }

    public boolean
    hasMetadataFlag()
    {
        return hasFlags(2);
    }

    public boolean
    hasContentFlag()
    {
        return hasFlags(4);
    }

    public boolean
    hasPartialFlag()
    {
        return hasFlags(8);
    }

    public boolean
    isLinearizationBlocking()
    {
        return linearizationBlocking;
    }

    public void
    setLinearizationBlocking(
            boolean linearizationBlocking)
    {
        this.linearizationBlocking = linearizationBlocking;
    }

    public void
    setFlag(
        int flags)
    {
        this.flags |= flags;
    }

    public void
    clearFlag(
        int flags)
    {
        this.flags &= ~flags;
    }

    /** Return the cumulative flags
     * 
     * @return int: if !=0, cumulative flags
     */
    public int getFlags() { return flags; }
    
    /**
     * Tests whether all of the given flags are set
     * 
     * @param flags
     * @return boolean
     */
    public boolean hasFlags(int flags)
    {
        // All given bits must be set. With flags 3, hasFlags(1) and hasFlags(3) are true but
        // hasFlags(5) is false, and hasFlags(0) is always true.
        return (this.flags & flags) == flags;
    }


/*  (non-Javadoc)
     * @see java.lang.Object#toString()
     */
    public String toString()
    {
        String tagname = this.getClass().getName();
        return tagname.substring(tagname.lastIndexOf('.')+1);
    }
    
    public void clearFlags()
    {
        // Bit 8 (partial) survives clearFlags.
        clearFlag(1);
        clearFlag(2);
        clearFlag(4);
    }
    
    /**
     * Branch order matters. The partial branch is reached only when metadata and content are both
     * clear. When only the structure flag remains, no branch matches and null is returned.
     */
    static PDFASaveTypes getSaveType(SaveTypeFlags flags)
    {
        PDFASaveTypes   stype = null;
        
        if (flags.hasMetadataFlag() && flags.hasContentFlag() && flags.hasStructureFlag())
        {   // all aspects flagged, any save type works
            stype = PDFASaveTypes.ANYSAVE;
        }
        else if (flags.hasMetadataFlag() || flags.hasContentFlag())
        {   // but changes to the metadata or content require the full approach
            stype = PDFASaveTypes.FULL_OR_LINEARSAVE;
            if (flags.isLinearizationBlocking())
                stype.setLinearizationBlockingIncSave(true);
        }
        else if (flags.hasPartialFlag())
        {   // only partially fixable, by full or linear save
            stype = PDFASaveTypes.PARTIALLYFIXABLE_BY_FULL_OR_LINEARSAVE;
            if (flags.isLinearizationBlocking())
                stype.setLinearizationBlockingIncSave(true);
        }
        else if (flags.getFlags() == 0)
        {
            stype = PDFASaveTypes.UNFIXABLE_ERRORS;
        }
        
        return stype;
    }
}
