/*
 * Extends the lean-document options with three optional certification settings and one flag. Each
 * setting has has, get and set methods, and its has method reports only whether the value is
 * non-null. Instances come from newInstance; the constructor is protected so that subclasses can
 * add more options. Nothing is checked when a value is set, so an empty attestation string still
 * counts as present.
 */
package com.adobe.pdfjt.services.digsig;

import com.adobe.pdfjt.pdf.digsig.PDFDocMDPPermissions;

/**
 * Signature options for a certification (author) signature: the DocMDP permissions
 * granted after signing, the digest method of the DocMDP transform, and the legal
 * attestation text. None of them is set by default.
 */
public class SignatureOptionsDocMDP extends SignatureOptionsLeanDoc
{
    private PDFDocMDPPermissions docMDPPermissions = null;
    private String transformDigestMethod = null;
    private String legalAttestation = null;
    /**
     * Starts false. It is read through lockDynXFACertifyingField, a getter with neither a get nor
     * an is prefix.
     */
    private boolean lockDynXFACertifyingField = false;

    protected SignatureOptionsDocMDP()
    {
        super();
    }

    public static SignatureOptionsDocMDP newInstance()
    {
        return new SignatureOptionsDocMDP();
    }

    /**
     * Setting null through setDocMDPPermissions makes this false again; the same holds for the
     * other two has methods.
     */
    public boolean hasPermissions()
    {
        return docMDPPermissions != null;
    }

    public PDFDocMDPPermissions getDocMDPPermissions()
    {
        return docMDPPermissions;
    }

    public void setDocMDPPermissions(PDFDocMDPPermissions docMDPPermissions)
    {
        this.docMDPPermissions = docMDPPermissions;
    }

    public boolean hasTransformDigestMethod()
    {
        return transformDigestMethod != null;
    }

    public String getTransformDigestMethod()
    {
        return transformDigestMethod;
    }

    public void setTransformDigestMethod(String transformDigestMethod)
    {
        this.transformDigestMethod = transformDigestMethod;
    }

    public boolean hasLegalAttestation()
    {
        return legalAttestation != null;
    }

    public String getLegalAttestation()
    {
        return legalAttestation;
    }

    public void setLegalAttestation(String legalAttestation)
    {
        this.legalAttestation = legalAttestation;
    }

    /**
     * Whether certifying a dynamic XFA form also locks the fields that the
     * certifying signature field references.
     */
    public boolean lockDynXFACertifyingField()
    {
        return lockDynXFACertifyingField;
    }

    public void setLockDynXFACertifyingField(boolean lock)
    {
        this.lockDynXFACertifyingField = lock;
    }
}
