/*
 * A servlet filter that tags each request's logging MDC with three values: a fresh dash-free
 * uppercase UUID as the thread ID, an app ID taken from a request header, and the client IP. The
 * thread ID is also echoed in a response header. All three keys are removed when the chain returns
 * or throws, so a reused container thread does not carry them into the next request. The default
 * key names are the same ones MdcTaskDecorator reads and rewrites when work moves to another
 * thread.
 */
package net.normelia.utility.logging.threadid;

import jakarta.servlet.FilterChain;
import jakarta.servlet.ServletException;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;
import java.util.Locale;
import java.util.UUID;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.ToString;

import net.normelia.utility.general.HttpUtils;

import org.slf4j.MDC;
import org.springframework.stereotype.Component;
import org.springframework.util.StringUtils;
import org.springframework.web.filter.OncePerRequestFilter;

@ToString
@EqualsAndHashCode
@Component
public class Slf4jMDCFilter extends OncePerRequestFilter {

    @Getter
    private final String requestHeader;

    @Getter
    private final String responseHeader;

    @Getter
    private final String mdcThreadIDTokenKey;

    @Getter
    private final String mdcAppIDTokenKey;

    @Getter
    private final String mdcClientIpKey;

    /**
     * The default MDC key names have to match the literal keys in MdcTaskDecorator, or the thread
     * and app IDs are lost when work is handed to async tasks.
     */
    public Slf4jMDCFilter() {
        this.requestHeader = "X-Header-Token";
        this.responseHeader = "Response_Token";
        this.mdcThreadIDTokenKey = "Slf4jMDCFilter.ThreadID";
        this.mdcAppIDTokenKey = "Slf4jMDCFilter.AppID";
        this.mdcClientIpKey = "Slf4jMDCFilter.ClientIP";
    }

    public Slf4jMDCFilter(String requestHeader, String responseHeader,
                          String mdcThreadIDTokenKey, String mdcAppIDTokenKey,
                          String mdcClientIPKey) {
        this.requestHeader = requestHeader;
        this.responseHeader = responseHeader;
        this.mdcThreadIDTokenKey = mdcThreadIDTokenKey;
        this.mdcAppIDTokenKey = mdcAppIDTokenKey;
        this.mdcClientIpKey = mdcClientIPKey;
    }

    protected void doFilterInternal(
            HttpServletRequest request, HttpServletResponse response,
            FilterChain chain) throws IOException, ServletException{
        try {
            String threadIDToken =
                    UUID.randomUUID().toString().toUpperCase(Locale.ROOT).replace("-","");
            String appIDToken = extractAppIDToken(request);

            String clientIP = HttpUtils.getRequestIP(request);
            MDC.put(mdcClientIpKey, clientIP);
            MDC.put(mdcThreadIDTokenKey, threadIDToken);

            // The app ID key is set only when the header had text, so log output has no app ID
            // entry for requests that lack the header.
            if (StringUtils.hasText(appIDToken)) {
                MDC.put(mdcAppIDTokenKey, appIDToken);
            }

            // A blank responseHeader turns off the echo header. The request is still filtered.
            if (StringUtils.hasText(responseHeader)) {
                response.addHeader(responseHeader, threadIDToken);
            }

            chain.doFilter(request, response);
        } finally {
            // Each key is removed on its own rather than clearing the whole MDC, so entries put by
            // other code on this thread are kept.
            MDC.remove(mdcThreadIDTokenKey);
            MDC.remove(mdcAppIDTokenKey);
            MDC.remove(mdcClientIpKey);
        }
    }

    private String extractAppIDToken(HttpServletRequest request) {
        String token;
        // Returns null when no header name is configured, or when the header is missing or only
        // whitespace; for example a value of "  " gives null.
        if (StringUtils.hasText(requestHeader) && StringUtils.hasText(request.getHeader(requestHeader))) {
            token = request.getHeader(requestHeader);
        }
        else {
            token = null;
        }

        return token;
    }


    @Override
    protected boolean isAsyncDispatch(HttpServletRequest request) {
        // Because this never reports an async dispatch, the filter also runs on async dispatches,
        // and each one gets a new thread ID.
        return false;
    }

    @Override
    protected boolean shouldNotFilterErrorDispatch() {
        // Returning false makes error dispatches go through the filter too, so error-page logging
        // carries the MDC keys.
        return false;
    }
}
