/*
 * Adds nothing to the lean-document options; the private constructor leaves newInstance as the
 * only way to get one.
 */
package com.adobe.pdfjt.services.digsig;

/**
 * Signature options for a usage rights signature.
 */
public class SignatureOptionsUR extends SignatureOptionsLeanDoc
{
    private SignatureOptionsUR()
    {
        super();
    }

    public static SignatureOptionsUR newInstance()
    {
        return new SignatureOptionsUR();
    }
}
