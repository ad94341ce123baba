/*
 * Sets up the executor and the uncaught-exception handler that Spring uses for @Async methods.
 * Pool sizes, keep-alive and queue capacity come from properties, and any value that is zero or
 * below is replaced by its default when the executor is built. Each submitted task passes through
 * MdcTaskDecorator, so the logging MDC of the submitting thread goes with the task.
 */
package net.normelia.utility.logging.threadid;

import java.lang.reflect.Method;
import java.util.concurrent.Executor;

import lombok.Setter;
import lombok.extern.slf4j.Slf4j;

import org.springframework.aop.interceptor.AsyncUncaughtExceptionHandler;
import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.scheduling.annotation.AsyncConfigurerSupport;
import org.springframework.scheduling.concurrent.ThreadPoolTaskExecutor;
import org.springframework.stereotype.Component;

/**
 * Spring binds properties under this prefix through the Lombok setters, including the DEFAULT*
 * fields.
 */
@Component
@ConfigurationProperties(prefix = "normelia.utility.thread-pool")
@Slf4j
public class MDCAsyncConfigurerSupport extends AsyncConfigurerSupport {

    @Setter
    private Integer DEFAULTCOREPOOLSIZE = 20;

    @Setter
    private Integer DEFAULTMAXPOOLSIZE = 20;

    @Setter
    private Integer DEFAULTKEEPALIDESECONDS = 10;

    @Setter
    private Integer DEFAULTQUEUECAPACITY = Integer.MAX_VALUE;

    /**
     * This is copied from DEFAULTCOREPOOLSIZE when the object is built, so a later change to the
     * default does not reach it. The changed default is still used as the fallback in
     * getAsyncExecutor; the same holds for the three fields below.
     */
    @Setter
    private Integer corePoolSize = DEFAULTCOREPOOLSIZE;

    @Setter
    private Integer maxPoolSize = DEFAULTMAXPOOLSIZE;

    @Setter
    private Integer keepAliveSeconds = DEFAULTKEEPALIDESECONDS;

    @Setter
    private Integer queueCapacity = DEFAULTQUEUECAPACITY;

    @Override
    public Executor getAsyncExecutor() {
        ThreadPoolTaskExecutor executor = new ThreadPoolTaskExecutor();

        // The bad value is overwritten in the field itself, so later calls see the default. For
        // example, corePoolSize = 0 becomes 20.
        if (corePoolSize <= 0) {
            corePoolSize = DEFAULTCOREPOOLSIZE;
        }

        if (maxPoolSize <= 0) {
            maxPoolSize = DEFAULTMAXPOOLSIZE;
        }

        if (keepAliveSeconds <= 0) {
            keepAliveSeconds = DEFAULTKEEPALIDESECONDS;
        }

        if (queueCapacity <= 0) {
            // An Integer.MAX_VALUE queue almost never fills, and a ThreadPoolExecutor adds threads
            // beyond the core size only when the queue is full.
            queueCapacity = DEFAULTQUEUECAPACITY;
        }

        executor.setCorePoolSize(corePoolSize);
        executor.setMaxPoolSize(maxPoolSize);
        executor.setKeepAliveSeconds(keepAliveSeconds);
        executor.setQueueCapacity(queueCapacity);
        executor.setTaskDecorator(new net.normelia.utility.logging.threadid.MdcTaskDecorator());
        // The executor has to be initialized before it is returned, or it has no thread pool to
        // run tasks on.
        executor.initialize();
        return executor;
    }
    @Override
    public AsyncUncaughtExceptionHandler getAsyncUncaughtExceptionHandler() {
        return new AsyncUncaughtExceptionHandler() {
            public void handleUncaughtException(Throwable ex, Method method,
                                                Object... params) {
                // Logs the method name and exception first, then each argument on its own error
                // line.
                log.error("Method name: {}\r\nStacktrace: {}", method.getName(), ex);
                for (Object param : params) {
                    log.error("Parameter value: {}", param);
                }
            }
        };
    }
}
