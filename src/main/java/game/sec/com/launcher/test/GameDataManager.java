/*
 * Loads the game catalogue from intro JSON and works out which catalogue games are installed. load
 * shows any cached file at once, then downloads a fresh copy; that copy replaces storeData and, if
 * it passes a completeness check, is written back as the cache. Each parse rebuilds a pkg_name map
 * of catalogue entries and then the installed list from the database, first rescanning the
 * device's apps when the catalogue's version_date differs from the stored version code. The map
 * entries' isInstalled flags are then set from that list.
 */
package game.sec.com.launcher.test;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import com.google.gson.Gson;
import com.sec.game.vgamepad.common.database.DatabaseHandler;
import com.sec.game.vgamepad.common.manager.DeviceInfoManager;
import com.sec.game.vgamepad.common.manager.GameListManager;
import com.sec.game.vgamepad.common.manager.NetworkManager;
import com.sec.game.vgamepad.common.model.JsonIntroData;
import com.sec.game.vgamepad.common.util.FileIOUtil;
import com.sec.game.vgamepad.common.util.SharedPreferencesUtil;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class GameDataManager {

    /**
     * The most recently parsed catalogue, from cache or download; each parse replaces it
     * wholesale.
     */
    private JsonIntroData storeData;
    private List<JsonIntroData.Items> installedGameList;

    /**
     * Index of storeData.all by pkg_name that holds the same Items objects, so setting isInstalled
     * here also marks the entries the list getters return.
     */
    private HashMap<String, JsonIntroData.Items> storeGameHashMap;

    private Context context;

    public GameDataManager(Context context) {
        this.context = context;
    }

    public void load(GameDataManager.OnLoadingEventListener onLoadingEventListener) {
        load(onLoadingEventListener, false);
    }
    /**
     * Calls onStart, then parses an existing cache and reports onFinish(true) at once. With
     * isOnlyLocalFile it stops there, or reports onFinish(false) when there is no cache; otherwise
     * it goes on to the download.
     */
    public void load(GameDataManager.OnLoadingEventListener onLoadingEventListener, boolean isOnlyLocalFile) {
        String localDatajson = null;

        if (onLoadingEventListener != null) {
            onLoadingEventListener.onStart();
        }

        if (isLocalDataExist()) {
            localDatajson = getLocalDataJson();
            initGameData(localDatajson, null);
            if (onLoadingEventListener != null) {
                onLoadingEventListener.onFinish(true);
            }
            if (isOnlyLocalFile) return;
        }
        else if (isOnlyLocalFile) {
            if (onLoadingEventListener != null) {
                onLoadingEventListener.onFinish(false);
            }
            return;
        }


        final GameDataManager.OnLoadingEventListener listener;

        // The listener is only notified of the download result when no local data was shown yet
        if (!isLocalDataExist()) {
            listener = onLoadingEventListener;
        } else {
            listener = null;
        }

        URL url = null;

        try {

            String serverType = SharedPreferencesUtil.getInstance().getServerType();

            // Any server type other than DEV or STG falls through to the production endpoint.
            if (serverType.equals("DEV")) {
                url = new URL("https://dev.launcher-api.example/gamepad/intro");
            } else if (serverType.equals("STG")) {
                url = new URL("https://stg.launcher-api.example/gamepad/intro");
            } else {
                url = new URL("https://launcher-api.example/gamepad/intro");
            }

            DeviceInfoManager deviceInfo = DeviceInfoManager.getInstance();
            NetworkManager networkManager = NetworkManager.getInstance();
            // The device language and MCC are set as request properties on the NetworkManager
            // singleton before the download is started.
            networkManager.setRequestProperty("DL", deviceInfo.getLanguage());
            networkManager.setRequestProperty("MC", deviceInfo.getMCC(context));
            networkManager.setOnPostExcuteCb(new NetworkManager.onPostExcuteCb() {
                @Override
                public void onGetData(String json) throws IOException {

                    // CONNECTION_ERROR is the string NetworkManager delivers instead of JSON when
                    // the request fails.
                    if (json.equals(NetworkManager.CONNECTION_ERROR)) {
                        if (listener != null) {
                            listener.onExceptionOccurred();
                            listener.onFinish(false);
                        }
                    } else {
                        final String tempJson = json;

                        // Parsing replaces storeData, the map and the installed list before the
                        // completeness check in onInitialized runs.
                        initGameData(json, new OnInitializeListener() {
                            @Override
                            public void onInitialized() {
                                // The download is accepted only when it parsed, has an all list,
                                // and has non-empty staff_pick, paid and free item lists. Only
                                // then is it cached in INTROJSON, the file PackageReceiver also
                                // reads.
                                if (storeData == null || storeData.staff_pick == null || storeData.all == null
                                        || storeData.staff_pick.item.size() == 0 || storeData.paid.item.size() == 0 || storeData.free.item.size() == 0) {
                                    if (listener != null) {
                                        listener.onExceptionOccurred();
                                        listener.onFinish(false);
                                    }
                                } else {
                                    try {
                                        // A failed write is only logged; onFinish(true) still
                                        // follows because storeData already holds the new data.
                                        FileIOUtil.getInstance(context).writeFile(FileIOUtil.INTROJSON, tempJson);
                                    } catch (FileNotFoundException e) {
                                        e.printStackTrace();
                                    }
                                    if (listener != null)
                                        listener.onFinish(true);
                                }
                            }
                        });
                    }
                }
            });
            // Results come back through the callback set above, not as a return value.
            networkManager.doDownloadTask(url.toString());

        } catch (MalformedURLException e) {
            e.printStackTrace();
            if (listener != null) {
                listener.onExceptionOccurred();
                listener.onFinish(false);
            }
        }
    }

    private boolean isLocalDataExist() {
        return FileIOUtil.getInstance(context).existFile(FileIOUtil.INTROJSON);
    }
    /**
     * Returns null when reading throws; the error is only logged.
     */
    private String getLocalDataJson() {
        String dataJson = null;
        try {
            StringBuffer sbJson = FileIOUtil.getInstance(context).readFile(FileIOUtil.INTROJSON);
            dataJson = sbJson.toString();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return dataJson;
    }

    /**
     * Gson returns null for empty input. In that case storeData becomes null, and
     * onInitializeListener is called at once.
     */
    private JsonIntroData createJsonIntroData(String json) {
        Gson gson = new Gson();
        JsonIntroData parsedData = gson.fromJson(json, JsonIntroData.class);
        return parsedData;
    }

    private void initGameData(String json, OnInitializeListener onInitializeListener) {
        // Order matters: the map must exist before initInstalledGameList, because
        // updateInstalledStoreGameInfo iterates it.
        storeData = createJsonIntroData(json);
        if (storeData != null) {
            storeData.init();

            initStoreGameHashMap();
            initInstalledGameList(storeData.version_date, onInitializeListener);
        } else if (onInitializeListener != null) {
            onInitializeListener.onInitialized();
        }
    }

    private void initStoreGameHashMap() {
        storeGameHashMap = new HashMap<>();
        List<JsonIntroData.Items> storeGameList = storeData.all.item;
        for(JsonIntroData.Items storeGame : storeGameList) {
            storeGameHashMap.put(storeGame.pkg_name, storeGame);
        }
    }

    /**
     * versionCode is the catalogue's version_date. When it differs from the stored value, device
     * apps are rescanned, every installed catalogue game is inserted and the new value is saved;
     * otherwise only the database is read.
     */
    private void initInstalledGameList(String versionCode, GameDataManager.OnInitializeListener onInitializeListener) {
        // 현재 버전이 달라졌으면 다시 설치앱을 찾는다.
        if(!(SharedPreferencesUtil.getInstance().getVersionCode().equals(versionCode))) {
            GameListManager gameListManager = GameListManager.getInstance();
            final GameDataManager.OnInitializeListener listener = onInitializeListener;
            gameListManager.setOnPostExcuteCb(new GameListManager.onPostExcuteCb() {
                @Override
                public void onGetData(ArrayList<ApplicationInfo> listAppInfo) throws IOException {

                    DatabaseHandler dbHandler = DatabaseHandler.open(context);

                    // Each installed app is compared with every catalogue entry, and
                    // insertInstalledGame runs for each match.
                    for (ApplicationInfo appInfo : listAppInfo) {
                        for (JsonIntroData.Items item : storeData.all.item) {
                            if (item.pkg_name.equals(appInfo.packageName)) {
                                dbHandler.insertInstalledGame(item);
                            }
                        }
                    }

                    installedGameList = dbHandler.selectInstalledGames();

                    updateInstalledStoreGameInfo();

                    dbHandler.close();

                    if (listener != null) {
                        listener.onInitialized();
                    }
                }
            });
            gameListManager.getDownloadedAppList(context);
            // Saved right after the scan is requested, so the next parse with the same
            // version_date reads the database directly.
            SharedPreferencesUtil.getInstance().putVersionCode(versionCode);
        } else {
            DatabaseHandler dbHandler = DatabaseHandler.open(context);
            installedGameList = dbHandler.selectInstalledGames();

            updateInstalledStoreGameInfo();

            dbHandler.close();
            if (onInitializeListener != null) {
                onInitializeListener.onInitialized();
            }
        }
    }

    /**
     * Re-reads the installed list and flags from the database without reparsing; does nothing
     * while no catalogue is loaded.
     */
    public void refreshInstalledGameList() {
        if(storeData != null) {
            DatabaseHandler dbHandler = DatabaseHandler.open(context);
            installedGameList = dbHandler.selectInstalledGames();

            updateInstalledStoreGameInfo();

            dbHandler.close();
        }
    }

    public List<JsonIntroData.Items> getInstalledGameList() {
        return  installedGameList;
    }

    /**
     * Reads storeData without a null check, so call it only after a catalogue has been parsed.
     */
    public List<JsonIntroData.Items> getStoreStaffPicksGameLsit() {
        return  storeData.staff_pick.item;
    }

    public List<JsonIntroData.Items> getStoreTopPaidGameList() {
        return  storeData.paid.item;
    }

    public List<JsonIntroData.Items> getStoreTopFreeGameList() {
        return  storeData.free.item;
    }

    public List<JsonIntroData.Items> getStoreAllGameList() {
        return  storeData == null ? null : storeData.all.item;
    }

    /**
     * False both before loading and when the table is empty.
     */
    public boolean hasInstalledGame() {
        return installedGameList != null && installedGameList.size() != 0;
    }

    /**
     * Deletes the row, re-reads the whole list and clears the flag of that one game only.
     */
    public void uninstallGame(String packageName) {
        DatabaseHandler dbHandler = DatabaseHandler.open(context);

        dbHandler.removeInstallGame(packageName);
        installedGameList = dbHandler.selectInstalledGames();

        setStoreGameInstalled(packageName, false);

        dbHandler.close();
    }

    public JsonIntroData.NoticePopup getNoticePopup() {
        return storeData == null ? null : storeData.notice_popup;
    }

    /**
     * Returns the first staff pick whose needStaffPicksPopup() is true, or null when none is.
     */
    public JsonIntroData.Items getStaffPicksPopup() {

        for (JsonIntroData.Items item : storeData.staff_pick.item) {
            if (item.needStaffPicksPopup()) {
                return item;
            }
        }

        return null;
    }

    private void updateInstalledStoreGameInfo() {
        // Every flag is cleared first so games gone from the database lose their mark; then it is
        // set again for each installed game, and names missing from the catalogue are skipped.
        Iterator<Map.Entry<String, JsonIntroData.Items>> iterator = storeGameHashMap.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, JsonIntroData.Items> entry = iterator.next();
            entry.getValue().isInstalled = false;
        }

        for(JsonIntroData.Items installedGame : installedGameList) {
            setStoreGameInstalled(installedGame.pkg_name, true);
        }
    }

    private void setStoreGameInstalled(String pkgName, boolean installed) {
        if(storeGameHashMap.containsKey(pkgName)) {
            JsonIntroData.Items storeGame = storeGameHashMap.get(pkgName);
            storeGame.isInstalled = installed;
        }
    }

    /**
     * onFinish(true) means catalogue data is ready to show. After a failed download or a rejected
     * response, onExceptionOccurred is called just before onFinish(false).
     */
    public interface OnLoadingEventListener {
        void onStart();
        void onFinish(boolean downloadDataSuccess);
        void onExceptionOccurred();
    }

    private interface OnInitializeListener {
        void onInitialized();
    }
}
