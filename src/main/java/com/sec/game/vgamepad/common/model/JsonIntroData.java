/*
 * Holds the intro response: status fields, a notice popup, and the all and staff_pick lists as
 * parsed. init splits all into free and paid lists and sorts all by game name.
 */
package com.sec.game.vgamepad.common.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class JsonIntroData {

	public String method;
	public String func;
	public String description;
	public String result_code;
	public String version_date;

	public NoticePopup notice_popup;
	public ListAll all;	
	public ListAll free;
	public ListAll paid;
	public ListAll staff_pick;
	
	public class ListAll{
		public String total;
		public ArrayList<Items> item = new ArrayList<Items>();
	}

	public static class Items{
		public String pkg_name;
		public String game_name;
		public String icon_image;
		public String controller_type;
		public String download_cnt;
		public String free_yn;			// Y(free), N(paid)
		public String store_type;
		public String store_link;
		public String staff_pick_image;
		public String staff_pick_image_width;
		public String staff_pick_image_height;
		public String staff_pick_popup_yn;
		public boolean isInstalled;

		/**
		 * Matches only "Y"; a null free_yn throws NullPointerException.
		 */
		public boolean isFree(){
        return free_yn.equals("Y") ? true : false; }

		public boolean needStaffPicksPopup(){
			return staff_pick_popup_yn.equals("Y") ? true : false;
		}
	}

	public class NoticePopup{
		public String id;
		public String title;
		public String description;
		public String post_date;
	}

	/**
	 * all must already be set, or this throws. Each call builds new free and paid lists and sets
	 * their totals as counts; for example, 3 free items out of 5 give totals "3" and "2". The
	 * split happens before sorting, so free and paid keep the parsed order.
	 */
	public void init(){
		free = new ListAll();
		paid = new ListAll();

		for(Items iter: all.item){
			if(iter.isFree()){
				free.item.add(iter);
			}
			else{
				paid.item.add(iter);
			}
		}
		free.total = String.valueOf(free.item.size());
		paid.total = String.valueOf(paid.item.size());

	    Collections.sort(all.item, new Comparator<Items>(){
	    	@Override
	        public int compare(Items a, Items b){
		    	// Names equal apart from case fall back to case-sensitive compareTo, so "ABC"
		    	// sorts before "abc" and the order stays fixed.
		    	int res = String.CASE_INSENSITIVE_ORDER.compare(a.game_name, b.game_name);
			      if (res == 0) {
			      	res = a.game_name.compareTo(b.game_name);
			      }
			      return res;//For Ascending order.
	        }
	     });
	}
}
