// Stand-in for com.adobe.xfa.ut.ResourceLoader (the XFA forms engine of Adobe, not served by any registry):
// a plain form with the members the toolkit calls.
package com.adobe.xfa.ut;

public class ResourceLoader {
    /** The text of a message; the engine's texts are not shipped, so it is the id, as MsgFormat gives it. */
    public static String loadResource(int resId) {
        return new MsgFormat(resId).toString();
    }
}
