/*
 * Defines the names shared by LiveEpgProvider and LiveEpgDatabaseHelper for a local EPG store: one
 * content authority, one root URI, and per-table nested classes giving each table's name, content
 * URI and column names. Each nested class extends Common, so generic columns such as _id and name
 * are reachable through any of them, e.g. Channel.COLUMN_ID. Each TABLE_NAME is used twice: as the
 * SQLite table name in the helper and as the single path segment the provider matches to pick that
 * table.
 */
package com.belnelia.tvliveremote.pages.provider;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.UserHandle;
import android.telecom.PhoneAccountHandle;

public class LiveEpgContract {

    /**
     * Content URIs built from this authority reach the provider only if it is registered under the
     * same authority.
     */
    public static final String AUTHORITY = "com.belnelia.live.epg";
    /**
     * Root URI with no table segment. The provider registers every query cursor for notifications
     * on it, but getTableName rejects it for data access.
     */
    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY);

    public static class Common {
        /**
         * Stored as column_index. In the helper's schema it is a plain INTEGER column, separate
         * from the _id primary key.
         */
        public static final String COLUMN_ROWID = "column_index";
        public static final String COLUMN_ID = "_id";
        public static final String COLUMN_NAME = "name";
        /**
         * Begins with a space so it can be appended directly to a column name, e.g. COLUMN_ID +
         * DEFAULT_SORT_ORDER gives "_id DESC".
         */
        public static final String DEFAULT_SORT_ORDER = " DESC";
        public static final String LIMIT_PARAM_KEY = "limit";
        public static final String OFFSET_PARAM_KEY = "offset";
    }

    public static class Group extends Common {
        public static final String TABLE_NAME = "GROUP_INFO";
        /**
         * The authority followed by exactly one segment, the table name. The provider's matcher
         * accepts only this form, not one with an id appended; the same holds for every table URI
         * below.
         */
        public static final Uri CONTENT_URI = Uri
                .parse("content://" + AUTHORITY + "/" + TABLE_NAME);
        /**
         * channels is stored as INTEGER and areaCode as TEXT in the helper's schema.
         */
        public static final String COLUMN_GROUP_CHANNELS = "channels";
        public static final String COLUMN_GROUP_AREACODE = "areaCode";

        public static Uri addCall(Context context, String number,
                                  String postDialDigits, String viaNumber, int presentation, int callType,
                                  int features, PhoneAccountHandle accountHandle, long start, int duration,
                                  Long dataUsage, boolean addForAllUsers, UserHandle userToBeInsertedTo,
                                  boolean is_read) {
            final ContentResolver resolver = context.getContentResolver();
            new ContentValues(6).put("", number);

            final Cursor cursor = resolver.query(null,
                    new String[]{null},
                    null + " =?",
                    new String[]{null}, null);

            if (cursor != null) {
                cursor.close();
            }

            return null;
        }
    }

    public static class Channel extends Common {
        public static final String TABLE_NAME = "CHANNEL_INFO";
        /**
         * Channel rows are keyed by _id together with groupId, so one channel id can appear once
         * per group.
         */
        public static final Uri CONTENT_URI = Uri
                .parse("content://" + AUTHORITY + "/" + TABLE_NAME);
        public static final String COLUMN_CHANNEL_POSTER = "poster";
        public static final String COLUMN_CHANNEL_PROGRAMS = "programs";
        public static final String COLUMN_CHANNEL_GROUPID = "groupId";
        public static final String COLUMN_CHANNEL_CHANNELCODE = "channelCode";
        public static final String COLUMN_CHANNEL_CUSTOMTYPES = "customTypes";
        /**
         * Every channel column, including programs and url, is TEXT in the helper's schema.
         */
        public static final String COLUMN_CHANNEL_URLS = "url";

    }

    public static class Program extends Common {
        public static final String TABLE_NAME = "PROGRAM_INFO";
        public static final Uri CONTENT_URI = Uri
                .parse("content://" + AUTHORITY + "/" + TABLE_NAME);
        /**
         * The date and both times are stored as TEXT, so any ordering on them compares strings,
         * not times.
         */
        public static final String COLUMN_PROGRAM_DATE = "eventDate";
        public static final String COLUMN_PROGRAM_BEGINTIME = "beginTime";
        public static final String COLUMN_PROGRAM_ENDTIME = "endTime";
        public static final String COLUMN_PROGRAM_CHANNELID = "channelId";
    }

    public static class Version extends Common {
        public static final String TABLE_NAME = "VERSION_INFO";
        public static final Uri CONTENT_URI = Uri
                .parse("content://" + AUTHORITY + "/" + TABLE_NAME);
        /**
         * Stored as TEXT next to a TEXT _id primary key, giving one version value per _id.
         */
        public static final String COLUMN_VERSION_VALUE = "version";
    }

    public static class History extends Common {
        public static final String TABLE_NAME = "HISTORY_INFO";
        public static final Uri CONTENT_URI = Uri
                .parse("content://" + AUTHORITY + "/" + TABLE_NAME);
        public static final String COLUMN_HISTORY_KEY = "key";
        /**
         * The value column of the history table, stored as TEXT.
         */
        public static final String COLUMN_HISTORY_VALUE = "history";
    }

    public static class Favourite extends Common {
        public static final String TABLE_NAME = "FAVOURITE_INFO";
        public static final Uri CONTENT_URI = Uri
                .parse("content://" + AUTHORITY + "/" + TABLE_NAME);
        public static final String COLUMN_FAVOURITE_INFO = "info";
        /**
         * favourite is stored as INTEGER and info as TEXT.
         */
        public static final String COLUMN_FAVOURITE_VALUE = "favourite";
    }
}
