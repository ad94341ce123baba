package net.normelia.utility.api.interceptor.logging;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.List;
import java.util.stream.Collectors;

import lombok.extern.slf4j.Slf4j;

import net.normelia.utility.logging.masking.LoggingMarkers;

import org.springframework.http.HttpStatus;
import org.springframework.web.servlet.HandlerInterceptor;
import org.springframework.web.servlet.ModelAndView;

@Slf4j
public class LoggingInterceptor implements HandlerInterceptor {
    @Override
    public boolean preHandle(HttpServletRequest request, HttpServletResponse response, Object handler) throws Exception {

        //API in
        log.trace( LoggingMarkers.getLogMarker("ALL_HEADER"), "Path: {}\r\nVerb: {}\r\nHeaders: {}",
                request.getRequestURI(), request.getMethod(), getHeaders(request));

        // Returning true lets the request go on to the controller; false would stop it here.
        return true;
    }

    @Override
    public void postHandle(HttpServletRequest request, HttpServletResponse response, Object handler, ModelAndView modelAndView) throws Exception {

        // HttpStatus.resolve returns null for a code outside the enum, so such a response logs
        // "Code: null".
        log.trace(LoggingMarkers.getLogMarker("ALL_HEADER"), "Code: {}\r\nHeaders: {}",
                HttpStatus.resolve(response.getStatus()), getHeaders(response));

    }

    @Override
    public void afterCompletion(HttpServletRequest request, HttpServletResponse response, Object handler, Exception ex) throws Exception {

    }

    /**
     * Each header becomes "name = value" via getHeader, so a header sent several times shows only
     * its first value.
     */
    private String getHeaders(HttpServletRequest request) {
        Enumeration<String> headerNames = request.getHeaderNames();
        List<String> headerValueList = new ArrayList<String>();
        // A container may return null here; the check turns that case into an empty string rather
        // than an exception.
        if(headerNames != null) {
            while(headerNames.hasMoreElements()) {
                StringBuffer headerString  = new StringBuffer();
                String headerKey = headerNames.nextElement();
                headerString.append(headerKey);
                headerString.append(" = ");
                headerString.append(request.getHeader(headerKey));
                headerValueList.add(headerString.toString());

            }
        }
        // Joining an empty list gives "", so a request without headers still logs cleanly.
        return headerValueList.stream().collect(Collectors.joining(", "));
    }

    private String getHeaders(HttpServletResponse response) {
        Collection<String> headerNames = response.getHeaderNames();
        List<String> headerValueList = new ArrayList<String>();
        // Only names the response already has are listed, so headers the container adds later
        // during commit are absent.
        if(headerNames != null && headerNames.size() > 0) {
            for(String headerName : headerNames) {
                StringBuffer headerString  = new StringBuffer();
                headerString.append(headerName);
                headerString.append(" = ");
                headerString.append(response.getHeader(headerName));
                headerValueList.add(headerString.toString());

            }
        }
        return headerValueList.stream().collect(Collectors.joining(", "));
    }

}
