/*
 * Mutable holder for a time-stamp result: the signing time and the URL of the time-stamp service.
 * The no-argument constructor leaves both null until the setters run.
 */
package net.normelia.dsm.tsa;

import java.util.Date;

public class TSAResult {
    private Date tsaSignTime;
    private String tsaUrl;

    public TSAResult() {
    }

    public TSAResult(Date tsaSignTime, String tsaUrl) {
        this.tsaSignTime = tsaSignTime;
        this.tsaUrl = tsaUrl;
    }

    public Date getTsaSignTime() {
        return tsaSignTime;
    }

    public void setTsaSignTime(Date tsaSignTime) {
        this.tsaSignTime = tsaSignTime;
    }

    public String getTsaUrl() {
        return tsaUrl;
    }

    public void setTsaUrl(String tsaUrl) {
        this.tsaUrl = tsaUrl;
    }
}
