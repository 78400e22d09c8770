/*
 * Checks PerpetualCalendar's date, weekday, lunar month and day, festival and double-hour text for
 * fixed moments. Each moment is built by at(), which takes a 1-based month and always the place 广东
 * 深圳.
 */
package xyz.lorlavio.znzs.calendar;

import org.junit.Test;

import java.util.Calendar;
import java.util.GregorianCalendar;

import xyz.lorlavio.znzs.u4e07u5e74u5386.TimeBean;

import static org.junit.Assert.assertEquals;

public class PerpetualCalendarTest {

    static PerpetualCalendar at(int year, int month, int day, int hour, int minute) {
        // GregorianCalendar counts months from 0, so month 10 becomes 9, which is October.
        Calendar time = new GregorianCalendar(year, month - 1, day, hour, minute);
        return new PerpetualCalendar(new TimeBean("广东", "深圳", time.getTime()));
    }

    @Test
    public void dateWeekdayLunarDateAndFestival() {
        PerpetualCalendar nationalDay = at(2026, 10, 1, 10, 0);
        assertEquals("2026年10月1日", nationalDay.日期());
        assertEquals("星期四", nationalDay.星期());
        assertEquals("八月", nationalDay.农历月());
        assertEquals("廿一", nationalDay.农历日());
        assertEquals("国庆节", nationalDay.节日());

        PerpetualCalendar newYearsEve = at(2027, 2, 5, 23, 5);
        assertEquals("腊月", newYearsEve.农历月());
        assertEquals("廿九", newYearsEve.农历日());
        assertEquals("除夕", newYearsEve.节日());

        // A day with no festival gives "无" rather than an empty string.
        assertEquals("无", at(2026, 12, 18, 9, 0).节日());
    }

    @Test
    public void doubleHourQuarterAndNightWatch() {
        // The quarter counts 15-minute steps from the start of the double hour. 巳时 starts at 9:00,
        // so 10:00 is 60 minutes in, 4刻. 子时 starts at 23:00, so 0:20 is 80 minutes in, 5刻. 19:44
        // is 44 minutes into 戌时, 2刻. A night watch is appended only for night hours, so 5:00 has
        // none.
        assertEquals("巳时4刻", at(2026, 10, 1, 10, 0).时辰());
        assertEquals("子时0刻,三更", at(2027, 2, 5, 23, 5).时辰());
        assertEquals("子时5刻,三更", at(2026, 12, 18, 0, 20).时辰());
        assertEquals("戌时2刻,一更", at(2026, 12, 18, 19, 44).时辰());
        assertEquals("卯时0刻", at(2026, 12, 18, 5, 0).时辰());
    }
}
