/*
 * Shows one of three content views in a launcher screen: a no-game view, a paged horizontal game
 * list shared by the library and the store, or a staff-picks list. Each show method hides all
 * three views, records the new type in contentsAreaType and makes one view visible. Later calls
 * such as onFlick, startLeaveAnimation and requestFocusToCurrentContent switch on that stored type
 * to reach the matching navigator. The inner ContentNavigator recycles a fixed pool of slot views,
 * maps item indices to pages and slots, and runs the focus overlay, the page slides and key, touch
 * and click input, reporting through the two listener interfaces.
 */
package game.sec.com.launcher.test;

import android.content.res.Resources;
import android.os.Handler;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SoundEffectConstants;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.Interpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.Transformation;
import android.widget.ImageView;
import android.widget.TextView;

import com.sec.game.vgamepad.common.model.JsonIntroData;
import com.sec.game.vgamepad.common.util.AnimationUtil;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import game.sec.com.launcher.R;
import game.sec.com.launcher.ui.NogameNavigator;
import game.sec.com.launcher.ui.StaffPicksNavigator;

import java.io.File;
import java.util.List;

public class ContentsArea {

    /**
     * Tells which view the area is showing. NONE holds from construction until the first show
     * method runs. In that state getCurrentContentsAreaView returns null, and
     * requestFocusToCurrentContent and onFlick do nothing. startLeaveAnimation, though, falls into
     * its default branch and drives the content navigator.
     */
    public static enum ContentsAreaType {
        NONE,
        LIBRARY_NO_GAME,
        LIBRARY_MY_GAMES,
        STORE_STAFF_PICKS,
        STORE_OTHERS
    }

    /**
     * Taken from the root view in the constructor and read by the resource helpers below. It must
     * be assigned before the navigators are built, because ContentNavigator's constructor reads
     * the app size dimensions through getDimension.
     */
    private Resources resources;
    /**
     * Written by the show methods and read by every dispatching method, so it must always describe
     * the view that was last made visible.
     */
    private ContentsAreaType contentsAreaType = ContentsAreaType.NONE;
    private ContentNavigator contentNavigator;
    private StaffPicksNavigator staffPicksNavigator;
    private NogameNavigator nogameNavigator;
    /**
     * The three child views. hideAll sets all of them to GONE, and each show method then makes
     * exactly one VISIBLE.
     */
    private View nogameView;
    private View contentListView;
    private View staffpicksListView;

    public ContentsAreaType getContentsAreaType() {
        return contentsAreaType;
    }

    /**
     * Receives focus and selection events from the list. In ContentNavigator, onContentFocused
     * gets the item index, not the slot index. onContentFocusOverflowing(true) fires when moving
     * right from the last item or flicking forward on the last page, and false fires for the
     * mirror cases. onContentFocusLeftToUp fires on DPAD up when the remove button is not showing.
     */
    public interface OnContentFocusListener {
        void onContentClicked(ContentsAreaType contentsAreaType, JsonIntroData.Items content,
                              boolean isRemoveButtonShowing);
        void onContentFocused(int contentIndex);
        void onContentFocusOverflowing(boolean isFocusToRight);
        void onContentFocusLeftToUp();
    }

    /**
     * Brackets the list animations. The transition pair wraps both the slide-in started by init
     * and every page change. The leave pair wraps the slide-out started by startLeaveAnimation.
     * Each finished call is made from an animation end listener, after any postAction the caller
     * passed in has run.
     */
    public interface OnContentAnimationListener {

        void onContentPageTransitionStarted();

        void onContentPageTransitionFinished();

        void onContentPageLeaveStarted();

        void onContentPageLeaveFinished();
    }

    /**
     * The child lookups and the resources field are set before the navigator constructors run,
     * because those constructors read both. The listeners are passed straight through, and the
     * final hideAll leaves every view GONE while the type is still NONE.
     */
    public ContentsArea(View contentAreaView, OnContentFocusListener onContentFocusListener,
                        OnContentAnimationListener onContentAnimationListener) {
        nogameView = contentAreaView.findViewById(R.id.contents_area_nogame);
        contentListView = contentAreaView.findViewById(R.id.contents_area_content_list);
        staffpicksListView = contentAreaView.findViewById(R.id.contents_area_staffpicks_list);
        resources = contentAreaView.getResources();

        contentNavigator = new ContentNavigator(contentListView, onContentFocusListener, onContentAnimationListener);
        staffPicksNavigator = new StaffPicksNavigator(staffpicksListView, onContentFocusListener, onContentAnimationListener);
        nogameNavigator = new NogameNavigator(nogameView, onContentFocusListener);

        // Hide all
        hideAll();
    }

    /**
     * Thin wrappers over the stored Resources. getDimension converts the dimension to whole pixels
     * with getDimensionPixelSize, and the inner navigator calls these helpers directly as
     * outer-class methods.
     */
    private int getInteger(int resourceId) {
        return resources.getInteger(resourceId);
    }

    private int getDimension(int resourceId) {
        return resources.getDimensionPixelSize(resourceId);
    }

    private int getColor(int resourceId) {
        return resources.getColor(resourceId);
    }

    /**
     * Only swaps the visible view. The no-game navigator keeps its own state, and later flicks
     * reach it through onFlick.
     */
    public void showNoGame() {
        // Hide all
        hideAll();

        // Show no game view
        contentsAreaType = ContentsAreaType.LIBRARY_NO_GAME;
        nogameView.setVisibility(View.VISIBLE);
    }

    /**
     * Configures the shared ContentNavigator for the library: library backgrounds and focus
     * drawables, no rank badges, and removal enabled. Every setter must run before init, because
     * init builds the slots, the animations and the focus backgrounds from these fields.
     * isNeedFocus focuses the starting item once the slide-in ends. isStartFromHead starts at item
     * 0 rather than on the last item's page. isStartToRightAnimation makes the items slide in from
     * the right edge instead of from just past the left edge.
     */
    public void showMyGames(List<JsonIntroData.Items> contentDataList, boolean isNeedFocus,
                            boolean isStartFromHead, boolean isStartToRightAnimation) {
        // Hide all
        hideAll();

        contentsAreaType = ContentsAreaType.LIBRARY_MY_GAMES;

        // Initialize content navigator
        contentNavigator.setContentDataList(contentDataList);
        contentNavigator.setVisibleContentCountPerPage(
                getInteger(R.integer.contents_area_visible_content_count_per_page));
        contentNavigator.setFocusableContentCountPerPage(
                getInteger(R.integer.contents_area_focusable_content_count_per_page));
        contentNavigator.setPreparedContentLayoutCount(
                getInteger(R.integer.contents_area_prepared_content_layout_count));
        // The even and odd drawables alternate by item index, so neighbouring items differ.
        // Content.updateBackgroundArea applies them again whenever a slot is given a new index.
        contentNavigator.setBackgroundResId(
                R.drawable.library_bg_noraml_01,
                R.drawable.library_bg_noraml_02);
        // The normal background width is also the slot pitch. Page widths, slide distances and
        // padding shifts are all multiples of it.
        contentNavigator.setBackgroundWidth(
                getDimension(R.dimen.contents_area_content_background_normal_width),
                getDimension(R.dimen.contents_area_content_background_focused_width));
        // Ten sizes forming five normal and focused pairs: area width and height, image width and
        // height, and bottom margin. Content.onFocusChange animates each slot between these pairs
        // through ContentScaleAnimation.
        contentNavigator.setIconSize(
                getDimension(R.dimen.contents_area_content_icon_normal_width),
                getDimension(R.dimen.contents_area_content_icon_normal_height),
                getDimension(R.dimen.contents_area_content_icon_focused_width),
                getDimension(R.dimen.contents_area_content_icon_focused_height),
                getDimension(R.dimen.contents_area_content_icon_normal_image_width),
                getDimension(R.dimen.contents_area_content_icon_normal_image_height),
                getDimension(R.dimen.contents_area_content_icon_focused_image_width),
                getDimension(R.dimen.contents_area_content_icon_focused_image_height),
                getDimension(R.dimen.contents_area_content_icon_normal_margin_bottom),
                getDimension(R.dimen.contents_area_content_icon_focused_margin_bottom));
        // One duration drives focus moves, slot resizing, title slides and page slides. The delay
        // before a leave slide reads the same resource.
        contentNavigator.setFocusAnimationDuration(
                getInteger(R.integer.contents_area_content_focus_animation_duration));
        contentNavigator.setFocusDefaultLeftMargin(
                getDimension(R.dimen.contents_area_content_focus_margin_left));
        contentNavigator.setFocusFadingScaleTargetWidth(
                getDimension(R.dimen.contents_area_content_focus_fading_scale_target_width));
        // Drawables for the overlay's top foreground, top background and bottom background, in
        // that order. They are applied in initContentFocus.
        contentNavigator.setFocusResId(
                R.drawable.library_line_focus_01,
                R.drawable.library_top_focus,
                R.drawable.library_bottom_focus);
        // A color resource id, not a color. initContentFocus resolves it for the blinking top
        // layer.
        contentNavigator.setFocusBlinkColor(R.color.contents_area_content_focus_library_top_blink_color);
        contentNavigator.setFocusTitleWidth(
                getDimension(R.dimen.contents_area_content_focus_bottom_title_text_width));
        // Rank badges are off here, so Content.updateIconArea hides the badge view on every item.
        contentNavigator.setShowRankImage(false, 0, 0, 0);
        // Lets DPAD down on an item reveal the remove button. onContentClicked then reports
        // whether that button was showing.
        contentNavigator.setContentRemovable(true);
        // init runs after every setter above. setFocusTextColor only recolors the two title views,
        // so its position after init is not tied to init's work.
        contentNavigator.init(isNeedFocus, isStartFromHead, isStartToRightAnimation);
        contentNavigator.setFocusTextColor(
                R.color.contents_area_content_title_focused_text_color,
                R.color.contents_area_content_title_focused_text_shadow_color);

        // Show content list view
        contentListView.setVisibility(View.VISIBLE);
    }

    /**
     * Follows the same sequence as showMyGames, but with store drawables, no removal, and rank
     * badges on the first three items when isShowRankImage is true. STORE_OTHERS is routed through
     * the same navigator as the library type.
     */
    public void showStoreGames(List<JsonIntroData.Items> contentDataList, boolean isNeedFocus,
                               boolean isStartFromHead, boolean isStartToRightAnimation,
                               boolean isShowRankImage) {
        // Hide all
        hideAll();

        contentsAreaType = ContentsAreaType.STORE_OTHERS;

        // Initialize content navigator
        contentNavigator.setContentDataList(contentDataList);
        contentNavigator.setVisibleContentCountPerPage(
                getInteger(R.integer.contents_area_visible_content_count_per_page));
        contentNavigator.setFocusableContentCountPerPage(
                getInteger(R.integer.contents_area_focusable_content_count_per_page));
        contentNavigator.setPreparedContentLayoutCount(
                getInteger(R.integer.contents_area_prepared_content_layout_count));
        contentNavigator.setBackgroundResId(
                R.drawable.store_bg_noraml_01,
                R.drawable.store_bg_noraml_02);
        contentNavigator.setBackgroundWidth(
                getDimension(R.dimen.contents_area_content_background_normal_width),
                getDimension(R.dimen.contents_area_content_background_focused_width));
        contentNavigator.setIconSize(
                getDimension(R.dimen.contents_area_content_icon_normal_width),
                getDimension(R.dimen.contents_area_content_icon_normal_height),
                getDimension(R.dimen.contents_area_content_icon_focused_width),
                getDimension(R.dimen.contents_area_content_icon_focused_height),
                getDimension(R.dimen.contents_area_content_icon_normal_image_width),
                getDimension(R.dimen.contents_area_content_icon_normal_image_height),
                getDimension(R.dimen.contents_area_content_icon_focused_image_width),
                getDimension(R.dimen.contents_area_content_icon_focused_image_height),
                getDimension(R.dimen.contents_area_content_icon_normal_margin_bottom),
                getDimension(R.dimen.contents_area_content_icon_focused_margin_bottom));
        contentNavigator.setFocusAnimationDuration(
                getInteger(R.integer.contents_area_content_focus_animation_duration));
        contentNavigator.setFocusDefaultLeftMargin(
                getDimension(R.dimen.contents_area_content_focus_margin_left));
        contentNavigator.setFocusFadingScaleTargetWidth(
                getDimension(R.dimen.contents_area_content_focus_fading_scale_target_width));
        contentNavigator.setFocusResId(
                R.drawable.store_line_focus_01,
                R.drawable.store_top_focus,
                R.drawable.store_bottom_focus);
        contentNavigator.setFocusBlinkColor(R.color.contents_area_content_focus_store_top_blink_color);
        contentNavigator.setFocusTitleWidth(
                getDimension(R.dimen.contents_area_content_focus_bottom_title_text_width));
        // Badges depend on the item index, not the slot index. The first three items of the whole
        // list get ranks 1 to 3 on whichever page they appear.
        contentNavigator.setShowRankImage(isShowRankImage,
                R.drawable.store_tag_rank_1,
                R.drawable.store_tag_rank_2,
                R.drawable.store_tag_rank_3);
        // With removal off, DPAD down re-requests focus on the item and lets the key through,
        // instead of showing the remove button.
        contentNavigator.setContentRemovable(false);
        contentNavigator.init(isNeedFocus, isStartFromHead, isStartToRightAnimation);
        contentNavigator.setFocusTextColor(
                R.color.contents_area_content_staffpicks_text_color,
                R.color.contents_area_content_staffpicks_text_shadow_color);

        // Show content list view
        contentListView.setVisibility(View.VISIBLE);
    }

    /**
     * Hands the list to the staff-picks navigator, which has its own views and input handling.
     * isStartApp is passed through to that navigator's init.
     */
    public void showStaffPicks(List<JsonIntroData.Items> staffpicksDataList, boolean isNeedFocus,
                               boolean isStartFromHead, boolean isStartToRightAnimation, boolean isStartApp) {
        // Hide all
        hideAll();

        contentsAreaType = ContentsAreaType.STORE_STAFF_PICKS;

        // Initialize staff picks navigator
        staffPicksNavigator.setStaffpicksDataList(staffpicksDataList);
        staffPicksNavigator.init(isNeedFocus, isStartFromHead, isStartToRightAnimation, isStartApp);

        // Show list view
        staffpicksListView.setVisibility(View.VISIBLE);
    }

    /**
     * postAction runs once the current view has slid out. For the no-game view it runs at once.
     * For the navigators it runs at the end of their animation.
     */
    public void startLeaveAnimation(boolean isLeaveToRightAnimation, Runnable postAction) {
        switch (contentsAreaType) {
            case LIBRARY_NO_GAME:
                postAction.run();
                break;
            case STORE_STAFF_PICKS:
                staffPicksNavigator.leaveContentPageAnimation(isLeaveToRightAnimation, postAction);
                break;
            case LIBRARY_MY_GAMES:
            case STORE_OTHERS:
            default:
                contentNavigator.leaveContentPageInitializeAnimation(isLeaveToRightAnimation, postAction);
        }
    }

    /**
     * Reads the count kept by the staff-picks navigator for its last list.
     */
    public int getTotalStaffpicksCount() {
        return staffPicksNavigator.staffpicksDataCount;
    }

    /**
     * Reads the size stored at the last ContentNavigator init. It is 0 until showMyGames or
     * showStoreGames has run.
     */
    public int getTotalContentCount() {
        return contentNavigator.contentDataCount;
    }

    /**
     * Uses GONE rather than INVISIBLE, so the hidden views take no layout space.
     */
    private void hideAll() {
        nogameView.setVisibility(View.GONE);
        contentListView.setVisibility(View.GONE);
        staffpicksListView.setVisibility(View.GONE);
    }

    /**
     * Refocuses the slot the navigator last focused, with a navigation sound. The no-game view is
     * given no focus here.
     */
    public void requestFocusToCurrentContent() {
        switch (contentsAreaType) {
            case LIBRARY_NO_GAME:
                // do nothing
                break;
            case LIBRARY_MY_GAMES:
            case STORE_OTHERS:
                contentNavigator.requestFocus();
                break;
            case STORE_STAFF_PICKS:
                staffPicksNavigator.requestFocus();
                break;
            default:
                break;
        }
    }

    /**
     * Returns the view callers treat as the current content area. For staff picks this is the
     * inner recycler view rather than its container. While the type is NONE it returns null.
     */
    public View getCurrentContentsAreaView() {
        View currentContentsAreaView = null;
        switch (contentsAreaType) {
            case LIBRARY_NO_GAME:
                currentContentsAreaView = nogameView;
                break;
            case LIBRARY_MY_GAMES:
            case STORE_OTHERS:
                currentContentsAreaView = contentListView;
                break;
            case STORE_STAFF_PICKS:
                currentContentsAreaView =
                        staffpicksListView.findViewById(R.id.content_area_staffpicks_recyclerview);
                break;
            default:
        }
        return currentContentsAreaView;
    }

    /**
     * Routes a horizontal flick. isFlickedFromRightToLeft being true means moving toward later
     * items.
     */
    public void onFlick(boolean isFlickedFromRightToLeft) {
        switch (contentsAreaType) {
            case LIBRARY_NO_GAME:
                nogameNavigator.onFlick(isFlickedFromRightToLeft);
                break;
            case LIBRARY_MY_GAMES:
            case STORE_OTHERS:
                contentNavigator.onFlick(isFlickedFromRightToLeft);
                break;
            case STORE_STAFF_PICKS:
                staffPicksNavigator.onFlick(isFlickedFromRightToLeft);
                break;
            default:
                break;
        }
    }

    /**
     * Runs a paged item list on a fixed pool of slot pairs: one background view and one icon view
     * per slot, at the same child index in two parallel ViewGroups. Each icon view's tag holds a
     * Content that binds the slot to an item index. A page move slides both groups by changing
     * their left padding. The pool is either refilled in place or rotated by one page of slots, as
     * tracked by contentListRearrangeFactor, so the number of views does not grow with the list.
     */
    class ContentNavigator {
        private List<JsonIntroData.Items> contentDataList;
        /**
         * Set from the list size at init. contentLastIndex is one less, so it is -1 for an empty
         * list, and Java's truncating division then puts index -1 on page 0.
         */
        private int contentDataCount;
        private int contentLastIndex;
        private int contentLastPageIndex;
        /**
         * The page the user is on. initContentList sets it, and
         * startContentPageTransitionAnimation changes it by exactly one before the slots are
         * refilled.
         */
        private int currentContentPageIndex;
        /**
         * The focusable count is the page size, and all page arithmetic divides by it. The visible
         * count can exceed it so that part of the next page shows. Together the two counts size
         * the slot pool.
         */
        private int visibleContentCountPerPage;
        private int focusableContentCountPerPage;
        private int preparedContentLayoutCount;
        /**
         * Slot indices derived in initContentListConstants. When the list is shifted one page
         * left, contentListRightPageStartIndex is the slot shown at the left edge, and
         * contentListLeftPageEndIndex is the slot just before it.
         */
        private int preparedContentLayoutLastIndex;
        private int contentListRightPageStartIndex;
        private int contentListLeftPageEndIndex;
        /**
         * A slot index, not an item index. It records the last focus request; DPAD left and right
         * move it by one, and requestFocus reuses it.
         */
        private int focusedContentListIndex;
        /**
         * One page width in pixels: the background width times the focusable count. Between moves,
         * a factor of 0 goes with a left padding of 0, and a factor of 1 goes with minus this
         * value.
         */
        private int contentListPaddingLeftBase;
        /**
         * It is 0 when the current page starts at slot 0 and 1 when the page starts at
         * contentListRightPageStartIndex. A page move first steps it to 2 or -1, and reaching
         * either threshold rotates the pool and steps it back.
         */
        private int contentListRearrangeFactor;
        /**
         * The factor values at which tryRearrangeContentList rotates the slot pool instead of
         * refilling it in place.
         */
        private final int REARRANGE_FACTOR_LEFT_THRESHOLD = -1;
        private final int REARRANGE_FACTOR_RIGHT_THRESHOLD = 2;
        private int backgroundResIdEven;
        private int backgroundResIdOdd;
        private int backgroundNormalWidth;
        private int backgroundFocusedWidth;
        private int iconNormalAreaWidth;
        private int iconNormalAreaHeight;
        private int iconFocusedAreaWidth;
        private int iconFocusedAreaHeight;
        private int iconNormalImageWidth;
        private int iconNormalImageHeight;
        private int iconFocusedImageWidth;
        private int iconFocusedImageHeight;
        private int iconNormalBottomMargin;
        private int iconFocusedBottomMargin;
        private int focusAnimationDuration;
        private int focusDefaultLeftMargin;
        private int focusFadingScaleTargetWidth;
        private int focusTopForegroundResId;
        private int focusTopBackgroundResId;
        private int focusBottomBackgroundResId;
        private int focusTopBlinkColorResId;
        private int focusTitleWidth;
        private boolean showRankImage;
        private int rank1ResId;
        private int rank2ResId;
        private int rank3ResId;
        private boolean isContentRemovable;
        private ViewGroup backgroundListViewGroup;
        private ViewGroup iconListViewGroup;
        private ViewGroup focusViewGroup;
        private View focusScaleTarget;
        private View focusFadingScaleTarget;
        private View focusTopForeground;
        private View focusTopBackground;
        private View focusTopBlink;
        private View focusBottomBackground;
        /**
         * Two title views that trade roles on every focus move. The old title slides out in one
         * while the new title slides in through the other, and the field names are swapped to
         * match.
         */
        private TextView focusPrevTitle;
        private TextView focusNextTitle;
        private View focusRemoveButton;
        /**
         * Built by initContentFocus on each init and restarted on every focus gain. The instances
         * are reused, so they are cleared before each restart.
         */
        private FocusTranslateAnimation focusTranslateAnimation;
        private Animation focusScaleAnimation;
        private Animation focusScaleOnlyIncreaseAnimation;
        private Animation focusFadingScaleAnimation;
        private Animation focusTopBlinkAnimation;
        private Interpolator focusPrevTitleInterpolator;
        private Interpolator focusNextTitleInterpolator;
        private OnContentFocusListener onContentFocusListener;
        private View focusFadingRight;
        private View focusFadingLeft;
        /**
         * Set whenever the remove button is hidden. It is cleared on the next key release, or on
         * DPAD up while no button shows. While it is set, DPAD down does not reopen the button.
         */
        private boolean isBlockFocusRemoveButton;
        /**
         * App width from resources. It serves as the off-screen x for sliding in from, or leaving
         * toward, the right.
         */
        private int appWidth;
        private int appHeight;
        private OnContentAnimationListener onContentAnimationListener;

        /**
         * Looks up every list and overlay child once, searching the focus views inside
         * focusViewGroup. The app size is read through the outer class's resources, which the
         * outer constructor assigns first.
         */
        public ContentNavigator(View contentAreaView,
                                OnContentFocusListener onContentFocusListener,
                                OnContentAnimationListener onContentAnimationListener) {
            appWidth = getDimension(R.dimen.app_width);
            appHeight = getDimension(R.dimen.app_height);

            backgroundListViewGroup = (ViewGroup) contentAreaView.findViewById(
                    R.id.contents_area_content_background_list);
            focusViewGroup = (ViewGroup) contentAreaView.findViewById(
                    R.id.contents_area_content_focus);
            focusScaleTarget = focusViewGroup.findViewById(
                    R.id.contents_area_content_focus_scale_target);
            focusFadingScaleTarget = focusViewGroup.findViewById(
                    R.id.contents_area_content_focus_fading_scale_target);
            focusFadingRight = focusViewGroup.findViewById(
                    R.id.contents_area_content_focus_fading_right);
            focusFadingLeft = focusViewGroup.findViewById(
                    R.id.contents_area_content_focus_fading_left);
            focusTopBackground = focusViewGroup.findViewById(
                    R.id.contents_area_content_focus_top_background);
            focusTopBlink = focusViewGroup.findViewById(
                    R.id.contents_area_content_focus_top_blink);
            focusTopForeground = focusViewGroup.findViewById(
                    R.id.contents_area_content_focus_top_foreground);
            focusBottomBackground = focusViewGroup.findViewById(
                    R.id.contents_area_content_focus_bottom);
            focusPrevTitle = (TextView) focusViewGroup.findViewById(
                    R.id.contents_area_content_title_prev);
            focusNextTitle = (TextView) focusViewGroup.findViewById(
                    R.id.contents_area_content_title_next);
            focusRemoveButton = focusViewGroup.findViewById(
                    R.id.contents_area_content_focus_bottom_remove);
            iconListViewGroup = (ViewGroup) contentAreaView.findViewById(
                    R.id.contents_area_content_icon_list);

            this.onContentFocusListener = onContentFocusListener;
            this.onContentAnimationListener = onContentAnimationListener;
        }

        public void setContentDataList(List<JsonIntroData.Items> contentDataList) {
            this.contentDataList = contentDataList;
        }

        public void setVisibleContentCountPerPage(int count) {
            visibleContentCountPerPage = count;
        }

        public void setFocusableContentCountPerPage(int count) {
            focusableContentCountPerPage = count;
        }

        public void setPreparedContentLayoutCount(int count) {
            preparedContentLayoutCount = count;
        }

        public void setBackgroundResId(int backgroundResIdEven, int backgroundResIdOdd) {
            this.backgroundResIdEven = backgroundResIdEven;
            this.backgroundResIdOdd = backgroundResIdOdd;
        }

        public void setBackgroundWidth(int backgroundNormalWidth, int backgroundFocusedWidth) {
            this.backgroundNormalWidth = backgroundNormalWidth;
            this.backgroundFocusedWidth = backgroundFocusedWidth;
        }

        public void setIconSize(int iconNormalAreaWidth, int iconNormalAreaHeight,
                                int iconFocusedAreaWidth, int iconFocusedAreaHeight,
                                int iconNormalImageWidth, int iconNormalImageHeight,
                                int iconFocusedImageWidth, int iconFocusedImageHeight,
                                int iconNormalBottomMargin, int iconFocusedBottomMargin) {
            this.iconNormalAreaWidth = iconNormalAreaWidth;
            this.iconNormalAreaHeight = iconNormalAreaHeight;
            this.iconFocusedAreaWidth = iconFocusedAreaWidth;
            this.iconFocusedAreaHeight = iconFocusedAreaHeight;

            this.iconNormalImageWidth = iconNormalImageWidth;
            this.iconNormalImageHeight = iconNormalImageHeight;
            this.iconFocusedImageWidth = iconFocusedImageWidth;
            this.iconFocusedImageHeight = iconFocusedImageHeight;

            this.iconNormalBottomMargin = iconNormalBottomMargin;
            this.iconFocusedBottomMargin = iconFocusedBottomMargin;
        }

        public void setFocusAnimationDuration(int focusAnimationDuration) {
            this.focusAnimationDuration = focusAnimationDuration;
        }

        public void setFocusDefaultLeftMargin(int focusDefaultLeftMargin) {
            this.focusDefaultLeftMargin = focusDefaultLeftMargin;
        }

        public void setFocusFadingScaleTargetWidth(int focusFadingScaleTargetWidth) {
            this.focusFadingScaleTargetWidth = focusFadingScaleTargetWidth;
        }

        public void setFocusResId(int focusTopForegroundResId, int focusTopBackgroundResId,
                                  int focusBottomBackgroundResId) {
            this.focusTopForegroundResId = focusTopForegroundResId;
            this.focusTopBackgroundResId = focusTopBackgroundResId;
            this.focusBottomBackgroundResId = focusBottomBackgroundResId;
        }

        public void setFocusBlinkColor(int focusTopBlinkColorId) {
            focusTopBlinkColorResId = focusTopBlinkColorId;
        }

        public void setFocusTitleWidth(int focusTitleWidth) {
            this.focusTitleWidth = focusTitleWidth;
        }

        public void setShowRankImage(boolean showRankImage, int rank1ResId, int rank2ResId, int rank3ResId) {
            this.showRankImage = showRankImage;
            this.rank1ResId = rank1ResId;
            this.rank2ResId = rank2ResId;
            this.rank3ResId = rank3ResId;
        }

        public void setContentRemovable(boolean isContentRemovable) {
            this.isContentRemovable = isContentRemovable;
        }

        /**
         * Resolves both ids to colors and applies them to both title views. Each view keeps its
         * current shadow radius and offsets; only the shadow color is replaced.
         */
        public void setFocusTextColor(int focusTextColor, int focusTextShadowColor) {
            int textColor = resources.getColor(focusTextColor);
            int textShadowColor = resources.getColor(focusTextShadowColor);
            focusPrevTitle.setTextColor(textColor);
            focusNextTitle.setTextColor(textColor);
            focusPrevTitle.setShadowLayer(focusPrevTitle.getShadowRadius(),
                    focusPrevTitle.getShadowDx(), focusPrevTitle.getShadowDy(), textShadowColor);
            focusNextTitle.setShadowLayer(focusNextTitle.getShadowRadius(),
                    focusNextTitle.getShadowDx(), focusNextTitle.getShadowDy(), textShadowColor);
        }

        /**
         * The steps run in a fixed order: counts first, then the overlay reset, then the pool
         * rebuilt for the start page, and only then the slide-in. Focus is requested from the
         * slide-in's end callback, so the item is in place when it gains focus. When not starting
         * from the head, the start is the last item; for example, 10 items with 4 per page start
         * on page 2.
         */
        public void init(final boolean isNeedFocus, boolean isStartFromHead, boolean isStartToRightAnimation) {
            // Initialize content
            initContentDataInfo();
            initContentFocus();

            final int contentIndex = isStartFromHead ? 0 : contentLastIndex;
            final int pageIndex = getPageIndex(contentIndex);

            initContentsArea(pageIndex);

            startContentPageInitializeAnimation(pageIndex, isStartToRightAnimation,
                new Runnable() {
                    @Override
                    public void run() {
                        // The entry focus sets the no-animation flag, so the overlay uses the
                        // grow-only scale instead of the squeeze and the fading pulse.
                        if (isNeedFocus) {
                            int contentListIndex = convertToContentListIndex(contentIndex);
                            requestContentListFocus(contentListIndex, View.FOCUS_DOWN, false, true);
                        }
                    }
                });
        }

        /**
         * Maps an item index to its slot. On page 0 the two are equal. Otherwise the page's first
         * item sits at slot 0 when the factor is 0, or at contentListRightPageStartIndex when it
         * is 1. Example with 4 focusable and 5 visible: item 6 is on page 1, whose first item is
         * 4, so with factor 1 the base is slot 4 and the result is 4 + 2 = 6.
         */
        public int convertToContentListIndex(int contentIndex) {
            int pageIndex = getPageIndex(contentIndex);
            int convertedIndex = contentIndex;
            if (pageIndex != 0) {
                int pageFirstContentIndex = pageIndex * focusableContentCountPerPage;
                int contentListIndexBase = contentListRearrangeFactor == 0 ? 0 : contentListRightPageStartIndex;
                convertedIndex = contentListIndexBase + (contentIndex - pageFirstContentIndex);
            }
            return convertedIndex;
        }

        /**
         * Records the slot as focused and sets the Content's entry flag before requesting focus.
         * The focus listener that runs on the resulting change reads the flag and then clears it.
         */
        public void requestContentListFocus(int contentListIndex, int focusDirection, boolean needSound,
                                            boolean isEnterWithNoAnimation) {
            focusedContentListIndex = contentListIndex;
            View iconArea = iconListViewGroup.getChildAt(focusedContentListIndex);

            Content content = (Content)iconArea.getTag();
            if(isEnterWithNoAnimation) {
                content.setIsStartWithNoAnimation(true);
            } else {
                content.setIsStartWithNoAnimation(false);
            }

            iconArea.requestFocus();
            if (needSound) {
                iconArea.playSoundEffect(getSoundEffectConstants(focusDirection));
            }
        }

        /**
         * Moves focus one slot left or right from the remembered slot without touching the entry
         * flag. The callers here use it only within a page, where the neighbouring slot already
         * holds the neighbouring item.
         */
        public void requestContentListFocus(int focusDirection, boolean needSound) {
            focusedContentListIndex = getContentListIndex(focusDirection);
            View iconArea = iconListViewGroup.getChildAt(focusedContentListIndex);
            iconArea.requestFocus();
            if (needSound) {
                iconArea.playSoundEffect(getSoundEffectConstants(focusDirection));
            }
        }

        /**
         * A forward flick targets the first item of the next page. A backward flick targets the
         * item just before the current page, with isIntoFromLeftByFlick set, so focus lands on
         * slot 0, which holds the first item of the previous page. Example with 4 per page, on
         * page 2: a backward flick gives nextIndex 8 - 1 = 7. On the first or last page, overflow
         * is reported instead.
         */
        public void onFlick(boolean isFlickedFromRightToLeft) {
            if(isFlickedFromRightToLeft) {
                if (currentContentPageIndex < contentLastPageIndex) {
                    int nextIndex = getPageFirstContentIndex(currentContentPageIndex + 1);
                    startContentPageTransitionAnimation(nextIndex, true, true);
                } else if(onContentFocusListener != null) {
                    onContentFocusListener.onContentFocusOverflowing(true);
                }
            } else {
                if (currentContentPageIndex > 0) {
                    int nextIndex = getPageFirstContentIndex(currentContentPageIndex) -1;
                    startContentPageTransitionAnimation(nextIndex, false, true);
                } else if(onContentFocusListener != null) {
                    onContentFocusListener.onContentFocusOverflowing(false);
                }
            }
        }

        /**
         * Any direction other than left or right keeps the current slot, which is how requestFocus
         * refocuses the remembered item.
         */
        private int getContentListIndex(int focusDirection) {
            int contentListIndex;
            switch (focusDirection) {
                case View.FOCUS_LEFT:
                    contentListIndex = focusedContentListIndex - 1;
                    break;
                case View.FOCUS_RIGHT:
                    contentListIndex = focusedContentListIndex + 1;
                    break;
                default:
                    contentListIndex = focusedContentListIndex;
                    break;
            }
            return contentListIndex;
        }

        /**
         * Directions not listed fall back to the generic click sound.
         */
        private int getSoundEffectConstants(int focusDirection) {
            int soundEffectConstants;
            switch (focusDirection) {
                case View.FOCUS_UP:
                    soundEffectConstants = SoundEffectConstants.NAVIGATION_UP;
                    break;
                case View.FOCUS_LEFT:
                    soundEffectConstants = SoundEffectConstants.NAVIGATION_LEFT;
                    break;
                case View.FOCUS_RIGHT:
                    soundEffectConstants = SoundEffectConstants.NAVIGATION_RIGHT;
                    break;
                case View.FOCUS_DOWN:
                    soundEffectConstants = SoundEffectConstants.NAVIGATION_DOWN;
                    break;
                default:
                    soundEffectConstants = SoundEffectConstants.CLICK;
                    break;
            }
            return soundEffectConstants;
        }

        public void requestFocus() {
            int contentListIndex = getContentListIndex(View.FOCUS_DOWN);
            requestContentListFocus(contentListIndex, View.FOCUS_DOWN, true, true);
        }

        /**
         * Must run before anything reads contentLastIndex or contentLastPageIndex; init calls it
         * first.
         */
        private void initContentDataInfo() {
            contentDataCount = contentDataList.size();
            contentLastIndex = contentDataCount - 1;
            contentLastPageIndex = getPageIndex(contentLastIndex);
        }

        /**
         * Counts how many items a page really shows, which sets how many slots the slide
         * animations move. A list shorter than the visible count shows all of it on any page. Page
         * 0 shows the full visible count. Later pages show what remains from their first item, up
         * to the visible count. Example with 10 items, 4 focusable and 5 visible: page 1 starts at
         * 4 and shows min(6, 5) = 5, and page 2 starts at 8 and shows 2.
         */
        private int getVisibleContentCountInPage(int pageIndex) {
            int realVisibleContentCount;
            if (contentDataCount < visibleContentCountPerPage) {
                realVisibleContentCount = contentDataCount;
            } else if (pageIndex == 0) {
                realVisibleContentCount = visibleContentCountPerPage;
            } else {
                int pageFirstContentIndex = pageIndex * focusableContentCountPerPage;
                realVisibleContentCount = Math.min(
                        (contentDataCount - pageFirstContentIndex), visibleContentCountPerPage);
            }
            return realVisibleContentCount;
        }

        /**
         * Each step relies on the one before: constants, then a fresh pool, then per-slot setup,
         * then binding the slots to data.
         */
        private void initContentsArea(int currentPageIndex) {
            initContentListConstants();
            initContentList(currentPageIndex);
            initContent();
            initContentData(currentPageIndex);
        }

        /**
         * Derives the slot layout from the page counts. With 4 focusable and 5 visible, the pool
         * has 9 slots with the last at index 8. The shifted page starts at slot 4, the slot before
         * it is 3, and one page spans 4 background widths. The extra page of slots beyond the
         * visible count holds the neighbouring page while it slides into view.
         */
        private void initContentListConstants() {
            preparedContentLayoutCount = focusableContentCountPerPage + visibleContentCountPerPage;
            preparedContentLayoutLastIndex = preparedContentLayoutCount - 1;
            contentListRightPageStartIndex = visibleContentCountPerPage - 1;
            contentListLeftPageEndIndex = contentListRightPageStartIndex - 1;
            contentListPaddingLeftBase = backgroundNormalWidth * focusableContentCountPerPage;
        }

        /**
         * Resets paging to the start page. Page 0 uses factor 0 and no padding. Any other page
         * uses factor 1 and a padding of minus one page, which puts slot
         * contentListRightPageStartIndex at the left edge. The old slots are made transparent
         * before removal and a fresh pool is inflated, so Content objects and their animations are
         * recreated on every init.
         */
        private void initContentList(int currentPageIndex) {
            focusedContentListIndex = 0;
            currentContentPageIndex = currentPageIndex;
            contentListRearrangeFactor = currentPageIndex == 0 ? 0 : 1;
            int currentContentListPaddingLeft = currentPageIndex == 0 ? 0 : getContentListPaddingLeftBase(true);
            setContentListPaddingLeft(currentContentListPaddingLeft);

            // The two groups are kept at the same child count, so one count serves both loops.
            final int prevContentLayoutCount = backgroundListViewGroup.getChildCount();
            for (int i = 0; i < prevContentLayoutCount; i++) {
                backgroundListViewGroup.getChildAt(i).setAlpha(0.0f);
                iconListViewGroup.getChildAt(i).setAlpha(0.0f);
            }

            backgroundListViewGroup.removeAllViews();
            iconListViewGroup.removeAllViews();

            LayoutInflater layoutInflater = LayoutInflater.from(contentListView.getContext());
            // Inflated without a parent, so addView gives each child the group's default layout
            // params. initIconArea later casts the icon params to MarginLayoutParams, which
            // requires the group to produce that type.
            for (int i = 0; i < preparedContentLayoutCount; i++) {
                View backgroundArea = layoutInflater.inflate(
                        R.layout.view_contents_area_content_background, null);
                backgroundListViewGroup.addView(backgroundArea);
                View iconArea = layoutInflater.inflate(
                        R.layout.view_contents_area_content_icon, null);
                iconListViewGroup.addView(iconArea);
            }
        }

        /**
         * Gives every slot its normal size, a background chosen by slot parity, its input
         * listeners and its own ContentScaleAnimation. The Content is stored in the icon view's
         * tag, where every listener later looks up the item index. The slot-parity background is
         * replaced by item parity when the slot is bound.
         */
        private void initContent() {
            for (int i = 0; i < preparedContentLayoutCount; i++) {
                // Initialize background area
                View backgroundArea = backgroundListViewGroup.getChildAt(i);
                final int backgroundResId = i % 2 == 0 ? backgroundResIdEven : backgroundResIdOdd;
                initBackgroundArea(backgroundArea, backgroundNormalWidth, backgroundResId);

                // Initialize icon area
                View iconArea = iconListViewGroup.getChildAt(i);
                initIconArea(iconArea, iconNormalAreaWidth, iconNormalAreaHeight,
                        iconNormalBottomMargin, iconNormalImageWidth, iconNormalImageHeight);
                initFocusInteraction(iconArea);

                // Initialize content
                ContentScaleAnimation contentScaleAnimation = new ContentScaleAnimation();
                contentScaleAnimation.setDuration(focusAnimationDuration);
                contentScaleAnimation.setInterpolator(AnimationUtil.newEaseOutInInterpolator(0.3f, 0.8f));
                Content content = new Content(backgroundArea, iconArea, contentScaleAnimation);
                iconArea.setTag(content);
            }
        }

        /**
         * Binds slots to items, starting at the start page's first item. On a non-zero start page,
         * the slots before the base are left untouched with index 0. Slots past the last item are
         * hidden. Example with 4 focusable, 5 visible and 10 items: starting on page 1, slots 4 to
         * 8 get items 4 to 8. Starting on page 2, slots 4 and 5 get items 8 and 9, and slots 6 to
         * 8 are hidden.
         */
        private void initContentData(int currentPageIndex) {
            int contentIndex = currentPageIndex * focusableContentCountPerPage;
            int contentListIndexBase = currentPageIndex == 0 ? 0 : contentListRightPageStartIndex;
            int initializedContentCount = 0;
            for (int i = 0; i < preparedContentLayoutCount; i++) {
                View iconArea = iconListViewGroup.getChildAt(i);
                Content content = (Content) iconArea.getTag();
                if (i >= contentListIndexBase) {
                    int currentContentIndex = contentIndex + initializedContentCount;
                    if (currentContentIndex <= contentLastIndex) {
                        content.show();
                        content.update(currentContentIndex);
                        initializedContentCount++;
                    } else {
                        content.hide();
                    }
                }
            }
        }

        private void initBackgroundArea(View backgroundAreaView,
                                        int backgroundAreaWidth, int backgroundImageResId) {
            // Setup background area size
            ViewGroup.LayoutParams backgroundAreaLayoutParams = backgroundAreaView.getLayoutParams();
            backgroundAreaLayoutParams.width = backgroundAreaWidth;
            backgroundAreaView.setLayoutParams(backgroundAreaLayoutParams);

            // Setup background image source
            View backgroundImage = backgroundAreaView.findViewById(
                    R.id.contents_area_content_background_image);
            backgroundImage.setBackgroundResource(backgroundImageResId);
        }

        /**
         * Sets the icon area's width, height and bottom margin and the inner image's size. These
         * are the values ContentScaleAnimation later interpolates on focus changes.
         */
        private void initIconArea(View iconAreaView,
                                  int iconAreaWidth, int iconAreaHeight, int iconAreaBottomMargin,
                                  int iconImageWidth, int iconImageHeight) {
            // Setup icon area size
            ViewGroup.MarginLayoutParams iconAreaLayoutParams = (ViewGroup.MarginLayoutParams) iconAreaView.getLayoutParams();
            iconAreaLayoutParams.width = iconAreaWidth;
            iconAreaLayoutParams.height = iconAreaHeight;
            iconAreaLayoutParams.bottomMargin = iconAreaBottomMargin;
            iconAreaView.setLayoutParams(iconAreaLayoutParams);

            // Setup icon image size
            View iconImage = iconAreaView.findViewById(
                    R.id.contents_area_content_icon_image);
            ViewGroup.LayoutParams iconImageLayoutParameters = iconImage.getLayoutParams();
            iconImageLayoutParameters.width = iconImageWidth;
            iconImageLayoutParameters.height = iconImageHeight;
            iconImage.setLayoutParams(iconImageLayoutParameters);
        }

        /**
         * Sign convention: moving to the next page shifts content left, so its offset is negative;
         * moving back, the offset is positive.
         */
        private int getContentListPaddingLeftBase(boolean isToNext) {
            return isToNext ? -contentListPaddingLeftBase : contentListPaddingLeftBase;
        }

        private void setContentListPaddingLeft(int contentListPaddingLeft) {
            setPaddingLeft(backgroundListViewGroup, contentListPaddingLeft);
            setPaddingLeft(iconListViewGroup, contentListPaddingLeft);
        }

        /**
         * Replaces only the left padding and keeps the other three sides.
         */
        private void setPaddingLeft(View view, int paddingLeft) {
            int paddingRight = view.getPaddingRight();
            int paddingTop = view.getPaddingTop();
            int paddingBottom = view.getPaddingBottom();
            view.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
        }

        /**
         * Used after a rotation. Moving a page of slots from one end to the other shifts every
         * remaining slot by one page, and adding the opposite offset here keeps them where they
         * were drawn.
         */
        private void addContentListPaddingLeft(int valueToAdd) {
            addPaddingLeft(backgroundListViewGroup, valueToAdd);
            addPaddingLeft(iconListViewGroup, valueToAdd);
        }

        void addPaddingLeft(View view, int valueToAdd) {
            int paddingLeft = view.getPaddingLeft();
            int paddingRight = view.getPaddingRight();
            int paddingTop = view.getPaddingTop();
            int paddingBottom = view.getPaddingBottom();
            view.setPadding(paddingLeft + valueToAdd, paddingTop, paddingRight, paddingBottom);
        }

        /**
         * Announces the leave, then waits one focus animation duration before sliding out, so a
         * focus animation started just before has ended. The no-argument Handler binds to the
         * calling thread's Looper, so this must be called from a thread that has one, such as the
         * UI thread.
         */
        public void leaveContentPageInitializeAnimation(final boolean isLeaveToRightAnimation,
                                                        final Runnable postAction) {
            if (onContentAnimationListener != null) {
                onContentAnimationListener.onContentPageLeaveStarted();
            }

            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    startLeaveContentPageAnimation(isLeaveToRightAnimation, postAction);
                }
            }, resources.getInteger(R.integer.contents_area_content_focus_animation_duration));

        }

        /**
         * Slides the current page's visible items off screen. Each item moves from its resting x,
         * the slot position times the background width, to one shared target. The target is
         * appWidth when leaving right, or one background width past the left edge otherwise.
         */
        private void startLeaveContentPageAnimation(final boolean isLeaveToRightAnimation,
                                                    final Runnable postAction) {
            Animation.AnimationListener animationListener = new AnimationUtil.SimpleAnimationListener() {

                @Override
                public void onAnimationEnd(Animation animation) {
                    postAction.run();
                    if (onContentAnimationListener != null) {
                        onContentAnimationListener.onContentPageLeaveFinished();
                    }
                }
            };

            // With an empty list the count is 0, so no animation starts, and neither postAction
            // nor the leave-finished callback runs.
            int realVisibleContentCount = getVisibleContentCountInPage(currentContentPageIndex);
            int realVisibleContentCountLastIndex = realVisibleContentCount - 1;

            // Finds which slot holds the current page. If slot 0's item is on the current page,
            // the page starts at slot 0; otherwise it starts at contentListRightPageStartIndex, as
            // when the factor is 1.
            Content firstContent = (Content) iconListViewGroup.getChildAt(0).getTag();
            int pageIndex = getPageIndex(firstContent.getIndex());
            int contentListIndexBase = pageIndex == currentContentPageIndex ?
                    0 : contentListRightPageStartIndex;

            final int toWidthBase = isLeaveToRightAnimation ? appWidth : -backgroundNormalWidth;
            for (int i = 0; i < realVisibleContentCount; i++) {
                int toContentListIndex = contentListIndexBase + i;

                // Example with 150-pixel slots leaving right in a 1920-pixel-wide app: item 2
                // starts at x 300 and travels 1620.
                final int fromWidth = i * backgroundNormalWidth;
                final int toFromWidthDelta = toWidthBase - fromWidth;
                final View backgroundArea = backgroundListViewGroup.getChildAt(toContentListIndex);
                final View iconArea = iconListViewGroup.getChildAt(toContentListIndex);

                // The animation runs on the background view, but each frame sets x on both views,
                // so the icon follows without its own animation.
                Animation initAnimation = new Animation() {
                    @Override
                    protected void applyTransformation(float interpolatedTime, Transformation t) {
                        final int newWidth = fromWidth + (int) (toFromWidthDelta * interpolatedTime);
                        backgroundArea.setX(newWidth);
                        iconArea.setX(newWidth);
                    }
                };
                initAnimation.setDuration(focusAnimationDuration);
                // Only the last item's animation carries the end listener. All of them share one
                // duration and start in the same loop, so its end marks the end of the whole
                // slide.
                if (i == realVisibleContentCountLastIndex) {
                    initAnimation.setAnimationListener(animationListener);
                }

                backgroundArea.startAnimation(initAnimation);
            }
        }

        /**
         * Mirror of the leave slide. Every visible item of the start page moves from one shared
         * off-screen x to its resting slot x, using the same slot-base rule as initContentList.
         * The listener on the last item runs postAction and then reports the transition finished.
         * With zero items neither of them runs.
         */
        private void startContentPageInitializeAnimation(final int currentPageIndex,
                                                         final boolean isStartToRightAnimation,
                                                         final Runnable postAction) {
            if (onContentAnimationListener != null) {
                onContentAnimationListener.onContentPageTransitionStarted();
            }

            Animation.AnimationListener animationListener = new AnimationUtil.SimpleAnimationListener() {

                @Override
                public void onAnimationEnd(Animation animation) {
                    postAction.run();
                    if (onContentAnimationListener != null) {
                        onContentAnimationListener.onContentPageTransitionFinished();
                    }
                }
            };

            int realVisibleContentCount = getVisibleContentCountInPage(currentPageIndex);
            int realVisibleContentCountLastIndex = realVisibleContentCount - 1;
            int contentListIndexBase = currentPageIndex == 0 ?
                    0 : contentListRightPageStartIndex;

            // appWidth starts the items just past the right edge; minus one background width
            // starts them just past the left edge.
            final int fromWidthBase = isStartToRightAnimation ? appWidth : -backgroundNormalWidth;

            int initialContentListIndex;
            for (int i = 0; i < realVisibleContentCount; i++) {
                initialContentListIndex = contentListIndexBase + i;

                int toWidth = i * backgroundNormalWidth;
                final int toFromWidthDelta = toWidth - fromWidthBase;
                final View backgroundArea = backgroundListViewGroup.getChildAt(initialContentListIndex);
                final View iconArea = iconListViewGroup.getChildAt(initialContentListIndex);

                Animation initAnimation = new Animation() {
                    @Override
                    protected void applyTransformation(float interpolatedTime, Transformation t) {
                        int newWidth = fromWidthBase + (int) (toFromWidthDelta * interpolatedTime);
                        backgroundArea.setX(newWidth);
                        iconArea.setX(newWidth);
                    }
                };
                initAnimation.setDuration(focusAnimationDuration);
                if (i == realVisibleContentCountLastIndex) {
                    initAnimation.setAnimationListener(animationListener);
                }

                backgroundArea.startAnimation(initAnimation);
            }
        }

        /**
         * Resets the overlay to hidden at the default margin with no remembered item, so the first
         * title change snaps into place rather than sliding. It applies this type's drawables and
         * blink color, clears both titles, hides the remove button and rebuilds the four focus
         * animations from the current duration. It reads setter values, so init must run after the
         * setters.
         */
        private void initContentFocus() {
            focusViewGroup.setAlpha(0.0f);

            focusViewGroup.setTag(null);
            ViewGroup.MarginLayoutParams focusViewGroupLayoutParams =
                    (ViewGroup.MarginLayoutParams) focusViewGroup.getLayoutParams();
            focusViewGroupLayoutParams.leftMargin = focusDefaultLeftMargin;
            focusViewGroup.setLayoutParams(focusViewGroupLayoutParams);

            focusTopBackground.setBackgroundResource(focusTopBackgroundResId);
            focusTopBlink.setBackgroundColor(getColor(focusTopBlinkColorResId));
            focusTopForeground.setBackgroundResource(focusTopForegroundResId);
            focusBottomBackground.setBackgroundResource(focusBottomBackgroundResId);

            focusPrevTitle.setText("");
            focusNextTitle.setText("");

            float startFactor = 0.3f;
            float endFactor = 0.8f;
            focusPrevTitleInterpolator = AnimationUtil.newEaseOutInInterpolator(startFactor, endFactor);
            focusNextTitleInterpolator = AnimationUtil.newEaseOutInInterpolator(startFactor, endFactor);

            focusRemoveButton.setAlpha(0.0f);

            focusTranslateAnimation = new FocusTranslateAnimation();
            focusTranslateAnimation.setDuration(focusAnimationDuration);
            focusTranslateAnimation.setInterpolator(
                    AnimationUtil.newEaseOutInInterpolator(startFactor, endFactor));

            focusScaleAnimation = createFocusScaleAnimation();
            focusScaleOnlyIncreaseAnimation = createFocusScaleOnlyIncreaseAnimation();
            // The fading animation takes the target's current width as its start once, at this
            // point.
            focusFadingScaleAnimation = createFocusFadingScaleAnimation(focusFadingScaleTarget);
            focusTopBlinkAnimation = createFocusTopBlinkAnimation(focusTopBlink);
        }

        /**
         * On focus loss the overlay is only made transparent; its margin and remembered item stay.
         * On gain it slides to the item's place in the page: the default margin plus the icon
         * width times the item's position, so item 6 with 4 per page is position 2. The overlay's
         * tag, passed to the title animation, holds the previous item or null. The entry flag
         * selects the grow-only scale; otherwise the squeeze scale and the fading pulse run
         * together, and the blink restarts every time.
         */
        private void updateContentFocus(int newContentIndex, boolean hasFocus, boolean isWithNoFocusAnimation) {
            if (!hasFocus) {
                focusViewGroup.setAlpha(0.0f);
            } else {
                focusViewGroup.setAlpha(1.0f);

                //Start focus title animation
                startFocusTitleAnimation((Integer)focusViewGroup.getTag(), newContentIndex);
                //Start focus translate animation
                int focusableContentIndexInPage = getFocusableContentIndexInPage(newContentIndex);
                int toLeftMargin = focusDefaultLeftMargin + iconNormalAreaWidth * focusableContentIndexInPage;
                focusTranslateAnimation.init(focusViewGroup, toLeftMargin);
                // The same Animation instances are reused on every change, so each is cleared
                // before it is restarted.
                focusViewGroup.clearAnimation();
                focusViewGroup.startAnimation(focusTranslateAnimation);
                //Start focus view scale animation
                focusScaleTarget.clearAnimation();
                focusFadingScaleTarget.clearAnimation();
                if(isWithNoFocusAnimation) {
                    focusScaleTarget.startAnimation(focusScaleOnlyIncreaseAnimation);
                } else {
                    focusScaleTarget.startAnimation(focusScaleAnimation);
                    focusFadingScaleTarget.startAnimation(focusFadingScaleAnimation);
                }
                //Start focus top blink animation
                focusTopBlink.clearAnimation();
                focusTopBlink.startAnimation(focusTopBlinkAnimation);
            }
        }

        private void swapFocusContentTitleView() {
            TextView temp = focusPrevTitle;
            focusPrevTitle = focusNextTitle;
            focusNextTitle = temp;
        }

        private void startFocusTitleAnimation(Integer currentContentIndex, Integer newContentIndex) {
            // After the swap, focusPrevTitle is the view that was showing the old title, and
            // focusNextTitle is free to receive the new one.
            swapFocusContentTitleView();

            String title = contentDataList.get(newContentIndex).game_name;
            focusNextTitle.setText(title);

            // equals compares the boxed values; == on two Integer objects would compare
            // references. A null tag means no item has been focused since initContentFocus.
            if (currentContentIndex == null || currentContentIndex.equals(newContentIndex)) {
                focusPrevTitle.setText("");
                focusPrevTitle.setX(0);
                // Zero-duration animations place the views at once: the emptied old view moves off
                // to the left and the new title sits at 0.
                focusPrevTitle.animate().x(-focusTitleWidth).setDuration(0).start();
                focusNextTitle.setX(focusTitleWidth);
                focusNextTitle.animate().x(0).setDuration(0).start();
            } else {
                title = contentDataList.get(currentContentIndex).game_name;
                focusPrevTitle.setText(title);

                // Moving to a higher index, the old title leaves to the left and the new one
                // enters from the right. Moving to a lower index does the reverse, so the text
                // moves with the direction of travel.
                if(newContentIndex > currentContentIndex) {
                    focusPrevTitle.setX(0);
                    focusPrevTitle.animate().x(-focusTitleWidth)
                            .setDuration(focusAnimationDuration)
                            .setInterpolator(focusPrevTitleInterpolator)
                            .start();
                    focusNextTitle.setX(focusTitleWidth);
                    focusNextTitle.animate().x(0)
                            .setDuration(focusAnimationDuration)
                            .setInterpolator(focusNextTitleInterpolator)
                            .start();
                } else {
                    focusPrevTitle.setX(0);
                    focusPrevTitle.animate().x(focusTitleWidth)
                            .setDuration(focusAnimationDuration)
                            .setInterpolator(focusPrevTitleInterpolator)
                            .start();
                    focusNextTitle.setX(-focusTitleWidth);
                    focusNextTitle.animate().x(0)
                            .setDuration(focusAnimationDuration)
                            .setInterpolator(focusNextTitleInterpolator)
                            .start();
                }
            }
            // Stores the new item for the next call, as the previous index.
            focusViewGroup.setTag(newContentIndex);
        }

        /**
         * Attaches four listeners to a slot's icon view. Each reads the slot's Content from the
         * view tag when its event arrives, so the listeners follow whatever item the slot holds
         * after refills and rotations.
         */
        private void initFocusInteraction(final View iconAreaView) {
            iconAreaView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    final Content content = (Content) v.getTag();
                    content.onFocusChange(hasFocus);
                }
            });
            iconAreaView.setOnKeyListener(new View.OnKeyListener() {
                private boolean isDpad(int keyCode) {
                    boolean isDpad;
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_DPAD_UP:
                        case KeyEvent.KEYCODE_DPAD_DOWN:
                        case KeyEvent.KEYCODE_DPAD_RIGHT:
                        case KeyEvent.KEYCODE_DPAD_LEFT:
                            isDpad = true;
                            break;
                        default:
                            isDpad = false;
                            break;
                    }
                    return isDpad;
                }

                @Override
                public boolean onKey(View view, int keyCode, KeyEvent event) {
                    // Only ACTION_DOWN of the four DPAD keys is handled. Every other event reaches
                    // the ACTION_UP check and returns false, which leaves it to the rest of the
                    // view system.
                    boolean consume = true;

                    if (isDpad(keyCode) && event.getAction() == KeyEvent.ACTION_DOWN) {
                        switch (keyCode) {
                            // DPAD up first dismisses the remove button if it is showing. Only
                            // when no button shows does it clear the block flag and pass focus
                            // upward through the listener. Either way the key is consumed.
                            case KeyEvent.KEYCODE_DPAD_UP:
                                if (isRemoveButtonShowing()) {
                                    hideRemoveButton();
                                    focusRemoveButton.playSoundEffect(SoundEffectConstants.CLICK);
                                } else {
                                    isBlockFocusRemoveButton = false;
                                    if (onContentFocusListener != null) {
                                        onContentFocusListener.onContentFocusLeftToUp();
                                    }
                                }
                                return consume;
                            case KeyEvent.KEYCODE_DPAD_DOWN:
                                // When removal is off or the button already shows, focus is
                                // requested again on this same view with a downward hint, and
                                // false lets the key continue. Otherwise the first press shows the
                                // remove button, unless a recent hide set the block flag.
                                if (!isContentRemovable || isRemoveButtonShowing()) {
                                    view.requestFocus(View.FOCUS_DOWN);
                                    return false;
                                }

                                if(!isBlockFocusRemoveButton) {
                                    showRemoveButton();
                                    focusRemoveButton.playSoundEffect(SoundEffectConstants.CLICK);
                                }
                                return consume;
                            // Leaving an item hides the remove button. From item 0, overflow to
                            // the left is reported. Within a page, focus steps one slot left.
                            // Crossing into the previous page starts a page transition, which also
                            // places focus. Example with 4 per page: moving from item 4 to item 3
                            // crosses into page 0.
                            case KeyEvent.KEYCODE_DPAD_LEFT: {
                                hideRemoveButton();
                                Content content = (Content) view.getTag();
                                int prevIndex = content.getIndex();
                                if (prevIndex == 0) {
                                    if (onContentFocusListener != null) {
                                        onContentFocusListener.onContentFocusOverflowing(false);
                                    }
                                    return consume;
                                }
                                int nextIndex = prevIndex - 1;
                                if (nextIndex >= 0) {
                                    if (!needPageChanging(prevIndex, nextIndex)) {
                                        requestContentListFocus(View.FOCUS_LEFT, true);
                                    } else {
                                        startContentPageTransitionAnimation(nextIndex, false, false);
                                    }
                                    return consume;
                                }
                                break;
                            }
                            // Mirror of the left case. From the last item, overflow to the right
                            // is reported. Example with 4 per page: moving from item 3 to item 4
                            // crosses into page 1.
                            case KeyEvent.KEYCODE_DPAD_RIGHT: {
                                hideRemoveButton();
                                Content content = (Content) view.getTag();
                                int prevIndex = content.getIndex();
                                if (prevIndex == contentLastIndex) {
                                    if (onContentFocusListener != null) {
                                        onContentFocusListener.onContentFocusOverflowing(true);
                                    }
                                    return consume;
                                }
                                int nextIndex = prevIndex + 1;
                                if (nextIndex <= contentLastIndex) {
                                    if (!needPageChanging(prevIndex, nextIndex)) {
                                        requestContentListFocus(View.FOCUS_RIGHT, true);
                                    } else {
                                        startContentPageTransitionAnimation(nextIndex, true, false);
                                    }
                                    return consume;
                                }
                                break;
                            }
                            default:
                                break;
                        }
                    }
                    // Any key release clears the block, so DPAD down can show the remove button
                    // again.
                    if (event.getAction() == KeyEvent.ACTION_UP) {
                        isBlockFocusRemoveButton = false;
                    }

                    return false;
                }
            });
            iconAreaView.setOnTouchListener(new View.OnTouchListener() {
                // Touches go through a GestureDetector, so only a completed single tap acts.
                private GestureDetector gestureDetector = new GestureDetector(iconAreaView.getContext(),
                        new GestureDetector.SimpleOnGestureListener() {
                            // A tap on an item from another page, such as the part of the next
                            // page that peeks in, starts a forward page transition with that
                            // item's index; focus then lands on slot
                            // contentListRightPageStartIndex. A tap on the current page focuses
                            // that slot with the full focus animation and dismisses the remove
                            // button. It clicks only when the view reports no focus after that
                            // request, and then returns the base listener's result.
                            @Override
                            public boolean onSingleTapUp(MotionEvent event) {
                                boolean consume = true;

                                Content content = (Content) iconAreaView.getTag();
                                int contentIndex = content.getIndex();
                                int contentPageIndex = getPageIndex(contentIndex);
                                if (currentContentPageIndex != contentPageIndex) {
                                    startContentPageTransitionAnimation(contentIndex, true, false);
                                } else {
                                    int contentListIndex = convertToContentListIndex(contentIndex);
                                    requestContentListFocus(contentListIndex, View.FOCUS_DOWN, false, false);
                                    if (isRemoveButtonShowing()) {
                                        hideRemoveButton();
                                    }
                                    if (!iconAreaView.hasFocus()) {
                                        iconAreaView.performClick();
                                    }
                                    consume = super.onSingleTapUp(event);
                                }

                                return consume;
                            }
                        });

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return gestureDetector.onTouchEvent(event);
                }
            });
            // Reports the slot's current item together with whether the remove button was showing,
            // so the listener can tell the two cases apart.
            iconAreaView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Content content = (Content) v.getTag();
                    int gameIndex = content.getIndex();
                    if (onContentFocusListener != null) {
                        onContentFocusListener.onContentClicked(
                                contentsAreaType, contentDataList.get(gameIndex), isRemoveButtonShowing());
                    }
                }
            });
        }

        /**
         * Moves exactly one page. The page index changes first. tryRearrangeContentList then
         * refills or rotates the pool so the target page sits beside the current one. Focus is
         * requested on the landing slot, and finally both groups slide one page by padding. Going
         * forward, focus lands on contentListRightPageStartIndex, the new page's first item. Going
         * back, it lands on contentListLeftPageEndIndex, the page's last item, or on slot 0, its
         * first item, after a flick.
         */
        private void startContentPageTransitionAnimation(int nextIndex, boolean isFocusToNext, boolean isIntoFromLeftByFlick) {
            if (onContentAnimationListener != null) {
                onContentAnimationListener.onContentPageTransitionStarted();
            }

            int pageFactor = isFocusToNext ? 1 : -1;
            currentContentPageIndex += pageFactor;

            tryRearrangeContentList(nextIndex, isFocusToNext);

            int contentListIndex;
            if (isFocusToNext) {
                contentListIndex = contentListRightPageStartIndex;
            } else if(isIntoFromLeftByFlick) {
                contentListIndex = 0;
            } else {
                contentListIndex = contentListLeftPageEndIndex;
            }

            // Focus is requested before the slide starts, so the overlay moves while the page
            // slides. The entry flag is off here, which gives the full focus animation.
            requestContentListFocus(contentListIndex, isFocusToNext ? View.FOCUS_RIGHT : View.FOCUS_LEFT, true, false);
            startPageTransitionAnimation(isFocusToNext, new Runnable() {
                @Override
                public void run() {
                    if (onContentAnimationListener != null) {
                        onContentAnimationListener.onContentPageTransitionFinished();
                    }
                }
            });
        }

        /**
         * Steps the factor by one move. Forward from 0 it becomes 1 and the spare slots are
         * refilled in place. Forward from 1 it reaches 2, the pool rotates, and it drops back to
         * 1. Backward from 1 it becomes 0 with a refill. Backward from 0 it reaches -1, the pool
         * rotates, and it returns to 0. Between moves the factor therefore stays at 0 or 1.
         */
        private void tryRearrangeContentList(int nextIndex, boolean isToNext) {
            if (isToNext) {
                contentListRearrangeFactor++;
                if (contentListRearrangeFactor == REARRANGE_FACTOR_RIGHT_THRESHOLD) {
                    rearrangeContentList(nextIndex, isToNext);
                    contentListRearrangeFactor--;
                } else {
                    updateContentList(nextIndex, isToNext);
                }
            } else {
                contentListRearrangeFactor--;
                if (contentListRearrangeFactor == REARRANGE_FACTOR_LEFT_THRESHOLD) {
                    rearrangeContentList(nextIndex, isToNext);
                    contentListRearrangeFactor++;
                } else {
                    updateContentList(nextIndex, isToNext);
                }
            }
        }

        /**
         * Rotates one page of slot pairs between the ends of both groups and rebinds only the
         * moved slots. Forward, the first slots go to the end and receive the items after
         * nextIndex. Backward, the last slots go to the front, each inserted at 0 and given
         * nextIndex, nextIndex - 1 and so on, so they end in ascending order. Items outside the
         * list are hidden. Example with 4 per page and 9 slots: going forward with nextIndex 8,
         * the moved slots get items 9 to 12.
         */
        private void rearrangeContentList(int nextIndex, boolean isToNext) {
            if (isToNext) {
                for (int i = 0; i < focusableContentCountPerPage; i++) {
                    View backgroundArea = backgroundListViewGroup.getChildAt(0);
                    backgroundListViewGroup.removeViewAt(0);
                    backgroundListViewGroup.addView(backgroundArea);

                    View iconArea = iconListViewGroup.getChildAt(0);
                    iconListViewGroup.removeViewAt(0);
                    iconListViewGroup.addView(iconArea);

                    Content content = (Content) iconArea.getTag();
                    int nextContentIndex = nextIndex + i + 1;
                    if (nextContentIndex <= contentLastIndex) {
                        content.show();
                        content.update(nextContentIndex);
                    } else {
                        content.hide();
                    }
                }
            } else {
                for (int i = 0; i < focusableContentCountPerPage; i++) {
                    View backgroundArea = backgroundListViewGroup.getChildAt(preparedContentLayoutLastIndex);
                    backgroundListViewGroup.removeViewAt(preparedContentLayoutLastIndex);
                    backgroundListViewGroup.addView(backgroundArea, 0);

                    View iconArea = iconListViewGroup.getChildAt(preparedContentLayoutLastIndex);
                    iconListViewGroup.removeViewAt(preparedContentLayoutLastIndex);
                    iconListViewGroup.addView(iconArea, 0);

                    Content content = (Content) iconArea.getTag();
                    int nextContentIndex = nextIndex - i;
                    if (nextContentIndex >= 0) {
                        content.show();
                        content.update(nextContentIndex);
                    } else {
                        content.hide();
                    }
                }
            }

            // A forward rotation moves the kept slots left by one page, so one page width is added
            // back to the padding; backward does the reverse. Example: a padding of minus one page
            // becomes 0 here, and the forward slide then brings it back to minus one page.
            int valueToAdd = -getContentListPaddingLeftBase(isToNext);
            addContentListPaddingLeft(valueToAdd);
        }

        /**
         * Refills one page of slots without moving any views. Forward, the slots after
         * contentListRightPageStartIndex get the items after nextIndex; with 4 focusable, 5
         * visible and nextIndex 4, slots 5 to 8 get items 5 to 8. Backward, slots 0 to 3 get the
         * page ending at nextIndex, starting at nextIndex minus contentListLeftPageEndIndex; with
         * nextIndex 7 they get items 4 to 7. Items outside the list are hidden.
         */
        private void updateContentList(int nextIndex, boolean isToNext) {
            int nextContentListIndexBase;
            if (isToNext) {
                nextContentListIndexBase = contentListRightPageStartIndex + 1;
                nextIndex++;
                for (int i = 0; i < focusableContentCountPerPage; i++) {
                    int contentListIndex = nextContentListIndexBase + i;
                    View iconArea = iconListViewGroup.getChildAt(contentListIndex);
                    Content content = (Content) iconArea.getTag();
                    int nextContentIndex = nextIndex + i;
                    if (nextContentIndex <= contentLastIndex) {
                        content.show();
                        content.update(nextContentIndex);
                    } else {
                        content.hide();
                    }
                }
            } else {
                for (int i = 0; i < focusableContentCountPerPage; i++) {
                    View iconArea = iconListViewGroup.getChildAt(i);
                    Content content = (Content) iconArea.getTag();
                    int nextContentIndex = nextIndex - contentListLeftPageEndIndex + i;
                    if (nextContentIndex >= 0) {
                        content.show();
                        content.update(nextContentIndex);
                    } else {
                        content.hide();
                    }
                }
            }
        }

        /**
         * Both groups slide by the same amount so backgrounds and icons stay aligned. Only the
         * icon group's slide carries postAction, so it runs once.
         */
        void startPageTransitionAnimation(boolean isToNext, Runnable postAction) {
            startPageTransitionAnimation(backgroundListViewGroup, isToNext, null);
            startPageTransitionAnimation(iconListViewGroup, isToNext, postAction);
        }

        // Slides the list by animating its left padding over one page width
        void startPageTransitionAnimation(final View view, boolean isToNext, final Runnable postAction) {
            view.clearAnimation();
            // The start padding is read when the slide begins, so it already includes any offset
            // added by a rotation just before; after a forward rotation it starts at 0 and ends at
            // minus one page.
            final int paddingLeft = view.getPaddingLeft();
            final int paddingRight = view.getPaddingRight();
            final int paddingTop = view.getPaddingTop();
            final int paddingBottom = view.getPaddingBottom();
            final int valueToAdd = getContentListPaddingLeftBase(isToNext);

            Animation animation = new Animation() {
                @Override
                protected void applyTransformation(float interpolatedTime, Transformation t) {
                    int newPaddingLeft = paddingLeft + (int) (valueToAdd * interpolatedTime);
                    view.setPadding(newPaddingLeft, paddingTop, paddingRight, paddingBottom);
                }
            };
            animation.setDuration(focusAnimationDuration);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    if (postAction != null) {
                        postAction.run();
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            view.startAnimation(animation);
        }

        /**
         * Binds one slot pair to one item index. Only update changes the index, so a slot that was
         * never updated keeps the default 0.
         */
        class Content {

            private int index;
            private final View backgroundArea;
            private final TextView backgroundText;
            private final View backgroundImage;
            private final View iconArea;
            private final ImageView iconDefaultImage;
            private final ImageView iconImage;
            private final View rankImageView;
            private final View tagView;
            private final ContentScaleAnimation contentScaleAnimation;
            /**
             * Set by requestContentListFocus just before focus is requested, and cleared at the
             * end of each focus change, so it affects a single change.
             */
            private boolean isStartWithNoAnimation;

            public void setIsStartWithNoAnimation(boolean isStartWithNoAnimation) {
                this.isStartWithNoAnimation = isStartWithNoAnimation;
            }

            public Content(View backgroundArea, View iconArea, ContentScaleAnimation contentScaleAnimation) {
                this.backgroundArea = backgroundArea;
                backgroundText = (TextView) backgroundArea.findViewById(R.id.contents_area_content_background_text);
                backgroundImage = backgroundArea.findViewById(R.id.contents_area_content_background_image);
                this.iconArea = iconArea;
                iconDefaultImage = (ImageView) iconArea.findViewById(R.id.contents_area_content_icon_default_image);
                iconImage = (ImageView) iconArea.findViewById(R.id.contents_area_content_icon_image);
                rankImageView = iconArea.findViewById(R.id.contents_area_content_icon_rank_image);
                tagView = iconArea.findViewById(R.id.contents_area_content_tag);
                this.contentScaleAnimation = contentScaleAnimation;
                isStartWithNoAnimation = false;
            }

            public int getIndex() {
                return index;
            }

            /**
             * Stores the index first, because both area updates look up the item in the list by
             * it.
             */
            public void update(int newIndex) {
                index = newIndex;
                updateBackgroundArea();
                updateIconArea();
            }

            /**
             * Hidden slots become GONE. The binding code hides only slots whose index falls
             * outside the list.
             */
            public void show() {
                backgroundArea.setVisibility(View.VISIBLE);
                iconArea.setVisibility(View.VISIBLE);
            }

            public void hide() {
                backgroundArea.setVisibility(View.GONE);
                iconArea.setVisibility(View.GONE);
            }

            /**
             * The parity of the item index, not the slot, picks the background, so the alternation
             * stays tied to the items through rotations.
             */
            private void updateBackgroundArea() {
                int backgroundResId = index % 2 == 0 ?
                        backgroundResIdEven : backgroundResIdOdd;
                backgroundImage.setBackgroundResource(backgroundResId);
                String title = contentDataList.get(index).game_name;
                backgroundText.setText(title);
            }

            /**
             * Shows both the placeholder and the icon image, then loads the icon with Picasso. A
             * string containing an http or https scheme is loaded as a URL; anything else is
             * loaded as a local file path. On success the placeholder is hidden and the area
             * background cleared. On failure a fallback background is set and the icon image
             * hidden.
             */
            private void updateIconArea() {
                JsonIntroData.Items contentData = contentDataList.get(index);
                String iconUrl = contentData.icon_image;
                iconDefaultImage.setVisibility(View.VISIBLE);
                iconImage.setVisibility(View.VISIBLE);
                Picasso picasso = Picasso.with(iconImage.getContext());
                RequestCreator requestCreator;
                if (iconUrl.contains("http://") || iconUrl.contains("https://")) {
                    requestCreator = picasso.load(iconUrl);
                } else {
                    requestCreator = picasso.load(new File(iconUrl));
                }
                requestCreator.into(iconImage, new Callback() {
                    @Override
                    public void onSuccess() {
                        iconArea.setBackground(null);
                        iconDefaultImage.setVisibility(View.INVISIBLE);
                    }

                    @Override
                    public void onError() {
                        iconArea.setBackgroundResource(R.drawable.default_thumbnail_bg);
                        iconImage.setVisibility(View.INVISIBLE);
                    }
                });
                // Ranks follow item indices 0, 1 and 2, which map to rank ids 1, 2 and 3. Every
                // other item, or every item when badges are off, hides the badge.
                if (showRankImage && index < 3) {
                    rankImageView.setVisibility(View.VISIBLE);
                    int rankResId = index == 0 ? rank1ResId : (index == 1 ? rank2ResId : rank3ResId);
                    rankImageView.setBackgroundResource(rankResId);
                } else {
                    rankImageView.setVisibility(View.INVISIBLE);
                }
                // The installed tag is refreshed here and again on every focus change, so a change
                // to isInstalled appears the next time the item gains or loses focus.
                tagView.setVisibility(contentData.isInstalled ? View.VISIBLE : View.INVISIBLE);
            }

            /**
             * Grows the slot to its focused sizes on gain and shrinks it back on loss. Each run
             * starts from the current sizes, so reversing in mid-animation continues from where
             * the slot is. Only a gain notifies onContentFocused. The overlay is then updated for
             * this item, and the entry flag is reset.
             */
            public void onFocusChange(boolean hasFocus) {
                if (hasFocus) {
                    contentScaleAnimation.init(
                            backgroundArea, backgroundFocusedWidth,
                            iconArea, iconFocusedAreaWidth, iconFocusedAreaHeight, iconFocusedBottomMargin,
                            iconImage, iconFocusedImageWidth, iconFocusedImageHeight);
                    if (onContentFocusListener != null) {
                        onContentFocusListener.onContentFocused(index);
                    }
                } else {
                    contentScaleAnimation.init(
                            backgroundArea, backgroundNormalWidth,
                            iconArea, iconNormalAreaWidth, iconNormalAreaHeight, iconNormalBottomMargin,
                            iconImage, iconNormalImageWidth, iconNormalImageHeight);
                }
                // One animation per slot resizes all three views. It is started on the background,
                // and its applyTransformation sets the icon views' layout params as well.
                backgroundArea.startAnimation(contentScaleAnimation);

                JsonIntroData.Items contentData = contentDataList.get(index);
                Log.d("dev.user", "update tag) pkg: " + contentData.pkg_name + ", isInstalled: " + contentData.isInstalled);
                tagView.setVisibility(contentData.isInstalled ? View.VISIBLE : View.INVISIBLE);

                updateContentFocus(index, hasFocus, isStartWithNoAnimation);
                isStartWithNoAnimation = false;
            }
        }

        /**
         * Linearly interpolates widths, heights and a margin from the values present at init to
         * the given targets. Example: a background width going from 200 to 260 is 230 at
         * interpolated time 0.5.
         */
        class ContentScaleAnimation extends Animation {
            private View background;
            private int backgroundFromWidth;
            private int backgroundDWidth;
            private ViewGroup.LayoutParams backgroundLayoutParams;
            private View iconArea;
            private int iconAreaFromWidth;
            private int iconAreaFromHeight;
            private int iconAreaFromBottomMargin;
            private int iconAreaDWidth;
            private int iconAreaDHeight;
            private int iconAreaDBottomMargin;
            private ViewGroup.MarginLayoutParams iconAreaLayoutParams;
            private View iconImage;
            private int iconImageFromWidth;
            private int iconImageFromHeight;
            private int iconImageDWidth;
            private int iconImageDHeight;
            private ViewGroup.LayoutParams iconImageLayoutParams;

            public void init(View background, int backgroundToWidth, View iconArea,
                             int iconAreaToWidth, int iconAreaToHeight, int iconAreaToBottomMargin,
                             View iconImage, int iconImageToWidth, int iconImageToHeight) {
                this.background = background;
                backgroundLayoutParams = background.getLayoutParams();
                backgroundFromWidth = backgroundLayoutParams.width;
                backgroundDWidth = backgroundToWidth - backgroundFromWidth;

                this.iconArea = iconArea;
                iconAreaLayoutParams = (ViewGroup.MarginLayoutParams) iconArea.getLayoutParams();
                iconAreaFromWidth = iconAreaLayoutParams.width;
                iconAreaFromHeight = iconAreaLayoutParams.height;
                iconAreaFromBottomMargin = iconAreaLayoutParams.bottomMargin;
                iconAreaDWidth = iconAreaToWidth - iconAreaFromWidth;
                iconAreaDHeight = iconAreaToHeight - iconAreaFromHeight;
                iconAreaDBottomMargin = iconAreaToBottomMargin - iconAreaFromBottomMargin;

                this.iconImage = iconImage;
                iconImageLayoutParams = iconImage.getLayoutParams();
                iconImageFromWidth = iconImageLayoutParams.width;
                iconImageFromHeight = iconImageLayoutParams.height;
                iconImageDWidth = iconImageToWidth - iconImageFromWidth;
                iconImageDHeight = iconImageToHeight - iconImageFromHeight;

                // The current sizes are read before any running resize is cleared, so the new
                // animation starts from wherever the earlier one stopped.
                this.background.clearAnimation();
                this.iconArea.clearAnimation();
                this.iconImage.clearAnimation();
            }

            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                backgroundLayoutParams.width = backgroundFromWidth + (int) (backgroundDWidth * interpolatedTime);
                background.setLayoutParams(backgroundLayoutParams);

                iconAreaLayoutParams.width = iconAreaFromWidth + (int) (iconAreaDWidth * interpolatedTime);
                iconAreaLayoutParams.height = iconAreaFromHeight + (int) (iconAreaDHeight * interpolatedTime);
                iconAreaLayoutParams.bottomMargin = iconAreaFromBottomMargin + (int) (iconAreaDBottomMargin * interpolatedTime);
                iconArea.setLayoutParams(iconAreaLayoutParams);

                iconImageLayoutParams.width = iconImageFromWidth + (int) (iconImageDWidth * interpolatedTime);
                iconImageLayoutParams.height = iconImageFromHeight + (int) (iconImageDHeight * interpolatedTime);
                iconImage.setLayoutParams(iconImageLayoutParams);
            }

            /**
             * Reports a bounds change, matching the layout param updates made in every frame.
             */
            @Override
            public boolean willChangeBounds() {
                return true;
            }
        }

        /**
         * Width pulse: the width rises from the start to the target at the midpoint and returns to
         * the start at the end. Example going from 100 toward 140: 120 at time 0.25, 140 at 0.5,
         * 120 at 0.75 and 100 at 1. The times are after the interpolator has been applied.
         */
        class FocusFadingScaleAnimation extends Animation {
            private View target;
            private ViewGroup.LayoutParams layoutParams;
            private int from;
            private int widthDelta;
            private int doubleWidthDelta;

            public void init(View target, int toWidth) {
                this.target = target;
                layoutParams = this.target.getLayoutParams();
                from = layoutParams.width;
                widthDelta = toWidth - from;
                doubleWidthDelta = widthDelta * 2;
            }

            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                if (interpolatedTime < 0.5f) {
                    layoutParams.width = from
                            + (int)(doubleWidthDelta * interpolatedTime);
                } else {
                    layoutParams.width = from
                            + (doubleWidthDelta - (int)(doubleWidthDelta * interpolatedTime));
                }
                target.setLayoutParams(layoutParams);

            }
            @Override
            public boolean willChangeBounds() {
                return true;
            }
        }

        /**
         * Animates the left margin from its value at init to the target. The overlay
         * re-initialises it on every focus gain, so an interrupted move resumes from the current
         * margin.
         */
        class FocusTranslateAnimation extends Animation {
            private View target;
            private int from;
            private int delta;
            private ViewGroup.MarginLayoutParams marginLayoutParams;

            public void init(View target, int toValue) {
                this.target = target;
                marginLayoutParams = (ViewGroup.MarginLayoutParams)this.target.getLayoutParams();
                from = marginLayoutParams.leftMargin;
                delta = toValue - from;
            }

            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                marginLayoutParams.leftMargin = from + (int) (delta * interpolatedTime);
                target.setLayoutParams(marginLayoutParams);
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        }

        /**
         * Alpha rises linearly to half the delta at the midpoint and falls back to 0 at the end.
         * With a delta of 0.6 the peak is 0.3.
         */
        class FocusBlinkAnimation extends Animation {
            private View target;
            private float alphaDelta;

            public void init(View target, float delta) {
                this.target = target;
                alphaDelta = delta;
            }

            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                if(interpolatedTime < 0.5) {
                    target.setAlpha(alphaDelta * interpolatedTime);
                } else {
                    target.setAlpha(alphaDelta - alphaDelta * interpolatedTime);
                }
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        }

        /**
         * The remove button's state is kept only in its alpha: 1 means showing, and 0 means
         * hidden.
         */
        private void showRemoveButton() {
            focusRemoveButton.setAlpha(1.0f);
        }

        /**
         * Hiding also sets the block flag, so a DPAD down that arrives before the next key release
         * cannot reopen the button.
         */
        private void hideRemoveButton() {
            isBlockFocusRemoveButton = true;
            focusRemoveButton.setAlpha(0.0f);
        }

        private boolean isRemoveButtonShowing() {
            return focusRemoveButton.getAlpha() == 1.0f;
        }

        /**
         * Integer division: with 4 per page, item 7 is on page 1 and item 8 on page 2, and -1 also
         * maps to page 0.
         */
        private int getPageIndex(int contentIndex) {
            return contentIndex / focusableContentCountPerPage;
        }

        private int getPageFirstContentIndex(int pageIndex) {
            return focusableContentCountPerPage * pageIndex;
        }

        /**
         * True when the two items fall on different pages, for example items 3 and 4 with 4 per
         * page.
         */
        private boolean needPageChanging(int prevIndex, int nextIndex) {
            return getPageIndex(prevIndex) != getPageIndex(nextIndex);
        }

        /**
         * The item's position within its page, which sets the overlay's horizontal offset.
         */
        private int getFocusableContentIndexInPage(int contentIndex) {
            return contentIndex % focusableContentCountPerPage;
        }

        /**
         * Squeeze then grow: the first scale shrinks to 0.8 over the first half, and a second
         * scale of 1.25 starts at the half. Inside one AnimationSet the transforms multiply, so
         * the end scale is 0.8 × 1.25 = 1.0, the original size, and fill-after holds it. Both
         * scales pivot on the horizontal centre, 35% down the view, and share the set's
         * interpolator.
         */
        private Animation createFocusScaleAnimation() {
            final int scaleDownDuration = focusAnimationDuration / 2;
            final float scalePivotX = 0.5f;
            final float scalePivotY = 0.35f;
            final int pivotType = Animation.RELATIVE_TO_SELF;

            Animation scaleDownAnimation = new ScaleAnimation(1.0f, 0.8f, 1.0f, 0.8f,
                    pivotType, scalePivotX, pivotType, scalePivotY);
            scaleDownAnimation.setFillAfter(true);
            scaleDownAnimation.setDuration(scaleDownDuration);

            Animation scaleUpAnimation = new ScaleAnimation(1.0f, 1.25f, 1.0f, 1.25f,
                    pivotType, scalePivotX, pivotType, scalePivotY);
            scaleUpAnimation.setFillAfter(true);
            scaleUpAnimation.setDuration(scaleDownDuration);
            scaleUpAnimation.setStartOffset(scaleDownDuration);

            AnimationSet scaleAnimationSet = new AnimationSet(true);
            scaleAnimationSet.addAnimation(scaleDownAnimation);
            scaleAnimationSet.addAnimation(scaleUpAnimation);
            scaleAnimationSet.setInterpolator(AnimationUtil.newEaseOutInInterpolator(0.3f, 0.8f));
            return scaleAnimationSet;
        }

        /**
         * Used for entry focus: the overlay grows from 70% to full size, pivoting on its left
         * edge. The fading edge views are hidden while it grows and shown when it ends.
         */
        private Animation createFocusScaleOnlyIncreaseAnimation() {
            final float scalePivotX = 0.0f;
            final float scalePivotY = 0.35f;
            final int pivotType = Animation.RELATIVE_TO_SELF;

            Animation scaleAnimation = new ScaleAnimation(0.7f, 1.0f, 0.7f, 1.0f,
                    pivotType, scalePivotX, pivotType, scalePivotY);
            scaleAnimation.setFillAfter(false);

            AnimationSet scaleAnimationSet = new AnimationSet(true);
            scaleAnimationSet.addAnimation(scaleAnimation);
            scaleAnimationSet.setDuration(focusAnimationDuration);
            scaleAnimationSet.setInterpolator(AnimationUtil.newEaseOutInInterpolator(0.3f, 0.8f));
            scaleAnimationSet.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    focusFadingLeft.setVisibility(View.INVISIBLE);
                    focusFadingRight.setVisibility(View.INVISIBLE);
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    focusFadingLeft.setVisibility(View.VISIBLE);
                    focusFadingRight.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });

            return scaleAnimationSet;
        }

        /**
         * Targets a separate scaled width read from resources. It makes the fading edges visible
         * as the pulse starts, since the grow-only animation hides them while it runs.
         */
        private Animation createFocusFadingScaleAnimation(View target) {
            int toWidth = getDimension(R.dimen.contents_area_content_focus_fading_scale_target_width_scaled);

            FocusFadingScaleAnimation focusFadingScaleAnimation =
                    new FocusFadingScaleAnimation();
            focusFadingScaleAnimation.init(target, toWidth);
            focusFadingScaleAnimation.setDuration(focusAnimationDuration);
            focusFadingScaleAnimation.setInterpolator(
                    AnimationUtil.newEaseOutInInterpolator(0.3f, 0.8f));
            focusFadingScaleAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    focusFadingLeft.setVisibility(View.VISIBLE);
                    focusFadingRight.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            return focusFadingScaleAnimation;
        }

        /**
         * With 0.6 as the delta, the blink's peak alpha is 0.3, as traced in FocusBlinkAnimation.
         */
        private Animation createFocusTopBlinkAnimation(View target) {
            FocusBlinkAnimation focusTopBlinkAnimation = new FocusBlinkAnimation();
            focusTopBlinkAnimation.init(target, 0.6f);
            focusTopBlinkAnimation.setDuration(focusAnimationDuration);
            return focusTopBlinkAnimation;
        }
    }

}
