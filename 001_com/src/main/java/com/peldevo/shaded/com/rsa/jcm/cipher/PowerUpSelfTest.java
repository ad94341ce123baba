/*
 * Runs the power-up self tests once and drives the module state around them. From UNINITIALIZED,
 * runPowerUpTest moves to SELF_TEST, runs runSelfTests and then moves to OPERATIONAL on success or
 * FAILED otherwise. A thrown error also moves to FAILED and is rethrown wrapped in
 * SecurityException. Any call that finds the module FAILED throws INOPERABLE_MESSAGE, so later
 * calls fail as well.
 */
package com.peldevo.shaded.com.rsa.jcm.cipher;

import com.peldevo.shaded.com.rsa.crypto.SelfTestEventListener;

import java.io.File;

final class PowerUpSelfTest
{
    static final String INOPERABLE_MESSAGE =
        "BSAFE Crypto Module has entered an inoperable state, an internal " +
        "FIPS 140 self-verification test has failed";
    public static void runPowerUpTest( File integrityFile,
        SelfTestEventListener listener )
    {
        // The listener is replaced on every call, before any state check.
        SelfTestNotifier.setListener( listener );
        if ( ModuleState.isSelfTest() )
        {
            // A call made while the tests are running returns at once without waiting for them.
            return;
        }

        if ( ModuleState.isUninitialized() )
        {
            boolean passedTest = false;
            ModuleState.setState( ModuleState.SELF_TEST );
            try
            {
                 passedTest = runSelfTests( integrityFile );
                 if ( passedTest )
                 {
                     ModuleState.setState( ModuleState.OPERATIONAL );
                 }
                 else
                 {
                     ModuleState.setState( ModuleState.FAILED );
                 }
            }
            catch (Throwable t)
            {
                ModuleState.setState( ModuleState.FAILED );
                throw new SecurityException( t );
            }
        }

        if ( ModuleState.isFailed() )
        {
            throw new SecurityException( INOPERABLE_MESSAGE );
        }
    }

    private static boolean runSelfTests( File integrityFile )
    {
        boolean passedTest = false;
        SelfTestResult result = new SelfTestResult( 0, "Power-Up" );
        try
        {
            SelfTestNotifier.notifyStarted( result );
            StructureTreeHelper.verify(integrityFile);
            passedTest = SelfTestSuite.runAll();
        }
        finally
        {
            // If verify or the suite throws, passedTest is still false, so a failure is reported
            // before the exception leaves.
            if ( passedTest )
            {
                SelfTestNotifier.notifyPassed( result );
            }
            else
            {
                SelfTestNotifier.notifyFailed( result );
            }

            SelfTestNotifier.notifyFinished( result );
        }
        return passedTest;
    }
}
