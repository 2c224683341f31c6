/*
 * Extends ItemData with the layout values a staff-pick entry needs: item width, scroll flags,
 * scroll range and page number. It can also keep the parsed JsonIntroData.Items it came from. The
 * second constructor copies the shared fields from that object into ItemData and stores the object
 * itself. The first constructor leaves the stored object null and the layout values at zero and
 * false.
 */
package com.sec.game.vgamepad.common.model;

public class StaffPicksItemData extends ItemData {

    private JsonIntroData.Items jsonItems;

    private int itemWidth;
    
    public void setItemWidth(int itemWidth) {
      this.itemWidth = itemWidth;
    }
    
    public int getItemWidth() {
      return itemWidth;
    }

    
    private boolean scroll_to_left;
    public boolean isScroll_to_left() { return scroll_to_left; }
    public void setScroll_to_left(boolean scroll_to_left) { this.scroll_to_left = scroll_to_left; }

    private boolean scroll_to_right;
    public boolean isScroll_to_right() { return scroll_to_right; }
    public void setScroll_to_right(boolean scroll_to_right) { this.scroll_to_right = scroll_to_right; }
    
    private int scroll_range;
    public int getScroll_range() { return scroll_range; }
    public void setScroll_range(int scroll_range) { this.scroll_range = scroll_range; }

    private int pageNum;
    public int getPageNum() { return pageNum; }
    public void setPageNum(int pageNum) { this.pageNum = pageNum; }

    public  JsonIntroData.Items getJsonItems() { return jsonItems; }

    public StaffPicksItemData(String pkg_name, String game_name,
            String store_type, String store_link, String icon_image,
            String download_cnt, String free_yn, String controller_type) {
        super(pkg_name, game_name, store_type, store_link, icon_image,
                download_cnt, free_yn, controller_type);
    }
    
    /**
     * items must not be null, because its fields are read while the parent is constructed.
     */
    public StaffPicksItemData(JsonIntroData.Items items,  int itemWidth,
    		boolean scroll_to_left, boolean scroll_to_right, int scroll_range, int pageNum) {
      super(items.pkg_name, items.game_name, items.store_type, items.store_link, items.icon_image,
              items.download_cnt, items.free_yn, items.controller_type);
       setItemWidth(itemWidth);
       setScroll_to_left(scroll_to_left);
       setScroll_to_right(scroll_to_right);
       setScroll_range(scroll_range);
       setPageNum(pageNum);

       // Keeps a reference to the same object, so later changes to its fields, such as
       // isInstalled, show through getJsonItems.
       jsonItems = items;
    }
}
