/*
 * Keeps the installed-games table in step with package installs and removals. On an add, it looks
 * the package up in the cached intro JSON, stores the matching catalogue entry in the database and
 * broadcasts ACTION_MYGAME_CHANGE. On a removal, it deletes the row and broadcasts only if the
 * delete succeeded.
 */
package game.sec.com.launcher.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.sec.game.vgamepad.common.database.DatabaseHandler;
import com.sec.game.vgamepad.common.model.JsonIntroData;
import com.sec.game.vgamepad.common.util.FileIOUtil;
import com.sec.game.vgamepad.common.util.JsonUtil;

import java.io.IOException;

public class PackageReceiver extends BroadcastReceiver {
    /**
     * Custom action broadcast after the installed-games table changes; it carries no extras, so
     * receivers must re-read the database to see what changed.
     */
    public final static String ACTION_MYGAME_CHANGE = "com.sec.game.vgamepad.action.CHANGELIST";

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        if (action.equals(Intent.ACTION_PACKAGE_ADDED)) {
            // Without a cached intro file there is no catalogue to match against, so installs are
            // ignored until one has been written.
            if (FileIOUtil.getInstance(context).existFile(FileIOUtil.INTROJSON)) {
                try {
                    // Get pkgName from data like "package:com.abc"
                    String pkgName = intent.getDataString().substring(8);

                    StringBuffer sbReadJsonData;
                    sbReadJsonData = FileIOUtil.getInstance(context).readFile(FileIOUtil.INTROJSON);
                    JsonIntroData jsonIntroData;
                    jsonIntroData = (JsonIntroData) JsonUtil.getInstance().jsonToIntroData(sbReadJsonData.toString());

                    // Only packages listed in the catalogue's all list are recorded; other
                    // installs leave the database and listeners untouched. The break stops at the
                    // first match, so a pkg_name listed twice is inserted once.
                    for (JsonIntroData.Items item : jsonIntroData.all.item) {
                        if (item.pkg_name.equals(pkgName)) {
                            DatabaseHandler dbHandler = DatabaseHandler.open(context);
                            dbHandler.insertInstalledGame(item.pkg_name, item.game_name, item.store_type, item.store_link,
                                    item.icon_image, item.download_cnt,item.free_yn,item.controller_type);
                            dbHandler.close();

                            context.sendBroadcast(new Intent(ACTION_MYGAME_CHANGE));
                            break;
                        }
                    }

                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        } else if (action.equals(Intent.ACTION_PACKAGE_REMOVED)) {
            // Get pkgName from data like "package:com.abc"
            String packageName = intent.getDataString().substring(8);
            boolean result;
            DatabaseHandler dbHandler = DatabaseHandler.open(context);
            result = dbHandler.removeInstallGame(packageName);
            dbHandler.close();

            // removeInstallGame's result gates the broadcast, so removing a package that was never
            // recorded sends nothing.
            if(result) {
                context.sendBroadcast(new Intent(ACTION_MYGAME_CHANGE));
            }

        } else if (action.equals(Intent.ACTION_PACKAGE_REPLACED)) {

        }
    }
}
