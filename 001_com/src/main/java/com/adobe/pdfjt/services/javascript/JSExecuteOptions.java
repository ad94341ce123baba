package com.adobe.pdfjt.services.javascript;

/**
 * Class to allow user to set parameters for JavaScript execution in a PDFDocument object.
 */
public class JSExecuteOptions {
    /**
     * Fraction of the heap, valid from just above 0 up to 1; the default 0.90 means 90 percent.
     */
    private double memoryThreshold = 0.90;
    /**
     * No setter exists, so this always stays 1000.
     */
    private int instructionCount = 1000;
    /**
     * The setter stores any int, including zero or negative values, without checking.
     */
    private int scriptTimeOutInterval = 10;

    /**
     * Retrieves the script time-out interval. The default is 10.
     *
     * @return time-out interval
     */
    public int getScriptTimeOutInterval() {
        return scriptTimeOutInterval;
    }

    /**
     * Given an interval will set the time out value for a script.
     *
     * @param scriptTimeOutInterval time-out interval
     */
    public void setScriptTimeOutInterval(int scriptTimeOutInterval) {
        this.scriptTimeOutInterval = scriptTimeOutInterval;
    }

    /**
     * Set the parameter for the fraction of the heap size that should not be exceeded.
     *
     * @param d fraction greater than 0 and at most 1
     * @throws IllegalArgumentException if the value is not in range
     */
    public void setMemoryThreshhold(double d) {
        // Both ends are checked: 0 is rejected and 1.0 is accepted.
        if (d <= 0.00 || d > 1.00) {
            throw new IllegalArgumentException("Percentage not in range");
        }
        memoryThreshold = d;
    }

    /**
     * Get the parameter for the percentage of the heap that would not like to be exceeded.
     * The default level of heap space is 90 percent.
     *
     * @return the amount of the perceived heap breach level.
     */
    public double getMemoryThreshhold() {
        return memoryThreshold;
    }

    /**
     * Get the instruction count. The default is 1000.
     *
     * @return instruction count
     */
    public int getInstructionCount() {
        return instructionCount;
    }

    /**
     * Get access to a new default instance of JSExecuteOptions.
     *
     * @return a new default option.
     */
    public static JSExecuteOptions newInstance() {
        return new JSExecuteOptions();
    }

    /**
     * Private, so instances come only from newInstance.
     */
    private JSExecuteOptions() {
    }
}
