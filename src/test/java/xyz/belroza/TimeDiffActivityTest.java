/*
 * Tests the time-difference screen of TimeDiffActivity against a mock server that answers the
 * Taobao and JD clock requests with fixed offsets from this machine's time. Each test opens the
 * activity after that server is set up. Afterwards it cancels the activity's static timer,
 * destroys any floating window and drops the proxy, so nothing carries into the next test. Times
 * shown on screen are parsed back with 格式 and compared as millisecond differences.
 */
package xyz.belroza;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.provider.Settings;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSettings;

import java.text.ParseException;
import java.text.SimpleDateFormat;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import xyz.lorlavio.znzs.floatwindow.floatwindow.FloatWindow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class TimeDiffActivityTest extends AppTest {

    /**
     * The pattern has no year, so parsed times fall in 1970 and only differences are meaningful:
     * "10月01日 10:00:00.000" to "10月01日 10:01:00.000" gives 60000.
     */
    static final SimpleDateFormat 格式 = new SimpleDateFormat("MM月dd日 HH:mm:ss.SSS");
    MockWebServer proxy;
    ActivityController<TimeDiffActivity> controller;
    TimeDiffActivity screen;

    /**
     * Taobao's clock answers a minute ahead, JD's two minutes behind.
     */
    @Before
    public void platforms() throws Exception {
        // Each answer is built per request from the current time. A request line naming taobao
        // gets data.t = now + 60000. A path under /client.action gets currentTime2 = now − 120000.
        // Anything else gets 404.
        proxy = proxy(request -> request.getRequestLine().contains("taobao")
                ? new MockResponse().setBody("{\"data\":{\"t\":\"" + (System.currentTimeMillis() + 60000) + "\"}}")
                : request.getPath().startsWith("/client.action")
                ? new MockResponse().setBody("{\"currentTime2\":\"" + (System.currentTimeMillis() - 120000) + "\"}")
                : new MockResponse().setResponseCode(404));
        controller = open(TimeDiffActivity.class);
        screen = controller.get();
    }

    @After
    public void close() throws Exception {
        // timer is reached through the class, not the instance, so it outlives the destroyed
        // activity and would keep ticking into later tests unless cancelled here.
        TimeDiffActivity.timer.cancel();
        // The null check lets tests that never opened a window end without calling destroy.
        if (FloatWindow.get() != null) {
            FloatWindow.destroy();
        }
        noProxy(proxy);
    }

    @Test
    public void aPlatformsRowShowsItsServerTime() throws Exception {
        waitFor(() -> !text(R.id.淘宝).isEmpty() && !text(R.id.京东).isEmpty());

        // The expected offsets match the mock answers above: +60000 ms for Taobao and −120000 ms
        // for JD. The 2000 ms tolerance absorbs request delay and the gap between screen
        // refreshes.
        assertEquals(60000, between(text(R.id.本机), text(R.id.淘宝)), 2000);
        assertEquals(-120000, between(text(R.id.本机), text(R.id.京东)), 2000);
    }

    @Test
    public void aClosedScreensClockStops() throws Exception {
        waitFor(() -> !text(R.id.本机).isEmpty());
        // The pause, stop and destroy steps run in lifecycle order. The first sleep and idle let
        // any tick already posted land before the reference text is read, so a change seen after
        // the next 100 ms can only come from a clock still running.
        controller.pause().stop().destroy();
        Thread.sleep(50);
        shadowOf(screen.getMainLooper()).idle();
        String shown = text(R.id.本机);
        Thread.sleep(100);
        shadowOf(screen.getMainLooper()).idle();
        assertEquals(shown, text(R.id.本机));
    }

    @Test
    public void floatingWindowFollowsThePlatformAndTakesSizeAndColour() throws Exception {
        // With overlay permission granted the press opens the floating window; the last test
        // covers the case without permission.
        ShadowSettings.setCanDrawOverlays(true);
        screen.findViewById(R.id.京东弹窗).performClick();

        assertTrue(FloatWindow.get() != null && screen.timeText.isShown());
        waitFor(() -> !text(R.id.京东).isEmpty() && screen.timeText.getText().length() > 0);
        // The floating text must show the same time as the JD row, within 100 ms.
        assertEquals(0, between(text(R.id.京东), screen.timeText.getText().toString()), 100);

        ((SeekBar) screen.findViewById(R.id.字体大小)).setProgress(30);
        // The expected size is 30 converted from sp to pixels with the screen's display metrics,
        // so the slider's progress is taken as sp.
        assertEquals(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 30, screen.getResources().getDisplayMetrics()),
                screen.timeText.getTextSize(), 0.01);
        screen.findViewById(R.id.设置颜色).performClick();
        AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        // Only direct children are searched, so this is the first SeekBar placed straight in the
        // dialog's view. Setting it to 255 and pressing OK must leave the text exactly Color.RED.
        firstSeekBar((ViewGroup) shadowOf(picker).getView()).setProgress(255);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs work posted to the main thread by the click before the colour is read.
        shadowOf(screen.getMainLooper()).idle();
        assertEquals(Color.RED, screen.timeText.getCurrentTextColor());

        screen.findViewById(R.id.关闭弹窗).performClick();
        assertNull(FloatWindow.get());
        // Closing must clear both the FloatWindow singleton and the activity's own opened flag.
        assertTrue(!screen.floatWindowOpened);
    }

    @Test
    public void withoutOverlayPermissionThePressAsksForIt() {
        ShadowSettings.setCanDrawOverlays(false);

        screen.findViewById(R.id.淘宝弹窗).performClick();

        // Without the permission the press starts the overlay-permission settings screen instead,
        // and no window exists afterwards.
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, shadowOf(app()).getNextStartedActivity().getAction());
        assertNull(FloatWindow.get());
    }

    String text(int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /**
     * Gives the milliseconds from the first shown time to the second; it is negative when the
     * second time is earlier.
     */
    static long between(String from, String to) throws ParseException {
        return 格式.parse(to).getTime() - 格式.parse(from).getTime();
    }

    /**
     * Looks only at the group's direct children, not nested ones, and returns null when none is a
     * SeekBar.
     */
    static SeekBar firstSeekBar(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof SeekBar) {
                return (SeekBar) child;
            }
        }
        return null;
    }
}
