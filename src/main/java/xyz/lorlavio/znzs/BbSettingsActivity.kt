/*
 * Lets the user toggle announcement settings and pick the region and weather indices used for
 * forecasts. Each switch starts from the matching flag on the application object 主程序实例. Each
 * change is written through 配置工具 and copied back to that flag, and turning a switch on triggers a
 * sample call on 主程序实例 right away. The region lives on 主程序实例 as 省, 市 and 区: 定位 fills it from an IP
 * location lookup, 更新地区 copies it into the three text fields, and the test button reads the fields
 * back, runs a forecast and saves them. The weather index checkboxes use their own label text as
 * their config key.
 */
package xyz.lorlavio.znzs

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.GridLayout

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.SwitchCompat
import androidx.core.view.children

import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser

import java.io.IOException

import okhttp3.Response

import xyz.belroza.R
import xyz.belroza.VoiceAssistantApp as 主程序
import xyz.lorlavio.znzs.http.Network as 网络
import xyz.lorlavio.znzs.util.ConfigTool as 配置工具
import xyz.lorlavio.znzs.util.TencentWeatherApi as 腾讯天气接口
import xyz.lorlavio.znzs.util.WeatherInfo as 天气信息

class BbSettingsActivity : AppCompatActivity() {


    lateinit var 主程序实例: 主程序
    var TAG = "BB机设置"
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This must be assigned before any listener or 更新地区 runs, since all of them read this
        // lateinit field; the cast assumes the application class is 主程序.
        主程序实例 = application as 主程序
        setContentView(R.layout.bbji)
        // Each switch gets its stored state before its listener is attached below, so restoring
        // the state neither writes config nor plays a sample.
        var 断开充电器试bb剩余电量: SwitchCompat = findViewById(R.id.断开充电器试bb剩余电量)
        断开充电器试bb剩余电量.isChecked = 主程序实例.断开充电器试bb剩余电量
        var 连接WiFi时bbWiFi名称: SwitchCompat = findViewById(R.id.连接WiFi时bbWiFi名称)
        连接WiFi时bbWiFi名称.isChecked = 主程序实例.连接WiFi时bbWiFi名称
        var 整点bb: SwitchCompat = findViewById(R.id.整点bb)
        整点bb.isChecked = 主程序实例.整点bb
        var 半点bb: SwitchCompat = findViewById(R.id.半点bb)
        半点bb.isChecked = 主程序实例.半点bb
        var 整点bb未来一小时天气预报: SwitchCompat = findViewById(R.id.整点bb未来一小时天气预报)
        整点bb未来一小时天气预报.isChecked = 主程序实例.整点bb未来一小时天气预报
        var 每天第一次断开充电器bb全天天气预报: SwitchCompat = findViewById(R.id.每天第一次断开充电器bb全天天气预报)
        每天第一次断开充电器bb全天天气预报.isChecked = 主程序实例.每天第一次断开充电器bb全天天气预报
        var 时辰bb: SwitchCompat = findViewById(R.id.时辰bb)
        时辰bb.isChecked = 主程序实例.时辰bb
        断开充电器试bb剩余电量.setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {
            override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
                // Each switch persists to config and mirrors the flag on 主程序实例; turning it on plays
                // a sample announcement right away.
                配置工具.实例().写("断开充电器试bb剩余电量", isChecked)
                主程序实例.断开充电器试bb剩余电量 = isChecked
                if (isChecked) {
                    主程序实例.合成语音("当前剩余电量50")
                }
            }
        }
        )
        连接WiFi时bbWiFi名称.setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {
            override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
                配置工具.实例().写("连接WiFi时bbWiFi名称", isChecked)
                主程序实例.连接WiFi时bbWiFi名称 = isChecked
                if (isChecked) {
                    主程序实例.合成语音("已连接WiFi \u5693\u5693\u5693")
                }
            }
        }
        )
        整点bb.setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {
            override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
                配置工具.实例().写("整点bb", isChecked)
                主程序实例.整点bb = isChecked
                if (isChecked) {
                    主程序实例.合成语音("15点整")
                }
            }
        }
        )
        半点bb.setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {
            override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
                配置工具.实例().写("半点bb", isChecked)
                主程序实例.半点bb = isChecked
                if (isChecked) {
                    主程序实例.合成语音("16点半")
                }
            }
        }
        )
        // From here on, the switches call routines on 主程序实例 (一小时天气预报, 天气预报, 时辰播报) instead of
        // speaking a fixed sample text.
        整点bb未来一小时天气预报.setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {
            override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
                配置工具.实例().写("整点bb未来一小时天气预报", isChecked)
                主程序实例.整点bb未来一小时天气预报 = isChecked
                if (isChecked) {
                    主程序实例.一小时天气预报()
                }
            }
        }
        )
        每天第一次断开充电器bb全天天气预报.setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {
            override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
                配置工具.实例().写("每天第一次断开充电器bb全天天气预报", isChecked)
                主程序实例.每天第一次断开充电器bb全天天气预报 = isChecked
                if (isChecked) {
                    主程序实例.天气预报()
                }
            }
        }
        )

        时辰bb.setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {
            override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
                配置工具.实例().写("时辰bb", isChecked)
                主程序实例.时辰bb = isChecked
                if (isChecked) {
                    主程序实例.时辰播报()
                }
            }
        }
        )
        // Fills the region fields before the user can edit them; the fields are read back only
        // when the 测试天气 button is pressed.
        更新地区()
        var 天气指数: GridLayout = findViewById(R.id.天气指数)
        // Every child of the grid is treated as a CheckBox whose label text is its config key,
        // unchecked when nothing is stored; as with the switches, the state is restored before the
        // listener is attached, so restoring writes nothing.
        天气指数.children.forEach {
            var c = it as CheckBox
            c.isChecked = 配置工具.实例().读(c.text.toString(), false) as Boolean
            c.setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {
                override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
                    配置工具.实例().写(c.text.toString(), isChecked)
                }
            }
            )
        }
        findViewById<Button>(R.id.定位).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                定位()
            }
        }
        )
        findViewById<Button>(R.id.测试天气).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // The edited region fields go to 主程序实例 before the forecast call, and are saved
                // under the keys 省, 市 and 区.
                主程序实例.省 = findViewById<EditText>(R.id.省).getText().toString()
                主程序实例.市 = findViewById<EditText>(R.id.市).getText().toString()
                主程序实例.区 = findViewById<EditText>(R.id.区).getText().toString()
                主程序实例.天气预报()
                配置工具.实例().写("省", 主程序实例.省)
                配置工具.实例().写("市", 主程序实例.市)
                配置工具.实例().写("区", 主程序实例.区)
            }
        }
        )
    }

    /**
     * Fetches the hourly forecast for the region on 主程序实例 and speaks a one-hour summary built from
     * entries "1" and "2" of forecastHour.
     */
    private fun 测试天气() {
        网络.实例().访问(腾讯天气接口.查询小时天气地址(主程序实例.省, 主程序实例.市, 主程序实例.区), object : 网络.Callback {
            override fun 成功(response: Response) {
                try {
                    var 天气信息: 天气信息 = Gson().fromJson(response.body?.string(), 天气信息::class.java)
                    var 当前天气 = 天气信息.data.forecastHour.get("1")
                    var 下一天气 = 天气信息.data.forecastHour.get("2")
                    // Each part shows one value when both hours agree, and a range or a "转" change
                    // otherwise; for degrees 20 and 22, weather 晴 and 晴, and wind power 3 and 3,
                    // the parts are "20到22度.", "晴" and "3级". A missing hour entry makes the !!
                    // throw, and the catch then only prints the trace, so nothing is spoken.
                    var 气温 = if (当前天气!!.degree == 下一天气!!.degree) "" + 当前天气.degree + "度" else "" + 当前天气.degree + "到" + 下一天气.degree + "度."
                    var 天气 = if (当前天气.weather == 下一天气.weather) 当前天气.weather else 当前天气.weather + "转" + 下一天气.weather
                    var 风 = if (当前天气.windDirction == 下一天气.windDirction) 当前天气.windDirction else 当前天气.windDirction + "转" + 下一天气.windDirction
                    var 风力 = if (当前天气.windPower == 下一天气.windPower) "" + 当前天气.windPower + "级" else "" + 当前天气.windPower + "到" + 下一天气.windPower + "级"
                    var 说 = "未来一小时 天气," + 天气 + "!气温" + 气温 + 风 + 风力
                    主程序实例.合成语音(说)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            override fun 失败(exception: IOException) {

            }
        })
    }

    fun 定位() {
        // Looks up the region for the requesting IP through the map location service and copies
        // province, city and district onto 主程序实例; unlike the test button, it does not save them to
        // config.
        网络.实例().访问("https://apis.map.qq.com/ws/location/v1/ip?key=YOUR_TENCENT_MAP_KEY", object : 网络.Callback {
            override fun 成功(response: Response) {
                try {
                    var str = response.body?.string()
                    var jsonElement: JsonElement = JsonParser.parseString(str)
                    // A response that is not a JSON object is ignored. A missing result, ad_info
                    // or name field throws, and the catch only prints it, so fields assigned
                    // before the failure keep their new values.
                    if (jsonElement.isJsonObject) {
                        val jsonObject: JsonObject = jsonElement.asJsonObject

                        // Access the "result" object
                        val resultObject: JsonObject = jsonObject.get("result").asJsonObject

                        // Access the "ad_info" object
                        val adInfoObject: JsonObject = resultObject.get("ad_info").asJsonObject
                        // replace removes every occurrence of the character, not only a suffix:
                        // "广东省" becomes "广东" and "深圳市" becomes "深圳", while the district is kept as
                        // returned.
                        var 省 = adInfoObject.get("province").asString.replace("省", "")
                        主程序实例.省 = 省
                        var 市 = adInfoObject.get("city").asString.replace("市", "")
                        主程序实例.市 = 市
                        var 区 = adInfoObject.get("district").asString
                        主程序实例.区 = 区
                        更新地区()
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            override fun 失败(exception: IOException) {

            }
        })
    }

    /**
     * Copies the region held on 主程序实例 into the three fields; it runs at startup and after a
     * location lookup.
     */
    fun 更新地区() {
        // runOnUiThread makes this callable from network callbacks as well as from onCreate; on
        // the UI thread it runs at once.
        runOnUiThread(
            Runnable {

                findViewById<EditText>(R.id.省).setText(主程序实例.省)
                findViewById<EditText>(R.id.市).setText(主程序实例.市)
                findViewById<EditText>(R.id.区).setText(主程序实例.区)
            }
        )

    }
}
