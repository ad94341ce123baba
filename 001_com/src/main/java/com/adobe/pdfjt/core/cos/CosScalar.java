package com.adobe.pdfjt.core.cos;

/*
 * A class that stands in for CosString, CosNumeric, etc. Basically leaf Cos objects.
 */

public abstract class CosScalar extends CosObject
{

    CosScalar(CosDocument mCos, CosObjectInfo mInfo)
    {
        super(mCos, mInfo);
    }

    @Override
    public long getDirtyCount()
    {
        // A leaf always reports a dirty count of 1, whatever its state.
        return 1;
    }
}
