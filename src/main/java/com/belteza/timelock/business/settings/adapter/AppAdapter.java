package com.belteza.timelock.business.settings.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.belteza.timelock.base.ItemListAdapter;
import com.belteza.timelock.business.screenlock.model.AppInfo;
import com.belteza.wishtime.R;

import java.util.List;

/**
 * The settings grid of apps chosen in the notice table: icon and label (SettingActivity puts the
 * label in packageName).
 */
public class AppAdapter extends ItemListAdapter {

    private List<AppInfo> apps;

    public AppAdapter(List<AppInfo> apps) {
        super(R.layout.item_setting_app, apps);
        this.apps = apps;
    }

    @Override
    public void bindView(View view, int position) {
        AppInfo app = apps.get(position);
        ((ImageView) findCachedView(view, R.id.setting_app_icon)).setImageDrawable(app.icon);
        ((TextView) findCachedView(view, R.id.setting_app_name)).setText(app.packageName);
    }
}
