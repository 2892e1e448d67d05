/*
 * Launches EventListActivity against the server that LeagueApi starts, waiting each time until the
 * progress bar hides. Checks the rows of the list, the error view and its retry button, and the
 * refresh menu item. Also checks what a row tap does: on a normal screen it starts
 * EventDetailActivity, and on a large screen it fills events_detailFrame, with Back walking the
 * earlier details.
 */
package ch.timo.poe.events.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import ch.timo.poe.events.LeagueApi;
import ch.timo.poe.events.R;
import ch.timo.poe.events.ui.activities.EventDetailActivity;
import ch.timo.poe.events.ui.activities.EventListActivity;

import java.nio.file.Paths;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class EventListActivityTest {

	private EventListActivity activity;

	@Before
	public void startApi() throws Exception {
		LeagueApi.start();
	}

	private void launch() throws Exception {
		activity = Robolectric.setupActivity(EventListActivity.class);
		// awaitLoad returns once the progress bar is no longer VISIBLE, which means the list or
		// the error view is showing.
		LeagueApi.awaitLoad(activity);
	}

	private ListView list() {
		return (ListView) activity.findViewById(android.R.id.list);
	}

	private String text(final View parent, final int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	private int visibility(final int id) {
		return activity.findViewById(id).getVisibility();
	}

	private void tapRow(final int position) {
		final ListView list = list();
		// performItemClick needs a row view, so the adapter builds one with no view to reuse. The
		// position is passed again as the row id.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
	}

	@Test
	public void listShowsTheEventLeagues() throws Exception {
		launch();

		assertEquals(View.VISIBLE, visibility(R.id.events_fragments));
		// Two rows, though the server holds three leagues: the non-event league "Sample Standard"
		// is not listed.
		assertEquals(2, list().getAdapter().getCount());
		final View row = list().getAdapter().getView(0, null, list());
		assertEquals("Sample Race 1", text(row, R.id.event_list_item_title));
		// The start 2013-05-01T20:00:00Z is shown as 22:00, two hours ahead of UTC in this run, in
		// day.month.year hour:minute form.
		assertEquals("01.05.2013 22:00", text(row, R.id.event_list_item_date));
		assertEquals("A made-up one hour race.", text(row, R.id.event_list_item_description));
		assertEquals("Sample Race 2", text(list().getAdapter().getView(1, null, list()), R.id.event_list_item_title));
	}

	@Test
	public void failedLoadShowsTheErrorViewWhoseButtonLoadsAgain() throws Exception {
		LeagueApi.start().setLeaguesFile(Paths.get("no-such-file.json"));
		launch();
		assertEquals(View.VISIBLE, visibility(R.id.events_error));
		assertEquals(View.GONE, visibility(R.id.events_fragments));

		// Child 1 of the error view is taken as its retry button, so this depends on the layout's
		// child order.
		final View retry = ((ViewGroup) activity.findViewById(R.id.events_error)).getChildAt(1);
		// With the server stopped, the retry fails on the connection rather than on an HTTP
		// status, and the error view stays.
		LeagueApi.stop();
		retry.performClick();
		LeagueApi.awaitLoad(activity);
		assertEquals(View.VISIBLE, visibility(R.id.events_error));

		// restart() opens a new server on the same port, serving the sample again, because the app
		// read poe.api.url only once.
		LeagueApi.restart();
		retry.performClick();
		LeagueApi.awaitLoad(activity);
		assertEquals(View.GONE, visibility(R.id.events_error));
		assertEquals(2, list().getAdapter().getCount());
	}

	@Test
	public void menuRefreshLoadsAgain() throws Exception {
		launch();
		// The file is switched after the first load, so only the refresh request gets the 500.
		LeagueApi.start().setLeaguesFile(Paths.get("no-such-file.json"));

		shadowOf(activity).clickMenuItem(R.id.events_menu_item_refresh);
		LeagueApi.awaitLoad(activity);

		assertEquals(View.VISIBLE, visibility(R.id.events_error));
	}

	@Test
	public void tapInOnePaneShowsTheLeagueInEventDetailActivity() throws Exception {
		launch();
		tapRow(0);

		// On one pane the tap starts an activity. The test builds EventDetailActivity from that
		// intent to see what the detail screen shows.
		final Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(EventDetailActivity.class.getName(), intent.getComponent().getClassName());
		final EventDetailActivity detail = Robolectric.buildActivity(EventDetailActivity.class, intent).setup().get();
		final View screen = detail.findViewById(android.R.id.content);
		assertEquals("Sample Race 1", text(screen, R.id.events_detailTitle));
		// Sign-up 18:00Z, start 20:00Z and end 21:00Z appear as 20:00, 22:00 and 23:00, the same
		// two-hour shift as in the list.
		assertEquals("Sign-up: 01.05.2013 20:00", text(screen, R.id.events_detailSignupTime));
		assertEquals("Start: 01.05.2013 22:00", text(screen, R.id.events_detailStartTime));
		assertEquals("End: 01.05.2013 23:00", text(screen, R.id.events_detailEndTime));
		assertEquals("Rules:\nHardcore - A character killed moves to the standard league.\n"
				+ "No Trading - Trading with other players is off.", text(screen, R.id.events_detailRules));
	}

	@Test
	@Config(qualifiers = "large")
	public void tapOnALargeScreenFillsTheDetailFrameAndBackHidesIt() throws Exception {
		launch();
		tapRow(0);
		tapRow(1);
		// Idles the main looper so both taps' fragment changes are applied before the frame is
		// read.
		shadowOf(android.os.Looper.getMainLooper()).idle();

		final View frame = activity.findViewById(R.id.events_detailFrame);
		assertEquals(View.VISIBLE, frame.getVisibility());
		assertEquals("Sample Race 2", text(frame, R.id.events_detailTitle));
		assertEquals(null, shadowOf(activity).getNextStartedActivity());

		// The first detail is still on the back stack, so Back shows it again.
		activity.onBackPressed();
		assertEquals(View.VISIBLE, frame.getVisibility());
		assertEquals("Sample Race 1", text(frame, R.id.events_detailTitle));
		// The second Back removes the first detail too, leaving the frame hidden and without a
		// detail view.
		activity.onBackPressed();
		assertEquals(View.GONE, frame.getVisibility());
		assertEquals(null, frame.findViewById(R.id.events_detailTitle));
	}
}
