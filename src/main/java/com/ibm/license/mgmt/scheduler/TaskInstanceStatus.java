/*
 * Holds the recorded state of one task instance: its identifying strings, plus the last attempt
 * time, last success time and integer status for both collection and aggregation runs. Every
 * getter and setter is synchronized on the instance, so each single read or write of a field is
 * atomic and visible across threads, but updating a time and a status takes separate calls that
 * are not atomic together. toString renders the record for logging and formats the four times
 * through one shared helper.
 */
package com.ibm.license.mgmt.scheduler;

import java.text.DateFormat;
import java.util.Date;
import java.util.Locale;

public class TaskInstanceStatus {
    /**
     * First part of the hashcode
     */
    private String hashId;
    /**
     * Part of the instance id
     */
    private String instanceName;

    /**
     * The instance id tag value
     */
    private String instanceIdTagVal;

    /**
     * Entity type of instance
     */
    private String instanceIdTypeVal;

    /**
     * ExecutionTime of last collection
     */
    private Date lastExecutionTime;

    /**
     * ExecutionTime of last successfull collection
     */
    private Date lastSuccessfullExecutionTime;

    /**
     * ExecutionStatus of last collection
     */
    private Integer exeStatus;

    /**
     * Time of last aggregation
     */
    private Date lastAggreTime;

    /**
     * Time of last successfull aggregation
     */
    private Date lastSuccessfullAggreTime;

    /**
     * AggrgationStatus of last aggregation
     */
    private Integer aggreStatus;

    public TaskInstanceStatus() {

    }

    /**
     * Assigns all ten fields as given, with no null checks; the Date arguments are stored as
     * references, so a caller that later mutates a passed Date changes this record too.
     */
    public TaskInstanceStatus(String hashId, String instanceName, String instanceIdTagVal, String instanceIdTypeVal,
            Date lastExecutionTime, Date lastSuccessfullExecutionTime, Integer exeStatus, Date lastAggreTime,
            Date lastSuccessfullAggreTime, Integer aggreStatus) {
        this.hashId = hashId;
        this.instanceName = instanceName;
        this.instanceIdTagVal = instanceIdTagVal;
        this.instanceIdTypeVal = instanceIdTypeVal;
        this.lastExecutionTime = lastExecutionTime;
        this.lastSuccessfullExecutionTime = lastSuccessfullExecutionTime;
        this.exeStatus = exeStatus;
        this.lastAggreTime = lastAggreTime;
        this.lastSuccessfullAggreTime = lastSuccessfullAggreTime;
        this.aggreStatus = aggreStatus;
    }

    /**
     * All accessors lock the same monitor (this), so a reader never sees a half-finished setter
     * call on another field.
     */
    public synchronized String getInstanceIdTagVal() {
        return instanceIdTagVal;
    }

    public synchronized void setInstanceIdTagVal(String instanceIdTagVal) {
        this.instanceIdTagVal = instanceIdTagVal;
    }

    public synchronized String getHashId() {
        return hashId;
    }

    public synchronized void setHashId(String hashId) {
        this.hashId = hashId;
    }

    public synchronized String getInstanceName() {
        return instanceName;
    }

    public synchronized void setInstanceName(String instanceName) {
        this.instanceName = instanceName;
    }

    public synchronized String getInstanceIdTypeVal() {
        return instanceIdTypeVal;
    }

    public synchronized void setInstanceIdTypeVal(String instanceIdTypeVal) {
        this.instanceIdTypeVal = instanceIdTypeVal;
    }

    /**
     * Returns the stored Date object itself, so a caller mutating it changes this record without
     * taking the lock.
     */
    public synchronized Date getLastExecutionTime() {
        return lastExecutionTime;
    }

    public synchronized Date getLastSuccessfullExecutionTime() {
        return lastSuccessfullExecutionTime;
    }

    public synchronized void setLastExecutionTime(Date lastExecutionTime) {
        this.lastExecutionTime = lastExecutionTime;
    }

    public synchronized void setLastSuccessfullExecutionTime(Date lastSuccessfullExecutionTime) {
        this.lastSuccessfullExecutionTime = lastSuccessfullExecutionTime;
    }

    public synchronized Integer getExeStatus() {
        return exeStatus;
    }

    public synchronized void setExeStatus(Integer exeStatus) {
        this.exeStatus = exeStatus;
    }

    public synchronized Date getLastAggreTime() {
        return lastAggreTime;
    }

    public synchronized void setLastAggreTime(Date lastAggreTime) {
        this.lastAggreTime = lastAggreTime;
    }

    public synchronized Date getLastSuccessfullAggreTime() {
        return lastSuccessfullAggreTime;
    }

    public synchronized void setLastSuccessfullAggreTime(Date lastSuccessfullAggreTime) {
        this.lastSuccessfullAggreTime = lastSuccessfullAggreTime;
    }

    public synchronized Integer getAggreStatus() {
        return aggreStatus;
    }

    public synchronized void setAggreStatus(Integer aggreStatus) {
        this.aggreStatus = aggreStatus;
    }

    /**
     * Prints hashId, the four times and both statuses, but not instanceName or the tag and type
     * values; a null status prints as "null", while a null time prints as an empty string.
     */
    @Override
    public String toString() {
        return "TaskStatus [hashId=" + hashId + ","
                + "lastSuccessfulMetricColletionTime=" + convertDateToString(lastSuccessfullExecutionTime)
                + ",lastMetricColletionTime=" + convertDateToString(lastExecutionTime)
                + ", exeStatus=" + exeStatus
                + ",lastAggregationTime=" + convertDateToString(lastAggreTime)
                + ",lastSuccessfulAggregationTime=" + convertDateToString(lastSuccessfullAggreTime)
                + ", aggreStatus=" + aggreStatus + "]";
    }

    /**
     * A new DateFormat is built on each call because DateFormat instances are not thread-safe,
     * which lets this helper run from any thread. It uses a medium-style date and a long-style
     * time in the US locale.
     */
    private String convertDateToString(Date aDate) {
        DateFormat dateFormat = DateFormat.getDateTimeInstance(
                DateFormat.MEDIUM,
                DateFormat.LONG,
                Locale.US);
        // Stays empty for a null date, so a time that was never set shows up as
        // "lastAggregationTime=," instead of failing or printing "null".
        String result = "";
        if (aDate != null) {
            result = dateFormat.format(aDate);
        }
        return result;
    }

}
