package com.adobe.pdfjt.services.xfa;

import java.util.Map;

/**
 * Custom protocol is needed by applications who uses their own stack for
 * remoting need to prompt the user for user name in case of the case of a
 * custom protocol it's useful Application needs to implement this interface and
 * implement prompt method
 */
public interface CustomProtocolInterface {

    /**
     * The kind of access that isTrusted is asked to decide for a document.
     */
    enum CustomProtocolTrustType {
        URL,
        CROSS_DOMAIN,
        DATA_INJECTION,
        SCRIPT_INJECTION;
    }

    /**
     * Represents data and headers for custom post operation
     *
     */
    public class CustomProtocolPostData {

        /**
         * The array and map are stored as given, not copied, so later changes by the caller show
         * through.
         */
        public final byte[] data;
        public final Map<String, String> headerMap;

        public CustomProtocolPostData(final byte[] data, final Map<String, String> headerMap) {
            this.data = data;
            this.headerMap = headerMap;
        }
    }

    /**
     * Represents response for custom post operation
     *
     */
    public class CustomProtocolPostResponse {

        public final byte[] data;
        public final int nCode;
        public final String sType;
        public final Exception exception;

        /**
         * The argument order is code, type, data, exception, which differs from the order the
         * fields are declared in.
         */
        public CustomProtocolPostResponse(final int nCode, final String sType, final byte[] data,
                                          final Exception exception) {
            this.data = data;
            this.nCode = nCode;
            this.sType = sType;
            this.exception = exception;
        }
    }

    public CustomAuthHandlerInterface getAuthenticationHandler();

    public CustomProtocolPostResponse post(final CustomProtocolPostData postData, final String sURL);

    /**
     * bTrusted is passed in alongside the kind of access, and the returned value is the handler's
     * decision.
     */
    public boolean isTrusted(final String sDocumentURI, final CustomProtocolTrustType eType,
                             final boolean bTrusted);
}
