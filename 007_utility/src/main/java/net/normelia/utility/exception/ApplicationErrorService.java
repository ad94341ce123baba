/*
 * Turns configured error codes into NormeliaException and Spring ResponseStatusException
 * instances. Spring binds utility.error.* properties into errorCodeMessageMap, keyed by code, with
 * each entry giving a message and an HTTP status. resolveErrorCodeMessage and
 * resolveErrorCodeHttpCode look codes up there, fall back to the error0000 entry, and then to the
 * built-in default message and 500. Every message starts with "[code] : ", which
 * resolveErrorCodeFromException later reads back to recover the code from an exception.
 */
package net.normelia.utility.exception;

import java.util.Map;

import lombok.Getter;
import lombok.Setter;

import net.normelia.utility.general.GeneralUtils;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.http.HttpStatus;
import org.springframework.stereotype.Service;
import org.springframework.web.server.ResponseStatusException;

@Service
@ConfigurationProperties(prefix = "utility.error")
public class ApplicationErrorService {

    /**
     * Filled by property binding and may stay null when nothing is configured; every lookup below
     * checks for that.
     */
    @Setter
    private Map<String, ErrorCode> errorCodeMessageMap;

    private final String DEFAULTERRORCODE = "error0000";
    private final String DEFAULTERRORMESSAGE = "Generic error, please contact Normelia for support";
    private final HttpStatus DEFAULTHTTPERRORCODE = HttpStatus.INTERNAL_SERVER_ERROR;

    public NormeliaException getCustomException(final String errorCode){
        // The cast selects the Integer overload, since a bare null would match both the Integer
        // and the String three-argument versions.
        return getCustomException(errorCode, (Integer) null, null);
    }

    public NormeliaException getCustomException(final String errorCode, final Throwable exception){
        return getCustomException(errorCode, (Integer) null, exception);
    }

    public NormeliaException getCustomException(final String errorCode, final Integer fileCount){
        return getCustomException(errorCode, fileCount, null);
    }

    /**
     * E.g. code error0012 with fileCount 3 yields "[error0012] : <configured message> in index:
     * 3"; a null fileCount adds no suffix.
     */
    public NormeliaException getCustomException(final String errorCode, final Integer fileCount, final Throwable exception){
        final StringBuilder builder = new StringBuilder();
        builder.append(this.resolveErrorCodeMessage(errorCode));

        if(!GeneralUtils.isNull(fileCount)) {
            builder.append(" in index: ").append(fileCount);
        }

        return new NormeliaException(builder.toString(), exception);
    }

    public NormeliaException getCustomException(final String errorCode, final String extraMessage){
        return getCustomException(errorCode, extraMessage, null);
    }

    /**
     * Null or empty extra text adds nothing; otherwise it follows ": " after the resolved message.
     */
    public NormeliaException getCustomException(final String errorCode, final String extraMessage, final Throwable exception){
        final StringBuilder builder = new StringBuilder();
        builder.append(this.resolveErrorCodeMessage(errorCode));

        if (!GeneralUtils.isNullOrEmpty(extraMessage)) {
            builder.append(": ").append(extraMessage);
        }

        return new NormeliaException(builder.toString(), exception);
    }

    /**
     * The cause is a freshly built NormeliaException for the same code, so the message text is
     * built twice.
     */
    public ResponseStatusException getResponseStatusException(final String errorCode){
        return getResponseStatusException(errorCode,
                this.getCustomException(errorCode));
    }

    /**
     * Only the rebuilt exception's message is used as the reason; the cause is the nestedException
     * argument.
     */
    public ResponseStatusException getResponseStatusException(final String errorCode, final NormeliaException nestedException){
        final NormeliaException exception = this.getCustomException(errorCode);
        return new ResponseStatusException(this.resolveErrorCodeHttpCode(errorCode), exception.getMessage(), nestedException);
    }

    /**
     * An int cannot be null, so the boxed value always adds the " in index: " suffix to the
     * reason.
     */
    public ResponseStatusException getResponseStatusException(final String errorCode, final int fileCount){
        return getResponseStatusException(errorCode, fileCount,
                this.getCustomException(errorCode, fileCount));
    }

    public ResponseStatusException getResponseStatusException(final String errorCode, final int fileCount, final NormeliaException nestedException){
        final NormeliaException exception = this.getCustomException(errorCode, fileCount);
        return new ResponseStatusException(this.resolveErrorCodeHttpCode(errorCode), exception.getMessage(), nestedException);
    }

    public ResponseStatusException getResponseStatusException(final String errorCode, final String extraMessage){
        return getResponseStatusException(errorCode, extraMessage, this.getCustomException(errorCode, extraMessage));
    }

    public ResponseStatusException getResponseStatusException(final String errorCode, final String extraMessage, final NormeliaException nestedException){
        final NormeliaException exception = this.getCustomException(errorCode, extraMessage);
        return new ResponseStatusException(this.resolveErrorCodeHttpCode(errorCode), exception.getMessage(), nestedException);
    }

    /**
     * The reason is the bare code message, so any index or extra text in the original message is
     * not repeated; the original becomes the cause.
     */
    public ResponseStatusException getResponseStatusException(final NormeliaException exception){
        final String errorCode = this.resolveErrorCodeFromException(exception);
        return new ResponseStatusException(this.resolveErrorCodeHttpCode(errorCode), this.resolveErrorCodeMessage(errorCode), exception);
    }

    private String resolveErrorCodeFromException(final NormeliaException exception){
        String errorCode = null;
        String errorMessage = exception.getMessage();

        // Takes characters 1 to 9, the code inside "[error0012] : ...", which relies on a
        // nine-character code directly after the bracket. Null messages or messages under 10
        // characters map to error0000.
        if(errorMessage != null && errorMessage.length() >= 10){
            errorCode = errorMessage.substring(1, 10);
        } else {
            errorCode = DEFAULTERRORCODE;
        }

        return errorCode;
    }

    private String resolveErrorCodeMessage(final String errorCode){
        StringBuilder builder = new StringBuilder();

        builder.append("[");
        // A known code is echoed in lower case. A null or unknown code, or an empty map, is
        // reported as error0000 with that entry's message, or the built-in text if error0000 is
        // not configured.
        if(errorCode != null && !GeneralUtils.isNullOrEmpty(this.errorCodeMessageMap) && this.errorCodeMessageMap.get(errorCode) != null){
            builder.append(errorCode.toLowerCase()).append("] : ").append(this.errorCodeMessageMap.get(errorCode).getErrorMessage());
        } else {
            builder.append(DEFAULTERRORCODE).append("] : ").append(this.errorCodeMessageMap == null || this.errorCodeMessageMap.get(DEFAULTERRORCODE) == null ? DEFAULTERRORMESSAGE : this.errorCodeMessageMap.get(DEFAULTERRORCODE).getErrorMessage());
        }

        return builder.toString();
    }

    /**
     * Uses the same fallback chain as the message: the code's status, then error0000's, then 500.
     * HttpStatus.valueOf throws IllegalArgumentException for a number that is not a defined
     * status.
     */
    private HttpStatus resolveErrorCodeHttpCode(final String errorCode){
        if(errorCode != null && !GeneralUtils.isNullOrEmpty(this.errorCodeMessageMap) && this.errorCodeMessageMap.get(errorCode) != null){
            return HttpStatus.valueOf(this.errorCodeMessageMap.get(errorCode).getHttpCode());
        }

        return this.errorCodeMessageMap == null || this.errorCodeMessageMap.get(DEFAULTERRORCODE) == null ? DEFAULTHTTPERRORCODE :
                HttpStatus.valueOf(this.errorCodeMessageMap.get(DEFAULTERRORCODE).getHttpCode());
    }

    /**
     * One configured entry; httpCode holds a numeric HTTP status such as 404.
     */
    public static class ErrorCode {

        @Getter
        @Setter
        private int httpCode;

        @Getter
        private String errorMessage;

        /**
         * Returns the entry itself so the call can be chained.
         */
        public ErrorCode setErrorMessage(String errorMessage) {
            this.errorMessage = errorMessage;
            return this;
        }
    }
}
