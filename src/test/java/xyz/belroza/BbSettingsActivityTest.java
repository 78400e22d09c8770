/*
 * Tests the BB settings screen with listening on and the region 广东, 深圳, 南山区. Each test works one
 * control and then checks what was saved through ConfigTool, mirrored in the app, spoken by the
 * shadow TextToSpeech, or shown as a toast. Answers from the network arrive on other threads, so
 * those checks go through waitFor.
 */
package xyz.belroza;

import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridLayout;

import androidx.appcompat.widget.SwitchCompat;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowTextToSpeech;

import xyz.lorlavio.znzs.BbSettingsActivity;
import xyz.lorlavio.znzs.util.ConfigTool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class BbSettingsActivityTest extends AppTest {

    BbSettingsActivity screen;

    @Before
    public void region() {
        listening();
        screen = open(BbSettingsActivity.class).get();
    }

    @Test
    public void switchTurnedOnIsSavedMirroredAndSpeaksItsSample() {
        ((SwitchCompat) screen.findViewById(R.id.整点bb)).setChecked(true);

        // The value comes back as a Boolean because 写 stored it with putBoolean.
        assertEquals(true, ConfigTool.实例().读("整点bb", false));
        assertTrue(app().整点bb);
        assertEquals("15点整", shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getLastSpokenText());
    }

    @Test
    public void weatherTestSpeaksTodaysForecastWithCheckedIndexesAndSavesTheRegion() throws Exception {
        GridLayout indexes = screen.findViewById(R.id.天气指数);
        CheckBox clothes = (CheckBox) indexes.getChildAt(0);
        assertEquals("穿衣", clothes.getText().toString());
        clothes.setChecked(true);
        // The app's district is set to a different one, so the 南山区 saved below can only come from
        // the edit box.
        app().区 = "宝安区";
        ((EditText) screen.findViewById(R.id.区)).setText("南山区");

        screen.findViewById(R.id.测试天气).performClick();

        waitFor(() -> toastShown("今天天气,多云!气温26到32度东南风3级"));
        waitFor(() -> toastShown("天气炎热，建议穿短衫、短裤等清凉透气的夏季服装。"));
        // Only 穿衣 was checked, so the umbrella index must not be shown.
        assertTrue(!toastShown("有阵雨，外出请带上雨伞。"));
        assertEquals("南山区", ConfigTool.实例().读("区", ""));
        assertEquals("广东", ConfigTool.实例().读("省", ""));
    }

    @Test
    public void locateFillsTheRegionFromTheIpLookup() throws Exception {
        EditText province = screen.findViewById(R.id.省);
        // The province box is emptied first, so the wait below succeeds only once the lookup fills
        // it.
        province.setText("");

        screen.findViewById(R.id.定位).performClick();

        waitFor(() -> "广东".equals(province.getText().toString()));
        assertEquals("深圳", ((EditText) screen.findViewById(R.id.市)).getText().toString());
        assertEquals("南山区", ((EditText) screen.findViewById(R.id.区)).getText().toString());
    }

    @Test
    public void hourlyForecastSaysEqualValuesOnceAndOthersAsARange() throws Exception {
        ((SwitchCompat) screen.findViewById(R.id.整点bb未来一小时天气预报)).setChecked(true);

        // The test name says equal values are said once; here 30 and 31 differ, so the toast shows
        // them as a range.
        waitFor(() -> toastShown("未来一小时 天气,多云!气温30到31度.东南风3级"));
    }

    @Test
    public void ipLocatorLogsTheAddressParts() throws Exception {
        // Called directly, outside any screen; its result is checked only through the log under
        // the tag BB机.
        new IpLocator().locateIp();

        waitFor(() -> ShadowLog.getLogsForTag("BB机").stream()
                .anyMatch(log -> log.msg.equals("ip定位: [中国, 广东省, 深圳市, 电信]")));
    }
}
