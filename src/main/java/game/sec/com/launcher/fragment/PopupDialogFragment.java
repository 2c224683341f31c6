/*
 * Builds and shows one of several full-screen popups, picked by a POPUPLIST value: yes/no
 * confirmations, notices, an uninstall check, staff picks, open-source text, a loading spinner and
 * a network error. setPopupType must run before the dialog creates its view, because it inflates
 * the layout into view and fills the public widget fields. onCreateView then wires key and touch
 * handling for the type and returns that view, except for LOADING, which inflates its own layout.
 * onStart makes the window full screen, transparent and dimmed. For REGISTERFAIL and NOTICEDETAIL,
 * onResume and onDestroyView hide and restore the guide of the setting fragment, and the listener
 * hears of each resume and dismiss.
 */
package game.sec.com.launcher.fragment;

import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sec.game.vgamepad.common.manager.BluetoothManager;

import game.sec.com.launcher.R;

public class PopupDialogFragment extends DialogFragment {
    public TextView tvTitle;
    public TextView tvContent;
    public TextView tvDate;
    public Button btnOk;
    public Button btnCancel;
    public CheckBox cbUninstall;
    public ImageView staffPicksImage;
    public LinearLayout layoutNext;
    public FrameLayout staffPicksLayout;
    private Context mContext;
    private View view;
    /**
     * Only the three-argument setPopupType sets this, and onResume and onDestroyView dereference
     * it without a null check for REGISTERFAIL and NOTICEDETAIL, so those types must be set
     * through that overload.
     */
    private SettingDialogFragment settingDialogFragment;
    private OnCustomDialogListener onCustomDialogListener;

    private POPUPLIST type;

    public PopupDialogFragment() {
        // CLOSE is the default type until setPopupType is called.
        type = POPUPLIST.CLOSE;
    }

    /**
     * The listener set here gets onShow as well as onDismiss.
     */
    public void setOnDissmissListener(OnCustomDialogListener _listener) {
        onCustomDialogListener = _listener;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // The base class handles the dismiss first, and only then is the listener told, with this
        // fragment as the argument.
        super.onDismiss(dialog);
        if (onCustomDialogListener != null) {
            onCustomDialogListener.onDismiss(this);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Any failure here, such as a missing dialog or window, is only printed, and the popup
        // keeps its default window settings.
        try {
            Window window = getDialog().getWindow();
            // A dim of 0.75 darkens the screen behind the popup, and the transparent background
            // set below lets the layout's own shape show instead of the default dialog frame.
            window.setDimAmount(0.75f);

            int width = ViewGroup.LayoutParams.MATCH_PARENT;
            int height = ViewGroup.LayoutParams.MATCH_PARENT;

            window.setLayout(width, height);
            window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The setting fragment is stored before delegating, so it is in place whatever type is passed.
     */
    public void setPopupType(Context context, POPUPLIST _type, SettingDialogFragment _settingDialogFragment) {
        settingDialogFragment = _settingDialogFragment;
        setPopupType(context, _type);
    }

    /**
     * Each call inflates a fresh view. Widget fields that the chosen type does not assign keep
     * whatever an earlier call on this instance left in them.
     */
    public void setPopupType(Context context, POPUPLIST _type) {
        mContext = context;
        type = _type;

        // LOADING has no case here, so view stays as it was, and onCreateView inflates the loading
        // layout itself.
        switch (_type) {
            case UNABLENETWORK:
            case CLOSE:
                view = View.inflate(mContext, R.layout.popup_yesno_dialog, null);
                changeButtonImage(view);

                tvTitle = (TextView) view.findViewById(R.id.popup_title);
                tvContent = (TextView) view.findViewById(R.id.popup_text);
                btnOk = (Button) view.findViewById(R.id.popup_btn_ok);
                btnCancel = (Button) view.findViewById(R.id.popup_btn_cancel);

                // Pointing focus-up at the button itself stops the D-pad up key from moving focus
                // off the button.
                btnOk.setNextFocusUpId(R.id.popup_btn_ok);
                btnCancel.setNextFocusUpId(R.id.popup_btn_cancel);

                // With the root left out of touch-mode focus and the buttons in it, a touch can
                // only give focus to a button.
                view.setFocusableInTouchMode(false);
                btnOk.setFocusableInTouchMode(true);
                btnCancel.setFocusableInTouchMode(true);

                break;

            case NOTICEDETAIL:
                view = View.inflate(mContext, R.layout.popup_notice_detail_dialog, null);
                changeButtonImage(view);

                tvTitle = (TextView) view.findViewById(R.id.popup_title);
                tvDate = (TextView) view.findViewById(R.id.popup_notice_date);
                tvContent = (TextView) view.findViewById(R.id.popup_notice_text);

                // These lines must follow changeButtonImage, which may have made the select guide
                // visible. This popup shows only the close guide.
                view.findViewById(R.id.popup_guide_select_title).setVisibility(View.GONE);
                view.findViewById(R.id.popup_guide_select_icon).setVisibility(View.GONE);

                break;

            case REMOVEPOPUP:
                view = View.inflate(mContext, R.layout.popup_check_dialog, null);
                changeButtonImage(view);

                tvTitle = (TextView) view.findViewById(R.id.popup_title);
                // In this layout the content field is bound to the game title view, not to a body
                // text view.
                tvContent = (TextView) view.findViewById(R.id.popup_title_game);
                btnOk = (Button) view.findViewById(R.id.popup_btn_ok);
                btnCancel = (Button) view.findViewById(R.id.popup_btn_cancel);
                cbUninstall = (CheckBox) view.findViewById(R.id.popup_check_uninstall);

                view.setFocusableInTouchMode(false);
                btnOk.setFocusableInTouchMode(true);
                btnCancel.setFocusableInTouchMode(true);
                cbUninstall.setFocusableInTouchMode(true);

                break;

            case REGISTERFAIL:
                view = View.inflate(mContext, R.layout.popup_ok_dialog, null);
                changeButtonImage(view);

                tvTitle = (TextView) view.findViewById(R.id.popup_title);
                tvContent = (TextView) view.findViewById(R.id.popup_text);
                btnOk = (Button) view.findViewById(R.id.popup_btn_ok);

                view.setFocusableInTouchMode(false);
                btnOk.setFocusableInTouchMode(true);

                break;

            // No title or content views are bound for staff picks, so tvTitle and tvContent keep
            // any earlier values.
            case STAFFPICKS:
                view = View.inflate(mContext, R.layout.popup_staffpicks_dialog, null);
                changeButtonImage(view);

                staffPicksImage = (ImageView) view.findViewById(R.id.popup_staffpicks_image);
                staffPicksLayout = (FrameLayout) view.findViewById(R.id.popup_staffpicks_image_layout);
                btnOk = (Button) view.findViewById(R.id.popup_btn_ok);
                btnCancel = (Button) view.findViewById(R.id.popup_btn_cancel);

                btnOk.setNextFocusUpId(R.id.popup_btn_ok);
                btnCancel.setNextFocusUpId(R.id.popup_btn_cancel);

                view.setFocusableInTouchMode(false);
                btnOk.setFocusableInTouchMode(true);
                btnCancel.setFocusableInTouchMode(true);

                break;
            case OPENSOURCE:
                view = View.inflate(mContext, R.layout.popup_opensource_dialog, null);
                changeButtonImage(view);

                tvTitle = (TextView) view.findViewById(R.id.popup_title);
                tvContent = (TextView) view.findViewById(R.id.popup_text);

                view.findViewById(R.id.popup_guide_select_title).setVisibility(View.GONE);
                view.findViewById(R.id.popup_guide_select_icon).setVisibility(View.GONE);

                break;
            case NOTICEPOPUP:
                view = View.inflate(mContext, R.layout.popup_notice_dialog, null);
                changeButtonImage(view);

                tvTitle = (TextView) view.findViewById(R.id.popup_title);
                tvContent = (TextView) view.findViewById(R.id.popup_text);
                btnOk = (Button) view.findViewById(R.id.popup_btn_ok);

                view.setFocusableInTouchMode(false);
                btnOk.setFocusableInTouchMode(true);

                break;
        }
    }

    /**
     * Sets the key guide to match the connected gamepad: hidden for touch, and shown with either
     * the Samsung or the generic key icons. Every popup layout must contain all four guide ids, or
     * findViewById returns null and the call throws. Any other gamepad type leaves the layout
     * defaults.
     */
    private void changeButtonImage(View view) {
        switch (BluetoothManager.getInstance().getGamepadType()) {
            case TOUCH:
                view.findViewById(R.id.popup_guide_select_title).setVisibility(View.GONE);
                view.findViewById(R.id.popup_guide_select_icon).setVisibility(View.GONE);
                view.findViewById(R.id.popup_guide_close_title).setVisibility(View.GONE);
                view.findViewById(R.id.popup_guide_close_icon).setVisibility(View.GONE);
                break;
            case SAMSUNGGAMEPAD:
                view.findViewById(R.id.popup_guide_select_title).setVisibility(View.VISIBLE);
                view.findViewById(R.id.popup_guide_select_icon).setVisibility(View.VISIBLE);
                view.findViewById(R.id.popup_guide_close_title).setVisibility(View.VISIBLE);
                view.findViewById(R.id.popup_guide_close_icon).setVisibility(View.VISIBLE);
                view.findViewById(R.id.popup_guide_select_icon).setBackgroundResource(R.drawable.key_select_samsung);
                view.findViewById(R.id.popup_guide_close_icon).setBackgroundResource(R.drawable.key_back_samsung);

                break;
            case OTHERS:
                view.findViewById(R.id.popup_guide_select_title).setVisibility(View.VISIBLE);
                view.findViewById(R.id.popup_guide_select_icon).setVisibility(View.VISIBLE);
                view.findViewById(R.id.popup_guide_close_title).setVisibility(View.VISIBLE);
                view.findViewById(R.id.popup_guide_close_icon).setVisibility(View.VISIBLE);
                view.findViewById(R.id.popup_guide_select_icon).setBackgroundResource(R.drawable.key_select);
                view.findViewById(R.id.popup_guide_close_icon).setBackgroundResource(R.drawable.key_back);

                break;
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // After recreation, setPopupType has not run on this new instance, so type is back to
        // CLOSE and view is null. The restored dialog is dismissed and gets no content view.
        if (savedInstanceState != null) {
            dismiss();
            return null;
        } else {
            // requestFeature has to be called before any content is added to the window, which is
            // why it runs before any view is returned.
            getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            switch (type) {
                case LOADING:
                    View loadingView = inflater.inflate(R.layout.popup_loading_dialog, container);

                    // Back is consumed, so the loading popup cannot be cancelled by the user.
                    // Other keys go on to normal handling.
                    getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
                        @Override
                        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                            if (keyCode == KeyEvent.KEYCODE_BACK) {
                                return true;
                            } else {
                                return false;
                            }
                        }
                    });

                    Animation anim = null;
                    // Attaches the rotation animation to the circle so it spins while the popup is
                    // shown.
                    anim = AnimationUtils.loadAnimation(getActivity().getApplicationContext(), R.anim.rotation);

                    ImageView image = (ImageView) loadingView.findViewById(R.id.loading_circle);
                    image.setAnimation(anim);

                    return loadingView;

                case UNABLENETWORK:
                    // Back closes the popup and also finishes the host activity. Returning false
                    // still leaves the key to default handling.
                    getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
                        @Override
                        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                            if (keyCode == KeyEvent.KEYCODE_BACK) {
                                dismiss();
                                getActivity().finish();
                            }
                            return false;
                        }
                    });

                    btnOk.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View view, MotionEvent motionEvent) {
                            // Clicks on ACTION_UP while not focused, where the button's own handling,
                            // to which returning false leaves the touch, only takes the focus.
                            if (motionEvent.getAction() == MotionEvent.ACTION_UP && !view.isFocused())
                                view.performClick();

                            return false;
                        }
                    });

                    btnCancel.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View view, MotionEvent motionEvent) {
                            // Same click-on-release handling as the OK button above.
                            if (motionEvent.getAction() == MotionEvent.ACTION_UP && !view.isFocused())
                                view.performClick();

                            return false;
                        }
                    });

                    break;

                case CLOSE: {
                    TextView textView = (TextView) view.findViewById(R.id.popup_text);
                    // getDimensionPixelSize already gives pixels, so the size is set in
                    // COMPLEX_UNIT_PX to avoid scaling it a second time.
                    float size = getResources().getDimensionPixelSize(R.dimen.size_popup_text2);
                    textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);

                    break;
                }

                // Covers REMOVEPOPUP, NOTICEDETAIL, REGISTERFAIL, STAFFPICKS, OPENSOURCE and
                // NOTICEPOPUP. Any touch that reaches the root, meaning one not consumed by a
                // child such as a button, dismisses the popup.
                default:
                    if (view != null) {
                        view.setOnTouchListener(new View.OnTouchListener() {
                            @Override
                            public boolean onTouch(View v, MotionEvent event) {
                                dismiss();
                                return false;
                            }
                        });
                        // Gives the root focus so key input reaches the popup at once. For types
                        // with an OK button, onResume then moves focus to that button.
                        view.requestFocus(View.FOCUS_BACKWARD);
                    } else {
                        // Reached when setPopupType did not inflate a view for this type, and null
                        // is returned as the content.
                        Log.d("DevLog", "PopupDialogFragment, type = " + type);
                    }

                    break;
            }
            // UNABLENETWORK, CLOSE and the default types all return the view built by
            // setPopupType.
            return view;
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // While a REGISTERFAIL or NOTICEDETAIL popup is shown, the setting fragment's own guide is
        // hidden so the two do not overlap. onDestroyView brings it back.
        if (type.equals(POPUPLIST.REGISTERFAIL) || type.equals(POPUPLIST.NOTICEDETAIL)) {
            settingDialogFragment.dismissPopupGuide();
        }

        // Starts gamepad focus on OK. The field is null for types that never bind it, unless an
        // earlier setPopupType call on this instance did.
        if (btnOk != null) {
            btnOk.requestFocus();
        }

        // Runs on every resume, so onShow can fire more than once for one popup, for example after
        // the app returns from the background.
        if (onCustomDialogListener != null) {
            onCustomDialogListener.onShow(this);
        }
    }

    @Override
    public void onDestroyView() {
        // Restores the guide hidden in onResume before the base class tears down the view.
        if (type.equals(POPUPLIST.REGISTERFAIL) || type.equals(POPUPLIST.NOTICEDETAIL)) {
            settingDialogFragment.showPopupGuide();
        }
        super.onDestroyView();
    }

    /**
     * Popup kinds. LOADING is built only in onCreateView, and every other value gets its layout
     * from setPopupType.
     */
    public enum POPUPLIST {
        LOADING,
        UNABLENETWORK,
        REMOVEPOPUP,
        CLOSE,
        NOTICEDETAIL,
        REGISTERFAIL,
        STAFFPICKS,
        OPENSOURCE,
        NOTICEPOPUP,
    }

    /**
     * Callback for the popup's lifecycle: onShow comes from onResume and onDismiss from onDismiss,
     * each passing the popup itself.
     */
    public interface OnCustomDialogListener {
        public void onShow(PopupDialogFragment dialog);

        public void onDismiss(PopupDialogFragment dialog);
    }
}
