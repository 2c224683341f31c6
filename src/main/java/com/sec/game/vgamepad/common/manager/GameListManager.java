/*
 * Builds a list of installed third-party apps that the local database does not already record as
 * installed games, and can remove a package by calling PackageManager.deletePackage through
 * reflection. getDownloadedAppList starts an AsyncTask whose background step runs getAppList to
 * refill mAppFilteredList. onPostExecute then hands that list to the callback from
 * setOnPostExcuteCb, so the callback has to be set before the task finishes. The lists are
 * instance state reused across scans, and the filtered list is cleared at the start of each scan.
 */
package com.sec.game.vgamepad.common.manager;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.IPackageDeleteObserver;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.IBinder;
import android.os.RemoteException;

import com.sec.game.vgamepad.common.database.DatabaseHandler;
import com.sec.game.vgamepad.common.model.ItemData;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class GameListManager {

    private ArrayList<ApplicationInfo> mAppFilteredList = new ArrayList<ApplicationInfo>();
    private List<ApplicationInfo> mAppAllList =  null;
    private ArrayList<ItemData> mInstalledGameList = new ArrayList<ItemData>();

    private AppInfoCollectingTask mAppInfoCollectingTask;

    public static GameListManager gameListManager = null;

    /**
     * Creates the shared instance on first use; the constructor is public, so other instances can
     * still be made directly.
     */
    public static GameListManager getInstance(){
        if(gameListManager == null){
            gameListManager = new GameListManager();
         }

         return gameListManager;
    }


    /**
     * getAppList calls init once before a scan, then calls filterApp for each app; true keeps the
     * app and false skips it.
     */
    public static interface SystemAppFilter{
        void init();
        boolean filterApp(ApplicationInfo info);
    }

    public GameListManager() {
        super();
    }

    private onPostExcuteCb mPostExcuteCb;


    public SystemAppFilter THIRD_PARTY_FILTER = new SystemAppFilter() {
        public void init() {
        }

        // Returns true for updated system apps and for non-system apps, and false for plain system
        // apps and for com.sec.game.sgamepad. For example, an app with both FLAG_SYSTEM and
        // FLAG_UPDATED_SYSTEM_APP is kept by the first check.
        public boolean filterApp(ApplicationInfo info) {

                boolean isThirdParty = false;

                // 내 앱은 패스
                if(!info.packageName.equals("com.sec.game.sgamepad")){

                    if ((info.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0) {
                       // 이건 업데이트된 시스템 패키지
                        isThirdParty = true;
                    } else if ((info.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                        // 이건 시스템 패키지 아님 ...서드파티적 앱
                        isThirdParty = true;

                    }else if ((info.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
                        // 이건 시스템 패키지
                        isThirdParty = false;

                    }
                }
                return isThirdParty;
        }
    };

    public void setOnPostExcuteCb(onPostExcuteCb _cb){
        this.mPostExcuteCb = _cb;
    }

    public void getDownloadedAppList(Context context){
        mAppInfoCollectingTask = new AppInfoCollectingTask(context);
        mAppInfoCollectingTask.execute();
    }


    private void getAppList(Context context){
        PackageManager pm = context.getPackageManager();

        if (pm != null) {
            // Holds every installed application, system ones included, before filtering.
            mAppAllList =  pm.getInstalledApplications(PackageManager.GET_META_DATA);
            SystemAppFilter filter = THIRD_PARTY_FILTER;
            if (filter != null){
                filter.init();
            }

            // Clearing first keeps repeated scans from piling up duplicates.
            mAppFilteredList.clear();


            for (ApplicationInfo info : mAppAllList) {
                if (filter != null && !filter.filterApp(info)){
                      continue;
                }else{
                    boolean isInstalledGame = false;
                    // The database is opened and the full installed-game list is read again for
                    // each app that passes the filter, and the result replaces mInstalledGameList.
                    DatabaseHandler db = DatabaseHandler.open(context);
                    mInstalledGameList = db.selectInstalledGameAll();
                    for(ItemData item : mInstalledGameList){
                        // A package-name match on any row marks the app as already known, and it
                        // is left out of the result.
                        if(item.getPkg_name().equals(info.packageName)){
                            isInstalledGame = true;
                        }
                    }
                    if(!isInstalledGame){
                        mAppFilteredList.add(info);
                    }
                }
            }
        }
    }


    /**
     * Looks up deletePackage(String, IPackageDeleteObserver, int) by reflection and calls it with
     * flags 0. getMethod throws NoSuchMethodException if the method is absent. The observer
     * ignores the result, so the caller is never told whether removal succeeded.
     */
    public void uninstallGame(Context context, String packageName) throws NoSuchMethodException, InvocationTargetException, IllegalAccessException {
        PackageManager pm = context.getPackageManager();

        /* uninstall start */
        Class<?> uninstalltypes[] = new Class[] { String.class,
                IPackageDeleteObserver.class, int.class };
        Method uninstallmethod = pm.getClass().getMethod("deletePackage",
                uninstalltypes);
        if (uninstallmethod != null) {
            uninstallmethod.invoke(
                    pm,
                    packageName,
                    new IPackageDeleteObserver() {
                        @Override
                        public void packageDeleted(String packageName, int returnCode)
                                throws RemoteException {
                        }

                        @Override
                        public IBinder asBinder() {
                            return null;
                        }
                    }, 0);
        }
        /* uninstall end */
    }


    private class AppInfoCollectingTask extends AsyncTask<Void,Void,Void> {

        private Context mContext;

        public AppInfoCollectingTask(Context context){
            super();
            this.mContext = context;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            getAppList(mContext);

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            try {
                // Delivers the list on the main thread after the background scan; an IOException
                // from the callback is printed and not passed on.
                mPostExcuteCb.onGetData(mAppFilteredList);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Callback that receives the filtered app list once a scan completes.
     */
    public interface onPostExcuteCb{
        public void onGetData(ArrayList<ApplicationInfo> applicationInfoList) throws IOException;
    }
}
