/*
 * Checks the protocol-text helpers. CheckAndUpdateProtocolUtil.dirCopy must copy a folder tree.
 * UrlChangeHtmlContentUtil must build the server path for each text type, game and channel.
 * getHtml must pick where a text comes from. Test files go under the activity's files dir through
 * the local write and read helpers, both in UTF-8, so the assertions also check that Chinese text
 * survives byte for byte.
 */
package com.pritatix.sdk.util;

import com.pritatix.sdk.SdkTestBase;

import org.junit.Test;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;

public class ProtocolFilesTest extends SdkTestBase {

    /**
     * Creates any missing parent folders first, so a test can put a file anywhere in a tree that
     * does not exist yet.
     */
    private static void write(File file, String text) throws Exception {
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes("UTF-8"));
    }

    private static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), "UTF-8");
    }

    @Test
    public void dirCopyCopiesTheTreeAndOverwritesOlderFiles() throws Exception {
        File src = new File(activity.getFilesDir(), "protocols_new");
        // 3000 copies of a three-byte UTF-8 character make a 9000-byte file, so the check fails if
        // the copy stops before the whole content is moved.
        char[] big = new char[3000];
        Arrays.fill(big, '约');
        write(new File(src, "privacy/common.txt"), new String(big));
        write(new File(src, "license/channel/sample.txt"), "新许可");
        File dest = new File(activity.getFilesDir(), "protocols");
        // The destination already holds an older version of this file; the assertion needs it
        // replaced, not kept or appended to.
        write(new File(dest, "privacy/common.txt"), "旧隐私");

        CheckAndUpdateProtocolUtil.dirCopy(src.getPath(), dest.getPath());
        assertEquals(new String(big), read(new File(dest, "privacy/common.txt")));
        assertEquals("新许可", read(new File(dest, "license/channel/sample.txt")));
    }

    @Test
    public void htmlPathsFollowTypeGameKindAndChannel() {
        // The path is /protocols/pritatix/v1/<type>/channel/<name>.txt, with type 1 privacy, 2
        // protocol, 3 license and 4 tips; the argument becomes the file name, and an empty one
        // falls back to the game code, so the second case also gives sample.txt.
        assertEquals("/protocols/pritatix/v1/privacy/channel/sample.txt",
                new UrlChangeHtmlContentUtil(activity, "sample", "220001", 1).getHtmlPath("sample"));
        assertEquals("/protocols/pritatix/v1/protocol/channel/sample.txt",
                new UrlChangeHtmlContentUtil(activity, "sample", "220001", 2).getHtmlPath(""));
        // The official channel has no channel folder.
        assertEquals("/protocols/pritatix/v1/license/common.txt",
                new UrlChangeHtmlContentUtil(activity, "sample", "110001", 3).getHtmlPath("common"));
        // Tips are one common file for every game and channel.
        assertEquals("/protocols/pritatix/v1/tips/Android/common.txt",
                new UrlChangeHtmlContentUtil(activity, "sample", "220001", 4).getHtmlPath(""));
        // Partner games have numeric codes; those starting with 2 are demos.
        assertEquals("/protocols/jys/privacy/channel/10086.txt",
                new UrlChangeHtmlContentUtil(activity, "10086", "220001", 1).getHtmlPath(""));
        assertEquals("/protocols/demo/privacy/channel/20086.txt",
                new UrlChangeHtmlContentUtil(activity, "20086", "220001", 1).getHtmlPath(""));
        // The one-argument constructor takes only a game code, and the switch path depends on it
        // alone, with the same pritatix/v1 versus jys split as the html paths.
        assertEquals("/protocols/pritatix/v1/switch/switch.txt", new UrlChangeHtmlContentUtil("sample").getSwitchPath());
        assertEquals("/protocols/jys/switch/switch.txt", new UrlChangeHtmlContentUtil("10086").getSwitchPath());
    }

    @Test
    public void htmlComesFromTheGameFileThenTheCommonFileThenTheShippedAssets() throws Exception {
        String base = activity.getFilesDir().getAbsolutePath();
        // The game's own file is named game code plus channel number (sample220001), and the test
        // name says it is looked for before the common file.
        write(new File(base + "/protocols/pritatix/v1/license/channel/sample220001.txt"), "本游戏的许可");
        assertEquals("本游戏的许可", new UrlChangeHtmlContentUtil(activity, "sample", "220001", 3).getHtml());

        // For privacy only the common file exists, so getHtml falls back to it.
        write(new File(base + "/protocols/pritatix/v1/privacy/channel/common.txt"), "通用隐私政策");
        assertEquals("通用隐私政策", new UrlChangeHtmlContentUtil(activity, "sample", "220001", 1).getHtml());

        // Nothing local and the fixed protocol host unreachable: the SDK's shipped text answers.
        String shipped = FileUtil.readAssetsTxt(activity.getAssets().open("html/protocols/pritatix/v1/tips/Android/common.txt"));
        // The shipped texts sit in assets under html/ followed by the same path the server uses,
        // here the tips path for type 4.
        assertEquals(shipped, new UrlChangeHtmlContentUtil(activity, "sample", "220001", 4).getHtml());
        // No shipped text either: the apology.
        assertEquals("深感抱歉，协议内容获取失败，请您检查网络！",
                new UrlChangeHtmlContentUtil(activity, "sample", "220001", 2).getHtml());
    }
}
