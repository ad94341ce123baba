// Stand-in for com.adobe.xfa.protocol.Protocol (the XFA forms engine of Adobe, not served by any registry):
// the protocol contract the toolkit implements: get, post, put and trust checks.
package com.adobe.xfa.protocol;

import com.adobe.xfa.ut.ExFull;

import java.io.InputStream;
import java.net.URLStreamHandler;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public interface Protocol {

    /** What a trust check is asked for. */
    enum TrustType { URL, CROSS_DOMAIN, DATA_INJECTION, SCRIPT_INJECTION }

    /** What one part of a multipart post carries. */
    enum SectionDataOption { SECTION_CONTENT_NAME, SECTION_CONTENT_FILE, SECTION_CONTENT_TYPE, SECTION_CONTENT_VALUE, SECTION_END }

    /** Data of a simple post: the body and the request headers. */
    class SimplePostData {
        public final byte[] data;
        public final Map<String, String> headerMap = new HashMap<String, String>();

        public SimplePostData(byte[] data) {
            this.data = data;
        }
    }

    /** The answer to a post: code, content type, body and the error, if any. */
    class PostRsvp {
        public final int nCode;
        public final String sType;
        public final byte[] data;
        public final ExFull exception;

        public PostRsvp(int nCode, String sType, byte[] data, ExFull exception) {
            this.nCode = nCode;
            this.sType = sType;
            this.data = data;
            this.exception = exception;
        }
    }

    /** One piece of a multipart post. */
    class MultiPartDesc {
        public final SectionDataOption eSectionDataOption;
        public final byte[] value;

        public MultiPartDesc(SectionDataOption eSectionDataOption, byte[] value) {
            this.eSectionDataOption = eSectionDataOption;
            this.value = value;
        }
    }

    String scheme();

    AuthenticationHandler getAuthenticationHandler();

    URLStreamHandler getURLStreamHandler();

    InputStream get(String strURL);

    PostRsvp post(SimplePostData postData, String strURL);

    PostRsvp post(List<? extends MultiPartDesc> mimeParts, String strURL);

    void put(String strSrc, String strURL);

    void put(InputStream is, String strURL);

    boolean isTrusted(String sURI, TrustType eType, boolean bUserSpecified);

    boolean isUrlEncoded(String value);
}
