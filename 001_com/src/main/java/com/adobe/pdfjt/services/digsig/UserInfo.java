/*
 * An immutable holder of four signer strings, fixed at creation through newInstance because the
 * constructor is private, with one getter each.
 */
package com.adobe.pdfjt.services.digsig;

/**
 * Information about the signer that goes into a signature: the name, the location,
 * the reason for signing and how to contact the signer. Each may be null.
 */
public class UserInfo
{
    private final String name;
    private final String location;
    private final String reason;
    private final String contactInfo;

    private UserInfo(String name, String location, String reason, String contactInfo)
    {
        this.name = name;
        this.location = location;
        this.reason = reason;
        this.contactInfo = contactInfo;
    }

    /**
     * Stores the values exactly as given, with no trimming, checking or replacement of nulls, so a
     * blank string stays blank.
     */
    public static UserInfo newInstance(String name, String location, String reason, String contactInfo)
    {
        return new UserInfo(name, location, reason, contactInfo);
    }

    public String getName()
    {
        return name;
    }

    public String getLocation()
    {
        return location;
    }

    public String getReason()
    {
        return reason;
    }

    public String getContactInfo()
    {
        return contactInfo;
    }
}
