/*
 * Field holder for a notice response: status fields and a list of notices, each with a title,
 * description and post date.
 */
package com.sec.game.vgamepad.common.model;

import java.util.ArrayList;

public class JsonNoticeData {
	
	public String method;
	public String func;
	public String description;
	public String result_code;
	public String version_date;
	public ListAll notice;

	public class ListAll{
		public String total;
		public ArrayList<Items> item = new ArrayList<Items>();
	}

	public class Items{
		public String title;
		public String description;
		public String post_date;
	}
}
