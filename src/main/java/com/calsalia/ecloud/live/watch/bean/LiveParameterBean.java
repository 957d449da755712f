/*
 * Plain data holder with no logic: a single public nested entity whose public string fields,
 * tokens, join URLs and codes, are accessed directly.
 */
package com.calsalia.ecloud.live.watch.bean;

public class LiveParameterBean {

    public JsonEntity json;

    public static class JsonEntity {

        public String id;
        public String number;
        public String organizerToken;
        public String panelistToken;
        public String attendeeToken;
        public String attendeeJoinUrl;
        public String organizerJoinUrl;
        public String panelistJoinUrl;
        public String attendeeAShortJoinUrl;
        public String code;
    }
}
