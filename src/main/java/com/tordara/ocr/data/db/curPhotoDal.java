/*
 * Data access for the cur_photo table: inserts, updates, queries and deletes photo records held as
 * imgPathBean objects. Each method gets a database from one DBHelper, runs a single statement and
 * closes the database before returning. The bean's result list JSON, date uid and log id go to the
 * zdy1, zdy2 and zdy3 columns. zdy2 is the key for the by-time queries, updates and deletes, while
 * photoPath is the key for the existence check and deleteByPath. getErrorCode turns each queried
 * row back into a bean.
 */
package com.tordara.ocr.data.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.tordara.ocr.data.bean.imgPathBean;

import java.util.ArrayList;

public class curPhotoDal {

    private DBHelper helper;

    /**
     * 初始化数据库
     *
     * @param context 上下文环境
     */
    public curPhotoDal(Context context) {
        helper = new DBHelper(context);
    }

    //*************************************************插入
    public void insert(imgPathBean imgPathBean) {
        SQLiteDatabase db = helper.getWritableDatabase();
        String sql = "insert into " + DBHelper.tb_cur_photo + " " +
                " (photoPath,photoName,photoNum,photoTime,zdy1,zdy2,zdy3,ocrResult) values (?,?,?,?,?,?,?,?)";
        // The "" + prefix turns a null field into the text "null", so a bean with no name stores
        // "null". Path and date have no prefix and keep null as SQL NULL.
        db.execSQL(sql, new Object[]{imgPathBean.getPath(),
                "" + imgPathBean.getName(),
                "" + imgPathBean.getNumber(),
                imgPathBean.getDate(),
                "" + imgPathBean.getResultListJson(),
                "" + imgPathBean.getDateUid(),
                "" + imgPathBean.getLog_id(),
                "" + imgPathBean.getOcrResult()});
        // Closing here means every call reopens the database through the helper.
        db.close();
    }

    public void updateOcrResult(imgPathBean imgPathBean) {
        SQLiteDatabase db = helper.getWritableDatabase();
        // Only the record whose date uid (zdy2) is the bean's gets its result list JSON.
        String sql = "update " + DBHelper.tb_cur_photo + " " +
                " set zdy1=? where zdy2=?";
        // The date uid is bound without the "" prefix, so a null uid matches no row, because an
        // SQL equality test against NULL is never true.
        db.execSQL(sql, new Object[]{"" + imgPathBean.getResultListJson(), imgPathBean.getDateUid()});
        db.close();
    }

    public void updateOcrRichResult(imgPathBean imgPathBean) {
        SQLiteDatabase db = helper.getWritableDatabase();
        // Only the record whose date uid (zdy2) is the bean's gets its OCR result.
        String sql = "update " + DBHelper.tb_cur_photo + " " +
                " set ocrResult=? where zdy2=?";
        db.execSQL(sql, new Object[]{"" + imgPathBean.getOcrResult(), imgPathBean.getDateUid()});
        db.close();
    }


    //*************************************************查询
    public ArrayList<imgPathBean> queryAll() {
        SQLiteDatabase db = helper.getReadableDatabase();
        ArrayList<imgPathBean> list = new ArrayList<>();
        String sql = "select * from " + DBHelper.tb_cur_photo + " " +
                " order by id desc";
        Cursor cursor = db.rawQuery(sql, null);
        while (cursor.moveToNext()) {
            imgPathBean mImg = getErrorCode(cursor);
            list.add(mImg);
        }
        cursor.close();
        db.close();
        return list;
    }

    public ArrayList<imgPathBean> queryByTime(String time) {
        SQLiteDatabase db = helper.getWritableDatabase();
        ArrayList<imgPathBean> list = new ArrayList<>();
        String sql = "select * from " + DBHelper.tb_cur_photo + "  " +
                " where zdy2=?";
        Cursor cursor = db.rawQuery(sql, new String[]{time});
        while (cursor.moveToNext()) {
            imgPathBean mImg = getErrorCode(cursor);
            list.add(mImg);
        }
        cursor.close();
        db.close();
        return list;
    }

    /**
     * 检查该图片路径是否已存在
     */
    public boolean hasExistByOrderNo(String orderNo) {
        SQLiteDatabase db = helper.getReadableDatabase();
        boolean isExist = false;
        // count(*) always yields exactly one row, and any count above zero, including duplicate
        // paths, gives true.
        String sql = "select count(*) as count from " + DBHelper.tb_cur_photo + " " +
                " where photoPath=? ";
        Cursor cursor = db.rawQuery(sql, new String[]{orderNo});
        if (cursor.moveToNext()) {
            int count = cursor.getInt(0);
            if (count > 0) {
                isExist = true;
            }
        }
        cursor.close();
        db.close();
        return isExist;
    }

    //*************************************************删除
    public void deleteByPath(String photoPath) {
        SQLiteDatabase db = helper.getWritableDatabase();
        String sql = "delete from " + DBHelper.tb_cur_photo + " " +
                " where photoPath=?";
        db.execSQL(sql, new Object[]{photoPath});
        db.close();
    }

    public void deleteByTime(String photoTime) {
        SQLiteDatabase db = helper.getWritableDatabase();
        String sql = "delete from " + DBHelper.tb_cur_photo + " " +
                " where zdy2=?";
        db.execSQL(sql, new Object[]{photoTime});
        db.close();
    }

    public void deleteAll() {
        SQLiteDatabase db = helper.getWritableDatabase();
        // Removes every row. AUTOINCREMENT keeps its counter, so ids of later inserts do not
        // restart at 1.
        String sql = "delete from " + DBHelper.tb_cur_photo + " ";
        db.execSQL(sql, new Object[]{});
        db.close();
    }


    /**
     * 将cursor当前行转换为imgPathBean
     */
    public imgPathBean getErrorCode(Cursor cursor) {
        // Used once per row by queryAll and queryByTime. Columns are looked up by name, so column
        // order in the table does not matter. Values come back as strings, so a field stored as
        // "null" returns as the text "null".
        imgPathBean e = new imgPathBean();
        e.setPath(cursor.getString(cursor.getColumnIndex("photoPath")));
        e.setDate(cursor.getString(cursor.getColumnIndex("photoTime")));
        e.setName(cursor.getString(cursor.getColumnIndex("photoName")));
        e.setNumber(cursor.getString(cursor.getColumnIndex("photoNum")));
        e.setResultListJson(cursor.getString(cursor.getColumnIndex("zdy1")));
        e.setDateUid(cursor.getString(cursor.getColumnIndex("zdy2")));
        e.setLog_id(cursor.getString(cursor.getColumnIndex("zdy3")));
        e.setOcrResult(cursor.getString(cursor.getColumnIndex("ocrResult")));
        return e;
    }
}
