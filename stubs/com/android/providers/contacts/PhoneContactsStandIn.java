/*
 * A stand-in for the phone's contacts provider (authority ContactsContract.AUTHORITY), for the README's
 * start example and the tests: phone rows that a caller inserts, kept in an in-memory SQLite table and
 * returned by a query in the sort order asked. Registered through Robolectric, never in the app's manifest.
 */
package com.android.providers.contacts;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Phone;

public class PhoneContactsStandIn extends ContentProvider {

    private static final String TABLE = "phones";
    private SQLiteDatabase database;

    @Override
    public boolean onCreate() {
        database = SQLiteDatabase.create(null);
        database.execSQL("CREATE TABLE " + TABLE + " (" + Phone._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + Phone.CONTACT_ID + " INTEGER, " + Phone.DISPLAY_NAME + " TEXT, " + Phone.NUMBER + " TEXT, "
                + Phone.NORMALIZED_NUMBER + " TEXT, " + Phone.TIMES_CONTACTED + " INTEGER, " + Phone.PHOTO_URI + " TEXT)");
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // The uri is ignored, so every contacts URI reads this one phones table, unlike the real
        // contacts provider, which answers each URI from its own data.
        return database.query(TABLE, projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return ContentUris.withAppendedId(uri, database.insert(TABLE, null, values));
    }

    @Override
    public String getType(Uri uri) {
        // Always the phone type here, whatever the uri, where the real provider gives a type that
        // matches each URI.
        return Phone.CONTENT_TYPE;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return database.delete(TABLE, selection, selectionArgs);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return database.update(TABLE, values, selection, selectionArgs);
    }
}
