/*
 * Shows one league event passed in as a parcelable argument: its id as title, description, signup,
 * start and end times, and its rules, then lets the user copy it into the device calendar through
 * the CalendarContract provider. A tap on the button reuses a remembered calendar if the provider
 * still lists it, or else offers a picker dialog, and either path ends in addToCalendar.
 * addToCalendar decides between updateEvent and createEvent, and updateEvent falls back to
 * createEvent when the stored event can't be found or updated. The calendar id and each event's
 * provider id are kept in the activity's private preferences, so a later tap updates the same
 * calendar entry instead of adding a duplicate.
 */
package ch.timo.poe.events.ui.fragments;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.CalendarContract;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import ch.timo.poe.events.R;
import ch.timo.poe.events.model.League;
import ch.timo.poe.events.model.LeagueRule;

import com.github.rtyley.android.sherlock.roboguice.fragment.RoboSherlockFragment;

import java.text.MessageFormat;
import java.text.SimpleDateFormat;

import roboguice.inject.ContentView;
import roboguice.inject.InjectView;

@ContentView(R.layout.fragment_event_detail)
public class EventDetailFragment extends RoboSherlockFragment {

    private static final String TAG = EventDetailFragment.class.getSimpleName();

    /**
     * Preference key for the int id of the calendar chosen last; addToCalendar writes it and the
     * button handler reads it.
     */
    private static final String PREFERENCE_CALENDAR = "calendar";
    /**
     * Argument key; the fragment's arguments must hold a League under it, since onViewCreated
     * reads it and dereferences the result straight away.
     */
    public static final String EXTRA_EVENT = "extra_event";

    @InjectView(R.id.events_detailTitle)
    private TextView textTitle;

    @InjectView(R.id.events_detailDescription)
    private TextView textDescription;

    @InjectView(R.id.events_detailSignupTime)
    private TextView textSignupTime;

    @InjectView(R.id.events_detailStartTime)
    private TextView textStartTime;

    @InjectView(R.id.events_detailEndTime)
    private TextView textEndTime;

    @InjectView(R.id.events_detailRules)
    private TextView textRules;

    @InjectView(R.id.events_detailAddToCalendar)
    private Button buttonAddToCalendar;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        return inflater.inflate(R.layout.fragment_event_detail, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Log.d(TAG, "onViewCreated");

        // Times are formatted in the device's default time zone as day.month.year hours:minutes,
        // with 24-hour hours.
        final SimpleDateFormat fmt = new SimpleDateFormat("dd.MM.yyyy HH:mm");
        final League item = getArguments().getParcelable(EXTRA_EVENT);

        // The league id serves as the visible title and also as the calendar event title and the
        // preference key suffix in addToCalendar.
        this.textTitle.setText(item.getId());
        this.textDescription.setText(item.getDescription());

        // Each label resource takes the formatted time as its single format argument.
        this.textSignupTime.setText(getResources().getString(R.string.event_detail_label_signup, fmt.format(item.getRegisterAt())));
        this.textStartTime.setText(getResources().getString(R.string.event_detail_label_start, fmt.format(item.getStartAt())));
        this.textEndTime.setText(getResources().getString(R.string.event_detail_label_end, fmt.format(item.getEndAt())));

        // Each rule adds one line "name - description" under the header; for a rule named A
        // described as B the line is "A - B", and with no rules only the header is shown.
        StringBuilder rules = new StringBuilder("Rules:");
        for (LeagueRule rule : item.getRules()) {
            rules.append("\n");
            rules.append(MessageFormat.format("{0} - {1}", rule.getName(), rule.getDescription()));
        }
        this.textRules.setText(rules.toString());

        this.buttonAddToCalendar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getPreferences on the activity yields the same store that addToCalendar and
                // createEvent write to, so all three share the remembered ids.
                SharedPreferences preferences = getActivity().getPreferences(Context.MODE_PRIVATE);
                final ContentResolver cr = getActivity().getContentResolver();

                // The stored id is checked against the provider because the calendar may have been
                // removed or marked deleted since it was saved; in that case control falls through
                // to the picker.
                if (preferences.contains(PREFERENCE_CALENDAR)) {
                    final int calendarId = preferences.getInt(PREFERENCE_CALENDAR, -1);
                    // see if calendar exists
                    Cursor cursor = cr.query(CalendarContract.Calendars.CONTENT_URI,
                            new String[] {CalendarContract.Calendars._ID},
                            CalendarContract.Calendars._ID + " = ? AND " + CalendarContract.Calendars.DELETED + " != 1",
                            new String[] { String.valueOf(calendarId) },
                            CalendarContract.Calendars._ID);
                    if (cursor.getCount() > 0) {
                        // calendar exists
                        cursor.close();
                        addToCalendar(calendarId, item);
                        return;
                    }
                    cursor.close();
                }

                // let the user select a calendar
                final Cursor cur = cr.query(CalendarContract.Calendars.CONTENT_URI,
                        new String[]{CalendarContract.Calendars._ID, CalendarContract.Calendars.NAME},
                        CalendarContract.Calendars.DELETED + " != 1",
                        null,
                        CalendarContract.Calendars._ID);
                // The picker is offered only when at least one calendar not marked deleted exists.
                if (cur.getCount() > 0) {
                    // The dialog labels its rows from the NAME column of the open cursor and
                    // starts with no row checked (-1); the cursor must stay open for as long as
                    // the dialog is shown.
                    final AlertDialog dlg = new AlertDialog.Builder(getActivity())
                            .setTitle(R.string.event_dialog_select_calendar_title)
                            .setSingleChoiceItems(cur, -1, CalendarContract.Calendars.NAME, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Drawing the list moves the cursor too, so the positive button
                                    // moves it to the list's checked row again.
                                    cur.moveToPosition(which);
                                }
                            })
                            .setPositiveButton(R.string.event_dialog_select_calendar_ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // With no row checked the position is -1 and nothing is added.
                                    if (cur.moveToPosition(((AlertDialog) dialog).getListView().getCheckedItemPosition()))
                                        addToCalendar(cur.getInt(cur.getColumnIndex(CalendarContract.Calendars._ID)), item);
                                }
                            })
                            .setNegativeButton(R.string.event_dialog_select_calendar_cancel, new DialogInterface.OnClickListener() {
                                // Dismissing fires the dismiss listener below, which closes the
                                // cursor.
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            })
                            .create();
                    // Closing the cursor here covers every way the dialog can go away: either
                    // button, back, or an outside touch. The positive handler reads the cursor
                    // before the dialog dismisses, so the id is still readable there.
                    dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            cur.close();
                        }
                    });
                    dlg.show();
                } else {
                    // no calendars
                    cur.close();
                    // Without any calendar there is nothing to add to, so the user is only told.
                    Toast.makeText(getActivity(), R.string.events_notification_no_calendars, Toast.LENGTH_LONG).show();
                }

            }
        });

        Log.d(TAG, "done: " + item.getId());
    }

    /**
     * Saves the chosen calendar, builds the event row, and then updates or creates it. The
     * per-event key is "event-" followed by the league id, and createEvent rebuilds the same key
     * from the TITLE value.
     */
    private void addToCalendar(int calendarId, League event) {
        String preferencesEventId = "event-" + event.getId();
        SharedPreferences preferences = getActivity().getPreferences(Context.MODE_PRIVATE);
        // The next tap finds this calendar again under PREFERENCE_CALENDAR.
        preferences.edit().putInt(PREFERENCE_CALENDAR, calendarId).commit();

        ContentValues eventValues = new ContentValues();
        eventValues.put(CalendarContract.Events.CALENDAR_ID, calendarId);
        eventValues.put(CalendarContract.Events.TITLE, event.getId());
        // The calendar description repeats the on-screen rules after the league description and a
        // blank line.
        StringBuilder desc = new StringBuilder(event.getDescription() + "\n\nRules:");
        for (LeagueRule rule : event.getRules()) {
            desc.append("\n");
            desc.append(MessageFormat.format("{0} - {1}", rule.getName(), rule.getDescription()));
        }
        eventValues.put(CalendarContract.Events.DESCRIPTION, desc.toString());
        // Start and end are stored as epoch milliseconds taken straight from the Date values.
        eventValues.put(CalendarContract.Events.DTSTART, event.getStartAt().getTime());
        eventValues.put(CalendarContract.Events.DTEND, event.getEndAt().getTime());
        // Start and end zones are both set to the same fixed zone id.
        eventValues.put(CalendarContract.Events.EVENT_TIMEZONE, "Atlantic/Reykjavik");
        eventValues.put(CalendarContract.Events.EVENT_END_TIMEZONE, "Atlantic/Reykjavik");
        eventValues.put(CalendarContract.Events.GUESTS_CAN_MODIFY, false);

        // The reminder fires as long before the start as signup precedes it: a signup two hours
        // before start gives 7,200,000 ms, which becomes 120 minutes, with integer division
        // dropping any leftover seconds.
        long minutesBeforeStart = (event.getStartAt().getTime() - event.getRegisterAt().getTime()) / 1000 / 60;

        // first, check if event already exists
        if (preferences.contains(preferencesEventId)) {
            // attempt to update it
            int oldEventId = preferences.getInt(preferencesEventId, -1);
            // The stored id may point to an event that no longer exists or sits in another
            // calendar; updateEvent then creates a new one.
            updateEvent(calendarId, oldEventId, eventValues, minutesBeforeStart);
        } else {
            // doesn't exist, so create new
            createEvent(eventValues, minutesBeforeStart);
        }
    }

    /**
     * Inserts the event, then its reminder, then remembers the new event id. The event must be
     * inserted first because the reminder needs its id.
     */
    private void createEvent(ContentValues eventValues, long minutesBeforeStart) {
        Uri eventUri = getActivity().getContentResolver().insert(CalendarContract.Events.CONTENT_URI, eventValues);

        ContentValues reminderValues = new ContentValues();
        // The provider returns the new row's URI, and its last path segment is the numeric event
        // id.
        int eventId = Integer.valueOf(eventUri.getLastPathSegment());
        reminderValues.put(CalendarContract.Reminders.EVENT_ID, eventId);
        // METHOD_DEFAULT leaves the alert style to the calendar's default.
        reminderValues.put(CalendarContract.Reminders.METHOD, CalendarContract.Reminders.METHOD_DEFAULT);
        reminderValues.put(CalendarContract.Reminders.MINUTES, minutesBeforeStart);

        getActivity().getContentResolver().insert(CalendarContract.Reminders.CONTENT_URI, reminderValues);

        // TITLE holds the league id, so this key equals the one addToCalendar checks; a repeated
        // create overwrites the stored id.
        final String preferencesEventId = "event-" + eventValues.get(CalendarContract.Events.TITLE);
        final SharedPreferences preferences = getActivity().getPreferences(Context.MODE_PRIVATE);
        preferences.edit().putInt(preferencesEventId, eventId).commit();

        Toast.makeText(getActivity(), R.string.events_notification_event_added, Toast.LENGTH_LONG).show();
    }

    /**
     * Updates only when the stored event is found in the given calendar. Picking a different
     * calendar matches no row, so a new event is created there and its id replaces the stored one.
     * The update path rewrites the event fields but leaves any existing reminder unchanged, and
     * minutesBeforeStart is used only on the create path.
     */
    private void updateEvent(int calendarId, int oldEventId, ContentValues eventValues, long minutesBeforeStart) {
        Cursor c = getActivity().getContentResolver().query(CalendarContract.Events.CONTENT_URI,
                new String[] {CalendarContract.Events._ID },
                CalendarContract.Events._ID + " = ? AND " + CalendarContract.Events.CALENDAR_ID + " = ?",
                new String[] { String.valueOf(oldEventId), String.valueOf(calendarId) },
                CalendarContract.Events._ID);
        // Exactly one row is expected, since the selection filters on the primary key and the
        // calendar together.
        if (c.getCount() == 1) {
            c.moveToFirst();
            c.close();
            // The update uses the same two-part selection as the query and returns the number of
            // rows changed.
            int updated = getActivity().getContentResolver().update(CalendarContract.Events.CONTENT_URI,
                    eventValues,
                    CalendarContract.Events._ID + " = ? AND " + CalendarContract.Events.CALENDAR_ID + " = ?",
                    new String[]{String.valueOf(oldEventId), String.valueOf(calendarId)});

            // Zero rows changed means the event vanished between the query and the update, so it
            // is created anew.
            if (updated > 0) {
                Toast.makeText(getActivity(), R.string.events_notification_event_updated, Toast.LENGTH_LONG).show();
            } else {
                // creating new event
                createEvent(eventValues, minutesBeforeStart);
            }
        } else {
            // No match, or more than one match, leads to a new event, as does a failed update.
            c.close();
            // creating new event
            createEvent(eventValues, minutesBeforeStart);
        }
    }
}
