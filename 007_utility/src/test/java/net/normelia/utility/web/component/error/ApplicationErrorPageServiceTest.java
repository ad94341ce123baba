/*
 * Builds error views with ApplicationErrorPageService, backed by ApplicationErrorService, in a
 * minimal Spring context. A code resolves to a status and a message. The "error" view gets
 * errorStatusCode, errorMsg and the application name from the web properties. A message with
 * exactly one colon, followed by text, loses the part before it, and an empty or missing message
 * is replaced by a default.
 */
package net.normelia.utility.web.component.error;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import net.normelia.utility.exception.ApplicationErrorService;
import net.normelia.utility.web.component.exception.NormeliaErrorPageException;

import org.junit.jupiter.api.Test;
import org.springframework.boot.autoconfigure.AutoConfigurations;
import org.springframework.boot.autoconfigure.context.ConfigurationPropertiesAutoConfiguration;
import org.springframework.boot.test.context.runner.ApplicationContextRunner;
import org.springframework.http.HttpStatus;
import org.springframework.ui.ExtendedModelMap;
import org.springframework.web.servlet.ModelAndView;

/**
 * Error pages built by ApplicationErrorPageService with the "net.normelia.utility.web.*" entries.
 */
class ApplicationErrorPageServiceTest {

    /**
     * Both services are beans, so the page service can resolve codes through the error service.
     * The application name is bound from the web property.
     */
    private final ApplicationContextRunner runner = new ApplicationContextRunner()
            .withConfiguration(AutoConfigurations.of(ConfigurationPropertiesAutoConfiguration.class))
            .withBean(ApplicationErrorService.class)
            .withBean(ApplicationErrorPageService.class)
            .withPropertyValues(
                    "net.normelia.utility.web.error-page-property.application=Normelia",
                    "utility.error.error-code-message-map.error0012.http-code=400",
                    "utility.error.error-code-message-map.error0012.error-message=Invalid document");

    @Test
    void errorPageExceptionForACodeCarriesStatusAndMessageIntoTheErrorView() {
        runner.run(context -> {
            ApplicationErrorPageService service = context.getBean(ApplicationErrorPageService.class);

            // getCustomErrorPageException returns the exception rather than throwing it, so it is
            // thrown here and caught by assertThrows.
            NormeliaErrorPageException thrown = assertThrows(NormeliaErrorPageException.class, () -> {
                throw service.getCustomErrorPageException("error0012");
            });
            // The view gets status 400 from error0012's http-code. errorMsg holds only the
            // configured text, without any "[code] : " part.
            ModelAndView page = service.getCustomErrorPage(thrown, new ExtendedModelMap());

            assertEquals("error", page.getViewName());
            assertEquals(400, page.getModel().get("errorStatusCode"));
            assertEquals("Invalid document", page.getModel().get("errorMsg"));
            assertEquals("Normelia", page.getModel().get("application"));
        });
    }

    @Test
    void titleIsStrippedOnlyWhenTheMessageHasExactlyOneColon() {
        runner.run(context -> {
            ApplicationErrorPageService service = context.getBean(ApplicationErrorPageService.class);
            int status = HttpStatus.BAD_REQUEST.value();

            // Exactly one colon, so the text before it and the space after it are dropped.
            assertEquals("details", service.getCustomErrorPage(status, "Title: details", new ExtendedModelMap()).getModel().get("errorMsg"));
            // Two colons, so the message is left as it is.
            assertEquals("a:b:c", service.getCustomErrorPage(status, "a:b:c", new ExtendedModelMap()).getModel().get("errorMsg"));
            // One colon but nothing after it, so the message is kept whole.
            assertEquals("Title:", service.getCustomErrorPage(status, "Title:", new ExtendedModelMap()).getModel().get("errorMsg"));
            // An empty message is replaced by the default text.
            assertEquals("Generic error, please contact Examplecorp for support",
                    service.getCustomErrorPage(status, "", new ExtendedModelMap()).getModel().get("errorMsg"));
        });
    }

    @Test
    void exceptionWithoutAMessageGetsTheDefaultMessage() {
        runner.run(context -> {
            ModelAndView page = context.getBean(ApplicationErrorPageService.class)
                    .getCustomErrorPage(new IllegalStateException(), new ExtendedModelMap());

            // An exception that carries no status gives 500, and because it has no message, the
            // default text is used.
            assertEquals(500, page.getModel().get("errorStatusCode"));
            assertEquals("Generic error, please contact Examplecorp for support", page.getModel().get("errorMsg"));
        });
    }
}
