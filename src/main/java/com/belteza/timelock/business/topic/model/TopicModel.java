package com.belteza.timelock.business.topic.model;

import android.content.ContentValues;
import android.os.Parcel;
import android.os.Parcelable;

import com.belteza.timelock.base.ToggleState;
import com.belteza.timelock.business.wish.model.WishRow;

import java.util.ArrayList;
import java.util.List;

public class TopicModel extends ToggleState implements Parcelable {
    public String id;
    public String name = "";
    public List<WishRow> items = new ArrayList<>();
    public boolean notify = false;
    public int notifyDays = 0;// days to notify
    public int expireDay = 0;
    public boolean sysWish = false;
    public boolean hasSync = false;

    /**
     * Only id, name, the notify settings, expireDay and hasSync go into the row. Items and sysWish
     * are left out, and the booleans are stored as 1 or 0.
     */
    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        values.put("id", id);
        values.put("name", name);
        values.put("isnotify", notify ? 1 : 0);
        values.put("notifydays", notifyDays);
        values.put("expireday", expireDay);
        values.put("hassync", hasSync ? 1 : 0);
        return values;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

    }
}
