/*
 * Performs one OCSP exchange per send call over HttpURLConnection, directly or through an HTTP
 * proxy. The method encodes the request, POSTs it with a fixed length, checks the status and
 * content type, and reads the whole body. Every failure is turned into a null result plus a
 * message in errorMessage, which is instance state, so a caller reads getErrorMessage right after
 * the send it belongs to.
 */
package com.peldevo.shaded.com.rsa.cryptoj.core;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.util.List;

/**
 * Sends OCSP requests to a responder over HTTP (RFC 6960, appendix A.1: POST of
 * {@code application/ocsp-request}) and reads the response. A failed exchange gives
 * {@code null}, and {@link #getErrorMessage()} tells why.
 */
public final class OcspConnection
{
    /** Timeout for connecting and reading, in milliseconds. */
    private static final int TIMEOUT = 30000;

    private final FipsContext context;

    private final List<Device> devices;

    /**
     * Written by every send and read by getErrorMessage, so one instance should not run sends
     * concurrently.
     */
    private String errorMessage;

    /**
     * @param context the FIPS 140 context
     * @param devices the devices to prefer
     */
    public OcspConnection(FipsContext context, List<Device> devices)
    {
        this.context = context;
        this.devices = devices;
    }

    /**
     * @param request the request
     * @param responderUrl the HTTP URL of the responder
     * @param proxyUrl the URL of an HTTP proxy ({@code http://host:port}), or {@code null} to
     *        connect directly
     * @return the DER of the OCSP response, or {@code null} if the exchange failed
     */
    public byte[] send(OcspRequest request, String responderUrl, String proxyUrl)
    {
        // Cleared first so that a successful exchange leaves no message from an earlier failure.
        errorMessage = null;
        if (responderUrl == null) {
            errorMessage = "No OCSP responder URL.";
            return null;
        }
        HttpURLConnection connection = null;
        try {
            URL url = new URL(responderUrl);
            if (proxyUrl != null) {
                URL proxy = new URL(proxyUrl);
                int port = proxy.getPort() == -1 ? proxy.getDefaultPort() : proxy.getPort();
                connection = (HttpURLConnection) url.openConnection(
                    new Proxy(Proxy.Type.HTTP, new InetSocketAddress(proxy.getHost(), port)));
            } else {
                connection = (HttpURLConnection) url.openConnection();
            }
            byte[] body = request.getEncoded();
            connection.setConnectTimeout(TIMEOUT);
            connection.setReadTimeout(TIMEOUT);
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/ocsp-request");
            connection.setRequestProperty("Accept", "application/ocsp-response");
            // Fixed-length mode needs the exact body size, which is why the request is encoded
            // before the connection is set up.
            connection.setFixedLengthStreamingMode(body.length);
            OutputStream out = connection.getOutputStream();
            // The stream is closed in finally so that a failed write still releases it.
            try {
                out.write(body);
            } finally {
                out.close();
            }
            // Reading the status completes the request; any code other than 200 is reported with
            // its message.
            int code = connection.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                errorMessage = "OCSP responder answered HTTP " + code + " " + connection.getResponseMessage();
                return null;
            }
            String type = connection.getContentType();
            // A missing content type is accepted, and a type with parameters still matches by
            // prefix after lower-casing.
            if (type != null && !type.toLowerCase().startsWith("application/ocsp-response")) {
                errorMessage = "OCSP responder answered with content type " + type;
                return null;
            }
            InputStream in = connection.getInputStream();
            try {
                ByteArrayOutputStream response = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                int n;
                // The loop runs until read returns -1 at end of stream; the body is returned
                // without any DER check here.
                while ((n = in.read(buffer)) > 0) {
                    response.write(buffer, 0, n);
                }
                return response.toByteArray();
            } finally {
                in.close();
            }
        } catch (IOException e) {
            errorMessage = "Could not reach OCSP responder: " + e.getMessage();
            return null;
        } finally {
            // Runs on every path, including the early returns for a bad status or content type.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * @return why the last {@link #send} gave {@code null}, or {@code null} after a success
     */
    public String getErrorMessage()
    {
        return errorMessage;
    }
}
