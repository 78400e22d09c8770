/*
 * Tests what the app says when the charger is unplugged or Wi-Fi connects, checked through the
 * toasts it shows. Each test turns listening on, sets the matching announcement flag, fires the
 * system broadcast and idles the main looper, so the receiver runs before the assertion.
 */
package xyz.belroza;

import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import java.util.Date;

import xyz.lorlavio.znzs.calendar.PerpetualCalendar;
import xyz.lorlavio.znzs.u4e07u5e74u5386.TimeBean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AnnouncementTest extends AppTest {

    @Test
    public void unpluggingFirstSaysTodayThenTheBatteryLevel() throws Exception {
        listening();
        app().每天第一次断开充电器bb全天天气预报 = true;
        app().断开充电器试bb剩余电量 = true;
        shadowOf(app().getSystemService(BatteryManager.class)).setIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY, 57);
        PerpetualCalendar today = new PerpetualCalendar(new TimeBean("广东", "深圳", new Date()));
        // The festival part is added only when 节日 is not "无", so the expected sentence follows
        // whatever today is.
        String festival = today.节日().equals("无") ? "" : ".今天是:" + today.节日();

        broadcast(new Intent(Intent.ACTION_POWER_DISCONNECTED));
        // The weather's toast may follow it in the same turn of the looper.
        assertTrue(toastShown("今天是" + today.日期() + today.星期() + ".农历" + today.农历月() + today.农历日() + festival));
        waitFor(() -> toastShown("今天天气,多云!气温26到32度东南风3级"));

        // This second unplug is not the day's first, so only the battery level, 57 as set above,
        // is said.
        broadcast(new Intent(Intent.ACTION_POWER_DISCONNECTED));
        assertEquals("当前电量57", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void wifiConnectedSaysItsName() {
        listening();
        app().连接WiFi时bbWiFi名称 = true;
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        shadowOf(wifi).setSSID("家里");

        broadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_WIFI_INFO, wifi));

        assertEquals("已连接wifi\"家里\"", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Idling right after sending makes receivers that run on the main thread act now instead of
     * later.
     */
    static void broadcast(Intent intent) {
        app().sendBroadcast(intent);
        shadowOf(app().getMainLooper()).idle();
    }
}
