/*
 * Bridges a caller-supplied CustomProtocolInterface into the XFA Protocol class by forwarding
 * authentication-handler lookups, trust checks and POST requests to it. Trust types and post data
 * are converted into the custom interface's types on the way in. The custom post response is
 * turned back into a PostRsvp, with any exception wrapped in ExFull.
 */
package com.adobe.pdfjt.services.xfa.form;

import com.adobe.pdfjt.services.xfa.CustomAuthHandlerInterface;
import com.adobe.pdfjt.services.xfa.CustomProtocolInterface;
import com.adobe.xfa.protocol.AuthenticationHandler;
import com.adobe.xfa.ut.ExFull;

class CustomProtocolAdapter extends Protocol
{
    /**
     * Set once by the constructor; every forwarding method below calls it.
     */
    private CustomProtocolInterface customProtocol = null;

    public CustomProtocolAdapter(
            final CustomProtocolInterface cp)
    {
        customProtocol = cp;
    }


    @Override
    public AuthenticationHandler getAuthenticationHandler()
    {
        final CustomAuthHandlerInterface ah =
                customProtocol.getAuthenticationHandler();
        // Each call builds a new adapter around the handler the custom protocol returns; when
        // it returns null, no handler is reported.
        if (ah == null)
            return null;
        return new CustomAuthHandlerAdapter(ah);
    }


    @Override
    public boolean isTrusted(final String url, final com.adobe.xfa.protocol.Protocol.TrustType ttype, final boolean bRepeat)
    {
        // Each XFA trust type maps to the custom enum constant of the same name; any other value
        // becomes null.
        final CustomProtocolInterface.CustomProtocolTrustType customTType = toCustomTrustType(ttype);
        return customProtocol.isTrusted(url, customTType, bRepeat);
    }


    @Override
    public com.adobe.xfa.protocol.Protocol.PostRsvp post(final com.adobe.xfa.protocol.Protocol.SimplePostData data, final String src)
    {
        // Only the body and header map of the XFA post data are passed on. The response's code,
        // content type and data are copied unchanged into the result.
        CustomProtocolInterface.CustomProtocolPostResponse resp =
                customProtocol.post(new CustomProtocolInterface.
                        CustomProtocolPostData(data.data, data.headerMap), src);
        // A non-null exception from the custom protocol is wrapped in ExFull and carried inside
        // the PostRsvp instead of being thrown.
        return new com.adobe.xfa.protocol.Protocol.PostRsvp(resp.nCode, resp.sType, resp.data,
                resp.exception != null ? new ExFull(resp.exception) : null);
    }


    private CustomProtocolInterface.CustomProtocolTrustType toCustomTrustType(
            final com.adobe.xfa.protocol.Protocol.TrustType ttype)
    {
        switch(ttype)
        {
        case URL: return CustomProtocolInterface.CustomProtocolTrustType.URL;
        case CROSS_DOMAIN: return CustomProtocolInterface.CustomProtocolTrustType.CROSS_DOMAIN;
        case DATA_INJECTION: return CustomProtocolInterface.CustomProtocolTrustType.DATA_INJECTION;
        case SCRIPT_INJECTION: return CustomProtocolInterface.CustomProtocolTrustType.SCRIPT_INJECTION;
        }
        
        return null;
    }
}
