package com.adobe.pdfjt.core.cos;

import com.adobe.internal.io.ByteWriter;
import com.adobe.pdfjt.core.exceptions.PDFInvalidParameterException;

import java.util.Map;

//-----------------------------------------------------------------------------
//
// Class: CosSaveParams
//
//-----------------------------------------------------------------------------
/**
 A structure for holding miscellaneous parameters used to control the serialization process.

 @see CosDocument
 */
public class CosSaveParams implements Cloneable
{
    //----------------------------------------------------------
    // XREF TYPES
    //----------------------------------------------------------
    /**
     Maintain the current table type i.e. an Xref table for Xref tables, or an Xref stream for
     Xref streams.
     */
    public static final int CURRENT_XREF = 0;

    /**
     Use an Xref table for the save operation.
     */
    public static final int XREFTABLE = 1;

    /**
     Use an Xref stream for the save operation.
     */
    public static final int XREFSTREAM = 2;

    /**
     Use hybrid Xref tables.
     */
    public static final int XREFHYBRID = 3;

    //----------------------------------------------------------
    // SAVE OPERATION TYPES
    //----------------------------------------------------------
    /**
     Determine the save operation to execute based on the contents of the document.
     */
    public static final int SAVE_STYLE_DEFAULT = 0;

    /**
     Do an incremental save to existing output.
     */
    public static final int SAVE_STYLE_INCREMENTAL = 1;

    /**
     Do a full save to a new file.
     */
    public static final int SAVE_STYLE_FULL = 2;

    /**
     Do a linearized save to a new file.
     */
    public static final int SAVE_STYLE_LINEAR = 3;

    //----------------------------------------------------------
    // State Variables
    //----------------------------------------------------------
    private String header = null;

    /**
     * Checked in setHeaderToken: at most 10 characters, no CR or LF, and every char at most 0xFF.
     */
    private String headerToken = null;

    private String version = null;

    /**
     * Held by reference, so later changes to the caller's map are visible here.
     */
    private Map extensions = null;

    private int xrefStyle = CURRENT_XREF;

    private int saveStyle = SAVE_STYLE_DEFAULT;

    private ByteWriter tempByteWriter = null;

    private boolean closeAfterSave = false;

    private boolean saveToCopy = false;

    private boolean forceCompress = false;

    //----------------------------------------------------------
    // Constructor
    //----------------------------------------------------------
    /**
     Create a save parameters object.

     @param a_nSave_style one of SAVE_STYLE_DEFAULT, SAVE_STYLE_INCREMENTAL, SAVE_STYLE_FULL
     */
    public CosSaveParams(int a_nSave_style)
    {
        // The value is stored without a range check.
        saveStyle = a_nSave_style;
    }

    //----------------------------------------------------------
    // Public methods
    //----------------------------------------------------------
    /**
     Set the header to put at a file's beginning.

     @param aHeader the non-conforming header
     */
    public void setHeader(String aHeader)
    {
        header = aHeader;
    }

    public String getHeader()
    {
        return header;
    }

    /**
     Set the header token, the PDF version marker to put at the start of the file.  The header
     token may be at most 10 characters long and must not contain line breaks or characters
     outside the 8-bit range.

     @param aHeaderToken the header token
     @exception PDFInvalidParameterException if the token is too long or contains illegal characters
     */
    public void setHeaderToken(String aHeaderToken) throws PDFInvalidParameterException
    {
        // The token is stored before it is checked, so after an exception the rejected value
        // remains in place.
        headerToken = aHeaderToken;
        if (headerToken != null)
        {
            int len = headerToken.length();
            // A null token clears the setting and skips all checks.
            if (len > 10)
            {
                throw new PDFInvalidParameterException("Header token too long");
            }
            for (int i = 0; i < len; i++)
            {
                char ch = headerToken.charAt(i);
                if (ch == '\r' || ch == '\n' || (ch & 0xff00) != 0)
                {
                    throw new PDFInvalidParameterException("Illegal header token");
                }
            }
        }
    }

    public String getHeaderToken()
    {
        return headerToken;
    }

    /**
     Set the version string.

     @param aVersion the version
     */
    public void setVersion(String aVersion)
    {
        version = aVersion;
    }

    public String getVersion()
    {
        return version;
    }

    /**
     Get the default Extensions to add to the CosDocument.
     */
    public Map getExtensions()
    {
        return extensions;
    }

    public void setExtensions(Map map)
    {
        extensions = map;
    }

    public void setXrefStyle(int a_nXref_style)
    {
        // The value is stored without checking it against the XREF constants.
        xrefStyle = a_nXref_style;
    }

    public int getXrefStyle()
    {
        return xrefStyle;
    }

    public void setSaveStyle(int a_nSaveStyle)
    {
        saveStyle = a_nSaveStyle;
    }

    public int getSaveStyle()
    {
        return saveStyle;
    }

    public void setCloseAfterSave(boolean b)
    {
        closeAfterSave = b;
    }

    public boolean getCloseAfterSave()
    {
        return closeAfterSave;
    }

    public void setForceCompress(boolean b)
    {
        forceCompress = b;
    }

    public boolean getForceCompress()
    {
        return forceCompress;
    }

    public void setTempByteWriter(ByteWriter bw)
    {
        tempByteWriter = bw;
    }

    public ByteWriter getTempByteWriter()
    {
        return tempByteWriter;
    }

    public void setSaveToCopy(boolean b)
    {
        saveToCopy = b;
    }

    public boolean getSaveToCopy()
    {
        return saveToCopy;
    }

    /**
     Create a clone of the save parameters object.

     @return the clone
     */
    @Override
    public Object clone()
    {
        // Because the class implements Cloneable, super.clone() cannot throw, so retval is never
        // null. The copy is shallow and shares the extensions map and tempByteWriter.
        Object retval = null;
        try
        {
            retval = super.clone();
        }
        catch (CloneNotSupportedException e)
        {
        }

        return retval;
    }
}
