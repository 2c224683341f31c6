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

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.Deque;

import standin.StoreServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start of the console program, as its host would start it: with the stand-in servers up,
 * Robolectric launches the manifest's MAIN/LAUNCHER activity of the launcher and the activities
 * it starts itself in this app (WelcomeActivity on a first run, results handed back). After the
 * start and after each step of -Dsteps (a view id to tap, such as welcome_page_skip_btn, or a key
 * such as DPAD_RIGHT, DPAD_CENTER, BUTTON_B, BACK) it prints the visible texts of the top window
 * and saves a picture of the screen as target/launcher-N.png. Intents for other apps are printed.
 *
 *     mvn -o -q test -Dtest=LauncherStart -Dsteps=welcome_page_skip_btn
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h360dp-land-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LauncherStart {

    private final Deque<ActivityController<? extends Activity>> activities = new ArrayDeque<>();
    private int picture;

    @Test
    public void start() throws Exception {
        StoreServer.start();
        Context app = RuntimeEnvironment.getApplication();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        for (ResolveInfo entry : app.getPackageManager().queryIntentActivities(launcher.setPackage(app.getPackageName()), 0)) {
            if (entry.activityInfo.name.startsWith(LauncherStart.class.getPackage().getName() + ".")) {
                launcher.setClassName(app, entry.activityInfo.name).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
        }
        System.out.println("start: " + launcher.getComponent().getClassName());
        open(launcher);
        show("start");
        String steps = System.getProperty("steps", "");
        for (String step : steps.isEmpty() ? new String[0] : steps.split(",")) {
            step(step.trim());
            show(step);
        }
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
    private void settle() throws Exception {
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
        Activity top = activities.peek().get();
        Intent started = shadowOf(top).getNextStartedActivity();
        if (started != null) {
            if (started.getComponent() != null && started.getComponent().getPackageName().equals(top.getPackageName())) {
                System.out.println("activity: " + started.getComponent().getShortClassName());
                open(started);
            } else {
                System.out.println("intent for another app: " + started);
            }
            settle();
        } else if (top.isFinishing()) {
            ActivityController<? extends Activity> finished = activities.pop().pause();
            System.out.println("finished: " + top.getLocalClassName());
            if (!activities.isEmpty()) {
                ActivityController<? extends Activity> caller = activities.peek().restart();
                shadowOf(caller.get()).receiveResult(top.getIntent(), shadowOf(top).getResultCode(), shadowOf(top).getResultIntent());
                caller.resume();
            }
            finished.stop().destroy();
            if (!activities.isEmpty()) {
                settle();
            }
        }
    }

    private void step(String step) throws Exception {
        View root = topWindow();
        if (step.equals(step.toUpperCase())) {
            // A key leaves touch mode, as on a device.
            if (root.isInTouchMode() && root.findFocus() != null) {
                root.findFocus().requestFocusFromTouch();
            }
            int code = KeyEvent.keyCodeFromString("KEYCODE_" + step);
            boolean used = root.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
            View focused = root.findFocus();
            int direction = code == KeyEvent.KEYCODE_DPAD_LEFT ? View.FOCUS_LEFT : code == KeyEvent.KEYCODE_DPAD_RIGHT ? View.FOCUS_RIGHT
                    : code == KeyEvent.KEYCODE_DPAD_UP ? View.FOCUS_UP : code == KeyEvent.KEYCODE_DPAD_DOWN ? View.FOCUS_DOWN : 0;
            // What the window would do with an arrow that no view used: move the focus.
            if (!used && direction != 0 && focused != null && focused.focusSearch(direction) != null) {
                focused.focusSearch(direction).requestFocus(direction);
            }
            root.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
        } else {
            root.findViewById(root.getResources().getIdentifier(step, "id", root.getContext().getPackageName())).performClick();
        }
        settle();
    }

    private View topWindow() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            return dialog.getWindow().getDecorView();
        }
        return activities.peek().get().getWindow().getDecorView();
    }

    private void show(String after) throws Exception {
        settle();
        if (activities.isEmpty()) {
            System.out.println("== after " + after + ": the program has closed");
            return;
        }
        System.out.println("== after " + after + ": " + activities.peek().get().getLocalClassName());
        StringBuilder texts = new StringBuilder();
        collect(topWindow(), texts);
        System.out.print(texts);
        View screen = activities.peek().get().getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        screen.draw(canvas);
        if (topWindow() != screen) {
            canvas.drawColor(0xBF000000);
            topWindow().draw(canvas);
        }
        String file = "target/launcher-" + (++picture) + ".png";
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("picture: " + file);
    }

    private static void collect(View view, StringBuilder texts) {
        if (view.getVisibility() != View.VISIBLE || view.getAlpha() == 0) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.append(view.isFocused() ? "  [" : "   ").append(((TextView) view).getText()).append(view.isFocused() ? "]\n" : "\n");
        } else if (view.isFocused()) {
            texts.append("  [focus: ").append(view.getId() > 0 ? view.getResources().getResourceEntryName(view.getId()) : "").append("]\n");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
