/*
 * Adds left spacing to the items of a staff-picks RecyclerView. The first item gets only the left
 * margin; every other item gets the left and right margins added together. For example, margins of
 * 10 and 5 give offsets of 10, then 15 for each later item.
 */
package game.sec.com.launcher.ui;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import game.sec.com.launcher.R;

public class StaffPicksItemDecoration extends RecyclerView.ItemDecoration {

    StaffPicksItemDecoration() {
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {

        // The dimensions are read again on every call, and only outRect.left is ever set.
        int parent_magin_left = (int) parent.getContext().getResources().getDimension(R.dimen.contents_area_staffpicks_common_itemarea_margin_left);
        int parent_magin_right = (int) parent.getContext().getResources().getDimension(R.dimen.contents_area_staffpicks_common_itemarea_margin_right);

        if (parent.getChildPosition(view) == 0) {
            outRect.left = parent_magin_left;
        } else {
            outRect.left = parent_magin_left + parent_magin_right;
        }
    }
}
