/*
 * Runs LoggingInterceptor's preHandle and postHandle against Spring mock request and response
 * objects. It captures messages from the net.normelia.utility logger and checks which header names
 * and values reach the log.
 */
package net.normelia.utility.api.interceptor.logging;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.normelia.utility.LogCapture;

import org.junit.jupiter.api.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

class LoggingInterceptorTest {

    @Test
    void requestHeadersAreLoggedWithTheAuthorizationValueMasked() throws Exception {
        MockHttpServletRequest request = new MockHttpServletRequest("GET", "/api/items");
        request.addHeader("Authorization", "Bearer secret-token-123");
        // One header must be masked, and one ordinary header must appear in full.
        request.addHeader("X-Header-Token", "APP-7");

        // The pattern holds only the message and a line break, so the checks match message text
        // alone.
        try (LogCapture capture = new LogCapture("net.normelia.utility", "%msg%n")) {
            assertTrue(new LoggingInterceptor().preHandle(request, new MockHttpServletResponse(), new Object()));
            String line = capture.text();
            assertTrue(line.contains("Path: /api/items"));
            assertTrue(line.contains("Authorization = ****"));
            assertTrue(line.contains("X-Header-Token = APP-7"));
            // The token value must not appear anywhere in the captured text.
            assertFalse(line.contains("secret-token-123"));
        }
    }

    @Test
    void responseHeadersAreLoggedWhenTheResponseGivesTheirNamesAsASet() throws Exception {
        MockHttpServletResponse response = new MockHttpServletResponse();
        response.addHeader("Response_Token", "ABC123");

        try (LogCapture capture = new LogCapture("net.normelia.utility", "%msg%n")) {
            new LoggingInterceptor().postHandle(new MockHttpServletRequest(), response, new Object(), null);
            // The captured text is also the failure message, so a failing run shows what was
            // logged.
            assertTrue(capture.text().contains("Headers: Response_Token = ABC123"), capture.text());
        }
    }
}
