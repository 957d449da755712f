/*
 * Column-name constants for rows that link a schedule, by schedule_id, to its member users.
 */
package com.calsalia.ecloud.schedule.data;

public class ScheduleMember {
	
	public interface ScheduleMemberColumns  {
		public static final String _ID = "_id";
		public static final String SCHEDULE_ID = "schedule_id";
		public static final String USER_ID = "userid";
		public static final String USER_NAME = "username";
	}
}
