/*
 * Runs the first-run onboarding in a single activity that swaps between three layouts: a welcome
 * page, a hardware-gamepad pairing page and an S gamepad page. The starting page comes from the
 * target extra set by the create*Intent factories and defaults to the welcome page. A
 * BluetoothManager listener registered in onCreate keeps isGamepadConnected current and changes
 * the skip button's text and focus on the page showing. Every exit goes through closeActivity,
 * which sets RESULT_OK or RESULT_CANCELED and stores the matching app-init flag.
 */
package game.sec.com.launcher;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.sec.game.vgamepad.common.manager.BluetoothManager;
import com.sec.game.vgamepad.common.util.SharedPreferencesUtil;

public class WelcomeActivity extends Activity {

    /**
     * Target initializer method control key.
     */
    private static final String KEY_TARGET = "target";

    /**
     * Available target attribute values for {@link #KEY_TARGET}.
     */
    private static final int TARGET_WELCOME = 0;
    private static final int TARGET_HW_GAMEPAD = 1;
    private static final int TARGET_S_GAMEPAD = 2;

    /**
     * currentTarget is the page on screen and initTarget the page the activity was launched with;
     * onBackPressed compares them to decide whether Back leaves or returns to the welcome page.
     */
    private int currentTarget;
    private int initTarget;
    private int prevTarget;
    /**
     * Read from the manager at start, then updated by the listener and by the device-picker
     * result. Skip buttons close with RESULT_OK either way, but show a message first when this is
     * false.
     */
    private boolean isGamepadConnected = false;

    private BluetoothManager mBluetoothManager;

    /**
     * Carries no target extra, so onCreate falls back to TARGET_WELCOME.
     */
    public static Intent createWelcomeIntent(Context context) {
        return new Intent(context, WelcomeActivity.class);
    }

    public static Intent createHWGamepadIntent(Context context) {
        Intent intent = new Intent(context, WelcomeActivity.class);
        intent.putExtra(KEY_TARGET, TARGET_HW_GAMEPAD);
        return intent;
    }

    public static Intent createSGamepadIntent(Context context) {
        Intent intent = new Intent(context, WelcomeActivity.class);
        intent.putExtra(KEY_TARGET, TARGET_S_GAMEPAD);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The listener is registered and the connection state read before the first layout is
        // built, so that page can pick its initial focus and button text from isGamepadConnected.
        initBluetooth();
        initTarget = getIntent().getIntExtra(KEY_TARGET, TARGET_WELCOME);
        currentTarget = initTarget;
        prevTarget = initTarget;
        initLayout(initTarget);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (mBluetoothManager != null) {
            // Removes the listener registered in initBluetooth, so its callbacks stop touching
            // this activity's views once it is destroyed.
            mBluetoothManager.removeOnInputDeviceListener();
        }
    }

    @Override
    public void onBackPressed() {
        // Back on the welcome page cancels and stores false for app init. On a page the activity
        // was launched straight into, Back finishes with RESULT_OK. On a page reached from the
        // welcome page, Back rebuilds the welcome layout instead of leaving.
        if (currentTarget == TARGET_WELCOME) {
            closeActivity(true);
        } else if (initTarget != TARGET_WELCOME) {
            closeActivity(false);
        } else {
            initLayout(TARGET_WELCOME);
        }
    }

    private void initBluetooth() {
        mBluetoothManager = BluetoothManager.getInstance();
        mBluetoothManager.addOnInputDeviceListener(new BluetoothManager.InputDeviceListener() {
            @Override
            public void onGamepadAdded(boolean isSamsungGamepad) {
                isGamepadConnected = true;

                // Only the pairing pages turn the skip button into Start; on the welcome page its
                // text stays as it is, but focus moves to it in every case.
                if (currentTarget != TARGET_WELCOME) {
                    changeSkipButtonText(R.string.welcome_page_start);
                }
                requestSkipButtonFocus();
            }

            @Override
            public void onGamepadRemoved() {
                // Re-queried rather than set to false, since another gamepad may still be
                // connected; text and focus change only once none is left.
                isGamepadConnected = mBluetoothManager.isGamepadConnected();

                if (!isGamepadConnected) {
                    switch (currentTarget) {
                        case TARGET_HW_GAMEPAD:
                            changeSkipButtonText(R.string.welcome_page_done);
                            requestSearchButtonFocus();
                            break;
                        case TARGET_S_GAMEPAD:
                            changeSkipButtonText(R.string.welcome_page_done);
                            break;
                        default:
                            changeSkipButtonText(R.string.welcome_page_skip);
                            requestHwGamepadButtonFocus();
                            break;
                    }
                }
            }

            @Override
            public void onSGamepadAdded(boolean connect) {}
        });

        isGamepadConnected = mBluetoothManager.isGamepadConnected();
    }

    private void initLayout(int target) {
        // currentTarget is updated before the page is built, so listener callbacks and
        // onBackPressed already see the new page.
        prevTarget = currentTarget;
        currentTarget = target;

        switch (currentTarget) {
            case TARGET_HW_GAMEPAD:
                initHwGamepad();
                break;
            case TARGET_S_GAMEPAD:
                initSGamepad();
                break;
            default:
                initWelcome();
                break;
        }
    }

    private void initWelcome() {
        // Each page replaces the whole content view, so the previous page's views and click
        // listeners are discarded and must be wired again here.
        setContentView(R.layout.activity_welcome);

        tryResetTextSize(R.id.welcome_page_sub_title
                , R.integer.welcome_page_sub_title_line_threshold, R.dimen.welcome_page_enjoy_text_size_multiline);
        tryResetTextSize(R.id.welcome_page_hw_gamepad_btn_text
                , R.integer.welcome_page_btn_text_line_threshold, R.dimen.welcome_page_btn_text_size_multiline);
        tryResetTextSize(R.id.welcome_page_s_gamepad_btn_text
                , R.integer.welcome_page_btn_text_line_threshold, R.dimen.welcome_page_btn_text_size_multiline);

        findViewById(R.id.welcome_page_hw_gamepad_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initLayout(TARGET_HW_GAMEPAD);
            }
        });

        findViewById(R.id.welcome_page_s_gamepad_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initLayout(TARGET_S_GAMEPAD);
            }
        });

        View skipButtonView = findViewById(R.id.welcome_page_skip_btn);
        skipButtonView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no gamepad, showSkipMessage shows a toast and still closes with RESULT_OK,
                // so this button always leaves the activity.
                if (isGamepadConnected) {
                    closeActivity(false);
                } else {
                    showSkipMessage();
                }
            }
        });

        // Focus goes to the skip button only when a gamepad is already connected; otherwise the
        // layout's default focus applies.
        if (isGamepadConnected) {
            skipButtonView.requestFocus();
        }
    }

    private void initHwGamepad() {
        setContentView(R.layout.view_welcome_hw_gamepad);

        tryResetTextSize(R.id.welcome_hw_gamepad_page_sub_title
                , R.integer.welcome_hw_gamepad_page_title_text_line_threshold
                , R.dimen.welcome_hw_gamepad_page_title_text_size_multiline);

        final View searchButtonView = findViewById(R.id.welcome_hw_gamepad_page_search_button);
        searchButtonView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showBluetoothDialog();
            }
        });

        View skipButtonView = findViewById(R.id.welcome_page_skip_btn);
        skipButtonView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isGamepadConnected) {
                    closeActivity(false);
                } else {
                    showSkipMessage();
                }
            }
        });

        // With a gamepad connected, the skip button reads Start and takes focus; without one,
        // focus starts on the search button that opens the device picker.
        if (isGamepadConnected) {
            changeSkipButtonText(R.string.welcome_page_start);
            skipButtonView.requestFocus();
        } else {
            searchButtonView.requestFocus();
        }
    }

    private void initSGamepad() {
        // Discoverability is turned on as soon as this page is built and turned off only in the
        // skip button's click handler.
        mBluetoothManager.setBluetoothDiscoverable(true);

        setContentView(R.layout.view_welcome_s_gamepad);

        ((TextView)findViewById(R.id.welcome_s_gamepad_page_step_2_text_asterisk))
                .setText("* " + getResources().getString(R.string.welcome_s_gamepad_page_step_2_asterisk));

        tryResetTextSize(R.id.welcome_s_gamepad_page_step_1_text
                , R.integer.welcome_s_gamepad_page_step_text_line_threshold
                , R.dimen.welcome_s_gamepad_page_step_text_size_multiline);
        tryResetTextSize(R.id.welcome_s_gamepad_page_step_2_text
                , R.integer.welcome_s_gamepad_page_step_text_line_threshold
                , R.dimen.welcome_s_gamepad_page_step_text_size_multiline);
        tryResetTextSize(R.id.welcome_s_gamepad_page_step_2_text_asterisk
                , R.integer.welcome_s_gamepad_page_step_asterisk_text_line_threshold
                , R.dimen.welcome_s_gamepad_page_step_asterisk_text_size_multiline);

        final View skipButtonView = findViewById(R.id.welcome_page_skip_btn);
        skipButtonView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mBluetoothManager.setBluetoothDiscoverable(false);
                if (isGamepadConnected) {
                    closeActivity(false);
                } else {
                    showSkipMessage();
                }
            }
        });

        // Unlike the hardware page, focus goes to the skip button whether or not a gamepad is
        // connected; only its text depends on that.
        skipButtonView.requestFocus();
        if (isGamepadConnected) {
            changeSkipButtonText(R.string.welcome_page_start);
        }
    }

    private void showSkipMessage() {
        Toast.makeText(this, getString(R.string.welcome_page_skip_message), Toast.LENGTH_LONG).show();
        // The message does not stop the exit: the activity still finishes with RESULT_OK.
        closeActivity(false);
    }

    private void closeActivity(boolean needApplicationClosing) {
        // Example: closeActivity(true), reached from Back on the welcome page, gives
        // RESULT_CANCELED and stores false for app init; closeActivity(false) gives RESULT_OK and
        // stores true.
        final int resultCode = needApplicationClosing ? RESULT_CANCELED : RESULT_OK;
        setResult(resultCode);
        SharedPreferencesUtil.getInstance().putAppInit(resultCode == RESULT_OK);
        finish();
    }

    private void tryResetTextSize(final int textViewId, final int lineThresholdId, final int textSizeId) {
        final TextView textView = (TextView) findViewById(textViewId);
        // The check is posted so it runs after the view has been laid out, when getLineCount
        // reflects the wrapped text. Example: with a threshold resource of 2, a title that wraps
        // to 3 lines switches to the multiline dimension in pixels, while a one-line title keeps
        // its layout size.
        textView.post(new Runnable() {
            @Override
            public void run() {
                final Resources resources = getResources();
                final int lineThreshold = resources.getInteger(lineThresholdId);
                if (textView.getLineCount() >= lineThreshold) {
                    final float multiLineSize = resources.getDimensionPixelSize(textSizeId);
                    textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, multiLineSize);
                }
            }
        });
    }

    private void showBluetoothDialog() {
        // Opens the platform Bluetooth device picker by its action and extra strings, asking for
        // authentication and keeping it out of recents; request code 0 is the one onActivityResult
        // matches.
        startActivityForResult(new Intent("android.bluetooth.devicepicker.action.LAUNCH")
                .putExtra("android.bluetooth.devicepicker.extra.NEED_AUTH", true)
                .putExtra("android.bluetooth.devicepicker.extra.FILTER_TYPE", 7)
                .setFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS)
                , 0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 0:
                // The picker's resultCode is not read; any gamepad type other than TOUCH counts as
                // connected, which turns the skip button into a focused Start button.
                if (!mBluetoothManager.getGamepadType().equals(BluetoothManager.GAMEPADTYPE.TOUCH)) {
                    changeSkipButtonText(R.string.welcome_page_start);
                    requestSkipButtonFocus();
                    isGamepadConnected = true;
                }
                break;
        }
    }

    /**
     * Looks up the text view in whichever layout is current, so every page that calls this must
     * contain that id.
     */
    private void changeSkipButtonText(int id) {
        ((TextView) findViewById(R.id.welcome_page_skip_btn_text)).setText(id);
    }

    private void requestSkipButtonFocus() {
        findViewById(R.id.welcome_page_skip_btn).requestFocus();
    }

    private void requestSearchButtonFocus() {
        View searchButtonView = findViewById(R.id.welcome_hw_gamepad_page_search_button);
        // findViewById returns null when the current layout lacks this view, so the focus request
        // is skipped instead of throwing.
        if (searchButtonView != null) {
            searchButtonView.requestFocus();
        }
    }

    private void requestHwGamepadButtonFocus() {
        View hwGamepadButtonView = findViewById(R.id.welcome_page_hw_gamepad_btn);
        // Same guard for the welcome page's hardware-gamepad button, which may not be in the
        // current layout.
        if (hwGamepadButtonView != null) {
            hwGamepadButtonView.requestFocus();
        }
    }
}
