/*
 * Implements a protocol service over java.net URL connections that reads a URL with get, sends
 * form data with two post variants, and uploads with two put variants. Each transfer method first
 * calls isTrusted, then opens a connection, and on an HTTP 401 retries once through
 * createAuthenticatedConnection, which asks the authentication handler for Basic credentials and
 * builds a fresh connection with the first one's settings. Response bodies are read by
 * readResponseBytes. Failures become ExFull errors holding a read, post or write message with a
 * nested system message; post returns them inside PostRsvp, while get and put throw them.
 * postTextRequest adds text encoding and header handling on top of the simple post.
 */
package com.adobe.pdfjt.services.xfa.form;

import com.adobe.internal.xmp.impl.Base64;
import com.adobe.pdfjt.pdf.document.PDFDocument;
import com.adobe.xfa.protocol.AuthenticationHandler;
import com.adobe.xfa.protocol.ProtocolUtils;
import com.adobe.xfa.ut.CharacterHolder;
import com.adobe.xfa.ut.ExFull;
import com.adobe.xfa.ut.MsgFormat;
import com.adobe.xfa.ut.ResId;
import com.adobe.xfa.ut.StringHolder;
import com.adobe.xfa.ut.StringUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.util.List;
import java.util.Map;

/**
 * Protocol service implementation that is compatible with
 * <code>com.adobe.xfa</code> package definitions.
 */
public class Protocol implements com.adobe.xfa.protocol.Protocol {
    /**
     * Stores the handler that createAuthenticatedConnection consults when a server answers 401.
     */
    public Protocol(final AuthenticationHandler authenticationHandler) {
        this.authenticationHandler = authenticationHandler;
    }

    /**
     * Leaves the authentication handler null, so createAuthenticatedConnection returns null and
     * 401 responses are not retried.
     */
    public Protocol() {}

    @Override
    public String scheme() {
        return "";
    }

    @Override
    public AuthenticationHandler getAuthenticationHandler() {
        return authenticationHandler;
    }

    @Override
    public URLStreamHandler getURLStreamHandler() {
        return null;
    }

    @Override
    public InputStream get(final String strURL) {
        // isTrusted returns true for every input, so the request below always runs and the null
        // return at the end is not reached.
        boolean trusted =
            isTrusted(strURL, com.adobe.xfa.protocol.Protocol.TrustType.URL,
                true);
        if (trusted) {
            InputStream uri = null;
            URL url = null;
            InputStream is = null;

            try {
                url = new URL(strURL);

                // The cast means only HTTP or HTTPS URLs reach the request; the caller receives
                // the raw body stream and must close it.
                HttpURLConnection uc =
                    ((HttpURLConnection) url.openConnection());

                uc.setUseCaches(true);

                // getResponseCode sends the request; a 401 gets one retry with Basic credentials,
                // and if none can be built the original connection stays, so getInputStream throws
                // IOException for the 401, as HttpURLConnection does for status 400 and above.
                if (uc.getResponseCode() == HttpURLConnection.HTTP_UNAUTHORIZED) {
                    HttpURLConnection uc2 =
                        createAuthenticatedConnection(strURL, uc);

                    if (uc2 != null) {
                        uc = uc2;
                    }
                }

                uri = uc.getInputStream();
            } catch (MalformedURLException me) {
                // Both failure paths throw ExFull with PROTOCOL_ERR_READ naming the URL, with the
                // Java exception message nested under PROTOCOL_ERR_SYS.
                ExFull ership = new ExFull(new MsgFormat(
                    ResId.PROTOCOL_ERR_READ, strURL));
                ership.insert(new ExFull(new MsgFormat(ResId.PROTOCOL_ERR_SYS,
                    me.getMessage())), true);
                throw ership;
            } catch (IOException ioe) {
                ExFull ership = new ExFull(new MsgFormat(
                    ResId.PROTOCOL_ERR_READ, strURL));
                ership.insert(new ExFull(new MsgFormat(ResId.PROTOCOL_ERR_SYS,
                    ioe.getMessage())), true);
                throw ership;
            }            
            return uri;
        }
        return null;
    }

    /**
     * Returns null when there is no handler, no WWW-Authenticate header, a Digest or other
     * non-Basic challenge, or the handler declines to supply credentials; otherwise returns a new,
     * not yet connected request carrying an Authorization header, so the caller must write any
     * body before reading the response.
     */
    private HttpURLConnection createAuthenticatedConnection(final String strURL,
        final HttpURLConnection uc) throws IOException {
        if (authenticationHandler == null) {
            return null;
        }
        String auth = uc.getHeaderField("WWW-Authenticate");
        if (auth == null) {
            return null;
        }
        int realm = -1;
        String realmStr = null;
        if (auth.indexOf("Digest ") == 0) {
            // Digest authentication is not supported
            return null;
        } else if (auth.indexOf("Basic ") == 0) {
            // The realm value starts 7 characters after the match, past `realm="`, and the last
            // character is dropped; for `Basic realm="forms"` the match is at 6, so substring(13,
            // 18) gives forms.
            if ((realm = auth.indexOf("realm")) != -1) {
                // Strip the quotes around the realm value.
                realmStr = auth.substring(realm + 7, auth.length() - 1);
            }
            StringHolder username = new StringHolder();
            CharacterHolder password = new CharacterHolder();
            if (!authenticationHandler.getBasicCredentials(strURL, realmStr,
                username, password)) {
                return null;
            }
            // The Basic token is the Base64 of username, a colon and the password characters, for
            // example user:pw.
            auth = Base64.encode(username.value + ":" +
                new String(password.value));
            // A second connection is needed because the first has already sent its request and
            // received the 401.
            HttpURLConnection uc2 =
                ((HttpURLConnection) new URL(strURL).openConnection());
            // A new connection starts with default settings, so method, input and output flags and
            // caching are copied before any request property is set; request headers are not
            // copied, so the post paths rewrite them through writePostData or writeMultipartData.
            copyConnectionSettings(uc, uc2);
            uc2.setRequestProperty("Authorization", "Basic " + auth);
            return uc2;
        }
        return null;
    }

    /**
     * setRequestMethod throws ProtocolException for a method name the platform rejects, and all of
     * these setters must run before uc2 connects.
     */
    private void copyConnectionSettings(final HttpURLConnection uc,
        final HttpURLConnection uc2) throws ProtocolException {
        uc2.setDoInput(uc.getDoInput());
        uc2.setDoOutput(uc.getDoOutput());
        uc2.setRequestMethod(uc.getRequestMethod());
        uc2.setUseCaches(uc.getUseCaches());
    }

    /**
     * Headers from headerMap take over completely; the form-urlencoded Content-Type is added only
     * when the map is null or empty. The output stream is opened and closed even when data is
     * null, which sends an empty body, and closing it completes the request body before the caller
     * reads the status.
     */
    private void writePostData(final SimplePostData postData,
        final HttpURLConnection uc) throws IOException {
        OutputStream os = null;
        try {
            if ((postData.headerMap != null) && (postData.headerMap.size() > 0)) {
                for (Map.Entry<String, String> e : postData.headerMap.entrySet()) {
                    uc.setRequestProperty(e.getKey(), e.getValue());
                }
            } else {
                uc.setRequestProperty("Content-Type",
                        "application/x-www-form-urlencoded");
            }
            os = uc.getOutputStream();
            if (postData.data != null) {
                os.write(postData.data);
                os.flush();
            }
        } finally {
            try {
                if (os != null) {
                    os.close();
                }
            } catch (final IOException e) {
                // Ignored
            }
        }
    }

    @Override
    public PostRsvp post(final com.adobe.xfa.protocol.Protocol.SimplePostData postData,
        final String strURL) {
        // Always runs, since isTrusted returns true; errors are collected into ResponseError
        // instead of being thrown.
        boolean trusted =
            isTrusted(strURL, com.adobe.xfa.protocol.Protocol.TrustType.URL, true);
        if (trusted) {
            URL url = null;
            InputStream is = null;
            String respContentType = null;
            byte[] respData = null;
            ExFull ResponseError = null;

            try {
                url = new URL(strURL);

                HttpURLConnection uc =
                    ((HttpURLConnection) url.openConnection());

                uc.setDoInput(true);
                uc.setDoOutput(true);
                uc.setRequestMethod("POST");

                // The body must be written before getResponseCode, which sends the request and
                // switches the connection to reading.
                writePostData(postData, uc);

                if (uc.getResponseCode() == HttpURLConnection.HTTP_UNAUTHORIZED) {
                    HttpURLConnection uc2 =
                        createAuthenticatedConnection(strURL, uc);
                    if (uc2 != null) {
                        uc = uc2;
                        // The first connection's output stream is already closed, so the same
                        // bytes are written again to the authenticated connection.
                        writePostData(postData, uc);
                    }
                }

                // For status 300 and above the body comes from getErrorStream, since
                // getInputStream throws for status 400 and above; getErrorStream may return null,
                // which leaves respData null.
                if (uc.getResponseCode() >= HttpURLConnection.HTTP_MULT_CHOICE) {
                    is = uc.getErrorStream();
                } else {
                    is = uc.getInputStream();
                }

                try {
                    // getContentLength returns -1 when the length is unknown, which makes
                    // readResponseBytes read until end of stream.
                    respData = readResponseBytes(is, uc.getContentLength());
                } finally {
                    if (is != null) {
                        try {
                            is.close();
                        } catch (final IOException e) {
                            // Ignored
                        }
                        is = null;
                    }
                }

                respContentType = uc.getContentType();
                if (uc.getResponseCode() >= HttpURLConnection.HTTP_MULT_CHOICE) {
                    // A response of 300 or more becomes a post error whose nested text is the
                    // error body decoded with extractCharset, or the status message when there was
                    // no body.
                    ResponseError = new ExFull(new MsgFormat(
                        ResId.PROTOCOL_ERR_POST, strURL));
                    String sysError = null;
                    if (respData == null) {
                        sysError = uc.getResponseMessage(); 
                    } else {
                        sysError = new String(respData,
                            extractCharset(respContentType));
                    }
                    ResponseError.insert(
                        new ExFull(sysError, ResId.PROTOCOL_ERR_SYS),
                        true);
                }
            } catch (MalformedURLException me) {
                ResponseError = new ExFull(new MsgFormat(
                    ResId.PROTOCOL_ERR_POST, strURL));
                ResponseError.insert(new ExFull(new MsgFormat(
                    ResId.PROTOCOL_ERR_SYS, me.getMessage())), true);
            } catch (IOException ioe) {
                ResponseError = new ExFull(new MsgFormat(
                    ResId.PROTOCOL_ERR_POST, strURL));
                ResponseError.insert(new ExFull(new MsgFormat(
                    ResId.PROTOCOL_ERR_SYS, ioe.getMessage())), true);
            }

            // The status code passed is always 0; callers tell success from failure by the
            // exception field, and respData can be set together with an error.
            return new PostRsvp(0, respContentType, respData, ResponseError);
        }

        return null;
    }

    /**
     * mimeParts is a flat list: NAME, FILE, TYPE and VALUE entries fill the fields of the current
     * part, and a SECTION_END entry writes those fields as one section followed by mimeTrailer
     * output. Fields are reset after each SECTION_END so values never carry into the next part,
     * and entries after the last SECTION_END are never written. The output stream is closed in
     * finally, which ends the request body.
     */
    private void writeMultipartData(
        final List<? extends MultiPartDesc> mimeParts,
        final HttpURLConnection uc) throws IOException {
      OutputStream os = null;
      try {
        uc.setRequestProperty("MIME-version", "1.0");
        // The same boundary bytes go into the Content-Type header and every section, so a retry
        // that calls this method again gets a header and body that agree with each other.
        byte[] boundary = ProtocolUtils.mimeBoundary(null);
        uc.setRequestProperty("Content-Type",
                "multipart/form-data; boundary=" +
                new String(boundary, "US-ASCII"));
        os = uc.getOutputStream();
        byte[] name = null;
        byte[] file = null;
        byte[] type = null;
        byte[] value = null;
        MultiPartDesc md = null;
        // True before the first entry and after each SECTION_END, marking that the part fields
        // must be cleared before new values are stored.
        boolean isSectionStart = true;
        for (MultiPartDesc mimePart : mimeParts) {
            md = mimePart;
            if (isSectionStart) {
                name = null;
                file = null;
                type = null;
                value = null;
                isSectionStart = false;
            }
            if (md.eSectionDataOption ==
                    com.adobe.xfa.protocol.Protocol.SectionDataOption.SECTION_END) {
                byte[] section = null;
                section = ProtocolUtils.mimeSection(boundary, name,
                        file, type, value);
                os.write(section);
                byte[] trailer = ProtocolUtils.mimeTrailer(boundary);
                os.write(trailer);
                os.flush();
                isSectionStart = true;
            } else {
                // Mark values  
                if (md.eSectionDataOption ==
                       com.adobe.xfa.protocol.Protocol.SectionDataOption.
                           SECTION_CONTENT_NAME) {
                    name = md.value;
                } else if (md.eSectionDataOption ==
                       com.adobe.xfa.protocol.Protocol.SectionDataOption
                           .SECTION_CONTENT_FILE) {
                    file = md.value;
                } else if (md.eSectionDataOption ==
                       com.adobe.xfa.protocol.Protocol.SectionDataOption
                            .SECTION_CONTENT_TYPE) {
                    type = md.value;
                } else if (md.eSectionDataOption ==
                       com.adobe.xfa.protocol.Protocol.SectionDataOption
                            .SECTION_CONTENT_VALUE) {
                    value = md.value;
                }
            }
        }

      } finally {
        try {
          if (os != null) {
              os.close();
          }
        } catch (final IOException e) {
            // Ignored
        }
      }
    }

    @Override
    public PostRsvp post(final List<? extends MultiPartDesc> mimeParts,
        final String strURL) {
        // Same flow as the simple post, with caching turned off and a multipart body that is
        // written again on the authenticated retry.
        boolean trusted =
            isTrusted(strURL, com.adobe.xfa.protocol.Protocol.TrustType.URL,
                    true);
        if (trusted) {
            URL url = null;
            InputStream is = null;
            ExFull ResponseError = null;
            String respContentType = null;
            byte respData[] = null;

            try {
                url = new URL(strURL);

                HttpURLConnection uc =
                    ((HttpURLConnection) url.openConnection());

                uc.setDoInput(true);
                uc.setDoOutput(true);
                uc.setUseCaches(false);
                uc.setRequestMethod("POST");

                writeMultipartData(mimeParts, uc);

                if (uc.getResponseCode() == HttpURLConnection.HTTP_UNAUTHORIZED) {
                    HttpURLConnection uc2 =
                        createAuthenticatedConnection(strURL, uc);
                    if (uc2 != null) {
                        uc = uc2;
                        writeMultipartData(mimeParts, uc);
                    }
                }

                // The error built here is replaced by the IOException branch when getInputStream
                // below throws, as HttpURLConnection does for status 400 and above; only a 3xx
                // status keeps this error together with the response body.
                if (uc.getResponseCode() >= HttpURLConnection.HTTP_MULT_CHOICE) {
                    ResponseError = new ExFull(new MsgFormat(
                                ResId.PROTOCOL_ERR_POST, strURL));
                    ResponseError.insert(
                                new ExFull(new MsgFormat(
                                    ResId.PROTOCOL_ERR_SYS,
                                    uc.getResponseMessage())), true);
                }

                respContentType = uc.getContentType();

                is = uc.getInputStream();
                try {
                    respData = readResponseBytes(is, uc.getContentLength());
                } finally {
                  if (is != null) {
                    try {
                        is.close();
                    } catch (final IOException e) {
                        // Ignored
                    }
                    is = null;
                  }
                }
            } catch (UnsupportedEncodingException e1) {
                throw new RuntimeException("UTF-ASCII encoding not supported.",
                    e1);
            } catch (MalformedURLException me) {
                ResponseError = new ExFull(new MsgFormat(
                            ResId.PROTOCOL_ERR_POST, strURL));
                ResponseError.insert(
                            new ExFull(new MsgFormat(
                                ResId.PROTOCOL_ERR_SYS, me.getMessage())), true);
            } catch (IOException ioe) {
                ResponseError = new ExFull(new MsgFormat(
                            ResId.PROTOCOL_ERR_POST, strURL));
                ResponseError.insert(
                            new ExFull(new MsgFormat(
                                ResId.PROTOCOL_ERR_SYS, ioe.getMessage())), true);
            }

            return new PostRsvp(0, respContentType, respData, ResponseError);
        }
        return null;
    }

    @Override
    public void put(final String strSrc, final String strURL) {
        boolean trusted =
            isTrusted(strURL, com.adobe.xfa.protocol.Protocol.TrustType.URL,
                    true);
        if (trusted) {
            InputStream uri = null;
            try {
                uri = new FileInputStream(strSrc);
                put(uri, strURL);
            } catch (IOException ioe) {
                ExFull ership = new ExFull(new MsgFormat(
                            ResId.PROTOCOL_ERR_WRITE, strURL));
                ership.insert(new ExFull(new MsgFormat(ResId.PROTOCOL_ERR_SYS,
                            ioe.getMessage())), true);
                throw ership;
            } finally {
                try {
                  if (uri != null) {
                    uri.close();
                  }
                  } catch (IOException ee) {
                    // Ignored
                    }
                }
            }
    }

    /**
     * Copies in 1024-byte chunks until end of input; it closes only the connection's output
     * stream, which ends the request body, and leaves the input stream for the caller to close.
     */
    private void copyStream(final InputStream is, final URLConnection uc)
        throws IOException {
        OutputStream os = null;
        try {
            os = uc.getOutputStream();
            int length = 0;
            byte[] buffer = new byte[1024];
            while ((length = is.read(buffer)) != -1) {
                os.write(buffer, 0, length);
            }
        } finally {
            try {
                if (os != null) {
                    os.close();
                }
            } catch (final IOException e) {
                // Ignored
            }
        }
    }

    @Override
    public void put(final InputStream is, final String strURL) {
        boolean trusted =
            isTrusted(strURL, com.adobe.xfa.protocol.Protocol.TrustType.URL,
                    true);
        if (trusted) {
            URL url = null;
            URLConnection uc = null;
            try {
                url = new URL(strURL);
                uc = url.openConnection();
                uc.setUseCaches(true);
                uc.setDoOutput(true);
                if (uc instanceof HttpURLConnection) {
                    (((HttpURLConnection) uc)).setRequestMethod("PUT");
                }
                // The whole body is buffered in memory first so it can be sent again unchanged on
                // the authenticated retry.
                byte[] body = readResponseBytes(is, -1);
                copyStream(new ByteArrayInputStream(body), uc);

                if (uc instanceof HttpURLConnection) {
                    HttpURLConnection uc2 = ((HttpURLConnection) uc);
                    if (uc2.getResponseCode() ==
                            HttpURLConnection.HTTP_UNAUTHORIZED) {
                        HttpURLConnection uc3 =
                            createAuthenticatedConnection(strURL, uc2);
                        if (uc3 != null) {
                            copyStream(new ByteArrayInputStream(body), uc3);
                            uc2 = uc3;
                        }
                    }
                    // Any final status of 300 or more throws PROTOCOL_ERR_WRITE with the server's
                    // status message nested under PROTOCOL_ERR_SYS.
                    if (uc2.getResponseCode() >=
                            HttpURLConnection.HTTP_MULT_CHOICE) {
                        ExFull ership = new ExFull(new MsgFormat(
                                ResId.PROTOCOL_ERR_WRITE, strURL));
                        ership.insert(
                            new ExFull(new MsgFormat(ResId.PROTOCOL_ERR_SYS,
                                uc2.getResponseMessage())), true);
                        throw ership;
                    }
                }
            } catch (MalformedURLException me) {
                ExFull ership = new ExFull(new MsgFormat(
                            ResId.PROTOCOL_ERR_WRITE, strURL));
                ership.insert(
                            new ExFull(new MsgFormat(ResId.PROTOCOL_ERR_SYS,
                                me.getMessage())), true);
                throw ership;
            } catch (IOException ioe) {
                ExFull ership = new ExFull(new MsgFormat(
                            ResId.PROTOCOL_ERR_WRITE, strURL));
                ership.insert(
                    new ExFull(new MsgFormat(ResId.PROTOCOL_ERR_SYS,
                    ioe.getMessage())), true);
                throw ership;
            }            
        }
    }

    @Override
    public boolean isTrusted(final String sURI,
        final com.adobe.xfa.protocol.Protocol.TrustType eType,
        final boolean bUserSpecified) {
        return true;
    }

    /**
     * Encodes requestContent, which must not be null, in charset (UTF-8 when it is empty) and sets
     * Content-Type to application/octet-stream when contentType is empty, to contentType alone
     * when charset is empty, or for example to text/xml; charset=UTF-16. Because headerMap is then
     * never empty, writePostData does not add its form-urlencoded default.
     */
    String postTextRequest(final String urlString, final String header,
        final String requestContent, final String contentType,
        final String charset) {
        try {
            String reqCharset = charset;
            if (StringUtils.isEmpty(reqCharset)) {
                reqCharset = "UTF-8";
            }

            SimplePostData postData = new SimplePostData(
                    requestContent.getBytes(reqCharset));

            String CONTENT_TYPE = "Content-Type";
            if (StringUtils.isEmpty(contentType)) {
                postData.headerMap.put(CONTENT_TYPE, "application/octet-stream");
            } else if (StringUtils.isEmpty(charset)) {
                postData.headerMap.put(CONTENT_TYPE, contentType);
            } else {
                postData.headerMap.put(CONTENT_TYPE,
                        contentType + "; charset=" + charset);
            }

            if (!StringUtils.isEmpty(header)) {
                String reqHeaderName = null;
                String reqHeaderValue = null;
                // The optional header is split at its first colon, so SOAPAction:"urn:x" gives the
                // name SOAPAction and the value "urn:x" with inner colons kept; with no colon, or
                // one at index 0, the whole string becomes the name and the value is empty.
                final int colon = header.indexOf(':');
                reqHeaderName =
                    colon > 0 ? header.substring(0, colon) : header;
                reqHeaderValue = colon > 0 ? header.substring(colon + 1) : "";
                postData.headerMap.put(reqHeaderName, reqHeaderValue);
            }

            PostRsvp response = post(postData, urlString);
            // A post error is thrown only when no body came back; a server error that did send a
            // body is returned as text and its error is not thrown.
            if (response == null || response.data == null) {
                // A failed post carries its error instead of data.
                if (response != null && response.exception != null) {
                    throw response.exception;
                }
                return null;
            }
            // Everything after a case-insensitive charset= is taken as the response charset, so
            // text/xml; charset=UTF-8 decodes as UTF-8; without it UTF-8 is used.
            String respCharset = "UTF-8";
            int csIdx = response.sType == null ? -1 :
                StringUtils.findNoCase(response.sType, "charset=", 0);
            if (csIdx >= 0) {
                respCharset = response.sType.substring(csIdx + "charset=".length());
            }
            return new String(response.data, respCharset);
        } catch (final UnsupportedEncodingException e) {
            throw new RuntimeException(
                    "Protocol.exists due to unsupported encoding", e);
        }
    }

    /**
     * Returns null for a null stream. With a known length it allocates exactly that many bytes and
     * loops until they are filled or the stream ends, and an early end leaves the remaining bytes
     * zero, since the assert is checked only when assertions are enabled. With -1 it collects
     * 1024-byte reads into a buffer until end of stream. The stream is not closed here; callers
     * close it.
     */
    private byte[] readResponseBytes(InputStream InputStrm, int responseLength)
        throws IOException {

        if (InputStrm == null)
            return null;

        byte[] rbytes = null;
        if (responseLength != -1) {
            rbytes = new byte[responseLength];
            int readNum = 0;
            int count;
            // A single read may return fewer bytes than requested.
            while (readNum < responseLength
                    && (count = InputStrm.read(rbytes, readNum, responseLength - readNum)) != -1) {
                readNum += count;
            }
            assert (readNum == responseLength);
        } else {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int bytesRead = 0;
            while ((bytesRead = InputStrm.read(buffer)) != -1) {
                baos.write(buffer, 0, bytesRead);
            }
            rbytes = baos.toByteArray();
        }
        return rbytes;
    }

    /**
     * Returns ISO-8859-1 when contentType is null or has no charset= (matched case-sensitively). A
     * plain value ends at the next semicolon or the end of the string, and a quoted one at its
     * closing quote: text/html; charset="UTF-8"; x=1 gives UTF-8, and text/plain; charset=utf-8
     * gives utf-8.
     */
    private String extractCharset(final String contentType) {
        String csString = "ISO-8859-1";
        if (contentType != null) {
            int charsetStart = contentType.indexOf("charset=");
            if (charsetStart != -1) {
                charsetStart += "charset=".length();
                char terminator = ';';
                if (charsetStart < contentType.length() &&
                    contentType.charAt(charsetStart) == '\"') {
                    ++charsetStart;
                    terminator = '\"';
                }
                int charsetEnd = contentType.indexOf(terminator, charsetStart);
                if (charsetEnd == -1) {
                    charsetEnd = contentType.length();
                }
                csString = (charsetEnd == -1) ?
                        contentType.substring(charsetStart) :
                        contentType.substring(charsetStart, charsetEnd);
            }
        }
        return csString;
    }

    void setDocument(final PDFDocument doc) {
    }

    PDFDocument getDocument() {
        return this.pdfDocument;
    }

    /**
     * Used only by createAuthenticatedConnection; when null, no 401 response is retried.
     */
    private AuthenticationHandler authenticationHandler;
    private PDFDocument pdfDocument;

    @Override
    public boolean isUrlEncoded(String value) {
        return false;
    }
}
