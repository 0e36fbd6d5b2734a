/*
 * Builds relative paths for protocol text files (privacy, user agreement, license and tips) and
 * loads their text. The constructors choose a channel segment based on whether the game id is
 * numeric, a sub-directory based on whether the channel number is official, and a document kind
 * from `type`. `getHtmlPath`, `getSwitchPath` and `getHtml` then format these segments into
 * "/protocols/channel/kind+dir/name.txt". `getHtml` tries, in order: a game file under the app's
 * files directory, a common file there, the game file online, the common file online, and finally
 * the bundled asset. If an exception is thrown along the way, it returns a fixed apology text.
 */
package com.pritatix.sdk.util;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.lang.ref.WeakReference;

/**
 * 协议页面展示处理
 */
public class UrlChangeHtmlContentUtil {

    /**
     * Held weakly so this util does not keep an Activity alive. When the one-argument constructor
     * is used this stays null, so `reference.get()` in `getHtml` throws and the fallback text is
     * returned.
     */
    WeakReference<Context> reference;

    String channel;

    String game;

    String channelNo;

    //1-隐私协议，2-用户协议，3-证照信息
    int type;

    /**
     * Path segment chosen from `type`: "privacy", "protocol", "license" or "tips/Android". It is
     * empty for any other type.
     */
    String xieyiType;

    /**
     * Empty for official channels and "/channel" otherwise. When it is non-empty, `getHtml`
     * appends `channelNo` to the file name.
     */
    String channelDir;

    public static final String STATIC_XIEYI_NET = "https://static.vendor.example";

    /**
     * Sets only `game` and `channel`, which is all that `getSwitchPath` needs.
     */
    public UrlChangeHtmlContentUtil(String game) {
        this.game = game;
        if (PreCheck.isNum(game)) {//合作渠道
            this.channel = "jys";
        } else {//经营渠道
            this.channel = "pritatix/v1";
        }
    }

    public UrlChangeHtmlContentUtil(Context context, String game, String channelNo, int type) {
        this.reference = new WeakReference<>(context);

        this.game = game;
        this.type = type;
        this.channelNo = channelNo;

        // Numeric ids starting with "2" map to "demo", other numeric ids map to "jys", and
        // non-numeric ids use the versioned channel. For example, "2001" gives demo, "1001" gives
        // jys, and "abc" gives the versioned channel.
        if (PreCheck.isNum(game)) {//合作渠道
            if (game.startsWith("2")) {
                this.channel = "demo";
            } else {
                this.channel = "jys";
            }
        } else {//经营渠道
            this.channel = "pritatix/v1";
        }

        if (BaseUtil.isOfficial(channelNo)) {//官网
            channelDir = "";
        } else {
            channelDir = "/channel";
        }
        if (type == 1) {
            xieyiType = "privacy";
        } else if (type == 2) {
            xieyiType = "protocol";
        } else if (type == 3) {
            xieyiType = "license";
        } else if (type == 4) {
            this.xieyiType = "tips/Android";
            this.channelDir = "";
            this.game = "common";//文件名称
        } else {
            xieyiType = "";
        }
    }

    /**
     * A blank argument falls back to the `game` field. Example: channel "jys", type 1,
     * non-official, "abc" gives "/protocols/jys/privacy/channel/abc.txt". Unlike `getHtml`, this
     * does not append `channelNo`.
     */
    public String getHtmlPath(String gameName) {
        if (PreCheck.isAnyBlank(gameName)) {
            gameName = game;
        }
        return String.format("/protocols/%s/%s%s/%s.txt", channel, xieyiType, channelDir, gameName);
    }

    public String getSwitchPath() {
        return String.format("/protocols/%s/switch/switch.txt", channel);
    }

    public String getHtml() {

        try {
            Context context = reference.get();

            if(context==null){
                throw new NullPointerException("Activity is shutdown !!!");
            }

            // Non-official channels read per-channel files. For example, game "1001" with
            // `channelNo` "17" is looked up as "100117". The field itself is updated.
            if (!PreCheck.isAnyBlank(channelDir)) {
                game = game + channelNo;
            }

            String gameTxtPath = String.format("/protocols/%s/%s%s/%s.txt", channel, xieyiType, channelDir, game);
            String commonTxtPath = String.format("/protocols/%s/%s%s/%s.txt", channel, xieyiType, channelDir, "common");
            // Local copies are stored under `getFilesDir` using the same relative path as the
            // online files.
            File gameTxt = new File(context.getFilesDir().getAbsolutePath() + gameTxtPath);
            File commonFile = new File(context.getFilesDir().getAbsolutePath() + commonTxtPath);
            if (gameTxt.exists()) {
                BaseUtil.logErrorMsg("matl", "==========读取本地sd卡目录game文件=========");
                return FileUtil.readAssetsTxt(new FileInputStream(gameTxt.getAbsolutePath()));
            } else if (commonFile.exists()) {
                BaseUtil.logErrorMsg("matl", "==========读取本地sd卡目录common文件=========");
                return FileUtil.readAssetsTxt(new FileInputStream(commonFile.getAbsolutePath()));
            } else {
                // A blank reply, or one containing the network-error text, counts as a failure. On
                // failure the name switches to "common" and the request is retried.
                String onlineTxt = HttpUtils.get(STATIC_XIEYI_NET + gameTxtPath, "");
                if (PreCheck.isAnyBlank(onlineTxt) || onlineTxt.contains("网络请求异常，请稍后重试")) {//线上game获取失败
                    game = "common";
                    gameTxtPath = String.format("/protocols/%s/%s%s/%s.txt", channel, xieyiType, channelDir, game);
                    onlineTxt = HttpUtils.get(STATIC_XIEYI_NET + gameTxtPath, "");
                    if (PreCheck.isAnyBlank(onlineTxt) || onlineTxt.contains("网络请求异常，请稍后重试")) {//线上common失败，本地assets
                        BaseUtil.logErrorMsg("matl", "==========读取assets目录=========");
                        // The last resort reads "html" plus the path from the APK assets. A
                        // missing asset throws and ends in the catch.
                        InputStream is = context.getAssets().open("html" + gameTxtPath);
                        return FileUtil.readAssetsTxt(is);
                    } else {//线上common成功
                        BaseUtil.logErrorMsg("matl", "==========使用线上common=========");
                        // Gets the path of the file actually served, which is either the game file
                        // or the common file.
                        CheckAndUpdateProtocolUtil.getInstance().checkLocalFiles(context, gameTxtPath);
                        return onlineTxt;
                    }
                } else {//线上game获取成功
                    BaseUtil.logErrorMsg("matl", "==========使用线上game=========");
                    CheckAndUpdateProtocolUtil.getInstance().checkLocalFiles(context, gameTxtPath);
                    return onlineTxt;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached after any exception, including a Context that has already been cleared.
        return "深感抱歉，协议内容获取失败，请您检查网络！";
    }

}
