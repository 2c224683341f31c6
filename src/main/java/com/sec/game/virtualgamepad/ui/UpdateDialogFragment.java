/*
 * Shows the update dialog. It fills a text view with the version label and the version name from
 * DeviceInfoManager, and its positive button opens the app's store page. initDialog runs the base
 * setup and then initContentArea, and getPlatformView supplies the dialog body view.
 */
package com.sec.game.virtualgamepad.ui;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.sec.game.sgamepad.R;
import com.sec.game.vgamepad.common.manager.DeviceInfoManager;

/**
 * Update dialog class.
 */
public class UpdateDialogFragment extends BaseDialogFragment {
    @Override
    protected int getLayoutId() {
        return R.layout.view_virtual_gamepad_update_dialog;
    }

    @Override
    protected int getDimAmountId() {
        return R.dimen.alert_dialog_dim_amount;
    }

    @Override
    protected void initDialog() {
        super.initDialog();
        initContentArea();
    }

    private void initContentArea() {
        final Button positiveButton = (Button) rootView.findViewById(R.id.alert_dialog_button_positive);

        // The label and the version name are joined with a single space.
        String updateVersion = getResources().getString(R.string.setting_info_version) + " "
                + DeviceInfoManager.getInstance().getVersionName(getActivity());
        TextView updateVersionTv = ((TextView) rootView.findViewById(R.id.alert_dialog_update_version));
        updateVersionTv.setText(updateVersion);

        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToDeepLink();
            }
        });
    }

    /**
     * Opens this app's product page in the app store.
     */
    private void goToDeepLink() {
        Intent intent = new Intent();
        // Unlike the settings dialog, the product id in this URI is fixed rather than taken from
        // the running package name, so it always targets the same store entry whatever package is
        // installed.
        intent.setData(Uri.parse("samsungapps://ProductDetail/com.sec.game.sgamepad"));
        intent.putExtra("type", "cover");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        startActivity(intent);
    }

    @Override
    protected View getPlatformView() {
        return rootView.findViewById(R.id.update_dialog_body);
    }
}
