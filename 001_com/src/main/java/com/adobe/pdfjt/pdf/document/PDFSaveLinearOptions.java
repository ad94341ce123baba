/*
 * Save options for a linearized save. The private constructor fixes the COS save style to linear,
 * and factories can preset a version or a security lock. Each instance also holds a ByteWriter
 * that the caller supplies through setTempByteWriter.
 */
package com.adobe.pdfjt.pdf.document;

import com.adobe.internal.io.ByteWriter;
import com.adobe.pdfjt.core.cos.CosSaveParams;
import com.adobe.pdfjt.core.securityframework.SecurityLock;

public class PDFSaveLinearOptions
       extends PDFSaveOptions
{
    public static final int CURRENT_XREF = 0;

    public static final int XREFTABLE = 1;

    public static final int XREFSTREAM = 2;

    public static final int XREFHYBRID = 3;

    private SecurityLock securityLock = null;
    /**
     * Stays null unless setTempByteWriter is called; nothing in this class writes to or closes it.
     */
    private ByteWriter tempByteWriter = null;

    private PDFSaveLinearOptions()
    {
        mCosSaveParams = new CosSaveParams(CosSaveParams.SAVE_STYLE_LINEAR);
    }

    public static PDFSaveLinearOptions newInstance()
    {
        return new PDFSaveLinearOptions();
    }

    public static PDFSaveLinearOptions newInstance(PDFVersion version)
    {
        PDFSaveLinearOptions options = newInstance();

        options.setVersion(version);
        return options;
    }

    public static PDFSaveLinearOptions newInstance(SecurityLock securityLock)
    {
        PDFSaveLinearOptions options = newInstance();

        options.setSecurityLock(securityLock);
        return options;
    }

    /**
     * The lock set here is what getSecurityLock returns, replacing the base class's null.
     */
    public void setSecurityLock(SecurityLock lock)
    {
        securityLock = lock;
    }

    @Override
    public SecurityLock getSecurityLock()
    {
        return securityLock;
    }

    public ByteWriter getTempByteWriter()
    {
        return tempByteWriter;
    }

    public void setTempByteWriter(ByteWriter temp)
    {
        tempByteWriter = temp;
    }

    CosSaveParams getCosSaveParams()
    {
        return mCosSaveParams;
    }
}
