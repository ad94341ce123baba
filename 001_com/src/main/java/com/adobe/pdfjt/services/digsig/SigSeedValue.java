/*
 * Carries the seed value of a signature field as independent properties, each set and read on its
 * own with no check between them. The object-typed parts start as null, while revInfo and
 * timeStampFlag are primitives that start as false. So for those two flags an unset value cannot
 * be told apart from one set to false, unlike the boxed flags, mdp and version, whose null still
 * means not constrained.
 */
package com.adobe.pdfjt.services.digsig;

import com.adobe.pdfjt.core.types.ASName;

import java.util.List;

/**
 * A detached copy of the seed value of a signature field: the constraints the field
 * puts on the signatures made in it. A part that the field does not constrain is
 * null (false for the two flags).
 */
public class SigSeedValue
{
    private ASName filter;
    /**
     * Boxed so that null can mean no flags were given, as distinct from a value of 0.
     */
    private Integer flags;
    private ASName lockDocument;
    private Integer mdp;
    private String appearanceFilter;
    /**
     * The array is stored and returned by reference; writing into it changes this seed value.
     */
    private String[] legalAttestations;
    /**
     * Starts false, which is also the value when the field leaves revocation information
     * unconstrained.
     */
    private boolean revInfo;
    /**
     * Boxed like flags and mdp: null means no minimum version was given.
     */
    private Double version;
    /**
     * Stored and returned by reference, as are the other lists.
     */
    private List<String> digestMethod;
    private List<String> reasons;
    private List<ASName> subFilters;
    private String timeStampURL;
    /**
     * Starts false; there is no null state for an unset time-stamp requirement.
     */
    private boolean timeStampFlag;
    private SigCertificateSeedValue certificateSeedValue;

    /**
     * Leaves every object-typed part null and both flags false.
     */
    public SigSeedValue()
    {
    }

    /**
     * The signature handler to use.
     */
    public ASName getFilter()
    {
        return filter;
    }

    public void setFilter(ASName filter)
    {
        this.filter = filter;
    }

    /**
     * Which of the constraints are required rather than hints.
     */
    public Integer getFlags()
    {
        return flags;
    }

    public void setFlags(Integer flags)
    {
        this.flags = flags;
    }

    /**
     * Whether the document is locked when signed: true, false or auto.
     */
    public ASName getLockDocument()
    {
        return lockDocument;
    }

    public void setLockDocument(ASName lockDocument)
    {
        this.lockDocument = lockDocument;
    }

    /**
     * The DocMDP permissions a certification must use.
     */
    public Integer getMDP()
    {
        return mdp;
    }

    public void setMDP(Integer mdp)
    {
        this.mdp = mdp;
    }

    /**
     * The named signature appearance to use.
     */
    public String getAppearanceFilter()
    {
        return appearanceFilter;
    }

    public void setAppearanceFilter(String appearanceFilter)
    {
        this.appearanceFilter = appearanceFilter;
    }

    public String[] getLegalAttestations()
    {
        return legalAttestations;
    }

    public void setLegalAttestations(String[] legalAttestations)
    {
        this.legalAttestations = legalAttestations;
    }

    /**
     * Whether revocation information must be embedded.
     */
    public boolean getRevInfo()
    {
        return revInfo;
    }

    public void setRevInfo(boolean revInfo)
    {
        this.revInfo = revInfo;
    }

    /**
     * The minimum signature handler version needed.
     */
    public Double getVersion()
    {
        return version;
    }

    public void setVersion(Double version)
    {
        this.version = version;
    }

    public List<String> getDigestMethod()
    {
        return digestMethod;
    }

    public void setDigestMethod(List<String> digestMethod)
    {
        this.digestMethod = digestMethod;
    }

    public List<String> getReasons()
    {
        return reasons;
    }

    public void setReasons(List<String> reasons)
    {
        this.reasons = reasons;
    }

    public List<ASName> getSubFilters()
    {
        return subFilters;
    }

    public void setSubFilters(List<ASName> subFilters)
    {
        this.subFilters = subFilters;
    }

    /**
     * The URL of the time-stamp server to use.
     */
    public String getTimeStampURL()
    {
        return timeStampURL;
    }

    /**
     * The setter is spelled setTimeStampUrl while the getter is getTimeStampURL; both act on the
     * same field.
     */
    public void setTimeStampUrl(String timeStampURL)
    {
        this.timeStampURL = timeStampURL;
    }

    /**
     * Whether a time stamp is required.
     */
    public boolean getTimeStampFlag()
    {
        return timeStampFlag;
    }

    public void setTimeStampFlag(boolean timeStampFlag)
    {
        this.timeStampFlag = timeStampFlag;
    }

    /**
     * The constraints on the signing certificate.
     */
    public SigCertificateSeedValue getCertificateSeedValue()
    {
        return certificateSeedValue;
    }

    public void setCertificateSeedValue(SigCertificateSeedValue certificateSeedValue)
    {
        this.certificateSeedValue = certificateSeedValue;
    }
}
