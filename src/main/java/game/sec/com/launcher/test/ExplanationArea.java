/*
 * Drives the explanation strip: a page indicator showing the current position and the total game
 * count, and a row of key hints for L/R, select, back and setting. changeMode first hides the
 * indicator and every hint and resets the key images, then shows only what the chosen Mode needs,
 * so each call fully replaces the previous state. The inner ButtonMapping holds the hint views and
 * opens SettingActivity when the setting key or its label is clicked.
 */
package game.sec.com.launcher.test;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.view.View;
import android.widget.TextView;

import game.sec.com.launcher.R;
import game.sec.com.launcher.SettingActivity;

public class ExplanationArea {
    /**
     * Screens the strip can describe; None has no case in changeMode, so it leaves the indicator
     * and all hints hidden.
     */
    public enum Mode {
        None, LauncherForSamsungGamepad, LauncherForOtherGamepad, LauncherForTouch, LauncherButtonGuide,
        LauncherHowTo, LauncherInstalledApps, LauncherAbout, LauncherNotice, LauncherCustomerService,
        VirtualGamepadSetting
    }

    View indicatorView;
    View indicatorCurrentView;
    TextView indicatorCurrentTextView;
    TextView indicatorTotalTextView;
    View buttonView;
    ButtonMapping buttonMapping;
    Context mContext;
    Resources resources;

    public ExplanationArea(View explanationArea, Context context) {
        mContext = context;
        indicatorView = explanationArea.findViewById(R.id.explanation_area_indicator);
        buttonView = explanationArea.findViewById(R.id.explanation_area_button_mapping);

        // Colours and strings are resolved through the indicator view's Resources.
        resources = indicatorView.getResources();

        indicatorCurrentView = indicatorView.findViewById(R.id.explanation_area_indicator_current);
        indicatorCurrentTextView = (TextView) indicatorCurrentView.findViewById(R.id.explanation_area_indicator_current_text);
        indicatorTotalTextView = (TextView)indicatorView.findViewById(R.id.explanation_area_indicator_total_text);

        buttonMapping = new ButtonMapping(buttonView);

        // Starting in None keeps the strip empty until the owner picks a mode.
        changeMode(Mode.None);
    }

    public void showIndicator() {
        indicatorView.setVisibility(View.VISIBLE);
    }

    public void hideIndicator() {
        indicatorView.setVisibility(View.GONE);
    }

    public void hideButtonView() {
        buttonView.setVisibility(View.GONE);
    }

    public void showButtonView() {
        buttonView.setVisibility(View.VISIBLE);
    }

    public void showIndicatorCurrent() {
        indicatorCurrentView.setVisibility(View.VISIBLE);
    }

    public void hideIndicatorCurrent() {
        indicatorCurrentView.setVisibility(View.GONE);
    }

    public void setCurrentTextColor(int resourceColor) {
        // Takes a colour resource id, not a colour value; an unknown id makes getColor throw
        // Resources.NotFoundException.
        indicatorCurrentTextView.setTextColor(resources.getColor(resourceColor));
    }

    public void setCurrentIndex(int currentIndex) {
        // Converts the zero-based index to the one-based number shown, so index 0 displays 1.
        indicatorCurrentTextView.setText(String.valueOf(currentIndex + 1));
    }

    public void setTotalCount(int totalCount) {
        String formattedStr;
        // Counts above one use the plural format filled with the number; 0 and 1 both get the
        // singular string, fetched without arguments.
        if (totalCount > 1) {
            formattedStr = resources.getString(R.string.games_formatted, totalCount);
        } else {
            formattedStr = resources.getString(R.string.game_formatted);
        }

        indicatorTotalTextView.setText(formattedStr);
    }

    public void changeMode(Mode mode) {
        // Resetting first means no hint from the previous mode survives; the false call also
        // restores the generic key images after touch mode swapped the setting icon.
        hideIndicator();

        buttonMapping.hideAll();
        buttonMapping.changeButtonImage(false);

        switch(mode) {
            case LauncherForSamsungGamepad:
                showIndicator();
                buttonMapping.showAll();
                buttonMapping.changeButtonImage(true);
                break;

            case LauncherForOtherGamepad:
                showIndicator();
                buttonMapping.showAll();
                buttonMapping.changeButtonImage(false);
                break;

            // Touch mode shows only the setting hint, with a settings icon instead of the menu
            // key.
            case LauncherForTouch:
                showIndicator();
                buttonMapping.showSetting();
                buttonMapping.changeSettingImageForTouch();
                break;

            case LauncherButtonGuide:
            case LauncherHowTo:
            case LauncherAbout:
                buttonMapping.showBack();
                break;

            // These modes show select and back together; the indicator stays hidden because only
            // the three gamepad and touch modes call showIndicator.
            case LauncherInstalledApps:
            case LauncherNotice:
            case LauncherCustomerService:
            case VirtualGamepadSetting:
                buttonMapping.showSelect();
                buttonMapping.showBack();
        }
    }

    /**
     * Owns the hint views. Each key icon is paired with its label so show and hide always toggle
     * them together, using GONE so hidden hints take no layout space.
     */
    class ButtonMapping implements View.OnClickListener {
        View keyL;
        View keyR;
        View lrText;
        View keySelect;
        View selectText;
        View keyBack;
        View backText;
        View keySetting;
        View settingText;

        public ButtonMapping(View buttonMappingView) {
            keyL = buttonMappingView.findViewById(R.id.explanation_area_button_mapping_icon_key_l);
            keyR = buttonMappingView.findViewById(R.id.explanation_area_button_mapping_icon_key_r);
            lrText = buttonMappingView.findViewById(R.id.explanation_area_button_mapping_text_moving_between_tabs);
            keySelect = buttonMappingView.findViewById(R.id.explanation_area_button_mapping_icon_key_select);
            selectText = buttonMappingView.findViewById(R.id.explanation_area_button_mapping_text_select);
            keyBack = buttonMappingView.findViewById(R.id.explanation_area_button_mapping_icon_key_back);
            backText = buttonMappingView.findViewById(R.id.explanation_area_button_mapping_text_close);
            keySetting = buttonMappingView.findViewById(R.id.explanation_area_button_mapping_icon_key_setting);
            settingText = buttonMappingView.findViewById(R.id.explanation_area_button_mapping_text_setting);

            // Only the setting icon and its label get a click listener; the other hints are labels
            // only.
            keySetting.setOnClickListener(this);
            settingText.setOnClickListener(this);
        }

        public void showAll() {
            showLR();
            showSelect();
            showBack();
            showSetting();
        }

        public void hideAll() {
            hideLR();
            hideSelect();
            hideBack();
            hideSetting();
        }

        public void showLR() {
            keyL.setVisibility(View.VISIBLE);
            keyR.setVisibility(View.VISIBLE);
            lrText.setVisibility(View.VISIBLE);
        }

        public void hideLR() {
            keyL.setVisibility(View.GONE);
            keyR.setVisibility(View.GONE);
            lrText.setVisibility(View.GONE);
        }

        public void showSelect() {
            keySelect.setVisibility(View.VISIBLE);
            selectText.setVisibility(View.VISIBLE);
        }

        public void hideSelect() {
            keySelect.setVisibility(View.GONE);
            selectText.setVisibility(View.GONE);
        }

        public void showBack() {
            keyBack.setVisibility(View.VISIBLE);
            backText.setVisibility(View.VISIBLE);
        }

        public void hideBack() {
            keyBack.setVisibility(View.GONE);
            backText.setVisibility(View.GONE);
        }

        public void showSetting() {
            keySetting.setVisibility(View.VISIBLE);
            settingText.setVisibility(View.VISIBLE);
        }

        public void hideSetting() {
            keySetting.setVisibility(View.GONE);
            settingText.setVisibility(View.GONE);
        }

        /**
         * Swaps the backgrounds of the select, back and setting keys only; the L and R icons keep
         * the same images in both cases.
         */
        public void changeButtonImage(boolean isSamsungPad) {
            if(isSamsungPad) {
                keySelect.setBackgroundResource(R.drawable.key_select_samsung);
                keyBack.setBackgroundResource(R.drawable.key_back_samsung);
                keySetting.setBackgroundResource(R.drawable.key_menu_samsung);
            }
            else {
                keySelect.setBackgroundResource(R.drawable.key_select);
                keyBack.setBackgroundResource(R.drawable.key_back);
                keySetting.setBackgroundResource(R.drawable.key_menu);
            }
        }

        public void changeSettingImageForTouch() {
            keySetting.setBackgroundResource(R.drawable.key_settings);
        }

        @Override
        public void onClick(View v) {
            // Either the icon or its label starts SettingActivity from the context passed to
            // ExplanationArea.
            if(v.equals(keySetting) || v.equals(settingText)) {
                Intent intent = new Intent(mContext, SettingActivity.class);
                mContext.startActivity(intent);
            }
        }
    }
}
