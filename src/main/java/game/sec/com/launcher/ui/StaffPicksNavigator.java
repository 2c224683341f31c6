/*
 * Lays out the staff-pick items as a horizontal carousel in a RecyclerView, groups them into
 * screen-wide pages, slides the visible items on and off screen, and moves focus on flicks. A list
 * must be set with setStaffpicksDataList before init runs. init first computes each item's frame
 * width, page number and scroll flags, then builds the adapter and waits for the first layout pass
 * before scrolling, animating in and focusing. The inLayoutLoaded flag keeps requestFocus inert
 * until that pass has run. Enter and leave slides report their start and finish to the animation
 * listener, and the end of the last visible item's slide runs the caller's action.
 */
package game.sec.com.launcher.ui;

import android.content.res.Resources;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import com.sec.game.vgamepad.common.model.JsonIntroData;
import com.sec.game.vgamepad.common.model.StaffPicksItemData;
import com.sec.game.vgamepad.common.util.AnimationUtil;

import game.sec.com.launcher.R;
import game.sec.com.launcher.data.NewStaffpicksAdapter;
import game.sec.com.launcher.test.ContentsArea;
import game.sec.com.launcher.util.Calc;

import java.util.ArrayList;
import java.util.List;

public class StaffPicksNavigator {
    CustomRecyclerView staffpicksRecyclerView;
    NewStaffpicksAdapter staffpicksAdapter;
    private List<JsonIntroData.Items> staffpicksDataList;
    /**
     * Set from the data list in initStaffPicksDataInfo; it stays 0 until init has run.
     */
    public int staffpicksDataCount;
    private ArrayList<StaffPicksItemData> staffpicksItemDataArrayList;

    /**
     * Sum of the frame widths only, without margins; the first layout pass scrolls by it to reach
     * the tail.
     */
    private int scrollWidth;
    /**
     * Running width already used on the current page, starting at one left margin; each item
     * stores the value current when it was built.
     */
    private int scrollRangePerPage;

    private boolean scrollToLeft;
    private boolean scrollToRight;
    private int pageNum;
    private int lastPageNum;

    ContentsArea.OnContentAnimationListener onContentAnimationListener;
    private ContentsArea.OnContentFocusListener onContentFocusListener;

    private StaffPicksItemDecoration staffPicksItemDecoration;

    /**
     * Index of the last item, or -1 for an empty list, which also makes the first layout pass
     * start from index -1 when the head is not requested.
     */
    private int staffpicksLastIndex;
    /**
     * False from the start of init until the first layout pass has run.
     */
    private boolean inLayoutLoaded;

    public StaffPicksNavigator(View staffpicksListView, ContentsArea.OnContentFocusListener onContentFocusListener, ContentsArea.OnContentAnimationListener onContentAnimationListener) {
        this.staffpicksRecyclerView = (CustomRecyclerView)staffpicksListView.findViewById(R.id.content_area_staffpicks_recyclerview);
        this.onContentFocusListener = onContentFocusListener;
        this.onContentAnimationListener = onContentAnimationListener;
    }

    public void setStaffpicksDataList(List<JsonIntroData.Items> list) {
        staffpicksDataList = list;
    }

    /**
     * Throws if no data list was set, since the size is read without a null check.
     */
    private void initStaffPicksDataInfo() {
        staffpicksDataCount = staffpicksDataList.size();
        staffpicksLastIndex = staffpicksDataCount - 1;

        int case1 = staffpicksRecyclerView.getResources().getDimensionPixelSize(R.dimen.contents_area_staffpicks_case1_frame_width);
        int case2 = staffpicksRecyclerView.getResources().getDimensionPixelSize(R.dimen.contents_area_staffpicks_case2_frame_width);

        int itemAreaMarinLeft = (int) staffpicksRecyclerView.getResources().getDimension(R.dimen.contents_area_staffpicks_common_itemarea_margin_left);
        int itemAreaMarinRight = (int) staffpicksRecyclerView.getResources().getDimension(R.dimen.contents_area_staffpicks_common_itemarea_margin_right);

        scrollWidth = 0;

        pageNum = 0;
        scrollRangePerPage = itemAreaMarinLeft;

        staffpicksItemDataArrayList = new ArrayList<StaffPicksItemData>();

        Resources res = staffpicksRecyclerView.getContext().getResources();
        DisplayMetrics metrics = res.getDisplayMetrics();

        for (int i = 0; i < staffpicksDataCount; i++) {

            // Reset on every item, so only an item that opens a new page ever carries
            // scrollToRight.
            scrollToLeft = false;
            scrollToRight = false;

            JsonIntroData.Items staffpicksDataItem = staffpicksDataList.get(i);
            // The width text must parse as an integer or parseInt throws; a type other than 1 or 2
            // keeps the case1 width.
            int type = Calc.getStaffpicksType(Integer.parseInt(staffpicksDataItem.staff_pick_image_width));
            int frameWidth = case1;
            switch (type) {
                case 1:
                    frameWidth = case1;
                    break;
                case 2:
                    frameWidth = case2;
                    break;
            }

            scrollWidth += frameWidth;

            StaffPicksItemData staffpicksItemData = null;
            // An item that no longer fits on the screen starts a new page
            if (scrollRangePerPage + frameWidth + itemAreaMarinLeft + itemAreaMarinRight > metrics.widthPixels) {
                // Example with a 1920 px screen, 40 px margins on each side and 500 px frames:
                // ranges go 40, 620, 1200, 1780; the fourth item needs 1780 + 580 = 2360 > 1920,
                // so it opens page 1 and the range restarts at 580.
                pageNum++;
                scrollToRight = true;
                // The item before a page break is marked to scroll left, pairing with
                // scrollToRight on the item that follows it.
                staffpicksItemDataArrayList.get(i-1).setScroll_to_left(true);
                // Unlike the else branch, this stores the range of the previous page, before it is
                // reset below.
                staffpicksItemData = new StaffPicksItemData(staffpicksDataItem, frameWidth, scrollToLeft, scrollToRight, scrollRangePerPage, pageNum);
                scrollRangePerPage = itemAreaMarinLeft+itemAreaMarinRight + frameWidth;
            } else {
                scrollRangePerPage += itemAreaMarinLeft+itemAreaMarinRight + frameWidth;
                staffpicksItemData = new StaffPicksItemData(staffpicksDataItem, frameWidth, scrollToLeft, scrollToRight, scrollRangePerPage, pageNum);
            }
            staffpicksItemDataArrayList.add(staffpicksItemData);
        }

        // Passed to the adapter as the number of the last page.
        lastPageNum = pageNum;
    }

    /**
     * Data info must be rebuilt before the adapter, since the adapter receives the item list and
     * last page number computed there.
     */
    public void init(boolean needFocus, boolean needStartFromHead, boolean needStartFromRight, boolean isStartApp) {
        inLayoutLoaded = false;
        initStaffPicksDataInfo();
        initStaffPicksAdapterWithAnimation(needFocus, needStartFromHead, needStartFromRight, isStartApp);
    }

    /**
     * Does nothing until the first layout pass after init has run; after that it focuses the item
     * at the adapter's current position.
     */
    public void requestFocus() {
        if (inLayoutLoaded && staffpicksAdapter != null) {
            staffpicksRecyclerView.findViewHolderForAdapterPosition(staffpicksAdapter.getCurrentPos()).itemView.requestFocus();
        }
    }

    private void initStaffPicksAdapterWithAnimation(final boolean needFocus, final boolean needStartFromHead, final boolean needStartFromRight, final boolean isStartApp) {
        // Each init makes a new layout manager and adapter, so focus and scroll positions start
        // fresh.
        LinearLayoutManager staffpicksLayoutManager = new LinearLayoutManager(staffpicksRecyclerView.getContext(), LinearLayoutManager.HORIZONTAL, false);
        staffpicksRecyclerView.setLayoutManager(staffpicksLayoutManager);
        staffpicksAdapter = new NewStaffpicksAdapter(staffpicksItemDataArrayList, staffpicksRecyclerView.getContext(), onContentFocusListener, lastPageNum);
        staffpicksRecyclerView.setAdapter(staffpicksAdapter);

        if (staffPicksItemDecoration == null) {
            staffPicksItemDecoration = new StaffPicksItemDecoration();
        }

        // Removing before adding keeps repeated init calls from stacking the same decoration more
        // than once.
        staffpicksRecyclerView.removeItemDecoration(staffPicksItemDecoration);
        staffpicksRecyclerView.addItemDecoration(staffPicksItemDecoration);

        View.OnLayoutChangeListener onListener = new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // One-shot listener: it removes itself so later layout changes do not scroll or
                // animate again.
                staffpicksRecyclerView.removeOnLayoutChangeListener(this);
                final int contentIndex = needStartFromHead ? 0 : staffpicksLastIndex;
                // Starting from the tail: scroll to the end of the list first
                if (!needStartFromHead && staffpicksLastIndex > 0) {
                    // The scroll asks for the total frame width; the layout manager stops at the
                    // end of the list, so this lands on the last page.
                    staffpicksRecyclerView.scrollBy(scrollWidth, 0);
                }

                // Set before the slide starts, so requestFocus works while items are still moving.
                inLayoutLoaded = true;
                startContentPageInitializeAnimation(needStartFromRight, new Runnable() {
                    @Override
                    public void run() {
                        if (needFocus) {
                            staffpicksRecyclerView.findViewHolderForAdapterPosition(contentIndex).itemView.requestFocus();
                        }
                    }
                }, isStartApp, needFocus);
            }
        };
        staffpicksRecyclerView.addOnLayoutChangeListener(onListener);
    }

    /**
     * Announces the leave at once, then waits one focus-animation duration before sliding; the
     * Handler posts to the looper of the calling thread.
     */
    public void leaveContentPageAnimation(final boolean needLeaveToRight, final Runnable finalAction) {
        if (onContentAnimationListener != null) {
            onContentAnimationListener.onContentPageLeaveStarted();
        }

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                startLeaveContentPageAnimation(needLeaveToRight, finalAction);
            }
        }, staffpicksRecyclerView.getResources().getInteger(R.integer.contents_area_content_focus_animation_duration));
    }

    private void startLeaveContentPageAnimation(final boolean needLeaveToRight, final Runnable finalAction) {
        Animation.AnimationListener animationListener = new AnimationUtil.SimpleAnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                finalAction.run();
                if (onContentAnimationListener != null) {
                    onContentAnimationListener.onContentPageLeaveFinished();
                }
            }
        };

        // Visible positions come from the current layout, so only items now on screen slide out.
        final int firstVisibleItemPos = ((LinearLayoutManager) staffpicksRecyclerView.getLayoutManager()).findFirstVisibleItemPosition();
        final int lastVisibleItemPos = ((LinearLayoutManager) staffpicksRecyclerView.getLayoutManager()).findLastVisibleItemPosition();
        // With no item laid out (position -1) nothing slides, and the leave ends at once.
        if (firstVisibleItemPos == -1) {
            animationListener.onAnimationEnd(null);
            return;
        }
        Resources resources = staffpicksRecyclerView.getResources();
        for (int i = firstVisibleItemPos; i <= lastVisibleItemPos; i++) {
            final RecyclerView.ViewHolder v = staffpicksRecyclerView.findViewHolderForAdapterPosition(i);
            int start = (int) v.itemView.getX();
            // Distance to the target x: the list's right edge, or one item width plus the left
            // margin past the left edge. Example leaving left: an item at x = 300, 500 px wide,
            // with a 40 px margin, targets -540, so d = -840.
            int d = (needLeaveToRight ? staffpicksRecyclerView.getWidth() : -(v.itemView.getWidth() + resources.getDimensionPixelSize(R.dimen.contents_area_staffpicks_common_itemarea_margin_left))) - start;
            final int finalStart = start;
            final int finalD = d;
            Animation animation = new Animation() {
                @Override
                protected void applyTransformation(float interpolatedTime, Transformation t) {
                    // At interpolatedTime 1 the item sits at start + d, which is the off-screen
                    // target.
                    int next = finalStart + (int) (finalD * interpolatedTime);
                    v.itemView.setX(next);
                }
            };

            int duration = resources.getInteger(R.integer.contents_area_content_focus_animation_duration);
            animation.setDuration(duration);
            // Every slide uses the same duration, so the listener on the last visible item fires
            // once, when the group ends.
            if (i == lastVisibleItemPos)
                animation.setAnimationListener(animationListener);
            v.itemView.startAnimation(animation);
        }
    }

    /**
     * Mirror of the leave slide: each visible item starts off screen and moves back to the x it
     * already has.
     */
    private void startContentPageInitializeAnimation(final boolean needStartFromRight, final Runnable finalAction, final boolean isStartApp, final boolean needFocus) {
        if (onContentAnimationListener != null) {
            onContentAnimationListener.onContentPageTransitionStarted();
        }

        Animation.AnimationListener animationListener = new AnimationUtil.SimpleAnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                finalAction.run();
                if (onContentAnimationListener != null) {
                    onContentAnimationListener.onContentPageTransitionFinished();
                }
            }
        };

        int firstVisibleItemPos = ((LinearLayoutManager) staffpicksRecyclerView.getLayoutManager()).findFirstVisibleItemPosition();
        // On app start, or when nothing is laid out, no slide runs: item 0 takes focus if needed
        // and the transition ends at once, without running finalAction.
        if(!isStartApp && firstVisibleItemPos != -1) {
            if(!needStartFromRight) {
                // Entering from the left skips a partly shown leading item, which is then left
                // where it is.
                firstVisibleItemPos =((LinearLayoutManager) staffpicksRecyclerView.getLayoutManager()).findFirstCompletelyVisibleItemPosition();
            }
            final int lastVisibleItemPos = ((LinearLayoutManager) staffpicksRecyclerView.getLayoutManager()).findLastVisibleItemPosition();
            Resources resources = staffpicksRecyclerView.getResources();
            for (int i = firstVisibleItemPos; i <= lastVisibleItemPos; i++) {
                final RecyclerView.ViewHolder v = staffpicksRecyclerView.findViewHolderForAdapterPosition(i);
                if(v != null) {
                    int start = needStartFromRight ? staffpicksRecyclerView.getWidth() : -(v.itemView.getWidth() + resources.getDimensionPixelSize(R.dimen.contents_area_staffpicks_common_itemarea_margin_left));
                    // Example entering from the right with a 1920 px wide list: an item at x = 600
                    // starts at 1920 and moves by d = -1320.
                    int d = (int) v.itemView.getX() - start;
                    final int finalStart = start;
                    final int finalD = d;
                    Animation animation = new Animation() {
                        @Override
                        protected void applyTransformation(float interpolatedTime, Transformation t) {
                            int next = finalStart + (int) (finalD * interpolatedTime);
                            v.itemView.setX(next);
                        }
                    };

                    int duration = resources.getInteger(R.integer.contents_area_content_focus_animation_duration);
                    animation.setDuration(duration);
                    if (i == lastVisibleItemPos)
                        animation.setAnimationListener(animationListener);
                    v.itemView.startAnimation(animation);
                }
            }
        } else {
            RecyclerView.ViewHolder v = staffpicksRecyclerView.findViewHolderForAdapterPosition(0);
            if (needFocus && v != null)
                v.itemView.requestFocus();
            if (onContentAnimationListener != null) {
                onContentAnimationListener.onContentPageTransitionFinished();
            }
        }
    }

    /**
     * Ignored while the list is scrolling or while the adapter reports a touch-driven run, so a
     * flick cannot stack on motion already in progress.
     */
    public void onFlick(boolean toLeft) {
        if (staffpicksRecyclerView == null
                || staffpicksRecyclerView.getScrollState() != RecyclerView.SCROLL_STATE_IDLE) {
            return;
        }

        if (staffpicksAdapter == null || staffpicksAdapter.isRunningByTouch())
            return;
        int pos = staffpicksAdapter.getCurrentPos();

        int newPos = 0;
        if (toLeft) {
            // At the last item the flick is passed on as a D-pad right press, so the list's own
            // key handling decides what happens.
            if (pos == staffpicksLastIndex) {
                staffpicksRecyclerView.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
                return;
            }
            // Flicking left moves focus forward to the last visible item, even when it is only
            // partly shown.
            newPos = ((LinearLayoutManager) staffpicksRecyclerView.getLayoutManager()).findLastVisibleItemPosition();

        } else {
            if (pos == 0) {
                staffpicksRecyclerView.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT));
                return;
            }

            // Moves focus back to the item just before the first fully shown one: with items 4 to
            // 6 fully shown, focus goes to 3.
            newPos = ((LinearLayoutManager) staffpicksRecyclerView.getLayoutManager()).findFirstCompletelyVisibleItemPosition();
            if (newPos < 0) {
                // No item is fully visible (-1), so the first partly visible one is used instead.
                newPos = ((LinearLayoutManager) staffpicksRecyclerView.getLayoutManager()).findFirstVisibleItemPosition();
            } else if (newPos > 0 ){
                newPos--;
            }
        }
        RecyclerView.ViewHolder viewHolder = staffpicksRecyclerView.findViewHolderForAdapterPosition(newPos);
        // The holder is null when that position has no bound view, and then focus stays where it
        // is.
        if (viewHolder != null) {
            viewHolder.itemView.requestFocus();
        }
    }
}
