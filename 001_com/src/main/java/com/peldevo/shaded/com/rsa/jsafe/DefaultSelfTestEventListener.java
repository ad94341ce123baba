package com.peldevo.shaded.com.rsa.jsafe;

/**
 * This class is a default self test event listener which prints self test status information.
 */
public class DefaultSelfTestEventListener extends SelfTestEventAdaptor {

    /**
     * This method prints information about the self test to stdout.
     * 
     * @param event
     *            information about the self test that has started
     */
    @Override
    public void started(SelfTestEvent event) {
        // All five handlers print one line to standard output and differ only in the final verb.
        // String concatenation prints a null test name as "null" rather than failing.
        String msg = "Self-test " + event.getTestName() + " (id =" + event.getTestId() + ") has started.";
        System.out.println(msg);
    }

    /**
     * This method prints information about the self test to stdout.
     * 
     * @param event
     *            information about the self test that has finished
     */
    @Override
    public void finished(SelfTestEvent event) {
        String msg = "Self-test " + event.getTestName() + " (id =" + event.getTestId() + ") has finished.";
        System.out.println(msg);
    }

    /**
     * This method prints information about the self test to stdout.
     * 
     * @param event
     *            information about the self test that has passed
     */
    @Override
    public void passed(SelfTestEvent event) {
        String msg = "Self-test " + event.getTestName() + " (id =" + event.getTestId() + ") has PASSED.";
        System.out.println(msg);
    }

    /**
     * This method prints information about the self test to stdout.
     * 
     * @param event
     *            information about the self test that has failed
     */
    @Override
    public void failed(SelfTestEvent event) {
        String msg = "Self-test " + event.getTestName() + " (id =" + event.getTestId() + ") has FAILED.";
        System.out.println(msg);
    }

    /**
     * This method informs the user that a test has been forced to fail.
     * 
     * @param event
     *            information about the forced self test failure
     */
    @Override
    public void forcedToFail(SelfTestEvent event) {
        // A forced failure gets its own wording so it can be told apart from a real FAILED line.
        String msg = "Self-test " + event.getTestName() + " (id =" + event.getTestId() + ") was forced to FAIL.";
        System.out.println(msg);
    }

}
