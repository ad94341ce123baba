/*
 * Carries the properties of one signature as a plain mutable holder: each field has a get/set pair
 * that stores or returns the value as it is, with no checks or conversion. Fields left unset read
 * back as null, apart from dateTrusted, which reads false.
 */
package com.adobe.pdfjt.services.javascript.extension;

import java.util.Date;

/**
 *  Holds signature information.
 *
 *
 */
public class JSSigInfo
{
    /**
     * Null until setDate is called; getDate hands back the same Date object that was stored, so
     * later changes to that object show through this holder.
     */
    Date date = null;

    public void setDate( Date pDate )
    {
        date = pDate;
    }

    public Date getDate()
    {
        return date;
    }
    
    /**
     * A primitive, so it has a value from construction on and, unlike the object fields below,
     * cannot be left as null to stand for an unknown value.
     */
    boolean dateTrusted = false;
    String digestMethod;
    String handlerName;
    String handlerUserName;
    String handlerUIName;
    String name;
    /**
     * The counts and codes are typed Number, so a caller may store any numeric type or nothing at
     * all; the getters return exactly what was stored, including null.
     */
    Number numFieldsAltered;
    Number numFieldsFilledIn;
    Number numPagesAltered;
    Number status;
    String statusText;
    Date verifyDate;
    String verifyHandlerName;
    String verifyHandlerUIName;
    /**
     * setCertificates keeps the array it is given rather than a copy, so later changes to the
     * outer or inner arrays by the caller are seen through getCertificates.
     */
    byte[][] certificates;
    String docValidity;
    String idPrivValidity;
    Number idValidity;
    String objValidity;
    /**
     * Held by reference like the other object fields; null until setRevInfo is called.
     */
    JSRevocationInfo revInfo;
    Number trustFlags;

    /**
     * Boxes the primitive field, so the result is never null and is false when setDateTrusted has
     * not been called.
     */
    public Boolean getDateTrusted() {
        return dateTrusted;
    }

    public void setDateTrusted( boolean pDateTrusted ) {
        dateTrusted = pDateTrusted;
    }
    
    public String getDigestMethod() {
        return digestMethod;
    }

    public void setDigestMethod( String pDigestMethod ) {
        digestMethod = pDigestMethod;
    }

    public String getHandlerName() {
        return handlerName;
    }

    public void setHandlerName( String pHandlerName ) {
        handlerName = pHandlerName;
    }
    
    public String getHandlerUserName() {
        return handlerUserName;
    }

    public void setHandlerUserName( String pHandlerUserName ) {
        handlerUserName = pHandlerUserName;
    }
    
    public String getHandlerUIName() {
        return handlerUIName;
    }

    public void setHandlerUIName( String pHandlerUIName ) {
        handlerUIName = pHandlerUIName;
    }
    
    public String getName() {
        return name;
    }

    public void setName( String pName ) {
        name = pName;
    }
    
    /**
     * These three pairs spell "num" in lowercase after get and set, so calling code must use that
     * exact spelling.
     */
    public Number getnumFieldsAltered() {
        return numFieldsAltered;
    }

    public void setnumFieldsAltered( Number pnumFieldsAltered ) {
        numFieldsAltered = pnumFieldsAltered;
    }
    
    public Number getnumFieldsFilledIn() {
        return numFieldsFilledIn;
    }

    public void setnumFieldsFilledIn( Number pnumFieldsFilledIn ) {
        numFieldsFilledIn = pnumFieldsFilledIn;
    }
    
    public Number getnumPagesAltered() {
        return numPagesAltered;
    }

    public void setnumPagesAltered( Number pnumPagesAltered ) {
        numPagesAltered = pnumPagesAltered;
    }
    
    public Number getStatus() {
        return status;
    }

    public void setStatus( Number pStatus ) {
        status = pStatus;
    }
    
    public String getStatusText() {
        return statusText;
    }

    public void setStatusText( String pStatusText ) {
        statusText = pStatusText;
    }
    
    public Date getVerifyDate() {
        return verifyDate;
    }

    public void setVerifyDate( Date pVerifyDate ) {
        verifyDate = pVerifyDate;
    }
    

    public String getVerifyHandlerName() {
        return verifyHandlerName;
    }

    public void setVerifyHandlerName( String pVerifyHandlerName ) {
        verifyHandlerName = pVerifyHandlerName;
    }
     
    public String getVerifyHandlerUIName() {
        return verifyHandlerUIName;
    }

    public void setVerifyHandlerUIName( String pVerifyHandlerUIName ) {
        verifyHandlerUIName = pVerifyHandlerUIName;
    }

    public byte[][] getCertificates() {
        return certificates;
    }

    /**
     * Stores the given array itself, so the holder and the caller share both the outer array and
     * each inner byte array.
     */
    public void setCertificates( byte[][] pCertificates ) {
        certificates = pCertificates;
    }
    
    public String getDocValidity() {
        return docValidity;
    }

    public void setDocValidity( String pDocValidity ) {
        docValidity = pDocValidity;
    }
    
    public String getIdPrivValidity() {
        return idPrivValidity;
    }

    public void setIdPrivValidity( String pIdPrivValidity ) {
        idPrivValidity = pIdPrivValidity;
    }
    
    public Number getIdValidity() {
        return idValidity;
    }

    public void setIdValidity( Number pIdValidity ) {
        idValidity = pIdValidity;
    }
    
    public String getObjValidity() {
        return objValidity;
    }

    public void setObjValidity( String pObjValidity ) {
        objValidity = pObjValidity;
    }
    
    public JSRevocationInfo getRevInfo() {
        return revInfo;
    }

    public void setRevInfo( JSRevocationInfo pRevInfo ) {
        revInfo = pRevInfo;
    }
    
    public Number getTrustFlags() {
        return trustFlags;
    }

    public void setTrustFlags( Number pTrustFlags ) {
        trustFlags = pTrustFlags;
    }
} // JSSigInfo
