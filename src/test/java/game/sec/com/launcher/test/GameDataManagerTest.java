/*
 * Runs GameDataManager.load against the catalog served by StoreServer in three cases: no cache, a
 * cached catalog, and a stopped server. setUp starts the servers and drops the FileIOUtil
 * singleton, so each test gets an instance bound to its own application. The Listener records the
 * callbacks. Waits.until idles the main looper until replies posted from background threads
 * arrive. The expected list sizes follow from the server's catalog data.
 */
package game.sec.com.launcher.test;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import com.sec.game.vgamepad.common.manager.DeviceInfoManager;
import com.sec.game.vgamepad.common.model.JsonIntroData;
import com.sec.game.vgamepad.common.util.FileIOUtil;
import com.sec.game.vgamepad.common.util.SharedPreferencesUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StoreServer;
import standin.Waits;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GameDataManagerTest {

    /**
     * Two games in "all" and one staff pick. There is no com.example.fighter, so seeing that
     * package later shows the refresh replaced this file.
     */
    private static final String CACHED = "{\"version_date\":\"20150620000000\",\"all\":{\"item\":["
            + "{\"pkg_name\":\"com.example.old\",\"game_name\":\"Old\",\"free_yn\":\"Y\"},"
            + "{\"pkg_name\":\"com.example.older\",\"game_name\":\"Older\",\"free_yn\":\"N\"}]},"
            + "\"staff_pick\":{\"item\":[{\"pkg_name\":\"com.example.old\",\"game_name\":\"Old\",\"free_yn\":\"Y\",\"staff_pick_popup_yn\":\"N\"}]}}";

    private final Application app = RuntimeEnvironment.getApplication();
    private final GameDataManager manager = new GameDataManager(app);
    private final Listener listener = new Listener();
    private FileIOUtil files;

    @Before
    public void setUp() throws Exception {
        StoreServer.start();
        // Clearing the static instance makes getInstance build a new one for this test's
        // application instead of reusing one from an earlier test.
        FileIOUtil.fileIOUtil = null;
        files = FileIOUtil.getInstance(app);
    }

    @Test
    public void withoutCacheDownloadsParsesCachesAndFindsInstalledGames() throws Exception {
        PackageInfo game = new PackageInfo();
        game.packageName = "com.example.dungeon";
        game.applicationInfo = new ApplicationInfo();
        game.applicationInfo.packageName = game.packageName;
        // Registering this package makes it the only installed game the manager can find.
        shadowOf(app.getPackageManager()).installPackage(game);

        manager.load(listener);
        // Without a cache the result arrives from a background thread, so finished stays null
        // until onFinish is posted and run.
        Waits.until(() -> listener.finished != null);

        assertTrue(listener.finished);
        assertTrue(files.existFile(FileIOUtil.INTROJSON));
        assertEquals(6, manager.getStoreAllGameList().size());
        assertEquals(3, manager.getStoreTopFreeGameList().size());
        assertEquals(2, manager.getStoreStaffPicksGameLsit().size());
        assertEquals(1, manager.getInstalledGameList().size());
        // isInstalled must be true exactly for the registered package and false for every other
        // catalog item.
        for (JsonIntroData.Items item : manager.getStoreAllGameList()) {
            assertEquals(item.pkg_name.equals("com.example.dungeon"), item.isInstalled);
        }
    }

    /** As the launcher does, the update check starts as soon as the cache is shown, beside the refresh. */
    @Test
    public void cacheIsShownAtOnceThenRefreshedBesideTheUpdateCheck() throws Exception {
        files.writeFile(FileIOUtil.INTROJSON, CACHED);
        listener.checkUpdateOnFinish = true;

        manager.load(listener);

        // With a cache, onFinish has already run inside load, before any looper idling, and the
        // list holds the two cached games.
        assertTrue(listener.finished);
        assertEquals(2, manager.getStoreAllGameList().size());
        // Waits for both the refreshed intro file and a changed stored update version, since the
        // refresh and the update check run side by side.
        Waits.until(() -> read().contains("com.example.fighter")
                && !SharedPreferencesUtil.getInstance().getUpdateVersion().equals("10000"));
        // The refresh must not call onFinish a second time, which would also start another update
        // check.
        assertEquals(1, listener.finishCount);
    }

    @Test
    public void stoppedServerGivesErrorAndNoCache() throws Exception {
        // The servers are stopped before load, so the download fails.
        StoreServer.stop();

        manager.load(listener);
        Waits.until(() -> listener.finished != null);

        assertTrue(listener.exception);
        // finished is false rather than null: onFinish ran with failure alongside
        // onExceptionOccurred.
        assertFalse(listener.finished);
        assertFalse(files.existFile(FileIOUtil.INTROJSON));
    }

    /**
     * Turns checked exceptions into AssertionError so the read can be used inside the Waits.until
     * lambda.
     */
    private String read() {
        try {
            return files.readFile(FileIOUtil.INTROJSON).toString();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private class Listener implements GameDataManager.OnLoadingEventListener {
        /**
         * A Boolean, so null means onFinish has not been called yet.
         */
        Boolean finished;
        int finishCount;
        boolean exception;
        boolean checkUpdateOnFinish;

        @Override public void onStart() { }

        @Override public void onFinish(boolean success) {
            finished = success;
            finishCount++;
            if (checkUpdateOnFinish) {
                DeviceInfoManager.getInstance().checkUpdate(app);
            }
        }

        @Override public void onExceptionOccurred() { exception = true; }
    }
}
