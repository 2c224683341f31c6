/*
 * Holds one game entry as strings, set through the constructor or the setters. Every getter
 * returns the stored value as is, except getFree_yn, which turns the stored flag into a Boolean.
 * StaffPicksItemData builds on this class by passing a parsed entry's fields to the same
 * constructor.
 */
package com.sec.game.vgamepad.common.model;

public class ItemData {

	private String pkg_name;
	private String game_name;
	private String store_type;
	private String store_link;
	private String icon_image;
	private String download_cnt;
	private String free_yn;
	private String controller_type;

	/**
	 * Stores each argument as given, with no checks, so null values are kept. Callers must pass
	 * the arguments in this exact order, because all eight are Strings.
	 */
	public ItemData(String pkg_name, String game_name, String store_type, String store_link,
			String icon_image, String download_cnt, String free_yn, String controller_type) {
		
		this.pkg_name = pkg_name;
		this.game_name = game_name;
		this.store_type = store_type;
		this.store_link = store_link;
		this.icon_image = icon_image;
		this.download_cnt = download_cnt;
		this.free_yn = free_yn;
		this.controller_type = controller_type;
	}
	
	public void setPkg_name(String pkg_name) {
		this.pkg_name = pkg_name;
	}

	public void setGame_name(String game_name) {
		this.game_name = game_name;
	}

	public void setStore_type(String store_type) {
		this.store_type = store_type;
	}

	public void setStore_link(String store_link) {
		this.store_link = store_link;
	}

	public void setIcon_image(String icon_image) {
		this.icon_image = icon_image;
	}

	public void setDownload_cnt(String download_cnt) {
		this.download_cnt = download_cnt;
	}

	public void setFree_yn(String free_yn) {
		this.free_yn = free_yn;
	}

	public void setController_type(String controller_type) {
		this.controller_type = controller_type;
	}

	public String getPkg_name() {
		return pkg_name;
	}

	public String getGame_name() {
		return game_name;
	}

	public String getStore_type() {
		return store_type;
	}

	public String getStore_link() {
		return store_link;
	}

	public String getIcon_image() {
		return icon_image;
	}

	public String getDownload_cnt() {
		return download_cnt;
	}

	/**
	 * True only for exactly "Y", which is case-sensitive, so "y" or "N" gives false. A null flag
	 * throws NullPointerException.
	 */
	public Boolean getFree_yn() {
		if(free_yn.equals("Y")){
			return true;
		}else{
			return false;
		}
	}

	public String getController_type() {
		return controller_type;
	}
}
