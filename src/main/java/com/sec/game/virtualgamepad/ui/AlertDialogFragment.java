/*
 * Shows a title, a body and two buttons, whose texts are string resource ids that the setters
 * store in the fragment's arguments. Those setters must run before the dialog is created. The base
 * onCreateDialog inflates the layout and then calls initDialog, which reads each id back and binds
 * it to its view. Both buttons share one click handler, and a flag picks the yes or the no
 * listener.
 */
package com.sec.game.virtualgamepad.ui;

import android.view.View;
import android.widget.TextView;

import com.sec.game.sgamepad.R;

/**
 * A question with two buttons. Either button runs its listener, if set, and closes the dialog.
 */
public class AlertDialogFragment extends BaseDialogFragment {

    public static interface OnClickListener {
        void onClick();
    }

    private static final String ARGUMENT_KEY_TITLE_ID = "title_id";
    private static final String ARGUMENT_KEY_BODY_ID = "body_id";
    private static final String ARGUMENT_KEY_NEGATIVE_ID = "negative_id";
    private static final String ARGUMENT_KEY_POSITIVE_ID = "positive_id";

    private OnClickListener yesClickListener;
    private OnClickListener noClickListener;

    public void setTitle(int resId) {
        // Stored in the arguments Bundle that the base constructor creates, so this works right
        // after construction and is read back only in initDialog.
        getArguments().putInt(ARGUMENT_KEY_TITLE_ID, resId);
    }

    public void setBody(int resId) {
        getArguments().putInt(ARGUMENT_KEY_BODY_ID, resId);
    }

    public void setNegative(int resId) {
        getArguments().putInt(ARGUMENT_KEY_NEGATIVE_ID, resId);
    }

    public void setPositive(int resId) {
        getArguments().putInt(ARGUMENT_KEY_POSITIVE_ID, resId);
    }

    /**
     * Listeners live in plain fields, not in the arguments, so a fragment re-created by the
     * framework starts without them; with null the button only closes the dialog.
     */
    public void setYesClickListener(OnClickListener yesClickListener) {
        this.yesClickListener = yesClickListener;
    }

    public void setNoClickListener(OnClickListener noClickListener) {
        this.noClickListener = noClickListener;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.view_virtual_gamepad_alert;
    }

    @Override
    protected int getDimAmountId() {
        return R.dimen.alert_dialog_dim_amount;
    }

    @Override
    protected void initDialog() {
        super.initDialog();
        setText(R.id.alert_dialog_content_area_title, ARGUMENT_KEY_TITLE_ID);
        setText(R.id.alert_dialog_content_area_body, ARGUMENT_KEY_BODY_ID);
        setButton(R.id.alert_dialog_button_negative, ARGUMENT_KEY_NEGATIVE_ID, false);
        setButton(R.id.alert_dialog_button_positive, ARGUMENT_KEY_POSITIVE_ID, true);
    }

    /**
     * Returns the view so that setButton can attach its click handler once the text is set.
     */
    private TextView setText(int viewId, String key) {
        TextView textView = (TextView) rootView.findViewById(viewId);
        textView.setText(getArguments().getInt(key));
        return textView;
    }

    private void setButton(int viewId, String key, final boolean yes) {
        setText(viewId, key).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is looked up when the button is clicked, not when it is wired, so a
                // listener set after the dialog is shown is still used.
                OnClickListener listener = yes ? yesClickListener : noClickListener;
                if (listener != null) {
                    listener.onClick();
                }
                // Runs after the listener and closes at once, without the base class's closing
                // delay.
                forceCloseDialog();
            }
        });
    }

    @Override
    protected View getPlatformView() {
        // Making this panel the platform view keeps touches inside it away from the root's
        // close-on-touch handler.
        return rootView.findViewById(R.id.alert_dialog_body);
    }
}
