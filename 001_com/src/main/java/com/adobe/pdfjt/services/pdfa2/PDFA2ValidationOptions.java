/*
 * Holds two independent flags that PDF/A-2 validation reads; both start false and stay false until
 * a setter changes them.
 */
package com.adobe.pdfjt.services.pdfa2;

/**
 * Options for PDF/A-2 validation. Both checks are off by default.
 */
public class PDFA2ValidationOptions
{
    private boolean certifiedDocumentDetection = false;
    private boolean docVersionCheck = false;

    /**
     * Whether a certifying signature in the document is reported.
     */
    public void detectCertifiedDocument(boolean f)
    {
        // Unlike the version check, which has separate enable and disable methods, this flag has
        // one setter that takes the new value.
        certifiedDocumentDetection = f;
    }

    public boolean detectCertifiedDocumentEnabled()
    {
        return certifiedDocumentDetection;
    }

    /**
     * Whether a document version above 1.7 is reported.
     */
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
}
