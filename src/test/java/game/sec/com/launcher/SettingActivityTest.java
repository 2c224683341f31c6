/*
 * Each test drives one settings job on a freshly set-up SettingActivity, with the local
 * StoreServer answering its network calls. Rows of setting_recyclerview are opened by index
 * through open(), which clicks the row, runs the main looper and returns the view of the fragment
 * tagged "SettingDialog". Secondary popups are looked up by tag through popup(). Work that answers
 * from background threads is polled with Waits.until. Network failures come from stopping
 * StoreServer, and retries from starting it again before pressing OK.
 */
package game.sec.com.launcher;

import android.app.DialogFragment;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.hardware.input.InputManager;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.sec.game.vgamepad.common.database.DatabaseHandler;
import com.sec.game.vgamepad.common.model.ItemData;
import com.sec.game.vgamepad.common.util.FileIOUtil;
import com.sec.game.vgamepad.common.util.SharedPreferencesUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.InputDeviceBuilder;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;

import game.sec.com.launcher.fragment.PopupDialogFragment;
import standin.StoreServer;
import standin.Waits;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Each settings job as a user runs it from the settings screen, against the stand-in servers. */
@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

    private SettingActivity activity;

    @Before
    public void setUp() throws Exception {
        // The server starts before the activity, because several jobs fetch data as soon as their
        // dialog opens.
        StoreServer.start();
        // Clears the static FileIOUtil instance left by an earlier test, so the next getInstance
        // call builds one for this test's activity.
        FileIOUtil.fileIOUtil = null;
        activity = Robolectric.setupActivity(SettingActivity.class);
    }

    @Test
    public void dpadAndTouchMoveTheHighlightRowsOpenDialogsAndBackCloses() {
        RecyclerView list = activity.findViewById(R.id.setting_recyclerview);
        // Six rows. The tests below reach them by index: 0 button guide, 1 how to use, 2 register
        // games, 3 about, 4 notices, 5 customer service.
        assertEquals(6, list.getChildCount());
        list.getChildAt(0).requestFocus();

        // The d-pad moves focus as the framework's focus search finds the next row.
        list.getChildAt(0).focusSearch(View.FOCUS_DOWN).requestFocus();
        // One second of looper time lets the highlight settle. The menu highlight's translationY
        // then equals the focused row's top, the focused icon is at alpha 1 and the others are at
        // 0.3.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        View row = list.getChildAt(1);
        assertTrue(row.hasFocus());
        assertEquals(row.getTop(), activity.findViewById(R.id.setting_btn_menu_list).getTranslationY(), 0);
        assertEquals(1f, row.findViewById(R.id.setting_list_icon).getAlpha(), 0);
        assertEquals(0.3f, list.getChildAt(0).findViewById(R.id.setting_list_icon).getAlpha(), 0.01);

        // Down and up go through the activity's key dispatch, so the focused row 1 opens its
        // how-to-use dialog.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_CENTER));
        assertEquals(activity.getString(R.string.setting_howtouse), title(dialog()));
        dialog().dismiss();

        // Real touch events, unlike performClick, also move the highlight to the tapped row, as
        // the next assertion checks.
        tap(list.getChildAt(5));
        assertEquals(activity.getString(R.string.setting_customer_services), title(dialog()));
        assertEquals(list.getChildAt(5).getTop(), activity.findViewById(R.id.setting_btn_menu_list).getTranslationY(), 0);
        dialog().dismiss();

        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void buttonGuideShowsTheKeysForTheConnectedGamepad() {
        View view = open(0);
        assertEquals("Open the launcher\nL + R", text(view, R.id.tv_setting_button_guide_launcher_sconsole));
        assertEquals("* Some games may not support every button.", text(view, R.id.tv_setting_button_guide_warning));
        // With no gamepad attached the close icon is hidden. After an input device with a gamepad
        // source is added, it shows with its own drawable.
        assertEquals(View.GONE, view.findViewById(R.id.popup_guide_close_icon).getVisibility());
        dialog().dismiss();

        shadowOf(activity.getSystemService(InputManager.class)).addInputDevice(InputDeviceBuilder.newBuilder().setId(7)
                .setVendorId(0x04E8).setSources(InputDevice.SOURCE_GAMEPAD).build());
        View close = open(0).findViewById(R.id.popup_guide_close_icon);
        assertEquals(View.VISIBLE, close.getVisibility());
        assertEquals(R.drawable.key_back_samsung, shadowOf(close.getBackground()).getCreatedFromResId());
    }

    @Test
    public void howToUseOpensTheWelcomePageOfEachGamepad() {
        View view = open(1);
        view.findViewById(R.id.setting_howto_btgamepad_btn).performClick();
        // Each button starts WelcomeActivity with a different "target" extra: 1 for the Bluetooth
        // gamepad, 2 for the virtual one.
        assertEquals(1, welcomeTarget());
        view.findViewById(R.id.setting_howto_vgamepad_btn).performClick();
        assertEquals(2, welcomeTarget());
    }

    @Test
    public void registerGamesStoresAGameAndRefusesAnApp() throws Exception {
        // The catalog is cached under INTROJSON, so registration takes the game's name from it.
        // The racer is in the catalog, while the notes app is not and fails.
        FileIOUtil.getInstance(activity).writeFile(FileIOUtil.INTROJSON,
                new String(Files.readAllBytes(Paths.get("stubs/server/data/catalog.json")), StandardCharsets.UTF_8));
        install("com.example.racer");
        install("com.example.notes");
        RecyclerView list = open(2).findViewById(R.id.setting_installed_game_list);
        // The installed apps are listed off the main thread, so the test polls until both rows
        // exist.
        Waits.until(() -> list.getAdapter() != null && list.getChildCount() == 2);

        click(list, "com.example.racer");
        Waits.until(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(activity.getString(R.string.toast_game_registered), ShadowToast.getTextOfLatestToast());
        // A registered game leaves the list of unregistered apps, leaving 1 row.
        assertEquals(1, list.getAdapter().getItemCount());
        DatabaseHandler db = DatabaseHandler.open(activity);
        ItemData stored = db.selectInstalledGameAll().get(0);
        db.close();
        assertEquals("com.example.racer", stored.getPkg_name());
        assertEquals("Neon Racer", stored.getGame_name());

        click(list, "com.example.notes");
        Waits.until(() -> popup("RegisterFailDailog") != null);
        assertEquals(activity.getString(R.string.popup_registration_failed), popup("RegisterFailDailog").tvTitle.getText());
    }

    /** With no cached catalog, as after a server switch, the game is stored from its own label and icon. */
    @Test
    public void registerGamesWithoutTheServerOffersRetry() throws Exception {
        // No catalog is cached here, so the click needs the server. The server is stopped only
        // after the list has loaded, so that loading still works.
        install("com.example.racer");
        RecyclerView list = open(2).findViewById(R.id.setting_installed_game_list);
        Waits.until(() -> list.getChildCount() == 1);
        StoreServer.stop();

        click(list, "com.example.racer");
        Waits.until(() -> popup("NetworkErrorDialog") != null);
        // Restarted before OK, so the retry reaches the server and the game is stored.
        StoreServer.start();
        popup("NetworkErrorDialog").btnOk.performClick();
        Waits.until(() -> list.getAdapter().getItemCount() == 0);
        DatabaseHandler db = DatabaseHandler.open(activity);
        assertEquals("CS", db.selectInstalledGameAll().get(0).getController_type());
        db.close();
    }

    @Test
    public void aboutShowsVersionUpdateAndTheAssetTexts() {
        // An update version is stored before the dialog opens, which makes the about dialog show
        // the new-version text and its OK button start the store's product page.
        SharedPreferencesUtil.getInstance().putUpdateVersion("10150");
        View view = open(3);
        assertEquals("SGamepad\nVersion 1.01.49", text(view, R.id.setting_info_version));
        assertEquals(activity.getString(R.string.setting_info_new_version), text(view, R.id.setting_info_version_detail));
        view.findViewById(R.id.popup_btn_ok).performClick();
        assertEquals("samsungapps://ProductDetail/" + activity.getPackageName(),
                shadowOf(activity).getNextStartedActivity().getDataString());

        view.findViewById(R.id.setting_info_termsofservice).performClick();
        // Idling commits the popup fragment before popup() looks it up.
        shadowOf(getMainLooper()).idle();
        assertTrue(popup("OpenSourceDialog").tvContent.getText().toString().startsWith("Terms of service"));
        popup("OpenSourceDialog").dismiss();
        view.findViewById(R.id.setting_info_opensource).performClick();
        shadowOf(getMainLooper()).idle();
        assertTrue(popup("OpenSourceDialog").tvContent.getText().toString().contains("Apache License"));
    }

    @Test
    public void noticesListInServerOrderAndOpenDetail() throws Exception {
        RecyclerView list = open(4).findViewById(R.id.setting_notice_list);
        // The two notices arrive from the server in its order. The first row holds the newer
        // notice.
        Waits.until(() -> list.getChildCount() == 2);
        assertEquals("New games in March", text(list.getChildAt(0), R.id.setting_notice_item_title));
        assertEquals("2017.02.01", text(list.getChildAt(1), R.id.setting_notice_item_date));

        list.getChildAt(0).performClick();
        shadowOf(getMainLooper()).idle();
        PopupDialogFragment detail = popup("NoticeDialog");
        assertEquals("2017.03.01", detail.tvDate.getText());
        assertTrue(detail.tvContent.getText().toString().startsWith("Neon Racer and Dungeon Quest"));
    }

    @Test
    public void noticesWithoutTheServerOfferRetry() throws Exception {
        // Stopped before the dialog opens, so the very first fetch fails.
        StoreServer.stop();
        RecyclerView list = open(4).findViewById(R.id.setting_notice_list);
        Waits.until(() -> popup("NetworkErrorDialog") != null);
        StoreServer.start();
        popup("NetworkErrorDialog").btnOk.performClick();
        Waits.until(() -> list.getChildCount() == 2);
    }

    @Test
    public void customerServiceShowsContactAndWritesMail() {
        View view = open(5);
        assertTrue(text(view, R.id.setting_customer_message).endsWith("contact@mail.example"));
        view.findViewById(R.id.popup_btn_ok).performClick();
        Intent mail = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:contact@mail.example", mail.getDataString());
    }

    @Test
    public void heldKeysSwitchTheServerTypeAndDropTheCatalog() throws Exception {
        FileIOUtil files = FileIOUtil.getInstance(activity);
        // Writes a catalog so existFile is true before the switch and its removal can be seen.
        files.writeFile(FileIOUtil.INTROJSON, "{}");
        // 7001 ms with Y, X, L1 held switches to DEV. The next chord, X, R1, Y, switches to STG.
        hold(7001, KeyEvent.KEYCODE_BUTTON_Y, KeyEvent.KEYCODE_BUTTON_X, KeyEvent.KEYCODE_BUTTON_L1);
        assertEquals("DEV", SharedPreferencesUtil.getInstance().getServerType());
        assertEquals(activity.getString(R.string.change_to_dev_server), ShadowToast.getTextOfLatestToast());
        assertFalse(files.existFile(FileIOUtil.INTROJSON));

        // Y pressed last: its own repeats must not restart the count.
        hold(7001, KeyEvent.KEYCODE_BUTTON_X, KeyEvent.KEYCODE_BUTTON_R1, KeyEvent.KEYCODE_BUTTON_Y);
        assertEquals("STG", SharedPreferencesUtil.getInstance().getServerType());
    }

    /** Presses the keys in order, repeats the last one until the time has passed, then releases all. */
    private void hold(long millis, int... keys) {
        // Every event shares this downTime. Calling onKeyDown directly skips focus handling, so
        // only the activity's own key logic runs.
        long down = SystemClock.uptimeMillis();
        for (int key : keys) {
            activity.onKeyDown(key, new KeyEvent(down, down, KeyEvent.ACTION_DOWN, key, 0));
        }
        int last = keys[keys.length - 1];
        // Repeats come every 100 ms while repeat*100 <= millis+100. For 7001 that means repeats 1
        // to 71, the last at down+7100, which passes the held time.
        for (int repeat = 1; repeat * 100 <= millis + 100; repeat++) {
            activity.onKeyDown(last, new KeyEvent(down, down + repeat * 100, KeyEvent.ACTION_DOWN, last, repeat));
        }
        for (int key : keys) {
            // Ups are stamped at down+millis+200, after the last repeat, e.g. down+7201.
            activity.onKeyUp(key, new KeyEvent(down, down + millis + 200, KeyEvent.ACTION_UP, key, 0));
        }
    }

    private View open(int row) {
        RecyclerView list = activity.findViewById(R.id.setting_recyclerview);
        // Clicking the row opens its dialog. Idling lets the fragment transaction commit and
        // create its view.
        list.getChildAt(row).performClick();
        shadowOf(getMainLooper()).idle();
        return dialog().getView();
    }

    private DialogFragment dialog() {
        shadowOf(getMainLooper()).idle();
        // Every settings dialog shares this tag, so only one can be found at a time.
        return (DialogFragment) activity.getFragmentManager().findFragmentByTag("SettingDialog");
    }

    private PopupDialogFragment popup(String tag) {
        PopupDialogFragment popup = (PopupDialogFragment) activity.getFragmentManager().findFragmentByTag(tag);
        // Null while the fragment is not yet added or has been dismissed, so Waits.until can poll
        // for it.
        return popup != null && popup.isAdded() ? popup : null;
    }

    private static String title(DialogFragment dialog) {
        return text(dialog.getView(), R.id.popup_title);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private void tap(View view) {
        long now = SystemClock.uptimeMillis();
        // Down and up at local point (5,5), 50 ms apart. The click is posted on the up, and the
        // idle below runs it.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 5, 5, 0));
        shadowOf(getMainLooper()).idle();
    }

    private int welcomeTarget() {
        // getNextStartedActivity consumes the intent, so a second call sees the next start.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(WelcomeActivity.class.getName(), intent.getComponent().getClassName());
        return intent.getIntExtra("target", -1);
    }

    private void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        // The package manager gives these apps a default icon and the package name as label, which
        // click() relies on.
        info.applicationInfo.icon = android.R.drawable.sym_def_app_icon;
        shadowOf(activity.getPackageManager()).installPackage(info);
    }

    /** Taps the row of the app, found by its label (the package name for these test apps). */
    private void click(RecyclerView list, String label) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (text(list.getChildAt(i), R.id.setting_addgames_item_title).equals(label)) {
                list.getChildAt(i).performClick();
                return;
            }
        }
        // Fails the test when no visible row carries the label.
        throw new AssertionError(label + " not listed");
    }
}
