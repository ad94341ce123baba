package com.adobe.pdfjt.services.xfa;

/**
 * Generic interface for a custom password authentication handler
 */
public interface CustomAuthHandlerInterface {

    /**
     * CLIENT or SERVER. getHandlerType reports which of the two an implementation is.
     */
    public enum CustomAuthHandlerType {
        CLIENT,
        SERVER;
    }

    public CustomAuthHandlerType getHandlerType();

    /**
     * Returns user::password
     * @param sRealm for extract web site's real name
     * @param sURL to which should extract user name and password
     * @return user:: password
     */
    public UserIdPassword getBasicCredentials(String sRealm, String sURL);

    /**
     * Returns user::password
     * @param sRealm for extract web site's real name
     * @param sURL to which should extract user name and password
     * @param sSoapAction soap Action for soap url
     * @return user:: password
     */
    public UserIdPassword getBasicSOAPCredentials(String sRealm, String sURL, String sSoapAction);

}
