/*
 * Exercises three local stores through the activity from SdkTestBase: the IP-to-area table, the
 * list of saved account names, and Properties files with the property-list splitter. Each test
 * goes through the stores' static defaultDB or PropertiesUtil entry points and checks results with
 * their own query methods. The IP test also opens leitingsdk.db3 itself and counts rows in
 * pritatix_sdk_ip_record, so renaming that file or table breaks it.
 */
package com.pritatix.sdk.util;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.pritatix.sdk.SdkTestBase;

import org.junit.Test;

import java.io.File;
import java.util.Arrays;
import java.util.Properties;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class LocalStoresTest extends SdkTestBase {

    @Test
    public void ipRecordKeepsOneRowPerIpWithTheLatestArea() {
        IpRecordDbUtil.defaultDB().savaIp(activity, "203.0.113.5", "1");
        IpRecordDbUtil.defaultDB().savaIp(activity, "203.0.113.9", "1");
        assertEquals("1", IpRecordDbUtil.defaultDB().queryIp(activity, "203.0.113.5"));

        // Saving an IP that is already stored replaces its area; the raw row count further down
        // shows that no second row is added.
        IpRecordDbUtil.defaultDB().savaIp(activity, "203.0.113.5", "0");
        assertEquals("0", IpRecordDbUtil.defaultDB().queryIp(activity, "203.0.113.5"));
        assertEquals("1", IpRecordDbUtil.defaultDB().queryIp(activity, "203.0.113.9"));
        // An IP that was never saved gives null, not an empty string.
        assertNull(IpRecordDbUtil.defaultDB().queryIp(activity, "198.51.100.1"));

        // Opened read-only, straight from the files dir, so the row count is checked without going
        // through the util's own queries.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(activity.getFilesDir() + "/leitingsdk.db3", null, SQLiteDatabase.OPEN_READONLY);
        Cursor cursor = db.rawQuery("select count(*) from pritatix_sdk_ip_record where ip=?", new String[]{"203.0.113.5"});
        cursor.moveToNext();
        assertEquals(1, cursor.getInt(0));
        cursor.close();
        db.close();
    }

    @Test
    public void savedAccountsListInLoginOrderAndCanBeDeleted() {
        UserNameDbUtil.defaultDB().newUserLogin(activity, "alice");
        UserNameDbUtil.defaultDB().newUserLogin(activity, "bob");
        // Logging in again moves the name to the end instead of saving it twice.
        UserNameDbUtil.defaultDB().newUserLogin(activity, "alice");
        assertEquals(Arrays.asList("bob", "alice"), UserNameDbUtil.defaultDB().getSavedAccount(activity));

        UserNameDbUtil.defaultDB().deleteByUsername(activity, "bob");
        // Deleting a name that was never saved changes nothing and does not throw; only alice is
        // left.
        UserNameDbUtil.defaultDB().deleteByUsername(activity, "nobody");
        assertEquals(Arrays.asList("alice"), UserNameDbUtil.defaultDB().getSavedAccount(activity));
    }

    @Test
    public void propertiesSaveLoadAndSplit() {
        Properties saved = new Properties();
        saved.setProperty("lastAccount", "alice");
        // A Chinese key and value check that the save and load round trip keeps non-ASCII text
        // unchanged.
        saved.setProperty("区服", "一区");
        String folder = activity.getFilesDir() + File.separator + "config";
        assertTrue(PropertiesUtil.saveConfig(folder, "user.properties", saved));
        assertEquals(saved, PropertiesUtil.loadConfig(folder, "user.properties"));
        // A file that does not exist loads as an empty Properties, not as null.
        assertTrue(PropertiesUtil.loadConfig(folder, "missing.properties").isEmpty());

        // A blank list is no list (a filled one is split and trimmed: see ReportsTest).
        PropertiesUtil.defaultProperties(activity);
        assertNull(PropertiesUtil.getPropertiesValues("plugs", ","));
    }
}
