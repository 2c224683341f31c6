/*
 * Field holder for an update-check result with app id, result code, message, version and content
 * size.
 */
package com.sec.game.vgamepad.common.model;

public class JsonUpdateData {
	public Result result;

	public class Result {
		public String appId;
		public String resultCode;
		public String resultMsg;
		public String versionCode;
		public String versionName;
		public String contentSize;
	}
}
