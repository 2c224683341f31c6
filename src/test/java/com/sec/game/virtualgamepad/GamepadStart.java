package com.sec.game.virtualgamepad;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import standin.StoreServer;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start of the gamepad program (README): launches the manifest's MAIN/LAUNCHER activity
 * VirtualGamepadActivity as a launcher would, follows the activities it starts, prints what the
 * screen shows and saves it as target/gamepad.png. Its name keeps it out of `mvn test`; the tests
 * use its helpers. The stand-in store servers answer its update check.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = GamepadStart.SCREEN, shadows = DeviceAssetList.class)
public class GamepadStart {
    /** A landscape phone with the 640x360 dp design screen. */
    static final String SCREEN = "w640dp-h360dp-land-xhdpi";

    @Test
    public void start() throws Exception {
        StoreServer.start();
        Activity activity = launch();
        for (Intent next; (next = shadowOf(activity).getNextStartedActivity()) != null; ) {
            System.out.println("started: " + next);
            if (next.getComponent() != null && next.getComponent().getPackageName().equals(activity.getPackageName())) {
                activity = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
                settle();
            }
        }
        System.out.println(screen(activity));
        File picture = new File("target/gamepad.png");
        picture(activity).compress(Bitmap.CompressFormat.PNG, 100, new FileOutputStream(picture));
        System.out.println("picture: " + picture.getAbsolutePath());
    }

    /** Starts the gamepad from its launcher entry in the manifest and lets its pad load. */
    static Activity launch() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        for (ResolveInfo info : app.getPackageManager().queryIntentActivities(main, 0)) {
            if (info.activityInfo.name.endsWith(".VirtualGamepadActivity")) {
                Intent intent = new Intent(main).setClassName(app, info.activityInfo.name);
                Activity activity = Robolectric.buildActivity(Class.forName(info.activityInfo.name).asSubclass(Activity.class), intent).setup().get();
                settle();
                settle();
                return activity;
            }
        }
        throw new AssertionError("no launcher entry for VirtualGamepadActivity");
    }

    /** Runs the main looper while the image loader's threads deliver the images. */
    static void settle() throws InterruptedException {
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
    }

    /** The texts and described images of the activity and of each dialog over it. */
    static String screen(Activity activity) {
        StringBuilder out = new StringBuilder("screen of " + activity.getLocalClassName() + ":");
        describe(activity.getWindow().getDecorView(), out);
        for (Fragment fragment : activity.getFragmentManager().getFragments()) {
            if (fragment instanceof DialogFragment && ((DialogFragment) fragment).getDialog() != null) {
                out.append("\ndialog ").append(fragment.getTag()).append(':');
                describe(((DialogFragment) fragment).getDialog().getWindow().getDecorView(), out);
            }
        }
        return out.toString();
    }

    private static void describe(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(" [").append(((TextView) view).getText()).append(view.isEnabled() ? "" : " (off)").append(']');
        } else if (view.getContentDescription() != null) {
            out.append(" <").append(view.getContentDescription()).append(view instanceof ImageView && ((ImageView) view).getDrawable() == null ? " (no image)" : "").append('>');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                describe(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /** The activity's window with its dialogs drawn over it. */
    static Bitmap picture(Activity activity) {
        View decor = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        decor.draw(canvas);
        for (Fragment fragment : activity.getFragmentManager().getFragments()) {
            if (fragment instanceof DialogFragment && ((DialogFragment) fragment).getDialog() != null) {
                canvas.drawColor(0x80000000);
                ((DialogFragment) fragment).getDialog().getWindow().getDecorView().draw(canvas);
            }
        }
        return bitmap;
    }
}
