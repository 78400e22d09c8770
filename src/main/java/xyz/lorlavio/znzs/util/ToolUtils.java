/*
 * Static helpers that use the caller's Context to reach Android system services: one checks for a
 * wired or Bluetooth headset, one cuts a substring between two markers, one opens a link through
 * an app chooser, and one puts plain text on the clipboard. No state is kept between calls.
 */
package xyz.lorlavio.znzs.util;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.widget.Toast;

public class ToolUtils {
    /**
     * 如果有耳机连接 就返回true
     */
    public static boolean 是否连接耳机(Context context) {
        final AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // From API 23 (M) the full input and output device list is scanned, and the first wired
        // headset, wired headphones, A2DP or SCO entry returns true; older releases fall back to
        // the audio manager's route flags.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            AudioDeviceInfo[] audioDevices = audioManager.getDevices(AudioManager.GET_DEVICES_ALL);
            for (AudioDeviceInfo deviceInfo : audioDevices) {
                final int type = deviceInfo.getType();
                if (type == AudioDeviceInfo.TYPE_WIRED_HEADSET ||
                        type == AudioDeviceInfo.TYPE_WIRED_HEADPHONES ||
                        type == AudioDeviceInfo.TYPE_BLUETOOTH_A2DP ||
                        type == AudioDeviceInfo.TYPE_BLUETOOTH_SCO) {
                    return true;
                }
            }
        } else {
            return audioManager.isBluetoothScoOn() || audioManager.isWiredHeadsetOn() || audioManager.isBluetoothA2dpOn();
        }

        // Reached only on API 23 and later when no listed device matched.
        return false;
    }


    /**
     * 获取两个字符串之间的字符串
     */
    public static String 取文本中间(String sourceString, String leftStr, String rightStr) {
        // sourceString must not be null, since its length is read in every path. When the left
        // marker is null, empty or absent, the result starts at 0; otherwise it starts right after
        // the first match. Example: source "a[b]c" with left "[" and right "]" gives begin 1 + 1 =
        // 2, end indexOf("]", 2) = 3, result "b".
        int begin = 0;
        if (leftStr != null) {
            if (!leftStr.isEmpty()) {
                begin = sourceString.indexOf(leftStr);
                if (begin > -1) {
                    begin = begin + leftStr.length();
                } else {
                    begin = 0;
                }
            } else {
                begin = 0;
            }
        }
        // The right marker is searched only from begin onward; a null, empty or absent right
        // marker runs the result to the end, so source "a[b]c" with left "[" and right "x" gives
        // "b]c".
        int end = rightStr == null ? -1 : sourceString.indexOf(rightStr, begin);
        if (end < 0 || rightStr == null || rightStr.isEmpty()) {
            end = sourceString.length();
        }

        return sourceString.substring(begin, end);
    }

    /**
     * 打开浏览器
     *
     * @param link 网址
     */
    public static void 打开网址(Context context, String link) {
        Intent intent = new Intent();
        //指定行为
        intent.setAction(Intent.ACTION_VIEW);
        //设置数据内容
        intent.setData(Uri.parse(link));
        // The chooser starts only when some activity resolves the VIEW intent for the parsed URI;
        // otherwise a short toast is shown on the application context.
        if (intent.resolveActivity(context.getPackageManager()) != null) {
            intent.resolveActivity(context.getPackageManager());
            context.startActivity(Intent.createChooser(intent, "请选择浏览器"));
        } else {
            Toast.makeText(context.getApplicationContext(), "请下载浏览器", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 复制
     */
    public static void 复制文字(String text, Context context) {
        ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // The new clip replaces the current primary clip; the label is fixed and only the text
        // varies.
        ClipData clipData = ClipData.newPlainText("Label", text);
        cm.setPrimaryClip(clipData);
    }
}
