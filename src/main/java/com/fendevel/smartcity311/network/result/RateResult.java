/*
 * Carries an outcome as a success flag, a message, and an issue or error object; only error has a
 * setter, and success reads false until assigned.
 */
package com.fendevel.smartcity311.network.result;

public class RateResult {

    private boolean success;
    private String message;
    private InnerIssue issue;
    private InnerError error;

    public boolean isSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }

    public InnerIssue getIssue() {
        return issue;
    }

    public InnerError getError() { return error; }

    public void setError(InnerError error) {
        this.error = error;
    }
}
