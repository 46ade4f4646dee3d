/*
 * Plain holder for one notice's date, title and content, filled by NoticeLoader.
 */
package com.belteza.timelock.business.screenlock.model;

public class NoticeData {

    public String date;
    public String title;
    public String content;

}
