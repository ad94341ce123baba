// Stand-in for com.adobe.xfa.EnumType (the XFA forms engine of Adobe, not served by any registry):
// a plain form with the members the toolkit calls.
package com.adobe.xfa;

public class EnumType {
    public static final int SOURCEBELOW_TYPE = 2372827;
    public static final int SOURCEABOVE_TYPE = 2636614;
}
