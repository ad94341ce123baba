/*
 * Gives the CertificateSpecifier script class one Param per settable property, each named as the
 * script sees it and, apart from flags, typed only as Object.
 */
package com.adobe.pdfjt.services.javascript.model.manual;

import com.adobe.pdfjt.services.javascript.model.Param;

/**
 * Parameter descriptions for the script functions and property setters of CertificateSpecifier. Function
 * lists follow the order of the Java method parameters, numbered from 1; parameters past the
 * function's required count are optional. A function without parameters has a null list.
 */
public class CertificateSpecifierParams
{
    public static final Param keyUsage = new Param("keyUsage", Param.Type.Object, null, null, null, null, null, null, null, null, null, null, null, null, null, null);
    /**
     * url is Object here, while the url property in TimeStampParams is String, so the same script
     * name carries a different declared type in each class.
     */
    public static final Param url = new Param("url", Param.Type.Object, null, null, null, null, null, null, null, null, null, null, null, null, null, null);
    public static final Param issuer = new Param("issuer", Param.Type.Object, null, null, null, null, null, null, null, null, null, null, null, null, null, null);
    public static final Param subject = new Param("subject", Param.Type.Object, null, null, null, null, null, null, null, null, null, null, null, null, null, null);
    public static final Param oid = new Param("oid", Param.Type.Object, null, null, null, null, null, null, null, null, null, null, null, null, null, null);
    /**
     * flags is the one Integer-typed entry here, matching the Integer flags entries in
     * SeedValueParams and TimeStampParams.
     */
    public static final Param flags = new Param("flags", Param.Type.Integer, null, null, null, null, null, null, null, null, null, null, null, null, null, null);
    public static final Param urlType = new Param("urlType", Param.Type.Object, null, null, null, null, null, null, null, null, null, null, null, null, null, null);
    /**
     * subjectDN sits beside subject as a separate entry; each is looked up under its own name.
     */
    public static final Param subjectDN = new Param("subjectDN", Param.Type.Object, null, null, null, null, null, null, null, null, null, null, null, null, null, null);
}
