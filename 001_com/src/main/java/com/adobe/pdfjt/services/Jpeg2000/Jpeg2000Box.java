/*
 * Common base for all box types. Subclasses store the header they were built from in boxInfo and
 * fill their fields in lazilyPopulateFields. They release their streams in close, and container
 * boxes pass close on to their children.
 */
package com.adobe.pdfjt.services.Jpeg2000;

import java.io.IOException;

/**
 * Base of the JPEG 2000 boxes. A box keeps the header information and the content
 * stream it was read with, and parses the content the first time one of its
 * fields is asked for.
 */
public abstract class Jpeg2000Box
{
    /**
     * The header information and content of this box.
     */
    protected Jpeg2000BoxInfo boxInfo;

    /**
     * @return the header information of this box: its length and type
     */
    public Jpeg2000BoxInfo getBoxInfo()
    {
        // Set by the subclass constructor, or directly by a parser in the same package; null until
        // then.
        return boxInfo;
    }

    /**
     * Parses the content of the box into its fields; does nothing once the content
     * stream has been used up.
     */
    protected abstract void lazilyPopulateFields() throws IOException;

    /**
     * Releases the content stream of this box and of the boxes it contains.
     */
    protected abstract void close() throws IOException;
}
