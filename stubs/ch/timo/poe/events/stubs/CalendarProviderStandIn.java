package ch.timo.poe.events.stubs;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

/**
 * Stand-in for the device's calendar provider, which Robolectric lacks: calendars, events and
 * reminders in an SQLite database in memory, with the CalendarContract columns that the app uses.
 * The caller registers it under CalendarContract.AUTHORITY with Robolectric.setupContentProvider
 * and adds the calendars.
 */
public class CalendarProviderStandIn extends ContentProvider {

	private SQLiteDatabase db;

	@Override
	public boolean onCreate() {
		db = SQLiteDatabase.create(null);
		db.execSQL("CREATE TABLE calendars (_id INTEGER PRIMARY KEY, name TEXT, deleted INTEGER NOT NULL DEFAULT 0)");
		db.execSQL("CREATE TABLE events (_id INTEGER PRIMARY KEY, calendar_id INTEGER, title TEXT, description TEXT,"
				+ " dtstart INTEGER, dtend INTEGER, eventTimezone TEXT, eventEndTimezone TEXT, guestsCanModify INTEGER)");
		db.execSQL("CREATE TABLE reminders (_id INTEGER PRIMARY KEY, event_id INTEGER, method INTEGER, minutes INTEGER)");
		return true;
	}

	/** The table is the URI's first path segment: calendars, events or reminders. */
	private static String table(final Uri uri) {
		return uri.getPathSegments().get(0);
	}

	@Override
	public Cursor query(final Uri uri, final String[] projection, final String selection, final String[] selectionArgs, final String sortOrder) {
		return db.query(table(uri), projection, selection, selectionArgs, null, null, sortOrder);
	}

	@Override
	public Uri insert(final Uri uri, final ContentValues values) {
		return ContentUris.withAppendedId(uri, db.insertOrThrow(table(uri), null, values));
	}

	@Override
	public int update(final Uri uri, final ContentValues values, final String selection, final String[] selectionArgs) {
		return db.update(table(uri), values, selection, selectionArgs);
	}

	@Override
	public int delete(final Uri uri, final String selection, final String[] selectionArgs) {
		return db.delete(table(uri), selection, selectionArgs);
	}

	@Override
	public String getType(final Uri uri) {
		return null;
	}
}
