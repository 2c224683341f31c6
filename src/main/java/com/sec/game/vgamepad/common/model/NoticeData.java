package com.sec.game.vgamepad.common.model;

/**
 * One row of the notice list: an item of JsonNoticeData as the settings screen shows it.
 */
public class NoticeData {

	private String title;
	private String description;
	private String date;

	public NoticeData(String title, String description, String date) {
		this.title = title;
		this.description = description;
		this.date = date;
	}

	public String getTitle() {
		return title;
	}

	public String getDescription() {
		return description;
	}

	public String getDate() {
		return date;
	}
}
