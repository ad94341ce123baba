/*
 * Starts a local HTTP server that answers unauthenticated requests with a Basic challenge and
 * records the bodies of authenticated ones, then sends a PUT through Protocol. The test passes
 * when the client answers the 401 by resending the full body with credentials, exactly once.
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
        // Port 0 lets the system choose a free port, which is read back through getAddress.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            // The body is read on every request, challenged or not.
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            if (exchange.getRequestHeaders().getFirst("Authorization") == null)
            {
                exchange.getResponseHeaders().add("WWW-Authenticate", "Basic realm=\"forms\"");
                // A length of -1 sends no response body.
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
            Protocol protocol = new Protocol(new AuthenticationHandler(AuthenticationHandler.HandlerType.CLIENT) {
                @Override
                public boolean getBasicCredentials(String host, String realm, StringHolder userId, CharacterHolder pswd)
                {
                    userId.value = "user";
                    pswd.value = "secret".toCharArray();
                    // Returning true hands over the credentials set just above.
                    return true;
                }
            });

            protocol.put(new ByteArrayInputStream("form data".getBytes(StandardCharsets.UTF_8)),
                "http://127.0.0.1:" + server.getAddress().getPort() + "/doc.xml");

            assertEquals(List.of("form data"), authorizedBodies);
        }
        finally
        {
            // stop(0) shuts the server down without waiting, and runs even when the assertion
            // fails.
            server.stop(0);
        }
    }
}
