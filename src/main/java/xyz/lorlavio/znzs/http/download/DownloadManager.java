package xyz.lorlavio.znzs.http.download;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import okhttp3.Response;

import xyz.lorlavio.znzs.http.Network;

/**
 * Fetches files into the configured cache folder, on the configured executor.
 */
public class DownloadManager {
    private static DownloadManager 单例;
    private DownloadConfiguration 配置;

    public static synchronized DownloadManager getInstance(Context context) {
        if (单例 == null) {
            单例 = new DownloadManager();
        }
        return 单例;
    }

    public void init(DownloadConfiguration configuration) {
        配置 = configuration;
    }

    /**
     * Saves the answer to url as the file named in the cache folder and reports it with the
     * answer's content type.
     */
    public void download(String url, String 文件名, Listener 监听) {
        配置.taskExecutor.execute(() -> {
            Thread.currentThread().setPriority(配置.threadPriority);
            File 文件 = new File(配置.cacheDir, 文件名);
            try (Response response = Network.实例().同步访问(url);
                 OutputStream 输出 = new FileOutputStream(文件)) {
                if (!response.isSuccessful()) {
                    throw new IOException("HTTP " + response.code());
                }
                输出.write(response.body().bytes());
                监听.完成(文件, response.header("Content-Type"));
            } catch (IOException e) {
                监听.失败(e);
            }
        });
    }

    public interface Listener {
        void 完成(File 文件, String 类型);

        void 失败(IOException exception);
    }
}
