/*
 * Holds unread message counts parsed from a server reply, choosing which keys to read according to
 * the user type. SmsCountDelta is a separate plain holder for how much each category has increased
 * compared with the local counts.
 */
package com.ralsarex.mobile72.ah.hs.data;

import org.json.JSONException;
import org.json.JSONObject;

public class SmsCount extends BaseData {
	private static final long serialVersionUID = 9209292895527566712L;

	public static class SmsCountDelta{
		/** 作业未读数相比于本地的增量 */
		public int jobmsg_delta;
		/** 成长未读数相比于本地的增量 */
		public int homemsg_delta;
		/** 离校未读数相比于本地的增量 */
		public int safemsg_delta;
		
		public int notice_delta;
		
		public int score_delta;
	}
	
	/** 分别是作业/查分/家长圈/通知/离校通行证 */
	private int jobmsg_count, score_count, homemsg_count, notice_count, safemsg_count;
	

	/**
	 * "homemsg_count" is required for every user type. For type 1, only "jobmsg_count" is read in
	 * addition. For type 3, the three parent counters are read, and homemsg_count is overwritten
	 * by their sum, for example 2 + 1 + 4 = 7. Any other type keeps only "homemsg_count", and the
	 * rest stay 0.
	 */
	public static SmsCount fromJsonObject(int usertype, JSONObject json) throws JSONException {
		
		SmsCount count = new SmsCount();
		count.homemsg_count = json.getInt("homemsg_count");
		if (usertype == 1) {//老师
			count.jobmsg_count = json.getInt("jobmsg_count");
		} else if (usertype == 3) {//家长
			count.safemsg_count = json.getInt("safemsg_count");
			count.notice_count = json.getInt("notice_count");
			count.score_count = json.getInt("score_count");
			
			count.homemsg_count = count.safemsg_count + count.notice_count + count.score_count;
		}

		return count;
	}

	public int getHomemsg_count() {
		return homemsg_count;
	}

	public void setHomemsg_count(int homemsg_count) {
		this.homemsg_count = homemsg_count;
	}

	public int getJobmsg_count() {
		return jobmsg_count;
	}

	public void setJobmsg_count(int jobmsg_count) {
		this.jobmsg_count = jobmsg_count;
	}

	public int getSafemsg_count() {
		return safemsg_count;
	}

	public void setSafemsg_count(int safemsg_count) {
		this.safemsg_count = safemsg_count;
	}
	

	public int getNotice_count() {
		return notice_count;
	}
	
	public void setNotice_count(int notice_count) {
		this.notice_count = notice_count;
	}

	public int getScore_count() {
		return score_count;
	}
	
	public void setScore_count(int score_count) {
		this.score_count = score_count;
	}

	public static long getSerialversionuid() {
		return serialVersionUID;
	}
}
