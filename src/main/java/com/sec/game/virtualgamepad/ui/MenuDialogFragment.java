/*
 * Shows the in-game menu as a dialog. The main menu has only its menu button enabled, and that
 * button closes the dialog. The sub menu offers change, edit and settings actions. Change and edit
 * start activities for a result on the host activity, passing the current theme name from the
 * arguments. Settings opens a SettingDialogFragment whose back press depends on a stored lock
 * flag. Closing the dialog also runs the sub menu's close step, and the touch-block durations come
 * from the sub menu.
 */
package com.sec.game.virtualgamepad.ui;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.sec.game.sgamepad.R;
import com.sec.game.vgamepad.common.util.SharedPreferencesUtil;
import com.sec.game.virtualgamepad.Util;

public class MenuDialogFragment extends BaseDialogFragment {

    private static final String ARGUMENT_KEY_CURRENT_THEME_NAME = "currentThemeName";

    private MainMenu mainMenu;
    private SubMenu subMenu;

    @Override
    protected int getLayoutId() {
        return R.layout.view_virtual_gamepad_menu;
    }

    @Override
    protected void initDialog() {
        // Both menus are built before super.initDialog runs, so subMenu is already set for
        // closeDialog and the duration overrides, which all dereference it.
        initMainMenu();
        initSubMenu();
        super.initDialog();
    }

    private void initMainMenu() {
        mainMenu = new MainMenu(rootView.findViewById(R.id.menu_main));
        // This leaves the launcher button disabled and turns on only the menu button.
        mainMenu.setEnabled(false);
        mainMenu.setEnableMenuButton(true);
        mainMenu.setMenuButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                closeDialog(); // Menu 버튼을 클릭하여 서브 메뉴를 개폐할 수 있게 함
            }
        });
    }

    private void initSubMenu() {
        // SubMenu 의 클릭 이벤트는 Context 에서 커스텀한 코드가 추가되어야 함
        final String currentThemeName = getArguments().getString(ARGUMENT_KEY_CURRENT_THEME_NAME);
        subMenu = new SubMenu(rootView.findViewById(R.id.menu_sub));
        subMenu.setChangeButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Activity activity = getActivity();
                Intent i = new Intent(activity, VirtualGamepadChangeActivity.class);
                i.putExtra(Util.EXTRA_KEY_THEME_NAME, currentThemeName);
                // The request goes through the host activity, so the result is delivered to the
                // activity, not to this fragment, and the dialog closes right after.
                activity.startActivityForResult(i, Util.REQUEST_CODE_CHANGE_VIRTUAL_GAMEPAD);
                // Only the change path sets a fade transition; the edit path uses the default
                // animation.
                activity.overridePendingTransition(R.anim.activity_fade_in, R.anim.activity_fade_out);
                closeDialog();
            }
        });
        subMenu.setEditButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Activity activity = getActivity();
                Intent i = new Intent(activity, VirtualGamepadEditActivity.class);
                i.putExtra(Util.EXTRA_KEY_THEME_NAME, currentThemeName);
                activity.startActivityForResult(i, Util.REQUEST_CODE_EDIT_VIRTUAL_GAMEPAD);
                closeDialog();
            }
        });
        subMenu.setSettingButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final SettingDialogFragment settingDialogFragment = new SettingDialogFragment();
                settingDialogFragment.setOnBackPressListener(new BaseDialogFragment.OnBackPressListener() {
                    @Override
                    public void onBackPressed() {
                        // Back closes the settings dialog only while the stored recent-back-locked
                        // flag is false; otherwise the back press is ignored.
                        if(!SharedPreferencesUtil.getInstance().getRecentBackLocked()) {
                            settingDialogFragment.forceCloseDialog();
                        }
                    }
                });
                settingDialogFragment.show(getFragmentManager(), "settingMenuDialog");
                closeDialog();
            }
        });
        // init runs after all three listeners are set.
        subMenu.init();
    }

    @Override
    protected void closeDialog() {
        super.closeDialog();
        // The sub menu's close step runs after the base close, on every close path that goes
        // through this override, including the menu button.
        subMenu.fin();
    }

    @Override
    protected int getInitTouchBlockDuration() {
        return subMenu.getInitDuration();
    }

    @Override
    protected int getFinTouchBlockDuration() {
        return subMenu.getFinDuration();
    }

    /**
     * Stores the theme name in the argument bundle; it must be set before initDialog reads it in
     * initSubMenu.
     */
    public void setCurrentThemeName(String currentThemeName) {
        getArguments().putString(ARGUMENT_KEY_CURRENT_THEME_NAME, currentThemeName);
    }
}
