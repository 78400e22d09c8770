/*
 * Tests the app list screen with one installed package alongside the app itself. Clicking that
 * package's row has to enable it in the app, clear the nothing-picked flag, save the choice
 * through ConfigTool as JSON, and stay checked after the first menu item refreshes the list. The
 * second menu item finishes the screen.
 */
package xyz.belroza;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.view.Menu;
import android.widget.ListView;
import android.widget.PopupMenu;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import xyz.lorlavio.znzs.util.AppInfo;
import xyz.lorlavio.znzs.util.ConfigTool;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AppListActivityTest extends AppTest {

    @Test
    public void checkedAppIsSavedAllowedAndKeptOnRefresh() {
        PackageInfo chat = new PackageInfo();
        chat.packageName = "chat.example";
        chat.applicationInfo = new ApplicationInfo();
        chat.applicationInfo.packageName = "chat.example";
        chat.applicationInfo.nonLocalizedLabel = "聊天";
        shadowOf(app().getPackageManager()).installPackage(chat);
        AppListActivity screen = open(AppListActivity.class).get();
        ListView list = screen.findViewById(R.id.应用列表);

        shadowOf(list).performItemClick(position("chat.example"));

        assertTrue(app().开启权限("chat.example"));
        assertFalse(app().开启权限("xyz.belroza"));
        assertFalse(app().未选择应用);
        // 读 turns the stored JSON back into a List<AppInfo> only because the default passed is a
        // List; the index used assumes the saved order matches 应用列表.
        List<AppInfo> saved = (List<AppInfo>) ConfigTool.实例().读("应用列表", new ArrayList<>());
        assertTrue(saved.get(position("chat.example")).选中);

        // A PopupMenu supplies a real Menu for the activity to inflate into; the assertions treat
        // item 0 as the refresh and item 1 as closing the screen.
        Menu menu = new PopupMenu(screen, null).getMenu();
        screen.onCreateOptionsMenu(menu);
        screen.onOptionsItemSelected(menu.getItem(0));
        assertTrue(list.isItemChecked(position("chat.example")));
        assertFalse(list.isItemChecked(position("xyz.belroza")));
        assertTrue("聊天".equals(list.getItemAtPosition(position("chat.example")).toString()));

        screen.onOptionsItemSelected(menu.getItem(1));
        assertTrue(screen.isFinishing());
    }

    /**
     * Returns the package's row in the app's list, or -1 when it is not listed.
     */
    static int position(String 包名) {
        for (int i = 0; i < app().应用列表.size(); i++) {
            if (app().应用列表.get(i).包名.equals(包名)) {
                return i;
            }
        }
        return -1;
    }
}
