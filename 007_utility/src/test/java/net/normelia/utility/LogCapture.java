/*
 * Attaches a writer appender to one logger's configuration for a try-with-resources block and
 * returns the formatted text it collected. close detaches the appender and stops it.
 */
package net.normelia.utility;

import java.io.StringWriter;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.core.LoggerContext;
import org.apache.logging.log4j.core.appender.WriterAppender;
import org.apache.logging.log4j.core.config.Configuration;
import org.apache.logging.log4j.core.layout.PatternLayout;

/**
 * Test helper: adds a writer appender with the given pattern to a configured logger and collects
 * what it writes.
 */
public class LogCapture implements AutoCloseable {

    private final StringWriter out = new StringWriter();
    private final WriterAppender appender;
    private final String loggerName;

    public LogCapture(String loggerName, String pattern) {
        this.loggerName = loggerName;
        LoggerContext context = (LoggerContext) LogManager.getContext(false);
        Configuration config = context.getConfiguration();
        PatternLayout layout = PatternLayout.newBuilder().withConfiguration(config).withPattern(pattern).build();
        // The appender's name is built from the logger name, and close removes the appender by
        // that name.
        appender = WriterAppender.createAppender(layout, null, out, "capture-" + loggerName, false, true);
        appender.start();
        // When no config has this exact name, log4j returns the closest configured ancestor's
        // LoggerConfig, so the appender may be attached there and also capture that ancestor's
        // other loggers.
        config.getLoggerConfig(loggerName).addAppender(appender, null, null);
        // Loggers only take up the changed configuration after updateLoggers, here and again in
        // close.
        context.updateLoggers();
    }

    public String text() {
        return out.toString();
    }

    @Override
    public void close() {
        LoggerContext context = (LoggerContext) LogManager.getContext(false);
        context.getConfiguration().getLoggerConfig(loggerName).removeAppender(appender.getName());
        context.updateLoggers();
        // The appender is stopped after it is removed, so no event is sent to a stopped appender.
        appender.stop();
    }
}
