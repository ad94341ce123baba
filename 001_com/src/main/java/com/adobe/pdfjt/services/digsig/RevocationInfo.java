/*
 * Holds the three kinds of revocation data as arrays of encoded entries, one byte array per CRL or
 * response.
 */
package com.adobe.pdfjt.services.digsig;

import com.adobe.pdfjt.services.javascript.extension.JSRevocationInfo;

/**
 * The revocation information archived in a signature (the adbe-revocationInfoArchival
 * attribute): encoded CRLs, OCSP responses and other revocation data. A part that
 * is absent stays null.
 */
public class RevocationInfo implements JSRevocationInfo
{
    private byte[][] crlData;
    private byte[][] ocspResponses;
    private byte[][] otherRevInfo;

    public RevocationInfo()
    {
    }

    public byte[][] getCRLData()
    {
        // The arrays are stored and returned as given, with no copy, so changes by either side are
        // seen by both.
        return crlData;
    }

    public void setCRLData(byte[][] crlData)
    {
        this.crlData = crlData;
    }

    public byte[][] getOCSPResponses()
    {
        return ocspResponses;
    }

    public void setOCSPResponses(byte[][] ocspResponses)
    {
        this.ocspResponses = ocspResponses;
    }

    public byte[][] getOtherRevInfo()
    {
        return otherRevInfo;
    }

    public void setOtherRevInfo(byte[][] otherRevInfo)
    {
        this.otherRevInfo = otherRevInfo;
    }
}
