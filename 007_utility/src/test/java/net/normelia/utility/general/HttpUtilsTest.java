package net.normelia.utility.general;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsParameters;
import com.sun.net.httpserver.HttpsServer;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import javax.crypto.KeyGenerator;
import javax.crypto.SealedObject;
import javax.crypto.SecretKey;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLParameters;
import javax.net.ssl.TrustManagerFactory;

import net.normelia.utility.TestCerts;
import net.normelia.utility.constants.HttpConstants.TLS_TRUSTSTORE_TYPE;
import net.normelia.utility.exception.NormeliaException;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;
import org.springframework.web.reactive.function.client.ClientRequest;
import org.springframework.web.reactive.function.client.WebClient;

import reactor.util.retry.Retry;

/**
 * HttpUtils against an HTTPS server on 127.0.0.1 whose self-signed certificate is made here.
 */
class HttpUtilsTest {

    /**
     * The TLS versions the client offers. The server keeps the defaults of its SSLContext.
     */
    private static final List<String> PROTOCOLS = List.of("TLSv1.3", "TLSv1.2");

    /**
     * Both certificates sign themselves (no issuer is given). The server's CN is the IP literal
     * the tests connect to.
     */
    private static TestCerts serverCert;
    private static TestCerts clientCert;

    private HttpsServer server;
    /**
     * Counts hits on /flaky. JUnit makes a new instance for each test method, so the count starts
     * at zero in every test.
     */
    private final AtomicInteger flakyHits = new AtomicInteger();
    /**
     * Written by the /echo handler on a server thread and read by the test thread.
     */
    private final AtomicReference<String> clientPrincipal = new AtomicReference<>();

    @BeforeAll
    static void makeCertificates() throws Exception {
        serverCert = TestCerts.issue("CN=127.0.0.1", null, 1);
        clientCert = TestCerts.issue("CN=client", null, 2);
    }

    /** /echo answers "echo:" and the request body, /flaky answers 500 once and then "ok". */
    private String startServer(boolean needClientAuth) throws Exception {
        // The server presents serverCert and trusts only clientCert, so when client auth is
        // required only that key is accepted.
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(serverCert.keyStore(), TestCerts.PASSWORD);
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(clientCert.trustStore());
        SSLContext sslContext = SSLContext.getInstance("TLS");
        sslContext.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);

        // Port 0 lets the system pick a free port, and the URL returned below uses the port
        // actually bound.
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(sslContext) {
            @Override
            public void configure(HttpsParameters params) {
                // setNeedClientAuth(true) makes the handshake fail unless the client presents a
                // certificate.
                SSLParameters parameters = getSSLContext().getDefaultSSLParameters();
                parameters.setNeedClientAuth(needClientAuth);
                params.setSSLParameters(parameters);
            }
        });
        server.createContext("/echo", exchange -> {
            if (needClientAuth) {
                // Read only when client auth is required, because without a peer certificate
                // getPeerPrincipal throws.
                clientPrincipal.set(((HttpsExchange) exchange).getSSLSession().getPeerPrincipal().getName());
            }
            byte[] body = ("echo:" + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8))
                    .getBytes(StandardCharsets.UTF_8);
            // A fixed length, so the response's Content-Length equals the body length.
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.createContext("/flaky", exchange -> {
            exchange.getRequestBody().readAllBytes();
            // Only the first request fails. Every later one gets 200 and "ok".
            boolean fail = flakyHits.incrementAndGet() == 1;
            byte[] body = (fail ? "fail" : "ok").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(fail ? 500 : 200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        return "https://127.0.0.1:" + server.getAddress().getPort();
    }

    @AfterEach
    void stopServer() {
        // server stays null in tests that never call startServer, and in a test that failed before
        // starting one.
        if (server != null) {
            server.stop(0);
        }
    }

    private static ClientRequest request(String url, HttpMethod method, Object body) throws NormeliaException {
        MultiValueMap<String, String> headers = new LinkedMultiValueMap<>();
        headers.add("Content-Type", "text/plain");
        // body may be null, as it is for the GET requests below.
        return HttpUtils.constructClientRequest(url, method, headers, body);
    }

    private static String get(WebClient webClient, String url, Retry retry) throws NormeliaException {
        // Blocks for at most 20 seconds, so a stalled call fails the test instead of hanging it.
        return new String(HttpUtils.retrieveHttpResource(webClient, request(url, HttpMethod.GET, null), retry)
                .block(Duration.ofSeconds(20)).getByteArray(), StandardCharsets.UTF_8);
    }

    @Test
    void customTrustStoreWithHostnameCheckPostsBodyAndReturnsStatusHeadersAndBody() throws Exception {
        String base = startServer(false);
        // The custom trust store holds only the server's certificate. The last argument turns on
        // the hostname check the test is named for, which passes because the certificate's CN is
        // 127.0.0.1.
        WebClient webClient = HttpUtils.buildWebClient(30, 5000, TLS_TRUSTSTORE_TYPE.CUSTOM,
                serverCert.trustStore(), PROTOCOLS, 256, true);

        // Retry.max(0) allows no retry, so any failure shows at once. The result is a tuple of
        // status, headers and body.
        var response = HttpUtils.exchangeForHttpResource(webClient,
                request(base + "/echo", HttpMethod.POST, "hello"), Retry.max(0)).block(Duration.ofSeconds(20));

        assertEquals(HttpStatus.OK, response.getT1());
        assertEquals("echo:hello".length(), response.getT2().getContentLength());
        assertEquals("echo:hello", new String(response.getT3().getByteArray(), StandardCharsets.UTF_8));
    }

    @Test
    void defaultTrustRejectsTheSelfSignedServerAndInsecureAcceptsIt() throws Exception {
        String base = startServer(false);

        WebClient defaultClient = HttpUtils.buildWebClient(30, 5000, TLS_TRUSTSTORE_TYPE.DEFAULT, PROTOCOLS, 256);
        // The JDK's default trust store does not hold this self-signed certificate, so the
        // handshake fails. The failure reaches the caller from block as a RuntimeException.
        assertThrows(RuntimeException.class, () -> get(defaultClient, base + "/echo", Retry.max(0)));

        WebClient insecureClient = HttpUtils.buildWebClient(30, 5000, TLS_TRUSTSTORE_TYPE.INSECURE, PROTOCOLS, 256);
        // A GET has no body, so /echo answers with the prefix alone.
        assertEquals("echo:", get(insecureClient, base + "/echo", Retry.max(0)));
    }

    @Test
    void clientCertificateFromKeyStoreWithSealedPasswordIsPresentedToTheServer() throws Exception {
        String base = startServer(true);
        // generateSecureStringObject wipes the array it is given (see SecureStringUtilsTest). The
        // clone keeps the shared PASSWORD usable by keyStore() afterwards.
        SecretKey secretKey = SecureStringUtils.generateSecretKey();
        SealedObject sealedPassword = SecureStringUtils.generateSecureStringObject(secretKey, TestCerts.PASSWORD.clone());

        // The client's keystore is opened with the password unsealed by secretKey, and its key is
        // presented during the handshake.
        WebClient webClient = HttpUtils.buildWebClient(30, 5000, TLS_TRUSTSTORE_TYPE.CUSTOM, secretKey, sealedPassword,
                clientCert.keyStore(), serverCert.trustStore(), PROTOCOLS, null, -999, 256);

        assertEquals("echo:", get(webClient, base + "/echo", Retry.max(0)));
        // The server saw the client certificate's subject, which proves it was presented.
        assertEquals("CN=client", clientPrincipal.get());
    }

    @Test
    void wrongSecretKeyForTheSealedPasswordGivesNormeliaException() throws Exception {
        SealedObject sealedPassword = SecureStringUtils.generateSecureStringObject(SecureStringUtils.generateSecretKey(), TestCerts.PASSWORD.clone());
        // A key of another algorithm cannot open the sealed password. HttpUtils wraps that failure
        // in a NormeliaException with a fixed message.
        SecretKey wrongKey = KeyGenerator.getInstance("DESede").generateKey();

        NormeliaException e = assertThrows(NormeliaException.class,
                () -> HttpUtils.getKeyFactoryManager(clientCert.keyStore(), wrongKey, sealedPassword));
        assertEquals("Invalid/incorrect provided SecretKey to decrypt sealedClientAuthenticationKeyStorePassword", e.getMessage());
    }

    @Test
    void proxySettingsTunnelTheCallThroughTheProxy() throws Exception {
        String base = startServer(false);
        AtomicReference<String> proxyRequestLine = new AtomicReference<>();
        // Bound to loopback with a backlog of 1, since the proxy serves a single connection.
        try (ServerSocket proxy = new ServerSocket(0, 1, java.net.InetAddress.getByName("127.0.0.1"))) {
            // A daemon thread, so a tunnel that never ends does not keep the JVM running.
            Thread proxyThread = new Thread(() -> tunnelOnce(proxy, proxyRequestLine));
            proxyThread.setDaemon(true);
            proxyThread.start();

            // Through the proxy the client sends CONNECT, and the TLS session then runs end to end
            // with the server inside the tunnel.
            WebClient webClient = HttpUtils.buildWebClient(30, 5000, TLS_TRUSTSTORE_TYPE.INSECURE, PROTOCOLS,
                    "127.0.0.1", proxy.getLocalPort(), 256);

            assertEquals("echo:", get(webClient, base + "/echo", Retry.max(0)));
            // The proxy received a CONNECT naming the server's host and port.
            assertEquals("CONNECT 127.0.0.1:" + server.getAddress().getPort() + " HTTP/1.1", proxyRequestLine.get());
        }

        // Port 0 is refused while the client is built, before any request is made.
        NormeliaException e = assertThrows(NormeliaException.class, () -> HttpUtils.buildWebClient(30, 5000,
                TLS_TRUSTSTORE_TYPE.INSECURE, PROTOCOLS, "127.0.0.1", 0, 256));
        assertEquals("Proxy Port must be > 0", e.getMessage());
    }

    @Test
    void retryStrategyRepeatsAFailedCallUntilItSucceeds() throws Exception {
        String base = startServer(false);
        WebClient webClient = HttpUtils.buildWebClient(30, 5000, TLS_TRUSTSTORE_TYPE.INSECURE, PROTOCOLS, 256);

        // The first attempt gets a 500, which fails the call. fixedDelay(2, ...) allows up to two
        // retries, and the first retry gets "ok", so the server sees exactly two hits.
        assertEquals("ok", get(webClient, base + "/flaky", Retry.fixedDelay(2, Duration.ofMillis(50))));
        assertEquals(2, flakyHits.get());
    }

    @Test
    void restRequestSendsTheJsonBodyInUtf8() throws Exception {
        // The non-ASCII characters show that the body is sent as UTF-8 and not in a platform
        // default encoding.
        String json = "{\"name\":\"Zo\u00eb \u674e\"}";
        AtomicReference<String> received = new AtomicReference<>();
        HttpServer plainServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        plainServer.createContext("/json", exchange -> {
            received.set(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            // A length of -1 means no response body, as a 204 requires.
            exchange.sendResponseHeaders(204, -1);
            exchange.close();
        });
        plainServer.start();
        try {
            // sendRESTRequest returns the status code of the response.
            assertEquals(204, HttpUtils.sendRESTRequest("http://127.0.0.1:" + plainServer.getAddress().getPort() + "/json", json));
            assertEquals(json, received.get());
        } finally {
            plainServer.stop(0);
        }
    }

    @Test
    void forwardedIpv6ClientAddressIsReturnedWhole() {
        MockHttpServletRequest request = new MockHttpServletRequest();
        request.addHeader("X-Forwarded-For", "2001:db8::7, 10.0.0.1");

        // Only the first X-Forwarded-For entry is used, and the colons of the IPv6 address stay in
        // it rather than being cut off as if they began a port.
        assertEquals("2001:db8::7", HttpUtils.getRequestIP(request));
    }

    /** A minimal HTTP CONNECT proxy for one connection: reads the request, connects, then copies bytes both ways. */
    private static void tunnelOnce(ServerSocket proxy, AtomicReference<String> requestLine) {
        try (Socket client = proxy.accept()) {
            // ISO-8859-1 maps each byte to one char, which is enough for the ASCII request line
            // and headers.
            BufferedReader reader = new BufferedReader(new InputStreamReader(client.getInputStream(), StandardCharsets.ISO_8859_1));
            requestLine.set(reader.readLine());
            // Headers end at the first empty line. If the connection closes first, readLine
            // returns null, and the resulting exception ends the tunnel through the catch below.
            while (!reader.readLine().isEmpty()) {
                // skip the remaining request headers
            }
            // From "CONNECT host:port HTTP/1.1" the second token is split into host and port.
            String[] target = requestLine.get().split(" ")[1].split(":");
            try (Socket upstream = new Socket(target[0], Integer.parseInt(target[1]))) {
                // The 200 reply is sent only after the upstream socket is open, so the client
                // starts TLS only once the tunnel exists.
                client.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
                // One direction runs on a daemon thread and the other on this thread. When the
                // client stops sending, try-with-resources closes upstream, which also ends the
                // other copy.
                Thread upstreamToClient = new Thread(() -> copy(upstream, client));
                upstreamToClient.setDaemon(true);
                upstreamToClient.start();
                copy(client, upstream);
            }
        } catch (Exception ignored) {
            // the test fails on the client side if the tunnel breaks
        }
    }

    private static void copy(Socket from, Socket to) {
        try {
            InputStream in = from.getInputStream();
            OutputStream out = to.getOutputStream();
            // transferTo copies until the input reaches end of stream.
            in.transferTo(out);
        } catch (Exception ignored) {
            // connection closed
        }
    }
}
