package com.sec.game.virtualgamepad.ui;

import android.view.View;

import com.sec.game.sgamepad.R;
import com.sec.game.vgamepad.common.ApplicationClass;

/**
 * The button guide shown on the gamepad's first start. It closes only with its close button.
 */
public class ButtonGuideDialogFragment extends BaseDialogFragment {
    @Override
    protected int getLayoutId() {
        return R.layout.view_virtual_gamepad_button_guide;
    }

    @Override
    protected int getDimAmountId() {
        return R.dimen.button_guide_dialog_dim_amount;
    }

    @Override
    protected void initDialog() {
        super.initDialog();
        // On a dual-screen device the launcher button opens the launcher, never the device list.
        if (ApplicationClass.APP_TYPE.equals("DUAL")) {
            rootView.findViewById(R.id.button_guide_dialog_bluetooth_connection).setVisibility(View.GONE);
        }
        rootView.findViewById(R.id.button_guide_dialog_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                forceCloseDialog();
            }
        });
    }
}
