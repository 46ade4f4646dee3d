package com.belteza.timelock.business.wish.model;

import android.content.ContentValues;

import com.belteza.timelock.base.ToggleState;

import java.io.Serializable;

public class WishRow extends ToggleState implements Serializable
{
    public String id;
    public String uid;
    public String pid;
    public boolean finished = false;
    public String content;
    public String wishAge;
    public String finishAge;
    public String remark;
    public boolean deleted = false;
    public int status = 0;
    public int type = 0;
    public boolean visible = true;
    public boolean published = false;

    /**
     * Writes only these eight columns. remark, deleted, status, type and visible are left out.
     * Booleans are stored as 1 or 0.
     */
    public ContentValues toContentValues()
    {
        ContentValues contentValues = new ContentValues();
        contentValues.put("id", id);
        contentValues.put("uid", uid);
        contentValues.put("pid", pid);
        contentValues.put("isfinish", finished ? 1 : 0);
        contentValues.put("content", content);
        contentValues.put("wishage", wishAge);
        contentValues.put("finishage", finishAge);
        contentValues.put("haspublish", published ? 1 : 0);
        return contentValues;
    }

}
