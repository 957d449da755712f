/*
 * Exposes the im_user table of the DatabaseHelper database as a content provider under
 * Contact.AUTHORITY. A static UriMatcher sorts each URI into the whole-table form ecloud_user or
 * the item form ecloud_user followed by digits. Any other URI makes each operation throw
 * IllegalArgumentException. Item URIs select on user_id rather than _id and are combined with any
 * caller selection through parseSelection. Insert, update and delete notify observers through the
 * ContentResolver only when a row was written, and every operation relies on mHelper being set in
 * onCreate.
 */
package com.calsalia.ecloud.im.data;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;

import com.calsalia.ecloud.store.DatabaseHelper;

/**
 * Content provider for the contact (im_user) table.
 */
public class ContactProvider  extends ContentProvider {

    /**
     * user database handle
     */
    private DatabaseHelper mHelper;

    /**
     * URI_TYPE
     */

    private static final int URI_CONRACT = 1;
    private static final int URI_CONRACT_ITEM = 2;

    private static final UriMatcher mMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        mMatcher.addURI(Contact.AUTHORITY, "ecloud_user", URI_CONRACT);
        // The # wildcard matches only digits, so path segment 1 in the item cases is always
        // numeric.
        mMatcher.addURI(Contact.AUTHORITY, "ecloud_user/#", URI_CONRACT_ITEM);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {

        int count = 0;
        SQLiteDatabase db = mHelper.getWritableDatabase("<db-password>");
        switch (mMatcher.match(uri)) {
            case URI_CONRACT:

            count = db.delete("im_user", selection, selectionArgs);
            break;
            case URI_CONRACT_ITEM:
                String Id = uri.getPathSegments().get(1);
            // Only positive ids delete anything, so ecloud_user/0 leaves count at 0 and sends no
            // notification. For example, ecloud_user/42 with selection username=? deletes rows
            // where user_id=42 AND (username=?).
            if (Long.valueOf(Id) > 0) {

                count = db.delete("im_user", Contact.ContactColumns.USER_ID
                + "=" + Id + parseSelection(selection), selectionArgs);

            }

                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }

        if (count > 0) {

            this.getContext().getContentResolver().notifyChange(uri, null);
        }
        return count;
    }

    @Override
    public String getType(Uri uri) {
        String mimeType = "";
        switch (mMatcher.match(uri)) {
            case URI_CONRACT:
                mimeType = Contact.Contacts.CONTENT_TYPE;
                break;
            case URI_CONRACT_ITEM:
                mimeType = Contact.Contacts.CONTENT_ITEM_TYPE;
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }

        return mimeType;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        SQLiteDatabase db = mHelper.getWritableDatabase("<db-password>");
        if (mMatcher.match(uri) != URI_CONRACT) {

            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        // SQLiteDatabase.insert returns the new row id, or -1 when the insert fails.
        long id = db.insert("im_user", null, values);
        // Item URIs are keyed on user_id, so the returned URI carries the inserted user_id.
        Long userId = values != null ? values.getAsLong(Contact.ContactColumns.USER_ID) : null;
        // For example, a row inserted with rowid 7 and user_id 1001 yields ecloud_user/1001. With
        // no user_id value it yields ecloud_user/7, and a failed insert yields ecloud_user/-1
        // without a notification.
        Uri insertUri = ContentUris.withAppendedId(Contact.Contacts.CONTENT_URI,
                (id > 0 && userId != null) ? userId : id);
        if(id>0){
        this.getContext().getContentResolver().notifyChange(insertUri, null);
        }
        return insertUri;
    }

    @Override
    public boolean onCreate() {
        // Returns true without opening the database. The helper obtained here is kept in mHelper
        // for every later call.
        mHelper = DatabaseHelper.getInstance(getContext());
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] proj, String selection,
                        String[] selectionArgs, String sort) {
        SQLiteDatabase db = mHelper.getReadableDatabase("<db-password>");
        Cursor cursor = null;
        switch (mMatcher.match(uri)) {
            case URI_CONRACT:
                cursor = db.query("im_user", proj, selection,
                selectionArgs, null, null, sort);
                break;
            case URI_CONRACT_ITEM:
                String Id = uri.getPathSegments().get(1);
                // Unlike delete, the item query does not check that the id is positive; path
                // segment 1 is the id, e.g. 42 in ecloud_user/42.
                cursor = db.query("im_user", proj,
                Contact.ContactColumns.USER_ID + "=" + Id + parseSelection(selection),
                selectionArgs, null, null, sort);
                break;

            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
        return cursor;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection,
                      String[] selectionArgs) {
        SQLiteDatabase db = mHelper.getWritableDatabase("<db-password>");
        int count = 0;
        switch (mMatcher.match(uri)) {
            case URI_CONRACT:
                count = db.update("im_user", values, selection,
                selectionArgs);
                break;
            case URI_CONRACT_ITEM:
                String id = uri.getPathSegments().get(1);
                // Updates every im_user row with that user_id that also passes the caller's
                // selection.
                count = db.update("im_user", values,
                Contact.ContactColumns.USER_ID + "=" + id
                        + parseSelection(selection), selectionArgs);
                break;

            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }

        if (count > 0) {

            this.getContext().getContentResolver().notifyChange(uri, null);
        }
        return count;
    }

    /**
     * Appends the caller's selection to the id clause, or nothing if it is empty.
     */
    private String parseSelection(String selection) {
        // The parentheses keep an OR in the caller's selection from escaping the id clause: a=1 OR
        // b=2 becomes " AND (a=1 OR b=2)". A null or empty selection adds nothing.
        return (!TextUtils.isEmpty(selection) ? (" AND (" + selection + ')') : "");
    }


}
