/*
 * Defines the InstalledGameList schema and its column-name constants for DatabaseHandler, and
 * creates the table when the database file is first opened. The column names in the CREATE
 * statement are spelled out literally. They must stay in step with the KEY_ constants, because
 * DatabaseHandler builds rows and selection clauses from those constants.
 */
package com.sec.game.vgamepad.common.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class InstallGameDBHelper extends SQLiteOpenHelper {
    public static final String KEY_CONTROLLER_TYPE = "controller_type";
    public static final String KEY_DOWNLOAD_CNT = "download_cnt";
    public static final String KEY_DUMMY_0 = "dummy_0";
    public static final String KEY_DUMMY_1 = "dummy_1";
    public static final String KEY_DUMMY_2 = "dummy_2";
    public static final String KEY_FREE_YN = "free_yn";
    public static final String KEY_GAMENAME = "game_name";
    public static final String KEY_ICON_URL = "icon_image";
    public static final String KEY_PACKAGE = "pkg_name";
    public static final String KEY_STORE_LINK = "store_link";
    public static final String KEY_STORE_TYPE = "store_type";
    public static final String KEY_TIME = "timestamp";
    public static final String TABLE_INSTALLED_GAMELIST = "InstalledGameList";

    public InstallGameDBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    public void onCreate(SQLiteDatabase db) {
        // Column order here fixes the cursor indices that DatabaseHandler reads with a null
        // projection.
        db.execSQL("CREATE TABLE InstalledGameList ( pkg_name TEXT PRIMARY KEY, game_name TEXT NOT NULL, store_type TEXT NOT NULL, store_link TEXT NOT NULL, icon_image TEXT NOT NULL, download_cnt TEXT NOT NULL, free_yn TEXT NOT NULL, controller_type TEXT NOT NULL, timestamp TEXT NOT NULL );");
    }

    /**
     * Any version increase drops the table and rebuilds it empty, so all stored games are lost.
     */
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS InstalledGameList");
        onCreate(db);
    }
}
