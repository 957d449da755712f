/*
 * Holds one meeting record: ids, subject, originator and host user ids, status, start and end
 * values in both numeric and string forms, and a user-codes string. It is a plain serializable
 * bean, so each field is written and read only through its matching setter and getter, with no
 * checks and no conversion between the numeric and the string forms.
 */
package com.calsalia.ecloud.response;

import java.io.Serializable;

//查询用户所在会议室正在开的会议
public class SelectOpenMeetingByRoomId implements Serializable {

    private String meetingId;
    private String subject;
    private String originatorUserId;
    private  String hostessUserId;
    private String  originatorUserName;
    private String meetingStatus;
    /**
     * Start and end times are ints, the start day is a long and the end day a String; the ...Str
     * fields below are separate values, so setting one form never updates another.
     */
    private int  begingTime;
    private int  endTime;
    private long begingDay;
    private String endDay;
    private String begingTimeStr;
    private String endTimeStr;
    private String begingDayStr;
    private String endDayStr;
    /**
     * Kept as a single String; nothing here splits or parses it.
     */
    private String userCodes;


    /**
     * Each setter stores the value exactly as given, null included, and validates nothing.
     */
    public void setMeetingId(String meetingId) {
        this.meetingId = meetingId;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public void setOriginatorUserId(String originatorUserId) {
        this.originatorUserId = originatorUserId;
    }

    public void setHostessUserId(String hostessUserId) {
        this.hostessUserId = hostessUserId;
    }

    public void setOriginatorUserName(String originatorUserName) {
        this.originatorUserName = originatorUserName;
    }

    public void setMeetingStatus(String meetingStatus) {
        this.meetingStatus = meetingStatus;
    }

    public void setBegingTime(int begingTime) {
        this.begingTime = begingTime;
    }

    public void setEndTime(int endTime) {
        this.endTime = endTime;
    }

    public void setBegingDay(long begingDay) {
        this.begingDay = begingDay;
    }

    public void setEndDay(String endDay) {
        this.endDay = endDay;
    }

    public void setBegingTimeStr(String begingTimeStr) {
        this.begingTimeStr = begingTimeStr;
    }

    public void setEndTimeStr(String endTimeStr) {
        this.endTimeStr = endTimeStr;
    }

    public void setBegingDayStr(String begingDayStr) {
        this.begingDayStr = begingDayStr;
    }

    public void setEndDayStr(String endDayStr) {
        this.endDayStr = endDayStr;
    }

    public void setUserCodes(String userCodes) {
        this.userCodes = userCodes;
    }

    /**
     * Getters return the stored fields: a String that was never set reads as null, and an unset
     * int or long reads as 0.
     */
    public String getMeetingId() {
        return meetingId;
    }

    public String getSubject() {
        return subject;
    }

    public String getOriginatorUserId() {
        return originatorUserId;
    }

    public String getHostessUserId() {
        return hostessUserId;
    }

    public String getOriginatorUserName() {
        return originatorUserName;
    }

    public String getMeetingStatus() {
        return meetingStatus;
    }

    public int getBegingTime() {
        return begingTime;
    }

    public int getEndTime() {
        return endTime;
    }

    public long getBegingDay() {
        return begingDay;
    }

    public String getEndDay() {
        return endDay;
    }

    public String getBegingTimeStr() {
        return begingTimeStr;
    }

    public String getEndTimeStr() {
        return endTimeStr;
    }

    public String getBegingDayStr() {
        return begingDayStr;
    }

    public String getEndDayStr() {
        return endDayStr;
    }

    public String getUserCodes() {
        return userCodes;
    }
}
