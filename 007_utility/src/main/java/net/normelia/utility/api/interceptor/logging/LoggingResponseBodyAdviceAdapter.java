/*
 * Logs every response body at trace level under the ALL_OBJECT marker, just before Spring writes
 * it to the client. It applies to all controllers and all converters, and it never changes the
 * body.
 */
package net.normelia.utility.api.interceptor.logging;

import lombok.extern.slf4j.Slf4j;

import net.normelia.utility.logging.masking.LoggingMarkers;

import org.springframework.core.MethodParameter;
import org.springframework.http.MediaType;
import org.springframework.http.converter.HttpMessageConverter;
import org.springframework.http.server.ServerHttpRequest;
import org.springframework.http.server.ServerHttpResponse;
import org.springframework.web.bind.annotation.ControllerAdvice;
import org.springframework.web.servlet.mvc.method.annotation.ResponseBodyAdvice;

@ControllerAdvice
@Slf4j
public class LoggingResponseBodyAdviceAdapter implements ResponseBodyAdvice<Object> {

    @Override
    public boolean supports(MethodParameter methodParameter, Class<? extends HttpMessageConverter<?>> aClass) {
        // Returning true applies the advice to every return type and every message converter, so
        // there is no filtering.
        return true;
    }

    @Override
    public Object beforeBodyWrite(Object o, MethodParameter methodParameter, MediaType mediaType, Class<? extends HttpMessageConverter<?>> aClass, ServerHttpRequest serverHttpRequest, ServerHttpResponse serverHttpResponse) {

        log.trace(LoggingMarkers.getLogMarker("ALL_OBJECT"), "ResponseBody: {}", o);
        // The object passed in is returned unchanged, so the body that is written equals the one
        // that was logged.
        return o;
    }
}
