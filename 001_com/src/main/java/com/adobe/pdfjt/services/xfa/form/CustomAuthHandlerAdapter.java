/*
 * Adapts a caller-supplied CustomAuthHandlerInterface to the XFA AuthenticationHandler contract,
 * so the XFA protocol layer can ask it for credentials. The constructor maps the custom handler's
 * client or server type onto the base class's HandlerType. Basic and SOAP credential requests are
 * forwarded to the wrapped handler, and its UserIdPassword result is copied into the caller's
 * holder objects. Status checks, certificate credentials and certificate-authority checks answer
 * false without consulting the wrapped handler.
 */
package com.adobe.pdfjt.services.xfa.form;

import com.adobe.pdfjt.services.xfa.CustomAuthHandlerInterface;
import com.adobe.pdfjt.services.xfa.UserIdPassword;
import com.adobe.xfa.protocol.AuthenticationHandler;
import com.adobe.xfa.ut.CharacterHolder;
import com.adobe.xfa.ut.IntegerHolder;
import com.adobe.xfa.ut.ObjectHolder;
import com.adobe.xfa.ut.StringHolder;

class CustomAuthHandlerAdapter extends AuthenticationHandler
{
    /**
     * Set once by the constructor, which also accepts null.
     */
    private CustomAuthHandlerInterface handler = null;

    public CustomAuthHandlerAdapter(
            final CustomAuthHandlerInterface h)
    {
        // The handler type is computed in a static helper because nothing may run before super();
        // a null h gives a null type.
        super(toHandlerType(h));
        handler = h;
    }


    /**
     * Maps CLIENT to CLIENT and SERVER to SERVER; a null handler or any other type value gives
     * null.
     */
    private static AuthenticationHandler.HandlerType toHandlerType(
            final CustomAuthHandlerInterface h)
    {
        if (h == null)
            return null;

        final CustomAuthHandlerInterface.CustomAuthHandlerType htype = h.getHandlerType();

        if (htype == CustomAuthHandlerInterface.CustomAuthHandlerType.CLIENT)
            return AuthenticationHandler.HandlerType.CLIENT;
        if (htype == CustomAuthHandlerInterface.CustomAuthHandlerType.SERVER)
            return AuthenticationHandler.HandlerType.SERVER;

        return null;
    }


    @Override
    public boolean checkAuthenticationStatus()
    {
        return false;
    }


    @Override
    public boolean checkSOAPAuthenticationStatus()
    {
        return false;
    }


    @Override
    public AuthenticationHandler clone()
    {
        return null;
    }


    @Override
    public boolean getBasicCredentials(
            final String host,
            final String realm,
            final StringHolder userId,
            final CharacterHolder pswd)
    {
        // A null result means the wrapped handler has no credentials for this host and realm,
        // which is reported as false. Otherwise the id and password are written into the
        // out-parameter holders, and true tells the caller to use them.
        final UserIdPassword idpswd = handler.getBasicCredentials(host, realm);
        if (idpswd == null)
        {
            return false;
        }
        else
        {
            userId.value = idpswd.getUserId();
            pswd.value = idpswd.getPassword();
            return true;
        }
    }


    @Override
    public boolean getBasicSOAPCredentials(
            final String host,
            final String realm,
            final String action,
            final StringHolder userId,
            final CharacterHolder pswd)
    {
        // Uses the same out-parameter rules as getBasicCredentials, with the SOAP action also
        // passed to the wrapped handler.
        final UserIdPassword idpswd =
                handler.getBasicSOAPCredentials(host, realm, action);
        if (idpswd == null)
        {
            return false;
        }
        else
        {
            userId.value = idpswd.getUserId();
            pswd.value = idpswd.getPassword();
            return true;
        }
    }


    @Override
    public boolean getCertificateCredentials(
            final String host,
            final CharacterHolder pswd,
            final IntegerHolder certType,
            final ObjectHolder<byte[]> certData,
            final StringHolder certName)
    {
        return false;
    }


    @Override
    public boolean isCertificateAuthorityValid(final String certAuthority)
    {
        return false;
    }
}
