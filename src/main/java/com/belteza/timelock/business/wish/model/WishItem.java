/*
 * One message tied to a wish, with sender and recipient ids, the sender's age, sex and star sign,
 * and a creation time. Its natural order puts the newest createTime first.
 */
package com.belteza.timelock.business.wish.model;

import com.belteza.timelock.base.ToggleState;

public class WishItem extends ToggleState implements Comparable
{
    public String id = "";
    public String fromUserAge = "";
    public int fromUserSex = 0;
    public String content = "";
    public String wishId = "";
    public String toUid = "";
    public int fromUserStarSign;
    public String fromUid = "";
    public long createTime;

    // Newest first
    public int compareByCreateTime(WishItem another)
    {
        // Comparisons avoid the overflow that subtracting two longs could cause; e.g. createTime
        // 50 against 30 gives -1, so 50 comes first.
        return createTime > another.createTime ? -1 : createTime < another.createTime ? 1 : 0;
    }

    @Override
    public int compareTo(Object another)
    {
        // Casts without checking, so comparing against any non-WishItem throws ClassCastException.
        return compareByCreateTime((WishItem) another);
    }
}
