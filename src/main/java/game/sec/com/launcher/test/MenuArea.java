/*
 * Runs a row of five tabs in fixed order, where index 0 is the library tab and the rest are store
 * tabs. Every selection, whether from a tap, a D-pad key or a call from outside, ends in the tab's
 * click listener, which updates the library/store mode display, moves the selected state and tells
 * the listener. Calls from outside go through injectClick, which puts a TabChangeReason in the
 * view's tag for onClick to read. The fields selectedTabViewIndex and hasFocus are shared by all
 * the listeners and public methods.
 */
package game.sec.com.launcher.test;

import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SoundEffectConstants;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import game.sec.com.launcher.R;

import java.util.ArrayList;

public class MenuArea {
    private ArrayList<View> tabViewList = new ArrayList<>();
    /**
     * Index of the final tab, fixed at 4 for the five tabs; selectNextTab stops there.
     */
    private int lastTabIndex;
    /**
     * Tabs at or below this index count as library and those above it as store; the mode display
     * changes only when a selection crosses this line.
     */
    private int lastLibraryTabIndex;
    /**
     * Starts at -1, so nothing is selected until the first click. selectNextTab then picks index
     * 0, and selectPrevTab does nothing.
     */
    private int selectedTabViewIndex;
    /**
     * Set true by requestFocusToCurrentTab and false when D-pad down leaves the row; the
     * no-argument selectPrevTab and selectNextTab use it to pick their reason.
     */
    private boolean hasFocus;
    public enum TabChangeDirection {
        TO_LEFT, TO_RIGHT,
    }
    public enum TabChangeReason {
        HAS_FOCUS, FOCUS_OVERFLOWING_TO_LEFT, FOCUS_OVERFLOWING_TO_RIGHT, CHERRY_PICK, START_APP
    }
    public interface OnTabEventListener {
        void onTabFocusChanged(int id, boolean hasFocus);
        void onTabSelected(int id, TabChangeReason reason, TabChangeDirection direction);
        void onTabFocusLeftToDown();
    }
    private Toast mNoMoreGameToast;
    private View modeView;
    private TextView category_library;
    private TextView category_store;

    public MenuArea(View menuAreaView, final OnTabEventListener listener) {
        View tabsView = menuAreaView.findViewById(R.id.menu_area_tabs);
        tabViewList.add(tabsView.findViewById(R.id.menu_area_tabs_tab_mygames));
        tabViewList.add(tabsView.findViewById(R.id.menu_area_tabs_tab_staffpicks));
        tabViewList.add(tabsView.findViewById(R.id.menu_area_tabs_tab_toppaid));
        tabViewList.add(tabsView.findViewById(R.id.menu_area_tabs_tab_topfree));
        tabViewList.add(tabsView.findViewById(R.id.menu_area_tabs_tab_all));

        lastTabIndex = tabViewList.size() - 1;

        modeView = menuAreaView.findViewById(R.id.menu_area_mode);
        category_library = (TextView) menuAreaView.findViewById(R.id.tv_menu_area_category_library);
        category_store = (TextView) menuAreaView.findViewById(R.id.tv_menu_area_category_store);

        lastLibraryTabIndex = 0;
        selectedTabViewIndex = -1;
        // One toast is made here with empty text and reused, getting its text just before each
        // show.
        mNoMoreGameToast = Toast.makeText(menuAreaView.getContext(), "", Toast.LENGTH_SHORT);

        int tabViewIndex = 0;
        for (final View tabView : tabViewList) {
            // The loop index is copied into a final local so each anonymous listener keeps its own
            // tab position.
            final int currentTabViewIndex = tabViewIndex;
            tabView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (listener != null) {
                        listener.onTabFocusChanged(v.getId(), hasFocus);
                    }
                }
            });
            tabView.setOnKeyListener(new View.OnKeyListener() {
                private boolean isDpad(int keyCode) {
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_DPAD_LEFT:
                        case KeyEvent.KEYCODE_DPAD_RIGHT:
                        case KeyEvent.KEYCODE_DPAD_UP:
                        case KeyEvent.KEYCODE_DPAD_DOWN:
                            return true;
                    }
                    return false;
                }
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    // Only key-down events for left, right and down are consumed, so up and every
                    // key-up event pass through to the framework. Left on the first tab or right
                    // on the last still consumes the key, even though no tab changes.
                    if (isDpad(keyCode) && event.getAction() == KeyEvent.ACTION_DOWN) {
                        switch (keyCode) {
                            case KeyEvent.KEYCODE_DPAD_LEFT:
                                selectPrevTab(TabChangeReason.HAS_FOCUS);
                                break;
                            case KeyEvent.KEYCODE_DPAD_RIGHT:
                                selectNextTab(TabChangeReason.HAS_FOCUS);
                                break;
                            case KeyEvent.KEYCODE_DPAD_DOWN:
                                // D-pad down clears hasFocus before the listener hears of it, so
                                // later no-argument next/prev calls use CHERRY_PICK.
                                hasFocus = false;
                                if (listener != null) {
                                    listener.onTabFocusLeftToDown();
                                }
                                break;
                            default:
                                return false;
                        }
                        return true;
                    }
                    return false;
                }
            });
            tabView.setOnClickListener(new View.OnClickListener() {
                private TabChangeDirection getTabChangeDirection(int pastTabIndex, int currentTabIndex) {
                    return (pastTabIndex <= currentTabIndex) ? TabChangeDirection.TO_RIGHT : TabChangeDirection.TO_LEFT;
                }

                @Override
                public void onClick(View v) {
                    // A click on the tab that is already selected is ignored. This also drops the
                    // second click if touch handling and the view itself both click the same tab.
                    if (selectedTabViewIndex != currentTabViewIndex) {
                        if (currentTabViewIndex <= lastLibraryTabIndex) {
                            // The mode display changes only when the previous selection was a
                            // store tab. The first selection (index -1) of tab 0 therefore leaves
                            // the mode view untouched, while a first selection of tab 2 switches
                            // it to store.
                            if (selectedTabViewIndex > lastLibraryTabIndex) {
                                modeView.setBackgroundResource(R.drawable.mode_library);
                                if (v != null && category_library != null && category_store != null) {
                                    category_library.setTextColor(v.getResources().getColor(R.color.menu_area_tabs_category_library_mode_on));
                                    category_store.setTextColor(v.getResources().getColor(R.color.menu_area_tabs_category_store_mode_off));
                                }
                            }
                        } else {
                            if (selectedTabViewIndex <= lastLibraryTabIndex) {
                                modeView.setBackgroundResource(R.drawable.mode_store);
                                if (v != null && category_library != null && category_store != null) {
                                    category_library.setTextColor(v.getResources().getColor(R.color.menu_area_tabs_category_library_mode_off));
                                    category_store.setTextColor(v.getResources().getColor(R.color.menu_area_tabs_category_store_mode_on));
                                }
                            }
                        }
                        for (View view : tabViewList) {
                            view.setSelected(false);
                        }
                        v.setSelected(true);

                        // The direction has to be taken before the index is overwritten. For
                        // example, moving from -1 to 2 or from 1 to 3 gives TO_RIGHT, and moving
                        // from 3 to 1 gives TO_LEFT.
                        TabChangeDirection direction = getTabChangeDirection(
                                selectedTabViewIndex, currentTabViewIndex);
                        selectedTabViewIndex = currentTabViewIndex;

                        // A tag set by injectClick gives the reason. A plain tap leaves no tag and
                        // falls back to CHERRY_PICK. The tag is cleared at once so a stale reason
                        // is never read on a later click.
                        TabChangeReason tabChangeReason = (TabChangeReason) v.getTag();
                        v.setTag(null);
                        if (tabChangeReason == null) {
                            tabChangeReason = TabChangeReason.CHERRY_PICK;
                        }
                        if (listener != null) {
                            listener.onTabSelected(v.getId(), tabChangeReason, direction);
                        }
                    }
                }
            });
            tabView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // A tap on a tab that lacks focus is turned into a click when the finger
                    // lifts. Returning false lets the view's own touch handling go on.
                    if (event.getAction() == MotionEvent.ACTION_UP
                            && !tabView.hasFocus() && v.isPressed()) {
                        tabView.performClick();
                    }
                    return false;
                }
            });
            ++tabViewIndex;
        }
    }

    /**
     * Looks up the tab by view id, and an unknown id selects nothing.
     */
    public void selectTabWithReason(int id, TabChangeReason tabChangeReason) {
        for (View tabView : tabViewList) {
            if (tabView.getId() == id) {
                injectClick(tabView, tabChangeReason);
                break;
            }
        }
    }

    public void selectPrevTab(TabChangeReason tabChangeReason) {
        // Stops at index 0, and does nothing while no tab is selected.
        if (selectedTabViewIndex > 0) {
            int prevTabIndex = selectedTabViewIndex - 1;
            View view = tabViewList.get(prevTabIndex);
            injectClick(view, tabChangeReason);
        }
    }

    public void selectPrevTab() {
        if (hasFocus) {
            selectPrevTab(TabChangeReason.HAS_FOCUS);
        } else {
            selectPrevTab(TabChangeReason.CHERRY_PICK);
        }
    }

    public void selectNextTab(TabChangeReason tabChangeReason) {
        // From -1 this selects tab 0. On the last tab it shows the "no more games" toast, but only
        // when the reason is FOCUS_OVERFLOWING_TO_RIGHT.
        if (selectedTabViewIndex < lastTabIndex) {
            int nextTabIndex = selectedTabViewIndex + 1;
            View view = tabViewList.get(nextTabIndex);
            injectClick(view, tabChangeReason);
        } else {
            if (tabChangeReason == TabChangeReason.FOCUS_OVERFLOWING_TO_RIGHT) {
                mNoMoreGameToast.setText(R.string.no_more_games);
                mNoMoreGameToast.show();
            }
        }
    }

    public void selectNextTab() {
        if (hasFocus) {
            selectNextTab(TabChangeReason.HAS_FOCUS);
        } else {
            selectNextTab(TabChangeReason.CHERRY_PICK);
        }
    }

    /**
     * Focus is requested before the click so that the focus listener fires for the new tab too.
     */
    private void injectClick(View view, TabChangeReason tabChangeReason) {
        view.setTag(tabChangeReason);
        view.requestFocus();
        view.performClick();
        // A click on the selected tab leaves the tag unread, so it is cleared here.
        view.setTag(null);
    }

    public void requestFocusToCurrentTab() {
        // Needs a tab to have been selected first; with the index still at -1, the list lookup
        // throws.
        View tabView = tabViewList.get(selectedTabViewIndex);
        tabView.requestFocus();
        tabView.playSoundEffect(SoundEffectConstants.NAVIGATION_UP);
        hasFocus = true;
    }
}
