/*
 * Base class for save options that keeps every setting in a CosSaveParams created by the subclass,
 * exposing each through a getter and setter. The version is stored as a version value plus
 * extensions and rebuilt on read. Object compression modes are translated to and from xref styles.
 * The security lock is null unless a subclass overrides getSecurityLock.
 */
package com.adobe.pdfjt.pdf.document;

import com.adobe.pdfjt.core.cos.CosSaveParams;
import com.adobe.pdfjt.core.exceptions.PDFInvalidParameterException;
import com.adobe.pdfjt.core.securityframework.SecurityLock;

public abstract class PDFSaveOptions
{
    public static final int OBJECT_COMPRESSION_PRESERVE = 0;

    public static final int OBJECT_COMPRESSION_NONE = 1;

    public static final int OBJECT_COMPRESSION_ALL = 2;

    public static final int OBJECT_COMPRESSION_STRUCTURE = 3;

    /**
     * Each subclass constructor shown assigns this, and every accessor here reads through it, so a
     * new subclass must set it before any option is used.
     */
    protected CosSaveParams mCosSaveParams;


    protected PDFSaveOptions()
    {

    }

    /**
     * getVersion relies on this check to return null when no version value has been stored.
     */
    public boolean containsVersion()
    {
        return mCosSaveParams.getVersion() != null;
    }


    public PDFVersion getVersion()
    {
        PDFVersion    result  = null;

        if (containsVersion())
        {
            // Combines the stored version value with the stored extensions, which setVersion
            // always writes as a pair.
            result  = PDFVersion.getInstance(mCosSaveParams.getVersion(), mCosSaveParams.getExtensions());
        }

        return result;
    }


    public void setVersion(PDFVersion newVersion)
    {
        // Both parts are overwritten, so extensions from an earlier version are replaced rather
        // than kept.
        mCosSaveParams.setVersion(newVersion.getVersionValue());
        mCosSaveParams.setExtensions(newVersion.getExtensions());
    }


    public SecurityLock getSecurityLock()
    {
        return null;
    }

    public void setCloseAfterSave(boolean newCloseAfterSave)
    {
        mCosSaveParams.setCloseAfterSave(newCloseAfterSave);
    }


    public boolean getCloseAfterSave()
    {
        return mCosSaveParams.getCloseAfterSave();
    }
    
    public void setForceCompress(boolean forceCompress)
    {
        mCosSaveParams.setForceCompress(forceCompress);
    }


    public boolean getForceCompress()
    {
        return mCosSaveParams.getForceCompress();
    }


    public void setHeaderToken(String headerToken)
        throws PDFInvalidParameterException
    {
        mCosSaveParams.setHeaderToken(headerToken);
    }

    public String getHeaderToken()
    {
        return mCosSaveParams.getHeaderToken();
    }

    public void setSaveToCopy(boolean newSaveToCopy)
    {
        mCosSaveParams.setSaveToCopy(newSaveToCopy);
    }

    public boolean getSaveToCopy()
    {
        return mCosSaveParams.getSaveToCopy();
    }

    /**
     * Maps the object compression mode onto the xref style of the save parameters.
     */
    public void setObjectCompressionMode(int mode)
        throws PDFInvalidParameterException
    {
        // Any mode other than NONE, ALL or STRUCTURE, PRESERVE included, maps to CURRENT_XREF. For
        // example, mode 9 is stored as CURRENT_XREF, and getObjectCompressionMode then reports
        // PRESERVE (0).
        if (mode == PDFSaveOptions.OBJECT_COMPRESSION_NONE)
            mCosSaveParams.setXrefStyle(CosSaveParams.XREFTABLE);
        else if (mode == PDFSaveOptions.OBJECT_COMPRESSION_ALL)
            mCosSaveParams.setXrefStyle(CosSaveParams.XREFSTREAM);
        else if (mode == PDFSaveOptions.OBJECT_COMPRESSION_STRUCTURE)
            mCosSaveParams.setXrefStyle(CosSaveParams.XREFHYBRID);
        else
            mCosSaveParams.setXrefStyle(CosSaveParams.CURRENT_XREF);
    }


    /**
     * Reverses setObjectCompressionMode. Any xref style other than the three named falls back to
     * PRESERVE, while setting ALL (2) reads back as ALL (2).
     */
    public int getObjectCompressionMode()
    {
        int result  = PDFSaveOptions.OBJECT_COMPRESSION_PRESERVE;

        int xrefStyle  = mCosSaveParams.getXrefStyle();
        if (xrefStyle == CosSaveParams.XREFTABLE)
            result = PDFSaveOptions.OBJECT_COMPRESSION_NONE;
        else if (xrefStyle == CosSaveParams.XREFSTREAM)
            result = PDFSaveOptions.OBJECT_COMPRESSION_ALL;
        else if (xrefStyle == CosSaveParams.XREFHYBRID)
            result = PDFSaveOptions.OBJECT_COMPRESSION_STRUCTURE;

        return result;
    }

}
