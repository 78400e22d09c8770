/*
 * Tests the main screen: settings written through ConfigTool appear on it, changes made on it are
 * saved and shown again after app().初始化 reloads them, and its buttons, switches and menu start the
 * right activities or speech. The DualSlider time range is driven by synthetic touches through
 * drag. The pixel positions assume an 80-pixel inset at each end of the track and 24 equal steps
 * between them, as unit computes. Tests that reopen the screen call 初始化 first, so the app's fields
 * come from storage and not from what the last screen left in memory.
 */
package xyz.belroza;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.Settings;
import android.speech.tts.TextToSpeech;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.widget.CheckBox;
import android.widget.PopupMenu;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.util.Collections;

import xyz.lorlavio.znzs.BbSettingsActivity;
import xyz.lorlavio.znzs.util.ConfigTool;
import xyz.lorlavio.znzs.widget.DualSlider;
import xyz.lorlavio.znzs.AboutActivity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MainActivityTest extends AppTest {

    /**
     * This has to match, character for character, the sentence the app speaks for the test button,
     * because both the spoken text and the toast are compared with it.
     */
    static final String 测试句 = "世界这么大，我想去看看，什么地方要饭比较方便！";

    @Test
    public void startsFromTheManifestShowingTheSavedSettings() {
        ConfigTool.实例().写("起点", 8);
        ConfigTool.实例().写("终点", 22);
        ConfigTool.实例().写("反向", true);
        ConfigTool.实例().写("播放音量", 3);
        ConfigTool.实例().写("本地", true);
        // 初始化 loads the values just written into the app's fields before the screen reads them.
        app().初始化();

        Intent launch = app().getPackageManager().getLaunchIntentForPackage("xyz.belroza");
        MainActivity screen = org.robolectric.Robolectric.buildActivity(MainActivity.class, launch).setup().get();

        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
        // 起点 8 and 终点 22 show as "8点~22点失效"; the 失效 wording comes from 反向 being true, which also
        // checks 时间段标签3.
        assertEquals("8点~22点失效", text(screen, R.id.时间段标签2));
        assertTrue(((CheckBox) screen.findViewById(R.id.时间段标签3)).isChecked());
        assertEquals("3", text(screen, R.id.音量文本));
        assertTrue(((SwitchCompat) screen.findViewById(R.id.使用本地语音合成)).isChecked());
    }

    @Test
    public void settingsChangedOnTheScreenAreSavedAndShownAfterARestart() {
        MainActivity screen = open(MainActivity.class).get();
        DualSlider range = screen.findViewById(R.id.时间段);
        // For a 1000-pixel slider, unit is (1000-160)/24 = 35 and the first drop point is 8*35+17
        // = 297; the extra half step keeps the point off the boundary between two hours.
        int unit = (range.getWidth() - 160) / 24;
        // The start thumb is grabbed at 80, the left end of the track; the end thumb is grabbed
        // below at the width minus 80.
        drag(range, 80, unit * 8 + unit / 2);
        drag(range, range.getWidth() - 80, unit * 22 + unit / 2);
        ((CheckBox) screen.findViewById(R.id.时间段标签3)).setChecked(true);
        ((SeekBar) screen.findViewById(R.id.音量条)).setProgress(4);
        ((SeekBar) screen.findViewById(R.id.语速条)).setProgress(9);
        ((Spinner) screen.findViewById(R.id.发音人)).setSelection(3);
        // Idling lets the Spinner's selection callback, which AdapterView posts to the main
        // looper, run before the switches change.
        shadowOf(screen.getMainLooper()).idle();
        ((SwitchCompat) screen.findViewById(R.id.监听耳机开关)).setChecked(true);
        ((SwitchCompat) screen.findViewById(R.id.使用本地语音合成)).setChecked(true);
        assertEquals("8点~22点失效", text(screen, R.id.时间段标签2));

        // Clearing these in memory proves that the values seen after 初始化 come from storage.
        app().起点 = 0;
        app().发音人 = 0;
        app().初始化();
        MainActivity again = open(MainActivity.class).get();

        assertEquals("8点~22点失效", text(again, R.id.时间段标签2));
        assertEquals(22, ConfigTool.实例().读("终点", 24));
        assertEquals("4", text(again, R.id.音量文本));
        assertEquals("9", text(again, R.id.语速文本));
        assertEquals(3, ((Spinner) again.findViewById(R.id.发音人)).getSelectedItemPosition());
        assertTrue(((SwitchCompat) again.findViewById(R.id.监听耳机开关)).isChecked());
        assertTrue(((SwitchCompat) again.findViewById(R.id.使用本地语音合成)).isChecked());
    }

    @Test
    public void theRangeSliderKeepsItsEndsInOrderAndTakesASingleStep() {
        MainActivity screen = open(MainActivity.class).get();
        DualSlider range = screen.findViewById(R.id.时间段);
        int unit = (range.getWidth() - 160) / 24;
        drag(range, range.getWidth() - 80, unit * 10 + unit / 2);
        // The start thumb is dragged past the end thumb, which sits at hour 10, and released at
        // the far right. The slider must stop it at the end thumb, so both ends read 10, and 生效
        // shows that 反向 is off.
        drag(range, 80, range.getWidth() / 2 + 80, range.getWidth() - 80);
        assertEquals("10点~10点生效", text(screen, R.id.时间段标签2));

        // -1 in both slots marks the callback as not yet called.
        int[] picked = {-1, -1};
        DualSlider one = new DualSlider(screen);
        one.设置数据(Collections.singletonList("0"), (start, end) -> {
            picked[0] = start;
            picked[1] = end;
        });
        // Laying the slider out and drawing it once gives it a size before the touches. With a
        // one-item list there is a single step, so any drag has to report 0 to 0.
        one.layout(0, 0, 600, 100);
        one.draw(new Canvas(Bitmap.createBitmap(600, 100, Bitmap.Config.ARGB_8888)));
        drag(one, 80, 300);
        assertArrayEquals(new int[]{0, 0}, picked);
    }

    @Test
    public void listenSwitchNeedsNotificationAccess() {
        ActivityController<MainActivity> controller = open(MainActivity.class);
        MainActivity screen = controller.get();
        SwitchCompat listen = screen.findViewById(R.id.监听开关);

        // Without notification access, the click opens the listener settings instead of turning
        // listening on, and nothing is saved.
        listen.performClick();
        assertEquals(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS, shadowOf(screen).getNextStartedActivity().getAction());
        assertEquals(false, ConfigTool.实例().读("开启", false));
        // Pausing and resuming makes the screen check access again, as coming back from the
        // settings screen does.
        controller.pause().resume();
        assertFalse(listen.isChecked());

        // Access is granted by naming NotificationListener in the secure setting that lists the
        // enabled listeners.
        Settings.Secure.putString(screen.getContentResolver(), "enabled_notification_listeners",
                new ComponentName(screen, NotificationListener.class).flattenToString());
        listen.performClick();
        controller.pause().resume();
        assertTrue(listen.isChecked());
        assertEquals(true, ConfigTool.实例().读("开启", false));
        assertTrue(app().开启);
    }

    @Test
    public void testButtonSpeaksTheSentenceLocallyAndShowsIt() {
        MainActivity screen = open(MainActivity.class).get();
        ((SwitchCompat) screen.findViewById(R.id.使用本地语音合成)).setChecked(true);

        // With the local switch on, the sentence goes to TextToSpeech and is also shown as a
        // toast.
        screen.findViewById(R.id.测试).performClick();

        TextToSpeech engine = ShadowTextToSpeech.getLastTextToSpeechInstance();
        assertEquals(测试句, shadowOf(engine).getLastSpokenText());
        assertTrue(toastShown(测试句));
    }

    @Test
    public void buttonAndMenuOpenTheirScreens() {
        MainActivity screen = open(MainActivity.class).get();
        screen.findViewById(R.id.设置本地语音).performClick();
        assertEquals("com.android.settings.TTS_SETTINGS", shadowOf(screen).getNextStartedActivity().getAction());

        Menu menu = new PopupMenu(screen, null).getMenu();
        screen.onCreateOptionsMenu(menu);
        // The expected screen for each menu item in order; null marks the update item, which
        // starts nothing while no browser is installed and asks for one instead.
        String[] opened = {AppListActivity.class.getName(), BbSettingsActivity.class.getName(), null,
                TimeDiffActivity.class.getName(), AboutActivity.class.getName()};
        for (int i = 0; i < opened.length; i++) {
            screen.onOptionsItemSelected(menu.getItem(i));
            Intent started = shadowOf(screen).getNextStartedActivity();
            if (opened[i] != null) {
                assertEquals(opened[i], started.getComponent().getClassName());
            } else {
                assertNull(started);
                assertTrue(toastShown("请下载浏览器"));
            }
        }

        // Once a browser is registered for this address, the update item resolves, and the app
        // wraps the view intent in a chooser.
        Intent browse = new Intent(Intent.ACTION_VIEW, Uri.parse("https://download.example/share/latest"));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser.example";
        browser.activityInfo.name = "Browser";
        shadowOf(screen.getPackageManager()).addResolveInfoForIntent(browse, browser);
        MenuItem update = menu.getItem(2);
        screen.onOptionsItemSelected(update);
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(browse.getData(), ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getData());
    }

    /**
     * Reads the text of a TextView by its id on any activity.
     */
    static String text(android.app.Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /**
     * Takes a thumb at from (its place on the track), moves it through each of to but the last and
     * lets it go at the last.
     */
    static void drag(DualSlider slider, int from, int... to) {
        // All three events share one timestamp, and y stays at 10, so only x moves the thumb.
        long now = SystemClock.uptimeMillis();
        slider.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, from, 10, 0));
        // Sends a move for every target except the last, which becomes the release point; with a
        // single target there is no move at all.
        for (int i = 0; i < to.length - 1; i++) {
            slider.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, to[i], 10, 0));
        }
        slider.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, to[to.length - 1], 10, 0));
    }
}
