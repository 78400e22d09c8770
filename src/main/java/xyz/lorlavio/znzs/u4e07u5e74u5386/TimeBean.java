/*
 * Immutable holder of a province, city and moment; the Date is stored as given, not copied.
 */
package xyz.lorlavio.znzs.u4e07u5e74u5386;

import java.util.Date;

/** 万年历的输入: 所在地(省、市)和要查询的时间. */
public class TimeBean {
    public final String 省;
    public final String 市;
    public final Date 时间;

    public TimeBean(String 省, String 市, Date 时间) {
        this.省 = 省;
        this.市 = 市;
        this.时间 = 时间;
    }
}
