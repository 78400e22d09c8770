/*
 * Tests which notifications the app speaks, using a NotificationListener set up as a service and
 * an app list where chat.example is picked and game.example is not. post feeds a notification
 * through onNotificationPosted and counts the toasts it caused as the measure of speech. Each test
 * changes one app flag at a time and checks that the count is 0 or 1.
 */
package xyz.belroza;

import android.app.Notification;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.os.Process;
import android.service.notification.StatusBarNotification;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.AudioDeviceInfoBuilder;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.Collections;

import xyz.lorlavio.znzs.util.AppInfo;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class NotificationTest extends AppTest {

    NotificationListener listener;

    @Before
    public void picked() {
        listener = Robolectric.setupService(NotificationListener.class);
        listening();
        app().应用列表.add(new AppInfo("chat.example", "聊天", true));
        app().应用列表.add(new AppInfo("game.example", "游戏", false));
        app().未选择应用 = false; // as picking on the app list screen does
    }

    @Test
    public void beforeAnyAppIsPickedEveryAppIsSpoken() {
        // 初始化 reloads the app's fields from storage, where no app has been picked, and listening()
        // then sets again the fields the test needs.
        app().初始化();
        listening();
        assertEquals(1, post("game.example", "还没有选应用"));
    }

    @Test
    public void aPickedAppsNotificationIsSpokenWithItsNumberReplaced() {
        post("chat.example", "验证码12345678，请查收");
        // The eight-digit run is spoken as 一串号码, and the rest of the text is kept as it was.
        assertEquals("验证码一串号码，请查收", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void rulesThatKeepANotificationSilent() {
        assertEquals(0, post("game.example", "未选的应用"));

        app().开启 = false;
        assertEquals(0, post("chat.example", "监听已关闭"));
        app().开启 = true;

        // A start one hour after now leaves the current hour outside the window, so nothing is
        // spoken. 反向 makes the window the silent hours instead, so the same kind of notification
        // is spoken.
        app().起点 = Calendar.getInstance().get(Calendar.HOUR_OF_DAY) + 1;
        assertEquals(0, post("chat.example", "不在时段内"));
        app().反向 = true;
        assertEquals(1, post("chat.example", "反向后在时段内"));
        app().起点 = 0;
        app().反向 = false;

        // The same text twice in a row is spoken once; the repeat is dropped.
        assertEquals(1, post("chat.example", "同一句话"));
        assertEquals(0, post("chat.example", "同一句话"));

        // With 耳机 on, speech needs a wired headset among the audio output devices.
        app().耳机 = true;
        assertEquals(0, post("chat.example", "没有耳机"));
        AudioManager audio = app().getSystemService(AudioManager.class);
        shadowOf(audio).setOutputDevices(Collections.singletonList(
                AudioDeviceInfoBuilder.newBuilder().setType(AudioDeviceInfo.TYPE_WIRED_HEADSET).build()));
        assertEquals(1, post("chat.example", "戴着耳机"));
    }

    /**
     * Posts a notification with this ticker text and tells how many times something was spoken.
     */
    int post(String 包名, String 文本) {
        // Counting from the toasts already shown lets post be called several times in one test.
        int before = ShadowToast.shownToastCount();
        Notification notification = new Notification.Builder(app(), "消息").setTicker(文本).build();
        listener.onNotificationPosted(new StatusBarNotification(包名, 包名, 1, null, 0, 0, 0, notification,
                Process.myUserHandle(), System.currentTimeMillis()));
        // Idling runs anything the listener posted to the main looper before the count is read.
        shadowOf(app().getMainLooper()).idle();
        return ShadowToast.shownToastCount() - before;
    }
}
