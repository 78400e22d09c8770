/*
 * Keeps one OkHttpClient behind a static singleton, so every request shares its connection pool
 * and threads. 访问 queues a GET and forwards OkHttp's outcome to the caller's Callback, while 同步访问
 * blocks the calling thread and returns the Response, which the caller must close.
 */
package xyz.lorlavio.znzs.http;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 网络: GET requests through one shared OkHttp client.
 */
public class Network {
    private static final Network 单例 = new Network();
    private final OkHttpClient 客户端 = new OkHttpClient();

    public static Network 实例() {
        return 单例;
    }

    /**
     * Asynchronous GET; the callback runs on OkHttp's thread.
     */
    public void 访问(String url, Callback 回调) {
        客户端.newCall(new Request.Builder().url(url).build()).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Only transport problems such as timeouts, cancellation or no connection come
                // here; an HTTP error status still goes to 成功.
                回调.失败(e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                // The body is not closed here, so the 成功 handler owns the response and must read
                // or close it.
                回调.成功(response);
            }
        });
    }

    public Response 同步访问(String url) throws IOException {
        return 客户端.newCall(new Request.Builder().url(url).build()).execute();
    }

    public interface Callback {
        void 成功(Response response);

        void 失败(IOException exception);
    }
}
