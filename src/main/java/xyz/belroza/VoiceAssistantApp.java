/*
 * Runs as the Android Application and turns incoming events into speech: notification texts
 * relayed by local broadcast, plus power, minute-tick and Wi-Fi broadcasts that trigger time,
 * battery, date and weather announcements. Every announcement made here goes through 语音提示, which
 * applies the on switch, an hourly time window, a ten-second duplicate filter and the optional
 * headset requirement. 合成语音 then hands the text to the local engine or the online one. The online
 * engine reports back through the callback methods below, and its audio files play one at a time
 * through the shared MediaPlayer, guarded by 可播放. While speech plays, the music stream volume is
 * set to 播放音量 and transient audio focus is held, then both are restored.
 */
package xyz.belroza;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.gson.Gson;
import com.hjq.toast.ToastUtils;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;

import okhttp3.Response;

import org.apache.commons.lang3.concurrent.BasicThreadFactory;

import xyz.lorlavio.znzs.http.download.DownloadConfiguration;
import xyz.lorlavio.znzs.http.download.DownloadManager;
import xyz.lorlavio.znzs.http.Network;
import xyz.lorlavio.znzs.u4e07u5e74u5386.TimeBean;
import xyz.lorlavio.znzs.calendar.PerpetualCalendar;
import xyz.lorlavio.znzs.util.WeatherInfo;
import xyz.lorlavio.znzs.util.AppInfo;
import xyz.lorlavio.znzs.util.LocalTts;
import xyz.lorlavio.znzs.util.BaiduOnlineTts;
import xyz.lorlavio.znzs.util.TencentWeatherApi;
import xyz.lorlavio.znzs.util.ConfigTool;
import xyz.lorlavio.znzs.util.ToolUtils;

public class VoiceAssistantApp extends Application implements MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener, BaiduOnlineTts.Callback {

    private static final String TAG = "智能助手";
    //通用全局线程池
    public static ScheduledExecutorService 线程池 = new ScheduledThreadPoolExecutor(5,
            new BasicThreadFactory.Builder().namingPattern("线程池-%d").daemon(true).build());
    /**
     * Plays the audio files produced by the online engine; it is created in 初始化 with this object
     * as its prepared and completion listener.
     */
    public MediaPlayer 播放器;
    /**
     * 起点 and 终点 are hours of the day (0 to 24) that bound the speaking window checked in 是否在有效期内;
     * 反向 inverts that window.
     */
    public int 起点 = 0;
    public int 终点 = 24;
    /**
     * Music stream volume applied while speaking, as used by setStreamVolume; the user's previous
     * volume is kept in 当前音量.
     */
    public int 播放音量 = 5;
    public boolean 开启 = false;
    public boolean 耳机 = false;
    public boolean 本地 = true;
    public boolean 反向 = false;
    public int 发音人 = 14;
    public int 语速 = 0;
    //匹配电话号码的正则表达式
    public String 号码 = "\\d{7,}";
    //匹配网址的正则表达式
    public String 网址 = "[a-zA-Z0-9:.]+/[/\\w\\-_=\\.%\\?\\&\"\\{\\}'\\/]+";
    public List<AppInfo> 应用列表 = new ArrayList<>();
    /**
     * Cleared by the playback thread that takes the player and set again on completion or on a
     * failed setDataSource, so only one clip is in flight.
     */
    boolean 可播放 = true;
    public boolean 半点bb;
    public boolean 整点bb;
    public boolean 时辰bb;
    public boolean 整点bb未来一小时天气预报;
    public boolean 断开充电器试bb剩余电量;
    public boolean 每天第一次断开充电器bb全天天气预报;
    public boolean 连接WiFi时bbWiFi名称;
    //当前日期
    int 当前日期;
    //当前音量
    int 当前音量;
    boolean 替换 = true;
    boolean 未选择应用 = true;
    /**
     * Last text that was let through; a repeat of it is suppressed until 临时定时器 clears it after ten
     * seconds.
     */
    String 临时文本 = "";
    Timer 临时定时器;
    public String 省;
    public String 市;
    public String 区;
    private boolean 已就绪 = false;

    private final BroadcastReceiver 通知接收器 = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The payload is read as a serializable NotificationInfo; texts of one character or
            // less are ignored.
            NotificationInfo 通知信息 = (NotificationInfo) intent.getSerializableExtra("通知");
            if (通知信息 != null) {
                Log.w(TAG, "onReceive: " + 通知信息.toString());
                if (通知信息.提示文本.length() > 1) {
                    // Speaks when the posting app is ticked in 应用列表, or when no list has been
                    // stored at all.
                    if (开启权限(通知信息.包名) || 未选择应用) {
                        语音提示(通知信息.提示文本);
                    }
                }
            }
        }
    };

    /**
     * Returns the 选中 flag of the first entry whose package matches; a package absent from the list
     * returns false, so with a non-empty list unknown apps stay silent.
     */
    boolean 开启权限(String 包名) {
        for (int i = 0; i < 应用列表.size(); i++) {
            if (应用列表.get(i).包名.equals(包名)) {
                return 应用列表.get(i).选中;
            }
        }
        return false;
    }

    private final BroadcastReceiver 系统广播接收器 = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Log.e(TAG, "onReceives: " + action);
            assert action != null;
            switch (action) {
                case Intent.ACTION_POWER_CONNECTED:
                    break;
                case Intent.ACTION_POWER_DISCONNECTED:
                    //断开电源时
                    if (当前日期 != Calendar.getInstance().get(Calendar.DATE)) {
                        当前日期 = Calendar.getInstance().get(Calendar.DATE);
                        //断开充电器bb全天天气预报
                        if (每天第一次断开充电器bb全天天气预报) {
                            // The weather and date are requested on the first disconnect of a day;
                            // the remaining-battery prompt is spoken only on later disconnects
                            // that day.
                            天气预报();
                        }
                        //断开充电器bb日期
                        今日信息();
                    } else {
                        Log.e(TAG, "onReceive: 电源断开");
                        if (断开充电器试bb剩余电量) {
                            语音提示("当前电量" + 当前电量());
                        }
                    }
                    break;
                case Intent.ACTION_TIME_TICK:
                    //整点/半点bb
                    if (Calendar.getInstance().get(Calendar.MINUTE) == 0) {
                        if (整点bb) {
                            语音提示(Calendar.getInstance().get(Calendar.HOUR_OF_DAY) + "点整");
                        }
                        if (时辰bb) {
                            时辰播报();
                        }
                        if (整点bb未来一小时天气预报) {
                            一小时天气预报();
                        }
                    }
                    if (半点bb && Calendar.getInstance().get(Calendar.MINUTE) == 30) {
                        语音提示(Calendar.getInstance().get(Calendar.HOUR_OF_DAY) + "点半");
                        if (时辰bb) {
                            时辰播报();
                        }
                    }
                    break;
            }
            //检查是否已经连接WiFi
            if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(action)) {
                NetworkInfo parcelableExtra = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                WifiInfo wifiInfo = intent.getParcelableExtra(WifiManager.EXTRA_WIFI_INFO);
                String bssid = intent.getStringExtra(WifiManager.EXTRA_BSSID);
                Log.e(TAG, "onReceives: \n" + wifiInfo + "\n" + bssid + "\n");
                // Only a broadcast that carries a WifiInfo extra triggers the SSID announcement.
                if (wifiInfo != null) {
                    if (连接WiFi时bbWiFi名称) {
                        语音提示("已连接wifi" + wifiInfo.getSSID());
                    }
                }
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        //初始化
        ConfigTool.实例().初始化(getApplicationContext());
        ToastUtils.init(this);
        Log.d(TAG, "onCreate: ");
        DownloadConfiguration downloadConfiguration = new DownloadConfiguration.Builder(getApplicationContext())
                .setCacheDir(getExternalCacheDir())
                .setTaskExecutor(线程池)
                .setThreadPriority(Thread.NORM_PRIORITY)
                .setThreadPoolCoreSize(5)
                .build();
        DownloadManager.getInstance(this).init(downloadConfiguration);
        //接收使用通知权限应用发的新通知
        IntentFilter 通知过滤器 = new IntentFilter();
        // Notifications arrive as local broadcasts whose action is this app's own package name.
        通知过滤器.addAction(getPackageName());

        IntentFilter 系统广播过滤器 = new IntentFilter();
        系统广播过滤器.addAction(Intent.ACTION_POWER_CONNECTED);
        系统广播过滤器.addAction(Intent.ACTION_POWER_DISCONNECTED);
        系统广播过滤器.addAction(Intent.ACTION_BATTERY_OKAY);
        系统广播过滤器.addAction(Intent.ACTION_SCREEN_ON);
        系统广播过滤器.addAction(Intent.ACTION_SCREEN_OFF);
        系统广播过滤器.addAction(Intent.ACTION_TIME_TICK);
        系统广播过滤器.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);

        //注册广播接收器
        LocalBroadcastManager.getInstance(this).registerReceiver(通知接收器, 通知过滤器);
        registerReceiver(系统广播接收器, 系统广播过滤器);
        初始化();
    }


    /**
     * Loads every setting from ConfigTool with its default, sets up both speech engines and
     * creates the media player. The local engine's start and done callbacks pause and restore
     * music, mirroring what onPrepared and onCompletion do for the online engine.
     */
    void 初始化() {
        开启 = (Boolean) ConfigTool.实例().读("开启", false);
        耳机 = (Boolean) ConfigTool.实例().读("耳机", false);
        本地 = (Boolean) ConfigTool.实例().读("本地", false);
        播放音量 = (Integer) ConfigTool.实例().读("播放音量", 5);
        语速 = (Integer) ConfigTool.实例().读("语速", 0);
        发音人 = (Integer) ConfigTool.实例().读("发音人", 1);
        // Speaker numbers above 11 fall back to 1.
        发音人 = 发音人 > 11 ? 1 : 发音人;
        起点 = (Integer) ConfigTool.实例().读("起点", 0);
        终点 = (Integer) ConfigTool.实例().读("终点", 24);
        反向 = (Boolean) ConfigTool.实例().读("反向", false);
        断开充电器试bb剩余电量 = (Boolean) ConfigTool.实例().读("断开充电器试bb剩余电量", false);
        连接WiFi时bbWiFi名称 = (Boolean) ConfigTool.实例().读("连接WiFi时bbWiFi名称", false);
        整点bb = (Boolean) ConfigTool.实例().读("整点bb", false);
        半点bb = (Boolean) ConfigTool.实例().读("半点bb", false);
        整点bb未来一小时天气预报 = (Boolean) ConfigTool.实例().读("整点bb未来一小时天气预报", false);
        每天第一次断开充电器bb全天天气预报 = (Boolean) ConfigTool.实例().读("每天第一次断开充电器bb全天天气预报", false);
        时辰bb = (Boolean) ConfigTool.实例().读("时辰bb", false);
        省 = (String) ConfigTool.实例().读("省", "");
        市 = (String) ConfigTool.实例().读("市", "");
        区 = (String) ConfigTool.实例().读("区", "");
        // A stored list means the user has picked apps, so only selected apps are announced. With
        // no stored list (read as the empty default), every notifying app is announced.
        应用列表 = (List<AppInfo>) ConfigTool.实例().读("应用列表", new ArrayList<>());
        BaiduOnlineTts.实例().初始化(getApplicationContext(), this);
        LocalTts.实例().初始化(getApplicationContext(), new LocalTts.Callback() {
            @Override
            public void onStart(String utteranceId) {
                super.onStart(utteranceId);
                暂停后台音乐(true);
            }

            @Override
            public void onDone(String utteranceId) {
                super.onDone(utteranceId);
                暂停后台音乐(false);
            }
        });
        // A missing or empty stored list is replaced by an empty one and turns on 未选择应用, which
        // lets every app's notifications through.
        if (应用列表 == null || 应用列表.isEmpty()) {
            应用列表 = new ArrayList<>();
            Log.e(TAG, "onCreate: " + 应用列表);
            未选择应用 = true;
        } else {
            未选择应用 = false;
        }
        try {
            播放器 = new MediaPlayer();//new一个MediaPlayer对象实例
            //设置播放音频流的类型
            播放器.setAudioStreamType(AudioManager.STREAM_MUSIC);
            播放器.setOnPreparedListener(this);
            播放器.setOnCompletionListener(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Chooses the engine by 本地 and also shows the text as a toast, whichever engine speaks it.
     */
    public void 合成语音(String msg) {
        if (本地) {
            LocalTts.实例().语音合成(msg);
        } else {
            BaiduOnlineTts.实例().语音合成(msg, 语速, 发音人);
        }
        提示(msg);
    }


    /**
     * Digit runs and URLs are replaced before the duplicate check, so the check compares replaced
     * text. For example, 验证码1234567 becomes 验证码一串号码, and the same code arriving again within ten
     * seconds is dropped.
     */
    public void 语音提示(String 文本) {
        if (开启) {
            String s = 文本.replaceAll(号码, "一串号码").replaceAll(网址, "网址");
            if (是否在有效期内() && !是否重复(s)) {
                if (耳机) {
                    if (ToolUtils.是否连接耳机(getApplicationContext())) {
                        合成语音(s);
                    }
                } else {
                    合成语音(s);
                }
            }
        }
    }

    /**
     * Null counts as a duplicate. A new text is remembered and a fresh ten-second timer is
     * started, cancelling the previous one, so each accepted text opens its own ten-second window.
     * The timer runs on its own thread and then clears the remembered text.
     */
    boolean 是否重复(String 文本) {
        if (文本 == null) {
            return true;
        } else if (临时文本.equals(文本)) {
            return true;
        } else {
            临时文本 = 文本;
            if (临时定时器 != null) {
                临时定时器.cancel();
                临时定时器 = null;
            }
            临时定时器 = new Timer();
            临时定时器.schedule(new TimerTask() {
                @Override
                public void run() {
                    临时定时器 = null;
                    临时文本 = "";
                }
            }, 10000);
            return false;
        }
    }
    /**
     * Normal mode allows 起点 <= hour < 终点: with 8 and 22, hour 21 speaks and hour 22 does not.
     * Reverse mode allows the complement: with 7 and 23, hours 23 and 3 speak but 12 does not. The
     * defaults 0 and 24 allow every hour.
     */
    private boolean 是否在有效期内() {
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        if (!反向) {
            return hour >= 起点 && hour < 终点;
        } else {
            return hour < 起点 || hour >= 终点;
        }
    }
    @Override
    public void onCompletion(MediaPlayer mp) {
        Log.e(TAG, "onCompletion");
        暂停后台音乐(false);
        已就绪 = false;
        可播放 = true;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        //准备播放音乐
        已就绪 = true;
        暂停后台音乐(true);
        播放器.start();
        Log.e(TAG, "onPrepared");
        Log.e(TAG, "总长: " + mp.getDuration());
    }

    //播报时设置音量并请求临时音频焦点，结束后恢复原音量并释放焦点
    public boolean 暂停后台音乐(boolean 暂停) {
        boolean b = true;
        AudioManager 音频管理器 = (AudioManager) getSystemService(AUDIO_SERVICE);
        if (暂停) {
            当前音量 = 音频管理器.getStreamVolume(AudioManager.STREAM_MUSIC);
            音频管理器.setStreamVolume(AudioManager.STREAM_MUSIC, 播放音量, 0);
            //获取一定是临时焦点
            int 返回 = 音频管理器.requestAudioFocus(null, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
            b = (返回 == AudioManager.AUDIOFOCUS_REQUEST_GRANTED);
        } else {
            音频管理器.setStreamVolume(AudioManager.STREAM_MUSIC, 当前音量, 0);
            int 返回 = 音频管理器.abandonAudioFocus(null);
            b = (返回 == AudioManager.AUDIOFOCUS_REQUEST_GRANTED);
        }
        return b;
    }

    //region 百度语音合成回调接口
    @Override
    public void 初始化回调(boolean 初始化结果) {
        BaiduOnlineTts.已初始化 = 初始化结果;
        if (!初始化结果) {
            new Thread() {
                @Override
                public void run() {
                    super.run();
                    try {
                        Thread.sleep(5000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    BaiduOnlineTts.实例().初始化(getApplicationContext(), VoiceAssistantApp.this);
                }
            }.start();
        }
    }

    @Override
    public void 语音合成回调(String 地址, boolean 已成功) {
        Log.w(TAG, "语音合成回调: " + 地址 + " = = = " + 已成功);
        //播放合成音频
        if (已成功 && 地址 != null) {
            new Thread() {
                @Override
                public void run() {
                    super.run();
                    // Busy-waits until the previous clip finishes. 可播放 is cleared here, under the
                    // lock so that one thread takes the player, and set back in onCompletion or
                    // when the clip cannot be set, so clips play strictly one at a time.
                    synchronized (VoiceAssistantApp.this) {
                        while (!可播放) {
                            try {
                                Thread.sleep(500);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        可播放 = false;
                    }
                    try {
                        播放器.reset();
                        播放器.setDataSource(地址);  //将文件地址(路径)交给mp
                        播放器.prepareAsync();  //参数传完成，进行异步准备（准备工作在其他线程进行）
                    } catch (IOException e) {
                        e.printStackTrace();
                        可播放 = true;
                    }
                }
            }.start();
        } else {
            //重新初始化
            BaiduOnlineTts.实例().初始化(getApplicationContext(), this);
        }
    }
    //endregion

    //region 天气

    public int 当前电量() {
        // Returns the battery percentage; on versions before Lollipop it stays 0 and the spoken
        // text reads as zero.
        int power = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            BatteryManager mBatteryManager = (BatteryManager) getSystemService(BATTERY_SERVICE);
            power = mBatteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);
        }
        return power;
    }

    /**
     * Builds the text from forecast hours 1 and 2: equal values are spoken once, and differing
     * ones are joined. For example, degrees 20 and 22 give 20到22度., and 20 and 20 give 20度.
     * Network failures and any parsing exception produce no speech.
     */
    public void 一小时天气预报() {
        Network.实例().访问(TencentWeatherApi.查询小时天气地址(省, 市, 区), new Network.Callback() {
            @Override
            public void 成功(Response response) {
                try {
                    WeatherInfo 天气信息 = new Gson().fromJson(response.body().string(), WeatherInfo.class);
                    WeatherInfo.HourlyForecast 当前天气 = 天气信息.getData().getForecastHour().get("1");
                    WeatherInfo.HourlyForecast 下一天气 = 天气信息.getData().getForecastHour().get("2");
                    String 气温 = 当前天气.getDegree().equals(下一天气.getDegree()) ? 当前天气.getDegree() + "度" : 当前天气.getDegree() + "到" + 下一天气.getDegree() + "度.";
                    String 天气 = 当前天气.getWeather().equals(下一天气.getWeather()) ? 当前天气.getWeather() : 当前天气.getWeather() + "转" + 下一天气.getWeather();
                    String 风 = 当前天气.getWindDirction().equals(下一天气.getWindDirction()) ? 当前天气.getWindDirction() : 当前天气.getWindDirction() + "转" + 下一天气.getWindDirction();
                    String 风力 = 当前天气.getWindPower().equals(下一天气.getWindPower()) ? 当前天气.getWindPower() + "级" : 当前天气.getWindPower() + "到" + 下一天气.getWindPower() + "级";
                    String 小时天气预报 = "未来一小时 天气," + 天气 + "!气温" + 气温 + 风 + 风力;
                    语音提示(小时天气预报);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void 失败(IOException exception) {
            }
        });
    }

    /**
     * Speaks day 1 of the daily forecast, then goes through the declared fields of the index
     * object by reflection. Each field whose type name contains Index, and whose field name is
     * stored as a true setting in ConfigTool, has its detail spoken.
     */
    public void 天气预报() {
        Network.实例().访问(TencentWeatherApi.查询天气地址(省, 市, 区), new Network.Callback() {
            @Override
            public void 成功(Response response) {
                try {
                    WeatherInfo 天气信息 = new Gson().fromJson(response.body().string(), WeatherInfo.class);
                    语音提示("今天天气," + 天气信息.getData().getForecastDay().get("1").getDayWeather() + "!气温"
                            + 天气信息.getData().getForecastDay().get("1").getMinDegree() + "到" + 天气信息.getData().getForecastDay().get("1").getMaxDegree() + "度"
                            + 天气信息.getData().getForecastDay().get("1").getDayWindDirection() + 天气信息.getData().getForecastDay().get("1").getDayWindPower() + "级");
                    Field[] field = 天气信息.getData().getIndex().getClass().getDeclaredFields();
                    for (Field value : field) {
                        String name = value.getName();
                        if (value.getGenericType().toString().contains("Index") && (boolean) ConfigTool.实例().读(name, false)) {
                            语音提示(((WeatherInfo.Index) value.get(天气信息.getData().getIndex())).getDetail());
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void 失败(IOException exception) {
            }
        });
    }
    //endregion

    //时辰播报
    public void 时辰播报() {
        try {
            PerpetualCalendar 万年历 = new PerpetualCalendar(new TimeBean(省, 市, new Date()));
            // Replaces 更 with 耕 and 0刻 with 已到 in the watch text before it is spoken.
            语音提示(万年历.时辰().replaceAll("更", "耕").replaceAll("0刻", "已到"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void 今日信息() {
        try {
            PerpetualCalendar 年历 = new PerpetualCalendar(new TimeBean(省, 市, new Date()));
            // The calendar reports 无 when there is no festival, and in that case the festival
            // sentence is omitted.
            boolean 有节日 = !年历.节日().equals("无");
            语音提示("今天是" + 年历.日期() + 年历.星期() + ".农历" + 年历.农历月() + 年历.农历日() + (有节日 ? ".今天是:" + 年历.节日() : ""));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    void 提示(String 文本) {
        // Callers include network callbacks and broadcast handlers, so the toast is always posted
        // to the main looper, where a Toast can be shown.
        new Handler(Looper.getMainLooper()).post(() -> {
            Toast toast = Toast.makeText(getApplicationContext(), 文本, Toast.LENGTH_LONG);
            toast.setGravity(Gravity.TOP, 0, 0);
            toast.show();
        });
    }
}
