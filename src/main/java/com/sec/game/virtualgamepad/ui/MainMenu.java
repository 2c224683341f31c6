/*
 * Wraps the two main-menu buttons, launcher and settings, each with its icon. Every button and its
 * icon share one content description built from a title string plus the simple name of Button, and
 * they are enabled or disabled as a pair. The menu starts fully disabled, and callers attach click
 * listeners and enable the buttons they need.
 */
package com.sec.game.virtualgamepad.ui;

import android.view.View;
import android.widget.Button;

import com.sec.game.sgamepad.R;

public class MainMenu {

    private View launcherButtonView;
    private View launcherButtonIconView;

    private View menuButtonView;
    private View menuButtonIconView;


    public MainMenu(View mainMenuView) {
        // The simple class name is appended with no separator, so a title of "Launcher" would read
        // "LauncherButton".
        String btnName = Button.class.getSimpleName();
        String launcherTalkBackName = mainMenuView.getResources().getString(R.string.menu_setting_dialog_launcher_title) + btnName;
        String settingTalkBackName = mainMenuView.getResources().getString(R.string.menu_setting_dialog_setting_title) + btnName;
        // Launcher Button
        launcherButtonView = mainMenuView.findViewById(R.id.menu_main_launcher_button);
        // The icon is looked up inside its button and gets the same description, so the button and
        // its icon read the same in either focus case.
        launcherButtonIconView = launcherButtonView.findViewById(R.id.menu_main_launcher_button_icon);
        launcherButtonView.setContentDescription(launcherTalkBackName);
        launcherButtonIconView.setContentDescription(launcherTalkBackName);

        // Setting Button
        menuButtonView = mainMenuView.findViewById(R.id.menu_main_menu_button);
        menuButtonIconView = menuButtonView.findViewById(R.id.menu_main_menu_button_icon);
        menuButtonView.setContentDescription(settingTalkBackName);
        menuButtonIconView.setContentDescription(settingTalkBackName);

        // Both pairs start disabled; callers must enable each button they want active.
        setEnabled(false);
    }

    public void setLauncherButtonClickListener(View.OnClickListener clickListener) {
        launcherButtonView.setOnClickListener(clickListener);
    }

    public void setMenuButtonClickListener(View.OnClickListener clickListener) {
        menuButtonView.setOnClickListener(clickListener);
    }

    public void setEnabled(boolean enabled) {
        setEnableLauncherButton(enabled);
        setEnableMenuButton(enabled);
    }

    public void setEnableLauncherButton(boolean enabled) {
        setEnableViews(enabled, launcherButtonView, launcherButtonIconView);
    }

    public void setEnableMenuButton(boolean enabled) {
        setEnableViews(enabled, menuButtonView, menuButtonIconView);
    }

    /**
     * Applies the same state to every view passed in, which here is always a button and its icon.
     */
    private void setEnableViews(boolean enabled, View... views) {
        for (View view : views) {
            view.setEnabled(enabled);
        }
    }
}
