/*
 * Turns Spring MVC's not-found and method-not-allowed exceptions from any controller into the
 * shared error view, passing a fixed status code and message to ApplicationErrorPageService. The
 * response status comes from @ResponseStatus while the page shows the code passed in, so the two
 * must be changed together.
 */
package net.normelia.utility.web.component.error;

import jakarta.servlet.http.HttpServletRequest;

import lombok.extern.slf4j.Slf4j;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.ui.Model;
import org.springframework.web.HttpRequestMethodNotSupportedException;
import org.springframework.web.bind.annotation.ControllerAdvice;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.ResponseStatus;
import org.springframework.web.servlet.ModelAndView;
import org.springframework.web.servlet.NoHandlerFoundException;
import org.springframework.web.servlet.resource.NoResourceFoundException;

@Slf4j
@ControllerAdvice
public class GeneralErrorPageExceptionHandler {

    @Autowired
    private ApplicationErrorPageService applicationErrorPageService;

    // Handle 404 errors
    @ExceptionHandler({
            // NoHandlerFoundException covers requests that no handler maps, and
            // NoResourceFoundException covers missing static resources.
            NoHandlerFoundException.class,
            NoResourceFoundException.class
    })
    @ResponseStatus(HttpStatus.NOT_FOUND)
    @ResponseBody
    public ModelAndView defaultResourceNotFoundErrorHandler(HttpServletRequest req, Exception ex, Model model) {
        // The fixed message has no colon, so getCustomErrorPage keeps it whole; a message like
        // "Title: text" would show only "text".
        return applicationErrorPageService.getCustomErrorPage(HttpStatus.NOT_FOUND.value(), "Resource Not Found", model);
    }

    // Handle 405 errors
    @ExceptionHandler(HttpRequestMethodNotSupportedException.class)
    @ResponseStatus(HttpStatus.METHOD_NOT_ALLOWED)
    @ResponseBody
    public ModelAndView methodNotSupportedExceptionHandler(HttpServletRequest req, Exception ex, Model model) {
        return applicationErrorPageService.getCustomErrorPage(HttpStatus.METHOD_NOT_ALLOWED.value(), "Request Method Not Supported", model);
    }

}
