package com.adobe.pdfjt.services.xfa;

/**
 * Plain holder for the credentials returned by CustomAuthHandlerInterface.
 */
public class UserIdPassword {

    private String userId = null;

    /**
     * Kept as a char array. The getter hands back this same array, not a copy, so a caller can
     * clear it after use.
     */
    private char[] password = null;

    public UserIdPassword(String userId, char[] password) {
        this.userId = userId;
        this.password = password;
    }

    /**
     * @return Returns the userId.
     */
    public String getUserId() {
        return userId;
    }

    /**
     * @param userId
     *            The userId to set.
     */
    public void setUserId(String userId) {
        this.userId = userId;
    }

    /**
     * @return Returns the password.
     */
    public char[] getPassword() {
        return password;
    }

    /**
     * @param password
     *            The password to set.
     */
    public void setPassword(char[] password) {
        this.password = password;
    }
}
