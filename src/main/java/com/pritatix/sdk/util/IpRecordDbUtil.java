/*
 * Keeps a small SQLite table of IP addresses, each stored with an is_local string, in a database
 * file under the app's files directory, reached through one shared instance from defaultDB. savaIp
 * stores or replaces the row for an IP, and queryIp reads its is_local back. Both open the
 * database through openDb, which also creates the table when it is missing. The private helpers
 * close the database when they finish, so each call opens it again.
 */
package com.pritatix.sdk.util;

import android.app.Activity;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class IpRecordDbUtil {
    /**
     * Shared by all calls; null until the first openDb, and closed again after each insert or
     * query.
     */
    SQLiteDatabase db;

    String createDatabaseSql = "create table pritatix_sdk_ip_record " +
            "(_id Integer primary key autoincrement, ip varchar(50), is_local varchar(10))";
    String insertDatabaseSql = "insert into pritatix_sdk_ip_record (ip,is_local) values (?,?)";
    String queryDatabaseSql = "select * from pritatix_sdk_ip_record";
    String queryByIpSql = "select * from pritatix_sdk_ip_record where ip=?";
    String tableExistsSql = "SELECT COUNT(*) FROM sqlite_master where type='table' and name='pritatix_sdk_ip_record'";
    String dropDatabaseSql = "DROP TABLE IF EXISTS pritatix_sdk_ip_record";

    /**
     * Created lazily under the class lock in defaultDB.
     */
    private static IpRecordDbUtil _instance;

    public static synchronized IpRecordDbUtil defaultDB() {
        if (_instance == null) {
            _instance = new IpRecordDbUtil();
        }
        return _instance;
    }

    /**
     * 保存ip和 IP区域
     * */
    public void savaIp(Activity context ,String ip,String is_local){
        openDb(context);
        try {
            insertData(db,ip,is_local);
        }catch (Exception e){
            // If the insert fails, the table is dropped and rebuilt before one retry, so every
            // other stored row is lost; a second failure is swallowed.
            openDb(context);
            try {
                db.execSQL(dropDatabaseSql);
                db.execSQL(createDatabaseSql);
                insertData(db,ip,is_local);
            }catch (Exception ee){
            }
        }
        close();
    }

    /**
     * 本地查询
     * */
    public String queryIp(Activity context ,String ip){
        openDb(context);
        // Gives null when no row matches the IP.
        return queryByIp(db,ip);
    }

    /**
     * 打开数据库
     * */
    private boolean openDb(Activity context) {
        try {
            if (db == null || !db.isOpen()) {
                db = SQLiteDatabase.openOrCreateDatabase(context.getFilesDir().toString()
                        + "/leitingsdk.db3", null);
            }
            // Counts tables of this name in sqlite_master; a count of zero falls through to
            // creating the table.
            Cursor cursor = db.rawQuery(tableExistsSql,null);
            if(cursor.moveToNext()){
                int count = cursor.getInt(0);
                if(count>0){
                    cursor.close();
                    return true;
                }
            }
            cursor.close();
            db.execSQL(createDatabaseSql);
        } catch (Exception e) {
            BaseUtil.logErrorMsg(ConstantUtil.TAG, "openDb  异常信息", e);
            // Returns false when opening or creating fails, after logging the exception.
            return false;
        }
        return true;
    }

    private void insertData(SQLiteDatabase db ,String ip,String is_local){
        // Scans every row for the IP, then deletes all its rows before inserting, so after a
        // successful call the IP has one row holding the newest is_local.
        Cursor cursor = db.rawQuery(queryDatabaseSql,null);
        boolean ipExists = false;
        while (cursor.moveToNext()){
            String oldIp = cursor.getString(cursor.getColumnIndex("ip"));
            if(oldIp.equals(ip)){
                ipExists = true;
                break;
            }
        }
        if(ipExists)
            db.delete("pritatix_sdk_ip_record", "ip=?", new String[]{ip});
        db.execSQL(insertDatabaseSql, new Object[]{ip, is_local});
        cursor.close();
        close();
    }

    private String queryByIp(SQLiteDatabase db ,String ip){
        Cursor cursor = db.rawQuery(queryByIpSql,new String[]{ip});
        String is_local = null;
        // When several rows share one IP, the last one read wins.
        while (cursor.moveToNext()) {
            is_local = cursor.getString(cursor.getColumnIndex("is_local"));
        }
        cursor.close();
        close();
        return is_local;
    }

    private void close(){
        if(db!=null && db.isOpen())
            db.close();
    }
}
