/*
 * Crypto exception for native module failures that keeps a numeric error code and builds its
 * message from optional function, file and line details.
 */
package com.peldevo.shaded.com.rsa.crypto.ncm.ccme;

import com.peldevo.shaded.com.rsa.crypto.CryptoException;

/**
 * <p>A CCMEException indicates that an operation is unsupported or other problem occurred
 * within the native CCME module.</p>
 */
public class CCMEException extends CryptoException {
    /**
     * Native error codes; getErrorCode returns the one passed in, even when formatMessage leaves
     * it out of the text.
     */
    public static final int R_ERROR_FAILED = 10001;
    public static final int R_ERROR_NOT_FOUND = 10008;
    public static final int R_ERROR_NOT_AVAILABLE = 10009;
    public static final int R_ERROR_NOT_SUPPORTED = 10011;
    public static final int R_ERROR_INIT_NOT_CALLED = 10013;
    public static final int R_ERROR_SHOULD_NOT_HAVE_BEEN_CALLED = 10014;
    public static final int R_ERROR_BUFFER_TOO_SMALL = 10016;
    public static final int R_ERROR_NULL_ARG = 10017;
    public static final int R_ERROR_BAD_VALUE = 10018;
    public static final int R_ERROR_BAD_DATA = 10022;
    public static final int R_ERROR_BAD_LENGTH = 10023;
    public static final int R_ERROR_DENIED = 10025;
    public static final int R_ERROR_INTERNAL_ERROR = 10037;

    public static final String ERROR_NATIVE_NOT_SUPPORTED = "This functionality is not supported by the native module.";

    private final int errorCode;

    public CCMEException(String msg, int errorCode) {
        // Message plus code only, with no location details or cause; the code appears in the text
        // as ret= when non-zero.
        this(msg, errorCode, null, null, 0, null/*Throwable*/);
    }

    public CCMEException(String msg, int errorCode, String func, String baseFile, int fileLine, Throwable cause) {
        super(formatMessage(msg, errorCode, func, baseFile, fileLine), cause);
        this.errorCode = errorCode;
    }

    private static String formatMessage(final String msg1, final int ret, final String func, final String baseFile, final int fileLine) {
        String msg = msg1;
        String[] params = {func, baseFile};
        int retI = ret;

        // With no message, func takes its place and ret is dropped from the suffix; with neither,
        // a generic text is used.
        if (msg == null) {
            if (params[0] != null) {
                msg = params[0];
                params = new String[] { null, params[1] };
                retI = 0;
            } else {
                msg = "Cryptographic error in native module";
            }
        }

        if (retI != 0 || params[0] != null || params[1] != null || fileLine != 0) {
            StringBuilder sb = new StringBuilder(msg).append(" (");
            if (params[0] != null) {
                sb.append("ret=").append(params[0]);
            } else if (retI != 0) {
                sb.append("ret=").append(retI);
            }
            if (params[1] != null || fileLine != 0) {
                if (retI != 0 || params[0] != null) {
                    sb.append(", ");
                }
                if (params[1] != null) sb.append("func=").append(params[1]);
                if (fileLine != 0) {
                    // The line follows the file after a colon, or stands alone as line=7 when no
                    // file is given.
                    if (params[1] != null) sb.append(':'); else sb.append("line=");
                    sb.append(fileLine);
                }
            }
            sb.append(')');
            msg = sb.toString();
        }

        return msg;
    }
    /**
     * Returns the code associated with this exception
     *
     * @return an int error code
     */
    public int getErrorCode() {
        return errorCode;
    }

}
