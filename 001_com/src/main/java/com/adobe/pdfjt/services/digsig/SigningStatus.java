package com.adobe.pdfjt.services.digsig;

/**
 * Container Class to hold the status of a signing operation
 *
 */
public class SigningStatus
{
    public enum Status
    {
        FAILED,
        PASSED,
        CANCELLED
    }

    /**
     * Defaults to PASSED, so a status that is never set reports success.
     */
    private Status status = Status.PASSED;

    public Status getStatus() {
        return status;
    }

    public void setStatus(Status status) {
        this.status = status;
    }
}
