// Stand-in for com.adobe.xfa.ut.ResId (the XFA forms engine of Adobe, not served by any registry):
// the ids of the engine's messages.
package com.adobe.xfa.ut;

public final class ResId {
    public static final int UNSUPPORTED_OPERATION = 1;
    public static final int DuplicateModelLoadException = 2;
    public static final int FormSubmitCancelled = 3;
    public static final int FormPrintCancelled = 4;
    public static final int FormValidationForSaveFailed = 5;
    public static final int FormExecuteCancelled = 6;
    public static final int VALIDATE_NULLTEST_FAILED = 7;
    public static final int MessageLimitExceeded = 8;
    public static final int FormOpenCancelled = 9;
    public static final int FormSignCancelled = 10;
    public static final int VALIDATE_FAILED = 11;
    public static final int VALIDATE_WARNING_MESSAGE = 12;
    public static final int VALIDATE_WARNING_MESSAGE_NULLTEST = 13;
    public static final int PROTOCOL_ERR_READ = 14;
    public static final int PROTOCOL_ERR_SYS = 15;
    public static final int PROTOCOL_ERR_POST = 16;
    public static final int PROTOCOL_ERR_WRITE = 17;
    public static final int OPERATION_CANCELLED = 18;
    public static final int ScriptHandlerError = 19;
    public static final int SCRIPT_EXCEPTION = 20;

    private ResId() {
    }
}
