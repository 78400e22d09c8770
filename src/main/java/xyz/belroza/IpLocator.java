/*
 * Starts a background thread that asks a public web API for the caller's IP location. It cuts the
 * address text out of the reply, squeezes its whitespace and logs the space-separated parts.
 */
package xyz.belroza;

import android.util.Log;

import java.io.IOException;
import java.util.Arrays;

import okhttp3.Response;

import xyz.lorlavio.znzs.http.Network;
import xyz.lorlavio.znzs.util.ToolUtils;

/**
 * 获取ip地址
 */
public class IpLocator {
    String TAG = "BB机";

    String[] locateIp() {
        new Thread() {
            @Override
            public void run() {
                super.run();

                try {
                    // The call returns the `Response` directly, so it runs on this thread rather
                    // than the UI thread.
                    Response response = Network.实例().同步访问("https://www.ip.cn/api/index?ip=&type=0");
                    // The address is taken as plain text between two markers, not by parsing JSON,
                    // so this depends on the address key coming right before the ip key.
                    String address = ToolUtils.取文本中间(response.body().string(), "\"address\":\"", "\",\"ip\"");
                    // Runs of whitespace become single spaces, so the split below yields no empty
                    // parts.
                    address = address.replaceAll("\\s+", " ");
                    Log.e(TAG, "ip定位: " + Arrays.toString(address.split(" ")));
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }.start();


        return null;
    }
}
