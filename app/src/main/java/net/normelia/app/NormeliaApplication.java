/*
 * Entry point: main runs SecureConfig.secure() and only then hands the arguments to Spring Boot.
 * Spring Boot scans net.normelia.utility for components, not this class's own package, and enables
 * @Async methods.
 */
package net.normelia.app;

import net.normelia.secure.config.SecureConfig;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.scheduling.annotation.EnableAsync;

/**
 * Starts the web components of net.normelia.utility. The encrypt.key system property is
 * strengthened once, before Spring reads any setting.
 */
@SpringBootApplication(scanBasePackages = "net.normelia.utility")
@EnableAsync
public class NormeliaApplication {

    public static void main(String[] args) {
        SecureConfig.secure();
        SpringApplication.run(NormeliaApplication.class, args);
    }
}
