package com.sec.game.virtualgamepad.ui;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

import com.sec.game.sgamepad.R;

import game.sec.com.launcher.util.DisplayUtil;

/**
 * Base of the gamepad's dialogs: a full-screen transparent dialog over the pad that shows
 * getLayoutId() in the design canvas. A touch outside getPlatformView() (anywhere, when it is null)
 * and Back close it, unless switched off. Touches are blocked while it opens and closes.
 */
public abstract class BaseDialogFragment extends DialogFragment {

    public static interface OnBackPressListener {
        void onBackPressed();
    }

    private static final String ARGUMENT_KEY_CLOSABLE_BY_TOUCH = "closableByTouch";
    private static final String ARGUMENT_KEY_CLOSABLE_BY_BACK_PRESS = "closableByBackPress";

    protected View rootView;
    private TouchEventBlockRelativeLayout blockLayout;
    private OnBackPressListener onBackPressListener;
    private final Handler handler = new Handler();

    public BaseDialogFragment() {
        // Subclasses and callers fill the arguments right after construction.
        setArguments(new Bundle());
    }

    protected abstract int getLayoutId();

    protected int getDimAmountId() {
        return R.dimen.menu_default_dim_amount;
    }

    protected int getInitTouchBlockDuration() {
        return getResources().getInteger(R.integer.menu_default_init_touch_block_duration);
    }

    protected int getFinTouchBlockDuration() {
        return getResources().getInteger(R.integer.menu_default_fin_touch_block_duration);
    }

    protected View getPlatformView() {
        return null;
    }

    public void setOnBackPressListener(OnBackPressListener onBackPressListener) {
        this.onBackPressListener = onBackPressListener;
    }

    public void setClosableByTouch(boolean closable) {
        getArguments().putBoolean(ARGUMENT_KEY_CLOSABLE_BY_TOUCH, closable);
    }

    public void setClosableByBackPress(boolean closable) {
        getArguments().putBoolean(ARGUMENT_KEY_CLOSABLE_BY_BACK_PRESS, closable);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity(), android.R.style.Theme_Translucent_NoTitleBar_Fullscreen) {
            @Override
            public void onBackPressed() {
                if (onBackPressListener != null) {
                    onBackPressListener.onBackPressed();
                } else if (getArguments().getBoolean(ARGUMENT_KEY_CLOSABLE_BY_BACK_PRESS, true)) {
                    closeDialog();
                }
            }
        };

        blockLayout = new TouchEventBlockRelativeLayout(getActivity());
        rootView = LayoutInflater.from(getActivity()).inflate(getLayoutId(), blockLayout, false);
        blockLayout.addView(rootView);
        DisplayUtil.correctScale(rootView);
        dialog.setContentView(blockLayout);

        TypedValue dimAmount = new TypedValue();
        getResources().getValue(getDimAmountId(), dimAmount, true);
        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        dialog.getWindow().setDimAmount(dimAmount.getFloat());

        initDialog();
        return dialog;
    }

    /**
     * Wires closing by touch and blocks touches for getInitTouchBlockDuration().
     */
    protected void initDialog() {
        View platformView = getPlatformView();
        if (platformView != null) {
            // Touches on the panel stay there and don't reach the root.
            platformView.setClickable(true);
        }
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getArguments().getBoolean(ARGUMENT_KEY_CLOSABLE_BY_TOUCH, true)) {
                    closeDialog();
                }
            }
        });

        blockLayout.block();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                blockLayout.unblock();
            }
        }, getInitTouchBlockDuration());
    }

    /**
     * Blocks touches and dismisses after getFinTouchBlockDuration(), the time the closing takes.
     */
    protected void closeDialog() {
        blockLayout.block();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                forceCloseDialog();
            }
        }, getFinTouchBlockDuration());
    }

    /**
     * Dismisses at once; safe to call again, and after the activity saved its state.
     */
    public void forceCloseDialog() {
        if (getFragmentManager() != null) {
            dismissAllowingStateLoss();
        }
    }
}
