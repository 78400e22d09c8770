package xyz.lorlavio.znzs.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * 配置工具: the app's settings, kept in SharedPreferences. Booleans, integers and strings are
 * stored as they are; the app list is stored as JSON.
 */
public class ConfigTool {
    private static final ConfigTool 单例 = new ConfigTool();
    private SharedPreferences 配置;

    public static ConfigTool 实例() {
        return 单例;
    }

    public void 初始化(Context context) {
        配置 = context.getSharedPreferences("配置", Context.MODE_PRIVATE);
    }

    /**
     * The stored value of the key, else the default. A list is read back as a list of AppInfo.
     */
    public Object 读(String key, Object 默认值) {
        Object 值 = 配置.getAll().get(key);
        if (值 == null) {
            return 默认值;
        }
        if (默认值 instanceof List) {
            return new Gson().fromJson((String) 值, new TypeToken<List<AppInfo>>() {
            }.getType());
        }
        return 值;
    }

    /**
     * Writes at once (commit), so the value survives a restart of the app.
     */
    public void 写(String key, Object 值) {
        SharedPreferences.Editor 编辑 = 配置.edit();
        if (值 instanceof Boolean) {
            编辑.putBoolean(key, (Boolean) 值);
        } else if (值 instanceof Integer) {
            编辑.putInt(key, (Integer) 值);
        } else if (值 instanceof List) {
            编辑.putString(key, new Gson().toJson(值));
        } else {
            编辑.putString(key, (String) 值);
        }
        编辑.commit();
    }
}
