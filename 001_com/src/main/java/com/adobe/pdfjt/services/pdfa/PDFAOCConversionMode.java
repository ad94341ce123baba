package com.adobe.pdfjt.services.pdfa;

/**
 * Type-safe constant class. The constructor is private, so only the four public instances exist
 * and identity comparison is enough.
 */
public class PDFAOCConversionMode
{
    private int mode;

    private PDFAOCConversionMode(int mode)
    {
        this.mode = mode;
    }

    @Override
    public String toString()
    {
        // Only the four codes below are ever constructed, so the fallback text is not produced by
        // any instance.
        if(mode == PDFAOCConversionMode_DoNotConvertOptionalContent)
        {
            return "DoNotConvertOptionalContent";
        }
        else if(mode == PDFAOCConversionMode_ConvertOCUsingDefaultConfigIgnoringUsageApp)
        {
            return "ConvertOCUsingDefaultConfigIgnoringUsageApp";
        }
        else if(mode == PDFAOCConversionMode_ConvertOCUsingDefaultConfigIncludingUsageApp)
        {
            return "ConvertOCUsingDefaultConfigIncludingUsageApp";
        }
        else if(mode == PDFAOCConversionMode_MakeAllOptionalContentVisible)
        {
            return "MakeAllOptionalContentVisible";
        }

        return "ERROR: Unknown PDFAOCConversionMode";
    }

    /**
     * These are compile-time constants, so the instances declared below can use them whatever the
     * declaration order.
     */
    private static final int PDFAOCConversionMode_DoNotConvertOptionalContent = 0;
    private static final int PDFAOCConversionMode_ConvertOCUsingDefaultConfigIgnoringUsageApp = 1;
    private static final int PDFAOCConversionMode_ConvertOCUsingDefaultConfigIncludingUsageApp = 2;
    private static final int PDFAOCConversionMode_MakeAllOptionalContentVisible = 3;

    /**
     * Do not flatten any optional content.
     */
    public static final PDFAOCConversionMode DoNotConvertOptionalContent =
            new PDFAOCConversionMode(PDFAOCConversionMode_DoNotConvertOptionalContent);

    /**
     * Flatten the optional content using the default OCG configuration.
     * Ignore the usage/application dictionary when performing OC
     * conversion.
     *
     */
    public static final PDFAOCConversionMode ConvertOCUsingDefaultConfigIgnoringUsageApp =
            new PDFAOCConversionMode(PDFAOCConversionMode_ConvertOCUsingDefaultConfigIgnoringUsageApp);

    /**
     * Flatten the optional content using the default OCG configuration.
     * Use the usage/application dictionary when performing OC
     * conversion.
     *
     */
    public static final PDFAOCConversionMode ConvertOCUsingDefaultConfigIncludingUsageApp =
            new PDFAOCConversionMode(PDFAOCConversionMode_ConvertOCUsingDefaultConfigIncludingUsageApp);

    /**
     * Make all of the optional content in the document visible.
     */
    public static final PDFAOCConversionMode MakeAllOptionalContentVisible =
            new PDFAOCConversionMode(PDFAOCConversionMode_MakeAllOptionalContentVisible);
}
