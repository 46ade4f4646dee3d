/*
 * List adapter that shows apps, each with an on/off check image, and records the chosen package
 * names both in the shared application list noticePackages and in the notice table. Every row
 * starts as false in checkedStates. bindView marks a row true when its package is already in the
 * shared list. A tap on a row flips its state, swaps the background, and adds the package to or
 * removes it from both the list and the table.
 */
package com.belteza.timelock.business.screenlock.adapter;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belteza.timelock.base.ItemListAdapter;
import com.belteza.timelock.application.MainApplication;
import com.belteza.timelock.business.screenlock.model.AppInfo;
import com.belteza.timelock.database.TimelockDao;
import com.belteza.wishtime.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AppMessageAdapter extends ItemListAdapter {

    /**
     * Maps a position to its checked flag. The constructor fills it with false for every position
     * present at that time, so the click handler always finds a value to unbox.
     */
    private Map<Integer, Boolean> checkedStates = new HashMap<>();
    /**
     * Holds a reference to the application-wide list, not a copy, so additions and removals here
     * are seen wherever that list is read.
     */
    private List<String> selectedPackages = MainApplication.getInstance().noticePackages;
    private List<AppInfo> items;
    private SQLiteDatabase database;

    private String selectSql = "select * from notice";
    /**
     * The ? placeholder binds the package name as a value instead of splicing it into the SQL
     * text.
     */
    private String insertSql = "insert into notice(packageName) values(?)";
    private String deleteSql = "delete from notice where packageName=?";

    public AppMessageAdapter(List items, Context context) {
        super(R.layout.item_app_message, items);
        database = new TimelockDao(context).getDatabase();
        this.items = items;
        for (int i = 0; i < items.size(); i++)
            checkedStates.put(i, false);
    }

    private void setCheckedBackground(View v, boolean checked) {
        if (checked) {
            v.setBackgroundResource(R.drawable.lockscreen_auto_on);
        } else {
            v.setBackgroundResource(R.drawable.lockscreen_auto_un);
        }
    }

    @Override
    public void bindView(final View view, final int position) {
        final AppInfo app = items.get(position);

        LinearLayout row = (LinearLayout) findCachedView(view, R.id.app_LinearLayout);
        ImageView icon = (ImageView) findCachedView(view, R.id.app_icon);
        final ImageView checkBox = (ImageView) findCachedView(view, R.id.app_check);

        icon.setImageDrawable(app.icon);
        ((TextView) findCachedView(view, R.id.app_name)).setText(app.appName);
        // The flag is only raised here. Lowering it happens in the click handler.
        if (selectedPackages.contains(app.packageName)) {
            setCheckedBackground(checkBox, true);
            checkedStates.put(position, true);
        } else
            setCheckedBackground(checkBox, false);

        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Example: a stored false becomes true, the background switches to the on image,
                // and the package is added to the list and inserted into the table. A stored true
                // reverses all three steps.
                boolean state = checkedStates.get(position);
                setCheckedBackground(checkBox, !state);
                checkedStates.put(position, !state);
                if (checkedStates.get(position)) {
                    selectedPackages.add(app.packageName);
                    database.execSQL(insertSql, new String[]{app.packageName});
                } else {
                    selectedPackages.remove(app.packageName);
                    database.execSQL(deleteSql, new String[]{app.packageName});
                }
            }
        });
    }
}
