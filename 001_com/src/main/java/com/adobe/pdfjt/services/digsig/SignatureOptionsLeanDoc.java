/*
 * Adds a single switch to SignatureOptions. It is turned on and off by two separate methods rather
 * than a setter and is read by leanDocumentGenerationEnabled.
 */
package com.adobe.pdfjt.services.digsig;

/**
 * Signature options for the signings that can generate a lean document from a
 * dynamic XFA form: certification and usage rights. Lean document generation is
 * off by default.
 */
public class SignatureOptionsLeanDoc extends SignatureOptions
{
    /**
     * The last enable or disable call wins, and repeating a call changes nothing.
     */
    private boolean leanDocumentGeneration = false;

    protected SignatureOptionsLeanDoc()
    {
        super();
    }

    public void enableLeanDocumentGeneration()
    {
        this.leanDocumentGeneration = true;
    }

    public void disableLeanDocumentGeneration()
    {
        this.leanDocumentGeneration = false;
    }

    public boolean leanDocumentGenerationEnabled()
    {
        return leanDocumentGeneration;
    }
}
