/*
 * Test plug classes that record every call reaching them in one shared static list, as the runtime
 * class's simple name without a trailing "Plug", a dot, the call and its arguments. Monitor, Tool
 * and Social extend the three plug base types, so a subclass of one behaves as that kind of plug.
 * A callable handed to a Tool or Social method is answered "success", which lets tests check the
 * callback path. The list is shared by every plug and every test, so PlugTestBase clears it before
 * each test.
 */
package com.pritatix.sdk.plug;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.pritatix.sdk.callback.Callable;
import com.pritatix.sdk.plug.base.MonitorPlug;
import com.pritatix.sdk.plug.base.PlugBase;
import com.pritatix.sdk.plug.base.SocialPlug;
import com.pritatix.sdk.plug.base.ToolPlug;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The test plugs: each class under the naming rule (plug/<name>/<Name>Plug) extends one of these
 * and records what reaches it as "Name.call args"; a callable it is handed is answered "success".
 */
public final class PlugRecord {

    /**
     * CopyOnWriteArrayList lets plugs add calls from other threads while a test iterates or copies
     * the list, without ConcurrentModificationException.
     */
    public static final List<String> calls = new CopyOnWriteArrayList<String>();

    static void add(PlugBase plug, String call) {
        // For example, a subclass named LtAdjustPlug calling eventReport("k","v") records
        // "LtAdjust.event k=v"; the $ anchor strips only a trailing "Plug".
        calls.add(plug.getClass().getSimpleName().replaceAll("Plug$", "") + "." + call);
    }

    /**
     * The callable is raw, hence unchecked; a null one is skipped so calls without a callback do
     * not throw.
     */
    @SuppressWarnings("unchecked")
    static void answer(Callable callable) {
        if (callable != null) {
            callable.call("success");
        }
    }

    /**
     * Monitor methods take no callback, so a test's Answer passed to a monitor plug keeps a null
     * value.
     */
    public static class Monitor extends MonitorPlug {
        @Override public void login(String message) { add(this, "login " + message); }
        @Override public void pay(String message) { add(this, "pay " + message); }
        @Override public void eventReport(String key, String value) { add(this, "event " + key + "=" + value); }
        @Override public void setGlobalNotificationListener(Callable<Object> listener) { add(this, "listener"); }
        @Override public void onStart() { add(this, "onStart"); }
        @Override public void onResume() { add(this, "onResume"); }
        @Override public void onPause() { add(this, "onPause"); }
        @Override public void onStop() { add(this, "onStop"); }
        @Override public void onDestroy() { add(this, "onDestroy"); }
        /**
         * Only the intent's action is recorded, e.g. "onNewIntent push".
         */
        @Override public void onNewIntent(Intent intent) { add(this, "onNewIntent " + intent.getAction()); }
        /**
         * Only the request code is recorded, e.g. "onActivityResult 7".
         */
        @Override public void onActivityResult(int req, int res, Intent data) { add(this, "onActivityResult " + req); }
    }

    public static class Tool extends ToolPlug {
        /**
         * A missing message concatenates as "null", e.g. "Notice.start null".
         */
        @Override public void start(Context context, Callable<Object> callback, String message) { add(this, "start " + message); answer(callback); }
        @Override public void close() { add(this, "close"); }
        /**
         * The tool form of eventReport answers its callback, unlike the monitor form.
         */
        @Override public void eventReport(Context context, String key, String value, Callable<Object> callback) { add(this, "event " + key + "=" + value); answer(callback); }
        @Override public void setGlobalNotificationListener(Callable<Object> listener) { add(this, "listener"); }
        @Override public void onStart() { add(this, "onStart"); }
        @Override public void onResume() { add(this, "onResume"); }
        @Override public void onPause() { add(this, "onPause"); }
        @Override public void onStop() { add(this, "onStop"); }
        @Override public void onDestroy() { add(this, "onDestroy"); }
        @Override public void onNewIntent(Intent intent) { add(this, "onNewIntent " + intent.getAction()); }
        @Override public void onActivityResult(int req, int res, Intent data) { add(this, "onActivityResult " + req); }
    }

    /**
     * Share, request and invite answer their callable; score and achievement calls only record
     * their arguments, e.g. "submitScore board=42".
     */
    public static class Social extends SocialPlug {
        @Override public void share(String params, Callable<String> callable) { add(this, "share " + params); answer(callable); }
        @Override public void request(String params, Callable<String> callable) { add(this, "request " + params); answer(callable); }
        @Override public void invite(String params, Callable<String> callable) { add(this, "invite " + params); answer(callable); }
        @Override public void submitScore(String board, long score) { add(this, "submitScore " + board + "=" + score); }
        @Override public void showLeaderboards(Activity activity) { add(this, "showLeaderboards"); }
        @Override public void unlockAchievement(String id, int percent) { add(this, "unlockAchievement " + id + "=" + percent); }
        @Override public void showAchievements(Activity activity) { add(this, "showAchievements"); }
        @Override public void setGlobalNotificationListener(Callable<Object> listener) { add(this, "listener"); }
        @Override public void onStart() { add(this, "onStart"); }
        @Override public void onResume() { add(this, "onResume"); }
        @Override public void onPause() { add(this, "onPause"); }
        @Override public void onStop() { add(this, "onStop"); }
        @Override public void onDestroy() { add(this, "onDestroy"); }
        @Override public void onNewIntent(Intent intent) { add(this, "onNewIntent " + intent.getAction()); }
        @Override public void onActivityResult(int req, int res, Intent data) { add(this, "onActivityResult " + req); }
    }
}
