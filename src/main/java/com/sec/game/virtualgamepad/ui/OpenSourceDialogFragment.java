/*
 * Shows an open-source notice with a title and a body read from fragment arguments. A title can be
 * given as text or as a string resource id, which is stored under the key plus "_id". The body has
 * only a text setter. When the dialog is built, the private getString resolves each key, with text
 * taking priority over a resource id, and fills the two TextViews.
 */
package com.sec.game.virtualgamepad.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.sec.game.sgamepad.R;

/**
 * How to use
 *
 * OpenSourceDialogFragment openSourceDialogFragment = new OpenSourceDialogFragment();
 * openSourceDialogFragment.setTitle(R.string.alert_dialog_opensource_title);
 * openSourceDialogFragment.setBody(body);
 * openSourceDialogFragment.show(getFragmentManager(), "OpenSourceDialogFragment");
 */

public class OpenSourceDialogFragment extends BaseDialogFragment {
    /**
     * Suffix for resource-id keys, so "title" becomes "title_id".
     */
    private static final String ARGUMENT_KEY_POSTFIX_ID = "_id";

    private static final String ARGUMENT_KEY_TITLE = "title";
    private static final String ARGUMENT_KEY_BODY = "body";

    public void setTitle(String title) {
        getArguments().putString(ARGUMENT_KEY_TITLE, title);
    }

    public void setBody(String body) {
        getArguments().putString(ARGUMENT_KEY_BODY, body);
    }

    /**
     * Stored under a separate key, so if both title setters are called, the text one wins when
     * getString resolves the title.
     */
    public void setTitle(int resId) {
        getArguments().putInt(convertToIdKey(ARGUMENT_KEY_TITLE), resId);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.view_virtual_gamepad_opensource;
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

    private String convertToIdKey(String key) {
        return key + ARGUMENT_KEY_POSTFIX_ID;
    }

    /**
     * Looks up the text first, then falls back to the id key; -1 marks a missing id, and the
     * method returns null when neither is present.
     */
    private String getString(String key) {
        String val;
        Bundle args = getArguments();
        val = args.getString(key);
        if (val == null) {
            int resId = args.getInt(convertToIdKey(key), -1);
            if (resId != -1) {
                // This calls the Fragment's resource overload getString(int), not this private
                // String version.
                val = getString(resId);
            }
        }
        return val;
    }

    private void initContentArea() {
        String title = getString(ARGUMENT_KEY_TITLE);
        ((TextView) rootView.findViewById(R.id.alert_dialog_content_area_title)).setText(title);
        // There is no id setter for the body, so it resolves only if setBody was called.
        String body = getString(ARGUMENT_KEY_BODY);
        ((TextView) rootView.findViewById(R.id.alert_dialog_opensource_body)).setText(body);
    }

    @Override
    protected View getPlatformView() {
        return rootView.findViewById(R.id.opensource_dialog_body);
    }
}
