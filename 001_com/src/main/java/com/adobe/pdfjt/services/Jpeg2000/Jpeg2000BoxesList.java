/*
 * An ArrayList of boxes that adds one operation: closing every element in list order with
 * all-or-first-error reporting.
 */
package com.adobe.pdfjt.services.Jpeg2000;

import java.io.IOException;
import java.util.ArrayList;

/**
 * A list of JPEG 2000 boxes, in the order they were read.
 */
public class Jpeg2000BoxesList<T extends Jpeg2000Box> extends ArrayList<T>
{
    /**
     * Fixed because ArrayList is Serializable; it keeps the serialized form's version stable.
     */
    private static final long serialVersionUID = 1L;

    public Jpeg2000BoxesList()
    {
        super();
    }

    /**
     * Closes every box of the list. All boxes are closed even when one of them
     * fails; the first failure is thrown afterwards.
     */
    public void close() throws IOException
    {
        IOException failure = null;
        for (T box : this)
        {
            try
            {
                box.close();
            }
            catch (IOException e)
            {
                if (failure == null)
                    failure = e;
            }
        }
        if (failure != null)
            throw failure;
    }
}
