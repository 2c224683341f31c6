/*
 * Stores and reads the list of installed games in a local SQLite table whose schema
 * InstallGameDBHelper creates. Each data method asks the shared helper for a database and runs one
 * insert, update, delete or query against InstalledGameList. Most of them close the database
 * before returning. Rows are keyed by package name and carry a millisecond timestamp string. The
 * two list readers sort on that timestamp, newest first, so refreshing it moves a game to the
 * front.
 */
package com.sec.game.vgamepad.common.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.sec.game.vgamepad.common.model.ItemData;
import com.sec.game.vgamepad.common.model.JsonIntroData;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;

public class DatabaseHandler {
    private static final String DATABASE_NAME = "vgamepad.db";
    /**
     * Reassigned by every data method, so it only holds the database from the latest call.
     */
    SQLiteDatabase installGameDB;
    InstallGameDBHelper installGameDBHelper;

    public DatabaseHandler(Context context) {
        this.installGameDBHelper = new InstallGameDBHelper(context, DATABASE_NAME, null, 1);
    }

    public static DatabaseHandler open(Context context) {
        return new DatabaseHandler(context);
    }

    public void close() {
        this.installGameDBHelper.close();
    }

    /**
     * The table makes every column NOT NULL and pkg_name the primary key. A null field, or a
     * package already stored, makes SQLiteDatabase.insert return -1 and add nothing rather than
     * throw.
     */
    public void insertInstalledGame(String pkgname, String gamename, String storetype, String downloadurl, String iconurl, String download, String free_yn, String controllerType) {
        this.installGameDB = this.installGameDBHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(InstallGameDBHelper.KEY_PACKAGE, pkgname);
        values.put(InstallGameDBHelper.KEY_GAMENAME, gamename);
        values.put(InstallGameDBHelper.KEY_STORE_TYPE, storetype);
        values.put(InstallGameDBHelper.KEY_STORE_LINK, downloadurl);
        values.put(InstallGameDBHelper.KEY_ICON_URL, iconurl);
        values.put(InstallGameDBHelper.KEY_DOWNLOAD_CNT, download);
        values.put(InstallGameDBHelper.KEY_FREE_YN, free_yn);
        values.put(InstallGameDBHelper.KEY_CONTROLLER_TYPE, controllerType);
        // Stored as text. Descending text order matches time order only while all values have the
        // same digit count, such as 13 digits for current milliseconds.
        values.put(InstallGameDBHelper.KEY_TIME, Long.toString(new Date().getTime()));
        this.installGameDB.insert(InstallGameDBHelper.TABLE_INSTALLED_GAMELIST, null, values);
        this.installGameDB.close();
    }

    public void insertInstalledGame(JsonIntroData.Items items) {
        insertInstalledGame(items.pkg_name, items.game_name, items.store_type, items.store_link, items.icon_image, items.download_cnt, items.free_yn, items.controller_type);
    }

    /**
     * Only the timestamp changes. An unknown package matches no row, so nothing happens.
     */
    public void updateInstalledGameOrder(String name) {
        this.installGameDB = this.installGameDBHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(InstallGameDBHelper.KEY_TIME, Long.toString(new Date().getTime()));
        this.installGameDB.update(InstallGameDBHelper.TABLE_INSTALLED_GAMELIST, values, "pkg_name=?", new String[]{name});
        this.installGameDB.close();
    }

    /**
     * Returns true when at least one row was deleted. Because pkg_name is the primary key, that is
     * at most one row.
     */
    public boolean removeInstallGame(String name) {
        this.installGameDB = this.installGameDBHelper.getWritableDatabase();
        int result = this.installGameDB.delete(InstallGameDBHelper.TABLE_INSTALLED_GAMELIST, "pkg_name=?", new String[]{name});
        this.installGameDB.close();
        if (result != 0) {
            return true;
        }
        return false;
    }

    /**
     * Counts rows by fetching every column of the whole table.
     */
    public int getInstallGameCount() {
        this.installGameDB = this.installGameDBHelper.getReadableDatabase();
        Cursor c = this.installGameDB.query(InstallGameDBHelper.TABLE_INSTALLED_GAMELIST, null, null, null, null, null, null);
        int count = c.getCount();
        c.close();
        return count;
    }

    /**
     * Falls back to "B1" when no row has this package.
     */
    public String getControllerType(String name) {
        String controller_type = "B1";
        this.installGameDB = this.installGameDBHelper.getWritableDatabase();
        // The projection is pkg_name then controller_type, which is why the value is read from
        // column index 1.
        Cursor c = this.installGameDB.query(InstallGameDBHelper.TABLE_INSTALLED_GAMELIST, new String[]{InstallGameDBHelper.KEY_PACKAGE, InstallGameDBHelper.KEY_CONTROLLER_TYPE}, "pkg_name=?", new String[]{name}, null, null, null);
        c.moveToFirst();
        if (c.getCount() != 0) {
            controller_type = c.getString(1);
        }
        c.close();
        this.installGameDB.close();
        return controller_type;
    }

    /**
     * Reads the modification time of the database file at its default path under the app's data
     * directory. File.lastModified gives 0 when the file does not exist yet.
     */
    public static long getLastUpdateTime(Context context) {
        return new File(context.getApplicationInfo().dataDir + "/databases/" + DATABASE_NAME).lastModified();
    }

    public ArrayList<ItemData> selectInstalledGameAll() {
        this.installGameDB = this.installGameDBHelper.getReadableDatabase();
        // A null projection returns columns in table order: pkg_name, game_name, store_type,
        // store_link, icon_image, download_cnt, free_yn, controller_type, then timestamp. Indices
        // 0 to 7 therefore cover every column except the timestamp.
        Cursor c = this.installGameDB.query(InstallGameDBHelper.TABLE_INSTALLED_GAMELIST, null, null, null, null, null, "timestamp DESC");
        ArrayList<ItemData> gamelist = new ArrayList<>();
        while (c.moveToNext()) {
            gamelist.add(new ItemData(c.getString(0), c.getString(1), c.getString(2), c.getString(3), c.getString(4), c.getString(5), c.getString(6), c.getString(7)));
        }
        c.close();
        this.installGameDB.close();
        return gamelist;
    }

    /**
     * Uses the same query and column order as selectInstalledGameAll, but fills
     * JsonIntroData.Items fields by name. The result has the shape that insertInstalledGame(Items)
     * accepts back.
     */
    public ArrayList<JsonIntroData.Items> selectInstalledGames() {
        this.installGameDB = this.installGameDBHelper.getReadableDatabase();
        Cursor c = this.installGameDB.query(InstallGameDBHelper.TABLE_INSTALLED_GAMELIST, null, null, null, null, null, "timestamp DESC");
        ArrayList<JsonIntroData.Items> itemsList = new ArrayList<>();
        while (c.moveToNext()) {
            JsonIntroData.Items items = new JsonIntroData.Items();
            items.pkg_name = c.getString(0);
            items.game_name = c.getString(1);
            items.store_type = c.getString(2);
            items.store_link = c.getString(3);
            items.icon_image = c.getString(4);
            items.download_cnt = c.getString(5);
            items.free_yn = c.getString(6);
            items.controller_type = c.getString(7);
            itemsList.add(items);
        }
        c.close();
        this.installGameDB.close();
        return itemsList;
    }
}
