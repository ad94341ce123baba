/*
 * Guards the self-test life cycle: each change goes through transitionTo, which checks the pair
 * against the allowed moves and throws on any other.
 */
package com.peldevo.shaded.com.rsa.jcm.cipher;

/**
 * The life cycle of one self test: UNINITIALIZED, then RUNNING, then OPERATIONAL or FAILED. An
 * operational test may still fail on a later run; a failed one stays failed.
 */
public enum SelfTestState {
    UNINITIALIZED,
    RUNNING,
    OPERATIONAL,
    FAILED;

    /**
     * Returns next if this state may go to it, and throws SecurityException otherwise.
     */
    SelfTestState transitionTo(SelfTestState next) {
        boolean allowed;
        // FAILED has no allowed successor, and no state may move to itself, so a failed test can
        // never become running or operational again.
        switch (this) {
        case UNINITIALIZED:
            allowed = next == RUNNING || next == FAILED;
            break;
        case RUNNING:
            allowed = next == OPERATIONAL || next == FAILED;
            break;
        case OPERATIONAL:
            allowed = next == FAILED;
            break;
        default:
            allowed = false;
        }
        if (!allowed) {
            throw new SecurityException("Invalid state transition");
        }
        // The state is not changed here; the caller stores the returned value.
        return next;
    }
}
