/*
 * Uses Baidu's speech service in two steps: 初始化 fetches an OAuth access token and reports through
 * the Callback, then 语音合成 builds a text2audio URL with that token and hands it to DownloadManager,
 * which saves the reply under a random .wav name. The Context, Callback and token are shared state
 * set by 初始化, so it must run first, and DownloadManager must already hold a configuration.
 * Synthesis results arrive on the download executor's thread, except an encoding failure, which is
 * reported at once on the caller's thread.
 */
package xyz.lorlavio.znzs.util;

import android.content.Context;
import android.util.Log;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.net.URLEncoder;
import java.util.UUID;

import okhttp3.Response;

import xyz.lorlavio.znzs.http.Network;
import xyz.lorlavio.znzs.http.download.DownloadManager;

/**
 * Baidu's online speech: an access token first, then each text fetched as an audio file.
 */
public class BaiduOnlineTts {
    private static final String TAG = "百度语音";
    private static final String API_KEY = "YOUR_BAIDU_API_KEY";
    private static final String SECRET_KEY = "YOUR_BAIDU_SECRET_KEY";
    public static final String[] 发音人名称 = {"度小美", "度小宇", "度逍遥", "度丫丫", "度小娇", "度米朵",
            "度博文", "度小童", "度小萌", "度逍遥(精品)", "度小鹿", "度逍遥(臻品)"};
    /**
     * Parallel to 发音人名称: the name at index i belongs to the code at index i, so both arrays must
     * keep the same length and order; 语音合成 takes the index, not the code.
     */
    public static final int[] 发音人代码 = {0, 1, 3, 4, 5, 103, 106, 110, 111, 5003, 5118, 4003};
    /**
     * Set by the app from 初始化回调; nothing is synthesized before.
     */
    public static boolean 已初始化 = false;
    private static final BaiduOnlineTts 单例 = new BaiduOnlineTts();
    private Context 上下文;
    private Callback 回调;
    private String 令牌;

    public static BaiduOnlineTts 实例() {
        return 单例;
    }

    public void 初始化(Context context, Callback 回调) {
        上下文 = context;
        this.回调 = 回调;
        Network.实例().访问("https://openapi.baidu.com/oauth/2.0/token?grant_type=client_credentials&client_id="
                + API_KEY + "&client_secret=" + SECRET_KEY, new Network.Callback() {
            @Override
            public void 成功(Response response) {
                try {
                    JsonObject 结果 = JsonParser.parseString(response.body().string()).getAsJsonObject();
                    // A reply without access_token, such as an error object, leaves the token
                    // null; a parse failure does the same, and both report false below.
                    令牌 = 结果.has("access_token") ? 结果.get("access_token").getAsString() : null;
                } catch (Exception e) {
                    令牌 = null;
                }
                回调.初始化回调(令牌 != null);
            }

            @Override
            public void 失败(IOException exception) {
                回调.初始化回调(false);
            }
        });
    }

    /**
     * Asks for the text as wav audio with the speed (0 to 15) and the speaker at that index; an
     * error answer comes as JSON instead of audio.
     */
    public void 语音合成(String 文本, int 语速, int 发音人) {
        if (!已初始化) {
            Log.w(TAG, "语音合成: 未初始化");
            return;
        }
        try {
            // An index of 9 sends per=5003; an index outside 0 to 11 throws
            // ArrayIndexOutOfBoundsException, which the IOException catch below does not handle.
            String url = "https://tsn.baidu.com/text2audio?tex=" + URLEncoder.encode(文本, "UTF-8") + "&tok=" + 令牌
                    + "&cuid=" + 上下文.getPackageName() + "&ctp=1&lan=zh&aue=6&spd=" + 语速 + "&per=" + 发音人代码[发音人];
            DownloadManager.getInstance(上下文).download(url, UUID.randomUUID() + ".wav", new DownloadManager.Listener() {
                @Override
                public void 完成(File 文件, String 类型) {
                    // The reply's Content-Type decides success: an audio type passes the file
                    // path, while a JSON error body is still written to disk but reported as null
                    // and false.
                    boolean 是音频 = 类型 != null && 类型.startsWith("audio");
                    回调.语音合成回调(是音频 ? 文件.getAbsolutePath() : null, 是音频);
                }

                @Override
                public void 失败(IOException exception) {
                    回调.语音合成回调(null, false);
                }
            });
        } catch (IOException e) {
            // Only URLEncoder.encode can raise this, and the failure is reported on the caller's
            // thread before any download starts.
            回调.语音合成回调(null, false);
        }
    }

    public interface Callback {
        void 初始化回调(boolean 初始化结果);

        void 语音合成回调(String 地址, boolean 已成功);
    }
}
