package net.normelia.app;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;

import net.normelia.utility.web.component.error.ApplicationErrorPageService;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.context.TestConfiguration;
import org.springframework.boot.test.system.CapturedOutput;
import org.springframework.boot.test.system.OutputCaptureExtension;
import org.springframework.boot.test.web.server.LocalServerPort;
import org.springframework.context.annotation.Import;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * The start on 127.0.0.1 with its settings, log configuration, markers and error view.
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT, properties = "server.address=127.0.0.1")
@ExtendWith(OutputCaptureExtension.class)
class NormeliaApplicationTest {

    private final HttpClient client = HttpClient.newHttpClient();

    /**
     * Injected after the server has started on its random port, so it is only usable inside test
     * methods, which is where request is called.
     */
    @LocalServerPort
    private int port;

    private HttpResponse<String> send(HttpRequest.Builder request) throws Exception {
        return client.send(request.build(), HttpResponse.BodyHandlers.ofString());
    }

    private HttpRequest.Builder request(String path) {
        return HttpRequest.newBuilder(URI.create("http://127.0.0.1:" + port + path));
    }

    @Test
    void unknownPathAndWrongMethodAnswerWithTheErrorPage() throws Exception {
        // Checks first that GET on /index.html is served, so the 405 further down comes from the
        // method alone and not from a missing resource.
        assertEquals(200, send(request("/index.html")).statusCode());

        HttpResponse<String> notFound = send(request("/nowhere"));
        assertEquals(404, notFound.statusCode());
        assertTrue(notFound.body().contains("<h1>Error 404</h1>"), notFound.body());
        assertTrue(notFound.body().contains("<p>Resource Not Found</p>"));
        assertTrue(notFound.body().contains("Product: <span>Normelia</span>"));

        // The same path sent as POST with an empty body must give 405, not 404.
        HttpResponse<String> wrongMethod = send(request("/index.html").POST(HttpRequest.BodyPublishers.noBody()));
        assertEquals(405, wrongMethod.statusCode());
        assertTrue(wrongMethod.body().contains("<h1>Error 405</h1>"), wrongMethod.body());
        assertTrue(wrongMethod.body().contains("<p>Request Method Not Supported</p>"));
    }

    @Test
    void errorPageExceptionShowsTheConfiguredCodeAndMessage() throws Exception {
        // The controller only passes the key error0002, so the status and message asserted below
        // test what the error-page service builds for that key.
        HttpResponse<String> denied = send(request("/test/denied"));

        assertEquals(403, denied.statusCode());
        assertTrue(denied.body().contains("<h1>Error 403</h1>"), denied.body());
        assertTrue(denied.body().contains("<p>Access denied</p>"));
    }

    @Test
    void requestHeadersAreLoggedMaskedWithThreadIdAndAppId(CapturedOutput output) throws Exception {
        HttpResponse<String> response = send(request("/index.html")
                .header("Authorization", "Bearer secret-token-123")
                .header("X-Header-Token", "APP-42"));

        // orElseThrow fails the test when the Response_Token header is absent; the same value must
        // then open the log line, which ties the response to its log entry.
        String token = response.headers().firstValue("Response_Token").orElseThrow();
        // Exactly 32 upper-case hex digits, that is 128 bits.
        assertTrue(token.matches("[0-9A-F]{32}"));
        String log = output.getOut();
        // Expected layout: [response token] [X-Header-Token value] [client address] logger class -
        // Path: path. The whole log is passed as the failure message, so it is shown when the
        // pattern changes.
        assertTrue(log.contains("[" + token + "] [APP-42] [127.0.0.1] net.normelia.utility.api.interceptor.logging.LoggingInterceptor - Path: /index.html"), log);
        // Header names appear in lower case. The Authorization value is replaced whole by ****,
        // while X-Header-Token is kept in clear.
        assertTrue(log.contains("authorization = ****, x-header-token = APP-42"), log);
        // The bearer token must not appear anywhere in the captured output.
        assertFalse(log.contains("secret-token-123"));
    }

    @Test
    void digestAuthorizationAndJsonPasswordAreMaskedWhole(CapturedOutput output) throws Exception {
        // The Digest value contains quotes, commas and equals signs, so this checks it is still
        // masked as one value.
        send(request("/test/json").header("Authorization", "Digest username=\"u\", realm=\"r\", response=\"SECRET\"")
                .header("X-Header-Token", "APP-43"));

        String log = output.getOut();
        assertTrue(log.contains("authorization = ****, x-header-token = APP-43"), log);
        // The JSON string returned by the controller is logged as the response body, with the
        // password value, quotes included, replaced by ****.
        assertTrue(log.contains("ResponseBody: {\"password\":****}"), log);
        // SECRET is both the Digest response and the JSON password, so this one check covers both
        // maskings.
        assertFalse(log.contains("SECRET"), log);
    }

    /**
     * Adds DeniedController to this test's context only; the application scans
     * net.normelia.utility and would not find it otherwise.
     */
    @TestConfiguration
    @Import(DeniedController.class)
    static class TestEndpoints {
    }

    /** Test-only endpoint that throws the error-page exception the way a caller's controller would. */
    @RestController
    static class DeniedController {

        @Autowired
        private ApplicationErrorPageService applicationErrorPageService;

        @GetMapping("/test/denied")
        String denied() {
            // The service returns the exception and this method throws it. The 403 page is
            // produced by the error handling, not here.
            throw applicationErrorPageService.getCustomErrorPageException("error0002");
        }

        @GetMapping("/test/json")
        String json() {
            // A JSON body with a password field, so that response-body masking can be checked.
            return "{\"password\":\"SECRET\"}";
        }
    }
}
