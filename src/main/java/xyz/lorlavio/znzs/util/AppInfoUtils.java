package xyz.lorlavio.znzs.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.List;

public class AppInfoUtils {
    /**
     * Fills the given list in place with the installed apps; an app that was already in the list
     * keeps its 选中.
     */
    public static void 获取所有应用信息(List<AppInfo> 列表, Context context, int flags) {
        PackageManager pm = context.getPackageManager();
        List<AppInfo> 旧列表 = new ArrayList<>(列表);
        列表.clear();
        for (ApplicationInfo 应用 : pm.getInstalledApplications(flags)) {
            boolean 选中 = false;
            for (AppInfo 旧 : 旧列表) {
                if (旧.包名.equals(应用.packageName)) {
                    选中 = 旧.选中;
                }
            }
            列表.add(new AppInfo(应用.packageName, String.valueOf(应用.loadLabel(pm)), 选中));
        }
    }
}
