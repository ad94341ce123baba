// Stand-in for com.adobe.xfa.ut.Resolver (the XFA forms engine of Adobe, not served by any registry):
// a plain form with the members the toolkit calls.
package com.adobe.xfa.ut;

public class Resolver {
    /**
     * The body is empty in this stub, so the protocol is ignored, unlike the engine's Resolver,
     * which installs it as its protocol handler.
     */
    public static void setProtocol(com.adobe.xfa.protocol.Protocol a0) { }
}
