/*
 * Holds one lecture's id, title, time, speaker, speaker intro, video intro and stream address as
 * plain getters and setters, with no parsing or checks.
 */
package com.ralsarex.mobile72.ah.hs.data;

/**
 * 名师大讲堂的一个讲座或一节视频课。ListAuditorium fills it from JSON and SchoolDB from the
 * auditorium table.
 */
public class Auditorium extends BaseData {

	/**
	 * Identifies the serialized form of Auditorium; changing it makes previously serialized
	 * instances unreadable.
	 */
	private static final long serialVersionUID = -886558586250351762L;

	/**
	 * A string rather than a number, matching how ListAuditorium reads it with optString.
	 */
	private String id;
	private String title;
	private String time;
	private String orator;
	private String orator_intro;
	private String video_intro;
	private String video_url;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	/**
	 * 主讲人
	 */
	public String getOrator() {
		return orator;
	}

	public void setOrator(String orator) {
		this.orator = orator;
	}

	public String getOrator_intro() {
		return orator_intro;
	}

	public void setOrator_intro(String orator_intro) {
		this.orator_intro = orator_intro;
	}

	public String getVideo_intro() {
		return video_intro;
	}

	public void setVideo_intro(String video_intro) {
		this.video_intro = video_intro;
	}

	/**
	 * Address of the video stream.
	 */
	public String getVideo_url() {
		return video_url;
	}

	public void setVideo_url(String video_url) {
		this.video_url = video_url;
	}
}
