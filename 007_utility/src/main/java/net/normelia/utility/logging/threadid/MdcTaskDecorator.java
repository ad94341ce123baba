package net.normelia.utility.logging.threadid;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.function.Consumer;
import java.util.function.Function;

import lombok.extern.slf4j.Slf4j;

import org.slf4j.MDC;
import org.springframework.core.task.TaskDecorator;
import org.springframework.util.StringUtils;

import reactor.core.publisher.Signal;
import reactor.core.publisher.SignalType;
import reactor.util.context.Context;

/**
 * Carries MDC values across threads, for executor tasks and for Reactor signals, giving each new
 * thread its own thread ID.
 */
@Slf4j
public class MdcTaskDecorator implements TaskDecorator {

    private final static String WEBFLUX_CONTEXT_MAP = "context-map";

    @Override
    public Runnable decorate(Runnable runnable) {
        // Runs on the submitting thread, so the copy holds that thread's MDC at submission time.
        Map<String, String> contextMap = Optional.ofNullable(MDC.getCopyOfContextMap()).orElseGet(HashMap::new);

        // The copy still holds NewAppID for this task; removing it here keeps it from being handed
        // to tasks this thread submits later.
        if (StringUtils.hasText(contextMap.get("NewAppID"))) {
            MDC.remove("NewAppID");
        }

        return () -> {
            try {
                // Replaces the worker's whole MDC; the finally clears it so a pooled thread
                // carries nothing into its next task.
                MDC.setContextMap(processContextMap(contextMap, false));
                runnable.run();
            } finally {
                MDC.clear();
            }
        };
    }

    // Adds a key/value pair into the context map stored in the Webflux context
    public static Function<Context, Context> putWebfluxContextAttribute(String key, String value) {
        return context -> {
            // An existing map is changed in place, so every context sharing it sees the new pair;
            // otherwise only the returned new context holds the new map.
            Optional<Map<String, String>> maybeContextMap = context.getOrEmpty(WEBFLUX_CONTEXT_MAP);
            if (maybeContextMap.isPresent()) {
                maybeContextMap.get().put(key, value);
                return context;
            } else {
                final Map<String, String> ctxMap = new HashMap<>();
                ctxMap.put(key, value);

                return context.put(WEBFLUX_CONTEXT_MAP, ctxMap);
            }
        };
    }

    /**
     * Runs the given consumer for onNext signals with the MDC populated from
     * the Webflux context map, if one is present.
     */
    public static <T> Consumer<Signal<T>> linkWebfluxContextOnNext(Consumer<T> log) {
        return signal -> {
            if (signal.getType() != SignalType.ON_NEXT) {
                return;
            }

            // processContextMap rewrites the map stored in the context, so each signal gets its
            // own thread ID and later signals see the keys as earlier ones left them.
            Optional<Map<String, String>> maybeContextMap =
                    signal.getContextView().getOrEmpty(WEBFLUX_CONTEXT_MAP);
            if (maybeContextMap.isPresent() == false) {
                // If no context map, just run without changing the MDC.
                log.accept(signal.get());
            } else {
                // Linked context map with the log thread, plus with two new keys: threadID and appID
                MDC.setContextMap(processContextMap(maybeContextMap.get(), true));
                try {
                    log.accept(signal.get());
                } finally {
                    // The log is now complete, clear the MDC to prevent polluting other logs.
                    MDC.clear();
                }
            }
        };
    }

    /**
     * Runs the given consumer for onError signals with the MDC populated from
     * the Webflux context map, if one is present.
     */
    public static <T> Consumer<Signal<T>> linkWebfluxContextOnError(Consumer<Throwable> log) {
        return signal -> {
            if (signal.isOnError() == false) {
                return;
            }

            Optional<Map<String, String>> maybeContextMap =
                    signal.getContextView().getOrEmpty(WEBFLUX_CONTEXT_MAP);
            if (maybeContextMap.isPresent() == false) {
                log.accept(signal.getThrowable());
            } else {
                MDC.setContextMap(processContextMap(maybeContextMap.get(), true));
                try {
                    log.accept(signal.getThrowable());
                } finally {
                    MDC.clear();
                }
            }
        };
    }

    /**
     * Changes the given map in place and returns it: a new thread ID, NewAppID moved to the AppID
     * key and removed, and the client IP dropped. The keys are the Slf4jMDCFilter defaults, so
     * filters built with other key names are not matched. A UUID such as
     * 550e8400-e29b-41d4-a716-446655440000 becomes the 32-character ID
     * 550E8400E29B41D4A716446655440000.
     */
    private static Map<String, String> processContextMap(Map<String, String> contextMap,
                                                         Boolean isWebflux) {
        //always create a new threadID and move the new APPID into the APPID key

        String newThreadID = UUID.randomUUID().toString().toUpperCase(Locale.ROOT).replace("-", "");
        // The message is built before the map is rewritten, so it reports the old thread ID and
        // AppID.
        StringBuilder message = new StringBuilder();

        if (isWebflux == false) {
            //for sync thread
            message.append("Thread ")
                    .append(contextMap.get("Slf4jMDCFilter.ThreadID"));
            if (StringUtils.hasText(contextMap.get("Slf4jMDCFilter.AppID"))) {
                message.append(" with APPID ")
                        .append(contextMap.get("Slf4jMDCFilter.AppID"));
            }
            message.append(" is spinning off a new thread ").append(newThreadID);
            if (StringUtils.hasText(contextMap.get("NewAppID"))) {
                message.append(" with new APPID ").append(contextMap.get("NewAppID"));
            }
        } else {
            //for webflux async thread
            message.append("Webflux async callback is spinning off a new thread ")
                    .append(newThreadID);

            if (StringUtils.hasText(contextMap.get("NewAppID"))) {
                message.append(" with ContextView APPID ")
                        .append(contextMap.get("NewAppID"));
            }
        }

        log.debug(message.toString());

        contextMap.put("Slf4jMDCFilter.ThreadID", newThreadID);
        // With no NewAppID present the request's AppID is kept.
        contextMap.put("Slf4jMDCFilter.AppID", contextMap.getOrDefault("NewAppID", contextMap.get("Slf4jMDCFilter.AppID")));
        contextMap.remove("NewAppID");
        contextMap.remove("Slf4jMDCFilter.ClientIP");

        return contextMap;
    }
}
