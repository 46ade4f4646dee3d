/*
 * Builds one section per first letter when the screen is created. loadGroups asks the package
 * manager for every launcher activity, records its package, label and icon, and files it under
 * PinyinHelper.firstLetter of the label. The groups are then sorted with LetterGroup as
 * comparator, and each is inflated with a grid of its apps. The list is built once in onCreate on
 * the main thread, so apps installed later appear only when the screen is opened again.
 */
package com.belteza.timelock.business.settings.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belteza.timelock.business.screenlock.adapter.AppMessageAdapter;
import com.belteza.timelock.business.screenlock.model.AppInfo;
import com.belteza.timelock.business.settings.model.LetterGroup;
import com.belteza.timelock.business.settings.pinyin.PinyinHelper;
import com.belteza.wishtime.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The launchable apps under the first letters of their names ("#" last). A tap marks or unmarks an
 * app in the notice table and MainApplication.noticePackages, through AppMessageAdapter.
 */
public class NoticeAppActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notice_app);
        findViewById(R.id.notice_app_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        LinearLayout groupsLayout = (LinearLayout) findViewById(R.id.notice_app_groups);
        // The parent is passed to inflate only for layout params (attach false), and the view is
        // added explicitly below.
        for (LetterGroup group : loadGroups()) {
            View groupView = getLayoutInflater().inflate(R.layout.item_letter_group, groupsLayout, false);
            ((TextView) groupView.findViewById(R.id.notice_group_letter)).setText(group.letter);
            ((GridView) groupView.findViewById(R.id.notice_group_grid)).setAdapter(new AppMessageAdapter(group.apps, this));
            groupsLayout.addView(groupView);
        }
    }

    private List<LetterGroup> loadGroups() {
        PackageManager pm = getPackageManager();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        // Keyed by letter so apps with the same first letter share one group; a HashMap keeps no
        // order, hence the sort below.
        Map<String, LetterGroup> groups = new HashMap<>();
        // One entry per launcher activity, so an app with two launcher icons appears twice.
        for (ResolveInfo info : pm.queryIntentActivities(launcher, 0)) {
            AppInfo app = new AppInfo();
            app.packageName = info.activityInfo.packageName;
            app.appName = info.loadLabel(pm).toString();
            app.icon = info.loadIcon(pm);
            String letter = PinyinHelper.firstLetter(app.appName);
            LetterGroup group = groups.get(letter);
            if (group == null) {
                group = new LetterGroup();
                group.letter = letter;
                groups.put(letter, group);
            }
            group.apps.add(app);
        }
        List<LetterGroup> sorted = new ArrayList<>(groups.values());
        // LetterGroup also serves as a Comparator; a new instance does the ordering.
        Collections.sort(sorted, new LetterGroup());
        return sorted;
    }
}
