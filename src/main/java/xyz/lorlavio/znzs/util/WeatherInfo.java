/*
 * Holds the parts of Tencent's weather answer that the app reads, for Gson to fill from JSON. The
 * root's data object carries the hourly forecasts, the daily forecasts and the life indices, and
 * @SerializedName maps the answer's snake_case keys onto the fields. Every value, temperatures
 * included, stays the String it arrives as, and a key missing from the answer leaves its field
 * null.
 */
package xyz.lorlavio.znzs.util;

import com.google.gson.annotations.SerializedName;

import java.util.Map;

/**
 * 天气信息: the parts of Tencent's weather answer that the app reads. The forecasts are maps keyed
 * "0", "1", …
 */
public class WeatherInfo {
    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {
        @SerializedName("forecast_1h")
        private Map<String, HourlyForecast> forecastHour;
        @SerializedName("forecast_24h")
        private Map<String, DailyForecast> forecastDay;
        private Indexes index;

        public Map<String, HourlyForecast> getForecastHour() {
            return forecastHour;
        }

        public Map<String, DailyForecast> getForecastDay() {
            return forecastDay;
        }

        public Indexes getIndex() {
            return index;
        }
    }

    public static class HourlyForecast {
        private String degree;
        private String weather;
        /**
         * The getter keeps this field's spelling, getWindDirction, and callers have to use that
         * name.
         */
        @SerializedName("wind_direction")
        private String windDirction;
        @SerializedName("wind_power")
        private String windPower;

        public String getDegree() {
            return degree;
        }

        public String getWeather() {
            return weather;
        }

        public String getWindDirction() {
            return windDirction;
        }

        public String getWindPower() {
            return windPower;
        }
    }

    public static class DailyForecast {
        /**
         * Only daytime values are kept; min and max degree are strings, so a caller has to parse
         * them before doing any arithmetic.
         */
        @SerializedName("day_weather")
        private String dayWeather;
        @SerializedName("min_degree")
        private String minDegree;
        @SerializedName("max_degree")
        private String maxDegree;
        @SerializedName("day_wind_direction")
        private String dayWindDirection;
        @SerializedName("day_wind_power")
        private String dayWindPower;

        public String getDayWeather() {
            return dayWeather;
        }

        public String getMinDegree() {
            return minDegree;
        }

        public String getMaxDegree() {
            return maxDegree;
        }

        public String getDayWindDirection() {
            return dayWindDirection;
        }

        public String getDayWindPower() {
            return dayWindPower;
        }
    }

    /**
     * One field per life index. The field names are the settings keys and the check boxes' texts
     * in the BB settings screen, so they are read by reflection and stay public.
     */
    public static class Indexes {
        /**
         * Each annotation ties a Chinese field name to the English key in the answer. Renaming a
         * field changes the settings key and check box text but not the parsing, while changing an
         * annotation changes which index fills the field.
         */
        @SerializedName("clothes")
        public Index 穿衣;
        @SerializedName("umbrella")
        public Index 雨伞;
        @SerializedName("ultraviolet")
        public Index 紫外线;
        @SerializedName("carwash")
        public Index 洗车;
        @SerializedName("sports")
        public Index 运动;
        @SerializedName("cold")
        public Index 感冒;
    }

    /**
     * Only the detail sentence of an index is kept; Gson skips any other keys in the index object.
     */
    public static class Index {
        private String detail;

        public String getDetail() {
            return detail;
        }
    }
}
