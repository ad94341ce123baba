// Stand-in for com.adobe.xfa.ScriptHandler (the XFA forms engine of Adobe, not served by any registry):
// the base of the script language handlers an AppModel runs scripts with.
package com.adobe.xfa;

public abstract class ScriptHandler implements Cloneable {

    /** A script failed. */
    public static class ScriptException extends RuntimeException {
        private static final long serialVersionUID = 1L;

        private final int line;
        private final int severity;

        public ScriptException(String message) {
            this(message, 0, 0);
        }

        public ScriptException(com.adobe.xfa.ut.MsgFormat message, int line, int severity) {
            this(message.toString(), line, severity);
        }

        public ScriptException(String message, int line, int severity) {
            super(message);
            this.line = line;
            this.severity = severity;
        }

        public int getLine() {
            return line;
        }

        public int getSeverity() {
            return severity;
        }
    }

    private static final String[] EXECUTE_REASONS = {"initialize", "calculate", "validate", "ready", "event"};

    private ScriptDebugger debugger;

    /** The number of an execute reason (the activity that runs a script), or -1 when unknown. */
    public static int stringToExecuteReason(String reason) {
        for (int i = 0; i < EXECUTE_REASONS.length; i++) {
            if (EXECUTE_REASONS[i].equals(reason))
                return i;
        }
        return -1;
    }

    /** Runs the script (or only checks its syntax), leaving its value in result. */
    public abstract void executeOrSyntaxCheck(String script, Arg result, int reason, boolean syntaxCheck, String compilePath);

    /** Reports a script error by throwing it. */
    public void throwError(com.adobe.xfa.ut.ExFull error) {
        throw error;
    }

    public String languageName() {
        return "";
    }

    public ScriptDebugger getDebugger() {
        return debugger;
    }

    public void setDebugger(ScriptDebugger debugger) {
        this.debugger = debugger;
    }

    @Override
    public ScriptHandler clone() {
        try {
            return (ScriptHandler) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }
}
