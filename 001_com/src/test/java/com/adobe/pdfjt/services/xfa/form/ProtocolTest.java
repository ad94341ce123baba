/*
 * Runs Protocol against a JDK HttpServer bound to loopback. In the first test, the server answers
 * any request without an Authorization header with 401 and a Basic challenge, and records the
 * bodies of requests that have one. put must therefore resend with the handler's credentials,
 * leaving exactly one recorded body. The second test checks that postTextRequest combines the
 * content type with the charset in the header and returns the reply body as a string.
 */
package com.adobe.pdfjt.services.xfa.form;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.adobe.xfa.protocol.AuthenticationHandler;
import com.adobe.xfa.ut.CharacterHolder;
import com.adobe.xfa.ut.StringHolder;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class ProtocolTest
{
    @Test
    void putIsResentWithCredentialsAfterBasicChallenge() throws Exception
    {
        List<String> authorizedBodies = new ArrayList<String>();
        // Port 0 lets the system pick a free port, which is read back from the server's address to
        // build the URL.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            // Reads the request body in full before answering, whether the request is challenged
            // or accepted.
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            if (exchange.getRequestHeaders().getFirst("Authorization") == null)
            {
                exchange.getResponseHeaders().add("WWW-Authenticate", "Basic realm=\"forms\"");
                // A length of -1 sends the response with no body.
                exchange.sendResponseHeaders(401, -1);
            }
            else
            {
                authorizedBodies.add(body);
                exchange.sendResponseHeaders(200, -1);
            }
            exchange.close();
        });
        server.start();
        try
        {
            // The handler fills the holders with a fixed user and password when asked for Basic
            // credentials.
            Protocol protocol = new Protocol(new AuthenticationHandler(AuthenticationHandler.HandlerType.CLIENT) {
                @Override
                public boolean getBasicCredentials(String host, String realm, StringHolder userId, CharacterHolder pswd)
                {
                    userId.value = "user";
                    pswd.value = "secret".toCharArray();
                    return true;
                }
            });

            protocol.put(new ByteArrayInputStream("form data".getBytes(StandardCharsets.UTF_8)),
                "http://127.0.0.1:" + server.getAddress().getPort() + "/doc.xml");

            // The challenged first PUT is not recorded, so this single entry shows that the retry
            // with credentials carried the full body again.
            assertEquals(List.of("form data"), authorizedBodies);
        }
        finally
        {
            server.stop(0);
        }
    }

    @Test
    void textRequestIsSentWithTheGivenContentType() throws Exception
    {
        List<String> contentTypes = new ArrayList<String>();
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            exchange.getRequestBody().readAllBytes();
            contentTypes.add(exchange.getRequestHeaders().getFirst("Content-Type"));
            byte[] reply = "<ok/>".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, reply.length);
            exchange.getResponseBody().write(reply);
            exchange.close();
        });
        server.start();
        try
        {
            String reply = new Protocol().postTextRequest("http://127.0.0.1:" + server.getAddress().getPort() + "/submit",
                null, "<data/>", "text/xml", "UTF-8");

            assertEquals("<ok/>", reply);
            // The type and the charset are passed separately, and the header joins them as
            // "text/xml; charset=UTF-8".
            assertEquals(List.of("text/xml; charset=UTF-8"), contentTypes);
        }
        finally
        {
            server.stop(0);
        }
    }
}
