/*
 * Main settings screen for the voice assistant. Each control takes its starting value from a field
 * on the shared `VoiceAssistantApp`. On change, it writes the new value both to `ConfigTool` and
 * to that field, so the app object holds the live settings while the config persists them. The
 * listen switch is also tied to the notification-listener permission, which `onResume` checks
 * again on every return to the screen. The options menu opens the other screens or ends the
 * process.
 */
package xyz.belroza;

import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Process;
import android.provider.Settings;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.app.NotificationManagerCompat;

import java.util.Arrays;
import java.util.List;
import java.util.Set;

import xyz.lorlavio.znzs.util.BaiduOnlineTts;
import xyz.lorlavio.znzs.BbSettingsActivity;
import xyz.lorlavio.znzs.util.ConfigTool;
import xyz.lorlavio.znzs.util.ToolUtils;
import xyz.lorlavio.znzs.widget.DualSlider;
import xyz.lorlavio.znzs.AboutActivity;

public class MainActivity extends AppCompatActivity {


    VoiceAssistantApp mainApp;
    String TAG = "主页";
    DualSlider timeRangeBar;

    /**
     * The 25 labels, 0 to 24, sit at the index equal to their own hour, so a slider position can
     * be stored directly as an hour.
     */
    List<String> hours = Arrays.asList("0", "1", "2", "3", "4", "5", "6", "7", "8", "9", "10", "11", "12", "13", "14", "15", "16", "17", "18", "19", "20", "21", "22", "23", "24");
    TextView effectiveRangeText;
    AppCompatSeekBar volumeBar;
    SwitchCompat listenSwitch;
    SwitchCompat headsetSwitch;
    SwitchCompat localSwitch;
    TextView volumeText;
    TextView speedText;
    AppCompatSpinner speaker;
    AppCompatSeekBar speedBar;
    Button testButton;
    CheckBox reverse;
    ArrayAdapter<String> speakerAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate: ");

        setContentView(R.layout.activity_main);
        mainApp = (VoiceAssistantApp) getApplication();

        init();
    }

    void init() {
        reverse = findViewById(R.id.时间段标签3);

        testButton = findViewById(R.id.测试);
        speedText = findViewById(R.id.语速文本);
        volumeText = findViewById(R.id.音量文本);
        speaker = findViewById(R.id.发音人);
        volumeBar = findViewById(R.id.音量条);
        speedBar = findViewById(R.id.语速条);
        timeRangeBar = findViewById(R.id.时间段);
        listenSwitch = findViewById(R.id.监听开关);
        headsetSwitch = findViewById(R.id.监听耳机开关);
        localSwitch = findViewById(R.id.使用本地语音合成);

        effectiveRangeText = findViewById(R.id.时间段标签2);
        // With the slider set to positions 8 and 22 and `反向` false, this stores 8 and 22 and shows
        // "8点~22点生效"; with `反向` true, the label ends in "失效" instead.
        timeRangeBar.设置数据(hours, (leftPosition, rightPosition) -> {
            ConfigTool.实例().写("起点", leftPosition);
            ConfigTool.实例().写("终点", rightPosition);
            mainApp.起点 = leftPosition;
            mainApp.终点 = rightPosition;
            effectiveRangeText.setText(mainApp.起点 + "点~" + mainApp.终点 + "点" + (mainApp.反向 ? "失效" : "生效"));
        });
        // This listener is attached before the box is restored below. If restoring changes the
        // box's state, it fires and writes the same value back.
        reverse.setOnCheckedChangeListener((buttonView, isChecked) -> {
            mainApp.反向 = isChecked;
            effectiveRangeText.setText(mainApp.起点 + "点~" + mainApp.终点 + "点" + (mainApp.反向 ? "失效" : "生效"));
            ConfigTool.实例().写("反向", isChecked);
        });
        reverse.setChecked(mainApp.反向);
        // Set explicitly because `setChecked` only calls the listener when the state actually
        // changes.
        effectiveRangeText.setText(mainApp.起点 + "点~" + mainApp.终点 + "点" + (mainApp.反向 ? "失效" : "生效"));
        timeRangeBar.设置滑块(mainApp.起点, mainApp.终点);

        // 打开系统语音合成设置
        findViewById(R.id.设置本地语音).setOnClickListener(v -> {
            Intent intent = new Intent();
            // Opens the system text-to-speech settings; `FLAG_ACTIVITY_NEW_TASK` starts that
            // screen in a task of its own.
            intent.setAction("com.android.settings.TTS_SETTINGS");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        });

        AudioManager am = (AudioManager) getSystemService(AUDIO_SERVICE);
        // The bar's range becomes 0 to the device's maximum music-stream volume, so `播放音量` is a
        // stream volume index. Setting the maximum first means a saved value above it is clamped.
        volumeBar.setMax(am.getStreamMaxVolume(AudioManager.STREAM_MUSIC)); //获取最大音乐音量
        volumeBar.setProgress(mainApp.播放音量);
        volumeText.setText(String.valueOf(mainApp.播放音量));
        // `onProgressChanged` runs on every step of a drag, so each step is written to the config
        // at once.
        volumeBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                mainApp.播放音量 = i;
                ConfigTool.实例().写("播放音量", i);
                volumeText.setText(String.valueOf(i));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        // The saved speed is restored before the listener is attached, so restoring it writes
        // nothing.
        speedBar.setProgress(mainApp.语速);
        speedText.setText(String.valueOf(mainApp.语速));
        speedBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                mainApp.语速 = i;
                ConfigTool.实例().写("语速", i);
                speedText.setText(String.valueOf(i));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });


        // The switches are restored before their listeners are attached, so restoring does not
        // write back to the config; what local synthesis disables is disabled here.
        listenSwitch.setChecked(mainApp.开启);
        headsetSwitch.setChecked(mainApp.耳机);
        localSwitch.setChecked(mainApp.本地);
        speedBar.setEnabled(!mainApp.本地);
        speaker.setEnabled(!mainApp.本地);

        // The spinner lists `BaiduOnlineTts.发音人名称`, and the same index reads `发音人代码` below, so the
        // two arrays are read as parallel.
        speakerAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, BaiduOnlineTts.发音人名称);
        speakerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        speaker.setAdapter(speakerAdapter);
        try {
            // A saved index past the end of the names, for example 7 when only 5 names exist,
            // falls back to 0; any other failure while selecting is swallowed.
            if (mainApp.发音人 >= BaiduOnlineTts.发音人名称.length) {
                mainApp.发音人 = 0;
            }
            speaker.setSelection(mainApp.发音人);
        } catch (Exception ignored) {
        }

        speaker.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                Log.e(TAG, "onItemSelected: " + i + BaiduOnlineTts.发音人名称[i] + BaiduOnlineTts.发音人代码[i]);
                ConfigTool.实例().写("发音人", i);
                mainApp.发音人 = i;
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // Listeners are attached only here, after restoring, so they record only later changes.
        headsetSwitch.setOnCheckedChangeListener((b, i) -> {
            ConfigTool.实例().写("耳机", i);
            mainApp.耳机 = i;
        });

        localSwitch.setOnCheckedChangeListener((b, i) -> {
            // Keeps the speed bar and speaker in the same enabled state as when the screen was set
            // up.
            speedBar.setEnabled(!i);
            speaker.setEnabled(!i);
            ConfigTool.实例().写("本地", i);
            mainApp.本地 = i;
        });

        listenSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            // Without the permission, the system listener settings are opened and nothing is
            // saved; the switch stays on until `onResume` sets it from the permission on return.
            if (isChecked) {
                if (!isAuthorized()) {
                    //无权限 去开启
                    startActivity(new Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS));
                } else {
                    ConfigTool.实例().写("开启", true);
                    mainApp.开启 = true;
                    // The switch is already checked here, so this causes no further callback.
                    listenSwitch.setChecked(true);
                }
            } else {
                ConfigTool.实例().写("开启", false);
                mainApp.开启 = false;
            }

        });

        testButton.setOnClickListener(v -> {
            // Sends a fixed sample sentence to the app's speech synthesis.
            mainApp.合成语音("世界这么大，我想去看看，什么地方要饭比较方便！");

        });

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add("选择应用");
        menu.add("BB机设置");
        menu.add("检查更新");
        menu.add("时间差");
        menu.add("关于");
        menu.add("关闭");

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Log.e(TAG, "onOptionsItemSelected: " + item.toString());
        // Items are matched by their text, as in `onCreateOptionsMenu`, so the labels must stay
        // identical in both places.
        switch (item.toString()) {
            case "关闭": {
                // Ends the whole process, not only this activity.
                Process.killProcess(Process.myPid());
                break;
            }
            case "关于": {
                startActivity(new Intent(this, AboutActivity.class));
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                break;
            }
            case "检查更新": {
                ToolUtils.打开网址(this, "https://download.example/share/latest");
                break;
            }
            case "时间差": {
                startActivity(new Intent(this, TimeDiffActivity.class));
                break;
            }
            case "选择应用": {
                startActivity(new Intent(this, AppListActivity.class));
                break;
            }
            case "BB机设置": {
                startActivity(new Intent(this, BbSettingsActivity.class));
                break;
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d(TAG, "onResume: ");

        // This is how enabling finishes after a trip to the settings. If the switch is on, the
        // switch, config and app field are all set from the permission. For example, after
        // granting it and coming back, `开启` is saved as true; if it was refused, a toast appears
        // and false is stored.
        boolean 已授权 = isAuthorized();
        if (listenSwitch.isChecked()) {
            if (!已授权) {
                Toast.makeText(getApplicationContext(), "未开启监听权限", Toast.LENGTH_SHORT).show();
                ConfigTool.实例().写("开启", false);
                mainApp.开启 = false;
            }
            listenSwitch.setChecked(已授权);
            ConfigTool.实例().写("开启", 已授权);
            mainApp.开启 = 已授权;
        }
    }

    /**
     * Authorized means this package is among the packages the system has enabled as notification
     * listeners.
     */
    private boolean isAuthorized() {
        Set<String> packageNames = NotificationManagerCompat.getEnabledListenerPackages(MainActivity.this);
        return packageNames.contains(MainActivity.this.getPackageName());
    }
}
