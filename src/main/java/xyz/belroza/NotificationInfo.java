/*
 * Holds the text of one posted notification, with empty-string defaults. It is `Serializable` so
 * it can travel as an `Intent` extra.
 */
package xyz.belroza;

import java.io.Serializable;

/**
 * 代表一个通知的信息
 */
public class NotificationInfo implements Serializable {
    public String 包名 = "";
    public String 提示文本 = "";
    public String 标题 = "";
    public String 内容 = "";
    public String 时间 = "";

    @Override
    public String toString() {
        return "通知{" +
                "包名='" + 包名 + '\'' +
                ", 提示文本='" + 提示文本 + '\'' +
                ", 标题='" + 标题 + '\'' +
                ", 内容='" + 内容 + '\'' +
                ", 时间='" + 时间 + '\'' +
                '}';
    }
}
