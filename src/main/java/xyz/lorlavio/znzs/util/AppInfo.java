package xyz.lorlavio.znzs.util;

/**
 * An installed app and whether its notifications are read out.
 */
public class AppInfo {
    public String 包名;
    public String 应用名;
    public boolean 选中;

    public AppInfo(String 包名, String 应用名, boolean 选中) {
        this.包名 = 包名;
        this.应用名 = 应用名;
        this.选中 = 选中;
    }

    /**
     * The list shows each app by its name.
     */
    @Override
    public String toString() {
        return 应用名;
    }
}
