/*
 * Carries one leave period as plain strings plus a queue count, with camelCase accessors over
 * snake_case fields. It has no ORMLite annotations, so it is not stored through ORMLite. The start
 * and end values are kept as text and are never parsed or checked against each other.
 */
package com.fendevel.smartcity311.model;

import java.io.Serializable;

public class VacationDate implements Serializable {

    private String start_at;
    private String end_at;
    private String leave_type;
    private String remarks;
    /**
     * An int with no initializer, so it reads 0 until setInQueue is called.
     */
    private int in_queue;

    public String getStartAt() {
        return start_at;
    }

    public void setStartAt(String start_at) {
        this.start_at = start_at;
    }

    public String getEndAt() {
        return end_at;
    }

    public void setEndAt(String end_at) {
        this.end_at = end_at;
    }

    public String getLeaveType() {
        return leave_type;
    }

    public void setLeaveType(String leave_type) {
        this.leave_type = leave_type;
    }

    public String getRemarks() {
        return remarks;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }

    public int getInQueue() {
        return in_queue;
    }

    public void setInQueue(int in_queue) {
        this.in_queue = in_queue;
    }
}
