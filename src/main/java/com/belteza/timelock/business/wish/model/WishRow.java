/*
 * A locally stored wish with owner ids, content, ages, topic and flags for finished, published,
 * supported and chat. It is Serializable so it can be carried in an Intent or Bundle.
 * toContentValues maps a subset of fields to database column names for insert or update. String
 * fields have no default, so unset ones go into ContentValues as null.
 */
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
    public String topic;
    public boolean supported = false;
    public int supportCount = 0;
    public int gender = 0;
    public boolean canChat = true;
    public boolean published = false;

    /**
     * Writes only these eight columns. topic, supported, supportCount, gender and canChat are left out.
     * Booleans are stored as 1 or 0.
     */
    public ContentValues toContentValues()
    {
        ContentValues contentValues = new ContentValues();
        contentValues.put("id", id);
        contentValues.put("uid", uid);
        contentValues.put("pid", pid);
        // Column names differ from field names here: finished is written as isfinish and published
        // as haspublish.
        contentValues.put("isfinish", finished ? 1 : 0);
        contentValues.put("content", content);
        contentValues.put("wishage", wishAge);
        contentValues.put("finishage", finishAge);
        contentValues.put("haspublish", published ? 1 : 0);
        return contentValues;
    }

}
