/*
 * Runs the launcher's main screen: it builds the menu, contents, background and explanation areas,
 * loads the game catalogue and keeps the gamepad-related Bluetooth service running while the
 * screen is up. Startup goes from onCreate through an optional welcome screen to initGameData,
 * whose loading callback selects the first tab and starts a chain of dialogs (update, or button
 * guide, then notice, then staff picks). Tab changes travel from MenuArea through a leave
 * animation into changeContentsArea, which fills ContentsArea and the explanation indicator from
 * GameDataManager lists. A shared lock flag swallows every key and touch event while ContentsArea
 * animates, and two receivers react to game-list and Bluetooth adapter changes.
 */
package game.sec.com.launcher;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.FragmentManager;
import android.bluetooth.BluetoothAdapter;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.provider.Settings;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import com.sec.game.vgamepad.common.database.DatabaseHandler;
import com.sec.game.vgamepad.common.manager.BluetoothManager;
import com.sec.game.vgamepad.common.manager.DeviceInfoManager;
import com.sec.game.vgamepad.common.manager.GameListManager;
import com.sec.game.vgamepad.common.model.JsonIntroData;
import com.sec.game.vgamepad.common.util.FileIOUtil;
import com.sec.game.vgamepad.common.util.SharedPreferencesUtil;
import com.squareup.picasso.Picasso;

import game.sec.com.launcher.fragment.PopupDialogFragment;
import game.sec.com.launcher.fragment.SettingDialogFragment;
import game.sec.com.launcher.receiver.PackageReceiver;
import game.sec.com.launcher.test.BackgroundArea;
import game.sec.com.launcher.test.ContentsArea;
import game.sec.com.launcher.test.ContentsAreaGestureDetector;
import game.sec.com.launcher.test.ExplanationArea;
import game.sec.com.launcher.test.GameDataManager;
import game.sec.com.launcher.test.MenuArea;
import game.sec.com.launcher.ui.Loading;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;

public class LauncherActivity extends Activity {
    /**
     * Request code for the welcome screen; onActivityResult matches it to either finish or load
     * game data.
     */
    private final int REQUEST_WELCOME_PAGE = 1000;

    /**
     * Broadcast once at the end of each onCreate that gets past the SettingActivity check.
     */
    public static final String ACTION_SCONSOLE_LAUNCH = "com.sec.game.vgamepad.action.LAUNCH";

    /**
     * Shared BluetoothManager singleton; it stays null if onCreate finishes early, which is why
     * onStop and onDestroy null-check it.
     */
    private BluetoothManager mBluetoothManager;

    private BackgroundArea backgroundArea;
    private MenuArea menuArea;
    private ContentsArea contentsArea;
    public ExplanationArea explanationArea;

    private GameDataManager gameDataManager;

    /**
     * SystemClock.elapsedRealtime() of the last content focus or click, handed to the gesture
     * detector through getLastClickedEventTime.
     */
    private long mLastFocusedTime;
    /**
     * Database update time last seen; onResume compares it with the current one to decide whether
     * the installed list must be reloaded.
     */
    private long lastDBModifiedTime;

    /**
     * Package names of games started from this screen, added once per launch so a name can repeat;
     * onDestroy force-stops each entry.
     */
    public ArrayList<String> alPlayGameData = new ArrayList<String>();

    /**
     * True while ContentsArea is animating; the dispatch overrides then consume all key and touch
     * input.
     */
    private boolean isInputEventLocked;

    private IntentFilter mGameListFilter;
    private IntentFilter mBTStatusIntentFilter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Calling setContentView before the SettingActivity check keeps the activity valid even
        // when it finishes at once.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_launcher);

        // While SettingActivity is alive this screen closes before any Bluetooth, layout or
        // receiver setup, so onDestroy later sees a null mBluetoothManager and skips its cleanup.
        if (SettingActivity.instance != null) {
            finish();
            return;
        }

        // Bluetooth is set up before the layout, so the input-device listener exists early; its
        // callbacks use explanationArea, which initLayout creates right after.
        initBluetooth();
        initLayout();
        initIntentFilter();

        SharedPreferencesUtil prefs = SharedPreferencesUtil.getInstance();
        prefs.initSharedPrefs(this);

        // Must run before getAppInit is read: a language change clears the init flag, so the
        // welcome screen appears in this same launch.
        this.checkLanguageChange(prefs);

        // First run (or after a language change) shows the welcome screen and defers game loading
        // to onActivityResult; otherwise the catalogue loads now.
        if(prefs.getAppInit() == false){
            startActivityForResult(WelcomeActivity.createWelcomeIntent(this) , REQUEST_WELCOME_PAGE);
        }else{
            initGameData();
        }

        // Snapshot taken after startup so onResume only reloads for later database changes.
        lastDBModifiedTime = DatabaseHandler.getLastUpdateTime(this);
        sendBroadcast(new Intent(ACTION_SCONSOLE_LAUNCH));
    }

    /**
     * Tracks the device language in preferences. If the stored value is empty, the current
     * language is just saved. If it differs from the current language, the cached intro JSON is
     * deleted and the init, button-guide, notice and staff-picks markers are reset, so the welcome
     * screen, button guide and both popups can appear again. For example, a stored notice id "12"
     * reset to "0" lets notice "12" show once more.
     */
    private void checkLanguageChange(SharedPreferencesUtil prefs) {

        // 1. check the application first running..
        // 2. check the language change
        if(prefs.getLastLanguage().equals("")){

            prefs.putLastLanguage(DeviceInfoManager.getInstance().getLanguage());
        }else if(!prefs.getLastLanguage().equals(DeviceInfoManager.getInstance().getLanguage())){

            prefs.putLastLanguage(DeviceInfoManager.getInstance().getLanguage());
            // Deleting the cached intro file makes the next load fetch text for the new language.
            FileIOUtil.getInstance(this).deleteFile(FileIOUtil.INTROJSON);

            prefs.putAppInit(false);
            prefs.putButtonGuide(false);
            // Notice and staff-picks popups are compared against these stored values; overwriting
            // them with "0" makes any popup with another id or image count as unseen.
            prefs.putShowNoticePopup("0");
            prefs.putShowStaffPicksPopup("0");
        }
    }

    /**
     * The game-list filter is only built here; its receiver is registered in onStart and removed
     * in onStop. The Bluetooth state receiver is registered here for the activity's whole life and
     * removed in onDestroy.
     */
    private void initIntentFilter() {
        mGameListFilter = new IntentFilter(PackageReceiver.ACTION_MYGAME_CHANGE);
        mBTStatusIntentFilter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);

        registerReceiver(BluetoothStatusReceiver, mBTStatusIntentFilter);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Enable the bluetooth.
        if (!mBluetoothManager.mBluetoothAdapter.isEnabled()) {
            mBluetoothManager.mBluetoothAdapter.enable();
        }
        // Paired with setBluetoothDiscoverable(false) in onStop, so the device is discoverable
        // only while this screen is started.
        mBluetoothManager.setBluetoothDiscoverable(true);
        
        // Registered per start so installed-game changes refresh the library only while the screen
        // is visible.
        registerReceiver(GameListChangeReceiver, mGameListFilter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-syncs the explanation area's button hints with the gamepad type, which may have
        // changed while another app was in front.
        changeButtonGuide();

        // With that gamepad connected, the message carries this launcher's own package, so the
        // theme looked up for it applies on returning from a game.
        if(mBluetoothManager.isSGamepadConnected()) {
            String targetPKG = getPackageName();
            sendGamepadChangeIntent(targetPKG);
        }

        // The installed list is refreshed whenever the database is newer, but the contents are
        // only redrawn when a library view (games or the empty view) is showing; store tabs keep
        // their current contents.
        if(lastDBModifiedTime < DatabaseHandler.getLastUpdateTime(this)) {
            gameDataManager.refreshInstalledGameList();

            if (contentsArea.getContentsAreaType() == ContentsArea.ContentsAreaType.LIBRARY_MY_GAMES ||
                    contentsArea.getContentsAreaType() == ContentsArea.ContentsAreaType.LIBRARY_NO_GAME) {
                changeContentsArea(R.id.menu_area_tabs_tab_mygames, true, true, false);
            }
            lastDBModifiedTime = DatabaseHandler.getLastUpdateTime(this);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Unregistering a receiver that is not registered throws IllegalArgumentException; it is
        // printed and the field is nulled.
        try{
            unregisterReceiver(GameListChangeReceiver);
        }catch(IllegalArgumentException ie){
            ie.printStackTrace();
            GameListChangeReceiver = null;
        }

        if(mBluetoothManager != null){
            mBluetoothManager.setBluetoothDiscoverable(false);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Same rule as onCreate: an incoming intent while SettingActivity is alive closes this
        // screen.
        if (SettingActivity.instance != null) {
            finish();
        }
        super.onNewIntent(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try{
            if(mBluetoothManager != null){
                // The message is sent before the receiver and input-device listeners are removed;
                // an IllegalArgumentException from unregisterReceiver is printed and aborts the
                // rest of this block.
                mBluetoothManager.sendMessage("9::");
                unregisterReceiver(BluetoothStatusReceiver);
                mBluetoothManager.removeOnInputDeviceListener();
                mBluetoothManager.unregisterInputDeviceListener();
            }

        }catch(IllegalArgumentException ie){
            ie.printStackTrace();
        }
        // Stops every game started from this launcher when the launcher itself is destroyed.
        for(String pkgName : alPlayGameData){
            forceStopPackage(pkgName);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        switch(requestCode){
            case REQUEST_WELCOME_PAGE: // welcome activity finish message.
                // Cancelling the welcome screen closes the launcher; any other result continues to
                // loading the game data.
                if(resultCode == Activity.RESULT_CANCELED){
                    finish();
                } else{
                    initGameData();
                }
            break;
        }
    }

    /**
     * Looks up a method named forceStopPackage on the ActivityManager by reflection and invokes it
     * with the package name; if the method is missing, not accessible or throws, the error is
     * printed and the call does nothing else.
     */
    private void forceStopPackage(String pkgName) {
        ActivityManager activityManager;
        try {
            activityManager = (ActivityManager) this.getSystemService(Context.ACTIVITY_SERVICE);
            Method m = activityManager.getClass().getMethod("forceStopPackage", String.class);
            m.invoke(activityManager, pkgName);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    /**
     * Order matters only where listeners read other areas at event time; all four areas exist
     * before any tab or content event can arrive.
     */
    private void initLayout() {
        initBackgroundArea();
        initMenuArea();
        initContentsArea();
        initExplanationArea();
    }

    private void initBackgroundArea() {
        backgroundArea = new BackgroundArea(findViewById(R.id.background_area));
    }

    private void initMenuArea() {
        // The tab listener turns a tab change reason and direction into the three flags
        // changeContentsArea passes to ContentsArea.
        menuArea = new MenuArea(
                findViewById(R.id.menu_area),
                new MenuArea.OnTabEventListener() {
                    // Focus moves into the new contents only when the change came from focus
                    // running past an edge or a direct pick.
                    private boolean needFocus(MenuArea.TabChangeReason tabChangeReason) {
                        switch (tabChangeReason) {
                            case FOCUS_OVERFLOWING_TO_LEFT:
                            case FOCUS_OVERFLOWING_TO_RIGHT:
                            case CHERRY_PICK:
                                return true;

                            default:
                                return false;
                        }
                    }

                    // Overflowing to the left is the only listed reason that starts the new page
                    // from its end rather than its head, so moving left off the first item lands
                    // on the last item of the previous tab.
                    private boolean needStartFromHead(MenuArea.TabChangeReason tabChangeReason) {
                        switch (tabChangeReason) {
                            case FOCUS_OVERFLOWING_TO_RIGHT:
                            case CHERRY_PICK:
                            case HAS_FOCUS:
                                return true;

                            case FOCUS_OVERFLOWING_TO_LEFT:
                            default:
                                return false;
                        }
                    }

                    private boolean needStartFromRight(MenuArea.TabChangeDirection tabChangeDirection) {
                        return (tabChangeDirection == MenuArea.TabChangeDirection.TO_RIGHT);
                    }

                    @Override
                    public void onTabSelected(final int tabId, final MenuArea.TabChangeReason tabChangeReason, final MenuArea.TabChangeDirection tabChangeDirection) {
                        // The old page leaves in the opposite direction of travel: moving TO_LEFT
                        // slides it out to the right; TO_RIGHT and any other direction slide it
                        // left.
                        final boolean needLeaveToRight;
                        switch(tabChangeDirection) {
                            case TO_LEFT:
                                needLeaveToRight = true;
                                break;
                            case TO_RIGHT:
                            default:
                                needLeaveToRight = false;
                                break;
                        }

                        // START_APP skips the leave animation (there is no page yet) and borrows
                        // the overflow-right flags, giving focus true, start from head true, start
                        // from right false, plus isStartApp true.
                        if (tabChangeReason == MenuArea.TabChangeReason.START_APP) {
                            changeContentsArea(tabId, needFocus(MenuArea.TabChangeReason.FOCUS_OVERFLOWING_TO_RIGHT),
                                    needStartFromHead(MenuArea.TabChangeReason.FOCUS_OVERFLOWING_TO_RIGHT),
                                    false, true);
                        } else {
                            // The new contents are built only after the leave animation ends;
                            // input stays locked from leave start until the new page's transition
                            // finishes.
                            contentsArea.startLeaveAnimation(needLeaveToRight, new Runnable() {
                                @Override
                                public void run() {
                                    changeContentsArea(tabId, needFocus(tabChangeReason),
                                            needStartFromHead(tabChangeReason),
                                            needStartFromRight(tabChangeDirection)
                                    );
                                }
                            });
                        }
                    }

                    @Override
                    public void onTabFocusChanged(int tabId, boolean hasFocus) {
                        if (hasFocus) {
                            // Hides the current-position indicator while a tab holds focus; it
                            // reappears when a content item gets focus.
                            explanationArea.hideIndicatorCurrent();
                        }
                    }

                    @Override
                    public void onTabFocusLeftToDown() {
                        // Moving down from the tabs hands focus to the current content item.
                        contentsArea.requestFocusToCurrentContent();
                    }
                }
        );
    }

    private void initContentsArea() {
        View contentsAreaView = findViewById(R.id.contents_area);
        contentsArea = new ContentsArea(contentsAreaView,
                new ContentsArea.OnContentFocusListener() {
                    @Override
                    public void onContentFocused(int focusedIndex) {
                        // Records the time for the gesture detector; also updated on clicks.
                        mLastFocusedTime = SystemClock.elapsedRealtime();

                        // Keeps the explanation indicator's current position in step with the
                        // focused item.
                        explanationArea.setCurrentIndex(focusedIndex);
                        explanationArea.showIndicatorCurrent();
                    }

                    @Override
                    public void onContentFocusOverflowing(boolean toRight) {
                        // Focus running off the last or first item switches to the next or
                        // previous tab with an overflow reason, which onTabSelected maps to focus
                        // and start-position flags.
                        if (toRight) {
                            menuArea.selectNextTab(MenuArea.TabChangeReason.FOCUS_OVERFLOWING_TO_RIGHT);
                        } else {
                            menuArea.selectPrevTab(MenuArea.TabChangeReason.FOCUS_OVERFLOWING_TO_LEFT);
                        }
                    }

                    @Override
                    public void onContentFocusLeftToUp() {
                        menuArea.requestFocusToCurrentTab();
                    }

                    @Override
                    public void onContentClicked(final ContentsArea.ContentsAreaType contentsAreaType, final JsonIntroData.Items item, boolean isRemove) {
                        mLastFocusedTime = SystemClock.elapsedRealtime();

                        switch (contentsAreaType) {
                            case LIBRARY_MY_GAMES:
                                // In the library a click either opens the remove dialog (when
                                // ContentsArea reports remove mode) or starts the game.
                                if (isRemove) {
                                    makeRemoveDialog(item);
                                }else{
                                    launchGame(item.pkg_name);
                                    /* update the game order of the database */
                                    DatabaseHandler dbHandler = DatabaseHandler.open(LauncherActivity.this);
                                    dbHandler.updateInstalledGameOrder(item.pkg_name);
                                    dbHandler.close();
                                }
                                break;
                            // Store items open the store given by the item's store type, falling
                            // back to a details page for its package.
                            case STORE_STAFF_PICKS:
                            case STORE_OTHERS:
                                goToStore(item.store_type, item.store_link, item.pkg_name);
                                break;
                            default:
                        }
                    }
                },
                new ContentsArea.OnContentAnimationListener() {
                    @Override
                    public void onContentPageTransitionStarted() {
                        // Locks input for the length of a page transition so keys and touches
                        // cannot start a second change mid-animation.
                        lockDispatchInputEvent();
                    }

                    @Override
                    public void onContentPageTransitionFinished() {
                        unlockDispatchInputEvent();
                    }

                    @Override
                    public void onContentPageLeaveStarted() {
                        lockDispatchInputEvent();
                    }

                    // Intentionally leaves the lock set: the following changeContentsArea starts a
                    // new transition whose finish unlocks, and the no-game branch unlocks
                    // directly.
                    @Override
                    public void onContentPageLeaveFinished() {
                    }
                }
        );

        // Touches on the gesture-detector overlay are forwarded to whichever contents view is
        // current; flicks page the contents instead.
        ContentsAreaGestureDetector gestureDetector = new ContentsAreaGestureDetector(
                contentsAreaView.getContext(),
                new ContentsAreaGestureDetector.DispatchTouchEventTargetGetter() {
                    @Override
                    public View getDispatchTouchEventTarget() {
                        return contentsArea.getCurrentContentsAreaView();
                    }

                    @Override
                    public long getLastClickedEventTime() {
                        return mLastFocusedTime;
                    }
                },
                new ContentsAreaGestureDetector.OnGestureListener() {
                    @Override
                    public void onFlick(boolean toLeft) {
                        contentsArea.onFlick(toLeft);
                    }
                }
        );

        // The detector listens on the overlay view inside the contents area, not on the contents
        // area itself.
        contentsAreaView.findViewById(R.id.contents_area_gesture_detector).setOnTouchListener(gestureDetector);
    }

    private void initExplanationArea() {
        // Created only once even if called again, so the existing ExplanationArea and its mode
        // survive.
        if (explanationArea == null) {
            explanationArea = new ExplanationArea(findViewById(R.id.explanation_area), this);
        }
    }

    /**
     * Maps the current gamepad type to an explanation mode; any other type leaves the current mode
     * as it is.
     */
    private void changeButtonGuide() {
        switch (mBluetoothManager.getGamepadType()) {
            case TOUCH:
                explanationArea.changeMode(ExplanationArea.Mode.LauncherForTouch);
                break;
            case SAMSUNGGAMEPAD:
                explanationArea.changeMode(ExplanationArea.Mode.LauncherForSamsungGamepad);
                break;
            case OTHERS:
                explanationArea.changeMode(ExplanationArea.Mode.LauncherForOtherGamepad);
                break;
            default:
                break;
        }
    }

    /**
     * Builds a fresh GameDataManager on each call, including retries from the network error
     * dialog, and loads it. Loading shows a progress circle; on success the first tab is selected
     * and either the update dialog or the user dialog chain is shown. A failed load without an
     * exception only hides the circle, while an exception shows the network error dialog.
     */
    private void initGameData() {
        gameDataManager = new GameDataManager(this);
        final LauncherActivity activity = this;
        gameDataManager.load(new GameDataManager.OnLoadingEventListener() {
            @Override
            public void onStart() {
                Loading.getInstance().loadingCircleOn(activity);
            }

            @Override
            public void onFinish(boolean isLoaded) {
                Loading.getInstance().loadingCircleOff();
                if(isLoaded) {
                    // The tab is selected before any dialog so the contents are in place behind
                    // it.
                    selectFirstTab();

                    // An update is required: show the update dialog instead of the user dialogs.
                    if(DeviceInfoManager.getInstance().needUpdate(activity) == 2){
                        makeUpdateDialog();
                    } else{
                        showUserDialog();
                        // The non-forced update check runs only when the user dialog chain was
                        // started.
                        DeviceInfoManager.getInstance().checkUpdate(activity);
                    }
                }
            }

            @Override
            public void onExceptionOccurred() {
                makeNetworkErrorDialog();
            }
        });
    }

    private void initBluetooth() {
        mBluetoothManager = BluetoothManager.getInstance();
        mBluetoothManager.setContext(this);

        // Starts the service at once when the adapter is already on; otherwise waits 1000 ms,
        // giving onStart the chance to call enable() first.
        if (mBluetoothManager.mBluetoothAdapter.isEnabled()) {
            startBluetoothServiceDelayed(0);
        } else {
            startBluetoothServiceDelayed(1000);
        }
        registerOnInputDeviceListener();
    }

    /**
     * Keeps the explanation hints in step with gamepads connecting and disconnecting while the
     * screen is alive; the listener is removed in onDestroy.
     */
    private void registerOnInputDeviceListener() {
        mBluetoothManager.addOnInputDeviceListener(new BluetoothManager.InputDeviceListener() {
            @Override
            public void onGamepadAdded(boolean isSamsungGamepad) {
                if (isSamsungGamepad) {
                    explanationArea.changeMode(ExplanationArea.Mode.LauncherForSamsungGamepad);
                } else {
                    explanationArea.changeMode(ExplanationArea.Mode.LauncherForOtherGamepad);
                }
            }

            @Override
            public void onGamepadRemoved() {
                explanationArea.changeMode(ExplanationArea.Mode.LauncherForTouch);
            }
            
            // When that gamepad connects the hints switch to the other-gamepad mode; on disconnect
            // the mode is derived again from getGamepadType, where only TOUCH and SAMSUNGGAMEPAD
            // change it.
            @Override
            public void onSGamepadAdded(boolean connect) {
                if(connect){
                    explanationArea.changeMode(ExplanationArea.Mode.LauncherForOtherGamepad);
                }else{
                    switch (mBluetoothManager.getGamepadType()) {
                        case TOUCH:
                            explanationArea.changeMode(ExplanationArea.Mode.LauncherForTouch);
                            break;
                        case SAMSUNGGAMEPAD:
                            explanationArea.changeMode(ExplanationArea.Mode.LauncherForSamsungGamepad);
                            break;
                        default:
                    }
                }
            }
        });
    }

    /**
     * new Handler() binds to the calling thread's looper, here the main thread, so the service
     * always starts on the UI thread after the delay; a delay of 0 still defers it until the
     * current message finishes.
     */
    private void startBluetoothServiceDelayed(int delay) {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mBluetoothManager.startBluetoothService();
            }
        }, delay);
    }

    /**
     * First step of the dialog chain. With a non-touch gamepad and the guide not yet seen, the
     * button guide is shown and marked seen; its dismissal calls this method again, and the second
     * pass goes to the notice dialog. With touch input the guide is skipped. Trace: gamepad, guide
     * unseen → guide → dismiss → notice → dismiss → staff picks.
     */
    private void showUserDialog() {
        if (!mBluetoothManager.getGamepadType().equals(BluetoothManager.GAMEPADTYPE.TOUCH)) {
            if(!SharedPreferencesUtil.getInstance().getButtonGuide()){
                makeButtonGuideDialog();
                SharedPreferencesUtil.getInstance().putButtonGuide(true);
            } else {
                makeNoticeDialog(gameDataManager.getNoticePopup());
            }
        } else {
            makeNoticeDialog(gameDataManager.getNoticePopup());
        }
    }

    /**
     * Shown when loading throws. OK dismisses and retries initGameData; the other button opens
     * Wi-Fi settings and leaves the dialog open, so the user can retry after returning.
     */
    private void makeNetworkErrorDialog() {
        FragmentManager fm = getFragmentManager();

        final PopupDialogFragment dialogFragment = new PopupDialogFragment();
        dialogFragment.setOnDissmissListener(new PopupDialogFragment.OnCustomDialogListener() {
            @Override
            public void onDismiss(PopupDialogFragment mDialogFragment) {
                explanationArea.showButtonView();
            }

            @Override
            public void onShow(PopupDialogFragment mDialogFragment) {
                explanationArea.hideButtonView();
            }
        });
        dialogFragment.setPopupType(this, PopupDialogFragment.POPUPLIST.UNABLENETWORK);
        // The OK and cancel buttons are relabelled here as retry and settings actions.
        dialogFragment.btnOk.setText(R.string.popup_network_connect);
        dialogFragment.btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogFragment.dismiss();
                initGameData();
            }
        });

        dialogFragment.btnCancel.setText(R.string.popup_network_settings);
        dialogFragment.btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
                startActivity(intent);
            }
        });

        dialogFragment.tvTitle.setText(R.string.popup_title_notice);
        dialogFragment.tvContent.setText(R.string.popup_network_unable);
        dialogFragment.show(fm, "NetworkError");
    }

    /**
     * The first tab is My Games when any game is installed, otherwise Staff Picks; the START_APP
     * reason makes onTabSelected build it without a leave animation.
     */
    private void selectFirstTab() {
        if (gameDataManager.hasInstalledGame()) {
            menuArea.selectTabWithReason(R.id.menu_area_tabs_tab_mygames, MenuArea.TabChangeReason.START_APP);
        } else {
            menuArea.selectTabWithReason(R.id.menu_area_tabs_tab_staffpicks, MenuArea.TabChangeReason.START_APP);
        }
    }

    /**
     * Overload for ordinary tab changes, where isStartApp is always false.
     */
    private void changeContentsArea(int tabId, boolean needFocus, boolean needStartFromHead, boolean needStartFromRight) {
        changeContentsArea(tabId, needFocus, needStartFromHead, needStartFromRight, false);
    }

    /**
     * Fills the contents area for a tab and syncs background, indicator colour and count. My Games
     * shows the installed list or the empty view; Staff Picks, Top Paid, Top Free and every other
     * tab id show store lists. The current indicator is hidden on each change and comes back on
     * the next content focus.
     */
    private void changeContentsArea(int tabId, boolean needFocus, boolean needStartFromHead, boolean needStartFromRight, boolean isStartApp) {
        if (tabId == R.id.menu_area_tabs_tab_mygames) {
            backgroundArea.showLibraryBackground();
            explanationArea.setCurrentTextColor(R.color.explanation_area_library_indicator_current_text_color);
            explanationArea.hideIndicatorCurrent();

            // The empty view has no page transition to finish, so the input lock set by the leave
            // animation is released here directly, and the indicator is hidden because there is
            // nothing to count.
            if (!gameDataManager.hasInstalledGame()) {
                contentsArea.showNoGame();
                explanationArea.hideIndicator();

                unlockDispatchInputEvent();
            } else {
                contentsArea.showMyGames(gameDataManager.getInstalledGameList(), needFocus, needStartFromHead, needStartFromRight);
                // The count is read from ContentsArea after it is filled, not from the list passed
                // in.
                explanationArea.setTotalCount(contentsArea.getTotalContentCount());
                explanationArea.showIndicator();
            }

        } else {
            backgroundArea.showStoreBackground();
            explanationArea.setCurrentTextColor(R.color.explanation_area_store_indicator_current_text_color);
            explanationArea.hideIndicatorCurrent();

            if(tabId == R.id.menu_area_tabs_tab_staffpicks) {
                contentsArea.showStaffPicks(gameDataManager.getStoreStaffPicksGameLsit(), needFocus, needStartFromHead, needStartFromRight, isStartApp);

                // Staff Picks has its own count getter; the other store tabs and My Games use
                // getTotalContentCount.
                explanationArea.setTotalCount(contentsArea.getTotalStaffpicksCount());
                explanationArea.showIndicator();
            } else {
                if (tabId == R.id.menu_area_tabs_tab_toppaid) {
                    contentsArea.showStoreGames(gameDataManager.getStoreTopPaidGameList(), needFocus, needStartFromHead, needStartFromRight, true);

                } else if (tabId == R.id.menu_area_tabs_tab_topfree) {
                    contentsArea.showStoreGames(gameDataManager.getStoreTopFreeGameList(), needFocus, needStartFromHead, needStartFromRight, true);

                } else {
                    // Any tab id not matched above falls through to the full store list, with the
                    // last flag false unlike Top Paid and Top Free.
                    contentsArea.showStoreGames(gameDataManager.getStoreAllGameList(), needFocus, needStartFromHead, needStartFromRight, false);
                }

                explanationArea.setTotalCount(contentsArea.getTotalContentCount());
                explanationArea.showIndicator();
            }
        }
    }

    private void lockDispatchInputEvent() {
        isInputEventLocked = true;
    }

    private void unlockDispatchInputEvent() {
        isInputEventLocked = false;
    }

    private boolean isDispatchInputEventLocked() {
        return isInputEventLocked;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Returning true marks the event handled without passing it on, so views, onKeyDown and
        // onBackPressed see nothing while locked.
        return (isDispatchInputEventLocked() ? true : super.dispatchKeyEvent(event));
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return (isDispatchInputEventLocked() ? true : super.dispatchTouchEvent(ev));
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        switch(keyCode)
        {
            // Shoulder buttons move between tabs with MenuArea's own default reason; handled keys
            // return true below.
            case KeyEvent.KEYCODE_BUTTON_L1:
                menuArea.selectPrevTab();
                break;

            case KeyEvent.KEYCODE_BUTTON_R1:
                menuArea.selectNextTab();
                break;

            case KeyEvent.KEYCODE_BUTTON_B:
                makeCloseDialog();
                break;

            case KeyEvent.KEYCODE_BUTTON_X:
                // Opens settings and still passes the key to the superclass; while SettingActivity
                // is alive, onCreate and onNewIntent of this activity finish it.
                Intent intent = new Intent(this, SettingActivity.class);
                startActivity(intent);
                return super.onKeyDown(keyCode, event);

            default:
                return super.onKeyDown(keyCode, event);
        }

        return true;
    }

    @Override
    public void onBackPressed()
    {
        makeCloseDialog();
    }

    /**
     * Confirms leaving the launcher. Yes dismisses and finishes the activity, which leads to
     * onDestroy force-stopping the games started here; No only dismisses. Every dialog here hides
     * the explanation area's button view while shown and restores it on dismiss.
     */
    private void makeCloseDialog() {
        FragmentManager fm = getFragmentManager();

        final PopupDialogFragment dialogFragment = new PopupDialogFragment();
        dialogFragment.setOnDissmissListener(new PopupDialogFragment.OnCustomDialogListener() {
            @Override
            public void onDismiss(PopupDialogFragment mDialogFragment) {
                explanationArea.showButtonView();
            }

            @Override
            public void onShow(PopupDialogFragment mDialogFragment) {
                explanationArea.hideButtonView();
            }
        });
        dialogFragment.setPopupType(this, PopupDialogFragment.POPUPLIST.CLOSE);
        dialogFragment.btnOk.setText(R.string.popup_btn_yes);
        // On ACTION_UP this listener calls performClick directly; returning false also lets the
        // button's own touch handling run.
        dialogFragment.btnOk.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    v.performClick();
                }

                return false;
            }
        });
        dialogFragment.btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogFragment.dismiss();
                finish();
            }
        });

        dialogFragment.btnCancel.setText(R.string.popup_btn_no);
        dialogFragment.btnCancel.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    v.performClick();
                }

                return false;
            }
        });
        dialogFragment.btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogFragment.dismiss();
            }
        });

        dialogFragment.tvTitle.setText(R.string.popup_close_title);
        dialogFragment.tvContent.setText(R.string.popup_close_text);

        dialogFragment.show(fm, "CloseDialog");
    }

    /**
     * Shown in place of the user dialog chain when needUpdate reports 2; it reuses the settings
     * dialog in its ABOUT form.
     */
    private void makeUpdateDialog() {
        FragmentManager fm = getFragmentManager();

        final SettingDialogFragment dialogFragment = new SettingDialogFragment();
        dialogFragment.setDialogType(SettingActivity.SETTINGLIST.ABOUT);
        dialogFragment.setOnDissmissListener(new SettingDialogFragment.OnCustomDialogListener() {
            @Override
            public void onDismiss(SettingDialogFragment mSettingDialogFragment) {
                explanationArea.showButtonView();
            }

            @Override
            public void onShow(SettingDialogFragment mSettingDialogFragment) {
                explanationArea.hideButtonView();
            }
        });

        dialogFragment.show(fm, "UpdateDialog");
    }

    /**
     * Uses the settings dialog in its button-guide form. Dismissal re-enters showUserDialog, which
     * by then finds the guide flag set and moves on to the notice dialog.
     */
    private void makeButtonGuideDialog() {
        FragmentManager fm = getFragmentManager();

        final SettingDialogFragment dialogFragment = new SettingDialogFragment();
        dialogFragment.setDialogType(SettingActivity.SETTINGLIST.BUTTONGUIDE);
        dialogFragment.setOnDissmissListener(new SettingDialogFragment.OnCustomDialogListener() {
            @Override
            public void onDismiss(SettingDialogFragment mSettingDialogFragment) {
                explanationArea.showButtonView();
                showUserDialog();
            }

            @Override
            public void onShow(SettingDialogFragment mSettingDialogFragment) {
                explanationArea.hideButtonView();
            }
        });

        dialogFragment.show(fm, "ButtonGuideDialog");
    }

    private void makeStaffPicksDialog() {
        // Last step of the dialog chain. Shown only when a popup exists and its image URL differs
        // from the stored one; the URL is stored right after show(), so each image appears once
        // until checkLanguageChange resets the marker.
        final JsonIntroData.Items staffpickPopup = gameDataManager.getStaffPicksPopup();

        if (staffpickPopup != null) {
            if(!staffpickPopup.staff_pick_image.equals(SharedPreferencesUtil.getInstance().getShowStaffPicksPopup())){
                FragmentManager fm = getFragmentManager();
                final PopupDialogFragment dialogFragment = new PopupDialogFragment();
                dialogFragment.setPopupType(this, PopupDialogFragment.POPUPLIST.STAFFPICKS);

                // Width "768" stretches the image to fill its frame; any other width makes the
                // frame square (width set to its height) with fixed side margins.
                if(staffpickPopup.staff_pick_image_width.equals("768")){
                    dialogFragment.staffPicksImage.setScaleType(ImageView.ScaleType.FIT_XY);
                    
                }else{
                    FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams)dialogFragment.staffPicksLayout.getLayoutParams();
                    layoutParams.width = layoutParams.height;
                    layoutParams.leftMargin = (int)getResources().getDimension(R.dimen.popup_staffpicks_lmage_long_margin_left);
                    layoutParams.rightMargin = (int)getResources().getDimension(R.dimen.popup_staffpicks_lmage_long_margin_right);
                    dialogFragment.staffPicksLayout.setLayoutParams(layoutParams);
                }
                
                // Picasso fetches the image asynchronously, so the dialog can appear before the
                // image arrives.
                Picasso.with(getBaseContext()).load(staffpickPopup.staff_pick_image).into(dialogFragment.staffPicksImage);

                dialogFragment.btnOk.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialogFragment.dismiss();
                        // Accepting the popup opens the store entry for the featured item, same as
                        // clicking it in a store tab.
                        goToStore(staffpickPopup.store_type, staffpickPopup.store_link, staffpickPopup.pkg_name);
                    }
                });

                dialogFragment.btnCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialogFragment.dismiss();
                    }
                });

                dialogFragment.setOnDissmissListener(new PopupDialogFragment.OnCustomDialogListener() {
                    @Override
                    public void onDismiss(PopupDialogFragment mDialogFragment) {
                        explanationArea.showButtonView();
                    }

                    @Override
                    public void onShow(PopupDialogFragment mDialogFragment) {
                        explanationArea.hideButtonView();
                    }
                });

                dialogFragment.show(fm, "StaffPicksDialog");
                SharedPreferencesUtil.getInstance().putShowStaffPicksPopup(staffpickPopup.staff_pick_image);
            }
        }
    }

    /**
     * Middle step of the dialog chain. A null notice, or one whose id matches the stored id, goes
     * straight to the staff picks step; otherwise the notice is shown, its id stored, and its
     * dismissal moves on to staff picks, so staff picks is reached on every path.
     */
    private void makeNoticeDialog(JsonIntroData.NoticePopup notice) {
        if (notice != null) {
            if(!notice.id.equals(SharedPreferencesUtil.getInstance().getShowNoticePopup())){
                FragmentManager fm = getFragmentManager();
                final PopupDialogFragment dialogFragment = new PopupDialogFragment();
                dialogFragment.setPopupType(this, PopupDialogFragment.POPUPLIST.NOTICEPOPUP);

                dialogFragment.tvTitle.setText(R.string.popup_title_notice);
                dialogFragment.tvContent.setText(notice.description);
                dialogFragment.btnOk.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialogFragment.dismiss();
                    }
                });

                dialogFragment.setOnDissmissListener(new PopupDialogFragment.OnCustomDialogListener() {
                    @Override
                    public void onDismiss(PopupDialogFragment mDialogFragment) {
                        explanationArea.showButtonView();
                        makeStaffPicksDialog();
                    }

                    @Override
                    public void onShow(PopupDialogFragment mDialogFragment) {
                        explanationArea.hideButtonView();
                    }
                });

                dialogFragment.show(fm, "NoticeDialog");
                SharedPreferencesUtil.getInstance().putShowNoticePopup(notice.id);
            }else{
                makeStaffPicksDialog();
            }
        } else {
            makeStaffPicksDialog();
        }
    }

    /**
     * Builds a VIEW intent from the item's store link and starts it. For store types "0" and "1",
     * if no activity resolves the link, the resolveActivity check throws into the catch, which
     * swaps in a fallback details URL built from the package name. Types "2" to "6" leave the
     * intent null so nothing starts, and unknown or null types are only logged. Example: type "0"
     * with an unresolvable link opens the Play Store details page for pkgName.
     */
    private void goToStore(String store_type, String store_link, String pkgName) {
        Log.d("launcher_dev", "STORE LINK :" + store_link);
        Intent intent = null;
        if(store_type != null){
            if("0".equals(store_type)) {
                try{
                    intent = new Intent(Intent.ACTION_VIEW, Uri.parse(store_link));
                    // ActivityNotFoundException is thrown by hand so the missing-handler case
                    // shares the fallback in the catch block.
                    if(getPackageManager().resolveActivity(intent, 0) == null) throw new ActivityNotFoundException(store_link);
                }catch(ActivityNotFoundException e){
                    intent = new Intent(Intent.ACTION_VIEW , 
                            Uri.parse("https://play.google.com/store/apps/details?id=" + pkgName));
                }
            } else if("1".equals(store_type)) {
                try{
                    intent = new Intent(Intent.ACTION_VIEW, Uri.parse(store_link));
                    if(getPackageManager().resolveActivity(intent, 0) == null) throw new ActivityNotFoundException(store_link);
                }catch(ActivityNotFoundException e){
                    intent = new Intent(Intent.ACTION_VIEW , 
                            Uri.parse("http://www.samsungapps.com/appquery/appDetail.as?appId=" + pkgName));
                }
            } else if("2".equals(store_type)) {
            } else if("3".equals(store_type)) {
            } else if("4".equals(store_type)) {
            } else if("5".equals(store_type)) {
            } else if("6".equals(store_type)) {
            } else {
                Log.d("launcher_dev", " CAN NOT FIND STORE_TYPE :" + store_type);
            }
            if(intent != null){
                startActivity(intent);
            }
        }else{
            Log.d("launcher_dev", " STORE_TYPE IS NULL");
        }
    }
    
    /**
     * Starting the game can fail, for example when the package has no launch intent; any exception
     * is printed, and the package is still recorded for force-stop, the gamepad theme sent and the
     * database order updated.
     */
    private void launchGame(String pkg_name) {
        try {
            startActivity(getPackageManager().getLaunchIntentForPackage(pkg_name));
        } catch (Exception e) {
            e.printStackTrace();
        }
        alPlayGameData.add(pkg_name);
        sendGamepadChangeIntent(pkg_name);

        DatabaseHandler dbHandler = DatabaseHandler.open(LauncherActivity.this);
        dbHandler.updateInstalledGameOrder(pkg_name);
        dbHandler.close();
    }

    /**
     * Asks before removing a game. With the uninstall box checked, the package is uninstalled
     * through GameListManager and a toast names the game; reflection errors are printed and skip
     * the toast. gameDataManager.uninstallGame and the My Games redraw happen whether or not the
     * box is checked.
     */
    private void makeRemoveDialog(final JsonIntroData.Items item)
    {
        FragmentManager fm = getFragmentManager();

        final PopupDialogFragment dialogFragment = new PopupDialogFragment();
        dialogFragment.setOnDissmissListener(new PopupDialogFragment.OnCustomDialogListener() {
            @Override
            public void onDismiss(PopupDialogFragment mDialogFragment) {
                explanationArea.showButtonView();
            }

            @Override
            public void onShow(PopupDialogFragment mDialogFragment) {
                explanationArea.hideButtonView();
            }
        });
        dialogFragment.setPopupType(this, PopupDialogFragment.POPUPLIST.REMOVEPOPUP);
        final Activity activity = this;

        dialogFragment.btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            
                if(dialogFragment.cbUninstall.isChecked()){
                    try {
                        GameListManager.getInstance().uninstallGame(activity, item.pkg_name);
                        String msg = LauncherActivity.this.getResources().getString(R.string.toast_remove_game, item.game_name);
                        Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
                    } catch (NoSuchMethodException e) {
                        e.printStackTrace();
                    } catch (InvocationTargetException e) {
                        e.printStackTrace();
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    }
                }
                gameDataManager.uninstallGame(item.pkg_name);
                // Redraws My Games with focus starting from the head, which shows the empty view
                // if that was the last game.
                changeContentsArea(R.id.menu_area_tabs_tab_mygames, true, true, false);

                dialogFragment.dismiss();
            }
        });

        dialogFragment.btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogFragment.dismiss();
            }
        });

        dialogFragment.tvTitle.setText(R.string.popup_remove);
        dialogFragment.tvContent.setText(item.game_name);

        dialogFragment.show(fm, "RemoveDialog");
    }

    /**
     * Maps the package's controller type code from the database to a theme label and sends it with
     * the package as a colon-separated message. Codes AR, B1, B2, RC and RP have their own labels;
     * any other code gives "Console style". Example: code "RC" for package p sends "4:Racing
     * style:p". The message is skipped when mBluetoothManager is null.
     */
    private void sendGamepadChangeIntent(String pkg_name){
        DatabaseHandler dbHandler = DatabaseHandler.open(this);
        String controllerType = dbHandler.getControllerType(pkg_name);
        String targetTheme = null;

        if(controllerType.equals("AR")){
            targetTheme = "Arcade style";
        }else if(controllerType.equals("B1")){
            targetTheme = "Basic style";
        }else if(controllerType.equals("B2")){
            targetTheme = "Casual style";
        }else if(controllerType.equals("RC")){
            targetTheme = "Racing style";
        }else if(controllerType.equals("RP")){
            targetTheme = "RPG style";
        }else{
            targetTheme = "Console style";
        }

        // The database is closed before the message is sent, since only the looked-up code is
        // needed.
        dbHandler.close();
        if(mBluetoothManager != null){
            mBluetoothManager.sendMessage("4:" + targetTheme + ":" + pkg_name);
        }
    }

    /**
     * Handles game add or remove broadcasts while the screen is started. The installed list is
     * always refreshed, but the contents are redrawn only when a library view is showing; store
     * tabs are left alone. The contentsArea null check guards broadcasts that arrive before the
     * layout exists.
     */
    private BroadcastReceiver GameListChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(PackageReceiver.ACTION_MYGAME_CHANGE) &&
                    contentsArea != null) {
                gameDataManager.refreshInstalledGameList();

                switch(contentsArea.getContentsAreaType()) {
                    case LIBRARY_MY_GAMES:
                    case LIBRARY_NO_GAME:
                        changeContentsArea(R.id.menu_area_tabs_tab_mygames, true, true, false);
                        break;
                    default:
                }
            }
        }
    };

    /**
     * Follows adapter power changes for the whole life of the activity: STATE_OFF stops the
     * service and STATE_ON starts it with no delay. Intermediate states and a missing extra (read
     * as ERROR) do nothing.
     */
    private BroadcastReceiver BluetoothStatusReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();

            if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
                final int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);

                if(mBluetoothManager != null){
                    if (state == BluetoothAdapter.STATE_OFF) {
                        mBluetoothManager.stopBluetoothService();
                    }else if(state == BluetoothAdapter.STATE_ON){
                        startBluetoothServiceDelayed(0);
                    }
                }
            }
        }
    };
}
