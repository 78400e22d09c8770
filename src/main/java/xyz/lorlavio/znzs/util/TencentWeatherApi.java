package xyz.lorlavio.znzs.util;

/**
 * 腾讯天气接口: addresses of Tencent's weather API for a region.
 */
public class TencentWeatherApi {
    private static final String 接口 = "https://wis.qq.com/weather/common?source=pc&weather_type=";

    /**
     * Today's forecast (and the days around it) with the life indices.
     */
    public static String 查询天气地址(String 省, String 市, String 区) {
        return 接口 + "forecast_24h%7Cindex" + 地区(省, 市, 区);
    }

    /**
     * The hourly forecast.
     */
    public static String 查询小时天气地址(String 省, String 市, String 区) {
        return 接口 + "forecast_1h" + 地区(省, 市, 区);
    }

    private static String 地区(String 省, String 市, String 区) {
        return "&province=" + 省 + "&city=" + 市 + "&county=" + 区;
    }
}
