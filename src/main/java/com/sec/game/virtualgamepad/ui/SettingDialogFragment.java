/*
 * Builds the settings dialog, which binds the haptic and recent/back lock switches to values in
 * SharedPreferencesUtil, shows the version with an update status, opens an open-source license
 * dialog and links to the store page. initDialog runs the base setup and then init. init reads
 * each stored value once to seed its switch, and after that each switch listener writes the new
 * value back. The lock switch also applies its value through DeviceControlManager.
 * runSwitchTalkback runs both when a switch is seeded and on every toggle, so each label's
 * accessibility description follows its switch state.
 */
package com.sec.game.virtualgamepad.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.text.Html;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import com.sec.game.sgamepad.R;
import com.sec.game.vgamepad.common.manager.DeviceControlManager;
import com.sec.game.vgamepad.common.manager.DeviceInfoManager;
import com.sec.game.vgamepad.common.util.FileIOUtil;
import com.sec.game.vgamepad.common.util.SharedPreferencesUtil;

/**
 * The setting dialog class.
 */
public class SettingDialogFragment extends BaseDialogFragment {
    @Override
    protected int getLayoutId() {
        return R.layout.view_virtual_gamepad_menu_setting;
    }

    @Override
    protected int getDimAmountId() {
        return R.dimen.menu_setting_dialog_dim_amount;
    }

    @Override
    protected void initDialog() {
        // Base setup runs first, and only then are this dialog's own views wired.
        super.initDialog();
        init();
    }

    private void init() {
        final Activity activity = getActivity();
        final SharedPreferencesUtil preferencesUtil = SharedPreferencesUtil.getInstance();

        final TextView hapticText = (TextView)rootView.findViewById(R.id.menu_setting_dialog_item_haptic_text);
        final Switch hapticSwitch = (Switch) rootView.findViewById(R.id.menu_setting_dialog_item_haptic_switch);
        // The switch is seeded from the stored value before its listener is attached, so setting
        // the initial state neither writes it back nor triggers the listener.
        hapticSwitch.setChecked(preferencesUtil.getHapticEnabled());
        runSwitchTalkback(hapticText, hapticSwitch, preferencesUtil.getHapticEnabled());
        hapticSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                runSwitchTalkback(hapticText, hapticSwitch, isChecked);
                // A toggle is saved at once; there is no separate save step.
                SharedPreferencesUtil.getInstance().setHapticEnabled(isChecked);
            }
        });

        final TextView recentBackText1
                = (TextView)rootView.findViewById(R.id.menu_setting_dialog_item_recent_back_text1);
        // Line counts are only known once the text has been laid out (getLineCount is 0 before
        // that), so the check is posted to run later rather than done now.
        recentBackText1.post(new Runnable() {
            @Override
            public void run() {
                Resources resources = getResources();
                int hapticLineCount = hapticText.getLineCount();
                int recentBackLineCount = recentBackText1.getLineCount();
                int multiLineThreshold
                        = resources.getInteger(R.integer.menu_setting_dialog_item_text_multi_line_threshold);
                // If either label wraps to the threshold or more lines, both are shrunk together
                // so the two rows keep the same size; e.g. with a threshold of 2, a haptic label
                // on two lines shrinks both labels even if the other fits on one.
                if (hapticLineCount >= multiLineThreshold || recentBackLineCount >= multiLineThreshold) {
                    float multiLineSize
                            = resources.getDimensionPixelSize(R.dimen.menu_setting_dialog_item_text_size_multi_line);
                    // The size is already in pixels, and COMPLEX_UNIT_PX keeps it from being
                    // scaled a second time.
                    recentBackText1.setTextSize(TypedValue.COMPLEX_UNIT_PX, multiLineSize);
                    hapticText.setTextSize(TypedValue.COMPLEX_UNIT_PX, multiLineSize);
                }
            }
        });

        final Switch recentBackLockSwitch = (Switch) rootView.findViewById(R.id.menu_setting_dialog_item_recent_back_switch);
        recentBackLockSwitch.setChecked(preferencesUtil.getRecentBackLocked());
        runSwitchTalkback(recentBackText1, recentBackLockSwitch, preferencesUtil.getRecentBackLocked());
        recentBackLockSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SharedPreferencesUtil.getInstance().setRecentBackLocked(isChecked);
                // Besides saving the choice, the lock is applied to the device at once through the
                // activity captured in init.
                DeviceControlManager.setRecentKeyBlock(isChecked, activity);
                runSwitchTalkback(recentBackText1, recentBackLockSwitch, isChecked);
            }
        });

        DeviceInfoManager deviceInfoManager = DeviceInfoManager.getInstance();
        String versionName = deviceInfoManager.getVersionName(activity);
        // Only a result of exactly 1 counts as an available update; any other value is treated as
        // up to date.
        boolean needUpdate = deviceInfoManager.needUpdate(activity) == 1;

        final TextView version = (TextView)rootView.findViewById(R.id.menu_setting_dialog_text_version);
        String versionText = String.format("%s %s", getString(R.string.menu_setting_dialog_text_version), versionName);
        version.setText(versionText);

        TextView newVersion = (TextView)rootView.findViewById(R.id.menu_setting_dialog_text_new_version);
        String newVersionText = getString((needUpdate) ? R.string.menu_setting_dialog_text_new_version_available
                : R.string.menu_setting_dialog_text_this_is_the_lastest_version);
        newVersion.setText(newVersionText);

        TextView openSourceLicense = (TextView)rootView.findViewById(R.id.menu_setting_dialog_text_open_source_license);
        // Wrapping the label in <u> and passing it through Html.fromHtml underlines it so it reads
        // as a link, and the whole text view is the click target.
        String openSourceLicenseText = String.format("<u>%s</u>",
                getString(R.string.menu_setting_dialog_text_open_source_license));
        openSourceLicense.setText(Html.fromHtml(openSourceLicenseText));
        openSourceLicense.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                makeOpenSourceDialog();
            }
        });

        Button updateButton = (Button) rootView.findViewById(R.id.menu_setting_dialog_button);
        // With no update the button stays visible but is disabled and dimmed to 40% opacity; its
        // click listener is still attached, but a disabled button does not receive clicks.
        if (!needUpdate) {
            updateButton.setEnabled(false);
            updateButton.setAlpha(0.4f);
        }
        updateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToDeepLink();
            }
        });
    }

    /**
     * Builds the accessibility description from the label text, then the switch's on or off text,
     * then the switch's class name, joined with no separators; e.g. label "Haptic" with on text
     * "On" gives "HapticOnSwitch". The label is read at call time, so a later label change shows
     * up only on the next call.
     */
    private void runSwitchTalkback(TextView textView, Switch switchView, boolean checked) {
        StringBuffer descriptionBuilder = new StringBuffer(textView.getText());
        if (checked) {
            descriptionBuilder.append(switchView.getTextOn());
        } else {
            descriptionBuilder.append(switchView.getTextOff());
        }
        descriptionBuilder.append(switchView.getClass().getSimpleName());
        textView.setContentDescription(descriptionBuilder);
    }

    @Override
    protected int getInitTouchBlockDuration() {
        // The initial touch-block duration comes from an integer resource and is handed to the
        // base class.
        return getResources().getInteger(R.integer.menu_setting_init_touch_block_duration);
    }

    @Override
    protected View getPlatformView() {
        return rootView.findViewById(R.id.menu_setting_dialog_body);
    }

    private void makeOpenSourceDialog() {
        OpenSourceDialogFragment dialog = new OpenSourceDialogFragment();
        dialog.setTitle(R.string.setting_info_open_source_license);
        // The license body is read from the opensource.txt asset each time this dialog is opened.
        dialog.setBody(FileIOUtil.getInstance(getActivity()).readStringFromAsset("opensource.txt"));
        dialog.show(getFragmentManager(), "closeAppDialog");
    }

    /**
     * Opens this app's product page in the app store.
     */
    private void goToDeepLink() {
        Intent intent = new Intent();
        // The store URI is built from the running package name, so it points at whatever package
        // this build is installed as; the launch sets NEW_TASK, CLEAR_TOP and
        // INCLUDE_STOPPED_PACKAGES and adds the extra type "cover".
        intent.setData(Uri.parse("samsungapps://ProductDetail/" + getActivity().getPackageName()));
        intent.putExtra("type", "cover");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        startActivity(intent);
    }
}
