/*
 * Reads and writes topic and wish rows in a local SQLite database through one static connection
 * shared by all instances. getDatabase opens that connection lazily, and createTables creates the
 * tables on it. Every other method uses the static field directly, so getDatabase must run first.
 * Topic queries map each row to a TopicModel, and some also attach the wishes whose pid equals the
 * topic id. Query methods return null rather than an empty list when no row matches, and close
 * clears the shared connection for every instance.
 */
package com.belteza.timelock.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.belteza.timelock.business.topic.model.TopicModel;
import com.belteza.timelock.business.wish.model.WishRow;

import java.util.ArrayList;
import java.util.List;

public class TimelockDao {
    private DatabaseHelper openHelper;
    /**
     * Static, so a connection opened through one instance serves all of them, and close on any
     * instance ends it for all.
     */
    public static SQLiteDatabase database;
    private Context context;

    public TimelockDao(Context context) {
        this.context = context;
    }

    /**
     * onCreate and onUpgrade are empty, so opening creates the database file without tables. The
     * schema comes only from createTables.
     */
    class DatabaseHelper extends SQLiteOpenHelper {
        public DatabaseHelper(Context context, String name, int version) {
            super(context, name, null, version);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }

    /**
     * Table Topic
     */
    private String topicTableSql = new StringBuilder().append("create table if not exists ").append(TOPIC_TABLE).append(" (id text PRIMARY KEY ,")
            .append(" name text unique,").append(" isnotify int,").append(" expireday text,").append(" hassync int,")
            .append(" notifydays text").append(");").toString();

    /**
     * A wish row links to its topic through pid, which holds the topic's id.
     */
    private String wishTableSql = new StringBuilder().append("create table if not exists ").append(WISH_TABLE).append(" (id text PRIMARY KEY ,")
            .append(" uid text,").append(" pid text,").append(" wishage text,").append(" finishage text,").append(" isfinish int,")
            .append(" haspublish int,").append(" content text").append(");").toString();

    private static final String DATABASE_NAME = "timelock_db";
    private static final int DATABASE_VERSION = 1;
    private static final String TOPIC_TABLE = "topic";
    private static final String WISH_TABLE = "wish";

    private static final String TOPIC_ID = "id";
    private static final String TOPIC_NAME = "name";
    private static final String TOPIC_ISNOTIFY = "isnotify";
    private static final String TOPIC_NOTIFYDAYS = "notifydays";
    private static final String TOPIC_EXPIREDAY = "expireday";
    private static final String TOPIC_HASSYNC = "hassync";

    /**
     * Attaches only unpublished wishes and keeps a topic only when it has at least one. Topics A
     * (two unpublished wishes) and B (all wishes published) give [A]. The result is null when the
     * topic table is empty, and an empty list when topics exist but none has an unpublished wish.
     */
    public List<TopicModel> queryAllTopics() {
        List<TopicModel> results = null;
        Cursor cursor = database.query(TOPIC_TABLE, null, null, null, null, null, null);
        if (cursor != null && cursor.getCount() > 0) {
            results = new ArrayList<TopicModel>();
            cursor.moveToFirst();
            do {
                // Column indexes are looked up again for each row, although they are the same for
                // every row of this cursor.
                int idIndex = cursor.getColumnIndexOrThrow(TOPIC_ID);
                int nameIndex = cursor.getColumnIndexOrThrow(TOPIC_NAME);
                int isNotifyIndex = cursor.getColumnIndexOrThrow(TOPIC_ISNOTIFY);
                int notifDayIndex = cursor.getColumnIndexOrThrow(TOPIC_NOTIFYDAYS);
                int expireIndex = cursor.getColumnIndexOrThrow(TOPIC_EXPIREDAY);
                int hasSyncIndex = cursor.getColumnIndexOrThrow(TOPIC_HASSYNC);

                TopicModel topic = new TopicModel();
                topic.id = cursor.getString(idIndex);
                topic.name = cursor.getString(nameIndex);
                topic.notify = cursor.getInt(isNotifyIndex) == 1;
                // notifydays and expireday are text columns read with getInt. SQLite converts the
                // text, and text that does not start with a number reads as 0.
                topic.notifyDays = cursor.getInt(notifDayIndex);
                topic.expireDay = cursor.getInt(expireIndex);
                topic.hasSync = cursor.getInt(hasSyncIndex) == 1;
                List<WishRow> wishes = queryUnpublishedWishes(topic.id);
                if (wishes != null) {
                    topic.items = wishes;
                    results.add(topic);
                }
            } while (cursor.moveToNext());
        }
        if (cursor != null) {
            cursor.close();
        }
        return results;
    }

    /**
     * whichday is compared as text with notifydays, so a stored "3" matches "3" but not "03".
     * Topics come back without wishes attached, and the result is null when none match.
     */
    public List<TopicModel> queryNotifyTopics(String whichday) {
        List<TopicModel> results = null;
        Cursor cursor = database.query(TOPIC_TABLE, null, "isnotify = 1 and notifydays=?", new String[] { whichday }, null, null, null);
        if (cursor != null && cursor.getCount() > 0) {
            results = new ArrayList<TopicModel>();
            cursor.moveToFirst();
            do {
                int idIndex = cursor.getColumnIndexOrThrow(TOPIC_ID);
                int nameIndex = cursor.getColumnIndexOrThrow(TOPIC_NAME);
                int isNotifyIndex = cursor.getColumnIndexOrThrow(TOPIC_ISNOTIFY);
                int notifDayIndex = cursor.getColumnIndexOrThrow(TOPIC_NOTIFYDAYS);
                int expireIndex = cursor.getColumnIndexOrThrow(TOPIC_EXPIREDAY);
                int hasSyncIndex = cursor.getColumnIndexOrThrow(TOPIC_HASSYNC);

                TopicModel topic = new TopicModel();
                topic.id = cursor.getString(idIndex);
                topic.name = cursor.getString(nameIndex);
                topic.notify = cursor.getInt(isNotifyIndex) == 1;
                topic.notifyDays = cursor.getInt(notifDayIndex);
                topic.expireDay = cursor.getInt(expireIndex);
                topic.hasSync = cursor.getInt(hasSyncIndex) == 1;
                results.add(topic);
            } while (cursor.moveToNext());
        }
        if (cursor != null) {
            cursor.close();
        }
        return results;
    }

    /**
     * A null id selects every topic, and any other id selects at most the one row with that key.
     * All wishes with a matching pid are attached, published or not. A topic without wishes is
     * still added, with items left at TopicModel's default.
     */
    public List<TopicModel> queryTopics(String id) {
        Cursor cursor = null;
        List<TopicModel> results = null;
        if (id == null) {
            cursor = database.query(TOPIC_TABLE, null, null, null, null, null, null);
        } else {
            cursor = database.query(TOPIC_TABLE, null, TOPIC_ID + "=?", new String[] { id }, null, null, null);
        }
        if (cursor != null && cursor.getCount() > 0) {
            results = new ArrayList<TopicModel>();
            cursor.moveToFirst();
            do {
                int idIndex = cursor.getColumnIndexOrThrow(TOPIC_ID);
                int nameIndex = cursor.getColumnIndexOrThrow(TOPIC_NAME);
                int isNotifyIndex = cursor.getColumnIndexOrThrow(TOPIC_ISNOTIFY);
                int notifDayIndex = cursor.getColumnIndexOrThrow(TOPIC_NOTIFYDAYS);
                int expireIndex = cursor.getColumnIndexOrThrow(TOPIC_EXPIREDAY);
                int hasSyncIndex = cursor.getColumnIndexOrThrow(TOPIC_HASSYNC);

                TopicModel topic = new TopicModel();
                topic.id = cursor.getString(idIndex);
                topic.name = cursor.getString(nameIndex);
                topic.notify = cursor.getInt(isNotifyIndex) == 1;
                topic.notifyDays = cursor.getInt(notifDayIndex);
                topic.expireDay = cursor.getInt(expireIndex);
                topic.hasSync = cursor.getInt(hasSyncIndex) == 1;
                List<WishRow> wishes = queryWishesByPid(topic.id);
                if (wishes != null) {
                    topic.items = wishes;
                }
                results.add(topic);
            } while (cursor.moveToNext());
        }
        if (cursor != null) {
            cursor.close();
        }
        return results;
    }

    public int updateWish(String wishId, ContentValues v) {
        // Returns the number of rows changed, which is 0 when no wish has this id.
        return database.update(WISH_TABLE, v, "id=?", new String[] { wishId });
    }

    /**
     * Enabling stores days in expireday and whichDays in notifydays. Disabling only sets the flag
     * to 0 and leaves both day columns as they were, so queryNotifyTopics skips the topic through
     * its isnotify filter.
     */
    public int updateTopicNotify(String id, boolean isNotify, String days, String whichDays) {
        ContentValues v = new ContentValues();
        if (isNotify) {
            v.put(TOPIC_ISNOTIFY, 1);
            v.put(TOPIC_EXPIREDAY, days);
            v.put(TOPIC_NOTIFYDAYS, whichDays);
        } else {
            v.put(TOPIC_ISNOTIFY, 0);
        }
        return database.update(TOPIC_TABLE, v, "id=?", new String[] { id });
    }

    public long insertTopic(TopicModel topic) {
        // SQLiteDatabase.insert returns -1 on failure, for example for a duplicate id or an
        // already-used name, since name is unique.
        return database.insert(TOPIC_TABLE, null, topic.toContentValues());
    }

    public long insertWish(WishRow wish) {
        return database.insert(WISH_TABLE, null, wish.toContentValues());
    }

    public long deleteTopic(String id) {
        // Deletes only the topic row; wish rows whose pid names this topic are left in the wish
        // table.
        return database.delete(TOPIC_TABLE, "id = ?", new String[] { id });
    }

    /**
     * Opens the shared connection only while it is null; later calls from any instance return the
     * same one.
     */
    public SQLiteDatabase getDatabase() {
        if (database == null) {
            openHelper = new DatabaseHelper(context, DATABASE_NAME, DATABASE_VERSION);
            database = openHelper.getWritableDatabase();
        }
        return database;
    }

    /**
     * Runs the three statements in order. An exception is caught and makes the result false, while
     * tables created before it remain. Because of "if not exists", repeated calls do not fail over
     * existing tables.
     */
    public boolean createTables() {
        boolean isSuccess = false;
        try {
            database.execSQL(topicTableSql);
            database.execSQL(wishTableSql);
            database.execSQL(noticeTableSql);
            isSuccess = true;
        } catch (Exception e) {
        }
        return isSuccess;
    }

    public int deleteWish(String wishId) {
        return database.delete(WISH_TABLE, "id=?", new String[] { wishId });
    }

    /**
     * Nulls the shared field so the next getDatabase reopens it. This instance's context is
     * cleared too, so it has no context left to reopen with.
     */
    public void close() {
        database.close();
        database = null;
        context = null;
    }

    /**
     * Only wishes of this topic with haspublish = 0 are returned. A topic with wishes {w1
     * published, w2 unpublished} gives [w2], and null when none qualify.
     */
    public List<WishRow> queryUnpublishedWishes(String topicId) {
        Cursor cursor = database.query(WISH_TABLE, new String[] { "*" }, "pid = ? and " + WISH_HAS_PUBLISH + " = 0",
                new String[] { topicId }, null, null, null);
        List<WishRow> wishes = null;
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            wishes = new ArrayList<WishRow>();
            do {
                int idIndex = cursor.getColumnIndexOrThrow(WISH_ID);
                int uidIndex = cursor.getColumnIndexOrThrow(WISH_UID);
                int pidIndex = cursor.getColumnIndexOrThrow(WISH_PID);
                int finishIndex = cursor.getColumnIndexOrThrow(WISH_ISFINISH);
                int contentIndex = cursor.getColumnIndexOrThrow(WISH_CONTENT);
                int wishAgeIndex = cursor.getColumnIndexOrThrow(WISH_WISHAGE);
                int finishAgeIndex = cursor.getColumnIndexOrThrow(WISH_FINISHAGE);
                int publishIndex = cursor.getColumnIndex(WISH_HAS_PUBLISH);

                WishRow wish = new WishRow();
                wish.id = cursor.getString(idIndex);
                wish.uid = cursor.getString(uidIndex);
                wish.pid = cursor.getString(pidIndex);
                wish.finished = cursor.getInt(finishIndex) == 1;
                wish.content = cursor.getString(contentIndex);
                wish.wishAge = cursor.getString(wishAgeIndex);
                wish.finishAge = cursor.getString(finishAgeIndex);
                wish.published = cursor.getInt(publishIndex) == 1;
                wishes.add(wish);
            } while (cursor.moveToNext());
        }
        if (cursor != null) {
            cursor.close();
        }
        return wishes;
    }

    /**
     * Returns every wish whose pid matches, whatever its published or finished flags, or null when
     * there are none.
     */
    public List<WishRow> queryWishesByPid(String pid) {
        Cursor cursor = database.query(WISH_TABLE, new String[] { "*" }, "pid = ?", new String[] { pid }, null, null, null);
        List<WishRow> wishes = null;
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            wishes = new ArrayList<WishRow>();
            do {
                int idIndex = cursor.getColumnIndexOrThrow(WISH_ID);
                int uidIndex = cursor.getColumnIndexOrThrow(WISH_UID);
                int pidIndex = cursor.getColumnIndexOrThrow(WISH_PID);
                int finishIndex = cursor.getColumnIndexOrThrow(WISH_ISFINISH);
                int contentIndex = cursor.getColumnIndexOrThrow(WISH_CONTENT);
                int wishAgeIndex = cursor.getColumnIndexOrThrow(WISH_WISHAGE);
                int finishAgeIndex = cursor.getColumnIndexOrThrow(WISH_FINISHAGE);
                int publishIndex = cursor.getColumnIndex(WISH_HAS_PUBLISH);

                WishRow wish = new WishRow();
                wish.id = cursor.getString(idIndex);
                wish.uid = cursor.getString(uidIndex);
                wish.pid = cursor.getString(pidIndex);
                wish.finished = cursor.getInt(finishIndex) == 1;
                wish.content = cursor.getString(contentIndex);
                wish.wishAge = cursor.getString(wishAgeIndex);
                wish.finishAge = cursor.getString(finishAgeIndex);
                wish.published = cursor.getInt(publishIndex) == 1;
                wishes.add(wish);
            } while (cursor.moveToNext());
        }
        if (cursor != null) {
            cursor.close();
        }
        return wishes;
    }

    /**
     * Table WISH
     */

    private static final String WISH_ID = "id";
    /**
     * Column names used by the wish queries; they must match the names in wishTableSql.
     */
    private static final String WISH_PID = "pid";
    private static final String WISH_UID = "uid";
    private static final String WISH_ISFINISH = "isfinish";
    private static final String WISH_HAS_PUBLISH = "haspublish";
    private static final String WISH_FINISHAGE = "finishage";
    private static final String WISH_CONTENT = "content";
    private static final String WISH_WISHAGE = "wishage";

    /**
     * table notice
     */
    private static final String NOTICE_TABLE = "notice";

    /**
     * The notice table has an autoincrement key and a packageName column with no declared type.
     * Within this class only createTables uses it.
     */
    private String noticeTableSql = new StringBuilder().append("create table if not exists ").append(NOTICE_TABLE)
            .append(" (id INTEGER PRIMARY KEY AUTOINCREMENT,").append(" packageName").append(");").toString();

}
