package game.sec.com.launcher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/**
 * The start of the console program: LauncherHost launches it as its host would, with the stand-in
 * servers up. After the start and after each step of -Dsteps (a view id to tap, such as
 * welcome_page_skip_btn, or a key such as DPAD_RIGHT, DPAD_CENTER, BUTTON_R1, BACK) it prints the
 * texts the top window shows and saves a picture of the screen as target/launcher-N.png.
 *
 *     mvn -q test -Dtest=LauncherStart -Dsteps=welcome_page_skip_btn,popup_btn_ok,popup_btn_cancel
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h360dp-land-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LauncherStart {

    @Test
    public void start() throws Exception {
        LauncherHost host = new LauncherHost().launch();
        show(host, "start", 1);
        String[] steps = System.getProperty("steps", "").split(",");
        for (int i = 0; i < steps.length && !steps[i].isEmpty() && host.top() != null; i++) {
            show(host.step(steps[i].trim()), steps[i], i + 2);
        }
    }

    private static void show(LauncherHost host, String after, int picture) throws Exception {
        System.out.println("== after " + after + ": " + (host.top() == null ? "the program has closed" : host.top().getLocalClassName()));
        for (android.content.Intent intent : host.otherApps) {
            System.out.println("intent for another app: " + intent);
        }
        host.otherApps.clear();
        if (ShadowToast.shownToastCount() > 0) {
            System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
            ShadowToast.reset();
        }
        if (host.top() != null) {
            System.out.print(host.texts());
            host.picture("target/launcher-" + picture + ".png");
            System.out.println("picture: target/launcher-" + picture + ".png");
        }
    }
}
