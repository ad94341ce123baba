/*
 * Binds ApplicationErrorService from properties in a minimal Spring context and checks the
 * exceptions it builds. Each code maps to an HTTP status and a message, and messages take the form
 * "[code] : message", with an optional detail on the end. An unknown code falls back to the
 * error0000 entry when one is configured, and to a built-in 500 default when the service was
 * created without Spring.
 */
package net.normelia.utility.exception;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import org.junit.jupiter.api.Test;
import org.springframework.boot.autoconfigure.AutoConfigurations;
import org.springframework.boot.autoconfigure.context.ConfigurationPropertiesAutoConfiguration;
import org.springframework.boot.test.context.runner.ApplicationContextRunner;
import org.springframework.http.HttpStatus;
import org.springframework.web.server.ResponseStatusException;

/**
 * The error-code catalogue bound from "utility.error.*" settings.
 */
class ApplicationErrorServiceTest {

    /**
     * Only the configuration-properties auto-configuration is loaded, so the bean is filled from
     * these values and nothing else in the application starts.
     */
    private final ApplicationContextRunner runner = new ApplicationContextRunner()
            .withConfiguration(AutoConfigurations.of(ConfigurationPropertiesAutoConfiguration.class))
            .withBean(ApplicationErrorService.class)
            .withPropertyValues(
                    "utility.error.error-code-message-map.error0000.http-code=503",
                    "utility.error.error-code-message-map.error0000.error-message=Service unavailable",
                    "utility.error.error-code-message-map.error0012.http-code=400",
                    "utility.error.error-code-message-map.error0012.error-message=Invalid document");

    @Test
    void configuredCodeGivesItsMessageAndStatus() {
        runner.run(context -> {
            ApplicationErrorService service = context.getBean(ApplicationErrorService.class);

            // A String detail is added after a colon, while an int detail is written as "in index:
            // n".
            assertEquals("[error0012] : Invalid document: page 3", service.getCustomException("error0012", "page 3").getMessage());
            assertEquals("[error0012] : Invalid document in index: 2", service.getCustomException("error0012", 2).getMessage());

            NormeliaException cause = service.getCustomException("error0012");
            // The status exception takes its status from the code's http-code (400 becomes
            // BAD_REQUEST), uses the exception's message as its reason and keeps the exception as
            // its cause.
            ResponseStatusException status = service.getResponseStatusException(cause);
            assertEquals(HttpStatus.BAD_REQUEST, status.getStatusCode());
            assertEquals("[error0012] : Invalid document", status.getReason());
            assertSame(cause, status.getCause());
        });
    }

    @Test
    void unknownCodeFallsBackToTheError0000EntryOrTheBuiltInDefault() {
        runner.run(context -> {
            // error9999 is not configured, so the configured error0000 entry, with 503, is used
            // instead.
            ResponseStatusException status = context.getBean(ApplicationErrorService.class).getResponseStatusException("error9999");
            assertEquals(HttpStatus.SERVICE_UNAVAILABLE, status.getStatusCode());
            assertEquals("[error0000] : Service unavailable", status.getReason());
        });

        // Created with new, so no properties are bound. Even error0000 is missing, and the
        // built-in 500 and generic message apply.
        ApplicationErrorService unconfigured = new ApplicationErrorService();
        ResponseStatusException status = unconfigured.getResponseStatusException("error9999");
        assertEquals(HttpStatus.INTERNAL_SERVER_ERROR, status.getStatusCode());
        assertEquals("[error0000] : Generic error, please contact Normelia for support", status.getReason());
    }
}
