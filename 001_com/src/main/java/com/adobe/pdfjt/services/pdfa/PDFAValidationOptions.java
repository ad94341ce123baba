package com.adobe.pdfjt.services.pdfa;

/**
 * This contains flags for explicit control over the active validations
 */
public class PDFAValidationOptions
{
    /**
     * By default only the document ID check is on. Every other check, and removal of invalid XMP
     * properties, starts off.
     */
    private boolean unusedResourcesEnabled = false;
    private boolean certifiedDocumentDetection = false;
    private boolean xfaDetection = false;
    private boolean docIDCheck = true;
    private boolean docVersionCheck = false;
    private boolean removeInvalidXMPProperties = false;

    /**
     * Enable the validation of the unused resources
     * @param f If true the validation of unused resources is enabled
     */
    public void validateUnusedResources(boolean f)
    {
        unusedResourcesEnabled = f;
    }

    /**
     * Returns a flag that indicates whether validation of the unused resources is enabled
     * @return true if unused resources validation is enabled
     */
    public boolean validateUnusedResourcesEnabled()
    {
        return unusedResourcesEnabled;
    }

    /**
     * Enable the detection of certified documents
     * @param f If true the detection of certified documents is enabled
     */
    public void detectCertifiedDocument(boolean f)
    {
        certifiedDocumentDetection = f;
    }

    /**
     * Returns a flag that indicates whether detection of certified documents is enabled
     * @return true if certified documents detection is enabled
     */
    public boolean detectCertifiedDocumentEnabled()
    {
        return certifiedDocumentDetection;
    }

    /**
     * Enable the detection of XFA documents
     * @param f If true the detection of XFA documents is enabled
     */
    public void detectXFA(boolean f)
    {
        xfaDetection = f;
    }

    /**
     * Returns a flag that indicates whether detection of XFA documents is enabled
     * @return true if XFA documents detection is enabled
     */
    public boolean detectXFAEnabled()
    {
        return xfaDetection;
    }

    /**
     * This reads the flag only and runs no check. The ID and version flags use enable/disable
     * pairs instead of a boolean setter.
     */
    public boolean checkDocID()
    {
        return docIDCheck;
    }

    public void enableDocIDCheck()
    {
        docIDCheck = true;
    }

    public void disableDocIDCheck()
    {
        docIDCheck = false;
    }

    public boolean checkDocVersion()
    {
      return docVersionCheck;
    }

    public void enableDocVersionCheck()
    {
      docVersionCheck = true;
    }

    public void disableDocVersionCheck()
    {
      docVersionCheck = false;
    }

    public void setRemoveInvalidXMPProperties(boolean removeInvalidXMPProperties)
    {
        this.removeInvalidXMPProperties = removeInvalidXMPProperties;
    }

    public boolean getRemoveInvalidXMPProperties()
    {
        return removeInvalidXMPProperties;
    }
}
