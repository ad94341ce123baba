/*
 * Describes the settable properties of the SeedValue script class, one Param each with its script
 * name and type, and has no function lists. Two entries point at other scriptable classes through
 * their type: timeStampspec and certspec.
 */
package com.adobe.pdfjt.services.javascript.model.manual;

import com.adobe.pdfjt.services.javascript.model.Param;

/**
 * Parameter descriptions for the script functions and property setters of SeedValue. Function
 * lists follow the order of the Java method parameters, numbered from 1; parameters past the
 * function's required count are optional. A function without parameters has a null list.
 */
public class SeedValueParams
{
    /**
     * mdp and flags are the Integer entries; shouldAddRevInfo is the only Boolean, and the others
     * not typed as another class are plain Object.
     */
    public static final Param mdp = new Param("mdp", Param.Type.Integer, null, null, null, null, null, null, null, null, null, null, null, null, null, null);
    public static final Param legalAttestations = new Param("legalAttestations", Param.Type.Object, null, null, null, null, null, null, null, null, null, null, null, null, null, null);
    /**
     * Typed TimeStamp, the class whose own properties TimeStampParams describes, so a value here
     * is declared as a TimeStamp object rather than a generic Object.
     */
    public static final Param timeStampspec = new Param("timeStampspec", Param.Type.TimeStamp, null, null, null, null, null, null, null, null, null, null, null, null, null, null);
    public static final Param version = new Param("version", Param.Type.Object, null, null, null, null, null, null, null, null, null, null, null, null, null, null);
    public static final Param flags = new Param("flags", Param.Type.Integer, null, null, null, null, null, null, null, null, null, null, null, null, null, null);
    public static final Param filter = new Param("filter", Param.Type.Object, null, null, null, null, null, null, null, null, null, null, null, null, null, null);
    public static final Param shouldAddRevInfo = new Param("shouldAddRevInfo", Param.Type.Boolean, null, null, null, null, null, null, null, null, null, null, null, null, null, null);
    public static final Param digestMethod = new Param("digestMethod", Param.Type.Object, null, null, null, null, null, null, null, null, null, null, null, null, null, null);
    /**
     * Typed CertificateSpecifier, linking this entry to the properties described in
     * CertificateSpecifierParams.
     */
    public static final Param certspec = new Param("certspec", Param.Type.CertificateSpecifier, null, null, null, null, null, null, null, null, null, null, null, null, null, null);
    /**
     * reasons, filter, subFilter, digestMethod, version and legalAttestations are Object, so the
     * table fixes no finer type for them.
     */
    public static final Param reasons = new Param("reasons", Param.Type.Object, null, null, null, null, null, null, null, null, null, null, null, null, null, null);
    public static final Param subFilter = new Param("subFilter", Param.Type.Object, null, null, null, null, null, null, null, null, null, null, null, null, null, null);
}
