package com.adobe.pdfjt.services.pdfa;

import com.adobe.pdfjt.services.pdfa.error.PDFAColorSpaceErrorCode;
import com.adobe.pdfjt.services.pdfa.error.PDFAErrorCode;

import java.util.ArrayList;

/**
 * The set of standards-conformance errors relating to a color space.
 */
public class PDFAErrorSetColorSpace extends PDFAErrorSet
{    
    /**
     * A instance of a PDFAErrorSetColorSpace.
     * The errors contained by this instance can be iterated over.
     */
    public PDFAErrorSetColorSpace()
    {
        // Binds this set to PDFAColorSpaceErrorCode. Only codes of that enum can be added.
        super(PDFAColorSpaceErrorCode.class);
    }
    
    /**
     * Creates a new instance of the set and adds the passed in error code.
     * @param eCode The error code.
     */
    public PDFAErrorSetColorSpace(PDFAErrorCode eCode)
    {
        this();
        // eCode must be a PDFAColorSpaceErrorCode, otherwise the add throws ClassCastException.
        addErrorCode(eCode);
    }

    /**
     * Returns true if notDeviceIndependent error occurred.
     * @return true if notDeviceIndependent error occurred
     */
    public boolean notDeviceIndependent()
    {
        return errorCodeSet(PDFAColorSpaceErrorCode.notDeviceIndependent);
    }

    /**
     * Returns true if iccProfileNotEmbedded error occurred.
     * @return true if iccProfileNotEmbedded error occurred
     */
    public boolean iccProfileNotEmbedded()
    {
        return errorCodeSet(PDFAColorSpaceErrorCode.iccProfileNotEmbedded);
    }

    /**
     * Returns true if bothDeviceRGBAndDeviceCMYKInUse error occurred.
     * @return true if bothDeviceRGBAndDeviceCMYKInUse error occurred
     */
    public boolean bothDeviceRGBAndDeviceCMYKInUse()
    {
        return errorCodeSet(PDFAColorSpaceErrorCode.bothDeviceRGBAndDeviceCMYKInUse);
    }

    /**
     * Returns true if iccProfileVersionNotAllowed error occurred.
     * @return true if iccProfileVersionNotAllowed error occurred
     */
    public boolean iccProfileVersionNotAllowed()
    {
        return errorCodeSet(PDFAColorSpaceErrorCode.iccProfileVersionNotAllowed);
    }

    /**
     * Returns true if iccProfileCouldNotBeParsed error occurred.
     * @return true if iccProfileCouldNotBeParsed error occurred
     */
    public boolean iccProfileCouldNotBeParsed()
    {
        return errorCodeSet(PDFAColorSpaceErrorCode.iccProfileCouldNotBeParsed);
    }

    /**
     * Returns true if objectXMPMetadataInvalid error occurred.
     * @return true if objectXMPMetadataInvalid error occurred
     */
    public boolean objectXMPMetadataInvalid()
    {
        return errorCodeSet(PDFAColorSpaceErrorCode.objectXMPMetadataInvalid);
    }

    /**
     * {@inheritDoc}
     */
    public boolean pdfGeneralFailure()
    {
        // This tests the general failure constant of the color space enum.
        return errorCodeSet(PDFAColorSpaceErrorCode.pdfGeneralFailure);
    }
    
    /**
     * Returns the set of standards-conformance errors in this error set.
     *  
     * @return errors as implementation specific message
     */
    public String toString()
    {
        // Messages follow the order of the checks below. An empty set prints as
        // "PDFAErrorSetColorSpace []", and a single ICC parse error prints as
        // "PDFAErrorSetColorSpace [ICC profile could not be parsed]".
        ArrayList msg = new ArrayList(10);
        
        if (pdfGeneralFailure())
        {
            msg.add("pdf general failure");
        }

        if (notDeviceIndependent())
        {
            msg.add("color space not device independent");
        }
        
        if (iccProfileNotEmbedded())
        {
            msg.add("ICC profile not embedded");
        }

        
        // This flags both device spaces being in use together; this set does not say which object
        // used each one.
        if (bothDeviceRGBAndDeviceCMYKInUse())
        {
            msg.add("both DeviceRGB and DeviceCMYK in use");
        }

        if (iccProfileVersionNotAllowed())
        {
            msg.add("ICC profile version not allowed");
        }

        if (iccProfileCouldNotBeParsed())
        {
            msg.add("ICC profile could not be parsed");
        }

        // The XMP metadata error is listed last, after the ICC profile checks.
        if (objectXMPMetadataInvalid())
        {
            msg.add("Object XMP metadata is not valid");
        }
        
        return super.toString() + " " + msg;
    }
}
