/*
 * Runs the module's power-up self-tests with a listener that records started, passed and finished
 * events by test name, and records failures by name and id. It then checks that nothing failed and
 * that the module reports itself operational. It also checks that the run begins with the Power-Up
 * start event and ends with its pass and finish events. The order of the two calls matters: the
 * first call changes static module state, and the second call relies on it to emit nothing at all.
 */
package com.peldevo.shaded.com.rsa.jcm.cipher;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.peldevo.shaded.com.rsa.crypto.SelfTestEvent;
import com.peldevo.shaded.com.rsa.crypto.SelfTestEventListener;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * The module's power-up self-tests (every test of SelfTestSuite) pass, the module becomes
 * operational and the listener hears the power-up test start, pass and finish.
 */
class PowerUpSelfTestTest {

    @Test
    void powerUpSelfTestsPassAndTheModuleBecomesOperational() {
        List<String> events = new ArrayList<String>();
        List<String> failed = new ArrayList<String>();
        // Failures go to their own list so that the final assertion prints every failing test
        // together with its id.
        SelfTestEventListener listener = new SelfTestEventListener() {
            @Override
            public void started(SelfTestEvent e) {
                events.add("started " + e.getTestName());
            }

            @Override
            public void finished(SelfTestEvent e) {
                events.add("finished " + e.getTestName());
            }

            @Override
            public void passed(SelfTestEvent e) {
                events.add("passed " + e.getTestName());
            }

            @Override
            public void failed(SelfTestEvent e) {
                failed.add(e.getTestName() + " #" + e.getTestId());
            }
        };

        // Without a module jar there is no integrity file to check.
        PowerUpSelfTest.runPowerUpTest(null, listener);

        assertEquals(List.of(), failed);
        assertTrue(ModuleState.isOperational());
        // Only the first event and the last two are checked, so any events recorded between them
        // do not affect the result.
        assertEquals("started Power-Up", events.get(0));
        assertEquals(List.of("passed Power-Up", "finished Power-Up"), events.subList(events.size() - 2, events.size()));
        // a second call finds the module operational and runs nothing
        events.clear();
        // ModuleState is read statically, so this call sees the operational state the first call
        // left behind.
        PowerUpSelfTest.runPowerUpTest(null, listener);
        assertEquals(List.of(), events);
    }
}
