/*
 * Opens the SQLite database PaiPai.db at schema version 1 and creates its single table, cur_photo:
 * an autoincrement id plus eight text columns. An upgrade drops that table and rebuilds it, so
 * stored rows do not survive a version change. A private check can report whether a column exists
 * in a table.
 */
package com.tordara.ocr.data.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBHelper extends SQLiteOpenHelper {
    private static final int VERSION = 1;
    public static final String db_name = "PaiPai.db";// 数据库名称

    public static final String tb_cur_photo = "cur_photo ";


    public DBHelper(Context context) {
        super(context, db_name, null, VERSION);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Android calls this only after VERSION is raised above the on-disk version; every saved
        // photo record is lost here.
        db.execSQL("drop table if exists " + tb_cur_photo);
        onCreate(db);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        createCurPhoto(db);
    }

    private void createCurPhoto(SQLiteDatabase db) {
        // SQLite gives VARCHAR(20) text affinity and does not enforce the length, so longer values
        // such as JSON strings are stored whole.
        String sql = "CREATE TABLE " + tb_cur_photo + " (id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "photoPath VARCHAR(20),"
                + "photoName VARCHAR(20),"
                + "photoNum VARCHAR(20),"
                + "photoTime VARCHAR(20),"
                + "zdy1 VARCHAR(20),"
                + "zdy2 VARCHAR(20),"
                + "zdy3 VARCHAR(20),"
                + "ocrResult VARCHAR(20))";
        db.execSQL(sql);
    }

    /**
     * Builds the same table without the ocrResult column.
     */
    private void createCurPhotoPath(SQLiteDatabase db) {
        String sql = "CREATE TABLE " + tb_cur_photo + " (id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "photoPath VARCHAR(20),"
                + "photoName VARCHAR(20),"
                + "photoNum VARCHAR(20),"
                + "photoTime VARCHAR(20),"
                + "zdy1 VARCHAR(20),"
                + "zdy2 VARCHAR(20),"
                + "zdy3 VARCHAR(20))";
        db.execSQL(sql);
    }

    /**
     * The id=0 filter normally returns no rows, but the cursor still carries the table's column
     * names. getColumnIndex returns -1 only when the column is absent, so "ocrResult" on a table
     * built by createCurPhotoPath gives false.
     */
    private boolean checkColumnExists(SQLiteDatabase db, String tableName, String primaryKeyName, String columnName) {
        boolean result = false;
        Cursor cursor = null;
        String sql = "SELECT * from " + tableName + " where " + primaryKeyName + "=0";
        cursor = db.rawQuery(sql, null);
        int zdy = cursor.getColumnIndex(columnName);
        cursor.close();
        if (zdy == -1) {
            result = false;
        } else {
            result = true;
        }
        return result;
    }
}
