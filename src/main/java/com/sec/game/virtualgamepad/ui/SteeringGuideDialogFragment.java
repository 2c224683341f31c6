/*
 * Shows the steering guide dialog on the base dialog setup and adds a close button that dismisses
 * it.
 */
package com.sec.game.virtualgamepad.ui;

import android.view.View;

import com.sec.game.sgamepad.R;

/**
 * The steering guide dialog class.
 */
public class SteeringGuideDialogFragment extends BaseDialogFragment {
    @Override
    protected int getLayoutId() {
        return R.layout.view_virtual_gamepad_steering_guide;
    }

    @Override
    protected int getDimAmountId() {
        return R.dimen.button_guide_dialog_dim_amount;
    }

    @Override
    protected void initDialog() {
        super.initDialog();
        // The close button dismisses the guide through the base class's forceCloseDialog.
        rootView.findViewById(R.id.button_guide_dialog_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                forceCloseDialog();
            }
        });
    }
}
