/*
 * A system notification-listener service that, for each posted notification, gathers the package
 * name, time, ticker text, title and body into a `NotificationInfo`. It forwards that object as a
 * local broadcast within the app. The broadcast's action is the app's own package name and the
 * object sits under the extra "通知", so receivers must register for that action and read that key.
 * Removed notifications are ignored.
 */
package xyz.belroza;

import android.app.Notification;
import android.content.Intent;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Objects;

public class NotificationListener extends NotificationListenerService {

    public String TAG = "通知监听器";

    /**
     * 此方法在手机创建一条通知时回调
     * 可以获取到包名，标题，内容等等信息，然后以本地广播转发
     */
    @Override
    public void onNotificationPosted(StatusBarNotification sbn) {
        super.onNotificationPosted(sbn);
        NotificationInfo 通知信息 = new NotificationInfo();
        通知信息.包名 = sbn.getPackageName();


        // `when` is in epoch milliseconds; with the default time zone it becomes 24-hour text such
        // as "14点05分".
        long when = sbn.getNotification().when;
        Date date = new Date(when);
        SimpleDateFormat dateFormat = new SimpleDateFormat("HH点mm分");
        通知信息.时间 = dateFormat.format(date);

        // A notification without ticker text keeps an empty string.
        通知信息.提示文本 = sbn.getNotification().tickerText != null ? sbn.getNotification().tickerText.toString() : "";

        // `requireNonNull` throws when a title or body is missing, and the catch logs it. A
        // missing title therefore leaves both title and body empty, even when a body exists.
        try {
            通知信息.标题 = Objects.requireNonNull(sbn.getNotification().extras.getCharSequence(Notification.EXTRA_TITLE)).toString();
            通知信息.内容 = Objects.requireNonNull(sbn.getNotification().extras.getCharSequence(Notification.EXTRA_TEXT)).toString();

        } catch (Exception e) {
            Log.e(TAG, "onNotificationPosted: " + e.getMessage());
        }
        // Sent even after a failed extraction, with whatever fields were filled.
        sendBroadcast(通知信息);
    }

    /**
     * 删除一条通知时会回调
     */
    @Override
    public void onNotificationRemoved(StatusBarNotification sbn) {
    }


    private void sendBroadcast(String msg) {
        // `LocalBroadcastManager` delivers only to receivers in this process that registered for
        // this action.
        Intent intent = new Intent(getPackageName());
        intent.putExtra("text", msg);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    private void sendBroadcast(NotificationInfo msg) {
        Intent intent = new Intent(getPackageName());
        // Attached as a `Serializable` extra.
        intent.putExtra("通知", msg);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    private void sendBroadcast(String 包名, String 内容, String 标题, String 详情) {
        Intent intent = new Intent(getPackageName());
        intent.putExtra("包名", 包名);
        intent.putExtra("内容", 内容);
        intent.putExtra("标题", 标题);
        intent.putExtra("详情", 详情);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

}
