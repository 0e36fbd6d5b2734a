/*
 * Keeps a list of usernames in a SQLite table in the app's files directory, accessed through a
 * process-wide singleton. Each public method first calls `openDb`, which opens or reopens the
 * database and creates the table when `sqlite_master` does not list it. The method then runs its
 * query and closes the connection, so the connection is not held between public calls.
 * `newUserLogin` reinserts an existing name as a new row, keeping its stored warn fields.
 */
package com.pritatix.sdk.util;

import android.app.Activity;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class UserNameDbUtil {

    /**
     * Created lazily in `defaultDB`. The `synchronized` keyword guards only this creation; the
     * shared `db` field is not protected.
     */
    private static UserNameDbUtil _instance;

    SQLiteDatabase db;
    String createDatabaseSql = "create table pritatix_sdk_username (id integer primary key autoincrement, "
            + "username varchar(20), " + "warntime varchar(20), " + "warncount varchar(10))";
    String insertDatabaseSql = "insert into pritatix_sdk_username (username,warntime,warncount) values (?,?,?)";
    String queryDatabaseSql = "select * from pritatix_sdk_username";
    String queryBySidDatabaseSql = "select * from pritatix_sdk_username";
    String dropDatabaseSql = "DROP TABLE IF EXISTS pritatix_sdk_username";

    String tableExistsSql = "SELECT COUNT(*) FROM sqlite_master where type='table' and name='pritatix_sdk_username'";

    public static synchronized UserNameDbUtil defaultDB() {
        if (_instance == null) {
            _instance = new UserNameDbUtil();
        }
        return _instance;
    }

    /**
     * Returns true when the table already exists or was just created, and false on any exception.
     */
    private boolean openDb(Activity context) {
        try {
            if (this.db == null || !this.db.isOpen()) {
                this.db = SQLiteDatabase.openOrCreateDatabase(context.getFilesDir().toString() + "/leitingsdk.db3", null);
            }
            // Counts rows in `sqlite_master`. A count of 0 means the table is missing and must be
            // created below.
            Cursor c = this.db.rawQuery(tableExistsSql, null);
            if (c.moveToNext()) {
                int count = c.getInt(0);
                if (count > 0) {
                    c.close();
                    return true;
                }
            }
            c.close();
            this.db.execSQL(createDatabaseSql);
        } catch (Exception e) {
            BaseUtil.logErrorMsg(ConstantUtil.TAG, "openDb  异常信息", e);
            return false;
        }
        return true;
    }

    public List<String> getSavedAccount(Activity context) {
        openDb(context);
        return queryAllAccount(db);
    }

    /**
     * If the insert throws, the table is dropped and recreated, which discards every saved name,
     * and the insert is retried. A second failure is swallowed.
     */
    public void newUserLogin(Activity context, String name) {
        openDb(context);
        try {
            insertData(db, name);
        } catch (Exception e) {
            openDb(context);
            try {
                db.execSQL(dropDatabaseSql);
                db.execSQL(createDatabaseSql);
                insertData(db, name);
            } catch (Exception ee) {
            }
        }
        close();
    }

    /**
     * Scans every row for an exact name match so that its `warntime` and `warncount` carry over;
     * new names get "" and "0". A match is deleted before the insert, so each name keeps a single
     * row. This method closes the database itself.
     */
    private void insertData(SQLiteDatabase db, String name) {
        Cursor cur = db.rawQuery(queryDatabaseSql, null);
        boolean hasSaved = false;
        String time = "";
        String count = "0";
        while (cur.moveToNext()) {
            String username = cur.getString(cur.getColumnIndex("username"));
            if (username.equals(name)) {
                time = cur.getString(cur.getColumnIndex("warntime"));
                count = cur.getString(cur.getColumnIndex("warncount"));
                hasSaved = true;
                break;
            }
        }
        if (hasSaved) {
            db.delete("pritatix_sdk_username", "username=?", new String[]{name});
        }
        db.execSQL(insertDatabaseSql, new String[]{name, time, count});
        cur.close();
        close();
    }

    /**
     * Closes the database after reading, so the next caller must reopen it through `openDb`.
     */
    private List<String> queryAllAccount(SQLiteDatabase db) {
        List<String> accounts = new ArrayList<String>();
        Cursor cur = db.rawQuery(queryDatabaseSql, null);
        while (cur.moveToNext()) {
            String username = cur.getString(cur.getColumnIndex("username"));
            accounts.add(username);
        }
        cur.close();
        close();
        return accounts;
    }

    /**
     * The delete is issued only after a linear scan finds an exactly matching name.
     */
    public void deleteByUsername(Activity context, String name) {
        openDb(context);
        try {
            Cursor cur = db.rawQuery(queryDatabaseSql, null);
            boolean hasSaved = false;
            while (cur.moveToNext()) {
                String username = cur.getString(cur.getColumnIndex("username"));
                if (username.equals(name)) {
                    hasSaved = true;
                    break;
                }
            }
            if (hasSaved) {
                db.delete("pritatix_sdk_username", "username=?", new String[]{name});
            }
            cur.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        close();
    }

    private void close() {
        if (this.db != null && this.db.isOpen()) {
            this.db.close();
        }
    }

}
