package game.sec.com.launcher;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sec.game.vgamepad.common.manager.BluetoothManager;
import com.sec.game.vgamepad.common.util.FileIOUtil;
import com.sec.game.vgamepad.common.util.SharedPreferencesUtil;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

import standin.StoreServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Plays the host of the console program under Robolectric, for the start and the tests: with the
 * stand-in servers up it launches the manifest's MAIN/LAUNCHER activity of the launcher, opens the
 * activities of this app that it starts (results handed back), keeps the intents for other apps
 * (the user comes back from them at once), and passes taps (a view id name) and keys (a KeyEvent
 * name without KEYCODE_) to the top window.
 */
public class LauncherHost {

    public final Deque<ActivityController<? extends Activity>> activities = new ArrayDeque<>();
    public final List<Intent> otherApps = new ArrayList<>();
    public final Context app = RuntimeEnvironment.getApplication();

    public LauncherHost() throws Exception {
        StoreServer.start();
        FileIOUtil.fileIOUtil = null;
        BluetoothManager.bluetoothManager = null;
        SettingActivity.instance = null;
        SharedPreferencesUtil.getInstance().initSharedPrefs(app);
    }

    public LauncherHost launch() throws Exception {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        for (ResolveInfo entry : app.getPackageManager().queryIntentActivities(launcher, 0)) {
            if (entry.activityInfo.name.startsWith(LauncherHost.class.getPackage().getName() + ".")) {
                launcher.setClassName(app, entry.activityInfo.name).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
        }
        open(launcher);
        settle();
        return this;
    }

    public Activity top() {
        return activities.isEmpty() ? null : activities.peek().get();
    }

    /** Opens an activity of this app over the one on top, as the system would. */
    private void open(Intent intent) throws Exception {
        ActivityController<? extends Activity> caller = activities.peek();
        if (caller != null) {
            caller.pause();
        }
        Class<?> type = Class.forName(intent.getComponent().getClassName());
        activities.push(Robolectric.buildActivity(type.asSubclass(Activity.class), intent).setup());
        if (caller != null) {
            caller.stop();
        }
    }

    /**
     * Runs the main looper for two seconds of its clock (timers and animations) while replies of
     * background threads arrive, and follows the activities started or finished meanwhile.
     */
    public void settle() throws Exception {
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
        Activity top = top();
        Intent started = top == null ? null : shadowOf(top).getNextStartedActivity();
        if (started != null) {
            if (started.getComponent() != null && started.getComponent().getPackageName().equals(top.getPackageName())) {
                open(started);
            } else {
                // Another app (a game, the store, a system screen) comes up, and the user comes back.
                otherApps.add(started);
                activities.peek().pause().stop().restart().resume();
            }
            settle();
        } else if (top != null && top.isFinishing()) {
            ActivityController<? extends Activity> finished = activities.pop().pause();
            if (!activities.isEmpty()) {
                ActivityController<? extends Activity> caller = activities.peek().restart();
                shadowOf(caller.get()).receiveResult(top.getIntent(), shadowOf(top).getResultCode(), shadowOf(top).getResultIntent());
                caller.resume();
            }
            finished.stop().destroy();
            settle();
        }
    }

    public LauncherHost step(String... steps) throws Exception {
        for (String step : steps) {
            View root = topWindow();
            if (step.equals(step.toUpperCase())) {
                int code = KeyEvent.keyCodeFromString("KEYCODE_" + step);
                key(root, code);
                // The key's up goes to the window on top after its down, as on a device.
                topWindow().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
            } else {
                root.findViewById(root.getResources().getIdentifier(step, "id", app.getPackageName())).performClick();
            }
            settle();
        }
        return this;
    }

    /** The key's down. */
    private static void key(View root, int code) {
        // A key leaves touch mode, as on a device.
        if (root.isInTouchMode() && root.findFocus() != null) {
            root.findFocus().requestFocusFromTouch();
        } else if (root.findFocus() == null && code >= KeyEvent.KEYCODE_DPAD_UP && code <= KeyEvent.KEYCODE_DPAD_CENTER) {
            // A D-pad key with nothing focused only gives the window its default focus.
            root.requestFocusFromTouch();
            return;
        }
        boolean used = root.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
        View focused = root.findFocus();
        int direction = code == KeyEvent.KEYCODE_DPAD_LEFT ? View.FOCUS_LEFT : code == KeyEvent.KEYCODE_DPAD_RIGHT ? View.FOCUS_RIGHT
                : code == KeyEvent.KEYCODE_DPAD_UP ? View.FOCUS_UP : code == KeyEvent.KEYCODE_DPAD_DOWN ? View.FOCUS_DOWN : 0;
        // What the window does with an arrow that no view used: it moves the focus.
        if (!used && direction != 0 && focused != null && focused.focusSearch(direction) != null) {
            focused.focusSearch(direction).requestFocus(direction);
        }
    }

    /** The window of the top activity's top-most dialog that shows, else the activity's. */
    public View topWindow() {
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            if (dialogs.get(i).isShowing() && dialogs.get(i).getOwnerActivity() == top()) {
                return dialogs.get(i).getWindow().getDecorView();
            }
        }
        return top().getWindow().getDecorView();
    }

    /** The texts of the top window that show, one a line; the focused one in brackets. */
    public String texts() {
        StringBuilder texts = new StringBuilder();
        collect(topWindow(), texts);
        return texts.toString();
    }

    private static void collect(View view, StringBuilder texts) {
        if (view.getVisibility() != View.VISIBLE || view.getAlpha() == 0) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.append(view.isFocused() ? "  [" : "   ").append(((TextView) view).getText()).append(view.isFocused() ? "]\n" : "\n");
        } else if (view.isFocused()) {
            texts.append("  [focus]\n");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    /** Draws the top activity, dimmed under a showing dialog, to a PNG file. */
    public void picture(String file) throws Exception {
        View screen = top().getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        screen.draw(canvas);
        if (topWindow() != screen) {
            canvas.drawColor(0xBF000000);
            topWindow().draw(canvas);
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
