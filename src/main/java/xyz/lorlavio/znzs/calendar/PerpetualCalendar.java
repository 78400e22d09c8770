/*
 * Turns one moment from a TimeBean into Chinese calendar text. The constructor builds the solar
 * date once from local calendar fields and derives its lunar date from it, and each getter only
 * formats pieces of those two fixed objects. The 省 and 市 of the TimeBean are not read here.
 */
package xyz.lorlavio.znzs.calendar;

import com.nlf.calendar.Lunar;
import com.nlf.calendar.Solar;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import xyz.lorlavio.znzs.u4e07u5e74u5386.TimeBean;

/** 万年历: 公历日期、星期、时辰、农历和节日 (农历与节日来自 cn.6tail:lunar). */
public class PerpetualCalendar {
    private static final String 地支 = "子丑寅卯辰巳午未申酉戌亥";
    private final Solar 公历;
    private final Lunar 农历;

    public PerpetualCalendar(TimeBean 时间) {
        // 按手机本地时区取年月日时分 (Solar.fromDate 固定按 GMT+8 解释 Date).
        Calendar 本地 = Calendar.getInstance();
        本地.setTime(时间.时间);
        公历 = Solar.fromCalendar(本地);
        农历 = 公历.getLunar();
    }

    /** 例如 "子时0刻,三更": 子时从23点开始, 每个时辰两小时, 每刻15分钟(0..7). */
    public String 时辰() {
        int 时 = 公历.getHour();
        // Hours 23 and 0 both give 0 (子), 1 and 2 give 1 (丑), and so on; the % 12 wraps 23 back to
        // 0.
        int 序号 = (时 + 1) / 2 % 12;
        // Odd hours start a 时辰, so they add 0 minutes and even hours add 60; 14:40 gives (60 + 40)
        // / 15 = 6, so the result is 未时6刻 with no 更 added.
        int 刻 = ((时 + 1) % 2 * 60 + 公历.getMinute()) / 15;
        String 结果 = 地支.charAt(序号) + "时" + 刻 + "刻";
        // 戌时一更, 亥时二更, 子时三更, 丑时四更, 寅时五更
        if (序号 >= 10) {
            结果 += "," + "一二".charAt(序号 - 10) + "更";
        } else if (序号 <= 2) {
            结果 += "," + "三四五".charAt(序号) + "更";
        }
        return 结果;
    }

    public String 日期() {
        return 公历.getYear() + "年" + 公历.getMonth() + "月" + 公历.getDay() + "日";
    }

    public String 星期() {
        return "星期" + 公历.getWeekInChinese();
    }

    public String 农历月() {
        return 农历.getMonthInChinese() + "月";
    }

    public String 农历日() {
        return 农历.getDayInChinese();
    }

    /** 当天的公历节日和农历节日, 用","连接; 没有则返回"无". */
    public String 节日() {
        // Solar festivals are copied into a new list first and lunar ones are appended after them,
        // so solar names always come first in the result.
        List<String> 全部 = new ArrayList<>(公历.getFestivals());
        全部.addAll(农历.getFestivals());
        StringBuilder 节日 = new StringBuilder();
        for (String 名称 : 全部) {
            节日.append(节日.length() > 0 ? "," : "").append(名称);
        }
        return 节日.length() > 0 ? 节日.toString() : "无";
    }
}
