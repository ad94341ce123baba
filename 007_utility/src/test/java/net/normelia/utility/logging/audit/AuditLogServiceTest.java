/*
 * Captures what AuditLogService writes to the "AuditLogger" logger, with the MDC identity printed
 * before each message. Three event forms are checked: one linked to a session, a system data
 * change with before and after data, and an event with no identity.
 */
package net.normelia.utility.logging.audit;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.time.LocalDate;
import java.util.Map;

import net.normelia.utility.LogCapture;

import org.junit.jupiter.api.Test;

class AuditLogServiceTest {

    @Test
    void auditLinesGoToAuditLoggerWithIdentityInTheMdc() {
        AuditLogService audit = new AuditLogService();
        try (LogCapture capture = new LogCapture("AuditLogger", "%X{identity} %msg%n")) {
            // formatIdentity takes its arguments as key/value pairs. The null first argument and
            // the unpaired "odd" do not appear in the result.
            audit.logLinkedAuditEvent(audit.formatIdentity(null, "user", "u1", "role", "admin", "odd"), "S-1", "LOGIN", "ok");
            // The before-data is written as JSON, with the LocalDate as an array of year, month
            // and day. The null after-data prints as null.
            audit.logIndependentDataSystemEvent("UPDATE", "Updated", Map.of("date", LocalDate.of(2024, 1, 2)), null);
            audit.logIndependentAuditEvent(null, "VIEW", "page");

            // The lines are joined with the platform line separator, and the trailing empty string
            // adds the separator that ends the last line.
            assertEquals(String.join(System.lineSeparator(),
                    "[user:u1] [role:admin] [SESS:S-1] Event:LOGIN, Details:ok",
                    "[APP:SYSTEM] Event:UPDATE, Details:Updated Data:(Before:{\"date\":[2024,1,2]} | After:null)",
                    "[WARNING:NO IDENTITY] Event:VIEW, Details:page", ""), capture.text());
        }
    }
}
