// Stand-in for com.adobe.xfa.protocol.AuthenticationHandler (the XFA forms engine of Adobe, not served by
// any registry): the credential callbacks a protocol asks; this base hands out no credentials.
package com.adobe.xfa.protocol;

import com.adobe.xfa.ut.CharacterHolder;
import com.adobe.xfa.ut.IntegerHolder;
import com.adobe.xfa.ut.ObjectHolder;
import com.adobe.xfa.ut.StringHolder;

public abstract class AuthenticationHandler implements Cloneable {

    /** Whether the handler answers client or server authentication. */
    public enum HandlerType { CLIENT, SERVER }

    private final HandlerType handlerType;

    public AuthenticationHandler(HandlerType handlerType) {
        this.handlerType = handlerType;
    }

    public HandlerType getHandlerType() {
        return handlerType;
    }

    public boolean checkAuthenticationStatus() {
        return false;
    }

    public boolean checkSOAPAuthenticationStatus() {
        return false;
    }

    public boolean getBasicCredentials(String host, String realm, StringHolder userId, CharacterHolder pswd) {
        return false;
    }

    public boolean getBasicSOAPCredentials(String host, String realm, String action, StringHolder userId,
            CharacterHolder pswd) {
        return false;
    }

    public boolean getCertificateCredentials(String host, CharacterHolder pswd, IntegerHolder certType,
            ObjectHolder<byte[]> certData, StringHolder certName) {
        return false;
    }

    public boolean isCertificateAuthorityValid(String certAuthority) {
        return false;
    }

    @Override
    public AuthenticationHandler clone() {
        try {
            return (AuthenticationHandler) super.clone();
        } catch (CloneNotSupportedException e) {
            return null;
        }
    }
}
