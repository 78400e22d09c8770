/*
 * Shows the app's shared application list as a checkable list and saves the user's picks. `init`
 * loads the list through `AppInfoUtils` only when the shared list is empty, then `initList` binds
 * it. `initList` restores each row's check from the entry's `选中` flag. Each tap copies every row's
 * checked state back into the entries and writes the whole list to `ConfigTool`. The refresh menu
 * item reloads the list into the same object and rebuilds the view.
 */
package xyz.belroza;

import android.os.Bundle;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import xyz.lorlavio.znzs.util.AppInfoUtils;
import xyz.lorlavio.znzs.util.ConfigTool;

public class AppListActivity extends AppCompatActivity {


    VoiceAssistantApp mainApp;
    String TAG = "应用列表";
    ListView appListView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_applist);
        setTitle("应用列表");

        mainApp = (VoiceAssistantApp) getApplication();

        init();
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add("刷新");
        menu.add("关闭");

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Log.e(TAG, "onOptionsItemSelected: " + item.toString());
        // The items have titles but no ids, so the branch is chosen by the item's text, and these
        // labels must match the strings added in `onCreateOptionsMenu`.
        switch (item.toString()) {
            case "刷新": {
                // The list is reloaded in place, so the adapter has to be rebuilt by `initList`
                // for the view to show the new entries and their flags.
                AppInfoUtils.获取所有应用信息(mainApp.应用列表, getApplicationContext(), 0);
                initList();
                break;
            }
            case "关闭": {
                finish();
                break;
            }
        }
        return super.onOptionsItemSelected(item);
    }

    void init() {
        appListView = findViewById(R.id.应用列表);
        // Loading only when empty keeps the list that `mainApp` already holds, with its `选中`
        // flags, when this screen is opened again.
        if (mainApp.应用列表.size() == 0) {
            AppInfoUtils.获取所有应用信息(mainApp.应用列表, getApplicationContext(), 0);
        }
        initList();
    }

    void initList() {
        // The adapter wraps the shared list itself, so a row position is also the index into
        // `mainApp.应用列表`, which both loops below rely on.
        appListView.setAdapter(new ArrayAdapter<>(getApplicationContext(), android.R.layout.simple_list_item_checked, mainApp.应用列表));
        appListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        for (int i = 0; i < mainApp.应用列表.size(); i++) {
            appListView.setItemChecked(i, mainApp.应用列表.get(i).选中);
            if (mainApp.应用列表.get(i).选中) {
                Log.w(TAG, "初始化列表: " + mainApp.应用列表.get(i).应用名);
            }
        }

        appListView.setOnItemClickListener((parent, view, position, id) -> {
            Log.w(TAG, "onItemClick: " + appListView.getCheckedItemPositions());
            SparseBooleanArray checkedItemPositions = appListView.getCheckedItemPositions();
            for (int i = 0; i < mainApp.应用列表.size(); i++) {
                // `SparseBooleanArray.get` returns false for a position it never recorded, so
                // every entry gets an explicit value; with four rows and only row 2 ticked, the
                // flags become false, false, true, false.
                mainApp.应用列表.get(i).选中 = checkedItemPositions.get(i);
                if (checkedItemPositions.get(i)) {
                    Log.w(TAG, "onItemClick: " + mainApp.应用列表.get(i).应用名);
                }
            }

            ConfigTool.实例().写("应用列表", mainApp.应用列表);
            // From now on a list is stored, so only the picked apps are announced.
            mainApp.未选择应用 = false;
        });


        appListView.getCheckedItemPositions();

    }
}
