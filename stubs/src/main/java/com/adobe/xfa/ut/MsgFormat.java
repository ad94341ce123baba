// Stand-in for com.adobe.xfa.ut.MsgFormat (the XFA forms engine of Adobe, not served by any registry):
// a message given by a resource id and its arguments. The engine's message texts are not shipped, so
// the text is the resource id followed by the arguments.
package com.adobe.xfa.ut;

import java.util.ArrayList;
import java.util.List;

public class MsgFormat {
    private final int resId;
    protected final List<String> args = new ArrayList<String>();

    public MsgFormat(int resId) {
        this.resId = resId;
    }

    public MsgFormat(int resId, String arg) {
        this.resId = resId;
        args.add(arg);
    }

    public int resId() {
        return resId;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("#").append(resId);
        for (String a : args)
            sb.append(": ").append(a);
        return sb.toString();
    }
}
