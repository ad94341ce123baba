// Stand-in for com.adobe.xfa.ut.MsgFormatPos (the XFA forms engine of Adobe, not served by any
// registry): a message whose positional arguments are added one by one.
package com.adobe.xfa.ut;

public class MsgFormatPos extends MsgFormat {
    public MsgFormatPos(int resId) {
        super(resId);
    }

    public MsgFormatPos(int resId, String arg) {
        super(resId, arg);
    }

    public MsgFormatPos format(String arg) {
        args.add(arg);
        return this;
    }

    public MsgFormatPos format(int arg) {
        args.add(Integer.toString(arg));
        return this;
    }
}
