/*
 * Exposes the six EPG tables of live.db to content resolvers, mapping each URI of the form
 * authority/TABLE_NAME to its table through a static UriMatcher. query, insert, update and delete
 * all resolve the table with getTableName, so an unknown URI fails with IllegalArgumentException.
 * They then run the matching SQLiteDatabase call with the caller's values and selection. Writes
 * that change at least one row notify observers of the URI used. Every query cursor watches the
 * root content URI. The single LiveEpgDatabaseHelper created in onCreate is used by all of these
 * calls.
 */
package com.belnelia.tvliveremote.pages.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

public class LiveEpgProvider extends ContentProvider {

    /**
     * Match codes returned by the matcher. They only need to differ from each other and from
     * NO_MATCH (-1).
     */
    private static final int EPG_GROUP = 1;
    private static final int EPG_CHANNEL = 2;
    private static final int EPG_PROGRAM = 3;
    private static final int EPG_HISTORY = 4;
    private static final int EPG_FAVOURITE = 5;
    private static final int EPG_VERSION = 6;

    /**
     * The matcher's root returns NO_MATCH, so any URI outside the six registered paths falls to
     * the default branch of getTableName.
     */
    private static final UriMatcher sURIMatcher = new UriMatcher(
            UriMatcher.NO_MATCH);

    static {
        // Each pattern is a bare table name with no wildcard, so a URI with an extra id segment
        // does not match.
        sURIMatcher.addURI(LiveEpgContract.AUTHORITY,
                LiveEpgContract.Group.TABLE_NAME, EPG_GROUP);
        sURIMatcher.addURI(LiveEpgContract.AUTHORITY,
                LiveEpgContract.Channel.TABLE_NAME, EPG_CHANNEL);
        sURIMatcher.addURI(LiveEpgContract.AUTHORITY,
                LiveEpgContract.Program.TABLE_NAME, EPG_PROGRAM);
        sURIMatcher.addURI(LiveEpgContract.AUTHORITY,
                LiveEpgContract.History.TABLE_NAME, EPG_HISTORY);
        sURIMatcher.addURI(LiveEpgContract.AUTHORITY,
                LiveEpgContract.Favourite.TABLE_NAME, EPG_FAVOURITE);
        sURIMatcher.addURI(LiveEpgContract.AUTHORITY,
                LiveEpgContract.Version.TABLE_NAME, EPG_VERSION);
    }

    private LiveEpgDatabaseHelper mDatabaseHelper;

    @Override
    public boolean onCreate() {
        // Only constructs the helper. The database file is opened or created on the first
        // getReadableDatabase or getWritableDatabase call.
        mDatabaseHelper = new LiveEpgDatabaseHelper(getContext(), null);
        return true;
    }

    @Nullable
    @Override
    public Cursor query(@NonNull Uri uri, @Nullable String[] projection, @Nullable String selection, @Nullable String[] selectionArgs, @Nullable String sortOrder) {
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

        // Inserts the table name into the SQLiteQueryBuilder
        qb.setTables(getTableName(uri));
        SQLiteDatabase db = mDatabaseHelper.getReadableDatabase();
        // Selection, arguments and sort order pass straight through. groupBy, having and limit are
        // null, so every matching row is returned.
        Cursor c = qb.query(db, projection, selection, selectionArgs, null, null, sortOrder, null);
        // Register the content URI for change notifications
        if (c != null) {
            // Every cursor watches the root URI, and a cursor's observer also receives changes to
            // URIs beneath it. A change notified on any table URI therefore reaches the cursors of
            // all tables.
            c.setNotificationUri(getContext().getContentResolver(),
                    LiveEpgContract.CONTENT_URI);
        }
        return c;
    }

    @Nullable
    @Override
    public String getType(@NonNull Uri uri) {
        // No MIME type is reported for any URI.
        return null;
    }

    @Nullable
    @Override
    public Uri insert(@NonNull Uri uri, @Nullable ContentValues values) {
        Uri result = null;
        String tableName = getTableName(uri);
        SQLiteDatabase db = mDatabaseHelper.getWritableDatabase();
        // SQLiteDatabase.insert returns -1 when the row is rejected, e.g. because of a duplicate
        // primary key. In that case no notification is sent and null is returned.
        long rowId = db.insert(tableName, null, values);
        if (rowId > 0) {
            notifyChange(uri);
            // Appends the rowid to the table URI, e.g. rowid 7 on the channel URI gives
            // CHANNEL_INFO/7 under the authority.
            result = ContentUris.withAppendedId(uri, rowId);
        }
        return result;
    }

    @Override
    public int delete(@NonNull Uri uri, @Nullable String selection, @Nullable String[] selectionArgs) {
        SQLiteDatabase db = mDatabaseHelper.getWritableDatabase();
        int count;
        String table = getTableName(uri);
        // A null selection deletes every row in the table, and the count returned is the number of
        // rows removed.
        count = db.delete(table, selection, selectionArgs);
        if (count > 0) {
            notifyChange(uri);
        }
        return count;
    }

    @Override
    public int update(@NonNull Uri uri, @Nullable ContentValues values, @Nullable String selection, @Nullable String[] selectionArgs) {
        String tableName = getTableName(uri);
        SQLiteDatabase db = mDatabaseHelper.getWritableDatabase();
        // Returns the number of rows changed. A count of zero sends no notification.
        int count = db.update(tableName, values, selection, selectionArgs);
        if (count > 0) {
            notifyChange(uri);
        }
        return count;
    }

    private String getTableName(@NonNull Uri uri) throws IllegalArgumentException {
        String result = null;
        switch (sURIMatcher.match(uri)) {
            case EPG_CHANNEL:
                result = LiveEpgContract.Channel.TABLE_NAME;
                break;
            case EPG_GROUP:
                result = LiveEpgContract.Group.TABLE_NAME;
                break;
            case EPG_PROGRAM:
                result = LiveEpgContract.Program.TABLE_NAME;
                break;
            case EPG_HISTORY:
                result = LiveEpgContract.History.TABLE_NAME;
                break;
            case EPG_FAVOURITE:
                result = LiveEpgContract.Favourite.TABLE_NAME;
                break;
            case EPG_VERSION:
                result = LiveEpgContract.Version.TABLE_NAME;
                break;
            // If the incoming pattern is invalid, throws an exception.
            default:
                throw new IllegalArgumentException("Unknown URL " + uri);
        }
        return result;
    }

    protected void notifyChange(@NonNull Uri uri) {
        // Notifies observers of this exact URI; passing false asks for no sync to the network.
        getContext().getContentResolver().notifyChange(uri, null, false);
    }
}
