/*
 * Shows the settings screen: a vertical RecyclerView filled by SettingListAdapter, and a key-guide
 * popup whose icons depend on the connected gamepad type. The guide is visible only while the
 * window has focus. The key handlers also track X, Y, L1 and R1 as held flags. Holding X, Y and L1
 * (or R1) for more than 7000 ms after Y went down deletes the cached intro JSON and stores DEV (or
 * STG) as the server type. The static instance field points to the live activity until onDestroy
 * clears it.
 */
package game.sec.com.launcher;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.sec.game.vgamepad.common.manager.BluetoothManager;
import com.sec.game.vgamepad.common.util.FileIOUtil;
import com.sec.game.vgamepad.common.util.SharedPreferencesUtil;

import game.sec.com.launcher.data.SettingListAdapter;

public class SettingActivity extends Activity {

    /**
     * Set at the start of onCreate and cleared in onDestroy, so it is null before creation and
     * after destruction.
     */
    public static SettingActivity instance;
    private RecyclerView mRecyclerView;
    private SettingListAdapter mAdapter;
    private ImageView mMenuListBtn;
    private LinearLayout mKeyGuide;
    /**
     * Held-state flags for the four buttons of the server-switch combination; each is set on
     * key-down and cleared on key-up.
     */
    private boolean keyY = false;
    private boolean keyX = false;
    private boolean keyL1 = false;
    private boolean keyR1 = false;
    /**
     * Start of the current hold, in event-time milliseconds; static, so every instance of this
     * activity shares it.
     */
    private static long keyTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        instance = this;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_main);

        //findViewById
        mRecyclerView = (RecyclerView) findViewById(R.id.setting_recyclerview);
        mMenuListBtn = (ImageView) findViewById(R.id.setting_btn_menu_list);
        mKeyGuide = (LinearLayout)findViewById(R.id.setting_popup_guide);

        //recyclerview setting
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(layoutManager);

        //focus setting
        mRecyclerView.setFocusable(false);
        // Together with the line above, keeps the RecyclerView itself out of the focus chain in
        // both key and touch mode, leaving focus to the views inside it.
        mRecyclerView.setFocusableInTouchMode(false);

        //set adapter
        mAdapter = new SettingListAdapter(this, mMenuListBtn);
        mRecyclerView.setAdapter(mAdapter);

        //find focus
        mRecyclerView.findFocus();

        // Runs only here, so the guide shows the gamepad type found at creation; a later change of
        // gamepad does not update it.
        changeButtonImage();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        // The guide is hidden whenever the window loses input focus; INVISIBLE keeps its space in
        // the layout, so nothing around it moves.
        if (hasFocus) {
            mKeyGuide.setVisibility(View.VISIBLE);
        } else {
            mKeyGuide.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    protected void onDestroy() {
        instance = null;
        super.onDestroy();
    }

    /**
     * Maps the gamepad type to the guide's select and close hints: TOUCH hides both titles and
     * icons, while SAMSUNGGAMEPAD and OTHERS show them with their own select and back drawables. A
     * type with no case here leaves the views as the layout declared them.
     */
    private void changeButtonImage(){
        //change key guide image
        switch (BluetoothManager.getInstance().getGamepadType()){
            case TOUCH:
                findViewById(R.id.setting_popup_guide_select_title).setVisibility(View.GONE);
                findViewById(R.id.setting_popup_guide_select_icon).setVisibility(View.GONE);
                findViewById(R.id.setting_popup_guide_close_title).setVisibility(View.GONE);
                findViewById(R.id.setting_popup_guide_close_icon).setVisibility(View.GONE);
                break;
            case SAMSUNGGAMEPAD:
                findViewById(R.id.setting_popup_guide_select_title).setVisibility(View.VISIBLE);
                findViewById(R.id.setting_popup_guide_select_icon).setVisibility(View.VISIBLE);
                findViewById(R.id.setting_popup_guide_close_title).setVisibility(View.VISIBLE);
                findViewById(R.id.setting_popup_guide_close_icon).setVisibility(View.VISIBLE);

                findViewById(R.id.setting_popup_guide_select_icon).setBackgroundResource(R.drawable.key_select_samsung);
                findViewById(R.id.setting_popup_guide_close_icon).setBackgroundResource(R.drawable.key_back_samsung);
                break;
            case OTHERS:
                findViewById(R.id.setting_popup_guide_select_title).setVisibility(View.VISIBLE);
                findViewById(R.id.setting_popup_guide_select_icon).setVisibility(View.VISIBLE);
                findViewById(R.id.setting_popup_guide_close_title).setVisibility(View.VISIBLE);
                findViewById(R.id.setting_popup_guide_close_icon).setVisibility(View.VISIBLE);

                findViewById(R.id.setting_popup_guide_select_icon).setBackgroundResource(R.drawable.key_select);
                findViewById(R.id.setting_popup_guide_close_icon).setBackgroundResource(R.drawable.key_back);
                break;
        }
    }

    /**
     * Records which combination buttons are down, then checks both combinations on every key-down
     * event, including auto-repeats sent while a button stays held, so a held combination can fire
     * with no new press. Example: Y goes down at t=1000 ms with X and L1 held; an event at t=8200
     * gives 8200-1000=7200 > 7000, so the server switches to DEV and keyTime becomes 8200.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BUTTON_Y) {
            // Only the first press starts the count; the key's own repeats must not restart it.
            keyY = true;
            if (event.getRepeatCount() == 0) keyTime = event.getEventTime();
        }
        else if (keyCode == KeyEvent.KEYCODE_BUTTON_X) {
            keyX = true;
        }
        else if (keyCode == KeyEvent.KEYCODE_BUTTON_L1) {
            keyL1 = true;
        }
        else if (keyCode == KeyEvent.KEYCODE_BUTTON_R1) {
            keyR1 = true;
        }

        // L1 is checked first, so holding L1 and R1 together with X and Y selects DEV.
        if (keyX && keyY && keyL1) {
            long upKeyTime = event.getEventTime();
            if (upKeyTime - keyTime > 7000) {

                //delete existing intro json
                FileIOUtil.getInstance(this).deleteFile(FileIOUtil.INTROJSON);

                Toast.makeText(SettingActivity.this, getResources().getString(R.string.change_to_dev_server), Toast.LENGTH_LONG).show();

                // The cached intro JSON is deleted before the new server type is stored, so intro
                // data cached for the previous server does not survive the switch.
                SharedPreferencesUtil.getInstance().putServerType("DEV");

                // Restarting the count means a held combination fires at most once per 7000 ms,
                // not on every following key event.
                keyTime = event.getEventTime();
            }
        } else if (keyX && keyY && keyR1) {
            long upKeyTime = event.getEventTime();
            if (upKeyTime - keyTime > 7000) {

                //delete existing intro json
                FileIOUtil.getInstance(this).deleteFile(FileIOUtil.INTROJSON);

                Toast.makeText(SettingActivity.this, getResources().getString(R.string.change_to_stg_server), Toast.LENGTH_LONG).show();

                SharedPreferencesUtil.getInstance().putServerType("STG");

                keyTime = event.getEventTime();
            }
        }

        // Events still go on to the default handling, so the combination does not swallow normal
        // button behaviour.
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BUTTON_Y) {
            keyY = false;
            // Releasing Y also restarts the timer, but keyY is now false, so nothing can fire
            // until Y is pressed again and sets the time afresh.
            keyTime = event.getEventTime();
        }
        else if (keyCode == KeyEvent.KEYCODE_BUTTON_X) {
            keyX = false;
        }
        else if (keyCode == KeyEvent.KEYCODE_BUTTON_L1) {
            keyL1 = false;
        }
        else if (keyCode == KeyEvent.KEYCODE_BUTTON_R1) {
            keyR1 = false;
        }

        return super.onKeyUp(keyCode, event);
    }

    public enum SETTINGLIST {
        BUTTONGUIDE,
        HOWTOUSE,
        REGISTERGAMES,
        ABOUT,
        NOTICES,
        CUSTOMER
    }
}
