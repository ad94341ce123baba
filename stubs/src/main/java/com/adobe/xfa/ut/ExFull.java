// Stand-in for com.adobe.xfa.ut.ExFull (the XFA forms engine of Adobe, not served by any registry):
// the engine's exception: a list of messages, each with a resource id, plus a reported flag.
package com.adobe.xfa.ut;

import java.util.ArrayList;
import java.util.List;

public class ExFull extends RuntimeException {
    private static final long serialVersionUID = 1L;

    private final List<Integer> resIds = new ArrayList<Integer>();
    private final List<String> texts = new ArrayList<String>();
    private boolean reported;

    public ExFull(Throwable cause) {
        super(cause != null ? cause.getMessage() : null, cause);
        add(0, cause != null ? String.valueOf(cause.getMessage() != null ? cause.getMessage() : cause.toString()) : "");
    }

    public ExFull(int resId) {
        add(resId, "#" + resId);
    }

    public ExFull(int resId, String text) {
        super(text);
        add(resId, text);
    }

    public ExFull(String text, int resId) {
        super(text);
        add(resId, text);
    }

    public ExFull(MsgFormat msg) {
        super(msg.toString());
        add(msg.resId(), msg.toString());
    }

    private void add(int resId, String text) {
        resIds.add(resId);
        texts.add(text != null ? text : "");
    }

    /** Adds the messages of another exception at the end (append) or the start. */
    public ExFull insert(ExFull other, boolean append) {
        if (other != null) {
            int at = append ? resIds.size() : 0;
            resIds.addAll(at, other.resIds);
            texts.addAll(at, other.texts);
        }
        return this;
    }

    /** Message texts are already final in this stand-in. */
    public void resolve() {
    }

    public int count() {
        return resIds.size();
    }

    public int getResId(int index) {
        return index < resIds.size() ? resIds.get(index) : 0;
    }

    public int firstResId() {
        return getResId(0);
    }

    public boolean wasReported() {
        return reported;
    }

    public void wasReported(boolean reported) {
        this.reported = reported;
    }

    @Override
    public String getMessage() {
        return toString();
    }

    @Override
    public String toString() {
        return String.join("\n", texts);
    }
}
