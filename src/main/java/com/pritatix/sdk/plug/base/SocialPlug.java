package com.pritatix.sdk.plug.base;

import android.app.Activity;

import com.pritatix.sdk.callback.Callable;

/**
 * Base for social plugs (share, friends, leaderboards, achievements). Every call does nothing
 * here, so a subclass overrides what its platform supports.
 */
public abstract class SocialPlug extends PlugBase {

    public void share(String shareParams, Callable<String> callable) {
    }

    public void request(String reqParams, Callable<String> callable) {
    }

    public void invite(String invParams, Callable<String> callable) {
    }

    public void submitScore(String leaderboardID, long score) {
    }

    public void showLeaderboards(Activity activity) {
    }

    public void unlockAchievement(String achievementID, int percent) {
    }

    public void showAchievements(Activity activity) {
    }
}
