/*
 * The service surface the game calls. It covers lifecycle hooks forwarded by the host Activity,
 * account actions such as login, register, bind, switch and logout, payment and order status,
 * reporting, and device info. Social, leaderboard and achievement calls take a methodName
 * argument. Most methods report through the IPritaTixCallback or Callable passed in. quit, logout
 * and isInit return a boolean, and getPropertiesValue and both getDeviceInfo forms return a
 * string.
 */
package com.pritatix.sdk.channel.base;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.view.MotionEvent;

import com.pritatix.sdk.callback.Callable;
import com.pritatix.sdk.callback.IPritaTixCallback;

/**
 * 提供给游戏调用的服务接口，通过 PritatixSDK.getInstance() 获取
 */
public interface IChannelService {

    void initSDK(Activity activity, IPritaTixCallback callback, Callable<Boolean> iCallable);

    void activate(IPritaTixCallback callback);

    void register(IPritaTixCallback callback);

    void login(IPritaTixCallback callback);

    void upgradePhone(IPritaTixCallback callback);

    /**
     * info is a JSON string. ExampleHost, for example, sends money "600", orderId, productId,
     * productName, roleId, roleName, zoneId and notifyUri.
     */
    void pay(String info, IPritaTixCallback callback);

    boolean quit(IPritaTixCallback callback);

    void destroy();

    void loginReport(String userBeanJson, IPritaTixCallback callback);

    /**
     * GameActivity forwards onStart, onResume, onPause, onStop, onDestroy, onNewIntent and
     * onActivityResult, but not onRestart.
     */
    void onStart();

    void onDestroy();

    void onResume();

    void onPause();

    void onStop();

    void onRestart();

    void onNewIntent(Intent intent);

    void onActivityResult(int requestCode, int resultCode, Intent data);

    String getPropertiesValue(String key);

    void helper(String roleLevel, String roleName, String guildName, IPritaTixCallback callback);

    void levelUpReport(String userBeanJson, IPritaTixCallback callback);

    void createRoleReport(String userBeanJson, IPritaTixCallback callback);

    void helperUnLogin(IPritaTixCallback callback);

    void protocol(IPritaTixCallback callback);

    void bindAccount(IPritaTixCallback callback);

    void unbindAccount(IPritaTixCallback callback);

    void security(IPritaTixCallback callback);

    void modifyPwd(IPritaTixCallback callback);

    void eventReport(String namespace, String key, String value, Callable<Object> iCallable);

    /**
     * Unlike the overload above, this form has no way to receive a result.
     */
    void eventReport(String namespace, String key, String value);

    void start(String namespace, Callable<Object> callable);

    void start(String namespace, Callable callable, String jsonParams);

    void close(String namespace);

    void share(String methodName, String shareParams, Callable<String> callable);

    void request(String methodName, String reqParams, Callable<String> callable);

    void invite(String methodName, String invParams, Callable<String> callable);

    void submitScore(String methodName, String leaderboardID, long score);

    void showLeaderboards(String methodName);

    void unlockAchievement(String methodName, String achievementID, int percent);

    void showAchievements(String methodName);

    /**
     * GameActivity forwards none of these three Activity hooks, so a host that needs them must add
     * the forwarding itself.
     */
    void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);

    void onConfigurationChanged(Configuration newConfig);

    void dispatchTouchEvent(MotionEvent ev);

    void qqLogin(IPritaTixCallback callback);

    void wxLogin(IPritaTixCallback callback);

    void fastRegister(IPritaTixCallback callback);

    void accountCenter(IPritaTixCallback callback);

    void findPwd(IPritaTixCallback callback);

    void bindPhone(IPritaTixCallback callback);

    void pritatixLogin(IPritaTixCallback callback);

    void loginNotify(String userBeanJson);

    boolean logout(IPritaTixCallback callback);

    void switchAccount(IPritaTixCallback callback);

    /**
     * The overload above takes no channel, which leaves the choice to the implementation.
     */
    void switchAccount(String channel, IPritaTixCallback callback);

    void spendingList(IPritaTixCallback callback);

    void rechargeList(IPritaTixCallback callback);

    void showWebView(String parametersStr);

    String getDeviceInfo();

    String getDeviceInfo(String needEncrypt);

    boolean isInit();

    void realNameAuth(Callable callback);

    void getPayOrderStatus(String orderNo, Callable<String> callable);

    void getChannelExtInfo(String channel, String params, Callable<String> callable);

    void showHelpPage();

    /**
     * connect and disconnect report through an Integer Callable rather than the game callback.
     */
    void connect(String channel, Callable<Integer> callable);

    void disconnect(String channel, Callable<Integer> callable);
}
