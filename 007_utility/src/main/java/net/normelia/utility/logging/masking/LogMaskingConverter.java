package net.normelia.utility.logging.masking;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.normelia.utility.general.GeneralUtils;

import org.apache.logging.log4j.Marker;
import org.apache.logging.log4j.core.LogEvent;
import org.apache.logging.log4j.core.config.plugins.Plugin;
import org.apache.logging.log4j.core.pattern.ConverterKeys;
import org.apache.logging.log4j.core.pattern.LogEventPatternConverter;

/**
 * Registered as a log4j pattern converter for the key "msg", so %msg in a layout pattern runs
 * through format() below instead of printing the plain message.
 */
@Plugin(name = "logmask", category = "Converter")
@ConverterKeys("msg")
public class LogMaskingConverter extends LogEventPatternConverter {

    private static final String NAME = "msg";

    /**
     * Constructor
     * <pre>
     * Initialize the masking
     * </pre>
     */
    public LogMaskingConverter(String[] options) {
        super(NAME, NAME);
        // Loads the marker configuration before the first event is formatted; after the first
        // load, later constructions do no further loading.
        LoggingMarkers.init();
    }

    /**
     * <pre>
     * Create new instance
     * </pre>
     */
    public static LogMaskingConverter newInstance(String[] options) {
        return new LogMaskingConverter(options);
    }

    /**
     * <pre>
     * Performs masking based on whether the log event is labelled by marker(s)
     * The marker will be categorized under a group which will serve to mask the log event message
     * </pre>
     * 
     * Format
     * %msg
     */
    @Override
    public void format(LogEvent event, StringBuilder outputMessage) {
        String message = event.getMessage().getFormattedMessage();
        Marker marker = event.getMarker();
        String maskedMessage = message;

        // Events without a marker are written unchanged. The lookup uses only the marker's name.
        if (!GeneralUtils.isNullOrEmpty(marker)) {
            // Retrieve the group from which this log message is categorized under.
            // A group is also recognizable as a marker as it is created as such, and is also retrievable by the name of the group
            LoggingMarkers.MaskMarker maskMarker = LoggingMarkers.getMaskMarker(marker.getName());

            // If group do not exist in the list of groups
            if (maskMarker.getMarker().getName().equals("NULL")) {
                // Add message to indicate no masking is done
                maskedMessage = maskedMessage + " ## NULL marker found for this log message. ##";
            } else {
                try {
                    // If marker is a group, mask with each of its sub markers
                    if (maskMarker.getIsGroup()) {
                        // Sub markers apply in list order, each working on the output of the one
                        // before.
                        for (LoggingMarkers.MaskMarker subMaskMarker: LoggingMarkers.getSubMarkers(marker.getName())) {
                            maskedMessage = mask(maskedMessage, subMaskMarker.getMatchPattern(), subMaskMarker.getMaskPattern());
                        }
                    } else {
                        maskedMessage = mask(maskedMessage, maskMarker.getMatchPattern(), maskMarker.getMaskPattern());
                    }
                } catch (Exception e) {
                    // Any failure still writes the line, keeping whatever masking was done before
                    // the failure, followed by the error text.
                    maskedMessage = maskedMessage + " ## Masking error encountered. " + e.getMessage() + " ##";
                }
            }
        }

        outputMessage.append(maskedMessage);
    }

    /**
     * <pre>
     * Performs masking
     * Replaces every match of the match pattern with the mask pattern
     * </pre>
     */
    private String mask(String message, Pattern matchPattern, String maskPattern) {
        StringBuffer buffer = new StringBuffer();
        Matcher matcher = matchPattern.matcher(message);
        while (matcher.find()) {
            // The mask string is a replacement template: $n inserts captured group n and a
            // backslash escapes. Example: match (\d{4})\d{4}(\d{4}) with mask $1****$2 turns
            // 123456789012 into 1234****9012.
            matcher.appendReplacement(buffer, maskPattern);
        }
        matcher.appendTail(buffer);
        return buffer.toString();
    }

}
