package net.normelia.utility.web.component.error;

import java.util.Map;
import java.util.Objects;

import lombok.Setter;

import net.normelia.utility.exception.ApplicationErrorService;
import net.normelia.utility.exception.NormeliaException;
import net.normelia.utility.web.component.exception.NormeliaErrorPageException;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.http.HttpStatus;
import org.springframework.stereotype.Service;
import org.springframework.ui.Model;
import org.springframework.web.server.ResponseStatusException;
import org.springframework.web.servlet.ModelAndView;

/**
 * Entries bound under the "net.normelia.utility.web" prefix fill errorPageProperty, and every one
 * becomes a model attribute on each error page.
 */
@Service
@ConfigurationProperties(prefix = "net.normelia.utility.web")
public class ApplicationErrorPageService {

    @Setter
    private Map<String, String> errorPageProperty;

    public static final String DEFAULT_ERROR_VIEW = "error";
    private final String DEFAULTERRORMESSAGE = "Generic error, please contact Examplecorp for support";
    private final HttpStatus DEFAULTHTTPERRORCODE = HttpStatus.INTERNAL_SERVER_ERROR;

    @Autowired
    private ApplicationErrorService applicationErrorService;

    /**
     * Method to return the default error page
     */
    public ModelAndView getDefaultErrorPage(Model model) {
        // The default page always reports 500 with the generic message.
        return getCustomErrorPage(DEFAULTHTTPERRORCODE.value(), DEFAULTERRORMESSAGE, model);
    }

    /**
     * Method to return a custom error page for specific errorCode
     */
    public ModelAndView getCustomErrorPage(String errorCode, Model model) {
        return getCustomErrorPage(applicationErrorService.getResponseStatusException(errorCode), model);
    }

    /**
     * Method to return custom error page for a specific exception
     */
    public ModelAndView getCustomErrorPage(Exception exception, Model model) {
        // Any plain exception is shown as 500, whatever caused it, with its own message as the
        // page text.
        return getCustomErrorPage(DEFAULTHTTPERRORCODE.value(), exception.getMessage(), model);
    }

    /**
     * Method to return custom error page for a specific NormeliaException
     */
    public ModelAndView getCustomErrorPage(NormeliaException exception, Model model) {
        return getCustomErrorPage(applicationErrorService.getResponseStatusException(exception), model);
    }

    /**
     * Method to return custom error page for a specific response status exception
     */
    public ModelAndView getCustomErrorPage(ResponseStatusException exception, Model model) {
        // A reason is required: an exception without one throws NullPointerException here instead
        // of producing a page.
        return getCustomErrorPage(exception.getStatusCode().value(), Objects.requireNonNull(exception.getReason()), model);
    }

    /**
     * Method to return custom error page
     */
    public ModelAndView getCustomErrorPage(Integer statusCode, String errorMsg, Model model) {
        // Process Error Message
        if( errorMsg == null || errorMsg.isEmpty()) { // Set to default error msg if message is null or empty
            errorMsg = DEFAULTERRORMESSAGE;
        } else { // remove title from error msg, if title exists
            // The title is stripped only when there is exactly one colon: "Title: details" becomes
            // "details", while "a:b:c" and "Title:" (split drops the trailing empty part, leaving
            // length 1) stay as they are.
            String [] errorMessages = errorMsg.split(":");
            if(errorMessages.length ==2)
                errorMsg = errorMessages[1].trim();
        }

        // The configured entries go in first, so the errorStatusCode and errorMsg attributes set
        // below overwrite any configured keys with the same names.
        model.addAllAttributes(errorPageProperty);
        model.addAttribute("errorStatusCode", statusCode);
        model.addAttribute("errorMsg", errorMsg);

        // Every attribute already in the model, not just the three error ones, is handed to the
        // "error" view.
        return new ModelAndView(ApplicationErrorPageService.DEFAULT_ERROR_VIEW, model.asMap());
    }

    /**
     * Method to get a NormeliaErrorPageException for specific error code
     * @return NormeliaErrorPageException
     */
    public NormeliaErrorPageException getCustomErrorPageException(String errorCode) {
        // These methods return the exception rather than throwing it. The caller throws it so that
        // GlobalNormeliaErrorPageExceptionHandler renders the page.
        return new NormeliaErrorPageException(applicationErrorService.getResponseStatusException(errorCode));
    }

    /**
     * Method to get a NormeliaErrorPageException for specific exception
     * @return NormeliaErrorPageException
     */
    public NormeliaErrorPageException getCustomErrorPageException(NormeliaException exception) {
        return new NormeliaErrorPageException(applicationErrorService.getResponseStatusException(exception));
    }

    /**
     * Method to get a NormeliaErrorPageException for specific error code and exception
     * @return NormeliaErrorPageException
     */
    public NormeliaErrorPageException getCustomErrorPageException(String errorCode, NormeliaException exception) {
        return new NormeliaErrorPageException(applicationErrorService.getResponseStatusException(errorCode, exception));
    }




}
