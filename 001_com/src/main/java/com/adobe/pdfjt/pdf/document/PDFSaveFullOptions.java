/*
 * Save options for a full save. The private constructor fixes the COS save style to full, and
 * static factories build instances, optionally preset with a version or a security lock. The
 * stored lock is returned in place of the base class's null.
 */
package com.adobe.pdfjt.pdf.document;

import com.adobe.pdfjt.core.cos.CosSaveParams;
import com.adobe.pdfjt.core.securityframework.SecurityLock;

public class PDFSaveFullOptions
       extends PDFSaveOptions
{
    /**
     * Null until a lock is set, through a factory or setSecurityLock; getSecurityLock returns it
     * as held.
     */
    protected SecurityLock mLock = null;

    private PDFSaveFullOptions()
    {
        mCosSaveParams = new CosSaveParams(CosSaveParams.SAVE_STYLE_FULL);
    }

    public static PDFSaveFullOptions newInstance()
    {
        return new PDFSaveFullOptions();
    }

    public static PDFSaveFullOptions newInstance(PDFVersion version)
    {
        PDFSaveFullOptions options = newInstance();

        options.setVersion(version);
        return options;
    }

    public static PDFSaveFullOptions newInstance(SecurityLock securityLock)
    {
        PDFSaveFullOptions options = newInstance();

        options.setSecurityLock(securityLock);
        return options;
    }

    public void setSecurityLock(SecurityLock lock)
    {
        mLock = lock;
    }

    @Override
    public SecurityLock getSecurityLock()
    {
        return mLock;
    }

    CosSaveParams getCosSaveParams()
    {
        return mCosSaveParams;
    }
}
