/*
 * Keeps one process-wide module state that may only move along a fixed graph: UNINITIALIZED to
 * SELF_TEST or FAILED, SELF_TEST to OPERATIONAL or FAILED, and OPERATIONAL to FAILED. setState
 * checks each requested move against the current state's successor list under the class lock and
 * throws SecurityException for any other move.
 */
package com.peldevo.shaded.com.rsa.jcm.cipher;

public final class ModuleState
{
    static final ModuleState FAILED = new ModuleState ( new ModuleState[] { ModuleState.FAILED } );
    /**
     * Each successor array names states declared above it, so it holds instances that are already
     * built.
     */
    static final ModuleState OPERATIONAL = new ModuleState ( new ModuleState[] { FAILED } );
    static final ModuleState SELF_TEST = new ModuleState ( new ModuleState[] { OPERATIONAL, FAILED } );
    static final ModuleState UNINITIALIZED = new ModuleState ( new ModuleState[] { SELF_TEST, FAILED } );
    private final ModuleState[] nextStates;
    private static ModuleState currentState = UNINITIALIZED;

    private ModuleState (ModuleState[] nextStates )
    {
        this.nextStates = nextStates;
    }

    /**
     * Matches by identity and returns next itself, so setState can assign the result directly; a
     * move not in the list throws instead.
     */
    ModuleState checkTransition (ModuleState next )
    {
        for (int i = 0; i < this.nextStates.length; i++ )
        {
            if ( this.nextStates[i] == next )
            {
                return next;
            }

        }
        throw new SecurityException( "Invalid state transition" );
    }

    static synchronized void setState (ModuleState state )
    {
        currentState = currentState.checkTransition( state );
    }

    static synchronized ModuleState getState ()
    {
        return currentState;
    }

    public static boolean isUninitialized ()
    {
        return getState() == UNINITIALIZED;
    }

    public static boolean isFailed ()
    {
        return getState() == FAILED;
    }

    public static boolean isSelfTest ()
    {
        return getState() == SELF_TEST;
    }

    static boolean isOperational ()
    {
        return getState() == OPERATIONAL;
    }
}
