/*
 * Wraps a CosObject so that it can be compared by identity: newInstance returns null for a null
 * object, and two adapters are equal only when they wrap the very same instance.
 */
package com.adobe.pdfjt.core.cos;

import com.adobe.pdfjt.core.util.AbstractRefAdapter;

public class CosObjectRefAdapter extends AbstractRefAdapter<CosObject>
{
    /**
     * Use of a hidden constructor.
     */
    private CosObjectRefAdapter(final CosObject objectRef)
    {
        // objectRef is a field inherited from AbstractRefAdapter.
        this.objectRef = objectRef;
    }

    /**
     * New instance creator.
     */
    public static CosObjectRefAdapter newInstance(final CosObject objectRef)
    {
        return ((objectRef == null ) ?
                null : new CosObjectRefAdapter(objectRef));
    }

    /**
     *  Equality is determined on object identity.
     */
    @Override
    public boolean equals(final Object o)
    {
        if (!(o instanceof CosObjectRefAdapter))
        {
            return false;
        }

        return (((CosObjectRefAdapter)o).objectRef == objectRef);
    }
}
