/*
 * Shows the device clock beside estimated clocks of several remote servers, and can mirror one of
 * them in a floating overlay window. onCreate wires the buttons, calls refreshOffsets, then starts
 * a 10 ms timer. refreshOffsets sends one asynchronous request per endpoint, and each callback
 * turns the server timestamp plus the round-trip time into an offset stored in timeOffsets. The
 * timer reads those offsets on the UI thread and writes "now minus offset" into each label, and
 * into the overlay text selected by shopType. openFloatWindow builds the overlay on demand and
 * inflates timeText, which is the only view the size slider and the color picker change.
 */
package xyz.belroza;

import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatSeekBar;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.hjq.toast.ToastUtils;

import org.jetbrains.annotations.NotNull;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import top.defaults.colorpicker.ColorPickerPopup;

import xyz.lorlavio.znzs.floatwindow.floatwindow.FloatWindow;
import xyz.lorlavio.znzs.floatwindow.floatwindow.PermissionListener;
import xyz.lorlavio.znzs.floatwindow.floatwindow.ViewStateListener;
import xyz.lorlavio.znzs.floatwindow.permission.FloatWindowManager;

public class TimeDiffActivity extends AppCompatActivity {

    /**
     * Log tag for every Log call in this activity.
     */
    String TAG = "时间差";
    View floatView;
    /**
     * Used only inside the timer's runOnUiThread block, so this single SimpleDateFormat is never
     * shared across threads. It formats in the device's default time zone with millisecond
     * precision.
     */
    SimpleDateFormat dateFormat = new SimpleDateFormat("MM月dd日 HH:mm:ss.SSS");
    /**
     * Static, so a new onCreate replaces the reference; onDestroy, which runs before a recreated
     * screen's onCreate, cancels it.
     */
    static Timer timer;

    /**
     * timeText stays null until initFloatWindow inflates the overlay, so every writer (timer,
     * slider, color observer) checks it for null first.
     */
    TextView timeText, timeLabel;
    /**
     * Per-key offset in ms: device clock minus the estimated server clock. A positive value means
     * the device runs ahead. A key is absent until its request succeeds.
     */
    Map<String, Long> timeOffsets;
    /**
     * Chooses which offset the overlay shows. The initial "" matches no switch case, so the
     * overlay text is not updated until a button sets a key.
     */
    String shopType = "";
    /**
     * Set after the overlay is built and cleared by the state listener's onDismiss.
     */
    boolean floatWindowOpened = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sjc);
        // Slider progress is passed directly as the text size in sp, so progress 30 gives 30 sp
        // and 0 gives an invisible size. It only affects the current overlay view: before one
        // exists the change is dropped, and a newly inflated overlay starts again at the layout's
        // size.
        this.<AppCompatSeekBar>findViewById(R.id.字体大小).setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (timeText != null) {
                    timeText.setTextSize(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        // Each click builds a new popup that starts at black, whatever the current text color is.
        // The chosen color reaches timeText through TextColorObserver.
        findViewById(R.id.设置颜色).setOnClickListener(v -> {
            new ColorPickerPopup.Builder(this)
                    .initialColor(Color.BLACK) // Set initial color
                    .enableBrightness(true) // Enable brightness slider or not
                    .enableAlpha(true) // Enable alpha slider or not
                    .okTitle("选择")
                    .cancelTitle("取消")
                    .showIndicator(true)
                    .showValue(true)
                    .build()
                    .show(v, new TextColorObserver(this));
        });
        findViewById(R.id.关闭弹窗).setOnClickListener(v -> {
            closeFloatWindow();
        });
        // Created before refreshOffsets and the timer start, because both touch the map and would
        // otherwise find it null.
        timeOffsets = new ConcurrentHashMap<>();
        // Every overlay button follows this pattern. openFloatWindow builds a window only when
        // none exists, so a second button just retargets the existing overlay by changing
        // shopType. shopType is assigned even when permission is missing and no window opens.
        findViewById(R.id.本机弹窗).setOnClickListener(v -> {
            openFloatWindow();
            shopType = "本机";
        });
        findViewById(R.id.京东弹窗).setOnClickListener(v -> {
            openFloatWindow();
            shopType = "京东";
        });
        findViewById(R.id.淘宝弹窗).setOnClickListener(v -> {
            openFloatWindow();
            shopType = "淘宝";
        });
        findViewById(R.id.多多弹窗).setOnClickListener(v -> {
            openFloatWindow();
            shopType = "拼多多";
        });
        findViewById(R.id.苏宁弹窗).setOnClickListener(v -> {
            openFloatWindow();
            shopType = "苏宁";
        });
        findViewById(R.id.国美弹窗).setOnClickListener(v -> {
            openFloatWindow();
            shopType = "国美";
        });
        findViewById(R.id.小米弹窗).setOnClickListener(v -> {
            openFloatWindow();
            shopType = "小米";
        });
        findViewById(R.id.华为弹窗).setOnClickListener(v -> {
            openFloatWindow();
            shopType = "华为";
        });

        // Offsets are measured once here, on each creation of the screen. They are not refreshed
        // later, so any drift after that point is not corrected.
        refreshOffsets();

        // The task runs on the Timer's own thread every 10 ms and only posts work to the UI
        // thread, because views may only be touched there.
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(() -> {
                    // Each label is written only once its key is in the map. Until then it keeps
                    // the text from the layout. Worked example: an offset of 50 ms and a device
                    // time of 2000 ms displays 1950 ms.
                    if (timeOffsets.get("京东") != null)
                        ((TextView) findViewById(R.id.京东)).setText(dateFormat.format(new Date(System.currentTimeMillis() - timeOffsets.get("京东"))));
                    if (timeOffsets.get("淘宝") != null)
                        ((TextView) findViewById(R.id.淘宝)).setText(dateFormat.format(new Date(System.currentTimeMillis() - timeOffsets.get("淘宝"))));
                    if (timeOffsets.get("拼多多") != null)
                        ((TextView) findViewById(R.id.多多)).setText(dateFormat.format(new Date(System.currentTimeMillis() - timeOffsets.get("拼多多"))));
                    if (timeOffsets.get("小米") != null)
                        ((TextView) findViewById(R.id.小米)).setText(dateFormat.format(new Date(System.currentTimeMillis() - timeOffsets.get("小米"))));
                    if (timeOffsets.get("苏宁") != null)
                        ((TextView) findViewById(R.id.苏宁)).setText(dateFormat.format(new Date(System.currentTimeMillis() - timeOffsets.get("苏宁"))));
                    if (timeOffsets.get("华为") != null)
                        ((TextView) findViewById(R.id.华为)).setText(dateFormat.format(new Date(System.currentTimeMillis()-timeOffsets.get("华为"))));
                    if (timeOffsets.get("国美")!=null)
                        ((TextView) findViewById(R.id.国美)).setText(dateFormat.format(new Date(System.currentTimeMillis()-timeOffsets.get("国美"))));
                    ((TextView) findViewById(R.id.本机)).setText(dateFormat.format(new Date(System.currentTimeMillis())));
                    // Mirrors the selected key into the overlay. The "本机" case shows the raw
                    // device clock. Any other case stays blank until both the overlay and that
                    // key's offset exist.
                    switch (shopType) {
                        case "本机":
                            if (timeText != null)
                                timeText.setText(dateFormat.format(new Date(System.currentTimeMillis())));
                            break;
                        case "京东":
                            if (timeText != null && timeOffsets.get("京东") != null)
                                timeText.setText(dateFormat.format(new Date(System.currentTimeMillis() - timeOffsets.get("京东"))));
                            break;
                        case "淘宝":
                            if (timeText != null && timeOffsets.get("淘宝") != null)
                                timeText.setText(dateFormat.format(new Date(System.currentTimeMillis() - timeOffsets.get("淘宝"))));
                            break;
                        case "拼多多":
                            if (timeText != null && timeOffsets.get("拼多多") != null)
                                timeText.setText(dateFormat.format(new Date(System.currentTimeMillis() - timeOffsets.get("拼多多"))));
                            break;
                        case "小米":
                            if (timeText != null && timeOffsets.get("小米") != null)
                                timeText.setText(dateFormat.format(new Date(System.currentTimeMillis() - timeOffsets.get("小米"))));
                            break;
                        case "苏宁":
                            if (timeText != null && timeOffsets.get("苏宁") != null)
                                timeText.setText(dateFormat.format(new Date(System.currentTimeMillis() - timeOffsets.get("苏宁"))));
                            break;
                        case "华为":
                            if (timeText != null && timeOffsets.get("华为") != null)
                                timeText.setText(dateFormat.format(new Date(System.currentTimeMillis()-timeOffsets.get("华为"))));
                            break;
                        case "国美":
                            if (timeText != null && timeOffsets.get("国美") != null)
                                timeText.setText(dateFormat.format(new Date(System.currentTimeMillis()-timeOffsets.get("国美"))));
                            break;
                    }
                });
            }
        }, 0, 10);

    }

    /**
     * Sends all requests in parallel on separate OkHttpClient instances; callbacks arrive later on
     * OkHttp threads in any order. The empty onFailure bodies and the catch blocks both leave a
     * key absent, so its label simply never updates.
     */
    void refreshOffsets() {
        new OkHttpClient.Builder().build().newCall(new Request.Builder().url("https://api.m.jd.com/client.action?functionId=queryMaterialProducts&client=wh5").
                build()).enqueue(new Callback() {
            @Override
            public void onFailure(@NotNull Call call, @NotNull IOException e) {

            }

            @Override
            public void onResponse(@NotNull Call call, @NotNull Response response) {
                try {
                    // A body that is not a JSON object, or that lacks the expected field, throws.
                    // The catch below absorbs this and no offset is stored.
                    JsonObject jsonObject = (JsonObject) new JsonParser().parse(response.body().string());

                    // Round-trip time, taken from OkHttp's send and receive timestamps for this
                    // call.
                    long 访问时间 = response.receivedResponseAtMillis() - response.sentRequestAtMillis();
                    // Adds the full round-trip time to the server's millisecond timestamp.
                    // Example: the server reports 900, the round trip is 50, the estimate is 950;
                    // if the device then reads 1000, the offset is 50.
                    long 京东时间 = Long.parseLong(jsonObject.get("currentTime2").getAsString()) + 访问时间;
                    timeOffsets.put("京东", System.currentTimeMillis() - 京东时间);
                    // Logs the round trip, the estimated server time, the device time and the
                    // resulting offset.
                    Log.e(TAG, "京东时间: " + 访问时间 + "--" + 京东时间+"--"+System.currentTimeMillis()+"--"+(System.currentTimeMillis()-京东时间));


                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        new OkHttpClient.Builder().build().newCall(new Request.Builder().url("http://api.m.taobao.com/rest/api3.do?api=mtop.common.getTimestamp").
                build()).enqueue(new Callback() {
            @Override
            public void onFailure(@NotNull Call call, @NotNull IOException e) {

            }

            @Override
            public void onResponse(@NotNull Call call, @NotNull Response response) {
                try {
                    // Same parsing scheme as above, but the timestamp sits inside a nested "data"
                    // object.
                    JsonObject jsonObject = (JsonObject) JsonParser.parseString(response.body().string());
                    long 访问时间 = response.receivedResponseAtMillis() - response.sentRequestAtMillis();
                    long 服务器时间 = Long.parseLong(jsonObject.get("data").getAsJsonObject().get("t").getAsString()) + 访问时间;

                    // Callbacks run on OkHttp's threads while the timer reads the map on the UI
                    // thread, so the map is a ConcurrentHashMap.
                    timeOffsets.put("淘宝", System.currentTimeMillis() - 服务器时间);

                    Log.e(TAG, "淘宝时间: " + 访问时间 + "--" + 服务器时间+"--"+System.currentTimeMillis()+"--"+(System.currentTimeMillis()-服务器时间));


                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        new OkHttpClient.Builder().build().newCall(new Request.Builder().url("http://quan.suning.com/getSysTime.do").
                build()).enqueue(new Callback() {
            @Override
            public void onFailure(@NotNull Call call, @NotNull IOException e) {

            }

            @Override
            public void onResponse(@NotNull Call call, @NotNull Response response) {
                try {
                    JsonObject jsonObject = (JsonObject) new JsonParser().parse(response.body().string());

                    long 访问时间 = response.receivedResponseAtMillis() - response.sentRequestAtMillis();
                    // The server returns a formatted date string rather than epoch ms, so
                    // timeToStamp converts it. If parsing fails, timeToStamp returns the device's
                    // current time, and the stored offset comes out as roughly minus the
                    // round-trip time instead of an exception.
                    long 服务器时间 = timeToStamp(jsonObject.get("sysTime2").getAsString()) + 访问时间;

                    timeOffsets.put("苏宁", System.currentTimeMillis() - 服务器时间);
                    Log.e(TAG, "苏宁时间: " + 访问时间 + "--" + 服务器时间+"--"+System.currentTimeMillis()+"--"+(System.currentTimeMillis()-服务器时间));


                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        new OkHttpClient.Builder().build().newCall(new Request.Builder().url("http://api.pinduoduo.com/api/server/_stm").
                build()).enqueue(new Callback() {
            @Override
            public void onFailure(@NotNull Call call, @NotNull IOException e) {

            }

            @Override
            public void onResponse(@NotNull Call call, @NotNull Response response) {
                try {
                    JsonObject jsonObject = (JsonObject) new JsonParser().parse(response.body().string());

                    long 访问时间 = response.receivedResponseAtMillis() - response.sentRequestAtMillis();
                    // The field is read as a string and parsed, so a non-numeric value throws and
                    // is swallowed by the catch.
                    long 服务器时间 = Long.parseLong(jsonObject.get("server_time").getAsString()) + 访问时间;
                    timeOffsets.put("拼多多", System.currentTimeMillis() - 服务器时间);
                    Log.e(TAG, "拼多多时间: " + 访问时间 + "--" + 服务器时间+"--"+System.currentTimeMillis()+"--"+(System.currentTimeMillis()-服务器时间));


                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        new OkHttpClient.Builder().build().newCall(new Request.Builder().url("https://mbuy.vmall.com/getSkuRushbuyInfo.json").
                build()).enqueue(new Callback() {
            @Override
            public void onFailure(@NotNull Call call, @NotNull IOException e) {

            }

            @Override
            public void onResponse(@NotNull Call call, @NotNull Response response) {
                try {
                    JsonObject jsonObject = (JsonObject) new JsonParser().parse(response.body().string());

                    long 访问时间 = response.receivedResponseAtMillis() - response.sentRequestAtMillis();
                    long 服务器时间 = Long.parseLong(jsonObject.get("currentTime").getAsString()) + 访问时间;

                    timeOffsets.put("华为", System.currentTimeMillis() - 服务器时间);

                    Log.e(TAG, "华为商城时间: " + 访问时间 + "--" + 服务器时间+"--"+System.currentTimeMillis()+"--"+(System.currentTimeMillis()-服务器时间));


                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        new OkHttpClient.Builder().build().newCall(new Request.Builder().url("https://im-platform.gome.com.cn/im-platform/system/serverTime.json?appId=gomeplus_pro").
                build()).enqueue(new Callback() {
            @Override
            public void onFailure(@NotNull Call call, @NotNull IOException e) {

            }

            @Override
            public void onResponse(@NotNull Call call, @NotNull Response response) {
                try {
                    JsonObject jsonObject = (JsonObject) new JsonParser().parse(response.body().string());

                    long 访问时间 = response.receivedResponseAtMillis() - response.sentRequestAtMillis();
                    // The nested "data.time" value is expected to be epoch milliseconds, since it
                    // is used unchanged.
                    long 服务器时间 = Long.parseLong(jsonObject.get("data").getAsJsonObject().get("time").getAsString()) + 访问时间;

                    timeOffsets.put("国美", System.currentTimeMillis() - 服务器时间);
                    Log.e(TAG, "国美时间: " + 访问时间 + "--" + 服务器时间+"--"+System.currentTimeMillis()+"--"+(System.currentTimeMillis()-服务器时间));


                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        new OkHttpClient.Builder().build().newCall(new Request.Builder().url("https://tptm.hd.mi.com/gettimestamp").
                build()).enqueue(new Callback() {
            @Override
            public void onFailure(@NotNull Call call, @NotNull IOException e) {

            }

            @Override
            public void onResponse(@NotNull Call call, @NotNull Response response) {
                try {
                    long 访问时间 = response.receivedResponseAtMillis() - response.sentRequestAtMillis();
                    // This body is not parsed as JSON. The text after the first "=" is taken and
                    // "000" is appended, turning seconds into milliseconds (a body "t=12" gives
                    // 12000). A body without "=" throws and is caught.
                    long 服务器时间 = Long.parseLong(response.body().string().split("=")[1]+"000") + 访问时间;

                    timeOffsets.put("小米", System.currentTimeMillis() - 服务器时间);

                    Log.e(TAG, "小米有品时间: " + 访问时间 + "--" + 服务器时间+"--"+System.currentTimeMillis()+"--"+(System.currentTimeMillis()-服务器时间));


                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        new OkHttpClient.Builder().build().newCall(new Request.Builder().url("https://m.poizon.com/client/cold").
                build()).enqueue(new Callback() {
            @Override
            public void onFailure(@NotNull Call call, @NotNull IOException e) {

            }

            @Override
            public void onResponse(@NotNull Call call, @NotNull Response response) {
                try {
                    JsonObject jsonObject = (JsonObject) new JsonParser().parse(response.body().string());

                    long 访问时间 = response.receivedResponseAtMillis() - response.sentRequestAtMillis();
                    // The offset is stored under its own key, like every other callback.
                    long 服务器时间 = Long.parseLong(jsonObject.get("data").getAsJsonObject().get("timestamp").getAsString()) + 访问时间;

                    timeOffsets.put("得物", System.currentTimeMillis() - 服务器时间);

                    Log.e(TAG, "得物时间: " + 访问时间 + "--" + 服务器时间+"--"+System.currentTimeMillis()+"--"+(System.currentTimeMillis()-服务器时间));


                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        new OkHttpClient.Builder().build().newCall(new Request.Builder().url("https://time.is/t/?zh.0.347.2464.0p.480.43d.1574683214663.1594044507830.").
                build()).enqueue(new Callback() {
            @Override
            public void onFailure(@NotNull Call call, @NotNull IOException e) {

            }

            @Override
            public void onResponse(@NotNull Call call, @NotNull Response response) {
                try {
                    long 访问时间 = response.receivedResponseAtMillis() - response.sentRequestAtMillis();
                    // Uses the first 13 characters of the body as epoch milliseconds. A shorter or
                    // non-numeric body throws and is caught.
                    long 服务器时间 = Long.parseLong(response.body().string().substring(0,13)) + 访问时间;

                    timeOffsets.put("北京", System.currentTimeMillis() - 服务器时间);

                    Log.e(TAG, "北京时间: " + 访问时间 + "--" + 服务器时间+"--"+System.currentTimeMillis()+"--"+(System.currentTimeMillis()-服务器时间));


                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Parses "yyyy-MM-dd HH:mm:ss" in the default time zone, with a fresh formatter on each call
     * because it runs on OkHttp threads. If parsing fails, it returns the time at which the call
     * started, not an error.
     */
    public long timeToStamp(String time) {
        Date d = new Date();
        try {
            SimpleDateFormat sf = new SimpleDateFormat(
                    "yyyy-MM-dd HH:mm:ss");

            d = sf.parse(time);

        } catch (ParseException e) {
            e.printStackTrace();
        }
        return d.getTime();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        timer.cancel();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    /**
     * If overlay permission is already granted, it only shows a toast. Otherwise it hands the
     * permission request to FloatWindowManager.
     */
    public void applyPermission() {
        if (FloatWindowManager.getInstance().checkPermission(getApplicationContext())) {
            ToastUtils.show("已开启权限");
        } else {
            FloatWindowManager.getInstance().applyPermission(this);
        }
    }

    /**
     * Expects floatView to already carry WindowManager.LayoutParams, as the cast requires, which
     * is why openFloatWindow calls it only after show(). It adds the flags to those params in
     * place.
     */
    void setFullScreen() {
        WindowManager.LayoutParams lp = (WindowManager.LayoutParams) floatView.getLayoutParams();
        // window flags for a full-width overlay that does not take focus
        lp.flags |= (WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_SPLIT_TOUCH | WindowManager.LayoutParams.FLAG_DITHER
                | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        // Moves the overlay down by the status-bar height so it sits just below the status bar.
        FloatWindow.get().updateY(getStatusBarHeight());
    }

    public int getStatusBarHeight() {
        Resources resources = this.getResources();
        // Looks up the system dimension by name. If it is not found, the identifier is 0 and
        // getDimensionPixelSize throws Resources.NotFoundException.
        int identifier = resources.getIdentifier("status_bar_height", "dimen", "android");
        return resources.getDimensionPixelSize(identifier);//获取状态栏高度
    }

    public void hideFloatWindow() {
        // FloatWindow.get() is null when no overlay has been built, so the show and hide calls are
        // skipped in that case.
        if (FloatWindow.get() != null) {
            FloatWindow.get().hide();
        }
    }

    public void showFloatWindow() {
        if (FloatWindow.get() != null) {
            FloatWindow.get().show();
        }
    }

    /**
     * Permission result callbacks passed to the overlay builder. Both are empty, so neither
     * outcome triggers any action here.
     */
    private PermissionListener mPermissionListener = new PermissionListener() {
        @Override
        public void onSuccess() {

        }

        @Override
        public void onFail() {

        }
    };
    private ViewStateListener mStateListener = new ViewStateListener() {
        @Override
        public void onPositionUpdate(int x, int y) {


        }

        @Override
        public void onShow() {
            Log.d(TAG, "onShow: ");
        }

        @Override
        public void onHide() {
            Log.d(TAG, "onHide: ");
        }

        @Override
        public void onDismiss() {
            // Keeps the open flag in sync when the overlay is dismissed by the library.
            floatWindowOpened = false;
        }

        @Override
        public void onMoveAnimStart() {
            Log.d(TAG, "onMoveAnimStart: ");
        }

        @Override
        public void onMoveAnimEnd() {
            Log.d(TAG, "onMoveAnimEnd: ");
        }

        @Override
        public void onBackToDesktop() {
            Log.d(TAG, "onBackToDesktop: ");
        }
    };

    /**
     * Destroys the overlay if one exists. openFloatWindow builds a new one only when
     * FloatWindow.get() returns null.
     */
    private void closeFloatWindow() {
        if (FloatWindow.get() != null)
            FloatWindow.destroy();
    }

    void initFloatWindow() {
        // Inflates the overlay with the application context, since the window can outlive this
        // activity. It rebinds timeText, so later size and color changes go to the new view.
        floatView = View.inflate(getApplicationContext(), R.layout.xfc, null);
        timeText = floatView.findViewById(R.id.time);

    }

    public void openFloatWindow() {
        if (FloatWindowManager.getInstance().checkPermission(getApplicationContext())) {
            // Builds only when no overlay exists. Calls made while one is open leave it unchanged.
            if (FloatWindow.get() == null) {
                initFloatWindow();
                FloatWindow
                        .with(getApplicationContext())
                        .setView(floatView)
                        .setWidth(0, 1f)
                        .setX(0, 0f)
                        .setMoveType(1, 0, 0)
                        .setViewStateListener(mStateListener)
                        .setPermissionListener(mPermissionListener)
                        .setDesktopShow(true)
                        .build();
                // Order matters here: show() comes before setFullScreen so the view has window
                // layout params to modify, and the flag is set last.
                FloatWindow.get().show();
                setFullScreen();
                floatWindowOpened = true;
            }
        } else {
            // Without permission, no overlay is built. The caller still sets shopType, which takes
            // effect once an overlay is opened later.
            applyPermission();
        }
    }
}
