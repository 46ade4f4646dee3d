/*
 * One wish with its content, topic, author details (uid, age, gender, star sign) and support
 * state, plus a timestamp that sets its natural order. Sorting a list of these with Comparable
 * puts the newest first.
 */
package com.belteza.timelock.business.wish.model;

import com.belteza.timelock.base.ToggleState;

public class WishDetail extends ToggleState implements Comparable
{
    public int starSign = 0;
    public String age = "";
    public String topic = "";
    public String content = "";
    public String wishId = "";
    public long timestamp;
    public int supportCount = 0;
    public boolean supported = false;
    public int gender;
    public String uid = "";
    public String wishAge = "";

    // Newest first
    public int compareByTimestamp(WishDetail another)
    {
        // Uses comparisons, not subtraction, so long timestamps can't overflow into a wrong sign;
        // e.g. 200 against 100 gives -1, placing 200 first.
        return timestamp > another.timestamp ? -1 : timestamp < another.timestamp ? 1 : 0;
    }

    @Override
    public int compareTo(Object another)
    {
        // The raw Comparable takes any Object; passing anything but a WishDetail throws
        // ClassCastException.
        return compareByTimestamp((WishDetail) another);
    }
}
