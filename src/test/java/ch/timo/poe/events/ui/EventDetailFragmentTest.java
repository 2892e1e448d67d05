/*
 * Opens EventDetailActivity on the first sample league, with CalendarProviderStandIn registered as
 * the calendar provider, and drives the add-to-calendar button. The first tap shows a dialog that
 * lists only calendars not marked deleted. A pick plus OK inserts one event row and one reminder
 * row. Later taps update the stored event, or insert it again once its row is gone. Two more tests
 * cover OK without a pick and a provider with no calendars.
 */
package ch.timo.poe.events.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.provider.CalendarContract;

import ch.timo.poe.events.LeagueApi;
import ch.timo.poe.events.R;
import ch.timo.poe.events.model.Leagues;
import ch.timo.poe.events.stubs.CalendarProviderStandIn;
import ch.timo.poe.events.ui.activities.EventDetailActivity;
import ch.timo.poe.events.ui.fragments.EventDetailFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class EventDetailFragmentTest {

	private ContentResolver resolver;

	private EventDetailActivity detail;

	@Before
	public void openRace() throws Exception {
		// Registers the provider under CalendarContract.AUTHORITY before the activity is built, so
		// every resolver call in the test reaches its in-memory tables.
		Robolectric.setupContentProvider(CalendarProviderStandIn.class, CalendarContract.AUTHORITY);
		resolver = RuntimeEnvironment.getApplication().getContentResolver();
		LeagueApi.start();
		// The League goes in as a Parcelable extra under EXTRA_EVENT. EventDetailActivity passes
		// the extras on as the fragment's arguments.
		final Intent intent = new Intent(RuntimeEnvironment.getApplication(), EventDetailActivity.class)
				.putExtra(EventDetailFragment.EXTRA_EVENT, ((Leagues) LeagueApi.download()).get(0));
		detail = Robolectric.buildActivity(EventDetailActivity.class, intent).setup().get();
	}

	private void addCalendar(final String name, final int deleted) {
		final ContentValues values = new ContentValues();
		values.put(CalendarContract.Calendars.NAME, name);
		values.put(CalendarContract.Calendars.DELETED, deleted);
		resolver.insert(CalendarContract.Calendars.CONTENT_URI, values);
	}

	private void tapAddToCalendar() {
		detail.findViewById(R.id.events_detailAddToCalendar).performClick();
		// Idles the main looper so the dialog or toast that the click posts exists before the test
		// asserts on it.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private Cursor rows(final android.net.Uri uri) {
		// Sorting by _id makes moveToFirst land on the oldest row, and moving first positions the
		// cursor for the getLong calls in column().
		final Cursor cursor = resolver.query(uri, null, null, null, "_id");
		cursor.moveToFirst();
		return cursor;
	}

	private long column(final Cursor cursor, final String name) {
		return cursor.getLong(cursor.getColumnIndexOrThrow(name));
	}

	@Test
	public void pickedCalendarGetsTheEventThenUpdatesItAndCreatesItAgainWhenGone() {
		// On an empty table the INTEGER PRIMARY KEY ids follow insertion order: Home gets 1, Games
		// 2 and Gone 3. Gone is marked deleted.
		addCalendar("Home", 0);
		addCalendar("Games", 0);
		addCalendar("Gone", 1);

		tapAddToCalendar();
		final AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Two items are listed because Gone, being deleted, is left out.
		assertEquals(2, dialog.getListView().getAdapter().getCount());
		// Item 1 is Games, which is why the event's CALENDAR_ID is expected to be 2 below.
		shadowOf(dialog).clickOnItem(1);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals("Event added", ShadowToast.getTextOfLatestToast());
		Cursor event = rows(CalendarContract.Events.CONTENT_URI);
		assertEquals(1, event.getCount());
		assertEquals(2, column(event, CalendarContract.Events.CALENDAR_ID));
		assertEquals("Sample Race 1", event.getString(event.getColumnIndexOrThrow(CalendarContract.Events.TITLE)));
		// The description is the league description, a blank line, "Rules:" and then one "name -
		// description" line for each rule.
		assertEquals("A made-up one hour race.\n\nRules:\nHardcore - A character killed moves to the standard league.\n"
				+ "No Trading - Trading with other players is off.",
				event.getString(event.getColumnIndexOrThrow(CalendarContract.Events.DESCRIPTION)));
		// 1367438400000 ms is 2013-05-01T20:00:00Z, the league's start. DTEND, 1367442000000, is
		// 3600000 ms (one hour) later, at 21:00Z, the league's end.
		assertEquals(1367438400000L, column(event, CalendarContract.Events.DTSTART));
		assertEquals(1367442000000L, column(event, CalendarContract.Events.DTEND));
		final Cursor reminder = rows(CalendarContract.Reminders.CONTENT_URI);
		assertEquals(1, reminder.getCount());
		// The reminder points at the event through EVENT_ID.
		assertEquals(column(event, "_id"), column(reminder, CalendarContract.Reminders.EVENT_ID));
		assertEquals(120, column(reminder, CalendarContract.Reminders.MINUTES));

		// The next tap finds the stored calendar without a pick and updates the stored event.
		ShadowToast.reset();
		tapAddToCalendar();
		assertEquals("Event updated", ShadowToast.getTextOfLatestToast());
		assertEquals(1, rows(CalendarContract.Events.CONTENT_URI).getCount());

		// Deletes the event row behind the app's back, so the event id the app stored no longer
		// matches any row.
		resolver.delete(CalendarContract.Events.CONTENT_URI, "_id = ?", new String[] {String.valueOf(column(event, "_id"))});
		tapAddToCalendar();
		// The stale id leads to a fresh insert into the stored calendar, with no dialog shown.
		assertEquals("Event added", ShadowToast.getTextOfLatestToast());
		event = rows(CalendarContract.Events.CONTENT_URI);
		assertEquals(1, event.getCount());
		assertEquals(2, column(event, CalendarContract.Events.CALENDAR_ID));
		// Deleting the event left its reminder in place, because the provider's tables have no
		// cascade. The new event adds a second reminder, so there are 2.
		assertEquals(2, rows(CalendarContract.Reminders.CONTENT_URI).getCount());
	}

	@Test
	public void okWithoutAPickAddsNothing() {
		addCalendar("Home", 0);
		tapAddToCalendar();
		// OK is pressed while no list item is checked.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals(0, rows(CalendarContract.Events.CONTENT_URI).getCount());
	}

	@Test
	public void noCalendarsOnlyToasts() {
		tapAddToCalendar();

		assertEquals("No calendars found", ShadowToast.getTextOfLatestToast());
		// With no calendars only the toast appears, and no dialog is built at all.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}
}
