/*
 * Holds one field's certificate constraints as plain values, each set and read independently with
 * no checks.
 */
package com.adobe.pdfjt.services.digsig;

import com.adobe.pdfjt.core.types.ASName;

import java.util.List;
import java.util.Map;

/**
 * A detached copy of the certificate seed value of a signature field: the
 * constraints on the certificate used to sign. A part that is not constrained is
 * null.
 */
public class SigCertificateSeedValue
{
    /**
     * Each array, list and map is stored and returned as given, with no copy made.
     */
    private byte[][] issuers;
    private String[] keyUsages;
    private String[] oids;
    /**
     * The maps are raw, so neither their key type nor their value type is checked.
     */
    private List<Map> subjectDN;
    private byte[][] subjects;
    private String url;
    private ASName urlType;
    /**
     * An Integer rather than an int, so null can mean the flags were not set, apart from 0.
     */
    private Integer flags;

    public SigCertificateSeedValue()
    {
    }

    /**
     * The DER encoded certificates of the permitted issuers.
     */
    public byte[][] getIssuers()
    {
        return issuers;
    }

    public void setIssuers(byte[][] issuers)
    {
        // Null clears the constraint.
        this.issuers = issuers;
    }

    /**
     * The permitted key usages, one string of 0, 1 and X per entry.
     */
    public String[] getKeyUsages()
    {
        return keyUsages;
    }

    public void setKeyUsages(String[] keyUsages)
    {
        this.keyUsages = keyUsages;
    }

    /**
     * The certificate policy OIDs that must be present.
     */
    public String[] getOIDS()
    {
        return oids;
    }

    public void setOIDS(String[] oids)
    {
        // One dotted OID string per entry.
        this.oids = oids;
    }

    /**
     * The permitted subject DNs, each a map of attribute names to values.
     */
    public List<Map> getSubjectDN()
    {
        return subjectDN;
    }

    public void setSubjectDN(List<Map> subjectDN)
    {
        this.subjectDN = subjectDN;
    }

    /**
     * The DER encoded certificates that may be used.
     */
    public byte[][] getSubjects()
    {
        return subjects;
    }

    public void setSubjects(byte[][] subjects)
    {
        this.subjects = subjects;
    }

    /**
     * Where to get a suitable certificate.
     */
    public String getURL()
    {
        return url;
    }

    public void setURL(String url)
    {
        // Only meaningful with the URL type that says how it is used.
        this.url = url;
    }

    /**
     * How the URL is used: Browser or ASSP.
     */
    public ASName getURLType()
    {
        return urlType;
    }

    public void setURLType(ASName urlType)
    {
        this.urlType = urlType;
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
        // Null leaves every constraint unflagged.
        this.flags = flags;
    }
}
