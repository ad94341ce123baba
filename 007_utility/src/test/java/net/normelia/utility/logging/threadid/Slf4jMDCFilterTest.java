/*
 * Runs Slf4jMDCFilter around a chain that copies the MDC. While the request runs, the MDC must
 * hold a 32-character hex thread ID, the app ID from X-Header-Token and the client IP from the
 * first X-Forwarded-For entry. The same thread ID must come back in the Response_Token header, and
 * the entries must be gone once the filter returns.
 */
package net.normelia.utility.logging.threadid;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.slf4j.MDC;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

class Slf4jMDCFilterTest {

    @Test
    void requestGetsThreadIdAppIdAndClientIpForItsDurationAndTheResponseToken() throws Exception {
        MockHttpServletRequest request = new MockHttpServletRequest("GET", "/any");
        request.addHeader("X-Header-Token", "APP-7");
        request.addHeader("X-Forwarded-For", "203.0.113.5, 10.0.0.1");
        MockHttpServletResponse response = new MockHttpServletResponse();
        Map<String, String> seen = new HashMap<>();

        // The lambda is the FilterChain. It runs inside the filter, so it sees the MDC while it is
        // filled.
        new Slf4jMDCFilter().doFilter(request, response, (req, res) -> seen.putAll(MDC.getCopyOfContextMap()));

        // Exactly 32 characters, all digits or uppercase A to F.
        assertTrue(seen.get("Slf4jMDCFilter.ThreadID").matches("[0-9A-F]{32}"));
        assertEquals(seen.get("Slf4jMDCFilter.ThreadID"), response.getHeader("Response_Token"));
        assertEquals("APP-7", seen.get("Slf4jMDCFilter.AppID"));
        assertEquals("203.0.113.5", seen.get("Slf4jMDCFilter.ClientIP"));
        // After doFilter returns, these keys are no longer in this thread's MDC.
        assertNull(MDC.get("Slf4jMDCFilter.ThreadID"));
        assertNull(MDC.get("Slf4jMDCFilter.AppID"));
    }
}
