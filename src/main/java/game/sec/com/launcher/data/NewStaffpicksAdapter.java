/*
 * Shows staff-pick store items in a horizontal list, loading each picture with Picasso and
 * animating a frame, background and lift as items gain or lose focus. Focus changes keep the
 * previous and current positions, use them to scroll the list by item-specific distances, and
 * report focus to the ContentsArea listener. D-pad presses at either end are reported as overflow
 * instead of moving focus. A click starts a timer that later reports a click for the focused item,
 * and until then further keys, touches and clicks are blocked. onBindViewHolder relies on
 * onCreateViewHolder having saved the parent, which it casts to CustomRecyclerView.
 */
package game.sec.com.launcher.data;

import android.animation.Animator;
import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sec.game.vgamepad.common.model.StaffPicksItemData;
import com.squareup.picasso.Picasso;

import game.sec.com.launcher.R;
import game.sec.com.launcher.test.ContentsArea;
import game.sec.com.launcher.ui.CustomRecyclerView;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class NewStaffpicksAdapter extends RecyclerView.Adapter<NewStaffpicksAdapter.ViewHolder> {

    /**
     * Fetched on the first bind from the saved parent. The click handler uses it to find the last
     * visible item.
     */
    LinearLayoutManager mLinearLayoutManager;
    /**
     * The parent passed to the most recent onCreateViewHolder call. It is used for scrolling on
     * focus and for the list width when sizing the last item.
     */
    ViewGroup mViewGroup;
    Context mContext;
    /**
     * Position of the item that last gained focus. The click timer reports this position rather
     * than the clicked holder's, and the key handler compares it with the list ends.
     */
    int currentPos;
    /**
     * Position of the item that last lost focus, starting at 0. It is compared with a newly
     * focused position to tell whether focus moved right or left.
     */
    int prePos;
    /**
     * Page number whose items share the final screen. Only the last item's right margin uses it.
     */
    int lastPageNum;
    /**
     * Position recorded when a touch is released, or -1 when none is recorded.
     */
    int touchedPos;
    ArrayList<StaffPicksItemData> staffpicksDataList;
    ContentsArea.OnContentFocusListener onContentFocusListener;
    Animation.AnimationListener touchAnimListener;
    /**
     * True from an accepted click until its timer fires. While set, D-pad key downs and touches on
     * items are consumed, and clicks are ignored.
     */
    private volatile boolean isRunningByTouch;

    public boolean isRunningByTouch() {
        return isRunningByTouch;
    }

    public NewStaffpicksAdapter(ArrayList<StaffPicksItemData> _staffpicksDataList, Context _context
            , ContentsArea.OnContentFocusListener _onContentFocusListener, int _lastPageNum) {
        this.mContext = _context;
        staffpicksDataList = _staffpicksDataList;
        onContentFocusListener = _onContentFocusListener;
        lastPageNum = _lastPageNum;
        touchedPos = -1;
        isRunningByTouch = false;
        initAnimation();
    }

    /**
     * Builds a listener whose end callback reports a click for the recorded touched item, if any,
     * and then clears the record back to -1.
     */
    private void initAnimation() {
        touchAnimListener = new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }
            @Override
            public void onAnimationEnd(Animation animation) {
                if (touchedPos > -1) {
                    onContentFocusListener.onContentClicked(ContentsArea.ContentsAreaType.STORE_STAFF_PICKS, staffpicksDataList.get(touchedPos).getJsonItems(), false);
                    touchedPos = -1;
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        };
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView tvTitle;
        public ImageView imgViewIcon;
        public ImageView imgItemBg;
        public RelativeLayout relItemImg;
        public RelativeLayout relItemArea;
        public RelativeLayout relItemFocusArea;
        /**
         * Adapter position from the latest bind. The listeners set in onBindViewHolder read it
         * when an event arrives, so a reused holder reports its current item.
         */
        public int pos;

        public ViewHolder(View itemLayoutView) {
            super(itemLayoutView);

            imgViewIcon = (ImageView) itemLayoutView.findViewById(R.id.item_icon);
            imgItemBg = (ImageView) itemLayoutView.findViewById(R.id.item_imgbg);
            relItemImg = (RelativeLayout) itemLayoutView.findViewById(R.id.rel_img_layout);
            relItemArea = (RelativeLayout) itemLayoutView.findViewById(R.id.rel_outer_layout);
            relItemFocusArea = (RelativeLayout) itemLayoutView.findViewById(R.id.content_area_staffpicks_focus_frame);
            tvTitle = (TextView) itemLayoutView.findViewById(R.id.content_area_staffpicks_focus_title);

            itemView.setId(pos);
            // Places the pivot 50 pixels from the item's left edge.
            itemView.setPivotX(50);
        }
    }

    public int getCurrentPos() {
        return this.currentPos;
    }

    @Override
    public NewStaffpicksAdapter.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                     int viewType) {
        // Saved so that bind can reach the layout manager and the focus code can scroll the list.
        this.mViewGroup = parent;
        View itemLayoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.staffpicks_item_view, null);

        ViewHolder viewHolder = new ViewHolder(itemLayoutView);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, final int position) {
        if (mLinearLayoutManager == null) {
            mLinearLayoutManager = (LinearLayoutManager) ((CustomRecyclerView) mViewGroup).getLayoutManager();
        }
        viewHolder.pos = position;

        // Holders are reused, so each bind hides the frame and background again and applies this
        // item's width.
        initItemLayout(viewHolder, staffpicksDataList.get(viewHolder.pos).getItemWidth(), false);
        viewHolder.tvTitle.setText(this.staffpicksDataList.get(position).getJsonItems().game_name);
        // Uses the staff pick image when the item has one, otherwise falls back to the icon image.
        if (this.staffpicksDataList.get(position).getJsonItems().staff_pick_image == null) {
            Picasso.with(mContext).load(staffpicksDataList.get(position).getJsonItems().icon_image).into(viewHolder.imgViewIcon);
        } else {
            Picasso.with(mContext).load(staffpicksDataList.get(position).getJsonItems().staff_pick_image).into(viewHolder.imgViewIcon);
        }

        viewHolder.imgViewIcon.setOnKeyListener(new View.OnKeyListener() {
            private boolean isDpad(int keyCode) {
                switch (keyCode) {
                    case KeyEvent.KEYCODE_DPAD_DOWN:
                    case KeyEvent.KEYCODE_DPAD_UP:
                    case KeyEvent.KEYCODE_DPAD_LEFT:
                    case KeyEvent.KEYCODE_DPAD_RIGHT:
                        return true;
                    default:
                        return false;
                }
            }

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only D-pad key downs are examined. Other keys and key ups return false and get
                // default handling.
                if (isDpad(keyCode) && event.getAction() == KeyEvent.ACTION_DOWN) {
                    // Consuming keys while a click is pending keeps focus, and so currentPos, on
                    // the clicked item until the timer reports it.
                    if (isRunningByTouch) {
                        return true;
                    }

                    switch (keyCode) {
                        case KeyEvent.KEYCODE_DPAD_LEFT:
                            // At the first item a left press is consumed and reported as overflow
                            // with false, so the default focus search does not run.
                            if (currentPos == 0) {
                                if (onContentFocusListener != null) {
                                    onContentFocusListener.onContentFocusOverflowing(false);
                                }
                                return true;
                            }
                            break;
                        case KeyEvent.KEYCODE_DPAD_RIGHT:
                            // Likewise a right press on the last item, for example index 9 of 10,
                            // is consumed and reported with true.
                            if (currentPos == staffpicksDataList.size() - 1) {
                                if (onContentFocusListener != null) {
                                    onContentFocusListener.onContentFocusOverflowing(true);
                                }
                                return true;
                            }
                            break;
                    }
                }
                return false;
            }
        });

        viewHolder.imgViewIcon.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning true swallows the entire touch while a click is pending, so it cannot
                // produce a click.
                if (isRunningByTouch) {
                    return true;
                }
                // On release the view asks for focus, which, if granted, runs the focus listener
                // and moves currentPos here. Returning false still lets the view handle the touch
                // as a click.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    v.requestFocus();
                    touchedPos = viewHolder.pos;
                    return false;
                } else {
                    return false;
                }
            }
        });

        viewHolder.imgViewIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An item that is already opening takes no second click.
                if (isRunningByTouch) {
                    return;
                }
                // The last visible item that still has to scroll into place is not opened yet
                if (staffpicksDataList.get(viewHolder.pos).isScroll_to_right()) {
                    if (viewHolder.pos == mLinearLayoutManager.findLastVisibleItemPosition()) {
                        if (viewHolder.itemView.getX() > 0) {
                            return;
                        }
                    }
                }

                // Without a listener the click does nothing and the flag stays false.
                if (onContentFocusListener != null) {
                    // The flag is set before scheduling, so keys, touches and clicks arriving
                    // during the delay are consumed.
                    isRunningByTouch = true;
                    final Timer timer = new Timer();
                    // After the item focus animation duration in milliseconds, the task reports
                    // the item at currentPos and clears the flag. It runs on the Timer's own
                    // thread, and the volatile field lets the UI thread see the cleared flag.
                    // Cancelling the timer ends that thread after the single run.
                    timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            onContentFocusListener.onContentClicked(ContentsArea.ContentsAreaType.STORE_STAFF_PICKS, staffpicksDataList.get(currentPos).getJsonItems(), false);
                            isRunningByTouch = false;
                            timer.cancel();
                        }
                    }, mContext.getResources().getInteger(R.integer.contents_area_staffpicks_item_focus_animation_duration));
                }
            }
        });

        viewHolder.imgViewIcon.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                AnimationSet animationSet = new AnimationSet(true);
                animationSet.setInterpolator(new AccelerateDecelerateInterpolator());
                animationSet.setFillAfter(true);
                if (hasFocus) {
                    // Raises the focused item above its neighbours so that its lift and frame draw
                    // on top.
                    viewHolder.itemView.setTranslationZ(10);
                    viewHolder.imgItemBg.setBackground(mContext.getDrawable(R.drawable.staffpicks_line_focus_01));

                    if( mViewGroup != null ){
                        CustomRecyclerView mRecyclerView = (CustomRecyclerView) mViewGroup;
                        StaffPicksItemData staffpicksItem = staffpicksDataList.get(viewHolder.pos);
                        // Focus moving right scrolls only for items marked to scroll right, by the
                        // item's x minus the left margin. With x=900 and a margin of 60 the list
                        // scrolls 840 pixels, leaving the item at the margin.
                        if (prePos < viewHolder.pos) {
                            if (staffpicksItem.isScroll_to_right()) {
                                int moveInt = (int) viewHolder.itemView.getX() - (int) mContext.getResources().getDimension(R.dimen.contents_area_staffpicks_common_itemarea_margin_left);
                                mRecyclerView.smoothScrollBy(moveInt, 0);
                            }
                        } else if (prePos > viewHolder.pos) {
                            // Focus moving left scrolls back by the item's stored scroll range,
                            // and items on page 0 first add the left margin. A margin of 60 and a
                            // range of 900 give -840 on page 0 and -900 elsewhere.
                            if (staffpicksItem.isScroll_to_left()) {
                                int moveInt = 0;
                                if (staffpicksItem.getPageNum() == 0) {
                                    moveInt = (int) mContext.getResources().getDimension(R.dimen.contents_area_staffpicks_common_itemarea_margin_left);
                                }
                                moveInt = moveInt - staffpicksItem.getScroll_range();
                                mRecyclerView.smoothScrollBy(moveInt, 0);
                            }
                        }
                    }

                    // currentPos is updated only after the scroll decision, which needs prePos to
                    // have been set by the old item losing focus.
                    currentPos = viewHolder.pos;
                    if (onContentFocusListener != null) {
                        onContentFocusListener.onContentFocused(currentPos);
                    }

                    // The frame waits one content focus duration before fading in over another.
                    viewHolder.relItemFocusArea.animate()
                            .alpha(1)
                            .setStartDelay(mContext.getResources().getInteger(R.integer.contents_area_content_focus_animation_duration))
                            .setDuration(mContext.getResources().getInteger(R.integer.contents_area_content_focus_animation_duration))
                            .start();

                    viewHolder.imgItemBg.animate()
                            .alpha(1)
                            .setDuration(mContext.getResources().getInteger(R.integer.contents_area_staffpicks_item_focus_animation_duration))
                            .start();
                    // Lifts the item area by the vertical translate dimension. The start and
                    // cancel callbacks both apply the focused background and top drawable, so an
                    // interrupted lift still leaves the focused look.
                    viewHolder.relItemArea.animate()
                            .setDuration(mContext.getResources().getInteger(R.integer.contents_area_staffpicks_item_focus_animation_duration))
                            .translationY(-1 * mContext.getResources().getDimensionPixelSize(R.dimen.contents_area_staffpicks_common_itemarea_translate_yertical))
                            .setInterpolator(new AccelerateDecelerateInterpolator())
                            .setListener(new Animator.AnimatorListener() {
                                @Override
                                public void onAnimationStart(Animator animation) {
                                    viewHolder.imgItemBg.setAlpha(1);
                                    viewHolder.relItemImg.setBackground(mContext.getDrawable(R.drawable.staffpicks_top_focus_01));
                                }

                                @Override
                                public void onAnimationEnd(Animator animation) {
                                }

                                @Override
                                public void onAnimationCancel(Animator animation) {
                                    viewHolder.imgItemBg.setAlpha(1);
                                    viewHolder.relItemImg.setBackground(mContext.getDrawable(R.drawable.staffpicks_top_focus_01));
                                }

                                @Override
                                public void onAnimationRepeat(Animator animation) {

                                }
                            })
                            .start();
                } else {
                    // Saving prePos here lets the next item that gains focus compare positions to
                    // choose the scroll direction.
                    viewHolder.imgItemBg.setBackground(mContext.getDrawable(R.drawable.staffpicks_line_focus_02));
                    viewHolder.itemView.setTranslationZ(0);
                    prePos = viewHolder.pos;
                    viewHolder.relItemFocusArea.animate()
                            .alpha(0)
                            .setDuration(mContext.getResources().getInteger(R.integer.contents_area_content_focus_animation_duration))
                            .start();
                    viewHolder.imgItemBg.animate()
                            .alpha(0)
                            .setDuration(mContext.getResources().getInteger(R.integer.contents_area_staffpicks_item_focus_animation_duration))
                            .start();
                    // Lowers the item area back to rest. The end and cancel callbacks both restore
                    // the unfocused look, so it is applied even if this animation is interrupted.
                    viewHolder.relItemArea.animate()
                            .translationY(0)
                            .setDuration(mContext.getResources().getInteger(R.integer.contents_area_staffpicks_item_focus_animation_duration))
                            .setInterpolator(new AccelerateDecelerateInterpolator())
                            .setListener(new Animator.AnimatorListener() {
                                @Override
                                public void onAnimationStart(Animator animation) {
                                }

                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    viewHolder.imgItemBg.setAlpha(0);
                                    viewHolder.relItemImg.setBackground(mContext.getDrawable(R.drawable.staffpicks_top_focus_02));
                                }

                                @Override
                                public void onAnimationCancel(Animator animation) {
                                    viewHolder.imgItemBg.setAlpha(0);
                                    viewHolder.relItemImg.setBackground(mContext.getDrawable(R.drawable.staffpicks_top_focus_02));
                                }

                                @Override
                                public void onAnimationRepeat(Animator animation) {

                                }
                            })
                            .start();
                }
            }
        });
    }

    /**
     * Resets the frame and background to transparent and sets the item area's width. Only the last
     * item gets a nonzero right margin, which fills whatever width the last page's items and their
     * margins leave.
     */
    public void initItemLayout(ViewHolder viewHolder, int _width, boolean _focusedLayout) {
        viewHolder.relItemFocusArea.setAlpha(0);
        viewHolder.imgItemBg.setAlpha(0);

        RelativeLayout.LayoutParams layoutItemArea = (RelativeLayout.LayoutParams) viewHolder.relItemArea.getLayoutParams();
        layoutItemArea.width = _width;

        if (viewHolder.pos == getItemCount() - 1) {
            int widthSum = 0;
            int cntLeftMarginLastPage = 0;
            for (StaffPicksItemData item : staffpicksDataList) {
                if (item.getPageNum() == lastPageNum) {
                    widthSum = widthSum + item.getItemWidth();
                    cntLeftMarginLastPage++;
                }
            }
            // Subtracts every last-page width, one left margin per item and one right margin per
            // gap between items. With a width of 1920, two items of 400, a left margin of 60 and a
            // right margin of 30, the result is 1920 - 800 - 120 - 30 = 970.
            layoutItemArea.rightMargin = mViewGroup.getWidth() - widthSum
                    - (int) (mContext.getResources().getDimension(R.dimen.contents_area_staffpicks_common_itemarea_margin_left) * cntLeftMarginLastPage)
                    - (int) (mContext.getResources().getDimension(R.dimen.contents_area_staffpicks_common_itemarea_margin_right) * (cntLeftMarginLastPage - 1));
        } else {
            layoutItemArea.rightMargin = 0;
        }
        viewHolder.relItemArea.setLayoutParams(layoutItemArea);
    }

    @Override
    public int getItemCount() {
        return staffpicksDataList.size();
    }

}
