/*
 * Field holder for a game-list response: status and description strings, plus a Data block with a
 * version date and a list of per-game entries.
 */
package com.sec.game.vgamepad.common.model;

import java.util.ArrayList;

public class JsonGameData {
	
	public String method;
	public String func;
	public String description;
	public String result_code;
	public Data data;
	
	public class Data{
		public String version_date;
		public ArrayList<Items> items = new ArrayList<Items>();
	}
	
	public class Items{
		public String gamepad;
		public String game;
		public String pkg_name;
		public String record;
	}
}
