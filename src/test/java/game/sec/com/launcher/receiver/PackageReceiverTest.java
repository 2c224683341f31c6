/*
 * Checks that package-added and package-removed broadcasts keep the installed-game database in
 * step with the cached catalog. The catalog is written to the intro file first. deliver then hands
 * each broadcast straight to every receiver the manifest declares for it, and changeListBroadcasts
 * counts the change intents the app has sent so far. That count is cumulative over the whole test,
 * so each assertion includes every earlier broadcast.
 */
package game.sec.com.launcher.receiver;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.sec.game.vgamepad.common.database.DatabaseHandler;
import com.sec.game.vgamepad.common.util.FileIOUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PackageReceiverTest {

    /**
     * One catalog game, com.example.racer with controller type RC, and an empty staff pick list;
     * the test expects only packages listed here to be stored.
     */
    private static final String CATALOG = "{\"all\":{\"item\":[{\"pkg_name\":\"com.example.racer\",\"game_name\":\"Racer\","
            + "\"icon_image\":\"http://icons.example/racer.png\",\"controller_type\":\"RC\",\"download_cnt\":\"10\","
            + "\"free_yn\":\"Y\",\"store_type\":\"0\",\"store_link\":\"http://store.example/racer\"}]},"
            + "\"staff_pick\":{\"item\":[]}}";

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void addedCatalogGameIsStoredAndRemovedGameIsDropped() throws Exception {
        FileIOUtil.getInstance(app).writeFile(FileIOUtil.INTROJSON, CATALOG);

        deliver(Intent.ACTION_PACKAGE_ADDED, "com.example.racer");
        // com.example.notes is not in the catalog, so it must neither be stored nor send a change
        // broadcast.
        deliver(Intent.ACTION_PACKAGE_ADDED, "com.example.notes");

        DatabaseHandler db = DatabaseHandler.open(app);
        // Racer stored, notes skipped: one row.
        assertEquals(1, db.getInstallGameCount());
        assertEquals("RC", db.getControllerType("com.example.racer"));
        db.close();
        assertEquals(1, changeListBroadcasts());

        deliver(Intent.ACTION_PACKAGE_REMOVED, "com.example.notes");
        // Removing a package that was never stored adds no broadcast, so the count stays at 1.
        assertEquals(1, changeListBroadcasts());
        deliver(Intent.ACTION_PACKAGE_REMOVED, "com.example.racer");

        db = DatabaseHandler.open(app);
        assertEquals(0, db.getInstallGameCount());
        db.close();
        // The racer removal adds the second change broadcast: 1 + 1 = 2.
        assertEquals(2, changeListBroadcasts());
    }

    /** Hands the package broadcast to each receiver that the manifest declares for it, as the system does. */
    private void deliver(String action, String packageName) throws Exception {
        // The package name travels as the scheme-specific part of a package: URI, the form these
        // system broadcasts carry.
        Intent intent = new Intent(action, Uri.parse("package:" + packageName));
        List<ResolveInfo> receivers = app.getPackageManager().queryBroadcastReceivers(intent, 0);
        // Fails the test when no receiver in the manifest matches the action and data, so a broken
        // intent filter is caught here rather than passing silently.
        assertFalse(receivers.isEmpty());
        // Each receiver class is created fresh by reflection, which needs a public no-argument
        // constructor.
        for (ResolveInfo info : receivers) {
            ((BroadcastReceiver) Class.forName(info.activityInfo.name).newInstance()).onReceive(app, intent);
        }
    }

    private int changeListBroadcasts() {
        int count = 0;
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if (PackageReceiver.ACTION_MYGAME_CHANGE.equals(intent.getAction())) {
                count++;
            }
        }
        return count;
    }
}
