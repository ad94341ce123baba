/*
 * Checks that the executor built by MDCAsyncConfigurerSupport carries the submitting thread's MDC
 * into its tasks. The app ID is kept, the thread ID is replaced and the client IP is dropped. It
 * also checks that the core pool size ends up as 20 whatever was set before getAsyncExecutor.
 */
package net.normelia.utility.logging.threadid;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.slf4j.MDC;
import org.springframework.scheduling.concurrent.ThreadPoolTaskExecutor;

class MDCAsyncConfigurerSupportTest {

    @Test
    void asyncTaskKeepsTheRequestAppIdUnderANewThreadIdWithoutClientIp() throws Exception {
        MDCAsyncConfigurerSupport configurer = new MDCAsyncConfigurerSupport();
        // Set before the executor is built, yet the assertion below expects 20.
        configurer.setCorePoolSize(0);
        Executor executor = configurer.getAsyncExecutor();
        // These values are set after the executor exists and still reach the task, so they are
        // taken when the task is submitted.
        MDC.put("Slf4jMDCFilter.ThreadID", "REQUESTTHREAD");
        MDC.put("Slf4jMDCFilter.AppID", "APP-7");
        MDC.put("Slf4jMDCFilter.ClientIP", "127.0.0.1");
        try {
            // The copy is taken inside the task, on a pool thread. A HashMap copy is returned so
            // that clearing the MDC later cannot change it.
            Map<String, String> seen = CompletableFuture.supplyAsync(() -> new HashMap<>(MDC.getCopyOfContextMap()), executor)
                    .get(10, TimeUnit.SECONDS);

            assertEquals("APP-7", seen.get("Slf4jMDCFilter.AppID"));
            assertNotEquals("REQUESTTHREAD", seen.get("Slf4jMDCFilter.ThreadID"));
            assertFalse(seen.containsKey("Slf4jMDCFilter.ClientIP"));
            assertEquals(20, ((ThreadPoolTaskExecutor) executor).getCorePoolSize());
        } finally {
            // The MDC is per thread, so clearing it keeps later tests on this thread from seeing
            // these keys. Shutting down releases the pool's threads.
            MDC.clear();
            ((ThreadPoolTaskExecutor) executor).shutdown();
        }
    }
}
