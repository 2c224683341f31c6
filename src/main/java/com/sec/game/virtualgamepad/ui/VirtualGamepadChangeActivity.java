/*
 * Shows the gamepad themes as a swipeable row of preview images and returns the theme the user
 * confirms. onCreate takes the theme to focus from saved state or from the launching intent, then
 * builds the pager. Its adapter inflates one preview page per theme and stores a
 * GamepadPreviewHolder in each page's tag. The page transformer reads those holders to show and
 * fade a left or right frame by each page's distance from the centered page. The page listener
 * keeps the title and the remote button in step with the selected page, and tapping the centered
 * page ends the activity with that theme's name as the result.
 */
package com.sec.game.virtualgamepad.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.sec.game.sgamepad.R;
import com.sec.game.vgamepad.common.manager.DeviceInfoManager;
import com.sec.game.virtualgamepad.Util;

import game.sec.com.launcher.util.DisplayUtil;

import java.util.List;

public class VirtualGamepadChangeActivity extends Activity {
    private ViewGroup rootView;
    private TextView titleView;
    private ViewPager viewPager;
    private GamepadPreviewPagerAdapter viewPagerAdapter;
    private View remoteButton;

    /**
     * Name of the theme to focus first; it is only read while the pager is set up, to find the
     * start page.
     */
    private String currentThemeName;
    private boolean isRemoteAvailable;
    /**
     * False when the adapter has no pages, so updateRemoteButton hides the button instead of
     * comparing against a last page of -1.
     */
    private boolean isPageCountValid;
    private int lastPage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.view_virtual_gamepad_menu_change);

        rootView = (ViewGroup) findViewById(R.id.menu_change_dialog);

        DisplayUtil.correctScale(rootView);

        // Saved state wins over the intent, so after recreation the page the user had scrolled to
        // is focused rather than the theme the activity was launched with.
        if (savedInstanceState != null) {
            currentThemeName = savedInstanceState.getString("themeName");
        } else {
            // Requires the launching intent to carry extras; getExtras() returns null otherwise.
            currentThemeName = getIntent().getExtras().getString(Util.EXTRA_KEY_THEME_NAME);
        }

        init();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores the title of the currently shown page, which is the theme name (the first element
        // of its pair).
        String focusedThemeName = viewPagerAdapter.getPageTitle(viewPager.getCurrentItem()).toString();
        outState.putString("themeName", focusedThemeName);
    }

    private void init() {
        Util.init(this);
        initGamepadPreviewPager();
        initRemoteButton();
    }

    private void initGamepadPreviewPager() {
        titleView = (TextView) rootView.findViewById(R.id.menu_change_dialog_title);
        viewPager = (ViewPager) rootView.findViewById(R.id.menu_change_dialog_pager);

        Resources resources = getResources();
        int padding = resources.getDimensionPixelSize(R.dimen.menu_change_dialog_pager_padding_horizontal);
        int pageMargin = resources.getDimensionPixelSize(R.dimen.menu_change_dialog_pager_page_margin);

        viewPager.setPadding(padding, 0, padding, 0);
        viewPager.setPageMargin(pageMargin);
        viewPager.setClipToPadding(false);
        // Keeps up to six pages on each side of the current one attached, so they stay built and
        // the transformer keeps receiving their positions.
        viewPager.setOffscreenPageLimit(6);

        List<Pair<String, String>> themePreviewPairList = Util.getThemePreviewPairList(this);

        viewPagerAdapter = new GamepadPreviewPagerAdapter(this, themePreviewPairList);
        viewPager.setAdapter(viewPagerAdapter);

        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
                // Recenters the pager once scrolling stops, on an adapter laid out as three copies
                // of the base list. With baseCount 4, idle at position 2 jumps to 6 and idle at 9
                // jumps to 5, both without animation, so the user stays in the middle copy and can
                // keep swiping either way.
                if (viewPagerAdapter.isCirculatable() && state == ViewPager.SCROLL_STATE_IDLE) {
                    int position = viewPager.getCurrentItem();
                    int baseCount = viewPagerAdapter.getBaseCount();

                    if (position < baseCount) {
                        viewPager.setCurrentItem(position + baseCount, false);
                    } else if (position >= baseCount * 2) {
                        viewPager.setCurrentItem(position - baseCount, false);
                    }
                }
            }

            @Override
            public void onPageSelected(int position) {
                // Title and remote button are refreshed on every page change, including
                // programmatic ones from a tap on a side page.
                updateTitleText(position);
                updateRemoteButton();
            }
        });

        // Stays -1 when no theme name matches, including when currentThemeName is null, since
        // equals(null) is false for every name.
        int focusIndex = -1;

        int themePreviewPairCount = themePreviewPairList.size();
        for (int i = 0; i < themePreviewPairCount; i++) {
            if (themePreviewPairList.get(i).first.equals(currentThemeName)) {
                focusIndex = i;
                break;
            }
        }

        if (focusIndex == -1) {
            focusIndex = 0;
        }

        // The pager position is the adapter's base index plus the list index, so the first theme
        // sits at the start of the base range. With base index 0 and the focused theme at list
        // index 2, the pager starts at position 2, and endPosition is the base count minus 1.
        int startPosition = viewPagerAdapter.getBaseIndex();
        int startThemeIndex = startPosition + focusIndex;
        int endPosition = startPosition + viewPagerAdapter.getBaseCount() - 1;
        // The transformer is given the start page so it can calibrate its offset from that page's
        // first reported position.
        viewPager.setPageTransformer(true, new GamepadPreviewPageTransformer(startThemeIndex, startPosition, endPosition));
        // Called explicitly because a page listener is not guaranteed to fire for the initial
        // item, so the title is set directly as well.
        viewPager.setCurrentItem(startThemeIndex);
        updateTitleText(startThemeIndex);
    }

    private void updateTitleText(int position) {
        titleView.setText(viewPagerAdapter.getPageTitle(position));
    }

    private void initRemoteButton() {
        remoteButton = rootView.findViewById(R.id.menu_change_dialog_remote_button);

        final DeviceInfoManager deviceInfoManager = DeviceInfoManager.getInstance();

        isRemoteAvailable = deviceInfoManager.isRemoteAppAvailable();
        if (isRemoteAvailable) {
            remoteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the companion app if it is installed, otherwise opens its store page
                    // through a VIEW intent.
                    if (deviceInfoManager.isRemoteAppInstalled(v.getContext())) {
                        startActivity(getPackageManager().getLaunchIntentForPackage(DeviceInfoManager.REMOTE_APP_PACKAGE));
                    } else {
                        startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("http://www.samsungapps.com/appquery/appDetail.as?appId=com.samsung.android.gvremocon.client")));
                    }
                }
            });
        }

        // Index of the last pager page; the remote button is shown only while that page is
        // current.
        lastPage = viewPagerAdapter.getCount() - 1;
        isPageCountValid = lastPage >= 0;

        updateRemoteButton();
    }

    private void updateRemoteButton() {
        // The page listener is registered in initGamepadPreviewPager before initRemoteButton looks
        // up the button, so this method can be reached while remoteButton is still null.
        if (remoteButton != null) {
            if (isRemoteAvailable && isPageCountValid) {
                boolean isLastPage = viewPager.getCurrentItem() == lastPage;
                remoteButton.setVisibility(isLastPage ? View.VISIBLE : View.GONE);
            } else {
                remoteButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Returns the chosen theme under the same extra key the activity was launched with, then
     * finishes.
     */
    private void closeActivity(String themeName) {
        Intent intent = new Intent();
        intent.putExtra(Util.EXTRA_KEY_THEME_NAME, themeName);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void finish() {
        super.finish();
        // Putting the fade transition in finish() applies it on every way the activity closes,
        // including back press.
        overridePendingTransition(R.anim.activity_fade_in, R.anim.activity_fade_out);
    }

    /**
     * Pager adapter over the theme list, where each pair holds a theme name (first) and a preview
     * reference (second).
     */
    class GamepadPreviewPagerAdapter extends PagerAdapter {
        private final List<Pair<String, String>> themePreviewPairList;
        private final int themeNameCount;
        private final int scaledThemeNameCount;

        private final LayoutInflater inflater;

        public GamepadPreviewPagerAdapter(Context context, List<Pair<String, String>> themePreviewPairList) {
            inflater = LayoutInflater.from(context);

            this.themePreviewPairList = themePreviewPairList;
            themeNameCount = themePreviewPairList.size();
            // The scaled count equals the base count here, so isCirculatable returns false,
            // getBaseIndex returns 0 and getCount equals the number of themes.
            scaledThemeNameCount = themeNameCount;
        }

        /**
         * True only when the adapter reports more pages than themes, meaning pages repeat the list
         * and need wrap-around handling.
         */
        public boolean isCirculatable() {
            return themeNameCount < scaledThemeNameCount;
        }

        public int getBaseIndex() {
            return isCirculatable() ? themeNameCount : 0;
        }

        public int getBaseCount() {
            return themeNameCount;
        }

        @Override
        public int getCount() {
            return scaledThemeNameCount;
        }

        /**
         * Maps any pager position back into the theme list, for example position 6 with 4 themes
         * gives index 2. Needs at least one theme, because a count of zero makes the modulo throw.
         */
        private int getCorrectedPosition(int position) {
            return position % themeNameCount;
        }

        private Pair<String, String> getThemePreviewPair(int position) {
            return themePreviewPairList.get(getCorrectedPosition(position));
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return getThemePreviewPair(position).first;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Each page gets its own inflated preview layout and holder, and the holder remembers
            // the pager position it was created for.
            View view = inflater.inflate(R.layout.view_virtual_gamepad_menu_change_preview, null);

            Pair<String, String> themePreviewPair = getThemePreviewPair(position);
            GamepadPreviewHolder holder = new GamepadPreviewHolder(position, themePreviewPair, view);
            holder.init();
            // The holder is kept as the view tag so the click listener, destroyItem and the page
            // transformer can all get back to it from the view alone.
            view.setTag(holder);

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    GamepadPreviewHolder holder = (GamepadPreviewHolder) v.getTag();
                    // A tap on the centered page confirms that theme and closes; a tap on a
                    // neighbouring page only scrolls it into the center.
                    if (viewPager.getCurrentItem() == holder.page) {
                        closeActivity(holder.getThemeName());
                    } else {
                        viewPager.setCurrentItem(holder.page);
                    }
                }
            });

            container.addView(view);

            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            View view = (View) object;
            GamepadPreviewHolder holder = (GamepadPreviewHolder) view.getTag();
            // Recycles the page's preview bitmap before the view is detached, so bitmaps of pages
            // that leave the offscreen range are released.
            holder.fin();
            container.removeView(view);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }

    class GamepadPreviewHolder {
        public final int page;
        public final Pair<String, String> themePreviewPair;
        public final View frameLeftView;
        public final View frameRightView;
        public final ImageView imageView;

        public GamepadPreviewHolder(int page, Pair<String, String> themePreviewPair, View view) {
            this.page = page;
            this.themePreviewPair = themePreviewPair;
            frameLeftView = view.findViewById(R.id.menu_change_dialog_preview_frame_left);
            frameRightView = view.findViewById(R.id.menu_change_dialog_preview_frame_right);
            imageView = (ImageView) view.findViewById(R.id.menu_change_dialog_preview_image);
            // Accessibility text is the theme name followed by the localized double-tap-to-select
            // hint.
            imageView.setContentDescription(getThemeName() + view.getResources().getString(R.string.menu_setting_text_double_tab_to_select));
        }

        public void init() {
            String themeName = getThemeName();
            String preview = getPreview();
            Util.loadPreviewImage(imageView, themeName, preview);
        }

        public void fin() {
            // Assumes the loaded preview is a BitmapDrawable; skips recycling when there is no
            // drawable, no bitmap, or a bitmap that is already recycled.
            BitmapDrawable bitmapDrawable = (BitmapDrawable) imageView.getDrawable();
            if (bitmapDrawable != null) {
                Bitmap bitmap = bitmapDrawable.getBitmap();
                if (bitmap != null) {
                    if (!bitmap.isRecycled()) {
                        bitmapDrawable.getBitmap().recycle();
                    }
                }
            }
        }

        public String getThemeName() {
            return themePreviewPair.first;
        }

        public String getPreview() {
            return themePreviewPair.second;
        }
    }

    /**
     * Drives the side frames of each page from the scroll position that ViewPager passes to
     * transformPage, after shifting positions so the focused start page reads as 0.
     */
    class GamepadPreviewPageTransformer implements ViewPager.PageTransformer {
        private final int initPosition;
        private final int startPosition;
        private final int endPosition;

        /**
         * Both values start at Float.MAX_VALUE, which marks them as not yet measured.
         */
        float offset;
        float pageDistance;

        /**
         * Last shifted positions seen for the first and last base pages, used to clamp pages
         * outside the base range.
         */
        float startPositionTransformPosition;
        float endPositionTransformPosition;

        public GamepadPreviewPageTransformer(int initPosition, int startPosition, int endPosition) {
            offset = Float.MAX_VALUE;
            pageDistance = Float.MAX_VALUE;

            this.initPosition = initPosition;
            this.startPosition = startPosition;
            this.endPosition = endPosition;
        }

        @Override
        public void transformPage(View page, float position) {
            GamepadPreviewHolder holder = (GamepadPreviewHolder) page.getTag();

            // Calibration: the offset is the first position reported for the start page, and
            // pageDistance is taken from the next call after that as its distance from the offset.
            // For example, with offset 0.2 and the next page reported at 1.2, pageDistance is 1.0.
            if (offset == Float.MAX_VALUE) {
                if (holder.page == initPosition) {
                    offset = position;
                }
            } else if (pageDistance == Float.MAX_VALUE) {
                pageDistance = Math.abs(position - offset);
            }

            // After this shift the focused page is at 0, pages to its left are negative and pages
            // to its right are positive.
            position -= offset;

            if (holder.page == startPosition) {
                startPositionTransformPosition = position;
            } else if (holder.page == endPosition) {
                endPositionTransformPosition = position;
            }

            // Pages past the last base page that would appear left of it are held at one page
            // distance to the right, and pages before the first base page are held one distance to
            // the left while the first page is centered. This keeps repeated copies from showing
            // the wrong frame.
            if (holder.page > endPosition && position < endPositionTransformPosition) {
                position = pageDistance;
            } else if (holder.page < startPosition && (startPositionTransformPosition == 0.0f) && position > -pageDistance) {
                position = -pageDistance;
            }

            updatePreviewFrame(position, holder);
        }

        private void updatePreviewFrame(float position, GamepadPreviewHolder holder) {
            // Exactly centered pages show no frame at all.
            if (position == 0) {
                holder.frameLeftView.setVisibility(View.INVISIBLE);
                holder.frameRightView.setVisibility(View.INVISIBLE);
            } else {
                View targetView;

                if (position < 0) {
                    targetView = holder.frameLeftView;
                    // Visibility is only changed when the side actually switches, to avoid setting
                    // it again on every scroll frame.
                    if (holder.frameLeftView.getVisibility() != View.VISIBLE) {
                        holder.frameLeftView.setVisibility(View.VISIBLE);
                        holder.frameRightView.setVisibility(View.INVISIBLE);
                    }
                } else {
                    targetView = holder.frameRightView;
                    if (holder.frameRightView.getVisibility() != View.VISIBLE) {
                        holder.frameLeftView.setVisibility(View.INVISIBLE);
                        holder.frameRightView.setVisibility(View.VISIBLE);
                    }
                }

                final float currentAlpha = targetView.getAlpha();
                // Alpha falls linearly with distance and bottoms out at 0 once the page is a full
                // page distance away. With pageDistance 1, position -0.3 gives the left frame
                // alpha 0.7, and position 2 gives alpha 0.
                final float newAlpha = 1.0f - Math.min(pageDistance, Math.abs(position));
                if (currentAlpha != newAlpha) {
                    targetView.setAlpha(newAlpha);
                }
            }
        }
    }
}
