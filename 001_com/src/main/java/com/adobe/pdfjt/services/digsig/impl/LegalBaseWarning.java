/*
 * Wraps an ASName as a warning identifier. The static constants form the base set, and subclasses
 * such as LegalAttestationWarning add more through the protected constructor. String form, hash
 * code and ordering all come from the wrapped name, so sorting a collection of warnings orders
 * them by that name.
 */
package com.adobe.pdfjt.services.digsig.impl;

import com.adobe.pdfjt.core.types.ASName;

public class LegalBaseWarning implements Comparable
{
    private final ASName value;

    protected LegalBaseWarning(ASName value)
    {
        this.value = value;
    }

    public ASName getValue()
    {
        return value;
    }

    public String toString()
    {
        return value.toString();
    }

    /**
     * hashCode follows the wrapped name, while equals is inherited from Object. Two instances are
     * therefore equal only when they are the same object, and map lookups work through the shared
     * constants.
     */
    public int hashCode()
    {
        return value.hashCode();
    }

    /**
     * Passing anything that is not a LegalBaseWarning, null included, throws RuntimeException.
     * Otherwise the result is that of ASName.compareTo on the two wrapped names.
     */
    public int compareTo(Object obj)
    {
        if(!(obj instanceof LegalBaseWarning))
            throw new RuntimeException("Expected LegalBaseWarning");
        else
            return value.compareTo(((LegalBaseWarning)obj).getValue());
    }

    /**
     * Each constant wraps the name created from its string, and toString and compareTo both work
     * on that name.
     */
    public static final LegalBaseWarning k_OptionalContent = new LegalBaseWarning(ASName.create("OptionalContent"));
    public static final LegalBaseWarning k_AlternateImages = new LegalBaseWarning(ASName.create("AlternateImages"));
    public static final LegalBaseWarning k_ExternalStreams = new LegalBaseWarning(ASName.create("ExternalStreams"));
    public static final LegalBaseWarning k_ExternalOPIdicts = new LegalBaseWarning(ASName.create("ExternalOPIdicts"));
    public static final LegalBaseWarning k_DevDepGS_TR = new LegalBaseWarning(ASName.create("DevDepGS_TR"));
    public static final LegalBaseWarning k_DevDepGS_FL = new LegalBaseWarning(ASName.create("DevDepGS_FL"));
    public static final LegalBaseWarning k_TrueTypeFonts = new LegalBaseWarning(ASName.create("TrueTypeFonts"));
    public static final LegalBaseWarning k_NonEmbeddedFonts = new LegalBaseWarning(ASName.create("NonEmbeddedFonts"));
    public static final LegalBaseWarning k_JavaScriptActions = new LegalBaseWarning(ASName.create("JavaScriptActions"));
    public static final LegalBaseWarning k_LaunchActions = new LegalBaseWarning(ASName.create("LaunchActions"));
    public static final LegalBaseWarning k_URIActions = new LegalBaseWarning(ASName.create("URIActions"));
    public static final LegalBaseWarning k_HideActions = new LegalBaseWarning(ASName.create("HideActions"));
    public static final LegalBaseWarning k_GoToRActions = new LegalBaseWarning(ASName.create("GoToRActions"));
    public static final LegalBaseWarning k_MovieActions = new LegalBaseWarning(ASName.create("MovieActions"));
    public static final LegalBaseWarning k_SoundActions = new LegalBaseWarning(ASName.create("SoundActions"));
    public static final LegalBaseWarning k_Annotations = new LegalBaseWarning(ASName.create("Annotations"));
}
